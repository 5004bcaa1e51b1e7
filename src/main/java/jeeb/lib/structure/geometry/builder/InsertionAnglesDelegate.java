package jeeb.lib.structure.geometry.builder;

import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.conditions.EqualTypeCondition;

/**
 * Orients a node relative to its bearer by applying roll, yaw and pitch angles read from node
 * attributes, then offsets its position according to the insertion mode.
 */
public class InsertionAnglesDelegate implements GeometryDelegate {
	
	public static enum InsertionMode { 
		CENTER, 
		BORDER, // projection of the vector between the two axes on the bearer plane
		WIDTH, // use bearer secondary direction, offset by half the bearer width
		HEIGHT, // use bearer secondary direction, offset by half the bearer height
	};
	
	public static enum VerticilMode { 
		NONE, 
		ROTATION360
	};

	public InsertionMode defaultInsertionMode = InsertionMode.BORDER;
	public VerticilMode defaultVerticilMode = VerticilMode.ROTATION360;

	/** Default value of Xangle (rotation angle around bearer axis) */
	public float defaultRotBearerXAngle = 0f;
	/** Default value of Yangle (rotation angle on bearer plane) */
	public float defaultRotBearerYAngle = 0f;
	/** Default value of Zangle (rotation angle on bearer normal (roll)) */
	public float defaultRotBearerZAngle = 0f;
	
    /**
     * Phyllotaxy is accumulated per node type along one bearer axis; these three maps carry that
     * state between calls, so init() must run before a new tree is built.
     */
    private HashMap<ArchiType, Double> currentPhyllotaxy = null;
    private HashMap<ArchiType, Integer> lastIndex = null;
    private HashMap<ArchiType, ArchiNode> lastBearer = null;
	
    /**
     * Default constructor
     */
    public InsertionAnglesDelegate() {
    	init();
    }
	/**
	 * Copy Constructor
	 * @param iad
	 */
	public InsertionAnglesDelegate(final InsertionAnglesDelegate iad) {
		this.defaultInsertionMode = iad.defaultInsertionMode;
		this.defaultVerticilMode = iad.defaultVerticilMode;
		this.defaultRotBearerXAngle = iad.defaultRotBearerXAngle;
		this.defaultRotBearerYAngle = iad.defaultRotBearerYAngle;
		this.defaultRotBearerZAngle = iad.defaultRotBearerZAngle;
		init();
	}
	
	public void init() {
    	currentPhyllotaxy = new HashMap<ArchiType, Double>();
        lastBearer = new HashMap<ArchiType, ArchiNode>();
    	lastIndex = new HashMap<ArchiType, Integer>();
	}
	
	public void execute(ArchiNode currentNode, SimpleGeometry geometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode) {
		
		ArchiType type = currentNode.getType();
		//Get current transformation to modify it
		Matrix4f currentMatrix = geometry.getTransformation();
		Vector4f currentPosition = geometry.getPosition();
		
		float nodePhyllotaxy = this.getPhyllotaxy(currentNode);
		ArchiNode bearerAxis = bearerNode.getAxis();
		
		if(nodePhyllotaxy!=0) {
	        int currentIndex = bearerNode.getPositionInAxis();
	        // On a new bearer axis, or the first node of this type, the accumulation restarts at
	        // the node's own angle.
	        if(bearerAxis!=lastBearer.get(type) || currentPhyllotaxy.get(type)==null) {
	    		currentPhyllotaxy.put(type, (double) nodePhyllotaxy);
	            lastBearer.put(type, bearerAxis);
	        } else {
	    		// The angle grows by one step per position along the bearer axis. For example, a
	    		// 90 degree step last seen at index 2 and now at index 5 gives the stored angle
	    		// plus 3 * 90 degrees.
	    		nodePhyllotaxy = (float) (currentPhyllotaxy.get(type) + nodePhyllotaxy*(currentIndex-lastIndex.get(type)));
	    		currentPhyllotaxy.put(type, (double) nodePhyllotaxy);
	        }
	        lastIndex.put(type, currentIndex); //update last index
		}
		
		// The accumulated phyllotaxy (radians) is added to the pitch around the bearer main
		// direction.
		Matrix4f insertionMatrix = this.computeInsertionTransformation(currentNode, currentMatrix, nodePhyllotaxy);
		if(insertionMatrix!=null) {
			currentMatrix=insertionMatrix;
			// The offset is computed from the rotated matrix, so it must come after the rotation.
			Vector4f offsetTranslation = computeInsertionMode(currentNode, currentMatrix, bearerNode.getGeometry());
			if(offsetTranslation!=null)
				currentPosition.add(offsetTranslation);
			// The position is written last because the rotation built a matrix without this node's
			// translation.
			currentMatrix.setTranslation( new Vector3f(currentPosition.x, currentPosition.y, currentPosition.z));
			geometry.setTransformation(currentMatrix);
		}
	}
	
