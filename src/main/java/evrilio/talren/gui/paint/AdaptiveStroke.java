/*
 * BasicStroke whose width is divided by the zoom factor after applyZoomBounds, so lines keep their
 * screen thickness; dash lengths can be divided the same way.
 */
package evrilio.talren.gui.paint;

import java.awt.BasicStroke;

import evrilio.talren.business.paintinfo.PaintInfo;

public class AdaptiveStroke extends BasicStroke implements Adaptive {
	private final ZoomBound[] zoomBounds;
	public AdaptiveStroke(PaintInfo paintInfo, ZoomBound... zoomBounds) {
		// Default width is 1.
		this(1f, paintInfo, zoomBounds);
	}
	public AdaptiveStroke(float width, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		// Width 2 at a factor of 4 gives 0.5; these constructors read paintInfo directly, so it
		// must not be null.
		super(width / ZoomBound.applyZoomBounds((float)paintInfo.getZoomFactor(), zoomBounds));
		this.zoomBounds = zoomBounds;
	}
	public AdaptiveStroke(float width, int cap, int join, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		super(width / ZoomBound.applyZoomBounds((float)paintInfo.getZoomFactor(), zoomBounds), cap, join);
		this.zoomBounds = zoomBounds;
	}
	public AdaptiveStroke(float width, int cap, int join, float miterlimit, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		super(width / ZoomBound.applyZoomBounds((float)paintInfo.getZoomFactor(), zoomBounds), cap, join, miterlimit);
		this.zoomBounds = zoomBounds;
	}
	public AdaptiveStroke(float width, int cap, int join, float miterlimit, float dash[], float dash_phase, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		this(width, cap, join, miterlimit, dash, dash_phase, false, paintInfo, zoomBounds);
	}
	public AdaptiveStroke(float width, int cap, int join, float miterlimit, float dash[], float dash_phase, boolean adaptDash, PaintInfo paintInfo, ZoomBound... zoomBounds) {
		// Only this constructor treats a null paintInfo as zoom 1; dash lengths use the raw zoom
		// factor, not the applyZoomBounds result.
		super(
			width / ZoomBound.applyZoomBounds(paintInfo == null ? 1f : (float)paintInfo.getZoomFactor(), zoomBounds),
			cap, join, miterlimit,
			adaptDash ? adaptDash(dash, paintInfo == null ? 1f : (float)paintInfo.getZoomFactor()) : dash,
			dash_phase);
		this.zoomBounds = zoomBounds;
	}
	@Override
	public ZoomBound[] getZoomBounds() {
		return zoomBounds;
	}
	/**
	 * Copies into a new array, so the caller's array is untouched; {4, 2} at zoom 2 gives {2, 1}.
	 * dash must be non-null here.
	 */
	private static float[] adaptDash(float[] dash, float zoomFactor) {
		float[] dash2 = new float[dash.length];
		for (int i = 0; i < dash2.length; i++) {
			dash2[i] = dash[i] / zoomFactor;
		}
		return dash2;
	}
}
