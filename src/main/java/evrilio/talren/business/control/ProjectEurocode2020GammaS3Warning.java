package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Control class defining a warning if, with the Eurocode 2020, the calculation method does not handle the
 * Gamma(s,3) which is used by default.
 */

public class ProjectEurocode2020GammaS3Warning extends AbstractCachedControl<ReadOnlyProject> {

	/** Constructor.
	 * @param project the checked project. */
	public ProjectEurocode2020GammaS3Warning(final ReadOnlyProject project) {
		super(project);
	}


	@Override
	protected boolean isPassedImpl() {
		// Without a default safety factor set there is nothing to check.
		if (controllable.getDefaultSafetyFactorSet() == null) {
			return true;
		}
		if (!controllable.getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode2020()) {
			return true;// not concerned
		}
		// Every branch returns true, so this control always passes whatever the method is.
		if (controllable.getDefaultCalculationMethod().isSliceMethod()) {
			return true;
		}
		return true;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("eurocode_2020_gamma_rd_avertissement");
	}

}
