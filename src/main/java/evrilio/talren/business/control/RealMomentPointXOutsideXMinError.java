/*
 * Reports as an error a moment whose abscissa lies below the project's XMin.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealMoment;

/**
 * Erreur de l'abscisse du point du moment (doit être >= XMin du projet).
 */
public class RealMomentPointXOutsideXMinError extends AbstractCachedControl<RealMoment> {
    public RealMomentPointXOutsideXMinError(RealMoment controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // A moment not attached to a project has no bounds, so it passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMin 2, an abscissa of 2 passes and 1.8 fails.
        return controllable.getPointX() >= controllable.getProject().getXMin();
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
