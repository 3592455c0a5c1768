/*
 * Models one x/y point of an interstitial pressure profile, taking its coordinates and change
 * handling from AbstractPoint. It names its owning profile as the object to notify, and its
 * display name is built from its position in that profile's list. Its selection area is a round
 * zone whose tolerance is the project snap step divided by the zoom factor, the same formula the
 * profile uses for its segments. It is exported as x and y attributes, and the importer takes the
 * owner from the reference container and truncates the coordinates to the precision of the
 * three-decimal formatter.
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
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardInterstitialPressureRangePoint extends AbstractPoint
    implements InterstitialPressureRangePoint, XMLExportable<StandardInterstitialPressureRangePoint, StandardInterstitialPressureRangePoint.StandardInterstitialPressureRangePointImporter> {

    /**
     * Fixed owner; cloning builds a new point for another profile rather than moving this one.
     */
    private final InterstitialPressureProfile interstitialPressureProfile;
    
    /**
     * Constructor.
     * @param interstitialPressureProfile the interstitial pressure profile 
     */
    public StandardInterstitialPressureRangePoint(InterstitialPressureProfile interstitialPressureProfile) {
        // Coordinates are left to AbstractPoint's no-argument constructor; the importer fills them
        // in afterwards.
        this.interstitialPressureProfile = interstitialPressureProfile;
    }
    
    /**
     * Constructor.
     * @param interstitialPressureProfile the interstitial pressure profile
     * @param x x coordinate
     * @param y y coordinate
     */
    public StandardInterstitialPressureRangePoint(InterstitialPressureProfile interstitialPressureProfile, double x, double y) {
        super(x, y);
        this.interstitialPressureProfile = interstitialPressureProfile;
    }
    
    public InterstitialPressureProfile getInterstitialPressureProfile() {
        return interstitialPressureProfile;
    }

    public void setLocation(Vertex vertex) {
        // Copies only the vertex's current x and y; the vertex itself is not kept.
        setLocation(vertex.getX(), vertex.getY());
    }   

    @Override
    protected Modifiable getModifiableToNotify() {
        // When the owner is a StandardInterstitialPressureProfile, its setAsModified forwards to
        // its stage.
        return interstitialPressureProfile;
    }   

    public InterstitialPressureRangePoint cloneInterstitialPressureRangePoint(InterstitialPressureProfile newInterstitialPressureProfile) {
        // Only the coordinates are copied; the new point is not added to the new profile, so the
        // caller must add it, as cloneInterstitialPressureProfile does.
        return new StandardInterstitialPressureRangePoint(newInterstitialPressureProfile, x, y);
    }

    public String getName() {
        // Uses indexOf plus one, so the third point of profile P reads as the point label, then 3,
        // then the word label, then P.
        return Resource.getLabel("point_diagramme_pression_eau") + " " +
            (interstitialPressureProfile.indexOf(this)+1) + " " +
            Resource.getLabel("de") + " " + interstitialPressureProfile.getName();
    }

    public String getClassName() {
        return Resource.getLabel("point_diagramme_pression_eau");
    }

    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // A zero-size box at the point itself, which the profile unions into its own bounds.
        return new DefaultGraphicalBounds(x, x, y, y);
    }  

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Uses the same snap-step-over-zoom tolerance as the profile's segments, so the profile
        // can subtract exactly this zone from them.
        return new RoundSelectionBounds(new Point2D.Double(x, y),
                interstitialPressureProfile.getStage().getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor()
        );
    }

    public String getPaintName() {
        // Shown with two decimals, while imported coordinates keep three.
        return "(x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_00) + " y=" + Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
    }

    public ControlSet getControls(ControlSet controlSet) {
        return controlSet;
    }

    public ReadOnlyProject getProject() {
        return interstitialPressureProfile.getStage().getProject();
    }

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return false;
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
    
    public Point2D getPoint2D() {
        // Returns the point itself rather than a copy, so changing the returned object moves this
        // point.
        return this;
    }

    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The type attribute lets the profile importer choose this importer when reading the file.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("x", x);
        element.setAttribute2("y", y);
        return element;
    }
    

    public static class StandardInterstitialPressureRangePointImporter
    implements XMLImporter<StandardInterstitialPressureRangePoint> {
    
        public StandardInterstitialPressureRangePoint importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // Requires the profile importer to have registered the owner under the key
            // interstitialPressureProfile beforehand.
            StandardInterstitialPressureRangePoint interstitialPressureRangePoint = new StandardInterstitialPressureRangePoint(
                    (InterstitialPressureProfile) referenceContainer.getReference("interstitialPressureProfile"));
            // Fields are assigned directly after truncation, so loading sends no modification
            // notice.
            interstitialPressureRangePoint.x = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), GUIFactory.DECIMAL_FORMATTER_000);
            interstitialPressureRangePoint.y = Tools.truncateValue(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"), GUIFactory.DECIMAL_FORMATTER_000);
            return interstitialPressureRangePoint;
        }
    } 

}
