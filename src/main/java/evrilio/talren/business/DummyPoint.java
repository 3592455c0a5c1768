package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * This class represents a fictitious point.
 * Each point is characterized by a dummy location.
 */
public class DummyPoint extends StandardPoint {

	private final DummyLocation dummyLocation;

	/**
	 * Creates a new dummy point.
	 *
	 * @param aProject  a project
	 * @param dummyLocation  a dummy location
	 * @param point  the initial location of this point
	 */
	public DummyPoint(final Project aProject, final DummyLocation dummyLocation, final Point2D point) {
		// The name is the location's toString, computed before the null check; a null location
		// gives the name "null" and the constructor then throws.
		super(aProject, String.valueOf(dummyLocation), point);
		if (dummyLocation == null) {
			throw new IllegalArgumentException("Dummy location must be not null");
		}
		this.dummyLocation = dummyLocation;
	}

	/**
	 * Gives the dummy location of this point.
	 *
	 * @return the dummy location of this point
	 */
	public DummyLocation getDummyLocation() {
		return dummyLocation;
	}
}
