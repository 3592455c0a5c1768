/*
 * Interactive tool for placing linear loads on the project drawing. A double click places a load
 * at full intensity on an anchor resolved against project points, then segments, then the grid. A
 * drag does the same resolution for its press point, and its length and direction on release set
 * the load's intensity and angle. Three fields carry drag state between the mouse callbacks, paint
 * and the cursor logic: startDragPoint and endDragPoint for a creation drag, and lastDragPoint for
 * a pan started with Ctrl held. Both creation paths register an undoable addition edit, select the
 * new load and open its property panel. Delete or Backspace removes the selected load through an
 * undoable deletion edit.
 */
package evrilio.talren.gui.tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveFontShape;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.LinearLoadAdditionEdit;
import evrilio.talren.gui.undo.LinearLoadDeletionEdit;

/**
 * Holds no project data of its own; every callback reads the current project through ProjectUtils
 * and the main frame, and only the three drag fields persist between calls.
 */
public class LinearLoadCreationTool implements Tool<RealLinearLoad> {

  /**
   * Real-world anchor of a creation drag, set on the first drag event that is not a pan and
   * cleared on drop; null means no creation drag is running, which hides the preview in paint.
   */
  private Point2D startDragPoint;
  /**
   * Current real-world end of the creation drag. It is written in the same call as startDragPoint
   * or later, and cleared with it, so it is non-null whenever startDragPoint is.
   */
  private Point2D endDragPoint = null;
  /**
   * Last pixel position, in component coordinates, of a pan drag; non-null means a pan is in
   * progress, which keeps drag events panning and makes the next drop end the pan instead of
   * creating a load.
   */
  private Point
      lastDragPoint;

  /**
   * Starts with no drag of either kind; endDragPoint is already null from its initializer.
   */
  public LinearLoadCreationTool() {
    startDragPoint = null;
    lastDragPoint = null;
  }

  /**
   * Single clicks do nothing; loads are created only by a double click or a drag and drop.
   */
  @Override
  public void processMouseClicked(ToolContext<RealLinearLoad> contexte) {
  }

