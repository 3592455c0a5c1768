/*
 * Holds one reinforcement's shear-analysis settings within a stage: solver parameters, the ordered
 * nail/soil interactions along the nail, and computed shear values. Scalar setters notify the
 * stage only when the value changes, while the two list setters replace their whole list.
 * synchronizeShear rebuilds the interactions from geometry. It intersects the compiled nail's
 * head-to-tail segment with each polygon enabled in the stage, turns each crossing into a distance
 * range from the head, sorts the ranges, and asks the stage's law for each layer to generate
 * piecewises. The profile writes itself to an XML element, and the nested importer rebuilds it
 * from one.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;

import evrilio.common.Common;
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
import evrilio.talren.business.control.NailShearProfileNonCalculatedShearValuesError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.NailShearRelatedPolicy;
import evrilio.talren.business.modification.ResultConservationPolicy;

/**
 * Representation d'un profil de cisaillement standard, ie arrangeant pour
 * chaque couche de sol un lien clou/sol du type par defaut. Utilisable
 * exclusivement dans le cadre d'une phase standard.
 *
 */
public class StandardNailShearProfile implements NailShearProfile, XMLExportable<StandardNailShearProfile, StandardNailShearProfile.StandardNailShearProfileImporter>
{
    /**
     * Phase dans laquelle le profil est défini.
     */
    private final Stage stage;
    
    /**
     * Signature du renforcement pour lequel le profil est défini.
     */
    private final ReinforcementSignature reinforcementSignature;

    /**
     * Nombre de points pour lesquels sera calculé le profil.
     */
    private int calculationPointCount;

    /**
     * Interactions des différentes couches de sol traversées par l'élément
     * de renforcement qui est décrit par l'objet.
     */
    private final List2<NailSoilInteraction> nailSoilInteractions;

    /**
     * Indique si le sol est autorisé à se plastifier ou non.
     */
    private boolean soilPlasticizing;

    /**
     * Indique si le clou est autorisé à se plastifier ou non.
     */
    private boolean nailPlasticizing;

    /**
     * Longueur maximale d'un élément du clou qu'on prendra en compte dans les
     * analyses.
     */
    private double maximalNailStep;

    /**
     * Nombre d'incréments de charges prévus pour l'analyse.
     */
    private int loadIncrementCount;

    /**
     * Nombre d'itérations maximum autorisé pour chaque analyse.
     */
    private int maximalIterationCount;

    /**
     * Tolérance relative pour la convergence du calcul.
     */
    private double relativeTolerance;

    /**
     * Charge d'ancrage initial pendant la phase de mise en tension.
     */
    private double initialLoadStep;

    /**
     * Pas de déplacement pendant la phase libre.
     */
    private double freeDisplacementStep;

    /**
     * Valeurs de cisaillement pour un nombre fini déterminé de points situés
     * le long de l'élément.
     */
    private final List2<ShearValue> shearValues;

    /**
     * Constructeur à partir de la phase concernée et de la signature du
     * renforcement qui est associé au profil.
     * 
     * @param stage Stage in which the profile takes place.
     * @param reinforcementSignature Signature of the reinforcement which is
     * related to the profile.
     */
    public StandardNailShearProfile(
            Stage stage,
            ReinforcementSignature reinforcementSignature) {
        // Every setter and getProject dereference stage, so a profile built with a null stage
        // fails with NullPointerException on those calls.
        this.stage = stage;
        this.reinforcementSignature = reinforcementSignature;

        // Defaults for a new profile: 50 calculation points, soil may plasticize, nail may not,
        // elements at most 0.5 long, 20 load increments, 100 iterations, relative tolerance 1e-2,
        // initial load 20 and displacement step 0.01. The importer overwrites each of these from
        // the XML, and falls back to the same 0.01 only for freeDisplacementStep.
        calculationPointCount = 50;
        nailSoilInteractions = new SmartList<>();
        soilPlasticizing = true;
        nailPlasticizing = false;
        maximalNailStep = 0.5;
        loadIncrementCount = 20;
        maximalIterationCount = 100;
        relativeTolerance = 1e-2;
        initialLoadStep = 20;
        freeDisplacementStep = 0.01;
        shearValues = new SmartList<>();
    }

