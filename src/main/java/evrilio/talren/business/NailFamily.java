/*
 * Models a family of nails: one object whose per-member values live in operators indexed by member
 * position, plus family-wide flags and an ordered list of variable shear values. Members come from
 * createMember and hold only an index, so every getter reads the family's current operators and
 * fields when it is called. The flag setters mark the project modified only when the value
 * actually changes. A family can be seeded from one real nail, duplicated with cloneNail, checked
 * by adding its controls to a ControlSet, and saved to XML. NailFamilyImporter reads it back using
 * the attribute and child names that exportToXML writes.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.List2;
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
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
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
import evrilio.talren.business.modification.Modification;

/**
 * Families of nails.
 */
public class NailFamily extends ReinforcementFamily<NailFamily, VirtualNail> implements Nail, XMLExportable<NailFamily, NailFamily.NailFamilyImporter> {

    /**
     * Length.
     */
    private final DoubleOperator lengthOperator;
    /**
     * A flag indicating if Tr has to be precalculated here.
     * */
    private boolean trPrecalculated;
    /**
     * Diameter of the bar.
     * */
    private final DoubleOperator barDiameterOperator;
    /**
     * Elastical limit of the bar.
     * */
    private final DoubleOperator elasticalLimitOperator;
    /**
     * Origin of the Qs values.
     */
    private QsOrigin qsOrigin;
    /**
     * A flag indicating if Rsc is calculated with Qs values
     * */
    private boolean rscCalculatedWithQs;
    /**
     * Equivalent radius.
     * */
    private final DoubleOperator equivalentRadiusOperator;
    /**
     * Rsc resistant tensile force.
     * */
    private final DoubleOperator rscOperator;
    /**
     * Calculation rule.
     * */
    private NailCalculationRule calculationRule;
    /**
     * A flag indicating if variable shear is used.
     * */
    private boolean variableShear;
    /**
     * Imposed shear.
     * */
    private final DoubleOperator imposedShearOperator;
    /**
     * Values of variable shear.
     * */
    private final List2<VariableShearValue> variableShearValues;
    /**
     * Tensile force calculation mode.
     * */
    private final EnumOperator<CalculationMode> tensileCalculationModeOperator;
    /**
     * Plasticization moment.
     * */
    private final DoubleOperator plasticizationMomentOperator;
    /**
     * EI modulus.
     * */
    private final DoubleOperator eiOperator;
    /**
     * Shear calculation mode.
     * */
    private final EnumOperator<CalculationMode> shearCalculationModeOperator;
    /**
     * Critical angle.
     * */
    private final DoubleOperator criticalAngleOperator;
    /**
     * Material.
     * */
    private final EnumOperator<NailMaterial> materialOperator;

    {
        // Each operator is created with this family as owner, a default value and a display label;
        // every numeric default is 0 except the critical angle.
        lengthOperator = new DoubleOperator(0., this, Resource.getLabel("longueur_clou2"));
        // Tr starts as not precalculated; like the other plain fields below, this flag is one
        // value for the whole family, not one per member.
        trPrecalculated = false;
        barDiameterOperator = new DoubleOperator(0., this, Resource.getLabel("diametre_barre_clou"));
        elasticalLimitOperator = new DoubleOperator(0., this, Resource.getLabel("limite_elastique_clou"));
        // Qs values default to coming from curves, and Rsc defaults to being calculated with Qs.
        qsOrigin = QsOrigin.CURVES;
        rscCalculatedWithQs = true;
        equivalentRadiusOperator = new DoubleOperator(0., this, Resource.getLabel("rayon_equivalent_clou"));
        rscOperator = new DoubleOperator(0., this, Resource.getLabel("rsc_clou"));
        // The default rule is TCAL_CIMP, and variable shear starts switched off.
        calculationRule = NailCalculationRule.TCAL_CIMP;
        variableShear = false;
        imposedShearOperator = new DoubleOperator(0., this, Resource.getLabel("cisaillement_impose_clou"));
        // Every new family starts with 11 shear values, indices 0 to 10, each built with 0 as its
        // third argument. The RealNail constructor, cloneNail and the importer clear these
        // defaults before adding their own values.
        variableShearValues = new SmartList<>();
        for (int i = 0; i < 11; i++) {
            variableShearValues.add(new StandardVariableShearValue(this, i, 0));
        }
        // Tensile mode defaults to EXTERNAL, while the shear mode a few lines below defaults to
        // INTERNAL_AND_EXTERNAL.
        tensileCalculationModeOperator = new EnumOperator<>(CalculationMode.EXTERNAL, this, Resource.getLabel("mode_calcul_traction_clou"));
        plasticizationMomentOperator = new DoubleOperator(0., this, Resource.getLabel("moment_plastification_clou"));
        eiOperator = new DoubleOperator(0., this, Resource.getLabel("ei_clou"));
        shearCalculationModeOperator = new EnumOperator<>(CalculationMode.INTERNAL_AND_EXTERNAL, this, Resource.getLabel("mode_calcul_cisaillement_clou"));
        // The critical angle is the only numeric operator whose default is not zero: it starts at
        // 5.
        criticalAngleOperator = new DoubleOperator(5., this, Resource.getLabel("angle_critique_clou"));
        // STEEL is the default material; the importer keeps it when a file has no materialOperator
        // element.
        materialOperator = new EnumOperator<>(NailMaterial.STEEL, this, Resource.getLabel("materiau_clou"));
    }

