package evrilio.talren.gui.painter.result;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * One leg of a calculated pressure diagram presented as a distributed load from its top point (Q1)
 * to its bottom point (Q2), at the leg inclination, so it can be drawn like other loads. It has no
 * group, signature or segment, and it cannot be selected. The subclasses read the points, pressures,
 * inclination and name of their leg.
 */
abstract class AbstractLegDistributedLoad implements CompiledDistributedLoad {

	@Override
	public Point2D getPoint1() {
		return new Point2D.Double(getPoint1X(), getPoint1Y());
	}

	@Override
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		return getTailPoint(getPoint1X(), getPoint1Y(), getQ1(), paintInfo);
	}

	@Override
	public Point2D getPoint2() {
		return new Point2D.Double(getPoint2X(), getPoint2Y());
	}

	@Override
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		return getTailPoint(getPoint2X(), getPoint2Y(), getQ2(), paintInfo);
	}

	@Override
	public double getAbsoluteQ() {
		// The larger magnitude of the two ends, whatever their signs: Q1 = -30 and Q2 = 20 give
		// 30.
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}

	/**
	 * Tail of the leg drawn at a point, scaled like every distributed load of the project.
	 */
	private Point2D getTailPoint(double x, double y, double q, PaintInfo paintInfo) {
		// Scaled against the largest distributed load of the project: pixel length 50, zoom 2, q
		// 20 and a maximum of 40 give 12.5 model units, 25 pixels. A negative q puts the tail on
		// the other side of the point.
		double length = ProjectUtils.getProject().getDistributedLoadPixelLength() / paintInfo.getZoomFactor()
				* q / DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
		// The angle is in degrees. The tail stays in model orientation, Y up, and the painter
		// flips it.
		return new Point2D.Double(x + length * Math.cos(getAngle() * Math.PI / 180.),
				y + length * Math.sin(getAngle() * Math.PI / 180.));
	}

	/**
	 * The leg lies on no segment of the project.
	 */
	@Override
	public GenericSegment<? extends GenericPoint> getSegment() {
		// Null for the segment, the signature and the group alike: the leg belongs to no project
		// object.
		return null;
	}

	@Override
	public LoadSignature getSignature() {
		return null;
	}

	@Override
	public ReadOnlyLoadGroup getGroup() {
		return null;
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The leg can never be picked in the view.
		return new NullSelectionBounds();
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	@Override
	public String getActivableName() {
		return getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("charge_repartie");
	}
}
