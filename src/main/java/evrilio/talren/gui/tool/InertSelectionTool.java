package evrilio.talren.gui.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Wall;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * Implements an inert tool on project's paintable which also translates/scales the project when
 * dragging/using mouse wheel.
 *
 */
@SelectionTool
public class InertSelectionTool implements Tool<Paintable> {

   /**
    * Indicates the location of the last drag point.<br/>
    * Used for drag detection gesture.
    */
   private Point                    lastDragPoint           = null;


   /** {@inheritDoc} */
   @Override
   public void processMouseClicked(final ToolContext<Paintable> toolContext) {

      // Nothing to do
   }


   /** {@inheritDoc} */
   @Override
   public void processMouseDoubleClicked(final ToolContext<Paintable> toolContext) {

      // Each double click doubles the zoom, centred on the clicked component point, so the point
      // under the cursor stays put.
      MainFrame.getMainFrame().getGraphicalPanel().scale(2.0, toolContext.getPoint().getComponentPoint());
   }


   /** {@inheritDoc} */
   @Override
   public void processMouseRightClicked(final ToolContext<Paintable> toolContext) {

      // Nothing to do
   }


   /** {@inheritDoc} */
   @Override
   public synchronized void processMouseDragged(final ToolContext<Paintable> toolContext) {

      // Memorizes first drag point
      if (lastDragPoint == null) {
         // The first drag event starts from the press location rather than the current one, so the
         // motion between press and first drag event is not lost.
         lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
      }

      // Moves dragging offset in the graphical panel
      MainFrame.getMainFrame().getGraphicalPanel().translate(
         (-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) /
            toolContext.getPaintInfo().getZoomFactor(),
         (-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) /
            toolContext.getPaintInfo().getZoomFactor());

      // Updates last drag point
      lastDragPoint = toolContext.getCurrentPoint().getComponentPoint();
   }


   /** {@inheritDoc} */
   @Override
   public void processMouseDropped(final ToolContext<Paintable> toolContext) {

      // Forgets last drag location
      lastDragPoint = null;
   }


   /** {@inheritDoc} */
   @Override
   public void processMouseWheelMoved(final ToolContext<Paintable> toolContext) {

      // Zooms in on the MouseEvent point
      if (toolContext.getWheelRotation() < 0) {

         // Each wheel notch zooms in by a factor of 1.1, compounded: a rotation of -3 gives 1.1^3,
         // about 1.331, centred on the mouse location.
         MainFrame.getMainFrame().getGraphicalPanel().scale(
            Math.pow(1.1, -toolContext.getWheelRotation()),
            toolContext.getPoint().getComponentPoint());

         // Zooms out on paint zone center
      } else {
         // Zooming out is centred on the paint zone rather than the mouse, so repeated zoom-outs
         // do not drift the view toward the pointer.
         final Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
         // The inverse of the zoom-in factor: a rotation of 2 scales by 1/1.21, about 0.826. A
         // rotation of 0 also lands here and scales by exactly 1.0.
         MainFrame.getMainFrame().getGraphicalPanel().scale(
            1.0 / Math.pow(1.1, toolContext.getWheelRotation()),
            new Point(panelDimension.width / 2, panelDimension.height / 2));
      }
   }


   /** {@inheritDoc} */
   @Override
   public boolean processKeyEvent(final ToolContext<Paintable> toolContext) {

      // Nothing to do
      return false;
   }


   /** {@inheritDoc} */
   @Override
   public void processSelection(final ToolContext<Paintable> toolContext) {

      // Nothing to do
   }


