/*
 * Static helpers for linear loads, each with an overload that works on the project from
 * ProjectUtils.getProject(). Naming starts from the count of existing linear loads and raises the
 * number until no linear load has that label. getMaximumAbsoluteLinearQ scans several sources for
 * the largest magnitude: compiled linear loads, wall weights and, depending on the current stage,
 * situation and calculation type, stored stability results. The bounds methods first hide loads
 * that the current stage does not enable, then work from the load's head point and the tail point
 * computed from the paint info.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public final class LinearLoadUtils {
	
	private LinearLoadUtils() {}
	
	/**
	 * Uses the project from ProjectUtils.getProject(); the other no-argument overloads below
	 * follow the same pattern.
	 */
	public static String generateNextLinearLoadName() {
		return generateNextLinearLoadName(ProjectUtils.getProject());
	}
	
	public static String generateNextLinearLoadName(ReadOnlyProject project) {
		return generateNextLinearLoadNameImpl(project, "nouvelle_surcharge_lineaire");
	}

	public static String generateNextLinearLoadFamilyName() {
		return generateNextLinearLoadFamilyName(ProjectUtils.getProject());
	}
	
	public static String generateNextLinearLoadFamilyName(ReadOnlyProject project) {
		return generateNextLinearLoadNameImpl(project, "nouvelle_famille_surcharges_lineaires");
	}
	
	/**
	 * Both name kinds count only LinearLoad instances and check clashes only against linear load
	 * names; Resource.getLabel receives the pair "%n" and the number. With 3 linear loads the
	 * first try is number 4, and if a load already has that label it tries 5, and so on until a
	 * free label is found.
	 */
	private static String generateNextLinearLoadNameImpl(ReadOnlyProject project, String defaultStringKey) {
		int nameNumber = project.getLoadCount(LinearLoad.class) + 1;
		String name = Resource.getLabel(defaultStringKey, new String[]{"%n", "" + nameNumber});
		
		while (linearLoadAlreadyExists(name, project)) {
			nameNumber++;
			name = Resource.getLabel(defaultStringKey, new String[]{"%n", "" + nameNumber});
		}
		
		return name;

	}
	
	public static boolean linearLoadAlreadyExists(String name) {
		return linearLoadAlreadyExists(name, ProjectUtils.getProject());
	}

	/**
	 * Exact, case-sensitive match on getName(), stopping at the first hit.
	 */
	public static boolean linearLoadAlreadyExists(String name, ReadOnlyProject project) {
		for (LinearLoad linearLoad : project.getLoads(LinearLoad.class)) {
			if (linearLoad.getName().equals(name)) return true;
		}
		
		return false;
	}
	
	public static double getMaximumAbsoluteLinearQ() {
		return getMaximumAbsoluteLinearQ(ProjectUtils.getProject());
	}
	
	/**
	 * result starts at 0.0 and a candidate only replaces it when strictly larger, so zero and
	 * negative values never count.
	 */
	public static double getMaximumAbsoluteLinearQ(ReadOnlyProject project) {
		double result = 0.0;
		double d;
		
		for (CompiledLinearLoad compiledLinearLoad : project.getCompiledLoads(CompiledLinearLoad.class)) {
			d = compiledLinearLoad.getAbsoluteQ();
			if (d > result) result = d;
		}
		
		ReadOnlyStage stage = project.getCurrentStage();
		ReadOnlySituation situation = (stage == null ? null : stage.getCurrentSituation());
		StabilityCalculationType stabilityCalculationType = project.getStabilityCalculationType();
		// isWallCalculation is true only when the project type is WALL_CALCULATION, a situation
		// exists and its wall calculation type reports isWallCalculation(), which is what lets the
		// block at 117 use situation without a null check.
		boolean isWallPossible = (stabilityCalculationType == StabilityCalculationType.WALL_CALCULATION);
		boolean isWallCalculation = (isWallPossible ? (situation == null ? false : situation.getWallStabilityCalculationType().isWallCalculation()) : false);
		
		// The earth-pressure resultant counts only outside wall calculation, and only when the
		// analysis is EARTH_PRESSURE, results are loaded and the resultant is shown.
		if (!isWallCalculation && situation != null) {
			if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
				if (situation.getStabilityResultManager().areResultsLoaded()) {
					if (situation.getStabilityResultManager().isShowResultant()) {
						d = situation.getStabilityResultManager().getResultantValue();
						if (d > result) result = d;
					}
				}
			}
		}
		
		if (isWallPossible) {
			// Without a stage or situation, every wall's weight counts; otherwise only walls the
			// stage enables count, plus the selected wall during a wall calculation even if it is
			// disabled.
			if (stage == null || situation == null) {
				for (ReadOnlyWall wall : project.getWalls()) {
					d = wall.getWeight();
					if (d > result) result = d;
				}
			}
			else {
				for (ReadOnlyWall wall : project.getWalls()) {
					if (stage.isWallEnabled(wall)) {
						d = wall.getWeight();
						if (d > result) result = d;
					}
				}
				
				if (isWallCalculation && situation.getSelectedWall() != null) {
					d = situation.getSelectedWall().getWeight();
					if (d > result) result = d;
				}
			}
		}

		if (isWallCalculation) {
			// With no selected combination, each characteristic pair (Hk, Vk) is turned into a
			// Euclidean magnitude, e.g. Hk 3 and Vk 4 give 5; the torsor lists are scanned the
			// same way.
			if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
				if (situation.getStabilityResultManager().getSelectedCombination() == null) {
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWmHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getWmVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWsHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getWsVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWsaHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getWsaVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwaHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwaVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPaHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getPaVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPbHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getPbVk(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwbaseHk(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwbaseVk(), 2.0));
					if (d > result) result = d;
					for (WallLoadTorsor wallLoadTorsor : situation.getStabilityResultManager().getWallLoadTorsors()) {
						d = Math.sqrt(Math.pow(wallLoadTorsor.getHk(), 2.0) + Math.pow(wallLoadTorsor.getVk(), 2.0));
						if (d > result) result = d;
					}
					for (WallLoadTorsor wallLoadTorsor : situation.getStabilityResultManager().getNearLoadTorsors()) {
						d = Math.sqrt(Math.pow(wallLoadTorsor.getHk(), 2.0) + Math.pow(wallLoadTorsor.getVk(), 2.0));
						if (d > result) result = d;
					}
					for (WallLoadTorsor wallLoadTorsor : situation.getStabilityResultManager().getFarLoadTorsors()) {
						d = Math.sqrt(Math.pow(wallLoadTorsor.getHk(), 2.0) + Math.pow(wallLoadTorsor.getVk(), 2.0));
						if (d > result) result = d;
					}
				}
				else {
					// With a selected combination, both components are scaled by that term's
					// partial factor before the magnitude is taken, e.g. Hk 3, Vk 4, factor 1.35
					// give 6.75; the combination's (Hde, Vde) is added when a result exists.
					ReadOnlyWallCombination wallCombination = situation.getStabilityResultManager().getSelectedCombination();
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWmHk() * wallCombination.getGammaWm(), 2.0) + Math.pow(situation.getStabilityResultManager().getWmVk() * wallCombination.getGammaWm(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWsHk() * wallCombination.getGammaWs(), 2.0) + Math.pow(situation.getStabilityResultManager().getWsVk() * wallCombination.getGammaWs(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getWsaHk() * wallCombination.getGammaWsa(), 2.0) + Math.pow(situation.getStabilityResultManager().getWsaVk() * wallCombination.getGammaWsa(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwHk() * wallCombination.getGammaPw(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwVk() * wallCombination.getGammaPw(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwaHk() * wallCombination.getGammaPwa(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwaVk() * wallCombination.getGammaPwa(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPaHk() * wallCombination.getGammaP(), 2.0) + Math.pow(situation.getStabilityResultManager().getPaVk() * wallCombination.getGammaP(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPbHk() * wallCombination.getGammaB(), 2.0) + Math.pow(situation.getStabilityResultManager().getPbVk() * wallCombination.getGammaB(), 2.0));
					if (d > result) result = d;
					d = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwbaseHk() * wallCombination.getGammaPwbase(), 2.0) + Math.pow(situation.getStabilityResultManager().getPwbaseVk() * wallCombination.getGammaPwbase(), 2.0));
					if (d > result) result = d;
					CombinationResult1 combinationResult1 = situation.getStabilityResultManager().getCombinationResult(wallCombination);
					if (combinationResult1 != null) {
						d = Math.sqrt(Math.pow(combinationResult1.getHde(), 2.0) + Math.pow(combinationResult1.getVde(), 2.0));
						if (d > result) result = d;
					}
				}
			}
			else if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION) {
				if (situation.getStabilityResultManager().getSelectedCombination() != null) {
					ReadOnlyWallCombination wallCombination = situation.getStabilityResultManager().getSelectedCombination();
					for (BlockResult blockResult : situation.getStabilityResultManager().getBlockResults()) {
						CombinationResult2 combinationResult2 = blockResult.getCombinationResult(wallCombination);
						if (combinationResult2 != null) {
							d = Math.sqrt(Math.pow(combinationResult2.getHde(), 2.0) + Math.pow(combinationResult2.getVde(), 2.0));
							if (d > result) result = d;
							d = Math.sqrt(Math.pow(combinationResult2.getHd(), 2.0) + Math.pow(combinationResult2.getVd(), 2.0));
							if (d > result) result = d;
						}
					}
				}
			}
		}
		
		// When nothing positive was found, for example with no loads and no walls, 1.0 is returned
		// instead of 0.0.
		return (result == 0.0 ? 1.0 : result);
	}
	
	public static GraphicalBounds getGraphicalBounds(CompiledLinearLoad linearLoad, PaintInfo paintInfo) {
		// The enable check uses the group's signature when the load has a group, otherwise the
		// load's own; with no stage or situation the load is always treated as enabled.
		if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
			if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(linearLoad.getGroup() == null ? linearLoad.getSignature() : linearLoad.getGroup().getSignature())) {
				// Returns the same bounds the union below starts from, so a disabled load adds no
				// area.
				return new DefaultGraphicalBounds(true);
			}
		}
		return new DefaultGraphicalBounds(true).setAsUnionWithLine(linearLoad.getPoint(), linearLoad.getTailPoint(paintInfo));
	}
	
	public static SelectionBounds getSelectionBounds(CompiledLinearLoad linearLoad, PaintInfo paintInfo, LinearLoadSelectionType linearLoadSelectionType) {
		if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
			if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(linearLoad.getGroup() == null ? linearLoad.getSignature() : linearLoad.getGroup().getSignature())) {
				return new NullSelectionBounds();
			}
		}
		// The hit tolerance is the snap step divided by the zoom factor, so it shrinks in model
		// units as zoom grows, e.g. step 10 at zoom 2 gives 5.
		double zoomFactor = paintInfo.getZoomFactor();
		
		Point2D point1 = linearLoad.getPoint();
		Point2D point2 = linearLoad.getTailPoint(paintInfo);
		
		
		SelectionBounds selectionBounds0 = null;

		SelectionBounds selectionBounds1 = null;
		// The head circle is built unless only the tail is wanted, and the tail circle unless only
		// the head is wanted.
		if (linearLoadSelectionType != LinearLoadSelectionType.JUST_THE_TAIL) {
			selectionBounds0 = new RoundSelectionBounds(point1, ProjectUtils.getProject().getSnapToGeometryStep() / zoomFactor);
		}
		
		SelectionBounds selectionBounds2 = null;
		if (linearLoadSelectionType != LinearLoadSelectionType.JUST_THE_HEAD) {
			selectionBounds2 = new RoundSelectionBounds(point2, ProjectUtils.getProject().getSnapToGeometryStep() / zoomFactor);
		}
		
		// JUST_THE_HEAD and JUST_THE_TAIL return a single circle; any other type returns the
		// segment between the points together with both circles.
		if (linearLoadSelectionType == LinearLoadSelectionType.JUST_THE_HEAD) return selectionBounds0;
		if (linearLoadSelectionType == LinearLoadSelectionType.JUST_THE_TAIL) return selectionBounds2;
		else {
			return new CompoundSelectionBounds(new SegmentSelectionBounds(point1, point2, ProjectUtils.getProject().getSnapToGeometryStep() / zoomFactor), selectionBounds0, selectionBounds2);
		}
	}

}
