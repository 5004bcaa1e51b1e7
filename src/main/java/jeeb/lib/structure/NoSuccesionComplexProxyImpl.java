package jeeb.lib.structure;

/**
 * The link from a component to a complex whose components do not follow each other: they are
 * copies of one organ, each as long as the complex.
 */
public class NoSuccesionComplexProxyImpl extends ComplexProxy {

	/**
	 * Made by ArchiNode.addComponent when following is false; only its class tells it apart from
	 * ComplexProxy.
	 */
	public NoSuccesionComplexProxyImpl(ArchiNode complex) {
		super(complex);
	}

}
