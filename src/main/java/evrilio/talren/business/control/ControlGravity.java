/*
 * Severity levels of a failed control, ordered from INFORMATION through WARNING and
 * TEMPORARY_ERROR up to ERROR. Each level prints as a localized label. isWorse tells whether the
 * given level is more severe than this one, and the two checks treat ERROR as the top level and
 * both error levels as errors.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;

public enum ControlGravity {

	INFORMATION {
		@Override public String toString() {
			return Resource.getLabel("information");
		}
		// Returns true only for strictly higher levels; for example, WARNING.isWorse(ERROR) is
		// true, while ERROR.isWorse(WARNING) and WARNING.isWorse(WARNING) are false.
		@Override public boolean isWorse(ControlGravity controlGravity) {
			return controlGravity == WARNING || controlGravity == TEMPORARY_ERROR || controlGravity == ControlGravity.ERROR;
		}
	},
	WARNING {
		@Override public String toString() {
			return Resource.getLabel("avertissement");
		}
		@Override public boolean isWorse(ControlGravity controlGravity) {
			return controlGravity == TEMPORARY_ERROR || controlGravity == ControlGravity.ERROR;
		}
	},
	TEMPORARY_ERROR {
		@Override public String toString() {
			return Resource.getLabel("erreur_temporaire");
		}
		@Override public boolean isWorse(ControlGravity controlGravity) {
			return controlGravity == ControlGravity.ERROR;
		}
	},
	ERROR {
		@Override public String toString() {
			return Resource.getLabel("erreur");
		}
		@Override public boolean isWorse(ControlGravity controlGravity) {
			return false;
		}
	};
	
	public abstract boolean isWorse(final ControlGravity controlGravity);
	
	public boolean isTheWorst() {
		return this == ControlGravity.ERROR;
	}
	
	public boolean isError() {
		return this == ControlGravity.ERROR || this == ControlGravity.TEMPORARY_ERROR;
	}
	
}
