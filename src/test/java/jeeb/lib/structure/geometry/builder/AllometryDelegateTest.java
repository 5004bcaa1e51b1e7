/*
 * Runs AllometryDelegate over small axes through Plants.run, which calls init once and then
 * execute on every node in ArchiTree order, and checks the lengths and widths it leaves. The
 * boolean of addComponent decides whether an axis length is shared out among the components or
 * given whole to each one. The constructor flag decides whether unset widths are interpolated or
 * left at 1.
 */
package jeeb.lib.structure.geometry.builder;

import static jeeb.lib.structure.Plants.node;
import static jeeb.lib.structure.Plants.run;
import static jeeb.lib.structure.geometry.builder.GeometryAttributeType.LENGTH;
import static jeeb.lib.structure.geometry.builder.GeometryAttributeType.WIDTH;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;

public class AllometryDelegateTest {

	private static final double EPS = 1e-6;
	private final ArchiType axisType = new ArchiType("Axis");
	private final ArchiType internodeType = new ArchiType("Internode");

	private static MeshGeometry geometry(ArchiNode node) {
		return (MeshGeometry) node.getGeometry();
	}

	@Test
	public void sizesTheInternodesOfAnAxis() {
		// Worked case: length 6 over three chained internodes gives 6 / 3 = 2 each. The middle one
		// has no width, so its bottom gets 0.2, halfway between 0.3 and 0.1. Each top width equals
		// the next bottom, so the first ends at 0.2 and the middle at 0.1. The axis itself is
		// expected to end with length 0 and the first component's width 0.3.
		ArchiNode axis = node(axisType, LENGTH, "6");
		ArchiNode first = node(internodeType, WIDTH, "0.3");
		ArchiNode second = node(internodeType);
		axis.addComponent(first, true);
		axis.addComponent(second, true);
		axis.addComponent(node(internodeType, WIDTH, "0.1"), true);
		run(new AllometryDelegate(true), axis);

		for (ArchiNode internode : axis.getLinkedComponents())
			assertEquals(2, internode.getGeometry().getLength(), EPS);
		assertEquals(0.2, geometry(second).getBottomWidth(), EPS);
		assertEquals(0.2, geometry(second).getBottomHeight(), EPS);
		assertEquals(0.2, geometry(first).getTopWidth(), EPS);
		assertEquals(0.1, geometry(second).getTopWidth(), EPS);
		assertEquals(0, axis.getGeometry().getLength(), EPS);
		assertEquals(0.3, axis.getGeometry().getAverageWidth(), EPS);
	}

	@Test
	public void interpolationCopiesTheOnlyKnownSideAndIsSkippedWhenOff() {
		// Only the following internode has a width, so with interpolation on, the first copies 0.4
		// rather than averaging.
		ArchiNode axis = node(axisType);
		ArchiNode first = node(internodeType);
		axis.addComponent(first, true);
		axis.addComponent(node(internodeType, WIDTH, "0.4"), true);
		run(new AllometryDelegate(true), axis);
		assertEquals(0.4, geometry(first).getBottomWidth(), EPS);

		axis = node(axisType);
		first = node(internodeType);
		axis.addComponent(first, true);
		axis.addComponent(node(internodeType, WIDTH, "0.4"), true);
		run(new AllometryDelegate(false), axis);
		// With interpolation off, the first internode keeps the default width 1.
		assertEquals(1, geometry(first).getBottomWidth(), EPS);
	}

	@Test
	public void componentsThatDoNotFollowEachOtherTakeTheWholeLength() {
		ArchiNode axis = node(axisType, LENGTH, "6");
		for (int i = 0; i < 3; i++)
			axis.addComponent(node(internodeType), false);
		run(new AllometryDelegate(true), axis);
		for (ArchiNode component : axis.getLinkedComponents())
			assertEquals(6, component.getGeometry().getLength(), EPS);
	}

	@Test
	public void aComplexWithoutLengthSumsItsComponentsAndALoneNodeTakesTheDefaults() {
		// With no LENGTH on the axis, its length comes from its components, 1 + 2 + 3 = 6. A lone
		// node with no attributes gets 1 for length, width and height.
		ArchiNode axis = node(axisType);
		for (String length : new String[] { "1", "2", "3" })
			axis.addComponent(node(internodeType, LENGTH, length), true);
		run(new AllometryDelegate(true), axis);
		assertEquals(6, axis.getGeometry().getLength(), EPS);

		List<ArchiNode> lone = run(new AllometryDelegate(true), node(internodeType));
		MeshGeometry geometry = geometry(lone.get(0));
		assertEquals(1, geometry.getLength(), EPS);
		assertEquals(1, geometry.getAverageWidth(), EPS);
		assertEquals(1, geometry.getAverageHeight(), EPS);
	}

}
