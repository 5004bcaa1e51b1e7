package jeeb.lib.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A plant, reached from its root node.
 */
public class ArchiTree {

	private ArchiNode root;

	public ArchiTree(ArchiNode root) {
		this.root = root;
	}

	/**
	 * @return every node of the tree, each after its complex, its predecessor and its bearer
	 */
	public List<ArchiNode> getNodes() {
		List<ArchiNode> nodes = new ArrayList<ArchiNode>();
		addNodes(root, nodes);
		return nodes;
	}

	private void addNodes(ArchiNode node, List<ArchiNode> nodes) {
		// The node goes first, then its components, then its ramifications, so each node follows
		// its complex, predecessor and bearer.
		nodes.add(node);
		for (ArchiNode component : node.getLinkedComponents())
			addNodes(component, nodes);
		for (ArchiNode ramification : node.ramifications)
			addNodes(ramification, nodes);
	}

}