    /**
     * Constructs a new NailFamily.
     * @param project Project
     */
    public NailFamily(Project project) {
        // The instance initializer runs right after this super call returns, so all operators and
        // the 11 default shear values exist before any constructor body that follows.
        super(project, Resource.getLabel("schema_famille_clous"));
    }

    /**
     * Constructs a new NailFamily from a real nail.
     * @param project Project
     * @param nail RealNail
     */
    public NailFamily(Project project, RealNail nail) {
        // Delegating first builds every operator with its default; the body then overwrites them
        // with the nail's values.
        this(project);
        // The name schema is made of the label text, the nail's name and a trailing "%n" token,
        // joined by spaces; how the token is filled in per member is left to the name operator.
        nameOperator.setSchema(Resource.getLabel("famille") + " " + nail.getName() + " " + "%n");
        // Per-member operators are seeded through setInitialPoint or setInitialValue with the
        // single nail's value; the entered-point flags are plain fields and are assigned directly.
        pointOperator.setInitialPoint(nail.getPoint());
        pointXEntered = nail.isPointXEntered();
        pointYEntered = nail.isPointYEntered();
        horizontalSpacingOperator.setInitialValue(nail.getHorizontalSpacing());
        angleOperator.setInitialValue(nail.getAngle());
        spreadBaseWidthOperator.setInitialValue(nail.getSpreadBaseWidth());
        spreadAngleOperator.setInitialValue(nail.getSpreadAngle());
        trOperator.setInitialValue(nail.getTr());
        // Comments are added as the results of cloneComment, which is given this family as its
        // argument.
        comments.addAll(nail.getComments(), comment -> comment.cloneComment(this));
        lengthOperator.setInitialValue(nail.getLength());
        // Flags are assigned straight to the fields rather than through the setters, so building
        // the family does not call project.setAsModified.
        trPrecalculated = nail.isTrPrecalculated();
        barDiameterOperator.setInitialValue(nail.getBarDiameter());
        elasticalLimitOperator.setInitialValue(nail.getElasticalLimit());
        qsOrigin = nail.getQsOrigin();
        rscCalculatedWithQs = nail.isRscCalculatedWithQs();
        equivalentRadiusOperator.setInitialValue(nail.getEquivalentRadius());
        rscOperator.setInitialValue(nail.getRsc());
        calculationRule = nail.getCalculationRule();
        variableShear = nail.isVariableShear();
        imposedShearOperator.setInitialValue(nail.getImposedShear());
        // Clearing comes first; without it the nail's shear values would be appended after the 11
        // defaults created by the initializer.
        variableShearValues.clear();
        // Each of the nail's values is passed through cloneVariableShearValue with this family as
        // argument and added in the nail's order.
        variableShearValues.addAll(nail.getVariableShearValues(), variableShearValue -> variableShearValue.cloneVariableShearValue(this));
        tensileCalculationModeOperator.setInitialValue(nail.getTensileCalculationMode());
        plasticizationMomentOperator.setInitialValue(nail.getPlasticizationMoment());
        eiOperator.setInitialValue(nail.getEi());
        shearCalculationModeOperator.setInitialValue(nail.getShearCalculationMode());
        criticalAngleOperator.setInitialValue(nail.getCriticalAngle());
        materialOperator.setInitialValue(nail.getMaterial());
    }

