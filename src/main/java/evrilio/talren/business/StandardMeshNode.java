/*
 * Represents one node of a stage's mesh. It is a point whose x and y come from AbstractPoint, and
 * it also keeps a separate "complete" coordinate pair plus pressure and potential values. Every
 * setLocation overload resets the complete coordinates to the new location, while the
 * seven-argument constructor and the importer can set them apart from x and y. Single-value
 * pressure and potential changes notify the stage, and getModifiableToNotify makes the stage the
 * target of inherited notifications. Changing the node invalidates result files, combinations and
 * wall earth pressure diagrams only for situations on the same stage. XML export writes all six
 * numbers, and the importer truncates x and y but not the complete coordinates.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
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
import evrilio.talren.business.control.MeshNodeXOutsideXMaxError;
import evrilio.talren.business.control.MeshNodeXOutsideXMinError;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * This class represents a node of a mesh.
 *
 */
public class StandardMeshNode extends AbstractPoint implements MeshNode, XMLExportable<StandardMeshNode, StandardMeshNode.StandardMeshNodeImporter> {

    ///////////////////////////////////////////////////////////////////////
    // Fields ///////////////////////////////////////////////////////////

    /**
     * The stage.
     */
    private final Stage stage;

    /**
     * The complete x coord.
     */
    private double completeX;

    /**
     * The complete y coord.
     */
    private double completeY;

    /**
     * The pressure.
     */
    private double pressure;

    /**
     * The potential.
     */
    private double potential;

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Constructors ///////////////////////////////////////////////////////

    /**
     * A constructor.
     *
     * @param stage The stage.
     */
    public StandardMeshNode(Stage stage) {
        this.stage = stage;
        // The location is left to AbstractPoint's no-argument constructor. The importer uses this
        // constructor and then overwrites every field itself.
        completeX = 0.0;
        completeY = 0.0;
        pressure = 0.0;
        potential = 0.0;
    }

    /**
     * A constructor.
     *
     * @param stage    The stage.
     * @param x        The x coord.
     * @param y        The y coord.
     * @param pressure The pressure.
     * @param potential The potential.
     */
    public StandardMeshNode(Stage stage, double x, double y, double pressure, double potential) {
        super(x, y);
        this.stage = stage;
        // Here the complete coordinates start equal to the location.
        completeX = x;
        completeY = y;
        this.pressure = pressure;
        this.potential = potential;
    }

