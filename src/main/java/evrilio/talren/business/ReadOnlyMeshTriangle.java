package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable triangle of a mesh, made of three nodes and carrying a flow at each node.
 */
public interface ReadOnlyMeshTriangle extends Controllable {
	
	/**
	 * Return the stage of the current triangle.
	 *
	 * @return the stage of the current {@link ReadOnlyMeshTriangle} object.
	 */
	Stage getStage();
	
	/**
	 * Return the first node of the triangle.
	 *
	 * @return the first node.
	 */
	ReadOnlyMeshNode getNode1();
	
	/**
	 * Return the second node of the triangle.
	 *
	 * @return the second node.
	 */
	ReadOnlyMeshNode getNode2();
	
	/**
	 * Return the third node of the triangle.
	 *
	 * @return the third node.
	 */
	ReadOnlyMeshNode getNode3();
	
	/**
	 * Compute the abscissa of the gravity centre of the triangle.
	 *
	 * @return the abscissa of the gravity centre.
	 */
	default double getGravityCenterX(){
		// Centroid is the plain mean of the three vertex abscissas; nodes (0,0), (3,0), (0,3) give
		// X = 1.
		return (getNode1().getX() + getNode2().getX() + getNode3().getX()) / 3;
	}
	
	/**
	 * Compute the ordinate of the gravity centre of the triangle.
	 *
	 * @return the ordinate of the gravity centre.
	 */
	default double getGravityCenterY(){
		// Mean of the three ordinates; the same nodes give Y = 1.
		return (getNode1().getY() + getNode2().getY() + getNode3().getY()) / 3;
	}
	
	/**
	 * Return the abscissa of the flow at the first node.
	 *
	 * @return the abscissa of the flow at the first node.
	 */
	double getNode1FlowX();
	
	/**
	 * Return the ordinate of the flow at the first node.
	 *
	 * @return the ordinate of the flow at the first node.
	 */
	double getNode1FlowY();
	
	/**
	 * Return the abscissa of the flow at the second node.
	 *
	 * @return the abscissa of the flow at the second node.
	 */
	double getNode2FlowX();
	
	/**
	 * Return the ordinate of the flow at the second node.
	 *
	 * @return the ordinate of the flow at the second node.
	 */
	double getNode2FlowY();
	
	/**
	 * Return the abscissa of the flow at the third node.
	 *
	 * @return the abscissa of the flow at the third node.
	 */
	double getNode3FlowX();
	
	/**
	 * Return the ordinate of the flow at the third node.
	 *
	 * @return the ordinate of the flow at the third node.
	 */
	double getNode3FlowY();
	
	/**
	 * Compute the abscissa of the mean flow of the three nodes.
	 *
	 * @return the abscissa of the flow at the gravity centre.
	 */
	default double getGravityCenterFlowX(){
		// Unweighted mean of the node flows, taken as the flow at the gravity centre; flows 1, 2
		// and 6 give 3.
		return (getNode1FlowX() + getNode2FlowX() + getNode3FlowX()) / 3;
	}
	
	/**
	 * Compute the ordinate of the mean flow of the three nodes.
	 *
	 * @return the ordinate of the flow at the gravity centre.
	 */
	default double getGravityCenterFlowY(){
		// Same unweighted mean for the vertical flow component, consistent with the abscissa
		// above.
		return (getNode1FlowY() + getNode2FlowY() + getNode3FlowY()) / 3;
	}
	
}
