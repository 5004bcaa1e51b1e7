package jeeb.lib.structure;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A geometry drawn by a mesh, with a bottom and a top width and height (NaN until given).
 */
public class MeshGeometry extends SimpleGeometry {

	private static final long serialVersionUID = 1L;

	private Mesh mesh;
	private double bottomWidth = Double.NaN;
	private double topWidth = Double.NaN;
	private double bottomHeight = Double.NaN;
	private double topHeight = Double.NaN;

	public MeshGeometry() {
		super();
	}

	public Mesh getMesh() {
		return mesh;
	}

	public void setMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	public double getBottomWidth() {
		return bottomWidth;
	}

	public double getTopWidth() {
		return topWidth;
	}

	public void setTopWidth(double topWidth) {
		this.topWidth = topWidth;
	}

	public double getBottomHeight() {
		return bottomHeight;
	}

	public double getTopHeight() {
		return topHeight;
	}

	public void setTopHeight(double topHeight) {
		this.topHeight = topHeight;
	}

	@Override
	public double getAverageWidth() {
		// NaN until both widths are set; with a bottom of 0.3 and a top of 0.1 this gives 0.2.
		return (bottomWidth + topWidth) / 2;
	}

	/**
	 * Set both the bottom and the top width.
	 */
	@Override
	public void setAverageWidth(double width) {
		// Both ends get the same width, so getAverageWidth returns the width given.
		bottomWidth = width;
		topWidth = width;
	}

	@Override
	public double getAverageHeight() {
		return (bottomHeight + topHeight) / 2;
	}

	/**
	 * Set both the bottom and the top height.
	 */
	@Override
	public void setAverageHeight(double height) {
		bottomHeight = height;
		topHeight = height;
	}

	/**
	 * @return a copy of the mesh, scaled (x by the length, y by the width, z by the height) when
	 *         the mesh allows it, then moved by the transformation; null without a mesh
	 */
	@Override
	public Mesh getTransformedMesh(Mesh oldMesh) {
		if (mesh == null)
			return null;
		boolean scaling = mesh.isEnableScaling();
		// The x scale is the length, which is NaN until set, and a NaN scale makes every vertex
		// NaN.
		double[] scale = { scaling ? length : 1, scaling ? getAverageWidth() : 1, scaling ? getAverageHeight() : 1 };
		// New arrays, so transform below moves this copy and leaves the held mesh in place.
		double[][] vertices = new double[mesh.getVertices().length][3];
		for (int i = 0; i < vertices.length; i++)
			for (int j = 0; j < 3; j++)
				vertices[i][j] = mesh.getVertices()[i][j] * scale[j];
		// The faces array is shared with the held mesh, not copied.
		Mesh placed = new Mesh(vertices, mesh.getFaces());
		placed.setMaterial(mesh.getMaterial());
		placed.setEnableScaling(scaling);
		placed.transform(transformation);
		return placed;
	}

}
