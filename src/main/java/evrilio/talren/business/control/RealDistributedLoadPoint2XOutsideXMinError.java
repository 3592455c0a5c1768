/*
 * Reports as an error a distributed load whose point 2 abscissa lies below the project's XMin. It
 * mirrors the point 1 check on the other end.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur de l'abscisse du point 2 de la charge répartie (doit être >= XMin du projet).
 */
public class RealDistributedLoadPoint2XOutsideXMinError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadPoint2XOutsideXMinError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // An unattached load passes because there is no XMin to read.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMin 0, an abscissa of 0 passes and -0.01 fails.
        return controllable.getPoint2X() >= controllable.getProject().getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur");
    }
}
