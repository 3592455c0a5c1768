package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.MomentFamily;

/**
 * Control class defining an error if some moments x-coordinate are bigger than the project one.
 */

public class MomentFamilyPointXOutsideXMaxError extends AbstractCachedControl<MomentFamily> {

	/** Constructor.
	 * @param momentFamily the checked moment family. */
	public MomentFamilyPointXOutsideXMaxError(final MomentFamily momentFamily) {
		super(momentFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// Without a project there is no xMax to compare against, so the family passes.
		if (controllable.getProject() == null) {
			return true;
		}
		// The first moment beyond xMax fails the family, and an empty family passes; x equal to
		// xMax is accepted.
		for (final CompiledMoment compiledMoment : controllable) {
			if (compiledMoment.getPointX() > controllable.getProject().getXMax()) {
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
		return Resource.getLabel("x_moment_superieur_xmax_erreur");
	}

}
