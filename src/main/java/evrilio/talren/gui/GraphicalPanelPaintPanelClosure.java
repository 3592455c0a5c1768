/*
 * Translates mouse events on a paint panel into calls on the current tool of the main frame's menu
 * panel, ignoring them when no project is loaded or no tool is chosen. Each handler builds a
 * PaintInfo from the graphical panel's affine transform, panel size, selection and mouse position,
 * and a ComboPoint pairing the pixel with its real coordinates. It then refreshes the cursor from
 * the tool's image, calls the tool and repaints. Press, drag and release share the stored press
 * point and a drag flag, so a drag only works after a left press, and the release either ends the
 * drag or turns the gesture into a click. A click may first select a paintable, either directly or
 * through a chooser popup, before the tool handles it.
 */
package evrilio.talren.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.SelectionSource;
import evrilio.talren.gui.tool.ToolContextBuilder;

/**
 * Keeps the gesture state for one paint panel. The tool is looked up again on every event, so
 * switching tools in the middle of a gesture hands the rest of that gesture to the new tool.
 */
class GraphicalPanelPaintPanelClosure extends MouseAdapter {

    /**
     * The {@code GraphicalPanel} that includes this {@code PaintPanel}.
     */
    final GraphicalPanel graphicalPanel;

    /**
     * The panel the events come from. It converts pixel positions to real coordinates, takes
     * keyboard focus on press, release, click and wheel, and supplies the selected paintable
     * passed to the tools.
     */
    final GraphicalPanel.PaintPanel paintPanel;

    /**
     * {@code true} if the user is currently dragging and dropping the mouse.
     */
    private boolean dragNDrop = false;

    /**
     * The last coordinates the user pressed the mouse on.
     */
    private ComboPoint initialPoint = null;

