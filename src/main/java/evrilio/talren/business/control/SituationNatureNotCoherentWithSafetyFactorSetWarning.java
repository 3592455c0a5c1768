/*
 * Warning control that applies only to wall calculations with a safety factor set whose type
 * reports isNFP94281(). It checks that the situation nature equals that type's conventional
 * situation nature.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNatureNotCoherentWithSafetyFactorSetWarning extends AbstractCachedControl<ReadOnlySituation> {

    public SituationNatureNotCoherentWithSafetyFactorSetWarning(ReadOnlySituation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();
        if (!wallCalculation) return true;
        // A missing safety factor set passes here, so this warning never fires without one.
        if (controllable.getSafetyFactorSet() == null) return true;
        if (!controllable.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) return true;
        // The two natures are compared with ==, and any mismatch triggers the warning.
        return controllable.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() == controllable.getSituationNature();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nature_situation_pas_coherent_avec_jeux_coefs_avertissement");
    }

}
