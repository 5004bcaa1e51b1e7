package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

import org.apache.commons.math.util.ResizableDoubleArray;

/**
 * Use - Compute the mesh of the node depending on node type <br/>
 * - Compute the extruded mesh depending on node type <br/>
 * - Compute the default material <br/>
 */
public class MeshBuilder implements Serializable{
	
	/**
	 * Extrusion settings for a tube. The sign of splineDegree selects the path: a positive value
	 * uses a spline of that degree, a negative value uses makePath with its absolute value, and
	 * zero uses the raw points.
	 */
	public static class ExtrudeData implements Serializable{
		public ExtrudeData() {
			splineDegree=0;
			torsion=true;
			closed=false;
		}
		public double[][] shape;
		public int splineDegree;
		public boolean torsion;
		public boolean closed;
	}
    private HashMap<ArchiType, Mesh> defaultMesh = new HashMap<ArchiType, Mesh>();
    private HashMap<ArchiType, ExtrudeData> defaultTube = new HashMap<ArchiType, ExtrudeData>();
    private HashMap<ArchiType, MeshMaterial> defaultMaterial = new HashMap<ArchiType, MeshMaterial>();
    
    /**
     * These getters return the live maps, so changes made by callers affect later computeMesh
     * runs.
     */
    public HashMap<ArchiType, Mesh> getDefaultMesh() {
		return defaultMesh;
    }
    
    public HashMap<ArchiType, MeshMaterial> getDefaultMaterial() {
		return defaultMaterial;
    }
    
    public HashMap<ArchiType, ExtrudeData> getDefaultTube() {
		return defaultTube;
    }

    /**
     * Allows you to specify the mesh to be used for a given type
     *
     * @param t
     * @param defaultMesh 
     */
    public void setDefaultMesh(ArchiType t, Mesh defaultMesh) {
		this.defaultMesh.put(t, defaultMesh);
	}
    
    /**
     * Allows you to specify the extrusion data to be used for a given type
     *
     * @param t
     * @param d 
     */
    public void setDefaultTube(ArchiType t, ExtrudeData d) {
		this.defaultTube.put(t, d);
	}
    
    /**
     * Allows you to specify the material to be used for a given type
     *
     * @param t
     * @param mat 
     */
    public void setDefaultMaterial(ArchiType t, MeshMaterial mat) {
		this.defaultMaterial.put(t, mat);
	}

    /**
     * Compute the different meshes from the node of the tree
     *
     * @param tree 
     */
    public void computeMesh(ArchiTree tree){
        Collection<ArchiNode> nodes = tree.getNodes();

        for (ArchiNode currentNode : nodes) {
			SimpleGeometry simpleGeometry = currentNode.getGeometry();

			//set the mesh defined for the node type
			if (!defaultMesh.isEmpty() && simpleGeometry != null && simpleGeometry instanceof MeshGeometry) {
				// A type with no entry gets a null mesh, which clears any mesh set earlier.
				Mesh mesh = defaultMesh.get(currentNode.getType());
				((MeshGeometry) simpleGeometry).setMesh(mesh);
			}
                        
			//compute tube according to the node type
			if (!defaultTube.isEmpty()) {
				ExtrudeData data = defaultTube.get(currentNode.getType());
				if (data != null)
					computeExtrudedMesh(currentNode, data);
				}
			
			//if there is a mesh, we add it a material
			if (!defaultMaterial.isEmpty()) {
				MeshMaterial mat = defaultMaterial.get(currentNode.getType());
				if (mat != null && simpleGeometry != null && simpleGeometry instanceof MeshGeometry) {
					Mesh mesh = ((MeshGeometry) simpleGeometry).getMesh();
					if (mesh != null)
						mesh.setMaterial(mat);
				}
			}
		}
	}

