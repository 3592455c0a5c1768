package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if some pre-calculated Tr are negative.
 */

public class NailFamilyNegativeTrWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNegativeTrWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// Tr values are checked only when they are pre-calculated.
		if (!controllable.isTrPrecalculated()) {
			return true;
		}
		// Only a strictly negative Tr warns, so a Tr of 0 passes.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getTr() < 0.) {
				return false;
			}
		}
		return true;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("tr_inferieur_zero_avertissement");
	}

}
