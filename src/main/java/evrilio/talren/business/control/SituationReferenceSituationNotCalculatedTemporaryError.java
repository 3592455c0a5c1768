/*
 * Reports a temporary error when a situation relies on a reference situation for nail head
 * stresses but that reference has no loaded stability results. The early exits match the
 * reference-order control up to the null and analysis-type checks, and the final result is simply
 * whether results are loaded. The gravity is TEMPORARY_ERROR rather than ERROR because loading
 * results on the reference changes the outcome without any edit to this situation.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationReferenceSituationNotCalculatedTemporaryError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationReferenceSituationNotCalculatedTemporaryError(ReadOnlySituation situation) {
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

        // The group signature is used for grouped nails and the nail's own signature otherwise,
        // both to test that the reinforcement is enabled in this stage and to read its head stress
        // process type.
        if (controllable.getStage().getProject()
            .getCompiledReinforcements(CompiledNail.class).stream()
            .filter(nail -> controllable.getStage()
                .isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
            .noneMatch(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)) {
            // Aucun n'utilise la situation de référence
            return true;
        }


        // A missing reference, or one without head stress analysis, passes here, so only a
        // properly set-up reference can trigger this message.
        if (controllable.getReferenceSituation() == null) {
            return true;
        }

        if (controllable.getReferenceSituation().getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS) {
            return true;
        }

        return controllable.getReferenceSituation().getStabilityResultManager().areResultsLoaded();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.TEMPORARY_ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_de_reference_non_calculee");
    }
}
