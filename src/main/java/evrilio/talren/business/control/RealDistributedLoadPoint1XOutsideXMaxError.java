/*
 * Reports as an error a distributed load whose point 1 abscissa lies beyond the project's XMax. A
 * sibling control bounds the same value against XMin.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur de l'abscisse du point 1 de la charge répartie (doit être <= XMax du projet).
 */
public class RealDistributedLoadPoint1XOutsideXMaxError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadPoint1XOutsideXMaxError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // An unattached load has no bounds to compare with, so it passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMax 50, an abscissa of exactly 50 passes and 50.01 fails.
        return controllable.getPoint1X() <= controllable.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur");
    }
}
