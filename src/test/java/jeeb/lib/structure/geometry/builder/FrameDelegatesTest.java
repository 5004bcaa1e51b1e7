/*
 * Calls each frame delegate directly with the argument order Plants.run uses (node, geometry,
 * bearer, complex, predecessor) and checks the position and frame it leaves. CoordinateDelegate
 * places nodes from translations. InsertionAnglesDelegate turns and offsets ramifications on their
 * bearer. BendingDelegate tilts by ORTHOTROPY, and ProjectionDelegate reorients the frame by
 * PLAGIOTROPY or NORMAL_UP. The rotated frames below read direction, normal and secondary
 * direction as the first three columns of the transformation.
 */
package jeeb.lib.structure.geometry.builder;

import static jeeb.lib.structure.Plants.assertVector;
import static jeeb.lib.structure.Plants.at;
import static jeeb.lib.structure.Plants.node;
import static jeeb.lib.structure.geometry.builder.GeometryAttributeType.*;
import static org.junit.Assert.assertEquals;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector4f;

import org.junit.Test;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.EqualTypeCondition;

public class FrameDelegatesTest {

	private final ArchiType axisType = new ArchiType("Axis");
	private final ArchiType internodeType = new ArchiType("Internode");
	private final ArchiType leafType = new ArchiType("Leaf");

	@Test
	public void coordinatesPlaceANodeFromThePreviousTop() {
		// With no bearer, complex or predecessor, the translations are the position itself: (1, 2,
		// 3).
		ArchiNode root = node(internodeType, X_TRANSLATION, "1", Y_TRANSLATION, "2", Z_TRANSLATION, "3");
		new CoordinateDelegate().execute(root, root.getGeometry(), null, null, null);
		assertVector(1, 2, 3, root.getGeometry().getPosition());

		ArchiNode previous = node(internodeType);
		previous.setGeometry(at(0, 0, 0, 1));
		// Worked case: the predecessor sits at the origin with length 1 along x, so the next node
		// starts at its top (1, 0, 0). The translations (1, 0, 2) are the point to reach, so the
		// node points up (0, 0, 1) with length 2, normal along x and secondary along y.
		ArchiNode next = node(internodeType, X_TRANSLATION, "1", Y_TRANSLATION, "0", Z_TRANSLATION, "2");
		SimpleGeometry geometry = next.getGeometry();
		new CoordinateDelegate().execute(next, geometry, null, null, previous);
		assertVector(1, 0, 0, geometry.getPosition());
		assertEquals(2, geometry.getLength(), 1e-6);
		assertVector(0, 0, 1, geometry.getDirection(false));
		assertVector(1, 0, 0, geometry.getNormal());
		assertVector(0, 1, 0, geometry.getSecondaryDirection());
		assertVector(1, 0, 2, geometry.getTopPosition());

		// Under a complex the node starts at the complex position and keeps its frame.
		ArchiNode complex = node(axisType);
		complex.setGeometry(at(4, 0, 0, 1));
		ArchiNode component = node(internodeType, Z_TRANSLATION, "7");
		// Under a complex, the Z translation of 7 has no effect: the position stays (4, 0, 0).
		new CoordinateDelegate().execute(component, component.getGeometry(), null, complex, null);
		assertVector(4, 0, 0, component.getGeometry().getPosition());
		assertVector(1, 0, 0, component.getGeometry().getDirection(false));
	}

	/**
	 * Hangs a leaf at (0.5, 0, 0) with the identity frame on the bearer, so insertion is computed
	 * against that bearer.
	 */
	private ArchiNode borne(ArchiNode bearer, Object... attributes) {
		ArchiNode node = node(leafType, attributes);
		node.setGeometry(at(0.5f, 0, 0, 1));
		bearer.addRamification(node);
		return node;
	}

