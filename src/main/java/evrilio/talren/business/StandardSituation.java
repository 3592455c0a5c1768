package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.*;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ResultConservationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.ReliabilityClass;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.VariabilityResultFileExtension;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.SensibilityStudyType;
import evrilio.talren.business.variability.StudyType;
import evrilio.talren.business.variability.VariabilityProviderPrototype;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Standard implementation of the {@link Situation} interface.
 * <p>
 * A situation belongs to a stage and holds the calculation settings of one stability analysis:
 * failure surfaces, seismic data, earth pressure and wall checks, variability study, and the
 * result managers. Per soil layer, per wall, per load and per nail data are kept in step with the
 * project by the {@code synchronize} methods, and created on first request for an element of the
 * project that has none yet.
 * <p>
 * Each setter reports a change to the stage only when the value really differs; the situation is
 * then the modification source, so only its own results, combinations and calculated earth
 * pressure diagrams are discarded. Importers and clones assign the fields directly, so they never
 * report a change.
 */
public class StandardSituation implements Situation,
        XMLExportable<StandardSituation, StandardSituation.StandardSituationImporter> {

    /**
     * A change that keeps every kind of result: display settings, values written back by a
     * calculation, or notifications without a source.
     */
    private static final Modification RESULT_PRESERVING_MODIFICATION = new Modification() {
        // Returning true for every conservation type means a change reported with this
        // modification never removes result files. It never clears computed combinations or
        // calculated diagrams either; it only marks the project as modified.
        @Override
        public boolean conservate(final ResultConservationType resultConservationType) {
            return true;
        }
    };

    // Identity
    private final Stage stage;
    private String name;
    /**
     * Fixed for the life of the situation; a clone gets a new serial from its project.
     */
    private final int serial;
    private final List2<Comment> comments;

    /**
     * May be null; the controls report it.
     */
    private SafetyFactorSet safetyFactorSet;
    private boolean seismicCharacteristicsDefined;

    // Points, stored values; the temporary interval points hide them while the kernel input is
    // written (see setTemporaryLIPoint)
    private final Point2D imposedPassagePoint;
    private final Point2D startPoint;
    private final Point2D leftInputIntervalPoint;
    private final Point2D rightInputIntervalPoint;
    private final Point2D leftOutputIntervalPoint;
    private final Point2D rightOutputIntervalPoint;
    /**
     * Null when unset. Temporary points are never cloned, exported or reported.
     */
    private Point2D temporaryLIPoint;
    private Point2D temporaryRIPoint;
    private Point2D temporaryLOPoint;
    private Point2D temporaryROPoint;

    // Project elements referenced by the situation
    private SoilLayer assignedSoilLayer;
    private SoilLayer wallSelectedShearSoilLayer;
    private Wall selectedWall;
    private Situation referenceSituation;
    /**
     * Serial of the reference situation read from a file, resolved on first request because the
     * reference may be imported after this situation; -1 when there is nothing to resolve.
     */
    private int referenceSituationSerial;

    /**
     * Kept apart from the other wall settings because switching one to a manual entry seeds the
     * manual legs of the diagrams.
     */
    private EarthPressureDeterminationType wallActiveEarthPressureDeterminationType;
    private EarthPressureDeterminationType wallPassiveEarthPressureDeterminationType;

    // Settings, with their defaults set in the constructor
    // General data
    private WallStabilityCalculationType wallStabilityCalculationType;
    private CalculationMethod calculationMethod;
    private SoilConsiderationType soilConsiderationType;

    // Seismic data
    private double ahgCoefficient;
    private double avgCoefficient;
    private boolean automaticSearchOfMostCriticalSeismicCombination;
    private boolean automaticSearchOfDestabilizingAcceleration;

    // Failure surfaces
    private FailureSurfaceType failureSurfaceType;
    private int intervalCount;
    private double incrementOnRadius;
    private boolean incrementOnRadiusEntered;
    private double limitEmergenceAbscissa;
    private boolean limitEmergenceAbscissaEntered;
    private CircularSearchType circularSearchType;
    private boolean imposedPassagePointXEntered;
    private boolean imposedPassagePointYEntered;
    private boolean substratumAssigned;
    private boolean startPointXEntered;
    private boolean startPointYEntered;
    private double xIncrement;
    private boolean xIncrementEntered;
    private double yIncrement;
    private boolean yIncrementEntered;
    private double angleAlongX;
    private double angleAlongY;
    private int xCenterCount;
    private boolean xCenterCountEntered;
    private int yCenterCount;
    private boolean yCenterCountEntered;
    private int incrementOnRadiusCount;
    private boolean incrementOnRadiusCountEntered;

    // Yield design
    private IntervalType inputIntervalType;
    private boolean leftInputIntervalPointXEntered;
    private boolean leftInputIntervalPointYEntered;
    private boolean rightInputIntervalPointXEntered;
    private boolean rightInputIntervalPointYEntered;
    private IntervalType outputIntervalType;
    private boolean leftOutputIntervalPointXEntered;
    private boolean leftOutputIntervalPointYEntered;
    private boolean rightOutputIntervalPointXEntered;
    private boolean rightOutputIntervalPointYEntered;
    private int inputIntervalDivisionCount;
    private boolean inputIntervalDivisionCountEntered;
    private int outputIntervalDivisionCount;
    private boolean outputIntervalDivisionCountEntered;
    private ConcavityDirection concavityDirection;
    private double accuracyOnRadius;
    private boolean accuracyOnRadiusAdjustmentEnabled;
    private double accuracyOnRadiusAdjustmentFactor;
    private ScanType scanType;
    private double maximalCenterAngle;
    private double centerAngle;
    private boolean centerAngleEntered;

    // Calculation parameters
    private double xF;
    private double gammaRd;
    private GammaRdDeterminationType gammaRdDeterminationType;
    private int sliceCount;
    private TgAlphaExponent tgAlphaExponent;
    private SoilLayerConditionRelation soilLayerConditionRelation;
    private XFSearchType xFSearchType;

    // Variability, XQ and nail head stress studies
    private StudyType studyType;
    private SensibilityStudyType sensibilityStudyType;
    private XQConsiderationType xQConsiderationType;
    private ParametricalAnalysis parametricalAnalysis;

    // Earth pressure without wall
    private EarthPressureType earthPressureType;
    private double activeEarthPressureGeometricalRatio;
    private double passiveEarthPressureGeometricalRatio;
    private ScanMode activeEarthPressureScanMode;
    private ScanMode passiveEarthPressureScanMode;
    private double activeEarthPressureOutputIntervalCalculationStep;
    private double passiveEarthPressureOutputIntervalCalculationStep;
    private double activeEarthPressureOutputIntervalAngleStep;
    private double passiveEarthPressureOutputIntervalAngleStep;
    private ScanType activeEarthPressureScanType;
    private double activeEarthPressureMaximalCenterAngle;
    private double activeEarthPressureCenterAngle;
    private ScanType passiveEarthPressureScanType;
    private double passiveEarthPressureMaximalCenterAngle;
    private double passiveEarthPressureCenterAngle;
    private DiagramShape diagramShape;
    private double trapezoidalInitialStep;
    private boolean diagramSmoothed;
    private boolean skinSurfaceAvoidanceEnabled;
    private boolean skinSurfaceDetectionByDepthEnabled;
    private double skinSurfaceDetectionByDepthThreshold;
    private boolean skinSurfaceDetectionByDistanceEnabled;
    private double skinSurfaceDetectionByDistanceThreshold;
    private boolean skinSurfaceDetectionByVolumeEnabled;
    private double skinSurfaceDetectionByVolumeThreshold;
    private double xFLowerBound;
    private double xFUpperBound;

    // Wall
    private SituationNature situationNature;
    private boolean wallActiveEarthPressureCohesionNeutralized;
    private FictitiousPlaneType wallActiveEarthPressureFictitiousPlaneType;
    private double wallActiveEarthPressurePlaneAngle;
    private double wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
    private double wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
    private double wallActiveEarthPressureMaximalStep;
    private boolean wallPassiveEarthPressureEnabled;
    private boolean wallPassiveEarthPressureCohesionNeutralized;
    private double wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
    private double wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
    private double wallPassiveEarthPressureMaximalStep;
    private SubsoilDimensioningMethod wallSubsoilDimensioningMethod;
    private SubsoilCategory wallSubsoilCategory;
    private SubsoilBehaviorType wallSubsoilBehaviorType;
    private SubsoilInterfaceType wallSubsoilInterfaceType;
    private double wallSubsoilInterfaceAngle;
    private double wallSubsoilInterfaceCohesion;
    private double wallDownstreamSlope;
    private double wallDownstreamDistance;
    private double wallBaseSoilWeight;
    private double wallBaseEffectiveConstraint;
    private double wallGammaWmInf;
    private double wallGammaWmSup;
    private double wallGammaWsInf;
    private double wallGammaWsSup;
    private double wallGammaWsaInf;
    private double wallGammaWsaSup;
    private double wallGammaPwInf;
    private double wallGammaPwSup;
    private double wallGammaPwaInf;
    private double wallGammaPwaSup;
    private double wallGammaPaInf;
    private double wallGammaPaSup;
    private double wallGammaPbInf;
    private double wallGammaPbSup;
    private double wallGammaPwbaseInf;
    private double wallGammaPwbaseSup;
    private CombinationSource wallCombinationSource;
    private boolean wallCombination102Requested;
    private CoefficientSource wallCoefficientSource;
    private boolean sensibleWall;
    private double wallGammaRdv;
    private double wallGammaRvEluFond;
    private double wallGammaRvEluAcc;
    private double wallGammaRvEluSism;
    private double wallGammaRvElsQp;
    private double wallGammaRvElsCarac;
    private double wallGammaRvElsFreq;
    private double wallGammaRh;
    private double wallGammaRdh;
    private double wallGammaRp;
    private double wallGammaRhs;
    private double wallGammaRds;
    private double wallGammaSdr;
    private double wallGammaRdr;

    // Owned elements
    private final List2<PolygonalSurfacePoint> polygonalSurfacePoints;
    private final List2<SoilLayerCondition> soilLayerConditions;
    private final List2<EarthPressureRangePoint> earthPressureRangePoints;
    private final List2<VariableParameter> variableParameters;
    /**
     * One definition per soil layer of the project, kept in step by synchronizeSoilLayers and
     * created on first request. The same rule holds for the three lists that follow.
     */
    private final List2<EarthPressureSoilLayerDefinition> earthPressureSoilLayerDefinitions;
    private final List2<WallBaseSoilLayerDefinition> wallBaseSoilLayerDefinitions;
    private final List2<WallWaterSoilLayerDefinition> wallWaterActiveEarthPressureSoilLayerDefinitions;
    private final List2<WallWaterSoilLayerDefinition> wallWaterPassiveEarthPressureSoilLayerDefinitions;
    /**
     * One entry per wall of the project, kept in step by synchronizeWalls.
     */
    private final List2<WallInfo> wallInfos;
    /**
     * One action per compiled load, or per group for a grouped load, kept in step by
     * synchronizeLoads.
     */
    private final List2<WallAction> wallActions;
    /**
     * Computed by a calculation and stored as given; clearWallCombinations empties this list
     * without reporting.
     */
    private final List2<WallCombination> wallCombinations;
    /**
     * Entered by the user and numbered from 1101 within each limit state.
     */
    private final List2<WallCombination> wallUserCombinations;
    /**
     * Active diagrams by action; the {@code null} key holds the soil weight diagram.
     */
    private final Map<WallAction, WallEarthPressureDiagram> wallActiveEarthPressureDiagrams;
    /**
     * Keyed the same way as the active diagrams.
     */
    private final Map<WallAction, WallEarthPressureDiagram> wallPassiveEarthPressureDiagrams;
    /**
     * Loads absent from this map are taken into account for XQ.
     */
    private final Map<LoadSignature, Boolean> loadsEnabledForXQ;
    /**
     * Nails absent from this map have their head stress adjusted automatically.
     */
    private final Map<ReinforcementSignature, NailHeadStressProcessType> headStressProcessTypesForNails;
    /**
     * Nails absent from this map have an axial head stress of 0.
     */
    private final Map<ReinforcementSignature, Double> axialHeadStressesForNails;

    /**
     * Not final, because the importer and the clone replace the managers with ones that carry
     * display settings.
     */
    private StabilityResultManager stabilityResultManager;
    private VariabilityResultManager variabilityResultManager;

    /**
     * Constructs the null situation, which belongs to no stage and has an empty name.
     */
    public StandardSituation() {
        // With no stage, getProject() is null, no change is ever reported and no project data is
        // created.
        this(null, "", 0, false);
    }

    /**
     * Constructs a situation with given {@code name} and {@code serial} in given {@code stage},
     * with the default settings of the stage's project and one data set for every soil layer,
     * wall and load of the project.
     *
     * @param stage the stage to which the situation will belong
     * @param name the name of the situation
     * @param serial the serial of the situation, naming its result files
     * @throws IllegalArgumentException if {@code name} is null
     */
    public StandardSituation(final Stage stage, final String name, final int serial) {
        this(stage, name, serial, true);
    }

    /**
     * Constructs a situation with the default settings, filling in the data of the project's
     * elements only when asked: the importer and the clones bring their own.
     */
    private StandardSituation(final Stage stage, final String name, final int serial, final boolean withProjectData) {
        // The name is checked first, before any field is set.
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        this.stage = stage;
        this.name = name;
        this.serial = serial;
        comments = new SmartList<>();

        // getProject() reads the stage field, so the stage must be assigned before this line.
        final Project project = getProject();
        // Without a project, as for the null situation, there is no set; the controls report it.
        safetyFactorSet = project == null ? null : project.getDefaultSafetyFactorSet();
        seismicCharacteristicsDefined = false;
        imposedPassagePoint = new Point2D.Double();
        startPoint = new Point2D.Double();
        leftInputIntervalPoint = new Point2D.Double();
        rightInputIntervalPoint = new Point2D.Double();
        leftOutputIntervalPoint = new Point2D.Double();
        rightOutputIntervalPoint = new Point2D.Double();
        assignedSoilLayer = null;
        wallSelectedShearSoilLayer = null;
        selectedWall = null;
        referenceSituation = null;
        referenceSituationSerial = -1;
        wallActiveEarthPressureDeterminationType = EarthPressureDeterminationType.DIRECT_CALCULATION;
        wallPassiveEarthPressureDeterminationType = EarthPressureDeterminationType.DIRECT_CALCULATION;

        // The project's defaults apply only when set; otherwise BISHOP and EXPONENT_1 are used.
        calculationMethod = project == null || project.getDefaultCalculationMethod() == null
                ? CalculationMethod.BISHOP : project.getDefaultCalculationMethod();
        tgAlphaExponent = project == null || project.getDefaultTgAlphaExponent() == null
                ? TgAlphaExponent.EXPONENT_1 : project.getDefaultTgAlphaExponent();
        wallStabilityCalculationType = WallStabilityCalculationType.GLOBAL_EXTERNAL_CALCULATION;
        soilConsiderationType = SoilConsiderationType.SOIL_BY_SLICES;
        ahgCoefficient = 0;
        avgCoefficient = 0;
        automaticSearchOfMostCriticalSeismicCombination = false;
        automaticSearchOfDestabilizingAcceleration = false;
        failureSurfaceType = FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE;
        intervalCount = 10;
        incrementOnRadius = 0;
        incrementOnRadiusEntered = false;
        limitEmergenceAbscissa = 0;
        limitEmergenceAbscissaEntered = false;
        circularSearchType = CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
        imposedPassagePointXEntered = false;
        imposedPassagePointYEntered = false;
        substratumAssigned = false;
        startPointXEntered = false;
        startPointYEntered = false;
        xIncrement = 0;
        xIncrementEntered = false;
        yIncrement = 0;
        yIncrementEntered = false;
        angleAlongX = 0;
        angleAlongY = 0;
        xCenterCount = 0;
        xCenterCountEntered = false;
        yCenterCount = 0;
        yCenterCountEntered = false;
        incrementOnRadiusCount = 0;
        incrementOnRadiusCountEntered = false;
        inputIntervalType = IntervalType.HISTORICAL;
        leftInputIntervalPointXEntered = false;
        leftInputIntervalPointYEntered = false;
        rightInputIntervalPointXEntered = false;
        rightInputIntervalPointYEntered = false;
        outputIntervalType = IntervalType.HISTORICAL;
        leftOutputIntervalPointXEntered = false;
        leftOutputIntervalPointYEntered = false;
        rightOutputIntervalPointXEntered = false;
        rightOutputIntervalPointYEntered = false;
        inputIntervalDivisionCount = 0;
        inputIntervalDivisionCountEntered = false;
        outputIntervalDivisionCount = 0;
        outputIntervalDivisionCountEntered = false;
        concavityDirection = ConcavityDirection.CONCAVITY_UPWARD;
        accuracyOnRadius = 0.01;
        accuracyOnRadiusAdjustmentEnabled = false;
        accuracyOnRadiusAdjustmentFactor = 1;
        scanType = ScanType.BY_STEPS_OF_5_DEGREES;
        maximalCenterAngle = 90;
        centerAngle = 0;
        centerAngleEntered = false;
        xF = 1;
        gammaRd = 1;
        gammaRdDeterminationType = GammaRdDeterminationType.AUTOMATIC;
        sliceCount = 50;
        soilLayerConditionRelation = SoilLayerConditionRelation.AND;
        xFSearchType = XFSearchType.CALCULATION_WITH_IMPOSED_VALUE;
        studyType = StudyType.SENSIBILITY_STUDY;
        sensibilityStudyType = SensibilityStudyType.SCREENING;
        xQConsiderationType = XQConsiderationType.DRIVING_AND_RESISTANT_PART;
        parametricalAnalysis = ParametricalAnalysis.PLAIN;
        earthPressureType = EarthPressureType.ACTIVE_EARTH_PRESSURE;
        activeEarthPressureGeometricalRatio = 1;
        passiveEarthPressureGeometricalRatio = 1;
        activeEarthPressureScanMode = ScanMode.STEP_SCAN;
        passiveEarthPressureScanMode = ScanMode.STEP_SCAN;
        activeEarthPressureOutputIntervalCalculationStep = 0.5;
        passiveEarthPressureOutputIntervalCalculationStep = 0.5;
        activeEarthPressureOutputIntervalAngleStep = 1;
        passiveEarthPressureOutputIntervalAngleStep = 1;
        activeEarthPressureScanType = ScanType.BY_STEPS_OF_5_DEGREES;
        activeEarthPressureMaximalCenterAngle = 90;
        activeEarthPressureCenterAngle = 0;
        passiveEarthPressureScanType = ScanType.BY_STEPS_OF_5_DEGREES;
        passiveEarthPressureMaximalCenterAngle = 90;
        passiveEarthPressureCenterAngle = 0;
        diagramShape = DiagramShape.RECTANGULAR_DISCONTINUOUS;
        trapezoidalInitialStep = 0.1;
        diagramSmoothed = false;
        skinSurfaceAvoidanceEnabled = false;
        skinSurfaceDetectionByDepthEnabled = false;
        skinSurfaceDetectionByDepthThreshold = 0;
        skinSurfaceDetectionByDistanceEnabled = false;
        skinSurfaceDetectionByDistanceThreshold = 0;
        skinSurfaceDetectionByVolumeEnabled = false;
        skinSurfaceDetectionByVolumeThreshold = 0;
        xFLowerBound = 0.1;
        xFUpperBound = 10;
        situationNature = SituationNature.LONG_OR_SHORT_TERM;
        wallActiveEarthPressureCohesionNeutralized = false;
        wallActiveEarthPressureFictitiousPlaneType = FictitiousPlaneType.VERTICAL;
        wallActiveEarthPressurePlaneAngle = 0;
        wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = 0;
        wallActiveEarthPressureSoilWallInterfaceInclinationFactor = 0;
        wallActiveEarthPressureMaximalStep = 1;
        wallPassiveEarthPressureEnabled = false;
        wallPassiveEarthPressureCohesionNeutralized = false;
        wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = 0;
        wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = 0;
        wallPassiveEarthPressureMaximalStep = 1;
        wallSubsoilDimensioningMethod = SubsoilDimensioningMethod.PRESSIOMETRICAL;
        wallSubsoilCategory = SubsoilCategory.CLAYS_AND_SILTS;
        wallSubsoilBehaviorType = SubsoilBehaviorType.RUBBING;
        wallSubsoilInterfaceType = SubsoilInterfaceType.RUBBING;
        wallSubsoilInterfaceAngle = 0;
        wallSubsoilInterfaceCohesion = 0;
        wallDownstreamSlope = 0;
        wallDownstreamDistance = 0;
        wallBaseSoilWeight = 0;
        wallBaseEffectiveConstraint = 0;
        wallGammaWmInf = NFP94281.STANDARD_GAMMA_W_M_INF;
        wallGammaWmSup = NFP94281.STANDARD_GAMMA_W_M_SUP;
        wallGammaWsInf = NFP94281.STANDARD_GAMMA_W_S_INF;
        wallGammaWsSup = NFP94281.STANDARD_GAMMA_W_S_SUP;
        wallGammaWsaInf = NFP94281.STANDARD_GAMMA_W_SA_INF;
        wallGammaWsaSup = NFP94281.STANDARD_GAMMA_W_SA_SUP;
        wallGammaPwInf = NFP94281.STANDARD_GAMMA_P_W_INF;
        wallGammaPwSup = NFP94281.STANDARD_GAMMA_P_W_SUP;
        wallGammaPwaInf = NFP94281.STANDARD_GAMMA_P_WA_INF;
        wallGammaPwaSup = NFP94281.STANDARD_GAMMA_P_WA_SUP;
        wallGammaPaInf = NFP94281.STANDARD_GAMMA_P_A_INF;
        wallGammaPaSup = NFP94281.STANDARD_GAMMA_P_A_SUP;
        wallGammaPbInf = NFP94281.STANDARD_GAMMA_P_B_INF;
        wallGammaPbSup = NFP94281.STANDARD_GAMMA_P_B_SUP;
        wallGammaPwbaseInf = NFP94281.STANDARD_GAMMA_P_W_BASE_INF;
        wallGammaPwbaseSup = NFP94281.STANDARD_GAMMA_P_W_BASE_SUP;
        wallCombinationSource = CombinationSource.FROM_STANDARD;
        wallCombination102Requested = false;
        wallCoefficientSource = CoefficientSource.FROM_STANDARD;
        sensibleWall = false;
        wallGammaRdv = NFP94281.DEFAULT_GAMMA_RDV;
        wallGammaRvEluFond = NFP94281.DEFAULT_GAMMA_RV_ELU_FOND;
        wallGammaRvEluAcc = NFP94281.DEFAULT_GAMMA_RV_ELU_ACC;
        wallGammaRvEluSism = NFP94281.DEFAULT_GAMMA_RV_ELU_SISM;
        wallGammaRvElsQp = NFP94281.STANDARD_GAMMA_RV_ELS;
        wallGammaRvElsCarac = NFP94281.STANDARD_GAMMA_RV_ELS;
        wallGammaRvElsFreq = NFP94281.STANDARD_GAMMA_RV_ELS;
        wallGammaRh = NFP94281.DEFAULT_GAMMA_RH;
        wallGammaRdh = NFP94281.DEFAULT_GAMMA_RDH;
        wallGammaRp = NFP94281.STANDARD_GAMMA_RP;
        wallGammaRhs = NFP94281.STANDARD_GAMMA_RHS;
        wallGammaRds = NFP94281.STANDARD_GAMMA_RDS;
        wallGammaSdr = NFP94281.STANDARD_GAMMA_SDR;
        wallGammaRdr = NFP94281.STANDARD_GAMMA_RDR;

        polygonalSurfacePoints = new SmartList<>();
        soilLayerConditions = new SmartList<>();
        earthPressureRangePoints = new SmartList<>();
        variableParameters = new SmartList<>();
        earthPressureSoilLayerDefinitions = new SmartList<>();
        wallBaseSoilLayerDefinitions = new SmartList<>();
        wallWaterActiveEarthPressureSoilLayerDefinitions = new SmartList<>();
        wallWaterPassiveEarthPressureSoilLayerDefinitions = new SmartList<>();
        wallInfos = new SmartList<>();
        wallActions = new SmartList<>();
        wallCombinations = new SmartList<>();
        wallUserCombinations = new SmartList<>();
        wallActiveEarthPressureDiagrams = new LinkedHashMap<>();
        wallPassiveEarthPressureDiagrams = new LinkedHashMap<>();
        loadsEnabledForXQ = new LinkedHashMap<>();
        headStressProcessTypesForNails = new LinkedHashMap<>();
        axialHeadStressesForNails = new LinkedHashMap<>();

        stabilityResultManager = new StabilityResultManager(this);
        variabilityResultManager = new VariabilityResultManager(this);

        // The project's own elements get their per-situation data straight away, without marking
        // anything as modified.
        if (project != null && withProjectData) {
            // This runs after every list exists, since the getters it calls add to the lists.
            addMissingSoilLayerData();
            addMissingWallData();
            addMissingLoadData();
        }
    }

    /*
     * Temporary interval points
     */

    /**
     * Sets a temporary position for the left point of the input interval, used while the kernel
     * input is written, or clears it with {@code null}. While it is set, the point getters return
     * it instead of the stored point, except {@link #getLeftInputIntervalPointAsOriginalPoint()};
     * setting it never reports a modification and it is neither cloned nor exported.
     */
    public void setTemporaryLIPoint(final Point2D temporaryPoint) {
        // The caller's point object is kept, not copied. Moving it later moves what the interval
        // getters return.
        temporaryLIPoint = temporaryPoint;
    }

    /**
     * Same as {@link #setTemporaryLIPoint(Point2D)} for the right point of the input interval.
     */
    public void setTemporaryRIPoint(final Point2D temporaryPoint) {
        temporaryRIPoint = temporaryPoint;
    }

    /**
     * Same as {@link #setTemporaryLIPoint(Point2D)} for the left point of the output interval.
     */
    public void setTemporaryLOPoint(final Point2D temporaryPoint) {
        temporaryLOPoint = temporaryPoint;
    }

    /**
     * Same as {@link #setTemporaryLIPoint(Point2D)} for the right point of the output interval.
     */
    public void setTemporaryROPoint(final Point2D temporaryPoint) {
        temporaryROPoint = temporaryPoint;
    }

    /*
     * Identity
     */

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public Project getProject() {
        return stage == null ? null : stage.getProject();
    }

    @Override
    public int getSerial() {
        return serial;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        // The null check comes before the comparison, which relies on the stored name never being
        // null.
        if (name == null)
            throw new IllegalArgumentException("Name must be not null");
        // A new name does not change any result, so it only marks the project as modified.
        if (!this.name.equals(name))
            setAsModified(this, RESULT_PRESERVING_MODIFICATION);
        this.name = name;
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("situation");
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    /**
     * A null set is accepted; the controls report it.
     */
    @Override
    public void setSafetyFactorSet(final SafetyFactorSet safetyFactorSet) {
        // The set is compared by identity.
        if (this.safetyFactorSet != safetyFactorSet)
            setAsModified(this, null);
        this.safetyFactorSet = safetyFactorSet;
    }

    @Override
    public boolean isSeismicCharacteristicsDefined() {
        return seismicCharacteristicsDefined;
    }

    /**
     * Turning the seismic characteristics on or off starts them again from zero: both
     * coefficients are reset and both automatic searches are turned off.
     */
    @Override
    public void setSeismicCharacteristicsDefined(final boolean seismicCharacteristicsDefined) {
        if (this.seismicCharacteristicsDefined != seismicCharacteristicsDefined) {
            setAsModified(this, null);
            // The resets bypass their setters, so the whole switch makes one report. They happen
            // only when the flag really changes.
            ahgCoefficient = 0;
            avgCoefficient = 0;
            automaticSearchOfMostCriticalSeismicCombination = false;
            automaticSearchOfDestabilizingAcceleration = false;
        }
        this.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
    }

    /*
     * General data
     */

    @Override
    public WallStabilityCalculationType getWallStabilityCalculationType() {
        return wallStabilityCalculationType;
    }

    @Override
    public void setWallStabilityCalculationType(final WallStabilityCalculationType wallStabilityCalculationType) {
        // Like every enum setting, null is refused before anything changes, so these fields are
        // never null after construction.
        if (wallStabilityCalculationType == null)
            throw new IllegalArgumentException("WallStabilityCalculationType must be not null");
        // As in every setter of a setting, the modification is null, so a real change discards
        // this situation's results, computed combinations and calculated diagrams.
        if (this.wallStabilityCalculationType != wallStabilityCalculationType)
            setAsModified(this, null);
        this.wallStabilityCalculationType = wallStabilityCalculationType;
    }

    @Override
    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    @Override
    public void setCalculationMethod(final CalculationMethod calculationMethod) {
        if (calculationMethod == null)
            throw new IllegalArgumentException("CalculationMethod must be not null");
        if (this.calculationMethod != calculationMethod)
            setAsModified(this, null);
        this.calculationMethod = calculationMethod;
    }

    @Override
    public SoilConsiderationType getSoilConsiderationType() {
        return soilConsiderationType;
    }

    @Override
    public void setSoilConsiderationType(final SoilConsiderationType soilConsiderationType) {
        if (soilConsiderationType == null)
            throw new IllegalArgumentException("SoilConsiderationType must be not null");
        if (this.soilConsiderationType != soilConsiderationType)
            setAsModified(this, null);
        this.soilConsiderationType = soilConsiderationType;
    }


    /*
     * Seismic data
     */

    @Override
    public double getAhgCoefficient() {
        return ahgCoefficient;
    }

    @Override
    public void setAhgCoefficient(final double ahgCoefficient) {
        // Any value is stored; a negative coefficient is reported by the controls, not refused
        // here. The comparison is exact, so a NaN counts as a change on every call.
        if (this.ahgCoefficient != ahgCoefficient)
            setAsModified(this, null);
        this.ahgCoefficient = ahgCoefficient;
    }

    @Override
    public double getAvgCoefficient() {
        return avgCoefficient;
    }

    @Override
    public void setAvgCoefficient(final double avgCoefficient) {
        if (this.avgCoefficient != avgCoefficient)
            setAsModified(this, null);
        this.avgCoefficient = avgCoefficient;
    }

    @Override
    public boolean isAutomaticSearchOfMostCriticalSeismicCombination() {
        return automaticSearchOfMostCriticalSeismicCombination;
    }

    @Override
    public void setAutomaticSearchOfMostCriticalSeismicCombination(final boolean automaticSearchOfMostCriticalSeismicCombination) {
        if (this.automaticSearchOfMostCriticalSeismicCombination != automaticSearchOfMostCriticalSeismicCombination)
            setAsModified(this, null);
        this.automaticSearchOfMostCriticalSeismicCombination = automaticSearchOfMostCriticalSeismicCombination;
    }

    @Override
    public boolean isAutomaticSearchOfDestabilizingAcceleration() {
        return automaticSearchOfDestabilizingAcceleration;
    }

    @Override
    public void setAutomaticSearchOfDestabilizingAcceleration(final boolean automaticSearchOfDestabilizingAcceleration) {
        if (this.automaticSearchOfDestabilizingAcceleration != automaticSearchOfDestabilizingAcceleration)
            setAsModified(this, null);
        this.automaticSearchOfDestabilizingAcceleration = automaticSearchOfDestabilizingAcceleration;
    }


    /*
     * Failure surfaces
     */

    @Override
    public FailureSurfaceType getFailureSurfaceType() {
        return failureSurfaceType;
    }

    @Override
    public void setFailureSurfaceType(final FailureSurfaceType failureSurfaceType) {
        if (failureSurfaceType == null)
            throw new IllegalArgumentException("FailureSurfaceType must be not null");
        if (this.failureSurfaceType != failureSurfaceType)
            setAsModified(this, null);
        this.failureSurfaceType = failureSurfaceType;
    }

    @Override
    public int getIntervalCount() {
        return intervalCount;
    }

    @Override
    public void setIntervalCount(final int intervalCount) {
        // Any int is stored. Counts that are too low or too high are reported by the controls, not
        // refused here.
        if (this.intervalCount != intervalCount)
            setAsModified(this, null);
        this.intervalCount = intervalCount;
    }

    @Override
    public double getIncrementOnRadius() {
        return incrementOnRadius;
    }

    @Override
    public void setIncrementOnRadius(final double incrementOnRadius) {
        if (this.incrementOnRadius != incrementOnRadius)
            setAsModified(this, null);
        this.incrementOnRadius = incrementOnRadius;
    }

    @Override
    public boolean isIncrementOnRadiusEntered() {
        return incrementOnRadiusEntered;
    }

    @Override
    public void setIncrementOnRadiusEntered(final boolean incrementOnRadiusEntered) {
        // The Entered flag is separate from the value: clearing it keeps the value, and the
        // controls look at the flag.
        if (this.incrementOnRadiusEntered != incrementOnRadiusEntered)
            setAsModified(this, null);
        this.incrementOnRadiusEntered = incrementOnRadiusEntered;
    }

    @Override
    public double getLimitEmergenceAbscissa() {
        return limitEmergenceAbscissa;
    }

    @Override
    public void setLimitEmergenceAbscissa(final double limitEmergenceAbscissa) {
        if (this.limitEmergenceAbscissa != limitEmergenceAbscissa)
            setAsModified(this, null);
        this.limitEmergenceAbscissa = limitEmergenceAbscissa;
    }

    @Override
    public boolean isLimitEmergenceAbscissaEntered() {
        return limitEmergenceAbscissaEntered;
    }

    @Override
    public void setLimitEmergenceAbscissaEntered(final boolean limitEmergenceAbscissaEntered) {
        if (this.limitEmergenceAbscissaEntered != limitEmergenceAbscissaEntered)
            setAsModified(this, null);
        this.limitEmergenceAbscissaEntered = limitEmergenceAbscissaEntered;
    }

    @Override
    public CircularSearchType getCircularSearchType() {
        return circularSearchType;
    }

    @Override
    public void setCircularSearchType(final CircularSearchType circularSearchType) {
        if (circularSearchType == null)
            throw new IllegalArgumentException("CircularSearchType must be not null");
        if (this.circularSearchType != circularSearchType)
            setAsModified(this, null);
        this.circularSearchType = circularSearchType;
    }

    @Override
    public boolean isImposedPassagePointXEntered() {
        return imposedPassagePointXEntered;
    }

    @Override
    public void setImposedPassagePointXEntered(final boolean imposedPassagePointXEntered) {
        if (this.imposedPassagePointXEntered != imposedPassagePointXEntered)
            setAsModified(this, null);
        this.imposedPassagePointXEntered = imposedPassagePointXEntered;
    }

    @Override
    public boolean isImposedPassagePointYEntered() {
        return imposedPassagePointYEntered;
    }

    @Override
    public void setImposedPassagePointYEntered(final boolean imposedPassagePointYEntered) {
        if (this.imposedPassagePointYEntered != imposedPassagePointYEntered)
            setAsModified(this, null);
        this.imposedPassagePointYEntered = imposedPassagePointYEntered;
    }

    @Override
    public boolean isSubstratumAssigned() {
        return substratumAssigned;
    }

    @Override
    public void setSubstratumAssigned(final boolean substratumAssigned) {
        if (this.substratumAssigned != substratumAssigned)
            setAsModified(this, null);
        this.substratumAssigned = substratumAssigned;
    }

    @Override
    public boolean isStartPointXEntered() {
        return startPointXEntered;
    }

    @Override
    public void setStartPointXEntered(final boolean startPointXEntered) {
        if (this.startPointXEntered != startPointXEntered)
            setAsModified(this, null);
        this.startPointXEntered = startPointXEntered;
    }

    @Override
    public boolean isStartPointYEntered() {
        return startPointYEntered;
    }

    @Override
    public void setStartPointYEntered(final boolean startPointYEntered) {
        if (this.startPointYEntered != startPointYEntered)
            setAsModified(this, null);
        this.startPointYEntered = startPointYEntered;
    }

    @Override
    public double getXIncrement() {
        return xIncrement;
    }

    @Override
    public void setXIncrement(final double xIncrement) {
        if (this.xIncrement != xIncrement)
            setAsModified(this, null);
        this.xIncrement = xIncrement;
    }

    @Override
    public boolean isXIncrementEntered() {
        return xIncrementEntered;
    }

    @Override
    public void setXIncrementEntered(final boolean xIncrementEntered) {
        if (this.xIncrementEntered != xIncrementEntered)
            setAsModified(this, null);
        this.xIncrementEntered = xIncrementEntered;
    }

    @Override
    public double getYIncrement() {
        return yIncrement;
    }

    @Override
    public void setYIncrement(final double yIncrement) {
        if (this.yIncrement != yIncrement)
            setAsModified(this, null);
        this.yIncrement = yIncrement;
    }

    @Override
    public boolean isYIncrementEntered() {
        return yIncrementEntered;
    }

    @Override
    public void setYIncrementEntered(final boolean yIncrementEntered) {
        if (this.yIncrementEntered != yIncrementEntered)
            setAsModified(this, null);
        this.yIncrementEntered = yIncrementEntered;
    }

    @Override
    public double getAngleAlongX() {
        return angleAlongX;
    }

    @Override
    public void setAngleAlongX(final double angleAlongX) {
        if (this.angleAlongX != angleAlongX)
            setAsModified(this, null);
        this.angleAlongX = angleAlongX;
    }

    @Override
    public double getAngleAlongY() {
        return angleAlongY;
    }

    @Override
    public void setAngleAlongY(final double angleAlongY) {
        if (this.angleAlongY != angleAlongY)
            setAsModified(this, null);
        this.angleAlongY = angleAlongY;
    }

    @Override
    public int getXCenterCount() {
        return xCenterCount;
    }

    @Override
    public void setXCenterCount(final int xCenterCount) {
        // Zero is accepted here; a null center count is reported as an error by the controls.
        if (this.xCenterCount != xCenterCount)
            setAsModified(this, null);
        this.xCenterCount = xCenterCount;
    }

    @Override
    public boolean isXCenterCountEntered() {
        return xCenterCountEntered;
    }

    @Override
    public void setXCenterCountEntered(final boolean xCenterCountEntered) {
        if (this.xCenterCountEntered != xCenterCountEntered)
            setAsModified(this, null);
        this.xCenterCountEntered = xCenterCountEntered;
    }

    @Override
    public int getYCenterCount() {
        return yCenterCount;
    }

    @Override
    public void setYCenterCount(final int yCenterCount) {
        if (this.yCenterCount != yCenterCount)
            setAsModified(this, null);
        this.yCenterCount = yCenterCount;
    }

    @Override
    public boolean isYCenterCountEntered() {
        return yCenterCountEntered;
    }

    @Override
    public void setYCenterCountEntered(final boolean yCenterCountEntered) {
        if (this.yCenterCountEntered != yCenterCountEntered)
            setAsModified(this, null);
        this.yCenterCountEntered = yCenterCountEntered;
    }

    @Override
    public int getIncrementOnRadiusCount() {
        return incrementOnRadiusCount;
    }

    @Override
    public void setIncrementOnRadiusCount(final int incrementOnRadiusCount) {
        if (this.incrementOnRadiusCount != incrementOnRadiusCount)
            setAsModified(this, null);
        this.incrementOnRadiusCount = incrementOnRadiusCount;
    }

    @Override
    public boolean isIncrementOnRadiusCountEntered() {
        return incrementOnRadiusCountEntered;
    }

    @Override
    public void setIncrementOnRadiusCountEntered(final boolean incrementOnRadiusCountEntered) {
        if (this.incrementOnRadiusCountEntered != incrementOnRadiusCountEntered)
            setAsModified(this, null);
        this.incrementOnRadiusCountEntered = incrementOnRadiusCountEntered;
    }


    /*
     * Yield design
     */

    @Override
    public IntervalType getInputIntervalType() {
        return inputIntervalType;
    }

    @Override
    public void setInputIntervalType(final IntervalType inputIntervalType) {
        if (inputIntervalType == null)
            throw new IllegalArgumentException("InputIntervalType must be not null");
        if (this.inputIntervalType != inputIntervalType)
            setAsModified(this, null);
        this.inputIntervalType = inputIntervalType;
    }

    @Override
    public boolean isLeftInputIntervalPointXEntered() {
        return leftInputIntervalPointXEntered;
    }

    @Override
    public void setLeftInputIntervalPointXEntered(final boolean leftInputIntervalPointXEntered) {
        if (this.leftInputIntervalPointXEntered != leftInputIntervalPointXEntered)
            setAsModified(this, null);
        this.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
    }

    @Override
    public boolean isLeftInputIntervalPointYEntered() {
        return leftInputIntervalPointYEntered;
    }

    @Override
    public void setLeftInputIntervalPointYEntered(final boolean leftInputIntervalPointYEntered) {
        if (this.leftInputIntervalPointYEntered != leftInputIntervalPointYEntered)
            setAsModified(this, null);
        this.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
    }

    @Override
    public boolean isRightInputIntervalPointXEntered() {
        return rightInputIntervalPointXEntered;
    }

    @Override
    public void setRightInputIntervalPointXEntered(final boolean rightInputIntervalPointXEntered) {
        if (this.rightInputIntervalPointXEntered != rightInputIntervalPointXEntered)
            setAsModified(this, null);
        this.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
    }

    @Override
    public boolean isRightInputIntervalPointYEntered() {
        return rightInputIntervalPointYEntered;
    }

    @Override
    public void setRightInputIntervalPointYEntered(final boolean rightInputIntervalPointYEntered) {
        if (this.rightInputIntervalPointYEntered != rightInputIntervalPointYEntered)
            setAsModified(this, null);
        this.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
    }

    @Override
    public IntervalType getOutputIntervalType() {
        return outputIntervalType;
    }

    @Override
    public void setOutputIntervalType(final IntervalType outputIntervalType) {
        if (outputIntervalType == null)
            throw new IllegalArgumentException("OutputIntervalType must be not null");
        if (this.outputIntervalType != outputIntervalType)
            setAsModified(this, null);
        this.outputIntervalType = outputIntervalType;
    }

    @Override
    public boolean isLeftOutputIntervalPointXEntered() {
        return leftOutputIntervalPointXEntered;
    }

    @Override
    public void setLeftOutputIntervalPointXEntered(final boolean leftOutputIntervalPointXEntered) {
        if (this.leftOutputIntervalPointXEntered != leftOutputIntervalPointXEntered)
            setAsModified(this, null);
        this.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
    }

    @Override
    public boolean isLeftOutputIntervalPointYEntered() {
        return leftOutputIntervalPointYEntered;
    }

    @Override
    public void setLeftOutputIntervalPointYEntered(final boolean leftOutputIntervalPointYEntered) {
        if (this.leftOutputIntervalPointYEntered != leftOutputIntervalPointYEntered)
            setAsModified(this, null);
        this.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
    }

    @Override
    public boolean isRightOutputIntervalPointXEntered() {
        return rightOutputIntervalPointXEntered;
    }

    @Override
    public void setRightOutputIntervalPointXEntered(final boolean rightOutputIntervalPointXEntered) {
        if (this.rightOutputIntervalPointXEntered != rightOutputIntervalPointXEntered)
            setAsModified(this, null);
        this.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
    }

    @Override
    public boolean isRightOutputIntervalPointYEntered() {
        return rightOutputIntervalPointYEntered;
    }

    @Override
    public void setRightOutputIntervalPointYEntered(final boolean rightOutputIntervalPointYEntered) {
        if (this.rightOutputIntervalPointYEntered != rightOutputIntervalPointYEntered)
            setAsModified(this, null);
        this.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
    }

    @Override
    public int getInputIntervalDivisionCount() {
        return inputIntervalDivisionCount;
    }

    @Override
    public void setInputIntervalDivisionCount(final int inputIntervalDivisionCount) {
        // Zero and positive counts are accepted here; the controls decide which are invalid.
        if (this.inputIntervalDivisionCount != inputIntervalDivisionCount)
            setAsModified(this, null);
        this.inputIntervalDivisionCount = inputIntervalDivisionCount;
    }

    @Override
    public boolean isInputIntervalDivisionCountEntered() {
        return inputIntervalDivisionCountEntered;
    }

    @Override
    public void setInputIntervalDivisionCountEntered(final boolean inputIntervalDivisionCountEntered) {
        if (this.inputIntervalDivisionCountEntered != inputIntervalDivisionCountEntered)
            setAsModified(this, null);
        this.inputIntervalDivisionCountEntered = inputIntervalDivisionCountEntered;
    }

    @Override
    public int getOutputIntervalDivisionCount() {
        return outputIntervalDivisionCount;
    }

    @Override
    public void setOutputIntervalDivisionCount(final int outputIntervalDivisionCount) {
        if (this.outputIntervalDivisionCount != outputIntervalDivisionCount)
            setAsModified(this, null);
        this.outputIntervalDivisionCount = outputIntervalDivisionCount;
    }

    @Override
    public boolean isOutputIntervalDivisionCountEntered() {
        return outputIntervalDivisionCountEntered;
    }

    @Override
    public void setOutputIntervalDivisionCountEntered(final boolean outputIntervalDivisionCountEntered) {
        if (this.outputIntervalDivisionCountEntered != outputIntervalDivisionCountEntered)
            setAsModified(this, null);
        this.outputIntervalDivisionCountEntered = outputIntervalDivisionCountEntered;
    }

    @Override
    public ConcavityDirection getConcavityDirection() {
        return concavityDirection;
    }

    @Override
    public void setConcavityDirection(final ConcavityDirection concavityDirection) {
        if (concavityDirection == null)
            throw new IllegalArgumentException("ConcavityDirection must be not null");
        if (this.concavityDirection != concavityDirection)
            setAsModified(this, null);
        this.concavityDirection = concavityDirection;
    }

    @Override
    public double getAccuracyOnRadius() {
        return accuracyOnRadius;
    }

    @Override
    public void setAccuracyOnRadius(final double accuracyOnRadius) {
        if (this.accuracyOnRadius != accuracyOnRadius)
            setAsModified(this, null);
        this.accuracyOnRadius = accuracyOnRadius;
    }

    @Override
    public boolean isAccuracyOnRadiusAdjustmentEnabled() {
        return accuracyOnRadiusAdjustmentEnabled;
    }

    @Override
    public void setAccuracyOnRadiusAdjustmentEnabled(final boolean accuracyOnRadiusAdjustmentEnabled) {
        if (this.accuracyOnRadiusAdjustmentEnabled != accuracyOnRadiusAdjustmentEnabled)
            setAsModified(this, null);
        this.accuracyOnRadiusAdjustmentEnabled = accuracyOnRadiusAdjustmentEnabled;
    }

    @Override
    public double getAccuracyOnRadiusAdjustmentFactor() {
        return accuracyOnRadiusAdjustmentFactor;
    }

    @Override
    public void setAccuracyOnRadiusAdjustmentFactor(final double accuracyOnRadiusAdjustmentFactor) {
        if (this.accuracyOnRadiusAdjustmentFactor != accuracyOnRadiusAdjustmentFactor)
            setAsModified(this, null);
        this.accuracyOnRadiusAdjustmentFactor = accuracyOnRadiusAdjustmentFactor;
    }

    @Override
    public ScanType getScanType() {
        return scanType;
    }

    @Override
    public void setScanType(final ScanType scanType) {
        if (scanType == null)
            throw new IllegalArgumentException("ScanType must be not null");
        if (this.scanType != scanType)
            setAsModified(this, null);
        this.scanType = scanType;
    }

    @Override
    public double getMaximalCenterAngle() {
        return maximalCenterAngle;
    }

    @Override
    public void setMaximalCenterAngle(final double maximalCenterAngle) {
        if (this.maximalCenterAngle != maximalCenterAngle)
            setAsModified(this, null);
        this.maximalCenterAngle = maximalCenterAngle;
    }

    @Override
    public double getCenterAngle() {
        return centerAngle;
    }

    @Override
    public void setCenterAngle(final double centerAngle) {
        if (this.centerAngle != centerAngle)
            setAsModified(this, null);
        this.centerAngle = centerAngle;
    }

    @Override
    public boolean isCenterAngleEntered() {
        return centerAngleEntered;
    }

    @Override
    public void setCenterAngleEntered(final boolean centerAngleEntered) {
        if (this.centerAngleEntered != centerAngleEntered)
            setAsModified(this, null);
        this.centerAngleEntered = centerAngleEntered;
    }


    /*
     * Calculation parameters
     */

    @Override
    public double getXF() {
        return xF;
    }

    @Override
    public void setXF(final double xF) {
        if (this.xF != xF)
            setAsModified(this, null);
        this.xF = xF;
    }

    @Override
    public double getGammaRd() {
        return gammaRd;
    }

    @Override
    public void setGammaRd(final double gammaRd) {
        if (this.gammaRd != gammaRd)
            setAsModified(this, null);
        this.gammaRd = gammaRd;
    }

    @Override
    public GammaRdDeterminationType getGammaRdDeterminationType() {
        return gammaRdDeterminationType;
    }

    @Override
    public void setGammaRdDeterminationType(final GammaRdDeterminationType gammaRdDeterminationType) {
        if (gammaRdDeterminationType == null)
            throw new IllegalArgumentException("GammaRdDeterminationType must be not null");
        if (this.gammaRdDeterminationType != gammaRdDeterminationType)
            setAsModified(this, null);
        this.gammaRdDeterminationType = gammaRdDeterminationType;
    }

    @Override
    public int getSliceCount() {
        return sliceCount;
    }

    @Override
    public void setSliceCount(final int sliceCount) {
        // Any slice count is stored; too low is an error and too high a warning, both from the
        // controls.
        if (this.sliceCount != sliceCount)
            setAsModified(this, null);
        this.sliceCount = sliceCount;
    }

    @Override
    public TgAlphaExponent getTgAlphaExponent() {
        return tgAlphaExponent;
    }

    @Override
    public void setTgAlphaExponent(final TgAlphaExponent tgAlphaExponent) {
        if (tgAlphaExponent == null)
            throw new IllegalArgumentException("TgAlphaExponent must be not null");
        if (this.tgAlphaExponent != tgAlphaExponent)
            setAsModified(this, null);
        this.tgAlphaExponent = tgAlphaExponent;
    }

    @Override
    public SoilLayerConditionRelation getSoilLayerConditionRelation() {
        return soilLayerConditionRelation;
    }

    @Override
    public void setSoilLayerConditionRelation(final SoilLayerConditionRelation soilLayerConditionRelation) {
        if (soilLayerConditionRelation == null)
            throw new IllegalArgumentException("SoilLayerConditionRelation must be not null");
        if (this.soilLayerConditionRelation != soilLayerConditionRelation)
            setAsModified(this, null);
        this.soilLayerConditionRelation = soilLayerConditionRelation;
    }

    @Override
    public XFSearchType getXFSearchType() {
        return xFSearchType;
    }

    @Override
    public void setXFSearchType(final XFSearchType xFSearchType) {
        if (xFSearchType == null)
            throw new IllegalArgumentException("XFSearchType must be not null");
        if (this.xFSearchType != xFSearchType)
            setAsModified(this, null);
        this.xFSearchType = xFSearchType;
    }


    /*
     * Variability, XQ and nail head stress studies
     */

    @Override
    public StudyType getStudyType() {
        return studyType;
    }

    @Override
    public void setStudyType(final StudyType studyType) {
        if (studyType == null)
            throw new IllegalArgumentException("StudyType must be not null");
        if (this.studyType != studyType)
            setAsModified(this, null);
        this.studyType = studyType;
    }

    @Override
    public SensibilityStudyType getSensibilityStudyType() {
        return sensibilityStudyType;
    }

    @Override
    public void setSensibilityStudyType(final SensibilityStudyType sensibilityStudyType) {
        if (sensibilityStudyType == null)
            throw new IllegalArgumentException("SensibilityStudyType must be not null");
        if (this.sensibilityStudyType != sensibilityStudyType)
            setAsModified(this, null);
        this.sensibilityStudyType = sensibilityStudyType;
    }

    @Override
    public XQConsiderationType getXQConsiderationType() {
        return xQConsiderationType;
    }

    @Override
    public void setXQConsiderationType(final XQConsiderationType xQConsiderationType) {
        if (xQConsiderationType == null)
            throw new IllegalArgumentException("XQConsiderationType must be not null");
        if (this.xQConsiderationType != xQConsiderationType)
            setAsModified(this, null);
        this.xQConsiderationType = xQConsiderationType;
    }

    @Override
    public ParametricalAnalysis getParametricalAnalysis() {
        return parametricalAnalysis;
    }

    @Override
    public void setParametricalAnalysis(final ParametricalAnalysis parametricalAnalysis) {
        if (parametricalAnalysis == null)
            throw new IllegalArgumentException("ParametricalAnalysis must be not null");
        if (this.parametricalAnalysis != parametricalAnalysis)
            setAsModified(this, null);
        this.parametricalAnalysis = parametricalAnalysis;
    }


    /*
     * Earth pressure without wall
     */

    @Override
    public EarthPressureType getEarthPressureType() {
        return earthPressureType;
    }

    @Override
    public void setEarthPressureType(final EarthPressureType earthPressureType) {
        if (earthPressureType == null)
            throw new IllegalArgumentException("EarthPressureType must be not null");
        if (this.earthPressureType != earthPressureType)
            setAsModified(this, null);
        this.earthPressureType = earthPressureType;
    }

    @Override
    public double getActiveEarthPressureGeometricalRatio() {
        return activeEarthPressureGeometricalRatio;
    }

    @Override
    public void setActiveEarthPressureGeometricalRatio(final double activeEarthPressureGeometricalRatio) {
        if (this.activeEarthPressureGeometricalRatio != activeEarthPressureGeometricalRatio)
            setAsModified(this, null);
        this.activeEarthPressureGeometricalRatio = activeEarthPressureGeometricalRatio;
    }

    @Override
    public double getPassiveEarthPressureGeometricalRatio() {
        return passiveEarthPressureGeometricalRatio;
    }

    @Override
    public void setPassiveEarthPressureGeometricalRatio(final double passiveEarthPressureGeometricalRatio) {
        if (this.passiveEarthPressureGeometricalRatio != passiveEarthPressureGeometricalRatio)
            setAsModified(this, null);
        this.passiveEarthPressureGeometricalRatio = passiveEarthPressureGeometricalRatio;
    }

    @Override
    public ScanMode getActiveEarthPressureScanMode() {
        return activeEarthPressureScanMode;
    }

    @Override
    public void setActiveEarthPressureScanMode(final ScanMode activeEarthPressureScanMode) {
        if (activeEarthPressureScanMode == null)
            throw new IllegalArgumentException("ActiveEarthPressureScanMode must be not null");
        if (this.activeEarthPressureScanMode != activeEarthPressureScanMode)
            setAsModified(this, null);
        this.activeEarthPressureScanMode = activeEarthPressureScanMode;
    }

    @Override
    public ScanMode getPassiveEarthPressureScanMode() {
        return passiveEarthPressureScanMode;
    }

    @Override
    public void setPassiveEarthPressureScanMode(final ScanMode passiveEarthPressureScanMode) {
        if (passiveEarthPressureScanMode == null)
            throw new IllegalArgumentException("PassiveEarthPressureScanMode must be not null");
        if (this.passiveEarthPressureScanMode != passiveEarthPressureScanMode)
            setAsModified(this, null);
        this.passiveEarthPressureScanMode = passiveEarthPressureScanMode;
    }

    @Override
    public double getActiveEarthPressureOutputIntervalCalculationStep() {
        return activeEarthPressureOutputIntervalCalculationStep;
    }

    @Override
    public void setActiveEarthPressureOutputIntervalCalculationStep(final double activeEarthPressureOutputIntervalCalculationStep) {
        if (this.activeEarthPressureOutputIntervalCalculationStep != activeEarthPressureOutputIntervalCalculationStep)
            setAsModified(this, null);
        this.activeEarthPressureOutputIntervalCalculationStep = activeEarthPressureOutputIntervalCalculationStep;
    }

    @Override
    public double getPassiveEarthPressureOutputIntervalCalculationStep() {
        return passiveEarthPressureOutputIntervalCalculationStep;
    }

    @Override
    public void setPassiveEarthPressureOutputIntervalCalculationStep(final double passiveEarthPressureOutputIntervalCalculationStep) {
        if (this.passiveEarthPressureOutputIntervalCalculationStep != passiveEarthPressureOutputIntervalCalculationStep)
            setAsModified(this, null);
        this.passiveEarthPressureOutputIntervalCalculationStep = passiveEarthPressureOutputIntervalCalculationStep;
    }

    @Override
    public double getActiveEarthPressureOutputIntervalAngleStep() {
        return activeEarthPressureOutputIntervalAngleStep;
    }

    @Override
    public void setActiveEarthPressureOutputIntervalAngleStep(final double activeEarthPressureOutputIntervalAngleStep) {
        if (this.activeEarthPressureOutputIntervalAngleStep != activeEarthPressureOutputIntervalAngleStep)
            setAsModified(this, null);
        this.activeEarthPressureOutputIntervalAngleStep = activeEarthPressureOutputIntervalAngleStep;
    }

    @Override
    public double getPassiveEarthPressureOutputIntervalAngleStep() {
        return passiveEarthPressureOutputIntervalAngleStep;
    }

    @Override
    public void setPassiveEarthPressureOutputIntervalAngleStep(final double passiveEarthPressureOutputIntervalAngleStep) {
        if (this.passiveEarthPressureOutputIntervalAngleStep != passiveEarthPressureOutputIntervalAngleStep)
            setAsModified(this, null);
        this.passiveEarthPressureOutputIntervalAngleStep = passiveEarthPressureOutputIntervalAngleStep;
    }

    @Override
    public ScanType getActiveEarthPressureScanType() {
        return activeEarthPressureScanType;
    }

    @Override
    public void setActiveEarthPressureScanType(final ScanType activeEarthPressureScanType) {
        if (activeEarthPressureScanType == null)
            throw new IllegalArgumentException("ActiveEarthPressureScanType must be not null");
        if (this.activeEarthPressureScanType != activeEarthPressureScanType)
            setAsModified(this, null);
        this.activeEarthPressureScanType = activeEarthPressureScanType;
    }

    @Override
    public double getActiveEarthPressureMaximalCenterAngle() {
        return activeEarthPressureMaximalCenterAngle;
    }

    @Override
    public void setActiveEarthPressureMaximalCenterAngle(final double activeEarthPressureMaximalCenterAngle) {
        if (this.activeEarthPressureMaximalCenterAngle != activeEarthPressureMaximalCenterAngle)
            setAsModified(this, null);
        this.activeEarthPressureMaximalCenterAngle = activeEarthPressureMaximalCenterAngle;
    }

    @Override
    public double getActiveEarthPressureCenterAngle() {
        return activeEarthPressureCenterAngle;
    }

    @Override
    public void setActiveEarthPressureCenterAngle(final double activeEarthPressureCenterAngle) {
        if (this.activeEarthPressureCenterAngle != activeEarthPressureCenterAngle)
            setAsModified(this, null);
        this.activeEarthPressureCenterAngle = activeEarthPressureCenterAngle;
    }

    @Override
    public ScanType getPassiveEarthPressureScanType() {
        return passiveEarthPressureScanType;
    }

    @Override
    public void setPassiveEarthPressureScanType(final ScanType passiveEarthPressureScanType) {
        if (passiveEarthPressureScanType == null)
            throw new IllegalArgumentException("PassiveEarthPressureScanType must be not null");
        if (this.passiveEarthPressureScanType != passiveEarthPressureScanType)
            setAsModified(this, null);
        this.passiveEarthPressureScanType = passiveEarthPressureScanType;
    }

    @Override
    public double getPassiveEarthPressureMaximalCenterAngle() {
        return passiveEarthPressureMaximalCenterAngle;
    }

    @Override
    public void setPassiveEarthPressureMaximalCenterAngle(final double passiveEarthPressureMaximalCenterAngle) {
        if (this.passiveEarthPressureMaximalCenterAngle != passiveEarthPressureMaximalCenterAngle)
            setAsModified(this, null);
        this.passiveEarthPressureMaximalCenterAngle = passiveEarthPressureMaximalCenterAngle;
    }

    @Override
    public double getPassiveEarthPressureCenterAngle() {
        return passiveEarthPressureCenterAngle;
    }

    @Override
    public void setPassiveEarthPressureCenterAngle(final double passiveEarthPressureCenterAngle) {
        if (this.passiveEarthPressureCenterAngle != passiveEarthPressureCenterAngle)
            setAsModified(this, null);
        this.passiveEarthPressureCenterAngle = passiveEarthPressureCenterAngle;
    }

    @Override
    public DiagramShape getDiagramShape() {
        return diagramShape;
    }

    @Override
    public void setDiagramShape(final DiagramShape diagramShape) {
        if (diagramShape == null)
            throw new IllegalArgumentException("DiagramShape must be not null");
        if (this.diagramShape != diagramShape)
            setAsModified(this, null);
        this.diagramShape = diagramShape;
    }

    @Override
    public double getTrapezoidalInitialStep() {
        return trapezoidalInitialStep;
    }

    @Override
    public void setTrapezoidalInitialStep(final double trapezoidalInitialStep) {
        if (this.trapezoidalInitialStep != trapezoidalInitialStep)
            setAsModified(this, null);
        this.trapezoidalInitialStep = trapezoidalInitialStep;
    }

    @Override
    public boolean isDiagramSmoothed() {
        return diagramSmoothed;
    }

    @Override
    public void setDiagramSmoothed(final boolean diagramSmoothed) {
        if (this.diagramSmoothed != diagramSmoothed)
            setAsModified(this, null);
        this.diagramSmoothed = diagramSmoothed;
    }

    @Override
    public boolean isSkinSurfaceAvoidanceEnabled() {
        return skinSurfaceAvoidanceEnabled;
    }

    @Override
    public void setSkinSurfaceAvoidanceEnabled(final boolean skinSurfaceAvoidanceEnabled) {
        if (this.skinSurfaceAvoidanceEnabled != skinSurfaceAvoidanceEnabled)
            setAsModified(this, null);
        this.skinSurfaceAvoidanceEnabled = skinSurfaceAvoidanceEnabled;
    }

    @Override
    public boolean isSkinSurfaceDetectionByDepthEnabled() {
        return skinSurfaceDetectionByDepthEnabled;
    }

    @Override
    public void setSkinSurfaceDetectionByDepthEnabled(final boolean skinSurfaceDetectionByDepthEnabled) {
        if (this.skinSurfaceDetectionByDepthEnabled != skinSurfaceDetectionByDepthEnabled)
            setAsModified(this, null);
        this.skinSurfaceDetectionByDepthEnabled = skinSurfaceDetectionByDepthEnabled;
    }

    @Override
    public double getSkinSurfaceDetectionByDepthThreshold() {
        return skinSurfaceDetectionByDepthThreshold;
    }

    @Override
    public void setSkinSurfaceDetectionByDepthThreshold(final double skinSurfaceDetectionByDepthThreshold) {
        if (this.skinSurfaceDetectionByDepthThreshold != skinSurfaceDetectionByDepthThreshold)
            setAsModified(this, null);
        this.skinSurfaceDetectionByDepthThreshold = skinSurfaceDetectionByDepthThreshold;
    }

    @Override
    public boolean isSkinSurfaceDetectionByDistanceEnabled() {
        return skinSurfaceDetectionByDistanceEnabled;
    }

    @Override
    public void setSkinSurfaceDetectionByDistanceEnabled(final boolean skinSurfaceDetectionByDistanceEnabled) {
        if (this.skinSurfaceDetectionByDistanceEnabled != skinSurfaceDetectionByDistanceEnabled)
            setAsModified(this, null);
        this.skinSurfaceDetectionByDistanceEnabled = skinSurfaceDetectionByDistanceEnabled;
    }

    @Override
    public double getSkinSurfaceDetectionByDistanceThreshold() {
        return skinSurfaceDetectionByDistanceThreshold;
    }

    @Override
    public void setSkinSurfaceDetectionByDistanceThreshold(final double skinSurfaceDetectionByDistanceThreshold) {
        if (this.skinSurfaceDetectionByDistanceThreshold != skinSurfaceDetectionByDistanceThreshold)
            setAsModified(this, null);
        this.skinSurfaceDetectionByDistanceThreshold = skinSurfaceDetectionByDistanceThreshold;
    }

    @Override
    public boolean isSkinSurfaceDetectionByVolumeEnabled() {
        return skinSurfaceDetectionByVolumeEnabled;
    }

    @Override
    public void setSkinSurfaceDetectionByVolumeEnabled(final boolean skinSurfaceDetectionByVolumeEnabled) {
        if (this.skinSurfaceDetectionByVolumeEnabled != skinSurfaceDetectionByVolumeEnabled)
            setAsModified(this, null);
        this.skinSurfaceDetectionByVolumeEnabled = skinSurfaceDetectionByVolumeEnabled;
    }

    @Override
    public double getSkinSurfaceDetectionByVolumeThreshold() {
        return skinSurfaceDetectionByVolumeThreshold;
    }

    @Override
    public void setSkinSurfaceDetectionByVolumeThreshold(final double skinSurfaceDetectionByVolumeThreshold) {
        if (this.skinSurfaceDetectionByVolumeThreshold != skinSurfaceDetectionByVolumeThreshold)
            setAsModified(this, null);
        this.skinSurfaceDetectionByVolumeThreshold = skinSurfaceDetectionByVolumeThreshold;
    }

    @Override
    public double getXFLowerBound() {
        return xFLowerBound;
    }

    @Override
    public void setXFLowerBound(final double xFLowerBound) {
        // The bounds are not checked against each other here. An upper bound below the lower one
        // is a control error.
        if (this.xFLowerBound != xFLowerBound)
            setAsModified(this, null);
        this.xFLowerBound = xFLowerBound;
    }

    @Override
    public double getXFUpperBound() {
        return xFUpperBound;
    }

    @Override
    public void setXFUpperBound(final double xFUpperBound) {
        if (this.xFUpperBound != xFUpperBound)
            setAsModified(this, null);
        this.xFUpperBound = xFUpperBound;
    }


    /*
     * Wall
     */

    @Override
    public SituationNature getSituationNature() {
        return situationNature;
    }

    @Override
    public void setSituationNature(final SituationNature situationNature) {
        if (situationNature == null)
            throw new IllegalArgumentException("SituationNature must be not null");
        if (this.situationNature != situationNature)
            setAsModified(this, null);
        this.situationNature = situationNature;
    }

    @Override
    public boolean isWallActiveEarthPressureCohesionNeutralized() {
        return wallActiveEarthPressureCohesionNeutralized;
    }

    @Override
    public void setWallActiveEarthPressureCohesionNeutralized(final boolean wallActiveEarthPressureCohesionNeutralized) {
        if (this.wallActiveEarthPressureCohesionNeutralized != wallActiveEarthPressureCohesionNeutralized)
            setAsModified(this, null);
        this.wallActiveEarthPressureCohesionNeutralized = wallActiveEarthPressureCohesionNeutralized;
    }

    @Override
    public FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType() {
        return wallActiveEarthPressureFictitiousPlaneType;
    }

    @Override
    public void setWallActiveEarthPressureFictitiousPlaneType(final FictitiousPlaneType wallActiveEarthPressureFictitiousPlaneType) {
        if (wallActiveEarthPressureFictitiousPlaneType == null)
            throw new IllegalArgumentException("WallActiveEarthPressureFictitiousPlaneType must be not null");
        if (this.wallActiveEarthPressureFictitiousPlaneType != wallActiveEarthPressureFictitiousPlaneType)
            setAsModified(this, null);
        this.wallActiveEarthPressureFictitiousPlaneType = wallActiveEarthPressureFictitiousPlaneType;
    }

    @Override
    public double getWallActiveEarthPressurePlaneAngle() {
        return wallActiveEarthPressurePlaneAngle;
    }

    @Override
    public void setWallActiveEarthPressurePlaneAngle(final double wallActiveEarthPressurePlaneAngle) {
        if (this.wallActiveEarthPressurePlaneAngle != wallActiveEarthPressurePlaneAngle)
            setAsModified(this, null);
        this.wallActiveEarthPressurePlaneAngle = wallActiveEarthPressurePlaneAngle;
    }

    @Override
    public double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor() {
        return wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public void setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(final double wallActiveEarthPressureSoilSoilInterfaceInclinationFactor) {
        if (this.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor != wallActiveEarthPressureSoilSoilInterfaceInclinationFactor)
            setAsModified(this, null);
        this.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor() {
        return wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public void setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(final double wallActiveEarthPressureSoilWallInterfaceInclinationFactor) {
        if (this.wallActiveEarthPressureSoilWallInterfaceInclinationFactor != wallActiveEarthPressureSoilWallInterfaceInclinationFactor)
            setAsModified(this, null);
        this.wallActiveEarthPressureSoilWallInterfaceInclinationFactor = wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public double getWallActiveEarthPressureMaximalStep() {
        return wallActiveEarthPressureMaximalStep;
    }

    @Override
    public void setWallActiveEarthPressureMaximalStep(final double wallActiveEarthPressureMaximalStep) {
        if (this.wallActiveEarthPressureMaximalStep != wallActiveEarthPressureMaximalStep)
            setAsModified(this, null);
        this.wallActiveEarthPressureMaximalStep = wallActiveEarthPressureMaximalStep;
    }

    @Override
    public boolean isWallPassiveEarthPressureEnabled() {
        return wallPassiveEarthPressureEnabled;
    }

    @Override
    public void setWallPassiveEarthPressureEnabled(final boolean wallPassiveEarthPressureEnabled) {
        if (this.wallPassiveEarthPressureEnabled != wallPassiveEarthPressureEnabled)
            setAsModified(this, null);
        this.wallPassiveEarthPressureEnabled = wallPassiveEarthPressureEnabled;
    }

    @Override
    public boolean isWallPassiveEarthPressureCohesionNeutralized() {
        return wallPassiveEarthPressureCohesionNeutralized;
    }

    @Override
    public void setWallPassiveEarthPressureCohesionNeutralized(final boolean wallPassiveEarthPressureCohesionNeutralized) {
        if (this.wallPassiveEarthPressureCohesionNeutralized != wallPassiveEarthPressureCohesionNeutralized)
            setAsModified(this, null);
        this.wallPassiveEarthPressureCohesionNeutralized = wallPassiveEarthPressureCohesionNeutralized;
    }

    @Override
    public double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor() {
        return wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public void setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(final double wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor) {
        if (this.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor != wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor)
            setAsModified(this, null);
        this.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
    }

    @Override
    public double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor() {
        return wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public void setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(final double wallPassiveEarthPressureSoilWallInterfaceInclinationFactor) {
        if (this.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor != wallPassiveEarthPressureSoilWallInterfaceInclinationFactor)
            setAsModified(this, null);
        this.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
    }

    @Override
    public double getWallPassiveEarthPressureMaximalStep() {
        return wallPassiveEarthPressureMaximalStep;
    }

    @Override
    public void setWallPassiveEarthPressureMaximalStep(final double wallPassiveEarthPressureMaximalStep) {
        if (this.wallPassiveEarthPressureMaximalStep != wallPassiveEarthPressureMaximalStep)
            setAsModified(this, null);
        this.wallPassiveEarthPressureMaximalStep = wallPassiveEarthPressureMaximalStep;
    }

    @Override
    public SubsoilDimensioningMethod getWallSubsoilDimensioningMethod() {
        return wallSubsoilDimensioningMethod;
    }

    @Override
    public void setWallSubsoilDimensioningMethod(final SubsoilDimensioningMethod wallSubsoilDimensioningMethod) {
        if (wallSubsoilDimensioningMethod == null)
            throw new IllegalArgumentException("WallSubsoilDimensioningMethod must be not null");
        if (this.wallSubsoilDimensioningMethod != wallSubsoilDimensioningMethod)
            setAsModified(this, null);
        this.wallSubsoilDimensioningMethod = wallSubsoilDimensioningMethod;
    }

    @Override
    public SubsoilCategory getWallSubsoilCategory() {
        return wallSubsoilCategory;
    }

    @Override
    public void setWallSubsoilCategory(final SubsoilCategory wallSubsoilCategory) {
        if (wallSubsoilCategory == null)
            throw new IllegalArgumentException("WallSubsoilCategory must be not null");
        if (this.wallSubsoilCategory != wallSubsoilCategory)
            setAsModified(this, null);
        this.wallSubsoilCategory = wallSubsoilCategory;
    }

    @Override
    public SubsoilBehaviorType getWallSubsoilBehaviorType() {
        return wallSubsoilBehaviorType;
    }

    @Override
    public void setWallSubsoilBehaviorType(final SubsoilBehaviorType wallSubsoilBehaviorType) {
        if (wallSubsoilBehaviorType == null)
            throw new IllegalArgumentException("WallSubsoilBehaviorType must be not null");
        if (this.wallSubsoilBehaviorType != wallSubsoilBehaviorType)
            setAsModified(this, null);
        this.wallSubsoilBehaviorType = wallSubsoilBehaviorType;
    }

    @Override
    public SubsoilInterfaceType getWallSubsoilInterfaceType() {
        return wallSubsoilInterfaceType;
    }

    @Override
    public void setWallSubsoilInterfaceType(final SubsoilInterfaceType wallSubsoilInterfaceType) {
        if (wallSubsoilInterfaceType == null)
            throw new IllegalArgumentException("WallSubsoilInterfaceType must be not null");
        if (this.wallSubsoilInterfaceType != wallSubsoilInterfaceType)
            setAsModified(this, null);
        this.wallSubsoilInterfaceType = wallSubsoilInterfaceType;
    }

    @Override
    public double getWallSubsoilInterfaceAngle() {
        return wallSubsoilInterfaceAngle;
    }

    @Override
    public void setWallSubsoilInterfaceAngle(final double wallSubsoilInterfaceAngle) {
        if (this.wallSubsoilInterfaceAngle != wallSubsoilInterfaceAngle)
            setAsModified(this, null);
        this.wallSubsoilInterfaceAngle = wallSubsoilInterfaceAngle;
    }

    @Override
    public double getWallSubsoilInterfaceCohesion() {
        return wallSubsoilInterfaceCohesion;
    }

    @Override
    public void setWallSubsoilInterfaceCohesion(final double wallSubsoilInterfaceCohesion) {
        if (this.wallSubsoilInterfaceCohesion != wallSubsoilInterfaceCohesion)
            setAsModified(this, null);
        this.wallSubsoilInterfaceCohesion = wallSubsoilInterfaceCohesion;
    }

    @Override
    public double getWallDownstreamSlope() {
        return wallDownstreamSlope;
    }

    @Override
    public void setWallDownstreamSlope(final double wallDownstreamSlope) {
        if (this.wallDownstreamSlope != wallDownstreamSlope)
            setAsModified(this, null);
        this.wallDownstreamSlope = wallDownstreamSlope;
    }

    @Override
    public double getWallDownstreamDistance() {
        return wallDownstreamDistance;
    }

    @Override
    public void setWallDownstreamDistance(final double wallDownstreamDistance) {
        if (this.wallDownstreamDistance != wallDownstreamDistance)
            setAsModified(this, null);
        this.wallDownstreamDistance = wallDownstreamDistance;
    }

    @Override
    public double getWallBaseSoilWeight() {
        return wallBaseSoilWeight;
    }

    @Override
    public void setWallBaseSoilWeight(final double wallBaseSoilWeight) {
        // A negative soil weight is accepted here and reported by the controls.
        if (this.wallBaseSoilWeight != wallBaseSoilWeight)
            setAsModified(this, null);
        this.wallBaseSoilWeight = wallBaseSoilWeight;
    }

    @Override
    public double getWallBaseEffectiveConstraint() {
        return wallBaseEffectiveConstraint;
    }

    @Override
    public void setWallBaseEffectiveConstraint(final double wallBaseEffectiveConstraint) {
        if (this.wallBaseEffectiveConstraint != wallBaseEffectiveConstraint)
            setAsModified(this, null);
        this.wallBaseEffectiveConstraint = wallBaseEffectiveConstraint;
    }

    @Override
    public double getWallGammaWmInf() {
        return wallGammaWmInf;
    }

    @Override
    public void setWallGammaWmInf(final double wallGammaWmInf) {
        if (this.wallGammaWmInf != wallGammaWmInf)
            setAsModified(this, null);
        this.wallGammaWmInf = wallGammaWmInf;
    }

    @Override
    public double getWallGammaWmSup() {
        return wallGammaWmSup;
    }

    @Override
    public void setWallGammaWmSup(final double wallGammaWmSup) {
        if (this.wallGammaWmSup != wallGammaWmSup)
            setAsModified(this, null);
        this.wallGammaWmSup = wallGammaWmSup;
    }

    @Override
    public double getWallGammaWsInf() {
        return wallGammaWsInf;
    }

    @Override
    public void setWallGammaWsInf(final double wallGammaWsInf) {
        if (this.wallGammaWsInf != wallGammaWsInf)
            setAsModified(this, null);
        this.wallGammaWsInf = wallGammaWsInf;
    }

    @Override
    public double getWallGammaWsSup() {
        return wallGammaWsSup;
    }

    @Override
    public void setWallGammaWsSup(final double wallGammaWsSup) {
        if (this.wallGammaWsSup != wallGammaWsSup)
            setAsModified(this, null);
        this.wallGammaWsSup = wallGammaWsSup;
    }

    @Override
    public double getWallGammaWsaInf() {
        return wallGammaWsaInf;
    }

    @Override
    public void setWallGammaWsaInf(final double wallGammaWsaInf) {
        if (this.wallGammaWsaInf != wallGammaWsaInf)
            setAsModified(this, null);
        this.wallGammaWsaInf = wallGammaWsaInf;
    }

    @Override
    public double getWallGammaWsaSup() {
        return wallGammaWsaSup;
    }

    @Override
    public void setWallGammaWsaSup(final double wallGammaWsaSup) {
        if (this.wallGammaWsaSup != wallGammaWsaSup)
            setAsModified(this, null);
        this.wallGammaWsaSup = wallGammaWsaSup;
    }

    @Override
    public double getWallGammaPwInf() {
        return wallGammaPwInf;
    }

    @Override
    public void setWallGammaPwInf(final double wallGammaPwInf) {
        if (this.wallGammaPwInf != wallGammaPwInf)
            setAsModified(this, null);
        this.wallGammaPwInf = wallGammaPwInf;
    }

    @Override
    public double getWallGammaPwSup() {
        return wallGammaPwSup;
    }

    @Override
    public void setWallGammaPwSup(final double wallGammaPwSup) {
        if (this.wallGammaPwSup != wallGammaPwSup)
            setAsModified(this, null);
        this.wallGammaPwSup = wallGammaPwSup;
    }

    @Override
    public double getWallGammaPwaInf() {
        return wallGammaPwaInf;
    }

    @Override
    public void setWallGammaPwaInf(final double wallGammaPwaInf) {
        if (this.wallGammaPwaInf != wallGammaPwaInf)
            setAsModified(this, null);
        this.wallGammaPwaInf = wallGammaPwaInf;
    }

    @Override
    public double getWallGammaPwaSup() {
        return wallGammaPwaSup;
    }

    @Override
    public void setWallGammaPwaSup(final double wallGammaPwaSup) {
        if (this.wallGammaPwaSup != wallGammaPwaSup)
            setAsModified(this, null);
        this.wallGammaPwaSup = wallGammaPwaSup;
    }

    @Override
    public double getWallGammaPaInf() {
        return wallGammaPaInf;
    }

    @Override
    public void setWallGammaPaInf(final double wallGammaPaInf) {
        if (this.wallGammaPaInf != wallGammaPaInf)
            setAsModified(this, null);
        this.wallGammaPaInf = wallGammaPaInf;
    }

    @Override
    public double getWallGammaPaSup() {
        return wallGammaPaSup;
    }

    @Override
    public void setWallGammaPaSup(final double wallGammaPaSup) {
        if (this.wallGammaPaSup != wallGammaPaSup)
            setAsModified(this, null);
        this.wallGammaPaSup = wallGammaPaSup;
    }

    @Override
    public double getWallGammaPbInf() {
        return wallGammaPbInf;
    }

    @Override
    public void setWallGammaPbInf(final double wallGammaPbInf) {
        if (this.wallGammaPbInf != wallGammaPbInf)
            setAsModified(this, null);
        this.wallGammaPbInf = wallGammaPbInf;
    }

    @Override
    public double getWallGammaPbSup() {
        return wallGammaPbSup;
    }

    @Override
    public void setWallGammaPbSup(final double wallGammaPbSup) {
        if (this.wallGammaPbSup != wallGammaPbSup)
            setAsModified(this, null);
        this.wallGammaPbSup = wallGammaPbSup;
    }

    @Override
    public double getWallGammaPwbaseInf() {
        return wallGammaPwbaseInf;
    }

    @Override
    public void setWallGammaPwbaseInf(final double wallGammaPwbaseInf) {
        if (this.wallGammaPwbaseInf != wallGammaPwbaseInf)
            setAsModified(this, null);
        this.wallGammaPwbaseInf = wallGammaPwbaseInf;
    }

    @Override
    public double getWallGammaPwbaseSup() {
        return wallGammaPwbaseSup;
    }

    @Override
    public void setWallGammaPwbaseSup(final double wallGammaPwbaseSup) {
        if (this.wallGammaPwbaseSup != wallGammaPwbaseSup)
            setAsModified(this, null);
        this.wallGammaPwbaseSup = wallGammaPwbaseSup;
    }

    @Override
    public CombinationSource getWallCombinationSource() {
        return wallCombinationSource;
    }

    @Override
    public void setWallCombinationSource(final CombinationSource wallCombinationSource) {
        if (wallCombinationSource == null)
            throw new IllegalArgumentException("WallCombinationSource must be not null");
        if (this.wallCombinationSource != wallCombinationSource)
            setAsModified(this, null);
        this.wallCombinationSource = wallCombinationSource;
    }

    @Override
    public boolean isWallCombination102Requested() {
        return wallCombination102Requested;
    }

    @Override
    public void setWallCombination102Requested(final boolean wallCombination102Requested) {
        if (this.wallCombination102Requested != wallCombination102Requested)
            setAsModified(this, null);
        this.wallCombination102Requested = wallCombination102Requested;
    }

    @Override
    public CoefficientSource getWallCoefficientSource() {
        return wallCoefficientSource;
    }

    @Override
    public void setWallCoefficientSource(final CoefficientSource wallCoefficientSource) {
        if (wallCoefficientSource == null)
            throw new IllegalArgumentException("WallCoefficientSource must be not null");
        if (this.wallCoefficientSource != wallCoefficientSource)
            setAsModified(this, null);
        this.wallCoefficientSource = wallCoefficientSource;
    }

    @Override
    public boolean isSensibleWall() {
        return sensibleWall;
    }

    @Override
    public void setSensibleWall(final boolean sensibleWall) {
        if (this.sensibleWall != sensibleWall)
            setAsModified(this, null);
        this.sensibleWall = sensibleWall;
    }

    @Override
    public double getWallGammaRdv() {
        return wallGammaRdv;
    }

    @Override
    public void setWallGammaRdv(final double wallGammaRdv) {
        if (this.wallGammaRdv != wallGammaRdv)
            setAsModified(this, null);
        this.wallGammaRdv = wallGammaRdv;
    }

    @Override
    public double getWallGammaRvEluFond() {
        return wallGammaRvEluFond;
    }

    @Override
    public void setWallGammaRvEluFond(final double wallGammaRvEluFond) {
        if (this.wallGammaRvEluFond != wallGammaRvEluFond)
            setAsModified(this, null);
        this.wallGammaRvEluFond = wallGammaRvEluFond;
    }

    @Override
    public double getWallGammaRvEluAcc() {
        return wallGammaRvEluAcc;
    }

    @Override
    public void setWallGammaRvEluAcc(final double wallGammaRvEluAcc) {
        if (this.wallGammaRvEluAcc != wallGammaRvEluAcc)
            setAsModified(this, null);
        this.wallGammaRvEluAcc = wallGammaRvEluAcc;
    }

    @Override
    public double getWallGammaRvEluSism() {
        return wallGammaRvEluSism;
    }

    @Override
    public void setWallGammaRvEluSism(final double wallGammaRvEluSism) {
        if (this.wallGammaRvEluSism != wallGammaRvEluSism)
            setAsModified(this, null);
        this.wallGammaRvEluSism = wallGammaRvEluSism;
    }

    @Override
    public double getWallGammaRvElsQp() {
        return wallGammaRvElsQp;
    }

    @Override
    public void setWallGammaRvElsQp(final double wallGammaRvElsQp) {
        if (this.wallGammaRvElsQp != wallGammaRvElsQp)
            setAsModified(this, null);
        this.wallGammaRvElsQp = wallGammaRvElsQp;
    }

    @Override
    public double getWallGammaRvElsCarac() {
        return wallGammaRvElsCarac;
    }

    @Override
    public void setWallGammaRvElsCarac(final double wallGammaRvElsCarac) {
        if (this.wallGammaRvElsCarac != wallGammaRvElsCarac)
            setAsModified(this, null);
        this.wallGammaRvElsCarac = wallGammaRvElsCarac;
    }

    @Override
    public double getWallGammaRvElsFreq() {
        return wallGammaRvElsFreq;
    }

    @Override
    public void setWallGammaRvElsFreq(final double wallGammaRvElsFreq) {
        if (this.wallGammaRvElsFreq != wallGammaRvElsFreq)
            setAsModified(this, null);
        this.wallGammaRvElsFreq = wallGammaRvElsFreq;
    }

    @Override
    public double getWallGammaRh() {
        return wallGammaRh;
    }

    @Override
    public void setWallGammaRh(final double wallGammaRh) {
        if (this.wallGammaRh != wallGammaRh)
            setAsModified(this, null);
        this.wallGammaRh = wallGammaRh;
    }

    @Override
    public double getWallGammaRdh() {
        return wallGammaRdh;
    }

    @Override
    public void setWallGammaRdh(final double wallGammaRdh) {
        if (this.wallGammaRdh != wallGammaRdh)
            setAsModified(this, null);
        this.wallGammaRdh = wallGammaRdh;
    }

    @Override
    public double getWallGammaRp() {
        return wallGammaRp;
    }

    @Override
    public void setWallGammaRp(final double wallGammaRp) {
        if (this.wallGammaRp != wallGammaRp)
            setAsModified(this, null);
        this.wallGammaRp = wallGammaRp;
    }

    @Override
    public double getWallGammaRhs() {
        return wallGammaRhs;
    }

    @Override
    public void setWallGammaRhs(final double wallGammaRhs) {
        if (this.wallGammaRhs != wallGammaRhs)
            setAsModified(this, null);
        this.wallGammaRhs = wallGammaRhs;
    }

    @Override
    public double getWallGammaRds() {
        return wallGammaRds;
    }

    @Override
    public void setWallGammaRds(final double wallGammaRds) {
        if (this.wallGammaRds != wallGammaRds)
            setAsModified(this, null);
        this.wallGammaRds = wallGammaRds;
    }

    @Override
    public double getWallGammaSdr() {
        return wallGammaSdr;
    }

    @Override
    public void setWallGammaSdr(final double wallGammaSdr) {
        if (this.wallGammaSdr != wallGammaSdr)
            setAsModified(this, null);
        this.wallGammaSdr = wallGammaSdr;
    }

    @Override
    public double getWallGammaRdr() {
        return wallGammaRdr;
    }

    @Override
    public void setWallGammaRdr(final double wallGammaRdr) {
        if (this.wallGammaRdr != wallGammaRdr)
            setAsModified(this, null);
        this.wallGammaRdr = wallGammaRdr;
    }

    /*
     * Failure surfaces: points and soil layers
     */

    @Override
    public Point2D getImposedPassagePoint() {
        // This is a copy: the stored point changes only through setPoint, which reports the
        // change.
        return new Point2D.Double(imposedPassagePoint.getX(), imposedPassagePoint.getY());
    }

    @Override
    public double getImposedPassagePointX() {
        return imposedPassagePoint.getX();
    }

    @Override
    public double getImposedPassagePointY() {
        return imposedPassagePoint.getY();
    }

    @Override
    public void setImposedPassagePoint(final Point2D imposedPassagePoint) {
        if (imposedPassagePoint == null)
            throw new IllegalArgumentException("Imposed passage point must be not null");
        // The point is copied into the stored one; the caller's object is never kept.
        setImposedPassagePoint(imposedPassagePoint.getX(), imposedPassagePoint.getY());
    }

    @Override
    public void setImposedPassagePoint(final double x, final double y) {
        setPoint(imposedPassagePoint, x, y);
    }

    @Override
    public void setImposedPassagePointX(final double imposedPassagePointX) {
        setPoint(imposedPassagePoint, imposedPassagePointX, imposedPassagePoint.getY());
    }

    @Override
    public void setImposedPassagePointY(final double imposedPassagePointY) {
        setPoint(imposedPassagePoint, imposedPassagePoint.getX(), imposedPassagePointY);
    }

    /**
     * Moves a stored point in place, reporting a change only when a coordinate differs.
     */
    private void setPoint(final Point2D point, final double x, final double y) {
        // The comparison is exact: -0.0 and 0.0 count as equal, and a NaN coordinate counts as a
        // change on every call.
        if (point.getX() != x || point.getY() != y)
            setAsModified(this, null);
        // The point is moved in place because the stored points are final. For the interval
        // points, callers of the AsOriginalPoint getters hold the same object.
        point.setLocation(x, y);
    }

    @Override
    public SoilLayer getAssignedSoilLayer() {
        return assignedSoilLayer;
    }

    @Override
    public void setAssignedSoilLayer(final SoilLayer assignedSoilLayer) {
        // The layer is compared by identity and not checked against the project.
        // synchronizeSoilLayers clears it if the layer leaves the project.
        if (this.assignedSoilLayer != assignedSoilLayer)
            setAsModified(this, null);
        this.assignedSoilLayer = assignedSoilLayer;
    }

    @Override
    public Point2D getStartPoint() {
        return new Point2D.Double(startPoint.getX(), startPoint.getY());
    }

    @Override
    public double getStartPointX() {
        return startPoint.getX();
    }

    @Override
    public double getStartPointY() {
        return startPoint.getY();
    }

    @Override
    public void setStartPoint(final Point2D startPoint) {
        if (startPoint == null)
            throw new IllegalArgumentException("Start point must be not null");
        setStartPoint(startPoint.getX(), startPoint.getY());
    }

    @Override
    public void setStartPoint(final double x, final double y) {
        setPoint(startPoint, x, y);
    }

    @Override
    public void setStartPointX(final double startPointX) {
        setPoint(startPoint, startPointX, startPoint.getY());
    }

    @Override
    public void setStartPointY(final double startPointY) {
        setPoint(startPoint, startPoint.getX(), startPointY);
    }

    /*
     * Polygonal failure surface
     */

    @Override
    public PolygonalSurfacePoint getPolygonalSurfacePoint(final int index) {
        return polygonalSurfacePoints.get(index);
    }

    @Override
    public int getPolygonalSurfacePointCount() {
        return polygonalSurfacePoints.size();
    }

    /**
     * Returns a copy, so the list changes only through the methods that report the change.
     */
    @Override
    public Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints() {
        return polygonalSurfacePoints.cloneSequence();
    }

    /**
     * Returns the live list, for painting without copying.
     */
    @Override
    public Sequence<? extends ReadOnlyPolygonalSurfacePoint> getPolygonalSurfacePointsAsOriginalList() {
        return polygonalSurfacePoints;
    }

    @Override
    public int indexOf(final ReadOnlyPolygonalSurfacePoint point) {
        return polygonalSurfacePoints.indexOf2(point);
    }

    @Override
    public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint) {
        addPolygonalSurfacePoint(polygonalSurfacePoint, polygonalSurfacePoints.size());
    }

    @Override
    public void addPolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint, final int index) {
        if (polygonalSurfacePoint == null)
            throw new IllegalArgumentException("Polygonal surface point must be not null");
        // The change is reported after the insertion, so an insertion that throws reports nothing.
        polygonalSurfacePoints.add(index, polygonalSurfacePoint);
        setAsModified(this, null);
    }

    @Override
    public void switchPolygonalSurfacePoints(final PolygonalSurfacePoint polygonalSurfacePoint1,
            final PolygonalSurfacePoint polygonalSurfacePoint2) {
        switchElements(polygonalSurfacePoints, polygonalSurfacePoint1, polygonalSurfacePoint2);
    }

    @Override
    public void removePolygonalSurfacePoint(final int index) {
        // The change is reported after the removal, so a removal that throws reports nothing.
        polygonalSurfacePoints.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removePolygonalSurfacePoint(final PolygonalSurfacePoint polygonalSurfacePoint) {
        final int index = polygonalSurfacePoints.indexOf2(polygonalSurfacePoint);
        // An absent point is ignored without any report.
        if (index >= 0)
            removePolygonalSurfacePoint(index);
    }

    @Override
    public void removePolygonalSurfacePoints() {
        // Clearing an empty list reports nothing.
        if (!polygonalSurfacePoints.isEmpty())
            setAsModified(this, null);
        polygonalSurfacePoints.clear();
    }

    /**
     * Swaps two elements of a list, found by identity; does nothing if either is absent.
     */
    private <E> void switchElements(final List2<E> list, final E element1, final E element2) {
        final int index1 = list.indexOf2(element1);
        final int index2 = list.indexOf2(element2);
        // The same index means the same element given twice: there is nothing to swap and no
        // change is reported.
        if (index1 < 0 || index2 < 0 || index1 == index2)
            return;
        // The swap is done by index, so the two elements keep their identity and only change
        // places.
        list.set(index1, element2);
        list.set(index2, element1);
        setAsModified(this, null);
    }

    /*
     * Yield design intervals
     */

    @Override
    public Point2D getLeftInputIntervalPoint() {
        return getIntervalPoint(leftInputIntervalPoint, temporaryLIPoint);
    }

    @Override
    public Point2D getLeftInputIntervalPointAsOriginalPoint() {
        // This is the live stored point, never the temporary one. A change made through it is not
        // reported.
        return leftInputIntervalPoint;
    }

    @Override
    public double getLeftInputIntervalPointX() {
        return getLeftInputIntervalPoint().getX();
    }

    @Override
    public double getLeftInputIntervalPointY() {
        return getLeftInputIntervalPoint().getY();
    }

    @Override
    public void setLeftInputIntervalPoint(final Point2D inputIntervalLeftPoint) {
        if (inputIntervalLeftPoint == null)
            throw new IllegalArgumentException("Interval point must be not null");
        setPoint(leftInputIntervalPoint, inputIntervalLeftPoint.getX(), inputIntervalLeftPoint.getY());
    }

    @Override
    public void setLeftInputIntervalPoint(final double x, final double y) {
        setPoint(leftInputIntervalPoint, x, y);
    }

    @Override
    public void setLeftInputIntervalPointX(final double leftInputIntervalPointX) {
        setPoint(leftInputIntervalPoint, leftInputIntervalPointX, leftInputIntervalPoint.getY());
    }

    @Override
    public void setLeftInputIntervalPointY(final double leftInputIntervalPointY) {
        setPoint(leftInputIntervalPoint, leftInputIntervalPoint.getX(), leftInputIntervalPointY);
    }

    @Override
    public Point2D getRightInputIntervalPoint() {
        return getIntervalPoint(rightInputIntervalPoint, temporaryRIPoint);
    }

    @Override
    public Point2D getRightInputIntervalPointAsOriginalPoint() {
        return rightInputIntervalPoint;
    }

    @Override
    public double getRightInputIntervalPointX() {
        return getRightInputIntervalPoint().getX();
    }

    @Override
    public double getRightInputIntervalPointY() {
        return getRightInputIntervalPoint().getY();
    }

    @Override
    public void setRightInputIntervalPoint(final Point2D inputIntervalRightPoint) {
        if (inputIntervalRightPoint == null)
            throw new IllegalArgumentException("Interval point must be not null");
        setPoint(rightInputIntervalPoint, inputIntervalRightPoint.getX(), inputIntervalRightPoint.getY());
    }

    @Override
    public void setRightInputIntervalPoint(final double x, final double y) {
        setPoint(rightInputIntervalPoint, x, y);
    }

    @Override
    public void setRightInputIntervalPointX(final double rightInputIntervalPointX) {
        setPoint(rightInputIntervalPoint, rightInputIntervalPointX, rightInputIntervalPoint.getY());
    }

    @Override
    public void setRightInputIntervalPointY(final double rightInputIntervalPointY) {
        setPoint(rightInputIntervalPoint, rightInputIntervalPoint.getX(), rightInputIntervalPointY);
    }

    @Override
    public Point2D getLeftOutputIntervalPoint() {
        return getIntervalPoint(leftOutputIntervalPoint, temporaryLOPoint);
    }

    @Override
    public Point2D getLeftOutputIntervalPointAsOriginalPoint() {
        return leftOutputIntervalPoint;
    }

    @Override
    public double getLeftOutputIntervalPointX() {
        return getLeftOutputIntervalPoint().getX();
    }

    @Override
    public double getLeftOutputIntervalPointY() {
        return getLeftOutputIntervalPoint().getY();
    }

    @Override
    public void setLeftOutputIntervalPoint(final Point2D outputIntervalLeftPoint) {
        if (outputIntervalLeftPoint == null)
            throw new IllegalArgumentException("Interval point must be not null");
        setPoint(leftOutputIntervalPoint, outputIntervalLeftPoint.getX(), outputIntervalLeftPoint.getY());
    }

    @Override
    public void setLeftOutputIntervalPoint(final double x, final double y) {
        setPoint(leftOutputIntervalPoint, x, y);
    }

    @Override
    public void setLeftOutputIntervalPointX(final double leftOutputIntervalPointX) {
        setPoint(leftOutputIntervalPoint, leftOutputIntervalPointX, leftOutputIntervalPoint.getY());
    }

    @Override
    public void setLeftOutputIntervalPointY(final double leftOutputIntervalPointY) {
        setPoint(leftOutputIntervalPoint, leftOutputIntervalPoint.getX(), leftOutputIntervalPointY);
    }

    @Override
    public Point2D getRightOutputIntervalPoint() {
        return getIntervalPoint(rightOutputIntervalPoint, temporaryROPoint);
    }

    @Override
    public Point2D getRightOutputIntervalPointAsOriginalPoint() {
        return rightOutputIntervalPoint;
    }

    @Override
    public double getRightOutputIntervalPointX() {
        return getRightOutputIntervalPoint().getX();
    }

    @Override
    public double getRightOutputIntervalPointY() {
        return getRightOutputIntervalPoint().getY();
    }

    @Override
    public void setRightOutputIntervalPoint(final Point2D outputIntervalRightPoint) {
        if (outputIntervalRightPoint == null)
            throw new IllegalArgumentException("Interval point must be not null");
        setPoint(rightOutputIntervalPoint, outputIntervalRightPoint.getX(), outputIntervalRightPoint.getY());
    }

    @Override
    public void setRightOutputIntervalPoint(final double x, final double y) {
        setPoint(rightOutputIntervalPoint, x, y);
    }

    @Override
    public void setRightOutputIntervalPointX(final double rightOutputIntervalPointX) {
        setPoint(rightOutputIntervalPoint, rightOutputIntervalPointX, rightOutputIntervalPoint.getY());
    }

    @Override
    public void setRightOutputIntervalPointY(final double rightOutputIntervalPointY) {
        setPoint(rightOutputIntervalPoint, rightOutputIntervalPoint.getX(), rightOutputIntervalPointY);
    }

    /**
     * Returns a copy of the temporary point when one is set, else a copy of the stored point.
     */
    private static Point2D getIntervalPoint(final Point2D point, final Point2D temporaryPoint) {
        // The copy keeps callers from moving either the stored point or the caller's temporary
        // point.
        final Point2D shown = temporaryPoint != null ? temporaryPoint : point;
        return new Point2D.Double(shown.getX(), shown.getY());
    }

    /**
     * Stores an XF found by a calculation: it marks the project as modified but keeps the results
     * it comes from.
     */
    @Override
    public void setXFFromCalculation(final double xFFromCalculation) {
        // A value written back by a calculation must not discard the results it came from. setXF,
        // given the same value, would discard them.
        if (xF != xFFromCalculation)
            setAsModified(this, RESULT_PRESERVING_MODIFICATION);
        xF = xFFromCalculation;
    }

    /*
     * Soil layer conditions
     */

    @Override
    public SoilLayerCondition getSoilLayerCondition(final int index) {
        return soilLayerConditions.get(index);
    }

    @Override
    public int getSoilLayerConditionCount() {
        return soilLayerConditions.size();
    }

    @Override
    public Sequence<SoilLayerCondition> getSoilLayerConditions() {
        return soilLayerConditions.cloneSequence();
    }

    @Override
    public int indexOf(final ReadOnlySoilLayerCondition condition) {
        return soilLayerConditions.indexOf2(condition);
    }

    /**
     * Appends a condition with no soil layer, imposing the passage; the controls ask for a layer.
     */
    @Override
    public void addSoilLayerCondition() {
        addSoilLayerCondition(new StandardSoilLayerCondition(this));
    }

    @Override
    public void addSoilLayerCondition(final SoilLayerCondition soilLayerCondition) {
        if (soilLayerCondition == null)
            throw new IllegalArgumentException("Soil layer condition must be not null");
        soilLayerConditions.add(soilLayerCondition);
        setAsModified(this, null);
    }

    @Override
    public void switchSoilLayerConditions(final SoilLayerCondition condition1, final SoilLayerCondition condition2) {
        switchElements(soilLayerConditions, condition1, condition2);
    }

    @Override
    public void removeSoilLayerCondition(final int index) {
        soilLayerConditions.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeSoilLayerConditions() {
        if (!soilLayerConditions.isEmpty())
            setAsModified(this, null);
        soilLayerConditions.clear();
    }

    /*
     * Results
     */

    @Override
    public StabilityResultManager getStabilityResultManager() {
        return stabilityResultManager;
    }

    @Override
    public VariabilityResultManager getVariabilityResultManager() {
        return variabilityResultManager;
    }

    @Override
    public boolean resultFilesExist() {
        // This is true while either manager still has files.
        return stabilityResultManager.resultFilesExist() || variabilityResultManager.resultFilesExist();
    }

    @Override
    public boolean areResultFilesLoaded() {
        return stabilityResultManager.areResultsLoaded() || variabilityResultManager.areResultsLoaded();
    }

    /**
     * Unloads and deletes the stability and variability result files; a situation outside any
     * project has none.
     *
     * @return true if at least one file was deleted
     */
    @Override
    public boolean removeResultFiles() {
        // Without a project there is nothing to remove, and false is returned at once.
        if (getProject() == null)
            return false;
        // Both removals run before the results are combined. A single || expression would skip the
        // variability files whenever stability files had been removed.
        final boolean stabilityFilesRemoved = stabilityResultManager.removeResultFiles();
        final boolean variabilityFilesRemoved = variabilityResultManager.removeResultFiles();
        return stabilityFilesRemoved || variabilityFilesRemoved;
    }

    /*
     * Variability study
     */

    @Override
    public VariableParameter getVariableParameter(final int index) {
        return variableParameters.get(index);
    }

    @Override
    public VariableParameter getVariableParameter(final AvailableParameter parameter) {
        return getVariableParameter(parameter.getVariabilityProvider(), parameter.getDescriptor());
    }

    /**
     * Provider and descriptor are compared by identity.
     *
     * @return the variable parameter, or null if the situation does not study it
     */
    @Override
    public VariableParameter getVariableParameter(final VariabilityProviderPrototype variabilityProvider,
            final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
        // The casts to Object make both comparisons identity tests whatever the static types. An
        // equal but distinct provider or descriptor does not match.
        for (final VariableParameter variableParameter : variableParameters)
            if ((Object) variableParameter.getVariabilityProvider() == variabilityProvider
                    && (Object) variableParameter.getDescriptor() == descriptor)
                return variableParameter;
        return null;
    }

    @Override
    public Sequence<VariableParameter> getVariableParameters() {
        return variableParameters.cloneSequence();
    }

    @Override
    public int getVariableParameterCount() {
        return variableParameters.size();
    }

    @Override
    public boolean alreadyContains(final AvailableParameter availableParameter) {
        return getVariableParameter(availableParameter) != null;
    }

    @Override
    public boolean alreadyContains(final VariabilityProviderPrototype variabilityProvider,
            final ParameterDescriptor<? extends VariabilityProviderPrototype> descriptor) {
        return getVariableParameter(variabilityProvider, descriptor) != null;
    }

    /**
     * A parameter is studied while its variable parameter is attached to a running study.
     */
    @Override
    public boolean isParameterCurrentlyStudied(final VariabilityProviderPrototype element,
            final ParameterDescriptor<? extends VariabilityProviderPrototype> parameter) {
        final VariableParameter variableParameter = getVariableParameter(element, parameter);
        return variableParameter != null && variableParameter.getStudy() != null;
    }

    /**
     * @throws IllegalStateException if the parameter is not currently studied
     */
    @Override
    public double getStudiedParameterCurrentValue(final VariabilityProviderPrototype element,
            final ParameterDescriptor<? extends VariabilityProviderPrototype> parameter) {
        final VariableParameter variableParameter = getVariableParameter(element, parameter);
        // A parameter counts as studied only with both a variable parameter and a running study.
        if (variableParameter == null || variableParameter.getStudy() == null)
            throw new IllegalStateException("Parameter not currently studied");
        return variableParameter.getStudy().getCurrentValueForParameter(variableParameter);
    }

    @Override
    public void addVariableParameter(final VariableParameter variableParameter) {
        addVariableParameter(variableParameter, variableParameters.size());
    }

    @Override
    public void addVariableParameter(final VariableParameter variableParameter, final int index) {
        if (variableParameter == null)
            throw new IllegalArgumentException("Variable parameter must be not null");
        variableParameters.add(index, variableParameter);
        setAsModified(this, null);
    }

    @Override
    public void removeVariableParameter(final VariableParameter variableParameter) {
        final int index = variableParameters.indexOf2(variableParameter);
        if (index >= 0)
            removeVariableParameter(index);
    }

    @Override
    public VariableParameter removeVariableParameter(final int index) {
        final VariableParameter variableParameter = variableParameters.remove(index);
        setAsModified(this, null);
        return variableParameter;
    }

    @Override
    public void removeVariableParameters() {
        if (!variableParameters.isEmpty())
            setAsModified(this, null);
        variableParameters.clear();
    }

    /*
     * XQ and nail head stresses
     */

    @Override
    public boolean isLoadEnabledForXQ(final LoadSignature load) {
        final Boolean enabled = loadsEnabledForXQ.get(load);
        // Absent means enabled, so a load without an entry and one stored as true behave the same.
        return enabled == null || enabled;
    }

    @Override
    public void setLoadEnabledForXQ(final LoadSignature loadSignature, final boolean loadEnabledForXQ) {
        if (loadSignature == null)
            throw new IllegalArgumentException("Load must be not null");
        // The comparison uses the effective value. Storing true for a load without an entry
        // reports nothing but still adds the entry, which is then exported.
        if (isLoadEnabledForXQ(loadSignature) != loadEnabledForXQ)
            setAsModified(this, null);
        loadsEnabledForXQ.put(loadSignature, loadEnabledForXQ);
    }

    /**
     * A nail without a setting of its own has its head stress adjusted automatically.
     */
    @Override
    public NailHeadStressProcessType getHeadStressProcessTypeForNail(final ReinforcementSignature nail) {
        final NailHeadStressProcessType type = headStressProcessTypesForNails.get(nail);
        return type == null ? NailHeadStressProcessType.AUTOMATIC_ADJUSTMENT : type;
    }

    @Override
    public void setHeadStressProcessTypeForNail(final ReinforcementSignature reinforcementSignature,
            final NailHeadStressProcessType nailHeadStressProcessType) {
        if (reinforcementSignature == null || nailHeadStressProcessType == null)
            throw new IllegalArgumentException("Nail and head stress process type must be not null");
        // The same applies here: setting AUTOMATIC_ADJUSTMENT on a nail without an entry reports
        // nothing but stores the entry.
        if (getHeadStressProcessTypeForNail(reinforcementSignature) != nailHeadStressProcessType)
            setAsModified(this, null);
        headStressProcessTypesForNails.put(reinforcementSignature, nailHeadStressProcessType);
    }

    @Override
    public double getAxialHeadStressForNail(final ReinforcementSignature nail) {
        final Double axialHeadStress = axialHeadStressesForNails.get(nail);
        // A nail without a setting has an axial head stress of 0.
        return axialHeadStress == null ? 0 : axialHeadStress;
    }

    @Override
    public void setAxialHeadStressForNail(final ReinforcementSignature reinforcementSignature,
            final double axialHeadStress) {
        if (reinforcementSignature == null)
            throw new IllegalArgumentException("Nail must be not null");
        // The same applies to the stress: setting 0 on a nail without an entry reports nothing but
        // stores the entry.
        if (getAxialHeadStressForNail(reinforcementSignature) != axialHeadStress)
            setAsModified(this, null);
        axialHeadStressesForNails.put(reinforcementSignature, axialHeadStress);
    }

    /**
     * A reference read from a file is looked up by its serial among the situations of the
     * project the first time it is asked for.
     */
    @Override
    public Situation getReferenceSituation() {
        // The search runs only while a serial read from a file is pending and the situation is in
        // a project. A serial that matches nothing stays pending and is searched again on the next
        // call, so a reference imported after this situation is still found.
        if (referenceSituationSerial >= 0 && getProject() != null)
            for (final Stage aStage : getProject().getStages())
                for (final Situation situation : aStage.getSituations())
                    if (situation.getSerial() == referenceSituationSerial) {
                        referenceSituation = situation;
                        // Clearing the serial makes every later call return the stored reference
                        // directly, without searching the project again.
                        referenceSituationSerial = -1;
                    }
        return referenceSituation;
    }

    @Override
    public void setReferenceSituation(final Situation referenceSituation) {
        // Comparing with getReferenceSituation() rather than the field first resolves a pending
        // serial. Setting the very situation that the file named therefore does not count as a
        // change.
        if (getReferenceSituation() != referenceSituation)
            setAsModified(this, null);
        this.referenceSituation = referenceSituation;
        // Clearing the serial keeps a later getReferenceSituation() from replacing the reference
        // just set with the one named in the file.
        referenceSituationSerial = -1;
    }

    /*
     * Earth pressure without wall
     */

    @Override
    public EarthPressureRangePoint getEarthPressureRangePoint(final int index) {
        return earthPressureRangePoints.get(index);
    }

    @Override
    public int getEarthPressureRangePointCount() {
        return earthPressureRangePoints.size();
    }

    @Override
    public Sequence<EarthPressureRangePoint> getEarthPressureRangePoints() {
        return earthPressureRangePoints.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyEarthPressureRangePoint> getEarthPressureRangePointsAsOriginalList() {
        return earthPressureRangePoints;
    }

    @Override
    public int indexOf(final ReadOnlyEarthPressureRangePoint point) {
        return earthPressureRangePoints.indexOf2(point);
    }

    @Override
    public void addEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint) {
        addEarthPressureRangePoint(earthPressureRangePoint, earthPressureRangePoints.size());
    }

    @Override
    public void addEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint, final int index) {
        if (earthPressureRangePoint == null)
            throw new IllegalArgumentException("Earth pressure range point must be not null");
        earthPressureRangePoints.add(index, earthPressureRangePoint);
        setAsModified(this, null);
    }

    @Override
    public void switchEarthPressureRangePoints(final EarthPressureRangePoint earthPressureRangePoint1,
            final EarthPressureRangePoint earthPressureRangePoint2) {
        switchElements(earthPressureRangePoints, earthPressureRangePoint1, earthPressureRangePoint2);
    }

    @Override
    public void removeEarthPressureRangePoint(final int index) {
        earthPressureRangePoints.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint) {
        final int index = earthPressureRangePoints.indexOf2(earthPressureRangePoint);
        if (index >= 0)
            removeEarthPressureRangePoint(index);
    }

    @Override
    public void removeEarthPressureRangePoints() {
        if (!earthPressureRangePoints.isEmpty())
            setAsModified(this, null);
        earthPressureRangePoints.clear();
    }

    /**
     * The definitions are kept per soil layer, whatever the interval; the vertices are not used
     * and may be null.
     *
     * @return the definition of the soil layer, created if the layer belongs to the project and
     *         has none yet; null for a null layer or a layer outside the project
     */
    @Override
    public EarthPressureSoilLayerDefinition getEarthPressureSoilLayerDefinitionForSoilLayer(
            final ReadOnlySoilLayer soilLayer, final Vertex startVertex, final Vertex endVertex) {
        // The layer is matched by identity. The start and end vertices play no part in the lookup.
        for (final EarthPressureSoilLayerDefinition definition : earthPressureSoilLayerDefinitions)
            if (definition.getSoilLayer() == soilLayer)
                return definition;
        // Creation needs the project's own instance, so a layer from another project gets nothing.
        final SoilLayer projectSoilLayer = getProjectSoilLayer(soilLayer);
        if (projectSoilLayer == null)
            return null;
        final EarthPressureSoilLayerDefinition definition =
                new StandardEarthPressureSoilLayerDefinition(this, projectSoilLayer);
        // The new definition is added without reporting a change.
        earthPressureSoilLayerDefinitions.add(definition);
        return definition;
    }

    /**
     * Returns the project's own instance of a soil layer, or null if the layer is not one of the
     * project's.
     */
    private SoilLayer getProjectSoilLayer(final ReadOnlySoilLayer soilLayer) {
        if (soilLayer == null || getProject() == null)
            return null;
        // The layer is matched by identity, not by equality.
        for (final SoilLayer projectSoilLayer : getProject().getSoilLayers())
            if (projectSoilLayer == soilLayer)
                return projectSoilLayer;
        return null;
    }

    /*
     * Wall
     */

    @Override
    public Wall getSelectedWall() {
        return selectedWall;
    }

    @Override
    public void setSelectedWall(final Wall wall) {
        // The wall is compared by identity and not checked against the project. synchronizeWalls
        // clears it if the wall leaves the project.
        if (selectedWall != wall)
            setAsModified(this, null);
        selectedWall = wall;
    }

    /**
     * @return the data of the wall in this situation, created if the wall belongs to the project
     *         and has none yet; null for a wall outside the project
     */
    @Override
    public WallInfo getWallInfoForWall(final ReadOnlyWall wall) {
        for (final WallInfo wallInfo : wallInfos)
            if (wallInfo.getWall() == wall)
                return wallInfo;
        // The lookup comes first, so existing data is returned even when the situation has no
        // project.
        if (wall == null || getProject() == null)
            return null;
        for (final Wall projectWall : getProject().getWalls())
            if (projectWall == wall) {
                // The new wall data is added without reporting a change.
                final WallInfo wallInfo = new StandardWallInfo(this, projectWall);
                wallInfos.add(wallInfo);
                return wallInfo;
            }
        return null;
    }

    /**
     * Clears the calculated part of every earth pressure diagram; manual entries stay.
     *
     * @return true if a diagram held calculated legs
     */
    @Override
    public boolean clearWallEarthPressureDiagrams() {
        boolean cleared = false;
        // The operator |= evaluates every call. Writing cleared = cleared || ... would stop
        // clearing the remaining diagrams as soon as one of them had held calculated legs.
        for (final WallEarthPressureDiagram diagram : wallActiveEarthPressureDiagrams.values())
            cleared |= diagram.clearCalculatedDiagram();
        for (final WallEarthPressureDiagram diagram : wallPassiveEarthPressureDiagrams.values())
            cleared |= diagram.clearCalculatedDiagram();
        return cleared;
    }

    @Override
    public EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType() {
        return wallActiveEarthPressureDeterminationType;
    }

    /**
     * A switch to a manual entry starts each active diagram without manual legs from its last
     * calculated legs.
     */
    @Override
    public void setWallActiveEarthPressureDeterminationType(
            final EarthPressureDeterminationType wallActiveEarthPressureDeterminationType) {
        if (wallActiveEarthPressureDeterminationType == null)
            throw new IllegalArgumentException("Earth pressure determination type must be not null");
        if (this.wallActiveEarthPressureDeterminationType != wallActiveEarthPressureDeterminationType)
            setAsModified(this, null);
        this.wallActiveEarthPressureDeterminationType = wallActiveEarthPressureDeterminationType;
        // This runs on every call with a manual type, even when the type was already manual.
        if (wallActiveEarthPressureDeterminationType.isManualEntry())
            initializeManualLegs(wallActiveEarthPressureDiagrams);
    }

    @Override
    public EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType() {
        return wallPassiveEarthPressureDeterminationType;
    }

    /**
     * Same as {@link #setWallActiveEarthPressureDeterminationType} for the passive diagrams.
     */
    @Override
    public void setWallPassiveEarthPressureDeterminationType(
            final EarthPressureDeterminationType wallPassiveEarthPressureDeterminationType) {
        if (wallPassiveEarthPressureDeterminationType == null)
            throw new IllegalArgumentException("Earth pressure determination type must be not null");
        if (this.wallPassiveEarthPressureDeterminationType != wallPassiveEarthPressureDeterminationType)
            setAsModified(this, null);
        this.wallPassiveEarthPressureDeterminationType = wallPassiveEarthPressureDeterminationType;
        if (wallPassiveEarthPressureDeterminationType.isManualEntry())
            initializeManualLegs(wallPassiveEarthPressureDiagrams);
    }

    private static void initializeManualLegs(final Map<WallAction, WallEarthPressureDiagram> diagrams) {
        // Diagrams of other classes are left as they are.
        for (final WallEarthPressureDiagram diagram : diagrams.values())
            if (diagram instanceof StandardWallEarthPressureDiagram)
                ((StandardWallEarthPressureDiagram) diagram).initializeManualLegsFromCalculatedLegs();
    }

    /**
     * @param wallAction an action of this situation, or null for the soil weight diagram
     * @return the diagram, created empty on first request
     */
    @Override
    public WallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(final ReadOnlyWallAction wallAction) {
        return getDiagram(wallActiveEarthPressureDiagrams, wallAction, EarthPressureType.ACTIVE_EARTH_PRESSURE);
    }

    /**
     * Same as {@link #getWallActiveEarthPressureDiagramForAction} for the passive diagrams.
     */
    @Override
    public WallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(final ReadOnlyWallAction wallAction) {
        return getDiagram(wallPassiveEarthPressureDiagrams, wallAction, EarthPressureType.PASSIVE_EARTH_PRESSURE);
    }

    private WallEarthPressureDiagram getDiagram(final Map<WallAction, WallEarthPressureDiagram> diagrams,
            final ReadOnlyWallAction wallAction, final EarthPressureType earthPressureType) {
        // A null action stands for the soil weight diagram, and LinkedHashMap accepts null as a
        // key.
        WallAction action = null;
        if (wallAction != null) {
            // The action is looked up among the situation's own actions, and the situation's own
            // instance is the key. A diagram is thus kept only for an action the situation holds.
            final int index = wallActions.indexOf2(wallAction);
            // An action that is no longer the situation's, such as a selection made before its
            // load was removed, gets an empty diagram that is not kept.
            if (index < 0)
                return new StandardWallEarthPressureDiagram(this,
                        wallAction instanceof WallAction ? (WallAction) wallAction : null, earthPressureType);
            // The stored instance is used as the key, not the argument, which may be a read-only
            // view of it.
            action = wallActions.get(index);
        }
        // The diagram is created on first request and kept, without reporting a change.
        WallEarthPressureDiagram diagram = diagrams.get(action);
        if (diagram == null) {
            diagram = new StandardWallEarthPressureDiagram(this, action, earthPressureType);
            diagrams.put(action, diagram);
        }
        return diagram;
    }

    @Override
    public SoilLayer getWallSelectedShearSoilLayer() {
        return wallSelectedShearSoilLayer;
    }

    @Override
    public void setWallSelectedShearSoilLayer(final SoilLayer wallSelectedShearSoilLayer) {
        if (this.wallSelectedShearSoilLayer != wallSelectedShearSoilLayer)
            setAsModified(this, null);
        this.wallSelectedShearSoilLayer = wallSelectedShearSoilLayer;
    }

    /**
     * @return the definition of the soil layer, created from the layer's own values if the layer
     *         belongs to the project and has none yet; null otherwise
     */
    @Override
    public WallBaseSoilLayerDefinition getWallBaseSoilLayerDefinitionForSoilLayer(final ReadOnlySoilLayer soilLayer) {
        for (final WallBaseSoilLayerDefinition definition : wallBaseSoilLayerDefinitions)
            if (definition.getSoilLayer() == soilLayer)
                return definition;
        final SoilLayer projectSoilLayer = getProjectSoilLayer(soilLayer);
        if (projectSoilLayer == null)
            return null;
        final WallBaseSoilLayerDefinition definition = new StandardWallBaseSoilLayerDefinition(this, projectSoilLayer);
        wallBaseSoilLayerDefinitions.add(definition);
        return definition;
    }

    @Override
    public WallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(
            final ReadOnlySoilLayer soilLayer) {
        return getWallWaterSoilLayerDefinition(wallWaterActiveEarthPressureSoilLayerDefinitions, soilLayer);
    }

    @Override
    public WallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(
            final ReadOnlySoilLayer soilLayer) {
        return getWallWaterSoilLayerDefinition(wallWaterPassiveEarthPressureSoilLayerDefinitions, soilLayer);
    }

    private WallWaterSoilLayerDefinition getWallWaterSoilLayerDefinition(
            final List2<WallWaterSoilLayerDefinition> definitions, final ReadOnlySoilLayer soilLayer) {
        for (final WallWaterSoilLayerDefinition definition : definitions)
            if (definition.getSoilLayer() == soilLayer)
                return definition;
        final SoilLayer projectSoilLayer = getProjectSoilLayer(soilLayer);
        if (projectSoilLayer == null)
            return null;
        final WallWaterSoilLayerDefinition definition = new StandardWallWaterSoilLayerDefinition(this, projectSoilLayer);
        definitions.add(definition);
        return definition;
    }

    /*
     * Wall actions and combinations
     */

    /**
     * @return the action of the load, matched with equals, or null if the situation has none
     */
    @Override
    public WallAction getWallActionForLoad(final LoadSignature loadSignature) {
        for (final WallAction wallAction : wallActions)
            if (wallAction.getLoad().equals(loadSignature))
                return wallAction;
        return null;
    }

    @Override
    public Sequence<WallAction> getWallActions() {
        return wallActions.cloneSequence();
    }

    @Override
    public int getWallActionCount() {
        return wallActions.size();
    }

    /**
     * @return one more than the highest identifier in use, 1 for the first action
     */
    @Override
    public int generateNextWallActionIdentifier() {
        // Example: with actions 1, 2 and 5, the next identifier is 6. A gap left by a removed
        // action is never reused.
        int identifier = 0;
        for (final WallAction wallAction : wallActions)
            identifier = Math.max(identifier, wallAction.getIdentifier());
        return identifier + 1;
    }

    @Override
    public WallCombination getWallCombination(final int index) {
        return wallCombinations.get(index);
    }

    @Override
    public int getWallCombinationCount() {
        return wallCombinations.size();
    }

    @Override
    public Sequence<WallCombination> getWallCombinations() {
        return wallCombinations.cloneSequence();
    }

    /**
     * Stores the combinations computed by a calculation; this keeps the results.
     */
    @Override
    public void setWallCombinations(final Sequence<WallCombination> wallCombinations) {
        // The change is reported even when the new combinations equal the old ones.
        this.wallCombinations.clear();
        // A null sequence leaves no computed combination.
        if (wallCombinations != null)
            this.wallCombinations.addAll(wallCombinations);
        setAsModified(this, RESULT_PRESERVING_MODIFICATION);
    }

    /**
     * Removes the computed combinations; the user combinations stay.
     *
     * @return true if there were combinations
     */
    @Override
    public boolean clearWallCombinations() {
        // Nothing is reported here, unlike removeWallUserCombinations.
        if (wallCombinations.isEmpty())
            return false;
        wallCombinations.clear();
        return true;
    }

    @Override
    public WallCombination getWallUserCombination(final int index) {
        return wallUserCombinations.get(index);
    }

    @Override
    public int getWallUserCombinationCount() {
        return wallUserCombinations.size();
    }

    @Override
    public Sequence<WallCombination> getWallUserCombinations() {
        return wallUserCombinations.cloneSequence();
    }

    @Override
    public void addWallUserCombination(final WallCombination wallUserCombination) {
        addWallUserCombination(wallUserCombination, wallUserCombinations.size());
    }

    @Override
    public void addWallUserCombination(final WallCombination wallUserCombination, final int index) {
        if (wallUserCombination == null)
            throw new IllegalArgumentException("Wall combination must be not null");
        wallUserCombinations.add(index, wallUserCombination);
        setAsModified(this, null);
    }

    @Override
    public void removeWallUserCombination(final int index) {
        wallUserCombinations.remove(index);
        setAsModified(this, null);
    }

    @Override
    public void removeWallUserCombination(final WallCombination wallUserCombination) {
        final int index = wallUserCombinations.indexOf2(wallUserCombination);
        if (index >= 0)
            removeWallUserCombination(index);
    }

    @Override
    public void removeWallUserCombinations() {
        if (!wallUserCombinations.isEmpty())
            setAsModified(this, null);
        wallUserCombinations.clear();
    }

    /**
     * User combinations are customized combinations, numbered above 1100 within each limit state.
     *
     * @return one more than the highest identifier of the user combinations of the limit state,
     *         1101 for the first one
     */
    @Override
    public int generateNextWallUserCombinationIdentifier(final LimitState limitState) {
        // Starting from 1100 makes the first identifier 1101. With 1101 and 1104 in one limit
        // state and 1102 in another, the next one for the first limit state is 1105; gaps are not
        // filled.
        int identifier = FIRST_USER_COMBINATION_IDENTIFIER - 1;
        for (final WallCombination wallUserCombination : wallUserCombinations)
            if (wallUserCombination.getLimitState() == limitState)
                identifier = Math.max(identifier, wallUserCombination.getIdentifier());
        return identifier + 1;
    }

    /**
     * Identifiers above 1100 mark customized combinations (see StandardWallCombination).
     */
    private static final int FIRST_USER_COMBINATION_IDENTIFIER = 1101;

    /*
     * Checks
     */

    /**
     * Tells whether the situation can be calculated: none of its controls is in error. With
     * {@code checkInterstitialPressure}, as for the calculation of all the situations of a stage
     * or of the project, the interstitial pressure mesh of the stage must also be calculated.
     */
    @Override
    public boolean isValidForCalculation(final boolean checkInterstitialPressure) {
        // A situation outside any project is never valid.
        if (getProject() == null)
            return false;
        final ControlSet controlSet = new OptimizedControlSet(false);
        try {
            if (checkInterstitialPressure)
                controlSet.addControl(new StageNonCalculatedInterstitialPressureMeshError(stage));
            getControls(controlSet);
        } catch (final ErrorAddedException e) {
            // An exception raised while errors are being added ends the check at once as invalid,
            // without waiting for the remaining controls.
            return false;
        }
        return !controlSet.isInError();
    }

    /**
     * Isovalues are drawn over the centres of the failure surfaces: circles or spirals, outside a
     * wall calculation and an earth pressure analysis.
     */
    @Override
    public boolean isCompatibleWithIsovalue() {
        // Only a wall calculation of a wall-calculation project excludes isovalues. A project of
        // another calculation type goes on to the next checks.
        if (getProject() != null && getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && wallStabilityCalculationType.isWallCalculation())
            return false;
        if (parametricalAnalysis == ParametricalAnalysis.EARTH_PRESSURE)
            return false;
        // Yield design is always compatible; otherwise only a circular failure surface is.
        return calculationMethod.isYieldDesign() || failureSurfaceType.isCircular();
    }

    /*
     * Synchronization with the project
     */

    /**
     * Drops the data of the soil layers removed from the project, the conditions on them and the
     * references to them, then creates the data of the new soil layers.
     */
    @Override
    public void synchronizeSoilLayers() {
        final Project project = getProject();
        if (project == null)
            return;
        final Sequence<SoilLayer> soilLayers = project.getSoilLayers();
        earthPressureSoilLayerDefinitions.removeIf(definition -> !soilLayers.contains2(definition.getSoilLayer()));
        wallBaseSoilLayerDefinitions.removeIf(definition -> !soilLayers.contains2(definition.getSoilLayer()));
        wallWaterActiveEarthPressureSoilLayerDefinitions.removeIf(definition -> !soilLayers.contains2(definition.getSoilLayer()));
        wallWaterPassiveEarthPressureSoilLayerDefinitions.removeIf(definition -> !soilLayers.contains2(definition.getSoilLayer()));
        // A condition without a soil layer, as added by addSoilLayerCondition(), is kept for the
        // user to complete.
        soilLayerConditions.removeIf(condition -> condition.getSoilLayer() != null && !soilLayers.contains2(condition.getSoilLayer()));
        // References to removed layers are cleared directly, without reporting a change.
        if (assignedSoilLayer != null && !soilLayers.contains2(assignedSoilLayer))
            assignedSoilLayer = null;
        if (wallSelectedShearSoilLayer != null && !soilLayers.contains2(wallSelectedShearSoilLayer))
            wallSelectedShearSoilLayer = null;
        // New layers get their data after the removals, once the lists hold only current layers.
        addMissingSoilLayerData();
    }

    /**
     * Drops the data of the walls removed from the project, unselecting a removed wall, then
     * creates the data of the new walls.
     */
    @Override
    public void synchronizeWalls() {
        final Project project = getProject();
        if (project == null)
            return;
        final Sequence<Wall> walls = project.getWalls();
        // Wall data is kept only for walls still in the project.
        wallInfos.removeIf(wallInfo -> !walls.contains2(wallInfo.getWall()));
        // The selection is cleared directly, without reporting a change.
        if (selectedWall != null && !walls.contains2(selectedWall))
            selectedWall = null;
        addMissingWallData();
    }

    /**
     * Keeps one wall action per load of the project, a grouped load acting through its group:
     * the actions of vanished loads are dropped with their diagrams, the new loads get an action
     * with a fresh identifier, and the combinations follow the actions. The XQ settings of
     * vanished loads are dropped.
     */
    @Override
    public void synchronizeLoads() {
        final Project project = getProject();
        if (project == null)
            return;
        final Sequence<LoadSignature> loads = getActionLoadSignatures();
        // Iterating over an array copy lets the loop remove actions from wallActions without
        // disturbing the iteration.
        for (final WallAction wallAction : wallActions.toArray(new WallAction[wallActions.size()]))
            if (!loads.contains(wallAction.getLoad())) {
                wallActions.remove(wallAction);
                // The diagrams of a dropped action go with it. The soil weight diagram under the
                // null key is never removed here.
                wallActiveEarthPressureDiagrams.remove(wallAction);
                wallPassiveEarthPressureDiagrams.remove(wallAction);
            }
        // XQ settings are pruned by each signature's own validity in the project, not by the list
        // of action loads. A setting for a single load of a group therefore follows that load.
        loadsEnabledForXQ.keySet().removeIf(load -> !load.isSignatureValid(project));
        // New loads get their actions before the combinations are synchronized, so the
        // combinations see the final list of actions.
        addMissingLoadData();
        for (final WallCombination wallCombination : wallCombinations)
            wallCombination.synchronizeWallActions();
        for (final WallCombination wallUserCombination : wallUserCombinations)
            wallUserCombination.synchronizeWallActions();
    }

    /**
     * Drops the nail head stress settings of the nails removed from the project.
     */
    @Override
    public void synchronizeReinforcements() {
        final Project project = getProject();
        if (project == null)
            return;
        // Both maps are pruned with the same test, so a removed nail loses its process type and
        // its axial stress together.
        headStressProcessTypesForNails.keySet().removeIf(nail -> !nail.isSignatureValid(project));
        axialHeadStressesForNails.keySet().removeIf(nail -> !nail.isSignatureValid(project));
    }

    /**
     * The project must exist. The getters return existing data and create only what is absent, so
     * calling this twice adds nothing.
     */
    private void addMissingSoilLayerData() {
        for (final SoilLayer soilLayer : getProject().getSoilLayers()) {
            getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
            getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer);
            getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
            getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
        }
    }

    private void addMissingWallData() {
        // The same rule applies: a wall that already has data keeps it.
        for (final Wall wall : getProject().getWalls())
            getWallInfoForWall(wall);
    }

    private void addMissingLoadData() {
        // Only loads without an action get one. Existing actions keep their identifiers and
        // diagrams.
        for (final LoadSignature load : getActionLoadSignatures())
            if (getWallActionForLoad(load) == null)
                wallActions.add(new StandardWallAction(this, load, generateNextWallActionIdentifier()));
    }

    /**
     * The loads acting on walls: each compiled load of the project, or its group when it belongs
     * to one, once each.
     */
    private Sequence<LoadSignature> getActionLoadSignatures() {
        final List2<LoadSignature> loads = new SmartList<>();
        for (final CompiledLoad load : getProject().getCompiledLoads()) {
            final LoadSignature signature = load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature();
            // contains keeps a group once even when several of its loads are compiled. With loads
            // A and B of group G and a single load C, listed in that order, the result is G, C.
            if (!loads.contains(signature))
                loads.add(signature);
        }
        return loads;
    }

    /*
     * Cloning
     */

    @Override
    public Situation cloneSituation(final Stage stage) {
        return cloneSituation(stage, false);
    }

    /**
     * The clone gets a new serial from the project, and, in the stage of this situation, the next
     * free variant of this name. Per-element data, comments, points and combinations are copied
     * into it; the result managers keep only their display settings. With {@code withResults},
     * the result files of this situation are copied under the clone's serial.
     */
    @Override
    public Situation cloneSituation(final Stage stage, final boolean withResults) {
        // The name changes only for a clone into this situation's own stage, where two situations
        // would otherwise share it; a clone into another stage keeps it. The target stage must
        // belong to a project, which gives the new serial. Project data is filled only at the end.
        final StandardSituation situation = new StandardSituation(stage,
                stage == this.stage ? SituationUtils.getNextValidName(name) : name,
                stage.getProject().generateNextSerial(), false);

        // Fields are assigned directly, not through the setters, so building the clone reports no
        // change to either stage.
        situation.safetyFactorSet = safetyFactorSet;
        situation.seismicCharacteristicsDefined = seismicCharacteristicsDefined;
        // The clone's points are its own objects moved to the same place. The temporary interval
        // points are not copied, so the clone shows the stored points.
        situation.imposedPassagePoint.setLocation(imposedPassagePoint);
        situation.startPoint.setLocation(startPoint);
        situation.leftInputIntervalPoint.setLocation(leftInputIntervalPoint);
        situation.rightInputIntervalPoint.setLocation(rightInputIntervalPoint);
        situation.leftOutputIntervalPoint.setLocation(leftOutputIntervalPoint);
        situation.rightOutputIntervalPoint.setLocation(rightOutputIntervalPoint);
        // Project elements are shared, not copied, since they belong to the project and not to the
        // situation.
        situation.assignedSoilLayer = assignedSoilLayer;
        situation.wallSelectedShearSoilLayer = wallSelectedShearSoilLayer;
        situation.selectedWall = selectedWall;
        // getReferenceSituation() resolves a pending serial first. The clone gets the resolved
        // reference, and its serial stays at -1 as set by the constructor.
        situation.referenceSituation = getReferenceSituation();
        situation.wallActiveEarthPressureDeterminationType = wallActiveEarthPressureDeterminationType;
        situation.wallPassiveEarthPressureDeterminationType = wallPassiveEarthPressureDeterminationType;
        situation.wallStabilityCalculationType = wallStabilityCalculationType;
        situation.calculationMethod = calculationMethod;
        situation.soilConsiderationType = soilConsiderationType;
        situation.ahgCoefficient = ahgCoefficient;
        situation.avgCoefficient = avgCoefficient;
        situation.automaticSearchOfMostCriticalSeismicCombination = automaticSearchOfMostCriticalSeismicCombination;
        situation.automaticSearchOfDestabilizingAcceleration = automaticSearchOfDestabilizingAcceleration;
        situation.failureSurfaceType = failureSurfaceType;
        situation.intervalCount = intervalCount;
        situation.incrementOnRadius = incrementOnRadius;
        situation.incrementOnRadiusEntered = incrementOnRadiusEntered;
        situation.limitEmergenceAbscissa = limitEmergenceAbscissa;
        situation.limitEmergenceAbscissaEntered = limitEmergenceAbscissaEntered;
        situation.circularSearchType = circularSearchType;
        situation.imposedPassagePointXEntered = imposedPassagePointXEntered;
        situation.imposedPassagePointYEntered = imposedPassagePointYEntered;
        situation.substratumAssigned = substratumAssigned;
        situation.startPointXEntered = startPointXEntered;
        situation.startPointYEntered = startPointYEntered;
        situation.xIncrement = xIncrement;
        situation.xIncrementEntered = xIncrementEntered;
        situation.yIncrement = yIncrement;
        situation.yIncrementEntered = yIncrementEntered;
        situation.angleAlongX = angleAlongX;
        situation.angleAlongY = angleAlongY;
        situation.xCenterCount = xCenterCount;
        situation.xCenterCountEntered = xCenterCountEntered;
        situation.yCenterCount = yCenterCount;
        situation.yCenterCountEntered = yCenterCountEntered;
        situation.incrementOnRadiusCount = incrementOnRadiusCount;
        situation.incrementOnRadiusCountEntered = incrementOnRadiusCountEntered;
        situation.inputIntervalType = inputIntervalType;
        situation.leftInputIntervalPointXEntered = leftInputIntervalPointXEntered;
        situation.leftInputIntervalPointYEntered = leftInputIntervalPointYEntered;
        situation.rightInputIntervalPointXEntered = rightInputIntervalPointXEntered;
        situation.rightInputIntervalPointYEntered = rightInputIntervalPointYEntered;
        situation.outputIntervalType = outputIntervalType;
        situation.leftOutputIntervalPointXEntered = leftOutputIntervalPointXEntered;
        situation.leftOutputIntervalPointYEntered = leftOutputIntervalPointYEntered;
        situation.rightOutputIntervalPointXEntered = rightOutputIntervalPointXEntered;
        situation.rightOutputIntervalPointYEntered = rightOutputIntervalPointYEntered;
        situation.inputIntervalDivisionCount = inputIntervalDivisionCount;
        situation.inputIntervalDivisionCountEntered = inputIntervalDivisionCountEntered;
        situation.outputIntervalDivisionCount = outputIntervalDivisionCount;
        situation.outputIntervalDivisionCountEntered = outputIntervalDivisionCountEntered;
        situation.concavityDirection = concavityDirection;
        situation.accuracyOnRadius = accuracyOnRadius;
        situation.accuracyOnRadiusAdjustmentEnabled = accuracyOnRadiusAdjustmentEnabled;
        situation.accuracyOnRadiusAdjustmentFactor = accuracyOnRadiusAdjustmentFactor;
        situation.scanType = scanType;
        situation.maximalCenterAngle = maximalCenterAngle;
        situation.centerAngle = centerAngle;
        situation.centerAngleEntered = centerAngleEntered;
        situation.xF = xF;
        situation.gammaRd = gammaRd;
        situation.gammaRdDeterminationType = gammaRdDeterminationType;
        situation.sliceCount = sliceCount;
        situation.tgAlphaExponent = tgAlphaExponent;
        situation.soilLayerConditionRelation = soilLayerConditionRelation;
        situation.xFSearchType = xFSearchType;
        situation.studyType = studyType;
        situation.sensibilityStudyType = sensibilityStudyType;
        situation.xQConsiderationType = xQConsiderationType;
        situation.parametricalAnalysis = parametricalAnalysis;
        situation.earthPressureType = earthPressureType;
        situation.activeEarthPressureGeometricalRatio = activeEarthPressureGeometricalRatio;
        situation.passiveEarthPressureGeometricalRatio = passiveEarthPressureGeometricalRatio;
        situation.activeEarthPressureScanMode = activeEarthPressureScanMode;
        situation.passiveEarthPressureScanMode = passiveEarthPressureScanMode;
        situation.activeEarthPressureOutputIntervalCalculationStep = activeEarthPressureOutputIntervalCalculationStep;
        situation.passiveEarthPressureOutputIntervalCalculationStep = passiveEarthPressureOutputIntervalCalculationStep;
        situation.activeEarthPressureOutputIntervalAngleStep = activeEarthPressureOutputIntervalAngleStep;
        situation.passiveEarthPressureOutputIntervalAngleStep = passiveEarthPressureOutputIntervalAngleStep;
        situation.activeEarthPressureScanType = activeEarthPressureScanType;
        situation.activeEarthPressureMaximalCenterAngle = activeEarthPressureMaximalCenterAngle;
        situation.activeEarthPressureCenterAngle = activeEarthPressureCenterAngle;
        situation.passiveEarthPressureScanType = passiveEarthPressureScanType;
        situation.passiveEarthPressureMaximalCenterAngle = passiveEarthPressureMaximalCenterAngle;
        situation.passiveEarthPressureCenterAngle = passiveEarthPressureCenterAngle;
        situation.diagramShape = diagramShape;
        situation.trapezoidalInitialStep = trapezoidalInitialStep;
        situation.diagramSmoothed = diagramSmoothed;
        situation.skinSurfaceAvoidanceEnabled = skinSurfaceAvoidanceEnabled;
        situation.skinSurfaceDetectionByDepthEnabled = skinSurfaceDetectionByDepthEnabled;
        situation.skinSurfaceDetectionByDepthThreshold = skinSurfaceDetectionByDepthThreshold;
        situation.skinSurfaceDetectionByDistanceEnabled = skinSurfaceDetectionByDistanceEnabled;
        situation.skinSurfaceDetectionByDistanceThreshold = skinSurfaceDetectionByDistanceThreshold;
        situation.skinSurfaceDetectionByVolumeEnabled = skinSurfaceDetectionByVolumeEnabled;
        situation.skinSurfaceDetectionByVolumeThreshold = skinSurfaceDetectionByVolumeThreshold;
        situation.xFLowerBound = xFLowerBound;
        situation.xFUpperBound = xFUpperBound;
        situation.situationNature = situationNature;
        situation.wallActiveEarthPressureCohesionNeutralized = wallActiveEarthPressureCohesionNeutralized;
        situation.wallActiveEarthPressureFictitiousPlaneType = wallActiveEarthPressureFictitiousPlaneType;
        situation.wallActiveEarthPressurePlaneAngle = wallActiveEarthPressurePlaneAngle;
        situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = wallActiveEarthPressureSoilSoilInterfaceInclinationFactor;
        situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor = wallActiveEarthPressureSoilWallInterfaceInclinationFactor;
        situation.wallActiveEarthPressureMaximalStep = wallActiveEarthPressureMaximalStep;
        situation.wallPassiveEarthPressureEnabled = wallPassiveEarthPressureEnabled;
        situation.wallPassiveEarthPressureCohesionNeutralized = wallPassiveEarthPressureCohesionNeutralized;
        situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor;
        situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = wallPassiveEarthPressureSoilWallInterfaceInclinationFactor;
        situation.wallPassiveEarthPressureMaximalStep = wallPassiveEarthPressureMaximalStep;
        situation.wallSubsoilDimensioningMethod = wallSubsoilDimensioningMethod;
        situation.wallSubsoilCategory = wallSubsoilCategory;
        situation.wallSubsoilBehaviorType = wallSubsoilBehaviorType;
        situation.wallSubsoilInterfaceType = wallSubsoilInterfaceType;
        situation.wallSubsoilInterfaceAngle = wallSubsoilInterfaceAngle;
        situation.wallSubsoilInterfaceCohesion = wallSubsoilInterfaceCohesion;
        situation.wallDownstreamSlope = wallDownstreamSlope;
        situation.wallDownstreamDistance = wallDownstreamDistance;
        situation.wallBaseSoilWeight = wallBaseSoilWeight;
        situation.wallBaseEffectiveConstraint = wallBaseEffectiveConstraint;
        situation.wallGammaWmInf = wallGammaWmInf;
        situation.wallGammaWmSup = wallGammaWmSup;
        situation.wallGammaWsInf = wallGammaWsInf;
        situation.wallGammaWsSup = wallGammaWsSup;
        situation.wallGammaWsaInf = wallGammaWsaInf;
        situation.wallGammaWsaSup = wallGammaWsaSup;
        situation.wallGammaPwInf = wallGammaPwInf;
        situation.wallGammaPwSup = wallGammaPwSup;
        situation.wallGammaPwaInf = wallGammaPwaInf;
        situation.wallGammaPwaSup = wallGammaPwaSup;
        situation.wallGammaPaInf = wallGammaPaInf;
        situation.wallGammaPaSup = wallGammaPaSup;
        situation.wallGammaPbInf = wallGammaPbInf;
        situation.wallGammaPbSup = wallGammaPbSup;
        situation.wallGammaPwbaseInf = wallGammaPwbaseInf;
        situation.wallGammaPwbaseSup = wallGammaPwbaseSup;
        situation.wallCombinationSource = wallCombinationSource;
        situation.wallCombination102Requested = wallCombination102Requested;
        situation.wallCoefficientSource = wallCoefficientSource;
        situation.sensibleWall = sensibleWall;
        situation.wallGammaRdv = wallGammaRdv;
        situation.wallGammaRvEluFond = wallGammaRvEluFond;
        situation.wallGammaRvEluAcc = wallGammaRvEluAcc;
        situation.wallGammaRvEluSism = wallGammaRvEluSism;
        situation.wallGammaRvElsQp = wallGammaRvElsQp;
        situation.wallGammaRvElsCarac = wallGammaRvElsCarac;
        situation.wallGammaRvElsFreq = wallGammaRvElsFreq;
        situation.wallGammaRh = wallGammaRh;
        situation.wallGammaRdh = wallGammaRdh;
        situation.wallGammaRp = wallGammaRp;
        situation.wallGammaRhs = wallGammaRhs;
        situation.wallGammaRds = wallGammaRds;
        situation.wallGammaSdr = wallGammaSdr;
        situation.wallGammaRdr = wallGammaRdr;

        // Owned elements are cloned with the new situation as their owner and in the same order,
        // so indexes such as those of the polygonal points are the same in the clone.
        for (final Comment comment : comments)
            situation.comments.add(comment.cloneComment(situation));
        for (final PolygonalSurfacePoint point : polygonalSurfacePoints)
            situation.polygonalSurfacePoints.add(point.clonePolygonalSurfacePoint(situation));
        for (final SoilLayerCondition condition : soilLayerConditions)
            situation.soilLayerConditions.add(condition.cloneSoilLayerCondition(situation));
        for (final EarthPressureRangePoint point : earthPressureRangePoints)
            situation.earthPressureRangePoints.add(point.cloneEarthPressureRangePoint(situation));
        for (final VariableParameter variableParameter : variableParameters)
            situation.variableParameters.add(variableParameter.cloneVariableParameter());
        for (final EarthPressureSoilLayerDefinition definition : earthPressureSoilLayerDefinitions)
            situation.earthPressureSoilLayerDefinitions.add(definition.cloneEarthPressureSoilLayerDefinition(situation));
        for (final WallBaseSoilLayerDefinition definition : wallBaseSoilLayerDefinitions)
            situation.wallBaseSoilLayerDefinitions.add(definition.cloneWallBaseSoilLayerDefinition(situation));
        for (final WallWaterSoilLayerDefinition definition : wallWaterActiveEarthPressureSoilLayerDefinitions)
            situation.wallWaterActiveEarthPressureSoilLayerDefinitions.add(definition.cloneWallWaterSoilLayerDefinition(situation));
        for (final WallWaterSoilLayerDefinition definition : wallWaterPassiveEarthPressureSoilLayerDefinitions)
            situation.wallWaterPassiveEarthPressureSoilLayerDefinitions.add(definition.cloneWallWaterSoilLayerDefinition(situation));
        for (final WallInfo wallInfo : wallInfos)
            situation.wallInfos.add(wallInfo.cloneWallInfo(situation));
        // Each action is cloned once and mapped from its original. The diagrams below are then
        // keyed by, and bound to, the clone's actions rather than this situation's.
        final Map<WallAction, WallAction> clonedActions = new LinkedHashMap<>();
        for (final WallAction wallAction : wallActions) {
            final WallAction clonedAction = wallAction.cloneWallAction(situation);
            clonedActions.put(wallAction, clonedAction);
            situation.wallActions.add(clonedAction);
        }
        // The soil weight diagram sits under the null key. clonedActions.get(null) is null, so it
        // stays under the null key in the clone, bound to no action.
        for (final Map.Entry<WallAction, WallEarthPressureDiagram> entry : wallActiveEarthPressureDiagrams.entrySet())
            situation.wallActiveEarthPressureDiagrams.put(clonedActions.get(entry.getKey()),
                    entry.getValue().cloneWallEarthPressureDiagram(situation, clonedActions.get(entry.getKey())));
        for (final Map.Entry<WallAction, WallEarthPressureDiagram> entry : wallPassiveEarthPressureDiagrams.entrySet())
            situation.wallPassiveEarthPressureDiagrams.put(clonedActions.get(entry.getKey()),
                    entry.getValue().cloneWallEarthPressureDiagram(situation, clonedActions.get(entry.getKey())));
        // Combinations are cloned after the actions, which their file form refers to by
        // identifier.
        for (final WallCombination wallCombination : wallCombinations)
            situation.wallCombinations.add(cloneWallCombination(wallCombination, situation));
        for (final WallCombination wallUserCombination : wallUserCombinations)
            situation.wallUserCombinations.add(cloneWallCombination(wallUserCombination, situation));
        // The settings are copied entry by entry into the clone's own maps. Later changes to one
        // situation's settings do not affect the other.
        situation.loadsEnabledForXQ.putAll(loadsEnabledForXQ);
        situation.headStressProcessTypesForNails.putAll(headStressProcessTypesForNails);
        situation.axialHeadStressesForNails.putAll(axialHeadStressesForNails);

        situation.stabilityResultManager = stabilityResultManager.cloneResultManager(situation);
        situation.variabilityResultManager = variabilityResultManager.cloneResultManager(situation);
        if (withResults)
            copyResultFiles(situation);

        // A clone into another project's stage gets the data of that project's elements.
        situation.addMissingSoilLayerData();
        situation.addMissingWallData();
        situation.addMissingLoadData();
        return situation;
    }

    /**
     * Combinations are cloned through their file form: their action terms are then bound to the
     * clone's actions, found by identifier, rather than to this situation's.
     */
    private static WallCombination cloneWallCombination(final WallCombination wallCombination,
            final StandardSituation newSituation) {
        try {
            final ReferenceContainer referenceContainer = new DefaultReferenceContainer();
            // The clone is registered as "situation", the name under which an imported combination
            // looks up its owner and its actions.
            referenceContainer.addReference("situation", newSituation);
            final SmartElement element = wallCombination.exportToXML("wallCombination");
            final WallCombination clone = AutomaticXMLImporter.instance(WallCombination.class)
                    .importFromXML(element.getAttributeValue2("type"), element, referenceContainer);
            // A null import falls back to the direct clone, like a failure.
            if (clone != null)
                return clone;
        } catch (final Exception e) {
            Common.getLogger().warn("Wall combination cloned without its action terms (" + e + ")");
        }
        // The fallback clone keeps everything but the action terms, as the warning says.
        return wallCombination.cloneWallCombination(newSituation);
    }

    /**
     * Copies every result file of this situation found by its result managers into the temporary
     * result directory, under the serial of the given situation.
     */
    private void copyResultFiles(final StandardSituation situation) {
        // Without any file there is nothing to copy, and the clone starts without results.
        if (!resultFilesExist())
            return;
        for (final StabilityResultFileExtension extension : stabilityResultManager.getExtensions())
            copyResultFile(stabilityResultManager.getResultFileInputStream(extension), situation, extension.getStringExtension());
        for (final VariabilityResultFileExtension extension : variabilityResultManager.getExtensions())
            copyResultFile(variabilityResultManager.getResultFileInputStream(extension), situation, extension.getStringExtension());
    }

    private static void copyResultFile(final InputStream inputStream, final StandardSituation situation,
            final String extension) {
        // An extension without a file is skipped; the others are still copied.
        if (inputStream == null)
            return;
        // try-with-resources closes the input stream whether or not the copy succeeds.
        try (InputStream in = inputStream) {
            // The target is the serial followed by the extension, in the temporary result
            // directory. For example, serial 12 and extension E give the file 12E in
            // TMP_DIRECTORY_PATH. An existing file of that name is replaced.
            Files.copy(in, new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial()
                    + extension).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (final IOException e) {
            // A failed copy leaves the clone without that file; the clone itself is still
            // returned.
            Common.getLogger().warn("Unable to copy the result file " + extension + " of a cloned situation (" + e + ")");
        }
    }

    /*
     * Painting
     */

    /**
     * The bounds of the stage (the drawing the situation is shown on) with the points of the
     * situation.
     */
    @Override
    public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
        final GraphicalBounds bounds = getPointBounds();
        // Without a stage, only the situation's points bound it.
        if (stage != null)
            bounds.setAsUnionWith(stage.getGraphicalBounds(paintInfo));
        return bounds;
    }

    /**
     * The bounds cover the points entered for the failure surfaces and the earth pressure range;
     * they are null when none is entered.
     */
    private GraphicalBounds getPointBounds() {
        // The bounds start as null bounds, so the first point added sets them. They stay null when
        // no point counts.
        final GraphicalBounds bounds = new DefaultGraphicalBounds(true);
        // An entered point counts only with both coordinates entered. Polygonal and range points
        // always count.
        if (imposedPassagePointXEntered && imposedPassagePointYEntered)
            addToBounds(bounds, imposedPassagePoint);
        if (startPointXEntered && startPointYEntered)
            addToBounds(bounds, startPoint);
        if (leftInputIntervalPointXEntered && leftInputIntervalPointYEntered)
            addToBounds(bounds, leftInputIntervalPoint);
        if (rightInputIntervalPointXEntered && rightInputIntervalPointYEntered)
            addToBounds(bounds, rightInputIntervalPoint);
        if (leftOutputIntervalPointXEntered && leftOutputIntervalPointYEntered)
            addToBounds(bounds, leftOutputIntervalPoint);
        if (rightOutputIntervalPointXEntered && rightOutputIntervalPointYEntered)
            addToBounds(bounds, rightOutputIntervalPoint);
        for (final PolygonalSurfacePoint point : polygonalSurfacePoints)
            addToBounds(bounds, point.getPoint2D());
        for (final EarthPressureRangePoint point : earthPressureRangePoints)
            addToBounds(bounds, new Point2D.Double(point.getX(), point.getY()));
        return bounds;
    }

    private static void addToBounds(final GraphicalBounds bounds, final Point2D point) {
        // A point is a box of zero size; the union grows the bounds to cover it.
        bounds.setAsUnionWith(new DefaultGraphicalBounds(point.getX(), point.getX(), point.getY(), point.getY()));
    }

    /**
     * The situation itself is not selectable; its points are.
     */
    @Override
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return getClassName() + " " + getName();
    }

    /*
     * Comments
     */

    @Override
    public Comment getComment(final int index) {
        return comments.get(index);
    }

    @Override
    public Sequence<Comment> getComments() {
        return comments.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
        return comments;
    }

    @Override
    public int getCommentCount() {
        return comments.size();
    }

    /**
     * Comments hang from the centre of the situation's points, or from the project's anchor when
     * no point is entered.
     */
    @Override
    public Point2D getAnchorForComments() {
        final GraphicalBounds bounds = getPointBounds();
        // Example: entered points at (0, 0) and (10, 4) put the anchor at (5, 2).
        if (!bounds.isNullBounds())
            return new Point2D.Double((bounds.getXMin() + bounds.getXMax()) / 2, (bounds.getYMin() + bounds.getYMax()) / 2);
        if (getProject() != null)
            return getProject().getAnchorForComments();
        // With no point and no project, comments hang from the origin.
        return new Point2D.Double();
    }

    @Override
    public void addComment(final Comment newComment) {
        addComment(newComment, comments.size());
    }

    @Override
    public void addComment(final Comment newComment, final int newIndex) {
        if (newComment == null)
            throw new IllegalArgumentException("Comment must be not null");
        comments.add(newIndex, newComment);
        // A comment has no effect on a calculation, so adding or removing one keeps every result.
        setAsModified(this, RESULT_PRESERVING_MODIFICATION);
    }

    @Override
    public void removeComment(final int index) {
        comments.remove(index);
        setAsModified(this, RESULT_PRESERVING_MODIFICATION);
    }

    @Override
    public void removeComment(final Comment comment) {
        final int index = comments.indexOf2(comment);
        if (index >= 0)
            removeComment(index);
    }

    @Override
    public void removeComments() {
        if (!comments.isEmpty())
            setAsModified(this, RESULT_PRESERVING_MODIFICATION);
        comments.clear();
    }

    /*
     * Controls
     */

    /**
     * Adds the checks of the situation, each of which decides whether it applies, then those of
     * the nails, the variable parameters and the elements the situation owns.
     */
    @Override
    public ControlSet getControls(final ControlSet controlSet) {
        controlSet.addControl(new SituationNullSafetyFactorSetError(this));
        controlSet.addControl(new SituationNatureNotCoherentWithSafetyFactorSetWarning(this));
        controlSet.addControl(new SituationEurocodeGammaS3Warning(this));
        controlSet.addControl(new SituationEurocode2020GammaS3Warning(this));
        controlSet.addControl(new SituationBadFailureSurfaceTypeChoosenError(this));
        controlSet.addControl(new SituationSliceCountTooLowError(this));
        controlSet.addControl(new SituationSliceCountTooHighWarning(this));
        controlSet.addControl(new SituationTooManySurfaceError(this));
        controlSet.addControl(new SituationTooManySurfaceWarning(this));
        controlSet.addControl(new SituationTooManySoilLayerConditionError(this));
        controlSet.addControl(new SituationIdenticalSoilLayerConditionInformation(this));
        controlSet.addControl(new SituationSubstratumInYieldDesignError(this));
        controlSet.addControl(new SituationYieldDesignNotAvailableInLtModeError(this));
        controlSet.addControl(new SituationNonLinearIntrinsicCurveTypeIncompatibilityError(this));
        controlSet.addControl(new SituationInvalidEnvelopeSegmentDevError(this));
        // Seismic data
        controlSet.addControl(new SituationAhgCoefficientNegativeError(this));
        controlSet.addControl(new SituationAvgCoefficientNegativeError(this));
        controlSet.addControl(new SituationSeismicCoefficientsNullError(this));
        controlSet.addControl(new SituationSeismicCharacteristicsIncompatibilityError(this));
        // Circular failure surfaces
        controlSet.addControl(new SituationAutomaticCircularIntervalCountTooLowError(this));
        controlSet.addControl(new SituationAutomaticCircularIntervalCountTooHighWarning(this));
        controlSet.addControl(new SituationCircularImposedPassagePointNotDefinedError(this));
        controlSet.addControl(new SituationCircularImposedPassagePointXOnXMinWarning(this));
        controlSet.addControl(new SituationCircularImposedPassagePointXOutsideXMinError(this));
        controlSet.addControl(new SituationCircularImposedPassagePointXOutsideXMaxError(this));
        controlSet.addControl(new SituationCircularIncrementOnRadiusNotDefinedError(this));
        controlSet.addControl(new SituationCircularLimitEmergenceAbscissaNotDefinedError(this));
        controlSet.addControl(new SituationCircularLimitEmergenceAbscissaOutsideXMaxError(this));
        controlSet.addControl(new SituationCircularTangentModeSoilLayerNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularStartPointNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularXIncrementNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularYIncrementNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularXCenterCountNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularYCenterCountNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularNullXCenterCountError(this));
        controlSet.addControl(new SituationManualCircularNullYCenterCountError(this));
        controlSet.addControl(new SituationManualCircularIncrementOnRadiusCountNotDefinedError(this));
        controlSet.addControl(new SituationManualCircularNullIncrementOnRadiusCountError(this));
        // Polygonal failure surfaces
        controlSet.addControl(new SituationNotEnoughPolygonalSurfacePointError(this));
        controlSet.addControl(new SituationPolygonalSurfacePointNotIncreasingError(this));
        controlSet.addControl(new SituationPlanePolygonalSurfaceIncompatibilityError(this));
        // Yield design
        controlSet.addControl(new SituationYieldDesignEmptyLeftInputIntervalPointError(this));
        controlSet.addControl(new SituationYieldDesignEmptyRightInputIntervalPointError(this));
        controlSet.addControl(new SituationYieldDesignEmptyLeftOutputIntervalPointError(this));
        controlSet.addControl(new SituationYieldDesignEmptyRightOutputIntervalPointError(this));
        controlSet.addControl(new SituationYieldDesignLeftInputIntervalPointXOutsideXMinError(this));
        controlSet.addControl(new SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError(this));
        controlSet.addControl(new SituationYieldDesignRightInputIntervalPointXOutsideXMinError(this));
        controlSet.addControl(new SituationYieldDesignRightInputIntervalPointXOutsideXMaxError(this));
        controlSet.addControl(new SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError(this));
        controlSet.addControl(new SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError(this));
        controlSet.addControl(new SituationYieldDesignRightOutputIntervalPointXOutsideXMinError(this));
        controlSet.addControl(new SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError(this));
        controlSet.addControl(new SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError(this));
        controlSet.addControl(new SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError(this));
        controlSet.addControl(new SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError(this));
        controlSet.addControl(new SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError(this));
        controlSet.addControl(new SituationYieldDesignEmptyInputIntervalDivisionCountError(this));
        controlSet.addControl(new SituationYieldDesignEmptyOutputIntervalDivisionCountError(this));
        controlSet.addControl(new SituationYieldDesignInvalidNullInputIntervalDivisionCountError(this));
        controlSet.addControl(new SituationYieldDesignInvalidNullOutputIntervalDivisionCountError(this));
        controlSet.addControl(new SituationYieldDesignInvalidPositiveInputIntervalDivisionCountWarning(this));
        controlSet.addControl(new SituationYieldDesignInvalidPositiveOutputIntervalDivisionCountWarning(this));
        controlSet.addControl(new SituationYieldDesignEmptyCenterAngleError(this));
        controlSet.addControl(new SituationYieldDesignLinearLoadIncompatibilityWarning(this));
        controlSet.addControl(new SituationSkinSurfaceAvoidanceNotDefinedError(this));
        controlSet.addControl(new SituationSkinSurfaceAvoidanceEnabledInformation(this));
        controlSet.addControl(new SituationSkinSurfaceAvoidanceAndXTIncompatibilityWarning(this));
        // Loads, reinforcements and hydraulic conditions
        controlSet.addControl(new SituationLinearLoadIncompatibilityError(this));
        controlSet.addControl(new SituationDistributedLoadWithAngleInformation(this));
        controlSet.addControl(new SituationStripIncompatibilityError(this));
        controlSet.addControl(new SituationExternalGroundwaterIncompatibilityWarning(this));
        controlSet.addControl(new SituationInterstitialPressureNotDefinedWarning(this));
        controlSet.addControl(new SituationNullInterstitialPressureInformation(this));
        // Parametrical analyses
        controlSet.addControl(new SituationXFUpperBoundInferiorToXFLowerBoundError(this));
        controlSet.addControl(new SituationXFAndXAIncompatibilityError(this));
        controlSet.addControl(new SituationXQAndXAIncompatibilityError(this));
        controlSet.addControl(new SituationXTAndXAIncompatibilityError(this));
        controlSet.addControl(new SituationVariabilityNoParameterDefinedError(this));
        controlSet.addControl(new SituationReferenceSituationNotDefinedError(this));
        controlSet.addControl(new SituationReferenceSituationXTNotEnabledError(this));
        controlSet.addControl(new SituationReferenceSituationNotBeforeError(this));
        controlSet.addControl(new SituationReferenceSituationNotCalculatedTemporaryError(this));
        controlSet.addControl(new SituationNailNotEnabledInReferenceSituationError(this));
        // Earth pressure
        controlSet.addControl(new SituationEarthPressureRangeNotDefinedError(this));
        controlSet.addControl(new SituationEarthPressureRangeOutsideSoilError(this));
        controlSet.addControl(new SituationEarthPressureRangePointAbscissaeNotIncreasingError(this));
        controlSet.addControl(new SituationEarthPressureRangePointAbscissaeNotDecreasingError(this));
        controlSet.addControl(new SituationEarthPressureNotCompatibleWithInterstitialPressureMeshError(this));
        controlSet.addControl(new SituationSmoothingNotCompatibleWithTrapezoidalEarthPressureError(this));
        // Wall
        controlSet.addControl(new SituationNoWallSelectedError(this));
        controlSet.addControl(new SituationDisabledSelectedWallError(this));
        controlSet.addControl(new SituationBadWallTypeError(this));
        controlSet.addControl(new SituationSoilOnWallError(this));
        controlSet.addControl(new SituationInvalidManualWallBaseLineError(this));
        controlSet.addControl(new SituationWallBaseSoilLayerNotSelectedError(this));
        controlSet.addControl(new SituationIncorrectSelectedWallBaseSoilLayerError(this));
        controlSet.addControl(new SituationSelectedWallBaseSoilLayerNotCompatibleWarning(this));
        controlSet.addControl(new SituationNegativeWallBaseSoilWeightError(this));
        controlSet.addControl(new SituationGroundwaterIncompatibleWithCellularWallError(this));
        controlSet.addControl(new SituationSimplifiedGroundwaterPressureUnderWallInformation(this));
        controlSet.addControl(new SituationBadCombinationSourceError(this));
        controlSet.addControl(new SituationBadActiveEarthPressureDeterminationTypeError(this));
        controlSet.addControl(new SituationBadPassiveEarthPressureDeterminationTypeError(this));
        controlSet.addControl(new SituationUndeterminableFictitiousPlanesError(this));
        controlSet.addControl(new SituationFictitiousPlaneTooInclinatedError(this));
        controlSet.addControl(new SituationNullLengthPassiveEarthPressurePlaneError(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramNotDefinedError(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramNotContiguousError(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramInvalidInclinationError(this));
        controlSet.addControl(new SituationActiveEarthPressureDiagramNegativePressureWarning(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramNotDefinedError(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramNotContiguousError(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramInvalidInclinationError(this));
        controlSet.addControl(new SituationPassiveEarthPressureDiagramNegativePressureWarning(this));

        // Nail controls need the project's nails, so a situation without a project gets none.
        if (getProject() != null)
            for (final CompiledNail nail : getProject().getCompiledReinforcements(CompiledNail.class)) {
                controlSet.addControl(new SituationNailHeadStressInformation(this, nail));
                controlSet.addControl(new SituationNailNotCalculatedInReferenceSituationError(this, nail));
                controlSet.addControl(new SituationNailCalculatedDivergentlyInReferenceSituationError(this, nail));
            }
        for (final VariableParameter variableParameter : variableParameters)
            variableParameter.getControls(controlSet, this);
        for (final PolygonalSurfacePoint point : polygonalSurfacePoints)
            point.getControls(controlSet);
        for (final SoilLayerCondition condition : soilLayerConditions)
            condition.getControls(controlSet);
        for (final EarthPressureRangePoint point : earthPressureRangePoints)
            point.getControls(controlSet);
        for (final EarthPressureSoilLayerDefinition definition : earthPressureSoilLayerDefinitions)
            definition.getControls(controlSet);
        for (final WallBaseSoilLayerDefinition definition : wallBaseSoilLayerDefinitions)
            definition.getControls(controlSet);
        for (final WallWaterSoilLayerDefinition definition : wallWaterActiveEarthPressureSoilLayerDefinitions)
            definition.getControls(controlSet);
        for (final WallWaterSoilLayerDefinition definition : wallWaterPassiveEarthPressureSoilLayerDefinitions)
            definition.getControls(controlSet);
        for (final WallInfo wallInfo : wallInfos)
            wallInfo.getControls(controlSet);
        for (final WallAction wallAction : wallActions)
            wallAction.getControls(controlSet);
        // Only the user combinations are checked. The computed ones come from a calculation and
        // are not checked here.
        for (final WallCombination wallUserCombination : wallUserCombinations)
            wallUserCombination.getControls(controlSet);
        for (final Comment comment : comments)
            comment.getControls(controlSet);
        return controlSet;
    }

    /*
     * Modifications
     */

    /**
     * Forwards the change to the stage. A change reported without a source comes from a setting
     * of the situation that keeps its results, such as a result display setting.
     */
    @Override
    public void setAsModified(final ModificationSource modificationSource, final Modification modification) {
        // Without a stage there is no one to notify. The null situation reports nothing, whatever
        // is changed on it.
        if (stage == null)
            return;
        // Setters pass this situation as the source, so they reach the else branch with their own
        // modification. Only a sourceless call, such as one coming from a result manager's display
        // setting, is turned into a preserving change made by this situation.
        if (modificationSource == null)
            stage.setAsModified(this, RESULT_PRESERVING_MODIFICATION);
        else
            stage.setAsModified(modificationSource, modification);
    }

    /**
     * A change of the situation's own settings discards its own results, its computed
     * combinations and its calculated earth pressure diagrams, and nothing elsewhere, unless the
     * modification keeps them.
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
        // The identity test limits the discard to this situation. A change here never removes the
        // result files of another situation of the same stage, even one that uses this one as its
        // reference.
        return situation == this && !conserves(modification, ResultConservationType.RESULT_FILES_REMOVAL);
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
        // A setting of a situation never clears the shear values of a nail shear profile, whatever
        // the modification.
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage, final Modification modification) {
        // A setting of a situation never clears a stage's calculated interstitial pressure mesh
        // either.
        return false;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
        // The same rule applies to the computed combinations: only this situation's are cleared,
        // and only when the modification does not keep them.
        return situation == this && !conserves(modification, ResultConservationType.COMBINATIONS_CLEARING);
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation, final Modification modification) {
        // The same rule applies to the calculated earth pressure diagrams: only this situation's
        // are cleared. Manual legs are governed by clearWallEarthPressureDiagrams, not by this
        // answer.
        return situation == this && !conserves(modification, ResultConservationType.WALL_EARTH_PRESSURE_DIAGRAMS_CLEARING);
    }

    /**
     * A null modification keeps nothing, and every setter of a setting passes one. Example:
     * setCalculationMethod calls setAsModified(this, null), so conserves(null,
     * RESULT_FILES_REMOVAL) is false and shouldResultFilesBeRemovedFor(this, null) is true, which
     * discards the results. setName passes RESULT_PRESERVING_MODIFICATION instead; its conservate
     * answers true, so the files stay.
     */
    private static boolean conserves(final Modification modification, final ResultConservationType type) {
        return modification != null && modification.conservate(type);
    }

    /*
     * XML
     */

    /**
     * Writes the whole state of the situation. Project elements are written as their index in the
     * project's lists, the reference situation as its serial, loads and nails as their signature's
     * identification. Each attribute and child name matches the one the importer reads.
     */
    @Override
    public SmartElement exportToXML(final String elementName) {
        final SmartElement element = new DefaultSmartElement(elementName);
        // The situation must belong to a project. Every index below is looked up in the project's
        // lists.
        final Project project = getProject();
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        // The serial is written so that the importer keeps it. Result files are named by it, and
        // other situations name their reference by it.
        element.setAttribute2("serial", serial);
        // indexOf2 gives -1 for a null or unknown set. The importer reads any index outside the
        // list back as null, and the soil layers and the wall below follow the same rule.
        element.setAttribute2("safetyFactorSet", project.getSafetyFactorSets().indexOf2(safetyFactorSet));
        element.setAttribute2("seismicCharacteristicsDefined", seismicCharacteristicsDefined);
        element.setAttribute2("wallActiveEarthPressureDeterminationType", wallActiveEarthPressureDeterminationType);
        element.setAttribute2("wallPassiveEarthPressureDeterminationType", wallPassiveEarthPressureDeterminationType);
        element.setAttribute2("assignedSoilLayer", project.getSoilLayers().indexOf2(assignedSoilLayer));
        element.setAttribute2("wallSelectedShearSoilLayer", project.getSoilLayers().indexOf2(wallSelectedShearSoilLayer));
        // The reference written next goes through getReferenceSituation() first, so a pending
        // serial is resolved before the field is read. A serial still unresolved is written as it
        // was read.
        element.setAttribute2("selectedWall", project.getWalls().indexOf2(selectedWall));
        // A reference not found yet keeps the serial it was read with.
        if (getReferenceSituation() != null)
            element.setAttribute2("referenceSituation", referenceSituation.getSerial());
        else if (referenceSituationSerial >= 0)
            element.setAttribute2("referenceSituation", referenceSituationSerial);
        // General data
        element.setAttribute2("wallStabilityCalculationType", wallStabilityCalculationType);
        element.setAttribute2("calculationMethod", calculationMethod);
        element.setAttribute2("soilConsiderationType", soilConsiderationType);
        // Seismic data
        element.setAttribute2("ahgCoefficient", ahgCoefficient);
        element.setAttribute2("avgCoefficient", avgCoefficient);
        element.setAttribute2("automaticSearchOfMostCriticalSeismicCombination", automaticSearchOfMostCriticalSeismicCombination);
        element.setAttribute2("automaticSearchOfDestabilizingAcceleration", automaticSearchOfDestabilizingAcceleration);
        // Failure surfaces
        element.setAttribute2("failureSurfaceType", failureSurfaceType);
        element.setAttribute2("intervalCount", intervalCount);
        element.setAttribute2("incrementOnRadius", incrementOnRadius);
        element.setAttribute2("incrementOnRadiusEntered", incrementOnRadiusEntered);
        element.setAttribute2("limitEmergenceAbscissa", limitEmergenceAbscissa);
        element.setAttribute2("limitEmergenceAbscissaEntered", limitEmergenceAbscissaEntered);
        element.setAttribute2("circularSearchType", circularSearchType);
        element.setAttribute2("imposedPassagePointXEntered", imposedPassagePointXEntered);
        element.setAttribute2("imposedPassagePointYEntered", imposedPassagePointYEntered);
        element.setAttribute2("substratumAssigned", substratumAssigned);
        element.setAttribute2("startPointXEntered", startPointXEntered);
        element.setAttribute2("startPointYEntered", startPointYEntered);
        element.setAttribute2("xIncrement", xIncrement);
        element.setAttribute2("xIncrementEntered", xIncrementEntered);
        element.setAttribute2("yIncrement", yIncrement);
        element.setAttribute2("yIncrementEntered", yIncrementEntered);
        element.setAttribute2("angleAlongX", angleAlongX);
        element.setAttribute2("angleAlongY", angleAlongY);
        element.setAttribute2("xCenterCount", xCenterCount);
        element.setAttribute2("xCenterCountEntered", xCenterCountEntered);
        element.setAttribute2("yCenterCount", yCenterCount);
        element.setAttribute2("yCenterCountEntered", yCenterCountEntered);
        element.setAttribute2("incrementOnRadiusCount", incrementOnRadiusCount);
        element.setAttribute2("incrementOnRadiusCountEntered", incrementOnRadiusCountEntered);
        // Yield design
        element.setAttribute2("inputIntervalType", inputIntervalType);
        element.setAttribute2("leftInputIntervalPointXEntered", leftInputIntervalPointXEntered);
        element.setAttribute2("leftInputIntervalPointYEntered", leftInputIntervalPointYEntered);
        element.setAttribute2("rightInputIntervalPointXEntered", rightInputIntervalPointXEntered);
        element.setAttribute2("rightInputIntervalPointYEntered", rightInputIntervalPointYEntered);
        element.setAttribute2("outputIntervalType", outputIntervalType);
        element.setAttribute2("leftOutputIntervalPointXEntered", leftOutputIntervalPointXEntered);
        element.setAttribute2("leftOutputIntervalPointYEntered", leftOutputIntervalPointYEntered);
        element.setAttribute2("rightOutputIntervalPointXEntered", rightOutputIntervalPointXEntered);
        element.setAttribute2("rightOutputIntervalPointYEntered", rightOutputIntervalPointYEntered);
        element.setAttribute2("inputIntervalDivisionCount", inputIntervalDivisionCount);
        element.setAttribute2("inputIntervalDivisionCountEntered", inputIntervalDivisionCountEntered);
        element.setAttribute2("outputIntervalDivisionCount", outputIntervalDivisionCount);
        element.setAttribute2("outputIntervalDivisionCountEntered", outputIntervalDivisionCountEntered);
        element.setAttribute2("concavityDirection", concavityDirection);
        element.setAttribute2("accuracyOnRadius", accuracyOnRadius);
        element.setAttribute2("accuracyOnRadiusAdjustmentEnabled", accuracyOnRadiusAdjustmentEnabled);
        element.setAttribute2("accuracyOnRadiusAdjustmentFactor", accuracyOnRadiusAdjustmentFactor);
        element.setAttribute2("scanType", scanType);
        element.setAttribute2("maximalCenterAngle", maximalCenterAngle);
        element.setAttribute2("centerAngle", centerAngle);
        element.setAttribute2("centerAngleEntered", centerAngleEntered);
        // Calculation parameters
        element.setAttribute2("xF", xF);
        element.setAttribute2("gammaRd", gammaRd);
        element.setAttribute2("gammaRdDeterminationType", gammaRdDeterminationType);
        element.setAttribute2("sliceCount", sliceCount);
        element.setAttribute2("tgAlphaExponent", tgAlphaExponent);
        element.setAttribute2("soilLayerConditionRelation", soilLayerConditionRelation);
        element.setAttribute2("xFSearchType", xFSearchType);
        // Variability, XQ and nail head stress studies
        element.setAttribute2("studyType", studyType);
        element.setAttribute2("sensibilityStudyType", sensibilityStudyType);
        element.setAttribute2("xQConsiderationType", xQConsiderationType);
        element.setAttribute2("parametricalAnalysis", parametricalAnalysis);
        // Earth pressure without wall
        element.setAttribute2("earthPressureType", earthPressureType);
        element.setAttribute2("activeEarthPressureGeometricalRatio", activeEarthPressureGeometricalRatio);
        element.setAttribute2("passiveEarthPressureGeometricalRatio", passiveEarthPressureGeometricalRatio);
        element.setAttribute2("activeEarthPressureScanMode", activeEarthPressureScanMode);
        element.setAttribute2("passiveEarthPressureScanMode", passiveEarthPressureScanMode);
        element.setAttribute2("activeEarthPressureOutputIntervalCalculationStep", activeEarthPressureOutputIntervalCalculationStep);
        element.setAttribute2("passiveEarthPressureOutputIntervalCalculationStep", passiveEarthPressureOutputIntervalCalculationStep);
        element.setAttribute2("activeEarthPressureOutputIntervalAngleStep", activeEarthPressureOutputIntervalAngleStep);
        element.setAttribute2("passiveEarthPressureOutputIntervalAngleStep", passiveEarthPressureOutputIntervalAngleStep);
        element.setAttribute2("activeEarthPressureScanType", activeEarthPressureScanType);
        element.setAttribute2("activeEarthPressureMaximalCenterAngle", activeEarthPressureMaximalCenterAngle);
        element.setAttribute2("activeEarthPressureCenterAngle", activeEarthPressureCenterAngle);
        element.setAttribute2("passiveEarthPressureScanType", passiveEarthPressureScanType);
        element.setAttribute2("passiveEarthPressureMaximalCenterAngle", passiveEarthPressureMaximalCenterAngle);
        element.setAttribute2("passiveEarthPressureCenterAngle", passiveEarthPressureCenterAngle);
        element.setAttribute2("diagramShape", diagramShape);
        element.setAttribute2("trapezoidalInitialStep", trapezoidalInitialStep);
        element.setAttribute2("diagramSmoothed", diagramSmoothed);
        element.setAttribute2("skinSurfaceAvoidanceEnabled", skinSurfaceAvoidanceEnabled);
        element.setAttribute2("skinSurfaceDetectionByDepthEnabled", skinSurfaceDetectionByDepthEnabled);
        element.setAttribute2("skinSurfaceDetectionByDepthThreshold", skinSurfaceDetectionByDepthThreshold);
        element.setAttribute2("skinSurfaceDetectionByDistanceEnabled", skinSurfaceDetectionByDistanceEnabled);
        element.setAttribute2("skinSurfaceDetectionByDistanceThreshold", skinSurfaceDetectionByDistanceThreshold);
        element.setAttribute2("skinSurfaceDetectionByVolumeEnabled", skinSurfaceDetectionByVolumeEnabled);
        element.setAttribute2("skinSurfaceDetectionByVolumeThreshold", skinSurfaceDetectionByVolumeThreshold);
        element.setAttribute2("xFLowerBound", xFLowerBound);
        element.setAttribute2("xFUpperBound", xFUpperBound);
        // Wall
        element.setAttribute2("situationNature", situationNature);
        element.setAttribute2("wallActiveEarthPressureCohesionNeutralized", wallActiveEarthPressureCohesionNeutralized);
        element.setAttribute2("wallActiveEarthPressureFictitiousPlaneType", wallActiveEarthPressureFictitiousPlaneType);
        element.setAttribute2("wallActiveEarthPressurePlaneAngle", wallActiveEarthPressurePlaneAngle);
        element.setAttribute2("wallActiveEarthPressureSoilSoilInterfaceInclinationFactor", wallActiveEarthPressureSoilSoilInterfaceInclinationFactor);
        element.setAttribute2("wallActiveEarthPressureSoilWallInterfaceInclinationFactor", wallActiveEarthPressureSoilWallInterfaceInclinationFactor);
        element.setAttribute2("wallActiveEarthPressureMaximalStep", wallActiveEarthPressureMaximalStep);
        element.setAttribute2("wallPassiveEarthPressureEnabled", wallPassiveEarthPressureEnabled);
        element.setAttribute2("wallPassiveEarthPressureCohesionNeutralized", wallPassiveEarthPressureCohesionNeutralized);
        element.setAttribute2("wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor", wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor);
        element.setAttribute2("wallPassiveEarthPressureSoilWallInterfaceInclinationFactor", wallPassiveEarthPressureSoilWallInterfaceInclinationFactor);
        element.setAttribute2("wallPassiveEarthPressureMaximalStep", wallPassiveEarthPressureMaximalStep);
        element.setAttribute2("wallSubsoilDimensioningMethod", wallSubsoilDimensioningMethod);
        element.setAttribute2("wallSubsoilCategory", wallSubsoilCategory);
        element.setAttribute2("wallSubsoilBehaviorType", wallSubsoilBehaviorType);
        element.setAttribute2("wallSubsoilInterfaceType", wallSubsoilInterfaceType);
        element.setAttribute2("wallSubsoilInterfaceAngle", wallSubsoilInterfaceAngle);
        element.setAttribute2("wallSubsoilInterfaceCohesion", wallSubsoilInterfaceCohesion);
        element.setAttribute2("wallDownstreamSlope", wallDownstreamSlope);
        element.setAttribute2("wallDownstreamDistance", wallDownstreamDistance);
        element.setAttribute2("wallBaseSoilWeight", wallBaseSoilWeight);
        element.setAttribute2("wallBaseEffectiveConstraint", wallBaseEffectiveConstraint);
        element.setAttribute2("wallGammaWmInf", wallGammaWmInf);
        element.setAttribute2("wallGammaWmSup", wallGammaWmSup);
        element.setAttribute2("wallGammaWsInf", wallGammaWsInf);
        element.setAttribute2("wallGammaWsSup", wallGammaWsSup);
        element.setAttribute2("wallGammaWsaInf", wallGammaWsaInf);
        element.setAttribute2("wallGammaWsaSup", wallGammaWsaSup);
        element.setAttribute2("wallGammaPwInf", wallGammaPwInf);
        element.setAttribute2("wallGammaPwSup", wallGammaPwSup);
        element.setAttribute2("wallGammaPwaInf", wallGammaPwaInf);
        element.setAttribute2("wallGammaPwaSup", wallGammaPwaSup);
        element.setAttribute2("wallGammaPaInf", wallGammaPaInf);
        element.setAttribute2("wallGammaPaSup", wallGammaPaSup);
        element.setAttribute2("wallGammaPbInf", wallGammaPbInf);
        element.setAttribute2("wallGammaPbSup", wallGammaPbSup);
        element.setAttribute2("wallGammaPwbaseInf", wallGammaPwbaseInf);
        element.setAttribute2("wallGammaPwbaseSup", wallGammaPwbaseSup);
        element.setAttribute2("wallCombinationSource", wallCombinationSource);
        element.setAttribute2("wallCombination102Requested", wallCombination102Requested);
        element.setAttribute2("wallCoefficientSource", wallCoefficientSource);
        element.setAttribute2("sensibleWall", sensibleWall);
        element.setAttribute2("wallGammaRdv", wallGammaRdv);
        element.setAttribute2("wallGammaRvEluFond", wallGammaRvEluFond);
        element.setAttribute2("wallGammaRvEluAcc", wallGammaRvEluAcc);
        element.setAttribute2("wallGammaRvEluSism", wallGammaRvEluSism);
        element.setAttribute2("wallGammaRvElsQp", wallGammaRvElsQp);
        element.setAttribute2("wallGammaRvElsCarac", wallGammaRvElsCarac);
        element.setAttribute2("wallGammaRvElsFreq", wallGammaRvElsFreq);
        element.setAttribute2("wallGammaRh", wallGammaRh);
        element.setAttribute2("wallGammaRdh", wallGammaRdh);
        element.setAttribute2("wallGammaRp", wallGammaRp);
        element.setAttribute2("wallGammaRhs", wallGammaRhs);
        element.setAttribute2("wallGammaRds", wallGammaRds);
        element.setAttribute2("wallGammaSdr", wallGammaSdr);
        element.setAttribute2("wallGammaRdr", wallGammaRdr);
        // The stored points are written, never the temporary ones. A point whose coordinates were
        // never entered is still written; its Entered flags tell whether it counts.
        element.addContent2(XMLUtils.exportToXML(imposedPassagePoint, "imposedPassagePoint"));
        element.addContent2(XMLUtils.exportToXML(startPoint, "startPoint"));
        element.addContent2(XMLUtils.exportToXML(leftInputIntervalPoint, "leftInputIntervalPoint"));
        element.addContent2(XMLUtils.exportToXML(rightInputIntervalPoint, "rightInputIntervalPoint"));
        element.addContent2(XMLUtils.exportToXML(leftOutputIntervalPoint, "leftOutputIntervalPoint"));
        element.addContent2(XMLUtils.exportToXML(rightOutputIntervalPoint, "rightOutputIntervalPoint"));

        // Owned elements are written in list order, and the importer appends them in the same
        // order. The order of the polygonal points and conditions therefore survives a save.
        for (final Comment comment : comments)
            element.addContent2(comment, "comment");
        for (final PolygonalSurfacePoint point : polygonalSurfacePoints)
            element.addContent2(point, "polygonalSurfacePoint");
        for (final SoilLayerCondition condition : soilLayerConditions)
            element.addContent2(condition, "soilLayerCondition");
        for (final EarthPressureRangePoint point : earthPressureRangePoints)
            element.addContent2(point, "earthPressureRangePoint");
        for (final VariableParameter variableParameter : variableParameters)
            element.addContent2(variableParameter, "variableParameter");
        for (final EarthPressureSoilLayerDefinition definition : earthPressureSoilLayerDefinitions)
            element.addContent2(definition, "earthPressureSoilLayerDefinition");
        for (final WallBaseSoilLayerDefinition definition : wallBaseSoilLayerDefinitions)
            element.addContent2(definition, "wallBaseSoilLayerDefinition");
        for (final WallWaterSoilLayerDefinition definition : wallWaterActiveEarthPressureSoilLayerDefinitions)
            element.addContent2(definition, "wallWaterActiveEarthPressureSoilLayerDefinition");
        for (final WallWaterSoilLayerDefinition definition : wallWaterPassiveEarthPressureSoilLayerDefinitions)
            element.addContent2(definition, "wallWaterPassiveEarthPressureSoilLayerDefinition");
        for (final WallInfo wallInfo : wallInfos)
            element.addContent2(wallInfo, "wallInfo");
        // Actions come before the combinations and diagrams, which name them by identifier.
        for (final WallAction wallAction : wallActions)
            element.addContent2(wallAction, "wallAction");
        for (final WallCombination wallCombination : wallCombinations)
            element.addContent2(wallCombination, "wallCombination");
        for (final WallCombination wallUserCombination : wallUserCombinations)
            element.addContent2(wallUserCombination, "wallUserCombination");
        // Diagrams are written without their key. The importer keys each one by its own action,
        // and the soil weight diagram by its null action.
        for (final WallEarthPressureDiagram diagram : wallActiveEarthPressureDiagrams.values())
            element.addContent2(diagram, "wallActiveEarthPressureDiagram");
        for (final WallEarthPressureDiagram diagram : wallPassiveEarthPressureDiagrams.values())
            element.addContent2(diagram, "wallPassiveEarthPressureDiagram");
        // Only explicit XQ settings are written; a load without one reads back as enabled.
        for (final Map.Entry<LoadSignature, Boolean> entry : loadsEnabledForXQ.entrySet()) {
            final SmartElement loadElement = new DefaultSmartElement("loadForXQ");
            entry.getKey().identify(loadElement);
            loadElement.setAttribute2("enabled", entry.getValue());
            element.addContent2(loadElement);
        }
        // A nail may have a process type, an axial stress, or both, and the union of the two key
        // sets writes each nail once. For a nail in one map only, the other map gives null, and
        // the importer puts back only a value it can read.
        final List2<ReinforcementSignature> nails = new SmartList<>(headStressProcessTypesForNails.keySet());
        for (final ReinforcementSignature nail : axialHeadStressesForNails.keySet())
            if (!nails.contains(nail))
                nails.add(nail);
        for (final ReinforcementSignature nail : nails) {
            final SmartElement nailElement = new DefaultSmartElement("nailHeadStress");
            nail.identify(nailElement);
            nailElement.setAttribute2("processType", headStressProcessTypesForNails.get(nail));
            nailElement.setAttribute2("axialHeadStress", axialHeadStressesForNails.get(nail));
            element.addContent2(nailElement);
        }

        // Only the display settings of the result managers are written. The results themselves
        // stay in their files.
        final SmartElement stabilityElement = new DefaultSmartElement("stabilityResultManager");
        stabilityElement.setAttribute2("showAllFailureSurfaces", stabilityResultManager.isShowAllFailureSurfaces());
        stabilityElement.setAttribute2("inferiorBoundFValue", stabilityResultManager.getInferiorBoundFValue());
        stabilityElement.setAttribute2("inferiorBoundEnabled", stabilityResultManager.isInferiorBoundEnabled());
        stabilityElement.setAttribute2("superiorBoundFValue", stabilityResultManager.getSuperiorBoundFValue());
        stabilityElement.setAttribute2("superiorBoundEnabled", stabilityResultManager.isSuperiorBoundEnabled());
        stabilityElement.setAttribute2("colorizeFailureSurfaces", stabilityResultManager.isColorizeFailureSurfaces());
        stabilityElement.setAttribute2("isovalueVisible", stabilityResultManager.isIsovalueVisible());
        stabilityElement.setAttribute2("gradientMode", stabilityResultManager.isGradientMode());
        stabilityElement.setAttribute2("isovalueFMin", stabilityResultManager.getIsovalueFMin());
        stabilityElement.setAttribute2("isovalueFMax", stabilityResultManager.getIsovalueFMax());
        stabilityElement.setAttribute2("showResultant", stabilityResultManager.isShowResultant());
        element.addContent2(stabilityElement);
        final SmartElement variabilityElement = new DefaultSmartElement("variabilityResultManager");
        variabilityElement.setAttribute2("threshold", variabilityResultManager.getThreshold());
        variabilityElement.setAttribute2("reliabilityClass", variabilityResultManager.getReliabilityClass());
        element.addContent2(variabilityElement);
        return element;
    }

    /**
     * Class responsible for importing from XML a {@link StandardSituation}. The stage must be
     * registered as "stage"; the situation registers itself as "situation" and "commentable"
     * before its elements are imported. Attributes missing from the file keep the defaults of a
     * new situation, and the project elements the file says nothing about get new data.
     */
    public static class StandardSituationImporter implements XMLImporter<StandardSituation> {

        @Override
        public StandardSituation importFromXML(final SmartElement element, final ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            final Stage stage = referenceContainer.getReference("stage");
            final Project project = stage.getProject();
            // The situation is built without project data: the file's definitions, wall data and
            // actions are read first. The addMissing calls at the end then fill only the gaps, so
            // no element gets two data sets. A file without a serial gets a fresh one from the
            // project.
            final StandardSituation situation = new StandardSituation(stage,
                    element.getAttributeValue2("name", ""),
                    element.attributeExists2("serial")
                            ? element.getAttributeValue2(XMLExportablePrototype.INTEGER, "serial")
                            : project.generateNextSerial(),
                    false);
            // Registered before any child is read, because comments, points, definitions and
            // actions find their owner in the container under these names.
            referenceContainer.addReference("situation", situation);
            referenceContainer.addReference("commentable", situation);

            // A missing or out-of-range index gives no set at all, not the project's default set
            // that a new situation would get. The controls then report the missing set.
            final int safetyFactorSetIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "safetyFactorSet", -1);
            situation.safetyFactorSet = safetyFactorSetIndex < 0 || safetyFactorSetIndex >= project.getSafetyFactorSetCount()
                    ? null : project.getSafetyFactorSet(safetyFactorSetIndex);
            // Each attribute falls back on the value the constructor just gave the situation. An
            // absent attribute therefore keeps the default of a new situation, including the
            // project's default calculation method and tg alpha exponent.
            situation.seismicCharacteristicsDefined = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
                    "seismicCharacteristicsDefined", situation.seismicCharacteristicsDefined);
            situation.wallActiveEarthPressureDeterminationType = element.getAttributeValue2(EarthPressureDeterminationType.class,
                    "wallActiveEarthPressureDeterminationType", situation.wallActiveEarthPressureDeterminationType);
            situation.wallPassiveEarthPressureDeterminationType = element.getAttributeValue2(EarthPressureDeterminationType.class,
                    "wallPassiveEarthPressureDeterminationType", situation.wallPassiveEarthPressureDeterminationType);
            situation.assignedSoilLayer = getSoilLayer(project, element.getAttributeValue2(XMLExportablePrototype.INTEGER, "assignedSoilLayer", -1));
            situation.wallSelectedShearSoilLayer = getSoilLayer(project,
                    element.getAttributeValue2(XMLExportablePrototype.INTEGER, "wallSelectedShearSoilLayer", -1));
            final int selectedWallIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "selectedWall", -1);
            situation.selectedWall = selectedWallIndex < 0 || selectedWallIndex >= project.getWallCount()
                    ? null : project.getWall(selectedWallIndex);
            // The reference is kept as a serial and resolved by getReferenceSituation() once the
            // whole project is read, because the referenced situation may come later in the file.
            // The value -1 means no reference.
            situation.referenceSituationSerial = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "referenceSituation", -1);
            // General data
            situation.wallStabilityCalculationType = element.getAttributeValue2(WallStabilityCalculationType.class, "wallStabilityCalculationType", situation.wallStabilityCalculationType);
            situation.calculationMethod = element.getAttributeValue2(CalculationMethod.class, "calculationMethod", situation.calculationMethod);
            situation.soilConsiderationType = element.getAttributeValue2(SoilConsiderationType.class, "soilConsiderationType", situation.soilConsiderationType);
            // Seismic data
            situation.ahgCoefficient = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ahgCoefficient", situation.ahgCoefficient);
            situation.avgCoefficient = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "avgCoefficient", situation.avgCoefficient);
            situation.automaticSearchOfMostCriticalSeismicCombination = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "automaticSearchOfMostCriticalSeismicCombination", situation.automaticSearchOfMostCriticalSeismicCombination);
            situation.automaticSearchOfDestabilizingAcceleration = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "automaticSearchOfDestabilizingAcceleration", situation.automaticSearchOfDestabilizingAcceleration);
            // Failure surfaces
            situation.failureSurfaceType = element.getAttributeValue2(FailureSurfaceType.class, "failureSurfaceType", situation.failureSurfaceType);
            situation.intervalCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "intervalCount", situation.intervalCount);
            situation.incrementOnRadius = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "incrementOnRadius", situation.incrementOnRadius);
            situation.incrementOnRadiusEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "incrementOnRadiusEntered", situation.incrementOnRadiusEntered);
            situation.limitEmergenceAbscissa = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "limitEmergenceAbscissa", situation.limitEmergenceAbscissa);
            situation.limitEmergenceAbscissaEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "limitEmergenceAbscissaEntered", situation.limitEmergenceAbscissaEntered);
            situation.circularSearchType = element.getAttributeValue2(CircularSearchType.class, "circularSearchType", situation.circularSearchType);
            situation.imposedPassagePointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "imposedPassagePointXEntered", situation.imposedPassagePointXEntered);
            situation.imposedPassagePointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "imposedPassagePointYEntered", situation.imposedPassagePointYEntered);
            situation.substratumAssigned = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "substratumAssigned", situation.substratumAssigned);
            situation.startPointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "startPointXEntered", situation.startPointXEntered);
            situation.startPointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "startPointYEntered", situation.startPointYEntered);
            situation.xIncrement = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xIncrement", situation.xIncrement);
            situation.xIncrementEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "xIncrementEntered", situation.xIncrementEntered);
            situation.yIncrement = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yIncrement", situation.yIncrement);
            situation.yIncrementEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "yIncrementEntered", situation.yIncrementEntered);
            situation.angleAlongX = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angleAlongX", situation.angleAlongX);
            situation.angleAlongY = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angleAlongY", situation.angleAlongY);
            situation.xCenterCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "xCenterCount", situation.xCenterCount);
            situation.xCenterCountEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "xCenterCountEntered", situation.xCenterCountEntered);
            situation.yCenterCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "yCenterCount", situation.yCenterCount);
            situation.yCenterCountEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "yCenterCountEntered", situation.yCenterCountEntered);
            situation.incrementOnRadiusCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "incrementOnRadiusCount", situation.incrementOnRadiusCount);
            situation.incrementOnRadiusCountEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "incrementOnRadiusCountEntered", situation.incrementOnRadiusCountEntered);
            // Yield design
            situation.inputIntervalType = element.getAttributeValue2(IntervalType.class, "inputIntervalType", situation.inputIntervalType);
            situation.leftInputIntervalPointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "leftInputIntervalPointXEntered", situation.leftInputIntervalPointXEntered);
            situation.leftInputIntervalPointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "leftInputIntervalPointYEntered", situation.leftInputIntervalPointYEntered);
            situation.rightInputIntervalPointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rightInputIntervalPointXEntered", situation.rightInputIntervalPointXEntered);
            situation.rightInputIntervalPointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rightInputIntervalPointYEntered", situation.rightInputIntervalPointYEntered);
            situation.outputIntervalType = element.getAttributeValue2(IntervalType.class, "outputIntervalType", situation.outputIntervalType);
            situation.leftOutputIntervalPointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "leftOutputIntervalPointXEntered", situation.leftOutputIntervalPointXEntered);
            situation.leftOutputIntervalPointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "leftOutputIntervalPointYEntered", situation.leftOutputIntervalPointYEntered);
            situation.rightOutputIntervalPointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rightOutputIntervalPointXEntered", situation.rightOutputIntervalPointXEntered);
            situation.rightOutputIntervalPointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rightOutputIntervalPointYEntered", situation.rightOutputIntervalPointYEntered);
            situation.inputIntervalDivisionCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "inputIntervalDivisionCount", situation.inputIntervalDivisionCount);
            situation.inputIntervalDivisionCountEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "inputIntervalDivisionCountEntered", situation.inputIntervalDivisionCountEntered);
            situation.outputIntervalDivisionCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "outputIntervalDivisionCount", situation.outputIntervalDivisionCount);
            situation.outputIntervalDivisionCountEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "outputIntervalDivisionCountEntered", situation.outputIntervalDivisionCountEntered);
            situation.concavityDirection = element.getAttributeValue2(ConcavityDirection.class, "concavityDirection", situation.concavityDirection);
            situation.accuracyOnRadius = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "accuracyOnRadius", situation.accuracyOnRadius);
            situation.accuracyOnRadiusAdjustmentEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "accuracyOnRadiusAdjustmentEnabled", situation.accuracyOnRadiusAdjustmentEnabled);
            situation.accuracyOnRadiusAdjustmentFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "accuracyOnRadiusAdjustmentFactor", situation.accuracyOnRadiusAdjustmentFactor);
            situation.scanType = element.getAttributeValue2(ScanType.class, "scanType", situation.scanType);
            situation.maximalCenterAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalCenterAngle", situation.maximalCenterAngle);
            situation.centerAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "centerAngle", situation.centerAngle);
            situation.centerAngleEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "centerAngleEntered", situation.centerAngleEntered);
            // Calculation parameters
            situation.xF = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xF", situation.xF);
            situation.gammaRd = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gammaRd", situation.gammaRd);
            situation.gammaRdDeterminationType = element.getAttributeValue2(GammaRdDeterminationType.class, "gammaRdDeterminationType", situation.gammaRdDeterminationType);
            situation.sliceCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "sliceCount", situation.sliceCount);
            situation.tgAlphaExponent = element.getAttributeValue2(TgAlphaExponent.class, "tgAlphaExponent", situation.tgAlphaExponent);
            situation.soilLayerConditionRelation = element.getAttributeValue2(SoilLayerConditionRelation.class, "soilLayerConditionRelation", situation.soilLayerConditionRelation);
            situation.xFSearchType = element.getAttributeValue2(XFSearchType.class, "xFSearchType", situation.xFSearchType);
            // Variability, XQ and nail head stress studies
            situation.studyType = element.getAttributeValue2(StudyType.class, "studyType", situation.studyType);
            situation.sensibilityStudyType = element.getAttributeValue2(SensibilityStudyType.class, "sensibilityStudyType", situation.sensibilityStudyType);
            situation.xQConsiderationType = element.getAttributeValue2(XQConsiderationType.class, "xQConsiderationType", situation.xQConsiderationType);
            situation.parametricalAnalysis = element.getAttributeValue2(ParametricalAnalysis.class, "parametricalAnalysis", situation.parametricalAnalysis);
            // Earth pressure without wall
            situation.earthPressureType = element.getAttributeValue2(EarthPressureType.class, "earthPressureType", situation.earthPressureType);
            situation.activeEarthPressureGeometricalRatio = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeEarthPressureGeometricalRatio", situation.activeEarthPressureGeometricalRatio);
            situation.passiveEarthPressureGeometricalRatio = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveEarthPressureGeometricalRatio", situation.passiveEarthPressureGeometricalRatio);
            situation.activeEarthPressureScanMode = element.getAttributeValue2(ScanMode.class, "activeEarthPressureScanMode", situation.activeEarthPressureScanMode);
            situation.passiveEarthPressureScanMode = element.getAttributeValue2(ScanMode.class, "passiveEarthPressureScanMode", situation.passiveEarthPressureScanMode);
            situation.activeEarthPressureOutputIntervalCalculationStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeEarthPressureOutputIntervalCalculationStep", situation.activeEarthPressureOutputIntervalCalculationStep);
            situation.passiveEarthPressureOutputIntervalCalculationStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveEarthPressureOutputIntervalCalculationStep", situation.passiveEarthPressureOutputIntervalCalculationStep);
            situation.activeEarthPressureOutputIntervalAngleStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeEarthPressureOutputIntervalAngleStep", situation.activeEarthPressureOutputIntervalAngleStep);
            situation.passiveEarthPressureOutputIntervalAngleStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveEarthPressureOutputIntervalAngleStep", situation.passiveEarthPressureOutputIntervalAngleStep);
            situation.activeEarthPressureScanType = element.getAttributeValue2(ScanType.class, "activeEarthPressureScanType", situation.activeEarthPressureScanType);
            situation.activeEarthPressureMaximalCenterAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeEarthPressureMaximalCenterAngle", situation.activeEarthPressureMaximalCenterAngle);
            situation.activeEarthPressureCenterAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "activeEarthPressureCenterAngle", situation.activeEarthPressureCenterAngle);
            situation.passiveEarthPressureScanType = element.getAttributeValue2(ScanType.class, "passiveEarthPressureScanType", situation.passiveEarthPressureScanType);
            situation.passiveEarthPressureMaximalCenterAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveEarthPressureMaximalCenterAngle", situation.passiveEarthPressureMaximalCenterAngle);
            situation.passiveEarthPressureCenterAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "passiveEarthPressureCenterAngle", situation.passiveEarthPressureCenterAngle);
            situation.diagramShape = element.getAttributeValue2(DiagramShape.class, "diagramShape", situation.diagramShape);
            situation.trapezoidalInitialStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "trapezoidalInitialStep", situation.trapezoidalInitialStep);
            situation.diagramSmoothed = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "diagramSmoothed", situation.diagramSmoothed);
            situation.skinSurfaceAvoidanceEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "skinSurfaceAvoidanceEnabled", situation.skinSurfaceAvoidanceEnabled);
            situation.skinSurfaceDetectionByDepthEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "skinSurfaceDetectionByDepthEnabled", situation.skinSurfaceDetectionByDepthEnabled);
            situation.skinSurfaceDetectionByDepthThreshold = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "skinSurfaceDetectionByDepthThreshold", situation.skinSurfaceDetectionByDepthThreshold);
            situation.skinSurfaceDetectionByDistanceEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "skinSurfaceDetectionByDistanceEnabled", situation.skinSurfaceDetectionByDistanceEnabled);
            situation.skinSurfaceDetectionByDistanceThreshold = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "skinSurfaceDetectionByDistanceThreshold", situation.skinSurfaceDetectionByDistanceThreshold);
            situation.skinSurfaceDetectionByVolumeEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "skinSurfaceDetectionByVolumeEnabled", situation.skinSurfaceDetectionByVolumeEnabled);
            situation.skinSurfaceDetectionByVolumeThreshold = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "skinSurfaceDetectionByVolumeThreshold", situation.skinSurfaceDetectionByVolumeThreshold);
            situation.xFLowerBound = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xFLowerBound", situation.xFLowerBound);
            situation.xFUpperBound = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xFUpperBound", situation.xFUpperBound);
            // Wall
            situation.situationNature = element.getAttributeValue2(SituationNature.class, "situationNature", situation.situationNature);
            situation.wallActiveEarthPressureCohesionNeutralized = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "wallActiveEarthPressureCohesionNeutralized", situation.wallActiveEarthPressureCohesionNeutralized);
            situation.wallActiveEarthPressureFictitiousPlaneType = element.getAttributeValue2(FictitiousPlaneType.class, "wallActiveEarthPressureFictitiousPlaneType", situation.wallActiveEarthPressureFictitiousPlaneType);
            situation.wallActiveEarthPressurePlaneAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallActiveEarthPressurePlaneAngle", situation.wallActiveEarthPressurePlaneAngle);
            situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallActiveEarthPressureSoilSoilInterfaceInclinationFactor", situation.wallActiveEarthPressureSoilSoilInterfaceInclinationFactor);
            situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallActiveEarthPressureSoilWallInterfaceInclinationFactor", situation.wallActiveEarthPressureSoilWallInterfaceInclinationFactor);
            situation.wallActiveEarthPressureMaximalStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallActiveEarthPressureMaximalStep", situation.wallActiveEarthPressureMaximalStep);
            situation.wallPassiveEarthPressureEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "wallPassiveEarthPressureEnabled", situation.wallPassiveEarthPressureEnabled);
            situation.wallPassiveEarthPressureCohesionNeutralized = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "wallPassiveEarthPressureCohesionNeutralized", situation.wallPassiveEarthPressureCohesionNeutralized);
            situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor", situation.wallPassiveEarthPressureSoilSoilInterfaceInclinationFactor);
            situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallPassiveEarthPressureSoilWallInterfaceInclinationFactor", situation.wallPassiveEarthPressureSoilWallInterfaceInclinationFactor);
            situation.wallPassiveEarthPressureMaximalStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallPassiveEarthPressureMaximalStep", situation.wallPassiveEarthPressureMaximalStep);
            situation.wallSubsoilDimensioningMethod = element.getAttributeValue2(SubsoilDimensioningMethod.class, "wallSubsoilDimensioningMethod", situation.wallSubsoilDimensioningMethod);
            situation.wallSubsoilCategory = element.getAttributeValue2(SubsoilCategory.class, "wallSubsoilCategory", situation.wallSubsoilCategory);
            situation.wallSubsoilBehaviorType = element.getAttributeValue2(SubsoilBehaviorType.class, "wallSubsoilBehaviorType", situation.wallSubsoilBehaviorType);
            situation.wallSubsoilInterfaceType = element.getAttributeValue2(SubsoilInterfaceType.class, "wallSubsoilInterfaceType", situation.wallSubsoilInterfaceType);
            situation.wallSubsoilInterfaceAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallSubsoilInterfaceAngle", situation.wallSubsoilInterfaceAngle);
            situation.wallSubsoilInterfaceCohesion = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallSubsoilInterfaceCohesion", situation.wallSubsoilInterfaceCohesion);
            situation.wallDownstreamSlope = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallDownstreamSlope", situation.wallDownstreamSlope);
            situation.wallDownstreamDistance = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallDownstreamDistance", situation.wallDownstreamDistance);
            situation.wallBaseSoilWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallBaseSoilWeight", situation.wallBaseSoilWeight);
            situation.wallBaseEffectiveConstraint = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallBaseEffectiveConstraint", situation.wallBaseEffectiveConstraint);
            situation.wallGammaWmInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWmInf", situation.wallGammaWmInf);
            situation.wallGammaWmSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWmSup", situation.wallGammaWmSup);
            situation.wallGammaWsInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWsInf", situation.wallGammaWsInf);
            situation.wallGammaWsSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWsSup", situation.wallGammaWsSup);
            situation.wallGammaWsaInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWsaInf", situation.wallGammaWsaInf);
            situation.wallGammaWsaSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaWsaSup", situation.wallGammaWsaSup);
            situation.wallGammaPwInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwInf", situation.wallGammaPwInf);
            situation.wallGammaPwSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwSup", situation.wallGammaPwSup);
            situation.wallGammaPwaInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwaInf", situation.wallGammaPwaInf);
            situation.wallGammaPwaSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwaSup", situation.wallGammaPwaSup);
            situation.wallGammaPaInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPaInf", situation.wallGammaPaInf);
            situation.wallGammaPaSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPaSup", situation.wallGammaPaSup);
            situation.wallGammaPbInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPbInf", situation.wallGammaPbInf);
            situation.wallGammaPbSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPbSup", situation.wallGammaPbSup);
            situation.wallGammaPwbaseInf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwbaseInf", situation.wallGammaPwbaseInf);
            situation.wallGammaPwbaseSup = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaPwbaseSup", situation.wallGammaPwbaseSup);
            situation.wallCombinationSource = element.getAttributeValue2(CombinationSource.class, "wallCombinationSource", situation.wallCombinationSource);
            situation.wallCombination102Requested = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "wallCombination102Requested", situation.wallCombination102Requested);
            situation.wallCoefficientSource = element.getAttributeValue2(CoefficientSource.class, "wallCoefficientSource", situation.wallCoefficientSource);
            situation.sensibleWall = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "sensibleWall", situation.sensibleWall);
            situation.wallGammaRdv = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRdv", situation.wallGammaRdv);
            situation.wallGammaRvEluFond = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvEluFond", situation.wallGammaRvEluFond);
            situation.wallGammaRvEluAcc = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvEluAcc", situation.wallGammaRvEluAcc);
            situation.wallGammaRvEluSism = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvEluSism", situation.wallGammaRvEluSism);
            situation.wallGammaRvElsQp = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvElsQp", situation.wallGammaRvElsQp);
            situation.wallGammaRvElsCarac = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvElsCarac", situation.wallGammaRvElsCarac);
            situation.wallGammaRvElsFreq = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRvElsFreq", situation.wallGammaRvElsFreq);
            situation.wallGammaRh = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRh", situation.wallGammaRh);
            situation.wallGammaRdh = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRdh", situation.wallGammaRdh);
            situation.wallGammaRp = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRp", situation.wallGammaRp);
            situation.wallGammaRhs = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRhs", situation.wallGammaRhs);
            situation.wallGammaRds = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRds", situation.wallGammaRds);
            situation.wallGammaSdr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaSdr", situation.wallGammaSdr);
            situation.wallGammaRdr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "wallGammaRdr", situation.wallGammaRdr);
            // Files without the attribute carry it on the selected wall (see StandardWall).
            if (!element.attributeExists2("sensibleWall") && situation.selectedWall != null) {
                try {
                    // This lookup needs selectedWall, resolved above from its index, and the
                    // wall's name must be the name the wall registered the value under. If either
                    // differs, the lookup fails and the default stays.
                    situation.sensibleWall = referenceContainer.<Boolean>getReference("sensibleWall_" + situation.selectedWall.getName());
                } catch (final ReferenceNotFoundException e) {
                    // The wall did not carry it either: the default stays.
                }
            }
            importPoint(element, "imposedPassagePoint", situation.imposedPassagePoint);
            importPoint(element, "startPoint", situation.startPoint);
            importPoint(element, "leftInputIntervalPoint", situation.leftInputIntervalPoint);
            importPoint(element, "rightInputIntervalPoint", situation.rightInputIntervalPoint);
            importPoint(element, "leftOutputIntervalPoint", situation.leftOutputIntervalPoint);
            importPoint(element, "rightOutputIntervalPoint", situation.rightOutputIntervalPoint);

            // Each list is filled one child at a time. A child that cannot be read is skipped with
            // a warning, so the elements after it move up one place.
            importElements(element, "comment", Comment.class, StandardComment.class, referenceContainer, situation.comments);
            importElements(element, "polygonalSurfacePoint", PolygonalSurfacePoint.class, StandardPolygonalSurfacePoint.class,
                    referenceContainer, situation.polygonalSurfacePoints);
            importElements(element, "soilLayerCondition", SoilLayerCondition.class, StandardSoilLayerCondition.class,
                    referenceContainer, situation.soilLayerConditions);
            importElements(element, "earthPressureRangePoint", EarthPressureRangePoint.class,
                    StandardEarthPressureRangePoint.class, referenceContainer, situation.earthPressureRangePoints);
            // Variable parameters are read by their own importer, with the same skip-and-warn rule
            // as importElements.
            for (final SmartElement variableParameterElement : element.getChildren2("variableParameter")) {
                try {
                    situation.variableParameters.add(new VariableParameter.VariableParameterImporter()
                            .importFromXML(variableParameterElement, referenceContainer));
                } catch (final Exception e) {
                    Common.getLogger().warn("A variable parameter was not restored from project file (" + e + ")");
                }
            }
            importElements(element, "earthPressureSoilLayerDefinition", EarthPressureSoilLayerDefinition.class,
                    StandardEarthPressureSoilLayerDefinition.class, referenceContainer, situation.earthPressureSoilLayerDefinitions);
            importElements(element, "wallBaseSoilLayerDefinition", WallBaseSoilLayerDefinition.class,
                    StandardWallBaseSoilLayerDefinition.class, referenceContainer, situation.wallBaseSoilLayerDefinitions);
            importElements(element, "wallWaterActiveEarthPressureSoilLayerDefinition", WallWaterSoilLayerDefinition.class,
                    StandardWallWaterSoilLayerDefinition.class, referenceContainer,
                    situation.wallWaterActiveEarthPressureSoilLayerDefinitions);
            importElements(element, "wallWaterPassiveEarthPressureSoilLayerDefinition", WallWaterSoilLayerDefinition.class,
                    StandardWallWaterSoilLayerDefinition.class, referenceContainer,
                    situation.wallWaterPassiveEarthPressureSoilLayerDefinitions);
            importElements(element, "wallInfo", WallInfo.class, StandardWallInfo.class, referenceContainer, situation.wallInfos);
            // Actions are read before the combinations and diagrams, which refer to them by
            // identifier. This is the order in which they were written.
            importElements(element, "wallAction", WallAction.class, StandardWallAction.class, referenceContainer,
                    situation.wallActions);
            importElements(element, "wallCombination", WallCombination.class, StandardWallCombination.class,
                    referenceContainer, situation.wallCombinations);
            importElements(element, "wallUserCombination", WallCombination.class, StandardWallCombination.class,
                    referenceContainer, situation.wallUserCombinations);
            // Diagrams go through a temporary list because the maps are keyed by each diagram's
            // own action, which is known only once the diagram is imported. A soil weight diagram
            // has a null action and lands under the null key.
            final List2<WallEarthPressureDiagram> diagrams = new SmartList<>();
            importElements(element, "wallActiveEarthPressureDiagram", WallEarthPressureDiagram.class,
                    StandardWallEarthPressureDiagram.class, referenceContainer, diagrams);
            for (final WallEarthPressureDiagram diagram : diagrams)
                situation.wallActiveEarthPressureDiagrams.put(diagram.getAction(), diagram);
            // The list is emptied so that the active diagrams are not put again into the passive
            // map.
            diagrams.clear();
            importElements(element, "wallPassiveEarthPressureDiagram", WallEarthPressureDiagram.class,
                    StandardWallEarthPressureDiagram.class, referenceContainer, diagrams);
            for (final WallEarthPressureDiagram diagram : diagrams)
                situation.wallPassiveEarthPressureDiagrams.put(diagram.getAction(), diagram);

            // An XQ setting may name a single load or a group, so both kinds of signature are
            // candidates here. getActionLoadSignatures, by contrast, keeps only the group of a
            // grouped load.
            final List2<LoadSignature> loads = new SmartList<>();
            for (final CompiledLoad load : project.getCompiledLoads()) {
                loads.add(load.getSignature());
                if (load.getGroup() != null && !loads.contains(load.getGroup().getSignature()))
                    loads.add(load.getGroup().getSignature());
            }
            // A setting whose load is no longer in the project is dropped with a warning. Only
            // loads still present get an entry.
            for (final SmartElement loadElement : element.getChildren2("loadForXQ")) {
                final LoadSignature load = findIdentified(loadElement, loads, LoadSignature::identify);
                if (load != null)
                    situation.loadsEnabledForXQ.put(load,
                            loadElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled", true));
                else
                    Common.getLogger().warn("A load was not restored from project file (XQ setting)");
            }
            // The same applies to reinforcements: each reinforcement and its group are candidates
            // for a head stress setting.
            final List2<ReinforcementSignature> reinforcements = new SmartList<>();
            for (final CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
                reinforcements.add(reinforcement.getSignature());
                if (reinforcement.getGroup() != null && !reinforcements.contains(reinforcement.getGroup().getSignature()))
                    reinforcements.add(reinforcement.getGroup().getSignature());
            }
            for (final SmartElement nailElement : element.getChildren2("nailHeadStress")) {
                final ReinforcementSignature nail = findIdentified(nailElement, reinforcements, ReinforcementSignature::identify);
                if (nail == null) {
                    Common.getLogger().warn("A nail was not restored from project file (head stress setting)");
                    continue;
                }
                // Either attribute may be absent, for a nail that had only one of the two
                // settings. Only what is present is stored; the getters supply
                // AUTOMATIC_ADJUSTMENT and 0 for the rest.
                final NailHeadStressProcessType processType = nailElement.getAttributeValue2(NailHeadStressProcessType.class,
                        "processType");
                if (processType != null)
                    situation.headStressProcessTypesForNails.put(nail, processType);
                final Double axialHeadStress = nailElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "axialHeadStress");
                if (axialHeadStress != null)
                    situation.axialHeadStressesForNails.put(nail, axialHeadStress);
            }

            // The managers built by the constructor supply the default of every absent display
            // attribute. They are then replaced by managers carrying the file's settings.
            if (element.childExists2("stabilityResultManager")) {
                final SmartElement stabilityElement = element.getChild2("stabilityResultManager");
                final StabilityResultManager defaults = situation.stabilityResultManager;
                situation.stabilityResultManager = new StabilityResultManager(situation,
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showAllFailureSurfaces", defaults.isShowAllFailureSurfaces()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "inferiorBoundFValue", defaults.getInferiorBoundFValue()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "inferiorBoundEnabled", defaults.isInferiorBoundEnabled()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "superiorBoundFValue", defaults.getSuperiorBoundFValue()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "superiorBoundEnabled", defaults.isSuperiorBoundEnabled()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "colorizeFailureSurfaces", defaults.isColorizeFailureSurfaces()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "isovalueVisible", defaults.isIsovalueVisible()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gradientMode", defaults.isGradientMode()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueFMin", defaults.getIsovalueFMin()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "isovalueFMax", defaults.getIsovalueFMax()),
                        stabilityElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showResultant", defaults.isShowResultant()));
            }
            if (element.childExists2("variabilityResultManager")) {
                final SmartElement variabilityElement = element.getChild2("variabilityResultManager");
                situation.variabilityResultManager = new VariabilityResultManager(situation,
                        variabilityElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "threshold",
                                situation.variabilityResultManager.getThreshold()),
                        variabilityElement.getAttributeValue2(ReliabilityClass.class, "reliabilityClass",
                                situation.variabilityResultManager.getReliabilityClass()));
            }

            // This runs last, once the file's data is in place. Only project elements the file
            // says nothing about get new data, and new loads get action identifiers above those
            // just read.
            situation.addMissingSoilLayerData();
            situation.addMissingWallData();
            situation.addMissingLoadData();
            return situation;
        }

        private static SoilLayer getSoilLayer(final Project project, final int index) {
            // Any index outside the list, -1 included, stands for no soil layer.
            return index < 0 || index >= project.getSoilLayerCount() ? null : project.getSoilLayer(index);
        }

        private static void importPoint(final SmartElement element, final String childName, final Point2D point) {
            // An absent child leaves the point at the origin set by the constructor; its Entered
            // flags, read separately, tell whether it counts.
            if (element.childExists2(childName))
                point.setLocation(XMLUtils.importPointFromXML(element.getChild2(childName)));
        }

        /**
         * Imports the children of a given name into a list, by their "type" attribute or as the
         * given default class. An element that cannot be imported is skipped after a warning, so
         * the rest of the situation still loads.
         */
        private static <E extends XMLExportablePrototype> void importElements(final SmartElement element,
                final String childName, final Class<E> baseClass, final Class<? extends E> defaultClass,
                final ReferenceContainer referenceContainer, final List2<E> list) {
            for (final SmartElement child : element.getChildren2(childName)) {
                // A child without a type attribute is read as the default class.
                final String type = child.getAttributeValue2("type", defaultClass.getSimpleName());
                try {
                    final E imported = AutomaticXMLImporter.instance(baseClass).importFromXML(type, child, referenceContainer);
                    if (imported != null)
                        list.add(imported);
                    else
                        Common.getLogger().warn("Unknown or unresolved " + childName + " found (" + type + ")");
                } catch (final Exception e) {
                    Common.getLogger().warn("A " + childName + " was not restored from project file (" + e + ")");
                }
            }
        }

        /**
         * Finds, among the given signatures, the one that identifies itself with the same
         * attributes as the element, so any kind of signature is read back the way it wrote
         * itself.
         */
        private static <S> S findIdentified(final SmartElement element, final Sequence<S> signatures,
                final java.util.function.BiConsumer<S, SmartElement> identify) {
            for (final S signature : signatures) {
                // A fresh scratch element is used for each candidate, so no attribute written by
                // one candidate is seen when comparing the next.
                final SmartElement identity = new DefaultSmartElement("identity");
                identify.accept(signature, identity);
                boolean same = true;
                // Only the listed identity attributes are compared, and absence counts: an
                // attribute the candidate does not write must be absent from the element too.
                // Example: a candidate writing load="3" matches an element with load="3" and
                // enabled="false". It does not match one that also carries group="1".
                for (final String attribute : IDENTITY_ATTRIBUTES) {
                    final String value = identity.getAttributeValue2(attribute);
                    if (value == null ? element.attributeExists2(attribute) : !value.equals(element.getAttributeValue2(attribute)))
                        same = false;
                }
                // The first match wins, in the order of the project's compiled loads or
                // reinforcements as listed above.
                if (same)
                    return signature;
            }
            return null;
        }

        /**
         * The attributes with which load and reinforcement signatures identify themselves.
         */
        private static final String[] IDENTITY_ATTRIBUTES = {"load", "reinforcement", "family", "member", "group"};
    }
}
