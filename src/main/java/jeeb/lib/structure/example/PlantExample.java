/*
 * Builds a fixed plant in memory and prints its computed geometry. Attributes are written as text,
 * turned into typed values by their GeometryAttributeType and stored under its name. Every node
 * gets a MeshGeometry. Each delegate is then reset once, and all of them run on each node in the
 * tree's node order: trunk, first internode, second internode, leaf, third internode. This way a
 * node's complex, predecessor and bearer are handled before the node itself. A MeshBuilder then
 * gets per-type defaults and meshes the tree before the printout.
 */
package jeeb.lib.structure.example;

import java.util.Arrays;

import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.NodeAttributeFactory;
import jeeb.lib.structure.NurbsGeometry;
import jeeb.lib.structure.geometry.builder.AllometryDelegate;
import jeeb.lib.structure.geometry.builder.BendingDelegate;
import jeeb.lib.structure.geometry.builder.CoordinateDelegate;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.GeometryDelegate;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.builder.ProjectionDelegate;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.structure.geometry.nurbs.Nurbs;

/**
 * An example caller: builds a small plant, runs the geometry delegates on its nodes, builds the
 * meshes and prints a line a node, then a NURBS geometry.
 */
public class PlantExample {

	public static void main(String[] args) {
		ArchiType axisType = new ArchiType("Axis");
		ArchiType internodeType = new ArchiType("Internode");
		ArchiType leafType = new ArchiType("Leaf");

		// A trunk of three following internodes; the given coordinates mark their tips.
		ArchiNode trunk = new ArchiNode(axisType);
		String[][] internodes = { { "0", "0", "0", "0.3" }, { "1.8", "0", "0.6", "0.2" }, { "2.4", "0", "1.4", "0.1" } };
		for (String[] values : internodes) {
			ArchiNode internode = new ArchiNode(internodeType);
			set(internode, GeometryAttributeType.X_TRANSLATION, values[0]);
			set(internode, GeometryAttributeType.Y_TRANSLATION, values[1]);
			set(internode, GeometryAttributeType.Z_TRANSLATION, values[2]);
			set(internode, GeometryAttributeType.WIDTH, values[3]);
			set(internode, GeometryAttributeType.LENGTH, "1");
			// Passing true makes each internode the successor of the one before it, so the second
			// and third internodes get a predecessor. The first has none, so it is the one handed
			// the complex below.
			trunk.addComponent(internode, true);
		}
		ArchiNode leaf = new ArchiNode(leafType);
		set(leaf, GeometryAttributeType.X_TRANSLATION, "2.2");
		set(leaf, GeometryAttributeType.Y_TRANSLATION, "0.4");
		set(leaf, GeometryAttributeType.Z_TRANSLATION, "0.6");
		set(leaf, GeometryAttributeType.WIDTH, "0.2");
		set(leaf, GeometryAttributeType.Z_INSERTION_ANGLE, "45");
		set(leaf, GeometryAttributeType.PHYLLOTAXY, "90");
		set(leaf, GeometryAttributeType.ORTHOTROPY, "20");
		set(leaf, GeometryAttributeType.PLAGIOTROPY, "true");
		// getLinkedComponents returns the live list, so index 1 is the second internode, which
		// becomes the leaf's bearer.
		trunk.getLinkedComponents().get(1).addRamification(leaf);

		ArchiTree tree = new ArchiTree(trunk);
		// Each delegate is handed node.getGeometry(), so every node needs a geometry before the
		// delegate loop.
		for (ArchiNode node : tree.getNodes())
			node.setGeometry(new MeshGeometry());
		GeometryDelegate[] delegates = { new AllometryDelegate(true), new CoordinateDelegate(), new InsertionAnglesDelegate(),
				new BendingDelegate(), new ProjectionDelegate() };
		for (GeometryDelegate delegate : delegates)
			delegate.init();
		for (ArchiNode node : tree.getNodes()) {
			ArchiNode predecessor = node.getPredecessorInAxis();
			// The complex is handed to the first component only: it starts at the complex position,
			// the next ones at the top of their predecessor.
			ArchiNode complex = predecessor == null ? node.getComplex() : null;
			// For each node, the delegates run in array order. The insertion step is skipped for
			// nodes without a bearer, so here it runs on the leaf alone. The leaf is a
			// ramification, so it has no predecessor and no complex, and both arrive null.
			for (GeometryDelegate delegate : delegates)
				if (!(delegate instanceof InsertionAnglesDelegate) || node.getLinkedBearer() != null)
					delegate.execute(node, node.getGeometry(), node.getLinkedBearer(), complex, predecessor);
		}

		MeshBuilder builder = new MeshBuilder();
		MeshBuilder.ExtrudeData tube = new MeshBuilder.ExtrudeData();
		tube.shape = new double[][] { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
		tube.closed = true;
		tube.splineDegree = 2;
		builder.setDefaultTube(axisType, tube);
		// The leaf mesh spans one unit along x and y and is flat in z. With scaling on, y is
		// multiplied by the average width, so an average width of 0.2 gives y from -0.1 to 0.1.
		double[][] square = { { 0, -0.5, 0 }, { 1, -0.5, 0 }, { 1, 0.5, 0 }, { 0, 0.5, 0 } };
		builder.setDefaultMesh(leafType, new Mesh(square, new int[][] { { 0, 1, 2, 3 } }));
		MeshMaterial green = new MeshMaterial();
		builder.setDefaultMaterial(axisType, green);
		builder.setDefaultMaterial(leafType, green);
		builder.computeMesh(tree);

		for (ArchiNode node : tree.getNodes()) {
			MeshGeometry geometry = (MeshGeometry) node.getGeometry();
			// Each call returns a new copy placed by the node's frame, or null when no mesh was
			// set, which prints as 0 vertices.
			Mesh mesh = geometry.getTransformedMesh(null);
			// The top is the position plus the length along the unit main direction, so a length
			// never set leaves it NaN.
			System.out.printf("%-9s position %s top %s length %.2f width %.2f mesh vertices %d%n", node.getType(),
					text(geometry.getPosition()), text(geometry.getTopPosition()), geometry.getLength(),
					geometry.getAverageWidth(), mesh == null ? 0 : mesh.getVertices().length);
		}

		// A trajectory drawn from the last internode, given in world directions.
		Nurbs nurbs = new Nurbs(Arrays.asList(new Point3f(0, 0, 0), new Point3f(0, 0, 1), new Point3f(1, 0, 1), new Point3f(1, 0, 2)), 3);
		NurbsGeometry curve = new NurbsGeometry(trunk.getLinkedComponents().get(2).getGeometry(), nurbs);
		curve.transformAndNormalize();
		System.out.printf("Nurbs     top %s mesh vertices %d%n", text(curve.getTopPosition()), curve.getTransformedMesh().getVertices().length);
	}

	private static void set(ArchiNode node, GeometryAttributeType type, String text) {
		// The key is the type's name, such as XTranslation, so node.get with that name reads the
		// value back.
		node.setAttribute(NodeAttributeFactory.fromString(type.getName(), text, type));
	}

	private static String text(Vector4f v) {
		return String.format("(%.2f, %.2f, %.2f)", v.x, v.y, v.z);
	}

}
