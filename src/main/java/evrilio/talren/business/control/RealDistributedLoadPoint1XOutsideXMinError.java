/*
 * Reports as an error a distributed load whose point 1 abscissa lies below the project's XMin. A
 * sibling control bounds the same value against XMax.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * Erreur de l'abscisse du point 1 de la charge répartie (doit être >= XMin du projet).
 */
public class RealDistributedLoadPoint1XOutsideXMinError extends AbstractCachedControl<RealDistributedLoad> {
    public RealDistributedLoadPoint1XOutsideXMinError(RealDistributedLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // Without a project there is no XMin to read, so the load passes.
        if (controllable.getProject() == null) return true;
        // The bound is inclusive: with XMin -20, an abscissa of -20 passes and -20.5 fails.
        return controllable.getPoint1X() >= controllable.getProject().getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_gauche_surcharge_repartie_inferieur_xmin_erreur");
    }
}
