package evrilio.talren.gui.undo.component;

import java.awt.Graphics2D;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Extension drawn over a component and fed its mouse events.
 */
public interface ComponentPlugin extends MouseListener, MouseMotionListener {

  /**
   * This will be called when the containing object is painted. The plugin must
   * draw onto the given graphics object.
   *
   * @param graphics2D graphics to be used for drawing.
   */
  public void paintPlugin(Graphics2D graphics2D);
}
