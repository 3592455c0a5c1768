/*
 * Holds one computed shear result at a position along a nail shear profile: the external, internal
 * and whole shear values, the governing dimensioning part, the limiting failure mode, and three
 * ordered lists of diagram values. The scalar fields are fixed at construction. The lists start
 * empty and are filled afterwards, either by callers through the add methods or by the nested
 * importer. Export writes the scalars as attributes and each diagram value as a child element
 * tagged with the name of its list. The importer reverses this, taking the owning profile from the
 * reference container rather than from the element.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.List2;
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
import evrilio.talren.business.modification.Modification;

public class StandardShearValue implements ShearValue, XMLExportable<StandardShearValue, StandardShearValue.StandardShearValueImporter> {

    /**
     * The owning profile is not written by exportToXML, so on import it must come from a
     * "nailShearProfile" reference that is already in the container.
     */
    private final NailShearProfile nailShearProfile;

    private final double point;

    private final DimensioningPart dimensioningPart;

    private final LimitingFailureMode limitingFailureMode;

    private final double externalShear;

    private final double internalShear;

    /**
     * This can be NaN when the value was imported from an element without a wholeShear attribute,
     * so callers comparing or summing it must allow for NaN.
     */
    private final double wholeShear;

    private final List2<DiagramValue> externalDiagramValues;

    private final List2<DiagramValue> internalDiagramValues;

    private final List2<DiagramValue> wholeDiagramValues;

    public StandardShearValue(NailShearProfile nailShearProfile, double point, DimensioningPart dimensioningPart,
            LimitingFailureMode limitingFailureMode, double externalShear, double internalShear, double wholeShear) {
        this.nailShearProfile = nailShearProfile;
        this.point = point;
        this.dimensioningPart = dimensioningPart;
        this.limitingFailureMode = limitingFailureMode;
        this.externalShear = externalShear;
        this.internalShear = internalShear;
        this.wholeShear = wholeShear;
        // The lists always start empty because the constructor takes no diagram values; they grow
        // one element at a time after construction.
        this.externalDiagramValues = new SmartList();
        this.internalDiagramValues = new SmartList();
        this.wholeDiagramValues = new SmartList();
    }

    // ShearValue methods

    public NailShearProfile getNailShearProfile() {
        return this.nailShearProfile;
    }

    public double getPoint() {
        return this.point;
    }

    public DimensioningPart getDimensioningPart() {
        return this.dimensioningPart;
    }

    public LimitingFailureMode getLimitingFailureMode() {
        return this.limitingFailureMode;
    }

    public double getExternalShear() {
        return this.externalShear;
    }

    public double getInternalShear() {
        return this.internalShear;
    }

    public double getDynamicallySelectedShear() {
        // EXTERNAL picks the external value, and any other part, including null, picks the
        // internal one; e.g. EXTERNAL with externalShear 12.5 and internalShear 8 gives 12.5,
        // while INTERNAL gives 8.
        return this.dimensioningPart == DimensioningPart.EXTERNAL ? this.externalShear : this.internalShear;
    }

    public double getWholeShear() {
        return this.wholeShear;
    }

    public Sequence<DiagramValue> getExternalDiagramValues() {
        // Callers get the list's cloneSequence result rather than the field itself; appending goes
        // through addExternalDiagramValue.
        return this.externalDiagramValues.cloneSequence();
    }

    public DiagramValue getExternalDiagramValue(int index) {
        // The index follows insertion order and runs from 0 to getExternalDiagramValueCount() - 1.
        return this.externalDiagramValues.get(index);
    }

    public int getExternalDiagramValueCount() {
        return this.externalDiagramValues.size();
    }

    public void addExternalDiagramValue(DiagramValue diagramValue) {
        // Appends at the end with no duplicate or null check, so the export writes entries in the
        // order they were added.
        this.externalDiagramValues.add(diagramValue);
    }

    public Sequence<DiagramValue> getInternalDiagramValues() {
        return this.internalDiagramValues.cloneSequence();
    }

    public DiagramValue getInternalDiagramValue(int index) {
        return this.internalDiagramValues.get(index);
    }

    public int getInternalDiagramValueCount() {
        return this.internalDiagramValues.size();
    }

    public void addInternalDiagramValue(DiagramValue diagramValue) {
        this.internalDiagramValues.add(diagramValue);
    }

    public Sequence<DiagramValue> getWholeDiagramValues() {
        return this.wholeDiagramValues.cloneSequence();
    }

    public DiagramValue getWholeDiagramValue(int index) {
        return this.wholeDiagramValues.get(index);
    }

    public int getWholeDiagramValueCount() {
        return this.wholeDiagramValues.size();
    }

    public void addWholeDiagramValue(DiagramValue diagramValue) {
        this.wholeDiagramValues.add(diagramValue);
    }

    // XMLExportable methods

    public SmartElement exportToXML(String fieldName) {
        SmartElement result = new DefaultSmartElement(fieldName);
        // The type attribute carries the simple class name, the same key this file's importer uses
        // to pick the importer for each diagram value child.
        result.setAttribute2("type", this.getClass().getSimpleName());
        result.setAttribute2("point", this.point);
        result.setAttribute2("dimensioningPart", this.dimensioningPart);
        result.setAttribute2("limitingFailureMode", this.limitingFailureMode);
        result.setAttribute2("externalShear", this.externalShear);
        result.setAttribute2("internalShear", this.internalShear);
        result.setAttribute2("wholeShear", this.wholeShear);
        // Each diagram value becomes a child named after its list, which keeps the three lists
        // apart when reading back; order within each list is preserved.
        for (DiagramValue diagramValue : this.externalDiagramValues) {
            result.addContent2(diagramValue, "externalDiagramValue");
        }
        for (DiagramValue diagramValue : this.internalDiagramValues) {
            result.addContent2(diagramValue, "internalDiagramValue");
        }
        for (DiagramValue diagramValue : this.wholeDiagramValues) {
            result.addContent2(diagramValue, "wholeDiagramValue");
        }
        return result;
    }

    // Inkeeper methods

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Any change to this value asks for the result files of every situation to be removed,
        // whatever the modification; the four clearing checks below answer false.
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

    // Inner public classes

    public static class StandardShearValueImporter implements XMLImporter<StandardShearValue> {

        public StandardShearValue importFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // Two attributes have fallbacks for elements that lack them: limitingFailureMode
            // becomes LIMITED_BY_THE_SOIL and wholeShear becomes NaN. The other attributes carry
            // no fallback.
            StandardShearValue result = new StandardShearValue(
                    (NailShearProfile)referenceContainer.getReference("nailShearProfile"),
                    smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "point"),
                    smartElement.getAttributeValue2(DimensioningPart.class, "dimensioningPart"),
                    smartElement.getAttributeValue2(LimitingFailureMode.class, "limitingFailureMode", LimitingFailureMode.LIMITED_BY_THE_SOIL),  // To initialize ShearValue limiting failure mode to LIMITED_BY_THE_SOIL when missing, as ShearDecoder does for results without it
                    smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "externalShear"),
                    smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "internalShear"),
                    smartElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wholeShear", Double.NaN)  // To initialize wholeShear to NaN when missing
            );
            // The new value is registered before its children are imported, so it is already in
            // the container handed to each diagram value importer.
            referenceContainer.addReference("shearValue", result);

            Iterable<SmartElement> externalDiagramValueSmartElements = smartElement.getChildren2("externalDiagramValue");
            for (SmartElement externalDiagramValueSmartElement : externalDiagramValueSmartElements) {
                String externalDiagramValueType = externalDiagramValueSmartElement.getAttributeValue2("type");
                // Dispatch is by the child's type attribute. A null result means no importer
                // matched, and the child is then dropped with a warning instead of aborting the
                // whole import.
                DiagramValue diagramValue = AutomaticXMLImporter.instance(DiagramValue.class).importFromXML(externalDiagramValueType, externalDiagramValueSmartElement, referenceContainer);
                if (diagramValue != null) {
                    // The nested importer writes the private list directly instead of going
                    // through addExternalDiagramValue.
                    result.externalDiagramValues.add(diagramValue);
                } else {
                    Common.getLogger().warn("Unknown type of external diagram value found (" + externalDiagramValueType + ")");
                }
            }

            Iterable<SmartElement> internalDiagramValueSmartElements = smartElement.getChildren2("internalDiagramValue");
            // Same dispatch-and-skip pattern as the external list, filling the internal list from
            // "internalDiagramValue" children in document order.
            for (SmartElement internalDiagramValueSmartElement : internalDiagramValueSmartElements) {
                String internalDiagramValueType = internalDiagramValueSmartElement.getAttributeValue2("type");
                DiagramValue diagramValue = AutomaticXMLImporter.instance(DiagramValue.class).importFromXML(internalDiagramValueType, internalDiagramValueSmartElement, referenceContainer);
                if (diagramValue != null) {
                    result.internalDiagramValues.add(diagramValue);
                } else {
                    Common.getLogger().warn("Unknown type of internal diagram value found (" + internalDiagramValueType + ")");
                }
            }

            Iterable<SmartElement> wholeDiagramValueSmartElements = smartElement.getChildren2("wholeDiagramValue");
            // Same pattern again for the "wholeDiagramValue" children. Unknown types are skipped
            // here too, so the whole list can end up shorter than the exported one.
            for (SmartElement wholeDiagramValueSmartElement : wholeDiagramValueSmartElements) {
                String wholeDiagramValueType = wholeDiagramValueSmartElement.getAttributeValue2("type");
                DiagramValue diagramValue = AutomaticXMLImporter.instance(DiagramValue.class).importFromXML(wholeDiagramValueType, wholeDiagramValueSmartElement, referenceContainer);
                if (diagramValue != null) {
                    result.wholeDiagramValues.add(diagramValue);
                } else {
                    Common.getLogger().warn("Unknown type of whole diagram value found (" + wholeDiagramValueType + ")");
                }
            }
            return result;
        }
    }
}
