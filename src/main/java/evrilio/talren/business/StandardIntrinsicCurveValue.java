/*
 * Stores one sigma/tau pair of a soil layer's intrinsic curve, together with a serial that
 * identifies it. The setters notify the soil layer only when the value actually changes. Among the
 * clearing queries, only result-file removal answers true. Cloning keeps the numbers but takes a
 * fresh serial. The importer keeps a stored serial and generates one when the element has none.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.SerialGenerator;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class StandardIntrinsicCurveValue implements IntrinsicCurveValue, XMLExportable<StandardIntrinsicCurveValue, StandardIntrinsicCurveValue.StandardIntrinsicCurveValueImporter> {
    
    private final SoilLayer soilLayer;
    /**
     * Never changes after construction; the first two constructors generate a new one, and only
     * the third keeps a given value, which is how imported values keep theirs.
     */
    private final String serial;
    private double sigma;              // normal stress
    private double tau;                // shear stress
    
    /**
     * Constructor.
     * @param soilLayer the soil layer
     */
    public StandardIntrinsicCurveValue(SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        serial = SerialGenerator.generateSerial();
        // A value built without numbers starts at sigma 0 and tau 0.
        sigma = 0;
        tau = 0;
    }

    /**
     * Constructor.
     * @param soilLayer the soil layer
     * @param sigma the normal stress
     * @param tau the shear stress
     */
    public StandardIntrinsicCurveValue(SoilLayer soilLayer, double sigma, double tau) {
        this.soilLayer = soilLayer;
        serial = SerialGenerator.generateSerial();
        this.sigma = sigma;
        this.tau = tau;
    }
    
    /**
     * Constructor.
     * @param soilLayer the soil layer
     * @param serial the serial number
     * @param sigma the normal stress
     * @param tau the shear stress
     */
    public StandardIntrinsicCurveValue(SoilLayer soilLayer, String serial, double sigma, double tau) {
        this.soilLayer = soilLayer;
        // Keeps the caller's serial so that a reloaded value keeps its identity.
        this.serial = serial;
        this.sigma = sigma;
        this.tau = tau;
    }

    public SoilLayer getSoilLayer() {
        return soilLayer;
    }

    public String getSerial() {
        return serial;
    }

    public double getSigma() {
        return sigma;
    }

    public void setSigma(double sigma) {
        // Only a real change notifies the layer, and the notice goes out before the field is
        // updated.
        if (this.sigma != sigma)
            soilLayer.setAsModified(this, null);
        this.sigma = sigma;
    }

    public double getTau() {
        return tau;
    }

    public void setTau(double tau) {
        if (this.tau != tau)
            soilLayer.setAsModified(this, null);
        this.tau = tau;
    }

    public IntrinsicCurveValue cloneIntrinsicCurveValue(SoilLayer newSoilLayer) {
        // Uses the generating constructor, so the copy gets a new serial and shares only sigma and
        // tau with this value.
        return new StandardIntrinsicCurveValue(newSoilLayer, sigma, tau);
    }
    
    public String getName() {
        // Only sigma, formatted for the project's unit system, appears in the name, so two values
        // with the same sigma on one layer show the same name.
        String value = PropertyPanelUtils.getSystemUnitDependantFormatter(soilLayer.getProject())
            .format(sigma);
        return Resource.getLabel("sigma") + " " + value + " " +
               Resource.getLabel("de") + " " + soilLayer.getName();
    }

    public String getClassName() {
        return Resource.getLabel("valeur_courbe_intrinseque");
    }

    public ControlSet getControls(ControlSet controlSet) {
        return controlSet;
    }
    
    public ReadOnlyProject getProject() {
        return soilLayer.getProject();
    }

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Answers true for every situation, so any change to a curve value asks for result files
        // to be removed, while the other clearing queries stay false.
        return true;
    }
    
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return false;
    }

    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return false;
    }

    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return false;
    }

    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return false;
    }
    
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("sigma", sigma);
        element.setAttribute2("tau", tau);
        // Written last; the importer reads attributes by name, so their order does not matter.
        element.setAttribute2("serial", serial);
        return element;
    }

    
    public static class StandardIntrinsicCurveValueImporter implements XMLImporter<StandardIntrinsicCurveValue> {

        public StandardIntrinsicCurveValue importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // A fresh serial is generated as the fallback on every call, even when the element
            // carries one, since Java evaluates the argument before the call.
            String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
            // The soil layer must already be registered under the key soilLayer; the
            // three-argument constructor keeps the read serial.
            return new StandardIntrinsicCurveValue(
                    (SoilLayer) referenceContainer.getReference("soilLayer"), serial,
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "sigma").doubleValue(),
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tau").doubleValue());
        }  
        
    }

}
