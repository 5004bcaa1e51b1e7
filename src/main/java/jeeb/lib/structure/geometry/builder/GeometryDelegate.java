package jeeb.lib.structure.geometry.builder;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;

/**
 * A step of the geometry computation, run on each node of a tree in turn.
 */
public interface GeometryDelegate {

	/**
	 * Reset the state kept between calls, before a new tree is computed.
	 */
	public void init();

	/**
	 * Update {@param geometry}, the geometry of {@param currentNode}, from its attributes and its
	 * neighbours (each may be null).
	 */
	public void execute(ArchiNode currentNode, SimpleGeometry geometry, ArchiNode bearerNode, ArchiNode complexNode, ArchiNode predecessorNode);

}
