package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an error if some Rsc which do not use Qs are null or negative.
 */

public class NailFamilyNullRscError extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullRscError(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// This is the complement of the equivalent-radius warning: Rsc is checked only when it is
		// not calculated with Qs.
		if (controllable.isRscCalculatedWithQs()) {
			return true;
		}
		for (final CompiledNail compiledNail : controllable) {
			// Zero counts as missing, so a zero or negative Rsc fails.
			if (compiledNail.getRsc() <= 0.) {
				return false;
			}
		}
		return true;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("rsc_zero_erreur");
	}

}
