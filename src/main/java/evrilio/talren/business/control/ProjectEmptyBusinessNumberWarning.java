package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Control class warning if the business number of the project is empty.
 */

public class ProjectEmptyBusinessNumberWarning extends AbstractCachedControl<ReadOnlyProject> {

	/** Constructor.
	 * @param project the checked project. */
	public ProjectEmptyBusinessNumberWarning(final ReadOnlyProject project) {
		super(project);
	}


	@Override
	protected boolean isPassedImpl() {
		// Requires a non-null business number. Whitespace alone counts as not empty.
		return !controllable.getBusinessNumber().isEmpty();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("numero_affaire_vide_avertissement");
	}

}
