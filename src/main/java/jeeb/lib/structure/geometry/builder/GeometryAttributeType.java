package jeeb.lib.structure.geometry.builder;

import jeeb.lib.structure.NodeAttribute;

/**
 * The attribute keys read by the geometry delegates, with the class of their values. Angles are
 * in degrees; INSERTION_MODE holds the name of an {@link InsertionAnglesDelegate.InsertionMode}.
 */
public enum GeometryAttributeType implements NodeAttribute.AttributeType {

	/**
	 * The names are the keys nodes hold attributes under; renaming one hides attributes already
	 * set under the old key.
	 */
	X_TRANSLATION("XTranslation", Double.class),
	Y_TRANSLATION("YTranslation", Double.class),
	Z_TRANSLATION("ZTranslation", Double.class),
	/**
	 * Double values: NodeAttribute.getDoubleValue and getValueBaseUnit read them through Number.
	 */
	LENGTH("Length", Double.class),
	WIDTH("Width", Double.class),
	HEIGHT("Height", Double.class),
	TOP_WIDTH("TopWidth", Double.class),
	TOP_HEIGHT("TopHeight", Double.class),
	BORDER_INSERTION_OFFSET("BorderInsertionOffset", Double.class),
	ORTHOTROPY("Orthotropy", Double.class),
	PHYLLOTAXY("Phyllotaxy", Double.class),
	X_INSERTION_ANGLE("XInsertionAngle", Double.class),
	Y_INSERTION_ANGLE("YInsertionAngle", Double.class),
	Z_INSERTION_ANGLE("ZInsertionAngle", Double.class),
	/**
	 * The only text value; getDoubleValue on it throws.
	 */
	INSERTION_MODE("InsertionMode", String.class),
	/**
	 * Boolean values; reading them as numbers throws.
	 */
	PLAGIOTROPY("Plagiotropy", Boolean.class),
	NORMAL_UP("NormalUp", Boolean.class);

	private String name;
	private Class<?> valueClass;

	private GeometryAttributeType(String name, Class<?> valueClass) {
		this.name = name;
		this.valueClass = valueClass;
	}

	/**
	 * @return the key of the attribute in a node
	 */
	public String getName() {
		return name;
	}

	@Override
	public Class<?> getValueClass() {
		return valueClass;
	}

}
