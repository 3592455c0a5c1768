package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Abstract virtual representation of a distributed load
 * 
 */
public abstract class VirtualDistributedLoad
		extends VirtualLoad<VirtualDistributedLoad, DistributedLoadFamily>
		implements CompiledDistributedLoad
{

	/**
	 * first temporary point
	 */
	protected Point2D temporaryPoint1 = null;

	/**
	 * second temporary point
	 */
	protected Point2D temporaryPoint2 = null;

	/**
	 * Simple constructor
	 * 
	 * @param index
	 *            the index of the element this represents
	 */
	protected VirtualDistributedLoad(final int index)
	{
		super(index);
	}

	/**
	 * Stored as given; a null clears the temporary point.
	 */
	public void setTemporaryPoint1(final Point2D temporaryPoint1)
	{
		this.temporaryPoint1 = temporaryPoint1;
	}
	
	public void setTemporaryPoint2(final Point2D temporaryPoint2)
	{
		this.temporaryPoint2 = temporaryPoint2;
	}

	/**
	 * Get the {@link GraphicalBounds} of this {@link VirtualDistributedLoad}
	 * 
	 * @param paintInfo
	 *            the {@link PaintInfo} which gives access to the current zoom
	 *            factor
	 * @return its {@link GraphicalBounds}
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo)
	{
		return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	/**
	 * Get the selection bounds of this {@link VirtualDistributedLoad}
	 * 
	 * @param paintInfo
	 *            the {@link PaintInfo} which indicates the current zoom factor
	 * @return its {@link SelectionBounds}
	 */
	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo)
	{
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo,
				DistributedLoadSelectionType.ALL_THE_DISTRIBUTED_LOAD);
	}

	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final DistributedLoadSelectionType selectionType)
	{
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	/**
	 * @return "Surcharge répartie de famille"
	 */
	@Override
	public String getClassName()
	{
		return Resource.getLabel("surcharge_repartie_de_famille");
	}

	/**
	 * @param paintInfo
	 *            the {@link PaintInfo} to compute it
	 * @return the left tail point (useful for drawing the arrow)
	 */
	@Override
	public Point2D getLeftTailPoint(final PaintInfo paintInfo)
	{
		// The arrow length scales with q1 relative to the largest absolute distributed q, in
		// pixels divided by zoom, so the largest load is always drawn at the project pixel length.
		// A maximum of zero divides by zero.
		final double zoomFactor = paintInfo.getZoomFactor();
		final double maxAbsQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
		final double realQ1 = getQ1();
		final double realAngleToUse;
		// The load angle is used only with a yield design calculation method; otherwise arrows are
		// vertical at 90 degrees. Without a current stage and situation, the project default
		// method decides.
		if(getFamily().getProject().getCurrentStage() != null && getFamily().getProject().getCurrentStage().getCurrentSituation() != null)
		{
			realAngleToUse = getFamily().getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
			? getAngle()
			: 90.0;
		}
		else
		{
			realAngleToUse = getFamily().getProject().getDefaultCalculationMethod().isYieldDesign()
			? getAngle()
			: 90.0;
		}
		// With a pixel length of 50, zoom 2, q1 of 10 and a maximum of 20, the tail is 12.5 units
		// from point 1 along the angle.
		return new Point2D.Double(getPoint1X() + getFamily().getProject().getDistributedLoadPixelLength() / zoomFactor * realQ1 / maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0), //
				getPoint1Y() + getFamily().getProject().getDistributedLoadPixelLength() / zoomFactor * realQ1 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	/**
	 * @param paintInfo
	 *            the {@link PaintInfo} to compute it
	 * @return the right tail point (useful for drawing the arrow)
	 */
	@Override
	public Point2D getRightTailPoint(final PaintInfo paintInfo)
	{
		// Mirrors getLeftTailPoint, but starts at point 2 and scales by q2.
		final double zoomFactor = paintInfo.getZoomFactor();
		final double maxAbsQ = DistributedLoadUtils.getMaximumAbsoluteDistributedQ();
		final double realQ2 = getQ2();
		final double realAngleToUse;

		if(getFamily().getProject().getCurrentStage() != null && getFamily().getProject().getCurrentStage().getCurrentSituation() != null)
		{
			realAngleToUse = getFamily().getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
			? getAngle()
			: 90.0;
		}
		else
		{
			realAngleToUse = getFamily().getProject().getDefaultCalculationMethod().isYieldDesign()
			? getAngle()
			: 90.0;
		}
		return new Point2D.Double(getPoint2X() + getFamily().getProject().getDistributedLoadPixelLength() / zoomFactor * realQ2 / maxAbsQ
		* Math.cos(realAngleToUse * Math.PI / 180.0), getPoint2Y() + getFamily().getProject()
		.getDistributedLoadPixelLength() / zoomFactor * realQ2 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	/**
	 * @return the absolute value of distributed q
	 */
	@Override
	public double getAbsoluteQ()
	{
		// The larger magnitude of the two end values; signs are dropped, so -30 and 10 give 30.
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}

	@Override
	public double getPoint1X()
	{
		return getPoint1().getX();
	}

	@Override
	public double getPoint1Y()
	{
		return getPoint1().getY();
	}
	
	@Override
	public double getPoint2X()
	{
		return getPoint2().getX();
	}

	@Override
	public double getPoint2Y()
	{
		return getPoint2().getY();
	}
	
	@Override
	public Segment getSegment()
	{
		// Always null here; callers must not rely on a segment from this load.
		return null;
	}
}