	/**
	 * Compute the extruded mesh from an axis node
	 * 
	 * @param axis
	 * @param d
	 * @return the extruded mesh, or null on error
	 */
	public static Mesh computeExtrudedMesh(ArchiNode axis, ExtrudeData d) {
		ExtrudedMesh tubeMesh;
		ArrayList<Point3f> positions = new ArrayList<Point3f>();
		ArrayList<Vector3f> normals = new ArrayList<Vector3f>();
		ResizableDoubleArray width = new ResizableDoubleArray() ;
		ResizableDoubleArray height = new ResizableDoubleArray() ;

		// An axis without geometry gets an identity MeshGeometry, so the cast and the setMesh call
		// below always have a target.
		if(axis.getGeometry()==null) {
			MeshGeometry mg = new MeshGeometry();
			Matrix4f transformation = new Matrix4f();
			transformation.setIdentity();
			mg.setTransformation(transformation);
			axis.setGeometry(mg);
		}
				
		try{
        	MeshGeometry currentGeometry = (MeshGeometry) axis.getGeometry();
        	MeshGeometry lastNodeGeometry = null;
        	
        	Collection<ArchiNode> allNode = axis.getBaseComponents();
			if(allNode!=null && allNode.stream().anyMatch(n -> n.getGeometry()!=null)) {
				Vector4f refNormal = currentGeometry.getNormal();
				Vector4f currentNormal = currentGeometry.getNormal();
				// transformation from world to axis local coordinates
				Matrix4f transformation = (Matrix4f) currentGeometry.getTransformation().clone();
				// The inverse maps the component positions into the axis's local frame, where the
				// tube is built.
				transformation.invert();
				
				for (ArchiNode currentNode : allNode) {
					MeshGeometry currentNodeGeometry = (MeshGeometry) currentNode.getGeometry();
					if(currentNodeGeometry!=null){
						Vector4f currentPosition = currentNodeGeometry.getPosition();
						currentNormal = currentNodeGeometry.getSecondaryDirection();
						// without torsion, the normal is derived from the reference normal of the axis
						if(!d.torsion) {
							Vector3f currentNormal3 = new Vector3f();
							Vector4f currentDirection = currentNodeGeometry.getDirection(false);
							currentNormal3.cross(new Vector3f(refNormal.x,refNormal.y,refNormal.z), new Vector3f(currentDirection.x,currentDirection.y,currentDirection.z));
							currentNormal.set(currentNormal3.x,currentNormal3.y,currentNormal3.z,0); 
						}
						transformation.transform(currentPosition);
						transformation.transform(currentNormal);
						positions.add(new Point3f(currentPosition.x,currentPosition.y,currentPosition.z));
						normals.add(new Vector3f(currentNormal.x,currentNormal.y,currentNormal.z));
						width.addElement(currentNodeGeometry.getBottomWidth());
						height.addElement(currentNodeGeometry.getBottomHeight());
						lastNodeGeometry = currentNodeGeometry;
					}
				}
				// the last position and normal
				Vector4f lastPosition = lastNodeGeometry.getTopPosition();
				transformation.transform(lastPosition);
				positions.add(new Point3f(lastPosition.x,lastPosition.y,lastPosition.z));
				// The end point reuses the last computed normal, and the point and normal lists
				// stay the same length.
				normals.add(new Vector3f(currentNormal.x,currentNormal.y,currentNormal.z));
				width.addElement(lastNodeGeometry.getTopWidth());
				height.addElement(lastNodeGeometry.getTopHeight());
			}
			else {
				// With no components, or none with a geometry, the tube is a straight segment of the
				// axis length along local x, with +y as its normal.
				positions.add(new Point3f(0.0f,0.0f,0.0f));
				positions.add(new Point3f((float) currentGeometry.getLength(),0.0f,0.0f));
				
				normals.add(new Vector3f(0.0f,1.0f,0.0f));
				normals.add(new Vector3f(0.0f,1.0f,0.0f));
			
				width.addElement(currentGeometry.getBottomWidth());
				height.addElement(currentGeometry.getBottomHeight());
				width.addElement(currentGeometry.getTopWidth());
				height.addElement(currentGeometry.getTopHeight());
			}

			Point3f[] p=new Point3f[positions.size()];
			Vector3f[] n=new Vector3f[normals.size()];

			positions.toArray(p);
			normals.toArray(n);
			
			if ( d.splineDegree > 0 ) 
			{
				double[][] pathArray = Mesh.setCoordinateToVertex(p, n);
				pathArray = Mesh.makeSpline(d.splineDegree, pathArray);

				// Widths and heights are resampled to the new path length so there is one value
				// per path vertex.
				double[] w = Mesh.makeInterpolation(pathArray.length, width.getElements()); 
				double[] h = Mesh.makeInterpolation(pathArray.length, height.getElements());

				tubeMesh = new ExtrudedMesh(d.shape,pathArray , w, h, d.closed);
			} 
			else if ( d.splineDegree < 0 ) 
			{
				double[][] pathArray = Mesh.setCoordinateToVertex(p, n);
				pathArray = Mesh.makePath(-d.splineDegree, pathArray);

				double[] w = Mesh.makeInterpolation(pathArray.length, width.getElements()); 
				double[] h = Mesh.makeInterpolation(pathArray.length, height.getElements());

				tubeMesh = new ExtrudedMesh(d.shape,pathArray , w, h, d.closed);
			}
			else
			{
				  double[] w = width.getElements();
				  double[] h = height.getElements();
				  tubeMesh = new ExtrudedMesh(d.shape, p, n, w, h, d.closed);
			}
			// Scaling is disabled because the widths and heights already hold absolute sizes.
			tubeMesh.setEnableScaling(false);
			((MeshGeometry) axis.getGeometry()).setMesh(tubeMesh);
        	
		}
		catch (Exception e){
			e.printStackTrace();
			return null;
		}
        return tubeMesh;
	}

}
