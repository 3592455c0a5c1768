/*
 * Reports an error when a manually entered passive earth pressure diagram has a leg inclination
 * outside the open range from -90 to 90. It only runs for wall calculations that have a selected
 * wall and passive earth pressure enabled. The diagram requested with a null action is checked
 * first. Then the diagram of each wall action is checked if its load or load group is enabled in
 * the stage, the action itself is enabled and it lies downstream. The first invalid diagram fails
 * the control.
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

public class SituationPassiveEarthPressureDiagramInvalidInclinationError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationPassiveEarthPressureDiagramInvalidInclinationError(ReadOnlySituation situation) {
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
					// action's load reference. When one matches, the stage's enabled flag for it
					// decides whether the action is kept.
					CompiledLoad load = controllable.getStage().getProject().getCompiledLoads().stream()
							.filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad()))
							.filter(aLoad -> aLoad.getGroup() == null)
							.findAny().orElse(null);
					if (load != null) {
						return controllable.getStage().isLoadEnabled(load.getSignature());
					}
					// Otherwise the reference is looked up among the groups of grouped loads, and
					// the group's enabled flag in the stage decides. A reference that matches
					// neither a load nor a group drops the action.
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
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("diagramme_non_valide_erreur");
	}

	/**
	 * A diagram with zero legs passes.
	 */
	private static boolean isDiagramValid(ReadOnlyWallEarthPressureDiagram diagram) {
		for (int i = 0; i < diagram.getLegCount(); i++) {
			if (!isInclinationValid(diagram.getInclination(i))) { return false; }
		}
		return true;
	}

	private static boolean isInclinationValid(double inclination) {
		// Both bounds are strict, so exactly 90 or -90 fails, and so does NaN, since every
		// comparison with NaN is false.
		return inclination < 90d && inclination > -90d;
	}
}
