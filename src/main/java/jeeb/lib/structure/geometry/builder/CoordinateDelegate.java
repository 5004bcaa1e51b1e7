package jeeb.lib.structure.geometry.builder;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;

/**
 * This delegate is responsible for defining a geometry using 3D coordinate
 * information. The coordinates are read with getValueBaseUnit to avoid any
 * conversion problem. If one coordinate is not defined in a node, the current
 * position keeps its value for it.
 * 
 * In details this delegate define the geometry as follow : 1. Choose the
 * previous node: the bearer, else the complex, else the predecessor 2. If the
 * previous node is not the complex, the direction goes from its top position
 * to the current position and gives the length 3. Compute the normal as the
 * cross product between the previous normal and the direction, and the
 * secondary direction as the cross product between direction and normal 4. Set
 * the matrix according to direction, normal and secondary direction, and set
 * the position at the origin position (the complex position when the previous
 * node is the complex).
 */
public class CoordinateDelegate implements GeometryDelegate {

	@Override
	public void execute(ArchiNode currentNode, SimpleGeometry geometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode) {

		// choose a node between the bearer node and the father node to get the
		// informations from it. If none is defined do nothing except preprocessing the matrix (see bellow)
		ArchiNode previousNode = null;
		// The bearer has priority, then the complex, then the predecessor.
		if (bearerNode != null)
			previousNode = bearerNode;
		else if (complexNode != null)
			previousNode = complexNode;
		else
			previousNode = predecessorNode;

		Vector4f previousPosition = null;
		Vector4f previousNormalDirection = null;
		// Each coordinate attribute overrides only its own axis. Absent ones keep the geometry's
		// current value.
		Vector4f currentPosition = geometry.getPosition();
		Matrix4f currentMatrix = geometry.getTransformation();
		
		/*
		 * Get the current attribute position
		 */
		if (currentNode.get(GeometryAttributeType.X_TRANSLATION.getName()) != null) {
			NodeAttribute xattribute = currentNode.getAttribute(GeometryAttributeType.X_TRANSLATION.getName());
			currentPosition.x = (Float) xattribute.getValueBaseUnit();
		}

		if (currentNode.get(GeometryAttributeType.Y_TRANSLATION.getName()) != null) {
			NodeAttribute yattribute = currentNode.getAttribute(GeometryAttributeType.Y_TRANSLATION.getName());
			currentPosition.y = (Float) yattribute.getValueBaseUnit();

		}

		if (currentNode.get(GeometryAttributeType.Z_TRANSLATION.getName()) != null) {
			NodeAttribute zattribute = currentNode.getAttribute(GeometryAttributeType.Z_TRANSLATION.getName());
			currentPosition.z = (Float) zattribute.getValueBaseUnit();
		}

		// Setting w to 0 keeps the difference and the length below to x, y and z only.
		currentPosition.w = 0;

		// use the previous node to get the information which is not defined in
		// the current node
		if (previousNode != null) {
			SimpleGeometry previousNodeGeometry = previousNode.getGeometry();
			if (previousNodeGeometry != null) {
				previousNormalDirection = previousNodeGeometry.getNormal();

				// Under a complex no direction is computed: the node starts at the complex
				// position and the matrix orientation is kept.
				if (previousNode != complexNode) { // if the previous node is
													// not the complex
					previousPosition = previousNodeGeometry.getTopPosition();
					// set the geometry according the difference of the current
					// position and the previous node one
					if (previousPosition != null) { // previousNode Position can
													// be null if some attributes
													// have not been loaded by
													// the father node. If null
													// the current geometry will
													// be set in the origine
						previousPosition.w = 0;
						// The direction goes from the previous top to the given coordinates. E.g.
						// a top at (0,0,1) and coordinates (0,0,3) give length 2 and direction
						// (0,0,1).
						Vector4f direction = new Vector4f(currentPosition);

						direction.sub(previousPosition);

						float length = direction.length();
						// For a zero length the matrix and position are left unchanged, which also
						// avoids normalizing a zero vector.
						if (length != 0) {
							geometry.setLength(length);
							// The node starts at the previous top, so the given coordinates mark
							// its tip.
							currentPosition = previousPosition;
							direction.normalize();
							direction.w = 0;
							currentMatrix.setIdentity();
							currentMatrix.setColumn(0, direction);
							Vector3f normal = new Vector3f();
							// The normal is the previous normal x direction. If they are parallel
							// the cross product is zero and normalize yields NaN.
							normal.cross(new Vector3f(previousNormalDirection.x, previousNormalDirection.y, previousNormalDirection.z), new Vector3f(direction.x, direction.y, direction.z));
							normal.normalize();
							currentMatrix.setColumn(1, new Vector4f(normal.x, normal.y, normal.z, 0));
							Vector3f secondaryDir3 = new Vector3f();
							// Direction x normal completes the frame: column 0 is the direction,
							// column 1 the normal, column 2 the secondary direction.
							secondaryDir3.cross(new Vector3f(direction.x, direction.y, direction.z), new Vector3f(normal.x, normal.y, normal.z));
							secondaryDir3.normalize();
							currentMatrix.setColumn(2, new Vector4f(secondaryDir3.x, secondaryDir3.y, secondaryDir3.z, 0));
						}
					}
				} else {
					// if the previous node is the complex we just take its position
					currentPosition = previousNodeGeometry.getPosition();
				}
			}
		}
		// set the current matrix according the position to postprocess the
		// position : see top explanation for further detail
		currentMatrix.setTranslation(new Vector3f(currentPosition.x, currentPosition.y, currentPosition.z));

		// The translation is applied in every case, including when there is no previous node.
		geometry.setTransformation(currentMatrix);
	}

	public void init() {
		// No code needed
	}
}
