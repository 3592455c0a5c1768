/*
 * Stores one situation's stability results along with the display settings used to draw them, and
 * derives views from them on demand. Failure surfaces are added one at a time. Per-center minimum
 * F, the best surface and the filtered counts are then computed from cloned sequences.
 * compileIsovalue triangulates the centers and cuts each triangle into coloured subzones at the
 * rainbow levels, holding the lock on the triangle list throughout. Wall results (force components
 * with application points, load torsors, combination and block results) are reset together by
 * clearWallData. Display setters flag the situation as modified only when the value changes;
 * result and selection setters never flag it.
 */
package evrilio.talren.business.result;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.GradientManager;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.ValuedColor;
import evrilio.common.mesh.AbstractIsovaluePoint;
import evrilio.common.mesh.IsovalueCornerPoint;
import evrilio.common.mesh.IsovaluePoint;
import evrilio.common.mesh.IsovalueSubzone;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.business.XFSearchStatus;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.gui.isovalue.DelaunayTriangulator;
import evrilio.talren.gui.isovalue.ExpliciteIsovalueContainer;
import evrilio.talren.kernel.KernelManager;

/**
 * Which result list counts as "loaded" depends on the calculation mode, as areResultsLoaded shows.
 * Isovalue data is built only through compileIsovalue.
 */
public class StabilityResultManager extends AbstractResultManager<StabilityResultManager,StabilityResultFileExtension> implements ExpliciteIsovalueContainer {
	/**
	 * Display settings run from here down to colorizeFailureSurfaces; each setter calls
	 * setAsModified only when the value actually changes.
	 */
	private boolean showAllFailureSurfaces = false;
	/**
	 * The F bounds (default 1 and 2) only filter surfaces while their matching enabled flag is
	 * true.
	 */
	private double inferiorBoundFValue = 1;
	private boolean inferiorBoundEnabled = false;
	private double superiorBoundFValue = 2;
	private boolean superiorBoundEnabled = false;
	private boolean colorizeFailureSurfaces = false;
	/**
	 * Reset to null by clearFailureSurfaces, and not carried over by cloneResultManager.
	 */
	private SeismicCombination selectedSeismicCombination = null;

	/**
	 * Surfaces are kept in insertion order; the public getters hand out clones, so callers cannot
	 * alter this list.
	 */
	private final List2<FailureSurface> failureSurfaces = new SmartList();
	/**
	 * Set from outside; shouldDrawFailureSurface compares it by identity, and
	 * getSecurityCoefficient reads its F.
	 */
	private FailureSurface criticalFailureSurface = null;
	private FailureSurface selectedFailureSurface = null;
	/**
	 * -1 means no slice is selected; clearFailureSurfaces restores that value.
	 */
	private int selectedSliceIndex = -1;

	/**
	 * This list is also the lock for all isovalue state (triangles, zone map, gradient and rainbow
	 * managers), which compileIsovalue and clearFailureSurfaces both change under synchronized
	 * blocks.
	 */
	private final List2<IsovalueTriangle> isovalueTriangles = new SmartList();
	private IsovalueZoneMap isovalueZoneMap = new IsovalueZoneMap();
	private GradientManager gradientManager = null;
	private RainbowManager rainbowManager = null;
	private boolean isovalueVisible = false;
	private boolean gradientMode = false;
	/**
	 * Together with isovalueFMax, this sets the value range given to the gradient and rainbow
	 * managers when compileIsovalue runs.
	 */
	private double isovalueFMin = 1;
	private double isovalueFMax = 2;

	/**
	 * A snapshot of per-center F taken when surfaces are cleared, so centers survive an unload.
	 * addFailureSurface drops it.
	 */
	private Centers remanentCenters = null;

	private int lastCalculationTime = 0;
	private XFSearchStatus xfSearchStatus = null;
	/**
	 * Stays null until set, and the XQ accessors then return null or -1 instead of throwing.
	 */
	private Sequence<XQValue> xqValues = null;
	private final Map<ReinforcementSignature,XTProcessStatus> xtProcessStatuses = new HashMap<>();
	private final Map<ReinforcementSignature,Double> nailHeadStressValues = new HashMap<>();
	private XASearchStatus xaSearchStatus = null;
	/**
	 * NaN means no value has been set; clearFailureSurfaces puts NaN back.
	 */
	private double xa = Double.NaN;

	private final List2<Leg> legs = new SmartList();
	private double resultantValue = 0;
	private double resultantAngle = 0;
	private ImmutablePoint resultantPoint = null;
	private boolean showResultant = false;

	/**
	 * Each of the eight groups below holds two components and an application point; clearWallData
	 * returns all of them to 0 and null.
	 */
	private double wmVk = 0;
	private double wmHk = 0;
	private ImmutablePoint wmApplicationPoint = null;
	private double wsVk = 0;
	private double wsHk = 0;
	private ImmutablePoint wsApplicationPoint = null;
	private double wsaVk = 0;
	private double wsaHk = 0;
	private ImmutablePoint wsaApplicationPoint = null;
	private double pwVk = 0;
	private double pwHk = 0;
	private ImmutablePoint pwApplicationPoint = null;
	private double pwaVk = 0;
	private double pwaHk = 0;
	private ImmutablePoint pwaApplicationPoint = null;
	private double paVk = 0;
	private double paHk = 0;
	private ImmutablePoint paApplicationPoint = null;
	private double pbVk = 0;
	private double pbHk = 0;
	private ImmutablePoint pbApplicationPoint = null;
	private double pwbaseVk = 0;
	private double pwbaseHk = 0;
	private ImmutablePoint pwbaseApplicationPoint = null;
	private final List2<WallLoadTorsor> wallLoadTorsors = new SmartList();
	private final List2<WallLoadTorsor> nearLoadTorsors = new SmartList();
	private final List2<WallLoadTorsor> farLoadTorsors = new SmartList();
	private final List2<CombinationResult1> combinationResults = new SmartList();
	private final List2<BlockResult> blockResults = new SmartList();
	private ReadOnlyWallAction selectedAction = null;
	private ReadOnlyWallCombination selectedCombination = null;
	/**
	 * -1 means no block is selected; both result-clearing methods restore it.
	 */
	private int selectedBlockIdentifier = -1;

	/**
	 * Display settings keep their field defaults, and no result is loaded.
	 */
	public StabilityResultManager(Situation situation) {
		super(situation);
	}
	
