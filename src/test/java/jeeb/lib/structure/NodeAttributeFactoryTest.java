/*
 * Checks that NodeAttributeFactory.fromString reads the text using the value class its attribute
 * type names, so one factory yields a Double, a Boolean, a String, an Integer or a Color.
 */
package jeeb.lib.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

import jeeb.lib.structure.geometry.builder.GeometryAttributeType;

public class NodeAttributeFactoryTest {

	@Test
	public void convertsTextByTheValueClassOfTheType() {
		NodeAttribute length = NodeAttributeFactory.fromString("Length", "2.5", GeometryAttributeType.LENGTH);
		assertEquals(Double.valueOf(2.5), length.getValue());
		assertEquals(Float.valueOf(2.5f), length.getValueBaseUnit());
		assertEquals(Boolean.TRUE, NodeAttributeFactory.fromString("p", "true", GeometryAttributeType.PLAGIOTROPY).getValue());
		assertEquals("WIDTH", NodeAttributeFactory.fromString("m", "WIDTH", GeometryAttributeType.INSERTION_MODE).getValue());
		assertEquals(7, NodeAttributeFactory.fromString("n", "7", () -> Integer.class).getValue());
		// A lambda serves as the AttributeType, so any type whose method returns Color.class gets
		// colour parsing. The text needs the leading c and three components; without the c,
		// fromString returns null instead of throwing.
		NodeAttribute.AttributeType color = () -> Color.class;
		assertEquals(new Color(10, 20, 30), NodeAttributeFactory.fromString("c", "c 10 20 30", color).getValue());
		assertNull(NodeAttributeFactory.fromString("c", "10 20 30", color));
	}

}
