/*
 * Tags fictitious points and segments by their place on the project's x range, and maps points or
 * display strings back to a tag.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Tools;

/**
 * Dummy location enum.
 */
public enum DummyLocation {

	X_MIN {
		@Override
		public String toString() {
			return "xMin";
		}
	}, X_MAX {
		@Override
		public String toString() {
			return "xMax";
		}
	}, BOTTOM {
		@Override
		public String toString() {
			return Resource.getLabel("fond_talus");
		}
	}, ARBITRARY_X {
		@Override
		public String toString() {
			return "?";
		}
	};

	/**
	 * Checks xMin first, then xMax, each within 1E-3. For example, a point at xMin + 0.0005 gives
	 * X_MIN. BOTTOM is never returned here.
	 */
	public static DummyLocation getDummyLocation(final Point point, final PolygonizableProject aProject) {
		return Tools.areApproximatelyEqual(point.getX(), aProject.getXMin(), 1E-3) ? X_MIN
				: Tools.areApproximatelyEqual(point.getX(), aProject.getXMax(), 1E-3) ? X_MAX
				: ARBITRARY_X;
	}

	/**
	 * Compares against each constant's toString, so BOTTOM matches only its localized label;
	 * unknown strings fall back to ARBITRARY_X.
	 */
	public static DummyLocation getDummyLocation(final String toString) {
		for (final DummyLocation dummyLocation : DummyLocation.values()) {
			if (dummyLocation.toString().equals(toString)) {
				return dummyLocation;
			}
		}
		// No matching location
		return ARBITRARY_X;
	}
}
