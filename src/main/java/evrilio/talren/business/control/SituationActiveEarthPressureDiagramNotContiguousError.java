/*
 * Reports an error when consecutive legs of a fully manual active earth-pressure diagram do not
 * meet end to end. It examines only situations whose project and own settings both select wall
 * calculation, that have a selected wall and whose determination type is exactly
 * FULLY_MANUAL_ENTRY; all others pass. The default diagram is checked first, then the diagram of
 * every enabled, upstream wall action whose load or load group is enabled in the stage, and the
 * check stops at the first gap.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallRelativeLocationCalculator;

public class SituationActiveEarthPressureDiagramNotContiguousError extends AbstractCachedControl<ReadOnlySituation> {
  public SituationActiveEarthPressureDiagramNotContiguousError(ReadOnlySituation situation) {
    super(situation);
  }

  @Override
  protected boolean isPassedImpl() {
    boolean wallPossible = this.controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    boolean wallCalculation = (wallPossible && this.controllable.getWallStabilityCalculationType().isWallCalculation());
    if (!wallCalculation) {
      return true;
    }

    if (this.controllable.getSelectedWall() == null) {
      return true;
    }

    // The comparison is against a single enum constant, so other manual-entry types pass here,
    // unlike the isManualEntry test used by the inclination and negative-pressure checks.
    if (this.controllable.getWallActiveEarthPressureDeterminationType() != EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
      return true;
    }

    if (!isDiagramContiguous(this.controllable.getWallActiveEarthPressureDiagramForAction(null))) {
      return false;
    }

    // The load lookup tries ungrouped loads before groups. When an ungrouped load carries the
    // action's signature, that load alone decides whether the action counts as enabled in the
    // stage.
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
      if (!isDiagramContiguous(this.controllable.getWallActiveEarthPressureDiagramForAction(theAction))) {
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
    return Resource.getLabel("diagramme_non_contigu_erreur");
  }

  /**
   * Starting at index 1 compares each leg with the one above it, so leg i's top point must equal
   * leg i-1's bottom point. With zero or one leg, the loop never runs and the diagram passes.
   */
  private static boolean isDiagramContiguous(ReadOnlyWallEarthPressureDiagram diagram) {
    for (int i = 1; i < diagram.getLegCount(); i++) {
      if (!diagram.getTopPoint(i).equals(diagram.getBottomPoint(i - 1))) {
        return false;
      }
    }
    return true;
  }
}