   /** {@inheritDoc} */
   @Override
   public Paintable[] getSelectablePaintables(final ToolContext<Paintable> toolContext) {

      // Polygons are excluded from this shortcut because they are the lowest priority and usually
      // large; keeping one would hide walls, points or segments now under the pointer.
      if (toolContext.getPreviouslySelectedPaintable() != null &&
         !(toolContext.getPreviouslySelectedPaintable() instanceof Polygon) &&
         toolContext.getPreviouslySelectedPaintable().getSelectionBounds(toolContext.getPaintInfo())
            .contains(toolContext.getPoint().getRealPoint())) {

         // When the previously selected paintable is a selectable under the mouse pointer, no need to enumerate
         return new Paintable[]{ toolContext.getPreviouslySelectedPaintable() };
      }

      /*
       * Selection priority:
       * 
       * 1) walls under the mouse pointer, 2) compiled reinforcements, compiled loads and points under the mouse
       * pointer, 3) segments under the mouse pointer, 4) polygons under the mouse pointer.
       * 
       * For each level of priority, when one or more paintables are selectables we stop the searching process and
       * return the selected paintables.
       */
      final List2<Paintable> paintables = new SmartList<>();
      // Priority 1: walls. Every level below reuses the same list, which is still empty when
      // reached, because any hit returns early.
      for (final Wall wall : ProjectUtils.getProject().getWalls()) {
         if (wall.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(wall);
         }
      }
      // Returning here stops lower-priority objects from being offered when a wall lies under the
      // pointer.
      if (!paintables.isEmpty()) {

         // Selectable objects found, see selection priority description above
         return paintables.toArray(new Paintable[paintables.size()]);
      }

      // Priority 2 gathers compiled reinforcements, compiled loads and points together, so one
      // hover can yield a mix of types.
      for (final CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements()) {
         if (compiledReinforcement.getSelectionBounds(toolContext.getPaintInfo())
            .contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(compiledReinforcement);
         }
      }
      for (final CompiledLoad compiledLoad : ProjectUtils.getProject().getCompiledLoads()) {
         if (compiledLoad.getSelectionBounds(toolContext.getPaintInfo())
            .contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(compiledLoad);
         }
      }
      for (final evrilio.talren.business.Point point : ProjectUtils.getProject().getPoints()) {
         if (point.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(point);
         }
      }
      // A mixed result from this level leads getCursorImage to the multi-type cursor.
      if (!paintables.isEmpty()) {

         // Selectable objects found, see selection priority description above
         return paintables.toArray(new Paintable[paintables.size()]);
      }

      // Priority 3: segments, reached only when no wall, compiled object or point is under the
      // pointer.
      for (final Segment segment : ProjectUtils.getProject().getSegments()) {
         if (segment.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(segment);
         }
      }
      if (!paintables.isEmpty()) {

         // Selectable objects found, see selection priority description above
         return paintables.toArray(new Paintable[paintables.size()]);
      }

      // Priority 4: polygons, the fallback when nothing more specific is hit.
      for (final Polygon polygon : ProjectUtils.getProject().getPolygons()) {
         if (polygon.getSelectionBounds(toolContext.getPaintInfo()).contains(toolContext.getPoint().getRealPoint())) {
            paintables.add(polygon);
         }
      }
      if (!paintables.isEmpty()) {

         // Selectable objects found, see selection priority description above
         return paintables.toArray(new Paintable[paintables.size()]);
      }

      // An empty array, never null, when nothing is under the pointer; getCursorImage relies on
      // its length.
      return new Paintable[0];
   }


   /** {@inheritDoc} */
   @Override
   public boolean shouldRemainSelected(final Paintable paintable) {

      // Once an object is selected it remains selected
      return true;
   }


   /** {@inheritDoc} */
   @Override
   public boolean shouldUpdateSelectionWhenStartingDrag() {

      // Dragging pans the view, so starting a drag must leave the current selection unchanged.
      return false;
   }


   /** {@inheritDoc} */
   @Override
   public void paint(final ToolContext<Paintable> toolContext) {

      // Nothing else to draw
   }


