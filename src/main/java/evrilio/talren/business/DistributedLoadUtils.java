package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Some static services dedicated to distributed loads.
 */
public final class DistributedLoadUtils {

	private static final double MIN_LEG_DISTANCE = 20;
	private static final int MAX_LEG_COUNT = 50;

	private DistributedLoadUtils() {
	}

	/**
	 * Gives number of legs to use to draw the given distributed load
	 * according to its length and zoom factor of given paint info.
	 * The size of a leg is 20 pixels. The minimal number of legs
	 * is 2 and the greatest is 50.
	 */
	public static int getLegCount(final CompiledDistributedLoad aDistributedLoad, final PaintInfo paintInfo) {
		return getLegCount(aDistributedLoad.getPoint1X(), aDistributedLoad.getPoint1Y(), aDistributedLoad.getPoint2X(), aDistributedLoad.getPoint2Y(), paintInfo);
	}

	/**
	 * Gives number of legs to use to draw a distributed load
	 * whose position is given by its extremities and zoom factor of given paint info
	 * according to its length and zoom factor of given paint info.
	 * The size of a leg is 20 pixels. The minimal number of legs
	 * is 2 and the greatest is 50.
	 *
	 * @param x1 x-coordinate of the first point
	 * @param y1 y-coordinate of the first point
	 * @param x2 x-coordinate of the second point
	 * @param y2 y-coordinate of the second point
	 */
	public static int getLegCount(final double x1, final double y1, final double x2, final double y2, final PaintInfo paintInfo) {
		// Distance is in model units and the zoom factor turns it into pixels; for example a
		// length of 5 at zoom 30 gives ceil(150 / 20) = 8 legs. Zero length or zoom still yields 2
		// legs.
		final int legCount = (int) Math.ceil(Point2D.distance(x1, y1, x2, y2) * paintInfo.getZoomFactor() / MIN_LEG_DISTANCE);
		// At least 2 legs are needed so the interpolation factor i / (n - 1) in getSelectionBounds
		// never divides by zero.
		return Math.min(Math.max(legCount, 2), MAX_LEG_COUNT);
	}

	/**
	 * Calcul a new distributed load name. Project is ProjectUtils.getProject().
	 *
	 * @return the next distributed load name
	 */
	public static String generateNextDistributedLoadName() {
		return generateNextDistributedLoadName(ProjectUtils.getProject());
	}

	/**
	 * Calcule a new distributed load name.
	 *
	 * @param aProject a project
	 *
	 * @return the next distributed load name
	 */
	public static String generateNextDistributedLoadName(final ReadOnlyProject aProject) {
		return generateNextDistributedLoadNameImpl(aProject, "nouvelle_surcharge_repartie");
	}

	/**
	 * Calcule a new distributed load name. The project is ProjectUtils.getProject().
	 *
	 * @return the new distributed load external name
	 */
	public static String generateNextDistributedLoadFamilyName() {
		return generateNextDistributedLoadFamilyName(ProjectUtils.getProject());
	}

	/**
	 * Calcule a new distributed load external name.
	 *
	 * @param aProject a project
	 *
	 * @return the new distributed load external name
	 */
	public static String generateNextDistributedLoadFamilyName(final ReadOnlyProject aProject) {
		return generateNextDistributedLoadNameImpl(aProject, "nouvelle_famille_surcharges_reparties");
	}

	private static String generateNextDistributedLoadNameImpl(final ReadOnlyProject aProject, final String defaultStringKey) {
		// Numbering starts at load count plus one and climbs until the formatted label is unused,
		// so names freed by deletions are not reused below that count.
		int nameNumber = aProject.getLoadCount(DistributedLoad.class) + 1;
		String name = Resource.getLabel(defaultStringKey, "%n", "" + nameNumber);
		while (distributedLoadAlreadyExists(name, aProject)) {
			name = Resource.getLabel(defaultStringKey, "%n", "" + ++nameNumber);
		}
		return name;
	}

