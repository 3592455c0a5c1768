package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyMoment;

/**
 * Control class defining an error when the moment x-coordinate is not given.
 */

public class MomentEmptyPointXError extends AbstractCachedControl<ReadOnlyMoment> {

	/** Constructor.
	 * @param moment the checked moment. */
	public MomentEmptyPointXError(final ReadOnlyMoment moment) {
		super(moment);
	}


	@Override
	protected boolean isPassedImpl() {
		// Passing depends only on whether an x value was entered, not on the value itself, so an
		// entered zero passes.
		return controllable.isPointXEntered();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("x_moment_doit_etre_saisi_erreur");
	}

}
