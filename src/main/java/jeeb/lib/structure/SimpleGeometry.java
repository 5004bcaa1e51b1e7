package jeeb.lib.structure;

import java.io.Serializable;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * The frame and length of a node. The transformation holds the main direction in column 0, the
 * normal in column 1, the secondary direction in column 2 and the position as translation.
 */
public abstract class SimpleGeometry implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Matrix4f transformation;
	/** NaN until a length is given. */
	protected double length = Double.NaN;

	public SimpleGeometry() {
		transformation = new Matrix4f();
		// The identity puts the node at the origin, main direction along x, normal along y,
		// secondary direction along z.
		transformation.setIdentity();
	}

	public SimpleGeometry(SimpleGeometry geometry) {
		// A copy of the matrix, so the two geometries can be moved apart.
		transformation = new Matrix4f(geometry.transformation);
		length = geometry.length;
	}

	/**
	 * @return the transformation itself, not a copy
	 */
	public Matrix4f getTransformation() {
		return transformation;
	}

	public void setTransformation(Matrix4f transformation) {
		// The given matrix is held as is, so later changes to it move this node.
		this.transformation = transformation;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	/**
	 * @return a new vector (x, y, z, 1) of the position
	 */
	public Vector4f getPosition() {
		Vector4f position = new Vector4f();
		transformation.getColumn(3, position);
		// w 1 makes it a point that a transform translates.
		position.w = 1;
		return position;
	}

	/**
	 * @return a new vector of the main direction, with w 0, of unit length when {@param normalized}
	 */
	public Vector4f getDirection(boolean normalized) {
		Vector4f direction = getColumn(0);
		if (normalized)
			direction.normalize();
		return direction;
	}

	/**
	 * @return a new vector of the normal, with w 0
	 */
	public Vector4f getNormal() {
		return getColumn(1);
	}

	/**
	 * @return a new vector of the secondary direction, with w 0
	 */
	public Vector4f getSecondaryDirection() {
		return getColumn(2);
	}

	private Vector4f getColumn(int column) {
		Vector4f vector = new Vector4f();
		transformation.getColumn(column, vector);
		// w 0 makes it a direction that a transform does not translate.
		vector.w = 0;
		return vector;
	}

	/**
	 * @return the position plus the length along the unit main direction, with w 1
	 */
	public Vector4f getTopPosition() {
		// Position (1, 0, 0), main direction (2, 0, 0) and length 3 give a top of (4, 0, 0); a NaN
		// length gives a NaN top.
		Vector4f top = getDirection(true);
		top.scale((float) length);
		top.add(getPosition());
		// The direction's w of 0 plus the position's w of 1 gives w 1.
		return top;
	}

	public abstract double getAverageWidth();

	public abstract void setAverageWidth(double width);

	public abstract double getAverageHeight();

	public abstract void setAverageHeight(double height);

	/**
	 * @return the node's mesh placed in the world
	 */
	public abstract Mesh getTransformedMesh(Mesh oldMesh);

}
