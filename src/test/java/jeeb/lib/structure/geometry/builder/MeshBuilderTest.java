/*
 * Checks how MeshBuilder turns axes into meshes. computeExtrudedMesh sweeps a 2D shape along the
 * components in the axis's own frame, computeMesh hands out per-type default meshes, tubes and
 * materials over an ArchiTree, and Mesh resamples path rows. sections() reads a tube back four
 * vertices per cross-section.
 */
package jeeb.lib.structure.geometry.builder;

import static jeeb.lib.structure.Plants.at;
import static jeeb.lib.structure.Plants.node;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

public class MeshBuilderTest {

	private static final double EPS = 1e-4;
	private final ArchiType axisType = new ArchiType("Axis");
	private final ArchiType internodeType = new ArchiType("Internode");

	/** An axis at x0 with three following internodes of length 1 and width 0.2 along x. */
	private ArchiNode axis(float x0) {
		ArchiNode axis = node(axisType);
		axis.setGeometry(at(x0, 0, 0, 3));
		for (int i = 0; i < 3; i++) {
			MeshGeometry geometry = at(x0 + i, 0, 0, 1);
			geometry.setAverageWidth(0.2);
			geometry.setAverageHeight(0.2);
			ArchiNode internode = node(internodeType);
			internode.setGeometry(geometry);
			axis.addComponent(internode, true);
		}
		return axis;
	}

	private static MeshBuilder.ExtrudeData tube(int splineDegree) {
		MeshBuilder.ExtrudeData data = new MeshBuilder.ExtrudeData();
		// This unit square is shrunk by the 0.2 width and height to corners at ±0.1, the values
		// sections() checks.
		data.shape = new double[][] { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
		data.splineDegree = splineDegree;
		return data;
	}

	/** @return the x of each section of a tube of square sections, checking each is 0.2 across */
	private static double[] sections(Mesh mesh) {
		double[][] v = mesh.getVertices();
		double[] x = new double[v.length / 4];
		for (int i = 0; i < x.length; i++) {
			// Assumes four vertices per section in shape order, so section i starts at vertex 4i.
			x[i] = v[4 * i][0];
			for (int j = 4 * i; j < 4 * i + 4; j++) {
				assertEquals(x[i], v[j][0], EPS);
				assertEquals(0.1, Math.abs(v[j][1]), EPS);
				assertEquals(0.1, Math.abs(v[j][2]), EPS);
			}
		}
		return x;
	}

	@Test
	public void extrudesATubeAlongTheComponentsOfAnAxis() {
		MeshBuilder.ExtrudeData closed = tube(0);
		closed.closed = true;
		// Degree 0 puts a section at each internode start and one at the last top: x = 0, 1, 2, 3.
		// Three segments of four sides give 12 faces, and with closed set, face 3 wraps corner 3
		// back to corner 0.
		Mesh raw = MeshBuilder.computeExtrudedMesh(axis(0), closed);
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, sections(raw), EPS);
		assertEquals(12, raw.getFaces().length);
		assertArrayEquals(new int[] { 3, 0, 4, 7 }, raw.getFaces()[3]);

		double[] spline = sections(MeshBuilder.computeExtrudedMesh(axis(0), tube(2)));
		assertTrue(spline.length > 4);
		assertEquals(0, spline[0], EPS);
		assertEquals(3, spline[spline.length - 1], EPS);
		for (int i = 1; i < spline.length; i++)
			assertTrue(spline[i] > spline[i - 1]);

		// A degree of -10 gives 10 evenly spaced sections: 9 steps of 1/3 from 0 to 3.
		double[] path = sections(MeshBuilder.computeExtrudedMesh(axis(0), tube(-10)));
		assertEquals(10, path.length);
		for (int i = 0; i < 10; i++)
			assertEquals(i / 3.0, path[i], EPS);
	}

	@Test
	public void aTubeIsBuiltInTheAxisFrameAndPlacedBackByItsGeometry() {
		ArchiNode moved = axis(5);
		// The tube of an axis at x = 5 is still built from 0, and only the geometry's
		// transformation moves it to 5 … 8.
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, sections(MeshBuilder.computeExtrudedMesh(moved, tube(0))), EPS);
		assertArrayEquals(new double[] { 5, 6, 7, 8 }, sections(moved.getGeometry().getTransformedMesh(null)), EPS);

