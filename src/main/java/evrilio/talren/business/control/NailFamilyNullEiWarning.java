package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if some Ei are null.
 */

public class NailFamilyNullEiWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullEiWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// With imposed shear, Ei is not checked.
		if (controllable.getCalculationRule().isShearImposed()) {
			return true;
		}
		// A zero or negative Ei warns, and the first such nail ends the loop.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getEi() <= 0.) {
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
		return Resource.getLabel("ei_zero_avertissement");
	}

}
