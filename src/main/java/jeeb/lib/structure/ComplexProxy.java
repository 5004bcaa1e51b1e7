package jeeb.lib.structure;

/**
 * The link from a component to its complex, for components that follow each other.
 */
public class ComplexProxy {

	private ArchiNode complex;

	/**
	 * Made by ArchiNode.addComponent, one proxy for each component.
	 */
	public ComplexProxy(ArchiNode complex) {
		this.complex = complex;
	}

	public ArchiNode getComplex() {
		return complex;
	}

}
