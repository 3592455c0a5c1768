/*
 * Represents a family of virtual struts that share one set of per-index operators for name, point,
 * horizontal spacing, angle, spread base width, spread angle and tr. The family builds members
 * that read those operators on demand, and it can validate, clone and round-trip itself through
 * XML. A family starts either empty or seeded from a real strut, whose values become each
 * operator's initial value. Export writes the size, operators, entry flags, comments and non-null
 * group assignments. The nested importer reads them back in the same shape, registering the new
 * family in the reference container before any child element is read.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.Resource;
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
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StrutFamilyNullTrWarning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Virtual strut family.
 */
public class StrutFamily extends
		ReinforcementFamily<StrutFamily, VirtualStrut> implements Strut,
		XMLExportable<StrutFamily, StrutFamily.StrutFamilyImporter> {

	/**
	 * Creates a new empty strut family.
	 */
	public StrutFamily(Project project) {
		super(project, Resource.getLabel("schema_famille_butons"));
	}

	/**
	 * Creates a new strut family based on a real strut.
	 */
	public StrutFamily(Project project, RealStrut realStrut) {
		// Chains to the empty constructor first, so the inherited operators exist before they are
		// seeded below.
		this(project);

		// Replaces the default schema with one that embeds the real strut's name before the %n
		// token.
		nameOperator.setSchema(Resource.getLabel("famille") + " "
				+ realStrut.getName() + " " + "%n");

		pointOperator.setInitialPoint(realStrut.getPoint());
		// The entry flags are copied alongside the point, so the family records whether X and Y
		// were entered on the real strut.
		pointXEntered = realStrut.isPointXEntered();
		pointYEntered = realStrut.isPointYEntered();

		horizontalSpacingOperator.setInitialValue(realStrut
				.getHorizontalSpacing());
		angleOperator.setInitialValue(realStrut.getAngle());
		spreadBaseWidthOperator.setInitialValue(realStrut.getSpreadBaseWidth());
		spreadAngleOperator.setInitialValue(realStrut.getSpreadAngle());
		trOperator.setInitialValue(realStrut.getTr());

		// Each comment is cloned with this family passed as its owner.
		comments.addAll(realStrut.getComments(), comment -> comment
				.cloneComment(this));
	}

	@Override
	protected VirtualStrut createMember(int elementIndex) {
		// Each getter queries the family's operator with the member's index at call time, so
		// members reflect later operator changes without being rebuilt.
		return new VirtualStrut(elementIndex) {

			@Override
			public String getName() {
				return nameOperator.getString(index);
			}

			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(index);
			}

			@Override
			public double getHorizontalSpacing() {
				return horizontalSpacingOperator.getValue2(index);
			}

			@Override
			public double getAngle() {
				return angleOperator.getValue2(index);
			}

			@Override
			public double getSpreadBaseWidth() {
				return spreadBaseWidthOperator.getValue2(index);
			}

			@Override
			public double getSpreadAngle() {
				return spreadAngleOperator.getValue2(index);
			}

			@Override
			public double getTr() {
				return trOperator.getValue2(index);
			}

			@Override
			public StrutFamily getFamily() {
				return StrutFamily.this;
			}
		};
	}

	/**
	 * Creates a deep clone of this object, optionally with comments.
	 * 
	 * @return The clone
	 */
	public StrutFamily cloneStrut(boolean withComments) {
		// Starts from an empty family and copies the size, the entry flags and every operator
		// through setFrom; the assignments held in groupCache are not copied to the clone.
		StrutFamily clone = new StrutFamily(project);

		clone.size = size;

		clone.nameOperator.setFrom(nameOperator);

		clone.pointOperator.setFrom(pointOperator);
		clone.pointXEntered = pointXEntered;
		clone.pointYEntered = pointYEntered;

		clone.horizontalSpacingOperator.setFrom(horizontalSpacingOperator);
		clone.angleOperator.setFrom(angleOperator);
		clone.spreadBaseWidthOperator.setFrom(spreadBaseWidthOperator);
		clone.spreadAngleOperator.setFrom(spreadAngleOperator);
		clone.trOperator.setFrom(trOperator);

		if (withComments) {
			// Each comment is cloned with the new family passed as its owner.
			clone.comments.addAll(comments, (comment) -> comment
					.cloneComment(clone));
		}

		return clone;
	}

	/**
	 * Gets the set of errors related to this object passed as parameter.
	 * @param controlSet The control list to be filled
	 * @return The same control list as passed (because used for chaining calls).
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds the name, point, point-range and spacing controls used for reinforcement families,
		// then the strut-specific tr warning; the set passed in is added to, not cleared.
		controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
		controlSet.addControl(new ReinforcementEmptyPointXError(this));
		controlSet.addControl(new ReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
		controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
		controlSet.addControl(new StrutFamilyNullTrWarning(this));

		return controlSet;
	}
	
	@Override
	public String getClassName() {
		return Resource.getLabel("famille_butons");
	}
	
	// XMLExportable implementation ===========================================

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement xml = new DefaultSmartElement(elementName);

		// The simple class name is written as the type, and size is stored so the importer can
		// restore it before any operator is read.
		xml.setAttribute2("type", getClass().getSimpleName());
		xml.setAttribute2("size", size);

		xml.addContent2(nameOperator, "nameOperator");

		xml.addContent2(pointOperator, "pointOperator");
		xml.setAttribute2("pointXEntered", pointXEntered);
		xml.setAttribute2("pointYEntered", pointYEntered);

		xml.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
		xml.addContent2(angleOperator, "angleOperator");
		xml.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
		xml.addContent2(spreadAngleOperator, "spreadAngleOperator");
		xml.addContent2(trOperator, "trOperator");

		for (Comment comment : comments) {
			xml.addContent2(comment, "comment");
		}

		// Only entries whose group is non-null are written, each as the member index plus the
		// group's serial; members without a group produce no element.
		for (Map.Entry<VirtualStrut, ReinforcementGroup> reinforcementAssignment : groupCache.entrySet()) {
			if (reinforcementAssignment.getValue() != null) {
				SmartElement group = new DefaultSmartElement("group");

				group.setAttribute2("index", reinforcementAssignment.getKey().getIndex());
				group.setAttribute2("group",
						reinforcementAssignment.getValue().getSerial());

				xml.addContent2(group);
			}
		}

		return xml;
	}

	// XMLImporter implementation ===========================================

	public static class StrutFamilyImporter implements XMLImporter<StrutFamily> {
		@Override
		public StrutFamily importFromXML(SmartElement xmlSource,
				ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception
		{
			// The project must already be registered in the container under "project".
			StrutFamily strutFamily = new StrutFamily(referenceContainer
					.<Project>getReference("project"));

			// Size is restored before the group loop below, which resolves members by index
			// through getReinforcementAt.
			strutFamily.size = xmlSource.getAttributeValue2(
					XMLExportablePrototype.INTEGER, "size");

			// The family is registered before any child element is imported, making it available
			// from the container during those imports.
			referenceContainer.addReference("family", strutFamily);

			strutFamily.nameOperator.setFrom(XMLUtils.importFromXML(
					StringOperator.class, xmlSource
							.getChild2("nameOperator"), referenceContainer));

			strutFamily.pointOperator.setFrom(XMLUtils.importFromXML(
					PointOperator.class, xmlSource
							.getChild2("pointOperator"), referenceContainer));
			strutFamily.pointXEntered = xmlSource.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointXEntered");
			strutFamily.pointYEntered = xmlSource.getAttributeValue2(
					XMLExportablePrototype.BOOLEAN, "pointYEntered");

			strutFamily.horizontalSpacingOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class, xmlSource
					.getChild2("horizontalSpacingOperator"), referenceContainer));

			strutFamily.angleOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class, xmlSource
					.getChild2("angleOperator"), referenceContainer));

			strutFamily.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class, xmlSource
					.getChild2("spreadBaseWidthOperator"), referenceContainer));

			strutFamily.spreadAngleOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class, xmlSource
					.getChild2("spreadAngleOperator"), referenceContainer));

			strutFamily.trOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class, xmlSource
					.getChild2("trOperator"), referenceContainer));

			// Registered before the comment loop, so the family is in the container while each
			// comment is imported.
			referenceContainer.addReference("commentable", strutFamily);

			for (SmartElement commentElement : xmlSource.getChildren2("comment")) {
				// A comment element without a type attribute is read as a StandardComment.
				String type = commentElement.attributeExists2("type")
						? commentElement.<String>getAttributeValue2("type")
						: StandardComment.class.getSimpleName();

				Comment newComment = AutomaticXMLImporter.instance(Comment.class)
						.importFromXML(type, commentElement, referenceContainer);

				// An unrecognised comment type yields null and is logged and skipped instead of
				// failing the whole import.
				if (newComment != null) {
					strutFamily.comments.add(newComment);
				} else {
					Common.getLogger().warn(
							"Unknown type of comment found (" + type + ")");
				}
			}

			// Each group element maps a member index back to the ReinforcementGroup registered in
			// the container under the stored serial, so every referenced group must already be
			// registered there.
			for (SmartElement group : xmlSource.getChildren2("group")) {
				strutFamily.groupCache.put(strutFamily.getReinforcementAt(
						group.getAttributeValue2(
							XMLExportablePrototype.INTEGER, "index")),
						referenceContainer.<ReinforcementGroup>getReference(
							group.getAttributeValue2("group")));
			}

			return strutFamily;
		}
	}
}
