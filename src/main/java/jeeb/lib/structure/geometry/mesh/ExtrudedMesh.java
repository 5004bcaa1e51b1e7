package jeeb.lib.structure.geometry.mesh;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A tube: a 2D section swept along a path. At each path row, the section's x runs along the row's
 * normal (made perpendicular to the path) scaled by the width, and its y along the path tangent x
 * normal scaled by the height. Consecutive sections are joined by quads.
 */
public class ExtrudedMesh extends Mesh {

	private static final long serialVersionUID = 1L;

	/**
	 * @param shape the section, rows x, y
	 * @param rows the path, rows x, y, z, nx, ny, nz
	 * @param w the width at each row
	 * @param h the height at each row
	 * @param closed when true, the section's last point is joined to its first
	 */
	public ExtrudedMesh(double[][] shape, double[][] rows, double[] w, double[] h, boolean closed) {
		int m = shape.length;
		vertices = new double[rows.length * m][];
		for (int i = 0; i < rows.length; i++) {
			// Central difference, one-sided at the two ends; a path of one row gives a zero
			// tangent and NaN vertices.
			double[] before = rows[Math.max(i - 1, 0)];
			double[] after = rows[Math.min(i + 1, rows.length - 1)];
			Vector3f tangent = new Vector3f((float) (after[0] - before[0]), (float) (after[1] - before[1]), (float) (after[2] - before[2]));
			Vector3f binormal = new Vector3f();
			// When the row's normal runs along the tangent, this cross product is zero and
			// normalizing gives NaN.
			binormal.cross(tangent, new Vector3f((float) rows[i][3], (float) rows[i][4], (float) rows[i][5]));
			binormal.normalize();
			Vector3f normal = new Vector3f();
			// Crossing back makes the normal perpendicular to the tangent while keeping it on the
			// row normal's side.
			normal.cross(binormal, tangent);
			normal.normalize();
			for (int j = 0; j < m; j++) {
				Vector3f v = new Vector3f((float) rows[i][0], (float) rows[i][1], (float) rows[i][2]);
				v.scaleAdd((float) (shape[j][0] * w[i]), normal, v);
				v.scaleAdd((float) (shape[j][1] * h[i]), binormal, v);
				// Vertex i * m + j is section point j of path row i.
				vertices[i * m + j] = new double[] { v.x, v.y, v.z };
			}
		}
		// Closed adds the quad from the last section point back to the first: 4 sides for a closed
		// square, 3 for an open one.
		int sides = closed ? m : m - 1;
		// Three rows and a closed square section give 12 vertices and 8 faces; an empty path
		// throws here.
		faces = new int[(rows.length - 1) * sides][];
		for (int i = 0; i < rows.length - 1; i++)
			for (int j = 0; j < sides; j++)
				faces[i * sides + j] = new int[] { i * m + j, i * m + (j + 1) % m, (i + 1) * m + (j + 1) % m, (i + 1) * m + j };
	}

	/**
	 * The same from the path's points and normals.
	 */
	public ExtrudedMesh(double[][] shape, Point3f[] p, Vector3f[] n, double[] w, double[] h, boolean closed) {
		this(shape, Mesh.setCoordinateToVertex(p, n), w, h, closed);
	}

}
