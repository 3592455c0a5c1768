/*
 * Links one situation to an optional soil layer and a condition type that marks passage through
 * that layer as imposed or refused. Setters report a change to the owning situation through
 * setAsModified before storing the new value, and only when the value differs by reference. The
 * XML form stores the layer as its index in the project's soil layer list. The importer turns that
 * index back into the layer through the situation taken from the reference container, so the
 * project's layers must already exist when conditions are loaded.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SoilLayerConditionDefinedInformation;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;
import evrilio.talren.business.modification.Modification;

public class StandardSoilLayerCondition implements SoilLayerCondition, XMLExportable<StandardSoilLayerCondition, StandardSoilLayerCondition.StandardSoilLayerConditionImporter> {

    private final Situation situation;

    private SoilLayer soilLayer;

    private SoilLayerConditionType soilLayerConditionType;

    // Special constructor
    public StandardSoilLayerCondition(Situation situation) {
        this.situation = situation;
        this.soilLayer = null;
        this.soilLayerConditionType = SoilLayerConditionType.IMPOSED_PASSAGE;
    }

    public StandardSoilLayerCondition(Situation situation, SoilLayer soilLayer, SoilLayerConditionType soilLayerConditionType) {
        this.situation = situation;
        this.soilLayer = soilLayer;
        if (soilLayerConditionType == null) {
            throw new IllegalArgumentException("Soil layer condition type must be not null");
        } else {
            this.soilLayerConditionType = soilLayerConditionType;
        }
    }

    // SoilLayerCondition methods

    public Situation getSituation() {
        return this.situation;
    }

    public SoilLayer getSoilLayer() {
        return this.soilLayer;
    }

    public void setSoilLayer(SoilLayer soilLayer) {
        if (this.soilLayer != soilLayer) {
            // Notification comes before assignment and only on a reference change, so assigning
            // the same layer again leaves the situation unmarked.
            this.situation.setAsModified(this, null);
        }
        this.soilLayer = soilLayer;
    }

    public SoilLayerConditionType getSoilLayerConditionType() {
        return this.soilLayerConditionType;
    }

    public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType) {
        // Null is rejected here just as in the full constructor, so a setter call never leaves the
        // type null.
        if (soilLayerConditionType == null) {
            throw new IllegalArgumentException("Soil layer condition type must be not null");
        } else {
            if (this.soilLayerConditionType != soilLayerConditionType) {
                this.situation.setAsModified(this, null);
            }
            this.soilLayerConditionType = soilLayerConditionType;
        }
    }

    public SoilLayerCondition cloneSoilLayerCondition(Situation newSituation) {
        // The copy shares the same SoilLayer object and type but belongs to newSituation; no
        // modification is reported for it.
        return new StandardSoilLayerCondition(newSituation, this.soilLayer, this.soilLayerConditionType);
    }

    // EvrilioObject methods

    public String getName() {
        // Numbering is 1-based from the condition's position in its situation, so indexOf
        // returning 0 gives condition 1.
        return Resource.getLabel("condition") + " " + (1 + this.situation.indexOf(this)) + " " + Resource.getLabel("de") + " " + this.situation.getName();
    }

    // Militant methods

    public String getClassName() {
        return Resource.getLabel("condition_passage2");
    }

    public ControlSet getControls(ControlSet controlSet) {
        // Both controls are added for every condition, whether or not a layer is set.
        controlSet.addControl(new SoilLayerConditionNullSoilLayerError(this));
        controlSet.addControl(new SoilLayerConditionDefinedInformation(this));
        return controlSet;
    }

    public ReadOnlyProject getProject() {
        return this.situation.getStage().getProject();
    }

    // Inkeeper methods

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Only the owning situation loses its result files; every other situation keeps its own.
        return situation == this.situation;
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
        // technicalSupport is a readable French summary, written as "null" when there is no layer;
        // the importer below never reads it.
        result.setAttribute2("technicalSupport", this.soilLayer == null ? "null" : "«" + this.soilLayer.getName() + "» est "  + (this.soilLayerConditionType == SoilLayerConditionType.IMPOSED_PASSAGE ? "imposé" : "refusé"));
        // The layer is stored by its position in the project's soil layer list, and the importer
        // resolves it back with getSoilLayer.
        result.setAttribute2("soilLayer", this.situation.getStage().getProject().getSoilLayers().indexOf2(this.soilLayer));
        result.setAttribute2("soilLayerConditionType", this.soilLayerConditionType);
        return result;
    }

    // Object methods

    public boolean equals(Object obj) {
        // Equality uses reference identity for situation, type and layer, so two conditions are
        // equal only when all three are the same objects; a null layer equals only a null layer.
        if (!(obj instanceof StandardSoilLayerCondition)) {
            return false;
        }
        StandardSoilLayerCondition soilLayerCondition = (StandardSoilLayerCondition)obj;
        if (this.situation != soilLayerCondition.getSituation()) {
            return false;
        }
        if (this.soilLayerConditionType != soilLayerCondition.soilLayerConditionType) {
            return false;
        }
        return this.soilLayer == soilLayerCondition.soilLayer;
    }

    // Inner public classes

    public static class StandardSoilLayerConditionImporter implements XMLImporter<StandardSoilLayerCondition> {

        public StandardSoilLayerCondition importFromXML(SmartElement smartElement, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The situation must already be registered under "situation" in the container, because
            // both the owner and the layer lookup depend on it.
            Situation situation = (Situation)referenceContainer.getReference("situation");
            StandardSoilLayerCondition result = new StandardSoilLayerCondition(situation);
            int alternativeProgressiveIndex = smartElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");  // To store the number of the referenced soil layer
            // Any negative index leaves the layer null, the state set by the special constructor.
            if (alternativeProgressiveIndex > -1) {
                // Fields are assigned directly, so loading triggers no setAsModified on the
                // situation.
                result.soilLayer = situation.getStage().getProject().getSoilLayer(alternativeProgressiveIndex);
            }
            result.soilLayerConditionType = smartElement.getAttributeValue2(SoilLayerConditionType.class, "soilLayerConditionType");
            return result;
        }
    }
}
