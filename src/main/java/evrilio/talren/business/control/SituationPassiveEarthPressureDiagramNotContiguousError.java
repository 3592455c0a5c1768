/*
 * Reports an error when a fully manual passive earth pressure diagram has a gap between
 * consecutive legs. It only runs for wall calculations that have a selected wall and passive earth
 * pressure enabled. The diagram requested with a null action is checked first. Then the diagram of
 * each wall action is checked if its load or load group is enabled in the stage, the action is
 * enabled and it lies downstream. The first non-contiguous diagram fails.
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

public class SituationPassiveEarthPressureDiagramNotContiguousError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationPassiveEarthPressureDiagramNotContiguousError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType() ==
				StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation) { return true; }
		if (controllable.getSelectedWall() == null) { return true; }
		if (!controllable.isWallPassiveEarthPressureEnabled()) { return true; }
		if (controllable.getWallPassiveEarthPressureDeterminationType() != EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) { return true; }
		// If this diagram fails, the actions are never filtered or examined.
		if (!isDiagramContiguous(controllable.getWallPassiveEarthPressureDiagramForAction(null))) { return false; }
		// Also check the diagrams of enabled downstream actions whose load or load group is enabled in the stage
		for (ReadOnlyWallAction theAction : controllable.getWallActions().stream()
				.filter(anAction -> {
					// A standalone load matches when it has no group and its signature equals the
					// action's load reference; the stage's enabled flag for that load then
					// decides.
					CompiledLoad load = controllable.getStage().getProject().getCompiledLoads().stream()
							.filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad()))
							.filter(aLoad -> aLoad.getGroup() == null)
							.findAny().orElse(null);
					if (load != null) {
						return controllable.getStage().isLoadEnabled(load.getSignature());
					}
					// Otherwise a group with a matching signature decides through its own enabled
					// flag. A reference matching neither drops the action.
					ReadOnlyLoadGroup group = controllable.getStage().getProject().getCompiledLoads().stream()
							.filter(aLoad -> aLoad.getGroup() != null)
							.map(CompiledLoad::getGroup)
							.filter(aGroup -> aGroup.getSignature().equals(anAction.getLoad()))
							.findAny().orElse(null);
					if (group != null) {
						return controllable.getStage().isLoadEnabled(group.getSignature());
					}
					return false;
				})
				.filter(ReadOnlyWallAction::isEnabled)
				.filter(anAction -> new WallRelativeLocationCalculator(anAction).compute().isDownstream())
				.toArray(ReadOnlyWallAction[]::new)) {
			if (!isDiagramContiguous(controllable.getWallPassiveEarthPressureDiagramForAction(theAction))) { return false; }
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

	private static boolean isDiagramContiguous(ReadOnlyWallEarthPressureDiagram diagram) {
		// The loop starts at leg 1, so each leg's top point is compared with the previous leg's
		// bottom point. With 3 legs it compares top 1 against bottom 0, then top 2 against bottom
		// 1. A diagram with 0 or 1 leg passes. The match relies on the point type's equals.
		for (int i = 1; i < diagram.getLegCount(); i++) {
			if (!diagram.getTopPoint(i).equals(diagram.getBottomPoint(i-1))) { return false; }
		}
		return true;
	}
}
