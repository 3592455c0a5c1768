package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyMoment;

/**
 * Control class defining an error when the moment y-coordinate is not given.
 */

public class MomentEmptyPointYError extends AbstractCachedControl<ReadOnlyMoment> {

	/** Constructor.
	 * @param moment the checked moment. */
	public MomentEmptyPointYError(final ReadOnlyMoment moment) {
		super(moment);
	}


	@Override
	protected boolean isPassedImpl() {
		// Passing depends only on whether a y value was entered, not on the value itself, so an
		// entered zero passes.
		return controllable.isPointYEntered();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("y_moment_doit_etre_saisi_erreur");
	}

}