	/**
	 * Tests whether the given name is already used by a distributed load.
	 * The project is the project defined as ProjectUtils.getProject().
	 *
	 * @return true if the name is already used by a distributed load, false otherwise
	 */
	public static boolean distributedLoadAlreadyExists(final String name) {
		return distributedLoadAlreadyExists(name, ProjectUtils.getProject());
	}

	/**
	 * Tests if the given name is already used by a distributed load.
	 *
	 * @return true if the name is already used by a distributed load, false otherwise
	 */
	public static boolean distributedLoadAlreadyExists(final String name, final ReadOnlyProject aProject) {
		// Name comparison is exact and case sensitive, and a load with a null name throws here.
		for (final DistributedLoad distributedLoad : aProject.getLoads(DistributedLoad.class)) {
			if (distributedLoad.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives the maximal absolute distributed Q (on all the loads and the earth pressure diagram).
	 */
	public static double getMaximumAbsoluteDistributedQ() {
		return getMaximumAbsoluteDistributedQ(ProjectUtils.getProject());
	}

	/**
	 * Returns the maximum absolute distributed Q on all loads and the earth pressure diagram.
	 *
	 * @return the maximal absolute Q value
	 */
	public static double getMaximumAbsoluteDistributedQ(final ReadOnlyProject aProject) {
		// Starting at 0 means negative intensities only count through their absolute value.
		double max = 0;
		for (final CompiledDistributedLoad compiledDistributedLoad : aProject.getCompiledLoads(CompiledDistributedLoad.class)) {
			final double d = compiledDistributedLoad.getAbsoluteQ();
			if (d > max) {
				max = d;
			}
		}
		// Earth pressure diagram
		if (aProject.getCurrentStage() != null && aProject.getCurrentStage().getCurrentSituation() != null
				&& aProject.getCurrentStage().getCurrentSituation().getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE
				&& aProject.getCurrentStage().getCurrentSituation().getStabilityResultManager().areResultsLoaded()) {
			for (final Leg leg : aProject.getCurrentStage().getCurrentSituation().getStabilityResultManager().getLegs()) {
				// Whether the smoothed or the raw soil pressure is compared follows what the
				// diagram currently draws.
				double d = Tools.max(new double[]{
						aProject.getCurrentStage().getCurrentSituation().isDiagramSmoothed() ? Math.abs(leg.getTopSmoothedSoilPressure()) : Math.abs(leg.getTopRawSoilPressure()),
						aProject.getCurrentStage().getCurrentSituation().isDiagramSmoothed() ? Math.abs(leg.getBottomSmoothedSoilPressure()) : Math.abs(leg.getBottomRawSoilPressure())});
				if (d > max) {
					max = d;
				}
				d = Tools.max(new double[]{Math.abs(leg.getTopWaterPressure()),
					Math.abs(leg.getBottomWaterPressure())});
				if (d > max) {
					max = d;
				}
			}
		}
		// Earth pressure diagram - Wall calculation
		final ReadOnlyStage currentStage = aProject.getCurrentStage();
		final ReadOnlySituation currentSituation = currentStage == null ? null : currentStage.getCurrentSituation();
		final boolean wallPossible = (aProject.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION);
		// The passive and downstream diagrams below are only added when passive earth pressure is
		// enabled for the situation.
		final boolean wallCalculation = wallPossible && currentSituation != null ? currentSituation.getWallStabilityCalculationType().isWallCalculation() : false;
		if (wallCalculation && currentSituation.getSelectedWall() != null) {
			final List2<ReadOnlyWallEarthPressureDiagram> diagrams = new SmartList<>();
			diagrams.add(currentSituation.getWallActiveEarthPressureDiagramForAction(null));
			if (currentSituation.isWallPassiveEarthPressureEnabled()) {
				diagrams.add(currentSituation.getWallPassiveEarthPressureDiagramForAction(null));
			}
			// Water pressure diagrams are skipped when there is no hydraulic condition or when
			// hydraulic data are given along the failure surface.
			if (currentStage.getHydraulicConditionType() != HydraulicConditionType.NOTHING && currentStage.getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
				diagrams.add(new UpstreamWaterPressureDiagram(currentSituation));
				if (currentSituation.isWallPassiveEarthPressureEnabled()) {
					diagrams.add(new DownstreamWaterPressureDiagram(currentSituation));
				}
				diagrams.add(new BaseWaterPressureDiagram(currentSituation));
			}
			for (final ReadOnlyWallAction theAction : currentSituation.getWallActions().stream().filter(anAction -> {
				// An action keeps its diagram only if the load it names is enabled in the stage,
				// looked up first as an ungrouped load and then as a load group; an action naming
				// neither is dropped.
				final CompiledLoad load = currentStage.getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
				if (load != null) {
					return currentStage.isLoadEnabled(load.getSignature());
				} else {
					final ReadOnlyLoadGroup group = currentStage.getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(anAction.getLoad())).findAny().orElse(null);
					if (group != null) {
						return currentStage.isLoadEnabled(group.getSignature());
					} else {
						return false;
					}
				}
			}).filter(ReadOnlyWallAction::isEnabled).filter(anAction -> new WallRelativeLocationCalculator(anAction).compute().isUpstream()).toArray(ReadOnlyWallAction[]::new)) {
				diagrams.add(currentSituation.getWallActiveEarthPressureDiagramForAction(theAction));
			}
			if (currentSituation.isWallPassiveEarthPressureEnabled()) {
				for (final ReadOnlyWallAction theAction : currentSituation.getWallActions().stream().filter(anAction -> {
					final CompiledLoad load = currentStage.getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
					if (load != null) {
						return currentStage.isLoadEnabled(load.getSignature());
					} else {
						final ReadOnlyLoadGroup group = currentStage.getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(anAction.getLoad())).findAny().orElse(null);
						if (group != null) {
							return currentStage.isLoadEnabled(group.getSignature());
						} else {
							return false;
						}
					}
				}).filter(ReadOnlyWallAction::isEnabled).filter(anAction -> new WallRelativeLocationCalculator(anAction).compute().isDownstream()).toArray(ReadOnlyWallAction[]::new)) {
					diagrams.add(currentSituation.getWallPassiveEarthPressureDiagramForAction(theAction));
				}
			}
			for (final ReadOnlyWallEarthPressureDiagram diagram : diagrams) {
				// Diagrams may be null, so they are skipped.
				if (diagram != null) {
					for (int i = 0; i < diagram.getLegCount(); i++) {
						double d = Math.abs(diagram.getTopQ(i));
						if (d > max) {
							max = d;
						}
						d = Math.abs(diagram.getBottomQ(i));
						if (d > max) {
							max = d;
						}
					}
				}
			}
		}
		// Callers divide by this value to scale arrows, so an all-zero project returns 1 to avoid
		// division by zero.
		if (max == 0) {
			max = 1;
		}
		return max;
	}

	/**
	 * Returns surrounding box of aDistributedLoad
	 */
	public static GraphicalBounds getGraphicalBounds(final CompiledDistributedLoad aDistributedLoad, final PaintInfo paintInfo) {
		// A disabled load, or the disabled group it belongs to, gets empty bounds so it is neither
		// drawn nor hit.
		if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null && !ProjectUtils.getProject().getCurrentStage().isLoadEnabled(aDistributedLoad.getGroup() == null ? aDistributedLoad.getSignature() : aDistributedLoad.getGroup().getSignature())) {
			return new DefaultGraphicalBounds(true);
		}
		// The box covers both end legs: point 1 to its tail and point 2 to its tail.
		return new DefaultGraphicalBounds(true).setAsUnionWithLine(aDistributedLoad.getPoint1(), aDistributedLoad.getRightTailPoint(paintInfo)).setAsUnionWithLine(aDistributedLoad.getPoint2(), aDistributedLoad.getLeftTailPoint(paintInfo));
	}

