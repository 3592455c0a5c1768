package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Control class warning if the calculation title of the project is empty.
 */

public class ProjectEmptyCalculationTitleWarning extends AbstractCachedControl<ReadOnlyProject> {

	/** Constructor.
	 * @param project the checked project. */
	public ProjectEmptyCalculationTitleWarning(final ReadOnlyProject project) {
		super(project);
	}


	@Override
	protected boolean isPassedImpl() {
		// Requires a non-null calculation title. Whitespace alone counts as not empty.
		return !controllable.getCalculationTitle().isEmpty();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("titre_calcul_vide_avertissement");
	}

}
