/*
 * Holds one editable point and shear pair belonging to a nail. Setters notify the nail through
 * setAsModified only when the new value differs, and any change asks for the result files of every
 * situation to be removed. Export writes both numbers as attributes. Import rebuilds them with the
 * nail taken from the "nail" reference in the container.
 */
package evrilio.talren.business;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

public class StandardVariableShearValue implements VariableShearValue, XMLExportable<StandardVariableShearValue, StandardVariableShearValue.StandardVariableShearValueImporter> {

    private final Nail nail;

    private double point;

    private double shear;

    /**
     * Starts at point 0 with shear 0 until the setters are called.
     */
    public StandardVariableShearValue(Nail nail) {
        this.nail = nail;
        this.point = 0;
        this.shear = 0;
    }

    public StandardVariableShearValue(Nail nail, double point, double shear) {
        this.nail = nail;
        this.point = point;
        this.shear = shear;
    }

    // VariableShearValue methods

    public Nail getNail() {
        return this.nail;
    }

    public double getPoint() {
        return this.point;
    }

    public void setPoint(double point) {
        // The check uses !=, so a NaN point always counts as a change, while 0.0 and -0.0 count as
        // equal and trigger no notification.
        if (this.point != point) {
            this.nail.setAsModified(this, null);
        }
        this.point = point;
    }

    public double getShear() {
        return this.shear;
    }

    public void setShear(double shear) {
        // Same rule as setPoint: notify first, then store, and only when the value differs.
        if (this.shear != shear) {
            this.nail.setAsModified(this, null);
        }
        this.shear = shear;
    }

    public VariableShearValue cloneVariableShearValue(Nail newNail) {
        // The copy keeps the point and shear but is owned by newNail; nothing is reported as
        // modified.
        return new StandardVariableShearValue(newNail, this.point, this.shear);
    }

    // EvrilioObject methods

    public String getName() {
        // The point is formatted with DECIMAL_FORMATTER_00 and followed by the nail's name, so the
        // label changes whenever either of them changes.
        return Resource.getLabel("point") + " " + Tools.formatValue(this.point, GUIFactory.DECIMAL_FORMATTER_00) + " " + Resource.getLabel("de") + " " + this.nail.getName();
    }

    // Militant methods

    public String getClassName() {
        return Resource.getLabel("valeur_cisaillement");
    }

    public ControlSet getControls(ControlSet controlSet) {
        // The value adds no controls of its own and returns the set unchanged.
        return controlSet;
    }

    public ReadOnlyProject getProject() {
        return this.nail.getProject();
    }

    // Inkeeper methods

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Any edit asks for the result files of every situation to be removed; the four clearing
        // checks below answer false.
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

    // XMLExportable methods

    public SmartElement exportToXML(String fieldName) {
        SmartElement result = new DefaultSmartElement(fieldName);
        result.setAttribute2("type", this.getClass().getSimpleName());
        result.setAttribute2("point", this.point);
        result.setAttribute2("shear", this.shear);
        return result;
    }

    // Inner public classes

    public static class StandardVariableShearValueImporter implements XMLImporter<StandardVariableShearValue> {

        public StandardVariableShearValue importFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The owning nail is not part of the element, so a "nail" reference must already be in
            // the container when this runs.
            return new StandardVariableShearValue(
                (Nail)referenceContainer.getReference("nail"),
                smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point"),
                smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "shear")
            );
        }
    }
}
