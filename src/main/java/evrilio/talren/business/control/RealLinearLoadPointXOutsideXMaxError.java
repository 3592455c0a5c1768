/*
 * Reports as an error a linear load whose single abscissa lies beyond the project's XMax.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

/**
 * Erreur de l'abscisse de la charge linéique (doit être <= XMax du projet).
 */
public class RealLinearLoadPointXOutsideXMaxError extends AbstractCachedControl<RealLinearLoad> {
    public RealLinearLoadPointXOutsideXMaxError(RealLinearLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // A load without a project has no bounds and passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMax 40, an abscissa of exactly 40 passes and 40.5 fails.
        return controllable.getPointX() <= controllable.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_surcharge_linéique_superieur_xmax_erreur");
    }
}
