package jeeb.lib.structure;

import java.io.Serializable;

/**
 * The link from a component to its complex, for components that follow each other.
 */
public class ComplexProxy implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArchiNode complex;

	public ComplexProxy(ArchiNode complex) {
		this.complex = complex;
	}

	public ArchiNode getComplex() {
		return complex;
	}

}