	@Test
	public void insertionTurnsARamificationAndOffsetsItByTheInsertionMode() {
		ArchiNode bearer = node(internodeType);
		bearer.setGeometry(at(0, 0, 0, 1));
		bearer.getGeometry().setAverageWidth(0.4);
		// A Z insertion angle of 90 turns the direction from x to y. The default mode then moves
		// the leaf out by half the bearer width, 0.4 / 2 = 0.2, along y, while CENTER leaves it at
		// (0.5, 0, 0).
		ArchiNode border = borne(bearer, Z_INSERTION_ANGLE, "90");
		new InsertionAnglesDelegate().execute(border, border.getGeometry(), bearer, null, null);
		assertVector(0, 1, 0, border.getGeometry().getDirection(false));
		assertVector(0.5, 0.2, 0, border.getGeometry().getPosition());

		ArchiNode center = borne(bearer, Z_INSERTION_ANGLE, "90", INSERTION_MODE, "CENTER");
		new InsertionAnglesDelegate().execute(center, center.getGeometry(), bearer, null, null);
		assertVector(0.5, 0, 0, center.getGeometry().getPosition());

		// A copy keeps the insertion mode and runs without init().
		InsertionAnglesDelegate centered = new InsertionAnglesDelegate();
		centered.defaultInsertionMode = InsertionAnglesDelegate.InsertionMode.CENTER;
		ArchiNode copied = borne(bearer, PHYLLOTAXY, "90");
		new InsertionAnglesDelegate(centered).execute(copied, copied.getGeometry(), bearer, null, null);
		assertVector(0.5, 0, 0, copied.getGeometry().getPosition());
	}

	@Test
	public void ramificationsOfOneTypeSpreadAroundTheBearer() {
		ArchiNode bearer = node(internodeType);
		bearer.setGeometry(at(0, 0, 0, 1));
		for (int i = 0; i < 4; i++)
			borne(bearer);
		// The third of four leaves of one type keeps its direction but is rolled half a turn, to
		// normal (0, -1, 0), which matches 2 × 360 / 4 = 180 degrees.
		ArchiNode third = bearer.getRamifications(new EqualTypeCondition(leafType)).get(2);
		new InsertionAnglesDelegate().execute(third, third.getGeometry(), bearer, null, null);
		assertVector(1, 0, 0, third.getGeometry().getDirection(false));
		assertVector(0, -1, 0, third.getGeometry().getNormal());
	}

	@Test
	public void phyllotaxyAccumulatesAlongTheBearerAxis() {
		ArchiNode axis = node(axisType);
		for (int i = 0; i < 3; i++) {
			ArchiNode internode = node(internodeType);
			axis.addComponent(internode, true);
			internode.addRamification(node(leafType, PHYLLOTAXY, "90"));
		}
		// One delegate serves all three leaves and carries the phyllotaxy sum between calls: rolls
		// of 90, 180 and 270 degrees about x give these normals.
		InsertionAnglesDelegate delegate = new InsertionAnglesDelegate();
		double[][] normals = { { 0, 0, 1 }, { 0, -1, 0 }, { 0, 0, -1 } };
		for (int i = 0; i < 3; i++) {
			ArchiNode leaf = axis.getLinkedComponents().get(i).getRamifications(new EqualTypeCondition(leafType)).get(0);
			delegate.execute(leaf, leaf.getGeometry(), leaf.getLinkedBearer(), null, null);
			assertVector(normals[i][0], normals[i][1], normals[i][2], leaf.getGeometry().getNormal());
		}

		// Each type restarts on a new bearer axis, whatever type reached that axis first.
		ArchiNode next = node(axisType);
		ArchiNode internode = node(internodeType);
		next.addComponent(internode, true);
		ArchiNode other = node(new ArchiType("Flower"), PHYLLOTAXY, "90");
		ArchiNode leaf = node(leafType, PHYLLOTAXY, "45");
		internode.addRamification(other);
		internode.addRamification(leaf);
		delegate.execute(other, other.getGeometry(), internode, null, null);
		// The leaf gets a 45 degree roll, normal (0, cos 45, sin 45), not 90 + 45, even though the
		// Flower on the same internode was handled first.
		delegate.execute(leaf, leaf.getGeometry(), internode, null, null);
		assertVector(0, 0.707, 0.707, leaf.getGeometry().getNormal());
	}

