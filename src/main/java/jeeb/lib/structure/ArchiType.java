package jeeb.lib.structure;

import java.io.Serializable;

/**
 * The type of a node (axis, internode, leaf...). One object is shared by all the nodes of a type,
 * so types are compared by identity.
 */
public class ArchiType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * The name only labels the type; two types of the same name still differ.
	 */
	public ArchiType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
