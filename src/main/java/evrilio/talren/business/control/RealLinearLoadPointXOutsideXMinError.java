/*
 * Reports as an error a linear load whose single abscissa lies below the project's XMin.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

/**
 * Erreur de l'abscisse de la charge linéique (doit être >= XMin du projet).
 */
public class RealLinearLoadPointXOutsideXMinError extends AbstractCachedControl<RealLinearLoad> {
    public RealLinearLoadPointXOutsideXMinError(RealLinearLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // A load without a project has no bounds and passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMin 5, an abscissa of exactly 5 passes and 4.9 fails.
        return controllable.getPointX() >= controllable.getProject().getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur");
    }
}
