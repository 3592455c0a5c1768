/*
 * Error control over the whole situation rather than one nail. It fails when a nail enabled in
 * this stage, and taking its head stress from the reference situation, is disabled in the
 * reference situation's stage. Exemptions pass first: wall calculation, an analysis other than
 * nail head stress, or no such nail at all. A missing reference situation, or a reference whose
 * analysis is not nail head stress, also passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationNailNotEnabledInReferenceSituationError extends AbstractCachedControl<ReadOnlySituation> {

    public SituationNailNotEnabledInReferenceSituationError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallCalculation = controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && controllable.getWallStabilityCalculationType().isWallCalculation();

        // The last stream reapplies the first stream's two filters, then checks that each selected
        // nail is enabled in the reference stage. Example: nails A and B are selected and B is
        // disabled there, so noneMatch is false and the error shows. The message names no nail.
        return wallCalculation
                || controllable.getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS
                || controllable.getStage().getProject().getCompiledReinforcements(CompiledNail.class).stream()
                        .filter(nail -> controllable.getStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
                        .noneMatch(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())
                                == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)
                || controllable.getReferenceSituation() == null
                || controllable.getReferenceSituation().getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS
                || controllable.getStage().getProject().getCompiledReinforcements(CompiledNail.class).stream()
                        .filter(nail -> controllable.getStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
                        .filter(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())
                                == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)
                        .noneMatch(nail -> !controllable.getReferenceSituation().getStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("clou_non_active_dans_phase_de_reference");
    }

}
