package evrilio.talren.business;

import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.math3.util.Pair;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.DuplicateMap;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.common.result.ResultContainer;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ProjectEmptyBusinessNumberWarning;
import evrilio.talren.business.control.ProjectEmptyCalculationTitleWarning;
import evrilio.talren.business.control.ProjectEurocode2020GammaS3Warning;
import evrilio.talren.business.control.ProjectEurocodeGammaS3Warning;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.business.control.ProjectNullWaterVolumicWeightWarning;
import evrilio.talren.business.control.ProjectXMaxInferiorToXMinError;
import evrilio.talren.business.control.ProjectYieldDesignNotAvailableInLtModeError;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ProjectPolicy;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.business.modification.ResultConservationType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProviderPrototype;
import evrilio.talren.business.variability.VariabilityProviderRestorator;
import evrilio.talren.business.variability.VariabilityProviderRoot;
import evrilio.talren.file.Config;

/**
 * The project model: owns the geometry (points, segments, polygons), the soil layers, safety factor
 * sets, walls, loads, reinforcements and stages, with the project-wide settings.
 * <p>
 * Every sequence getter returns a copy, and the AsOriginalList getters the stored list, in the
 * same order, so an index read from one is valid in the other. A change goes through the add,
 * remove and set methods, which tell {@link #setAsModified(ModificationSource, Modification)}.
 * <p>
 * The project is written to and read from the .t6p format with {@link #exportToXML(String)} and
 * {@link StandardProjectImporter}: everything the project holds is written, stages with their
 * situations included, and reading it back gives the same project.
 */
