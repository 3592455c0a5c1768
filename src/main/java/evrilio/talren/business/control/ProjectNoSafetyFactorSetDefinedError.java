package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Control class defining an error if there is no safety factor set.
 */

public class ProjectNoSafetyFactorSetDefinedError extends AbstractCachedControl<ReadOnlyProject> {

	/** Constructor.
	 * @param project the checked project. */
	public ProjectNoSafetyFactorSetDefinedError(final ReadOnlyProject project) {
		super(project);
	}


	@Override
	protected boolean isPassedImpl() {
		// At least one safety factor set is required, so a count of 0 is an error.
		return controllable.getSafetyFactorSetCount() > 0;
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("projet_doit_comporter_jeu_coefficients");
	}

}