    @Override // NailShearProfile
    public Stage getStage() {
        return stage;
    }

    @Override // NailShearProfile
    public ReinforcementSignature getReinforcementSignature() {
        return reinforcementSignature;
    }

    @Override // NailShearProfile
    public int getCalculationPointCount() {
        return calculationPointCount;
    }

    @Override // NailShearProfile
    public void setCalculationPointCount(int calculationPointCount) {
        if (this.calculationPointCount != calculationPointCount) {
            // Setting the value it already has leaves the stage untouched. Because the
            // notification comes before the assignment, anything that reads this profile during
            // setAsModified still sees the old value.
            stage.setAsModified(this, null);
        }
        this.calculationPointCount = calculationPointCount;
    }

    @Override // NailShearProfile
    public Sequence<NailSoilInteraction> getNailSoilInteractions() {
        return nailSoilInteractions.cloneSequence();
    }

    @Override // NailShearProfile
    public NailSoilInteraction getNailSoilInteraction(int index) {
        return nailSoilInteractions.get(index);
    }

    @Override // NailShearProfile
    public int getNailSoilInteractionCount() {
        return nailSoilInteractions.size();
    }

    @Override // NailShearProfile
    public void setNailSoilInteractions(
            Sequence<NailSoilInteraction> nailSoilInteractions) {
        // Unlike the scalar setters, this notifies on every call without comparing contents, and
        // then replaces the whole list.
        stage.setAsModified(this, null);
        this.nailSoilInteractions.clear();
        this.nailSoilInteractions.addAll(nailSoilInteractions);
    }

    @Override // NailShearProfile
    public boolean isSoilPlasticizing() {
        return soilPlasticizing;
    }

    @Override // NailShearProfile
    public void setSoilPlasticizing(boolean soilPlasticizing) {
        if (this.soilPlasticizing != soilPlasticizing) {
            stage.setAsModified(this, null);
        }
        this.soilPlasticizing = soilPlasticizing;
    }

    @Override // NailShearProfile
    public boolean isNailPlasticizing() {
        return nailPlasticizing;
    }

    @Override // NailShearProfile
    public void setNailPlasticizing(boolean nailPlasticizing) {
        if (this.nailPlasticizing != nailPlasticizing) {
            stage.setAsModified(this, null);
        }
        this.nailPlasticizing = nailPlasticizing;
    }

    @Override // NailShearProfile
    public double getMaximalNailStep() {
        return maximalNailStep;
    }

    @Override // NailShearProfile
    public void setMaximalNailStep(double maximalNailStep) {
        if (this.maximalNailStep != maximalNailStep) {
            stage.setAsModified(this, null);
        }
        this.maximalNailStep = maximalNailStep;
    }

    @Override // NailShearProfile
    public int getLoadIncrementCount() {
        return loadIncrementCount;
    }

    @Override // NailShearProfile
    public void setLoadIncrementCount(int loadIncrementCount) {
        if (this.loadIncrementCount != loadIncrementCount) {
            stage.setAsModified(this, null);
        }
        this.loadIncrementCount = loadIncrementCount;
    }

    @Override // NailShearProfile
    public int getMaximalIterationCount() {
        return maximalIterationCount;
    }

    @Override // NailShearProfile
    public void setMaximalIterationCount(int maximalIterationCount) {
        if (this.maximalIterationCount != maximalIterationCount) {
            stage.setAsModified(this, null);
        }
        this.maximalIterationCount = maximalIterationCount;
    }

    @Override // NailShearProfile
    public double getRelativeTolerance() {
        return relativeTolerance;
    }

    @Override // NailShearProfile
    public void setRelativeTolerance(double relativeTolerance) {
        if (this.relativeTolerance != relativeTolerance) {
            stage.setAsModified(this, null);
        }
        this.relativeTolerance = relativeTolerance;
    }

    @Override // NailShearProfile
    public double getInitialLoadStep() {
        return initialLoadStep;
    }

    @Override // NailShearProfile
    public void setInitialLoadStep(double initialLoadStep) {
        if (this.initialLoadStep != initialLoadStep) {
            stage.setAsModified(this, null);
        }
        this.initialLoadStep = initialLoadStep;
    }

