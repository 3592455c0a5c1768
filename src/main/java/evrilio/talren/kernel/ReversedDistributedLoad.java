/*
 * Presents an existing distributed load with its two ends swapped, reading through to the base
 * load on each call. Point 1, its coordinates, Q1 and the left tail come from the base load's
 * point 2, Q2 and right tail, and the reverse; the other getters are delegated unchanged. Example:
 * a base load from (0,0) with Q1 10 to (5,0) with Q2 20 is reported from (5,0) with Q1 20 to (0,0)
 * with Q2 10.
 */
package evrilio.talren.kernel;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class ReversedDistributedLoad implements CompiledDistributedLoad {

	private final CompiledDistributedLoad baseDistributedLoad;

	public ReversedDistributedLoad(CompiledDistributedLoad baseDistributedLoad) {
		this.baseDistributedLoad = baseDistributedLoad;
	}

	@Override
	public Point2D getPoint1() {
		return baseDistributedLoad.getPoint2();
	}

	@Override
	public double getPoint1X() {
		return baseDistributedLoad.getPoint2X();
	}

	@Override
	public double getPoint1Y() {
		return baseDistributedLoad.getPoint2Y();
	}

	@Override
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		return baseDistributedLoad.getRightTailPoint(paintInfo);
	}

	@Override
	public double getQ1() {
		return baseDistributedLoad.getQ2();
	}

	@Override
	public Point2D getPoint2() {
		return baseDistributedLoad.getPoint1();
	}

	@Override
	public double getPoint2X() {
		return baseDistributedLoad.getPoint1X();
	}

	@Override
	public double getPoint2Y() {
		return baseDistributedLoad.getPoint1Y();
	}

	@Override
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		return baseDistributedLoad.getLeftTailPoint(paintInfo);
	}

	@Override
	public double getQ2() {
		return baseDistributedLoad.getQ1();
	}

	/**
	 * Absolute intensity, angle, signature, group, bounds and names are passed through as they
	 * are, not swapped.
	 */
	@Override
	public double getAbsoluteQ() {
		return baseDistributedLoad.getAbsoluteQ();
	}

	@Override
	public double getAngle() {
		return baseDistributedLoad.getAngle();
	}

	@Override
	public LoadSignature getSignature() {
		return baseDistributedLoad.getSignature();
	}

	@Override
	public ReadOnlyLoadGroup getGroup() {
		return baseDistributedLoad.getGroup();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return baseDistributedLoad.getGraphicalBounds(paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return baseDistributedLoad.getSelectionBounds(paintInfo);
	}

	@Override
	public String getPaintName() {
		return baseDistributedLoad.getPaintName();
	}

	@Override
	public String getActivableName() {
		return baseDistributedLoad.getActivableName();
	}

	@Override
	public String getName() {
		return baseDistributedLoad.getName();
	}

	@Override
	public String getClassName() {
		return baseDistributedLoad.getClassName();
	}

	@Override
	public GenericSegment<? extends GenericPoint> getSegment() {
		return baseDistributedLoad.getSegment();
	}

	/**
	 * Also swapped: a temporary point 1 on the reversed load becomes the base load's temporary
	 * point 2. Only a RealDistributedLoad base accepts it; for any other base the call does
	 * nothing.
	 */
	public void setTemporaryPoint1(Point2D temporaryPoint1) {
		if(baseDistributedLoad instanceof RealDistributedLoad) {
			((RealDistributedLoad) baseDistributedLoad).setTemporaryPoint2(temporaryPoint1);
		}
	}

	/**
	 * Mirror of setTemporaryPoint1, storing into the base load's temporary point 1 under the same
	 * RealDistributedLoad condition.
	 */
	public void setTemporaryPoint2(Point2D temporaryPoint2) {
		if(baseDistributedLoad instanceof RealDistributedLoad) {
			((RealDistributedLoad) baseDistributedLoad).setTemporaryPoint1(temporaryPoint2);
		}
	}
}
