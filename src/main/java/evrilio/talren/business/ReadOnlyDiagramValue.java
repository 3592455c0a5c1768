package evrilio.talren.business;

/**
 * Unmodifiable diagram value of a shear value, giving M, T and PSoil at a point.
 */
public interface ReadOnlyDiagramValue {
	
	/**
	 * Return the shear value owning the current diagram value.
	 *
	 * @return the shear value of the current diagram value.
	 */
	ReadOnlyShearValue getShearValue();
	
	/**
	 * Return the point of the diagram value.
	 *
	 * @return the point of the diagram value.
	 */
	double getPoint();
	
	/**
	 * Return the bending moment.
	 *
	 * @return the bending moment M.
	 */
	double getM();
	
	/**
	 * Return the effort T.
	 *
	 * @return the effort T.
	 */
	double getT();
	
	/**
	 * Return the soil pressure.
	 *
	 * @return the soil pressure PSoil.
	 */
	double getPSoil();
	
}
