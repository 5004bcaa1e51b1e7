package jeeb.lib.structure.conditions;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * Holds for the nodes of one type.
 */
public class EqualTypeCondition {

	private ArchiType type;

	public EqualTypeCondition(ArchiType type) {
		this.type = type;
	}

	public boolean isVerified(ArchiNode node) {
		// By identity: a type of the same name made elsewhere does not match.
		return node.getType() == type;
	}

}
