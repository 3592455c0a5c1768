/*
 * Anchor reinforcement that inherits the head point, angle, spacing, spread, tr, comments and
 * group from RealReinforcement and adds ungrouted and grouted lengths, a calculation rule, a qs
 * origin and an rqs value. Its geometry runs back from the head point along the angle: the middle
 * point ends the ungrouted part and the tail ends the grouted part. Every setter here flags the
 * project as modified only when the value really changes. exportToXML writes the inherited and own
 * fields, RealAnchorImporter reads them back under the same names, and RealAnchorRestorator
 * instead returns an anchor already held by the project.
 */
package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Sequence;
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
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

public class RealAnchor extends RealReinforcement implements CompiledAnchor, Anchor,
		XMLExportable<RealAnchor, RealAnchor.RealAnchorImporter>,
		VariabilityProvider<RealAnchor, RealAnchor.RealAnchorRestorator> {
	/**
	 * Lengths start at 0, so a new anchor has its middle and tail points on the head point until
	 * they are set.
	 */
	private double ungroutedLength = 0;
	private double groutedLength = 0;
	/**
	 * Never null through the setter, which rejects null; a new anchor starts with
	 * LENGTH_GROUT_PRORATA.
	 */
	private AnchorCalculationRule calculationRule = AnchorCalculationRule.LENGTH_GROUT_PRORATA;
	/**
	 * Set to CURVES by the constructor rather than here; setQsOrigin rejects null.
	 */
	private QsOrigin qsOrigin;
	private boolean rqsCalculatedFromQsAndAlpha = false;
	private double rqs = 0;

	/**
	 * The name and project are handled by RealReinforcement; only the qs origin default is set
	 * here.
	 */
	public RealAnchor(Project project, String name) {
		super(project, name);
		this.qsOrigin = QsOrigin.CURVES;
	}

	@Override
	public Point2D getTailPoint() {
		// The angle is held in degrees and converted to radians. The tail lies the total length
		// back from the head: with the head at (10, 5), an angle of 30, ungrouted 4 and grouted 6,
		// the total is 10 and the tail is (10 - 8.66, 5 - 5) = (1.34, 0). A new Point2D is built
		// on each call.
		return new Point2D.Double(point.getX() - (ungroutedLength + groutedLength) *
				Math.cos(angle / 180 * Math.PI),
				point.getY() - (ungroutedLength + groutedLength) * Math.sin(angle / 180 * Math.PI));
	}

	@Override
	public Point2D getMiddlePoint() {
		// Same construction as the tail but using only the ungrouted length: with the example
		// above, the point is (10 - 3.46, 5 - 2) = (6.54, 3).
		return new Point2D.Double(point.getX() - ungroutedLength * Math.cos(angle / 180 * Math.PI),
				point.getY() - ungroutedLength * Math.sin(angle / 180 * Math.PI));
	}

	@Override
	public double getUngroutedLength() {
		return ungroutedLength;
	}

	public void setUngroutedLength(double ungroutedLength) {
		// The comparison uses !=, so an equal value leaves the project untouched, while NaN never
		// equals itself and so always flags it.
		if (this.ungroutedLength != ungroutedLength) {
			this.project.setAsModified(this, null);
		}
		this.ungroutedLength = ungroutedLength;
	}

	@Override
	public double getGroutedLength() {
		return groutedLength;
	}

	public void setGroutedLength(double groutedLength) {
		if (this.groutedLength != groutedLength) {
			this.project.setAsModified(this, null);
		}
		this.groutedLength = groutedLength;
	}

	@Override
	public AnchorCalculationRule getCalculationRule() {
		return calculationRule;
	}

	public void setCalculationRule(AnchorCalculationRule calculationRule) {
		// Rejected before any state changes, so a failed call leaves the anchor and the project's
		// modified flag as they were.
		if (calculationRule == null) {
			throw new IllegalArgumentException("Calculation rule must be not null");
		}
		if (this.calculationRule != calculationRule) {
			this.project.setAsModified(this, null);
		}
		this.calculationRule = calculationRule;
	}

	@Override
	public QsOrigin getQsOrigin() {
		return qsOrigin;
	}

	@Override
	public void setQsOrigin(QsOrigin qsOrigin) {
		// Same order as setCalculationRule: validate, flag on change, then assign.
		if (qsOrigin == null) {
			throw new IllegalArgumentException("Qs origin must be not null");
		}
		if (this.qsOrigin != qsOrigin) {
			this.project.setAsModified(this, null);
		}
		this.qsOrigin = qsOrigin;
	}

	@Override
	public boolean isRqsCalculatedFromQsAndAlpha() {
		return rqsCalculatedFromQsAndAlpha;
	}

	@Override
	public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
		if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha) {
			this.project.setAsModified(this, null);
		}
		this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
	}

	@Override
	public double getRqs() {
		return rqs;
	}

	public void setRqs(double rqs) {
		if (this.rqs != rqs) {
			this.project.setAsModified(this, null);
		}
		this.rqs = rqs;
	}

	public RealAnchor cloneAnchor(boolean keepComments) {
		// Clones into this anchor's own project.
		return this.cloneAnchor(this.project, keepComments);
	}

	public RealAnchor cloneAnchor(Project newProject, boolean keepComments) {
		// Fields are copied directly rather than through the setters, so building the clone never
		// flags either project as modified. The group is not copied.
		RealAnchor anchor = new RealAnchor(newProject, this.name);
		anchor.point.setLocation(this.point);
		anchor.pointXEntered = this.pointXEntered;
		anchor.pointYEntered = this.pointYEntered;
		anchor.horizontalSpacing = this.horizontalSpacing;
		anchor.angle = this.angle;
		anchor.spreadBaseWidth = this.spreadBaseWidth;
		anchor.spreadAngle = this.spreadAngle;
		anchor.tr = this.tr;
		if (keepComments) {
			// Each comment is cloned with the new anchor as its owner, so the clone does not share
			// comment objects with the source.
			anchor.comments.addAll(this.comments, (Comment comment) -> comment.cloneComment(anchor));
		}
		anchor.ungroutedLength = this.ungroutedLength;
		anchor.groutedLength = this.groutedLength;
		anchor.calculationRule = this.calculationRule;
		anchor.qsOrigin = this.qsOrigin;
		anchor.rqsCalculatedFromQsAndAlpha = this.rqsCalculatedFromQsAndAlpha;
		anchor.rqs = this.rqs;
		return anchor;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// The default selection covers the whole anchor; getHeadSelectionBounds asks for the head
		// only, and both delegate to AnchorUtils.
		return getSelectionBounds(paintInfo, AnchorSelectionType.ALL_THE_ANCHOR);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, AnchorSelectionType selectionType) {
		return AnchorUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, AnchorSelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getPaintName() {
		return this.name;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds nine checks to the given set and returns that same set, so calls from several
		// objects can be chained into one set.
		controlSet.addControl(new RealReinforcementEmptyNameError(this));
		controlSet.addControl(new ReinforcementEmptyPointXError(this));
		controlSet.addControl(new ReinforcementEmptyPointYError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controlSet.addControl(new RealAnchorNullAngleWarning(this));
		controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controlSet.addControl(new RealAnchorNullLengthError(this));
		controlSet.addControl(new RealAnchorNullTrWarning(this));
		return controlSet;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Exposes four parameters to variability: grouted length, ungrouted length, grout
		// resistance and maximal resistance. add2 returns the list, which allows the chain.
		return new SmartList()
				.add2(new AvailableParameter(this, ParameterDescriptor.ANCHOR_GROUTED_LENGTH))
				.add2(new AvailableParameter(this, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH))
				.add2(new AvailableParameter(this, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE))
				.add2(new AvailableParameter(this, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
	}

	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("anchor_mini_icon.png");
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("tirant");
	}

	@Override
	public AnchorFamily transformToFamily() {
		return new AnchorFamily(this.project, this);
	}

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name is written as the type, alongside attribute names that
		// RealAnchorImporter reads back exactly.
		element.setAttribute2("type", this.getClass().getSimpleName());
		element.setAttribute2("name", this.name);
		element.addContent2(XMLUtils.exportToXML(this.point, "point"));
		element.setAttribute2("pointXEntered", this.pointXEntered);
		element.setAttribute2("pointYEntered", this.pointYEntered);
		element.setAttribute2("horizontalSpacing", this.horizontalSpacing);
		element.setAttribute2("angle", this.angle);
		element.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
		element.setAttribute2("spreadAngle", this.spreadAngle);
		element.setAttribute2("tr", this.tr);
		// Each comment becomes its own child element.
		for (Comment comment : this.comments) {
			element.addContent2(comment, "comment");
		}
		if (this.group != null) {
			// The group is stored by its serial, which the importer uses as the lookup key in the
			// reference container.
			element.setAttribute2("group", this.group.getSerial());
		}
		element.setAttribute2("ungroutedLength", this.ungroutedLength);
		element.setAttribute2("groutedLength", this.groutedLength);
		element.setAttribute2("calculationRule", this.calculationRule);
		element.setAttribute2("qsOrigin", this.qsOrigin);
		element.setAttribute2("rqsCalculatedFromQsAndAlpha", this.rqsCalculatedFromQsAndAlpha);
		element.setAttribute2("rqs", this.rqs);
		return element;
	}

	public static class RealAnchorImporter implements XMLImporter<RealAnchor> {

		@Override
		public RealAnchor importFromXML(SmartElement anchorElement, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// The project must already be registered under "project" in the reference container
			// before this importer runs.
			RealAnchor anchor = new RealAnchor(
					(Project) referenceContainer.getReference("project"),
					anchorElement.getAttributeValue2("name"));
			anchor.point.setLocation(XMLUtils.importPointFromXML(anchorElement.getChild2("point")));
			// A missing pointXEntered or pointYEntered attribute defaults to true; the
			// anchor-specific attributes below are read without a default.
			anchor.pointXEntered = (boolean) anchorElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
			anchor.pointYEntered = (boolean) anchorElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
			anchor.horizontalSpacing = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
			anchor.angle = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			anchor.spreadBaseWidth = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			anchor.spreadAngle = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
			anchor.tr = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
			// The anchor is registered as "commentable" before the comments are imported, so
			// comment importers can look up their owner.
			referenceContainer.addReference("commentable", anchor);
			for (SmartElement commentElement : anchorElement.getChildren2("comment")) {
				String type;
				// A comment without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// A comment whose type has no importer is logged and skipped, so loading continues
				// without it.
				if (comment != null) {
					anchor.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			if (anchorElement.attributeExists2("group")) {
				// The group must already be registered under its serial; the lookup can raise
				// ReferenceNotFoundException, which importFromXML declares.
				anchor.group = (ReinforcementGroup) referenceContainer.getReference(anchorElement.getAttributeValue2("group"));
			}
			anchor.ungroutedLength = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ungroutedLength");
			anchor.groutedLength = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "groutedLength");
			anchor.calculationRule = anchorElement.getAttributeValue2(AnchorCalculationRule.class, "calculationRule");
			anchor.qsOrigin = anchorElement.getAttributeValue2(QsOrigin.class, "qsOrigin");
			anchor.rqsCalculatedFromQsAndAlpha = (boolean) anchorElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rqsCalculatedFromQsAndAlpha");
			anchor.rqs = anchorElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "rqs");
			return anchor;
		}

	}

	public static class RealAnchorRestorator implements VariabilityProviderRestorator<RealAnchor> {

		@Override
		public RealAnchor restoreFromXML(SmartElement providerElement, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// No new anchor is built: the restorator returns the reinforcement the project already
			// holds at providerIndex. The cast fails with ClassCastException if that reinforcement
			// is not a RealAnchor.
			Project project = (Project) referenceContainer.getReference("project");
			int providerIndex = providerElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex");
			return (RealAnchor) project.getReinforcement(providerIndex);
		}

	}
}
