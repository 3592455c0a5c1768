package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Point;

/**
 * Control class defining an error if a point x-coordinate is lower than the project one.
 */

public class PointXOutsideXMinError extends AbstractCachedControl<Point> {

	/** Constructor.
	 * @param point the checked point. */
	public PointXOutsideXMinError(final Point point) {
		super(point);
	}


	@Override
	protected boolean isPassedImpl() {
		// Requires a non-null project. A value equal to xMin passes.
		return controllable.getX() >= controllable.getProject().getXMin();
	}


	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}


	@Override
	public String getMessage() {
		return Resource.getLabel("x_inferieur_xmin_erreur");
	}

}