    @Override // NailShearProfile
    public double getFreeDisplacementStep() {
        return freeDisplacementStep;
    }

    @Override // NailShearProfile
    public void setFreeDisplacementStep(double freeDisplacementStep) {
        if (this.freeDisplacementStep != freeDisplacementStep) {
            stage.setAsModified(this, null);
        }
        this.freeDisplacementStep = freeDisplacementStep;
    }

    @Override // NailShearProfile
    public Sequence<ShearValue> getShearValues() {
        return shearValues.cloneSequence();
    }

    @Override // NailShearProfile
    public ShearValue getShearValue(int index) {
        return shearValues.get(index);
    }

    @Override // NailShearProfile
    public int getShearValueCount() {
        return shearValues.size();
    }

    @Override // NailShearProfile
    public boolean clearShearValues() {
        // Returns true only when values were actually removed. An already empty list gives false
        // and no notification. The stage is notified with a null source here, whereas the setters
        // pass this profile.
        if (!shearValues.isEmpty()) {
            stage.setAsModified(null, null);
            shearValues.clear();
            return true;
        }
        return false;
    }

    @Override // NailShearProfile
    public void setShearValues(Sequence<ShearValue> shearValues) {
        // Clearing first notifies the stage only if old values existed. The append itself does not
        // notify, so filling a profile whose list was empty never calls setAsModified.
        clearShearValues();
        this.shearValues.addAll(shearValues);
    }
    
    @Override // NailShearProfile
    public synchronized void synchronizeShear() {
        CompiledNail nail = stage.getProject().getCompiledReinforcements(CompiledNail.class).stream().filter(aNail -> aNail.getSignature().equals(reinforcementSignature)).findFirst().orElse(null);
        if (nail != null) {
            Point2D headPoint = nail.getPoint();
            Point2D tailPoint = nail.getTailPoint();
            // The segment runs from head to tail. Every position computed below is a distance from
            // the head along this segment.
            LineString nailSegment = SegmentUtils.createLineString(headPoint.getX(), headPoint.getY(), tailPoint.getX(), tailPoint.getY());

            List2<CrossedSoilLayer> crossedSoilLayers = new SmartList<>();
            // Polygons the stage has disabled are skipped, so they produce no interaction.
            stage.getProject().getPolygons().stream().filter(stage::isPolygonEnabled).forEach(polygon -> {
                Geometry intersection = PolygonUtils.getJTSGeometryFrom(polygon).intersection(nailSegment);
                // A single LineString means the nail crosses the polygon once. A MultiLineString
                // means several separate crossings of the same polygon, each stored on its own. An
                // empty GeometryCollection means no contact and is skipped silently. Any other
                // result, such as a point or a mixed collection, is only logged.
                if (intersection instanceof LineString) {
                    storeLineString((LineString)intersection, polygon, headPoint, crossedSoilLayers);
                } else if (intersection instanceof MultiLineString) {
                    MultiLineString multiLineString = (MultiLineString)intersection;
                    for (int i = 0; i < multiLineString.getNumGeometries(); i++) {
                        Geometry geometry = multiLineString.getGeometryN(i);
                        if (geometry instanceof LineString) {
                            storeLineString((LineString)geometry, polygon, headPoint, crossedSoilLayers);
                        } else {
                            Common.getLogger().warn("geometry=" + intersection.toString());
                        }
                    }
                } else if (!(intersection instanceof GeometryCollection) || !((GeometryCollection)intersection).isEmpty()) { // Sans doute un clou tangent à un polygone
                    Common.getLogger().warn("intersection=" + intersection.toString());
                }
            });

            // A null comparator asks for the elements' natural ordering, so the interactions
            // follow that order rather than the order in which the polygons were visited.
            crossedSoilLayers.sort(null);
            // The old interactions are discarded only after every crossing has been computed, and
            // only when a matching nail was found.
            nailSoilInteractions.clear();
            for (CrossedSoilLayer crossedSoilLayer : crossedSoilLayers) {
                // Start and stop are the distances from the head to the near and far ends of the
                // crossing, as computed by storeLineString.
                StandardNailSoilInteraction nailSoilInteraction = new StandardNailSoilInteraction(this, crossedSoilLayer.getSoilLayer(), crossedSoilLayer.getStartPosition(), crossedSoilLayer.getStopPosition());
                
                try {
                    // The stage supplies the law definition for this soil layer, and its law type
                    // generates the piecewises from the interaction. If that throws, the stack
                    // trace is printed and the interaction is still added below, without the
                    // piecewises from this call.
                    nailSoilInteraction.setPiecewises(stage.getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailSoilInteraction.getSoilLayer()).getLawType().generatePiecewises(nailSoilInteraction));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                nailSoilInteractions.add(nailSoilInteraction);
            }
        }
    }
    
