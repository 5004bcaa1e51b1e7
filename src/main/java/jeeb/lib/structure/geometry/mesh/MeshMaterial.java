package jeeb.lib.structure.geometry.mesh;

import java.io.Serializable;

/**
 * The material of a mesh, shared by the meshes of a node type. It holds no property yet: it only
 * marks which meshes are drawn alike.
 */
public class MeshMaterial implements Serializable {

	/**
	 * It has no state and keeps Object's equals, so materials compare only by identity.
	 */
	private static final long serialVersionUID = 1L;

}