public class StandardProject implements Project, XMLExportable<StandardProject, StandardProject.StandardProjectImporter>,
		VariabilityProviderRoot<StandardProject, StandardProject.StandardProjectRestorator> {

	/**
	 * Extension of the result container kept beside the project file.
	 */
	public static final String RESULT_CONTAINER_EXTENSION = ".t6r";

	private final String serial;
	private File file;
	private ResultContainer resultContainer;
	private Date creationDate;
	private boolean exampleFile;
	private boolean modified;
	/**
	 * Never reset, not even by resetModified. It only grows, once per setAsModified.
	 */
	private long modificationCounter;
	/**
	 * Highest serial handed out by generateNextSerial, and 0 before the first one.
	 */
	private int lastSerial;

	private final List2<Point> points;
	private final List2<Segment> segments;
	private final List2<Polygon> polygons;
	/**
	 * A polygon with no entry and one mapped to null both read as the substratum.
	 */
	private final Map<ReadOnlyPolygon, SoilLayer> affectedSoilLayers;
	private final List2<SafetyFactorSet> safetyFactorSets;
	private final List2<SoilLayer> soilLayers;
	private final List2<Wall> walls;
	private final List2<Load> loads;
	private final List2<Reinforcement> reinforcements;
	private final List2<Stage> stages;
	private final List2<Comment> comments;
	private final List2<DuplicateMap<String, Object>> historyEvents;

	private StabilityCalculationType stabilityCalculationType;
	private String businessNumber;
	private String calculationTitle;
	private String location;
	private String userComments;
	private double xMin;
	private double xMax;
	private UnitSystem unitSystem;
	private double waterVolumicWeight;
	private CalculationMethod defaultCalculationMethod;
	private TgAlphaExponent defaultTgAlphaExponent;
	/**
	 * Null when no set is the default. Removing the set also clears this field.
	 */
	private SafetyFactorSet defaultSafetyFactorSet;
	private Background background;
	/**
	 * Null when there is no current stage. Removing that stage also clears this field.
	 */
	private Stage currentStage;

	private PaintMode paintMode;
	private boolean gridEnabled;
	private boolean gridAutoSize;
	private double gridSize;
	private boolean rulesEnabled;
	private boolean snapToGrid;
	private boolean snapToGeometry;
	private int snapToGridStep;
	private int snapToGeometryStep;
	private boolean showPointNames;
	private boolean showSegmentNames;
	private boolean showPolygonNames;
	private boolean showLoadNames;
	private boolean showReinforcementNames;
	private int distributedLoadPixelLength;
	private int linearLoadPixelLength;

	private ScaleChoiceType scaleChoiceType;
	private final List2<KutchScale> selectedKutchScales;
	private double manualScale;

	private NailSteelType eurocodeNailSteelType;
	private int eurocodeNailFY;
	private int eurocodeNailFR;
	private double eurocodeNailS0;
	private double eurocodeNailP0;
	private NailCorrosivity eurocodeNailCorrosivity;
	private int eurocodeNailT;
	private double eurocodeNailAS;
	private double eurocodeNailAG;
	private boolean eurocodeNailBendingEffectEnabled;
	private AnchorType eurocodeAnchorType;
	private int eurocodeAnchorFY;
	private int eurocodeAnchorFU;
	private int eurocodeAnchorFP;
	private double eurocodeAnchorAG;
	private double eurocodeAnchorAS;

	private boolean useNewKernel;
	private int spimpr;
	private int ncmax;
	private int nexter;
	private double nailSubdivisionStep;
	private double stripSubdivisionStep;
	private double securityCoefficientTolerance;
	private int talydMaximalIterationCount;
	/**
	 * Saved with the project, but setting it never marks the project modified.
	 */
	private int lastTotalExecutionTime;
	private int discretization;
	private double internalStabilitySecurityCoefficientLowerBound;
	private double internalStabilitySecurityCoefficientUpperBound;
	private boolean loadSeismicAcceleration;
	private QsCalculationMethod qsCalculationMethod;
	private IntervalDivisionAlgorithm intervalDivisionAlgorithm;
	private boolean earthPressureCohesion;
	private boolean verticalSlopeInclinated;

	/**
	 * Creates an empty project, with no file, the default settings and the scale defaults of the
	 * configuration.
	 */
	public StandardProject() throws UnavailableResultContainerException {
		// Every new project gets a fresh serial.
		this(SerialGenerator.generateSerial());
	}

	/**
	 * Takes the serial so that the importer can keep the one read from the file.
	 */
	private StandardProject(String serial) {
		this.serial = serial;
		this.file = null;
		this.resultContainer = null;
		this.creationDate = new Date();
		this.exampleFile = false;
		this.modified = false;
		this.modificationCounter = 0;
		this.lastSerial = 0;

		this.points = new SmartList<>();
		this.segments = new SmartList<>();
		this.polygons = new SmartList<>();
		// Polygons compare equal by their segments, so the links are kept by identity.
		this.affectedSoilLayers = new IdentityHashMap<>();
		this.safetyFactorSets = new SmartList<>();
		this.soilLayers = new SmartList<>();
		this.walls = new SmartList<>();
		this.loads = new SmartList<>();
		this.reinforcements = new SmartList<>();
		this.stages = new SmartList<>();
		this.comments = new SmartList<>();
		this.historyEvents = new SmartList<>();

		this.stabilityCalculationType = StabilityCalculationType.SLOPE_CALCULATION;
		this.businessNumber = "";
		this.calculationTitle = "";
		this.location = "";
		this.userComments = "";
		this.xMin = 0;
		this.xMax = 0;
		this.unitSystem = UnitSystem.KN;
		this.waterVolumicWeight = 10;
		this.defaultCalculationMethod = CalculationMethod.BISHOP;
		this.defaultTgAlphaExponent = TgAlphaExponent.EXPONENT_1;
		this.defaultSafetyFactorSet = null;
		this.background = null;
		this.currentStage = null;

		this.paintMode = PaintMode.COLORS;
		this.gridEnabled = false;
		this.gridAutoSize = true;
		this.gridSize = 0.5;
		this.rulesEnabled = true;
		this.snapToGrid = false;
		this.snapToGeometry = true;
		this.snapToGridStep = 10;
		this.snapToGeometryStep = 10;
		this.showPointNames = true;
		this.showSegmentNames = false;
		this.showPolygonNames = false;
		this.showLoadNames = true;
		this.showReinforcementNames = true;
		this.distributedLoadPixelLength = 50;
		this.linearLoadPixelLength = 50;

		// New projects take the scale defaults the user keeps in the configuration.
		this.scaleChoiceType = Config.getConfig().getScaleChoiceType();
		this.selectedKutchScales = new SmartList<>(Config.getConfig().getSelectedKutchScales());
		this.manualScale = Config.getConfig().getManualScale();

		this.eurocodeNailSteelType = null;
		this.eurocodeNailFY = 0;
		this.eurocodeNailFR = 0;
		this.eurocodeNailS0 = 0;
		this.eurocodeNailP0 = 0;
		this.eurocodeNailCorrosivity = null;
		this.eurocodeNailT = 0;
		this.eurocodeNailAS = 0;
		this.eurocodeNailAG = 0;
		this.eurocodeNailBendingEffectEnabled = false;
		this.eurocodeAnchorType = null;
		this.eurocodeAnchorFY = 0;
		this.eurocodeAnchorFU = 0;
		this.eurocodeAnchorFP = 0;
		this.eurocodeAnchorAG = 0;
		this.eurocodeAnchorAS = 0;

		this.useNewKernel = false;
		this.spimpr = 2;
		this.ncmax = 10;
		this.nexter = 1;
		this.nailSubdivisionStep = 0.5;
		this.stripSubdivisionStep = 0.5;
		this.securityCoefficientTolerance = 0.001;
		this.talydMaximalIterationCount = 100;
		this.lastTotalExecutionTime = 0;
		this.discretization = 100;
		this.internalStabilitySecurityCoefficientLowerBound = 1.0;
		this.internalStabilitySecurityCoefficientUpperBound = 2.0;
		this.loadSeismicAcceleration = false;
		this.qsCalculationMethod = QsCalculationMethod.OPTIMIZED_FORMULA;
		this.intervalDivisionAlgorithm = IntervalDivisionAlgorithm.SIMON_ALGORITHM;
		this.earthPressureCohesion = false;
		this.verticalSlopeInclinated = false;
	}

	/* ====== Identity, file and modification state ====== */

	@Override
	public boolean isNull() {
		// Always false for this class.
		return false;
	}

	@Override
	public boolean isWallFlattened() {
		return false;
	}

	@Override
	public String getSerial() {
		return this.serial;
	}

	@Override
	public String getName() {
		// The calculation title is the name, so toString and the paint name show it, and it may be
		// empty.
		return this.calculationTitle;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("projet");
	}

	@Override
	public Project getProject() {
		return this;
	}

	@Override
	public Project getProjectInstance() {
		return this;
	}

	@Override
	public File getFile() {
		return this.file;
	}

	/**
	 * Binds the project to a file. The result container kept beside the previous file is closed;
	 * when the project moves to another file ("save as"), the container goes with it, replacing
	 * the one of the project formerly saved there. A null file only closes the container.
	 */
	@Override
	public void setFile(File file) throws IOException {
		// Taken before this.file changes, since the container path is derived from it.
		File oldContainerFile = getResultContainerFile();
		// The open container is closed before any copy, so the copy is not read from a container
		// still open. The next getResultContainer opens the container at the new place.
		if (this.resultContainer != null) {
			this.resultContainer.close();
			this.resultContainer = null;
		}
		// From here the project is bound to the new file, even if the copy or the delete below
		// throws.
		this.file = file;
		File newContainerFile = getResultContainerFile();
		// Nothing moves when either file is null or both resolve to the same path (a plain save).
		// A first save, with no old file, neither copies nor deletes, so a .t6r already beside the
		// new file is left as it is.
		if (oldContainerFile != null && newContainerFile != null && !oldContainerFile.getAbsoluteFile().equals(newContainerFile.getAbsoluteFile())) {
			if (oldContainerFile.exists()) {
				// Overwrites the container of the project previously saved at the new path.
				// COPY_ATTRIBUTES keeps the file times.
				Files.copy(oldContainerFile.toPath(), newContainerFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			} else {
				// With no results at the old place, a container left beside the new file would
				// otherwise be read as this project's results.
				Files.deleteIfExists(newContainerFile.toPath());
			}
		}
	}

	/**
	 * The result container file: the project file with the .t6r extension instead of its own, or
	 * null without a file.
	 */
	private File getResultContainerFile() {
		if (this.file == null) {
			return null;
		}
		String path = this.file.getAbsolutePath();
		// Examples: "/work/site.t6p" gives "/work/site.t6r", and "/work/site" gives
		// "/work/site.t6r". For "/work/v1.2/site", the last dot lies before the last separator, so
		// nothing is cut and the result is "/work/v1.2/site.t6r".
		int dot = path.lastIndexOf('.');
		int separator = path.lastIndexOf(File.separatorChar);
		if (dot > separator) {
			path = path.substring(0, dot);
		}
		return new File(path + RESULT_CONTAINER_EXTENSION);
	}

	/**
	 * Opens the result container on first use (creating its file if needed); a container locked by
	 * another program gives an UnavailableResultContainerException.
	 */
	@Override
	public synchronized ResultContainer getResultContainer() throws IOException {
		// Synchronized so that two threads asking at the same time do not both open the container.
		if (this.resultContainer == null) {
			File containerFile = getResultContainerFile();
			if (containerFile == null) {
				// A project never saved has nowhere to keep results.
				throw new IOException("The project has no file, so it has no result container");
			}
			this.resultContainer = new ResultContainer(containerFile);
		}
		return this.resultContainer;
	}

	@Override
	public boolean resultContainerExists() {
		// An open container counts without a look at the disk.
		if (this.resultContainer != null) {
			return true;
		}
		File containerFile = getResultContainerFile();
		return containerFile != null && containerFile.exists();
	}

	@Override
	public File getWorkingDirectory() {
		return ProjectUtils.getHistoricalWorkingDirectory(this.file);
	}

	@Override
	public Date getCreationDate() {
		return this.creationDate;
	}

	@Override
	public boolean isExampleFile() {
		return this.exampleFile;
	}

	@Override
	public void resetExampleFile() {
		this.exampleFile = false;
	}

	@Override
	public boolean isModified() {
		return this.modified;
	}

	@Override
	public void resetModified() {
		this.modified = false;
	}

	@Override
	public long getModificationCounter() {
		return this.modificationCounter;
	}

	/**
	 * Marks the project modified and advances the modification counter. With a source, the results
	 * that the source's policy declares stale are then discarded in every stage and situation,
	 * except the kinds the modification keeps. A null source only marks the project.
	 */
	@Override
	public void setAsModified(ModificationSource modificationSource, Modification modification) {
		this.modified = true;
		// The counter goes up on every call, including those with a null source, so anything
		// comparing counters sees every change, even one that keeps all results.
		this.modificationCounter++;
		// A null source marks the project only: no result of any stage or situation is touched.
		if (modificationSource == null) {
			return;
		}
		ResultConservationPolicy policy = modificationSource.getResultConservationPolicy();
		// The stages are walked from a copy, so a clearing that changes the stage list does not
		// break the loop.
		for (Stage stage : this.stages.cloneSequence()) {
			// Each kind of result is cleared only when the policy calls it stale and the
			// modification does not keep that kind. Both checks are made per stage, profile or
			// situation.
			if (policy.shouldCalculatedInterstitialPressureMeshBeClearedIn(stage, modification)
					&& !conservate(modification, ResultConservationType.CALCULATED_INTERSTITIAL_PRESSURE_MESH_CLEARING)) {
				stage.clearCalculatedInterstitialPressureMesh();
			}
			// Only a StandardStage exposes nail shear profiles here. Profiles of other stage kinds
			// are left untouched.
			if (stage instanceof StandardStage) {
				for (NailShearProfile nailShearProfile : ((StandardStage) stage).getNailShearProfiles()) {
					if (policy.shouldShearValuesBeClearedIn(nailShearProfile, modification)
							&& !conservate(modification, ResultConservationType.SHEAR_VALUES_CLEARING)) {
						nailShearProfile.clearShearValues();
					}
				}
			}
			for (Situation situation : stage.getSituations()) {
				if (policy.shouldResultFilesBeRemovedFor(situation, modification)
						&& !conservate(modification, ResultConservationType.RESULT_FILES_REMOVAL)) {
					situation.removeResultFiles();
				}
				if (policy.shouldCombinationsBeClearedIn(situation, modification)
						&& !conservate(modification, ResultConservationType.COMBINATIONS_CLEARING)) {
					situation.clearWallCombinations();
				}
				if (policy.shouldWallEarthPressureDiagramsBeClearedIn(situation, modification)
						&& !conservate(modification, ResultConservationType.WALL_EARTH_PRESSURE_DIAGRAMS_CLEARING)) {
					situation.clearWallEarthPressureDiagrams();
				}
			}
		}
	}

	private static boolean conservate(Modification modification, ResultConservationType type) {
		// A null modification keeps nothing, so whatever the policy names is cleared.
		return modification != null && modification.conservate(type);
	}

	/**
	 * A change of the project itself concerns every result.
	 */
	@Override
	public ResultConservationPolicy getResultConservationPolicy() {
		return new ProjectPolicy();
	}

	/**
	 * As a policy, the project itself calls every result stale, whatever the modification.
	 */
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile profile, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return true;
	}

	@Override
	public int generateNextSerial() {
		// Pre-increment, so the first serial handed out is 1. The importer raises lastSerial to
		// the highest situation serial read, so new serials never repeat one from the file.
		return ++this.lastSerial;
	}

	@Override
	public void addHistoryEvent(DuplicateMap<String, Object> historyEvent) {
		this.historyEvents.add(historyEvent);
		// A history entry marks the project without clearing any result.
		setAsModified(null, null);
	}

	/**
	 * The history events recorded in this project, oldest first.
	 */
	public Sequence<DuplicateMap<String, Object>> getHistoryEvents() {
		return this.historyEvents.cloneSequence();
	}

	/* ====== Points ====== */

	@Override
	public Point getPoint(int index) {
		return this.points.get(index);
	}

	@Override
	public int getPointCount() {
		return this.points.size();
	}

	@Override
	public Sequence<Point> getPoints() {
		return this.points.cloneSequence();
	}

	@Override
	public Sequence<Point> getPointsAsOriginalList() {
		return this.points;
	}

	@Override
	public void addPoint(Point point) {
		addPoint(point, this.points.size());
	}

	@Override
	public void addPoint(Point point, int index) {
		if (point == null) {
			throw new IllegalArgumentException("Point must be not null");
		}
		this.points.add(index, point);
		// The geometry is shared by every stage, so the project is the source and every result is
		// cleared.
		setAsModified(this, null);
	}

	@Override
	public void removePoint(int index) {
		// Unlike the removal by object, this marks the project even though the point must exist.
		// An index out of range throws before the project is marked.
		this.points.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removePoint(Point point) {
		// Only the point list changes. Segments and polygons that use the point are not touched
		// here.
		if (this.points.remove(point)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removePoints() {
		// Clearing an empty list marks nothing and clears no result.
		if (!this.points.isEmpty()) {
			this.points.clear();
			setAsModified(this, null);
		}
	}

	/**
	 * Replaces each point of the list by the project point at the same place (null entries are left
	 * as they are) and tells whether every point was found in the project.
	 */
	@Override
	public boolean identifyPoints(List2<Point> pointList) {
		boolean allIdentified = true;
		for (int i = 0; i < pointList.size(); i++) {
			Point point = pointList.get(i);
			// A null entry, or a point already held by the project, needs no lookup and does not
			// count as a failure.
			if (point == null || this.points.contains2(point)) {
				continue;
			}
			Point identifiedPoint = null;
			for (Point projectPoint : this.points) {
				// The first project point at these coordinates, in list order, takes the entry's
				// place. The list is changed in place.
				if (PointUtils.equals(projectPoint.getPoint2D(), point.getX(), point.getY())) {
					identifiedPoint = projectPoint;
					break;
				}
			}
			if (identifiedPoint == null) {
				// An unmatched entry stays in the list as it was, and the method returns false.
				allIdentified = false;
			} else {
				pointList.set(i, identifiedPoint);
			}
		}
		return allIdentified;
	}

	/**
	 * Finds the polygon whose outline goes through exactly the given project points. Null entries
	 * stand for points that are not project points (the xMin and xMax points of the substratum
	 * polygon), so a list holding nulls only matches a polygon having such points.
	 */
	@Override
	public Polygon identifyPolygon(List2<Point> pointList) {
		// Repeated points count once, because the outline is compared as a set of points.
		List2<Point> wantedPoints = new SmartList<>();
		int nullCount = 0;
		for (Point point : pointList) {
			if (point == null) {
				// Nulls are only counted. Any number of them, one or more, just asks that the
				// polygon have at least one point outside the project list.
				nullCount++;
			} else if (!wantedPoints.contains2(point)) {
				wantedPoints.add(point);
			}
		}
		for (Polygon polygon : this.polygons) {
			List2<Point> projectPoints = new SmartList<>();
			// Counts every segment end that is not a project point, once per occurrence. Only
			// whether it is zero matters.
			int otherPointCount = 0;
			for (Segment segment : polygon.getSegments()) {
				// Both ends of every segment are visited, so a point shared by two segments is met
				// twice; projectPoints keeps it once.
				for (Point point : new Point[] { segment.getPoint1(), segment.getPoint2() }) {
					if (this.points.contains2(point)) {
						if (!projectPoints.contains2(point)) {
							projectPoints.add(point);
						}
					} else {
						otherPointCount++;
					}
				}
			}
			// Same distinct project points, and at least one outside point when nulls were asked
			// for. Example: [A, B, null] matches a polygon with segments A-B, B-X and X-A, where X
			// is not a project point. It does not match the polygon A-B-C. A list without nulls
			// does not check otherPointCount, so it can match a polygon that also has outside
			// points.
			if (projectPoints.size() == wantedPoints.size() && wantedPoints.stream().allMatch(projectPoints::contains2)
					&& (nullCount == 0 || otherPointCount > 0)) {
				// The first match in project order wins.
				return polygon;
			}
		}
		return null;
	}

	/* ====== Segments ====== */

	@Override
	public Segment getSegment(int index) {
		return this.segments.get(index);
	}

	@Override
	public int getSegmentCount() {
		return this.segments.size();
	}

	@Override
	public Sequence<Segment> getSegments() {
		return this.segments.cloneSequence();
	}

	@Override
	public Sequence<Segment> getSegmentsAsOriginalList() {
		return this.segments;
	}

	@Override
	public void addSegment(Segment segment) {
		addSegment(segment, this.segments.size());
	}

	@Override
	public void addSegment(Segment segment, int index) {
		if (segment == null) {
			throw new IllegalArgumentException("Segment must be not null");
		}
		this.segments.add(index, segment);
		setAsModified(this, null);
	}

	@Override
	public void removeSegment(int index) {
		this.segments.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removeSegment(Segment segment) {
		if (this.segments.remove(segment)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removeSegments() {
		if (!this.segments.isEmpty()) {
			this.segments.clear();
			setAsModified(this, null);
		}
	}

	/* ====== Polygons ====== */

	@Override
	public Polygon getPolygon(int index) {
		return this.polygons.get(index);
	}

	@Override
	public int getPolygonCount() {
		return this.polygons.size();
	}

	@Override
	public Sequence<Polygon> getPolygons() {
		return this.polygons.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
		return this.polygons;
	}

	@Override
	public void addPolygon(Polygon polygon) {
		if (polygon == null) {
			throw new IllegalArgumentException("Polygon must be not null");
		}
		this.polygons.add(polygon);
		setAsModified(this, null);
	}

	@Override
	public void addPolygons(Sequence<Polygon> polygons) {
		if (!polygons.isEmpty()) {
			this.polygons.addAll(polygons);
			setAsModified(this, null);
		}
	}

	/**
	 * Removes the polygon from the list only: its soil layer stays known until
	 * {@link #synchronizePolygons(PolygonReplacementDescriptor)} hands it to the polygons replacing
	 * it.
	 */
	@Override
	public void removePolygon(ReadOnlyPolygon polygon) {
		// The soil layer entry stays in the identity map until the next synchronizePolygons, which
		// drops it.
		if (this.polygons.remove(polygon)) {
			setAsModified(this, null);
		}
	}

	/**
	 * The polygons replacing another one take its soil layer, in the project and in every stage;
	 * the links of the polygons no longer in the project are dropped.
	 */
	@Override
	public void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor) {
		// The project map is synchronized first, then every stage's, all against the same
		// descriptor.
		synchronizePolygonMap(this.affectedSoilLayers, polygonReplacementDescriptor, this.polygons);
		for (Stage stage : this.stages) {
			stage.synchronizePolygons(polygonReplacementDescriptor);
		}
		setAsModified(this, null);
	}

	/**
	 * Gives the polygons replacing another one the value the map holds for it, unless they have
	 * their own, then drops the polygons no longer in the list.
	 */
	static <V> void synchronizePolygonMap(Map<ReadOnlyPolygon, V> map, PolygonReplacementDescriptor polygonReplacementDescriptor,
			Sequence<? extends ReadOnlyPolygon> polygons) {
		// Runs before the removal below, which would otherwise drop the replaced polygon's entry
		// before its value was passed on.
		for (Pair<ReadOnlyPolygon, Sequence<Polygon>> replacement : polygonReplacementDescriptor.getPolygonReplacements()) {
			ReadOnlyPolygon replacedPolygon = replacement.getKey();
			// Checked with containsKey rather than by value, so a null value (the substratum) is
			// passed on as well.
			if (replacedPolygon == null || !map.containsKey(replacedPolygon)) {
				continue;
			}
			V value = map.get(replacedPolygon);
			for (Polygon newPolygon : replacement.getValue()) {
				// A replacing polygon that already has an entry keeps it. If a polygon replaces
				// several, it takes the value of the first replacement listed.
				if (!map.containsKey(newPolygon)) {
					map.put(newPolygon, value);
				}
			}
		}
		// Drops the replaced polygons and any other key no longer in the list. removeIf on the key
		// set removes the whole entry.
		map.keySet().removeIf(polygon -> !polygons.contains2(polygon));
	}

	/**
	 * Null stands for the substratum.
	 */
	@Override
	public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
		// Looked up by identity. A polygon equal to a stored one but not the same instance reads
		// as the substratum, as does a polygon never given a layer.
		return this.affectedSoilLayers.get(polygon);
	}

	/**
	 * The polygon of the list that stands for the given one: itself when in the list, else the
	 * first polygon of the list approximately equal to it for the polygonization (the given one
	 * rebuilt since, as on a redo), else the given one.
	 */
	static <P extends ReadOnlyPolygon> P getEquivalentPolygon(P polygon, Sequence<? extends P> polygons) {
		// A polygon of the list is returned as it is, without testing any approximate match.
		if (!polygons.contains2(polygon)) {
			for (P equivalentPolygon : polygons) {
				// The first approximate match in list order wins.
				if (PolygonUtils.areApproximatelyEqualForPolygonization(equivalentPolygon, polygon)) {
					return equivalentPolygon;
				}
			}
		}
		return polygon;
	}

	/**
	 * A polygon no longer in the project (rebuilt since by a polygonization, as on a redo) stands
	 * for its equivalent in the project.
	 */
	@Override
	public void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer newSoilLayerForPolygon) {
		polygon = getEquivalentPolygon(polygon, this.polygons);
		// containsKey is needed because the value may be null. Setting the substratum on a polygon
		// with no entry still adds an entry and marks the project. Soil layers are compared by
		// identity.
		if (!this.affectedSoilLayers.containsKey(polygon) || this.affectedSoilLayers.get(polygon) != newSoilLayerForPolygon) {
			this.affectedSoilLayers.put(polygon, newSoilLayerForPolygon);
			setAsModified(this, null);
		}
	}

	/**
	 * Refreshes the derived data of the points (free directions) and polygons (label positions).
	 */
	@Override
	public void refreshGeometry() {
		for (Point point : this.points) {
			point.refresh();
		}
		for (Segment segment : this.segments) {
			segment.refresh();
		}
		for (Polygon polygon : this.polygons) {
			polygon.refresh();
		}
	}

	/**
	 * The union of the polygons enabled in the stage (every polygon without a stage), or null when
	 * there is none.
	 */
	@Override
	public Shape getSoilShape(ReadOnlyStage stage) {
		SecureArea soilShape = null;
		for (Polygon polygon : this.polygons) {
			// A null stage takes every polygon.
			if (stage != null && !stage.isPolygonEnabled(polygon)) {
				continue;
			}
			if (soilShape == null) {
				// The first enabled polygon starts the area and the others are united into it.
				// With none enabled, the result stays null.
				soilShape = new SecureArea(polygon.getPolygonArea());
			} else {
				soilShape.add(polygon.getPolygonArea());
			}
		}
		return soilShape;
	}

	/**
	 * The level closing the substratum from below: a tenth of the project width under its lowest
	 * point, or NaN without points.
	 */
	@Override
	public double getSubstratumBottomCotation() {
		if (this.points.isEmpty()) {
			return Double.NaN;
		}
		double minY = Double.POSITIVE_INFINITY;
		for (Point point : this.points) {
			minY = Math.min(minY, point.getY());
		}
		// Example: xMin 0, xMax 50 and lowest point at y -8 give a margin of 5 and a bottom at
		// -13.
		double margin = Math.abs(this.xMax - this.xMin) / 10;
		// When xMin equals xMax, a margin of 1 keeps the bottom below the lowest point.
		if (margin == 0) {
			margin = 1;
		}
		return minY - margin;
	}

	/**
	 * The lowest path of segments leading from one of the given points at xMin to a point at xMax,
	 * or null if none leads there.
	 */
	@Override
	public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints) {
		return getBestPath(xMinPoints, true);
	}

	/**
	 * The highest path of segments leading from one of the given points at xMin to a point at
	 * xMax, or null if none leads there.
	 */
	@Override
	public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints) {
		return getBestPath(xMinPoints, false);
	}

	private Sequence<Segment> getBestPath(Sequence<Point> xMinPoints, boolean bottom) {
		Sequence<Segment> bestPath = null;
		for (Point xMinPoint : xMinPoints) {
			Sequence<Segment> path = followBoundary(xMinPoint, bottom);
			if (path == null) {
				continue;
			}
			if (bestPath == null) {
				bestPath = path;
			} else {
				// A null path was skipped above, so only complete walks are compared.
				int comparison = ProjectUtils.PATH_ORDINATE_COMPARATOR.compare(path, bestPath);
				// Bottom keeps the path that compares lower and top the one that compares higher.
				// On a tie, the path of the earlier start point is kept.
				if (bottom ? comparison < 0 : comparison > 0) {
					bestPath = path;
				}
			}
		}
		return bestPath;
	}

	/**
	 * Walks from a point at xMin along the outer boundary of the geometry until a point at xMax. At
	 * each point the next segment is the first one met turning from the way back, counterclockwise
	 * for the bottom boundary (the lowest way on) and clockwise for the top one. The walk starts as
	 * if it came from the left. It fails (null) on a dead end or when it comes back to a point.
	 */
	private Sequence<Segment> followBoundary(Point start, boolean bottom) {
		List2<Segment> path = new SmartList<>();
		// Holds every point stood on, the start included. Stepping onto one again ends the walk
		// with null, so the loop runs at most once per project point.
		List2<Point> visited = new SmartList<>();
		Point current = start;
		// π points towards -x, so at the start the way back is taken as leading to the left and
		// the turns are measured from there.
		double backAngle = Math.PI;
		// Null at the start, so every segment linked to the start point is a candidate.
		Segment incoming = null;
		while (true) {
			visited.add(current);
			Segment next = null;
			Point nextPoint = null;
			double bestTurn = Double.POSITIVE_INFINITY;
			for (Segment segment : current.getLinkedSegments(() -> this.segments)) {
				// The segment just walked is never taken back. A point whose only segment is that
				// one gives no candidate, and so is a dead end.
				if (segment == incoming) {
					continue;
				}
				Point other = segment.getPoint1() == current ? segment.getPoint2() : segment.getPoint1();
				// Direction in radians, within (-π, π], from the current point to the other end of
				// the segment.
				double angle = Math.atan2(other.getY() - current.getY(), other.getX() - current.getX());
				// Bottom measures the counterclockwise turn from the way back, top the clockwise
				// one. At the start (back angle π), a segment going down gives π/2 for bottom, one
				// going right π and one going up 3π/2, so bottom goes down first. For top, up
				// gives π/2, right π and down 3π/2, so top goes up first.
				double turn = bottom ? angle - backAngle : backAngle - angle;
				// Java's % keeps the sign of the dividend, so 2π is added and % is taken again to
				// land in [0, 2π). For example, -3π/2 becomes π/2.
				turn = ((turn % (2 * Math.PI)) + 2 * Math.PI) % (2 * Math.PI);
				// A segment lying along the way back (turn 0) is ranked last rather than first, so
				// it is taken only when nothing else leads on.
				if (turn == 0) {
					turn = 2 * Math.PI;
				}
				// Strict <: on a tie, the segment met first in the linked order is kept.
				if (turn < bestTurn) {
					bestTurn = turn;
					next = segment;
					nextPoint = other;
				}
			}
			// Null means no segment leads on from here, other than the one just walked.
			if (next == null || visited.contains2(nextPoint)) {
				return null;
			}
			path.add(next);
			// A point within 0.001 of xMax ends the walk. The start itself is never tested, so a
			// returned path always holds at least one segment.
			if (Math.abs(nextPoint.getX() - this.xMax) <= 0.001) {
				return path;
			}
			// The way back from the new point aims at the point just left, and the next turn is
			// measured from it.
			backAngle = Math.atan2(current.getY() - nextPoint.getY(), current.getX() - nextPoint.getX());
			incoming = next;
			current = nextPoint;
		}
	}

	@Override
	public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage) {
		return new StandardProjectKey(substratum, stage);
	}

	/* ====== Safety factor sets ====== */

	@Override
	public SafetyFactorSet getSafetyFactorSet(int index) {
		return this.safetyFactorSets.get(index);
	}

	@Override
	public int getSafetyFactorSetCount() {
		return this.safetyFactorSets.size();
	}

	@Override
	public Sequence<SafetyFactorSet> getSafetyFactorSets() {
		return this.safetyFactorSets.cloneSequence();
	}

	@Override
	public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		addSafetyFactorSet(safetyFactorSet, this.safetyFactorSets.size());
	}

	@Override
	public void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index) {
		if (safetyFactorSet == null) {
			throw new IllegalArgumentException("Safety factor set must be not null");
		}
		this.safetyFactorSets.add(index, safetyFactorSet);
		// Adding a set changes no result, so no source is given.
		setAsModified(null, null);
	}

	@Override
	public void removeSafetyFactorSet(int index) {
		// Goes through the removal by object, so the default set and the stage selections are
		// released too.
		removeSafetyFactorSet(this.safetyFactorSets.get(index));
	}

	/**
	 * A removed set is no longer the default set nor the set selected in a stage.
	 */
	@Override
	public void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet) {
		if (this.safetyFactorSets.remove(safetyFactorSet)) {
			// Compared by identity, like the stage selections below.
			if (this.defaultSafetyFactorSet == safetyFactorSet) {
				this.defaultSafetyFactorSet = null;
			}
			for (Stage stage : this.stages) {
				if (stage.getSelectedSafetyFactorSet() == safetyFactorSet) {
					stage.setSelectedSafetyFactorSet(null);
				}
			}
			// Stages that used the set are affected, so every result is cleared.
			setAsModified(this, null);
		}
	}

	@Override
	public void removeSafetyFactorSets() {
		// Iterates a copy, because each removal shrinks the list. The counter goes up once per
		// removed set.
		for (SafetyFactorSet safetyFactorSet : this.safetyFactorSets.cloneSequence()) {
			removeSafetyFactorSet(safetyFactorSet);
		}
	}

	@Override
	public SafetyFactorSet getDefaultSafetyFactorSet() {
		return this.defaultSafetyFactorSet;
	}

	@Override
	public void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet) {
		// Compared by identity. The new default changes no result, so no source is given.
		if (this.defaultSafetyFactorSet != defaultSafetyFactorSet) {
			this.defaultSafetyFactorSet = defaultSafetyFactorSet;
			setAsModified(null, null);
		}
	}

	/* ====== Soil layers ====== */

	@Override
	public SoilLayer getSoilLayer(int index) {
		return this.soilLayers.get(index);
	}

	@Override
	public int getSoilLayerCount() {
		return this.soilLayers.size();
	}

	@Override
	public Sequence<SoilLayer> getSoilLayers() {
		return this.soilLayers.cloneSequence();
	}

	@Override
	public void addSoilLayer(SoilLayer soilLayer) {
		addSoilLayer(soilLayer, this.soilLayers.size());
	}

	@Override
	public void addSoilLayer(SoilLayer soilLayer, int index) {
		if (soilLayer == null) {
			throw new IllegalArgumentException("Soil layer must be not null");
		}
		this.soilLayers.add(index, soilLayer);
		setAsModified(this, null);
	}

	@Override
	public void removeSoilLayer(int index) {
		this.soilLayers.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removeSoilLayer(SoilLayer soilLayer) {
		// Polygons given this layer keep it until synchronizeSoilLayers hands them back to the
		// substratum.
		if (this.soilLayers.remove(soilLayer)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removeSoilLayers() {
		if (!this.soilLayers.isEmpty()) {
			this.soilLayers.clear();
			setAsModified(this, null);
		}
	}

	/**
	 * The polygons given a soil layer no longer in the project go back to the substratum, here and
	 * in every stage.
	 */
	@Override
	public void synchronizeSoilLayers() {
		// Does not mark the project modified. Stages release their own references in turn.
		releaseRemovedSoilLayers(this.affectedSoilLayers, this.soilLayers);
		for (Stage stage : this.stages) {
			stage.synchronizeSoilLayers();
		}
	}

	/**
	 * Gives the substratum (null) back to the polygons of the map whose soil layer is not in the
	 * list.
	 */
	static void releaseRemovedSoilLayers(Map<ReadOnlyPolygon, SoilLayer> affectedSoilLayers, Sequence<SoilLayer> soilLayers) {
		for (Map.Entry<ReadOnlyPolygon, SoilLayer> entry : affectedSoilLayers.entrySet()) {
			// Entries are kept, with a null value (the substratum), rather than removed. setValue
			// is not a structural change, so the iteration stays valid.
			if (entry.getValue() != null && !soilLayers.contains2(entry.getValue())) {
				entry.setValue(null);
			}
		}
	}

	/* ====== Walls ====== */

	@Override
	public Wall getWall(int index) {
		return this.walls.get(index);
	}

	@Override
	public int getWallCount() {
		return this.walls.size();
	}

	@Override
	public Sequence<Wall> getWalls() {
		return this.walls.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
		return this.walls;
	}

	@Override
	public void addWall(Wall wall) {
		addWall(wall, this.walls.size());
	}

	@Override
	public void addWall(Wall wall, int index) {
		if (wall == null) {
			throw new IllegalArgumentException("Wall must be not null");
		}
		this.walls.add(index, wall);
		setAsModified(this, null);
	}

	@Override
	public void removeWall(int index) {
		this.walls.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removeWall(Wall wall) {
		if (this.walls.remove(wall)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removeWalls() {
		if (!this.walls.isEmpty()) {
			this.walls.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public void synchronizeWalls() {
		// Only the stages are aligned. The project is not marked modified here.
		for (Stage stage : this.stages) {
			stage.synchronizeWalls();
		}
	}

	/* ====== Loads ====== */

	@Override
	public Load getLoad(int index) {
		return this.loads.get(index);
	}

	@Override
	public int getLoadCount() {
		return this.loads.size();
	}

	@Override
	public Sequence<Load> getLoads() {
		return this.loads.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
		return this.loads;
	}

	@Override
	public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass) {
		List2<L> list = new SmartList<>();
		for (Load load : this.loads) {
			// Keeps project order. The result is a new list, so changing it leaves the project
			// alone.
			if (loadClass.isInstance(load)) {
				list.add(loadClass.cast(load));
			}
		}
		return list;
	}

	@Override
	public int getLoadCount(Class<? extends ReadOnlyLoad> loadClass) {
		int count = 0;
		for (Load load : this.loads) {
			if (loadClass.isInstance(load)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void addLoad(Load load) {
		addLoad(load, this.loads.size());
	}

	@Override
	public void addLoad(Load load, int index) {
		if (load == null) {
			throw new IllegalArgumentException("Load must be not null");
		}
		this.loads.add(index, load);
		setAsModified(this, null);
	}

	@Override
	public void removeLoad(int index) {
		this.loads.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removeLoad(Load load) {
		if (this.loads.remove(load)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removeLoads() {
		if (!this.loads.isEmpty()) {
			this.loads.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public void removeLoads(Class<? extends Load> loadClass) {
		// The project is marked only when at least one load was removed.
		if (this.loads.removeIf(loadClass::isInstance)) {
			setAsModified(this, null);
		}
	}

	/**
	 * The loads as the calculation sees them: each real load, and each member of a family.
	 */
	@Override
	public Sequence<CompiledLoad> getCompiledLoads() {
		List2<CompiledLoad> compiledLoads = new SmartList<>();
		for (Load load : this.loads) {
			// A load that is both compiled and compound counts once, as a compiled load. A load
			// that is neither is left out.
			if (load instanceof CompiledLoad) {
				compiledLoads.add((CompiledLoad) load);
			} else if (load instanceof CompoundLoad) {
				// The members of a family follow each other in the family's own order, at the
				// family's place.
				for (CompiledLoad compiledLoad : (CompoundLoad<?>) load) {
					compiledLoads.add(compiledLoad);
				}
			}
		}
		return compiledLoads;
	}

	@Override
	public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
		List2<L> list = new SmartList<>();
		for (CompiledLoad compiledLoad : getCompiledLoads()) {
			if (loadClass.isInstance(compiledLoad)) {
				list.add(loadClass.cast(compiledLoad));
			}
		}
		return list;
	}

	@Override
	public int getCompiledLoadCount() {
		// The whole list is built to be counted, so every call costs a pass over the loads and
		// their families.
		return getCompiledLoads().size();
	}

	@Override
	public int getCompiledLoadCount(Class<? extends CompiledLoad> loadClass) {
		return getCompiledLoads(loadClass).size();
	}

	@Override
	public void synchronizeLoads() {
		for (Stage stage : this.stages) {
			stage.synchronizeLoads();
		}
	}

	/* ====== Reinforcements ====== */

	@Override
	public Reinforcement getReinforcement(int index) {
		return this.reinforcements.get(index);
	}

	@Override
	public int getReinforcementCount() {
		return this.reinforcements.size();
	}

	@Override
	public Sequence<Reinforcement> getReinforcements() {
		return this.reinforcements.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
		return this.reinforcements;
	}

	@Override
	public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> reinforcementClass) {
		List2<R> list = new SmartList<>();
		for (Reinforcement reinforcement : this.reinforcements) {
			if (reinforcementClass.isInstance(reinforcement)) {
				list.add(reinforcementClass.cast(reinforcement));
			}
		}
		return list;
	}

	@Override
	public int getReinforcementCount(Class<? extends ReadOnlyReinforcement> reinforcementClass) {
		int count = 0;
		for (Reinforcement reinforcement : this.reinforcements) {
			if (reinforcementClass.isInstance(reinforcement)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void addReinforcement(Reinforcement reinforcement) {
		addReinforcement(reinforcement, this.reinforcements.size());
	}

	@Override
	public void addReinforcement(Reinforcement reinforcement, int index) {
		if (reinforcement == null) {
			throw new IllegalArgumentException("Reinforcement must be not null");
		}
		this.reinforcements.add(index, reinforcement);
		setAsModified(this, null);
	}

	@Override
	public void removeReinforcement(int index) {
		this.reinforcements.remove(index);
		setAsModified(this, null);
	}

	@Override
	public void removeReinforcement(Reinforcement reinforcement) {
		if (this.reinforcements.remove(reinforcement)) {
			setAsModified(this, null);
		}
	}

	@Override
	public void removeReinforcements() {
		if (!this.reinforcements.isEmpty()) {
			this.reinforcements.clear();
			setAsModified(this, null);
		}
	}

	@Override
	public void removeReinforcements(Class<? extends Reinforcement> reinforcementClass) {
		// The project is marked only when at least one reinforcement was removed.
		if (this.reinforcements.removeIf(reinforcementClass::isInstance)) {
			setAsModified(this, null);
		}
	}

	/**
	 * The reinforcements as the calculation sees them: each real reinforcement, and each member of
	 * a family.
	 */
	@Override
	public Sequence<CompiledReinforcement> getCompiledReinforcements() {
		List2<CompiledReinforcement> compiledReinforcements = new SmartList<>();
		for (Reinforcement reinforcement : this.reinforcements) {
			// As for loads: a reinforcement that is both counts once, and one that is neither is
			// left out.
			if (reinforcement instanceof CompiledReinforcement) {
				compiledReinforcements.add((CompiledReinforcement) reinforcement);
			} else if (reinforcement instanceof CompoundReinforcement) {
				for (CompiledReinforcement compiledReinforcement : (CompoundReinforcement<?>) reinforcement) {
					compiledReinforcements.add(compiledReinforcement);
				}
			}
		}
		return compiledReinforcements;
	}

	@Override
	public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass) {
		List2<R> list = new SmartList<>();
		for (CompiledReinforcement compiledReinforcement : getCompiledReinforcements()) {
			if (reinforcementClass.isInstance(compiledReinforcement)) {
				list.add(reinforcementClass.cast(compiledReinforcement));
			}
		}
		return list;
	}

	@Override
	public int getCompiledReinforcementCount() {
		return getCompiledReinforcements().size();
	}

	@Override
	public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> reinforcementClass) {
		return getCompiledReinforcements(reinforcementClass).size();
	}

	@Override
	public void synchronizeReinforcements() {
		for (Stage stage : this.stages) {
			stage.synchronizeReinforcements();
		}
	}

	@Override
	public void synchronizeShear() {
		for (Stage stage : this.stages) {
			stage.synchronizeShear();
		}
	}

	/* ====== Stages ====== */

	@Override
	public Stage getStage(int index) {
		return this.stages.get(index);
	}

	@Override
	public int getStageCount() {
		return this.stages.size();
	}

	@Override
	public Sequence<Stage> getStages() {
		return this.stages.cloneSequence();
	}

	@Override
	public void addStage(Stage stage) {
		addStage(stage, this.stages.size());
	}

	@Override
	public void addStage(Stage stage, int index) {
		if (stage == null) {
			throw new IllegalArgumentException("Stage must be not null");
		}
		this.stages.add(index, stage);
		// A new stage holds no result yet, so no source is given.
		setAsModified(null, null);
	}

	@Override
	public void switchStages(Stage stage1, Stage stage2) {
		// The project is marked only when the two stages were actually swapped.
		if (StandardStage.switchElements(this.stages, stage1, stage2, "Both stages must belong to this project")) {
			setAsModified(null, null);
		}
	}

	@Override
	public void removeStage(int index) {
		removeStage(this.stages.get(index));
	}

	/**
	 * A removed current stage leaves the project without a current stage.
	 */
	@Override
	public void removeStage(Stage stage) {
		if (this.stages.remove(stage)) {
			// Compared by identity. Other stages stay as they are.
			if (this.currentStage == stage) {
				this.currentStage = null;
			}
			setAsModified(null, null);
		}
	}

	@Override
	public void removeStages() {
		if (!this.stages.isEmpty()) {
			this.stages.clear();
			this.currentStage = null;
			setAsModified(null, null);
		}
	}

	@Override
	public Stage getCurrentStage() {
		return this.currentStage;
	}

	@Override
	public void setCurrentStage(Stage currentStage) {
		// Not a modification: the choice is saved with the project, but making it leaves the
		// project unmarked. Membership in the stage list is not checked.
		this.currentStage = currentStage;
	}

	/* ====== Comments ====== */

	@Override
	public Comment getComment(int index) {
		return this.comments.get(index);
	}

	@Override
	public int getCommentCount() {
		return this.comments.size();
	}

	@Override
	public Sequence<Comment> getComments() {
		return this.comments.cloneSequence();
	}

	@Override
	public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
		return this.comments;
	}

	@Override
	public void addComment(Comment newComment) {
		addComment(newComment, this.comments.size());
	}

	@Override
	public void addComment(Comment newComment, int newIndex) {
		if (newComment == null) {
			throw new IllegalArgumentException("Comment must be not null");
		}
		this.comments.add(newIndex, newComment);
		// Comments take no part in any calculation, so no result is cleared.
		setAsModified(null, null);
	}

	@Override
	public void removeComment(int index) {
		this.comments.remove(index);
		setAsModified(null, null);
	}

	@Override
	public void removeComment(Comment comment) {
		if (this.comments.remove(comment)) {
			setAsModified(null, null);
		}
	}

	@Override
	public void removeComments() {
		if (!this.comments.isEmpty()) {
			this.comments.clear();
			setAsModified(null, null);
		}
	}

	/**
	 * Comments of the project are placed from the origin.
	 */
	@Override
	public Point2D getAnchorForComments() {
		return new Point2D.Double(0, 0);
	}

	/* ====== Painting ====== */

	/**
	 * The bounds of the points, the x range and the background; without any of them, the x range
	 * (or -10..10) by -10..10.
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		GraphicalBounds bounds = new DefaultGraphicalBounds(true);
		for (Point point : this.points) {
			// Each point is added as a line of zero length, so the bounds grow to contain it.
			bounds.setAsUnionWithLine(point.getPoint2D(), point.getPoint2D());
		}
		// With points, the x range is stretched over the current y extent. Example: points at x
		// 2..8 and y -5..3, with xMin 0 and xMax 10, give 0..10 by -5..3. A background alone does
		// not bring in the x range.
		if (!this.points.isEmpty() && this.xMin < this.xMax) {
			bounds.setAsUnionWithLine(new Point2D.Double(this.xMin, bounds.getYMin()), new Point2D.Double(this.xMax, bounds.getYMax()));
		}
		if (this.background != null) {
			bounds.setAsUnionWith(this.background.getGraphicalBounds(paintInfo));
		}
		// Nothing drawn yet: the extent the drawing shows for an empty geometry (its scroll bars
		// use the same), so that the view can be fitted.
		if (bounds.isNullBounds()) {
			// An empty geometry shows the x range when it is valid, or -10..10 otherwise, by
			// -10..10 in y.
			return this.xMin < this.xMax ? new DefaultGraphicalBounds(this.xMin, this.xMax, -10, 10) : new DefaultGraphicalBounds(-10, 10, -10, 10);
		}
		return bounds;
	}

	/**
	 * The project as a whole is not selected by a click.
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return new NullSelectionBounds();
	}

	@Override
	public String getPaintName() {
		return getClassName() + " " + this.calculationTitle;
	}

	/**
	 * Isovalues belong to the stages and situations, not to the project.
	 */
	@Override
	public boolean isCompatibleWithIsovalue() {
		return false;
	}

	/* ====== Controls and variability ====== */

	/**
	 * Adds the controls of the project itself; those of its objects, stages and situations are
	 * gathered by their own nodes.
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Every control is added whether or not it applies. Each control decides for itself when
		// it fires.
		controlSet.addControl(new ProjectEmptyBusinessNumberWarning(this));
		controlSet.addControl(new ProjectEmptyCalculationTitleWarning(this));
		controlSet.addControl(new ProjectXMaxInferiorToXMinError(this));
		controlSet.addControl(new ProjectNullWaterVolumicWeightWarning(this));
		controlSet.addControl(new ProjectNoSafetyFactorSetDefinedError(this));
		controlSet.addControl(new ProjectEurocodeGammaS3Warning(this));
		controlSet.addControl(new ProjectEurocode2020GammaS3Warning(this));
		controlSet.addControl(new ProjectYieldDesignNotAvailableInLtModeError(this));
		return controlSet;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		return new SmartList<AvailableParameter>()
				.add2(new AvailableParameter(this, ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
	}

	/**
	 * The parameters of the project, then of its soil layers, loads and reinforcements.
	 */
	@Override
	public Sequence<AvailableParameter> getAllAvailableParameters() {
		List2<AvailableParameter> availableParameters = new SmartList<>();
		availableParameters.addAll(getAvailableParameters());
		// Soil layers come from the list as they are. Loads and reinforcements come through their
		// compiled forms, so each family member brings its own parameters.
		for (SoilLayer soilLayer : this.soilLayers) {
			if (soilLayer instanceof VariabilityProviderPrototype) {
				availableParameters.addAll(((VariabilityProviderPrototype) soilLayer).getAvailableParameters());
			}
		}
		for (CompiledLoad compiledLoad : getCompiledLoads()) {
			if (compiledLoad instanceof VariabilityProviderPrototype) {
				availableParameters.addAll(((VariabilityProviderPrototype) compiledLoad).getAvailableParameters());
			}
		}
		for (CompiledReinforcement compiledReinforcement : getCompiledReinforcements()) {
			if (compiledReinforcement instanceof VariabilityProviderPrototype) {
				availableParameters.addAll(((VariabilityProviderPrototype) compiledReinforcement).getAvailableParameters());
			}
		}
		return availableParameters;
	}

	@Override
	public void storeToXML(SmartElement element) {
		// Only the provider type is stored. StandardProjectRestorator gives back the project
		// registered under "project" by the importer.
		element.setAttribute2(VariabilityProviderPrototype.PROVIDER_TYPE, getClass().getSimpleName());
	}

	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("project_icon.png");
	}

	/* ====== Settings ====== */

	@Override
	public StabilityCalculationType getStabilityCalculationType() {
		return this.stabilityCalculationType;
	}

	@Override
	public void setStabilityCalculationType(StabilityCalculationType stabilityCalculationType) {
		if (this.stabilityCalculationType != stabilityCalculationType) {
			this.stabilityCalculationType = stabilityCalculationType;
			setAsModified(this, null);
		}
	}

	@Override
	public String getBusinessNumber() {
		return this.businessNumber;
	}

	@Override
	public void setBusinessNumber(String businessNumber) {
		if (!this.businessNumber.equals(businessNumber)) {
			// Null is stored as the empty string, as it is for the title, location and comments
			// below.
			this.businessNumber = businessNumber == null ? "" : businessNumber;
			setAsModified(null, null);
		}
	}

	@Override
	public String getCalculationTitle() {
		return this.calculationTitle;
	}

	@Override
	public void setCalculationTitle(String calculationTitle) {
		if (!this.calculationTitle.equals(calculationTitle)) {
			this.calculationTitle = calculationTitle == null ? "" : calculationTitle;
			setAsModified(null, null);
		}
	}

	@Override
	public String getLocation() {
		return this.location;
	}

	@Override
	public void setLocation(String location) {
		if (!this.location.equals(location)) {
			this.location = location == null ? "" : location;
			setAsModified(null, null);
		}
	}

	@Override
	public String getUserComments() {
		return this.userComments;
	}

	@Override
	public void setUserComments(String userComments) {
		if (!this.userComments.equals(userComments)) {
			this.userComments = userComments == null ? "" : userComments;
			setAsModified(null, null);
		}
	}

	@Override
	public double getXMin() {
		return this.xMin;
	}

	@Override
	public void setXMin(double xMin) {
		if (this.xMin != xMin) {
			this.xMin = xMin;
			// The x range bounds the geometry, so every result is cleared.
			setAsModified(this, null);
		}
	}

	@Override
	public double getXMax() {
		return this.xMax;
	}

	@Override
	public void setXMax(double xMax) {
		if (this.xMax != xMax) {
			this.xMax = xMax;
			setAsModified(this, null);
		}
	}

	@Override
	public UnitSystem getUnitSystem() {
		return this.unitSystem;
	}

	@Override
	public void setUnitSystem(UnitSystem unitSystem) {
		if (unitSystem == null) {
			// Unlike most settings here, null is refused.
			throw new IllegalArgumentException("Unit system must be not null");
		}
		if (this.unitSystem != unitSystem) {
			this.unitSystem = unitSystem;
			setAsModified(this, null);
		}
	}

	@Override
	public double getWaterVolumicWeight() {
		return this.waterVolumicWeight;
	}

	@Override
	public void setWaterVolumicWeight(double waterVolumicWeight) {
		if (this.waterVolumicWeight != waterVolumicWeight) {
			this.waterVolumicWeight = waterVolumicWeight;
			setAsModified(this, null);
		}
	}

	@Override
	public CalculationMethod getDefaultCalculationMethod() {
		return this.defaultCalculationMethod;
	}

	/**
	 * The default method is the one new situations take; no result depends on it.
	 */
	@Override
	public void setDefaultCalculationMethod(CalculationMethod defaultCalculationMethod) {
		if (this.defaultCalculationMethod != defaultCalculationMethod) {
			this.defaultCalculationMethod = defaultCalculationMethod;
			setAsModified(null, null);
		}
	}

	@Override
	public TgAlphaExponent getDefaultTgAlphaExponent() {
		return this.defaultTgAlphaExponent;
	}

	@Override
	public void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent) {
		if (this.defaultTgAlphaExponent != defaultTgAlphaExponent) {
			this.defaultTgAlphaExponent = defaultTgAlphaExponent;
			setAsModified(null, null);
		}
	}

	@Override
	public Background getBackground() {
		return this.background;
	}

	@Override
	public void setBackground(Background background) {
		if (this.background != background) {
			this.background = background;
			setAsModified(null, null);
		}
	}

	@Override
	public PaintMode getPaintMode() {
		return this.paintMode;
	}

	@Override
	public void setPaintMode(PaintMode paintMode) {
		if (this.paintMode != paintMode) {
			this.paintMode = paintMode;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isGridEnabled() {
		return this.gridEnabled;
	}

	@Override
	public void setGridEnabled(boolean gridEnabled) {
		if (this.gridEnabled != gridEnabled) {
			this.gridEnabled = gridEnabled;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isGridAutoSize() {
		return this.gridAutoSize;
	}

	@Override
	public void setGridAutoSize(boolean gridAutoSize) {
		if (this.gridAutoSize != gridAutoSize) {
			this.gridAutoSize = gridAutoSize;
			setAsModified(null, null);
		}
	}

	@Override
	public double getGridSize() {
		return this.gridSize;
	}

	@Override
	public void setGridSize(double gridSize) {
		if (this.gridSize != gridSize) {
			this.gridSize = gridSize;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isRulesEnabled() {
		return this.rulesEnabled;
	}

	@Override
	public void setRulesEnabled(boolean rulesEnabled) {
		if (this.rulesEnabled != rulesEnabled) {
			this.rulesEnabled = rulesEnabled;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isSnapToGrid() {
		return this.snapToGrid;
	}

	@Override
	public void setSnapToGrid(boolean snapToGrid) {
		if (this.snapToGrid != snapToGrid) {
			this.snapToGrid = snapToGrid;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isSnapToGeometry() {
		return this.snapToGeometry;
	}

	@Override
	public void setSnapToGeometry(boolean snapToGeometry) {
		if (this.snapToGeometry != snapToGeometry) {
			this.snapToGeometry = snapToGeometry;
			setAsModified(null, null);
		}
	}

	@Override
	public int getSnapToGridStep() {
		return this.snapToGridStep;
	}

	@Override
	public void setSnapToGridStep(int snapToGridStep) {
		if (this.snapToGridStep != snapToGridStep) {
			this.snapToGridStep = snapToGridStep;
			setAsModified(null, null);
		}
	}

	@Override
	public int getSnapToGeometryStep() {
		return this.snapToGeometryStep;
	}

	@Override
	public void setSnapToGeometryStep(int snapToGeometryStep) {
		if (this.snapToGeometryStep != snapToGeometryStep) {
			this.snapToGeometryStep = snapToGeometryStep;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean getShowPointNames() {
		return this.showPointNames;
	}

	@Override
	public void setShowPointNames(boolean showPointNames) {
		if (this.showPointNames != showPointNames) {
			this.showPointNames = showPointNames;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean getShowSegmentNames() {
		return this.showSegmentNames;
	}

	@Override
	public void setShowSegmentNames(boolean showSegmentNames) {
		if (this.showSegmentNames != showSegmentNames) {
			this.showSegmentNames = showSegmentNames;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean getShowPolygonNames() {
		return this.showPolygonNames;
	}

	@Override
	public void setShowPolygonNames(boolean showPolygonNames) {
		if (this.showPolygonNames != showPolygonNames) {
			this.showPolygonNames = showPolygonNames;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean getShowLoadNames() {
		return this.showLoadNames;
	}

	@Override
	public void setShowLoadNames(boolean showLoadNames) {
		if (this.showLoadNames != showLoadNames) {
			this.showLoadNames = showLoadNames;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean getShowReinforcementNames() {
		return this.showReinforcementNames;
	}

	@Override
	public void setShowReinforcementNames(boolean showReinforcementNames) {
		if (this.showReinforcementNames != showReinforcementNames) {
			this.showReinforcementNames = showReinforcementNames;
			setAsModified(null, null);
		}
	}

	@Override
	public int getDistributedLoadPixelLength() {
		return this.distributedLoadPixelLength;
	}

	@Override
	public void setDistributedLoadPixelLength(int distributedLoadPixelLength) {
		if (this.distributedLoadPixelLength != distributedLoadPixelLength) {
			this.distributedLoadPixelLength = distributedLoadPixelLength;
			setAsModified(null, null);
		}
	}

	@Override
	public int getLinearLoadPixelLength() {
		return this.linearLoadPixelLength;
	}

	@Override
	public void setLinearLoadPixelLength(int linearLoadPixelLength) {
		if (this.linearLoadPixelLength != linearLoadPixelLength) {
			this.linearLoadPixelLength = linearLoadPixelLength;
			setAsModified(null, null);
		}
	}

	@Override
	public ScaleChoiceType getScaleChoiceType() {
		return this.scaleChoiceType;
	}

	@Override
	public void setScaleChoiceType(ScaleChoiceType scaleChoiceType) {
		if (this.scaleChoiceType != scaleChoiceType) {
			this.scaleChoiceType = scaleChoiceType;
			setAsModified(null, null);
		}
	}

	@Override
	public Sequence<KutchScale> getSelectedKutchScales() {
		return this.selectedKutchScales.cloneSequence();
	}

	@Override
	public void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales) {
		this.selectedKutchScales.clear();
		this.selectedKutchScales.addAll(selectedKutchScales);
		// Always marks the project, even when the selection is unchanged. The stored list is
		// refilled in place.
		setAsModified(null, null);
	}

	@Override
	public double getManualScale() {
		return this.manualScale;
	}

	@Override
	public void setManualScale(double manualScale) {
		if (this.manualScale != manualScale) {
			this.manualScale = manualScale;
			setAsModified(null, null);
		}
	}

	/* The Eurocode values are the defaults the nail and anchor wizards start from. */

	@Override
	public NailSteelType getEurocodeNailSteelType() {
		return this.eurocodeNailSteelType;
	}

	@Override
	public void setEurocodeNailSteelType(NailSteelType steelType) {
		if (this.eurocodeNailSteelType != steelType) {
			this.eurocodeNailSteelType = steelType;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeNailFY() {
		return this.eurocodeNailFY;
	}

	@Override
	public void setEurocodeNailFY(int value) {
		if (this.eurocodeNailFY != value) {
			this.eurocodeNailFY = value;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeNailFR() {
		return this.eurocodeNailFR;
	}

	@Override
	public void setEurocodeNailFR(int value) {
		if (this.eurocodeNailFR != value) {
			this.eurocodeNailFR = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeNailS0() {
		return this.eurocodeNailS0;
	}

	@Override
	public void setEurocodeNailS0(double value) {
		if (this.eurocodeNailS0 != value) {
			this.eurocodeNailS0 = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeNailP0() {
		return this.eurocodeNailP0;
	}

	@Override
	public void setEurocodeNailP0(double value) {
		if (this.eurocodeNailP0 != value) {
			this.eurocodeNailP0 = value;
			setAsModified(null, null);
		}
	}

	@Override
	public NailCorrosivity getEurocodeNailCorrosivity() {
		return this.eurocodeNailCorrosivity;
	}

	@Override
	public void setEurocodeNailCorrosivity(NailCorrosivity value) {
		if (this.eurocodeNailCorrosivity != value) {
			this.eurocodeNailCorrosivity = value;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeNailT() {
		return this.eurocodeNailT;
	}

	@Override
	public void setEurocodeNailT(int value) {
		if (this.eurocodeNailT != value) {
			this.eurocodeNailT = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeNailAS() {
		return this.eurocodeNailAS;
	}

	@Override
	public void setEurocodeNailAS(double value) {
		if (this.eurocodeNailAS != value) {
			this.eurocodeNailAS = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeNailAG() {
		return this.eurocodeNailAG;
	}

	@Override
	public void setEurocodeNailAG(double value) {
		if (this.eurocodeNailAG != value) {
			this.eurocodeNailAG = value;
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isEurocodeNailBendingEffectEnabled() {
		return this.eurocodeNailBendingEffectEnabled;
	}

	@Override
	public void setEurocodeNailBendingEffectEnabled(boolean bendingEffectConsidered) {
		if (this.eurocodeNailBendingEffectEnabled != bendingEffectConsidered) {
			this.eurocodeNailBendingEffectEnabled = bendingEffectConsidered;
			setAsModified(null, null);
		}
	}

	@Override
	public AnchorType getEurocodeAnchorType() {
		return this.eurocodeAnchorType;
	}

	@Override
	public void setEurocodeAnchorType(AnchorType anchorType) {
		if (this.eurocodeAnchorType != anchorType) {
			this.eurocodeAnchorType = anchorType;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeAnchorFY() {
		return this.eurocodeAnchorFY;
	}

	@Override
	public void setEurocodeAnchorFY(int value) {
		if (this.eurocodeAnchorFY != value) {
			this.eurocodeAnchorFY = value;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeAnchorFU() {
		return this.eurocodeAnchorFU;
	}

	@Override
	public void setEurocodeAnchorFU(int value) {
		if (this.eurocodeAnchorFU != value) {
			this.eurocodeAnchorFU = value;
			setAsModified(null, null);
		}
	}

	@Override
	public int getEurocodeAnchorFP() {
		return this.eurocodeAnchorFP;
	}

	@Override
	public void setEurocodeAnchorFP(int value) {
		if (this.eurocodeAnchorFP != value) {
			this.eurocodeAnchorFP = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeAnchorAG() {
		return this.eurocodeAnchorAG;
	}

	@Override
	public void setEurocodeAnchorAG(double value) {
		if (this.eurocodeAnchorAG != value) {
			this.eurocodeAnchorAG = value;
			setAsModified(null, null);
		}
	}

	@Override
	public double getEurocodeAnchorAS() {
		return this.eurocodeAnchorAS;
	}

	@Override
	public void setEurocodeAnchorAS(double value) {
		if (this.eurocodeAnchorAS != value) {
			this.eurocodeAnchorAS = value;
			setAsModified(null, null);
		}
	}

	/* Calculation parameters: a change makes every result stale. */

	@Override
	public boolean getUseNewKernel() {
		return this.useNewKernel;
	}

	@Override
	public void setUseNewKernel(boolean useNewKernel) {
		if (this.useNewKernel != useNewKernel) {
			this.useNewKernel = useNewKernel;
			// The project is the source, so the results of every stage and situation are cleared.
			setAsModified(this, null);
		}
	}

	@Override
	public int getSpimpr() {
		return this.spimpr;
	}

	@Override
	public void setSpimpr(int spimpr) {
		if (this.spimpr != spimpr) {
			this.spimpr = spimpr;
			setAsModified(this, null);
		}
	}

	@Override
	public int getNcmax() {
		return this.ncmax;
	}

	@Override
	public void setNcmax(int ncmax) {
		if (this.ncmax != ncmax) {
			this.ncmax = ncmax;
			setAsModified(this, null);
		}
	}

	@Override
	public int getNexter() {
		return this.nexter;
	}

	@Override
	public void setNexter(int nexter) {
		if (this.nexter != nexter) {
			this.nexter = nexter;
			setAsModified(this, null);
		}
	}

	@Override
	public double getNailSubdivisionStep() {
		return this.nailSubdivisionStep;
	}

	@Override
	public void setNailSubdivisionStep(double nailSubdivisionStep) {
		if (this.nailSubdivisionStep != nailSubdivisionStep) {
			this.nailSubdivisionStep = nailSubdivisionStep;
			setAsModified(this, null);
		}
	}

	@Override
	public double getStripSubdivisionStep() {
		return this.stripSubdivisionStep;
	}

	@Override
	public void setStripSubdivisionStep(double stripSubdivisionStep) {
		if (this.stripSubdivisionStep != stripSubdivisionStep) {
			this.stripSubdivisionStep = stripSubdivisionStep;
			setAsModified(this, null);
		}
	}

	@Override
	public double getSecurityCoefficientTolerance() {
		return this.securityCoefficientTolerance;
	}

	@Override
	public void setSecurityCoefficientTolerance(double securityCoefficientTolerance) {
		if (this.securityCoefficientTolerance != securityCoefficientTolerance) {
			this.securityCoefficientTolerance = securityCoefficientTolerance;
			setAsModified(this, null);
		}
	}

	@Override
	public int getTalydMaximalIterationCount() {
		return this.talydMaximalIterationCount;
	}

	@Override
	public void setTalydMaximalIterationCount(int talydMaximalIterationCount) {
		if (this.talydMaximalIterationCount != talydMaximalIterationCount) {
			this.talydMaximalIterationCount = talydMaximalIterationCount;
			setAsModified(this, null);
		}
	}

	@Override
	public int getLastTotalExecutionTime() {
		return this.lastTotalExecutionTime;
	}

	/**
	 * A record of the last calculation, not a parameter of it.
	 */
	@Override
	public void setLastTotalExecutionTime(int lastTotalExecutionTime) {
		this.lastTotalExecutionTime = lastTotalExecutionTime;
	}

	@Override
	public int getDiscretization() {
		return this.discretization;
	}

	@Override
	public void setDiscretization(int discretization) {
		if (this.discretization != discretization) {
			this.discretization = discretization;
			setAsModified(this, null);
		}
	}

	@Override
	public double getInternalStabilitySecurityCoefficientLowerBound() {
		return this.internalStabilitySecurityCoefficientLowerBound;
	}

	@Override
	public void setInternalStabilitySecurityCoefficientLowerBound(double internalStabilitySecurityCoefficientLowerBound) {
		if (this.internalStabilitySecurityCoefficientLowerBound != internalStabilitySecurityCoefficientLowerBound) {
			this.internalStabilitySecurityCoefficientLowerBound = internalStabilitySecurityCoefficientLowerBound;
			// These bounds mark the project without clearing any result, since the source is null.
			setAsModified(null, null);
		}
	}

	@Override
	public double getInternalStabilitySecurityCoefficientUpperBound() {
		return this.internalStabilitySecurityCoefficientUpperBound;
	}

	@Override
	public void setInternalStabilitySecurityCoefficientUpperBound(double internalStabilitySecurityCoefficientUpperBound) {
		if (this.internalStabilitySecurityCoefficientUpperBound != internalStabilitySecurityCoefficientUpperBound) {
			this.internalStabilitySecurityCoefficientUpperBound = internalStabilitySecurityCoefficientUpperBound;
			// As for the lower bound, no result is cleared.
			setAsModified(null, null);
		}
	}

	@Override
	public boolean isLoadSeismicAcceleration() {
		return this.loadSeismicAcceleration;
	}

	@Override
	public void setLoadSeismicAcceleration(boolean loadSeismicAcceleration) {
		if (this.loadSeismicAcceleration != loadSeismicAcceleration) {
			this.loadSeismicAcceleration = loadSeismicAcceleration;
			setAsModified(this, null);
		}
	}

	@Override
	public QsCalculationMethod getQsCalculationMethod() {
		return this.qsCalculationMethod;
	}

	@Override
	public void setQsCalculationMethod(QsCalculationMethod qsCalculationMethod) {
		if (this.qsCalculationMethod != qsCalculationMethod) {
			this.qsCalculationMethod = qsCalculationMethod;
			setAsModified(this, null);
		}
	}

	@Override
	public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm() {
		return this.intervalDivisionAlgorithm;
	}

	@Override
	public void setIntervalDivisionAlgorithm(IntervalDivisionAlgorithm intervalDivisionAlgorithm) {
		if (this.intervalDivisionAlgorithm != intervalDivisionAlgorithm) {
			this.intervalDivisionAlgorithm = intervalDivisionAlgorithm;
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isEarthPressureCohesion() {
		return this.earthPressureCohesion;
	}

	@Override
	public void setEarthPressureCohesion(boolean earthPressureCohesion) {
		if (this.earthPressureCohesion != earthPressureCohesion) {
			this.earthPressureCohesion = earthPressureCohesion;
			setAsModified(this, null);
		}
	}

	@Override
	public boolean isVerticalSlopeInclinated() {
		return this.verticalSlopeInclinated;
	}

	@Override
	public void setVerticalSlopeInclinated(boolean verticalSlopeInclinated) {
		if (this.verticalSlopeInclinated != verticalSlopeInclinated) {
			this.verticalSlopeInclinated = verticalSlopeInclinated;
			setAsModified(this, null);
		}
	}

	/* ====== XML ====== */

	/**
	 * Writes the whole project: its settings as attributes, then its points, segments, polygons,
	 * soil layers with the polygons they are given to, safety factor sets, walls, load and
	 * reinforcement groups, loads, reinforcements, background, comments, history and stages, each
	 * object by its own exportToXML. Objects refer to each other by their index in the project
	 * lists, and groups by their serial.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("serial", this.serial);
		element.setAttribute2("creationDate", this.creationDate.getTime());
		element.setAttribute2("exampleFile", this.exampleFile);
		element.setAttribute2("lastSerial", this.lastSerial);
		element.setAttribute2("stabilityCalculationType", this.stabilityCalculationType);
		element.setAttribute2("businessNumber", this.businessNumber);
		element.setAttribute2("calculationTitle", this.calculationTitle);
		element.setAttribute2("location", this.location);
		element.setAttribute2("userComments", this.userComments);
		element.setAttribute2("xMin", this.xMin);
		element.setAttribute2("xMax", this.xMax);
		element.setAttribute2("unitSystem", this.unitSystem);
		element.setAttribute2("waterVolumicWeight", this.waterVolumicWeight);
		element.setAttribute2("defaultCalculationMethod", this.defaultCalculationMethod);
		element.setAttribute2("defaultTgAlphaExponent", this.defaultTgAlphaExponent);
		element.setAttribute2("paintMode", this.paintMode);
		element.setAttribute2("gridEnabled", this.gridEnabled);
		element.setAttribute2("gridAutoSize", this.gridAutoSize);
		element.setAttribute2("gridSize", this.gridSize);
		element.setAttribute2("rulesEnabled", this.rulesEnabled);
		element.setAttribute2("snapToGrid", this.snapToGrid);
		element.setAttribute2("snapToGeometry", this.snapToGeometry);
		element.setAttribute2("snapToGridStep", this.snapToGridStep);
		element.setAttribute2("snapToGeometryStep", this.snapToGeometryStep);
		element.setAttribute2("showPointNames", this.showPointNames);
		element.setAttribute2("showSegmentNames", this.showSegmentNames);
		element.setAttribute2("showPolygonNames", this.showPolygonNames);
		element.setAttribute2("showLoadNames", this.showLoadNames);
		element.setAttribute2("showReinforcementNames", this.showReinforcementNames);
		element.setAttribute2("distributedLoadPixelLength", this.distributedLoadPixelLength);
		element.setAttribute2("linearLoadPixelLength", this.linearLoadPixelLength);
		element.setAttribute2("scaleChoiceType", this.scaleChoiceType);
		StringBuilder kutches = new StringBuilder();
		for (KutchScale kutchScale : this.selectedKutchScales) {
			// Enum names joined with commas, such as "NAME1,NAME2". An empty selection writes "".
			if (kutches.length() > 0) {
				kutches.append(',');
			}
			kutches.append(kutchScale.name());
		}
		element.setAttribute2("kutches", kutches.toString());
		element.setAttribute2("manualScale", this.manualScale);
		element.setAttribute2("eurocodeNailSteelType", this.eurocodeNailSteelType);
		element.setAttribute2("eurocodeNailFY", this.eurocodeNailFY);
		element.setAttribute2("eurocodeNailFR", this.eurocodeNailFR);
		element.setAttribute2("eurocodeNailS0", this.eurocodeNailS0);
		element.setAttribute2("eurocodeNailP0", this.eurocodeNailP0);
		element.setAttribute2("eurocodeNailCorrosivity", this.eurocodeNailCorrosivity);
		element.setAttribute2("eurocodeNailT", this.eurocodeNailT);
		element.setAttribute2("eurocodeNailAS", this.eurocodeNailAS);
		element.setAttribute2("eurocodeNailAG", this.eurocodeNailAG);
		element.setAttribute2("eurocodeNailBendingEffectEnabled", this.eurocodeNailBendingEffectEnabled);
		element.setAttribute2("eurocodeAnchorType", this.eurocodeAnchorType);
		element.setAttribute2("eurocodeAnchorFY", this.eurocodeAnchorFY);
		element.setAttribute2("eurocodeAnchorFU", this.eurocodeAnchorFU);
		element.setAttribute2("eurocodeAnchorFP", this.eurocodeAnchorFP);
		element.setAttribute2("eurocodeAnchorAG", this.eurocodeAnchorAG);
		element.setAttribute2("eurocodeAnchorAS", this.eurocodeAnchorAS);
		element.setAttribute2("useNewKernel", this.useNewKernel);
		element.setAttribute2("spimpr", this.spimpr);
		element.setAttribute2("ncmax", this.ncmax);
		element.setAttribute2("nexter", this.nexter);
		element.setAttribute2("nailSubdivisionStep", this.nailSubdivisionStep);
		element.setAttribute2("stripSubdivisionStep", this.stripSubdivisionStep);
		element.setAttribute2("securityCoefficientTolerance", this.securityCoefficientTolerance);
		element.setAttribute2("talydMaximalIterationCount", this.talydMaximalIterationCount);
		element.setAttribute2("lastTotalExecutionTime", this.lastTotalExecutionTime);
		element.setAttribute2("discretization", this.discretization);
		element.setAttribute2("internalStabilitySecurityCoefficientLowerBound", this.internalStabilitySecurityCoefficientLowerBound);
		element.setAttribute2("internalStabilitySecurityCoefficientUpperBound", this.internalStabilitySecurityCoefficientUpperBound);
		element.setAttribute2("loadSeismicAcceleration", this.loadSeismicAcceleration);
		element.setAttribute2("qsCalculationMethod", this.qsCalculationMethod);
		element.setAttribute2("intervalDivisionAlgorithm", this.intervalDivisionAlgorithm);
		element.setAttribute2("earthPressureCohesion", this.earthPressureCohesion);
		element.setAttribute2("verticalSlopeInclinated", this.verticalSlopeInclinated);
		// The importer reads a negative or out-of-range index as no default set.
		element.setAttribute2("defaultSafetyFactorSet", this.safetyFactorSets.indexOf2(this.defaultSafetyFactorSet));
		// Read back the same way: a negative or out-of-range index leaves no current stage.
		element.setAttribute2("currentStage", this.stages.indexOf2(this.currentStage));

		for (Point point : this.points) {
			element.addContent2(point, "point");
		}
		for (Segment segment : this.segments) {
			element.addContent2(segment, "segment");
		}
		for (Polygon polygon : this.polygons) {
			element.addContent2(polygon, "polygon");
		}
		for (SoilLayer soilLayer : this.soilLayers) {
			element.addContent2(soilLayer, "soilLayer");
		}
		// Only the polygons given a soil layer are written; the others are in the substratum.
		for (int i = 0; i < this.polygons.size(); i++) {
			SoilLayer soilLayer = this.affectedSoilLayers.get(this.polygons.get(i));
			if (soilLayer != null && this.soilLayers.contains2(soilLayer)) {
				SmartElement affectationElement = new DefaultSmartElement("affectation");
				affectationElement.setAttribute2("polygon", i);
				affectationElement.setAttribute2("soilLayer", this.soilLayers.indexOf2(soilLayer));
				element.addContent2(affectationElement);
			}
		}
		for (SafetyFactorSet safetyFactorSet : this.safetyFactorSets) {
			element.addContent2(safetyFactorSet, "safetyFactorSet");
		}
		for (Wall wall : this.walls) {
			element.addContent2(wall, "wall");
		}
		// Groups are held by the loads and reinforcements, which refer to them by serial; they are
		// written once each, before them.
		List2<LoadGroup> loadGroups = new SmartList<>();
		for (Load load : this.loads) {
			for (LoadGroup loadGroup : load.getGroups()) {
				if (loadGroup != null && !loadGroups.contains2(loadGroup)) {
					loadGroups.add(loadGroup);
				}
			}
		}
		for (LoadGroup loadGroup : loadGroups) {
			element.addContent2(loadGroup, "loadGroup");
		}
		List2<ReinforcementGroup> reinforcementGroups = new SmartList<>();
		for (Reinforcement reinforcement : this.reinforcements) {
			for (ReinforcementGroup reinforcementGroup : reinforcement.getGroups()) {
				if (reinforcementGroup != null && !reinforcementGroups.contains2(reinforcementGroup)) {
					reinforcementGroups.add(reinforcementGroup);
				}
			}
		}
		for (ReinforcementGroup reinforcementGroup : reinforcementGroups) {
			element.addContent2(reinforcementGroup, "reinforcementGroup");
		}
		for (Load load : this.loads) {
			element.addContent2(load, "load");
		}
		for (Reinforcement reinforcement : this.reinforcements) {
			element.addContent2(reinforcement, "reinforcement");
		}
		if (this.background != null) {
			element.addContent2(this.background, "background");
		}
		for (Comment comment : this.comments) {
			element.addContent2(comment, "comment");
		}
		SmartElement historyElement = new DefaultSmartElement(ProjectUtils.HISTORY_NAME);
		for (DuplicateMap<String, Object> historyEvent : this.historyEvents) {
			SmartElement eventElement = new DefaultSmartElement(ProjectUtils.HISTORY_EVENT_NAME);
			for (Map.Entry<String, Object> entry : historyEvent.entryList()) {
				// Each entry becomes an attribute. On import every value comes back as a string,
				// whatever its type was here.
				eventElement.setAttribute2(entry.getKey(), entry.getValue());
			}
			historyElement.addContent2(eventElement);
		}
		element.addContent2(historyElement);
		// Stages come last: they refer to project objects by index, and the importer reads them
		// once those lists are complete.
		for (Stage stage : this.stages) {
			element.addContent2(stage, "stage");
		}
		return element;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Reads a project written by {@link StandardProject#exportToXML(String)}. The project is put
	 * under "project" in the reference container, and each group under its serial, before the
	 * objects that need them are read. The project read has no file and is not modified.
	 */
	public static class StandardProjectImporter implements XMLImporter<StandardProject> {

		@Override
		public StandardProject importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The file's serial is kept, so results and references tied to it still match. A file
			// without one gets a new serial.
			StandardProject project = new StandardProject(element.getAttributeValue2("serial", SerialGenerator.generateSerial()));
			// Registered before anything else is read, so objects read later, and the restorator,
			// can reach the project.
			referenceContainer.addReference("project", project);

			// Without the attribute, the creation date is the time of reading, set by the
			// constructor.
			if (element.attributeExists2("creationDate")) {
				project.creationDate = new Date(element.getAttributeValue2(XMLExportablePrototype.LONG, "creationDate"));
			}
			project.exampleFile = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "exampleFile", false);
			project.lastSerial = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "lastSerial", 0);
			// A missing attribute falls back to the constructor default, so a file written without
			// a setting still reads.
			project.stabilityCalculationType = element.getAttributeValue2(StabilityCalculationType.class, "stabilityCalculationType", project.stabilityCalculationType);
			project.businessNumber = element.getAttributeValue2("businessNumber", "");
			project.calculationTitle = element.getAttributeValue2("calculationTitle", "");
			project.location = element.getAttributeValue2("location", "");
			project.userComments = element.getAttributeValue2("userComments", "");
			project.xMin = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMin", project.xMin);
			project.xMax = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xMax", project.xMax);
			project.unitSystem = element.getAttributeValue2(UnitSystem.class, "unitSystem", project.unitSystem);
			project.waterVolumicWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "waterVolumicWeight", project.waterVolumicWeight);
			project.defaultCalculationMethod = element.getAttributeValue2(CalculationMethod.class, "defaultCalculationMethod", project.defaultCalculationMethod);
			project.defaultTgAlphaExponent = element.getAttributeValue2(TgAlphaExponent.class, "defaultTgAlphaExponent", project.defaultTgAlphaExponent);
			project.paintMode = element.getAttributeValue2(PaintMode.class, "paintMode", project.paintMode);
			project.gridEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gridEnabled", project.gridEnabled);
			project.gridAutoSize = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "gridAutoSize", project.gridAutoSize);
			project.gridSize = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "gridSize", project.gridSize);
			project.rulesEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rulesEnabled", project.rulesEnabled);
			project.snapToGrid = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "snapToGrid", project.snapToGrid);
			project.snapToGeometry = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "snapToGeometry", project.snapToGeometry);
			project.snapToGridStep = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "snapToGridStep", project.snapToGridStep);
			project.snapToGeometryStep = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "snapToGeometryStep", project.snapToGeometryStep);
			project.showPointNames = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showPointNames", project.showPointNames);
			project.showSegmentNames = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showSegmentNames", project.showSegmentNames);
			project.showPolygonNames = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showPolygonNames", project.showPolygonNames);
			project.showLoadNames = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showLoadNames", project.showLoadNames);
			project.showReinforcementNames = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "showReinforcementNames", project.showReinforcementNames);
			project.distributedLoadPixelLength = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "distributedLoadPixelLength", project.distributedLoadPixelLength);
			project.linearLoadPixelLength = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "linearLoadPixelLength", project.linearLoadPixelLength);
			project.scaleChoiceType = element.getAttributeValue2(ScaleChoiceType.class, "scaleChoiceType", project.scaleChoiceType);
			// Present but empty, the attribute gives an empty selection. Only when the attribute
			// is absent are the configuration defaults kept.
			if (element.attributeExists2("kutches")) {
				project.selectedKutchScales.clear();
				StringTokenizer tokenizer = new StringTokenizer(element.getAttributeValue2("kutches", ""), ",");
				while (tokenizer.hasMoreTokens()) {
					// An unknown name makes valueOf throw an IllegalArgumentException, and the
					// whole import fails with it.
					project.selectedKutchScales.add(KutchScale.valueOf(tokenizer.nextToken().trim()));
				}
			}
			project.manualScale = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "manualScale", project.manualScale);
			project.eurocodeNailSteelType = element.getAttributeValue2(NailSteelType.class, "eurocodeNailSteelType");
			project.eurocodeNailFY = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailFY", 0);
			project.eurocodeNailFR = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailFR", 0);
			project.eurocodeNailS0 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailS0", 0.0);
			project.eurocodeNailP0 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailP0", 0.0);
			project.eurocodeNailCorrosivity = element.getAttributeValue2(NailCorrosivity.class, "eurocodeNailCorrosivity");
			project.eurocodeNailT = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeNailT", 0);
			project.eurocodeNailAS = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailAS", 0.0);
			project.eurocodeNailAG = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeNailAG", 0.0);
			project.eurocodeNailBendingEffectEnabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "eurocodeNailBendingEffectEnabled", false);
			project.eurocodeAnchorType = element.getAttributeValue2(AnchorType.class, "eurocodeAnchorType");
			project.eurocodeAnchorFY = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFY", 0);
			project.eurocodeAnchorFU = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFU", 0);
			project.eurocodeAnchorFP = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "eurocodeAnchorFP", 0);
			project.eurocodeAnchorAG = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeAnchorAG", 0.0);
			project.eurocodeAnchorAS = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "eurocodeAnchorAS", 0.0);
			project.useNewKernel = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "useNewKernel", project.useNewKernel);
			project.spimpr = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "spimpr", project.spimpr);
			project.ncmax = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "ncmax", project.ncmax);
			project.nexter = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "nexter", project.nexter);
			project.nailSubdivisionStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "nailSubdivisionStep", project.nailSubdivisionStep);
			project.stripSubdivisionStep = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "stripSubdivisionStep", project.stripSubdivisionStep);
			project.securityCoefficientTolerance = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "securityCoefficientTolerance", project.securityCoefficientTolerance);
			project.talydMaximalIterationCount = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "talydMaximalIterationCount", project.talydMaximalIterationCount);
			project.lastTotalExecutionTime = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "lastTotalExecutionTime", 0);
			project.discretization = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "discretization", project.discretization);
			project.internalStabilitySecurityCoefficientLowerBound = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "internalStabilitySecurityCoefficientLowerBound", project.internalStabilitySecurityCoefficientLowerBound);
			project.internalStabilitySecurityCoefficientUpperBound = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "internalStabilitySecurityCoefficientUpperBound", project.internalStabilitySecurityCoefficientUpperBound);
			project.loadSeismicAcceleration = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "loadSeismicAcceleration", project.loadSeismicAcceleration);
			project.qsCalculationMethod = element.getAttributeValue2(QsCalculationMethod.class, "qsCalculationMethod", project.qsCalculationMethod);
			project.intervalDivisionAlgorithm = element.getAttributeValue2(IntervalDivisionAlgorithm.class, "intervalDivisionAlgorithm", project.intervalDivisionAlgorithm);
			project.earthPressureCohesion = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "earthPressureCohesion", project.earthPressureCohesion);
			project.verticalSlopeInclinated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "verticalSlopeInclinated", project.verticalSlopeInclinated);

			// Each list is filled as it is read, since the objects read later find the earlier ones
			// by their index in the project.
			importObjects(project.points, Point.class, StandardPoint.class, element, "point", referenceContainer);
			importObjects(project.segments, Segment.class, StandardSegment.class, element, "segment", referenceContainer);
			importObjects(project.polygons, Polygon.class, StandardPolygon.class, element, "polygon", referenceContainer);
			importObjects(project.soilLayers, SoilLayer.class, StandardSoilLayer.class, element, "soilLayer", referenceContainer);
			for (SmartElement affectationElement : element.getChildren2("affectation")) {
				int polygonIndex = affectationElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "polygon");
				int soilLayerIndex = affectationElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer");
				// An affectation pointing outside the lists read is skipped, and the polygon stays
				// in the substratum.
				if (polygonIndex >= 0 && polygonIndex < project.polygons.size() && soilLayerIndex >= 0 && soilLayerIndex < project.soilLayers.size()) {
					project.affectedSoilLayers.put(project.polygons.get(polygonIndex), project.soilLayers.get(soilLayerIndex));
				}
			}
			// A safety factor set is added before the next is read: its importer numbers its
			// references by the count of sets already in the project.
			importObjects(project.safetyFactorSets, SafetyFactorSet.class, StandardSafetyFactorSet.class, element, "safetyFactorSet", referenceContainer);
			importObjects(project.walls, Wall.class, StandardWall.class, element, "wall", referenceContainer);
			for (SmartElement loadGroupElement : element.getChildren2("loadGroup")) {
				LoadGroup loadGroup = importObject(LoadGroup.class, StandardLoadGroup.class, loadGroupElement, referenceContainer);
				if (loadGroup != null) {
					// Registered under its serial, so the loads and reinforcements read below find
					// their groups.
					referenceContainer.addReference(loadGroup.getSerial(), loadGroup);
				}
			}
			for (SmartElement reinforcementGroupElement : element.getChildren2("reinforcementGroup")) {
				ReinforcementGroup reinforcementGroup = importObject(ReinforcementGroup.class, StandardReinforcementGroup.class, reinforcementGroupElement, referenceContainer);
				if (reinforcementGroup != null) {
					referenceContainer.addReference(reinforcementGroup.getSerial(), reinforcementGroup);
				}
			}
			// Loads and reinforcements have no standard class, so an element without a "type"
			// attribute is skipped with a warning.
			importObjects(project.loads, Load.class, null, element, "load", referenceContainer);
			importObjects(project.reinforcements, Reinforcement.class, null, element, "reinforcement", referenceContainer);
			if (element.childExists2("background")) {
				project.background = importObject(Background.class, StandardBackground.class, element.getChild2("background"), referenceContainer);
			}
			// Registered just before the comments, which are read next.
			referenceContainer.addReference("commentable", project);
			importObjects(project.comments, Comment.class, StandardComment.class, element, "comment", referenceContainer);
			if (element.childExists2(ProjectUtils.HISTORY_NAME)) {
				for (SmartElement eventElement : element.getChild2(ProjectUtils.HISTORY_NAME).getChildren2(ProjectUtils.HISTORY_EVENT_NAME)) {
					DuplicateMap<String, Object> historyEvent = new DuplicateMap<>();
					for (org.jdom.Attribute attribute : eventElement.getAttributes2()) {
						// Attribute values are read as strings.
						historyEvent.put(attribute.getName(), attribute.getValue());
					}
					project.historyEvents.add(historyEvent);
				}
			}

			// Resolved only once all the sets are read, since it is an index into their list.
			int defaultSafetyFactorSetIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "defaultSafetyFactorSet", -1);
			if (defaultSafetyFactorSetIndex >= 0 && defaultSafetyFactorSetIndex < project.safetyFactorSets.size()) {
				project.defaultSafetyFactorSet = project.safetyFactorSets.get(defaultSafetyFactorSetIndex);
			}

			// Stages are read after every project object, the default set included, since they
			// refer to them.
			importObjects(project.stages, Stage.class, StandardStage.class, element, "stage", referenceContainer);
			int currentStageIndex = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "currentStage", -1);
			if (currentStageIndex >= 0 && currentStageIndex < project.stages.size()) {
				project.currentStage = project.stages.get(currentStageIndex);
			}
			// The serials given to situations from now on follow those read.
			for (Stage stage : project.stages) {
				for (Situation situation : stage.getSituations()) {
					project.lastSerial = Math.max(project.lastSerial, situation.getSerial());
				}
			}

			// Run once, with the whole geometry read, so every point, segment and polygon derives
			// its data from the complete lists.
			project.refreshGeometry();
			// Reset last, after everything is read, so a freshly read project starts unmodified.
			// The modification counter is left as it is.
			project.modified = false;
			return project;
		}

		/**
		 * Reads one object by the class named in its "type" attribute (the given standard class
		 * without one). An unknown type is logged and skipped.
		 */
		static <B extends XMLExportablePrototype> B importObject(Class<B> baseClass, Class<? extends B> standardClass, SmartElement element,
				ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			String type;
			// A "type" attribute takes precedence over the standard class.
			if (element.attributeExists2("type")) {
				type = element.getAttributeValue2("type");
			} else if (standardClass != null) {
				type = standardClass.getSimpleName();
			} else {
				Common.getLogger().warn("An element " + element.getName() + " without type was not restored from the project file");
				return null;
			}
			B object = AutomaticXMLImporter.instance(baseClass).importFromXML(type, element, referenceContainer);
			// Null here means the type names no class known to the importer for this base class.
			if (object == null) {
				Common.getLogger().warn("Unknown type of " + element.getName() + " found (" + type + ")");
			}
			return object;
		}

		/**
		 * Reads the children of the given name in turn with {@link #importObject}, each added to
		 * the list before the next is read (a later one may refer to it); those not read are
		 * skipped.
		 */
		static <B extends XMLExportablePrototype> void importObjects(List2<B> list, Class<B> baseClass, Class<? extends B> standardClass, SmartElement element,
				String childName, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			for (SmartElement child : element.getChildren2(childName)) {
				B object = importObject(baseClass, standardClass, child, referenceContainer);
				// A skipped object leaves no gap: the objects after it take the following
				// positions.
				if (object != null) {
					list.add(object);
				}
			}
		}
	}

	public static class StandardProjectRestorator implements VariabilityProviderRestorator<StandardProject> {
		@Override
		public StandardProject restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Works only within a reference container in which StandardProjectImporter has already
			// registered the project, and that project must be a StandardProject.
			return (StandardProject) referenceContainer.<Project>getReference("project");
		}
	}
}
