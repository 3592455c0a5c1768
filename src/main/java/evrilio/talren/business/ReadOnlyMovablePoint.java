package evrilio.talren.business;

/**
 * Unmodifiable movable point of a situation.
 */
public interface ReadOnlyMovablePoint {
	
	/**
	 * Return the situation of the current point.
	 *
	 * @return the situation of the current point.
	 */
	ReadOnlySituation getSituation();
	
	/**
	 * Return the abscissa of the current point.
	 *
	 * @return the abscissa of the current point.
	 */
	double getX();
	
	/**
	 * Return the ordinate of the current point.
	 *
	 * @return the ordinate of the current point.
	 */
	double getY();
	
}
