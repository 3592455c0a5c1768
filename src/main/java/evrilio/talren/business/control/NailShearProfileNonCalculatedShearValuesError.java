package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyNailShearProfile;

/**
 * Control class defining an error when the nail shear is calculated with the wizard and the reinforcement
 * is enabled for the stage, but no shear value has been calculated yet.
 */

public class NailShearProfileNonCalculatedShearValuesError extends AbstractCachedControl<ReadOnlyNailShearProfile> {

	/** Constructor.
	 * @param nailShearProfile the checked nail shear profile. */
	public NailShearProfileNonCalculatedShearValuesError(final ReadOnlyNailShearProfile nailShearProfile) {
		super(nailShearProfile);
	}


	@Override
	protected boolean isPassedImpl() {
		// Only shear calculated with the wizard needs stored shear values.
		if (!controllable.getNail().getCalculationRule().isShearCalculatedWithWizard()) {
			return true;
		}
		// Reinforcement is looked up by the group's signature when the nail has a group, and by
		// the nail's own signature otherwise.
		if (!controllable.getStage().isReinforcementEnabled(controllable.getNail().getGroup() == null
										? controllable.getNail().getSignature()
										: controllable.getNail().getGroup().getSignature())) {
			return true;
		}
		// At least one calculated shear value is required.
		return controllable.getShearValueCount() > 0;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("pas_encore_cisaillement_calcule");
	}

}