		ArchiNode bare = node(axisType);
		// With no components, the axis's own length 2 gives one segment from 0 to 2.
		bare.getGeometry().setLength(2);
		bare.getGeometry().setAverageWidth(0.2);
		bare.getGeometry().setAverageHeight(0.2);
		assertArrayEquals(new double[] { 0, 2 }, sections(MeshBuilder.computeExtrudedMesh(bare, tube(0))), EPS);
		// Components with no geometry leave the axis bare.
		ArchiNode unplaced = node(internodeType);
		unplaced.setGeometry(null);
		bare.addComponent(unplaced, true);
		assertArrayEquals(new double[] { 0, 2 }, sections(MeshBuilder.computeExtrudedMesh(bare, tube(0))), EPS);
	}

	@Test
	public void eachNodeGetsTheMeshTubeAndMaterialOfItsType() {
		ArchiNode axis = axis(0);
		ArchiNode internode = axis.getLinkedComponents().get(1);
		MeshGeometry geometry = at(1, 0, 0, 2);
		geometry.setAverageWidth(0.5);
		geometry.setAverageHeight(0.5);
		internode.setGeometry(geometry);
		ArchiNode leaf = node(new ArchiType("Leaf"));
		internode.addRamification(leaf);
		((MeshGeometry) leaf.getGeometry()).setMesh(new Mesh());

		double[][] box = new double[8][];
		for (int i = 0; i < 8; i++)
			box[i] = new double[] { i & 1, (i >> 1 & 1) - 0.5, (i >> 2 & 1) - 0.5 };
		Mesh boxMesh = new Mesh(box, new int[][] { { 0, 1, 3, 2 } });
		MeshMaterial material = new MeshMaterial();
		MeshBuilder builder = new MeshBuilder();
		builder.setDefaultMesh(internodeType, boxMesh);
		builder.setDefaultTube(axisType, tube(0));
		builder.setDefaultMaterial(internodeType, material);
		builder.setDefaultMaterial(axisType, material);
		// Every internode shares the one box instance, with the material set on that mesh. The
		// axis tube is built with scaling off. The leaf's type has no default, so the leaf loses
		// its mesh.
		builder.computeMesh(new ArchiTree(axis));

		for (ArchiNode n : axis.getLinkedComponents())
			assertSame(boxMesh, ((MeshGeometry) n.getGeometry()).getMesh());
		assertSame(material, boxMesh.getMaterial());
		Mesh tube = ((MeshGeometry) axis.getGeometry()).getMesh();
		assertSame(material, tube.getMaterial());
		assertFalse(tube.isEnableScaling());
		assertNull(((MeshGeometry) leaf.getGeometry()).getMesh());

		double[][] placed = geometry.getTransformedMesh(null).getVertices();
		for (int i = 0; i < 8; i++) {
			// The box is scaled by the middle internode's length 2 and width 0.5, so x runs from 1
			// to 3 and the sides sit at ±0.25.
			assertEquals((i & 1) == 0 ? 1 : 3, placed[i][0], EPS);
			assertEquals(0.25, Math.abs(placed[i][1]), EPS);
			assertEquals(0.25, Math.abs(placed[i][2]), EPS);
		}
	}

	@Test
	public void pathRowsAreResampledWithTheirEndsKept() {
		// Resampling to 4 points over a path of length 3 puts x at 0, 1, 2, 3. Point 2 lies
		// halfway between the rows at 1 and 3, so its last three values are halfway between (0, 1,
		// 0) and (0, 0, 1).
		double[][] rows = { { 0, 0, 0, 0, 1, 0 }, { 1, 0, 0, 0, 1, 0 }, { 3, 0, 0, 0, 0, 1 } };
		double[][] path = Mesh.makePath(4, rows);
		for (int i = 0; i < 4; i++)
			assertEquals(i, path[i][0], EPS);
		assertArrayEquals(new double[] { 0, 0.5, 0.5 }, new double[] { path[2][3], path[2][4], path[2][5] }, EPS);

		double[][] spline = Mesh.makeSpline(2, rows);
		assertTrue(spline.length > rows.length);
		assertArrayEquals(rows[0], spline[0], EPS);
		assertArrayEquals(rows[2], spline[spline.length - 1], EPS);

		// Five values from 0.3 to 0.1 step by (0.1 - 0.3) / 4 = -0.05.
		assertArrayEquals(new double[] { 0.3, 0.25, 0.2, 0.15, 0.1 }, Mesh.makeInterpolation(5, new double[] { 0.3, 0.1 }), EPS);
	}

}
