/*
 * Holds a Nurbs curve inside the transformation and length inherited from SimpleGeometry.
 * Distances measured from the base are divided by the geometry length to get the curve parameter,
 * and the results are mapped through the transformation into world space. The copy constructor and
 * clone share the same Nurbs instance. The nurbs field is transient, so it is not serialized.
 * Width and height accessors are inert: getters return 0 and setters do nothing.
 */
package jeeb.lib.structure;

import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.nurbs.Nurbs;

/**
 * A class that represent a geometry with two vertices and length with control
 * points.
 */
@Deprecated
public class NurbsGeometry extends SimpleGeometry {

	private static final long serialVersionUID = 1L;
	protected transient Nurbs nurbs;

	public NurbsGeometry(NurbsGeometry nurbsGeom) {
		super(nurbsGeom);
		nurbs = nurbsGeom.nurbs;
	}

	public NurbsGeometry(Nurbs nurbs) {
		super();
		this.nurbs = nurbs;
	}

	public NurbsGeometry(SimpleGeometry geometry, Nurbs nurbs) {
		super(geometry);
		this.nurbs = nurbs;
		setLength(geometry.getLength());
	}

	@Override
	public Object clone() {
		return new NurbsGeometry(this);
	}

	public void setNurbs(Nurbs nurbs) {
		this.nurbs = nurbs;
	}

	public Nurbs getNurbs() {
		return nurbs;
	}

	public Vector4f getPositionAt(float distanceFromTheBasePosition) {

		// For example, a distance of 2 on a geometry of length 4 queries the curve at parameter
		// 0.5.
		Vector4f top = nurbs.getPositionAt((float) (distanceFromTheBasePosition / length));
		transformation.transform(top);
		return top;
	}

	public Vector4f getTopPosition() {
		Vector4f top = nurbs.getPositionAt(1f);
		transformation.transform(top);
		return top;
	}

	public Matrix4f getTransformationAt(float distanceFromTheBasePosition) {
		// The stored matrix is cloned because mul works in place and would otherwise overwrite the
		// geometry's own transformation.
		Matrix4f transformationAt = (Matrix4f) transformation.clone();
		transformationAt.mul(nurbs.getLocalTransformationAt((float) (distanceFromTheBasePosition / length)));
		return transformationAt;
	}

	public Matrix4f getLocalTransformationAt(float distanceFromTheBasePosition) {

		return nurbs.getLocalTransformationAt((float) (distanceFromTheBasePosition / length));
	}

	public Matrix4f getTransformation() {
		return transformation;
	}

	public void transformAndNormalize() {
		// Inverting and then zeroing the translation leaves only the inverse of the rotation part,
		// which brings the normalized trajectory into the local frame.
		Matrix4f rotation = (Matrix4f) transformation.clone();
		rotation.invert();
		rotation.setTranslation(new Vector3f());
		nurbs.normalizeTrajectory();
		nurbs.transformTrajectory(rotation);
		// The length is recomputed from the curve because the normalization and transform can
		// change it.
		setLength(nurbs.getLength());
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Point3f> getControlPoints() {
		return (ArrayList<Point3f>) nurbs.getControlPoints();
	}

	public ArrayList<Point3f> getTransformedControlPoints() {
		ArrayList<Point3f> ctrlPt = nurbs.getScaledControlPoint();
		ArrayList<Point3f> ctrlPtTransformed = new ArrayList<Point3f>();
		for (Point3f p : ctrlPt) {
			// The point is cloned because transform changes it in place, which would alter the
			// points returned by getScaledControlPoint.
			p = (Point3f)p.clone();
			transformation.transform(p);
			ctrlPtTransformed.add(p);
		}
		
		return ctrlPtTransformed;
	}

	public Mesh getTransformedMesh() {
		if (nurbs != null) {
			// The curve length is synced to the geometry length before meshing, so the mesh
			// matches the current length.
			nurbs.setLength((float) length);
			Mesh mesh = nurbs.computeMesh();
			if (mesh != null) {
				mesh.transform(transformation);
				return mesh;
			}
		}
		return null;
	}

	@Override
	public Mesh getTransformedMesh(Mesh oldMesh) {
		// The old mesh is ignored, and a new one is computed on every call.
		return getTransformedMesh();
	}

	@Override
	public double getAverageWidth() {
		return 0;
	}

	@Override
	public void setAverageWidth(double width) {
		
	}

	@Override
	public double getAverageHeight() {
		return 0;
	}

	@Override
	public void setAverageHeight(double height) {
		
	}

}
