/*
 * Warns when a manually entered active earth-pressure diagram of a wall-calculation situation
 * contains negative pressure values. It applies only when both the project and the situation
 * select wall calculation, a wall is selected and the determination type reports manual entry;
 * every other situation passes. The default diagram (null action) is checked first. Then it checks
 * the diagram of each enabled, upstream wall action whose load or load group is enabled in the
 * stage. The outcome is reported as a warning rather than an error.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallRelativeLocationCalculator;

public class SituationActiveEarthPressureDiagramNegativePressureWarning extends AbstractCachedControl<ReadOnlySituation> {
    public SituationActiveEarthPressureDiagramNegativePressureWarning(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        boolean wallPossible = this.controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        boolean wallCalculation = (wallPossible &&
                this.controllable.getWallStabilityCalculationType().isWallCalculation()
        );
        if (!wallCalculation) {
            return true;
        }

        if (this.controllable.getSelectedWall() == null) {
            return true;
        }

        // The type's isManualEntry answer is used instead of a comparison with one constant, so
        // every type that reports manual entry is checked.
        if (!this.controllable.getWallActiveEarthPressureDeterminationType().isManualEntry()) {
            return true;
        }

        if (!isDiagramValid(this.controllable.getWallActiveEarthPressureDiagramForAction(null))) {
            return false;
        }

        // An action whose load signature matches neither an ungrouped compiled load nor a load
        // group is dropped by the first filter and never examined.
        for (ReadOnlyWallAction theAction : this.controllable.getWallActions()
                .stream()
                .filter(anAction -> {
                    CompiledLoad load = this.controllable.getStage().getProject().getCompiledLoads().stream()
                            .filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad()))
                            .filter(aLoad -> aLoad.getGroup() == null)
                            .findAny().orElse(null);
                    if (load != null) {
                        return this.controllable.getStage().isLoadEnabled(load.getSignature());
                    } else {
                        ReadOnlyLoadGroup group = this.controllable.getStage().getProject().getCompiledLoads().stream()
                                .filter(aLoad -> aLoad.getGroup() != null)
                                .map(CompiledLoad::getGroup)
                                .filter(aGroup -> aGroup.getSignature().equals(anAction.getLoad()))
                                .findAny().orElse(null);
                        if (group != null) {
                            return this.controllable.getStage().isLoadEnabled(group.getSignature());
                        } else {
                            return false;
                        }
                    }
                })
                .filter(ReadOnlyWallAction::isEnabled)
                .filter(anAction -> {
                    WallRelativeLocationCalculator calculator = new WallRelativeLocationCalculator(anAction);
                    return calculator.compute().isUpstream();
                })
                .toArray(ReadOnlyWallAction[]::new)) {
            if (!isDiagramValid(this.controllable.getWallActiveEarthPressureDiagramForAction(theAction))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("diagramme_negatif_avertissement");
    }

    /**
     * A leg fails when its top or bottom pressure is below zero. Zero itself is allowed, so a leg
     * with top 0 and bottom 12 passes, while one with top 5 and bottom -1 fails. A diagram with no
     * legs passes.
     */
    private static boolean isDiagramValid(ReadOnlyWallEarthPressureDiagram diagram) {
        for (int i = 0; i < diagram.getLegCount(); i++) {
            if ((diagram.getTopQ(i) < 0) || (diagram.getBottomQ(i) < 0)) {
                return false;
            }
        }
        return true;
    }
}
