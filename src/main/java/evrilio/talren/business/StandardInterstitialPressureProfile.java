/*
 * Holds a stage's named interstitial pressure profile: an ordered list of range points, an enabled
 * flag and a maximal step. Every mutator reports changes to the owning stage through
 * setAsModified, and points report through the profile's own setAsModified, which forwards to the
 * same stage. When enabled, the profile's graphical bounds are the union of its points. Its
 * selection area is the chain of segments between consecutive points, with each point's own area
 * cut out. The XML exporter writes attributes plus one child element per point. The nested
 * importer rebuilds the profile, registering it as a reference before it reads the children so
 * that point importers can find their owner.
 */
package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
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
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Represents an interstitial pressure profile in the soil.
 * 
 */
public class StandardInterstitialPressureProfile implements
        InterstitialPressureProfile, XMLExportable<StandardInterstitialPressureProfile, StandardInterstitialPressureProfile.StandardInterstitialPressureProfileImporter> {
    
    /**
     * Owning stage, fixed for the life of the profile; it receives every modification notice and
     * supplies the project whose snap step sizes the selection tolerance.
     */
    private final Stage stage;
    private String name;
    private boolean enabled;
    
    /**
     * Order is meaningful: selection segments join neighbouring entries, and a point's displayed
     * number is its index plus one.
     */
    private final List2<InterstitialPressureRangePoint> interstitialPressureRangePoints;
    /**
     * Starts at 1 and is stored as given, with no range check in the setter.
     */
    private double maximalStep;
    
    /**
     * Constructor.
     * @param stage the stage
     * @param name the name
     */
    public StandardInterstitialPressureProfile(Stage stage, String name) {
        this.stage = stage;
        // Only the name is validated here; the stage is stored as passed.
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        this.name = name;
        // A new profile is enabled and empty, with a maximal step of 1.
        enabled = true;
        interstitialPressureRangePoints = new SmartList<InterstitialPressureRangePoint>();
        maximalStep = 1d;
    }

    public Stage getStage() {
        return stage;
    }
    
    public String getName() {
        return name;
    }

    public String getClassName() {
        return Resource.getLabel("diagramme_pression_eau");
    }

    public void setName(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        // Compared with equals, so assigning the same text again sends no notice; the notice goes
        // out before the field changes.
        if (!this.name.equals(name))
            stage.setAsModified(this, null);
        this.name = name;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled)
            stage.setAsModified(this, null);
        this.enabled = enabled;
    }

    public InterstitialPressureRangePoint getInterstitialPressureRangePoint(int index) {
        return interstitialPressureRangePoints.get(index);
    }

    public Sequence<InterstitialPressureRangePoint> getInterstitialPressureRangePoints() {
        // Mutations should go through the add, remove and switch methods so that the stage is told
        // about them.
        return interstitialPressureRangePoints.cloneSequence();
    }

    public int getInterstitialPressureRangePointCount() {
        return interstitialPressureRangePoints.size();
    }

    public int indexOf(ReadOnlyInterstitialPressureRangePoint interstitialPressureRangePoint) {
        // Used by a range point to compute its 1-based number in its display name.
        return interstitialPressureRangePoints.indexOf(interstitialPressureRangePoint);
    }

    public void addInterstitialPressureRangePoint(InterstitialPressureRangePoint interstitialPressureRangePoint) {
        // Appends by passing the current size as the insertion index.
        addInterstitialPressureRangePoint(interstitialPressureRangePoint, interstitialPressureRangePoints.size());
    }
    
    public void addInterstitialPressureRangePoint(InterstitialPressureRangePoint interstitialPressureRangePoint, int index) {
        if (interstitialPressureRangePoint == null)
            throw new IllegalArgumentException("Interstitial pressure range point must be not null");
        // The index goes straight to the list; the stage is notified only after the insertion
        // succeeds, so a failing insert sends no notice.
        interstitialPressureRangePoints.add(index, interstitialPressureRangePoint);
        stage.setAsModified(this, null);
    }

    public void switchInterstitialPressureRangePoints(InterstitialPressureRangePoint interstitialPressureRangePoint1,
            InterstitialPressureRangePoint interstitialPressureRangePoint2) {
        if (interstitialPressureRangePoint1 == null)
            throw new IllegalArgumentException("Interstitial pressure range point 1 must be not null");
        if (interstitialPressureRangePoint2 == null)
            throw new IllegalArgumentException("Interstitial pressure range point 2 must be not null");
        if (!interstitialPressureRangePoints.contains(interstitialPressureRangePoint1))
            throw new IllegalArgumentException("Interstitial pressure range point 1 is not contained by this interstitial pressure profile");
        if (!interstitialPressureRangePoints.contains(interstitialPressureRangePoint2))
            throw new IllegalArgumentException("Interstitial pressure range point 2 is not contained by this interstitial pressure profile");
        int interstitialPressureRangePoint1Index = interstitialPressureRangePoints.indexOf(interstitialPressureRangePoint1);
        int interstitialPressureRangePoint2Index = interstitialPressureRangePoints.indexOf(interstitialPressureRangePoint2);
        // Accepts only neighbours, in either order: indices 2 and 3 or 3 and 2 pass, while 2 and 4
        // throw.
        if (interstitialPressureRangePoint1Index+1 != interstitialPressureRangePoint2Index &&
            interstitialPressureRangePoint1Index != interstitialPressureRangePoint2Index+1)
            throw new IllegalArgumentException("Interstitial pressure range point 1 and Interstitial pressure range point 2 are not contiguous");
        // Removing point 2 and reinserting it at point 1's old index swaps them in both orders.
        // With p1 at 2 and p2 at 3, p2 lands at 2 and p1 shifts to 3. With p1 at 3 and p2 at 2, p1
        // shifts to 2 and p2 is inserted at 3.
        interstitialPressureRangePoints.add(interstitialPressureRangePoint1Index, interstitialPressureRangePoints.remove(interstitialPressureRangePoint2Index));
        stage.setAsModified(this, null);
    }

    public void removeInterstitialPressureRangePoint(int index) {
        // Notifies on every call, unlike the object overload below, which notifies only when
        // something was removed.
        interstitialPressureRangePoints.remove(index);
        stage.setAsModified(this, null);
    }

    public void removeInterstitialPressureRangePoint(InterstitialPressureRangePoint interstitialPressureRangePoint) {
        if (interstitialPressureRangePoint == null)
            throw new IllegalArgumentException("Interstitial pressure range point must be not null");
        // The boolean result of remove gates the notice, so removing an absent point changes
        // nothing and notifies no one.
        if (interstitialPressureRangePoints.remove(interstitialPressureRangePoint))
            stage.setAsModified(this, null);
    }

    public void removeInterstitialPressureRangePoints() {
        // Emptiness must be tested before clearing, because afterwards the list is always empty.
        if (!interstitialPressureRangePoints.isEmpty())
            stage.setAsModified(this, null);
        interstitialPressureRangePoints.clear();
    }

    public double getMaximalStep() {
        return maximalStep;
    }

    public void setMaximalStep(double maximalStep) {
        // Exact comparison: setting the current value again sends no notice.
        if (this.maximalStep != maximalStep)
            stage.setAsModified(this, null);
        this.maximalStep = maximalStep;
    }

    public InterstitialPressureProfile cloneInterstitialPressureProfile(Stage newStage) {
        // Passing through the constructor still enforces the non-null name.
        StandardInterstitialPressureProfile interstitialPressureProfile =
            new StandardInterstitialPressureProfile(newStage, name);
        // Fields are written directly rather than through setters, so building the copy sends no
        // notices to the new stage.
        interstitialPressureProfile.enabled = enabled;
        for (InterstitialPressureRangePoint interstitialPressureRangePoint: interstitialPressureRangePoints)
            interstitialPressureProfile.interstitialPressureRangePoints.add(
                    interstitialPressureRangePoint.cloneInterstitialPressureRangePoint(interstitialPressureProfile));
        interstitialPressureProfile.maximalStep = maximalStep;
        return interstitialPressureProfile;
    }

    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        GraphicalBounds graphicalBounds = new DefaultGraphicalBounds(true);
        // A disabled profile returns the freshly created bounds unchanged, adding nothing from its
        // points.
        if (enabled) {
            for (InterstitialPressureRangePoint interstitialPressureRangePoint: interstitialPressureRangePoints) 
                graphicalBounds.setAsUnionWith(interstitialPressureRangePoint.getGraphicalBounds(paintInfo));
        }
        return graphicalBounds;
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    	CompoundSelectionBounds selectionBounds = new CompoundSelectionBounds();
    	// A disabled profile yields an empty compound, so nothing of it can be selected.
    	if (!enabled) return selectionBounds;
        // Starting at 1 builds size minus one segments, so fewer than two points give none. The
        // width is snap step divided by zoom factor, for example 0.5 / 2 = 0.25, so the tolerance
        // narrows as the view zooms in.
        for (int i=1; i<interstitialPressureRangePoints.size(); i++) {
        	selectionBounds.add(new SegmentSelectionBounds(
        		interstitialPressureRangePoints.get(i-1).getPoint2D(),
        		interstitialPressureRangePoints.get(i).getPoint2D(),
                stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor()
        	));
        }
        // Each point's round area, sized with the same snap-step-over-zoom formula, is removed
        // from the segments, so a click right at a vertex is left to the point rather than the
        // segment.
        for (InterstitialPressureRangePoint interstitialPressureRangePoint: interstitialPressureRangePoints)
        	selectionBounds.substract(interstitialPressureRangePoint.getSelectionBounds(paintInfo));
        return selectionBounds;
    }

    public String getPaintName() {
        return getName();
    }

    public ControlSet getControls(ControlSet controlSet) {
        // Adds no controls; the set comes back as received.
        return controlSet;
    }
    
    public ReadOnlyProject getProject() {
        return stage.getProject();
    }

    public void setAsModified(ModificationSource source, Modification modification) {
        // Range points name this profile as the object to notify, so their changes reach the stage
        // through this forward.
        stage.setAsModified(source, modification);
    }

    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // Changing this profile or its points never asks for result files, shear values, the
        // calculated mesh, combinations or wall earth pressure diagrams to be cleared.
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

    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The type attribute carries the simple class name. Each point is written as a child named
        // interstitialPressureRangePoint, the same name the importer reads back.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.setAttribute2("enabled", enabled);
        for (InterstitialPressureRangePoint interstitialPressureRangePoint: interstitialPressureRangePoints)
            element.addContent2(interstitialPressureRangePoint, "interstitialPressureRangePoint");
        element.setAttribute2("maximalStep", maximalStep);
        return element;
    }
    
    public static class StandardInterstitialPressureProfileImporter implements XMLImporter<StandardInterstitialPressureProfile> {

        public StandardInterstitialPressureProfile importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // The caller must have registered the stage under the key stage; the name still passes
            // the constructor's null check.
            StandardInterstitialPressureProfile interstitialPressureProfile = new StandardInterstitialPressureProfile(
                    (Stage) referenceContainer.getReference("stage"), element.getAttributeValue2("name"));
            interstitialPressureProfile.enabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled");
            // Must come before the children are read, because the point importer fetches its owner
            // under this key.
            referenceContainer.addReference("interstitialPressureProfile", interstitialPressureProfile);
            for (SmartElement interstitialPressureRangePointElement: element.getChildren2("interstitialPressureRangePoint")) {
                String type = interstitialPressureRangePointElement.getAttributeValue2("type");
                // The child's type attribute picks the concrete point importer. A null result is
                // logged as unknown and skipped, and the rest of the profile still loads.
                InterstitialPressureRangePoint interstitialPressureRangePoint = AutomaticXMLImporter
                        .instance(InterstitialPressureRangePoint.class).importFromXML(type, interstitialPressureRangePointElement, referenceContainer);
                if (interstitialPressureRangePoint != null) {
                    // Adds directly to the list rather than through the add method, so loading
                    // sends no modification notices.
                    interstitialPressureProfile.interstitialPressureRangePoints.add(interstitialPressureRangePoint);
                } else {
                    Common.getLogger().warn("Unknown type of interstitial pressure range point found ("+type+")");
                }
            }
            // Read last, independent of the attribute order used by the exporter.
            interstitialPressureProfile.maximalStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalStep");
            return interstitialPressureProfile;
        }
    }

}
