package jeeb.lib.structure.geometry.builder;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;

/**
 * Computes the bending of deformable stem: rotates the node's transformation
 * toward the vertical axis by its orthotropy angle, without going past the
 * vertical.
 */
public class BendingDelegate implements GeometryDelegate {

	private static final Vector3f Z_AXIS = new Vector3f(0, 0, 1);

	@Override
	public void init() {
		// No code to compute here

	}

	@Override
	public void execute(ArchiNode currentNode, SimpleGeometry geometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode) {
		
		Matrix4f currentMatrix = geometry.getTransformation();
		Vector4f currentPosition = geometry.getPosition();
		Matrix4f bendingMatrix = computeBendingTransformation(currentNode, currentMatrix);
		if (bendingMatrix != null && currentMatrix != null) {
			// The bending rotation is multiplied on the left, so it acts after the existing
			// transformation.
			bendingMatrix.mul(currentMatrix);
			currentMatrix = bendingMatrix;
			//update the position : we keep the previous position
			currentMatrix.setTranslation(new Vector3f(currentPosition.x, currentPosition.y, currentPosition.z));
			geometry.setTransformation(currentMatrix);
		}
	
	}

	private Matrix4f computeBendingTransformation(ArchiNode currentNode, Matrix4f currentMatrix) {
		if (currentMatrix != null) {
			float bendingAngle = getCurrentOrthotropyAngle(currentNode);
			if (bendingAngle == 0)
				return null;
			Matrix4f rotation = new Matrix4f();
			// Build a direction from our current matrix and check if the angle
			// with vertical is acceptable
			Vector4f direction = new Vector4f();
			// Column 0 holds the node's main direction.
			currentMatrix.getColumn(0, direction);
			Vector3f direction3f = new Vector3f(direction.x, direction.y, direction.z);

			float dotZ = direction3f.dot(Z_AXIS);
			// Already within tolerance of vertical in the bending direction, so nothing is done.
			// The cross product below would also be near zero there.
			if ((dotZ <= -0.9999999 && bendingAngle < 0) || (dotZ >= 0.9999999 && bendingAngle > 0))
				return null;
			// If requested angle is below vertical limit then use it else use
			// vertical axis
			float maxAngle = direction3f.angle(Z_AXIS);

			// A negative angle bends toward -Z, so its limit is the angle to -Z, i.e. pi minus the
			// angle to +Z.
			if (bendingAngle < 0)
				maxAngle = (float) (Math.PI - maxAngle);

			// Keep the bending angle inferior than the current angle
			if (Math.abs(bendingAngle) > Math.abs(maxAngle))
				bendingAngle = Math.signum(bendingAngle) * maxAngle;

			// Compute the prependicular rotation axis
			Vector3f rot = new Vector3f();
			// Rotating about direction x Z by a positive angle turns the direction toward +Z.
			rot.cross(direction3f, Z_AXIS);
			// A vertical direction has no such axis: it bends about its normal instead.
			if (rot.lengthSquared() == 0)
				rot.set(currentMatrix.m01, currentMatrix.m11, currentMatrix.m21);
			rot.normalize();
			AxisAngle4f axisAngle = new AxisAngle4f(rot, bendingAngle);
			rotation.set(axisAngle);
			return rotation;
		}
		return null;
	}

	private float getCurrentOrthotropyAngle(ArchiNode currentNode) {
		float currentAngle = 0;
		NodeAttribute attribute = currentNode.getAttribute(GeometryAttributeType.ORTHOTROPY.getName());
		if (attribute != null) {
			currentAngle = (float) attribute.getDoubleValue();
		}
		// The attribute is in degrees. When it is absent the angle is 0, and 0 means no bending.
		return (float) Math.toRadians(currentAngle);
	}

}
