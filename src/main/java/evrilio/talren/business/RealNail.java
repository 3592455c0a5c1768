package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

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
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * Real nail
 */
public class RealNail extends RealReinforcement implements CompiledNail, Nail,
                                     XMLExportable<RealNail, RealNail.RealNailImporter>,
                                     VariabilityProvider<RealNail, RealNail.RealNailRestorator> {

   /* Common to all other nail types */

   private double length = 0.0;                 // Length of the nail (l)
   /**
    * Set when Tr is pre-filled with Tm and the user still enters Tr.
    */
   private boolean trPrecalculated = false;     // The user does introduce Tr, but Tr is pre-filled with Tm (standard)? (si)

   // Grout data
   private double barDiameter = 0.0;            // Bar diameter in cm (d)
   private double elasticalLimit = 0.0;         // In T/m2 (fy)
   private QsOrigin qsOrigin = QsOrigin.CURVES; // Origin of the grout resistance Qs (P)
   private boolean rscCalculatedWithQs = true;  // Should Qs be used for the calculation of rsc? (Bs)

   // Dowling capacities
   private double equivalentRadius = 0.0;       // Equivalent radius in cm (R0)
   private double rsc = 0.0;                    // In T/m (rsc)

   private NailCalculationRule calculationRule = NailCalculationRule.TCAL_CIMP;     // What calculation rule should be used? (P)
   private boolean variableShear = false;       // Should variable shear be used? (Poseq)
   private double imposedShear = 0.0;           // (in T/m2) (P1)

   // Variable shear between 0% and 100% included with 10% increase
   private final List2<VariableShearValue> variableShearValues =      // (P2 … P12)
         new SmartList<VariableShearValue>();

   private CalculationMode tensileCalculationMode;

   private double plasticizationMoment;         // In m T (Mpl)

   private double ei;                           // EIo (in m2 T) (EI)

   private CalculationMode shearCalculationMode;

   private double criticalAngle;                // In degrees

   private NailMaterial material;

   /**
    * Builds a new real nail
    *
    * @param  project Father project
    * @param  name Nail name
    */
   public RealNail(final Project project, final String name) {
      super(project, name);
      // Eleven values hold the variable shear for 0% to 100% in 10% steps, with index i standing
      // for i * 10%; importing and cloning clear and rebuild this list, so its size then follows
      // the source.
      for (int i = 0; i < 11; i++) {
         this.variableShearValues.add(
               new StandardVariableShearValue(this, i, 0.0));
      }
      this.tensileCalculationMode = CalculationMode.EXTERNAL;
      this.plasticizationMoment = 0.0;
      this.ei = 0.0;
      this.shearCalculationMode = CalculationMode.INTERNAL_AND_EXTERNAL;
      // The critical angle defaults to 5 degrees.
      this.criticalAngle = 5.0;
      this.material = NailMaterial.STEEL;
   }

   /**
    * Returns the tail point
    * @return Tail point
    */
   @Override
   public Point2D getTailPoint() {
      // The tail lies length metres behind the head along the nail's direction, with the angle
      // turned from degrees to radians. For example, a head at (10, 5) with length 4 and angle 0
      // gives a tail at (6, 5); with angle 90 the tail is at about (10, 1).
      return new Point2D.Double(
            this.point.getX() -
               this.length * Math.cos(this.angle / 180.0 * Math.PI),
            this.point.getY() -
               this.length * Math.sin(this.angle / 180.0 * Math.PI));
   }

   /**
    * Gets the length
    * @return Length
    */
   @Override
   public double getLength() {
      return this.length;
   }

   /**
    * Sets the length
    * @param length Length
    */
   public void setLength(final double length) {
      // The project is marked as modified only when the value really changes, so setting the same
      // value again does not count as an edit. All the setters below follow this pattern.
      if (this.length != length) {
         this.project.setAsModified(this, null);
      }
      this.length = length;
   }

   /**
    * Gets the TrPrecalculated flag, which indicates if Tr should be prefilled with Tm
    * @return TrPrecalculated flag
    */
   @Override
   public boolean isTrPrecalculated() {
      return this.trPrecalculated;
   }

   /**
    * Sets the TrPrecalculated flag
    * @param trPrecalculated TrPrecalculated flag
    */
   @Override
   public void setTrPrecalculated(final boolean trPrecalculated) {
      if (this.trPrecalculated != trPrecalculated) {
         this.project.setAsModified(this, null);
      }
      this.trPrecalculated = trPrecalculated;
   }

   /**
    * Gets the bar diameter
    * @return Bar diameter
    */
   @Override
   public double getBarDiameter() {
      return this.barDiameter;
   }

   /**
    * Sets the bar diameter
    * @param barDiameter Bar diameter
    */
   public void setBarDiameter(final double barDiameter) {
      if (this.barDiameter != barDiameter) {
         this.project.setAsModified(this, null);
      }
      this.barDiameter = barDiameter;
   }

   /**
    * Gets the elastical limit in T/m2
    * @return Elastical limit in T/m2
    */
   @Override
   public double getElasticalLimit() {
      return this.elasticalLimit;
   }

   /**
    * Sets the elastical limit in T/m2
    * @param elasticalLimit Elastical limit in T/m2
    */
   public void setElasticalLimit(final double elasticalLimit) {
      if (this.elasticalLimit != elasticalLimit) {
         this.project.setAsModified(this, null);
      }
      this.elasticalLimit = elasticalLimit;
   }

   /**
    * Gets the Qs origin
    * @return Qs origin
    */
   @Override
   public QsOrigin getQsOrigin() {
      return this.qsOrigin;
   }

   /**
    * Sets the qs origin
    * @param qsOrigin Qs origin
    * @throws IllegalArgumentException Thrown if {@code qsOrigin} is null
    */
   @Override
   public void setQsOrigin(final QsOrigin qsOrigin) {
      // Null is refused here because the field is used directly in the XML export.
      if (qsOrigin == null) {
         throw new IllegalArgumentException("Qs origin must be not null");
      }
      if (this.qsOrigin != qsOrigin) {
         this.project.setAsModified(this, null);
      }
      this.qsOrigin = qsOrigin;
   }

   /**
    * Gets the rscCalculatedWithQs flag, which indicates if rsc should be calculated with Qs
    * @return rscCalculatedWithQs flag
    */
   @Override
   public boolean isRscCalculatedWithQs() {
      return this.rscCalculatedWithQs;
   }

   /**
    * Sets the rscCalculatedWithQs flag
    * @param rscCalculatedWithQs rscCalculatedWithQs flag
    */
   @Override
   public void setRscCalculatedWithQs(final boolean rscCalculatedWithQs) {
      if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
         this.project.setAsModified(this, null);
      }
      this.rscCalculatedWithQs = rscCalculatedWithQs;
   }

   /**
    * Gets the equivalent radius in cm
    * @return Equivalent radius in cm
    */
   @Override
   public double getEquivalentRadius() {
      return this.equivalentRadius;
   }

   /**
    * Sets the equivalent radius in cm
    * @param equivalentRadius Equivalent radius in cm
    */
   public void setEquivalentRadius(final double equivalentRadius) {
      if (this.equivalentRadius != equivalentRadius) {
         this.project.setAsModified(this, null);
      }
      this.equivalentRadius = equivalentRadius;
   }

   /**
    * Gets the rsc
    * @return rsc
    */
   @Override
   public double getRsc() {
      return this.rsc;
   }

   /**
    * Sets the rsc
    * @param rsc rsc
    */
   public void setRsc(final double rsc) {
      if (this.rsc != rsc) {
         this.project.setAsModified(this, null);
      }
      this.rsc = rsc;
   }

   /**
    * Gets the calculation rule
    * @return Calculation rule
    */
   @Override
   public NailCalculationRule getCalculationRule() {
      return this.calculationRule;
   }

   /**
    * Sets the calculation rule
    * @param calculationRule Calculation rule
    * @throws IllegalArgumentException Thrown if {@code calculationRule} is null
    */
   @Override
   public void setCalculationRule(
         final NailCalculationRule calculationRule) {
      // A null rule is refused because shouldShearValuesBeClearedIn calls the rule without a null
      // check.
      if (calculationRule == null) {
         throw new IllegalArgumentException("Calculation rule must be not null");
      }
      if (this.calculationRule != calculationRule) {
         this.project.setAsModified(this, null);
      }
      this.calculationRule = calculationRule;
   }

   /**
    * Gets the variable shear use flag, which indicates if the variable shear should be used
    * @return Variable shear use flag
    */
   @Override
   public boolean isVariableShear() {
      return this.variableShear;
   }

   /**
    * Sets the variable shear use flag
    * @param variableShear the variable shear use flag
    */
   @Override
   public void setVariableShear(final boolean variableShear) {
      if (this.variableShear != variableShear) {
         this.project.setAsModified(this, null);
      }
      this.variableShear = variableShear;
   }

   /**
    * Gets the imposed shear in T / m2
    * @return Imposed shear in T / m2
    */
   @Override
   public double getImposedShear() {
      return this.imposedShear;
   }

   /**
    * Sets the imposed shear in T / m2
    * @param imposedShear Imposed shear in T / m2
    */
   public void setImposedShear(final double imposedShear) {
      if (this.imposedShear != imposedShear) {
         this.project.setAsModified(this, null);
      }
      this.imposedShear = imposedShear;
   }

   /**
    * Gets a sequence made up of all variable shear values
    * @return Sequence made up of all variable shear values
    */
   @Override
   public Sequence<VariableShearValue> getVariableShearValues() {
      // Callers get a copy of the sequence, so adding to or removing from it leaves the nail's
      // list unchanged.
      return this.variableShearValues.cloneSequence();
   }

   /**
    * Gets a variable shear value
    * @param index Index of the variable shear value
    * @return Variable shear value at {@code index}
    */
   @Override
   public VariableShearValue getVariableShearValue(final int index) {
      // The index has to be from 0 to getVariableShearValueCount() - 1.
      return this.variableShearValues.get(index);
   }

   /**
    * Gets the number of variable shear values
    * @return Number of variable shear values
    */
   @Override
   public int getVariableShearValueCount() {
      return this.variableShearValues.size();
   }

   /**
    * Exchanges the indices of two contiguous {@link evrilio.talren.business.VariableShearValue} contained in this {@link RealNail}
    * @param variableShearValue1 Variable shear value #1
    * @param variableShearValue2 Variable shear value #2
    * @throws IllegalArgumentException Thrown if {@code variableShearValue1} cannot be exchanged with {@code variableShearValue2}
    */
   @Override
   public void switchVariableShearValues(
         final VariableShearValue variableShearValue1,
         final VariableShearValue variableShearValue2) {
      if (variableShearValue1 == null) {
         throw new IllegalArgumentException(
               "Variable shear value 1 must be not null");
      }
      if (variableShearValue2 == null) {
         throw new IllegalArgumentException(
               "Variable shear value 2 must be not null");
      }
      // Both values must belong to this nail's own list, so indexOf below can never return -1.
      if (!this.variableShearValues.contains(variableShearValue1)) {
         throw new IllegalArgumentException(
               "Variable shear value 1 is not contained by this nail");
      }
      if (!this.variableShearValues.contains(variableShearValue2)) {
         throw new IllegalArgumentException(
               "Variable shear value 2 is not contained by this nail");
      }
      final int variableShearValue1Index =
         this.variableShearValues.indexOf(variableShearValue1);
      final int variableShearValue2Index =
         this.variableShearValues.indexOf(variableShearValue2);
      // Only neighbours may be swapped, so the indices must differ by exactly one in either
      // direction; passing the same value twice is rejected here as well.
      if (variableShearValue1Index + 1 != variableShearValue2Index &&
            variableShearValue1Index != variableShearValue2Index + 1) {
         throw new IllegalArgumentException(
               "Variable shear value 1 and variable shear value 2 are not " +
               "contiguous");
      }
      // Removing then re-inserting at the first index swaps two neighbours in either order: with
      // indices 3 and 4, element 4 is removed and put back at 3; with 4 and 3, element 3 is
      // removed and put back at 4, the slot shifted into by the removal.
      this.variableShearValues.add(
            variableShearValue1Index, this.variableShearValues.remove(
                  variableShearValue2Index));
      // Marking the project is unconditional here, because a successful swap always changes the
      // order.
      this.project.setAsModified(this, null);
   }

   /**
    * Gets the calculation mode for the internal tensile effort
    * @return Calculation mode for the internal tensile effort
    */
   @Override
   public CalculationMode getTensileCalculationMode() {
      return this.tensileCalculationMode;
   }

   /**
    * Sets the calculation mode for the internal tensile effort
    * @param tensileCalculationMode Calculation mode for the internal tensile effort
    * @throws IllegalArgumentException Thrown if {@code tensileCalculationMode} is null
    */
   public void setTensileCalculationMode(
         final CalculationMode tensileCalculationMode) {
      if (tensileCalculationMode == null) {
         throw new IllegalArgumentException(
               "Tensile calculation mode must be not null");
      }
      if (this.tensileCalculationMode != tensileCalculationMode) {
         this.project.setAsModified(this, null);
      }
      this.tensileCalculationMode = tensileCalculationMode;
   }

   /**
    * Gets the plasticization moment in m T
    * @return Plasticization moment in m T
    */
   @Override
   public double getPlasticizationMoment() {
      return this.plasticizationMoment;
   }

   /**
    * Sets the plasticization moment in m T
    * @param plasticizationMoment Plasticization moment in m T
    */
   public void setPlasticizationMoment(final double plasticizationMoment) {
      if (this.plasticizationMoment != plasticizationMoment) {
         this.project.setAsModified(this, null);
      }
      this.plasticizationMoment = plasticizationMoment;
   }

   /**
    * Gets EIo in m^2 T
    * @return EIo in m^2 T
    */
   @Override
   public double getEi() {
      return this.ei;
   }

   /**
    * Sets EIo in m^2 T
    * @param ei EIo in m^2 T
    */
   public void setEi(final double ei) {
      if (this.ei != ei) {
         this.project.setAsModified(this, null);
      }
      this.ei = ei;
   }

   /**
    * Gets the calculation mode for the shear
    * @return Calculation mode for the shear
    */
   @Override
   public CalculationMode getShearCalculationMode() {
      return this.shearCalculationMode;
   }

   /**
    * Sets the calculation mode for the shear
    * @param shearCalculationMode Calculation mode for the shear
    * @throws IllegalArgumentException Thrown if {@code shearCalculationMode} is null
    */
   public void setShearCalculationMode(
         final CalculationMode shearCalculationMode) {
      if (shearCalculationMode == null) {
         throw new IllegalArgumentException(
               "Shear calculation mode must be not null");
      }
      if (this.shearCalculationMode != shearCalculationMode) {
         this.project.setAsModified(this, null);
      }
      this.shearCalculationMode = shearCalculationMode;
   }

   /**
    * Gets the critical angle in degrees
    * @return Critical angle in degrees
    */
   @Override
   public double getCriticalAngle() {
      return this.criticalAngle;
   }

   /**
    * Sets the critical angle in degrees
    * @param criticalAngle critical angle in degrees
    */
   public void setCriticalAngle(final double criticalAngle) {
      if (this.criticalAngle != criticalAngle) {
         this.project.setAsModified(this, null);
      }
      this.criticalAngle = criticalAngle;
   }

   /**
    * Returns the material
    * @return Material
    */
   @Override
   public NailMaterial getMaterial() {
      return this.material;
   }

   /**
    * Sets the material
    * @param material material
    */
   public void setMaterial(final NailMaterial material) {
      // Unlike the other enum setters, this one accepts null.
      if (this.material != material) {
         this.project.setAsModified(this, null);
      }
      this.material = material;
   }

   /**
    * Returns a clone nail
    * @param keepComments Should comments be kept?
    * @return Clone nail
    */
   public RealNail cloneNail(final boolean keepComments) {
      return this.cloneNail(this.project, keepComments);
   }

   /**
    * Returns a clone nail
    * @param newProject New father project
    * @param keepComments Should comments be kept?
    * @return Clone nail
    */
   public RealNail cloneNail(final Project newProject, final boolean keepComments) {
      // The clone starts from a new nail, whose defaults are overwritten field by field. A new
      // field added to this class must also be copied here, or the clone silently keeps its
      // default.
      final RealNail nail = new RealNail(newProject, this.name);
      // The point is copied into the clone's own point, so moving one nail never moves the other.
      nail.point.setLocation(this.point);
      nail.pointXEntered = this.pointXEntered;
      nail.pointYEntered = this.pointYEntered;
      nail.horizontalSpacing = this.horizontalSpacing;
      nail.angle = this.angle;
      nail.spreadBaseWidth = this.spreadBaseWidth;
      nail.spreadAngle = this.spreadAngle;
      nail.tr = this.tr;
      if (keepComments) {
         // Each comment is cloned with the new nail as its owner, so the copy does not share
         // comments with the original.
         nail.comments.addAll(this.comments, comment -> comment.cloneComment(nail));
      }
      nail.length = this.length;
      nail.trPrecalculated = this.trPrecalculated;
      nail.barDiameter = this.barDiameter;
      nail.elasticalLimit = this.elasticalLimit;
      nail.qsOrigin = this.qsOrigin;
      nail.rscCalculatedWithQs = this.rscCalculatedWithQs;
      nail.equivalentRadius = this.equivalentRadius;
      nail.rsc = this.rsc;
      nail.calculationRule = this.calculationRule;
      nail.variableShear = this.variableShear;
      nail.imposedShear = this.imposedShear;
      // The constructor's default shear values are dropped and replaced with clones owned by the
      // new nail.
      nail.variableShearValues.clear();
      nail.variableShearValues.addAll(this.variableShearValues,
            variableShearValue -> variableShearValue.cloneVariableShearValue(nail));
      nail.tensileCalculationMode = this.tensileCalculationMode;
      nail.plasticizationMoment = this.plasticizationMoment;
      nail.ei = this.ei;
      nail.shearCalculationMode = this.shearCalculationMode;
      nail.criticalAngle = this.criticalAngle;
      nail.material = this.material;
      return nail;
   }

   /**
    * Gets the selection bounds of this nail
    * @param paintInfo Paint info to use to calculate the selection bounds
    * @return Selection bounds of this object or null
    */
   @Override
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
      return this.getSelectionBounds(paintInfo, NailSelectionType.ALL_THE_NAIL);
   }

   /**
    * Gets the selection bounds of this nail
    * @param paintInfo Paint info to use to calculate the selection bounds
    * @param selectionType Selection type
    * @return Selection bounds of this object or null
    */
   public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final NailSelectionType selectionType) {
      // Head-only and whole-nail selection both go through one shared helper, choosing the part
      // with the selection type.
      return NailUtils.getSelectionBounds(this, paintInfo, selectionType);
   }

   /**
    * Gets the selection bounds of this object just for the head
    * @param paintInfo Paint info to use to calculate the selection bounds
    * @return Selection bounds of this object or null
    */
   @Override
   public SelectionBounds getHeadSelectionBounds(final PaintInfo paintInfo) {
      return this.getSelectionBounds(paintInfo, NailSelectionType.JUST_THE_HEAD);
   }

   /**
    * Paint name of this object
    * @return Paint name
    */
   @Override
   public String getPaintName() {
      return this.name;
   }

   /**
    * Gets controls about this nail
    * @param controlSet Control set to insert controls
    * @return Controls about this nail
    */
   @Override
   public ControlSet getControls(final ControlSet controlSet) {
      // Name and point checks come first, then the nail's own data checks. Each shear value then
      // adds its own checks, so one control set covers the whole nail.
      controlSet.addControl(new RealReinforcementEmptyNameError(this));
      controlSet.addControl(new ReinforcementEmptyPointXError(this));
      controlSet.addControl(new ReinforcementEmptyPointYError(this));
      controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
      controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
      controlSet.addControl(new RealNailNullLengthError(this));
      controlSet.addControl(new RealNailNegativeAngleWarning(this));
      controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(
            this));
      controlSet.addControl(new RealNailNullEquivalentRadiusWarning(this));
      controlSet.addControl(new RealNailNullBarDiameterWarning(this));
      controlSet.addControl(new RealNailNullElasticalLimitWarning(this));
      controlSet.addControl(new RealNailNullRscError(this));
      controlSet.addControl(new RealNailNegativeImposedShearError(this));
      controlSet.addControl(new RealNailNegativeTrWarning(this));
      controlSet.addControl(new RealNailNullPlasticizationMomentWarning(this));
      controlSet.addControl(new RealNailNullEiWarning(this));
      for (final VariableShearValue variableShearValue : this.variableShearValues) {
         variableShearValue.getControls(controlSet);
      }
      return controlSet;
   }

   /**
    * Gets available parameters about this nail
    * @return Available parameters about this nail
    */
   @Override
   public Sequence<AvailableParameter> getAvailableParameters() {
      // Only these seven quantities can be made variable for a nail.
      return new SmartList<AvailableParameter>()
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_LENGTH))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_ELASTICAL_LIMIT))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_GROUT_RESISTANCE))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_IMPOSED_SHEAR))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT))
         .add2(new AvailableParameter(this, ParameterDescriptor.NAIL_RIGIDITY));
   }

   /**
    * Gets the thumbnail icon
    * @return Thumbnail icon or null
    */
   @Override
   public Image getThumbnailIcon() {
      return evrilio.talren.gui.image.Image.getImage("nail_mini_icon.png");
   }

   /**
    * Gets the class name
    * @return Class name
    */
   @Override
   public String getClassName() {
      return Resource.getLabel("clou");
   }

   /**
    * Transforms this real nail to a family
    * @return Family
    */
   @Override
   public NailFamily transformToFamily() {
      // The family is built from this nail, which supplies the values it starts with.
      return new NailFamily(this.project, this);
   }

   /**
    * Determines if shear values should be cleared in {@code nailShearProfile} when a {@link Modification} affects this nail
    * @param nailShearProfile Nail shear profile whose stage is used to know if this nail is enabled
    * @param modification Modification to analyze (not used)
    * @return Should shear values be cleared in {@code nailShearProfile}?
    */
   @Override
   public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
      // Shear values are cleared only when the rule works out shear through the wizard and the
      // profile's stage enables this reinforcement. A grouped nail is looked up by its group's
      // signature, since the stage enables the group as a whole.
      return this.calculationRule.isShearCalculatedWithWizard() &&
            nailShearProfile.getStage().isReinforcementEnabled(
                  this.getGroup() == null ? this.getSignature() : this.getGroup().getSignature());
   }

   /**
    * Exports this entity in a tree hierarchy of elements
    * @param elementName Element name
    * @return Tree hierarchy formed by new elements
    */
   @Override
   public SmartElement exportToXML(final String elementName) {
      final SmartElement element = new DefaultSmartElement(elementName);
      // The simple class name is written as "type" so the importer can pick the right subclass.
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
      for (final Comment comment : this.comments) {
         element.addContent2(comment, "comment");
      }
      // The group is written only when present, and as its serial, which the importer resolves
      // back through the reference container.
      if (this.group != null) {
         element.setAttribute2("group", this.group.getSerial());
      }
      element.setAttribute2("length", this.length);
      element.setAttribute2("trPrecalculated", this.trPrecalculated);
      element.setAttribute2("barDiameter", this.barDiameter);
      element.setAttribute2("elasticalLimit", this.elasticalLimit);
      element.setAttribute2("qsOrigin", this.qsOrigin);
      element.setAttribute2("rscCalculatedWithQs", this.rscCalculatedWithQs);
      element.setAttribute2("equivalentRadius", this.equivalentRadius);
      element.setAttribute2("rsc", this.rsc);
      element.setAttribute2("calculationRule", this.calculationRule);
      element.setAttribute2("variableShear", this.variableShear);
      element.setAttribute2("imposedShear", this.imposedShear);
      // Values are written in list order. The importer reads them back in that order, so index i
      // still stands for i * 10%.
      for (final VariableShearValue variableShearValue : this.variableShearValues) {
         element.addContent2(variableShearValue, "variableShearValue");
      }
      element.setAttribute2("tensileCalculationMode", this.tensileCalculationMode);
      element.setAttribute2("plasticizationMoment", this.plasticizationMoment);
      element.setAttribute2("ei", this.ei);
      element.setAttribute2("shearCalculationMode", this.shearCalculationMode);
      element.setAttribute2("criticalAngle", this.criticalAngle);
      element.setAttribute2("material", this.material);
      return element;
   }

   /**
    * Importer from XML used for importing instances of this class
    */
   public static class RealNailImporter implements XMLImporter<RealNail> {

      /**
       * Imports an object of the specified type from an element
       * @param element Element to analyze
       * @param referenceContainer Reference container
       * @return Object of the specified type
       * @throws ReferenceNotFoundException Thrown if a reference was not found
       * @throws Exception Any other exception
       */
      @Override
      public RealNail importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
         // The project has to be registered as "project" in the container before any nail is
         // imported.
         final RealNail nail = new RealNail((Project)referenceContainer.getReference("project"), element.getAttributeValue2("name"));
         nail.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
         // These flags fall back to true when the attribute is missing.
         nail.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
         nail.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
         nail.horizontalSpacing = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
         nail.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
         nail.spreadBaseWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
         nail.spreadAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
         nail.tr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
         // The nail has to be registered as "commentable" before the comments are read, so each
         // comment importer can attach to it.
         referenceContainer.addReference("commentable", nail);
         for (final SmartElement commentElement: element.getChildren2("comment")) {
            // Elements with no type attribute are read as the standard kind, so files written
            // without that attribute still load.
            final String type;
            if (commentElement.attributeExists2("type")) {
               type = commentElement.getAttributeValue2("type");
            } else {
               type = StandardComment.class.getSimpleName();
            }
            final Comment comment =
               AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
            // An unknown type gives null; it is logged and skipped so the rest of the nail still
            // loads.
            if (comment != null) {
               nail.comments.add(comment);
            } else {
               Common.getLogger().warn("Unknown type of comment found (" + type + ")");
            }
         }
         // The group is resolved through its serial, so the group must be imported before its
         // nails or the lookup throws ReferenceNotFoundException.
         if (element.attributeExists2("group")) {
            nail.group = (ReinforcementGroup)referenceContainer.getReference(element.getAttributeValue2("group"));
         }
         nail.length = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "length");
         nail.trPrecalculated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
         nail.barDiameter = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "barDiameter");
         nail.elasticalLimit = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "elasticalLimit");
         nail.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
         nail.rscCalculatedWithQs = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
         nail.equivalentRadius = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "equivalentRadius");
         nail.rsc = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "rsc");
         nail.calculationRule = element.getAttributeValue2(NailCalculationRule.class, "calculationRule");
         nail.variableShear = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
         nail.imposedShear = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "imposedShear");
         // The nail is registered as "nail" before its variable shear values are imported, because
         // their importers may look it up as their owner.
         referenceContainer.addReference("nail", nail);
         // The constructor fills in eleven default values. They are cleared first so the list
         // holds exactly what the file holds and the defaults are not doubled.
         nail.variableShearValues.clear();
         for (final SmartElement variableShearValueElement: element.getChildren2("variableShearValue")) {
            final String type;
            if (variableShearValueElement.attributeExists2("type")) {
               type = variableShearValueElement.getAttributeValue2("type");
            } else {
               type = StandardVariableShearValue.class.getSimpleName();
            }
            final VariableShearValue variableShearValue =
               AutomaticXMLImporter.instance(VariableShearValue.class).importFromXML(type, variableShearValueElement, referenceContainer);
            if (variableShearValue != null) {
               nail.variableShearValues.add(variableShearValue);
            } else {
               Common.getLogger().warn("Unknown type of variable shear value found (" + type + ")");
            }
         }
         nail.tensileCalculationMode = element.getAttributeValue2(CalculationMode.class, "tensileCalculationMode");
         nail.plasticizationMoment = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "plasticizationMoment");
         nail.ei = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ei");
         nail.shearCalculationMode = element.getAttributeValue2(CalculationMode.class, "shearCalculationMode");
         nail.criticalAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "criticalAngle");
         // Material falls back to steel when missing, which matches the constructor's default.
         nail.material = element.getAttributeValue2(NailMaterial.class, "material", NailMaterial.STEEL);
         return nail;
      }
   }

   /**
    * Restorator from XML used for restoring instances of this class
    */
   public static class RealNailRestorator implements VariabilityProviderRestorator<RealNail> {

      /**
       * Restores an object from an element
       * @param element Element to analyze
       * @param referenceContainer Reference container
       * @return Restored object
       * @throws ReferenceNotFoundException Thrown if a reference was not found
       * @throws Exception Any other exception
       */
      @Override
      public RealNail restoreFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
         // The nail is found by its position among the project's reinforcements, not rebuilt from
         // the element. The cast fails if that index points to some other kind of reinforcement.
         return (RealNail)((Project)referenceContainer.getReference("project")).getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
      }
   }
}
