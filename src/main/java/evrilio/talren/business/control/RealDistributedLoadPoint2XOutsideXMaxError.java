/*
 * Reports as an error a distributed load whose point 2 abscissa exceeds the project's XMax. It
 * mirrors the point 1 check on the other end of the load.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur de l'abscisse du point 2 de la charge répartie (doit être <= XMax du projet).
 */
public class RealDistributedLoadPoint2XOutsideXMaxError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadPoint2XOutsideXMaxError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // An unattached load passes because there is no XMax to compare with.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMax 30, a point 2 abscissa of 30 passes and 30.1 fails.
        return controllable.getPoint2X() <= controllable.getProject().getXMax();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_droite_surcharge_repartie_superieur_xmax_erreur");
    }
}
