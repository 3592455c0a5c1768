package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * The standard implementation of the {@link WaterproofScreen} interface exportable to an XML file. There is a private
 * final reference to the associated {@link Stage}.
 */
public class StandardWaterproofScreen implements WaterproofScreen,
      XMLExportable<StandardWaterproofScreen, StandardWaterproofScreen.StandardWaterproofScreenImporter> {

   /**
    * The associated stage.
    */
   private final Stage stage;

   /**
    * The name of the waterproof screen.
    */
   private String name;

   /**
    * The point 1 position.
    */
   private final Point2D point1;

   /**
    * The point 2 position.
    */
   private final Point2D point2;

   /**
    * The StandardWaterproofScreen main constructor. Instanciates a StandardWaterproofScreen with the specified name at
    * the specified stage.
    * 
    * @param stage
    *           the stage to which this waterproof screen is associated.
    * @param name
    *           the name of the waterproof screen.
    * @throws IllegalArgumentException
    *            if the name is null.
    */
   public StandardWaterproofScreen(final Stage stage, final String name) {
      // The name is checked after the stage is assigned. A null name throws before any point is
      // created, so no half-built object escapes.
      super();
      this.stage = stage;
      if (name == null) {
         throw new IllegalArgumentException("Name must be not null");
      }
      this.name = name;
      // Both points start at the origin and are owned by this object. They are never handed out,
      // and only their coordinates are copied in or out.
      point1 = new Point2D.Double();
      point2 = new Point2D.Double();
   }

   /**
    * Returns the stage to which this waterproof screen belongs.
    * 
    * @return the stage to which this waterproof screen belongs.
    */
   @Override
   public Stage getStage() {
      return stage;
   }

   /**
    * Returns the name of the waterproof screen.
    * 
    * @return the name of the waterproof screen.
    */
   @Override
   public String getName() {
      return name;
   }

   /**
    * Sets the specified name for the waterproof screen.
    * 
    * @param name
    *           the name of the waterproof screen.
    * @throws IllegalArgumentException
    *            if the name is null.
    */
   @Override
   public void setName(final String name) {
      // The null check must come before equals, because this.name is dereferenced next and must
      // stay non-null.
      if (name == null) {
         throw new IllegalArgumentException("Name must be not null");
      }
      // The stage is flagged only when the name really changes, by value equality.
      if (!this.name.equals(name)) {
         stage.setAsModified(this, null);
      }
      this.name = name;
   }

   /**
    * Returns the point 1 position.
    * 
    * @return the point 1 position.
    */
   @Override
   public Point2D getPoint1() {
      // A fresh copy is returned so that callers cannot move the screen without going through a
      // setter, which would skip the modification notice.
      return new Point2D.Double(point1.getX(), point1.getY());
   }

   /**
    * Returns the point 1 x position.
    * 
    * @return the point 1 x position.
    */
   @Override
   public double getPoint1X() {
      return point1.getX();
   }

   /**
    * Returns the point 1 y position.
    * 
    * @return the point 1 y position.
    */
   @Override
   public double getPoint1Y() {
      return point1.getY();
   }

   /**
    * Sets the specified position for the point 1.
    * 
    * @param point1
    *           the point 1 position.
    * @throws IllegalArgumentException
    *            if the point is null.
    */
   @Override
   public void setPoint1(final Point2D point1) {
      if (point1 == null) {
         throw new IllegalArgumentException("Point 1 must be not null");
      }
      // The coordinates are compared one by one. A NaN coordinate always counts as a change.
      if (this.point1.getX() != point1.getX() || this.point1.getY() != point1.getY()) {
         stage.setAsModified(this, null);
      }
      // setLocation copies the coordinates, so later changes to the caller's point do not affect
      // this screen.
      this.point1.setLocation(point1);
   }

   /**
    * Sets the specified position for the point 1.
    * 
    * @param x1
    *           the point 1 x position.
    * @param y1
    *           the point 1 y position.
    */
   @Override
   public void setPoint1(final double x1, final double y1) {
      if (point1.getX() != x1 || point1.getY() != y1) {
         stage.setAsModified(this, null);
      }
      point1.setLocation(x1, y1);
   }

   /**
    * Sets the specified x position for the point 1.
    * 
    * @param x1
    *           the point 1 x position.
    */
   @Override
   public void setPoint1X(final double x1) {
      if (point1.getX() != x1) {
         stage.setAsModified(this, null);
      }
      point1.setLocation(x1, point1.getY());
   }

   /**
    * Sets the specified y position for the point 1.
    * 
    * @param y1
    *           the point 1 y position.
    */
   @Override
   public void setPoint1Y(final double y1) {
      if (point1.getY() != y1) {
         stage.setAsModified(this, null);
      }
      point1.setLocation(point1.getX(), y1);
   }

   /**
    * Returns the point 2 position.
    * 
    * @return the point 2 position.
    */
   @Override
   public Point2D getPoint2() {
      return new Point2D.Double(point2.getX(), point2.getY());
   }

   /**
    * Returns the point 2 x position.
    * 
    * @return the point 2 x position.
    */
   @Override
   public double getPoint2X() {
      return point2.getX();
   }

   /**
    * Returns the point 2 y position.
    * 
    * @return the point 2 y position.
    */
   @Override
   public double getPoint2Y() {
      return point2.getY();
   }

   /**
    * Sets the specified position for the point 2.
    * 
    * @param point2
    *           the point 2 position.
    * @throws IllegalArgumentException
    *            if the point is null.
    */
   @Override
   public void setPoint2(final Point2D point2) {
      if (point2 == null) {
         throw new IllegalArgumentException("Point 2 must be not null");
      }
      // This behaves like setPoint1: only a real change of either coordinate flags the stage.
      if (this.point2.getX() != point2.getX() || this.point2.getY() != point2.getY()) {
         stage.setAsModified(this, null);
      }
      this.point2.setLocation(point2);
   }

   /**
    * Sets the specified position for the point 2.
    * 
    * @param x2
    *           the point 2 x position.
    * @param y2
    *           the point 2 y position.
    */
   @Override
   public void setPoint2(final double x2, final double y2) {
      if (point2.getX() != x2 || point2.getY() != y2) {
         stage.setAsModified(this, null);
      }
      point2.setLocation(x2, y2);
   }

   /**
    * Sets the specified x position for the point 2.
    * 
    * @param x2
    *           the point 2 x position.
    */
   @Override
   public void setPoint2X(final double x2) {
      if (point2.getX() != x2) {
         stage.setAsModified(this, null);
      }
      point2.setLocation(x2, point2.getY());
   }

   /**
    * Sets the specified y position for the point 2.
    * 
    * @param y2
    *           the point 2 y position.
    */
   @Override
   public void setPoint2Y(final double y2) {
      if (point2.getY() != y2) {
         stage.setAsModified(this, null);
      }
      point2.setLocation(point2.getX(), y2);
   }

   /**
    * Returns a clone of this wall waterproof screen associated to the specified stage.
    * 
    * @param newStage
    *           the stage to which the clone will be associated.
    * @return a clone of this wall waterproof screen associated to the specified stage.
    */
   @Override
   public WaterproofScreen cloneWaterproofScreen(final Stage newStage) {
      // The name goes through the constructor check. The points are copied by value, so the clone
      // and the original move independently.
      final StandardWaterproofScreen waterproofScreen = new StandardWaterproofScreen(newStage, name);
      waterproofScreen.point1.setLocation(point1);
      waterproofScreen.point2.setLocation(point2);
      return waterproofScreen;
   }

   /**
    * Returns the equivalent line (the line whose two points match the point 1 and point 2 of this waterproof screen.
    * 
    * @return the equivalent line of this waterproof screen.
    */
   @Override
   public Line2D getEquivalentLine() {
      // The line is built from the current coordinates of the two points.
      return new Line2D.Double(point1, point2);
   }

   /**
    * Returns the class name associated to this object.
    * 
    * @return the class name associated to this object.
    */
   @Override
   public String getClassName() {
      return Resource.getLabel("paroi_etanche");
   }

   @Override
   public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
      return new DefaultGraphicalBounds(true).setAsUnionWithLine(point1, point2);
   }

   @Override
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
      // The factor compares the snap step with the on-screen length of the segment. For example, a
      // step of 0.5, a length of 2 and a zoom of 1 give 0.25, so the segment is selectable with a
      // tolerance of 0.5.
      final double factor = stage.getProject().getSnapToGeometryStep()
            / (point1.distance(point2) * paintInfo.getZoomFactor());
      // Segments shorter on screen than twice the snap step get no selection area. A zero-length
      // screen with a positive step gives an infinite factor and falls in this case.
      if (factor > 0.5) {
         return new NullSelectionBounds();
      }
      // The selection tolerance is the snap step scaled to the current zoom.
      return new SegmentSelectionBounds(point1, point2, stage.getProject().getSnapToGeometryStep()
            / paintInfo.getZoomFactor());
   }

   @Override
   public String getPaintName() {
      // The display name is the localized type label followed by the screen name.
      return Resource.getLabel("paroi_etanche") + " " + getName();
   }

   /**
    * Returns the alterable controls associated to this object.
    * 
    * @param controlSet
    *           the control set which will be completed with the alterable controls associated to this object.
    * @return the control set passed in parameter and completed with the concerned alterable controls.
    */
   @Override
   public ControlSet getControls(final ControlSet controlSet) {
      return controlSet;
   }

   /**
    * Returns the project the stage owning this waterproof screen belongs to.
    * 
    * @return the project the stage owning this waterproof screen belongs to.
    */
   @Override
   public ReadOnlyProject getProject() {
      return stage.getProject();
   }

   /**
    * Returns <b>true</b> if the result files of the modifications concerning the specified situation should be
    * removed.
    * 
    * @param situation
    *           the situation to analyze.
    * @param modification
    *           the modification to analyze.
    * @return <b>true</b> if the result files of the modifications concerning the specified situation should be
    *         removed.
    */
   @Override
   public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
      // Result files are removed for every situation of the owning stage, not just one situation,
      // since the screen belongs to the stage.
      return situation.getStage() == this.stage;
   }

   @Override
   public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile,
         final Modification modification) {
      return false;
   }

   @Override
   public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage,
         final Modification modification) {
      // Moving or renaming a screen invalidates the calculated interstitial pressure mesh of its
      // own stage only.
      return stage == this.stage;
   }

   @Override
   public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
      // Screen changes never clear combinations. Only result files and the pressure mesh react.
      return false;
   }

   @Override
   public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation,
         final Modification modification) {
      return false;
   }

   @Override
   public SmartElement exportToXML(final String elementName) {
      final SmartElement element = new DefaultSmartElement(elementName);
      element.setAttribute2("type", getClass().getSimpleName());
      element.setAttribute2("name", name);
      element.addContent2(XMLUtils.exportToXML(point1, "point1"));
      element.addContent2(XMLUtils.exportToXML(point2, "point2"));
      return element;
   }

   public static class StandardWaterproofScreenImporter implements XMLImporter<StandardWaterproofScreen> {

      @Override
      public StandardWaterproofScreen importFromXML(final SmartElement element,
            final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
         // A missing name attribute makes the constructor throw IllegalArgumentException. The
         // "stage" reference must already be registered.
         final StandardWaterproofScreen waterproofScreen = new StandardWaterproofScreen(
               (Stage) referenceContainer.getReference("stage"), element.getAttributeValue2("name"));
         // The points are loaded with setLocation, so no modification notice is raised while
         // reading.
         waterproofScreen.point1.setLocation(XMLUtils.importPointFromXML(element.getChild2("point1")));
         waterproofScreen.point2.setLocation(XMLUtils.importPointFromXML(element.getChild2("point2")));
         return waterproofScreen;
      }
   }

}
