/*
 * Models a family of anchors in which each member's attributes come from operators evaluated at
 * the member's index. createMember returns lightweight VirtualAnchor objects that query the
 * family's operators on every call, so no per-member values are stored. The Qs origin and the
 * Rqs-from-Qs-and-alpha flag are plain fields shared by the whole family rather than operators.
 * cloneAnchor, exportToXML and AnchorFamilyImporter each walk the same list of operators and
 * attributes. The importer rebuilds a family by first restoring its size and registering itself as
 * a reference, then reading operators, comments and finally the per-member group entries.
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
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * A family of anchors: {@code size} anchors repeated from a first point with a horizontal spacing.
 * Each attribute of the members is given by an operator, and each member is exposed as a
 * {@link VirtualAnchor}.
 * 
 */
public class AnchorFamily extends ReinforcementFamily<AnchorFamily, VirtualAnchor>
        implements Anchor, XMLExportable<AnchorFamily, AnchorFamily.AnchorFamilyImporter> {

    /**
     * Per-member ungrouted and grouted lengths; both start at 0.0 and take this family as their
     * owner, like the inherited operators.
     */
    private final DoubleOperator ungroutedLengthOperator;
    private final DoubleOperator groutedLengthOperator;
    /**
     * Defaults to LENGTH_GROUT_PRORATA for every member until the operator is changed.
     */
    private final EnumOperator<AnchorCalculationRule> calculationRuleOperator;

    /**
     * Shared by every member: the anonymous members created in createMember read this field
     * directly, so no member can differ from another here. It starts as CURVES, and setQsOrigin
     * rejects null.
     */
    private QsOrigin qsOrigin;
    /**
     * Family-wide flag with the same sharing as qsOrigin; starts false.
     */
    private boolean rqsCalculatedFromQsAndAlpha;
    private final DoubleOperator rqsOperator;

    /**
     * Creates a new anchor family attached to the specified {@code project}, whose name schema is the
     * {@code schema_famille_tirants} label.
     * 
     * @param project The project this anchor family will be attached to.
     */

    public AnchorFamily(Project project) {
        // The inherited name operator is built from this label schema; the second constructor
        // replaces that schema.
        super(project, Resource.getLabel("schema_famille_tirants"));
        ungroutedLengthOperator = new DoubleOperator(0.0, this, Resource.getLabel("longueur_non_scellee_tirant"));
        groutedLengthOperator = new DoubleOperator(0.0, this, Resource.getLabel("longueur_scellee_tirant"));
        calculationRuleOperator = new EnumOperator<>(AnchorCalculationRule.LENGTH_GROUT_PRORATA, this, Resource.getLabel("regle_calcul_tirant"));
        qsOrigin = QsOrigin.CURVES;
        rqsCalculatedFromQsAndAlpha = false;
        rqsOperator = new DoubleOperator(0.0, this, Resource.getLabel("rqs_tirant2"));
    }

    /**
     * Creates a new anchor family attached to the specified {@code project}, with the same attributes
     * as the specified {@code anchor}. Its name schema is the {@code famille} label followed by the
     * anchor name and the member number.
     * 
     * @param project The project this anchor family will be attached to.
     * @param anchor  The anchor this anchor family will be representing.
     */

    public AnchorFamily(Project project, RealAnchor anchor) {
        this(project);
        // The schema joins the famille label, the source anchor's name and %n with single spaces;
        // nameOperator.getString(index) later expands it for each member.
        nameOperator.setSchema(Resource.getLabel("famille") + " " + anchor.getName() + " " + "%n");
        // Each operator is seeded with the real anchor's value, so the family starts from that
        // anchor's settings. The pointXEntered and pointYEntered flags are copied as they stand.
        pointOperator.setInitialPoint(anchor.getPoint());
        pointXEntered = anchor.isPointXEntered();
        pointYEntered = anchor.isPointYEntered();
        horizontalSpacingOperator.setInitialValue(anchor.getHorizontalSpacing());
        angleOperator.setInitialValue(anchor.getAngle());
        spreadBaseWidthOperator.setInitialValue(anchor.getSpreadBaseWidth());
        spreadAngleOperator.setInitialValue(anchor.getSpreadAngle());
        trOperator.setInitialValue(anchor.getTr());
        // Each comment is cloned with this family as its new owner rather than shared with the
        // source anchor.
        comments.addAll(anchor.getComments(), (c) -> c.cloneComment(this));
        ungroutedLengthOperator.setInitialValue(anchor.getUngroutedLength());
        groutedLengthOperator.setInitialValue(anchor.getGroutedLength());
        calculationRuleOperator.setInitialValue(anchor.getCalculationRule());
        // These two family-wide settings are copied directly because they are fields, not
        // operators.
        qsOrigin = anchor.getQsOrigin();
        rqsCalculatedFromQsAndAlpha = anchor.isRqsCalculatedFromQsAndAlpha();
        rqsOperator.setInitialValue(anchor.getRqs());
    }

    public DoubleOperator getUngroutedLengthOperator() {
        return ungroutedLengthOperator;
    }

    public DoubleOperator getGroutedLengthOperator() {
        return groutedLengthOperator;
    }

    public EnumOperator<AnchorCalculationRule> getCalculationRuleOperator() {
        return calculationRuleOperator;
    }

    /** {@inheritDoc} */

    @Override
    public QsOrigin getQsOrigin() {
        return qsOrigin;
    }

    /** {@inheritDoc} */

    @Override
    public void setQsOrigin(QsOrigin qsOrigin) {
        // Null is refused before any state changes, which keeps the non-null rule the members rely
        // on when they return this value.
        if (qsOrigin == null) {
            throw new IllegalArgumentException("Qs origin must be not null");
        }
        // The project is flagged as modified only when the value really changes; setting the
        // current value again leaves the modification state untouched.
        if (this.qsOrigin != qsOrigin) {
            project.setAsModified(this, null);
        }
        this.qsOrigin = qsOrigin;
    }

    /** {@inheritDoc} */

    @Override
    public boolean isRqsCalculatedFromQsAndAlpha() {
        return rqsCalculatedFromQsAndAlpha;
    }

    /** {@inheritDoc} */

    @Override
    public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
        // As in setQsOrigin, only a real change marks the project as modified.
        if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha) {
            project.setAsModified(this, null);
        }
        this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
    }

    public DoubleOperator getRqsOperator() {
        return rqsOperator;
    }

    /** {@inheritDoc} */

    @Override
    protected VirtualAnchor createMember(int index) {
        // Each getter delegates to the matching operator with the captured index at call time. A
        // later change to an operator is therefore visible in every member already created, and
        // nothing is cached per member.
        return new VirtualAnchor(index) {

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
            public double getUngroutedLength() {
                return ungroutedLengthOperator.getValue2(index);
            }

            @Override
            public double getGroutedLength() {
                return groutedLengthOperator.getValue2(index);
            }

            @Override
            public AnchorCalculationRule getCalculationRule() {
                // The calculation rule is read with getValue, not getValue2 like the numeric
                // attributes, because it comes from an EnumOperator.
                return calculationRuleOperator.getValue(index);
            }

            @Override
            public QsOrigin getQsOrigin() {
                // Reads the enclosing family's field, so all members report the same Qs origin.
                return qsOrigin;
            }

            @Override
            public boolean isRqsCalculatedFromQsAndAlpha() {
                return rqsCalculatedFromQsAndAlpha;
            }

            @Override
            public double getRqs() {
                return rqsOperator.getValue2(index);
            }

            @Override
            public AnchorFamily getFamily() {
                // Links the member back to the family instance that created it.
                return AnchorFamily.this;
            }
        };
    }

    /**
     * Returns a copy of this anchor family, attached to the same project.
     * 
     * @param keepComments Whether the comments are cloned into the copy.
     * @return The copy of this anchor family.
     */

    public AnchorFamily cloneAnchor(boolean keepComments) {
        // The copy starts from the default constructor, so its name schema and defaults are then
        // overwritten field by field. The size is copied directly, and every operator is copied
        // with setFrom from the matching operator of this family.
        AnchorFamily anchor = new AnchorFamily(project);
        anchor.size = size;
        anchor.nameOperator.setFrom(nameOperator);
        anchor.pointOperator.setFrom(pointOperator);
        anchor.pointXEntered = pointXEntered;
        anchor.pointYEntered = pointYEntered;
        anchor.horizontalSpacingOperator.setFrom(horizontalSpacingOperator);
        anchor.angleOperator.setFrom(angleOperator);
        anchor.spreadBaseWidthOperator.setFrom(spreadBaseWidthOperator);
        anchor.spreadAngleOperator.setFrom(spreadAngleOperator);
        anchor.trOperator.setFrom(trOperator);

        // Comments are copied only on request, and each clone is owned by the new family rather
        // than by this one.
        if (keepComments) {
            anchor.comments.addAll(comments, (c) -> c.cloneComment(anchor));
        }
        anchor.ungroutedLengthOperator.setFrom(ungroutedLengthOperator);
        anchor.groutedLengthOperator.setFrom(groutedLengthOperator);
        anchor.calculationRuleOperator.setFrom(calculationRuleOperator);
        // The shared fields are copied by value; the enum and boolean need no deeper copy.
        anchor.qsOrigin = qsOrigin;
        anchor.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
        anchor.rqsOperator.setFrom(rqsOperator);

        return anchor;
    }

    // control

    /** {@inheritDoc} */

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Controls are appended to the caller's set in this order, and the same set is returned so
        // calls can be chained.
        controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
        controlSet.addControl(new ReinforcementEmptyPointXError(this));
        controlSet.addControl(new ReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
        controlSet.addControl(new AnchorFamilyNullAngleWarning(this));
        controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
        controlSet.addControl(new AnchorFamilyNullLengthError(this));
        controlSet.addControl(new AnchorFamilyNullTrWarning(this));
        return controlSet;
    }

    @Override
    public String getClassName() {
        // The display class name comes from the famille_tirants label, not from the Java class
        // name.
        return Resource.getLabel("famille_tirants");
    }

    // XML

    /** {@inheritDoc} */

    @Override
    public SmartElement exportToXML(String fieldName) {
        SmartElement element = new DefaultSmartElement(fieldName);
        // The type attribute holds the simple class name. The size is written before the operators
        // so the importer can restore it first.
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
        // One child element per comment, each named comment.
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }

        // Only members with a non-null group are written, each as a group child holding the member
        // index and the group serial. For example, a family of size 3 whose members 0 and 2 are in
        // one group gets two group children with indexes 0 and 2, and member 1 gets none.
        for (Map.Entry<VirtualAnchor, ReinforcementGroup> entry : groupCache.entrySet()) {
            if (entry.getValue() != null) {
                SmartElement groupEntry = new DefaultSmartElement("group");
                groupEntry.setAttribute2("index", entry.getKey().getIndex());
                groupEntry.setAttribute2("group", entry.getValue().getSerial());
                element.addContent2(groupEntry);
            }
        }

        element.addContent2(ungroutedLengthOperator, "ungroutedLengthOperator");
        element.addContent2(groutedLengthOperator, "groutedLengthOperator");
        element.addContent2(calculationRuleOperator, "calculationRuleOperator");
        // The enum and flag are stored as attributes, and the per-member operators are stored as
        // child elements.
        element.setAttribute2("qsOrigin", qsOrigin);
        element.setAttribute2("rqsCalculatedFromQsAndAlpha", rqsCalculatedFromQsAndAlpha);
        element.addContent2(rqsOperator, "rqsOperator");

        return element;
    }

    /**
     * This class allows the reconstruction of an {@link AnchorFamily} from XML. It imports each
     * operator and attribute of the family, its comments and its group entries.
     * 
     */

    public static class AnchorFamilyImporter implements XMLImporter<AnchorFamily> {
        
        /** {@inheritDoc} */

        @Override
        public AnchorFamily importFromXML(SmartElement element, ReferenceContainer references)
                throws ReferenceNotFoundException, Exception {
            // The project must already be registered in the reference container under project.
            AnchorFamily anchor = new AnchorFamily((Project) references.getReference("project"));
            // Size is restored before anything else; the group entries at the end look members up
            // by index with getReinforcementAt.
            anchor.size = (int) element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            // The new family is added to the container under family before any nested operator
            // element is read.
            references.addReference("family", anchor);

            anchor.nameOperator.setFrom((StringOperator) XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), references));
            anchor.pointOperator.setFrom((PointOperator) XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), references));
            anchor.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
            anchor.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
            anchor.horizontalSpacingOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("horizontalSpacingOperator"), references));
            anchor.angleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), references));
            anchor.spreadBaseWidthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadBaseWidthOperator"), references));
            anchor.spreadAngleOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadAngleOperator"), references));
            anchor.trOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("trOperator"), references));

            // The family is registered under commentable before the comment elements are imported.
            references.addReference("commentable", anchor);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                // A comment element with no type attribute is treated as a StandardComment.
                String type = (commentElement.attributeExists2("type")) ? commentElement.getAttributeValue2("type")
                        : StandardComment.class.getSimpleName();
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, references);
                // An unrecognised comment type makes the importer return null; that comment is
                // logged and skipped, and the rest of the import continues.
                if (comment != null) {
                    anchor.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }

            anchor.ungroutedLengthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("ungroutedLengthOperator"), references));
            anchor.groutedLengthOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("groutedLengthOperator"), references));
            // Enum operators need an importer bound to the enum class, so the generic XMLUtils
            // path used for the double operators is not used here.
            anchor.calculationRuleOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(AnchorCalculationRule.class)
                    .importFromXML(element.getChild2("calculationRuleOperator"), references));
            // qsOrigin is parsed as the QsOrigin enum from its attribute, and the boolean flag
            // with the BOOLEAN prototype.
            anchor.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
            anchor.rqsCalculatedFromQsAndAlpha = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rqsCalculatedFromQsAndAlpha");
            anchor.rqsOperator.setFrom((DoubleOperator) XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("rqsOperator"), references));

            // Group entries are resolved last: the stored index selects the member, and the serial
            // text is looked up in the reference container, so every referenced group must already
            // be registered there under its serial.
            for (SmartElement groupEntry : element.getChildren2("group")) {
                anchor.groupCache.put(anchor.getReinforcementAt((int) groupEntry.getAttributeValue2(XMLExportablePrototype.INTEGER, "index")),
                        references.<ReinforcementGroup> getReference(groupEntry.getAttributeValue2("group")));
            }

            return anchor;
        }
    }
}
