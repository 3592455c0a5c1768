/*
 * Models a family of strips. One object holds operators for name, point, spacing, angle, spread,
 * tr, length, width and calculation mode, and each operator yields a value for a given member
 * index. The scalar fields (backfill volumic weight, weighting type, mu0, mu1) are shared by every
 * member. createMember returns VirtualStrip views that read those operators and fields by index at
 * call time, so member values live only in the family. The scalar setters mark the project as
 * modified only on a real change. Export and import handle the same fields, and the importer
 * restores group links last, once size and the operators are set.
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
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import evrilio.talren.business.control.StripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.StripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.StripNullMu0Warning;
import evrilio.talren.business.control.StripNullMu1Warning;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * A family of strip (a virtual strip collection).
 */
public class StripFamily
extends ReinforcementFamily<StripFamily, VirtualStrip>
implements Strip,
XMLExportable<StripFamily, StripFamily.StripFamilyImporter> {

	/**
	 * Starts at 0 for every index; each member reads its own length through getValue2(index) in
	 * createMember.
	 */
	private final DoubleOperator lengthOperator =
		new DoubleOperator(0d, this, Resource.getLabel("longueur_bande2"));
	/**
	 * Starts at 0 like the length operator and is read per member index in createMember.
	 */
	private final DoubleOperator widthOperator =
		new DoubleOperator(0d, this, Resource.getLabel("largeur_bande2"));
	/**
	 * A single value for the whole family: every virtual member returns this field, not a
	 * per-index value.
	 */
	private double backfillVolumicWeight;
	private WeightingType weightingType;
	/**
	 * Per-index calculation mode, with EXTERNAL as the value before any initial value is set.
	 */
	private final EnumOperator<CalculationMode> calculationModeOperator =
		new EnumOperator<CalculationMode>(CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_bande"));
	/**
	 * mu0 and mu1 are family-wide, like the backfill weight, and both start at 0; the
	 * StripNullMu0, StripNullMu1 and StripMu0InferiorToMu1 controls check them.
	 */
	private double mu0 = 0d;
	private double mu1 = 0d;
	
	public StripFamily(Project project) {
		// Gives defaults for the scalars; the two-argument constructor and the importer overwrite
		// them afterwards.
		super(project, Resource.getLabel("schema_famille_bandes"));
		this.backfillVolumicWeight = 0d;
		this.weightingType = WeightingType.MINORATING;
	}
	
	/**
	 * @param initialStrip Strip that will be marked as the first strip of this family.
	 * 	Information about it is unlink with it (clone ...)
	 */
	public StripFamily(Project project, RealStrip initialStrip) {
		// Runs the defaulting constructor first, so every field starts from a known state before
		// the initial strip's values replace it.
		this(project);
		
		// The name schema embeds the initial strip's name followed by the "%n" token, so each
		// member's name is produced by the name operator for its index.
		nameOperator.setSchema(
			Resource.getLabel("famille") + " " + initialStrip.getName() + " " + "%n");
		pointOperator.setInitialPoint(initialStrip.getPoint());
		pointXEntered = initialStrip.isPointXEntered();
		pointYEntered = initialStrip.isPointYEntered();
		horizontalSpacingOperator.setInitialValue(initialStrip.getHorizontalSpacing());
		angleOperator.setInitialValue(initialStrip.getAngle());
		spreadBaseWidthOperator.setInitialValue(initialStrip.getSpreadBaseWidth());
		spreadAngleOperator.setInitialValue(initialStrip.getSpreadAngle());
		trOperator.setInitialValue(initialStrip.getTr());
		// Each comment is cloned with this family as its new owner, so the family never shares
		// comment objects with the initial strip.
		comments.addAll(
				initialStrip.getComments(),
				comment -> comment.cloneComment(this));
		// Length, width and calculation mode become the operators' initial values, while the
		// backfill weight, weighting type and mu values are copied straight into the shared
		// fields.
		lengthOperator.setInitialValue(initialStrip.getLength());
		widthOperator.setInitialValue(initialStrip.getWidth());
		backfillVolumicWeight = initialStrip.getBackfillVolumicWeight();
		weightingType = initialStrip.getWeightingType();
		calculationModeOperator.setInitialValue(initialStrip.getCalculationMode());
		mu0 = initialStrip.getMu0();
		mu1 = initialStrip.getMu1();
	}
	
	public DoubleOperator getLengthOperator() {
		return lengthOperator;
	}
	
	public DoubleOperator getWidthOperator() {
		return widthOperator;
	}
	
	@Override
	public double getBackfillVolumicWeight() {
		return backfillVolumicWeight;
	}
	
	@Override
	public void setBackfillVolumicWeight(double backfillVolumicWeight) {
		// The project is flagged before the assignment, and only when the value differs, so
		// setting an equal value leaves the project unmodified. A NaN never compares equal, so
		// assigning NaN always flags the project.
		if (this.backfillVolumicWeight != backfillVolumicWeight)
			project.setAsModified(this, null);
		this.backfillVolumicWeight = backfillVolumicWeight;
	}
	
	@Override
	public WeightingType getWeightingType() {
		return weightingType;
	}

	@Override
	public void setWeightingType(WeightingType weightingType) {
		// Null is rejected before any state changes, which keeps weightingType non-null for the
		// virtual members that return it.
		if (weightingType == null)
			throw new IllegalArgumentException("Weighting type must be not null");
		if (this.weightingType != weightingType)
			project.setAsModified(this, null);
		this.weightingType = weightingType;
	}

	public EnumOperator<CalculationMode> getCalculationModeOperator() {
		return calculationModeOperator;
	}
	
	@Override
	public double getMu0() {
		return mu0;
	}
	
	@Override
	public void setMu0(double mu0) {
		// Same change-only flagging as the backfill setter, which leaves the project untouched
		// when mu0 is set to its current value.
		if (this.mu0 != mu0)
			project.setAsModified(this, null);
		this.mu0 = mu0;
	}

	@Override
	public double getMu1() {
		return mu1;
	}
	
	@Override
	public void setMu1(double mu1) {
		// Same change-only flagging as setMu0.
		if (this.mu1 != mu1)
			project.setAsModified(this, null);
		this.mu1 = mu1;
	}

	/** @inheritDoc */
	@Override
	protected VirtualStrip createMember(int index) {
		// The anonymous member keeps only its index. Each getter asks the family's operators or
		// fields at call time, so any change to the family shows up in every existing member
		// without rebuilding it.
		return new VirtualStrip(index) {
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
			public double getLength() {
				return lengthOperator.getValue2(index);
			}
			
			@Override
			public double getWidth() {
				return widthOperator.getValue2(index);
			}
			
			@Override
			public double getBackfillVolumicWeight() {
				// Qualified with StripFamily.this so the member returns the family's shared value.
				return StripFamily.this.backfillVolumicWeight;
			}
			
			@Override
			public WeightingType getWeightingType() {
				return StripFamily.this.weightingType;
			}
			
			@Override
			public CalculationMode getCalculationMode() {
				// Unlike the scalars, the calculation mode is chosen per index through the enum
				// operator.
				return calculationModeOperator.getValue(index);
			}
			
			@Override
			public double getMu0() {
				return StripFamily.this.mu0;
			}

			@Override
			public double getMu1() {
				return StripFamily.this.mu1;
			}
			
			@Override
			public StripFamily getFamily() {
				// Lets code holding a VirtualStrip reach the family that generates its values.
				return StripFamily.this;
			}
		};
	}
	
	/** Copies the family data; comments are copied only if keepComments is set. */
	public StripFamily cloneStrip(boolean keepComments) {
		// The copy starts from the defaulting constructor, takes size directly and copies each
		// operator with setFrom. Comments are cloned with the new family as owner only when
		// keepComments is true, so passing false yields a family with no comments.
		StripFamily newStripFamily = new StripFamily(project);
		newStripFamily.size = size;
		newStripFamily.nameOperator.setFrom(nameOperator);
		newStripFamily.pointOperator.setFrom(pointOperator);
		newStripFamily.pointXEntered = pointXEntered;
		newStripFamily.pointYEntered = pointYEntered;
		newStripFamily.horizontalSpacingOperator.setFrom(horizontalSpacingOperator);
		newStripFamily.angleOperator.setFrom(angleOperator);
		newStripFamily.spreadBaseWidthOperator.setFrom(spreadBaseWidthOperator);
		newStripFamily.spreadAngleOperator.setFrom(spreadAngleOperator);
		newStripFamily.trOperator.setFrom(trOperator);
		if (keepComments)
			newStripFamily.comments.addAll(comments, comment -> comment.cloneComment(newStripFamily));
		newStripFamily.lengthOperator.setFrom(lengthOperator);
		newStripFamily.widthOperator.setFrom(widthOperator);
		newStripFamily.backfillVolumicWeight = backfillVolumicWeight;
		newStripFamily.weightingType = weightingType;
		newStripFamily.calculationModeOperator.setFrom(calculationModeOperator);
		newStripFamily.mu0 = mu0;
		newStripFamily.mu1 = mu1;
		return newStripFamily;
	}
	
	/** @inheritDoc */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Each call adds the same fourteen checks on this family to the given set and returns that
		// set, so callers can chain several objects into one ControlSet.
		controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
		controlSet.addControl(new ReinforcementEmptyPointXError(this));
		controlSet.addControl(new ReinforcementEmptyPointYError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
		controlSet.addControl(new StripFamilyNullLengthError(this));
		controlSet.addControl(new StripFamilyNegativeAngleWarning(this));
		controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
		controlSet.addControl(new StripFamilyNullWidthWarning(this));
		controlSet.addControl(new StripFamilyNullTrWarning(this));
		controlSet.addControl(new StripNullMu0Warning(this));
		controlSet.addControl(new StripNullMu1Warning(this));
		controlSet.addControl(new StripMu0InferiorToMu1Warning(this));
		controlSet.addControl(new StripNullBackfillVolumicWeightWarning(this));
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_bandes");
	}

	@SuppressWarnings("deprecation")
	@Override
	public SmartElement exportToXML(String elementName) {
		// The "type" attribute holds the simple class name. Scalars go into attributes and
		// operators into named child elements, matching the names the importer reads.
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("size", size);
		element.addContent2(nameOperator, "nameOperator");
		element.addContent2(pointOperator, "pointOperator");
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
		element.addContent2(angleOperator, "angleOperator");
		element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
		element.addContent2(spreadAngleOperator, "spreadAngleOperator");
		element.addContent2(trOperator, "trOperator");
		for (Comment comment: comments)
			element.addContent2(comment, "comment");
		// One "group" child is written per cached member with a non-null group, holding the member
		// index and the group's serial. Entries with a null group produce nothing.
		for (Map.Entry<VirtualStrip, ReinforcementGroup> e: groupCache.entrySet()) {
			if (e.getValue() != null) {
				SmartElement groupElement = new DefaultSmartElement("group");
				groupElement.setAttribute2("index", e.getKey().getIndex());
				groupElement.setAttribute2("group", e.getValue().getSerial());
				element.addContent2(groupElement);
			}
		}
		element.addContent2(lengthOperator, "lengthOperator");
		element.addContent2(widthOperator, "widthOperator");
		element.setAttribute2("backfillVolumicWeight", backfillVolumicWeight);
		element.setAttribute2("weightingType", weightingType);
		element.addContent2(calculationModeOperator, "calculationModeOperator");
		element.setAttribute2("mu0", mu0);
		element.setAttribute2("mu1", mu1);
		return element;
	}

	public static class StripFamilyImporter implements XMLImporter<StripFamily> {
		@SuppressWarnings("deprecation")
		@Override
		public StripFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer)
		throws ReferenceNotFoundException, Exception {
			// The "project" reference must already be in the container, because the family is
			// built against it before any child element is read.
			StripFamily strip = new StripFamily(referenceContainer.<Project>getReference("project"));
			
			// size
			strip.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
			
			// Registering the new family early lets child elements imported after this point
			// resolve the "family" reference.
			referenceContainer.addReference("family", strip);
			
			strip.nameOperator.setFrom(XMLUtils.importFromXML(
					StringOperator.class,
					element.getChild2("nameOperator"),
					referenceContainer
				));
			strip.pointOperator.setFrom(XMLUtils.importFromXML(
					PointOperator.class,
					element.getChild2("pointOperator"),
					referenceContainer
				));
			
			strip.pointXEntered =
				element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
			strip.pointYEntered =
				element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
			
			strip.horizontalSpacingOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("horizontalSpacingOperator"),
					referenceContainer
				));
			strip.angleOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("angleOperator"),
					referenceContainer
				));
			strip.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("spreadBaseWidthOperator"),
					referenceContainer
				));
			strip.spreadAngleOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("spreadAngleOperator"),
					referenceContainer
				));
			strip.trOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("trOperator"),
					referenceContainer
				));
			// the comments are added before the groups
			referenceContainer.addReference("commentable", strip);
			// Comments are imported after the "commentable" reference is set, so each comment can
			// find its owner.
			for (SmartElement commentElement: element.getChildren2("comment")) {
				String type;
				// A comment element without a "type" attribute is treated as a StandardComment.
				if (commentElement.attributeExists2("type"))
					type = commentElement.getAttributeValue2("type");
				else
					type = StandardComment.class.getSimpleName();
				Comment comment =
					AutomaticXMLImporter.instance(Comment.class).importFromXML(
						type,
						commentElement,
						referenceContainer
					);
				// An unrecognised comment type yields null; it is logged and skipped, and the rest
				// of the import continues.
				if (comment != null)
					strip.comments.add(comment);
				else
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
			}
			strip.lengthOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("lengthOperator"),
					referenceContainer
				));
			strip.widthOperator.setFrom(XMLUtils.importFromXML(
					DoubleOperator.class,
					element.getChild2("widthOperator"),
					referenceContainer
				));
			strip.backfillVolumicWeight =
				element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "backfillVolumicWeight");
			// The weighting type is read as an enum value of WeightingType from the attribute
			// written by export.
			strip.weightingType = element.getAttributeValue2(WeightingType.class, "weightingType");
			// The calculation mode needs the enum-specific importer for CalculationMode, unlike
			// the DoubleOperator children read through XMLUtils.
			strip.calculationModeOperator.setFrom(
				EnumOperator.EnumOperatorImporter.<CalculationMode>instance(CalculationMode.class).importFromXML(
					element.getChild2("calculationModeOperator"),
					referenceContainer
				)
			);
			// mu0 and mu1 are read back from the same attribute names exportToXML writes.
			strip.mu0 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu0");
			strip.mu1 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu1");
			// the groups are imported last, once the rest of the family is set
			for (SmartElement groupElement: element.getChildren2("group"))
				strip.groupCache.put(
					strip.getReinforcementAt(groupElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index")),
					referenceContainer.getReference(groupElement.getAttributeValue2("group")));
			
			// By this point each group entry has been resolved from its serial through the
			// reference container and tied to the member at its stored index.
			return strip;
		}
	}
}
