/*
 * Represents one triangle of a stage's mesh as three node references, each with an x and y flow
 * value. Setting a single node or flow marks the stage modified only on a real change, while
 * setFlowX and setFlowY write three values at once without notifying. Nodes may be null, and the
 * controls report null nodes and nodes that are not distinct. Export stores each node as its index
 * in the stage's mesh-node sequence. The importer maps an index back through stage.getMeshNode,
 * reads -1 as null and falls back to point1..point3 attributes when the node attributes are
 * absent. Changing a triangle invalidates results only for situations on its own stage.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.MeshTriangleNotDistinctNodesError;
import evrilio.talren.business.control.MeshTriangleNullNode1Error;
import evrilio.talren.business.control.MeshTriangleNullNode2Error;
import evrilio.talren.business.control.MeshTriangleNullNode3Error;
import evrilio.talren.business.modification.Modification;

/**
 * This class represents a triangle of a mesh.
 *
 */
public class StandardMeshTriangle implements MeshTriangle, XMLExportable<StandardMeshTriangle, StandardMeshTriangle.StandardMeshTriangleImporter> {

    ///////////////////////////////////////////////////////////////////////
    // Fields ///////////////////////////////////////////////////////////

    /**
     * The stage.
     */
    private final Stage stage;

    /**
     * The first node.
     */
    private MeshNode node1;

    /**
     * The second node.
     */
    private MeshNode node2;

    /**
     * The third node.
     */
    private MeshNode node3;

    /**
     * The flow x at first node.
     */
    private double node1FlowX;

    /**
     * The flow y at first node.
     */
    private double node1FlowY;

    /**
     * The flow x at second node.
     */
    private double node2FlowX;

    /**
     * The flow y at second node.
     */
    private double node2FlowY;

    /**
     * The flow x at third node.
     */
    private double node3FlowX;

    /**
     * The flow y at third node.
     */
    private double node3FlowY;

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Constructors ///////////////////////////////////////////////////////