  @Override
  public void processMouseDoubleClicked(ToolContext<RealLinearLoad> contexte) {
    // With a paintable already selected, a double click creates nothing.
    if (contexte.getSelectedPaintable() != null) {
      return;
    }

    Point2D location;
    // The clicked location is resolved to an anchor, starting with the project points whose
    // selection bounds contain it.
    location = contexte.getPoint().getRealPoint();
    List2<evrilio.talren.business.Point>
        points = new SmartList();

    for (final evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
      if (point.getSelectionBounds(contexte.getPaintInfo()).contains(location)) {
        points.add(point);
      }
    }

    // Exactly one point hit: the load anchors at that point's exact location rather than at the
    // cursor.
    if (points.size() == 1) {
      location = points.getFirst() == null ? null : points.getFirst().getLocation();
    } else {
      // No point hit: segments are tried next. Two or more points hit is treated like empty space
      // and only grid-snapped in the final else branch.
      if (points.isEmpty()) {
        List2<Segment>
            segments = new SmartList();
        for (final Segment segment : ProjectUtils.getProject().getSegments()) {
          if (segment.getSelectionBounds(contexte.getPaintInfo()).contains(location)) {
            segments.add(segment);
          }
        }
        // Zero or several segments hit: only grid snapping applies, and holding Alt skips it.
        if (segments.size() != 1) {
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            location = ToolUtils
                .getSnappedPoint(ProjectUtils.getProject(), location,
                                 contexte.getPaintInfo().getZoomFactor());
          }
        } else {
          // Exactly one segment: snap along it first, then project onto it, so the anchor lies on
          // the segment even when snapping is off or Alt is held.
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            location = ToolUtils
                .getSnappedPointOnSegment(ProjectUtils.getProject(), location, segments.getFirst(),
                                          contexte.getPaintInfo().getZoomFactor());
          }
          location = segments.getFirst().getNearestPointOf(location);
        }
      } else if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        location = ToolUtils
            .getSnappedPoint(ProjectUtils.getProject(), location,
                             contexte.getPaintInfo().getZoomFactor());
      }
    }

    // The new load gets the next generated name, both coordinates flagged as entered, and the
    // maximum absolute linear Q; its angle is left as the constructor sets it.
    RealLinearLoad newLinearLoad =
        new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
    newLinearLoad.setPoint(ToolUtils.getFormattedPoint(location));
    newLinearLoad.setPointXEntered(true);
    newLinearLoad.setPointYEntered(true);
    newLinearLoad.setQ(LinearLoadUtils.getMaximumAbsoluteLinearQ());

    // doo() performs the addition and returns the edit, which the undo manager records so the
    // creation can be undone.
    MainFrame.getMainFrame().getUndoManager()
        .addEdit(new LinearLoadAdditionEdit(newLinearLoad).doo());
    // After selecting it in the panel, processSelection is called with a context rebuilt around
    // the new load and marked as a mouse click, so the staging and property panels show it.
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
    processSelection(
        ToolContextBuilder.builder(contexte).setSelectionSource(SelectionSource.MOUSE_CLICKED)
            .setSelectedPaintable(newLinearLoad).buildForProcessSelection());

    // Refreshes the frame once all model and selection changes are done.
    MainFrame.getMainFrame().updateAll();
  }

  @Override
  public void processMouseRightClicked(ToolContext<RealLinearLoad> contexte) {
  }

  @Override
  public synchronized void processMouseDragged(ToolContext<RealLinearLoad> contexte) {
    // Pan mode: entered when Ctrl is held on the first drag event, and kept while lastDragPoint is
    // set even after Ctrl is released. It only applies while no creation drag has started.
    if ((lastDragPoint == null && MainFrame.getMainFrame().isCtrlDown()) || lastDragPoint != null) {
      if (startDragPoint == null) {
        if (lastDragPoint == null) {
          // The first pan event measures from the press point.
          lastDragPoint = contexte.getInitialPoint().getComponentPoint();
        }

        // Drag component
        MainFrame.getMainFrame().getGraphicalPanel().translate(
            (-lastDragPoint.getX() + contexte.getCurrentPoint().getComponentPoint().getX()) /
                contexte.getPaintInfo()
                    .getZoomFactor(), (-lastDragPoint.getY() +
                contexte.getCurrentPoint().getComponentPoint().getY()) /
                contexte.getPaintInfo().getZoomFactor());
        // Stored after translating, so each event pans only by the delta since the previous one;
        // with the division by zoom above, a 50 pixel move at zoom factor 100 pans by 0.5 real
        // units.
        lastDragPoint = contexte.getCurrentPoint().getComponentPoint();
        return;
      }
    }

    // The first non-pan drag event fixes the anchor from the press point, not the current one,
    // using the same point, segment and grid resolution as the double click.
    if (startDragPoint == null) {
      Point2D initialLocation = contexte.getInitialPoint().getRealPoint();
      List2<evrilio.talren.business.Point>
          points = new SmartList();

      for (final evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
        if (point.getSelectionBounds(contexte.getPaintInfo()).contains(initialLocation)) {
          points.add(point);
        }
      }

      if (points.size() == 1) {
        initialLocation = points.getFirst() == null ? null : points.getFirst().getLocation();
      } else {
        if (points.isEmpty()) {
          List2<Segment>
              segments = new SmartList();
          for (final Segment segment : ProjectUtils.getProject().getSegments()) {
            if (segment.getSelectionBounds(contexte.getPaintInfo()).contains(initialLocation)) {
              segments.add(segment);
            }
          }
          if (segments.size() != 1) {
            if (ProjectUtils.getProject().isSnapToGrid() &&
                !MainFrame.getMainFrame().isAltDown()) {
              initialLocation = ToolUtils
                  .getSnappedPoint(ProjectUtils.getProject(), initialLocation,
                                   contexte.getPaintInfo().getZoomFactor());
            }
          } else {
            if (ProjectUtils.getProject().isSnapToGrid() &&
                !MainFrame.getMainFrame().isAltDown()) {
              initialLocation = ToolUtils
                  .getSnappedPointOnSegment(ProjectUtils.getProject(), initialLocation,
                                            segments.getFirst(),
                                            contexte.getPaintInfo().getZoomFactor());
            }
            initialLocation = segments.getFirst().getNearestPointOf(initialLocation);
          }
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() &&
              !MainFrame.getMainFrame().isAltDown()) {
            initialLocation = ToolUtils
                .getSnappedPoint(ProjectUtils.getProject(), initialLocation,
                                 contexte.getPaintInfo().getZoomFactor());
          }
        }
      }
      // Set once per drag; later events only move the end point.
      startDragPoint = initialLocation;
    }

    // The end point is only grid-snapped; points and segments never attract it.
    Point2D currentLocation = contexte.getCurrentPoint().getRealPoint();
    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
      currentLocation = ToolUtils.getSnappedPoint(
          ProjectUtils.getProject(), currentLocation, contexte
              .getPaintInfo().getZoomFactor());
    }
    endDragPoint = currentLocation;
  }

  @Override
  public void processMouseDropped(ToolContext<RealLinearLoad> contexte) {

    // A drop that ends a pan resets the pan state and creates nothing.
    if (lastDragPoint != null) {
      lastDragPoint = null;
      return;
    }

    // The anchor is captured and both drag fields cleared before building the load, so paint stops
    // drawing the preview.
    Point2D initial = startDragPoint;
    endDragPoint = null;
    startDragPoint = null;

    // The end is recomputed from the drop position rather than read from endDragPoint, using the
    // same grid snapping.
    Point2D finalLocation = contexte.getFinalPoint().getRealPoint();

    if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
      finalLocation = ToolUtils
          .getSnappedPoint(ProjectUtils.getProject(), finalLocation,
                           contexte.getPaintInfo().getZoomFactor());
    }

    RealLinearLoad newLinearLoad =
        new RealLinearLoad(ProjectUtils.getProject(), LinearLoadUtils.generateNextLinearLoadName());
    newLinearLoad.setPoint(ToolUtils.getFormattedPoint(initial));
    newLinearLoad.setPointXEntered(true);
    newLinearLoad.setPointYEntered(true);
    // Q scales with on-screen drag length: real distance times zoom gives pixels, divided by the
    // project's linear load pixel length, times the maximum Q. For example, 1.0 real unit at zoom
    // 100 is 100 pixels; with a pixel length of 50 and a maximum Q of 10, Q is 100 / 50 × 10 = 20.
    newLinearLoad.setQ(initial.distance(finalLocation) * contexte.getPaintInfo().getZoomFactor() /
        ProjectUtils.getProject().getLinearLoadPixelLength() *
        LinearLoadUtils.getMaximumAbsoluteLinearQ());
    // Radians to degrees; an absolute angle of π/2 is stored as 90.
    newLinearLoad.setAngle(Tools.getAbsoluteAngle(initial, finalLocation) * 180 / Math.PI);

    // Same undo, selection and refresh sequence as the double-click path.
    MainFrame.getMainFrame().getUndoManager()
        .addEdit(new LinearLoadAdditionEdit(newLinearLoad).doo());
    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newLinearLoad);
    processSelection(
        ToolContextBuilder.builder(contexte).setSelectionSource(SelectionSource.MOUSE_CLICKED)
            .setSelectedPaintable(newLinearLoad).buildForProcessSelection());
    MainFrame.getMainFrame().updateAll();
  }

  @Override
  public void processMouseWheelMoved(ToolContext<RealLinearLoad> contexte) {

    // A negative rotation zooms in by 1.1 per notch around the cursor, so −2 scales by 1.21. A
    // positive rotation zooms out around the panel centre, so 3 scales by 1 / 1.331 ≈ 0.751.
    if (contexte.getWheelRotation() < 0) {
      // zoom in
      MainFrame.getMainFrame().getGraphicalPanel()
          .scale(Math.pow(1.1, -contexte.getWheelRotation()),
                 contexte.getPoint().getComponentPoint());
    } else {
      // zoom out
      final Dimension panelDimension = contexte.getPaintInfo().getPaintZoneDimensions();
      MainFrame.getMainFrame().getGraphicalPanel()
          .scale(1. / Math.pow(1.1, contexte.getWheelRotation()),
                 new Point(
                     panelDimension.width / 2, panelDimension.height / 2));
    }

    // During a creation drag the end point is re-read from the cursor after rescaling, since the
    // same pixel now maps to a different real point.
    if (startDragPoint != null) {
      Point2D currentLocation = contexte.getPoint().getRealPoint();
      if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
        currentLocation = ToolUtils
            .getSnappedPoint(ProjectUtils.getProject(), currentLocation,
                             contexte.getPaintInfo().getZoomFactor());
      }
      endDragPoint = currentLocation;
    }
  }

  @Override
  public boolean processKeyEvent(ToolContext<RealLinearLoad> contexte) {
    // Before the main frame exists, no key is handled.
    if (!MainFrame.isMainFrameInitialized()) {
      return false;
    }
    // Only a plain key press of Delete or Backspace with no modifiers and a selected load
    // qualifies; key releases and modified keys fall through to false.
    if ((contexte.getKeyEvent().getKeyCode() == KeyEvent.VK_DELETE ||
        contexte.getKeyEvent().getKeyCode() == KeyEvent.VK_BACK_SPACE) &&
        contexte.getKeyEvent().getID() == KeyEvent.KEY_PRESSED &&
        contexte.getKeyEvent().getModifiers() == 0 &&
        contexte.getSelectedPaintable() != null) {
      MainFrame.getMainFrame().getUndoManager()
          .addEdit(new LinearLoadDeletionEdit(contexte.getSelectedPaintable()).doo());
      MainFrame.getMainFrame().updateAll();
      // Consuming the event and returning true mark the key as handled.
      contexte.getKeyEvent().consume();
      return true;
    }
    return false;
  }

  @Override
  public void processSelection(ToolContext<RealLinearLoad> contexte) {

    // Reveals the load node in the staging panel and replaces the property panel with a load panel
    // for the selected load.
    MainFrame.getMainFrame().getStagingPanel().selectLoadNode(true);
    MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
        new LoadPropertyPanel(contexte.getSelectedPaintable())));
  }

  @Override
  public RealLinearLoad[] getSelectablePaintables(ToolContext<RealLinearLoad> contexte) {
    // A previously selected load still under the cursor is returned alone, so a click over
    // overlapping loads keeps the current selection.
    if (contexte.getPreviouslySelectedPaintable() != null &&
        contexte.getPreviouslySelectedPaintable().getSelectionBounds(contexte.getPaintInfo())
            .contains(contexte.getPoint().getRealPoint())) {
      return new RealLinearLoad[]{contexte.getPreviouslySelectedPaintable()};
    }
    // Otherwise every linear load under the cursor is returned in the project's order; the array
    // is empty when none is hit.
    List2<RealLinearLoad>
        linearLoads = new SmartList();
    for (final RealLinearLoad linearLoad : ProjectUtils.getProject()
        .getLoads(RealLinearLoad.class)) {
      if (linearLoad.getSelectionBounds(contexte.getPaintInfo())
          .contains(contexte.getPoint().getRealPoint())) {
        linearLoads.add(linearLoad);
      }
    }
    return linearLoads.toArray(new RealLinearLoad[linearLoads.size()]);
  }

  @Override
  public boolean shouldRemainSelected(Paintable paintable) {
    // Only linear loads stay selected while this tool is active.
    return paintable instanceof RealLinearLoad;
  }

  @Override
  public boolean shouldUpdateSelectionWhenStartingDrag() {
    // With Ctrl held, starting a drag leaves the selection alone, matching the pan mode in
    // processMouseDragged.
    if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown()) {
      return false;
    }
    return true;
  }

  @Override
  public void paint(ToolContext<RealLinearLoad> contexte) {
    final Point mousePoint = contexte.getPaintInfo().getMousePosition();
    final Dimension panelDimensions = contexte.getPaintInfo().getPaintZoneDimensions();

    Point2D point = null;
    // The marker needs a mouse position inside the paint zone. Drawing negates real Y values, as
    // do all shapes painted here.
    if (mousePoint != null) {
      point =
          Renderer.getRealCoordinates(mousePoint, contexte.getPaintInfo().getCurrentAffineTransform(),
                                      panelDimensions.width, panelDimensions.height);
      // Mouse marker, only drawn when it is large enough on screen
      if (0.001 * contexte.getPaintInfo().getZoomFactor() > 2) {
        contexte.getGraphics2D().setColor(Tools.getAlphaizedColor(Color.RED, 20));
        contexte.getGraphics2D().fill(
            new Ellipse2D.Double(
                point.getX() - 0.0011899999999999999,
                -point.getY() - 0.0011899999999999999,
                0.0023799999999999997,
                0.0023799999999999997));
      }
    }

    // Everything below is the creation drag preview.
    if (startDragPoint == null) {
      return;
    }

    // Dashed stroke, six on and six off.
    contexte.getGraphics2D().setStroke(
        new AdaptiveStroke(0.8F, 0, 2, 10,
                           new float[]{6, 6}, 0, true, contexte.getPaintInfo()));

    contexte.getGraphics2D().setColor(Color.GRAY);
    // Line from the anchor to the current end, with both Y values negated like the marker.
    contexte.getGraphics2D()
        .draw(new Line2D.Double(startDragPoint.getX(), -startDragPoint.getY(),
                                endDragPoint.getX(), -endDragPoint.getY()));

    String info;
    // The label is placed at the cursor, so it is drawn only while the mouse is over the panel.
    if (point != null) {
      Font tempFont = contexte.getGraphics2D().getFont();
      contexte.getGraphics2D().setFont(tempFont.deriveFont(Font.ITALIC));

      // Same formula as the drop, so the label shows the Q the load would get if released at
      // endDragPoint, in the project's force-per-length unit.
      info = "Q=" +
          PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject())
              .format(startDragPoint.distance(endDragPoint) * contexte.getPaintInfo()
                  .getZoomFactor() /
                  ProjectUtils.getProject()
                      .getLinearLoadPixelLength() *
                  LinearLoadUtils.getMaximumAbsoluteLinearQ()) + " " +
          ProjectUtils.getProject().getUnitSystem()
              .getForcePerLengthUnitString();

      info = info + ", ";

      // The angle is shown in degrees, formatted with the zero-decimal formatter.
      info = info + "A=" + GUIFactory.DECIMAL_FORMATTER_0
          .format(Tools.getAbsoluteAngle(startDragPoint, endDragPoint) * 180 /
              Math.PI) +
          ProjectUtils.getProject().getUnitSystem()
              .getAngleUnitString();

      // The label sits 20 pixels along each axis from the cursor, divided by zoom to convert
      // pixels to drawing units.
      contexte.getGraphics2D()
          .fill(new AdaptiveFontShape(
              info,
              point.getX() + 20. / contexte.getPaintInfo().getZoomFactor(),
              -point.getY() + 20. / contexte.getPaintInfo().getZoomFactor(),
              8,
              AnchorLocation.TOP_LEFT_CENTERED,
              contexte.getGraphics2D(),
              contexte.getPaintInfo()));

      // The saved font is restored so the italic style does not carry into later painting.
      contexte.getGraphics2D().setFont(tempFont);
    }
  }

  @Override
  public BufferedImage getCursorImage(ToolContext<RealLinearLoad> contexte) {
    // The pan cursor shows while panning or while Ctrl is held, but only before a creation drag
    // starts.
    if ((lastDragPoint != null ||
        (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) &&
        startDragPoint == null) {
      return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
    }

    // Before a drag, the cursor previews what a double click or drag start would anchor to,
    // mirroring the resolution order used there.
    if (startDragPoint == null) {
      // Points
      List2<evrilio.talren.business.Point> points = new SmartList();

      for (final evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
        if (point.getSelectionBounds(contexte.getPaintInfo())
            .contains(contexte.getPoint().getRealPoint())) {
          points.add(point);
        }
      }

      // A single point under the cursor: the point cursor.
      if (points.size() == 1) {
        return Image.getImage("draw_cursor.png", "point_layered_cursor.png");
      }

      if (points.isEmpty()) {
        List2<Segment>
            segments = new SmartList();
        for (final Segment segment : ProjectUtils.getProject().getSegments()) {
          if (segment.getSelectionBounds(contexte.getPaintInfo())
              .contains(contexte.getPoint().getRealPoint())) {
            segments.add(segment);
          }
        }
        // Exactly one segment under the cursor: the cursor also shows which grid lines the snap
        // along it would meet.
        if (segments.size() == 1) {
          Segment segment = segments.getFirst();
          if (ProjectUtils.getProject().isSnapToGrid() && !MainFrame.getMainFrame().isAltDown()) {
            double gridSize = ProjectUtils.getProject().getGridSize();
            // A horizontal segment lying on a grid row checks only the snappable points on the
            // vertical grid. The remainder test accepts values near 0 or just below gridSize: with
            // gridSize 1, y = 2.9999 gives 0.9999 > 0.999. Math.abs covers negative y, where
            // Java's % keeps the dividend's sign, so −2.9999 % 1 is −0.9999.
            if (Tools.areApproximatelyEqual(segment.getPoint1().getY(),
                                            segment.getPoint2().getY(), 0.001) &&
                (Math.abs(segment.getPoint1().getY() % gridSize) < 0.001 ||
                    Math.abs(segment.getPoint1().getY() % gridSize) >
                        gridSize - 0.001)) {
              SnappablePoint[] snappablePoints =
                  Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                   new Selector<SnappablePoint>() {
                                     @Override
                                     public boolean shouldSelect(SnappablePoint t) {
                                       return t.isOnVerticalGrid();
                                     }
                                   });
              // Near one of those points, the full grid cursor; otherwise the horizontal grid
              // cursor, because the segment itself lies on a grid row.
              for (SnappablePoint snappablePoint : snappablePoints) {
                if (snappablePoint.isNear(contexte.getPoint().getRealPoint(),
                                          contexte.getPaintInfo().getZoomFactor())) {
                  return Image
                      .getImage("draw_cursor.png", "segment_layered_cursor.png",
                                "grid_layered_cursor.png");
                }
              }
              return Image
                  .getImage("draw_cursor.png", "segment_layered_cursor.png",
                            "horizontal_grid_layered_cursor.png");
            }
            // The same test for a vertical segment lying on a grid column, checking only points on
            // the horizontal grid.
            if (Tools.areApproximatelyEqual(segment.getPoint1().getX(),
                                            segment.getPoint2().getX(), 0.001) &&
                (Math.abs(segment.getPoint1().getX() % gridSize) < 0.001 ||
                    Math.abs(segment.getPoint1().getX() % gridSize) >
                        gridSize - 0.001)) {
              SnappablePoint[] snappablePoints =
                  Tools.arrayAmong(ToolUtils.getAllSnappablePoints(segment),
                                   new Selector<SnappablePoint>() {
                                     @Override
                                     public boolean shouldSelect(SnappablePoint t) {
                                       return t.isOnHorizontalGrid();
                                     }
                                   });
              for (SnappablePoint snappablePoint : snappablePoints) {
                if (snappablePoint.isNear(contexte.getPoint().getRealPoint(),
                                          contexte.getPaintInfo().getZoomFactor())) {
                  return Image
                      .getImage("draw_cursor.png", "segment_layered_cursor.png",
                                "grid_layered_cursor.png");
                }
              }
              return Image
                  .getImage("draw_cursor.png", "segment_layered_cursor.png",
                            "vertical_grid_layered_cursor.png");
            }

            // Any other segment: collect every snappable point near the cursor at the current
            // zoom.
            SnappablePoint[] snappablePoints = ToolUtils.getAllSnappablePoints(segment);
            List2<SnappablePoint>
                nearSnappablePoints = new SmartList();
            for (SnappablePoint snappablePoint : snappablePoints) {
              if (snappablePoint.isNear(contexte.getPoint().getRealPoint(),
                                        contexte.getPaintInfo().getZoomFactor())) {
                nearSnappablePoints.add(snappablePoint);
              }
            }
            if (nearSnappablePoints.isEmpty()) {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
            }

            // One near point: the cursor layer depends on which grid lines that point lies on.
            if (nearSnappablePoints.size() == 1) {
              if (nearSnappablePoints.getFirst().isOnHorizontalGrid()) {
                if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                  return Image
                      .getImage("draw_cursor.png", "segment_layered_cursor.png",
                                "grid_layered_cursor.png");
                } else {
                  return Image
                      .getImage("draw_cursor.png", "segment_layered_cursor.png",
                                "horizontal_grid_layered_cursor.png");
                }
              } else if (nearSnappablePoints.getFirst().isOnVerticalGrid()) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                      "vertical_grid_layered_cursor.png");
              } else {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
              }
            }

            // Several near points: the nearest one decides; the strict comparison keeps the
            // earliest on ties.
            double distance = nearSnappablePoints.getFirst().distance(contexte.getPoint().getRealPoint());
            SnappablePoint nearestSnappablePoint = nearSnappablePoints.getFirst();
            for (int i = 1; i < nearSnappablePoints.size(); i++) {
              SnappablePoint currentSnappablePoint = nearSnappablePoints.get(i);
              double currentDistance =
                  currentSnappablePoint.distance(contexte.getPoint().getRealPoint());
              if (currentDistance < distance) {
                distance = currentDistance;
                nearestSnappablePoint = currentSnappablePoint;
              }
            }
            if (nearestSnappablePoint.isOnHorizontalGrid()) {
              if (nearestSnappablePoint.isOnVerticalGrid()) {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                             "grid_layered_cursor.png");
              } else {
                return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                             "horizontal_grid_layered_cursor.png");
              }
            } else if (nearestSnappablePoint.isOnVerticalGrid()) {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png",
                                           "vertical_grid_layered_cursor.png");
            } else {
              return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
            }
          }

          // Snapping off or Alt held: the plain segment cursor.
          return Image.getImage("draw_cursor.png", "segment_layered_cursor.png");
        }
        // Several segments under the cursor get their own cursor, and no snap preview is shown.
        if (!segments.isEmpty()) {
          return Image.getImage("draw_cursor.png", "segments_layered_cursor.png");
        } else {
          if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() &&
              !MainFrame.getMainFrame().isAltDown()) {
            // Index 0 selects the horizontal-grid layer and index 1 the vertical one; both true
            // gives the full grid cursor.
            boolean[] pointNearTheGrid =
                ToolUtils
                    .isPointNearTheGrid(ProjectUtils.getProject(), contexte.getPoint().getRealPoint(),
                                        contexte.getPaintInfo().getZoomFactor());
            if (pointNearTheGrid[0]) {
              if (pointNearTheGrid[1]) {
                return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
              } else {
                return Image
                    .getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
              }
            } else if (pointNearTheGrid[1]) {
              return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
            } else {
              return Image.getImage("draw_cursor.png");
            }
          } else {
            return Image.getImage("draw_cursor.png");
          }

        }
      } else {
        // Several points under the cursor: the multiple-points cursor.
        return Image.getImage("draw_cursor.png", "points_layered_cursor.png");
      }
    } else {
      // During a creation drag only grid proximity is shown, matching the end point, which is only
      // grid-snapped.
      if (ProjectUtils.getProject().isSnapToGrid() && MainFrame.isMainFrameInitialized() &&
          !MainFrame.getMainFrame().isAltDown()) {
        boolean[] pointNearTheGrid =
            ToolUtils
                .isPointNearTheGrid(ProjectUtils.getProject(), contexte.getPoint().getRealPoint(),
                                    contexte.getPaintInfo().getZoomFactor());
        if (pointNearTheGrid[0]) {
          if (pointNearTheGrid[1]) {
            return Image.getImage("draw_cursor.png", "grid_layered_cursor.png");
          } else {
            return Image.getImage("draw_cursor.png", "horizontal_grid_layered_cursor.png");
          }
        } else if (pointNearTheGrid[1]) {
          return Image.getImage("draw_cursor.png", "vertical_grid_layered_cursor.png");
        } else {
          return Image.getImage("draw_cursor.png");
        }
      } else {
        return Image.getImage("draw_cursor.png");
      }
    }
  }

  @Override
  public ImageIcon getIcon() {
    return Image.getIcon("draw_linear_load_icon.png");
  }

  @Override
  public String getTooltip() {
    // The tooltip text is looked up by its resource key.
    return Resource.getLabel("outil_creation_charge_lineaire_tip");
  }

  @Override
  public boolean equals(Tool<?> anotherTool) {
    // Any instance of this tool equals any other, since the tool's state is only transient drag
    // data.
    return anotherTool instanceof LinearLoadCreationTool;
  }

  @Override
  public String getHelpString() {
    // No help text is provided for this tool.
    return "";
  }

  @Override
  public void load() {

  }

  @Override
  public void unload() {

  }
}