	public Matrix4f computeInsertionTransformation(ArchiNode currentNode, Matrix4f currentMatrix, double currentPhyllotaxy ) {
		// The insertion node is rotated with respect to its bearer.
		
		try {
			ArchiNode bearer = currentNode.getLinkedBearer();
			if (bearer==null)
				return null; // nothing to be done
			// The rotation axes are taken from this untouched copy, so each rotation turns about
			// the original frame's axes and not about axes already moved by an earlier rotation.
			final Matrix4f savedMatrix = (Matrix4f) currentMatrix.clone();

			float insertionZAngle = getCurrentRotBearerZAngle(currentNode);

			// By order of priority we get the insertion of Axis Rotation Angle
			float insertionXAngle = getCurrentRotBearerXAngle(currentNode);
			// An explicit pitch attribute disables both verticil spreading and phyllotaxy; only a
			// zero pitch lets them apply.
			if (insertionXAngle == 0) {
				if(defaultVerticilMode.equals(VerticilMode.ROTATION360))
				{
					Collection<ArchiNode> ramifs = bearer.getRamifications(new EqualTypeCondition(currentNode.getType()));
					// spread the ramifications of the same type evenly around the bearer
					for(ArchiNode node : ramifs) {
						if(node.equals(currentNode))
							break;
						// Each sibling of the same type before this node adds one equal share of a
						// full turn. For example, with 4 ramifications the third one gets 2 * 90 =
						// 180 degrees. If this node is not among them, every sibling contributes a
						// share.
						insertionXAngle += Math.toRadians(360f/ramifs.size());
					}
					if(currentPhyllotaxy!=0) insertionXAngle += currentPhyllotaxy;
				} else {
					if(currentPhyllotaxy!=0)
						insertionXAngle += currentPhyllotaxy;
				}
			}
			float insertionYAngle = getCurrentRotBearerYAngle(currentNode);

			Matrix4f rotation = new Matrix4f();

			// Rotations are applied in this order: roll, yaw, pitch

			if(insertionZAngle != 0)
			{
				// rotation around normal (roll)
				AxisAngle4f axis = new AxisAngle4f(savedMatrix.m02, savedMatrix.m12, savedMatrix.m22, insertionZAngle);
				rotation.set(axis);
				// Left-multiplying places the new rotation after the transformation already
				// accumulated.
				rotation.mul(currentMatrix);
				currentMatrix = (Matrix4f) rotation.clone();
			}

			if(insertionYAngle != 0)
			{
				// rotation around secondary direction (yaw)
				AxisAngle4f axis = new AxisAngle4f(savedMatrix.m01, savedMatrix.m11, savedMatrix.m21, insertionYAngle);
				rotation.set(axis);
				rotation.mul(currentMatrix);
				currentMatrix = (Matrix4f) rotation.clone();
			}

			if(insertionXAngle != 0)
			{
				// rotation around main direction (pitch)
				AxisAngle4f axis = new AxisAngle4f(savedMatrix.m00, savedMatrix.m10, savedMatrix.m20, insertionXAngle);
				rotation.set(axis);
				rotation.mul(currentMatrix);
				currentMatrix = (Matrix4f) rotation.clone();
			}
			
			return currentMatrix;
		} catch (Exception e) {
				e.printStackTrace();
				return null;
		}
	}
	
	
    /**
     * Compute the offset translation to be applied according to the insertion mode.
     * @param currentNode The node used to compute this translation
     * @param currentMatrix the current transformation (matrix) of the inserted node
     * @param bearerNodeGeometry the geometry of the bearer node
     * @return the offset translation, or null in CENTER mode.
     */
    private Vector4f computeInsertionMode( ArchiNode currentNode, Matrix4f currentMatrix, SimpleGeometry bearerNodeGeometry) {
        // Compute the bearer insertion mode (CENTER (do nothing), BORDER (use sec dir),...)

    	InsertionMode currentInsertionMode = defaultInsertionMode;
        // A node attribute overrides the default mode; its string must match an enum constant
        // exactly, or valueOf throws.
        if(currentNode.get(GeometryAttributeType.INSERTION_MODE.getName())!=null) {
        	currentInsertionMode=InsertionMode.valueOf(currentNode.get(GeometryAttributeType.INSERTION_MODE.getName()).toString());
        }
        if (!currentInsertionMode.equals(InsertionMode.CENTER)) {
            double translationOffset=0;
            Vector3f offsetTranslation = new Vector3f(); 
            Vector4f mainDirection = new Vector4f();
            currentMatrix.getColumn(0, mainDirection);

            if(currentInsertionMode.equals(InsertionMode.BORDER)) {
                String name = GeometryAttributeType.BORDER_INSERTION_OFFSET.getName();
                
                // Only a Double offset attribute is honoured; any other type falls back to half
                // the bearer width.
                if(currentNode.get(name)!=null && (currentNode.get(name) instanceof Double))
                	translationOffset = (Double)currentNode.get(name);
                else
                	translationOffset = bearerNodeGeometry.getAverageWidth()/2;
                Vector4f bearerDirection = bearerNodeGeometry.getDirection(false);
                offsetTranslation = InlineMath.projectOnPlane(new Vector3f(bearerDirection.x,bearerDirection.y,bearerDirection.z),
                		new Vector3f(mainDirection.x,mainDirection.y,mainDirection.z));
                
                // degenerate projection: fall back to the opposite of the projected normal
            	if(offsetTranslation==null || offsetTranslation.lengthSquared() <=.01 ){
            		Vector4f secondaryDirection = new Vector4f();
            		currentMatrix.getColumn(2, secondaryDirection);
                	offsetTranslation = InlineMath.projectOnPlane(new Vector3f(bearerDirection.x,bearerDirection.y,bearerDirection.z),
                			new Vector3f(secondaryDirection.x,secondaryDirection.y,secondaryDirection.z));
                	// This fallback projection is not null-checked, so a null result here throws.
                	offsetTranslation.negate();
            	}
            	
            }
            else if(currentInsertionMode.equals(InsertionMode.WIDTH)) {
                Vector4f bearerSecondDirection = bearerNodeGeometry.getSecondaryDirection();
                // The bearer secondary direction is flipped when needed so the offset always
                // points toward the side the inserted node's main direction faces.
                if(bearerSecondDirection.dot(mainDirection) >= 0)
                    offsetTranslation = new Vector3f(bearerSecondDirection.x,bearerSecondDirection.y,bearerSecondDirection.z);
                else
                    offsetTranslation = new Vector3f(-bearerSecondDirection.x,-bearerSecondDirection.y,-bearerSecondDirection.z);

                String name = GeometryAttributeType.BORDER_INSERTION_OFFSET.getName();
                if(currentNode.get(name)!=null && (currentNode.get(name) instanceof Double))
                	translationOffset = (Double)currentNode.get(name);
                else
                	translationOffset = bearerNodeGeometry.getAverageWidth()/2;
            }
            else if(currentInsertionMode.equals(InsertionMode.HEIGHT)) {
                Vector4f bearerSecondDirection = bearerNodeGeometry.getSecondaryDirection();
                if(bearerSecondDirection.dot(mainDirection) >= 0)
                    offsetTranslation = new Vector3f(bearerSecondDirection.x,bearerSecondDirection.y,bearerSecondDirection.z);
                else
                    offsetTranslation = new Vector3f(-bearerSecondDirection.x,-bearerSecondDirection.y,-bearerSecondDirection.z);

                String name = GeometryAttributeType.BORDER_INSERTION_OFFSET.getName();
                if(currentNode.get(name)!=null && (currentNode.get(name) instanceof Double))
                	translationOffset = (Double)currentNode.get(name);
                else
                	translationOffset = bearerNodeGeometry.getAverageHeight()/2;

            }

            // The direction is normalized before scaling, so its own length never affects the
            // offset size.
            offsetTranslation.normalize();
            offsetTranslation.scale((float)translationOffset);
            return new Vector4f(offsetTranslation);
        }
        return null;
    }
	

