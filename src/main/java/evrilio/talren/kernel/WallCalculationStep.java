package evrilio.talren.kernel;

import java.util.Arrays;

import evrilio.common.Resource;

/**
 * Wall calculation mode.
 */
public enum WallCalculationStep {
ACTIVE_EARTH_PRESSURE {
	@Override
	public String toString() {
		// The label keys are resource lookups and must exist in the resources.
		return Resource.getLabel("poussee");
		}
	},

PASSIVE_EARTH_PRESSURE {
	@Override
	public String toString() {
		return Resource.getLabel("butee");
		}
	},

COMBINATIONS {
	@Override
	public String toString() {
		return Resource.getLabel("combinaisons");
		}
	};


/**
 * Return a wall calculation mode from its code (its ordinal value).
 * @param code the mode code.
 * @return the wall calculation mode, null for unknown.
 */
public static WallCalculationStep getFromCode(final int code) {
	// The code is the ordinal, so reordering or inserting constants changes the meaning of stored
	// or exchanged codes; any other code yields null.
	return Arrays.stream(values()).filter(step -> step.ordinal() == code).findAny().orElse(null);
	}
}