    /**
     * A constructor.
     *
     * @param stage The stage.
     * @param node1 The first node.
     * @param node2 The second node.
     * @param node3 The third node.
     */
    public StandardMeshTriangle(Stage stage, MeshNode node1, MeshNode node2, MeshNode node3) {
        // The nodes are not checked here, so a triangle can be built with null or repeated nodes.
        // Such cases are reported later by getControls.
        this.stage = stage;
        this.node1 = node1;
        this.node2 = node2;
        this.node3 = node3;
        // Every flow value starts at zero until a setter or the importer writes it.
        this.node3FlowY = 0.0;
        this.node3FlowX = 0.0;
        this.node2FlowY = 0.0;
        this.node2FlowX = 0.0;
        this.node1FlowY = 0.0;
        this.node1FlowX = 0.0;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Business methods ///////////////////////////////////////////////////

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public MeshNode getNode1() {
        return node1;
    }

    @Override
    public void setNode1(MeshNode node1) {
        // Notifies only on a real change: null to a node, a node to null, or two non-null nodes
        // that are not equal. Replacing null with null, or a node with an equal node, marks
        // nothing. The comparison uses equals, not identity.
        if ((this.node1 == null && node1 != null) || (this.node1 != null && node1 == null) || (this.node1 != null && node1 != null && !this.node1.equals(node1)))
            stage.setAsModified(this, null);
        this.node1 = node1;
    }

    @Override
    public MeshNode getNode2() {
        return node2;
    }

    @Override
    public void setNode2(MeshNode node2) {
        // Same three-case change test as setNode1, applied to the second node.
        if ((this.node2 == null && node2 != null) || (this.node2 != null && node2 == null) || (this.node2 != null && node2 != null && !this.node2.equals(node2)))
            stage.setAsModified(this, null);
        this.node2 = node2;
    }

    @Override
    public MeshNode getNode3() {
        return node3;
    }

    @Override
    public void setNode3(MeshNode node3) {
        // Same three-case change test as setNode1, applied to the third node.
        if ((this.node3 == null && node3 != null) || (this.node3 != null && node3 == null) || (this.node3 != null && node3 != null && !this.node3.equals(node3)))
            stage.setAsModified(this, null);
        this.node3 = node3;
    }

    @Override
    public double getNode1FlowX() {
        return node1FlowX;
    }

    @Override
    public void setNode1FlowX(double node1FlowX) {
        // Exact double comparison decides the notification, so 0.0 replaced by 0.0 is silent.
        if (this.node1FlowX != node1FlowX) stage.setAsModified(this, null);
        this.node1FlowX = node1FlowX;
    }

    @Override
    public double getNode1FlowY() {
        return node1FlowY;
    }

    @Override
    public void setNode1FlowY(double node1FlowY) {
        if (this.node1FlowY != node1FlowY) stage.setAsModified(this, null);
        this.node1FlowY = node1FlowY;
    }

    @Override
    public double getNode2FlowX() {
        return node2FlowX;
    }

    @Override
    public void setNode2FlowX(double node2FlowX) {
        if (this.node2FlowX != node2FlowX) stage.setAsModified(this, null);
        this.node2FlowX = node2FlowX;
    }

    @Override
    public double getNode2FlowY() {
        return node2FlowY;
    }

    @Override
    public void setNode2FlowY(double node2FlowY) {
        if (this.node2FlowY != node2FlowY) stage.setAsModified(this, null);
        this.node2FlowY = node2FlowY;
    }

    @Override
    public double getNode3FlowX() {
        return node3FlowX;
    }

    @Override
    public void setNode3FlowX(double node3FlowX) {
        if (this.node3FlowX != node3FlowX) stage.setAsModified(this, null);
        this.node3FlowX = node3FlowX;
    }

    @Override
    public double getNode3FlowY() {
        return node3FlowY;
    }

    @Override
    public void setNode3FlowY(double node3FlowY) {
        if (this.node3FlowY != node3FlowY) stage.setAsModified(this, null);
        this.node3FlowY = node3FlowY;
    }

    @Override
    public void setFlowX(double node1FlowX, double node2FlowX, double node3FlowX) {
        // All three x flows are written together without calling stage.setAsModified, unlike the
        // single-value setters.
        this.node1FlowX = node1FlowX;
        this.node2FlowX = node2FlowX;
        this.node3FlowX = node3FlowX;
    }

    @Override
    public void setFlowY(double node1FlowY, double node2FlowY, double node3FlowY) {
        // Same as setFlowX for the y flows: nothing is notified.
        this.node1FlowY = node1FlowY;
        this.node2FlowY = node2FlowY;
        this.node3FlowY = node3FlowY;
    }

    @Override
    public String getName() {
        // The triangle's one-based position in its stage is followed by the stage name, so the
        // triangle at index 0 is numbered 1.
        return Resource.getLabel("triangle_maillage") + " " + (stage.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + stage.getName();
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("triangle_maillage");
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Three null-node checks and a distinctness check are added, and the same set is returned.
        controlSet.addControl(new MeshTriangleNullNode1Error(this));
        controlSet.addControl(new MeshTriangleNullNode2Error(this));
        controlSet.addControl(new MeshTriangleNullNode3Error(this));
        controlSet.addControl(new MeshTriangleNotDistinctNodesError(this));
        return controlSet;
    }

    @Override
    public ReadOnlyProject getProject() {
        return stage.getProject();
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Stages are compared by identity, so only situations on this triangle's stage lose their
        // result files.
        return situation.getStage() == stage;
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
        return situation.getStage() == stage;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return situation.getStage() == stage;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// XML methods ////////////////////////////////////////////////////////

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", this.getClass().getSimpleName());

        // Nodes are saved as positions in this sequence, so the import must see the stage's nodes
        // in the same order for the indices to resolve to the same nodes.
        Sequence<MeshNode> meshNodes = stage.getMeshNodes();

        // The importer reads a stored -1 back as a null node.
        element.setAttribute2("node1", meshNodes.indexOf2(node1));
        element.setAttribute2("node2", meshNodes.indexOf2(node2));
        element.setAttribute2("node3", meshNodes.indexOf2(node3));

        // The six flow values are written as plain attributes, and the importer gives each a 0.0
        // default.
        element.setAttribute2("node1FlowX", this.node1FlowX);
        element.setAttribute2("node1FlowY", this.node1FlowY);
        element.setAttribute2("node2FlowX", this.node2FlowX);
        element.setAttribute2("node2FlowY", this.node2FlowY);
        element.setAttribute2("node3FlowX", this.node3FlowX);
        element.setAttribute2("node3FlowY", this.node3FlowY);
        return element;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Importer ///////////////////////////////////////////////////////////

    /**
     * An importer for the XML format of StandardMeshTriangle.
     */
    public static class StandardMeshTriangleImporter implements XMLImporter<StandardMeshTriangle> {
        @Override
        public StandardMeshTriangle importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The stage from the reference container supplies both the owner and the nodes the
            // indices refer to.
            Stage stage = referenceContainer.getReference("stage");
            MeshNode node1;
            // The "node1" attribute takes precedence, and "point1" is read only when it is absent.
            // For example, node1="4" resolves through stage.getMeshNode(4), while node1="-1"
            // yields null.
            if (element.attributeExists2("node1")) {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node1") == -1) node1 = null;
                else node1 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node1"));
            } else {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1") == -1) node1 = null;
                else node1 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point1"));
            }

            MeshNode node2;
            // Same lookup order for the second node: "node2" first, then "point2", with -1 meaning
            // null.
            if (element.attributeExists2("node2")) {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node2") == -1) node2 = null;
                else node2 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node2"));
            } else {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2") == -1) node2 = null;
                else node2 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point2"));
            }

            MeshNode node3;
            // Same lookup order for the third node: "node3" first, then "point3", with -1 meaning
            // null.
            if (element.attributeExists2("node3")) {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node3") == -1) node3 = null;
                else node3 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "node3"));
            } else {
                if (element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point3") == -1) node3 = null;
                else node3 = stage.getMeshNode(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "point3"));
            }

            // The constructor is followed by direct field writes, not setters, so importing never
            // marks the stage modified.
            StandardMeshTriangle meshTriangle = new StandardMeshTriangle(stage, node1, node2, node3);
            // Any missing flow attribute becomes 0.0, matching the constructor's defaults.
            meshTriangle.node1FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowX", 0.0);
            meshTriangle.node1FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node1FlowY", 0.0);
            meshTriangle.node2FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowX", 0.0);
            meshTriangle.node2FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node2FlowY", 0.0);
            meshTriangle.node3FlowX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowX", 0.0);
            meshTriangle.node3FlowY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "node3FlowY", 0.0);
            return meshTriangle;
        }
    }
}
