package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ResultConservationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.Leg;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Standard implementation of the {@link WallEarthPressureDiagram} interface.
 * <p>
 * A diagram belongs to one situation, one side of the wall (active or passive earth pressure) and
 * one wall action, the {@code null} action standing for the soil weight. It keeps two sets of legs:
 * the calculated legs, filled by an earth pressure calculation, and the manual legs, entered by
 * the user. The situation's determination type for the diagram's side chooses which set is read:
 * the manual legs for a manual entry, the calculated legs otherwise. Clearing the calculated
 * diagram never touches the manual legs.
 */
public class StandardWallEarthPressureDiagram implements WallEarthPressureDiagram,
        XMLExportable<StandardWallEarthPressureDiagram, StandardWallEarthPressureDiagram.StandardWallEarthPressureDiagramImporter> {

    /**
     * Storing a calculated diagram is a calculation product, not a change of the data: it marks
     * the project as modified but keeps every result.
     */
    private static final Modification CALCULATION_STORAGE = new Modification() {
        // Returning true for every conservation type makes shouldResultFilesBeRemovedFor and
        // shouldCombinationsBeClearedIn both answer false for this modification.
        @Override
        public boolean conservate(final ResultConservationType resultConservationType) {
            return true;
        }
    };

    private final Situation situation;

    /**
     * The action whose pressures the diagram holds, {@code null} for the soil weight.
     */
    private final WallAction action;

    /**
     * Active for a diagram upstream of the wall, passive for a diagram downstream.
     */
    private final EarthPressureType earthPressureType;

    private final List2<DiagramLeg> calculatedLegs;

    private final List2<DiagramLeg> manualLegs;

    /**
     * Constructs an empty diagram.
     *
     * @param situation the situation owning the diagram
     * @param action the wall action, {@code null} for the soil weight
     * @param earthPressureType the side of the wall
     * @throws IllegalArgumentException if {@code earthPressureType} is null
     */
    public StandardWallEarthPressureDiagram(final Situation situation, final WallAction action,
            final EarthPressureType earthPressureType) {
        // The side is needed at once: isManual, the sign convention and the class name all branch
        // on it.
        if (earthPressureType == null)
            throw new IllegalArgumentException("Earth pressure type must be not null");
        this.situation = situation;
        this.action = action;
        this.earthPressureType = earthPressureType;
        calculatedLegs = new SmartList<>();
        manualLegs = new SmartList<>();
    }

    @Override
    public Situation getSituation() {
        return situation;
    }

    @Override
    public WallAction getAction() {
        return action;
    }

    public EarthPressureType getEarthPressureType() {
        return earthPressureType;
    }

    /**
     * Tells whether the situation asks for manual legs on this diagram's side of the wall.
     */
    public boolean isManual() {
        // A null determination type counts as calculated, so a situation without a chosen
        // determination reads the calculated legs.
        final EarthPressureDeterminationType determinationType =
                earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
                        ? situation.getWallActiveEarthPressureDeterminationType()
                        : situation.getWallPassiveEarthPressureDeterminationType();
        return determinationType != null && determinationType.isManualEntry();
    }

    /**
     * Every getter asks again, so a leg index refers to whichever set is active at the time of the
     * call. The manual setters and deletions always work on the manual legs, whatever the
     * situation asks.
     */
    private List2<DiagramLeg> getLegs() {
        return isManual() ? manualLegs : calculatedLegs;
    }

    @Override
    public int getLegCount() {
        return getLegs().size();
    }

    @Override
    public Vertex getTopPoint(final int legIndex) {
        return new VertexPoint(getLegs().get(legIndex).topX, getLegs().get(legIndex).topY);
    }

    @Override
    public double getTopQ(final int legIndex) {
        return getLegs().get(legIndex).topQ;
    }

    @Override
    public Vertex getBottomPoint(final int legIndex) {
        return new VertexPoint(getLegs().get(legIndex).bottomX, getLegs().get(legIndex).bottomY);
    }

    @Override
    public double getBottomQ(final int legIndex) {
        return getLegs().get(legIndex).bottomQ;
    }

    @Override
    public double getInclination(final int legIndex) {
        return getLegs().get(legIndex).inclination;
    }

    @Override
    public Sequence<FailureSpiral> getFailureSpirals(final int legIndex) {
        // Manual legs have no spirals; callers expect null rather than an empty sequence.
        return getLegs().get(legIndex).failureSpirals;
    }

    @Override
    public int getCriticalFailureSpiralIndex(final int legIndex) {
        return getLegs().get(legIndex).criticalFailureSpiralIndex;
    }

    /**
     * Clears the calculated legs only; the manual legs are user data and stay.
     */
    @Override
    public boolean clearCalculatedDiagram() {
        // Nothing is reported to the situation here. The return value tells the caller whether
        // anything was removed: false when the calculated legs were already empty.
        if (calculatedLegs.isEmpty())
            return false;
        calculatedLegs.clear();
        return true;
    }

    /**
     * Replaces the calculated legs by the soil pressures of the given legs. The callers pass the
     * situation's smoothing flag as third argument: when it is set the smoothed pressures are
     * taken, otherwise the raw ones. The sign of each pressure and the inclination of each leg
     * follow the convention of the given earth pressure type, like {@link Leg} does with the
     * situation's own type: a resultant pointing against the expected direction gives a negative
     * pressure.
     */
    @Override
    public void setCalculatedDiagram(final Sequence<Leg> legs, final EarthPressureType earthPressureType,
            final boolean smoothed) {
        // A null type falls back to the diagram's own side.
        final EarthPressureType type = earthPressureType == null ? this.earthPressureType : earthPressureType;
        // The previous calculated legs are dropped first, so a new calculation replaces them
        // rather than adding to them.
        calculatedLegs.clear();
        for (final Leg leg : legs) {
            final double topH = smoothed ? leg.getTopSmoothedSoilHorizontalPressure() : leg.getTopRawSoilHorizontalPressure();
            final double topV = smoothed ? leg.getTopSmoothedSoilVerticalPressure() : leg.getTopRawSoilVerticalPressure();
            final double bottomH = smoothed ? leg.getBottomSmoothedSoilHorizontalPressure() : leg.getBottomRawSoilHorizontalPressure();
            final double bottomV = smoothed ? leg.getBottomSmoothedSoilVerticalPressure() : leg.getBottomRawSoilVerticalPressure();
            final DiagramLeg diagramLeg = new DiagramLeg();
            diagramLeg.topX = leg.getTopPoint().getX();
            diagramLeg.topY = leg.getTopPoint().getY();
            diagramLeg.topQ = getSignedPressure(topH, topV, type);
            diagramLeg.bottomX = leg.getBottomPoint().getX();
            diagramLeg.bottomY = leg.getBottomPoint().getY();
            diagramLeg.bottomQ = getSignedPressure(bottomH, bottomV, type);
            // The leg inclination comes from the mean of the top and bottom components.
            diagramLeg.inclination = getInclination((topH + bottomH) / 2., (topV + bottomV) / 2., type);
            diagramLeg.failureSpirals = leg.getFailureSpirals();
            diagramLeg.criticalFailureSpiralIndex = leg.getCriticalFailureSpiralIndex();
            calculatedLegs.add(diagramLeg);
        }
        // The calculation storage modification marks the project as modified without clearing
        // results or combinations.
        situation.setAsModified(this, CALCULATION_STORAGE);
    }

    /**
     * The cosine of the inclination has the sign of the negated horizontal component. So an active
     * diagram is reversed when the horizontal component is positive, and a passive one when it is
     * negative.
     */
    private static boolean isReversed(final double inclination, final EarthPressureType type) {
        if (type == EarthPressureType.ACTIVE_EARTH_PRESSURE)
            return Math.cos(inclination * Math.PI / 180.) < 0.;
        return Math.cos(inclination * Math.PI / 180.) > 0.;
    }

    /**
     * Example: horizontal 3 and vertical 4 give a pressure of 5 at an inclination of about
     * -126.87°. That is -5 for an active diagram and +5 for a passive one.
     */
    private static double getSignedPressure(final double horizontal, final double vertical, final EarthPressureType type) {
        final double pressure = Math.sqrt(horizontal * horizontal + vertical * vertical);
        final double inclination = Math.atan2(-vertical, -horizontal) * 180. / Math.PI;
        return isReversed(inclination, type) ? -pressure : pressure;
    }

    /**
     * With the same components, an active diagram gets -126.87° + 180° = 53.13° before restraint,
     * while a passive one keeps -126.87°.
     */
    private static double getInclination(final double horizontal, final double vertical, final EarthPressureType type) {
        final double inclination = Math.atan2(-vertical, -horizontal) * 180. / Math.PI;
        return isReversed(inclination, type) ? ProjectUtils.restrainAngle(inclination + 180.) : inclination;
    }

    /**
     * Appends a manual leg starting where the last one ends, of zero length and zero pressure.
     */
    @Override
    public void addLeg() {
        // A new leg has zero coordinates, zero pressures and no spirals, so the very first manual
        // leg sits at the origin.
        final DiagramLeg leg = new DiagramLeg();
        if (!manualLegs.isEmpty()) {
            final DiagramLeg last = manualLegs.getLast();
            leg.topX = last.bottomX;
            leg.topY = last.bottomY;
            leg.bottomX = last.bottomX;
            leg.bottomY = last.bottomY;
        }
        manualLegs.add(leg);
        // A null modification clears the results and the combinations of this situation.
        situation.setAsModified(this, null);
    }

    @Override
    public void deleteLeg(final int legIndex) {
        manualLegs.remove(legIndex);
        situation.setAsModified(this, null);
    }

    @Override
    public void deleteLegs() {
        // The change is reported only when there was something to delete; an empty list stays
        // silent.
        if (!manualLegs.isEmpty())
            situation.setAsModified(this, null);
        manualLegs.clear();
    }

    /**
     * Each manual setter throws an IndexOutOfBoundsException for a leg that does not exist, which
     * the undo edits catch, and reports a change to the situation only when the value differs.
     */
    @Override
    public void setManualTopX(final int legIndex, final double manualTopX) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        // With a NaN on either side, != is always true, so such a value is reported as a change on
        // every call.
        if (leg.topX != manualTopX)
            situation.setAsModified(this, null);
        leg.topX = manualTopX;
    }

    @Override
    public void setManualTopY(final int legIndex, final double manualTopY) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.topY != manualTopY)
            situation.setAsModified(this, null);
        leg.topY = manualTopY;
    }

    @Override
    public void setManualTopQ(final int legIndex, final double manualTopQ) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.topQ != manualTopQ)
            situation.setAsModified(this, null);
        leg.topQ = manualTopQ;
    }

    @Override
    public void setManualBottomX(final int legIndex, final double manualBottomX) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.bottomX != manualBottomX)
            situation.setAsModified(this, null);
        leg.bottomX = manualBottomX;
    }

    @Override
    public void setManualBottomY(final int legIndex, final double manualBottomY) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.bottomY != manualBottomY)
            situation.setAsModified(this, null);
        leg.bottomY = manualBottomY;
    }

    @Override
    public void setManualBottomQ(final int legIndex, final double manualBottomQ) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.bottomQ != manualBottomQ)
            situation.setAsModified(this, null);
        leg.bottomQ = manualBottomQ;
    }

    @Override
    public void setManualInclination(final int legIndex, final double manualInclination) {
        final DiagramLeg leg = manualLegs.get(legIndex);
        if (leg.inclination != manualInclination)
            situation.setAsModified(this, null);
        leg.inclination = manualInclination;
    }

    /**
     * Copies the calculated legs into the manual legs when there are no manual legs yet, so a
     * switch to a manual entry starts from the last calculated diagram.
     *
     * @return true if legs were copied
     */
    public boolean initializeManualLegsFromCalculatedLegs() {
        // Existing manual legs are never overwritten. With nothing calculated there is nothing to
        // copy, and false is returned.
        if (!manualLegs.isEmpty() || calculatedLegs.isEmpty())
            return false;
        for (final DiagramLeg leg : calculatedLegs) {
            final DiagramLeg copy = leg.copy();
            // Manual legs never carry spirals, so the spiral getter gives null for them.
            copy.failureSpirals = null;
            copy.criticalFailureSpiralIndex = -1;
            manualLegs.add(copy);
        }
        return true;
    }

    /**
     * The clone belongs to the given situation and action and keeps both sets of legs.
     */
    @Override
    public WallEarthPressureDiagram cloneWallEarthPressureDiagram(final Situation newSituation, final WallAction newAction) {
        // The clone keeps this diagram's side; only the situation and the action change.
        final StandardWallEarthPressureDiagram diagram =
                new StandardWallEarthPressureDiagram(newSituation, newAction, earthPressureType);
        // The legs are copied, so editing the clone's legs leaves these untouched. The failure
        // spiral sequences are still shared between both.
        for (final DiagramLeg leg : calculatedLegs)
            diagram.calculatedLegs.add(leg.copy());
        for (final DiagramLeg leg : manualLegs)
            diagram.manualLegs.add(leg.copy());
        return diagram;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
        final GraphicalBounds bounds = new DefaultGraphicalBounds(true);
        // Only the leg end points of the active set count; the pressures do not widen the bounds.
        for (final DiagramLeg leg : getLegs())
            bounds.setAsUnionWith(new DefaultGraphicalBounds(Math.min(leg.topX, leg.bottomX), Math.max(leg.topX, leg.bottomX),
                    Math.min(leg.topY, leg.bottomY), Math.max(leg.topY, leg.bottomY)));
        return bounds;
    }

    @Override
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return getName();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet) {
        // The diagram controls are the situation's, which look at every diagram it holds.
        return controlSet;
    }

    @Override
    public ReadOnlyProject getProject() {
        return situation.getStage().getProject();
    }

    @Override
    public String getName() {
        // The soil weight diagram, which has no action, is named by its side alone.
        return action == null ? getClassName() : getClassName() + " " + action.getName();
    }

    @Override
    public String getClassName() {
        return Resource.getLabel(earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "poussee" : "butee");
    }

    /**
     * A diagram change invalidates the results and the combinations of its situation, never the
     * other diagrams. A stored calculation keeps everything.
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
        // The situations are compared by identity, so a change here never reaches results
        // belonging to another situation, even an equal one.
        return situation == this.situation
                && (modification == null || !modification.conservate(ResultConservationType.RESULT_FILES_REMOVAL));
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
        return situation == this.situation
                && (modification == null || !modification.conservate(ResultConservationType.COMBINATIONS_CLEARING));
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification) {
        return false;
    }

    /**
     * The action is written as its identifier, absent for the soil weight. Failure spirals are
     * calculation results and are not written.
     */
    @Override
    public SmartElement exportToXML(final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        // The importer is looked up by this simple class name.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("earthPressureType", earthPressureType);
        if (action != null)
            element.setAttribute2("wallAction", action.getIdentifier());
        // Failure spirals and critical spiral indices are not written, so imported calculated legs
        // have null spirals and an index of -1.
        for (final DiagramLeg leg : calculatedLegs)
            element.addContent2(leg.exportToXML("calculatedLeg"));
        for (final DiagramLeg leg : manualLegs)
            element.addContent2(leg.exportToXML("manualLeg"));
        return element;
    }

    /**
     * One leg: two points, their pressures and the leg inclination.
     */
    private static class DiagramLeg {
        private double topX;
        private double topY;
        private double topQ;
        private double bottomX;
        private double bottomY;
        private double bottomQ;
        private double inclination;
        private Sequence<FailureSpiral> failureSpirals;
        private int criticalFailureSpiralIndex = -1;

        private DiagramLeg copy() {
            final DiagramLeg leg = new DiagramLeg();
            leg.topX = topX;
            leg.topY = topY;
            leg.topQ = topQ;
            leg.bottomX = bottomX;
            leg.bottomY = bottomY;
            leg.bottomQ = bottomQ;
            leg.inclination = inclination;
            // The spiral sequence is shared with the original, not duplicated.
            leg.failureSpirals = failureSpirals;
            leg.criticalFailureSpiralIndex = criticalFailureSpiralIndex;
            return leg;
        }

        private SmartElement exportToXML(final String elementName) {
            final SmartElement element = new DefaultSmartElement(elementName);
            element.setAttribute2("topX", topX);
            element.setAttribute2("topY", topY);
            element.setAttribute2("topQ", topQ);
            element.setAttribute2("bottomX", bottomX);
            element.setAttribute2("bottomY", bottomY);
            element.setAttribute2("bottomQ", bottomQ);
            element.setAttribute2("inclination", inclination);
            return element;
        }

        private static DiagramLeg importFromXML(final SmartElement element) {
            final DiagramLeg leg = new DiagramLeg();
            // A missing attribute is read as 0.
            leg.topX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "topX", 0d);
            leg.topY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "topY", 0d);
            leg.topQ = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "topQ", 0d);
            leg.bottomX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "bottomX", 0d);
            leg.bottomY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "bottomY", 0d);
            leg.bottomQ = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "bottomQ", 0d);
            leg.inclination = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "inclination", 0d);
            return leg;
        }
    }

    /**
     * Class responsible for importing from XML a {@link StandardWallEarthPressureDiagram}. The
     * situation must be registered as "situation", with its wall actions already imported.
     */
    public static class StandardWallEarthPressureDiagramImporter implements XMLImporter<StandardWallEarthPressureDiagram> {

        /**
         * Returns null, after a warning, when the diagram names an action the situation does not
         * hold.
         */
        @Override
        public StandardWallEarthPressureDiagram importFromXML(final SmartElement element,
                final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The situation has to be registered as "situation" before the import.
            final Situation situation = referenceContainer.getReference("situation");
            WallAction action = null;
            if (element.attributeExists2("wallAction")) {
                final int identifier = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "wallAction");
                // If several actions share the identifier, the last one found is kept.
                for (final WallAction wallAction : situation.getWallActions())
                    if (wallAction.getIdentifier() == identifier)
                        action = wallAction;
                if (action == null) {
                    Common.getLogger().warn("Can't find the action of an earth pressure diagram (" + identifier + ")");
                    // Callers get null rather than an exception and must skip such a diagram.
                    return null;
                }
            }
            // A diagram without a side attribute is read as an active earth pressure diagram.
            final StandardWallEarthPressureDiagram diagram = new StandardWallEarthPressureDiagram(situation, action,
                    element.getAttributeValue2(EarthPressureType.class, "earthPressureType",
                            EarthPressureType.ACTIVE_EARTH_PRESSURE));
            for (final SmartElement legElement : element.getChildren2("calculatedLeg"))
                diagram.calculatedLegs.add(DiagramLeg.importFromXML(legElement));
            for (final SmartElement legElement : element.getChildren2("manualLeg"))
                diagram.manualLegs.add(DiagramLeg.importFromXML(legElement));
            return diagram;
        }
    }
}
