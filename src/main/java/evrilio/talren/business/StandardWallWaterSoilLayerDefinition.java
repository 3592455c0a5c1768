package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

/**
 * The standard implementation of the {@link WallWaterSoilLayerDefinition} interface exportable to an XML file. There
 * is a private final reference to the associated {@link Situation} and a reference to the associated {@link SoilLayer}
 * .
 * <p>
 * <b>Initial conditions: </b><br>
 * The soil layer seismic behavior is set by default to OPENED.<br>
 * The volumic hydraulic potentials are set by default to 0.<br>
 * The soil layer natural volumic weight is set by default to 0.<br>
 * The soil layer drained volumic weight is set by default to 0.<br>
 */
public class StandardWallWaterSoilLayerDefinition implements WallWaterSoilLayerDefinition,
      XMLExportable<StandardWallWaterSoilLayerDefinition, StandardWallWaterSoilLayerDefinition.StandardWallWaterSoilLayerDefinitionImporter> {

   /**
    * The situation to which the wall water soil layer is associated.
    */
   private final Situation situation;

   /**
    * The soil layer to which the wall water soil layer is associated.
    */
   private final SoilLayer soilLayer;

   /**
    * The soil layer seismic behavior for pseudo-static earthquake wall earth pressure computation.
    *
    * @see SoilLayerSeismicBehavior#CLOSED
    * @see SoilLayerSeismicBehavior#OPENED
    */
   private SoilLayerSeismicBehavior soilLayerSeismicBehavior;

   /**
    * The volumic hydraulic potential at the upper end of the wall water soil layer.
    */
   private double upperHydraulicPotential;

   /**
    * The volumic hydraulic potential at the lower end of the wall water soil layer.
    */
   private double lowerHydraulicPotential;

   /**
    * The natural volumic weight of the wall water soil layer.
    */
   private double volumicWeight;

   /**
    * The drained volumic weight of the wall water soil layer.
    */
   private double drainedVolumicWeight;

   /**
    * The StandardWallWaterSoilLayerDefinition main constructor. Instanciates a StandardWallWaterSoilLayerDefinition in
    * the specified situation with the specified soil layer.
    * 
    * @param situation
    *           the situation to which this wall soil layer is associated.
    * @param soilLayer
    *           the soil layer to which this wall soil layer is associated.
    */
   public StandardWallWaterSoilLayerDefinition(final Situation situation, final SoilLayer soilLayer) {
      super();
      this.situation = situation;
      this.soilLayer = soilLayer;
      // OPENED and zero potentials and weights are the starting state. Callers are expected to
      // fill in real weights through the setters.
      soilLayerSeismicBehavior = SoilLayerSeismicBehavior.OPENED;
      upperHydraulicPotential = 0.0;
      lowerHydraulicPotential = 0.0;
      volumicWeight = 0.0;
      drainedVolumicWeight = 0.0;
   }

   /**
    * Returns the situation to which this wall soil layer is associated.
    * 
    * @return the situation to which this wall soil layer is associated.
    */
   @Override
   public Situation getSituation() {
      return situation;
   }

   /**
    * Returns the soil layer to which this wall soil layer is associated.
    * 
    * @return the soil layer to which this wall soil layer is associated.
    */
   @Override
   public SoilLayer getSoilLayer() {
      return soilLayer;
   }

   /**
    * Returns the soil layer seismic behavior for pseudo-static earthquake wall earth pressure computation.
    * 
    * @return the soil layer seismic behavior for pseudo-static earthquake wall earth pressure computation.
    * @see SoilLayerSeismicBehavior#CLOSED
    * @see SoilLayerSeismicBehavior#OPENED
    */
   @Override
   public SoilLayerSeismicBehavior getSoilLayerSeismicBehavior() {
      return soilLayerSeismicBehavior;
   }

   /**
    * Sets the specified soil layer seismic behavior for pseudo-static earthquake wall earth pressure computation.
    * 
    * @param soilLayerSeismicBehavior
    *           the soil layer seismic behavior for pseudo-static earthquake wall earth pressure computation.
    * @see SoilLayerSeismicBehavior#CLOSED
    * @see SoilLayerSeismicBehavior#OPENED
    */
   @Override
   public void setSoilLayerSeismicBehavior(final SoilLayerSeismicBehavior soilLayerSeismicBehavior) {
      // The situation is flagged only on a real change of behavior, so re-applying the same value
      // keeps it unmodified.
      if (this.soilLayerSeismicBehavior != soilLayerSeismicBehavior) {
         situation.setAsModified(this, null);
      }
      this.soilLayerSeismicBehavior = soilLayerSeismicBehavior;
   }

   /**
    * Returns the volumic hydraulic potential at the upper end of the wall water soil layer.
    * 
    * @return the volumic hydraulic potential at the upper end of the wall water soil layer.
    */
   @Override
   public double getUpperHydraulicPotential() {
      return upperHydraulicPotential;
   }

   /**
    * Sets the specified volumic hydraulic potential at the upper end of the wall water soil layer.
    * 
    * @param upperHydraulicPotential
    *           the volumic hydraulic potential at the upper end of the wall water soil layer.
    */
   @Override
   public void setUpperHydraulicPotential(final double upperHydraulicPotential) {
      // The primitive comparison treats NaN as always different and -0.0 as equal to 0.0. The same
      // holds for the other numeric setters below.
      if (this.upperHydraulicPotential != upperHydraulicPotential) {
         situation.setAsModified(this, null);
      }
      this.upperHydraulicPotential = upperHydraulicPotential;
   }

   /**
    * Returns the volumic hydraulic potential at the lower end of the wall water soil layer.
    * 
    * @return the volumic hydraulic potential at the lower end of the wall water soil layer.
    */
   @Override
   public double getLowerHydraulicPotential() {
      return lowerHydraulicPotential;
   }

   /**
    * Sets the specified volumic hydraulic potential at the lower end of the wall water soil layer.
    * 
    * @param lowerHydraulicPotential
    *           the volumic hydraulic potential at the lower end of the wall water soil layer.
    */
   @Override
   public void setLowerHydraulicPotential(final double lowerHydraulicPotential) {
      // The lower potential is tracked independently of the upper one; no ordering between them is
      // enforced here.
      if (this.lowerHydraulicPotential != lowerHydraulicPotential) {
         situation.setAsModified(this, null);
      }
      this.lowerHydraulicPotential = lowerHydraulicPotential;
   }

   /**
    * Returns the natural volumic weight of the wall water soil layer.
    * 
    * @return the natural volumic weight of the wall water soil layer.
    */
   @Override
   public double getVolumicWeight() {
      return volumicWeight;
   }

   /**
    * Sets the specified natural volumic weight for the wall water soil layer.
    * 
    * @param volumicWeight
    *           the natural volumic weight of the water wall soil layer.
    */
   @Override
   public void setVolumicWeight(final double volumicWeight) {
      // The natural and drained weights are not checked against each other or for sign.
      if (this.volumicWeight != volumicWeight) {
         situation.setAsModified(this, null);
      }
      this.volumicWeight = volumicWeight;
   }

   /**
    * Returns the drained volumic weight of the wall water soil layer.
    * 
    * @return the drained volumic weight of the wall water soil layer.
    */
   @Override
   public double getDrainedVolumicWeight() {
      return drainedVolumicWeight;
   }

   /**
    * Sets the specified drained volumic weight for the wall water soil layer.
    * 
    * @param drainedVolumicWeight
    *           the drained volumic weight of the water wall soil layer.
    */
   @Override
   public void setDrainedVolumicWeight(final double drainedVolumicWeight) {
      if (this.drainedVolumicWeight != drainedVolumicWeight) {
         situation.setAsModified(this, null);
      }
      this.drainedVolumicWeight = drainedVolumicWeight;
   }

   /**
    * Returns a clone of this StandardWallWaterSoilLayerDefinition object. The clone will be associated to the
    * specified situation.
    * 
    * @param newSituation
    *           the new situation to which the clone will be associated.
    * @return a clone of this StandardWallWaterSoilLayerDefinition object.
    */
   @Override
   public WallWaterSoilLayerDefinition cloneWallWaterSoilLayerDefinition(final Situation newSituation) {
      // The clone targets the new situation but shares the same soil layer instance, which is
      // owned by the project. Values are copied into the fields so that building the clone raises
      // no modification notice.
      final StandardWallWaterSoilLayerDefinition newWallWaterSoilLayerDefinition = new StandardWallWaterSoilLayerDefinition(
            newSituation, soilLayer);
      newWallWaterSoilLayerDefinition.soilLayerSeismicBehavior = soilLayerSeismicBehavior;
      newWallWaterSoilLayerDefinition.upperHydraulicPotential = upperHydraulicPotential;
      newWallWaterSoilLayerDefinition.lowerHydraulicPotential = lowerHydraulicPotential;
      newWallWaterSoilLayerDefinition.volumicWeight = volumicWeight;
      newWallWaterSoilLayerDefinition.drainedVolumicWeight = drainedVolumicWeight;
      return newWallWaterSoilLayerDefinition;
   }

   /**
    * Returns the alterable controls associated to this object.
    * 
    * @param controlSet
    *           the control set which will be completed with the alterable controls associated to this object.
    * @return the control set passed in parameter and completed with the concerned alterable controls.
    */
   @Override
   public ControlSet getControls(final ControlSet controlSet) {
      // This adds no controls; the set is returned unchanged.
      return controlSet;
   }

   /**
    * Returns the project the situation owning this water soil layer definition belongs to.
    * 
    * @return the project the situation owning this water soil layer definition belongs to.
    */
   @Override
   public ReadOnlyProject getProject() {
      // This assumes the situation is attached to a stage that belongs to a project.
      return situation.getStage().getProject();
   }

   /**
    * Returns the name associated to this water soil layer definition.
    * 
    * @return <b>null</b>.
    */
   @Override
   public String getName() {
      return null;
   }

   /**
    * Returns the class name associated to this object.
    * 
    * @return <b>null</b>.
    */
   @Override
   public String getClassName() {
      return null;
   }

   /**
    * Returns the XML element corresponding to this StandardWallWaterSoilLayerDefinition object.
    * 
    * @param elementName
    *           the XML element name.
    * @return the XML element corresponding to this StandardWallWaterSoilLayerDefinition object.
    */
   @Override
   public SmartElement exportToXML(final String elementName) {
      final SmartElement element = new DefaultSmartElement(elementName);
      element.setAttribute2("type", getClass().getSimpleName());
      // The soil layer is saved as its index in the project soil layer list. The importer resolves
      // it by that index, so the list order must be the same when the file is read.
      element.setAttribute2("soilLayer", situation.getStage().getProject().getSoilLayers().indexOf2(soilLayer));
      element.setAttribute2("soilLayerSeismicBehavior", soilLayerSeismicBehavior);
      element.setAttribute2("upperHydraulicPotential", upperHydraulicPotential);
      element.setAttribute2("lowerHydraulicPotential", lowerHydraulicPotential);
      element.setAttribute2("volumicWeight", volumicWeight);
      element.setAttribute2("drainedVolumicWeight", drainedVolumicWeight);
      return element;
   }

   /**
    * Returns <b>true</b> if the result files of the modifications concerning the specified situation should be
    * removed.
    * 
    * @param situation
    *           the situation to analyze.
    * @param modification
    *           the modification to analyze.
    * @return <b>true</b> if the result files of the modifications concerning the specified situation should be
    *         removed.
    */
   @Override
   public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
      // This uses identity, so only the owning situation has its result files removed.
      return situation == this.situation;
   }

   /**
    * Water soil layer data never invalidates nail shear values.
    */
   @Override
   public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile,
         final Modification modification) {
      return false;
   }

   /**
    * This does not invalidate the calculated interstitial pressure mesh. Only the owning
    * situation's combinations and diagrams are affected.
    */
   @Override
   public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage,
         final Modification modification) {
      return false;
   }

   @Override
   public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
      // Combinations are cleared only for the owning situation.
      return situation == this.situation;
   }

   @Override
   public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation,
         final Modification modification) {
      // Earth pressure diagrams depend on these layer values and are cleared only for the owning
      // situation.
      return situation == this.situation;
   }

   /**
    * This rebuilds the definition from the element written by exportToXML, resolving the soil
    * layer by index.
    */
   public static class StandardWallWaterSoilLayerDefinitionImporter
         implements XMLImporter<StandardWallWaterSoilLayerDefinition> {

      @Override
      public StandardWallWaterSoilLayerDefinition importFromXML(final SmartElement element,
            final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
         // The "situation" reference must be registered before this importer runs.
         final Situation situation = (Situation) referenceContainer.getReference("situation");
         final int index = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
         SoilLayer soilLayer = null;
         // An index of -1 is logged as a warning and yields a definition with a null soil layer,
         // rather than aborting the import.
         if (index == -1) {
            Common.getLogger().warn("Wrong soil layer index found in soil layer definition");
         } else {
            soilLayer = situation.getStage().getProject().getSoilLayer(index);
         }
         final StandardWallWaterSoilLayerDefinition wallWaterSoilLayerDefinition = new StandardWallWaterSoilLayerDefinition(
               situation, soilLayer);
         // Unlike StandardWallInfo, no attribute here is given a fallback value. Every one written
         // by exportToXML is read without a default.
         wallWaterSoilLayerDefinition.soilLayerSeismicBehavior = element.getAttributeValue2(
               SoilLayerSeismicBehavior.class, "soilLayerSeismicBehavior");
         // Fields are set directly so that loading does not mark the situation as modified.
         wallWaterSoilLayerDefinition.upperHydraulicPotential = element
               .getAttributeValue2(XMLExportablePrototype.DOUBLE, "upperHydraulicPotential");
         wallWaterSoilLayerDefinition.lowerHydraulicPotential = element
               .getAttributeValue2(XMLExportablePrototype.DOUBLE, "lowerHydraulicPotential");
         wallWaterSoilLayerDefinition.volumicWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE,
               "volumicWeight");
         wallWaterSoilLayerDefinition.drainedVolumicWeight = element.getAttributeValue2(
               XMLExportablePrototype.DOUBLE, "drainedVolumicWeight");
         return wallWaterSoilLayerDefinition;
      }
   }
}
