package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if, when Tr is not pre-calculated, some nails have a
 * null bar diameter.
 */

public class NailFamilyNullBarDiameterWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullBarDiameterWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// A pre-calculated Tr does not need the bar diameter, so the family passes.
		if (controllable.isTrPrecalculated()) {
			return true;
		}
		// Here a zero or negative diameter warns, unlike the angle and shear checks, which accept
		// 0.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getBarDiameter() <= 0.) {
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
		return Resource.getLabel("diametre_barre_zero_avertissement");
	}

}