	/**
	 * The fields are assigned directly so that building the manager never calls setAsModified on
	 * the situation.
	 */
	public StabilityResultManager(Situation situation, boolean showAllFailureSurfaces, double inferiorBoundFValue, boolean inferiorBoundEnabled, double superiorBoundFValue, boolean superiorBoundEnabled, boolean colorizeFailureSurfaces, boolean isovalueVisible, boolean gradientMode, double isovalueFMin, double isovalueFMax, boolean showResultant) {
		this(situation);
		this.showAllFailureSurfaces = showAllFailureSurfaces;
		this.inferiorBoundFValue = inferiorBoundFValue;
		this.inferiorBoundEnabled = inferiorBoundEnabled;
		this.superiorBoundFValue = superiorBoundFValue;
		this.superiorBoundEnabled = superiorBoundEnabled;
		this.colorizeFailureSurfaces = colorizeFailureSurfaces;
		this.isovalueVisible = isovalueVisible;
		this.gradientMode = gradientMode;
		this.isovalueFMin = isovalueFMin;
		this.isovalueFMax = isovalueFMax;
		this.showResultant = showResultant;
	}
	
	@Override
	public boolean areResultsLoaded() {
		// The null-object situation has no project to query, so it counts as never loaded.
		if (situation == SituationUtils.NULL_SITUATION) return false;
		// Each mode checks only its own list. For example, an internal wall calculation counts as
		// loaded once one block result exists, even if failure surfaces are empty.
		if (situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
			return !combinationResults.isEmpty();
		} else if (situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION) {
			return !blockResults.isEmpty();
		} else if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
			return !legs.isEmpty();
		} else {
			return !failureSurfaces.isEmpty();
		}
	}
	
	@Override
	protected void unloadResults() {
		// clearFailureSurfaces keeps a remanent-center snapshot before emptying the list, so
		// unloaded results still leave centers behind. clearWallData also empties the combination
		// and block results.
		clearFailureSurfaces();
		clearLegs();
		clearResultant();
		clearWallData();
	}
	
	@Override
	public StabilityResultManager cloneResultManager(Situation newSituation) {
		// Only display settings and a center snapshot are copied. Surfaces, legs, wall data and
		// selections start empty in the clone.
		StabilityResultManager stabilityResultManager = new StabilityResultManager(newSituation);
		stabilityResultManager.showAllFailureSurfaces = showAllFailureSurfaces;
		stabilityResultManager.inferiorBoundFValue = inferiorBoundFValue;
		stabilityResultManager.inferiorBoundEnabled = inferiorBoundEnabled;
		stabilityResultManager.superiorBoundFValue = superiorBoundFValue;
		stabilityResultManager.superiorBoundEnabled = superiorBoundEnabled;
		stabilityResultManager.colorizeFailureSurfaces = colorizeFailureSurfaces;
		stabilityResultManager.isovalueVisible = isovalueVisible;
		stabilityResultManager.gradientMode = gradientMode;
		stabilityResultManager.isovalueFMin = isovalueFMin;
		stabilityResultManager.isovalueFMax = isovalueFMax;
		try {
			// The snapshot is taken from this manager's surfaces. If building it throws, the error
			// is logged and the clone is still returned, without centers.
			if (areResultsLoaded()) stabilityResultManager.remanentCenters = getFMinForCenters();
		} catch (Exception e) {
			Common.getLogger().warn("Error when creating remanent centers in the clone ("+e.toString()+")");
		}
		stabilityResultManager.showResultant = showResultant;
		return stabilityResultManager;
	}

	@Override
	public Sequence<StabilityResultFileExtension> getExtensions() {
		return new SmartList(StabilityResultFileExtension.values());
	}
	
	@Override
	public StabilityResultFileExtension getMainExtension() {
		// The file extension treated as the main one depends on which kernel KernelManager picks
		// for this project and situation.
		if (KernelManager.shouldUseNewKernel(situation.getStage().getProject(), situation)) {
			return StabilityResultFileExtension.OUT;
		}
		return StabilityResultFileExtension.RRP;
	}

	/**
	 * Multiplies the search dimensions. For example, 3 calculation cycles with a historical input
	 * of 4 divisions and a non-historical output give 3*5*1 = 15. A zero factor gives 0.
	 */
	public int getPotentialFailureSurfaceCount() {
		// Non-slice methods and the ultra-manual circular surface are both counted from scan
		// cycles and interval divisions.
		if (!situation.getCalculationMethod().isSliceMethod() || situation.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE) {
			int input = situation.getInputIntervalType() == IntervalType.HISTORICAL ? situation.getInputIntervalDivisionCount() + 1 : 1;
			int output = situation.getOutputIntervalType() == IntervalType.HISTORICAL ? situation.getOutputIntervalDivisionCount() + 1 : 1;
			return situation.getScanType().getCalculationCycleCount() * input * output;
		} else if (situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE) {
			// With n intervals, this gives 2n² when there is no radius increment and 2n³
			// otherwise. For example, n = 10 gives 200 or 2000.
			if (situation.getIncrementOnRadius() == 0) {
				return 2 * situation.getIntervalCount() * situation.getIntervalCount();
			} else {
				return 2 * situation.getIntervalCount() * situation.getIntervalCount() * situation.getIntervalCount();
			}
		} else if (situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
			return situation.getXCenterCount() * situation.getYCenterCount() * situation.getIncrementOnRadiusCount();
		} else {
			// Polygonal surfaces multiply the location counts of every point's movement; with no
			// points the count stays 1.
			int count = 1;
			for (PolygonalSurfacePoint polygonalSurfacePoint : situation.getPolygonalSurfacePoints()) {
				count *= polygonalSurfacePoint.getMovement().getLocationCount();
			}
			return count;
		}
	}

	public boolean isShowAllFailureSurfaces() {
		return showAllFailureSurfaces;
	}

	public void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
		if (this.showAllFailureSurfaces != showAllFailureSurfaces) situation.setAsModified(null, null);
		this.showAllFailureSurfaces = showAllFailureSurfaces;
	}

	public double getInferiorBoundFValue() {
		return inferiorBoundFValue;
	}

	public void setInferiorBoundFValue(double inferiorBoundFValue) {
		if (this.inferiorBoundFValue != inferiorBoundFValue) situation.setAsModified(null, null);
		this.inferiorBoundFValue = inferiorBoundFValue;
	}

	public boolean isInferiorBoundEnabled() {
		return inferiorBoundEnabled;
	}

	public void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
		if (this.inferiorBoundEnabled != inferiorBoundEnabled) situation.setAsModified(null, null);
		this.inferiorBoundEnabled = inferiorBoundEnabled;
	}

	public double getSuperiorBoundFValue() {
		return superiorBoundFValue;
	}

	public void setSuperiorBoundFValue(double superiorBoundFValue) {
		if (this.superiorBoundFValue != superiorBoundFValue) situation.setAsModified(null, null);
		this.superiorBoundFValue = superiorBoundFValue;
	}

	public boolean isSuperiorBoundEnabled() {
		return superiorBoundEnabled;
	}

	public void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
		if (this.superiorBoundEnabled != superiorBoundEnabled) situation.setAsModified(null, null);
		this.superiorBoundEnabled = superiorBoundEnabled;
	}

	public boolean isColorizeFailureSurfaces() {
		return colorizeFailureSurfaces;
	}

	public void setColorizeFailureSurfaces(boolean colorizeFailureSurfaces) {
		if (this.colorizeFailureSurfaces != colorizeFailureSurfaces) situation.setAsModified(null, null);
		this.colorizeFailureSurfaces = colorizeFailureSurfaces;
	}

	public SeismicCombination getSelectedSeismicCombination() {
		return selectedSeismicCombination;
	}

	public void setSelectedSeismicCombination(SeismicCombination selectedSeismicCombination) {
		this.selectedSeismicCombination = selectedSeismicCombination;
	}

	public Sequence<FailureSurface> getFailureSurfaces() {
		return failureSurfaces.cloneSequence();
	}
	
	public FailureSurface getFailureSurface(int index) {
		return failureSurfaces.get(index);
	}

	public int getFailureSurfaceCount() {
		return failureSurfaces.size();
	}

	/**
	 * The bounds are inclusive: F equal to a bound is kept. With bounds 1 and 2 both enabled, F
	 * values 0.9, 1.0, 2.0 and 2.1 count 2. Unlike shouldDrawFailureSurface, critical and selected
	 * surfaces are counted here.
	 */
	public int getFailureSurfaceCountToShow() {
		if (!inferiorBoundEnabled && !superiorBoundEnabled) return getFailureSurfaceCount();
		int count = 0;
		for (FailureSurface failureSurface : failureSurfaces) {
			if ((inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) || (superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue)) continue;
			++count;
		}
		return count;
	}

	/**
	 * With showAll off, no surface is drawn here, since the critical and selected ones are
	 * presumably drawn separately. With showAll on, a surface is drawn only if it lies inside every
	 * enabled F bound and is neither critical nor selected.
	 */
	public boolean shouldDrawFailureSurface(FailureSurface failureSurface) {
		// Starts from the show-all setting and is turned off when F falls outside an enabled
		// bound; F equal to a bound still passes.
		boolean oldShowAll = showAllFailureSurfaces;
		if (showAllFailureSurfaces) {
			if (inferiorBoundEnabled && failureSurface.getTotalF() < inferiorBoundFValue) oldShowAll = false;
			if (superiorBoundEnabled && failureSurface.getTotalF() > superiorBoundFValue) oldShowAll = false;
		}
		// Identity comparison, so an equal but distinct surface object would still be drawn.
		return oldShowAll && (failureSurface != criticalFailureSurface && failureSurface != selectedFailureSurface);
	}

	/**
	 * Surfaces with an F error or a skin surface are skipped. Centers are deduplicated with equals
	 * and keep first-seen order; contains is a linear scan, so the cost grows with the square of
	 * the center count.
	 */
	public Sequence<ImmutablePoint> getCenters() {
		List2<ImmutablePoint> centers = new SmartList();
		for (FailureSurface failureSurface : getFailureSurfaces()) {
			if (failureSurface.getFError() != null || failureSurface.isSkinSurface()) continue;
			ImmutablePoint center = failureSurface.getCenter();
			if (!centers.contains(center)) centers.add(center);
		}
		return centers;
	}

	/**
	 * Unlike getCenters, this keeps errored and skin surfaces whose center matches.
	 */
	public Sequence<FailureSurface> getFailureSurfacesForCenter(ImmutablePoint center) {
		List2<FailureSurface> selectedFailureSurfaces = new SmartList();
		for (FailureSurface failureSurface : getFailureSurfaces()) {
			if (failureSurface.getCenter().equals(center)) selectedFailureSurfaces.add(failureSurface);
		}
		return selectedFailureSurfaces;
	}

	/**
	 * Returns NaN for a center with no surface. Otherwise it takes the lowest total F, starting
	 * from 1001, so the result never exceeds 1001; errored surfaces take part too.
	 */
	public double getFMinForCenter(ImmutablePoint center) {
		Sequence<FailureSurface> selectedFailureSurfaces = getFailureSurfacesForCenter(center);
		if (selectedFailureSurfaces.isEmpty()) return Double.NaN;
		double fMin = 1001;
		for (FailureSurface failureSurface : selectedFailureSurfaces) {
			if (failureSurface.getTotalF() < fMin) fMin = failureSurface.getTotalF();
		}
		return fMin;
	}
	
	/**
	 * Each surface without an F error and not a skin surface offers its center and total F to
	 * addIfNeeded; this same snapshot feeds remanentCenters and compileIsovalue.
	 */
	public Centers getFMinForCenters() {
		Centers centers = new Centers();
		for (FailureSurface failureSurface : getFailureSurfaces()) {
			if (failureSurface.getFError() != null || failureSurface.isSkinSurface()) continue;
			centers.addIfNeeded(new Center(failureSurface.getCenter(), failureSurface.getTotalF()));
		}
		return centers;
	}

	public double getSecurityCoefficient() {
		// Returns 0 when there is no critical surface or when its F computation reported an error.
		if (criticalFailureSurface == null || criticalFailureSurface.getFError() != null) return 0;
		return criticalFailureSurface.getTotalF();
	}
	
	/**
	 * Returns the eligible surface with the highest total F; ties keep the earlier one. Returns
	 * null when the list is empty or every surface has an error or is a skin surface.
	 */
	public FailureSurface getBestFailureSurface() {
		if (failureSurfaces.isEmpty()) return null;
		FailureSurface bestFailureSurface = null;
		for (FailureSurface failureSurface : getFailureSurfaces()) {
			if (failureSurface.getFError() != null || failureSurface.isSkinSurface()) continue;
			if (bestFailureSurface == null) {
				bestFailureSurface = failureSurface;
			} else if (failureSurface.getTotalF() > bestFailureSurface.getTotalF()) {
				bestFailureSurface = failureSurface;
			}
		}
		return bestFailureSurface;
	}

	public void addFailureSurface(FailureSurface failureSurface) {
		if (failureSurface == null) throw new IllegalArgumentException("Failure surface must be not null");
		// New results make the old snapshot out of date, so it is dropped before adding.
		remanentCenters = null;
		failureSurfaces.add(failureSurface);
	}

	public void clearFailureSurfaces() {
		// A snapshot is taken only if none is held and there are centers, so clearing an already
		// empty list keeps the earlier snapshot.
		if (remanentCenters == null) {
			Centers tempCenters = getFMinForCenters();
			if (tempCenters.getSize() > 0) remanentCenters = tempCenters;
		}
		failureSurfaces.clear();
		// Done under the list's lock so that it cannot interleave with a running compileIsovalue.
		synchronized (isovalueTriangles) {
			isovalueTriangles.clear();
			isovalueZoneMap = new IsovalueZoneMap();
			gradientManager = null;
			rainbowManager = null;
		}
		criticalFailureSurface = null;
		selectedFailureSurface = null;
		selectedSliceIndex = -1;
		// Selections and the search, process and nail-stress results belong to this surface run
		// and are reset here; legs and wall data are left as they are.
		selectedSeismicCombination = null;
		xfSearchStatus = null;
		xqValues = null;
		xtProcessStatuses.clear();
		nailHeadStressValues.clear();
		xaSearchStatus = null;
		xa = Double.NaN;
	}

	public Centers getRemanentCenters() {
		return remanentCenters;
	}

	public FailureSurface getCriticalFailureSurface() {
		return criticalFailureSurface;
	}

	/**
	 * Selection and result setters, like this one, never call setAsModified, unlike the display
	 * setters.
	 */
	public void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
		this.criticalFailureSurface = criticalFailureSurface;
	}

	public FailureSurface getSelectedFailureSurface() {
		return selectedFailureSurface;
	}

	public void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
		this.selectedFailureSurface = selectedFailureSurface;
	}

	public int getSelectedSliceIndex() {
		return selectedSliceIndex;
	}

	public void setSelectedSliceIndex(int selectedSliceIndex) {
		this.selectedSliceIndex = selectedSliceIndex;
	}

	/**
	 * This and the other isovalue getters return null until compileIsovalue has built the
	 * managers, and again after a clear or a stopped run.
	 */
	public GradientManager getGradientManager() {
		return gradientManager;
	}

	
	public RainbowManager getRainbowManager() {
		return rainbowManager;
	}
	
	public IsovalueZoneMap getIsovalueZoneMap() {
		return isovalueZoneMap;
	}

	public Sequence<IsovalueTriangle> getIsovalueTriangles() {
		// Cloning under the lock gives a consistent snapshot even while compileIsovalue is
		// rewriting the list.
		synchronized (isovalueTriangles) {
			return isovalueTriangles.cloneSequence();
		}
	}

	/**
	 * Returns the live list, which is also the lock object compileIsovalue holds while it rewrites
	 * the list.
	 */
	public List2<IsovalueTriangle> getIsovalueTrianglesAsOriginalList() {
		return isovalueTriangles;
	}

	public boolean isCompatibleWithIsovalue() {
		return situation.isCompatibleWithIsovalue();
	}

	public boolean isIsovalueVisible() {
		return isovalueVisible;
	}

	public void setIsovalueVisible(boolean isovalueVisible) {
		if (this.isovalueVisible != isovalueVisible) situation.setAsModified(null, null);
		this.isovalueVisible = isovalueVisible;
	}

	public boolean isGradientMode() {
		return gradientMode;
	}

	public void setGradientMode(boolean gradientMode) {
		if (this.gradientMode != gradientMode) situation.setAsModified(null, null);
		this.gradientMode = gradientMode;
	}

	public double getIsovalueFMin() {
		return isovalueFMin;
	}
	
	public void setIsovalueFMin(double isovalueFMin) {
		if (this.isovalueFMin != isovalueFMin) situation.setAsModified(null, null);
		this.isovalueFMin = isovalueFMin;
	}

	public double getIsovalueFMax() {
		return isovalueFMax;
	}

	public void setIsovalueFMax(double isovalueFMax) {
		if (this.isovalueFMax != isovalueFMax) situation.setAsModified(null, null);
		this.isovalueFMax = isovalueFMax;
	}

	@SuppressWarnings("unchecked")
	@Override
	//return incomplete progressMonitor if stopped, return complete progressMonitor if reached the end
	public ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard) {
		// Every exit path ends with either setFinished or an early return of the monitor while it
		// is still incomplete.
		progressMonitor.setStarted();

		synchronized (isovalueTriangles) {
			try {
				// State is reset before the checks, so an incompatible situation or too few
				// centers ends with empty isovalue data.
				isovalueTriangles.clear();
				isovalueZoneMap = new IsovalueZoneMap();
				gradientManager = null;
				rainbowManager = null;
				if (!isCompatibleWithIsovalue()) return progressMonitor.setFinished();

				Centers centers = getFMinForCenters();
				// A triangulation needs at least three centers; with fewer, the method finishes
				// with nothing built.
				if (centers.getSize() < 3) return progressMonitor.setFinished();
				progressMonitor.setPercentage(1);

				WhiteboardBridge whiteboardBridge = new WhiteboardBridge(whiteboard);
				DelaunayTriangulator delaunay = new DelaunayTriangulator(whiteboardBridge);

				// Equal points are inserted into the triangulator only once.
				List2<ImmutablePoint> alreadyAddedCenters = new SmartList();
				for (Center center : centers.getCenters()) {
					ImmutablePoint point = center.getPoint();
					if (alreadyAddedCenters.contains(point)) continue;
					delaunay.insertNode(point);
					alreadyAddedCenters.add(point);
				}
				// Each stop check clears all isovalue state and nulls the whiteboard bridge, so a
				// stopped run never leaves partial triangles or zones behind.
				if (progressMonitor.isStopped()) {
					isovalueTriangles.clear();
					isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					whiteboardBridge.setNulled(true);
					return progressMonitor;
				}

				long startTime = System.currentTimeMillis();
				int lastProcessedTriangles = 0;
				boolean saidAnything = false;

				List2<Point2D[]> triangleArrays = delaunay.computeTriangles();
				if (progressMonitor.isStopped()) {
					isovalueTriangles.clear();
					isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					whiteboardBridge.setNulled(true);
					return progressMonitor;
				}
				progressMonitor.setPercentage(3);

				// Triangle building covers progress from 3% to 18%.
				for (int i = 0; i < triangleArrays.size(); ++i) {
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						whiteboardBridge.setNulled(true);
						return progressMonitor;
					}
					long currentTime = System.currentTimeMillis();
					// Reports at most every 2.5 s. Speed is the number of triangles since the last
					// report divided by the elapsed seconds; for example, 500 triangles in 2.5 s
					// shows 200 triangles/s.
					if (currentTime - startTime >= 2500) {
						double processSpeed = (i - lastProcessedTriangles) / (((currentTime - startTime) / 1000d));
						whiteboard.addContent(new Text(Resource.getLabel("traitement_triangle", new String[]{"%i", ""+(i+1), "%t", ""+triangleArrays.size()})+" ("+((int)processSpeed)+" "+Resource.getLabel("triangles_s")+")...", Styles.NORMAL_STYLE));
						saidAnything = true;
						startTime = System.currentTimeMillis();
						lastProcessedTriangles = i;
					}

					Point2D[] points = triangleArrays.get(i);
					// The casts rely on the triangulator handing back the ImmutablePoint objects
					// that were inserted.
					ImmutablePoint point1 = (ImmutablePoint) points[0];
					ImmutablePoint point2 = (ImmutablePoint) points[1];
					ImmutablePoint point3 = (ImmutablePoint) points[2];
					if (!Double.isFinite(point1.getX()) || !Double.isFinite(point1.getY())
					 || !Double.isFinite(point2.getX()) || !Double.isFinite(point2.getY())
					 || !Double.isFinite(point3.getX()) || !Double.isFinite(point3.getY())) System.out.println("infinite "+point1+" "+point2+" "+point3);
					// Each corner's value comes from the center snapshot built at the start of
					// this method.
					double value1 = centers.getFMinForPoint(point1);
					double value2 = centers.getFMinForPoint(point2);
					double value3 = centers.getFMinForPoint(point3);
					if (!Double.isFinite(value1)
					 || !Double.isFinite(value2)
					 || !Double.isFinite(value3)) System.out.println("infinite2 "+value1+" "+value2+" "+value3);
					isovalueTriangles.add(new IsovalueTriangle(point1, point2, point3, value1, value2, value3, this));

					progressMonitor.setPercentage(3.0+15.0*i/triangleArrays.size());
				}
				if (saidAnything) whiteboard.addContent(new Text(Resource.getLabel("traitement_triangles_termine", new String[]{"%t", ""+triangleArrays.size()}), Styles.NORMAL_STYLE));
				if (progressMonitor.isStopped()) {
					isovalueTriangles.clear();
					isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					whiteboardBridge.setNulled(true);
					return progressMonitor;
				}

				try {
					// The upper bound is isovalueFMin + (isovalueFMax - isovalueFMin)/1.001,
					// slightly below the max; with 1 and 2 it is about 1.999. If the constructor
					// throws, the fixed range -2 to -1 is used instead.
					gradientManager = new GradientManager(StabilityResultManager.GRADIENT_COLORS1, isovalueFMin, isovalueFMin+(isovalueFMax-isovalueFMin)/1.001);
				} catch (Exception e) {
					gradientManager = new GradientManager(StabilityResultManager.GRADIENT_COLORS1, -2, -1);
				}
				try {
					rainbowManager = new RainbowManager(StabilityResultManager.RAINBOW_COLORS1, isovalueFMin, isovalueFMin+(isovalueFMax-isovalueFMin)/1.001);
				} catch (Exception e) {
					rainbowManager = new RainbowManager(StabilityResultManager.RAINBOW_COLORS1, -2, -1);
				}
				if (progressMonitor.isStopped()) {
					isovalueTriangles.clear();
					isovalueZoneMap = new IsovalueZoneMap();
					gradientManager = null;
					rainbowManager = null;
					whiteboardBridge.setNulled(true);
					return progressMonitor;
				}
				// The loops below index levels with RAINBOW_COLORS1 indices, so levels needs at
				// least as many entries as there are colours.
				double[] levels = rainbowManager.getLevels();

				// Each triangle's perimeter is walked along edges 1→2, 2→3 and 3→1. Corner points
				// and level crossings are collected in that order, which the subzone pass then
				// groups by colour.
				for (int j = 0; j < isovalueTriangles.size(); ++j) {
					//create points of triangle
					IsovalueTriangle isovalueTriangle = isovalueTriangles.get(j);
					List2<AbstractIsovaluePoint> availablePoints = new SmartList();
					availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint1(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue1()), isovalueTriangle.getValue1())));
					if (true) {
						double min;
						double max;
						boolean s1Inversed;
						// s1Inversed is true when F does not rise from point1 to point2; the
						// edge's min and max are still ordered either way.
						if (isovalueTriangle.getValue1() < isovalueTriangle.getValue2()) {
							min = isovalueTriangle.getValue1();
							max = isovalueTriangle.getValue2();
							s1Inversed = false;
						} else {
							min = isovalueTriangle.getValue2();
							max = isovalueTriangle.getValue1();
							s1Inversed = true;
						}
						//availablePoints par ordre croissant de F
						int minIndex = 0;
						int maxIndex = RAINBOW_COLORS1.length-1;
						for (int i = 0; i < RAINBOW_COLORS1.length; ++i) {
							if (levels[i] <= min) minIndex = i+1;
							if (levels[i] >= max) {
								maxIndex = i-1;
								break;
							}
						}
						// When F falls along the edge, levels are walked downward to keep
						// perimeter order, and each crossing lists the higher colour first.
						// getPointWithValue always gets the lower-valued endpoint first, to match
						// min and max.
						if (s1Inversed) {
							for (int i = maxIndex; i >= minIndex; --i) {
								// A crossing whose construction throws is left out. At i = 0 this
								// happens because there is no colour i-1.
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint2(), isovalueTriangle.getPoint1(), min, max), new ValuedColor(RAINBOW_COLORS1[i], levels[i]), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1])));
								} catch (Exception e) {
								}
							}
						} else {
							for (int i = minIndex; i <= maxIndex; ++i) {
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint1(), isovalueTriangle.getPoint2(), min, max), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1]), new ValuedColor(RAINBOW_COLORS1[i], levels[i])));
								} catch (Exception e) {
								}
							}
						}
					}
					availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint2(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue2()), isovalueTriangle.getValue2())));
					// Same steps for edge 2→3: point2 is followed by the crossings toward point3.
					if (true) {
						double min;
						double max;
						boolean s2Inversed;
						if (isovalueTriangle.getValue2() < isovalueTriangle.getValue3()) {
							min = isovalueTriangle.getValue2();
							max = isovalueTriangle.getValue3();
							s2Inversed = false;
						} else {
							min = isovalueTriangle.getValue3();
							max = isovalueTriangle.getValue2();
							s2Inversed = true;
						}
						//availablePoints par ordre croissant de F
						int minIndex = 0;
						int maxIndex = RAINBOW_COLORS1.length-1;
						for (int i = 0; i < RAINBOW_COLORS1.length; ++i) {
							if (levels[i] <= min) minIndex = i+1;
							if (levels[i] >= max) {
								maxIndex = i-1;
								break;
							}
						}
						if (s2Inversed) {
							for (int i = maxIndex; i >= minIndex; --i) {
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint3(), isovalueTriangle.getPoint2(), min, max), new ValuedColor(RAINBOW_COLORS1[i], levels[i]), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1])));
								} catch (Exception e) {
								}
							}
						} else {
							for (int i = minIndex; i <= maxIndex; ++i) {
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint2(), isovalueTriangle.getPoint3(), min, max), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1]), new ValuedColor(RAINBOW_COLORS1[i], levels[i])));
								} catch (Exception e) {
								}
							}
						}
					}
					availablePoints.add(new IsovalueCornerPoint(isovalueTriangle.getPoint3(), new ValuedColor(rainbowManager.getColorForValue(isovalueTriangle.getValue3()), isovalueTriangle.getValue3())));
					// Same steps for the closing edge 3→1, so the perimeter ends back beside
					// point1.
					if (true) {
						double min;
						double max;
						boolean s3Inversed;
						if (isovalueTriangle.getValue3() < isovalueTriangle.getValue1()) {
							min = isovalueTriangle.getValue3();
							max = isovalueTriangle.getValue1();
							s3Inversed = false;
						} else {
							min = isovalueTriangle.getValue1();
							max = isovalueTriangle.getValue3();
							s3Inversed = true;
						}
						//availablePoints par ordre croissant de F
						int minIndex = 0;
						int maxIndex = RAINBOW_COLORS1.length-1;
						for (int i = 0; i < RAINBOW_COLORS1.length; ++i) {
							if (levels[i] <= min) minIndex = i+1;
							if (levels[i] >= max) {
								maxIndex = i-1;
								break;
							}
						}
						if (s3Inversed) {
							for (int i = maxIndex; i >= minIndex; --i) {
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint1(), isovalueTriangle.getPoint3(), min, max), new ValuedColor(RAINBOW_COLORS1[i], levels[i]), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1])));
								} catch (Exception e) {
								}
							}
						} else {
							for (int i = minIndex; i <= maxIndex; ++i) {
								try {
									availablePoints.add(new IsovaluePoint(IsovaluePoint.getPointWithValue(levels[i], isovalueTriangle.getPoint3(), isovalueTriangle.getPoint1(), min, max), new ValuedColor(RAINBOW_COLORS1[i-1], levels[i-1]), new ValuedColor(RAINBOW_COLORS1[i], levels[i])));
								} catch (Exception e) {
								}
							}
						}
					}
					if (progressMonitor.isStopped()) {
						isovalueTriangles.clear();
						isovalueZoneMap = new IsovalueZoneMap();
						gradientManager = null;
						rainbowManager = null;
						whiteboardBridge.setNulled(true);
						return progressMonitor;
					}

					//create subzones of the triangle
					ValuedColor currentValuedColor = null;
					List2<AbstractIsovaluePoint> currentPoints = new SmartList();
					do {
						currentPoints.clear();
						if (currentValuedColor == null) {
							for (AbstractIsovaluePoint point : availablePoints) {
								if (point.isReaden()) continue;
								currentValuedColor = point.getNextColor();
								break;
							}
						}
						if (currentValuedColor != null) {
							for (AbstractIsovaluePoint point : availablePoints) {
								if (point.isReaden()) continue;
								if (point instanceof IsovalueCornerPoint && equals(((IsovalueCornerPoint)point).getColor(), currentValuedColor)) {
									currentPoints.add(point);
								} else if (point instanceof IsovaluePoint && (equals(((IsovaluePoint)point).getColor1(), currentValuedColor) || equals(((IsovaluePoint)point).getColor2(), currentValuedColor))) {
									currentPoints.add(point);
								}
							}
						}
						if (!currentPoints.isEmpty()) {
							for (AbstractIsovaluePoint point : currentPoints) {
								point.setReaden();
							}
							// A subzone is added only if it has at least three points.
							if (currentPoints.size() >= 3) { //good
								isovalueZoneMap.add(new IsovalueSubzone(currentValuedColor, currentPoints.toArray(new Point2D[currentPoints.size()])));
							} else { //degenerate zone: only logged
								Common.getLogger().warn("An isovalue zone is added with only "+currentPoints.size()+" points");
								System.out.println(currentPoints.toString());
							}
							
							// Cleared so the next pass picks a fresh colour; the loop ends when a
							// pass gathers nothing.
							currentValuedColor = null;
						}
						if (progressMonitor.isStopped()) {
							isovalueTriangles.clear();
							isovalueZoneMap = new IsovalueZoneMap();
							gradientManager = null;
							rainbowManager = null;
							whiteboardBridge.setNulled(true);
							return progressMonitor;
						}
					} while (!currentPoints.isEmpty()); //we have finished when we could not find any points with the current available colors (that means that all available points have been readen)

					// Subzone building covers progress from 18% to 100%.
					progressMonitor.setPercentage(18.0+82.0*j/isovalueTriangles.size());
				}
			} catch (Exception e) {
				Common.getLogger().warn(e.toString()+" "+Tools.getStringifiedThrowableTrace(e, 0, 8));
			}
		}
		return progressMonitor.setFinished();
	}
	
	/**
	 * Only RGB is compared, so two valued colours with the same colour but different values count
	 * as one zone colour.
	 */
	private static boolean equals(ValuedColor vc1, ValuedColor vc2) {
		return vc1.getRGB() == vc2.getRGB();
	}
	
	public int getLastCalculationTime() {
		return lastCalculationTime;
	}
	
	public void setLastCalculationTime(int lastCalculationTime) {
		this.lastCalculationTime = lastCalculationTime;
	}

	public XFSearchStatus getXFSearchStatus() {
		return xfSearchStatus;
	}

	public void setXFSearchStatus(XFSearchStatus xfSearchStatus) {
		this.xfSearchStatus = xfSearchStatus;
	}
	
	public Sequence<XQValue> getXQValues() {
		// Returns a clone, so callers cannot change the stored sequence; returns null when no
		// values were set.
		if (xqValues != null) return xqValues.cloneSequence();
		return null;
	}
	
	public XQValue getXQValue(int index) {
		if (xqValues != null) return xqValues.get(index);
		return null;
	}
	
	public int getXQValueCount() {
		if (xqValues != null) return xqValues.size();
		return -1;
	}
	
	public void setXQValues(Sequence<XQValue> xqValues) {
		this.xqValues = xqValues;
	}


	public Sequence<CompiledNail> getHeadStressedNails() {
		// Keeps the project's compiled nails whose signature has a stored head-stress value, in
		// the project's order.
		Sequence<CompiledNail> nails = situation.getStage().getProject().getCompiledReinforcements(CompiledNail.class);
		return new SmartList(nails.stream().filter(nail -> nailHeadStressValues.keySet().contains(nail.getSignature())).toArray(CompiledNail[]::new));
	}

	public XTProcessStatus getXTProcessStatusForNail(ReinforcementSignature signature) {
		return xtProcessStatuses.get(signature);
	}

	/**
	 * Keyed by signature; a second put for the same signature replaces the first.
	 * clearFailureSurfaces empties both nail maps.
	 */
	public void setXTProcessStatusForNail(ReinforcementSignature signature, XTProcessStatus xtProcessStatus) {
		xtProcessStatuses.put(signature, xtProcessStatus);
	}


	public boolean containsHeadStressValueForNail(ReinforcementSignature signature) {
		return nailHeadStressValues.containsKey(signature);
	}

	public double getNailHeadStressValueForNail(ReinforcementSignature signature) {
		// An absent signature yields 0, the same as a stored 0; containsHeadStressValueForNail
		// tells the two apart.
		if (nailHeadStressValues.containsKey(signature)) return nailHeadStressValues.get(signature);
		return 0d;
	}
	
	public void setNailHeadStressValueForNail(ReinforcementSignature signature, double nailHeadStressValue) {
		nailHeadStressValues.put(signature, nailHeadStressValue);
	}

	public XASearchStatus getXASearchStatus() {
		return xaSearchStatus;
	}

	public void setXASearchStatus(XASearchStatus xaSearchStatus) {
		this.xaSearchStatus = xaSearchStatus;
	}

	public double getXA() {
		return xa;
	}

	public void setXA(double xa) {
		this.xa = xa;
	}


	public Leg getLeg(int index) {
		return legs.get(index);
	}

	public int getLegCount() {
		return legs.size();
	}

	public Sequence<Leg> getLegs() {
		return legs.cloneSequence();
	}
	
	/**
	 * Returns the live list, so changes made through it show up in getLegCount and
	 * areResultsLoaded.
	 */
	public List2<Leg> getLegsAsOriginalList() {
		return legs;
	}

	public void addLeg(Leg leg) {
		legs.add(leg);
	}

 	public void clearLegs() {
		legs.clear();
	}

	public double getResultantValue() {
		return resultantValue;
	}

	public void setResultantValue(double resultantValue) {
		this.resultantValue = resultantValue;
	}

	public double getResultantAngle() {
		return resultantAngle;
	}

	public void setResultantAngle(double resultantAngle) {
		this.resultantAngle = resultantAngle;
	}

	public ImmutablePoint getResultantPoint() {
		return resultantPoint;
	}

	public void setResultantPoint(ImmutablePoint resultantPoint) {
		this.resultantPoint = resultantPoint;
	}

	/**
	 * Resets the resultant value, angle and point; the showResultant display flag is left
	 * unchanged.
	 */
	public void clearResultant() {
		resultantValue = 0;
		resultantAngle = 0;
		resultantPoint = null;
	}
	
	public boolean isShowResultant() {
		return showResultant;
	}

	public void setShowResultant(boolean showResultant) {
		if (this.showResultant != showResultant) situation.setAsModified(null, null);
		this.showResultant = showResultant;
	}
	
	public double getWmVk() {
		return wmVk;
	}

	public void setWmVk(double wmVk) {
		this.wmVk = wmVk;
	}

	public double getWmHk() {
		return wmHk;
	}

	public void setWmHk(double wmHk) {
		this.wmHk = wmHk;
	}

	public ImmutablePoint getWmApplicationPoint() {
		return wmApplicationPoint;
	}

	public void setWmApplicationPoint(ImmutablePoint wmApplicationPoint) {
		this.wmApplicationPoint = wmApplicationPoint;
	}

	public double getWsVk() {
		return wsVk;
	}

	public void setWsVk(double wsVk) {
		this.wsVk = wsVk;
	}

	public double getWsHk() {
		return wsHk;
	}

	public void setWsHk(double wsHk) {
		this.wsHk = wsHk;
	}

	public ImmutablePoint getWsApplicationPoint() {
		return wsApplicationPoint;
	}

	public void setWsApplicationPoint(ImmutablePoint wsApplicationPoint) {
		this.wsApplicationPoint = wsApplicationPoint;
	}

	public double getWsaVk() {
		return wsaVk;
	}

	public void setWsaVk(double wsaVk) {
		this.wsaVk = wsaVk;
	}

	public double getWsaHk() {
		return wsaHk;
	}

	public void setWsaHk(double wsaHk) {
		this.wsaHk = wsaHk;
	}

	public ImmutablePoint getWsaApplicationPoint() {
		return wsaApplicationPoint;
	}

	public void setWsaApplicationPoint(ImmutablePoint wsaApplicationPoint) {
		this.wsaApplicationPoint = wsaApplicationPoint;
	}

	public double getPwVk() {
		return pwVk;
	}

	public void setPwVk(double pwVk) {
		this.pwVk = pwVk;
	}

	public double getPwHk() {
		return pwHk;
	}

	public void setPwHk(double pwHk) {
		this.pwHk = pwHk;
	}

	public ImmutablePoint getPwApplicationPoint() {
		return pwApplicationPoint;
	}

	public void setPwApplicationPoint(ImmutablePoint pwApplicationPoint) {
		this.pwApplicationPoint = pwApplicationPoint;
	}

	public double getPwaVk() {
		return pwaVk;
	}

	public void setPwaVk(double pwaVk) {
		this.pwaVk = pwaVk;
	}

	public double getPwaHk() {
		return pwaHk;
	}

	public void setPwaHk(double pwaHk) {
		this.pwaHk = pwaHk;
	}

	public ImmutablePoint getPwaApplicationPoint() {
		return pwaApplicationPoint;
	}

	public void setPwaApplicationPoint(ImmutablePoint pwaApplicationPoint) {
		this.pwaApplicationPoint = pwaApplicationPoint;
	}

	public double getPaVk() {
		return paVk;
	}

	public void setPaVk(double paVk) {
		this.paVk = paVk;
	}

	public double getPaHk() {
		return paHk;
	}

	public void setPaHk(double paHk) {
		this.paHk = paHk;
	}

	public ImmutablePoint getPaApplicationPoint() {
		return paApplicationPoint;
	}

	public void setPaApplicationPoint(ImmutablePoint paApplicationPoint) {
		this.paApplicationPoint = paApplicationPoint;
	}

	public double getPbVk() {
		return pbVk;
	}

	public void setPbVk(double pbVk) {
		this.pbVk = pbVk;
	}

	public double getPbHk() {
		return pbHk;
	}

	public void setPbHk(double pbHk) {
		this.pbHk = pbHk;
	}

	public ImmutablePoint getPbApplicationPoint() {
		return pbApplicationPoint;
	}

	public void setPbApplicationPoint(ImmutablePoint pbApplicationPoint) {
		this.pbApplicationPoint = pbApplicationPoint;
	}

	public double getPwbaseVk() {
		return pwbaseVk;
	}

	public void setPwbaseVk(double pwbaseVk) {
		this.pwbaseVk = pwbaseVk;
	}

	public double getPwbaseHk() {
		return pwbaseHk;
	}

	public void setPwbaseHk(double pwbaseHk) {
		this.pwbaseHk = pwbaseHk;
	}

	public ImmutablePoint getPwbaseApplicationPoint() {
		return pwbaseApplicationPoint;
	}

	public void setPwbaseApplicationPoint(ImmutablePoint pwbaseApplicationPoint) {
		this.pwbaseApplicationPoint = pwbaseApplicationPoint;
	}

	public WallLoadTorsor getWallLoadTorsor(int index) {
		return wallLoadTorsors.get(index);
	}

	public int getWallLoadTorsorCount() {
		return wallLoadTorsors.size();
	}

	public Sequence<WallLoadTorsor> getWallLoadTorsors() {
		return wallLoadTorsors.cloneSequence();
	}

	public void addWallLoadTorsor(WallLoadTorsor wallLoadTorsor) {
		wallLoadTorsors.add(wallLoadTorsor);
	}

	public void clearWallLoadTorsors() {
		wallLoadTorsors.clear();
	}

	public WallLoadTorsor getNearLoadTorsor(int index) {
		return nearLoadTorsors.get(index);
	}

	public int getNearLoadTorsorCount() {
		return nearLoadTorsors.size();
	}

	public Sequence<WallLoadTorsor> getNearLoadTorsors() {
		return nearLoadTorsors.cloneSequence();
	}

	public void addNearLoadTorsor(WallLoadTorsor nearLoadTorsor) {
		nearLoadTorsors.add(nearLoadTorsor);
	}

	public void clearNearLoadTorsors() {
		nearLoadTorsors.clear();
	}

	public WallLoadTorsor getFarLoadTorsor(int index) {
		return farLoadTorsors.get(index);
	}

	public int getFarLoadTorsorCount() {
		return farLoadTorsors.size();
	}

	public Sequence<WallLoadTorsor> getFarLoadTorsors() {
		return farLoadTorsors.cloneSequence();
	}

	public void addFarLoadTorsor(WallLoadTorsor farLoadTorsor) {
		farLoadTorsors.add(farLoadTorsor);
	}

	public void clearFarLoadTorsors() {
		farLoadTorsors.clear();
	}

	public CombinationResult1 getCombinationResult(int index) {
		return combinationResults.get(index);
	}
	
	public CombinationResult1 getCombinationResult(ReadOnlyWallCombination combination) {
		// Matches by identity (==) on the combination and returns null when none matches.
		return combinationResults.stream().filter(combinationResult -> combinationResult.getCombination() == combination).findAny().orElse(null);
	}
	
	public int getCombinationResultCount() {
		return combinationResults.size();
	}
	
	public Sequence<CombinationResult1> getCombinationResults() {
		return combinationResults.cloneSequence();
	}
	
	public void addCombinationResult(CombinationResult1 combinationResult) {
		combinationResults.add(combinationResult);
	}
	
	/**
	 * The action, combination and block selections are shared with block results, so clearing
	 * either list drops all three.
	 */
	public void clearCombinationResult() {
		combinationResults.clear();
		selectedAction = null;
		selectedCombination = null;
		selectedBlockIdentifier = -1;
	}
	
	public BlockResult getBlockResult(int index) {
		return blockResults.get(index);
	}
	
	public int getBlockResultCount() {
		return blockResults.size();
	}
	
	public Sequence<BlockResult> getBlockResults() {
		return blockResults.cloneSequence();
	}
	
	public void addBlockResult(BlockResult blockResult) {
		blockResults.add(blockResult);
	}
	
	public void clearBlockResult() {
		blockResults.clear();
		selectedAction = null;
		selectedCombination = null;
		selectedBlockIdentifier = -1;
	}

	public ReadOnlyWallAction getSelectedAction() {
		return selectedAction;
	}

	public void setSelectedAction(ReadOnlyWallAction selectedAction) {
		this.selectedAction = selectedAction;
	}

	public ReadOnlyWallCombination getSelectedCombination() {
		return selectedCombination;
	}

	public void setSelectedCombination(ReadOnlyWallCombination selectedCombination) {
		this.selectedCombination = selectedCombination;
	}

	public int getSelectedBlockIdentifier() {
		return selectedBlockIdentifier;
	}

	public void setSelectedBlockIdentifier(int selectedBlockIdentifier) {
		this.selectedBlockIdentifier = selectedBlockIdentifier;
	}
	
	/**
	 * Resets every wall force group and empties all wall lists, including combination and block
	 * results with their selections.
	 */
	public void clearWallData() {
		wmVk = 0;
		wmHk = 0;
		wmApplicationPoint = null;
		wsVk = 0;
		wsHk = 0;
		wsApplicationPoint = null;
		wsaVk = 0;
		wsaHk = 0;
		wsaApplicationPoint = null;
		pwVk = 0;
		pwHk = 0;
		pwApplicationPoint = null;
		pwaVk = 0;
		pwaHk = 0;
		pwaApplicationPoint = null;
		paVk = 0;
		paHk = 0;
		paApplicationPoint = null;
		pbVk = 0;
		pbHk = 0;
		pbApplicationPoint = null;
		pwbaseVk = 0;
		pwbaseHk = 0;
		pwbaseApplicationPoint = null;
		clearWallLoadTorsors();
		clearNearLoadTorsors();
		clearFarLoadTorsors();
		clearCombinationResult();
		clearBlockResult();
	}
}