    /**
     * Stores both references. The graphical panel supplies the transform, size and selection
     * calls; the paint panel supplies coordinate conversion and focus.
     */
    GraphicalPanelPaintPanelClosure(GraphicalPanel.PaintPanel paintPanel, GraphicalPanel graphicalPanel) {
        this.paintPanel = paintPanel;
        this.graphicalPanel = graphicalPanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // Without a loaded project and a chosen tool the press is ignored entirely: there is no
        // focus request, no cursor change, no initial point and no repaint.
        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        // Focus is requested first, so key events after a press go to the paint panel.
        paintPanel.requestFocusInWindow();

        // The PaintInfo records the view before this event changes any selection, so its selected
        // paintable is the previous one even when the code below selects another.
        PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                .setMousePosition(e.getPoint())
                .build();

        // Creates a new ComboPoint
        final ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));

        // Updates the cursor
        if (MainFrame.isMainFrameInitialized()) {
            // The cursor is rebuilt from the tool's image for this exact point, so a tool can show
            // a different cursor over a paintable. The hot spot is the same fixed point for every
            // image.
            MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(
                                    ToolContextBuilder.builder()
                                            .setPoint(point)
                                            .setSelectedPaintable(paintPanel.selectedPaintable)
                                            .setPaintInfo(paintInfo)
                                            .buildForGetCursorImage()
                            ),
                            MainFrame.STANDARD_HOT_SPOT_POINT,
                            null
                    )
            );
        }

        // Only the left button starts a gesture. Right and middle presses leave initialPoint
        // untouched and only update the cursor and repaint.
        if (SwingUtilities.isLeftMouseButton(e)) {
            // Saves the initial point
            initialPoint = point;

            // Selects the paintable that was selected by the mouse
            if (MainFrame.getMainFrame().getMenuPanel().getCurrentTool().shouldUpdateSelectionWhenStartingDrag()) {
                // Asks the tool which paintables lie under the press, giving it the old selection
                // as context.
                Paintable[] selectablePaintables = MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getSelectablePaintables(
                        ToolContextBuilder.builder()
                                .setPoint(point)
                                .setPreviouslySelectedPaintable(paintPanel.selectedPaintable)
                                .setPaintInfo(paintInfo)
                                .buildForGetSelectablePaintables()
                );
                // Exactly one candidate is selected at once. No candidates, or several, clear the
                // selection. Unlike mouseClicked, no popup is offered here: pressing where two
                // paintables overlap gives length 2 and leaves nothing selected.
                if (selectablePaintables.length == 1) {
                    graphicalPanel.setSelectedPaintable(selectablePaintables[0]);
                    MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                            ToolContextBuilder.builder()
                                    .setSelectionSource(SelectionSource.MOUSE_PRESSED)
                                    .setSelectedPaintable(selectablePaintables[0])
                                    .setPaintInfo(paintInfo)
                                    .buildForProcessSelection()
                    );
                    // The menu panel is refreshed after the tool has processed the selection, so
                    // it shows the tool's resulting state.
                    MainFrame.getMainFrame().getMenuPanel().update(false);
                } else {
                    graphicalPanel.setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                            ToolContextBuilder.builder()
                                    .setSelectionSource(SelectionSource.MOUSE_PRESSED)
                                    .setPaintInfo(paintInfo)
                                    .buildForProcessSelection()
                    );
                    MainFrame.getMainFrame().getMenuPanel().update(false);
                }
            }
        }
        // Every accepted press repaints, whatever the button.
        graphicalPanel.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        paintPanel.requestFocusInWindow();

        PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                .setMousePosition(e.getPoint())
                .build();

        // Creates a new ComboPoint
        final ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));

        // A completed drag goes to the tool as a drop from the stored press point to the release
        // point. No click is sent for it.
        if (dragNDrop) {
            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDropped(
                    ToolContextBuilder.builder()
                            .setInitialPoint(initialPoint)
                            .setFinalPoint(point)
                            .setSelectedPaintable(paintPanel.selectedPaintable)
                            .setPaintInfo(paintInfo)
                            .buildForProcessMouseDropped()
            );
        } else if (initialPoint != null) {
            // A press and release at different pixels produces no click event from AWT, so a
            // release that moved less than the 5-pixel drag threshold is handled here as a click.
            // It clears the initial point and returns, before the cursor update below.
            if (!initialPoint.getComponentPoint().equals(e.getPoint())) {
                // initialPoint has to be cleared here because the early return below skips the
                // common reset.
                initialPoint = null;
                mouseClicked(e);
                // dragNDrop is already false on this branch. mouseClicked repaints by itself,
                // except when it opens the chooser popup.
                return;
            }
        }

        // A release at the press pixel, a release after a drag, and a release with no left press
        // all reset the gesture here. A release at the press pixel is then followed by the click
        // that AWT delivers to mouseClicked.
        initialPoint = null;
        dragNDrop = false;

        // Updates the cursor
        if (MainFrame.isMainFrameInitialized()) {
            MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(
                                    ToolContextBuilder.builder()
                                            .setPoint(point)
                                            .setSelectedPaintable(paintPanel.selectedPaintable)
                                            .setPaintInfo(paintInfo)
                                            .buildForGetCursorImage()
                            ),
                            MainFrame.STANDARD_HOT_SPOT_POINT,
                            null
                    )
            );
        }

        // Repaints after the drop so that the tool's changes appear.
        graphicalPanel.repaint();
    }

    /**
     * Receives AWT's own clicks and also the clicks that mouseReleased forwards for small moves.
     * It is synchronized on this listener.
     */
    @Override
    public synchronized void mouseClicked(MouseEvent e) {

        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        paintPanel.requestFocusInWindow();

        PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                .setMousePosition(e.getPoint())
                .build();

        // The middle mouse button only clears the selection
        if (!SwingUtilities.isMiddleMouseButton(e)) {
            // Creates a new ComboPoint
            final ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));

            // Selects the paintable that was selected by the mouse
            Paintable[] selectablePaintables = MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getSelectablePaintables(
                    ToolContextBuilder.builder()
                            .setPoint(point)
                            .setPreviouslySelectedPaintable(paintPanel.selectedPaintable)
                            .setPaintInfo(paintInfo)
                            .buildForGetSelectablePaintables()
            );
            // With no candidate the click clears the selection but still reaches the tool below,
            // through mouseClickedImpl, as a click on empty space.
            if (selectablePaintables.length == 0) {
                graphicalPanel.setSelectedPaintable(null);
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                        ToolContextBuilder.builder()
                                .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                .setPaintInfo(paintInfo)
                                .buildForProcessSelection()
                );
                MainFrame.getMainFrame().getMenuPanel().update(false);
            } else if (selectablePaintables.length == 1) {
                // A single candidate becomes the selection before the tool's processSelection and
                // its click handling run.
                graphicalPanel.setSelectedPaintable(selectablePaintables[0]);
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                        ToolContextBuilder.builder()
                                .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                .setSelectedPaintable(selectablePaintables[0])
                                .setPaintInfo(paintInfo)
                                .buildForProcessSelection()
                );
                MainFrame.getMainFrame().getMenuPanel().update(false);
            } else {
                // Creates a JPopupMenu to choose between the overlapping paintables
                JPopupMenu popupMenu = new JPopupMenu();
                // Sorts the paintables by their name
                Arrays.sort(selectablePaintables, new Comparator<Paintable>() {
                    @Override
                    public int compare(Paintable o1, Paintable o2) {
                        // Two points, or two segments, are compared with their own name
                        // comparators. Any other pair, including a point against a segment,
                        // compares getPaintName strings by char code, so "B" sorts before "a".
                        if (o1 instanceof Point && o2 instanceof Point) {
                            return PointUtils.POINT_NAME_COMPARATOR.compare((Point) o1, (Point) o2);
                        }
                        if (o1 instanceof Segment && o2 instanceof Segment) {
                            return SegmentUtils.SEGMENT_NAME_COMPARATOR.compare((Segment) o1, (Segment) o2);
                        }
                        return o1.getPaintName().compareTo(o2.getPaintName());
                    }
                });

                // Adds a menuItem per paintable to the popupMenu
                for (Paintable paintable : selectablePaintables) {
                    // Each item is labelled with the paint name. Two paintables with the same name
                    // give identical labels that differ only by their position in the list.
                    JMenuItem menuItem = new JMenuItem(paintable.getPaintName());
                    // The paintable, click event, point and PaintInfo are stored as arguments 0 to
                    // 3 and read back by index in actionPerformed, so this order must match those
                    // getArgument calls.
                    menuItem.addActionListener(new ActionListenerWithArguments(paintable, e, point, paintInfo) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Inside this listener e is the menu's ActionEvent, which hides the
                            // click event, so the original MouseEvent is read from argument 1
                            // instead.
                            graphicalPanel.setSelectedPaintable((Paintable) getArgument(0));
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                                    ToolContextBuilder.builder()
                                            .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                                            .setSelectedPaintable((Paintable) getArgument(0))
                                            .setPaintInfo((PaintInfo) getArgument(3))
                                            .buildForProcessSelection()
                            );
                            MainFrame.getMainFrame().getMenuPanel().update(false);
                            // The chosen item replays the postponed click with the original event,
                            // so its button and click count decide which tool method runs. Its
                            // PaintInfo still holds the selection from before the click.
                            mouseClickedImpl((MouseEvent) getArgument(1), (ComboPoint) getArgument(2), (PaintInfo) getArgument(3));
                            graphicalPanel.repaint();
                        }
                    });
                    popupMenu.add(menuItem);
                }

                // Shows the menu
                popupMenu.show(paintPanel, e.getPoint().x, e.getPoint().y);

                // Doesn't call mouseClickedImpl since the menuItems are present for this, and the repaint either
                return;
            }

            // Reached for zero or one candidates only. With several candidates the method returned
            // after showing the popup, and the menu item calls this instead.
            mouseClickedImpl(e, point, paintInfo);
        } else {
            // A middle click clears the selection and never reaches the tool's click methods.
            graphicalPanel.setSelectedPaintable(null);
            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                    ToolContextBuilder.builder()
                            .setSelectionSource(SelectionSource.MOUSE_CLICKED)
                            .setPaintInfo(paintInfo)
                            .buildForProcessSelection()
            );
            MainFrame.getMainFrame().getMenuPanel().update(false);
        }

        graphicalPanel.repaint();

    }

    /**
     * Method called by mouseClicked() that does the real work with a fixed paintable.
     *
     * @param e MouseEvent passed from {@code mouseClicked(MouseEvent e)}
     * @param point The ComboPoint created by mouseClicked(MouseEvent e)
     * @param paintInfo The PaintInfo created by mouseClicked(MouseEvent e)
     */
    final void mouseClickedImpl(MouseEvent e, ComboPoint point, PaintInfo paintInfo) {
        // Dispatch depends on click count and button. A fast left double-click first arrives with
        // count 1 and calls processMouseClicked, then arrives with count 2 and calls
        // processMouseDoubleClicked. A triple click or a right double-click reaches no tool
        // method.
        if (e.getClickCount() == 1) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseClicked(
                        ToolContextBuilder.builder()
                                .setPoint(point)
                                .setSelectedPaintable(paintPanel.selectedPaintable)
                                .setPaintInfo(paintInfo)
                                .buildForProcessMouseClicked()
                );
            } else if (SwingUtilities.isRightMouseButton(e)) {
                MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseRightClicked(
                        ToolContextBuilder.builder()
                                .setPoint(point)
                                .setSelectedPaintable(paintPanel.selectedPaintable)
                                .setPaintInfo(paintInfo)
                                .buildForProcessMouseRightClicked()
                );
            }
        } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDoubleClicked(
                    ToolContextBuilder.builder()
                            .setPoint(point)
                            .setSelectedPaintable(paintPanel.selectedPaintable)
                            .setPaintInfo(paintInfo)
                            .buildForProcessMouseDoubleClicked()
            );
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        // The PaintInfo is built only inside this block, because the cursor image is the only
        // thing a move asks the tool for.
        if (MainFrame.isMainFrameInitialized()) {
            PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                    .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                    .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                    .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                    .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                    .setMousePosition(e.getPoint())
                    .build();

            // Updates the cursor
            MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(
                                    ToolContextBuilder.builder()
                                            .setPoint(new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint())))
                                            .setSelectedPaintable(paintPanel.selectedPaintable)
                                            .setPaintInfo(paintInfo)
                                            .buildForGetCursorImage()
                            ),
                            MainFrame.STANDARD_HOT_SPOT_POINT,
                            null
                    )
            );
        }

        // Every accepted move repaints, even when the frame is not initialised and the cursor
        // stays unchanged.
        graphicalPanel.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Unlike press and release, a drag does not request focus; the press that began the
        // gesture already did.
        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                .setMousePosition(e.getPoint())
                .build();

        // Creates a new ComboPoint
        final ComboPoint point = new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint()));

        // Updates the cursor
        if (MainFrame.isMainFrameInitialized()) {
            MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
                    Toolkit.getDefaultToolkit().createCustomCursor(
                            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().getCursorImage(
                                    ToolContextBuilder.builder()
                                            .setPoint(point)
                                            .setSelectedPaintable(paintPanel.selectedPaintable)
                                            .setPaintInfo(paintInfo)
                                            .buildForGetCursorImage()
                            ),
                            MainFrame.STANDARD_HOT_SPOT_POINT,
                            null
                    )
            );
        }

        // A left drag continues the gesture begun in mousePressed. A drag with any other button
        // clears the selection and reports it to the tool with the MOUSE_DRAGGED source.
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (initialPoint == null) {
                // This shouldn't happen
                Common.getLogger().warn("initialPoint was null !");
                // Returning here skips both the tool and the repaint, although the cursor has
                // already been updated.
                return;
            }

            // The 5-pixel threshold is a straight-line distance and is checked only until the drag
            // starts. From a press at (100,100), a move to (103,103) is about 4.24 away and is
            // ignored, while (103,104) is exactly 5 away and starts the drag. After that, moving
            // back near the press point keeps dragging.
            if (!dragNDrop) {
                // Don't allows drag'n'drop for range less than 5 pixels
                if (initialPoint.getComponentPoint().distance(e.getPoint()) < 5) {
                    // Returns before the repaint, so small movements just after a press neither
                    // call the tool nor redraw the panel.
                    return;
                } else {
                    // Once this is set, the release calls processMouseDropped instead of being
                    // treated as a click.
                    dragNDrop = true;
                }
            }

            // Each drag event passes the fixed press point and the current point, not the previous
            // one, so the tool always sees the whole displacement since the press.
            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseDragged(
                    ToolContextBuilder.builder()
                            .setInitialPoint(initialPoint)
                            .setCurrentPoint(point)
                            .setSelectedPaintable(paintPanel.selectedPaintable)
                            .setPaintInfo(paintInfo)
                            .buildForProcessMouseDragged()
            );
        } else {
            graphicalPanel.setSelectedPaintable(null);
            MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processSelection(
                    ToolContextBuilder.builder()
                            .setSelectionSource(SelectionSource.MOUSE_DRAGGED)
                            .setPaintInfo(paintInfo)
                            .buildForProcessSelection()
            );
            MainFrame.getMainFrame().getMenuPanel().update(false);
        }
        graphicalPanel.repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (ProjectUtils.getProject().isNull() || MainFrame.getMainFrame().getMenuPanel().getCurrentTool() == null) {
            return;
        }

        paintPanel.requestFocusInWindow();

        PaintInfo paintInfo = PaintInfoBuilder.builder(graphicalPanel.currentAffineTransform.getScaleX())
                .setCurrentAffineTransform(graphicalPanel.currentAffineTransform)
                .setPaintZoneDimensions(graphicalPanel.paintPanel.getSize())
                .setRealBoundsFrom(graphicalPanel.currentAffineTransform, graphicalPanel.paintPanel.getSize())
                .setSelectedPaintable(graphicalPanel.getSelectedPaintable())
                .setMousePosition(e.getPoint())
                .build();

        // The wheel leaves the cursor unchanged. The tool gets the point under the mouse and the
        // rotation, which MouseWheelEvent makes negative away from the user and positive toward
        // the user.
        MainFrame.getMainFrame().getMenuPanel().getCurrentTool().processMouseWheelMoved(
                ToolContextBuilder.builder()
                        .setPoint(new ComboPoint(e.getPoint(), paintPanel.getRealCoordinates(e.getPoint())))
                        .setWheelRotation(e.getWheelRotation())
                        .setSelectedPaintable(paintPanel.selectedPaintable)
                        .setPaintInfo(paintInfo)
                        .buildForProcessMouseWheelMoved()
        );

        graphicalPanel.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the panel only repaints. It runs even with no project or tool and leaves
        // dragNDrop and initialPoint untouched.
        graphicalPanel.repaint();
    }
}
