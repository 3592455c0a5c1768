package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an error due to negative imposed shear value for a nail family.
 */

public class NailFamilyNegativeImposedShearError extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNegativeImposedShearError(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// The imposed shear is checked only when shear is neither variable nor calculated by the
		// calculation rule.
		if (controllable.isVariableShear() || controllable.getCalculationRule().isShearCalculated()) {
			return true;
		}
		// Only a strictly negative value fails, so an imposed shear of 0 is accepted.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getImposedShear() < 0.) {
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
		return Resource.getLabel("rcis_inferieur_zero_erreur");
	}

}
