package jeeb.lib.structure.geometry.nurbs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A B-spline curve of a degree over control points, with clamped uniform knots, so it starts at
 * the first control point and ends at the last. It is drawn at a length: its control points
 * scaled about the first one.
 */
public class Nurbs {

	/** Segments taken along the curve to measure and to mesh it. */
	private static final int SAMPLES = 64;
	/** Parameter step of the tangent's finite difference. */
	private static final float STEP = 1e-3f;

	private ArrayList<Point3f> controlPoints;
	private int degree;
	/** The arc length of the curve over the control points. */
	private float controlLength;
	/** The length the curve is drawn at. */
	private float length;

	public Nurbs(List<Point3f> controlPoints, int degree) {
		// The list is copied but the points are shared: normalizeTrajectory and
		// transformTrajectory move the caller's points too.
		this.controlPoints = new ArrayList<Point3f>(controlPoints);
		this.degree = degree;
		// Sets the drawn length to the arc length, so the curve is drawn unscaled until setLength.
		measure();
	}

	public List<Point3f> getControlPoints() {
		return controlPoints;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	/**
	 * @return new points: the control points scaled about the first one to the drawn length
	 */
	public ArrayList<Point3f> getScaledControlPoint() {
		Point3f origin = controlPoints.get(0);
		ArrayList<Point3f> scaled = new ArrayList<Point3f>();
		for (Point3f p : controlPoints) {
			Point3f s = new Point3f(p);
			s.sub(origin);
			// Control length 2 and length 1 bring each point halfway to the first; coinciding
			// control points give 0/0 here.
			s.scale(length / controlLength);
			s.add(origin);
			scaled.add(s);
		}
		return scaled;
	}

	/**
	 * @return the point of the drawn curve at parameter {@param u} in [0, 1], with w 1
	 */
	public Vector4f getPositionAt(float u) {
		double[] p = evaluate(degree, rows(getScaledControlPoint()), u);
		return new Vector4f((float) p[0], (float) p[1], (float) p[2], 1);
	}

	/**
	 * @return the frame at parameter {@param u}: the point as translation, the unit tangent in
	 *         column 0, then a normal and a secondary direction making a right-handed frame
	 */
	public Matrix4f getLocalTransformationAt(float u) {
		// Finite difference clamped to [0, 1], so one-sided at the two ends.
		Vector4f before = getPositionAt(Math.max(u - STEP, 0));
		Vector4f after = getPositionAt(Math.min(u + STEP, 1));
		Vector3f direction = new Vector3f(after.x - before.x, after.y - before.y, after.z - before.z);
		direction.normalize();
		// The normal leans toward +y, or toward -x where the tangent runs along y.
		Vector3f normal = InlineMath.projectOnPlane(direction, new Vector3f(0, 1, 0));
		if (normal == null)
			normal = InlineMath.projectOnPlane(direction, new Vector3f(-1, 0, 0));
		// The projection is not unit length; it is at least EPSILON long, so this is defined.
		normal.normalize();
		Vector3f secondary = new Vector3f();
		// Unit tangent cross unit normal, perpendicular to both, is unit and gives a right-handed
		// frame.
		secondary.cross(direction, normal);
		Matrix3f rotation = new Matrix3f();
		rotation.setColumn(0, direction);
		rotation.setColumn(1, normal);
		rotation.setColumn(2, secondary);
		Vector4f position = getPositionAt(u);
		// Rotation scaled by 1 with the point as translation.
		return new Matrix4f(rotation, new Vector3f(position.x, position.y, position.z), 1);
	}

	/**
	 * Move the control points so the curve starts at the origin.
	 */
	public void normalizeTrajectory() {
		// A copy, because the first point is moved in the loop; the shared point would be zeroed
		// first and the rest left unmoved.
		Point3f origin = new Point3f(controlPoints.get(0));
		for (Point3f p : controlPoints)
			p.sub(origin);
		// Remeasuring resets the drawn length to the new arc length, dropping a length given by
		// setLength.
		measure();
	}

	public void transformTrajectory(Matrix4f transformation) {
		for (Point3f p : controlPoints)
			transformation.transform(p);
		measure();
	}

	/**
	 * @return the drawn curve as a line mesh, or null with fewer than two control points
	 */
	public Mesh computeMesh() {
		if (controlPoints.size() < 2)
			return null;
		double[][] vertices = sample(degree, rows(getScaledControlPoint()), SAMPLES);
		// SAMPLES + 1 sampled points joined by SAMPLES line segments.
		int[][] faces = new int[SAMPLES][];
		for (int i = 0; i < SAMPLES; i++)
			faces[i] = new int[] { i, i + 1 };
		return new Mesh(vertices, faces);
	}

	/**
	 * Set the control length, and the drawn length with it, to the arc length of the curve.
	 */
	private void measure() {
		// Index SAMPLES is the last of the SAMPLES + 1 points, so this is the summed length of 64
		// chords.
		controlLength = (float) Mesh.distances(sample(degree, rows(controlPoints), SAMPLES))[SAMPLES];
		length = controlLength;
	}

	private static double[][] rows(List<Point3f> points) {
		double[][] rows = new double[points.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new double[] { points.get(i).x, points.get(i).y, points.get(i).z };
		return rows;
	}

	/**
	 * @return {@param segments} + 1 points of the B-spline of {@param degree} over the control
	 *         rows {@param rows}, at evenly spaced parameters from 0 to 1
	 */
	public static double[][] sample(int degree, double[][] rows, int segments) {
		double[][] points = new double[segments + 1][];
		for (int i = 0; i <= segments; i++)
			points[i] = evaluate(degree, rows, (double) i / segments);
		return points;
	}

	/**
	 * De Boor's algorithm on clamped uniform knots; the degree is lowered to the number of rows
	 * minus one.
	 */
	private static double[] evaluate(int degree, double[][] rows, double u) {
		// Needs at least one row; a single row gives that point at every u.
		int n = rows.length - 1;
		// Lowering the degree lets fewer rows work: two rows give a straight line.
		int p = Math.min(degree, n);
		double[] knots = new double[n + p + 2];
		for (int i = 0; i < knots.length; i++)
			knots[i] = Math.min(1, Math.max(0, (double) (i - p) / (n - p + 1)));
		int k = p;
		// Finds the span with knots[k] <= u < knots[k + 1], capped at n so u of 1 uses the last
		// span.
		while (k < n && u >= knots[k + 1])
			k++;
		double[][] d = new double[p + 1][];
		for (int j = 0; j <= p; j++)
			d[j] = rows[j + k - p].clone();
		for (int r = 1; r <= p; r++)
			for (int j = p; j >= r; j--) {
				double a = (u - knots[j + k - p]) / (knots[j + 1 + k - r] - knots[j + k - p]);
				for (int c = 0; c < d[j].length; c++)
					d[j][c] = (1 - a) * d[j - 1][c] + a * d[j][c];
			}
		return d[p];
	}

}