    /**
     * Converts one crossing segment into a distance range measured from the nail head. Taking min
     * and max makes start no greater than stop whatever the segment's orientation. For example,
     * with the head at (0,0) and end points (3,0) then (1,0), the distances are 3 and 1, giving
     * start 1 and stop 3. Both points lie on the nail segment, so equal distances mean the two
     * points coincide, and such zero-length crossings are dropped.
     */
    private void storeLineString(LineString intersection, Polygon polygon, Point2D headPoint, List2<CrossedSoilLayer> crossedSoilLayers) {
        if (intersection.getNumPoints() == 2) {
            double distance1 = Point2D.distance(headPoint.getX(), headPoint.getY(), intersection.getPointN(0).getX(), intersection.getPointN(0).getY());
            double distance2 = Point2D.distance(headPoint.getX(), headPoint.getY(), intersection.getPointN(1).getX(), intersection.getPointN(1).getY());
            if (distance1 != distance2) { // Sans doute un clou tangent à un polygone
                crossedSoilLayers.add(new CrossedSoilLayer(stage.getAffectedSoilLayerForPolygon(polygon), Math.min(distance1, distance2), Math.max(distance1, distance2)));
            }
        } else {
            // A crossing with more than two points is logged and contributes no soil layer.
            Common.getLogger().warn("LineString, getNumPoints()=" + intersection.getNumPoints());
        }
    }

    @Override // NailShearProfile
    public NailShearProfile cloneNailShearProfile(Stage newStage) {
        // Parameters are copied field by field, bypassing the setters, so newStage receives no
        // modification notice. Each interaction is cloned with the new profile as its owner. Shear
        // values are not carried over, so the copy starts with an empty list.
        StandardNailShearProfile nailShearProfile =
                new StandardNailShearProfile(newStage, reinforcementSignature);
        nailShearProfile.calculationPointCount = calculationPointCount;
        for (NailSoilInteraction nailSoilInteraction : nailSoilInteractions)
            nailShearProfile.nailSoilInteractions.add(nailSoilInteraction
                    .cloneNailSoilInteraction(nailShearProfile));
        nailShearProfile.soilPlasticizing = soilPlasticizing;
        nailShearProfile.nailPlasticizing = nailPlasticizing;
        nailShearProfile.maximalNailStep = maximalNailStep;
        nailShearProfile.loadIncrementCount = loadIncrementCount;
        nailShearProfile.maximalIterationCount = maximalIterationCount;
        nailShearProfile.relativeTolerance = relativeTolerance;
        nailShearProfile.initialLoadStep = initialLoadStep;
        nailShearProfile.freeDisplacementStep = freeDisplacementStep;
        return nailShearProfile;
    }

    @Override // ControllingItem
    public ControlSet getControls(ControlSet controlSet) {
        // One control is added on each call. Whether it reports anything is decided by that
        // control's own code, not here.
        controlSet.addControl(new NailShearProfileNonCalculatedShearValuesError(this));
        return controlSet;
    }
    
    @Override // NailShearProfile
    public ReadOnlyProject getProject() {
        return stage.getProject();
    }

    @Override // NamedItem
    public String getName() {
        // Builds a label of the form "<phase label> <stage name>/<nail label> <nail name>", taking
        // both labels from the resources.
        return Resource.getLabel("phase") + " " + stage.getName() + "/"
                + Resource.getLabel("clou") + " " + getNail().getName();
    }

