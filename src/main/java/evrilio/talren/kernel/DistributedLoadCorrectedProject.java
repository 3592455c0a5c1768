/*
 * Presents a read-only project that matches a wrapped one except for its compiled loads. Each
 * distributed load whose first point lies further along a stage's slope envelope than its second
 * point is replaced by a ReversedDistributedLoad wrapping it. The constructor builds the envelope
 * for that stage once, walks the wrapped project's compiled loads in order and stores the
 * corrected list in a field. getCompiledLoads and its class-filtered overload read that stored
 * list, and getProject returns the wrapped project itself. Every other ReadOnlyProject method
 * forwards unchanged to the wrapped project, so a correction for another stage, or one reflecting
 * later edits, needs a new instance.
 */
package evrilio.talren.kernel;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Date;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeCacheKey;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.IntervalDivisionAlgorithm;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Point;
import evrilio.talren.business.QsCalculationMethod;
import evrilio.talren.business.ReadOnlyBackground;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ScaleChoiceType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Holds only the two final fields below, and nothing after the constructor assigns to either of
 * them.
 */
public class DistributedLoadCorrectedProject implements ReadOnlyProject
{
		/**
		 * Source project for every forwarding method below; it is also what getProject returns, so
		 * callers that go through getProject see the uncorrected compiled loads.
		 */
		private final ReadOnlyProject project;
		/**
		 * Compiled loads of the wrapped project with reversed distributed loads substituted. It
		 * holds one entry per source load, in the source order, and is built once in the
		 * constructor and never rebuilt afterwards.
		 */
		private final List2<CompiledLoad> loads;

		/**
		 * The stage only selects which slope envelope decides the orientation of distributed
		 * loads; it is not stored, and nothing else in this class depends on it.
		 */
		public DistributedLoadCorrectedProject(ReadOnlyProject project, ReadOnlyStage stage)
		{
			// Assigned before the envelope is generated because the generator receives this
			// wrapper, and any project data it asks for through the forwarding methods is read via
			// this field.
			this.project = project;
            // The envelope is requested from a generator built on this wrapper rather than on the
            // wrapped project. A null result is tolerated below: every distributed load is then
            // kept with its original orientation.
            Envelope<Point, Segment> envelope = new EnvelopeGenerator(this).getSlopeEnvelope(stage);
            Sequence<CompiledLoad> compiledLoads = project.getCompiledLoads();
            // Presized to the source count because the loop adds exactly one entry per source
            // load, whichever branch it takes.
            loads = new SmartList<CompiledLoad>(compiledLoads.size());
            for (CompiledLoad load : compiledLoads)
            {
            	// Loads of any kind other than CompiledDistributedLoad pass through untouched and
            	// keep their position.
            	if (!(load instanceof CompiledDistributedLoad))
            	{
            		loads.add(load);
            	}
            	else
            	{
            		CompiledDistributedLoad distributedLoad = (CompiledDistributedLoad)load;
        			// Starts false so that a missing envelope, or an end point that cannot be
        			// placed on it, leaves the load as it was.
        			boolean reversed = false;
        			if (envelope != null)
        			{
		                // Position of the first end measured along the envelope. A NaN result
		                // counts as the point not lying on it, and then the second end is not
		                // looked up at all.
		                double abs1 = envelope.getAbsoluteLocationOfPointInEnvelope(distributedLoad.getPoint1());
		                if (!Double.isNaN(abs1))
		                {
			                // check for load inversion
			                double abs2 = envelope.getAbsoluteLocationOfPointInEnvelope(distributedLoad.getPoint2());
			                // Only a strict decrease flips the load. With abs1 = 12.5 and abs2 =
			                // 4.0 the load is reversed. With equal positions such as 6.0 and 6.0,
			                // or with abs2 = NaN, the original orientation is kept.
			                if (!Double.isNaN(abs2) && abs1>abs2)
			                {
			                    reversed = true;
			                }
		                }
        			}
       				// The chosen object goes in at the same position the original held, so index i
       				// of loads still corresponds to index i of the source sequence.
       				loads.add(reversed ? new ReversedDistributedLoad(distributedLoad) : distributedLoad);
            	}
            }
		}

	@Override
        public boolean isNull()
        {
            return project.isNull();
        }

        @Override
        public boolean isWallFlattened()
        {
            return project.isWallFlattened();
        }

        @Override
        public String getSerial()
        {
            return project.getSerial();
        }

