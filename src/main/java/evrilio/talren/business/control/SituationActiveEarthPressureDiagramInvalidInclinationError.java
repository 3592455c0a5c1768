/*
 * Validates the inclination of every leg in each relevant active earth-pressure diagram of a
 * situation. It applies only when the situation runs a wall calculation, has a selected wall and
 * uses a manually entered determination type. The default diagram, requested with a null action,
 * is checked first. After that, it checks the diagram of each wall action that is enabled, lies
 * upstream of the wall and whose load or load group is enabled in the stage. Any other situation
 * passes without its diagrams being inspected, and the first leg with a bad inclination fails the
 * whole check as an error.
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

public class SituationActiveEarthPressureDiagramInvalidInclinationError extends AbstractCachedControl<ReadOnlySituation> {
    public SituationActiveEarthPressureDiagramInvalidInclinationError(ReadOnlySituation situation) {
        super(situation);
    }

    @Override
    protected boolean isPassedImpl() {
        // The project must allow wall calculation and the situation's own type must select it.
        // Because && short-circuits, the situation's type is read only when the project allows
        // walls.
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

        if (!this.controllable.getWallActiveEarthPressureDeterminationType().isManualEntry()) {
            return true;
        }

        if (!isDiagramValid(this.controllable.getWallActiveEarthPressureDiagramForAction(null))) {
            return false;
        }

        // Each action's load signature is matched first against ungrouped compiled loads and then
        // against the groups of grouped loads. An action whose signature matches neither is
        // dropped, so its diagram is never checked.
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
                    // Only actions computed as upstream of the wall keep their own diagram in this
                    // check, and downstream actions are skipped.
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
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("diagramme_non_valide_erreur");
    }

    private static boolean isDiagramValid(ReadOnlyWallEarthPressureDiagram diagram) {
        for (int i = 0; i < diagram.getLegCount(); i++) {
            if (!isInclinationValid(diagram.getInclination(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts 90 < x <= 180 or -180 < x < -90. For example, 135, 180 and -120 pass, while 90, 45,
     * 0 and -180 fail.
     */
    private static boolean isInclinationValid(double inclination) {
        return (
                (inclination > 90) && (inclination <= 180)
                        ||
                        (inclination < -90) && (inclination > -180)
        );
    }
}
