package jeeb.lib.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeeb.lib.structure.conditions.EqualTypeCondition;

/**
 * A node of a multiscale plant. It holds typed attributes and a geometry, may be decomposed into
 * components (ordered, following each other or not), and may bear ramifications.
 */
public class ArchiNode {

	private ArchiType type;
	private SimpleGeometry geometry;
	private HashMap<String, NodeAttribute> attributes = new HashMap<String, NodeAttribute>();

	private ComplexProxy complexProxy;
	private List<ArchiNode> components = new ArrayList<ArchiNode>();
	private ArchiNode predecessor;
	private ArchiNode successor;

	private ArchiNode bearer;
	/** The nodes it bears, in the order they were added. */
	List<ArchiNode> ramifications = new ArrayList<ArchiNode>();

	public ArchiNode(ArchiType type) {
		this.type = type;
	}

	public ArchiType getType() {
		return type;
	}

	public SimpleGeometry getGeometry() {
		return geometry;
	}

	public void setGeometry(SimpleGeometry geometry) {
		this.geometry = geometry;
	}

	/**
	 * Put {@param attribute} under its id, replacing the one held there.
	 */
	public void setAttribute(NodeAttribute attribute) {
		attributes.put(attribute.getId(), attribute);
	}

	/**
	 * @return the attribute held under {@param key}, or null
	 */
	public NodeAttribute getAttribute(String key) {
		return attributes.get(key);
	}

	/**
	 * @return the value of the attribute held under {@param key}, or null
	 */
	public Object get(String key) {
		NodeAttribute attribute = attributes.get(key);
		return attribute == null ? null : attribute.getValue();
	}

	/**
	 * Add {@param component} after the last component. When {@param following} is true, it is the
	 * successor of that last component; otherwise it is a copy of one organ beside the others (see
	 * {@link NoSuccesionComplexProxyImpl}).
	 */
	public void addComponent(ArchiNode component, boolean following) {
		if (following) {
			// Each component gets a proxy of its own pointing back to this complex.
			component.complexProxy = new ComplexProxy(this);
			if (!components.isEmpty()) {
				// The predecessor is the last component in the list, whichever way it was added;
				// the first component added has none.
				component.predecessor = components.get(components.size() - 1);
				component.predecessor.successor = component;
			}
		} else
			component.complexProxy = new NoSuccesionComplexProxyImpl(this);
		components.add(component);
	}

	public boolean hasLinkedComponents() {
		return !components.isEmpty();
	}

	/**
	 * @return the direct components, in order
	 */
	public List<ArchiNode> getLinkedComponents() {
		// The held list, not a copy: changes made by callers change this node.
		return components;
	}

	/**
	 * @return the components at every finer level, each followed by its own components
	 */
	public List<ArchiNode> getAllComponents() {
		List<ArchiNode> all = new ArrayList<ArchiNode>();
		for (ArchiNode component : components) {
			all.add(component);
			// Depth first: each component comes before its own components, and those before the
			// next sibling.
			all.addAll(component.getAllComponents());
		}
		return all;
	}

	/**
	 * @return the finest components under this node, in order along it, or null when it has none
	 */
	public List<ArchiNode> getBaseComponents() {
		// Null rather than an empty list marks a node with no components, which the recursion
		// below relies on.
		if (components.isEmpty())
			return null;
		List<ArchiNode> base = new ArrayList<ArchiNode>();
		for (ArchiNode component : components) {
			List<ArchiNode> finer = component.getBaseComponents();
			// A component with no components of its own is itself a base component.
			if (finer == null)
				base.add(component);
			else
				base.addAll(finer);
		}
		return base;
	}

	public ComplexProxy getComplexProxy() {
		return complexProxy;
	}

	/**
	 * @return the node this one is a component of, or null
	 */
	public ArchiNode getComplex() {
		// Null for a node never added as a component, such as the root.
		return complexProxy == null ? null : complexProxy.getComplex();
	}

	/**
	 * @return the axis of this node: its complex
	 */
	public ArchiNode getAxis() {
		return getComplex();
	}

	public ArchiNode getPredecessorInAxis() {
		return predecessor;
	}

	public ArchiNode getSuccessorInAxis() {
		return successor;
	}

	/**
	 * @return the 0-based position of this node among the components of its complex
	 */
	public int getPositionInAxis() {
		ArchiNode complex = getComplex();
		// indexOf goes by identity, since ArchiNode keeps Object's equals; a node with no complex
		// gets 0, like a first component.
		return complex == null ? 0 : complex.components.indexOf(this);
	}

	/**
	 * Make this node bear {@param ramification}.
	 */
	public void addRamification(ArchiNode ramification) {
		// Only the latest bearer is kept: adding the node to a second bearer leaves it in the
		// first one's list too.
		ramification.bearer = this;
		ramifications.add(ramification);
	}

	/**
	 * @return the node that bears this one, or null
	 */
	public ArchiNode getLinkedBearer() {
		return bearer;
	}

	/**
	 * @return the nodes it bears that meet {@param condition}, in the order they were added
	 */
	public List<ArchiNode> getRamifications(EqualTypeCondition condition) {
		List<ArchiNode> result = new ArrayList<ArchiNode>();
		for (ArchiNode ramification : ramifications)
			if (condition.isVerified(ramification))
				result.add(ramification);
		return result;
	}

}