        @Override
        public File getFile()
        {
            return project.getFile();
        }

        @Override
        public StabilityCalculationType getStabilityCalculationType()
        {
            return project.getStabilityCalculationType();
        }

        @Override
        public int getSegmentCount()
        {
            return project.getSegmentCount();
        }

        @Override
        public int getPolygonCount()
        {
            return project.getPolygonCount();
        }

        @Override
        public int getSafetyFactorSetCount()
        {
            return project.getSafetyFactorSetCount();
        }

        @Override
        public ReadOnlyWall getWall(int index)
        {
            return project.getWall(index);
        }

        @Override
        public Sequence<? extends ReadOnlyWall> getWalls()
        {
            return project.getWalls();
        }

        @Override
        public int getWallCount()
        {
            return project.getWallCount();
        }

        /**
         * User-entered loads come straight from the wrapped project and are never reversed; the
         * correction applies only to CompiledLoad instances.
         */
        @Override
        public <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> loadClass)
        {
            return project.getLoads(loadClass);
        }

        @Override
        public int getLoadCount(Class<? extends ReadOnlyLoad> loadClass)
        {
            return project.getLoadCount(loadClass);
        }

        /**
         * Counted by the wrapped project, but the total is unaffected by the correction because
         * the constructor adds exactly one entry per source load.
         */
        @Override
        public int getCompiledLoadCount()
        {
            return project.getCompiledLoadCount();
        }

        /**
         * Counted by the wrapped project over its own uncorrected compiled loads, whereas
         * getCompiledLoads(Class) filters the corrected list held here.
         */
        @Override
        public int getCompiledLoadCount(Class<? extends CompiledLoad> loadClass)
        {
            return project.getCompiledLoadCount(loadClass);
        }

        @Override
        public int getCompiledReinforcementCount()
        {
            return project.getCompiledReinforcementCount();
        }

        @Override
        public int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> reinforcementClass)
        {
            return project.getCompiledReinforcementCount(reinforcementClass);
        }

        /**
         * Stages are the wrapped project's; the stage passed to the constructor is used only to
         * pick the envelope and is not kept.
         */
        @Override
        public ReadOnlyStage getStage(int index)
        {
            return project.getStage(index);
        }

        @Override
        public String getBusinessNumber()
        {
            return project.getBusinessNumber();
        }

        @Override
        public String getCalculationTitle()
        {
            return project.getCalculationTitle();
        }

        @Override
        public String getLocation()
        {
            return project.getLocation();
        }

        @Override
        public String getUserComments()
        {
            return project.getUserComments();
        }

        @Override
        public double getXMin()
        {
            return project.getXMin();
        }

        @Override
        public double getXMax()
        {
            return project.getXMax();
        }

        @Override
        public UnitSystem getUnitSystem()
        {
            return project.getUnitSystem();
        }

        @Override
        public double getWaterVolumicWeight()
        {
            return project.getWaterVolumicWeight();
        }

        @Override
        public CalculationMethod getDefaultCalculationMethod()
        {
            return project.getDefaultCalculationMethod();
        }

        @Override
        public TgAlphaExponent getDefaultTgAlphaExponent()
        {
            return project.getDefaultTgAlphaExponent();
        }

        @Override
        public ReadOnlySafetyFactorSet getDefaultSafetyFactorSet()
        {
            return project.getDefaultSafetyFactorSet();
        }

        @Override
        public ReadOnlyBackground getBackground()
        {
            return project.getBackground();
        }

        /**
         * Reports the wrapped project's current stage, which need not be the stage the loads were
         * corrected for.
         */
        @Override
        public ReadOnlyStage getCurrentStage()
        {
            return project.getCurrentStage();
        }

        @Override
        public PaintMode getPaintMode()
        {
            return project.getPaintMode();
        }

        @Override
        public boolean isGridEnabled()
        {
            return project.isGridEnabled();
        }

        @Override
        public boolean isGridAutoSize()
        {
            return project.isGridAutoSize();
        }

        @Override
        public double getGridSize()
        {
            return project.getGridSize();
        }

        @Override
        public boolean isRulesEnabled()
        {
            return project.isRulesEnabled();
        }

        @Override
        public boolean isSnapToGrid()
        {
            return project.isSnapToGrid();
        }

        @Override
        public boolean isSnapToGeometry()
        {
            return project.isSnapToGeometry();
        }

        @Override
        public int getSnapToGridStep()
        {
            return project.getSnapToGridStep();
        }

        @Override
        public int getSnapToGeometryStep()
        {
            return project.getSnapToGeometryStep();
        }

        @Override
        public Date getCreationDate()
        {
            return project.getCreationDate();
        }

        @Override
        public boolean getShowPointNames()
        {
            return project.getShowPointNames();
        }

        @Override
        public boolean getShowSegmentNames()
        {
            return project.getShowSegmentNames();
        }

        @Override
        public boolean getShowPolygonNames()
        {
            return project.getShowPolygonNames();
        }

        @Override
        public boolean getShowLoadNames()
        {
            return project.getShowLoadNames();
        }

        @Override
        public boolean getShowReinforcementNames()
        {
            return project.getShowReinforcementNames();
        }

        @Override
        public NailSteelType getEurocodeNailSteelType()
        {
            return project.getEurocodeNailSteelType();
        }

        @Override
        public int getEurocodeNailFY()
        {
            return project.getEurocodeNailFY();
        }

        @Override
        public int getEurocodeNailFR()
        {
            return project.getEurocodeNailFR();
        }

        @Override
        public double getEurocodeNailS0()
        {
            return project.getEurocodeNailS0();
        }

        @Override
        public double getEurocodeNailP0()
        {
            return project.getEurocodeNailP0();
        }

        @Override
        public NailCorrosivity getEurocodeNailCorrosivity()
        {
            return project.getEurocodeNailCorrosivity();
        }

        @Override
        public int getEurocodeNailT()
        {
            return project.getEurocodeNailT();
        }

        @Override
        public double getEurocodeNailAS()
        {
            return project.getEurocodeNailAS();
        }

        @Override
        public double getEurocodeNailAG()
        {
            return project.getEurocodeNailAG();
        }

        @Override
        public boolean isEurocodeNailBendingEffectEnabled()
        {
            return project.isEurocodeNailBendingEffectEnabled();
        }

        @Override
        public AnchorType getEurocodeAnchorType()
        {
            return project.getEurocodeAnchorType();
        }

        @Override
        public int getEurocodeAnchorFY()
        {
            return project.getEurocodeAnchorFY();
        }

        @Override
        public int getEurocodeAnchorFU()
        {
            return project.getEurocodeAnchorFU();
        }

        @Override
        public int getEurocodeAnchorFP()
        {
            return project.getEurocodeAnchorFP();
        }

        @Override
        public double getEurocodeAnchorAG()
        {
            return project.getEurocodeAnchorAG();
        }

        @Override
        public double getEurocodeAnchorAS()
        {
            return project.getEurocodeAnchorAS();
        }

        @Override
        public int getDistributedLoadPixelLength()
        {
            return project.getDistributedLoadPixelLength();
        }

        @Override
        public int getLinearLoadPixelLength()
        {
            return project.getLinearLoadPixelLength();
        }

        @Override
        public boolean getUseNewKernel()
        {
            return project.getUseNewKernel();
        }

        @Override
        public int getSpimpr()
        {
            return project.getSpimpr();
        }

        @Override
        public int getNcmax()
        {
            return project.getNcmax();
        }

        @Override
        public int getNexter()
        {
            return project.getNexter();
        }

        @Override
        public double getNailSubdivisionStep()
        {
            return project.getNailSubdivisionStep();
        }

        @Override
        public double getStripSubdivisionStep()
        {
            return project.getStripSubdivisionStep();
        }

        @Override
        public double getSecurityCoefficientTolerance()
        {
            return project.getSecurityCoefficientTolerance();
        }

        @Override
        public int getTalydMaximalIterationCount()
        {
            return project.getTalydMaximalIterationCount();
        }

        @Override
        public int getLastTotalExecutionTime()
        {
            return project.getLastTotalExecutionTime();
        }

        @Override
        public int getDiscretization()
        {
            return project.getDiscretization();
        }

        @Override
        public double getInternalStabilitySecurityCoefficientLowerBound()
        {
            return project.getInternalStabilitySecurityCoefficientLowerBound();
        }

        @Override
        public double getInternalStabilitySecurityCoefficientUpperBound()
        {
            return project.getInternalStabilitySecurityCoefficientUpperBound();
        }

        @Override
        public boolean isLoadSeismicAcceleration()
        {
            return project.isLoadSeismicAcceleration();
        }

        @Override
        public QsCalculationMethod getQsCalculationMethod()
        {
            return project.getQsCalculationMethod();
        }

        @Override
        public IntervalDivisionAlgorithm getIntervalDivisionAlgorithm()
        {
            return project.getIntervalDivisionAlgorithm();
        }

        @Override
        public boolean isEarthPressureCohesion()
        {
            return project.isEarthPressureCohesion();
        }

        @Override
        public boolean isVerticalSlopeInclinated()
        {
            return project.isVerticalSlopeInclinated();
        }

        /**
         * Takes its own stage argument and is independent of the stage used to correct loads.
         */
        @Override
        public Shape getSoilShape(ReadOnlyStage stage)
        {
            return project.getSoilShape(stage);
        }

        @Override
        public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
        {
            return project.getGraphicalBounds(paintInfo);
        }

        @Override
        public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
        {
            return project.getSelectionBounds(paintInfo);
        }

        @Override
        public String getPaintName()
        {
            return project.getPaintName();
        }

        @Override
        public boolean isCompatibleWithIsovalue()
        {
            return project.isCompatibleWithIsovalue();
        }

        @Override
        public ReadOnlyComment getComment(int index)
        {
            return project.getComment(index);
        }

        @Override
        public Sequence<? extends ReadOnlyComment> getComments()
        {
            return project.getComments();
        }

        @Override
        public int getCommentCount()
        {
            return project.getCommentCount();
        }

        @Override
        public Point2D getAnchorForComments()
        {
            return project.getAnchorForComments();
        }

        @Override
        public String getName()
        {
            return project.getName();
        }

        @Override
        public String getClassName()
        {
            return project.getClassName();
        }

        @Override
        public ControlSet getControls(ControlSet controlSet)
        {
            return project.getControls(controlSet);
        }



		/**
		 * Returns the wrapped project, not this wrapper, so code that follows this reference
		 * leaves the corrected view and gets the original compiled loads.
		 */
		@Override
		public ReadOnlyProject getProject() {
			return project;
		}

		@Override
		public ScaleChoiceType getScaleChoiceType() {
			return project.getScaleChoiceType();
		}

		@Override
		public Sequence<KutchScale> getSelectedKutchScales() {
			return project.getSelectedKutchScales();
		}

		@Override
		public double getManualScale() {
			return project.getManualScale();
		}

		@Override
		public Point getPoint(int index) {
			return project.getPoint(index);
		}

		@Override
		public Sequence<Point> getPoints() {
			return project.getPoints();
		}

		@Override
		public Segment getSegment(int index) {
			return project.getSegment(index);
		}

		@Override
		public Sequence<Segment> getSegments() {
			return project.getSegments();
		}

		@Override
		public Sequence<? extends ReadOnlyPolygon> getPolygons() {
			return project.getPolygons();
		}

		@Override
		public double getSubstratumBottomCotation() {
			return project.getSubstratumBottomCotation();
		}

		/**
		 * User-level loads pass through unchanged; only the compiled forms can be wrapped in
		 * ReversedDistributedLoad.
		 */
		@Override
		public Sequence<? extends ReadOnlyLoad> getLoads() {
			return project.getLoads();
		}

		@Override
		public ReadOnlyLoad getLoad(int index) {
			return project.getLoad(index);
		}

		@Override
		public int getLoadCount() {
			return project.getLoadCount();
		}

		@Override
		public Sequence<? extends ReadOnlyReinforcement> getReinforcements() {
			return project.getReinforcements();
		}

		@Override
		public ReadOnlyReinforcement getReinforcement(int index) {
			return project.getReinforcement(index);
		}

		@Override
		public int getReinforcementCount() {
			return project.getReinforcementCount();
		}

		@Override
		public int getReinforcementCount(
				Class<? extends ReadOnlyReinforcement> reinforcementClass) {
			return project.getReinforcementCount(reinforcementClass);
		}

		@Override
		public <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(
				Class<R> reinforcementClass) {
			return project.getReinforcements(reinforcementClass);
		}

		@Override
		public Sequence<? extends ReadOnlySoilLayer> getSoilLayers() {
			return project.getSoilLayers();
		}

		/**
		 * Returns the stored corrected list itself rather than a fresh one. Repeated calls yield
		 * the same object, and the envelope is not recomputed.
		 */
		@Override
		public Sequence<CompiledLoad> getCompiledLoads() {
			return loads;
		}

		/**
		 * Reinforcements are outside the correction and come directly from the wrapped project.
		 */
		@Override
		public Sequence<CompiledReinforcement> getCompiledReinforcements() {
			return project.getCompiledReinforcements();
		}

		@Override
		public ReadOnlySoilLayer getAffectedSoilLayerForPolygon(
				ReadOnlyPolygon polygon) {
			return project.getAffectedSoilLayerForPolygon(polygon);
		}

		@Override
		public int getStageCount() {
			return project.getStageCount();
		}

		@Override
		public Sequence<? extends ReadOnlySafetyFactorSet> getSafetyFactorSets() {
			return project.getSafetyFactorSets();
		}
		
	    /**
	     * Builds a new list on every call by testing each corrected load with
	     * loadClass.isInstance. Whether a reversed load is included therefore depends on the
	     * runtime class of the ReversedDistributedLoad object, not of the load it wraps. Order
	     * follows loads, and an empty list comes back when nothing matches.
	     */
	    @Override
	    @SuppressWarnings("unchecked")
        public <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> loadClass) {
	    	List2<L> list = new SmartList<L>();
	    	// The unchecked cast below follows an isInstance test on the same element, which is
	    	// why the warning is suppressed for this method.
	    	for (CompiledLoad load : loads)
	    		if (loadClass.isInstance(load))
	    			list.add((L) load);
			return list;
		}
	    
		@Override
		public <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(
				Class<R> reinforcementClass) {
			return project.getCompiledReinforcements(reinforcementClass);
		}

		@Override
		public Sequence<? extends ReadOnlyStage> getStages() {
			return project.getStages();
		}

		@Override
		public ReadOnlySoilLayer getSoilLayer(int index) {
			return project.getSoilLayer(index);
		}

		@Override
		public ReadOnlyPolygon getPolygon(int index) {
			return project.getPolygon(index);
		}

		@Override
		public ReadOnlySafetyFactorSet getSafetyFactorSet(int index) {
			return project.getSafetyFactorSet(index);
		}

		@Override
		public boolean isExampleFile() {
			return project.isExampleFile();
		}

		@Override
		public int getPointCount() {
			return project.getPointCount();
		}

		@Override
		public boolean resultContainerExists() {
			return project.resultContainerExists();
		}

		@Override
		public File getWorkingDirectory() {
			return project.getWorkingDirectory();
		}

		@Override
		public int getSoilLayerCount() {
			return project.getSoilLayerCount();
		}

		/**
		 * Forwarded, so it can advance on the wrapped project while loads keeps the list that was
		 * built at construction.
		 */
		@Override
		public long getModificationCounter() {
			return project.getModificationCounter();
		}

		/**
		 * The key is computed entirely by the wrapped project from the caller's arguments; the
		 * stage given to the constructor plays no part in it.
		 */
		@Override
		public EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum,
				ReadOnlyStage stage) {
			return project.getEnvelopeCacheKey(substratum, stage);
		}

		@Override
		public Sequence<Point> getPointsAsOriginalList() {
			return project.getPointsAsOriginalList();
		}

		@Override
		public Sequence<Segment> getSegmentsAsOriginalList() {
			return project.getSegmentsAsOriginalList();
		}

		@Override
		public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
			return project.getPolygonsAsOriginalList();
		}

		@Override
		public Sequence<? extends ReadOnlyWall> getWallsAsOriginalList() {
			return project.getWallsAsOriginalList();
		}

		/**
		 * These original-order loads are also uncorrected, like the other load views taken from
		 * the wrapped project.
		 */
		@Override
		public Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList() {
			return project.getLoadsAsOriginalList();
		}

		@Override
		public Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList() {
			return project.getReinforcementsAsOriginalList();
		}

		/**
		 * Returns the best bottom path starting from the given xMin points.
		 *
		 * @param xMinPoints A sequence of xMinPoints
		 * @return the best bottom path
		 */
		@Override
		public Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints)
		{
			return project.getBestBottomPathFromXMinPoints(xMinPoints);
		}

		/**
		 * The path search runs wholly in the wrapped project, like the bottom-path variant above,
		 * and the points passed in are forwarded as given.
		 */
		@Override
		public Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints)
		{
			return project.getBestTopPathFromXMinPoints(xMinPoints);
		}

		@Override
		public Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList() {
			return project.getCommentsAsOriginalList();
		}

}
