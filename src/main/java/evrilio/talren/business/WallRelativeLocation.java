package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Side of the wall on which a wall action lies, as found by {@link WallRelativeLocationCalculator}.
 */
public enum WallRelativeLocation {

	UPSTREAM {
		@Override
		public String toString() {
			return Resource.getLabel("amont");
		}
	},

	DOWNSTREAM {
		@Override
		public String toString() {
			return Resource.getLabel("aval");
		}
	},

	UNDETERMINED {
		@Override
		public String toString() {
			return Resource.getLabel("inconnu");
		}
	};

	public boolean isUpstream() {
		return this == UPSTREAM;
	}

	public boolean isDownstream() {
		return this == DOWNSTREAM;
	}

	/**
	 * Both upstream and downstream count as determined.
	 */
	public boolean isDetermined() {
		return this != UNDETERMINED;
	}
}
