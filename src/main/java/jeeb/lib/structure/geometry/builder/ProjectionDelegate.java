/*
 * Reorients a node's local frame in place, driven by two boolean node attributes. execute edits
 * the matrix returned by getTransformation and does not call setTransformation. When NORMAL_UP is
 * set, column 2 is projected into the vertical plane spanned by column 0 and world +z, and column
 * 1 is rebuilt from it. When PLAGIOTROPY is set, column 1 is projected into that same plane
 * instead, and column 2 is rebuilt from it. Column 0 and the translation are left unchanged. If
 * both attributes are set, normalUp runs first, so plagiotropy decides the final columns 1 and 2.
 */
package jeeb.lib.structure.geometry.builder;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;

public class ProjectionDelegate implements GeometryDelegate {

	public ProjectionDelegate() {}
	
	public void init() {}
	
	public void execute(ArchiNode currentNode, SimpleGeometry geometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode) {

		//Get current transformation to modify it
		Matrix4f currentMatrix = geometry.getTransformation();
		if(this.isNormalUp(currentNode))
			this.normalUpTransformation(currentMatrix);
		if(this.isPlagiotrop(currentNode))
			this.plagioTransformation(currentMatrix);
		
	}


	/**
	 * isPlagiotrop
	 * @param currentNode
	 * @return
	 */
	public boolean isPlagiotrop(ArchiNode currentNode) {
		
		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.PLAGIOTROPY.getName());
		// A missing attribute means false; a present one is read as a Boolean.
		if ( a != null)
			return (Boolean) a.getValue();
		return false;
	}
	
	

	/**
	 * isNormalUp
	 * @param currentNode
	 * @return
	 */
	public boolean isNormalUp(ArchiNode currentNode) {
		
		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.NORMAL_UP.getName());
		if ( a != null)
			return (Boolean) a.getValue();
		return false;
	}
	
	/**
	 * Plagiotropie (transformation).
	 * @param currentMatrix
	 */
	public void plagioTransformation(Matrix4f currentMatrix) {
		
		if ( currentMatrix == null)
			return;
		
		Vector4f dirTmp = new Vector4f();
		currentMatrix.getColumn(0, dirTmp);
		dirTmp.normalize();
		Vector3f  dir= new Vector3f(dirTmp.x,dirTmp.y,dirTmp.z);
		Vector4f normalTmp = new Vector4f();
		currentMatrix.getColumn(1, normalTmp);
		normalTmp.normalize();
		Vector3f  normal = new Vector3f(normalTmp.x,normalTmp.y,normalTmp.z);
		Vector3f up = new Vector3f(0,0,1);
		Vector3f planeNormal=new Vector3f();
		// dir × up is the normal of the vertical plane that contains the main direction; for
		// example, dir (1,0,0) gives (0,-1,0), which is the x–z plane.
		planeNormal.cross(dir,up);
		Vector3f projection = InlineMath.projectOnPlane(planeNormal,normal);
		// When the projection is null, the unmodified column 2 becomes the new column 1.
		if(projection==null) {
			Vector4f normal2Tmp = new Vector4f();
			currentMatrix.getColumn(2, normal2Tmp);
			projection = new Vector3f(normal2Tmp.x,normal2Tmp.y,normal2Tmp.z);
		}
		projection.normalize();
		Vector3f crossProjNormal=new Vector3f();
		// Column 2 is recomputed from dir and the new column 1, so it follows the projected
		// vector.
		crossProjNormal.cross(dir,projection);
		//Compute the new matrix
		currentMatrix.setColumn(1, projection.x,projection.y,projection.z,0);
		currentMatrix.setColumn(2, crossProjNormal.x,crossProjNormal.y,crossProjNormal.z,0);
	}
	

	/**
	 * Modify the matrix to keep the normal perpendicular to the floor.
	 * @param currentMatrix
	 */
	public void normalUpTransformation(Matrix4f currentMatrix) {
		
		if ( currentMatrix == null)
			return;
		
		Vector4f dirTmp = new Vector4f();
		currentMatrix.getColumn(0, dirTmp);
		dirTmp.normalize();
		Vector3f  dir= new Vector3f(dirTmp.x,dirTmp.y,dirTmp.z);
		Vector4f normalTmp = new Vector4f();
		currentMatrix.getColumn(2, normalTmp);
		normalTmp.normalize();
		Vector3f  normal = new Vector3f(normalTmp.x,normalTmp.y,normalTmp.z);
		Vector3f up = new Vector3f(0,0,1);
		Vector3f planeNormal=new Vector3f();
		planeNormal.cross(dir,up);
		Vector3f projection = InlineMath.projectOnPlane(planeNormal,normal);
		// With a null projection, the matrix is left unchanged.
		if(projection!=null) {
			projection.normalize();
			Vector3f crossProjNormal=new Vector3f();
			// Example: dir (1,0,0) and column 2 (0,0,1) give a projection of (0,0,1) and a new
			// column 1 of (0,1,0).
			crossProjNormal.cross(projection,dir);
			//Compute the new matrix
			currentMatrix.setColumn(2, projection.x,projection.y,projection.z,0);
			currentMatrix.setColumn(1, crossProjNormal.x,crossProjNormal.y,crossProjNormal.z,0);
		}
	}


}
