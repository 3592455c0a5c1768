/*
 * Warns when a manually entered passive earth pressure diagram has a negative pressure at the top
 * or bottom of any leg. It only runs for wall calculations that have a selected wall and passive
 * earth pressure enabled. The diagram requested with a null action is checked first. Then the
 * diagram of each wall action is checked if its load or load group is enabled in the stage, the
 * action itself is enabled and it lies downstream. The first diagram with a negative value fails.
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

public class SituationPassiveEarthPressureDiagramNegativePressureWarning extends AbstractCachedControl<ReadOnlySituation> {

	public SituationPassiveEarthPressureDiagramNegativePressureWarning(ReadOnlySituation situation) {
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
		if (!controllable.getWallPassiveEarthPressureDeterminationType().isManualEntry()) { return true; }
		// If this diagram fails, the actions are never filtered or examined.
		if (!isDiagramValid(controllable.getWallPassiveEarthPressureDiagramForAction(null))) { return false; }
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
					// Without a standalone match, a group whose signature equals the reference
					// decides through its own enabled flag; a reference matching neither drops the
					// action.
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
			if (!isDiagramValid(controllable.getWallPassiveEarthPressureDiagramForAction(theAction))) { return false; }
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
	 * A pressure of exactly 0 passes. For example, a leg with top 5 and bottom -0.1 fails the
	 * whole diagram. A diagram with zero legs passes.
	 */
	private static boolean isDiagramValid(ReadOnlyWallEarthPressureDiagram diagram) {
		for (int i = 0; i < diagram.getLegCount(); i++) {
			if (diagram.getTopQ(i) < 0 || diagram.getBottomQ(i) < 0) { return false; }
		}
		return true;
	}
}
