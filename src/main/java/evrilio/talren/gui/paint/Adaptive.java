/*
 * Paint objects reporting the zoom bounds used to scale them.
 */
package evrilio.talren.gui.paint;

public interface Adaptive {
	ZoomBound[] getZoomBounds();
}
