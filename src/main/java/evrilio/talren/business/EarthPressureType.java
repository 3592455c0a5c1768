package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Defines the different types of earth pressures that can be calculated:
 * - Active earth pressure
 * - Passive earth pressure
 */
public enum EarthPressureType implements XMLExportableEnum<EarthPressureType> {

	/**
	 * Active pressure is mapped to the upstream wall side; the compilation uses this type to probe
	 * for the relevant polygon on the negative X side.
	 */
	ACTIVE_EARTH_PRESSURE {
		@Override
		public WallSide getEquivalentWallSide() {
			return WallSide.UPSTREAM;
		}

		@Override
		public String toString() {
			return Resource.getLabel("assistant_poussees");
		}
	},

	/**
	 * Passive pressure is mapped to the downstream wall side, probed on the positive X side during
	 * compilation.
	 */
	PASSIVE_EARTH_PRESSURE {
		@Override
		public WallSide getEquivalentWallSide() {
			return WallSide.DOWNSTREAM;
		}

		@Override
		public String toString() {
			return Resource.getLabel("assistant_butees");
		}
	};

	/**
	 * Returns the equivalent wall side of this earth pressure type.
	 *
	 * @return the equivalent wall side of this earth pressure type.
	 */
	public abstract WallSide getEquivalentWallSide();

}
