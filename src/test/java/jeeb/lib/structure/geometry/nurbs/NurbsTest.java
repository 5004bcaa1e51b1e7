/*
 * Checks Nurbs curves and the NurbsGeometry that places them in a node frame: evaluation,
 * rescaling to a new length, local frames, normalizing to the origin, and the drawn line mesh.
 */
package jeeb.lib.structure.geometry.nurbs;

import static jeeb.lib.structure.Plants.assertVector;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import org.junit.Test;

import jeeb.lib.structure.NurbsGeometry;

public class NurbsTest {

	@Test
	public void aNurbsGeometryDrawsItsTrajectoryInTheNodeFrame() {
		// For three points along x of length 2, the expected curve runs along x from the
		// translation (1, 1, 1). On the geometry, getPositionAt(1) lands one unit along the curve,
		// at (2, 1, 1).
		Nurbs nurbs = new Nurbs(Arrays.asList(new Point3f(0, 0, 0), new Point3f(1, 0, 0), new Point3f(2, 0, 0)), 2);
		NurbsGeometry geometry = new NurbsGeometry(nurbs);
		Matrix4f transformation = new Matrix4f();
		transformation.set(new AxisAngle4f(0, 0, 1, (float) Math.toRadians(90)));
		transformation.setTranslation(new Vector3f(1, 1, 1));
		geometry.setTransformation(transformation);
		geometry.transformAndNormalize();

		assertEquals(2, geometry.getLength(), 1e-3);
		for (NurbsGeometry g : new NurbsGeometry[] { geometry, (NurbsGeometry) geometry.clone() }) {
			assertVector(2, 1, 1, g.getPositionAt(1));
			assertVector(3, 1, 1, g.getTopPosition());
		}
		Vector4f direction = new Vector4f();
		geometry.getTransformationAt(1).getColumn(0, direction);
		assertVector(1, 0, 0, direction);
		List<Point3f> points = geometry.getTransformedControlPoints();
		for (int i = 0; i < 3; i++)
			assertVector(1 + i, 1, 1, new Vector4f(points.get(i)));
		double[][] line = geometry.getTransformedMesh().getVertices();
		assertVector(1, 1, 1, new Vector4f((float) line[0][0], (float) line[0][1], (float) line[0][2], 0));
		double[] end = line[line.length - 1];
		assertVector(3, 1, 1, new Vector4f((float) end[0], (float) end[1], (float) end[2], 0));
	}

	@Test
	public void theCurveIsEvaluatedAtItsParameterAndDrawnAtItsLength() {
		Nurbs straight = new Nurbs(Arrays.asList(new Point3f(0, 0, 0), new Point3f(0, 1, 0), new Point3f(0, 2, 0)), 2);
		// On the Nurbs itself, the argument is a fraction: 0.5 gives the middle (0, 1, 0). After
		// setLength(4), the control points double and 1 gives the end (0, 4, 0).
		assertEquals(2, straight.getLength(), 1e-3);
		assertVector(0, 1, 0, straight.getPositionAt(0.5f));
		straight.setLength(4);
		List<Point3f> scaled = straight.getScaledControlPoint();
		for (int i = 0; i < 3; i++)
			assertVector(0, 2 * i, 0, new Vector4f(scaled.get(i)));
		assertVector(0, 4, 0, straight.getPositionAt(1));

		Nurbs bent = new Nurbs(Arrays.asList(new Point3f(0, 0, 0), new Point3f(1, 1, 0), new Point3f(2, 0, 0)), 2);
		assertVector(1, 0.5, 0, bent.getPositionAt(0.5f));
		Matrix4f frame = bent.getLocalTransformationAt(0.5f);
		Vector4f tangent = new Vector4f();
		frame.getColumn(0, tangent);
		assertVector(1, 0, 0, tangent);
		bent.getControlPoints().get(0).set(-1, 2, 0);
		// Normalizing shifts every point by minus the moved first point (-1, 2, 0), so the curve
		// starts at 0 and (1, 1, 0) becomes (2, -1, 0).
		bent.normalizeTrajectory();
		assertVector(0, 0, 0, bent.getPositionAt(0));
		assertVector(2, -1, 0, new Vector4f(bent.getControlPoints().get(1)));
	}

	@Test
	public void aSinglePointHasNoMesh() {
		// A single point yields no mesh from either the curve or its geometry.
		Nurbs point = new Nurbs(Arrays.asList(new Point3f(1, 2, 3)), 2);
		assertNull(point.computeMesh());
		assertNull(new NurbsGeometry(point).getTransformedMesh());
	}

}
