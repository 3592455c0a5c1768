package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.MomentFamily;

/**
 * Control class defining an error if some moments x-coordinate are lower than the project one.
 */

public class MomentFamilyPointXOutsideXMinError extends AbstractCachedControl<MomentFamily> {

	/** Constructor.
	 * @param momentFamily the checked moment family. */
	public MomentFamilyPointXOutsideXMinError(final MomentFamily momentFamily) {
		super(momentFamily);
	}


	@Override
	protected boolean isPassedImpl() {
		// Without a project there is no xMin to compare against, so the family passes.
		if (controllable.getProject() == null) {
			return true;
		}
		// The first moment below xMin fails the family, and an empty family passes; x equal to
		// xMin is accepted.
		for (final CompiledMoment compiledMoment : controllable) {
			if (compiledMoment.getPointX() < controllable.getProject().getXMin()) {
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
		return Resource.getLabel("x_moment_inferieur_xmin_erreur");
	}

}
