/*
 * Stores per-soil-layer settings of a Situation, namely active and passive inclination factors and
 * a maximal step, and exports them to XML. Each setter compares with the stored value and calls
 * setAsModified on the situation only on a real change, before storing. The soil layer is written
 * as its index in the project's soil layer list and resolved back through that list on import, so
 * the list order when loading must match the order when saving. Result files are flagged for
 * removal only for its own situation; the other clearing hooks return false.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.EarthPressureSoilLayerDefinitionInvalidInclinationFactorError;
import evrilio.talren.business.control.EarthPressureSoilLayerDefinitionInvalidMaximalStepError;
import evrilio.talren.business.modification.Modification;

public class StandardEarthPressureSoilLayerDefinition implements EarthPressureSoilLayerDefinition, XMLExportable<StandardEarthPressureSoilLayerDefinition, StandardEarthPressureSoilLayerDefinition.StandardEarthPressureSoilLayerDefinitionImporter> {
  
  /**
   * Owner that receives every change notification and is the only situation for which result files
   * are flagged for removal.
   */
  private final Situation situation;
  
  private final SoilLayer soilLayer;
  
  /**
   * Starts at 0, as does passiveInclinationFactor, while maximalStep starts at 1; no setter checks
   * a range, and the two controls added by getControls are the only checks shown on these values.
   */
  private double activeInclinationFactor;
  
  private double passiveInclinationFactor;
  
  private double maximalStep;

  public StandardEarthPressureSoilLayerDefinition(Situation situation, SoilLayer soilLayer) {
    super();
    this.situation = situation;
    this.soilLayer = soilLayer;
    this.activeInclinationFactor = 0;
    this.passiveInclinationFactor = 0;
    this.maximalStep = 1;
  }

  @Override
  public Situation getSituation() {
    return situation;
  }

  @Override
  public SoilLayer getSoilLayer() {
    return soilLayer;
  }
  
  @Override
  public double getActiveInclinationFactor() {
    return activeInclinationFactor;
  }

  @Override
  public void setActiveInclinationFactor(double activeInclinationFactor) {
    // Comparison uses !=, so setting NaN always notifies, because NaN never equals itself.
    if (this.activeInclinationFactor != activeInclinationFactor) {
      situation.setAsModified(this, null);
    }
    this.activeInclinationFactor = activeInclinationFactor;
  }
  
  @Override
  public double getPassiveInclinationFactor() {
    return passiveInclinationFactor;
  }
  
  @Override
  public void setPassiveInclinationFactor(double passiveInclinationFactor) {
    if (this.passiveInclinationFactor != passiveInclinationFactor) {
      situation.setAsModified(this, null);
    }
    this.passiveInclinationFactor = passiveInclinationFactor;
  }

  @Override
  public double getMaximalStep() {
    return maximalStep;
  }

  @Override
  public void setMaximalStep(double maximalStep) {
    if (this.maximalStep != maximalStep) {
      // The situation is notified before the field changes, so it still reads the old step during
      // the call.
      situation.setAsModified(this, null);
    }
    this.maximalStep = maximalStep;
  }
  
  @Override
  public EarthPressureSoilLayerDefinition cloneEarthPressureSoilLayerDefinition(Situation newSituation) {
    // The soil layer reference is shared with the original, not copied, and the three values are
    // copied straight into fields so the new situation is not notified.
    StandardEarthPressureSoilLayerDefinition newEarthPressureSoilLayerDefinition = new StandardEarthPressureSoilLayerDefinition(newSituation, soilLayer);
    newEarthPressureSoilLayerDefinition.activeInclinationFactor = activeInclinationFactor;
    newEarthPressureSoilLayerDefinition.passiveInclinationFactor = passiveInclinationFactor;
    newEarthPressureSoilLayerDefinition.maximalStep = maximalStep;
    return newEarthPressureSoilLayerDefinition;
  }
  
  @Override
  public ControlSet getControls(ControlSet controlSet) {
    // Adds one inclination check and one maximal step check to the given set and returns that same
    // set.
    controlSet.addControl(new EarthPressureSoilLayerDefinitionInvalidInclinationFactorError(this));
    controlSet.addControl(new EarthPressureSoilLayerDefinitionInvalidMaximalStepError(this));
    return controlSet;
  }
  
  @Override
  public ReadOnlyProject getProject() {
    return situation.getStage().getProject();
  }
  
  @Override
  public String getName() {
    return soilLayer.getName();
  }

  @Override
  public String getClassName() {
    return Resource.getLabel("definition_couche_col_assistant_poussee_butee");
  }
  
  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);
    element.setAttribute2("type", getClass().getSimpleName());
    // Stores the position of the layer in the project's list, for example 2 for the third layer,
    // rather than the layer itself.
    element.setAttribute2("soilLayer", situation.getStage().getProject().getSoilLayers().indexOf2(soilLayer));
    element.setAttribute2("activeInclinationFactor", activeInclinationFactor);
    element.setAttribute2("passiveInclinationFactor", passiveInclinationFactor);
    element.setAttribute2("maximalStep", maximalStep);
    return element;
  }
  
  @Override
  public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
    // Identity comparison with the owning situation.
    return situation == this.situation;
  }
  
  @Override
  public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
    return false;
  }

  @Override
   public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
    return false;
  }
  
  public static class StandardEarthPressureSoilLayerDefinitionImporter implements XMLImporter<StandardEarthPressureSoilLayerDefinition> {
    
    @Override
    public StandardEarthPressureSoilLayerDefinition importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      Situation situation = (Situation)referenceContainer.getReference("situation");
      // Read as the position written by exportToXML; only the value -1 is singled out.
      int index = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
      SoilLayer soilLayer = null;
      // For -1 a warning is logged and the definition is still built, with a null soil layer.
      if (index == -1) {
        Common.getLogger().warn("Wrong soil layer index found in soil layer definition");
      } else {
        soilLayer = situation.getStage().getProject().getSoilLayer(index);
      }
      StandardEarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition = new StandardEarthPressureSoilLayerDefinition(situation, soilLayer);
      // Both factors are read without a default, unlike maximalStep below.
      earthPressureSoilLayerDefinition.activeInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeInclinationFactor");
      earthPressureSoilLayerDefinition.passiveInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveInclinationFactor");
      // maximalStep falls back to 1 when the attribute is absent
      earthPressureSoilLayerDefinition.maximalStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalStep", 1d);
      return earthPressureSoilLayerDefinition;
    }
    
  }
  
}
