package evrilio.talren.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.Tools;

/**
 * A scroll bar that handles a view of a component.
 */
public class VerticalScrollBar extends ScrollBar {

  /** The position of the bottom of the current view in this scroll bar. */
  private double bottomPosition;

  /** The position of the top of the current view in this scroll bar. */
  private double topPosition;

  /** Creates a vertical scroll bar. */
  public VerticalScrollBar() {
    setMinimumSize(new Dimension(16, 0));
    setMaximumSize(new Dimension(16, 10000));
    setPreferredSize(new Dimension(16, 500));
    // NaN positions mean there is no view, and in that state the bar is neither drawn nor
    // draggable.
    this.bottomPosition = Double.NaN;
    this.topPosition = Double.NaN;

    MouseAdapter mouseListener = new MouseAdapter() {

      /** The mouse position when last updating the view. */
      private int lastMousePosition = 0;

      @Override
      public synchronized void mouseDragged(MouseEvent e) {
        if (VerticalScrollBar.this.mousePositionWhenStartingDrag == Integer.MIN_VALUE
                || !VerticalScrollBar.this.isEnabled()) {
          return;
        }
        int increment = e.getY() - lastMousePosition;
        // The drag is converted into a fraction of the usable height, which is the height minus
        // the 2-pixel margin at each end. For example, on a 504-pixel bar a 50-pixel drag moves
        // the positions by 0.1.
        double doubleIncrement = (double) increment / (VerticalScrollBar.this.getHeight() - 4);
        // Positions grow upward while mouse y grows downward, so a downward drag decreases both
        // positions. Neither position is clamped here.
        VerticalScrollBar.this.bottomPosition -= doubleIncrement;
        VerticalScrollBar.this.topPosition -= doubleIncrement;
        // Every registered ChangeListener gets a fresh event on each drag step.
        for (ChangeListener changeListener : VerticalScrollBar.this.eventListenerList.getListeners(ChangeListener.class)) {
          changeListener.stateChanged(new ChangeEvent(VerticalScrollBar.this));
        }
        lastMousePosition = e.getY();
        VerticalScrollBar.this.repaint();
      }

      @Override
      public void mousePressed(MouseEvent e) {
        // Presses on a disabled bar or one without positions are ignored, so the drag start stays
        // at Integer.MIN_VALUE.
        if (!VerticalScrollBar.this.isEnabled() || Double.isNaN(VerticalScrollBar.this.bottomPosition)
                || Double.isNaN(VerticalScrollBar.this.topPosition)) {
          return;
        }
        VerticalScrollBar.this.mousePositionWhenStartingDrag = e.getY();
        lastMousePosition = VerticalScrollBar.this.mousePositionWhenStartingDrag;
        VerticalScrollBar.this.repaint();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Integer.MIN_VALUE marks that no drag is in progress, and painting uses it to choose the
        // unselected color.
        VerticalScrollBar.this.mousePositionWhenStartingDrag = Integer.MIN_VALUE;
        lastMousePosition = 0;
        VerticalScrollBar.this.repaint();
      }

    };

    addMouseListener(mouseListener);
    addMouseMotionListener(mouseListener);
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

    // No drawing if not enabled or no positions defined:
    if (!isEnabled() || Double.isNaN(bottomPosition) || Double.isNaN(topPosition)) {
      return;
    }

    // The bar is kept 2 pixels away from both ends:
    double topX = 2 + (1d - topPosition) * (getHeight() - 4);
    if (topX < 2) {
      topX = 2;
    } else if (topX > getHeight() - 2) {
      topX = getHeight() - 2;
    }
    double bottomX = 2 + (1d - bottomPosition)
            * (getHeight() - 4);
    if (bottomX < 2) {
      bottomX = 2;
    } else if (bottomX > getHeight() - 2) {
      bottomX = getHeight() - 2;
    }

    // The rectangle must be kept visible:
    if (bottomX - topX < 3) {
      if (topX == 2) {
        bottomX = topX + 3;
      } else if (bottomX == getHeight() - 2) {
        topX = bottomX - 3;
      } else {
        double center = (topX + bottomX) / 2;
        topX = center - 1.5;
        bottomX = center + 1.5;
        if (topX <= 2) {
          topX = 2;
          bottomX = topX + 3;
        } else if (bottomX >= getHeight() - 2) {
          bottomX = getHeight() - 2;
          topX = bottomX - 3;
        }
      }
    }

    // The thumb is drawn offset by half a pixel with rounded corners 6 by 9.
    RoundRectangle2D rectangle = new RoundRectangle2D.Double(1.5, topX - 0.5,
            getWidth() - 4 + 1d, bottomX - topX, 6, 9);

    Color barColor = mousePositionWhenStartingDrag > Integer.MIN_VALUE ? SELECTED_BAR_COLOR
            : BAR_COLOR;

    // Draw the rectangle:
    g2d.setPaint(new GradientPaint(new Point2D.Double(rectangle.getMinX(), rectangle.getMinY()),
            Tools.darkenOrLightenColor(barColor, 0.07f), new Point2D.Double(rectangle.getMaxX(),
                    rectangle.getMaxY()), Tools.darkenOrLightenColor(barColor, -0.07f)));
    g2d.fill(rectangle);
    g2d.setColor(Color.GRAY);
    g2d.setStroke(new BasicStroke());
    g2d.draw(rectangle);
  }

  /**
   * The position of the bottom of the current view in this scroll bar.
   * 
   * @return A position between 0 and 1.
   */
  public double getBottomPosition() {
    return bottomPosition;
  }

  /**
   * The position of the bottom of the current view in this scroll bar.
   * 
   * @param bottomPosition
   *          A position between 0 and 1.
   */
  private void setBottomPosition(double bottomPosition) {
    this.bottomPosition = bottomPosition;
  }

  /**
   * The position of the top of the current view in this scroll bar.
   * 
   * @return A position between 0 and 1.
   */
  public double getTopPosition() {
    return topPosition;
  }

  /**
   * The position of the top of the current view in this scroll bar.
   * 
   * @param topPosition
   *          A position between 0 and 1.
   */
  private void setTopPosition(double topPosition) {
    this.topPosition = topPosition;
  }

  /**
   * Sets the positions at once.
   * 
   * @param bottomPosition
   *          A position between 0 and 1.
   * @param topPosition
   *          A position between 0 and 1.
   */
  public void setBottomAndTopPositions(double bottomPosition, double topPosition) {
    this.bottomPosition = bottomPosition;
    this.topPosition = topPosition;
  }

  /**
   * Disables the positions of this scroll bar: the bar is hidden from view.
   */
  private void disablePositions() {
    this.bottomPosition = Double.NaN;
    this.topPosition = Double.NaN;
  }

}
