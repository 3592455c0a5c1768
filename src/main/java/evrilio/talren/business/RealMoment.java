/*
 * Holds a moment load: a point with separate "entered" flags for X and Y, and a value m. Setters
 * change this state and call project.setAsModified only when a value actually changes.
 * RealMomentImporter rebuilds a moment from an element written by exportToXML, reading back the
 * same attributes and children. RealMomentRestorator finds an existing moment again by its
 * position in the project's load list. The remaining methods hand out drawing bounds, validation
 * controls, the variable parameter m and a family wrapper.
 */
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
import evrilio.talren.business.control.MomentEmptyPointXError;
import evrilio.talren.business.control.MomentEmptyPointYError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.control.RealMomentPointXOutsideXMaxError;
import evrilio.talren.business.control.RealMomentPointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * This class represents a real moment.
 */
public class RealMoment extends RealLoad implements CompiledMoment, Moment,
	XMLExportable<RealMoment, RealMoment.RealMomentImporter>,
	VariabilityProvider<RealMoment, RealMoment.RealMomentRestorator> {
	
	/**
	 * Setters change this one instance in place, and getPoint returns a copy of it.
	 */
	private final Point2D point;

	/**
	 * Starts false for a new moment, but an imported element without the attribute reads back as
	 * true.
	 */
	private boolean pointXEntered;

	private boolean pointYEntered;

	/**
	 * Starts at 0.0 and is the only parameter offered for variability.
	 */
	private double m;
	
	/**
	 * Restorator of providers (see {@link VariabilityProvider}).
	 */
	public static class RealMomentRestorator implements
		VariabilityProviderRestorator<RealMoment> {
		@Override
		public RealMoment restoreFromXML(SmartElement provider,
			ReferenceContainer references) throws ReferenceNotFoundException,
			Exception {
			// The "project" reference must already be registered, and the load at providerIndex
			// must be a RealMoment or the cast fails.
			Project project = (Project) references.getReference("project");
			int providerIndex = provider.getAttributeValue2(
				XMLExportablePrototype.INTEGER, "providerIndex");
			return (RealMoment) project.getLoad(providerIndex);
		}
	}
	
	/**
	 * Importer from document to {@link RealMoment} objects.
	 */
	public static class RealMomentImporter implements XMLImporter<RealMoment> {
		@Override
		public RealMoment importFromXML(SmartElement element,
			ReferenceContainer references) throws ReferenceNotFoundException,
			Exception {
			boolean forceGenerateSerial = false;
			try {
				// Only an Integer reference equal to 1 forces a fresh serial, and a missing
				// reference leaves it false.
				forceGenerateSerial = (((Integer) references
					.getReference("forceGenerateSerial")).intValue() == 1);
			} catch (ReferenceNotFoundException ex) {
				// The reference is optional.
			}

			// When not forced, the stored serial is kept, and an element without one still gets a
			// newly generated serial as the default.
			String serial = forceGenerateSerial ? SerialGenerator
				.generateSerial() : element.getAttributeValue2("serial",
				SerialGenerator.generateSerial());
			
			RealMoment moment = new RealMoment((Project) references
				.getReference("project"), serial, element
				.getAttributeValue2("name"));

			// This is registered before the comments are imported, so comment importers can reach
			// the moment through the "commentable" reference.
			references.addReference("commentable", moment);
			for (SmartElement cElem : element.getChildren2("comment")) {
				String type;
				if (cElem.attributeExists2("type")) {
					type = cElem.getAttributeValue2("type");
				} else {
					// A comment element with no type attribute is read as a StandardComment.
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class)
					.importFromXML(type, cElem, references);
				// A null result means the type was not recognised, so the comment is logged and
				// dropped while the import carries on.
				if (comment != null) {
					moment.comments.add(comment);
				} else {
					Common.getLogger().warn(
						"Unknown type of comment found (" + type + ")");
				}
			}
			if (element.attributeExists2("group")) {
				// The attribute holds the group's serial, as written by exportToXML, so that group
				// must already be registered under its serial.
				moment.group = (LoadGroup) references.getReference(element
					.getAttributeValue2("group"));
			}
			moment.point.setLocation(XMLUtils.importPointFromXML(element
				.getChild2("point")));
			// A missing attribute defaults to true, so older elements count both coordinates as
			// entered.
			moment.pointXEntered = element.getAttributeValue2(
				XMLExportablePrototype.BOOLEAN, "pointXEntered",
				Boolean.valueOf(true)).booleanValue();
			moment.pointYEntered = element.getAttributeValue2(
				XMLExportablePrototype.BOOLEAN, "pointYEntered",
				Boolean.valueOf(true)).booleanValue();

			// Unlike the flags, m is read with no default.
			moment.m = element.getAttributeValue2(
				XMLExportablePrototype.DOUBLE, "m").doubleValue();
			
			return moment;
		}
	}

	/**
	 * Creates a new moment in the specified project, with the specified name.
	 * 
	 * @param project
	 *        project
	 * @param name
	 *        moment name
	 */
	public RealMoment(Project project, String name) {
		super(project, name);
		this.point = new Point2D.Double();
		this.pointXEntered = false;
		this.pointYEntered = false;
		this.m = 0.0;
	}

	/**
	 * Used by the importer.
	 * 
	 * @param project
	 *        project
	 * @param serial
	 *        the serial of this load
	 * @param name
	 *        name
	 */
	public RealMoment(Project project, String serial, String name) {
		super(project, serial, name);
		this.point = new Point2D.Double();
		this.pointXEntered = false;
		this.pointYEntered = false;
		this.m = 0.0;
	}

	/*
	 * Getters and setters.
	 */

	@Override
	public Point2D getPoint() {
		// Returns a copy, so callers can't move the moment without going through a setter.
		return new Point2D.Double(point.getX(), point.getY());
	}

	@Override
	public double getPointX() {
		return point.getX();
	}

	@Override
	public double getPointY() {
		return point.getY();
	}

	/**
	 * Sets point.
	 * 
	 * @param point
	 *        new point
	 */
	public void setPoint(Point2D point) {
		// The check comes before any comparison, so a null point fails at once and leaves the
		// project unmarked.
		if (point == null) {
			throw new IllegalArgumentException("Point must be not null");
		}
		// The project is marked modified only if a coordinate differs, so setting the same point
		// again records no change, and the location is stored either way.
		if ((this.point.getX() != point.getX())
			|| (this.point.getY() != point.getY())) {
			project.setAsModified(this, null);
		}
		this.point.setLocation(point);
	}

	/**
	 * Sets point.
	 * 
	 * @param x
	 *        new X point
	 * @param y
	 *        new Y point
	 */
	public void setPoint(double x, double y) {
		// The same rule as the other setter applies: mark the project only on a real change, then
		// store.
		if ((point.getX() != x) || (point.getY() != y)) {
			project.setAsModified(this, null);
		}
		point.setLocation(x, y);
	}

	/**
	 * Sets point X.
	 * 
	 * @param x
	 *        new X point
	 */
	public void setPointX(double x) {
		if (point.getX() != x) {
			project.setAsModified(this, null);
		}
		point.setLocation(x, point.getY());
	}

	/**
	 * Sets point Y.
	 * 
	 * @param y
	 *        new Y point
	 */
	public void setPointY(double y) {
		if (point.getY() != y) {
			project.setAsModified(this, null);
		}
		point.setLocation(point.getX(), y);
	}

	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	@Override
	public void setPointXEntered(boolean pointXEntered) {
		// Every flag and value setter follows this pattern: compare, mark the project modified on
		// a difference, then assign.
		if (this.pointXEntered != pointXEntered) {
			project.setAsModified(this, null);
		}
		this.pointXEntered = pointXEntered;
	}

	@Override
	public boolean isPointYEntered() {
		return pointYEntered;
	}

	@Override
	public void setPointYEntered(boolean pointYEntered) {
		if (this.pointYEntered != pointYEntered) {
			project.setAsModified(this, null);
		}
		this.pointYEntered = pointYEntered;
	}

	@Override
	public double getM() {
		return m;
	}

	/**
	 * Sets M.
	 * 
	 * @param m
	 *        new moment
	 */
	public void setM(double m) {
		if (this.m != m) {
			project.setAsModified(this, null);
		}
		this.m = m;
	}

	/*
	 * Interactive view methods.
	 */

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// Bounds are computed in MomentUtils from this moment's point and the given paint
		// information.
		return MomentUtils.getGraphicalBounds(this, paintInfo);
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return MomentUtils.getSelectionBounds(this, paintInfo);
	}

	@Override
	public String getPaintName() {
		return name;
	}
	
	/*
	 * Clone method.
	 */

	public RealMoment cloneMoment(boolean keepComments) {
		// Uses the constructor without a serial, so the copy gets its own identity.
		RealMoment moment = new RealMoment(project, name);
		// Skip the group; the comments are cloned only when keepComments is true.
		if (keepComments) {
			// Each comment is cloned against the new moment, so the copies belong to it and not to
			// this one.
			moment.comments.addAll(comments, (Comment comment) -> comment.cloneComment(moment));
		}
		// The coordinates are copied into the clone's own point, and these direct field writes
		// don't mark the project modified.
		moment.point.setLocation(point);
		moment.pointXEntered = pointXEntered;
		moment.pointYEntered = pointYEntered;
		moment.m = m;
		return moment;
	}
	
	/*
	 * Control methods.
	 */

	@Override
	public ControlSet getControls(ControlSet controls) {

		// RealLoad controls.
		controls.addControl(new RealLoadEmptyNameError(this));

		// Moment controls.
		controls.addControl(new MomentEmptyPointXError(this));
		// Together with the empty-name error, five controls are added to the caller's set, and the
		// same set is returned.
		controls.addControl(new MomentEmptyPointYError(this));
		controls.addControl(new RealMomentPointXOutsideXMinError(this));
		controls.addControl(new RealMomentPointXOutsideXMaxError(this));

		return controls;
	}
	
	/*
	 * Variability methods.
	 */
	
	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// The list holds one entry, the M descriptor tied to this moment.
		return new SmartList<AvailableParameter>().add2(new AvailableParameter(
			this, ParameterDescriptor.MOMENT_M));
	}
	
	/*
	 * Miscellaneous methods.
	 */

	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("moment_mini_icon.png");
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("moment");
	}
	
	/*
	 * LoadFamily methods.
	 */
	
	@Override
	public LoadFamily<?, ?> transformToFamily() {
		// The family is built from this moment and the same project.
		return new MomentFamily(project, this);
	}
	
	@Override
	public Point2D getAnchorForComments() {
		// Unlike getPoint, this returns the stored instance itself, so it follows later setter
		// calls.
		return point;
	}

	/*
	 * XMLExportable interface.
	 */

	@Override
	public SmartElement exportToXML(String tagName) {
		SmartElement smartElement = new DefaultSmartElement(tagName);

		// The simple class name is stored under "type", beside the attributes that
		// RealMomentImporter reads back.
		smartElement.setAttribute2("type", this.getClass().getSimpleName());
		smartElement.setAttribute2("name", name);
		for (Comment comment : comments) {
			smartElement.addContent2(comment, "comment");
		}
		if (group != null) {
			// The group is saved as its serial, which the importer resolves through the reference
			// container.
			smartElement.setAttribute2("group", group.getSerial());
		}
		// The point is written as a child element named "point", which the importer reads with
		// importPointFromXML.
		smartElement.addContent2(XMLUtils.exportToXML(point, "point"));
		smartElement.setAttribute2("pointXEntered", Boolean.valueOf(
			pointXEntered));
		smartElement.setAttribute2("pointYEntered", Boolean.valueOf(
			pointYEntered));

		smartElement.setAttribute2("m", Double.valueOf(m));
		// The serial is written so the importer can keep the same identity unless
		// forceGenerateSerial is set.
		smartElement.setAttribute2("serial", serial);

		return smartElement;
	}
}
