/*
 * Reports an error when the situation has no reference set although at least one enabled nail of
 * the stage takes its head stress value from a reference situation. It applies only outside wall
 * calculations, and only when the situation's own parametrical analysis is nail head stress.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationReferenceSituationNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {


    public SituationReferenceSituationNotDefinedError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        final boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        final boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();

        if (wallCalculation) {
            return true;
        }

        if (controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS) {
            return true;
        }

        // noneMatch over an empty stream is true, so a project with no compiled nails, or with
        // none enabled in this stage, passes.
        if (controllable.getStage().getProject()
            .getCompiledReinforcements(CompiledNail.class).stream()
            .filter(nail -> controllable.getStage()
                .isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
            .noneMatch(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)) {
            // Aucun n'utilise la situation de référence
            return true;
        }

        // This is the only failing case. The other reference controls all pass when the reference
        // is null, so this control alone reports it.
        return controllable.getReferenceSituation() != null;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_de_reference_non_definie");
    }
}
