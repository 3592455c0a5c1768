/*
 * A family of linear loads generated from one set of operators: the name, point, load value, angle
 * and spread operators each produce a value per member index, and each member is a lightweight
 * VirtualLinearLoad that reads those operators when asked. The family can be built empty, from a
 * serial during import, or seeded from a RealLinearLoad whose values become the operators' initial
 * values. Flags for whether the point's X and Y were entered are held once for the whole family.
 * Export writes the operators, flags, comments and the group assigned to each member index; the
 * nested importer rebuilds them, registering the family in the reference container before reading
 * children.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.SerialGenerator;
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
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.LinearLoadFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * 
 * A Linear Load repetition<br>
 * <br>
 *
 */
public class LinearLoadFamily extends LoadFamily<LinearLoadFamily, VirtualLinearLoad> implements LinearLoad,
		XMLExportable<LinearLoadFamily, LinearLoadFamily.LinearLoadFamilyImporter> {

	/**
	 * Starts at a new Point2D.Double, that is (0, 0); members get their own point from
	 * getPoint(index).
	 */
	private final PointOperator pointOperator = new PointOperator(new Point2D.Double(), 1, 0, this,
			Resource.getLabel("emplacement_surcharge"));
	/**
	 * Family-level flags, copied from the source load or the XML and written back as attributes;
	 * they are not per member.
	 */
	private boolean pointXEntered = false;
	private boolean pointYEntered = false;
	private final DoubleOperator qOperator = new DoubleOperator(0, this, Resource.getLabel("valeur_surcharge"));
	private final DoubleOperator spreadBaseWidthOperator = new DoubleOperator(0, this,
			Resource.getLabel("largeur_base_diffusion"));

	private final DoubleOperator spreadAngleOperator = new DoubleOperator(0, this,
			Resource.getLabel("angle_diffusion"));

	/**
	 * The angle starts at 90 while every other numeric operator starts at 0.
	 */
	private final DoubleOperator angleOperator = new DoubleOperator(90, this, Resource.getLabel("angle_surcharge"));

	public LinearLoadFamily(Project project) {
		super(project, Resource.getLabel("schema_famille_surcharges_lineaires"));
	}

	public LinearLoadFamily(Project project, String serial) {
		super(project, serial, Resource.getLabel("schema_famille_surcharges_lineaires"));
	}

	/**
	 * Seeds every operator's initial value from the given load, so the family starts out repeating
	 * it; the name schema is the "famille" label, the load's name and a literal "%n" in
	 * parentheses, handed to nameOperator.
	 */
	public LinearLoadFamily(Project project, RealLinearLoad linearLoad) {
		this(project);
		this.nameOperator.setSchema(Resource.getLabel("famille") + " " + linearLoad.getName() + " (" + "%n" + ")");
		this.pointOperator.setInitialPoint(linearLoad.getPoint());
		this.pointXEntered = linearLoad.isPointXEntered();
		this.pointYEntered = linearLoad.isPointYEntered();
		this.qOperator.setInitialValue(linearLoad.getQ());
		this.angleOperator.setInitialValue(linearLoad.getAngle());
		// Each comment is cloned with this family as its new owner, so the family's comments are
		// separate objects from the load's.
		this.comments.addAll(linearLoad.getComments(),  comment ->comment.cloneComment(this));
		this.spreadBaseWidthOperator.setInitialValue(linearLoad.getSpreadBaseWidth());
		this.spreadAngleOperator.setInitialValue(linearLoad.getSpreadAngle());
	}

	public PointOperator getPointOperator() {
		return pointOperator;
	}

	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	@Override
	public void setPointXEntered(boolean pointXEntered) {
		// The project is marked modified only on an actual change, so setting the same value again
		// does not flag the project.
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

	public DoubleOperator getQOperator() {
		return qOperator;
	}

	public DoubleOperator getSpreadBaseWidthOperator() {
		return spreadBaseWidthOperator;
	}

	public DoubleOperator getSpreadAngleOperator() {
		return spreadAngleOperator;
	}

	public DoubleOperator getAngleOperator() {
		return angleOperator;
	}

	/**
	 * The member stores only its index; every getter reads the family's operators at call time, so
	 * a member created earlier reflects later edits to the operators.
	 */
	@Override
	protected VirtualLinearLoad createMember(int index) {
		return new VirtualLinearLoad(index) {

			/** {@inheritDoc} */
			@Override
			public String getName() {
				return nameOperator.getString(index);
			}

			/** {@inheritDoc} */
			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(index);
			}

			/** {@inheritDoc} */
			@Override
			public double getQ() {
				return qOperator.getValue2(index);
			}

			/** {@inheritDoc} */
			@Override
			public double getSpreadBaseWidth() {
				return spreadBaseWidthOperator.getValue2(index);
			}

			/** {@inheritDoc} */
			@Override
			public double getSpreadAngle() {
				return spreadAngleOperator.getValue2(index);
			}

			/** {@inheritDoc} */
			@Override
			public double getAngle() {
				return angleOperator.getValue2(index);
			}

			/** {@inheritDoc} */
			@Override
			public LinearLoadFamily getFamily() {
				return LinearLoadFamily.this;
			}

		};
	}

	/**
	 * Copies the size and every operator into a fresh family on the same project; comments are
	 * copied only when cloneAll is true, and groupCache is not copied, so the clone's members
	 * start without groups.
	 */
	public LinearLoadFamily cloneLinearLoad(boolean cloneAll) {
		LinearLoadFamily familyClone = new LinearLoadFamily(project);
		familyClone.size = size;
		familyClone.nameOperator.setFrom(nameOperator);
		if (cloneAll) {
			familyClone.comments.addAll(comments, comment -> comment.cloneComment(familyClone));
		}
		familyClone.pointOperator.setFrom(pointOperator);
		familyClone.pointXEntered = pointXEntered;
		familyClone.pointYEntered = pointYEntered;
		familyClone.qOperator.setFrom(qOperator);
		familyClone.angleOperator.setFrom(angleOperator);
		familyClone.spreadBaseWidthOperator.setFrom(spreadBaseWidthOperator);
		familyClone.spreadAngleOperator.setFrom(spreadAngleOperator);
		return familyClone;
	}

	/**
	 * Adds five checks (empty name, empty point X, empty point Y, point X beyond the minimum and
	 * beyond the maximum) to the given set and returns that same set.
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new LoadFamilyEmptyNameError(this));
		controlSet.addControl(new LinearLoadEmptyPointXError(this));
		controlSet.addControl(new LinearLoadEmptyPointYError(this));
		controlSet.addControl(new LinearLoadFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new LinearLoadFamilyPointXOutsideXMaxError(this));
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_surcharges_lineaires");
	}

	/**
	 * Comments are anchored at the operator's initial point, not at any one member's point.
	 */
	@Override
	public Point2D getAnchorForComments() {
		return pointOperator.getInitialPoint();
	}

	/**
	 * Operators are written as named child elements and the entered flags, size and serial as
	 * attributes; the importer looks children up by name, so the write order need not match the
	 * read order.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement e = new DefaultSmartElement(elementName);
		e.setAttribute2("type", getClass().getSimpleName());
		e.setAttribute2("size", size);

		e.addContent2(nameOperator, "nameOperator");
		e.addContent2(pointOperator, "pointOperator");
		e.setAttribute2("pointXEntered", pointXEntered);
		e.setAttribute2("pointYEntered", pointYEntered);
		e.addContent2(qOperator, "qOperator");
		e.addContent2(angleOperator, "angleOperator");
		e.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
		e.addContent2(spreadAngleOperator, "spreadAngleOperator");
		e.setAttribute2("serial", serial);

		for (Comment comment : comments) {
			e.addContent2(comment, "comment");
		}

		// Only members with a non-null group are written, each as its index plus the group's
		// serial, so unassigned members leave no trace in the XML.
		for (Map.Entry<VirtualLinearLoad, LoadGroup> eachEntry : groupCache.entrySet()) {
			if (eachEntry.getValue() != null) {
				SmartElement sub = new DefaultSmartElement("group");
				sub.setAttribute2("index", eachEntry.getKey().getIndex());
				sub.setAttribute2("group", eachEntry.getValue().getSerial());
				e.addContent2(sub);
			}
		}

		return e;
	}

	public static class LinearLoadFamilyImporter implements XMLImporter<LinearLoadFamily> {

		public LinearLoadFamilyImporter() {
			super();
		}

		@Override
		public LinearLoadFamily importFromXML(SmartElement use, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// If the XML has no serial attribute, a newly generated serial is used, so the family
			// gets an identity that differs from any earlier one.
			String serial = use.getAttributeValue2("serial", SerialGenerator.generateSerial());
			LinearLoadFamily family = new LinearLoadFamily(referenceContainer.getReference("project"), serial);
			// The size must be set before the group loop below, which fetches members by index
			// through getLoadAt.
			family.size = use.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");

			// The family is registered before any child is imported, so nested importers that
			// resolve "family" find this instance.
			referenceContainer.addReference("family", family);
			family.nameOperator.setFrom(
					XMLUtils.importFromXML(StringOperator.class, use.getChild2("nameOperator"), referenceContainer));
			family.angleOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, use.getChild2("angleOperator"), referenceContainer));

			// Registered under "commentable" before comments are read, so comment importers can
			// attach to this family.
			referenceContainer.addReference("commentable", family);
			String type;
			Comment comment;
			for (SmartElement commentElement : use.getChildren2("comment")) {
				// A comment element without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement,
						referenceContainer);
				// An unrecognized comment type is logged and skipped rather than aborting the
				// whole import.
				if (comment != null) {
					family.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}

			family.pointOperator.setFrom(
					XMLUtils.importFromXML(PointOperator.class, use.getChild2("pointOperator"), referenceContainer));
			family.pointXEntered = use.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
			family.pointYEntered = use.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
			family.qOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, use.getChild2("qOperator"), referenceContainer));
			family.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
					use.getChild2("spreadBaseWidthOperator"), referenceContainer));
			family.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
					use.getChild2("spreadAngleOperator"), referenceContainer));

			VirtualLinearLoad load;
			// Each group element maps the member at its index to the object registered under the
			// stored group serial, so the groups must already be in the reference container when
			// this runs.
			for (SmartElement groupElement : use.getChildren2("group")) {
				load = family.getLoadAt(groupElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index"));
				family.groupCache.put(load, referenceContainer.getReference(groupElement.getAttributeValue2("group")));
			}
			return family;
		}

	}

}
