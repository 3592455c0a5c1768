package evrilio.talren.business;

/**
 * This class represents a fictitious segment.
 * Each segment is characterized by a dummy location.
 */
public class DummySegment extends StandardSegment {

	private final DummyLocation dummyLocation;

	/**
	 * Creates a new dummy segment.
	 *
	 * @param aProject  a project
	 * @param dummyLocation  a dummy location
	 * @param point1  the first initial location of this segment
	 * @param point2  the second initial location of this segment
	 */
	public DummySegment(final Project aProject, final DummyLocation dummyLocation, final Point point1, final Point point2) {
		// The segment is named after the location's toString; a null location gives "null" as the
		// name before the check throws.
		super(aProject, String.valueOf(dummyLocation), point1, point2);
		if (dummyLocation == null) {
			throw new IllegalArgumentException("Dummy location must be not null");
		}
		this.dummyLocation = dummyLocation;
	}

	/**
	 * Gives the dummy location of this segment.
	 *
	 * @return the dummy location of this segment
	 */
	public DummyLocation getDummyLocation() {
		return dummyLocation;
	}
}
