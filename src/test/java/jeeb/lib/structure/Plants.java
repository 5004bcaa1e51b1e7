package jeeb.lib.structure;

import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.vecmath.Vector4f;

import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.GeometryDelegate;

/**
 * Builds small plants for the tests, as a caller of the library does.
 */
public class Plants {

	/**
	 * @param attributes pairs of a GeometryAttributeType and the text of its value
	 */
	public static ArchiNode node(ArchiType type, Object... attributes) {
		ArchiNode node = new ArchiNode(type);
		// Attributes come in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < attributes.length; i += 2) {
			GeometryAttributeType key = (GeometryAttributeType) attributes[i];
			node.setAttribute(NodeAttributeFactory.fromString(key.getName(), (String) attributes[i + 1], key));
		}
		// Set after the attributes, so every node has a MeshGeometry that the tests can cast to.
		node.setGeometry(new MeshGeometry());
		return node;
	}

	/**
	 * A geometry at (x, y, z) with the identity frame.
	 */
	public static MeshGeometry at(float x, float y, float z, double length) {
		MeshGeometry geometry = new MeshGeometry();
		// m03, m13 and m23 form the translation column of the 4x4 matrix.
		geometry.getTransformation().m03 = x;
		geometry.getTransformation().m13 = y;
		geometry.getTransformation().m23 = z;
		geometry.setLength(length);
		return geometry;
	}

	/**
	 * Run {@param delegate} on every node of the tree of {@param root}, in order.
	 */
	public static List<ArchiNode> run(GeometryDelegate delegate, ArchiNode root) {
		List<ArchiNode> nodes = new ArchiTree(root).getNodes();
		// init() runs once, before any node is executed.
		delegate.init();
		// Nodes run in the order getNodes() gives them.
		for (ArchiNode n : nodes)
			delegate.execute(n, n.getGeometry(), n.getLinkedBearer(), n.getComplex(), n.getPredecessorInAxis());
		return nodes;
	}

	public static void assertVector(double x, double y, double z, Vector4f v) {
		// A tolerance of 1e-3 absorbs float rounding, such as cos 30° checked as 0.866.
		assertEquals("x", x, v.x, 1e-3);
		assertEquals("y", y, v.y, 1e-3);
		assertEquals("z", z, v.z, 1e-3);
	}

}