    @Override // DefaultNamedItem
    public String getClassName() {
        return Resource.getLabel("profil_cisaillement");
    }

    @Override // XMLExportable
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The simple class name is written as type, the same attribute the importer below reads on
        // child elements to choose their concrete importer.
        element.setAttribute2("type", getClass().getSimpleName());
        // This descriptive attribute is written only. The importer below never reads it.
        element.setAttribute2("technicalSupport", "renforcement "
                + reinforcementSignature.getName() + " est associé");
        // The importer below resolves the signature either from a reinforcement attribute or from
        // a pair of family and member attributes.
        reinforcementSignature.identify(element);
        element.setAttribute2("calculationPointCount", calculationPointCount);
        // Interactions are written as nailSoilInteraction children in list order, so the importer
        // restores them in the same order.
        for (NailSoilInteraction nailSoilInteraction : nailSoilInteractions)
            element.addContent2(nailSoilInteraction, "nailSoilInteraction");
        element.setAttribute2("soilPlasticizing", soilPlasticizing);
        element.setAttribute2("nailPlasticizing", nailPlasticizing);
        element.setAttribute2("maximalNailStep", maximalNailStep);
        element.setAttribute2("loadIncrementCount", loadIncrementCount);
        element.setAttribute2("maximalIterationCount", maximalIterationCount);
        element.setAttribute2("relativeTolerance", relativeTolerance);
        element.setAttribute2("initialLoadStep", initialLoadStep);
        element.setAttribute2("freeDisplacementStep", freeDisplacementStep);
        // Shear values follow as shearValue children in list order. The importer reads them back
        // by that element name.
        for (ShearValue shearValue : shearValues)
            element.addContent2(shearValue, "shearValue");
        return element;
    }

    @Override // ModificationSource
    public void setAsModified(
            ModificationSource source, Modification modification) {
        // The profile has no listeners of its own. Each modification is forwarded unchanged to its
        // stage.
        stage.setAsModified(source, modification);
    }

    @Override // ResultImpactSource
    public boolean shouldResultFilesBeRemovedFor(
            Situation situation, Modification modification) {
        // A modification coming from this profile removes result files only for situations that
        // belong to the same stage.
        return situation.getStage() == stage;
    }

    @Override // ResultImpactSource
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile nailShearProfile, Modification modification) {
        // Shear values are cleared only in profiles of the same stage, which includes this profile
        // itself.
        return nailShearProfile.getStage() == stage;
    }

    @Override // ResultImpactSource
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        return false; // Pas impacte sur les resultats de calcul
    }

    @Override // ResultImpactSource
    public boolean shouldCombinationsBeClearedIn(
            Situation situation, Modification modification) {
        return false; // Pas impacte sur les resultats de calcul
    }

    @Override // ResultImpactSource
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(
            Situation situation, Modification modification) {
        return false; // Pas impacte sur les resultats de calcul
    }

    @Override // ResultImpactSource
    public ResultConservationPolicy getResultConservationPolicy() {
        // The policy receives a method reference rather than the stage itself, so it reads the
        // stage each time it needs it.
        return new NailShearRelatedPolicy(this::getStage);
    }

    /**
     * Service d'import du profil de cisaillement standard depuis un noeud XML.
     */
    public static class StandardNailShearProfileImporter implements
            XMLImporter<StandardNailShearProfile> {
        @Override // XMLImporter<StandardNailShearProfile>
        public StandardNailShearProfile importFromXML(
                SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // The container must already hold "project" and "stage" references when this importer
            // runs. Both are read here.
            Project project =
                    referenceContainer.<Project> getReference("project");

            ReinforcementSignature reinforcementSignature = null;
            // There are three cases. A reinforcement attribute names a compiled reinforcement
            // directly. A family attribute names a compound reinforcement, and member selects one
            // of its reinforcements. With neither attribute, the signature stays null, a warning
            // is logged, and the profile is still built.
            if (element.attributeExists2("reinforcement"))
                reinforcementSignature =
                        ((CompiledReinforcement)project
                                .getReinforcement(element
                                        .<Integer> getAttributeValue2(
                                                XMLExportablePrototype.INTEGER,
                                                "reinforcement"))).getSignature();
            else if (element.attributeExists2("family"))
                reinforcementSignature =
                        ((CompoundReinforcement)project
                                .getReinforcement(element
                                        .<Integer> getAttributeValue2(
                                                XMLExportablePrototype.INTEGER,
                                                "family")))
                                .getReinforcementAt(
                                        element.<Integer> getAttributeValue2(
                                                XMLExportablePrototype.INTEGER,
                                                "member"))
                                .getSignature();
            else
                Common.getLogger().warn("A reinforcement was not restored from project file (wrong attributes)");

            StandardNailShearProfile nailShearProfile =
                    new StandardNailShearProfile(
                            referenceContainer.<Stage> getReference("stage"),
                            reinforcementSignature);
            // calculationPointCount is read before the children, but the remaining scalars are
            // read after them. The order of XML attribute reads has no effect on the result.
            nailShearProfile.calculationPointCount = element
                    .<Integer> getAttributeValue2(
                            XMLExportablePrototype.INTEGER,
                            "calculationPointCount");
            // The profile is registered before its children are read, so any child importer that
            // looks up "nailShearProfile" finds it.
            referenceContainer.addReference("nailShearProfile",
                    nailShearProfile);

            for (SmartElement nailSoilInteractionElement : element
                    .getChildren2("nailSoilInteraction")) {
                String type = nailSoilInteractionElement
                        .getAttributeValue2("type");
                // The child's type attribute picks the concrete importer, mirroring the simple
                // class name written on export.
                NailSoilInteraction nailSoilInteraction =
                        AutomaticXMLImporter.instance(NailSoilInteraction.class)
                                .importFromXML(type,
                                        nailSoilInteractionElement,
                                        referenceContainer);
                // A type with no known importer yields null. That element is then skipped with a
                // warning instead of aborting the whole import.
                if (nailSoilInteraction != null)
                    nailShearProfile.nailSoilInteractions.add(nailSoilInteraction);
                else
                    Common.getLogger().warn("Unknown type of nail/soil interaction found (" + type +")");
            }

            nailShearProfile.soilPlasticizing = element
                    .<Boolean> getAttributeValue2(
                            XMLExportablePrototype.BOOLEAN, "soilPlasticizing");
            nailShearProfile.nailPlasticizing = element
                    .<Boolean> getAttributeValue2(
                            XMLExportablePrototype.BOOLEAN, "nailPlasticizing");
            nailShearProfile.maximalNailStep = element.<Double> getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "maximalNailStep");
            nailShearProfile.loadIncrementCount = element
                    .<Integer> getAttributeValue2(
                            XMLExportablePrototype.INTEGER, "loadIncrementCount");
            nailShearProfile.maximalIterationCount = element
                    .<Integer> getAttributeValue2(
                            XMLExportablePrototype.INTEGER,
                            "maximalIterationCount");
            nailShearProfile.relativeTolerance = element.<Double> getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "relativeTolerance");
            nailShearProfile.initialLoadStep = element.<Double> getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "initialLoadStep");
            // Only this attribute has a fallback, 0.01, so files written without it still load
            // with the constructor's default value.
            nailShearProfile.freeDisplacementStep = element.<Double> getAttributeValue2(
                    XMLExportablePrototype.DOUBLE, "freeDisplacementStep", 0.01);

            for (SmartElement shearValueElement : element
                    .getChildren2("shearValue")) {
                String type = shearValueElement.getAttributeValue2("type");
                // Shear values are dispatched on their type attribute in the same way as the
                // interactions above.
                ShearValue shearValue =
                        AutomaticXMLImporter.instance(ShearValue.class)
                                .importFromXML(type, shearValueElement,
                                        referenceContainer);
                // An unknown shear value type is skipped with a warning. The profile then simply
                // has fewer values than the file listed.
                if (shearValue != null)
                    nailShearProfile.shearValues.add(shearValue);
                else
                    Common.getLogger().warn("Unknown type of shear value found (" + type + ")");
            }

            // The profile is returned as read from the file, with no call to synchronizeShear.
            return nailShearProfile;
        }
    }
}
