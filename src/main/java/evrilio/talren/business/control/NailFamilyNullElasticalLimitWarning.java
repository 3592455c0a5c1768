package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if, when Tr is not pre-calculated, some nails have a
 * null steel elastical limit.
 */

public class NailFamilyNullElasticalLimitWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullElasticalLimitWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// The steel elastic limit is checked only when Tr is not pre-calculated.
		if (controllable.isTrPrecalculated()) {
			return true;
		}
		for (final CompiledNail compiledNail : controllable) {
			// Zero counts as missing, so a zero or negative limit warns.
			if (compiledNail.getElasticalLimit() <= 0.) {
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
		return Resource.getLabel("limite_elastique_zero_avertissement");
	}

}