   /** {@inheritDoc} */
   @Override
   public BufferedImage getCursorImage(final ToolContext<Paintable> toolContext) {

      // When dragging or when Ctrl is down, display the move/zoom cursor
      if (lastDragPoint != null || (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().isCtrlDown())) {
         // While a drag is in progress, or Ctrl is held, the move/zoom cursor takes precedence
         // over any hover feedback. The initialization check keeps this from failing before the
         // main frame exists.
         return Image.getImage("move_cursor.png", "zoom_layered_cursor.png");
      }

      // Else the following code displays the icon depending on what is selectable
      final Paintable[] selectables = getSelectablePaintables(
         ToolContextBuilder.builder(toolContext, true).buildForGetSelectablePaintables());

      // A single selectable gets a cursor specific to its type. An unlisted type falls through to
      // the plain select cursor at the end.
      if (selectables.length == 1) {

         // Specifies the cursor image to apply when hovering a point
         if (selectables[0] instanceof evrilio.talren.business.Point) {
            // Points are tested before the reinforcement and load types; the order only matters if
            // a paintable matches more than one instanceof.
            return Image.getImage("select_cursor.png", "point_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a segment
         if (selectables[0] instanceof Segment) {
            return Image.getImage("select_cursor.png", "segment_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a polygon
         if (selectables[0] instanceof Polygon) {
            return Image.getImage("select_cursor.png", "polygon_layered_cursor.png");
         }

         // Specify the cursor image to apply when hovering a nail
         if (selectables[0] instanceof RealNail) {
            return Image.getImage("select_cursor.png", "nail_layered_cursor.png");
         }

         // Specify the cursor image to apply when hovering a strip
         if (selectables[0] instanceof RealStrip) {
            return Image.getImage("select_cursor.png", "strip_layered_cursor.png");
         }

         // Specify the cursor image to apply when hovering a strut
         if (selectables[0] instanceof RealStrut) {
            return Image.getImage("select_cursor.png", "strut_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering an anchor
         if (selectables[0] instanceof RealAnchor) {
            return Image.getImage("select_cursor.png", "anchor_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a linear load
         if (selectables[0] instanceof RealLinearLoad) {
            return Image.getImage("select_cursor.png", "linear_load_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a moment
         if (selectables[0] instanceof RealMoment) {
            return Image.getImage("select_cursor.png", "moment_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a distributed load
         if (selectables[0] instanceof RealDistributedLoad) {
            return Image.getImage("select_cursor.png", "distributed_load_layered_cursor.png");
         }

         // Specifies the cursor image to apply when hovering a wall
         if (selectables[0] instanceof Wall) {
            return Image.getImage("select_cursor.png", "wall_layered_cursor.png");
         }

      } else if (selectables.length >= 2) {

         // 2 or more points selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, evrilio.talren.business.Point.class)) {
            // For two or more selectables, a per-type cursor is used only when all of them share
            // one class; otherwise the multi-type cursor is returned.
            return Image.getImage("select_cursor.png", "points_layered_cursor.png");
         }

         // 2 or more segments selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, Segment.class)) {
            return Image.getImage("select_cursor.png", "segments_layered_cursor.png");
         }

         // 2 or more nails selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealNail.class)) {
            return Image.getImage("select_cursor.png", "nails_layered_cursor.png");
         }

         // 2 or more strips selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealStrip.class)) {
            return Image.getImage("select_cursor.png", "strips_layered_cursor.png");
         }

         // 2 or more struts selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealStrut.class)) {
            return Image.getImage("select_cursor.png", "struts_layered_cursor.png");
         }

         // 2 or more anchors selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealAnchor.class)) {
            return Image.getImage("select_cursor.png", "anchors_layered_cursor.png");
         }

         // 2 or more linear loads selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealLinearLoad.class)) {
            return Image.getImage("select_cursor.png", "linear_loads_layered_cursor.png");
         }

         // 2 or more moments selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealMoment.class)) {
            return Image.getImage("select_cursor.png", "moments_layered_cursor.png");
         }

         // 2 or more distributed loads selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, RealDistributedLoad.class)) {
            return Image.getImage("select_cursor.png", "distributed_loads_layered_cursor.png");
         }

         // 2 or more walls selectables
         if (ToolUtils.arePaintablesAllOfClass(selectables, Wall.class)) {
            return Image.getImage("select_cursor.png", "walls_layered_cursor.png");
         }

         // 2 or more multi-types options selectables
         return Image.getImage("select_cursor.png", "multi_types_layered_cursor.png");
      }

      // Reached when nothing is selectable, or when a single selectable matches none of the listed
      // types.
      return Image.getImage("select_cursor.png");
   }


   /** {@inheritDoc} */
   @Override
   public ImageIcon getIcon() {

      // Same icon for every instance; equals treats all InertSelectionTool instances as one tool.
      return Image.getIcon("select_icon.png");
   }


   /** {@inheritDoc} */
   @Override
   public String getTooltip() {

      // Tooltip text comes from the localized resource labels by key.
      return Resource.getLabel("outil_selection_tip");
   }


   /** {@inheritDoc} */
   @Override
   public boolean equals(final Tool<?> anotherTool) {

      // Tool class metadata is enough
      return anotherTool instanceof InertSelectionTool;
   }


   /** {@inheritDoc} */
   @Override
   public void load() {

      // Nothing to do
   }


   /** {@inheritDoc} */
   @Override
   public void unload() {

      // Nothing to do
   }


   /** {@inheritDoc} */
   @Override
   public String getHelpString() {

      // TODO [HELP] Implement InertSelectionTool#getHelpString()
      return "";
   }
}
