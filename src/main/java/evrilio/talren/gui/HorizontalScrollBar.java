/*
 * Draws and drags a horizontal thumb whose left and right edges are stored as fractions of the
 * track width. The positions come from setLeftAndRightPositions, and NaN in either one means
 * nothing is painted and presses are ignored. A press records where the drag started. Each drag
 * step shifts both edges by the same fraction and notifies every registered ChangeListener, and a
 * release ends the drag. Painting maps the fractions to pixels inside a 2 px margin on each side,
 * clamps them, and keeps the thumb at least 3 px wide.
 */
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

public class HorizontalScrollBar extends ScrollBar {

    /**
     * Fraction of the track where the thumb starts, 0 at the left margin and 1 at the right, or
     * NaN for no thumb. Drags can push it outside 0 to 1, because only painting clamps it.
     */
    private double leftPosition;
    private double rightPosition;

    public HorizontalScrollBar() {
        super();
        // Minimum and maximum share the 16 px height, so layouts can stretch the bar only
        // horizontally.
        setMinimumSize(new Dimension(0, 16));
        setMaximumSize(new Dimension(10000, 16));
        setPreferredSize(new Dimension(500, 16));
        // Starting as NaN keeps the bar empty and ignores presses until setLeftAndRightPositions
        // is called.
        leftPosition = Double.NaN;
        rightPosition = Double.NaN;
        MouseAdapter mouseListener = new MouseAdapter() {
            //The int value denoting the position of the mouse
            //when the current dragging step was started

            private int lastMousePosition = 0;

            @Override
            public synchronized void mouseDragged(MouseEvent e) {
                // mousePositionWhenStartingDrag, a field of ScrollBar, holds Integer.MIN_VALUE
                // while no drag is in progress. mousePressed sets it only when the bar is enabled
                // and has positions, so drags that begin otherwise are ignored.
                if(mousePositionWhenStartingDrag == Integer.MIN_VALUE) {
                    return;
                }
                //The number of pixels the mouse has been displaced
                //since the last step
                int increment = e.getX() - lastMousePosition;
                //Converting the horizontal increment to
                //a relative (ranging from 0 to 1) increment
                double doubleIncrement = (double)increment/(getWidth() - 4);
                //Increasing the left and right positions
                leftPosition += doubleIncrement;
                // Both edges move by the same amount, so the thumb keeps its length while it
                // slides.
                rightPosition += doubleIncrement;
                //Notify the event listeners
                for(ChangeListener changeListener: eventListenerList.getListeners(ChangeListener.class)) {
                    changeListener.stateChanged(new ChangeEvent(HorizontalScrollBar.this));
                }
                // Storing the current x makes the next step incremental; without it, each event
                // would add the whole displacement since the press again.
                lastMousePosition = e.getX();
                repaint();
            }
            @Override
            public void mousePressed(MouseEvent e) {
                if(isEnabled() && !Double.isNaN(leftPosition) && !Double.isNaN(rightPosition)) {
                    mousePositionWhenStartingDrag = e.getX();
                    lastMousePosition = mousePositionWhenStartingDrag;
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Resetting to Integer.MIN_VALUE ends the drag and switches painting back to
                // BAR_COLOR.
                mousePositionWhenStartingDrag = Integer.MIN_VALUE;
                lastMousePosition = 0;
                repaint();
            }
        };
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        if(isEnabled() && !Double.isNaN(leftPosition) && !Double.isNaN(rightPosition)) {
            //Drawing the bar itself
            double leftX = 2.0 + leftPosition*(getWidth() - 4);
            if(leftX < 2.0) {
                leftX = 2.0;
            } else if(leftX > getWidth() - 2) {
                leftX = getWidth() - 2;
            }
            double rightX = 2.0 + rightPosition*(getWidth() - 4);
            if(rightX < 2.0) {
                rightX = 2.0;
            } else if(rightX > getWidth() - 2) {
                rightX = getWidth() - 2;
            }
            // A thumb narrower than 3 px is widened to 3 px: to the right when it sits at the left
            // edge, to the left at the right edge, otherwise around its center. With width 204,
            // positions 0.5 and 0.505 give 102 and 103, center 102.5, so the thumb becomes 101 to
            // 104.
            if(rightX - leftX < 3.0) {
                if(leftX == 2.0) {
                    rightX = leftX + 3.0;
                } else if(rightX == getWidth() - 2) {
                    leftX = rightX - 3.0;
                } else {
                    //Centering a bar of minimum length on the middle of the computed one
                    double centerX = (leftX + rightX)/2;
                    leftX = centerX - 1.5;
                    rightX = centerX + 1.5;
                    // Clamping again keeps the widened thumb inside the margins when its center
                    // lies within 1.5 px of an edge.
                    if(leftX <= 2.0) {
                        leftX = 2.0;
                        rightX = leftX + 3.0;
                    } else if(rightX >= getWidth() - 2) {
                        rightX = getWidth() - 2;
                        leftX = rightX - 3.0;
                    }
                }
            }
            // With the fixed 16 px height the rectangle spans y 1.5 to 14.5, and it starts half a
            // pixel left of leftX.
            RoundRectangle2D rectangle = new RoundRectangle2D.Double(leftX - 0.5, 1.5, rightX - leftX, getHeight() - 4 + 1.d,
                    9.0, 6.0);
            // SELECTED_BAR_COLOR marks a drag in progress. The gradient runs diagonally from the
            // +0.07 to the -0.07 variant of that color, both produced by
            // Tools.darkenOrLightenColor.
            Color baseColor = (mousePositionWhenStartingDrag > Integer.MIN_VALUE ? SELECTED_BAR_COLOR : BAR_COLOR);
            g2d.setPaint(new GradientPaint(new Point2D.Double(rectangle.getMinX(), rectangle.getMinY()), Tools.darkenOrLightenColor(baseColor, 0.07f),
                    new Point2D.Double(rectangle.getMaxX(), rectangle.getMaxY()), Tools.darkenOrLightenColor(baseColor, -0.07f)));
            g2d.fill(rectangle);
            g2d.setColor(Color.GRAY);
            g2d.setStroke(new BasicStroke());
            g2d.draw(rectangle);
        }
    }

    public double getLeftPosition() {
        return leftPosition;
    }

    private void setLeftPosition(double leftPosition) {
        this.leftPosition = leftPosition;
    }

    public double getRightPosition() {
        return rightPosition;
    }

    private void setRightPosition(double rightPosition) {
        this.rightPosition = rightPosition;
    }

    /**
     * Values are stored unclamped, and this method neither notifies listeners nor requests a
     * repaint.
     */
    public void setLeftAndRightPositions(double leftPosition, double rightPosition) {
        this.leftPosition = leftPosition;
        this.rightPosition = rightPosition;
    }

    /**
     * Returns the bar to its empty state, in which nothing is painted and presses are ignored.
     */
    private void disablePositions() {
        leftPosition = Double.NaN;
        rightPosition = Double.NaN;
    }
}
