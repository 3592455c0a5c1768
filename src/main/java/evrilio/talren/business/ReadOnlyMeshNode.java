package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable node of a mesh.
 */
public interface ReadOnlyMeshNode extends Vertex, Paintable, Controllable {
	
	/**
	 * Return the stage of the current {@link ReadOnlyMeshNode} object.
	 *
	 * @return the stage of the current node.
	 */
	Stage getStage();
	
	/**
	 * Return the complete abscissa of the current node.
	 *
	 * @return the complete abscissa.
	 */
	double getCompleteX();
	
	/**
	 * Return the complete ordinate of the current node.
	 *
	 * @return the complete ordinate.
	 */
	double getCompleteY();
	
	/**
	 * Return the pressure at the current node.
	 *
	 * @return the pressure at the node.
	 */
	double getPressure();
	
	/**
	 * Return the potential at the current node.
	 *
	 * @return the potential at the node.
	 */
	double getPotential();
	
}
