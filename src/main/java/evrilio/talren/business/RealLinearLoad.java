package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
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
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.LinearLoadEmptyPointXError;
import evrilio.talren.business.control.LinearLoadEmptyPointYError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMaxError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * A real linear load defined in project description.
 */
public class RealLinearLoad extends RealLoad
	implements CompiledLinearLoad, LinearLoad,
XMLExportable<RealLinearLoad, RealLinearLoad.RealLinearLoadImporter>,
VariabilityProvider<RealLinearLoad, RealLinearLoad.RealLinearLoadRestorator> {

	/** Point the linear load is applied to. */
	private final Point2D point;
	
	/**
	 * Whether the X coordinate of the point has been set by user or not.
	 */
	private boolean pointXEntered;
	
	/**
	 * Whether the Y coordinate of the point has been set by user or not.
	 */
	private boolean pointYEntered;
	
	/** Angle between horizontal line and linear load (in degrees, in [0;360)). */
	private double angle;
	
	/** q value (may be positive or negative). */
	private double q;
	
	/** Spread base width (in m, in [0;+&infin;)). Enter <code>0</code> for no repartition. */
	private double spreadBaseWidth;
	
	/** Spread angle (in degrees, in [0;360)). */
	private double spreadAngle;		
	
	/**
	 * Creates a linear load.<br>
	 * Note that <code>RealLinearLoad</code>'s point information is <em>not</em> initialized
	 * by this constructor.
	 * @param project the project the linear load belongs to
	 * @param name the name of the linear load
	 */
	public RealLinearLoad(Project project, String name) {
		super(project, name);
		this.point = new Point2D.Double();
		this.pointXEntered = false;
		this.pointYEntered = false;
		this.angle = 90;
		this.q = 0;
		this.spreadBaseWidth = 0;
		this.spreadAngle = 0;
	}
	
	/**
	 * Creates a linear load.<br>
	 * Note that <code>RealLinearLoad</code>'s point information is <em>not</em> initialized
	 * by this constructor.
	 * @param project the project the linear load belongs to
	 * @param serial the serial of the linear load
	 * @param name the name of the linear load
	 * @see #cloneLinearLoad(boolean) 
	 */
	public RealLinearLoad(Project project, String serial, String name) {
		super(project, serial, name);
		this.point = new Point2D.Double();
		this.pointXEntered = false;
		this.pointYEntered = false;
		this.angle = 90;
		this.q = 0;
		this.spreadBaseWidth = 0;
		this.spreadAngle = 0;
	}


	//------- Point information
	
	/**
	 * Returns a copy of the point the linear load is applied to.
	 * @return a copy of the point the linear load is applied to
	 */
	@Override
	public Point2D getPoint() {
		// A copy is returned so callers cannot move the load without going through the setters,
		// which are what mark the project as modified.
		return new Point2D.Double(this.point.getX(), this.point.getY());
	}
	
	/**
	 * Returns the X coordinate of the point the linear load is applied to.
	 * @return the X coordinate of the point the linear load is applied to
	 */
	@Override
	public double getPointX() {
		return this.point.getX();
	}
	
	/**
	 * Returns the Y coordinate of the point the linear load is applied to.
	 * @return the Y coordinate of the point the linear load is applied to
	 */
	@Override
	public double getPointY() {
		return this.point.getY();
	}
	
	/**
	 * Sets the point information for the linear load to use.<br>
	 * @param point the new point information (can't be <code>null</code>)
	 */
	public void setPoint(Point2D point) {
		if (point == null) {
			throw new IllegalArgumentException("Point must be not null");
		}
		// The project is flagged only when a coordinate actually changes; setting the same point
		// again leaves the modified state untouched. The comparison is exact, so 0.1 + 0.2 against
		// 0.3 counts as a change.
		if ((this.point.getX() != point.getX()) || (this.point.getY() != point.getY())) {
			this.project.setAsModified(this, null);
		}
		// The coordinates are copied into the existing point rather than storing the argument, so
		// later changes to the caller's object do not reach this load.
		this.point.setLocation(point);
	}
	
	/**
	 * Sets the point the linear load is applied to.
	 * @param x the X coordinate of the point
	 * @param y the Y coordinate of the point
	 */
	public void setPoint(double x, double y) {
		// Like the other setters, this flags the project before writing the new value, and only if
		// X or Y differs.
		if ((this.point.getX() != x) || (this.point.getY() != y)) {
			this.project.setAsModified(this, null);
		}
		this.point.setLocation(x, y);
	}

	/**
	 * Sets the X coordinate of the point the linear load is applied to.
	 * @param x the X coordinate of the point
	 */
	public void setPointX(double x) {
		if (this.point.getX() != x) {
			this.project.setAsModified(this, null);
		}
		this.point.setLocation(x, this.point.getY());
	}
	
	/**
	 * Sets the Y coordinate of the point the linear load is applied to.
	 * @param y the Y coordinate of the point
	 */
	public void setPointY(double y) {
		if (this.point.getY() != y) {
			this.project.setAsModified(this, null);
		}
		this.point.setLocation(this.point.getX(), y);
	}
	
	/**
	 * Returns whether the X coordinate of the point has been set by user or not.
	 * @return whether the X coordinate of the point has been set by user or not
	 */
	@Override
	public boolean isPointXEntered() {
		return this.pointXEntered;
	}
	
	/**
	 * Returns whether the Y coordinate of the point has been set by user or not.
	 * @return whether the Y coordinate of the point has been set by user or not
	 */
	@Override
	public boolean isPointYEntered() {
		return this.pointYEntered;
	}
	
	/**
	 * Sets whether the the X coordinate of the point has been set by user or not.
	 * @param pointXEntered whether the the X coordinate of the point has been set by user or not
	 */
	@Override
	public void setPointXEntered(boolean pointXEntered) {
		if (this.pointXEntered != pointXEntered) {
			this.project.setAsModified(this, null);
		}
		this.pointXEntered = pointXEntered;
	}
	
	/**
	 * Sets whether the the Y coordinate of the point has been set by user or not.
	 * @param pointYEntered whether the the Y coordinate of the point has been set by user or not
	 */
	@Override
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered) {
			this.project.setAsModified(this, null);
		}
		this.pointYEntered = pointYEntered;
	}
	

	//------- Methods from LinearLoad

	/**
	 * Gets the tail point of the linear load.
	 * @param paintInfo information about the paint this method is used for
	 * @return the tail point of the linear load
	 */
	@Override
	public Point2D getTailPoint(PaintInfo paintInfo) {
		// The arrow length scales with the q value relative to the largest absolute linear q, so
		// the load with the largest |q| draws exactly getLinearLoadPixelLength() pixels whatever
		// the zoom. Dividing by the zoom factor turns that pixel length into model units.
		double zoomFactor = paintInfo.getZoomFactor();
		double qScale = LinearLoadUtils.getMaximumAbsoluteLinearQ();
		double realQ = this.getQ();
		// The angle is converted from degrees to radians for cos and sin. With angle 90, q 10, a
		// maximum of 20, a pixel length of 40 and zoom 2, the tail sits at (x, y + 10) in model
		// units. A negative q points the tail the other way. If the maximum |q| is 0, the division
		// gives NaN or an infinite value.
		return new Point2D.Double(
				this.point.getX() + this.project.getLinearLoadPixelLength() / zoomFactor * realQ / qScale * Math.cos(this.angle*Math.PI/180),
				this.point.getY() + this.project.getLinearLoadPixelLength() / zoomFactor * realQ / qScale * Math.sin(this.angle*Math.PI/180));
	}
	

	//------- Other methods
	
	/**
	 * Returns the q value (which may be positive as well as negative).
	 * @return the q value
	 */
	@Override
	public double getQ() {
		return this.q;
	}
	
	/**
	 * Sets the q value.
	 * @param q the new q value
	 */
	public void setQ(double q) {
		if (this.q != q) {
			this.project.setAsModified(this, null);
		}
		this.q = q;
	}
	
	/**
	 * Returns the spread base width of the linear load.
	 * @return the spread base width of the linear load (in m, in [0;+&infin;)), 
	 * <code>0</code> if no spread is planed
	 */
	@Override
	public double getSpreadBaseWidth() {
		return this.spreadBaseWidth;
	}
	
	/**
	 * Sets the spread base width of the linear load.
	 * @param spreadBaseWidth the new spread base width of the linear load 
	 * (in m, in [0;+&infin;)), <code>0</code> if no spread is planed
	 */
	public void setSpreadBaseWidth(double spreadBaseWidth) {
		if (this.spreadBaseWidth != spreadBaseWidth) {
			this.project.setAsModified(this, null);
		}
		this.spreadBaseWidth = spreadBaseWidth;
	}
	
	/**
	 * Returns the spread angle of the linear load.
	 * @return the spread angle of the linear load (in degrees, in [0;360))
	 */
	@Override
	public double getSpreadAngle() {
		return this.spreadAngle;
	}
	
	/**
	 * Sets the spread angle of the linear load.
	 * @param spreadAngle the new spread angle of the linear load (in degrees, in [0;360))
	 */
	public void setSpreadAngle(double spreadAngle) {
		if (this.spreadAngle != spreadAngle) {
			this.project.setAsModified(this, null);
		}
		this.spreadAngle = spreadAngle;
	}
	
	/**
	 * Returns the angle of the linear load.
	 * @return the angle of the linear load (in degrees, in [0;360))
	 */
	@Override
	public double getAngle() {
		return this.angle;
	}
	
	/**
	 * Sets the angle of the linear load.
	 * @param angle the new angle of the linear load (in degrees, in [0;360))
	 */
	public void setAngle(double angle) {
		if (this.angle != angle) {
			this.project.setAsModified(this, null);
		}
		this.angle = angle;
	}
	
	/**
	 * Returns the absolute value of the q value.
	 * @return the absolute value of the q value ( &ge; <code>0</code>)
	 */
	@Override
	public double getAbsoluteQ() {
		return Math.abs(this.getQ());
	}

	/**
	 * Returns the the graphical bounds of the linear load.
	 * @param paintInfo information about the paint this method is used for
	 * @return the graphical bounds of the linear load
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return LinearLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	/**
	 * Returns the selection bounds of the whole linear load.
	 * @param paintInfo information about the paint these bounds are used for
	 * @return the selection bounds of the whole linear load
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, LinearLoadSelectionType.ALL_THE_LINEAR_LOAD);
	}

	/**
	 * Returns the selection bounds of the linear load for a type of selection.
	 * @param paintInfo information about the paint these bounds are used for
	 * @param selectionType type of selection
	 * @return the selection bounds of the linear load
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, LinearLoadSelectionType selectionType) {
		return LinearLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	/** 
	 * Returns the name of the linear load as used for painting.
	 * @return the the name of the linear load as used for painting
	 */
	@Override
	public String getPaintName() {
		return this.name;
	}

	
	//------- Other methods

	/**
	 * Clones the linear load (comments are copied only when asked).
	 * @param keepComments <code>true</code> to keep the comments
	 * @return the clone of the linear load
	 */
	public RealLinearLoad cloneLinearLoad(boolean keepComments) {
		// The clone receives a freshly generated serial, because the two-argument constructor is
		// used. The group is not copied, and the comments only when keepComments is true.
		RealLinearLoad clone = new RealLinearLoad(this.project, this.name);
		if (keepComments) {
			clone.comments.addAll(this.comments, (Comment comment) -> comment.cloneComment(clone));
		}
		// Direct field writes are used here so that building a copy does not mark the project as
		// modified.
		clone.point.setLocation(this.point);
		clone.pointXEntered = this.pointXEntered;
		clone.pointYEntered = this.pointYEntered;
		clone.q = this.q;
		clone.angle = this.angle;
		clone.spreadBaseWidth = this.spreadBaseWidth;
		clone.spreadAngle = this.spreadAngle;
		return clone;
	}

	/**
	 * Stores to the <code>controlSet</code> the controls to use for this project item.
	 * @param controlSet a set of controls to add controls to
	 * @return the modified <code>controlSet</code>
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// The controls cover an empty name, each point coordinate not yet entered, and X lying
		// outside the allowed minimum and maximum.
		controlSet.addControl(new RealLoadEmptyNameError(this));
		controlSet.addControl(new LinearLoadEmptyPointXError(this));
		controlSet.addControl(new LinearLoadEmptyPointYError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMinError(this));
		controlSet.addControl(new RealLinearLoadPointXOutsideXMaxError(this));
		return controlSet;
	}

	/**
	 * Returns a list of all the variability data applicable to the linear load.
	 */
	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Only q is offered as a variable parameter; the point, angle and spread values are not.
		return new SmartList().
				add2(new AvailableParameter(this, ParameterDescriptor.LINEAR_LOAD_Q));
	}

	/** 
	 * Returns the icon to associate with <code>RealLinearLoad</code> graphic items in tree controls.
	 * @return the icon to associate with <code>RealLinearLoad</code> graphic items in tree controls
	 */
	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("linear_load_mini_icon.png");
	}

	/**
	 * Returns the name of the <code>RealLinearLoad</code> class. 
	 */
	@Override
	public String getClassName() {
		return Resource.getLabel("charge_lineaire");
	}

	
	//---- Transformation

	/**
	 * Transforms the real linear load to a <code>LoadFamily</code>.
	 * @return the transformed real linear load (with the right input data)
	 */
	@Override
	public LoadFamily<?, ?> transformToFamily() {
		return new LinearLoadFamily(this.project, this);
	}
	
	
	//------- Inner classes

	/**
	 * Loads from XML the <code>RealLinearLoad</code> associated with a variability data.
	 */
	public static class RealLinearLoadRestorator 
	implements VariabilityProviderRestorator <RealLinearLoad> {
		
		/**
		 * Loads from XML the <code>RealLinearLoad</code> associated with a variability data.
		 * @param e the <code>SmartElement</code> to load data from
		 * @param referenceContainer container with (at least) a reference to the project  
		 * @return the <code>RealLinearLoad</code> associated with the variability data
		 * @throws ReferenceNotFoundException if the reference to the project 
		 * can't be found in <code>referenceContainer</code>
		 */
		@Override
		public RealLinearLoad restoreFromXML(SmartElement e, ReferenceContainer referenceContainer)
		throws ReferenceNotFoundException, Exception {
			// The load is located by its position in the project's load list, as written by
			// storeToXML. This only works if the load order has not changed since export, and the
			// cast fails if another kind of load now sits at that index.
			Project project = referenceContainer.getReference("project");
			int linearLoadIndex = e.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex");
			return (RealLinearLoad)project.getLoad(linearLoadIndex);
		}
		
	}
	
	/**
	 * Imports <code>RealLinearLoad</code>s from XML.
	 */
	public static class RealLinearLoadImporter
			implements XMLImporter<RealLinearLoad> {
		
		/**
		 * Imports a <code>RealLinearLoad</code> from a <code>SmartElement</code>.
		 * @param e a <code>SmartElement</code>
		 * @param referenceContainer container to get the references from (<code>"project"</code>,
		 * de-serialized objects should be added with names equal to their serial)
		 * @return the new <code>RealLinearLoad</code>
		 * @throws ReferenceNotFoundException if an expected reference doesn't exist
		 * @throws Exception if something goes wrong
		 */
		@Override
		public RealLinearLoad importFromXML(SmartElement e, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// When the file has no serial, a new one is generated so that every imported load
			// still carries a serial.
			String serial = e.getAttributeValue2("serial", SerialGenerator.generateSerial());
			RealLinearLoad linearLoad = new RealLinearLoad(
					referenceContainer.<Project>getReference("project"),
					serial, e.getAttributeValue2("name"));

			// comments
			referenceContainer.addReference("commentable", linearLoad);
			for (SmartElement eComment : e.getChildren2("comment")) {
				String commentType;
				if (eComment.attributeExists2("type")) {
					commentType = eComment.getAttributeValue2("type");
				} else {
					// Comments without a type attribute are read as standard comments.
					commentType = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).
						importFromXML(commentType, eComment, referenceContainer);
				// A comment of an unrecognised type is dropped with a warning, so one bad comment
				// does not stop the whole load from importing.
				if (comment != null) {
					linearLoad.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + commentType + ")");
				}
			}

			// group
			if (e.attributeExists2("group")) {
				// The group is looked up by its serial, so the group must be imported and
				// registered in the reference container before this load.
				linearLoad.group = referenceContainer.getReference(e.getAttributeValue2("group"));
			}
			
			// Fields are written directly so that importing does not mark the project as modified.
			linearLoad.point.setLocation(XMLUtils.importPointFromXML(e.getChild2("point")));
			// Older files without these flags default to true, meaning the point counts as entered
			// by the user.
			linearLoad.pointXEntered = e.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
			linearLoad.pointYEntered = e.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
			// The q, angle and spread values have no default and must be present in the element.
			linearLoad.q = e.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q");
			linearLoad.angle = e.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			linearLoad.spreadBaseWidth = e.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			linearLoad.spreadAngle = e.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
			
			return linearLoad;
		}
		
	}

	
	//---- Comments

	/**
	 * Returns the anchor point to store for the linear load's comments
	 * @return the anchor point to store for the linear load's comments
	 */
	@Override
	public Point2D getAnchorForComments() {
		// The internal point itself is returned, not a copy, so comment anchors follow later moves
		// of the load. Changes made by a caller to this point bypass the modification tracking.
		return this.point;
	}

	
	//----- Methods from XMLExportable
	
	/**
	 * Exports the linear load to XML.
	 * @param elementName the name of the XML <code>SmartElement</code> holding the data
	 * @return the XML <code>SmartElement</code> with all the data to export
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement e = new DefaultSmartElement(elementName);
		// The simple class name is written as the type attribute, presumably to select the
		// importer when the project is read back. Renaming this class therefore breaks existing
		// files.
		e.setAttribute2("type", this.getClass().getSimpleName());
		e.setAttribute2("name", this.name);
		for (Comment comment : this.comments) {
			e.addContent2(comment, "comment");
		}
		if (this.group != null) {
			e.setAttribute2("group", this.group.getSerial());
		}
		e.addContent2(XMLUtils.exportToXML(this.point, "point"));
		e.setAttribute2("pointXEntered", this.pointXEntered);
		e.setAttribute2("pointYEntered", this.pointYEntered);
		e.setAttribute2("q", this.q);
		e.setAttribute2("angle", this.angle);
		e.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
		e.setAttribute2("spreadAngle", this.spreadAngle);
		// The serial is exported so that groups and other references keep resolving after a round
		// trip.
		e.setAttribute2("serial", this.serial);
		return e;
	}

}
