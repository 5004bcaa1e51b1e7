package jeeb.lib.structure;

import java.awt.Color;

import jeeb.lib.util.Check;

/**
 * A NodeAttribute factory with a method {@link #fromString(String, String, NodeAttribute.AttributeType)}.
 */
public class NodeAttributeFactory {
	
	/**
	 * Return an attribute whose value is converted from a string, unlike
	 * a usual constructor that creates an attribute with a string value.
	 * @param id
	 * @param stringValue
	 * @param type
	 * @return a NodeAttribute with {@param id} key, and {@param stringValue} converted
	 * in a proper value with respect to {@param type} as key
	 */
	public static NodeAttribute fromString(String id, String stringValue, NodeAttribute.AttributeType type){
		// The type must not be null. Its value class picks the conversion, and any class not
		// matched below keeps the raw string.
		NodeAttribute attribute = null;
		if(type.getValueClass().equals(Integer.class)){
			attribute = new NodeAttribute<Integer>(id, Check.intValue(stringValue), type);
		}
		else if(type.getValueClass().equals(Color.class)){
			// A colour needs exactly four whitespace-separated tokens. The first is ignored and
			// the last three must be integers, e.g. "c 10 20 30" gives Color(10, 20, 30).
			String[] colors = stringValue.split("\\s+");
			if(colors.length == 4 && Check.isInt(colors[1]) && Check.isInt(colors[2]) && Check.isInt(colors[3])){
				attribute = new NodeAttribute<Color>(id, new Color(Check.intValue(colors[1]), Check.intValue(colors[2]), Check.intValue(colors[3])), type);
			}
		}
		else if(type.getValueClass().equals(Double.class)){
			attribute = new NodeAttribute<Double>(id, Check.doubleValue(stringValue), type);
		}
		else if(type.getValueClass().equals(Boolean.class)){
			attribute = new NodeAttribute<Boolean>(id, Check.booleanValue(stringValue), type);
		}
		else{
			attribute = new NodeAttribute<String>(id, stringValue, type);
		}
		// For a Color type whose string does not match that shape, this is null.
		return attribute;
	}

}
