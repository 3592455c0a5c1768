package evrilio.talren.gui.painter.result;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Presents the resultant of a calculated earth pressure diagram as a linear load applied at its
 * point, at its angle, so it can be drawn like other loads. It has no group, signature or name,
 * and it cannot be selected.
 */
public class EarthPressureResultantLinearLoad implements CompiledLinearLoad {

	/**
	 * Nothing is cached: the point, value and angle are read from the manager on each call, so the
	 * load follows a new calculation.
	 */
	private final StabilityResultManager stabilityResultManager;

	public EarthPressureResultantLinearLoad(StabilityResultManager stabilityResultManager) {
		this.stabilityResultManager = stabilityResultManager;
	}

	@Override
	public Point2D getPoint() {
		return new Point2D.Double(getPointX(), getPointY());
	}

	@Override
	public double getPointX() {
		return stabilityResultManager.getResultantPoint().getX();
	}

	@Override
	public double getPointY() {
		return stabilityResultManager.getResultantPoint().getY();
	}

	/**
	 * The arrow is scaled like the other linear loads: a load equal to the largest one spans the
	 * project's pixel length at any zoom.
	 */
	@Override
	public Point2D getTailPoint(PaintInfo paintInfo) {
		// Scaled against the largest linear load of the project: pixel length 60, zoom 1.5, Q 100
		// and a maximum of 200 give 20 model units, 30 pixels. A negative Q puts the tail on the
		// other side of the point.
		double length = ProjectUtils.getProject().getLinearLoadPixelLength() / paintInfo.getZoomFactor()
				* getQ() / LinearLoadUtils.getMaximumAbsoluteLinearQ();
		// The angle is in degrees, and the tail stays in model orientation, Y up.
		return new Point2D.Double(getPointX() + length * Math.cos(getAngle() * Math.PI / 180.),
				getPointY() + length * Math.sin(getAngle() * Math.PI / 180.));
	}

	@Override
	public double getQ() {
		return stabilityResultManager.getResultantValue();
	}

	/**
	 * A resultant is a single force, so it has no spread base or angle.
	 */
	@Override
	public double getSpreadBaseWidth() {
		return 0;
	}

	@Override
	public double getSpreadAngle() {
		return 0;
	}

	@Override
	public double getAbsoluteQ() {
		return Math.abs(getQ());
	}

	@Override
	public double getAngle() {
		return stabilityResultManager.getResultantAngle();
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
		// The bounds cover the whole arrow, from the application point to its tail.
		return new DefaultGraphicalBounds(true).setAsUnionWithLine(getPoint(), getTailPoint(paintInfo));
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

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("charge_lineaire");
	}
}
