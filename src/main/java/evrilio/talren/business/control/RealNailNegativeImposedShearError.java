/*
 * Reports as an error a negative imposed shear on a nail.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * Erreur du cisaillement imposé sur le clou si inférieur à 0
 */
public class RealNailNegativeImposedShearError extends AbstractCachedControl<RealNail> {
    public RealNailNegativeImposedShearError(RealNail controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The imposed value is tested only when the nail is not in variable-shear mode and its
        // calculation rule does not compute shear. In either of those cases the control passes
        // whatever the value.
        if (controllable.isVariableShear() || controllable.getCalculationRule().isShearCalculated()) return true;
        // Zero is allowed, while -0.1 fails.
        return controllable.getImposedShear() >= 0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return  Resource.getLabel("rcis_inferieur_zero_erreur");
    }
}
