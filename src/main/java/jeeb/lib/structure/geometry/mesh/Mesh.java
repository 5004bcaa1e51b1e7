package jeeb.lib.structure.geometry.mesh;

import java.io.Serializable;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.nurbs.Nurbs;

/**
 * A mesh: vertices (rows x, y, z) and faces (rows of vertex indices), with a material. The static
 * helpers work on path rows x, y, z, nx, ny, nz (a point and its normal).
 */
public class Mesh implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Samples a spline takes between two of its control rows. */
	private static final int SPLINE_SUBDIVISION = 4;

	/**
	 * Protected so ExtrudedMesh can fill them.
	 */
	protected double[][] vertices;
	protected int[][] faces;
	private MeshMaterial material;
	/** When false, the geometry places the mesh without scaling it to the node's sizes. */
	private boolean enableScaling = true;

	public Mesh() {
	}

	/**
	 * The arrays are held, not copied.
	 */
	public Mesh(double[][] vertices, int[][] faces) {
		this.vertices = vertices;
		this.faces = faces;
	}

	public double[][] getVertices() {
		return vertices;
	}

	public int[][] getFaces() {
		return faces;
	}

	public MeshMaterial getMaterial() {
		return material;
	}

	public void setMaterial(MeshMaterial material) {
		this.material = material;
	}

	public boolean isEnableScaling() {
		return enableScaling;
	}

	public void setEnableScaling(boolean enableScaling) {
		this.enableScaling = enableScaling;
	}

	/**
	 * Move the vertices in place by {@param transformation}.
	 */
	public void transform(Matrix4f transformation) {
		for (double[] vertex : vertices) {
			// Vertices pass through float here, so they lose double precision.
			Point3f p = new Point3f((float) vertex[0], (float) vertex[1], (float) vertex[2]);
			// Point3f is transformed as a point, so the translation applies.
			transformation.transform(p);
			vertex[0] = p.x;
			vertex[1] = p.y;
			vertex[2] = p.z;
		}
	}

	/**
	 * @return one path row x, y, z, nx, ny, nz per point
	 */
	public static double[][] setCoordinateToVertex(Point3f[] p, Vector3f[] n) {
		double[][] rows = new double[p.length][];
		for (int i = 0; i < p.length; i++)
			rows[i] = new double[] { p[i].x, p[i].y, p[i].z, n[i].x, n[i].y, n[i].z };
		return rows;
	}

	/**
	 * @return the rows smoothed by a B-spline of {@param degree} having them as control rows,
	 *         sampled more finely; the first and last rows are kept
	 */
	public static double[][] makeSpline(int degree, double[][] rows) {
		// (rows - 1) * 4 segments: 3 rows give 8 segments, 9 rows; every column, normals included,
		// is smoothed and none is renormalized.
		return Nurbs.sample(degree, rows, (rows.length - 1) * SPLINE_SUBDIVISION);
	}

	/**
	 * @return {@param n} rows evenly spaced along the path of {@param rows}
	 */
	public static double[][] makePath(int n, double[][] rows) {
		// Spacing is by arc length, not by row index.
		return resample(n, distances(rows), rows);
	}

	/**
	 * @return the distance from the first row to each row along the path of {@param rows}
	 */
	public static double[] distances(double[][] rows) {
		double[] distances = new double[rows.length];
		// Only x, y and z count; the first distance is 0, and rows (0, 0, 0), (3, 4, 0) give 0, 5.
		for (int i = 1; i < rows.length; i++)
			distances[i] = distances[i - 1] + Math.sqrt(Math.pow(rows[i][0] - rows[i - 1][0], 2)
					+ Math.pow(rows[i][1] - rows[i - 1][1], 2) + Math.pow(rows[i][2] - rows[i - 1][2], 2));
		return distances;
	}

	/**
	 * @return {@param n} values linearly resampled from {@param values}, the ends kept
	 */
	public static double[] makeInterpolation(int n, double[] values) {
		double[] indices = new double[values.length];
		double[][] rows = new double[values.length][];
		for (int i = 0; i < values.length; i++) {
			// Positions are the indices 0, 1, 2..., so values are resampled evenly by index.
			indices[i] = i;
			rows[i] = new double[] { values[i] };
		}
		double[][] resampled = resample(n, indices, rows);
		double[] result = new double[n];
		for (int i = 0; i < n; i++)
			result[i] = resampled[i][0];
		return result;
	}

	/**
	 * @return {@param n} rows linearly interpolated from {@param rows}, evenly spaced over the
	 *         increasing positions {@param at} of the rows
	 */
	private static double[][] resample(int n, double[] at, double[][] rows) {
		double[][] result = new double[n][];
		int k = 0;
		for (int i = 0; i < n; i++) {
			// Positions run from 0 to the last one; n must be at least 2, as n of 1 gives 0/0
			// here.
			double x = at[at.length - 1] * i / (n - 1);
			// k only moves forward since x increases, and stops at the last span so k + 1 stays in
			// range; at least two rows are needed.
			while (k < at.length - 2 && at[k + 1] < x)
				k++;
			// Coincident positions take the earlier row instead of dividing by zero.
			double t = at[k + 1] == at[k] ? 0 : (x - at[k]) / (at[k + 1] - at[k]);
			result[i] = new double[rows[k].length];
			for (int c = 0; c < result[i].length; c++)
				result[i][c] = rows[k][c] + t * (rows[k + 1][c] - rows[k][c]);
		}
		return result;
	}

}
