/*
 * Warns when any nail of a nail family has a plasticization moment of zero or below, unless the
 * family's calculation rule imposes shear.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if some plasticization moments are null.
 */

public class NailFamilyNullPlasticizationMomentWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullPlasticizationMomentWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// With imposed shear the moments are not checked, so the control passes whatever values
		// the nails hold.
		if (controllable.getCalculationRule().isShearImposed()) {
			return true;
		}
		for (final CompiledNail compiledNail : controllable) {
			// Zero fails as well as negatives, and the first such nail ends the loop; a family
			// with no nails passes.
			if (compiledNail.getPlasticizationMoment() <= 0.) {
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
		return Resource.getLabel("moment_plastification_zero_avertissement");
	}

}