	/**
	 * Rotation around the axis of its bearer.
	 * @param currentNode
	 * @return the angle in radians
	 */
	public float getPhyllotaxy(ArchiNode currentNode) {
		
		float currentAngle = 0;

		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.PHYLLOTAXY.getName());
		if ( a != null)
			currentAngle = (float) a.getDoubleValue();
		// Attribute values are in degrees; all getters return radians. A missing phyllotaxy gives
		// 0, which turns off accumulation.
		return (float) Math.toRadians(currentAngle);
	}
	
	/**
	 * Rotation around its normal, namely roll 
	 * @param currentNode
	 * @return the angle in radians
	 */
	public float getCurrentRotBearerZAngle(ArchiNode currentNode) {
		
		float currentAngle=0;

		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.Z_INSERTION_ANGLE.getName());
		if ( a != null)
			currentAngle = (float) a.getDoubleValue();
		else
			currentAngle=defaultRotBearerZAngle;
		return (float) Math.toRadians(currentAngle);
	}
	
	/**
	 * Rotation around its main axis, namely pitch 
	 * @param currentNode
	 * @return the angle in radians
	 */
	public float getCurrentRotBearerXAngle(ArchiNode currentNode) {
		float currentAngle=0;
		
		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.X_INSERTION_ANGLE.getName());
		if (a != null)
			currentAngle = (float) a.getDoubleValue();
		// Unlike the Y and Z getters, there is no default here. A missing attribute gives 0, which
		// enables verticil spreading.
		return (float) Math.toRadians(currentAngle);
	}
	
	/**
	 * Rotation around its secondary axis, namely yaw (rotate as fan) 
	 * @param currentNode
	 * @return the angle in radians
	 */
	public float getCurrentRotBearerYAngle(ArchiNode currentNode) {
		
		float currentAngle=0;
		
		NodeAttribute a = currentNode.getAttribute(GeometryAttributeType.Y_INSERTION_ANGLE.getName());
		if ( a != null )
			currentAngle =  (float) a.getDoubleValue();
		else
			currentAngle=defaultRotBearerYAngle;
		return (float) Math.toRadians(currentAngle);
	}
	
}
