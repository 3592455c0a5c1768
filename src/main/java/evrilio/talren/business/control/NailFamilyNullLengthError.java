package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an error when some nails length are zero.
 */

public class NailFamilyNullLengthError extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullLengthError(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// Zero and negative lengths both fail, and an empty family passes.
		for (final CompiledNail compiledNail : controllable) {
			if (compiledNail.getLength() <= 0.) {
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
		return Resource.getLabel("longueur_clou_zero_erreur");
	}

}
