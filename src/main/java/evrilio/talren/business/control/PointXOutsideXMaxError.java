package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Point;

/**
 * Control class defining an error if a point x-coordinate is bigger than the project one.
 */

public class PointXOutsideXMaxError extends AbstractCachedControl<Point> {

	/** Constructor.
	 * @param point the checked point. */
	public PointXOutsideXMaxError(final Point point) {
		super(point);
	}


	@Override
	protected boolean isPassedImpl() {
		// Requires a non-null project. A value equal to xMax passes.
		return controllable.getX() <= controllable.getProject().getXMax();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("x_superieur_xmax_erreur");
	}

}
