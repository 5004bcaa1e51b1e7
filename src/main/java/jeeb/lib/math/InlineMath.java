package jeeb.lib.math;

import javax.vecmath.Vector3f;

/**
 * Small vector helpers.
 */
public class InlineMath {

	/** Below this length a projection is taken as nothing. */
	private static final float EPSILON = 1e-6f;

	/**
	 * Return the part of {@param v} lying in the plane of normal {@param planeNormal}, as a new
	 * vector, or null when that part is (nearly) nothing: v along the normal, or a zero normal.
	 */
	public static Vector3f projectOnPlane(Vector3f planeNormal, Vector3f v) {
		float normalLength = planeNormal.length();
		if (normalLength < EPSILON)
			return null;
		Vector3f unitNormal = new Vector3f(planeNormal);
		// Dividing by the length makes the normal unit, so the dot product below is v's full
		// component along it.
		unitNormal.scale(1 / normalLength);
		Vector3f projection = new Vector3f(v);
		// projection = v - (v . n) n; for normal (0, 0, 2) and v (1, 0, 3), n is (0, 0, 1) and the
		// result is (1, 0, 0).
		projection.scaleAdd(-v.dot(unitNormal), unitNormal, projection);
		return projection.length() < EPSILON ? null : projection;
	}

}
