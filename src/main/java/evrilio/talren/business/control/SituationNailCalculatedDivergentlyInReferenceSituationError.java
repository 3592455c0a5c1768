/*
 * Error control raised when a nail that takes its head stress from a reference situation was
 * computed divergently there. isPassedImpl runs a short-circuit chain of exemptions: wall
 * calculation, or an analysis other than nail head stress. This nail or every enabled nail not
 * using the reference value also exempts it. So do a missing reference situation, reference
 * results not loaded, or a reference not ordered before this one per
 * SituationReferenceSituationNotBeforeError.isBefore. Only after all of these does it read the
 * reference's XT status for the nail, failing on DIVERGENT_CALCULATION.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.XTProcessStatus;

public class SituationNailCalculatedDivergentlyInReferenceSituationError extends AbstractCachedControl<ReadOnlySituation> {

    /**
     * Nail under test. Per-nail lookups are keyed by its group's signature when it belongs to a
     * group, otherwise by its own signature.
     */
    private final CompiledNail nail;

    public SituationNailCalculatedDivergentlyInReferenceSituationError(ReadOnlySituation situation, CompiledNail nail) {
        super(situation);
        this.nail = nail;
    }

    @Override
    protected boolean isPassedImpl() {
        // The || order matters: the null and results-loaded tests come before the status is read
        // from getReferenceSituation(). Those cases therefore pass instead of reaching a null
        // dereference.
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();

        // A grouped nail is identified by its group's signature
        return wallCalculation
                || controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS
                || controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())
                        != NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION
                || controllable.getStage().getProject().getCompiledReinforcements(CompiledNail.class).stream()
                        .filter(aNail -> controllable.getStage().isReinforcementEnabled(aNail.getGroup() == null ? aNail.getSignature() : aNail.getGroup().getSignature()))
                        .noneMatch(aNail -> controllable.getHeadStressProcessTypeForNail(aNail.getGroup() == null ? aNail.getSignature() : aNail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)
                || controllable.getReferenceSituation() == null 
                || !controllable.getReferenceSituation().getStabilityResultManager().areResultsLoaded()
                || !SituationReferenceSituationNotBeforeError.isBefore(controllable.getReferenceSituation(), controllable)
                || controllable.getReferenceSituation().getStabilityResultManager().getXTProcessStatusForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) != XTProcessStatus.DIVERGENT_CALCULATION;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        // The %n placeholder in the label is replaced by the nail's name.
        return Resource.getLabel("clou_calcul_divergent_dans_situation_reference", new String[]{"%n", nail.getName()});
    }

}
