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
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Presents one leg of a calculated earth pressure diagram as a distributed load from its top point
 * (Q1) to its bottom point (Q2), so it can be drawn like other loads. The soil pressure is the
 * smoothed or the raw one, as the situation shows its diagram. It has no group, signature or
 * segment, and it cannot be selected.
 */
public class EarthPressureDistributedLoad implements CompiledDistributedLoad {

	private final StabilityResultManager stabilityResultManager;

	private final Leg leg;

	private final EarthPressureDistributedLoadPressureSource pressureSource;

	public EarthPressureDistributedLoad(StabilityResultManager stabilityResultManager, Leg leg,
			EarthPressureDistributedLoadPressureSource pressureSource) {
		this.stabilityResultManager = stabilityResultManager;
		this.leg = leg;
		this.pressureSource = pressureSource;
	}

	private boolean isSmoothed() {
		return stabilityResultManager.getSituation().isDiagramSmoothed();
	}

	@Override
	public Point2D getPoint1() {
		return new Point2D.Double(getPoint1X(), getPoint1Y());
	}

	@Override
	public double getPoint1X() {
		return leg.getTopPoint().getX();
	}

	@Override
	public double getPoint1Y() {
		return leg.getTopPoint().getY();
	}

	@Override
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		return getTailPoint(getPoint1X(), getPoint1Y(), getQ1(), paintInfo);
	}

	@Override
	public double getQ1() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getTopWaterPressure();
		}
		return isSmoothed() ? leg.getTopSmoothedSoilPressure() : leg.getTopRawSoilPressure();
	}

	@Override
	public Point2D getPoint2() {
		return new Point2D.Double(getPoint2X(), getPoint2Y());
	}

	@Override
	public double getPoint2X() {
		return leg.getBottomPoint().getX();
	}

	@Override
	public double getPoint2Y() {
		return leg.getBottomPoint().getY();
	}

	@Override
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		return getTailPoint(getPoint2X(), getPoint2Y(), getQ2(), paintInfo);
	}

	@Override
	public double getQ2() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getBottomWaterPressure();
		}
		return isSmoothed() ? leg.getBottomSmoothedSoilPressure() : leg.getBottomRawSoilPressure();
	}

	@Override
	public double getAbsoluteQ() {
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}

	/**
	 * The inclination of the leg, in degrees: the pressure acts toward the leg from this direction.
	 */
	@Override
	public double getAngle() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getWaterInclination();
		}
		return isSmoothed() ? leg.getSmoothedSoilInclination() : leg.getRawSoilInclination();
	}

	/**
	 * Tail of the leg drawn at a point, scaled like every distributed load of the project.
	 */
	private Point2D getTailPoint(double x, double y, double q, PaintInfo paintInfo) {
		double length = ProjectUtils.getProject().getDistributedLoadPixelLength() / paintInfo.getZoomFactor()
				* q / DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
		return new Point2D.Double(x + length * Math.cos(getAngle() * Math.PI / 180.),
				y + length * Math.sin(getAngle() * Math.PI / 180.));
	}

	/**
	 * The leg lies on no segment of the project.
	 */
	@Override
	public GenericSegment<? extends GenericPoint> getSegment() {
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

	/**
	 * The soil pressure is named after the soil layer of the leg; the water pressure has no name.
	 */
	@Override
	public String getName() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER || leg.getSoilLayer() == null) {
			return "";
		}
		return leg.getSoilLayer().getName();
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("charge_repartie");
	}
}