    /**
     * Returns the operator itself, so callers edit per-member lengths through it; the family has
     * no length setter of its own.
     */
    public DoubleOperator getLengthOperator() {
        return lengthOperator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTrPrecalculated() {
        return trPrecalculated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTrPrecalculated(boolean trPrecalculated) {
        // The project is marked modified only when the flag really changes, so setting the same
        // value again leaves the project state alone. The assignment itself runs in either case.
        if (this.trPrecalculated != trPrecalculated) {
            project.setAsModified(this, null);
        }
        this.trPrecalculated = trPrecalculated;
    }

    public DoubleOperator getBarDiameterOperator() {
        return barDiameterOperator;
    }

    public DoubleOperator getElasticalLimitOperator() {
        return elasticalLimitOperator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public QsOrigin getQsOrigin() {
        return qsOrigin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setQsOrigin(QsOrigin qsOrigin) {
        // A null origin is rejected before the change check, so this setter never stores null and
        // never marks the project for a failed call.
        if (qsOrigin == null) {
            throw new IllegalArgumentException("Qs origin must be not null");
        }
        // Same change-only notification as setTrPrecalculated.
        if (this.qsOrigin != qsOrigin) {
            project.setAsModified(this, null);
        }
        this.qsOrigin = qsOrigin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRscCalculatedWithQs() {
        return rscCalculatedWithQs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
        if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
            project.setAsModified(this, null);
        }
        this.rscCalculatedWithQs = rscCalculatedWithQs;
    }

    public DoubleOperator getEquivalentRadiusOperator() {
        return equivalentRadiusOperator;
    }

    public DoubleOperator getRscOperator() {
        return rscOperator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NailCalculationRule getCalculationRule() {
        return calculationRule;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCalculationRule(NailCalculationRule calculationRule) {
        // Same guard as setQsOrigin: a null rule throws IllegalArgumentException and leaves both
        // the current rule and the project untouched.
        if (calculationRule == null) {
            throw new IllegalArgumentException("Calculation rule must be not null");
        }
        if (this.calculationRule != calculationRule) {
            project.setAsModified(this, null);
        }
        this.calculationRule = calculationRule;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVariableShear() {
        return variableShear;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVariableShear(boolean variableShear) {
        // Toggling to the value it already has does not mark the project modified.
        if (this.variableShear != variableShear) {
            project.setAsModified(this, null);
        }
        this.variableShear = variableShear;
    }

    /**
     * The imposed shear is indexed per member, while the variable shear values form a single list
     * shared by the whole family.
     */
    public DoubleOperator getImposedShearOperator() {
        return imposedShearOperator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Sequence<VariableShearValue> getVariableShearValues() {
        // Callers get the result of cloneSequence, not the List2 field; reordering goes through
        // switchVariableShearValues, which also marks the project modified.
        return variableShearValues.cloneSequence();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public VariableShearValue getVariableShearValue(int index) {
        // No range check is done here; the index goes straight to the list. With the defaults, the
        // valid indices are 0 to 10.
        return variableShearValues.get(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVariableShearValueCount() {
        // This is 11 for a new family; after copying from a nail or a clone, or after import, it
        // equals the source's count, which may differ.
        return variableShearValues.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2) {
        // Both values must be non-null and held in this family's list; each failing check throws
        // IllegalArgumentException before the list or the project changes.
        if (variableShearValue1 == null) {
            throw new IllegalArgumentException("Variable shear value 1 must be not null");
        }
        if (variableShearValue2 == null) {
            throw new IllegalArgumentException("Variable shear value 2 must be not null");
        }
        if (!variableShearValues.contains(variableShearValue1)) {
            throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail family");
        }
        if (!variableShearValues.contains(variableShearValue2)) {
            throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail family");
        }
        // The contains checks above ensure that neither indexOf result is -1.
        int variableShearValue1Index = variableShearValues.indexOf(variableShearValue1);
        int variableShearValue2Index = variableShearValues.indexOf(variableShearValue2);
        // Only direct neighbours can be swapped: the indices must differ by exactly one, in either
        // direction. Passing the same value twice gives equal indices, fails both tests and
        // throws.
        if ((variableShearValue1Index + 1 != variableShearValue2Index) && (variableShearValue1Index != variableShearValue2Index + 1)) {
            throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
        }
        // Removing at value 2's index and inserting that element at value 1's index swaps the pair
        // either way round. With value1 at 3 and value2 at 4, remove(4) takes value2 and add(3,
        // ...) places it before value1. With value1 at 4 and value2 at 3, remove(3) shifts value1
        // down to 3, and add(4, ...) places value2 right after it.
        variableShearValues.add(variableShearValue1Index, variableShearValues.remove(variableShearValue2Index));
        // Unlike the flag setters, this marks the project modified unconditionally, because a call
        // that gets past the checks always changes the order.
        project.setAsModified(this, null);
    }

    public EnumOperator<CalculationMode> getTensileCalculationModeOperator() {
        return tensileCalculationModeOperator;
    }

    public DoubleOperator getPlasticizationMomentOperator() {
        return plasticizationMomentOperator;
    }

    public DoubleOperator getEiOperator() {
        return eiOperator;
    }

    public EnumOperator<CalculationMode> getShearCalculationModeOperator() {
        return shearCalculationModeOperator;
    }

    public DoubleOperator getCriticalAngleOperator() {
        return criticalAngleOperator;
    }

    public EnumOperator<NailMaterial> getMaterialOperator() {
        return materialOperator;
    }

    @Override
    protected VirtualNail createMember(int index) {
        // The anonymous member keeps only its index; each getter reads the enclosing family's
        // operator or field at call time. Later edits to the family are therefore seen by members
        // that already exist.
        return new VirtualNail(index) {

            @Override
            public String getName() {
                // Per-member values are looked up with this member's index in the matching family
                // operator.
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
            public boolean isTrPrecalculated() {
                // Family-wide fields such as trPrecalculated, qsOrigin, rscCalculatedWithQs,
                // calculationRule and variableShear are not indexed, so every member reports the
                // same value.
                return trPrecalculated;
            }

            @Override
            public double getBarDiameter() {
                return barDiameterOperator.getValue2(index);
            }

            @Override
            public double getElasticalLimit() {
                return elasticalLimitOperator.getValue2(index);
            }

            @Override
            public QsOrigin getQsOrigin() {
                return qsOrigin;
            }

            @Override
            public boolean isRscCalculatedWithQs() {
                return rscCalculatedWithQs;
            }

            @Override
            public double getEquivalentRadius() {
                return equivalentRadiusOperator.getValue2(index);
            }

            @Override
            public double getRsc() {
                return rscOperator.getValue2(index);
            }

            @Override
            public NailCalculationRule getCalculationRule() {
                return calculationRule;
            }

            @Override
            public boolean isVariableShear() {
                return variableShear;
            }

            @Override
            public double getImposedShear() {
                return imposedShearOperator.getValue2(index);
            }

            @Override
            public Sequence<VariableShearValue> getVariableShearValues() {
                // All members read the one shared variable shear list; no member has a list of its
                // own.
                return variableShearValues.cloneSequence();
            }

            @Override
            public VariableShearValue getVariableShearValue(int index) {
                // The parameter named index shadows the member's own index inside this method, so
                // the lookup is by position in the shared shear list, not by member.
                return variableShearValues.get(index);
            }

            @Override
            public int getVariableShearValueCount() {
                return variableShearValues.size();
            }

            @Override
            public CalculationMode getTensileCalculationMode() {
                // Enum operators are read with getValue(index), while the numeric operators in
                // this class use getValue2(index).
                return tensileCalculationModeOperator.getValue(index);
            }

            @Override
            public double getPlasticizationMoment() {
                return plasticizationMomentOperator.getValue2(index);
            }

            @Override
            public double getEi() {
                return eiOperator.getValue2(index);
            }

            @Override
            public CalculationMode getShearCalculationMode() {
                return shearCalculationModeOperator.getValue(index);
            }

            @Override
            public double getCriticalAngle() {
                return criticalAngleOperator.getValue2(index);
            }

            @Override
            public NailMaterial getMaterial() {
                return materialOperator.getValue(index);
            }

            @Override
            public NailFamily getFamily() {
                // Returns the enclosing instance, linking each member back to the family that
                // created it.
                return NailFamily.this;
            }
        };
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        // Returns true for any profile and modification; neither argument is looked at.
        return true;
    }

    /**
     * Duplicates this nail family.
     * @param keepComments keep comments
     * @return new nail family image of this nail family
     */
    public NailFamily cloneNail(boolean keepComments) {
        // The copy is built under the same project, so it starts from the initializer defaults,
        // and each step below overwrites them.
        NailFamily family = new NailFamily(project);
        // Size and the plain flags are assigned directly to the copy's fields, without the
        // setters, so the project is not marked modified.
        family.size = size;
        // The copy's operators were created in its own initializer with the copy as owner; setFrom
        // brings this family's operator state into them.
        family.nameOperator.setFrom(nameOperator);
        family.pointOperator.setFrom(pointOperator);
        family.pointXEntered = pointXEntered;
        family.pointYEntered = pointYEntered;
        family.horizontalSpacingOperator.setFrom(horizontalSpacingOperator);
        family.angleOperator.setFrom(angleOperator);
        family.spreadBaseWidthOperator.setFrom(spreadBaseWidthOperator);
        family.spreadAngleOperator.setFrom(spreadAngleOperator);
        family.trOperator.setFrom(trOperator);
        // When keepComments is false, none of this family's comments are given to the copy.
        if (keepComments) {
            family.comments.addAll(comments, comment -> comment.cloneComment(family));
        }
        family.lengthOperator.setFrom(lengthOperator);
        family.trPrecalculated = trPrecalculated;
        family.barDiameterOperator.setFrom(barDiameterOperator);
        family.elasticalLimitOperator.setFrom(elasticalLimitOperator);
        family.qsOrigin = qsOrigin;
        family.rscCalculatedWithQs = rscCalculatedWithQs;
        family.equivalentRadiusOperator.setFrom(equivalentRadiusOperator);
        family.rscOperator.setFrom(rscOperator);
        family.calculationRule = calculationRule;
        family.variableShear = variableShear;
        family.imposedShearOperator.setFrom(imposedShearOperator);
        // As in the RealNail constructor, clearing keeps the copy's 11 defaults out of the list;
        // each value is cloned with the copy as argument.
        family.variableShearValues.clear();
        family.variableShearValues.addAll(variableShearValues, variableShearValue -> variableShearValue.cloneVariableShearValue(family));
        family.tensileCalculationModeOperator.setFrom(tensileCalculationModeOperator);
        family.plasticizationMomentOperator.setFrom(plasticizationMomentOperator);
        family.eiOperator.setFrom(eiOperator);
        family.shearCalculationModeOperator.setFrom(shearCalculationModeOperator);
        family.criticalAngleOperator.setFrom(criticalAngleOperator);
        family.materialOperator.setFrom(materialOperator);
        // Group assignments held in groupCache are not carried over to the copy.
        return family;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Controls are added unconditionally, 16 of them, each built around this family; what each
        // one checks is decided inside its own class.
        controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
        controlSet.addControl(new ReinforcementEmptyPointXError(this));
        controlSet.addControl(new ReinforcementEmptyPointYError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
        controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
        controlSet.addControl(new NailFamilyNullLengthError(this));
        controlSet.addControl(new NailFamilyNegativeAngleWarning(this));
        controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
        controlSet.addControl(new NailFamilyNullEquivalentRadiusWarning(this));
        controlSet.addControl(new NailFamilyNullBarDiameterWarning(this));
        controlSet.addControl(new NailFamilyNullElasticalLimitWarning(this));
        controlSet.addControl(new NailFamilyNullRscError(this));
        controlSet.addControl(new NailFamilyNegativeImposedShearError(this));
        controlSet.addControl(new NailFamilyNegativeTrWarning(this));
        controlSet.addControl(new NailFamilyNullPlasticizationMomentWarning(this));
        controlSet.addControl(new NailFamilyNullEiWarning(this));
        // Each variable shear value then adds its own controls to the same set, so the number of
        // controls grows with the list's length.
        for (VariableShearValue variableShearValue : variableShearValues) {
            variableShearValue.getControls(controlSet);
        }
        // Returns the same set that was passed in, so one set can collect controls from several
        // objects.
        return controlSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClassName() {
        // The display name comes from the resource labels, not from the Java class name.
        return Resource.getLabel("famille_clous");
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The type attribute holds the simple class name, NailFamily, for any instance of this
        // class.
        element.setAttribute2("type", getClass().getSimpleName());
        // Scalars and flags are written as attributes, and operators and list items as named child
        // elements. The importer looks each one up by the same name, so renaming one here requires
        // the same change there.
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
        // Comments are written in list order, each as a child element named comment.
        for (Comment comment : comments) {
            element.addContent2(comment, "comment");
        }
        // Only members mapped to a non-null group are written, each as a group element holding the
        // member's index and the group's serial. The importer turns that serial back into a group
        // through its reference container.
        for (Map.Entry<VirtualNail, ReinforcementGroup> entry : groupCache.entrySet()) {
            if (entry.getValue() != null) {
                SmartElement groupElement = new DefaultSmartElement("group");
                groupElement.setAttribute2("index", entry.getKey().getIndex());
                groupElement.setAttribute2("group", entry.getValue().getSerial());
                element.addContent2(groupElement);
            }
        }
        element.addContent2(lengthOperator, "lengthOperator");
        element.setAttribute2("trPrecalculated", trPrecalculated);
        element.addContent2(barDiameterOperator, "barDiameterOperator");
        element.addContent2(elasticalLimitOperator, "elasticalLimitOperator");
        // Enum fields are written as attributes and read back with getAttributeValue2 and the enum
        // class.
        element.setAttribute2("qsOrigin", qsOrigin);
        element.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
        element.addContent2(equivalentRadiusOperator, "equivalentRadiusOperator");
        element.addContent2(rscOperator, "rscOperator");
        element.setAttribute2("calculationRule", calculationRule);
        element.setAttribute2("variableShear", variableShear);
        element.addContent2(imposedShearOperator, "imposedShearOperator");
        // Shear values are written in list order, and the importer adds them back in the order it
        // reads them.
        for (VariableShearValue variableShearValue : variableShearValues) {
            element.addContent2(variableShearValue, "variableShearValue");
        }
        element.addContent2(tensileCalculationModeOperator, "tensileCalculationModeOperator");
        element.addContent2(plasticizationMomentOperator, "plasticizationMomentOperator");
        element.addContent2(eiOperator, "eiOperator");
        element.addContent2(shearCalculationModeOperator, "shearCalculationModeOperator");
        element.addContent2(criticalAngleOperator, "criticalAngleOperator");
        element.addContent2(materialOperator, "materialOperator");
        return element;
    }

    /**
     * XML importer for nail family.
     */
    public static class NailFamilyImporter implements XMLImporter<NailFamily> {

        @Override
        public NailFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // A Project must already be registered under "project" in the container; the cast
            // turns whatever is stored there into the family's project.
            NailFamily nailFamily = new NailFamily((Project) referenceContainer.getReference("project"));
            // Size is read before anything else, well ahead of the group lookups at the end that
            // turn indices into members.
            nailFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            // The new family is registered as "family" before its operators are imported, making
            // it reachable through the container for their importers. It is registered again as
            // "commentable" before the comments and as "nail" before the shear values.
            referenceContainer.addReference("family", nailFamily);
            nailFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer));
            nailFamily.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), referenceContainer));
            nailFamily.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
            nailFamily.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
            nailFamily.horizontalSpacingOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("horizontalSpacingOperator"), referenceContainer));
            nailFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer));
            nailFamily.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadBaseWidthOperator"), referenceContainer));
            nailFamily.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadAngleOperator"), referenceContainer));
            nailFamily.trOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("trOperator"), referenceContainer));
            referenceContainer.addReference("commentable", nailFamily);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                // A comment element without a type attribute is imported as a StandardComment.
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.getAttributeValue2("type");
                } else {
                    type = StandardComment.class.getSimpleName();
                }
                Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
                // An unknown type gives null; that comment is skipped with a logged warning, and
                // the import continues.
                if (comment != null) {
                    nailFamily.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }
            nailFamily.lengthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("lengthOperator"), referenceContainer));
            // Fields are assigned directly rather than through the setters, so importing never
            // calls project.setAsModified.
            nailFamily.trPrecalculated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
            nailFamily.barDiameterOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("barDiameterOperator"), referenceContainer));
            nailFamily.elasticalLimitOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("elasticalLimitOperator"), referenceContainer));
            nailFamily.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
            nailFamily.rscCalculatedWithQs = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
            nailFamily.equivalentRadiusOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("equivalentRadiusOperator"), referenceContainer));
            nailFamily.rscOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("rscOperator"), referenceContainer));
            nailFamily.calculationRule = element.getAttributeValue2(NailCalculationRule.class, "calculationRule");
            nailFamily.variableShear = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
            nailFamily.imposedShearOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("imposedShearOperator"), referenceContainer));
            referenceContainer.addReference("nail", nailFamily);
            // Clearing the 11 defaults first means the file's values replace them; a file with no
            // variableShearValue elements leaves the list empty.
            nailFamily.variableShearValues.clear();
            for (SmartElement variableShearValueElement : element.getChildren2("variableShearValue")) {
                String type;
                if (variableShearValueElement.attributeExists2("type")) {
                    type = variableShearValueElement.getAttributeValue2("type");
                } else {
                    // As with comments, an element without a type attribute falls back to
                    // StandardVariableShearValue.
                    type = StandardVariableShearValue.class.getSimpleName();
                }
                VariableShearValue variableShearValue = AutomaticXMLImporter.instance(VariableShearValue.class).importFromXML(type, variableShearValueElement, referenceContainer);
                if (variableShearValue != null) {
                    nailFamily.variableShearValues.add(variableShearValue);
                } else {
                    Common.getLogger().warn("Unknown type of variable shear value found (" + type + ")");
                }
            }
            // Enum operators are read through an importer instance for their enum class, unlike
            // the double operators, which are read through XMLUtils.
            nailFamily.tensileCalculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class).importFromXML(element.getChild2("tensileCalculationModeOperator"), referenceContainer));
            nailFamily.plasticizationMomentOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("plasticizationMomentOperator"), referenceContainer));
            nailFamily.eiOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("eiOperator"), referenceContainer));
            nailFamily.shearCalculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class).importFromXML(element.getChild2("shearCalculationModeOperator"), referenceContainer));
            nailFamily.criticalAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("criticalAngleOperator"), referenceContainer));
            // materialOperator is the only child element that is checked for absence here; when it
            // is missing, the family keeps its STEEL default.
            SmartElement materialOperatorElement = element.getChild2("materialOperator");
            if (materialOperatorElement != null) {
                nailFamily.materialOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(NailMaterial.class).importFromXML(materialOperatorElement, referenceContainer));
            }
            // Groups are restored last, after size and all other values are set. Each index is
            // turned into a member through getReinforcementAt, and each serial into a group
            // through the reference container.
            for (SmartElement groupElement : element.getChildren2("group")) {
                nailFamily.groupCache.put(nailFamily.getReinforcementAt(groupElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index")), referenceContainer.getReference(groupElement.getAttributeValue2("group")));
            }
            return nailFamily;
        }
    }
}
