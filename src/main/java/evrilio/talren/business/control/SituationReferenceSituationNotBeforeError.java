/*
 * Reports an error when a situation takes nail head stresses from a reference situation that does
 * not come before it. isPassedImpl passes early for a wall calculation, for no nail head stress
 * analysis on this situation, or for no enabled nail using the reference value. It also passes
 * when no reference is set, when the reference has no head stress analysis, or when the
 * reference's results are not loaded. The NotDefined, XTNotEnabled and NotCalculated controls test
 * those same conditions. Only when all of them hold does isBefore compare positions.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationReferenceSituationNotBeforeError extends AbstractCachedControl<ReadOnlySituation> {


    public SituationReferenceSituationNotBeforeError(ReadOnlySituation situation) {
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

        // A nail is keyed by its group's signature when it belongs to a group, and by its own
        // signature otherwise. The same key drives both the enabled filter and the head stress
        // process lookup. If no enabled nail reads its value from a reference situation, the
        // reference does not matter here.
        if (controllable.getStage().getProject()
            .getCompiledReinforcements(CompiledNail.class).stream()
            .filter(nail -> controllable.getStage()
                .isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
            .noneMatch(nail -> controllable.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)) {
            // Aucun n'utilise la situation de référence
            return true;
        }

        if (controllable.getReferenceSituation() == null) {
            return true;
        }

        if (controllable.getReferenceSituation().getParametricalAnalysis() != ParametricalAnalysis.NAIL_HEAD_STRESS) {
            return true;
        }

        if (!controllable.getReferenceSituation().getStabilityResultManager().areResultsLoaded()) {
            return true;
        }

        return isBefore(controllable.getReferenceSituation(), controllable);
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("situation_de_reference_situee_apres");
    }

    /**
     * Within one stage, order is the index in the stage's situation list. Across stages it is the
     * index of the stages in the project, so any situation in stage 1 comes before any situation
     * in stage 3, whatever its position. A situation compared with itself gives false, since equal
     * indices are not strictly less.
     */
    public static boolean isBefore(ReadOnlySituation aSituation, ReadOnlySituation inComparisonToSituation) {
        if (aSituation.getStage() == inComparisonToSituation.getStage()) {
            return aSituation.getStage().getSituations().indexOf2(aSituation) < inComparisonToSituation.getStage().getSituations().indexOf2(inComparisonToSituation);
        } else {
            return aSituation.getStage().getProject().getStages().indexOf2(aSituation.getStage()) < inComparisonToSituation.getStage().getProject().getStages().indexOf2(inComparisonToSituation.getStage());

        }
    }
}
