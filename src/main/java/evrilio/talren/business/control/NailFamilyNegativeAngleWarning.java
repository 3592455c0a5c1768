package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if some nails have a negative angle.
 */

public class NailFamilyNegativeAngleWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNegativeAngleWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// Only a strictly negative angle warns, so 0 passes, and an empty family passes.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getAngle() < 0.) {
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
		return Resource.getLabel("angle_clou_inferieur_zero_avertissement");
	}

}