	/**
	 * Places an internode at (1, 2, 3) pointing along x and bends it by the given ORTHOTROPY angle
	 * in degrees.
	 */
	private SimpleGeometry bent(String orthotropy) {
		ArchiNode node = node(internodeType, ORTHOTROPY, orthotropy);
		node.setGeometry(at(1, 2, 3, 1));
		new BendingDelegate().execute(node, node.getGeometry(), null, null, null);
		return node.getGeometry();
	}

	@Test
	public void bendingTurnsTowardTheVerticalWithoutPassingIt() {
		// An angle of 30 lifts the direction to (cos 30, 0, sin 30) without moving the node. An
		// angle of 120 would pass vertical, so it stops at (0, 0, 1), and -30 tilts the node down.
		assertVector(0.866, 0, 0.5, bent("30").getDirection(false));
		assertVector(1, 2, 3, bent("30").getPosition());
		assertVector(0, 0, 1, bent("120").getDirection(false));
		assertVector(0.866, 0, -0.5, bent("-30").getDirection(false));
		// An upright node bent downward turns about its normal.
		ArchiNode upright = node(internodeType, ORTHOTROPY, "-30");
		// Matrix4f takes rows, so the columns are direction (0, 0, 1), normal (0, 1, 0) and
		// secondary (-1, 0, 0). Bending by -30 gives (-sin 30, 0, cos 30).
		upright.getGeometry().setTransformation(new Matrix4f(0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1));
		new BendingDelegate().execute(upright, upright.getGeometry(), null, null, null);
		assertVector(-0.5, 0, 0.866, upright.getGeometry().getDirection(false));
	}

	/**
	 * Rolls the identity frame by the angle in degrees about (x, y, z), then projects with the
	 * given flag set.
	 */
	private SimpleGeometry projected(GeometryAttributeType flag, float x, float y, float z, float angle) {
		ArchiNode node = node(internodeType, flag, "true");
		Matrix4f roll = new Matrix4f();
		roll.set(new AxisAngle4f(x, y, z, (float) Math.toRadians(angle)));
		node.getGeometry().setTransformation(roll);
		new ProjectionDelegate().execute(node, node.getGeometry(), null, null, null);
		return node.getGeometry();
	}

	@Test
	public void projectionMakesTheFramePlagiotropicOrKeepsTheNormalUp() {
		// Rolled 45 degrees about x, the normal returns to (0, 0, 1) and the secondary becomes x ×
		// z = (0, -1, 0). An unrolled frame gets the same normal, and with NORMAL_UP the secondary
		// direction ends up vertical.
		SimpleGeometry plagiotropic = projected(PLAGIOTROPY, 1, 0, 0, 45);
		assertVector(0, 0, 1, plagiotropic.getNormal());
		assertVector(0, -1, 0, plagiotropic.getSecondaryDirection());
		assertVector(0, 0, 1, projected(PLAGIOTROPY, 1, 0, 0, 0).getNormal());
		SimpleGeometry normalUp = projected(NORMAL_UP, 1, 0, 0, 45);
		assertVector(0, 0, 1, normalUp.getSecondaryDirection());
		// The frames stay affine and right-handed: a point keeps w 1.
		for (SimpleGeometry geometry : new SimpleGeometry[] { plagiotropic, normalUp }) {
			// A determinant of 1 rules out a mirrored or volume-scaled frame.
			assertEquals(1, geometry.getTransformation().determinant(), 1e-6);
			Vector4f point = new Vector4f(0, 1, 1, 1);
			geometry.getTransformation().transform(point);
			assertEquals(1, point.w, 1e-6);
		}
		// A vertical node has no vertical plane through its direction: its frame is kept.
		SimpleGeometry vertical = projected(NORMAL_UP, 0, 1, 0, -90);
		assertVector(0, 0, 1, vertical.getDirection(false));
		assertVector(0, 1, 0, vertical.getNormal());
		assertVector(-1, 0, 0, vertical.getSecondaryDirection());
	}

}
