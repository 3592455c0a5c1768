package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Finds on which side of the selected wall of its situation a wall action lies: upstream when all
 * the application points of its load (or of the loads of its group) lie upstream of the upstream
 * end of the wall base, downstream when they all lie downstream of its downstream end. An action
 * with no load, no selected wall, or loads on the wall or on both sides is undetermined.
 */
public class WallRelativeLocationCalculator {

	/**
	 * Tolerance on abscissae, so that a load starting right at a base end lies on its side
	 */
	private static final double TOLERANCE = 1E-6;

	private final ReadOnlyWallAction action;

	public WallRelativeLocationCalculator(ReadOnlyWallAction action) {
		this.action = action;
	}

	public WallRelativeLocation compute() {
		ReadOnlySituation situation = action.getSituation();
		if (situation == null || action.getLoad() == null || situation.getSelectedWall() == null) {
			return WallRelativeLocation.UNDETERMINED;
		}
		List2<Point2D> points = new SmartList<>();
		for (CompiledLoad load : situation.getStage().getProject().getCompiledLoads()) {
			// A load in a group is matched through its group's signature, so every member of the
			// group adds its points.
			LoadSignature signature = load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature();
			if (signature == null || !signature.equals(action.getLoad())) {
				continue;
			}
			// Other compiled load kinds add no point. An action matched only by such loads stays
			// undetermined.
			if (load instanceof CompiledDistributedLoad) {
				points.add(((CompiledDistributedLoad) load).getPoint1());
				points.add(((CompiledDistributedLoad) load).getPoint2());
			} else if (load instanceof CompiledLinearLoad) {
				points.add(((CompiledLinearLoad) load).getPoint());
			} else if (load instanceof CompiledMoment) {
				points.add(((CompiledMoment) load).getPoint());
			}
		}
		if (points.isEmpty()) {
			return WallRelativeLocation.UNDETERMINED;
		}
		ReadOnlyWall wall = situation.getSelectedWall();
		Line2D baseLine = wall.getWallType().getAutomaticallyDeterminedBaseLine(wall);
		// Taking the min and max makes the test independent of the base line's direction.
		double upstreamX = Math.min(baseLine.getX1(), baseLine.getX2());
		double downstreamX = Math.max(baseLine.getX1(), baseLine.getX2());
		// Upstream is tested first, so with a base of near zero width a point at the base end is
		// found upstream.
		if (points.stream().allMatch(point -> point.getX() <= upstreamX + TOLERANCE)) {
			return WallRelativeLocation.UPSTREAM;
		}
		if (points.stream().allMatch(point -> point.getX() >= downstreamX - TOLERANCE)) {
			return WallRelativeLocation.DOWNSTREAM;
		}
		return WallRelativeLocation.UNDETERMINED;
	}
}
