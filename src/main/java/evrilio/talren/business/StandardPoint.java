/*
 * Represents a named point of a project, with a serial id, a list of comments and XML import and
 * export. It also caches the direction of the widest free angle between the segments that meet at
 * it. Moving the point through setLocation recomputes that angle, then refreshes each linked
 * segment and every polygon of the project. A segment counts as linked when either of its ends is
 * this same object. While temporary coordinates are set, getX, getY, getLocation and getPoint2D
 * report them instead of the stored x and y, but painting bounds, paint name, comment anchor and
 * export still read the stored fields. Changing the name or the comments marks the project as
 * modified.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.function.Supplier;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.PointXOutsideXMaxError;
import evrilio.talren.business.control.PointXOutsideXMinError;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Class for general points used in the model
 * 
 * @see Vertex
 */
public class StandardPoint extends AbstractPoint implements Point, Vertex,
		XMLExportable<StandardPoint, StandardPoint.StandardPointImporter> {
	////////////// fields
	
	// links
	private final Project project;

	// global
	/** Serial number (id) for this point */
	private final String serial;
	/** Name for this point */
	private String name;
	/** List of comments associated to this point */
	private final List2<Comment> comments;
	/** Internal field that keeps track of the direction of the widest free
	 * angle between the linked segments at this point. It is automatically
	 * refreshed when needed */
	private double currentBestAbsoluteAngle = 0.0;
	/** Variable to cooperate with snapping utilities, which offer a movable
	 * representation of the real point */
	private Point2D temporaryCoordinates = null;


	////////////// constructor

	/** Constructor with 2 parameters */
	public StandardPoint(Project project, String name) {
		this.project = project;
		this.serial = SerialGenerator.generateSerial();
		// The name is checked only after the serial is generated, and a null name throws, so
		// toString and setName can rely on a non-null name.
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		this.comments = new SmartList();
	}

	/** Constructor with 3 parameters, used by the importer */
	public StandardPoint(Project project, String serial, String name) {
		this.project = project;
		// The given serial is kept as is, so a point read back from XML keeps the identity it was
		// exported with.
		this.serial = serial;
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		this.comments = new SmartList();
	}

	/** Constructor with 4 parameters */
	public StandardPoint(Project project, String name, double x, double y) {
		// Both coordinates are truncated through the three-decimal formatter before they reach the
		// superclass.
		super(GUIFactory.DECIMAL_FORMATTER_000.truncate(x), GUIFactory.DECIMAL_FORMATTER_000.truncate(y));
		this.project = project;
		this.serial = SerialGenerator.generateSerial();
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		this.comments = new SmartList();
	}

	/** Constructor with 3 parameters */
	public StandardPoint(Project project, String name, Point2D point) {
		// The point is passed straight to the superclass constructor, with no truncation here.
		super(point);
		this.project = project;
		this.serial = SerialGenerator.generateSerial();
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		this.name = name;
		this.comments = new SmartList();
	}
	
	
	////////////// general methods for interface Point
	
	@Override
	public Project getProject() {
		return project;
	}

	@Override
	public String getSerial() {
		return serial;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getClassName() {
		return Resource.getLabel("point");
	}
	
	@Override
	public void setName(String name) {
		if (name == null) throw new IllegalArgumentException("Name must be not null");
		// The project is notified only when the text actually differs; setting the same name again
		// leaves the project unmodified.
		if (!this.name.equals(name)) {
			project.setAsModified(this, null);
		}
		this.name = name;
		// internal elements will not be modified
		refresh();
	}
	
	@Override
	public Point2D getPoint2D() {
		// The same object given to setTemporaryCoordinates is returned, so later changes the
		// caller makes to it show through here.
		if (temporaryCoordinates != null) {
			return temporaryCoordinates;
		}
		return this;
	}

	@Override
	public Point getOriginal() {
		return this;
	}

	@Override
	public void setLocation(double x, double y) {
		// Order matters: the point's own angle is recomputed first, then the linked segments, then
		// every polygon of the project, whether or not the polygon uses this point. The temporary
		// coordinates are left as they are.
		super.setLocation(x, y);
		// this will refresh the angle and all associated objects
		// (i.e. segments and polygons)
		refresh();
		for (Segment segment: getLinkedSegments()) {
			segment.refresh();
		}
		for (Polygon polygon: project.getPolygons()) {
			polygon.refresh();
		}
	}
	
	@Override
	public void setLocation(Vertex vertex) {
		// Delegates to the two-argument form so that the same refresh chain runs.
		setLocation(vertex.getX(), vertex.getY());
	}

	@Override
	protected Modifiable getModifiableToNotify() {
		return project;
	}
	
	@Override
	public Sequence<Segment> getLinkedSegments() {
		return getLinkedSegments(project::getSegments);
	}
	
	@Override
	public Sequence<Segment> getLinkedSegments(Supplier<Sequence<Segment>> segmentsProvider) {
		// A new list is built on each call, and ends are compared by identity, so another point at
		// the same coordinates does not link a segment here. A segment whose two ends are both
		// this point is added once.
		List2<Segment> segments = new SmartList();
		for (Segment segment: segmentsProvider.get()) {
			if (segment.getPoint1() != this && segment.getPoint2() != this)
				continue;
			segments.add(segment);
		}
		return segments;
	}

	@Override
	public void refresh() {
		// With no segments the angle is PI/4. With one segment it points directly away from the
		// other end: if that end lies at PI/2, the result is (PI/2 + PI) % 2PI = 3PI/2. With
		// several segments it bisects the largest gap between the sorted directions.
		Sequence<Segment> linkedSegments = getLinkedSegments();
		double tempBestAbsoluteAngle = 0.0;
		if (linkedSegments.isEmpty()) {
			tempBestAbsoluteAngle = Math.PI / 4;
		} else if (linkedSegments.size() == 1) {
			Segment linkedSegment = linkedSegments.getFirst();
			if (linkedSegment.getPoint1() == this) {
				tempBestAbsoluteAngle = (PointUtils.getAbsoluteAngle((Vertex) this,
						linkedSegment.getPoint2()) + Math.PI
						)	% (Math.PI*2);
			} else {
				tempBestAbsoluteAngle = (PointUtils.getAbsoluteAngle((Vertex) this,
						linkedSegment.getPoint1()) + Math.PI
						)	% (Math.PI*2);
			}
		} else { // more than 1
			double[] angles = new double[linkedSegments.size()];
			for (int i = 0; i < angles.length; i++) {
				Segment linkedSegment = linkedSegments.get(i);
				if (linkedSegment.getPoint1() == this) {
					angles[i] = PointUtils.getAbsoluteAngle(
							(Vertex) this, linkedSegment.getPoint2());
				} else {
					angles[i] = PointUtils.getAbsoluteAngle(
							(Vertex) this, linkedSegment.getPoint1());
				}
			}
			// Sorting makes neighbouring entries adjacent directions, so each gap is measured
			// between an angle and the one before it.
			Arrays.sort(angles);
			double bestOffsetFound = 0.0;
			for (int i = 0; i < angles.length; i++) {
				double angleOfFirstSegment = angles[i];
				// For the first angle, the previous direction is the last one moved down by a full
				// turn, which closes the circle. With angles 0 and PI/2, i=0 gives a gap of 0 -
				// (PI/2 - 2PI) = 3PI/2 and a bisector of -3PI/4, which normalizes to 5PI/4. The
				// gap at i=1 is only PI/2, so 5PI/4 is kept.
				double angleOfSecondSegment = (i==0)? angles[angles.length-1]-Math.PI*2 : angles[i-1];
				double offset = angleOfFirstSegment-angleOfSecondSegment;
				// The comparison is strict, so when two gaps are equally wide the first one found
				// wins.
				if (offset > bestOffsetFound) {
					bestOffsetFound = offset;
					tempBestAbsoluteAngle = ((angleOfFirstSegment+angleOfSecondSegment)/2+Math.PI*2)%(Math.PI*2);
				}
			}
		}
		// The field is written only once the whole computation is done, so readers never see a
		// partial value.
		currentBestAbsoluteAngle = tempBestAbsoluteAngle;
	}
	
	
	////////////// specific methods
	
	/** Sets a temporary position for the point (usually used by snap utilities) */
	public void setTemporaryCoordinates(Point2D temporaryCoordinates) {
		// Passing null removes the override, and the stored coordinates apply again.
		this.temporaryCoordinates = temporaryCoordinates;
	}

	@Override
	public Point2D getLocation() {
		if (temporaryCoordinates != null) {
			// The temporary location is wrapped in a new VertexPoint rather than returned
			// directly.
			return new VertexPoint(temporaryCoordinates);
		}
		return super.getLocation();
	}
	
	@Override
	public double getX() {
		if (temporaryCoordinates != null) {
			return temporaryCoordinates.getX();
		}
		return super.getX();
	}
	
	@Override
	public double getY() {
		if (temporaryCoordinates != null) {
			return temporaryCoordinates.getY();
		}
		return super.getY();
	}
	
	@Override
	public int compareTo(Point point) {
		if (point == null) {
			return 1;
		}
		if (point.getX() == this.getX()) {
			if (point.getY() == this.getY()) {
				return 0;
			}
			if (point.getY() > this.getY()) {
				return -1;
			}
			return 1;
		}
		if (point.getX() > this.getX()) {
			return -1;
		}
		return 1;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	@Override
	public boolean shouldActuallyPaint() {
		// Without a current stage or situation the point is always painted. Otherwise it is
		// painted only if one of its linked segments is painted, so a point with no segments is
		// hidden.
		if (project.getCurrentStage() == null
				|| project.getCurrentStage().getCurrentSituation() == null) {
			return true;
		}
		for (Segment segment : this.getLinkedSegments()) {
			if (segment.shouldActuallyPaint()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public double getCurrentBestAbsoluteAngle() {
		return currentBestAbsoluteAngle;
	}
	

	////////////// methods for interface PaintableElement
	
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		if (!shouldActuallyPaint()) {
			// in this case, it won't be selectable
			// and so, it must initially fill its
			// bounds with true
			return new DefaultGraphicalBounds(true);
		}
		// it is naturally defined in the current planes, so we expand the bounds
		return new DefaultGraphicalBounds(x, x, y, y);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		if (!shouldActuallyPaint()) {
			// A hidden point gets empty selection bounds, so it cannot be picked.
			return new NullSelectionBounds();
		}
		// The radius is the snap step divided by the zoom factor: a step of 10 at zoom 2 gives 5
		// model units. getLocation is used, so a point being snapped is selected where it is
		// shown.
		return new RoundSelectionBounds(getLocation(),
				project.getSnapToGeometryStep() / paintInfo.getZoomFactor());
		// TODO should be constant screen radius
	}
	
	@Override
	public String getPaintName() {
		// The stored coordinates are formatted with three decimals.
		return Resource.getLabel("point") + " " + name + " (x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_000) + " y="
				+ Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_000) + ")";
	}
	

	////////////// stuff for commentables
	
	@Override
	public Comment getComment(int index) {
		return comments.get(index);
	}

	@Override
	public Sequence<Comment> getComments() {
		// Callers get a copy, so editing it leaves this point unchanged.
		// getCommentsAsOriginalList, by contrast, hands out the backing list itself, typed
		// read-only.
		return comments.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		return comments;
	}

	@Override
	public int getCommentCount() {
		return comments.size();
	}

	@Override
	public void addComment(Comment comment) {
		// Goes through the indexed form, so the null check and the modification notice apply to
		// appends as well.
		addComment(comment, comments.size());
	}

	@Override
	public void addComment(Comment comment, int index) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// The comment is inserted before the project is notified.
		comments.add(index, comment);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(int index) {
		// The project is notified on every call, without checking what was removed.
		comments.remove(index);
		project.setAsModified(this, null);
	}

	@Override
	public void removeComment(Comment comment) {
		if (comment == null) throw new IllegalArgumentException("Comment must be not null");
		// Only a comment that was actually present triggers a notification.
		if (comments.remove(comment)) {
			project.setAsModified(this, null);
		}
	}

	@Override
	public void removeComments() {
		// The emptiness test must come before clear, since afterwards the list is always empty.
		if (!comments.isEmpty()) {
			project.setAsModified(this, null);
		}
		comments.clear();
	}

	@Override
	public Point2D getAnchorForComments() {
		// A new point is built from the stored coordinates on each call.
		return new Point2D.Double(x, y);
	}
	
	
	////////////// stuff for controllables

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Two controls are added, checking x against the lower and the upper limit.
		controlSet.addControl(new PointXOutsideXMinError(this));
		controlSet.addControl(new PointXOutsideXMaxError(this));
		return controlSet;
	}
	
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// A point answers true here and in the three clearing checks below for every argument,
		// unlike surface points, which answer per situation.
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

	@Override
	public void setAsModified(ModificationSource source, Modification modification) {
		// Modification notices are forwarded unchanged to the owning project.
		this.project.setAsModified(source, modification);
	}
	

	////////////// stuff for import-export
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The type is the runtime simple class name, so a subclass exports its own name.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		// The stored fields are written, so temporary coordinates are never exported.
		element.setAttribute2("x", x);
		element.setAttribute2("y", y);
		element.setAttribute2("serial", serial);
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		return element;
	}
	
	public static class StandardPointImporter implements XMLImporter<StandardPoint>{

		@Override
		public StandardPoint importFromXML(SmartElement element,
				ReferenceContainer referenceContainer)
						throws ReferenceNotFoundException, Exception {
			// An element without a serial attribute receives a freshly generated one.
			String serial = element.getAttributeValue2("serial",SerialGenerator.generateSerial());
			// The project is looked up under the key "project". A missing name attribute makes the
			// constructor throw.
			StandardPoint point = new StandardPoint((Project) referenceContainer.getReference("project"), serial, element.getAttributeValue2("name"));
			// Coordinates are truncated to three decimals and written straight to the fields,
			// bypassing setLocation, so no refresh runs while the file is being read.
			point.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"x"), GUIFactory.DECIMAL_FORMATTER_000);
			point.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"y"), GUIFactory.DECIMAL_FORMATTER_000);
			// The point is registered as "commentable" before its comments are imported, so
			// comment importers can find their owner in the container.
			referenceContainer.addReference("commentable", point);
			for (SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment element without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class)
						.importFromXML(type, commentElement, referenceContainer);
				if (comment != null) {
					// Comments are added to the list directly, so importing sends no modification
					// notice. Unknown types are logged and skipped.
					point.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found ("+type+")");
				}
			}
			return point;
		}

	}
}
