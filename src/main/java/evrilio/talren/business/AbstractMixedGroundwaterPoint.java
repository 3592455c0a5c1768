package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.Tools;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Base class for mixed groundwater points.<br>
 * The mixed groundwater point is held by a Stage.
 */
public abstract class AbstractMixedGroundwaterPoint extends AbstractPoint implements MixedGroundwaterPoint {
	protected final Stage stage;

	/**
	 * @param stage
	 *            could be null for calculation only
	 */
	protected AbstractMixedGroundwaterPoint(Stage stage) {
		// The stage may be null when the point is used for calculation only.
		this.stage = stage;
	}

	/**
	 * @param stage
	 *            could be null for calculation only
	 * @param x
	 * @param y
	 */
	protected AbstractMixedGroundwaterPoint(Stage stage, double x, double y) {
		super(x, y);
		this.stage = stage;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	/**
	 * Goes through setLocation(double, double), so truncation and change notification apply.
	 */
	public void setLocation(Vertex vertex) {
		setLocation(vertex.getX(), vertex.getY());
	}

	/**
	 * {@inheritDoc}<br>
	 * Only {@link Stage} is notified.
	 */
	@Override
	protected Modifiable getModifiableToNotify() {
		// Notifications go to the stage; with a null stage, moving the point would fail here.
		return stage;
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return new DefaultGraphicalBounds(true);
	}

	/**
	 * {@inheritDoc}<br>
	 * Note: snap to geometry step is used to calculate selection bounds.
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The pick radius is the snap step divided by the zoom factor, so it keeps the same size
		// on screen; it requires a non-null stage.
		return new RoundSelectionBounds(new Point2D.Double(x, y),
				stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
	}

	/**
	 * @return a String of this mixed groundwater point coordinates
	 */
	@Override
	public String getPaintName() {
		return "(x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_00) + " y="
				+ Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
	}

	@Override
	public Point2D getPoint2D() {
		// The point itself is returned, not a copy, unlike getLocation.
		return this;
	}
}
