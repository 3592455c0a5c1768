/*
 * Error control raised when a nail set to take its head stress from a reference situation was not
 * calculated there. That means the reference situation does not use AUTOMATIC_ADJUSTMENT for that
 * nail. The exemption chain matches the divergent-calculation control, with one addition: the
 * reference situation itself must run a nail head stress analysis, or this control passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNailNotCalculatedInReferenceSituationError extends AbstractCachedControl<ReadOnlySituation> {

    /**
     * Nail under test. It is resolved by its group's signature when grouped, both in this
     * situation and in the reference situation.
     */
    private final CompiledNail nail;

    public SituationNailNotCalculatedInReferenceSituationError(ReadOnlySituation situation, CompiledNail nail) {
        super(situation);
        this.nail = nail;
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();

        // Each || exits early, and the null test comes before every call on
        // getReferenceSituation(). Example: the reference runs nail head stress, has loaded
        // results, comes before this situation, and uses MANUAL_ENTRY for the nail. Every clause
        // is then false, so the control fails.
        return wallCalculation
                || controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS
                || controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())
                        != NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION
                || controllable.getStage().getProject().getCompiledReinforcements(CompiledNail.class).stream()
                        .filter(aNail -> controllable.getStage().isReinforcementEnabled(aNail.getGroup() == null ? aNail.getSignature() : aNail.getGroup().getSignature()))
                        .noneMatch(aNail -> controllable.getHeadStressProcessTypeForNail(aNail.getGroup() == null ? aNail.getSignature() : aNail.getGroup().getSignature())
                                == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)
                || controllable.getReferenceSituation() == null
                || controllable.getReferenceSituation().getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS
                || !controllable.getReferenceSituation().getStabilityResultManager().areResultsLoaded()
                || !SituationReferenceSituationNotBeforeError.isBefore(controllable.getReferenceSituation(), controllable)
                || controllable.getReferenceSituation().getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())
                        == NailHeadStressProcessType.AUTOMATIC_ADJUSTMENT;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("clou_non_calcule_dans_situation_reference", new String[]{"%n", nail.getName()});
    }

}
