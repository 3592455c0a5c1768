package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Virtual anchor
 * 
 */
public abstract class VirtualAnchor extends VirtualReinforcement<VirtualAnchor, AnchorFamily> //
		implements CompiledAnchor
{
	/**
	 * Simple constructor
	 * 
	 * @param index
	 *            index
	 */
	protected VirtualAnchor(final int index)
	{
		super(index);
	}

	/**
	 * Get the selection bounds of this
	 * {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 * 
	 * @return a {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 */
	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo)
	{
		return AnchorUtils.getSelectionBounds(this, paintInfo, AnchorSelectionType.ALL_THE_ANCHOR);
	}
	
	/**
	 * Get the selection bounds of this
	 * {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 * 
	 * @param selectionType the required type of selection bounds
	 * @return a {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 */
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final AnchorSelectionType selectionType)
	{
		return AnchorUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	/**
	 * Get the head selection bounds of this
	 * {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 * 
	 * @return a {@link evrilio.talren.business.selectionbounds.SelectionBounds}
	 */
	@Override
	public SelectionBounds getHeadSelectionBounds(final PaintInfo paintInfo)
	{
		return getSelectionBounds(paintInfo, AnchorSelectionType.JUST_THE_HEAD);
	}

	/**
	 * @return "Tirant de famille"
	 */
	@Override
	public String getClassName()
	{
		return Resource.getLabel("tirant_de_famille");
	}

	/**
	 * @return the tail point of this
	 */
	@Override
	public Point2D getTailPoint()
	{
		// The tail lies along the anchor direction at the sum of both lengths from the head point;
		// the angle is in degrees, so an anchor at 0 degrees with lengths 3 and 5 ends 8 m to the
		// left of the head.
		return new Point2D.Double(getPointX() - (getUngroutedLength() + getGroutedLength()) * Math.cos(getAngle() / 180.0 * Math.PI), //
				getPointY() - (getUngroutedLength() + getGroutedLength()) * Math.sin(getAngle() / 180.0 * Math.PI));
	}
	
	/**
	 * @return the middle point of this
	 */
	@Override
	public Point2D getMiddlePoint()
	{
		// The middle point marks where the ungrouted length ends, measured from the head along the
		// same direction as the tail.
		return new Point2D.Double(
				getPointX() - (getUngroutedLength()) * Math.cos(getAngle() / 180.0 * Math.PI), //
				getPointY() - (getUngroutedLength()) * Math.sin(getAngle() / 180.0 * Math.PI));
	}

}
