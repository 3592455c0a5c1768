/*
 * Models a polygon with one outer ring of segments and any number of hole rings, belonging to a
 * Project, carrying a list of comments, and saved to and loaded from XML. Both constructors
 * validate the outer ring and store it in the order PolygonUtils produces, which getActivableName
 * then walks point to point. The filled area is the outer ring's shape minus every hole's shape,
 * cached against a hash of all endpoint coordinates so moved points trigger a rebuild. Renames and
 * comment edits report to the project through setAsModified. Export writes each segment as a
 * project segment index or as a dummy-segment record typed 1, 2 or 3; the nested importer reverses
 * this using the "project" reference and registers the polygon as "commentable" before reading its
 * comments.
 */
package evrilio.talren.business;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Acts as a Polygon and as its own XML exporter, paired with the nested StandardPolygonImporter
 * that rebuilds instances from the element this class writes.
 */
public class StandardPolygon implements Polygon,
   XMLExportable<StandardPolygon, StandardPolygon.StandardPolygonImporter> {
   /**
    * Owning project: it receives every modification notice, and its point and segment lists supply
    * the indices written and read in XML.
    */
   private final Project project;
   /**
    * Identifier that is freshly generated by the first constructor, or supplied by the second,
    * which the importer uses to keep the value saved in XML.
    */
   private final String serial;
   private String name;
   /**
    * Outer ring, as returned by PolygonUtils.sortSegments; the constructors guarantee at least
    * three non-null segments.
    */
   private final Sequence<Segment> segments;
   /**
    * Each inner sequence is one hole ring; holes are subtracted from the outer shape and are
    * ignored by getGravityCenter and isSubstratumPolygon.
    */
   private final Sequence<Sequence<Segment>> innerSegments;
   /**
    * Comments owned by this polygon; every change made through the public methods notifies the
    * project, but the importer fills it directly.
    */
   private final List2<Comment> comments;
   /**
    * Interior point found by refresh; both coordinates stay 0 until a refresh succeeds, and keep
    * their last values when a later refresh fails.
    */
   private double currentCalculatedX = 0.0D;
   private double currentCalculatedY = 0.0D;
   //cache
   private int hash = 0;
   /**
    * Cached non-reversed area. It is valid only while the unnumbered hash field equals
    * computeHash(); a hash of 0 is treated as "nothing cached".
    */
   private SecureArea cachedArea = null;
   /**
    * Cached area built with reversed Y, governed by the same hash as cachedArea.
    */
   private SecureArea cachedReversedArea = null;

   /**
    * Creates a polygon with a new serial. Checks run in this order: name, segment sequence, each
    * segment, then the count. The first failure throws IllegalArgumentException before any ring is
    * stored.
    */
   public StandardPolygon(Project project, String name, Sequence<Segment> segments, Sequence<Sequence<Segment>> innerSegments) {
      super();
      this.project = project;
      this.serial = SerialGenerator.generateSerial();
      if (name == null) {
         throw new IllegalArgumentException("Name must be not null");
      }
      this.name = name;
      if (segments == null) {
         throw new IllegalArgumentException("Segments must be not null");
      }
      // Nulls are rejected before the size test, so a two-element sequence containing a null
      // reports the null segment, not the count.
      for (Segment segment : segments) {
         if (segment == null) {
            throw new IllegalArgumentException("Segment must be not null");
         }
      }
      // Three is the smallest ring that can enclose an area; two segments would only retrace one
      // line.
      if (segments.size() < 3) {
         throw new IllegalArgumentException(
            "A polygon must be created with at least three segments");
      }
      // The sorted result is kept, not the argument, so later traversals and equals see the
      // normalized order.
      this.segments = PolygonUtils.sortSegments(segments);
      this.innerSegments = PolygonUtils.sortHoleSegments(innerSegments);
      this.comments = new SmartList<>();
   }

   /**
    * Same validation and sorting as the other constructor, but keeps the caller's serial; the XML
    * importer uses this form.
    */
   public StandardPolygon(Project project, String serial, String name, Sequence<Segment> segments, Sequence<Sequence<Segment>> innerSegments) {
      super();
      this.project = project;
      this.serial = serial;
      if (name == null) {
         throw new IllegalArgumentException("Name must be not null");
      }
      this.name = name;
      if (segments == null) {
         throw new IllegalArgumentException("Segments must be not null");
      }
      for (Segment segment : segments) {
         if (segment == null) {
            throw new IllegalArgumentException("Segment must be not null");
         }
      }
      if (segments.size() < 3) {
         throw new IllegalArgumentException(
            "A polygon must be created with at least three segments");
      }
      this.segments = PolygonUtils.sortSegments(segments);
      this.innerSegments = PolygonUtils.sortHoleSegments(innerSegments);
      this.comments = new SmartList<>();
   }

   @Override
   public Project getProject() {
      return this.project;
   }

   @Override
   public String getSerial() {
      return this.serial;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getClassName() {
      // Localized label for the kind of object, the same for every instance.
      return Resource.getLabel("polygone2");
   }

   /**
    * Builds a label listing point names around the outer ring. The start is the endpoint of the
    * first segment that the second segment does not touch, compared by identity. For segments AB,
    * BC, CA, point A is not in BC, so the walk starts at A. Each step then hops to the segment's
    * other point, giving A, B, C. If the first segment were stored as BA, its point1 B is shared
    * with BC, so point2 A is chosen instead.
    */
   @Override
   public String getActivableName() {
      String s = Resource.getLabel("polygone_entre_points") + " ";
      Point lastPoint = null;
      if (((segments.getFirst()).getPoint1() == ((segments.get(1)).getPoint1()))
         || ((segments.getFirst()).getPoint1() == ((segments.get(1)).getPoint2()))) {
         lastPoint = (segments.getFirst()).getPoint2();
      }
      else {
         lastPoint = (segments.getFirst()).getPoint1();
      }
      // Appends the current point and then advances along segment i, so commas fall between names
      // and never after the last one.
      for (int i = 0; i < this.segments.size(); i++) {
         s += lastPoint.getName();
         if (i < (this.segments.size() - 1)) {
            s += ",";
         }
         lastPoint = (segments.get(i)).getOtherPoint(lastPoint);
      }
      // Holes are not named individually; only their count is appended, in parentheses.
      if (!this.innerSegments.isEmpty()) {
         s += " (" + innerSegments.size() + " " + Resource.getLabel("trous") + ")";
      }
      return s;
   }

   /**
    * Null is rejected. The project is told of a change only when the new name differs by equals,
    * so setting the same name twice causes no modification notice.
    */
   @Override
   public void setName(String name) {
      if (name == null) {
         throw new IllegalArgumentException("Name must be not null");
      }
      if (!this.name.equals(name)) {
         this.project.setAsModified(this, null);
      }
      this.name = name;
   }

   /**
    * Returns cloneSequence() of the ring rather than the field, so callers cannot reorder the
    * stored outer ring through the result.
    */
   @Override
   public Sequence<Segment> getSegments() {
      return segments.cloneSequence();
   }

   /**
    * Wraps each hole's cloneSequence() in a new list, so neither the list of holes nor any single
    * hole is handed out directly.
    */
   @Override
   public Sequence<Sequence<Segment>> getInnerSegments() {
      List2<Sequence<Segment>> list = new SmartList<>();
      for (int i = 0; i < this.innerSegments.size(); i++) {
         list.add((this.innerSegments.get(i)).cloneSequence());
      }
      return list;
   }

   /**
    * True when any outer segment is a DummySegment whose name equals the BOTTOM location's string;
    * hole segments are not checked.
    */
   @Override
   public boolean isSubstratumPolygon() {
      for (Segment segment : segments) {
         if ((segment instanceof DummySegment)
            && (segment.getName().equals(DummyLocation.BOTTOM.toString()))) {
            return true;
         }
      }
      return false;
   }

   /**
    * Averages both endpoints of every segment. In a closed ring each point ends exactly two
    * segments, so the result equals the plain vertex average. For a triangle (0,0),(4,0),(0,4),
    * the x sum is 8 over 6 endpoints, giving 4/3. Holes are ignored.
    */
   @Override
   public Point2D getGravityCenter() {
      double x = 0.0;
      double y = 0.0;
      for (Segment segment : segments) {
         x += segment.getPoint1().getX();
         y += segment.getPoint1().getY();
         x += segment.getPoint2().getX();
         y += segment.getPoint2().getY();
      }
      x /= ((double) (segments.size() * 2));
      y /= ((double) (segments.size() * 2));
      return new Point2D.Double(x, y);
   }

   @Override
   public double getSurface() {
      // Measures the area with holes already subtracted, so it reflects the solid part only.
      return PolygonUtils.getSurface(getPolygonArea());
   }

   @Override
   public SecureArea getPolygonArea() {
      return getPolygonArea(false);
   }

   /**
    * Synchronized because the hash and both caches are read and replaced together. A cached area
    * is returned only when the stored hash is non-zero, matches the current coordinates, and the
    * requested orientation is present. Otherwise both caches are dropped and only the requested
    * one is rebuilt. Alternating orientations on an unchanged polygon therefore rebuilds each
    * time. The returned object is the cached instance itself.
    */
   private synchronized SecureArea getPolygonArea(boolean reverseY) {
      int currentHash = computeHash();
      if ((hash != 0) && (hash == currentHash)) {
         if ((reverseY && (cachedReversedArea != null))
            || (!reverseY && (cachedArea != null))) {
            return reverseY ? cachedReversedArea : cachedArea;
         }
      }
      // The new hash is stored before building, and both caches are cleared, so an area left from
      // old coordinates can never be paired with the new hash.
      hash = currentHash;
      cachedReversedArea = null;
      cachedArea = null;
      // Outer shape first, then each hole shape subtracted in turn; an exception from building any
      // shape propagates to the caller.
      SecureArea area = new SecureArea(PolygonUtils.getShape(segments, reverseY));
      for (int i = 0; i < this.innerSegments.size(); i++) {
         area.subtract(new SecureArea(PolygonUtils.getShape(innerSegments.get(i), reverseY)));
      }
      if (reverseY) {
         cachedReversedArea = area;
      }
      else {
         cachedArea = area;
      }
      return area;
   }

   /**
    * Folds the ring sizes and the IEEE bit pattern of every endpoint coordinate into an int, using
    * a different prime per coordinate and a separate set for holes. Coordinates are read live from
    * the points, so moving a shared point usually changes the value even though the segment lists
    * stay the same. Integer overflow simply wraps.
    */
   private int computeHash() {
      int result = 97;
      result = (47 * result) + segments.size();
      for (Segment segment : segments) {
         long l = Double.doubleToLongBits(segment.getPoint1().getX());
         // Mixes the upper and lower 32 bits of the double's bits, the same folding
         // Double.hashCode uses, so both halves of the value contribute.
         result = (61 * result) + (int) (l ^ (l >>> 32));
         l = Double.doubleToLongBits(segment.getPoint1().getY());
         result = (89 * result) + (int) (l ^ (l >>> 32));
         l = Double.doubleToLongBits(segment.getPoint2().getX());
         result = (73 * result) + (int) (l ^ (l >>> 32));
         l = Double.doubleToLongBits(segment.getPoint2().getY());
         result = (59 * result) + (int) (l ^ (l >>> 32));
      }
      // Hole count and each hole's size are mixed in separately, so moving a segment from one hole
      // to another changes the input even when the coordinates are identical.
      result = (53 * result) + innerSegments.size();
      for (Sequence<Segment> nullableList : innerSegments) {
         result = (127 * result) + nullableList.size();
         for (Segment segment : nullableList) {
            long l = Double.doubleToLongBits(segment.getPoint1().getX());
            result = (53 * result) + (int) (l ^ (l >>> 32));
            l = Double.doubleToLongBits(segment.getPoint1().getY());
            result = (67 * result) + (int) (l ^ (l >>> 32));
            l = Double.doubleToLongBits(segment.getPoint2().getX());
            result = (101 * result) + (int) (l ^ (l >>> 32));
            l = Double.doubleToLongBits(segment.getPoint2().getY());
            result = (113 * result) + (int) (l ^ (l >>> 32));
         }
      }
      return result;
   }

   /**
    * Same cached area logic, built with the Y axis reversed.
    */
   @Override
   public Shape getReversedPolygonAreaAsShape() {
      return getPolygonArea(true);
   }

   @Override
   public SecureArea getHolesArea() {
      return getHolesArea(false);
   }

   /**
    * Union of all hole shapes, without the outer ring. A hole whose shape throws is left out, so
    * the result may cover fewer holes than innerSegments holds; with no holes it is an empty area.
    */
   private SecureArea getHolesArea(boolean reverseY) {
      SecureArea area = new SecureArea();
      for (int i = 0; i < this.innerSegments.size(); i++) {
         try {
            area.add(new SecureArea(PolygonUtils.getShape(innerSegments.get(i), reverseY)));
         }
         catch (Exception ex) {
            //Skip holes whose shape cannot be built
         }
      }
      return area;
   }

   @Override
   public double getCurrentCalculatedX() {
      return this.currentCalculatedX;
   }

   @Override
   public double getCurrentCalculatedY() {
      return this.currentCalculatedY;
   }

   /**
    * Uses the JTS interior point, which lies inside the polygon, unlike the gravity center of a
    * concave shape. Any exception leaves the previous coordinates in place.
    */
   @Override
   public void refresh() {
      try {
         org.locationtech.jts.geom.Point interiorPoint = PolygonUtils.getJTSPolygonFrom(this).getInteriorPoint();
         currentCalculatedX = interiorPoint.getX();
         currentCalculatedY = interiorPoint.getY();
      }
      catch (Exception ex) {
         //Do not refresh
      }
   }

   /**
    * Compares geometry only: name, serial, project and comments are ignored. Counts are checked
    * first, then segments position by position, so the same segments in another order are unequal.
    * Two segments match when they are the same reference, or when they are of the same class and
    * equal.
    */
   @Override
   public boolean equals(Object o) {
      if (!(o instanceof StandardPolygon)) {
         return false;
      }
      StandardPolygon p = (StandardPolygon) o;
      if (p.segments.size() != this.segments.size()
         || p.innerSegments.size() != this.innerSegments.size()) {
         return false;
      }
      for (int i = 0; i < this.innerSegments.size(); i++) {
         if (p.innerSegments.get(i).size() != (this.innerSegments.get(i)).size()) {
            return false;
         }
      }
      for (int i = 0; i < this.segments.size(); i++) {
         if (p.segments.get(i) != (this.segments.get(i))) {
            if (!(p.segments.get(i)).getClass().equals((this.segments.get(i)).getClass())
               || !(p.segments.get(i)).equals((this.segments.get(i)))) {
               return false;
            }
         }
      }
      for (int i = 0; i < this.innerSegments.size(); i++) {
         for (int j = 0; j < (this.innerSegments.get(i)).size(); j++) {
            if (p.innerSegments.get(i).get(j) != (this.innerSegments.get(i)).get(j)) {
               if (!(p.innerSegments.get(i).get(j)).getClass().equals((this.innerSegments.get(i)).get(j)
                  .getClass())
                  || !(p.innerSegments.get(i).get(j)).equals((this.innerSegments.get(i)).get(j))) {
                  return false;
               }
            }
         }
      }
      return true;
   }

   @Override
   public String toString() {
      return name;
   }

   /**
    * While the current stage has a situation and this polygon is disabled there, the bounds are
    * built with the flag constructor instead of from the area's rectangle.
    */
   @Override
   public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
      if ((project.getCurrentStage() != null) && (project.getCurrentStage().getCurrentSituation() != null)
         && !project.getCurrentStage().isPolygonEnabled(this)) {
         return new DefaultGraphicalBounds(true);
      }
      return new DefaultGraphicalBounds(getPolygonArea().getBounds2D());
   }

   /**
    * A disabled polygon, judged as in getGraphicalBounds, gets selection bounds that cover
    * nothing.
    */
   @Override
   public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
      if ((project.getCurrentStage() != null) && (project.getCurrentStage().getCurrentSituation() != null)
         && !project.getCurrentStage().isPolygonEnabled(this)) {
         return new NullSelectionBounds();
      }
      // A new SecureArea is made from the cached area before subtracting, which leaves the cached
      // instance unchanged.
      SecureArea zone = new SecureArea(getPolygonArea());
      // Removes a band along every edge, traced with an adaptive stroke twice the snap step wide,
      // so the selectable zone is the interior pulled back from the outline.
      zone.subtract(new SecureArea(new AdaptiveStroke(
         project.getSnapToGeometryStep() * 2f, BasicStroke.CAP_SQUARE,
         BasicStroke.JOIN_ROUND, paintInfo).createStrokedShape(zone)));
      return new ShapeSelectionBounds(zone);
   }

   @Override
   public String getPaintName() {
      return Resource.getLabel("polygone") + " " + name;
   }

   @Override
   public Comment getComment(int index) {
      // Throws whatever the list throws for an out-of-range index; no bounds check is done here.
      return this.comments.get(index);
   }

   @Override
   public Sequence<Comment> getComments() {
      // Returns cloneSequence() of the list; getCommentsAsOriginalList is the variant that hands
      // out the live list.
      return this.comments.cloneSequence();
   }

   @Override
   public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
      // Live list typed as read-only comments; its contents follow later additions and removals.
      return comments;
   }

   @Override
   public int getCommentCount() {
      return this.comments.size();
   }

   @Override
   public void addComment(Comment comment) {
      // Appending means inserting at the current size.
      this.addComment(comment, this.comments.size());
   }

   /**
    * Null is rejected before insertion; the project is notified only after the list has changed.
    */
   @Override
   public void addComment(Comment comment, int index) {
      if (comment == null) {
         throw new IllegalArgumentException("Comment must be not null");
      }
      this.comments.add(index, comment);
      project.setAsModified(this, null);
   }

   /**
    * Notifies the project unconditionally, since a valid index always removes an element.
    */
   @Override
   public void removeComment(int index) {
      this.comments.remove(index);
      this.project.setAsModified(this, null);
   }

   /**
    * Notifies only when remove reports that the comment was actually present.
    */
   @Override
   public void removeComment(Comment comment) {
      if (comment == null) {
         throw new IllegalArgumentException("Comment must be not null");
      }
      if (this.comments.remove(comment)) {
         this.project.setAsModified(this, null);
      }
   }

   /**
    * The emptiness check runs before clearing, so clearing an already empty list produces no
    * modification notice.
    */
   @Override
   public void removeComments() {
      if (!this.comments.isEmpty()) {
         this.project.setAsModified(this, null);
      }
      this.comments.clear();
   }

   /**
    * Comments are anchored at the average endpoint position, not at the interior point from
    * refresh.
    */
   @Override
   public Point2D getAnchorForComments() {
      return this.getGravityCenter();
   }

   /**
    * Adds nothing and returns the given set unchanged.
    */
   @Override
   public ControlSet getControls(ControlSet controlSet) {
      return controlSet;
   }

   /**
    * This method and the four below return true for every argument, so any modification reaching
    * this polygon clears each kind of dependent data they cover.
    */
   @Override
   public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
      return true;
   }

   @Override
   public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
      return true;
   }

   @Override
   public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
      return true;
   }

   @Override
   public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
      return true;
   }

   @Override
   public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
      return true;
   }

   /**
    * Forwards the source and modification unchanged to the project.
    */
   @Override
   public void setAsModified(ModificationSource source, Modification modification) {
      project.setAsModified(source, modification);
   }

   /**
    * Writes the type and name attributes, one "segment" child per outer segment, one "hole"
    * element per hole, the serial, and then the comments. A real segment is stored as its index in
    * the project's segments. A dummy segment stores type 1 when both ends are project points, type
    * 2 with dummyIndex 1 or 2 naming the single DummyPoint end, and type 3 when both ends are
    * DummyPoints. DummyPoint ends are written by name, other ends by project point index.
    */
   @Override
   public SmartElement exportToXML(String elementName) {
      SmartElement smartElement = new DefaultSmartElement(elementName);
      smartElement.setAttribute2("type", this.getClass().getSimpleName());
      smartElement.setAttribute2("name", this.name);
      for (Segment segment : this.segments) {
         SmartElement segmentElement = new DefaultSmartElement("segment");
         if (segment instanceof DummySegment) {
            DummySegment dummySegment = (DummySegment) segment;
            if (!(dummySegment.getPoint1() instanceof DummyPoint)
               && !(dummySegment.getPoint2() instanceof DummyPoint)) {
               // technicalSupport is a readable description only; the importer never reads it.
               segmentElement.setAttribute2("technicalSupport", "segment fictif entre point "
                  + dummySegment.getPoint1().getName() + " et point "
                  + dummySegment.getPoint2().getName());
               segmentElement.setAttribute2("dummy", true);
               segmentElement.setAttribute2("type", 1);
               segmentElement.setAttribute2("point1",
                  this.project.getPoints().indexOf2(dummySegment.getPoint1()));
               segmentElement.setAttribute2("point2",
                  this.project.getPoints().indexOf2(dummySegment.getPoint2()));
            }
            else if ((dummySegment.getPoint1() instanceof DummyPoint)
               && !(dummySegment.getPoint2() instanceof DummyPoint)) {
               segmentElement.setAttribute2("technicalSupport", "segment fictif entre point «"
                  + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint1().getName()
                  + "» et point " + dummySegment.getPoint2().getName());
               segmentElement.setAttribute2("dummy", true);
               segmentElement.setAttribute2("type", 2);
               segmentElement.setAttribute2("dummyIndex", 1);
               segmentElement.setAttribute2("point1", dummySegment.getPoint1().getName());
               segmentElement.setAttribute2("point2",
                  this.project.getPoints().indexOf2(dummySegment.getPoint2()));
            }
            else if (!(dummySegment.getPoint1() instanceof DummyPoint)
               && (dummySegment.getPoint2() instanceof DummyPoint)) {
               segmentElement.setAttribute2("technicalSupport", "segment fictif entre point "
                  + dummySegment.getPoint1().getName() + " et point «"
                  + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint2().getName()
                  + "»");
               segmentElement.setAttribute2("dummy", true);
               segmentElement.setAttribute2("type", 2);
               segmentElement.setAttribute2("dummyIndex", 2);
               segmentElement.setAttribute2("point1",
                  this.project.getPoints().indexOf2(dummySegment.getPoint1()));
               segmentElement.setAttribute2("point2", dummySegment.getPoint2().getName());
            }
            else {
               segmentElement.setAttribute2("technicalSupport", "segment fictif entre point «"
                  + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint1().getName()
                  + "» et point «" + DummyLocation.BOTTOM.toString() + "/"
                  + dummySegment.getPoint2().getName() + "»");
               segmentElement.setAttribute2("dummy", true);
               segmentElement.setAttribute2("type", 3);
               segmentElement.setAttribute2("point1", dummySegment.getPoint1().getName());
               segmentElement.setAttribute2("point2", dummySegment.getPoint2().getName());
            }
         }
         else {
            segmentElement.setAttribute2("technicalSupport", "segment " + segment.getName()
               + " entre point " + segment.getPoint1().getName() + " et point "
               + segment.getPoint2().getName());
            segmentElement.setAttribute2("index",
               this.project.getSegments().indexOf2(segment));
         }
         smartElement.addContent2(segmentElement);
      }
      // Holes use exactly the same per-segment encoding, nested inside a "hole" element so the
      // importer can tell the rings apart.
      for (Sequence<Segment> nullableList : innerSegments) {
         SmartElement hole = new DefaultSmartElement("hole");
         for (Segment segment : nullableList) {
            SmartElement segmentElement = new DefaultSmartElement("segment");
            if (segment instanceof DummySegment) {
               DummySegment dummySegment = (DummySegment) segment;
               if (!(dummySegment.getPoint1() instanceof DummyPoint)
                  && !(dummySegment.getPoint2() instanceof DummyPoint)) {
                  segmentElement.setAttribute2("technicalSupport", "segment fictif entre point "
                     + dummySegment.getPoint1().getName() + " et point "
                     + dummySegment.getPoint2().getName());
                  segmentElement.setAttribute2("dummy", true);
                  segmentElement.setAttribute2("type", 1);
                  segmentElement.setAttribute2("point1",
                     this.project.getPoints().indexOf2(dummySegment.getPoint1()));
                  segmentElement.setAttribute2("point2",
                     this.project.getPoints().indexOf2(dummySegment.getPoint2()));
               }
               else if ((dummySegment.getPoint1() instanceof DummyPoint)
                  && !(dummySegment.getPoint2() instanceof DummyPoint)) {
                  segmentElement.setAttribute2("technicalSupport", "segment fictif entre point «"
                     + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint1().getName()
                     + "» et point " + dummySegment.getPoint2().getName());
                  segmentElement.setAttribute2("dummy", true);
                  segmentElement.setAttribute2("type", 2);
                  segmentElement.setAttribute2("dummyIndex", 1);
                  segmentElement.setAttribute2("point1", dummySegment.getPoint1().getName());
                  segmentElement.setAttribute2("point2",
                     this.project.getPoints().indexOf2(dummySegment.getPoint2()));
               }
               else if (!(dummySegment.getPoint1() instanceof DummyPoint)
                  && (dummySegment.getPoint2() instanceof DummyPoint)) {
                  segmentElement.setAttribute2("technicalSupport", "segment fictif entre point "
                     + dummySegment.getPoint1().getName() + " et point «"
                     + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint2().getName()
                     + "»");
                  segmentElement.setAttribute2("dummy", true);
                  segmentElement.setAttribute2("type", 2);
                  segmentElement.setAttribute2("dummyIndex", 2);
                  segmentElement.setAttribute2("point1",
                     this.project.getPoints().indexOf2(dummySegment.getPoint1()));
                  segmentElement.setAttribute2("point2", dummySegment.getPoint2().getName());
               }
               else {
                  segmentElement.setAttribute2("technicalSupport", "segment fictif entre point «"
                     + DummyLocation.BOTTOM.toString() + "/" + dummySegment.getPoint1().getName()
                     + "» et point «" + DummyLocation.BOTTOM.toString() + "/"
                     + dummySegment.getPoint2().getName() + "»");
                  segmentElement.setAttribute2("dummy", true);
                  segmentElement.setAttribute2("type", 3);
                  segmentElement.setAttribute2("point1", dummySegment.getPoint1().getName());
                  segmentElement.setAttribute2("point2", dummySegment.getPoint2().getName());
               }
            }
            else {
               segmentElement.setAttribute2("technicalSupport", "segment " + segment.getName()
                  + " entre point " + segment.getPoint1().getName() + " et point "
                  + segment.getPoint2().getName());
               segmentElement.setAttribute2("index",
                  this.project.getSegments().indexOf2(segment));
            }
            hole.addContent2(segmentElement);
         }
         smartElement.addContent2(hole);
      }
      // Serial is saved so that re-importing keeps the same identifier instead of generating a new
      // one.
      smartElement.setAttribute2("serial", serial);
      // Each comment is exported as a "comment" child, which the importer reads after the polygon
      // is built.
      for (Comment comment : this.comments) {
         smartElement.addContent2(comment, "comment");
      }
      return smartElement;
   }

   /**
    * Rebuilds a StandardPolygon from the element written by exportToXML. Point and segment indices
    * are resolved against the project found under "project" in the reference container, so those
    * lists must be loaded first with the same ordering used at export.
    */
   public static class StandardPolygonImporter implements XMLImporter<StandardPolygon> {
      @Override
      public StandardPolygon importFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
         Project project = (Project) referenceContainer.getReference("project");
         List2<Segment> segments = new SmartList<>();
         for (SmartElement segmentElement : smartElement.getChildren2("segment")) {
            // A segment counts as dummy only when the attribute exists and is true; a missing type
            // defaults to 1, meaning both ends are project points.
            if (segmentElement.attributeExists2("dummy")
               && segmentElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "dummy")) {
               int type = segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "type", 1);
               if (type == 1) {
                  // Type 1: both ends are project points looked up by index, and the segment's
                  // location is derived from point1.
                  Point point1 = project.getPoint(segmentElement.getAttributeValue2(
                     XMLExportablePrototype.INTEGER, "point1"));
                  Point point2 = project.getPoint(segmentElement.getAttributeValue2(
                     XMLExportablePrototype.INTEGER, "point2"));
                  segments.add(new DummySegment(project, DummyLocation.getDummyLocation(
                     point1, project), point1, point2));
               }
               else if (type == 2) {
                  // dummyIndex 1 means point1 is the DummyPoint. It is recreated at the substratum
                  // bottom elevation, at xMin when the name is exactly "xMin" and at xMax for any
                  // other name.
                  if (segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "dummyIndex") == 1) {
                     String point1Name = segmentElement.getAttributeValue2("point1");
                     DummyPoint point1 = new DummyPoint(project,
                        DummyLocation.getDummyLocation(point1Name),
                        new Point2D.Double((point1Name.equals("xMin")) ? project.getXMin()
                        : project.getXMax(), project.getSubstratumBottomCotation()));
                     Point point2 = project.getPoint(segmentElement.getAttributeValue2(
                        XMLExportablePrototype.INTEGER, "point2"));
                     // The segment's location comes from the real end, point2, since point1 is the
                     // recreated DummyPoint.
                     segments.add(new DummySegment(project, DummyLocation.getDummyLocation(
                        point2, project), point1, point2));
                  }
                  else {
                     // dummyIndex 2, or any value other than 1: point2 is the DummyPoint and the
                     // location comes from the real point1.
                     Point point1 = project.getPoint(segmentElement.getAttributeValue2(
                        XMLExportablePrototype.INTEGER, "point1"));
                     String point2Name = segmentElement.getAttributeValue2("point2");
                     DummyPoint point2 = new DummyPoint(project,
                        DummyLocation.getDummyLocation(point2Name),
                        new Point2D.Double((point2Name.equals("xMin")) ? project.getXMin()
                        : project.getXMax(), project.getSubstratumBottomCotation()));
                     segments.add(new DummySegment(project, DummyLocation.getDummyLocation(
                        point1, project), point1, point2));
                  }
               }
               else {
                  // Any type other than 1 or 2 is read as both ends being DummyPoints, and the
                  // segment is placed at the BOTTOM location.
                  String point1Name = segmentElement.getAttributeValue2("point1");
                  DummyPoint point1 = new DummyPoint(project,
                     DummyLocation.getDummyLocation(point1Name),
                     new Point2D.Double((point1Name.equals("xMin")) ? project.getXMin()
                     : project.getXMax(), project.getSubstratumBottomCotation()));
                  String point2Name = segmentElement.getAttributeValue2("point2");
                  DummyPoint point2 = new DummyPoint(project,
                     DummyLocation.getDummyLocation(point2Name),
                     new Point2D.Double((point2Name.equals("xMin")) ? project.getXMin()
                     : project.getXMax(), project.getSubstratumBottomCotation()));
                  segments.add(new DummySegment(project, DummyLocation.BOTTOM, point1, point2));
               }
            }
            else {
               // A real segment is the project's own instance at the saved index, so it is shared
               // with the project rather than duplicated.
               segments.add(project.getSegment(segmentElement.getAttributeValue2(
                  XMLExportablePrototype.INTEGER, "index")));
            }
         }
         // Each "hole" element is decoded with the same rules as the outer ring and becomes one
         // inner sequence.
         List2<Sequence<Segment>> holes = new SmartList<>();
         for (SmartElement hole : smartElement.getChildren2("hole")) {
            List2<Segment> holeSegments = new SmartList<>();
            for (SmartElement segmentElement : hole.getChildren2("segment")) {
               if (segmentElement.attributeExists2("dummy")
                  && segmentElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "dummy")) {
                  int type = segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "type", 1);
                  if (type == 1) {
                     Point point1 = project.getPoint(segmentElement.getAttributeValue2(
                        XMLExportablePrototype.INTEGER, "point1"));
                     Point point2 = project.getPoint(segmentElement.getAttributeValue2(
                        XMLExportablePrototype.INTEGER, "point2"));
                     holeSegments.add(new DummySegment(project,
                        DummyLocation.getDummyLocation(point1, project), point1, point2));
                  }
                  else if (type == 2) {
                     if (segmentElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "dummyIndex") == 1) {
                        String point1Name = segmentElement.getAttributeValue2("point1");
                        DummyPoint point1 = new DummyPoint(project,
                           DummyLocation.getDummyLocation(point1Name),
                           new Point2D.Double((point1Name.equals("xMin")) ? project.getXMin()
                           : project.getXMax(), project.getSubstratumBottomCotation()));
                        Point point2 = project.getPoint(segmentElement.getAttributeValue2(
                           XMLExportablePrototype.INTEGER, "point2"));
                        holeSegments.add(new DummySegment(project,
                           DummyLocation.getDummyLocation(point2, project), point1, point2));
                     }
                     else {
                        Point point1 = project.getPoint(segmentElement.getAttributeValue2(
                           XMLExportablePrototype.INTEGER, "point1"));
                        String point2Name = segmentElement.getAttributeValue2("point2");
                        DummyPoint point2 = new DummyPoint(project,
                           DummyLocation.getDummyLocation(point2Name),
                           new Point2D.Double((point2Name.equals("xMin")) ? project.getXMin()
                           : project.getXMax(), project.getSubstratumBottomCotation()));
                        holeSegments.add(new DummySegment(project,
                           DummyLocation.getDummyLocation(point1, project), point1, point2));
                     }
                  }
                  else {
                     String point1Name = segmentElement.getAttributeValue2("point1");
                     DummyPoint point1 = new DummyPoint(project,
                        DummyLocation.getDummyLocation(point1Name),
                        new Point2D.Double((point1Name.equals("xMin")) ? project.getXMin()
                        : project.getXMax(), project.getSubstratumBottomCotation()));
                     String point2Name = segmentElement.getAttributeValue2("point2");
                     DummyPoint point2 = new DummyPoint(project,
                        DummyLocation.getDummyLocation(point2Name),
                        new Point2D.Double((point2Name.equals("xMin")) ? project.getXMin()
                        : project.getXMax(), project.getSubstratumBottomCotation()));
                     holeSegments.add(new DummySegment(project, DummyLocation.BOTTOM, point1, point2));
                  }
               }
               else {
                  holeSegments.add(project.getSegment(segmentElement.getAttributeValue2(
                     XMLExportablePrototype.INTEGER, "index")));
               }

            }
            // The hole is stored as cloneSequence() of the list built here.
            holes.add(holeSegments.cloneSequence());
         }
         // Files without a serial get a new one instead of failing.
         String serial = smartElement.getAttributeValue2("serial", SerialGenerator.generateSerial());
         // Goes through the validating constructor, so fewer than three outer segments in the file
         // raises IllegalArgumentException, and the rings are re-sorted.
         StandardPolygon standardPolygon = new StandardPolygon(project, serial, smartElement.getAttributeValue2("name"), segments.cloneSequence(),
            holes.cloneSequence());
         // Registered before the comment loop runs, so the polygon is present in the container
         // while each comment is imported.
         referenceContainer.addReference("commentable", standardPolygon);
         for (SmartElement commentElement : smartElement.getChildren2("comment")) {
            String type;
            // Comments without a type attribute are read as StandardComment.
            if (commentElement.attributeExists2("type")) {
               type = commentElement.getAttributeValue2("type");
            }
            else {
               type = StandardComment.class.getSimpleName();
            }
            Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
            // Comments are added straight to the list, not through addComment, so loading does not
            // mark the project modified. An unrecognized type is logged and skipped instead of
            // aborting the import.
            if (comment != null) {
               standardPolygon.comments.add(comment);
            }
            else {
               Common.getLogger().warn("Unknown type of comment found (" + type + ")");
            }
         }
         return standardPolygon;
      }
   }
}
