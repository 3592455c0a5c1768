/*
 * Holds a named load group that belongs to a fixed project and carries a serial used to identify
 * it in XML. Its name can change, and the project is marked modified only when the new name
 * differs. The invalidation queries say that changing a group clears combinations and wall earth
 * pressure diagrams in any situation, but never result files, shear values or the calculated
 * interstitial pressure mesh. The signature stays valid while some load in the given project still
 * lists this exact instance. Export writes type, name and serial, and the nested importer rebuilds
 * a group from those attributes with the project taken from the reference container.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.modification.Modification;

/**
 * This class represents a load group.
 *
 */
public class StandardLoadGroup implements LoadGroup, XMLExportable<StandardLoadGroup, StandardLoadGroup.StandardLoadGroupImporter> {

    ///////////////////////////////////////////////////////////////////////
    // Fields ///////////////////////////////////////////////////////////

    /**
     * The project.
     */
    private final Project project;

    /**
     * The serial
     */
    private final String serial;

    /**
     * The name
     */
    private String name;

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Constructors ///////////////////////////////////////////////////////

    /**
     * A constructor by default (serial is auto-generated).
     *
     * @param project The project.
     * @param name    The name.
     */
    public StandardLoadGroup(Project project, String name) {
        this.project = project;
        // The serial is generated here, before the name check, so a null name still throws
        // IllegalArgumentException and no group is built.
        this.serial = SerialGenerator.generateSerial();
        // Keeping the name non-null is what lets setName call this.name.equals without its own
        // null check.
        if (name == null) throw new IllegalArgumentException("Name must be not null");
        this.name = name;
    }

    /**
     * A constructor.
     *
     * @param project The project.
     * @param serial  The serial.
     * @param name    The name.
     */
    public StandardLoadGroup(Project project, String serial, String name) {
        this.project = project;
        // Unlike the name, the serial is stored as given with no check, so a caller can pass any
        // value, including null.
        this.serial = serial;
        if (name == null) throw new IllegalArgumentException("Name must be not null");
        this.name = name;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Business methods ///////////////////////////////////////////////////

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        if (name == null) throw new IllegalArgumentException("Name must be not null");
        // The old name is compared before it is overwritten; this order is needed to detect a
        // change. Renaming "A" to "A" marks nothing, while "A" to "B" calls
        // project.setAsModified(this, null).
        if( !this.name.equals(name)) project.setAsModified(this, null);
        this.name = name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("groupe_surcharges");
    }

    @Override
    public String getActivableName() {
        return getName();
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return false;
    }

    /**
     * Returns true whatever the situation or modification, so any change to the group clears
     * combinations everywhere.
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public LoadSignature getSignature() {
        return this;
    }

    @Override
    public boolean isSignatureValid(ReadOnlyProject project) {
        // The parameter shadows the project field, so the loads scanned are those of the argument.
        // Every load's group sequence is flattened, and the result is true only if this exact
        // instance (by identity, not equals) appears. If no load lists the group, or the project
        // has no loads, the result is false.
        return project.getLoads().stream()
                .map(ReadOnlyLoad::getGroups)
                .flatMap(Sequence::stream)
                .distinct()
                .anyMatch(loadGroup -> loadGroup == this);
    }

    @Override
    public void identify(SmartElement element) {
        // The reference written into the element is the serial under the "group" attribute, not
        // the name, so renaming does not break it.
        element.setAttribute2("group", serial);
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// XML methods ////////////////////////////////////////////////////////

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The "type" attribute holds the runtime simple class name, so a subclass would export its
        // own name here.
        element.setAttribute2("type", this.getClass().getSimpleName());
        element.setAttribute2("name", this.name);
        element.setAttribute2("serial", this.serial);
        return element;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Importer ///////////////////////////////////////////////////////////

    public static class StandardLoadGroupImporter implements XMLImporter<StandardLoadGroup> {

        @Override
        public StandardLoadGroup importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // A missing "serial" attribute falls back to a newly generated serial, so the imported
            // group still gets an identifier.
            String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
            // The project is looked up under the key "project". If the name attribute comes back
            // null, the constructor throws IllegalArgumentException.
            return new StandardLoadGroup(referenceContainer.getReference("project"), serial, element.getAttributeValue2("name"));
        }
    }

}
