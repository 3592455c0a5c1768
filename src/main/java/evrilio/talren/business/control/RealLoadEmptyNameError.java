/*
 * Reports as an error a load with an empty name. It applies to any load and does not depend on the
 * project.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLoad;

/**
 * Erreur : le nom de la charge est vide.
 */
public class RealLoadEmptyNameError extends AbstractCachedControl<RealLoad> {
    public RealLoadEmptyNameError(RealLoad controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // String.isEmpty tests length only, so a name made of a single space passes this control.
        return !controllable.getName().isEmpty();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nom_surcharge_vide_erreur");
    }
}