    /**
     * A constructor.
     *
     * @param stage     The stage.
     * @param x         The x coord.
     * @param y         The y coord.
     * @param completeX The complete x coord.
     * @param completeY The complete y coord.
     * @param pressure  The pressure.
     * @param potential The potential.
     */
    public StandardMeshNode(Stage stage, double x, double y, double completeX, double completeY, double pressure, double potential) {
        super(x, y);
        this.stage = stage;
        // This is the only constructor that lets the complete coordinates differ from x and y.
        this.completeX = completeX;
        this.completeY = completeY;
        this.pressure = pressure;
        this.potential = potential;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Business methods ///////////////////////////////////////////////////

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public void setLocation(Vertex vertex) {
        // Delegates to the double overload, so the complete coordinates follow the vertex too.
        setLocation(vertex.getX(), vertex.getY());
    }

    @Override
    public void setLocation(double x, double y) {
        // AbstractPoint moves the point first, and then the complete coordinates are overwritten.
        // Any distinct complete values are lost: a node at (1, 2) with complete (1.0004, 2.0004)
        // moved to (3, 4) ends with complete (3, 4).
        super.setLocation(x, y);

        completeX = x;
        completeY = y;
    }

    @Override
    public void setLocation(Point2D p) {
        // The Point2D overload also resets the complete coordinates, taking them from p rather
        // than from the updated fields.
        super.setLocation(p);

        completeX = p.getX();
        completeY = p.getY();
    }

    @Override
    protected Modifiable getModifiableToNotify() {
        // Changes signalled by AbstractPoint go to the owning stage rather than to the project
        // directly.
        return stage;
    }

    @Override
    public double getCompleteX() {
        return completeX;
    }

    @Override
    public double getCompleteY() {
        return completeY;
    }

    @Override
    public double getPressure() {
        return pressure;
    }

    @Override
    public void setPressure(double pressure) {
        // The stage is marked modified only when the value really changes, and the check must come
        // before the assignment. Because != is used on doubles, setting NaN over NaN still counts
        // as a change.
        if (this.pressure != pressure) stage.setAsModified(this, null);
        this.pressure = pressure;
    }

    @Override
    public double getPotential() {
        return potential;
    }

    @Override
    public void setPotential(double potential) {
        // Same rule as setPressure: compare first, notify the stage on a difference, then store.
        if (this.potential != potential) stage.setAsModified(this, null);
        this.potential = potential;
    }

    @Override
    public void setPressureAndPotential(double pressure, double potential) {
        // Unlike setPressure and setPotential, this writes both values without calling
        // stage.setAsModified.
        this.pressure = pressure;
        this.potential = potential;
    }

    @Override
    public String getName() {
        // The position is stage.indexOf(this) plus one, so the node at index 2 is named with the
        // number 3, followed by a label and the stage name.
        return Resource.getLabel("point_maillage") + " " + (stage.indexOf(this) + 1) + " " + Resource.getLabel("de") + " " + stage.getName();
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("point_maillage");
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // The bounds have zero size, collapsed onto the node's location.
        return new DefaultGraphicalBounds(x, x, y, y);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // The pick radius is the project snap step divided by the zoom factor, so it shrinks in
        // model units as zoom grows. A step of 0.5 at zoom 2 gives a radius of 0.25.
        return new RoundSelectionBounds(getLocation(), stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        // The number shown here comes from the stage's mesh-node sequence via indexOf2, not from
        // stage.indexOf as in getName. Both are shifted to start at 1.
        return Resource.getLabel("noeud") + " " + (stage.getMeshNodes().indexOf2(this) + 1);
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // Two checks are registered, one against a lower x bound and one against an upper x bound,
        // and the same set is returned for chaining.
        controlSet.addControl(new MeshNodeXOutsideXMinError(this));
        controlSet.addControl(new MeshNodeXOutsideXMaxError(this));
        return controlSet;
    }

    @Override
    public ReadOnlyProject getProject() {
        return stage.getProject();
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Stages are compared by identity, so only situations on this node's own stage are
        // affected.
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

    @Override
    public Point2D getPoint2D() {
        // Returns the node itself, not a copy, so moving the returned point moves the node.
        return this;
    }

/*--------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// XML methods ////////////////////////////////////////////////////////

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", this.getClass().getSimpleName());
        // Coordinates are written raw, at full precision.
        element.setAttribute2("x", this.x);
        element.setAttribute2("y", this.y);
        element.setAttribute2("completeX", this.completeX);
        element.setAttribute2("completeY", this.completeY);
        element.setAttribute2("pressure", this.pressure);
        element.setAttribute2("potential", this.potential);
        return element;
    }

/*-------------------------------------------------------------------------------------------------------------------------*/

///////////////////////////////////////////////////////////////////////
// Importer ///////////////////////////////////////////////////////////

    /**
     * An importer for StandardMeshNode.
     */
    public static class StandardMeshNodeImporter implements XMLImporter<StandardMeshNode> {
        @Override
        public StandardMeshNode importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The stage comes from the reference container. The fields are then set directly,
            // which bypasses setLocation, so the complete coordinates are not reset and the stage
            // is not notified.
            StandardMeshNode meshNode = new StandardMeshNode(referenceContainer.getReference("stage"));
            // On import, x and y pass through Tools.truncateValue with the DECIMAL_FORMATTER_000
            // format.
            meshNode.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
            meshNode.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
            // A missing completeX falls back to the raw, untruncated "x" attribute. An older-style
            // node therefore keeps full precision in completeX while x itself is truncated.
            meshNode.completeX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "completeX", element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"));
            meshNode.completeY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "completeY", element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"));
            // Pressure has no default value, but a missing potential becomes 0.0.
            meshNode.pressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pressure");
            meshNode.potential = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "potential", 0.0D);
            return meshNode;
        }
    }

}
