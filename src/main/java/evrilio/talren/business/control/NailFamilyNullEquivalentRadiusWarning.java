package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailFamily;

/**
 * Control class defining an warning if some Rsc which uses Qs is associated to a nail which have a null equivalent radius.
 */

public class NailFamilyNullEquivalentRadiusWarning extends AbstractCachedControl<NailFamily> {

	/** Constructor.
	 * @param nailFamily the checked nail family. */
	public NailFamilyNullEquivalentRadiusWarning(final NailFamily nailFamily) {
		super(nailFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// The equivalent radius matters only when Rsc is calculated with Qs.
		if (!controllable.isRscCalculatedWithQs()) {
			return true;
		}
		for (final CompiledNail compiledNail : controllable) {
			// A zero or negative radius warns, and an empty family passes.
			if (compiledNail.getEquivalentRadius() <= 0.) {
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
		return Resource.getLabel("rayon_equivalent_scellement_zero_avertissement");
	}

}
