package jeeb.lib.structure;

/**
 * A typed value of a node, kept under an id. Values are held in their base unit.
 * @param <T> the class of the value
 */
public class NodeAttribute<T> {

	/**
	 * The kind of an attribute: its value class picks how a text is converted (see
	 * {@link NodeAttributeFactory}).
	 */
	public interface AttributeType {
		public Class<?> getValueClass();
	}

	private String id;
	private T value;
	private AttributeType type;

	public NodeAttribute(String id, T value, AttributeType type) {
		this.id = id;
		this.value = value;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public T getValue() {
		return value;
	}

	/**
	 * The numeric value as a double; the value must be a Number.
	 */
	public double getDoubleValue() {
		// Throws ClassCastException when the value is not a Number, such as a Boolean or String
		// attribute.
		return ((Number) value).doubleValue();
	}

	/**
	 * The numeric value in its base unit, as a Float. Values are held in the base unit, so there
	 * is no conversion.
	 */
	public Float getValueBaseUnit() {
		// Same cast as getDoubleValue; a Double value loses precision as a float.
		return ((Number) value).floatValue();
	}

}
