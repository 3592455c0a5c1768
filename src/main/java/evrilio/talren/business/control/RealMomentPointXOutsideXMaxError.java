/*
 * Reports as an error a moment whose abscissa lies beyond the project's XMax.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealMoment;

/**
 * Erreur de l'abscisse du point du moment (doit être <= XMax du projet).
 */
public class RealMomentPointXOutsideXMaxError extends AbstractCachedControl<RealMoment> {
    public RealMomentPointXOutsideXMaxError(RealMoment controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // A moment not attached to a project has no bounds, so it passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMax 25, an abscissa of 25 passes and 25.2 fails.
        return controllable.getPointX() <= controllable.getProject().getXMax();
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
