/*
 * Read-only data for one tool call. ToolContextBuilder fills only the fields that its chosen build
 * method needs, and the rest return null, or 0 for wheel rotation.
 */
package evrilio.talren.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.paintinfo.PaintInfo;

public interface ToolContext< P extends Paintable > {
   
   ComboPoint getPoint();
   
   ComboPoint getInitialPoint();
   
   ComboPoint getCurrentPoint();
   
   ComboPoint getFinalPoint();
   
   int getWheelRotation();
   
   KeyEvent getKeyEvent();
   
   SelectionSource getSelectionSource();

   Graphics2D getGraphics2D();
   
   P getSelectedPaintable();
   
   P getPreviouslySelectedPaintable();
   
   PaintInfo getPaintInfo();
   
}
