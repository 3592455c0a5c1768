/*
 * Reports an error when an active earth-pressure diagram that must be entered fully by hand has no
 * legs. It looks only at wall-calculation situations that have a selected wall and the
 * FULLY_MANUAL_ENTRY determination type, and passes every other situation. The default diagram,
 * fetched with a null action, is tested first. Then each wall action that is enabled, lies
 * upstream of the wall and whose load or load group is enabled in the stage has its own diagram
 * tested.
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

public class SituationActiveEarthPressureDiagramNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {
  public SituationActiveEarthPressureDiagramNotDefinedError(ReadOnlySituation situation) {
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

    if (this.controllable.getWallActiveEarthPressureDeterminationType() != EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
      return true;
    }

    // An empty default diagram fails before any action is looked at, so the action loop runs only
    // once the default has at least one leg.
    if (!isDiagramDefined(this.controllable.getWallActiveEarthPressureDiagramForAction(null))) {
      return false;
    }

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
              // This line is reached only by actions that passed both the stage-load filter and
              // the isEnabled filter, so the wall-relative location is computed for those alone.
              // Actions found not upstream are excluded from the check.
              WallRelativeLocationCalculator calculator = new WallRelativeLocationCalculator(anAction);
              return calculator.compute().isUpstream();
            })
            .toArray(ReadOnlyWallAction[]::new)) {
      if (!isDiagramDefined(this.controllable.getWallActiveEarthPressureDiagramForAction(theAction))) {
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
    return Resource.getLabel("plan_fictif_poussee_non_defini");
  }

  /**
   * A diagram counts as defined when it has at least one leg. A diagram with 0 legs fails, and one
   * with 1 or more legs passes whatever its values.
   */
  private static boolean isDiagramDefined(ReadOnlyWallEarthPressureDiagram diagram) {
    return diagram.getLegCount() > 0;
  }
}