	/**
	 * Gives the selection bounds of the distributed load for the given selection type.
	 */
	public static SelectionBounds getSelectionBounds(final CompiledDistributedLoad aDistributedLoad, final PaintInfo paintInfo, final DistributedLoadSelectionType selectionType) {
		if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null && !ProjectUtils.getProject().getCurrentStage().isLoadEnabled(aDistributedLoad.getGroup() == null ? aDistributedLoad.getSignature() : aDistributedLoad.getGroup().getSignature())) {
			return new NullSelectionBounds();
		}
		final double zoomFactor = paintInfo.getZoomFactor();
		final Point2D[] headPoints = new Point2D[getLegCount(aDistributedLoad, paintInfo)];
		final Point2D[] tailPoints = new Point2D[headPoints.length];
		// The pick radius is a fixed screen step turned into model units, so it shrinks as the
		// zoom grows.
		final double radius = ProjectUtils.getProject().getSnapToGeometryStep() / zoomFactor;
		final double maxAbsQ = getMaximumAbsoluteDistributedQ();
		final double realAngleToUse;
		if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
			// Only the yield design method uses the load's own angle; other methods draw the legs
			// at 90 degrees.
			realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign() ? aDistributedLoad.getAngle() : 90;
		} else {
			realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod().isYieldDesign() ? aDistributedLoad.getAngle() : 90;
		}
		final double realQ1 = aDistributedLoad.getQ1();
		final double realQ2 = aDistributedLoad.getQ2();
		SelectionBounds leftHeadBounds = null;
		SelectionBounds rightHeadBounds = null;
		SelectionBounds leftTailBounds = null;
		SelectionBounds rightTailBounds = null;
		for (int i = 0; i < headPoints.length; i++) {
			// The factor runs from 0 at point 1 to 1 at point 2; with 3 legs it takes the values
			// 0, 0.5 and 1.
			final double factor = i / (double) (headPoints.length - 1);
			final double inverseFactor = 1 - factor;
			// Intensity is linearly interpolated and normalised by the largest absolute Q, so the
			// longest leg is the configured pixel length.
			final double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
			headPoints[i] = new Point2D.Double(aDistributedLoad.getPoint1X() * inverseFactor + aDistributedLoad.getPoint2X() * factor, aDistributedLoad.getPoint1Y() * inverseFactor + aDistributedLoad.getPoint2Y() * factor);
			tailPoints[i] = new Point2D.Double(headPoints[i].getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.cos(realAngleToUse * Math.PI / 180), headPoints[i].getY() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.sin(realAngleToUse * Math.PI / 180));
		}
		// Each end bound is built for the whole load and for its own JUST_THE_ selection type, and
		// stays null otherwise.
		if (selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_TAIL && selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL) {
			leftHeadBounds = new RoundSelectionBounds(headPoints[0], radius);
		}
		if (selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_TAIL && selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL) {
			rightHeadBounds = new RoundSelectionBounds(headPoints[headPoints.length - 1], radius);
		}
		if (selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL) {
			leftTailBounds = new RoundSelectionBounds(tailPoints[0], radius);
		}
		if (selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD && selectionType != DistributedLoadSelectionType.JUST_THE_LEFT_TAIL) {
			rightTailBounds = new RoundSelectionBounds(tailPoints[tailPoints.length - 1], radius);
		}
		if (selectionType == DistributedLoadSelectionType.JUST_THE_LEFT_HEAD) {
			return leftHeadBounds;
		}
		if (selectionType == DistributedLoadSelectionType.JUST_THE_RIGHT_HEAD) {
			return rightHeadBounds;
		}
		if (selectionType == DistributedLoadSelectionType.JUST_THE_LEFT_TAIL) {
			return leftTailBounds;
		}
		if (selectionType == DistributedLoadSelectionType.JUST_THE_RIGHT_TAIL) {
			return rightTailBounds;
		}
		// Leg
		final SelectionBounds[] legBoundsArray = new SelectionBounds[headPoints.length];
		for (int i = 0; i < headPoints.length; i++) {
			legBoundsArray[i] = new SegmentSelectionBounds(headPoints[i], tailPoints[i], radius);
		}
		// The whole load is hit by the tail line, any leg or any of the four end circles.
		return new CompoundSelectionBounds(new SegmentSelectionBounds(tailPoints[0], tailPoints[tailPoints.length - 1], radius), new CompoundSelectionBounds(legBoundsArray), leftHeadBounds, rightHeadBounds, leftTailBounds, rightTailBounds);
	}
}
