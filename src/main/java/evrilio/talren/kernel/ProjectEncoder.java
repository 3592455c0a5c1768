/*
 * Serializes one project, optionally narrowed to one stage and one situation, into the flat binary
 * layout a calculation kernel reads, writing sections through a BinaryWriter in a fixed order. The
 * constructor wraps the project in load-corrected and geometry-explicit views, and for wall
 * calculations with an enabled wall in a wall-flattened view; every encode method then reads only
 * those views. During encode, under a shared lock, points lying on upward vertical slope edges are
 * shifted slightly right for the duration of the write and reset afterwards. Later sections refer
 * to earlier ones by position in the project's sequences, and values under parametric study
 * replace stored ones.
 */
package evrilio.talren.kernel;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.math3.util.DoubleArray;
import org.apache.commons.math3.util.ResizableDoubleArray;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.common.Tools;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.BaseWaterPressureDiagram;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CoefficientSource;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.EarthPressureCompilationError;
import evrilio.talren.business.EarthPressureCompilationResult;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.EarthPressureUtils;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureDiagramLeg;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.NFP94281;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyAnisotropyValue;
import evrilio.talren.business.ReadOnlyBlock;
import evrilio.talren.business.ReadOnlyEarthPressureRangePoint;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyExternalGroundwaterPoint;
import evrilio.talren.business.ReadOnlyGroundwaterBottomPoint;
import evrilio.talren.business.ReadOnlyGroundwaterPoint;
import evrilio.talren.business.ReadOnlyIntrinsicCurveValue;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyMeshNode;
import evrilio.talren.business.ReadOnlyMeshTriangle;
import evrilio.talren.business.ReadOnlyNailShearProfile;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyPolygonalSurfacePoint;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySafetyFactorSet;
import evrilio.talren.business.ReadOnlyShearValue;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyVariableShearValue;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallBaseSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallCombinationActionTerm;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.ReadOnlyWallWaterSoilLayerDefinition;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SafetyFactorSetCombination;
import evrilio.talren.business.ScanMode;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SituationNature;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardEarthPressureRangePoint;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.TgAlphaExponent;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.VirtualDistributedLoad;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.WallType;
import evrilio.talren.business.WallWaterSoilLayerData;
import evrilio.talren.business.WallWaterSoilLayerDataBuilder;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Holds the adapted project, stage and situation that every encode method reads, next to the
 * arguments as first passed; all fields are final, so one instance always encodes the same
 * request.
 */
public class ProjectEncoder
{
  private final ReadOnlyProject project;
  private final ReadOnlyStage stage;
  private final ReadOnlySituation situation;
  /**
   * The constructor arguments exactly as given, kept before the wrapping steps replace project,
   * stage and situation.
   */
  private final ReadOnlyProject originalProject;
  private final ReadOnlyStage originalStage;
  private final ReadOnlySituation originalSituation;
  /**
   * Switches read while encoding: when it marks an earth pressure subcalculation, soil weights,
   * cohesion, load states, the last safety factor value and the encoded situation all change, as
   * the individual encode methods show.
   */
  private final CalculationContext calculationContext;

  public static final boolean VERBOSE = false;

  /**
   * Uses a newly built CalculationContext with its default settings.
   */
  public ProjectEncoder(ReadOnlyProject project, ReadOnlyStage stage,
                        ReadOnlySituation situation)
  {
    this(project, stage, situation, new CalculationContext());
  }

  /**
   * The parameters are reassigned as each wrapper is applied, and only their final values reach
   * the fields at the end; each Timer.start and Timer.stop pair times one wrapping step under the
   * given label.
   */
  public ProjectEncoder(ReadOnlyProject project, ReadOnlyStage stage,
                        ReadOnlySituation situation, CalculationContext calculationContext)
  {
    originalProject = project;
    originalStage = stage;
    originalSituation = situation;
    this.calculationContext = calculationContext;
    Timer.start();
    // The geometry wrapper built next is layered on this load-corrected view, so it reads the
    // corrected loads.
    project = new DistributedLoadCorrectedProject(project, stage);
    Timer.stop("DistributedLoadCorrectedProject");
    Timer.start();
    project = new GeometryExplicitedProject(project);
    Timer.stop("GeometryExplicitedProject");
    // Flattening happens only for a wall calculation with at least one wall that the given stage
    // enables; otherwise the geometry view is kept.
    if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
        && project.getWallCount() > 0
        && project.getWalls().stream().anyMatch(stage::isWallEnabled))
    {
      Timer.start();
      WallFlattenedProject wallFlattenedProject = new WallFlattenedProject(project, stage, situation);
      // The flattened project holds its own stage and situation objects, so the originals are
      // located by position: the stage by its index in the project's stage list, the situation by
      // its index in the initial stage's situation list, and the counterparts at those indices
      // replace them.
      ReadOnlyStage initialStage = stage;
      stage = wallFlattenedProject.getStage(project.getStages().indexOf2(stage));
      situation = stage.getSituation(initialStage.getSituations().indexOf2(situation));
      project = wallFlattenedProject;
      Timer.stop("WallFlattenedProject");
    }
    this.project = project;
    this.stage = stage;
    this.situation = situation;
  }

  /**
   * Writes the whole request in section order; each section is read back using the counts and
   * flags written before it, so moving or skipping a call shifts every later field.
   */
  public void encode(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // The lock is held across preparation, writing and restoration, so other code synchronizing on
    // KernelCompilator.LOCK_OBJECT cannot run while points carry their temporary coordinates.
    synchronized (KernelCompilator.LOCK_OBJECT)
    {
      // Displacement is needed only when a situation is selected and the project reports an
      // inclined vertical slope; the same condition gates the restoration at the end, so both
      // happen or neither does.
      if (situation != null && project.isVerticalSlopeInclinated())
        preparePointLocationAdaptations(whiteboard);
      // Header fields: calculation type ordinal, unit system ordinal, then the safety coefficient
      // tolerance.
      writer.writeInt(project.getStabilityCalculationType().ordinal());
      writer.writeInt(project.getUnitSystem().ordinal());
      writer.writeDouble(project.getSecurityCoefficientTolerance());
      encodeSafetyFactorSets(writer, whiteboard);
      encodePoints(writer, whiteboard);
      encodeSegments(writer, whiteboard);
      encodePolygons(writer, whiteboard);
      encodeSoilLayers(writer, whiteboard);
      // Walls are written only for wall calculations; encodeStage writes wall states under the
      // same condition so the two stay aligned.
      if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
      {
        encodeWalls(writer, whiteboard);
      }
      encodeLoads(writer, whiteboard);
      encodeReinforcements(writer, whiteboard);
      encodeStages(writer, whiteboard);
      if (situation != null && project.isVerticalSlopeInclinated())
        restorePointLocations(whiteboard);
    }
  }

  /**
   * Walks the slope envelope edges looking for runs of consecutive upward vertical edges, and for
   * each run moves every point on that vertical right by 0.02 times its rank among the run's
   * sorted ordinates. Geometry points, distributed load ends, the situation's interval points and
   * earth pressure range points are moved through their temporary coordinate setters; those lying
   * between two ordinates get an interpolated shift. All coordinate tests are exact double
   * equality, so a point off the vertical by any amount is left in place.
   */
  private void preparePointLocationAdaptations(Whiteboard whiteboard)
  {
    Common.getLogger().debug("début du déplacement des points");
    Envelope<Point,Segment> envelope = new EnvelopeGenerator(project).getSlopeEnvelope(stage);
    Sequence<Segment> envelopeSegments = envelope.getEnvelopeEdges();
    // Every distributed load is collected here, enabled or not; the enabled filter below only
    // decides which load ordinates join the sorted list, while the moves apply to any load end at
    // a matching ordinate.
    Sequence<CompiledDistributedLoad> distributedLoads = new SmartList(project.getCompiledLoads().stream()
        .filter(load -> load instanceof CompiledDistributedLoad)
        .toArray(CompiledDistributedLoad[]::new));
    for (int i = 0; i < envelopeSegments.size(); i++)
    {
      // An edge qualifies when its two vertices share the same x and the input vertex lies below
      // the output one; downward vertical edges do not start a run.
      if (envelope.getInputtingVertexForEdgeAt(i).getX() == envelope.getOutputtingVertexForEdgeAt(i).getX()
          && envelope.getInputtingVertexForEdgeAt(i).getY() < envelope.getOutputtingVertexForEdgeAt(i).getY()) // There is vertical segment
      {
        double x = envelope.getInputtingVertexForEdgeAt(i).getX();
        DoubleArray yList = new ResizableDoubleArray();
        double yMin = envelope.getInputtingVertexForEdgeAt(i).getY();
        yList.addElement(yMin);
        yList.addElement(envelope.getOutputtingVertexForEdgeAt(i).getY());
        // endIndex tracks the last edge of the run; starting on the current edge makes a one-edge
        // run take yMax from its own output vertex.
        int endIndex = i;
        // Each further upward vertical edge adds its output ordinate, so a run of edges from 0 to
        // 3 and from 3 to 5 yields yList {0, 3, 5}.
        for (int j = i + 1;
             j < envelopeSegments.size()
                 && envelope.getInputtingVertexForEdgeAt(j).getX() == envelope.getOutputtingVertexForEdgeAt(j).getX()
                 && envelope.getInputtingVertexForEdgeAt(j).getY() < envelope.getOutputtingVertexForEdgeAt(j).getY();
             j++) // Other vertical segments follow
        {
          endIndex = j;
          yList.addElement(envelope.getOutputtingVertexForEdgeAt(j).getY());
        }
        double yMax = envelope.getOutputtingVertexForEdgeAt(endIndex).getY();
        // From here we have x, yMin and yMax
        // Find out the Y of all concerned distributed loads
        Sequence<CompiledDistributedLoad> concernedDistributedLoads = new SmartList(distributedLoads.stream()
            .filter(distributedLoad -> stage.isLoadEnabled(distributedLoad.getGroup() == null ? distributedLoad.getSignature() : distributedLoad.getGroup().getSignature()))
            .filter(distributedLoad -> distributedLoad.getPoint1X() == x && distributedLoad.getPoint2X() == x)
            .filter(distributedLoad -> distributedLoad.getPoint1Y() >= yMin && distributedLoad.getPoint2Y() <= yMax)
            .toArray(CompiledDistributedLoad[]::new));
        // Each load end ordinate is added only if yList lacks it, so a load ending on a run vertex
        // creates no duplicate rank; with yList {0, 3, 5} and a load from 1 to 3, only 1 is added.
        for (CompiledDistributedLoad concernedDistributedLoad : concernedDistributedLoads)
        {
          boolean found = false;
          for (int j = 0; j < yList.getNumElements(); j++)
            if (yList.getElement(j) == concernedDistributedLoad.getPoint1Y())
            {
              found = true;
              break;
            }
          if (!found)
            yList.addElement(concernedDistributedLoad.getPoint1Y());
          found = false;
          for (int j = 0; j < yList.getNumElements(); j++)
            if (yList.getElement(j) == concernedDistributedLoad.getPoint2Y())
            {
              found = true;
              break;
            }
          if (!found)
            yList.addElement(concernedDistributedLoad.getPoint2Y());
        }
        // After sorting, the rank j of an ordinate sets its shift: {0, 1, 3, 5} gives x, x+0.02,
        // x+0.04 and x+0.06.
        double[] yArray = yList.getElements();
        Arrays.sort(yArray);
        // Put the vertical segments and distributed loads a bit further to the right
        // Each vertical segments point and distributed loads points will be directly increased of each step
        // e.g x, x+0.02, x+0.04, x+0.06...
        // Note that this is the default displacement (2 cm to the right)
        boolean li = false;
        boolean ri = false;
        boolean lo = false;
        boolean ro = false;
        // Range points moved at an exact ordinate, kept for the same reason as the four flags.
        List2<ReadOnlyEarthPressureRangePoint> movedEarthPressureRangePoints = new SmartList();
        // The loop starts at rank 1, so anything at the lowest ordinate keeps its x.
        for (int j = 1; j < yArray.length; j++)
        {
          // Because of the break, only the first StandardPoint found at this ordinate is moved;
          // points of other types never get temporary coordinates.
          for (Point point : project.getPoints())
            if (point.getX() == x && point.getY() == yArray[j] && point instanceof StandardPoint)
            {
              StandardPoint point2 = (StandardPoint) point;
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point " + point.getName() + " en " + newPoint);
              point2.setTemporaryCoordinates(newPoint);
              break;
            }
          // Point1 and point2 are checked in separate passes, so a load with both ends on the
          // vertical has each end shifted by its own rank; distributed load classes other than the
          // three handled ones are skipped.
          for (CompiledDistributedLoad distributedLoad : distributedLoads)
          {
            if (distributedLoad.getPoint1X() == x && distributedLoad.getPoint1Y() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement de la surcharge répartie " + distributedLoad.getName() + " [1] en " + newPoint);
              if (distributedLoad instanceof RealDistributedLoad)
              {
                ((RealDistributedLoad) distributedLoad).setTemporaryPoint1(newPoint);
              } else if (distributedLoad instanceof VirtualDistributedLoad)
              {
                ((VirtualDistributedLoad) distributedLoad).setTemporaryPoint1(newPoint);
              } else if (distributedLoad instanceof ReversedDistributedLoad)
              {
                ((ReversedDistributedLoad) distributedLoad).setTemporaryPoint1(newPoint);
              }
            }
          }
          for (CompiledDistributedLoad distributedLoad : distributedLoads)
          {
            if (distributedLoad.getPoint2X() == x && distributedLoad.getPoint2Y() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement de la surcharge répartie " + distributedLoad.getName() + " [2] en " + newPoint);
              if (distributedLoad instanceof RealDistributedLoad)
              {
                ((RealDistributedLoad) distributedLoad).setTemporaryPoint2(newPoint);
              } else if (distributedLoad instanceof VirtualDistributedLoad)
              {
                ((VirtualDistributedLoad) distributedLoad).setTemporaryPoint2(newPoint);
              } else if (distributedLoad instanceof ReversedDistributedLoad)
              {
                ((ReversedDistributedLoad) distributedLoad).setTemporaryPoint2(newPoint);
              }
            }
          }
          // Only a StandardSituation accepts temporary interval points; the four points are tested
          // independently, so several at the same ordinate all move.
          if (situation instanceof StandardSituation)
          {
            if (situation.getLeftInputIntervalPointX() == x && situation.getLeftInputIntervalPointY() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point LI de la situation en " + newPoint);
              ((StandardSituation) situation).setTemporaryLIPoint(newPoint);
              li = true;
            }
            if (situation.getRightInputIntervalPointX() == x && situation.getRightInputIntervalPointY() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point RI de la situation en " + newPoint);
              ((StandardSituation) situation).setTemporaryRIPoint(newPoint);
              ri = true;
            }
            if (situation.getLeftOutputIntervalPointX() == x && situation.getLeftOutputIntervalPointY() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point LO de la situation en " + newPoint);
              ((StandardSituation) situation).setTemporaryLOPoint(newPoint);
              lo = true;
            }
            if (situation.getRightOutputIntervalPointX() == x && situation.getRightOutputIntervalPointY() == yArray[j])
            {
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point RO de la situation en " + newPoint);
              ((StandardSituation) situation).setTemporaryROPoint(newPoint);
              ro = true;
            }
          }
          // As for geometry points, the break moves only the first range point found at this
          // ordinate.
          for (ReadOnlyEarthPressureRangePoint earthPressureRangePoint : situation.getEarthPressureRangePoints())
          {
            if (earthPressureRangePoint.getX() == x && earthPressureRangePoint.getY() == yArray[j]
                && earthPressureRangePoint instanceof StandardEarthPressureRangePoint)
            {
              StandardEarthPressureRangePoint earthPressureRangePoint2 = (StandardEarthPressureRangePoint) earthPressureRangePoint;
              // Default displacement
              Point2D newPoint = new Point2D.Double(x + 0.02 * j, yArray[j]);
              Common.getLogger().debug("déplacement du point de recherche Pa/Pb " + (situation.indexOf(earthPressureRangePoint) + 1) + " en " + newPoint);
              earthPressureRangePoint2.setTemporaryCoordinates(newPoint);
              movedEarthPressureRangePoints.add(earthPressureRangePoint);
              break;
            }
          }
        }
        // Interpolate the LI point displacement if it was not located on one of the sorted ordinates
        if (!li && situation instanceof StandardSituation
            && situation.getLeftInputIntervalPointX() == x
            && situation.getLeftInputIntervalPointY() > yMin
            && situation.getLeftInputIntervalPointY() < yMax)
        {
          // The ordinate lies strictly between yMin and yMax, both present in yArray, so the
          // search stops on the first element above it with index at least 1. Example: yArray {0,
          // 1, 3, 5} and LI at y = 2 give index 2, totalDistance 2, distanceFromFirst 1 and
          // absoluteLocation 0.5, so the new x is x + 0.02 * 1 * 0.5 + 0.02 * 2 * 0.5 = x + 0.03.
          int index;
          for (index = 1; index < yArray.length; index++)
          {
            if (yArray[index] > situation.getLeftInputIntervalPointY())
              break;
          }
          double totalDistance = yArray[index] - yArray[index - 1];
          double distanceFromFirst = situation.getLeftInputIntervalPointY() - yArray[index - 1];
          double absoluteLocation = distanceFromFirst / totalDistance;
          // Blending the shifts of the two neighbouring ranks linearly keeps the point on the
          // straight line joining the moved positions at those two ordinates.
          Point2D newPoint = new Point2D.Double(
              x + 0.02 * (index - 1) * (1 - absoluteLocation) + 0.02 * index * absoluteLocation,
              situation.getLeftInputIntervalPointY());
          Common.getLogger().debug("déplacement du point LI de la situation en " + newPoint);
          ((StandardSituation) situation).setTemporaryLIPoint(newPoint);
        }
        // Interpolate the RI point displacement if it was not located on one of the sorted ordinates
        if (!ri && situation instanceof StandardSituation
            && situation.getRightInputIntervalPointX() == x
            && situation.getRightInputIntervalPointY() > yMin
            && situation.getRightInputIntervalPointY() < yMax)
        {
          // Same interpolation as for LI, applied to the right input point.
          int index;
          for (index = 1; index < yArray.length; index++)
          {
            if (yArray[index] > situation.getRightInputIntervalPointY())
              break;
          }
          double totalDistance = yArray[index] - yArray[index - 1];
          double distanceFromFirst = situation.getRightInputIntervalPointY() - yArray[index - 1];
          double absoluteLocation = distanceFromFirst / totalDistance;
          Point2D newPoint = new Point2D.Double(
              x + 0.02 * (index - 1) * (1 - absoluteLocation) + 0.02 * index * absoluteLocation,
              situation.getRightInputIntervalPointY());
          Common.getLogger().debug("déplacement du point RI de la situation en " + newPoint);
          ((StandardSituation) situation).setTemporaryRIPoint(newPoint);
        }
        // Interpolate the LO point displacement if it was not located on one of the sorted ordinates
        if (!lo && situation instanceof StandardSituation
            && situation.getLeftOutputIntervalPointX() == x
            && situation.getLeftOutputIntervalPointY() > yMin
            && situation.getLeftOutputIntervalPointY() < yMax)
        {
          // Same interpolation as for LI, applied to the left output point.
          int index;
          for (index = 1; index < yArray.length; index++)
          {
            if (yArray[index] > situation.getLeftOutputIntervalPointY())
              break;
          }
          double totalDistance = yArray[index] - yArray[index - 1];
          double distanceFromFirst = situation.getLeftOutputIntervalPointY() - yArray[index - 1];
          double absoluteLocation = distanceFromFirst / totalDistance;
          Point2D newPoint = new Point2D.Double(
              x + 0.02 * (index - 1) * (1 - absoluteLocation) + 0.02 * index * absoluteLocation,
              situation.getLeftOutputIntervalPointY());
          Common.getLogger().debug("déplacement du point LO de la situation en " + newPoint);
          ((StandardSituation) situation).setTemporaryLOPoint(newPoint);
        }
        // Interpolate the RO point displacement if it was not located on one of the sorted ordinates
        if (!ro && situation instanceof StandardSituation
            && situation.getRightOutputIntervalPointX() == x
            && situation.getRightOutputIntervalPointY() > yMin
            && situation.getRightOutputIntervalPointY() < yMax)
        {
          // Same interpolation as for LI, applied to the right output point.
          int index;
          for (index = 1; index < yArray.length; index++)
          {
            if (yArray[index] > situation.getRightOutputIntervalPointY())
              break;
          }
          double totalDistance = yArray[index] - yArray[index - 1];
          double distanceFromFirst = situation.getRightOutputIntervalPointY() - yArray[index - 1];
          double absoluteLocation = distanceFromFirst / totalDistance;
          Point2D newPoint = new Point2D.Double(
              x + 0.02 * (index - 1) * (1 - absoluteLocation) + 0.02 * index * absoluteLocation,
              situation.getRightOutputIntervalPointY());
          Common.getLogger().debug("déplacement du point RO de la situation en " + newPoint);
          ((StandardSituation) situation).setTemporaryROPoint(newPoint);
        }
        // Interpolate the displacement of the Pa/Pb points which were not located on one of the sorted ordinates
        for (ReadOnlyEarthPressureRangePoint earthPressureRangePoint : situation.getEarthPressureRangePoints())
        {
          // Range points already moved at an exact ordinate are excluded through
          // movedEarthPressureRangePoints; the rest on this vertical get the same interpolation as
          // the interval points.
          if (!movedEarthPressureRangePoints.contains2(earthPressureRangePoint)
              && earthPressureRangePoint instanceof StandardEarthPressureRangePoint
              && earthPressureRangePoint.getX() == x
              && earthPressureRangePoint.getY() > yMin
              && earthPressureRangePoint.getY() < yMax)
          {
            int index;
            for (index = 1; index < yArray.length; index++)
            {
              if (yArray[index] > earthPressureRangePoint.getY())
                break;
            }
            double totalDistance = yArray[index] - yArray[index - 1];
            double distanceFromFirst = earthPressureRangePoint.getY() - yArray[index - 1];
            double absoluteLocation = distanceFromFirst / totalDistance;
            Point2D newPoint = new Point2D.Double(
                x + 0.02 * (index - 1) * (1 - absoluteLocation) + 0.02 * index * absoluteLocation,
                earthPressureRangePoint.getY());
            Common.getLogger().debug("déplacement du point de recherche Pa/Pb " + (situation.indexOf(earthPressureRangePoint) + 1) + " en " + newPoint);
            ((StandardEarthPressureRangePoint) earthPressureRangePoint).setTemporaryCoordinates(newPoint);
          }
        }
        // Jumping to the run's last edge makes the loop increment resume after the run, so the
        // same vertical is not processed twice.
        i = endIndex;
      }
    }
    Common.getLogger().debug("déplacement des points terminé");
  }

  /**
   * Resets temporary coordinates to null on every StandardPoint, every distributed load of the
   * three handled kinds, the four interval points of a StandardSituation and every
   * StandardEarthPressureRangePoint, whether or not preparePointLocationAdaptations moved it, so
   * no displacement outlives the encode call.
   */
  private void restorePointLocations(Whiteboard whiteboard)
  {
    Common.getLogger().debug("début de la restauration des points");
    project.getPoints().stream()
        .filter(point -> point instanceof StandardPoint)
        .map(point -> (StandardPoint) point)
        .forEach(point -> point.setTemporaryCoordinates(null));
    project.getCompiledLoads().stream()
        .filter(distributedLoad -> distributedLoad instanceof RealDistributedLoad)
        .map(distributedLoad -> (RealDistributedLoad) distributedLoad)
        .forEach(load ->
                 {
                   load.setTemporaryPoint1(null);
                   load.setTemporaryPoint2(null);
                 });
    project.getCompiledLoads().stream()
        .filter(distributedLoad -> distributedLoad instanceof VirtualDistributedLoad)
        .map(distributedLoad -> (VirtualDistributedLoad) distributedLoad)
        .forEach(load ->
                 {
                   load.setTemporaryPoint1(null);
                   load.setTemporaryPoint2(null);
                 });
    project.getCompiledLoads().stream()
        .filter(distributedLoad -> distributedLoad instanceof ReversedDistributedLoad)
        .map(distributedLoad -> (ReversedDistributedLoad) distributedLoad)
        .forEach(load ->
                 {
                   load.setTemporaryPoint1(null);
                   load.setTemporaryPoint2(null);
                 });
    if (situation instanceof StandardSituation)
    {
      ((StandardSituation) situation).setTemporaryLIPoint(null);
      ((StandardSituation) situation).setTemporaryRIPoint(null);
      ((StandardSituation) situation).setTemporaryLOPoint(null);
      ((StandardSituation) situation).setTemporaryROPoint(null);
    }
    // situation is non-null here because encode calls this method only when a situation is set.
    for (ReadOnlyEarthPressureRangePoint earthPressureRangePoint : situation.getEarthPressureRangePoints())
    {
      if (earthPressureRangePoint instanceof StandardEarthPressureRangePoint)
        ((StandardEarthPressureRangePoint) earthPressureRangePoint).setTemporaryCoordinates(null);
    }
    Common.getLogger().debug("restauration des points terminée");
  }

  private void encodeSafetyFactorSets(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Writes the set count, then per set seventeen partial factors in fixed order followed by one
    // gamma Rd value, eighteen doubles in all.
    writer.writeInt(project.getSafetyFactorSetCount());
    for (int i = 0; i < project.getSafetyFactorSetCount(); i++)
    {
      ReadOnlySafetyFactorSet safetyFactorSet = project.getSafetyFactorSet(i);
      writer.writeDouble(safetyFactorSet.getGammaMin());
      writer.writeDouble(safetyFactorSet.getGammaS1());
      writer.writeDouble(safetyFactorSet.getGammaPrimeS1());
      writer.writeDouble(safetyFactorSet.getGammaPhi());
      writer.writeDouble(safetyFactorSet.getGammaCPrime());
      writer.writeDouble(safetyFactorSet.getGammaCu());
      writer.writeDouble(safetyFactorSet.getGammaQ());
      writer.writeDouble(safetyFactorSet.getGammaQsclAb());
      writer.writeDouble(safetyFactorSet.getGammaQsclEs());
      writer.writeDouble(safetyFactorSet.getGammaQstiAb());
      writer.writeDouble(safetyFactorSet.getGammaQstiEs());
      writer.writeDouble(safetyFactorSet.getGammaQsba());
      writer.writeDouble(safetyFactorSet.getGammaPl());
      writer.writeDouble(safetyFactorSet.getGammaAclo());
      writer.writeDouble(safetyFactorSet.getGammaAtir());
      writer.writeDouble(safetyFactorSet.getGammaAban());
      writer.writeDouble(safetyFactorSet.getGammaBu());
      // Outside wall calculations the type defaults to GLOBAL_EXTERNAL_CALCULATION, so the
      // situation's wall type is read only for wall projects.
      WallStabilityCalculationType wallStabilityCalculationType =
          project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
              ? situation.getWallStabilityCalculationType()
              : WallStabilityCalculationType.GLOBAL_EXTERNAL_CALCULATION;
      // Wall calculations and earth pressure subcalculations get a neutral 1; otherwise the
      // situation's gamma Rd determination type computes the effective value from the situation.
      if (wallStabilityCalculationType.isWallCalculation() || calculationContext.isEarthPressureSubcalculation())
        writer.writeDouble(1);
      else
        writer.writeDouble(situation.getGammaRdDeterminationType().getEffectiveGammaRd(situation));
    }
  }

  private void encodePoints(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // The order of points written here is the index space every segment reference below uses.
    writer.writeInt(project.getPointCount());
    for (int i = 0; i < project.getPointCount(); i++)
    {
      Point point = project.getPoint(i);
      writer.writeDouble(point.getX());
      writer.writeDouble(point.getY());
    }
  }

  /**
   * Each segment is written as two indices into the point list. A point is first matched by
   * identity with indexOf2; on -1, any stored point within 0.001 on both coordinates is used, and
   * if none exists a warning is logged and -1 is written. Example: an end at (10.0004, 3) whose
   * object is not in the list resolves to the stored point at (10, 3).
   */
  private void encodeSegments(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(project.getSegmentCount());
    Sequence<Point> points = project.getPoints();
    for (int i = 0; i < project.getSegmentCount(); i++)
    {
      Segment segment = project.getSegment(i);
      int index1 = points.indexOf2(segment.getPoint1());
      if (index1 == -1)
      {
        // findAny may return any matching point, so when several stored points lie within
        // tolerance the chosen index is not guaranteed to be the lowest.
        Optional<Point> aPoint = points.stream()
            .filter(point -> arePointsEqual(point, segment.getPoint1()))
            .findAny();
        if (aPoint.isPresent())
          index1 = points.indexOf2(aPoint.get());
        else
        {
          Common.getLogger().warn("The point 1 of a segment has not been resolved");
        }
      }
      writer.writeInt(index1);
      int index2 = points.indexOf2(segment.getPoint2());
      if (index2 == -1)
      {
        Optional<Point> aPoint = points.stream()
            .filter(point -> arePointsEqual(point, segment.getPoint2()))
            .findAny();
        if (aPoint.isPresent())
          index2 = points.indexOf2(aPoint.get());
        else
        {
          Common.getLogger().warn("The point 2 of a segment has not been resolved");
        }
      }
      writer.writeInt(index2);
    }
  }

  /**
   * Per polygon: the outer ring as a count and segment indices, then the number of inner rings
   * and, for each ring, its count and segment indices. Segments not found by identity fall back to
   * areSegmentsEqual and end as -1 with a warning, as for points.
   */
  private void encodePolygons(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(project.getPolygonCount());
    Sequence<Segment> segments = project.getSegments();
    for (int i = 0; i < project.getPolygonCount(); i++)
    {
      ReadOnlyPolygon polygon = project.getPolygon(i);
      Sequence<Segment> outerSegments = polygon.getSegments();
      writer.writeInt(outerSegments.size());
      for (int j = 0; j < outerSegments.size(); j++)
      {
        int index = segments.indexOf2(outerSegments.get(j));
        if (index == -1)
        {
          // j is copied into an effectively final local because a lambda cannot capture the loop
          // variable the loop keeps changing.
          int segmentIndex = j;
          Optional<Segment> aSegment = segments.stream()
              .filter(segment -> areSegmentsEqual(segment, outerSegments.get(segmentIndex)))
              .findAny();
          if (aSegment.isPresent())
            index = segments.indexOf2(aSegment.get());
          else
          {
            Common.getLogger().warn("An outer segment of a polygon has not been resolved");
          }
        }
        writer.writeInt(index);
      }
      Sequence<Sequence<Segment>> innerSegments = polygon.getInnerSegments();
      writer.writeInt(innerSegments.size());
      for (int j = 0; j < innerSegments.size(); j++)
      {
        writer.writeInt(innerSegments.get(j).size());
        for (int k = 0; k < innerSegments.get(j).size(); k++)
        {
          int index = segments.indexOf2(innerSegments.get(j).get(k));
          if (index == -1)
          {
            // Both loop variables are copied for the same lambda capture rule.
            int innerListIndex = j;
            int innerSegmentIndex = k;
            Optional<Segment> aSegment = segments.stream()
                .filter(segment -> areSegmentsEqual(segment, innerSegments.get(innerListIndex).get(innerSegmentIndex)))
                .findAny();
            if (aSegment.isPresent())
              index = segments.indexOf2(aSegment.get());
            else
            {
              Common.getLogger().warn("An inner segment of a polygon has not been resolved");
            }
          }
          writer.writeInt(index);
        }
      }
    }
  }

  /**
   * Per layer, in order: volumic weight, favorable flag, cohesion block, intrinsic curve block,
   * unit skin friction, limit pressure, horizontal modulus, then the specific weights flag and its
   * three factors. For each parameter that supports variability, a layer that is a
   * VariabilityProvider with that parameter currently studied in the situation contributes the
   * situation's current study value instead of its stored one.
   */
  private void encodeSoilLayers(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(project.getSoilLayerCount());
    for (int i = 0; i < project.getSoilLayerCount(); i++)
    {
      ReadOnlySoilLayer soilLayer = project.getSoilLayer(i);
      double volumicWeight;
      if (soilLayer instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT))
        volumicWeight = situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT);
      else
        volumicWeight = soilLayer.getVolumicWeight();
      // An earth pressure subcalculation writes a zero weight unless it studies the soil weight
      // alone.
      if (calculationContext.isEarthPressureSubcalculation() && !calculationContext.isSoilWeightOnlyStudied())
        writer.writeDouble(0);
      else
        writer.writeDouble(volumicWeight);
      writer.writeInt(soilLayer.isFavorableAction() ? 1 : 0);
      // Neutralized cohesion writes the same four fields as an isotropic layer (flag 0, two
      // values, type) with zeros and the EFFECTIVE type, so the layout is unchanged and no
      // anisotropy list follows.
      if (calculationContext.isEarthPressureSubcalculation() && calculationContext.isCohesionNeutralized())
      {
        writer.writeInt(0);
        writer.writeDouble(0); // Unused c(x) value
        writer.writeDouble(0); // Unused cl(x) value
        writer.writeInt(CohesionType.EFFECTIVE.ordinal());
      }
      else
      {
        // For an anisotropic layer the cohesion type follows the flag directly and the angle and
        // cohesion list comes after it; an isotropic layer puts c and its variation between the
        // flag and the type.
        writer.writeInt(soilLayer.isAnisotropy() ? 1 : 0);
        if (!soilLayer.isAnisotropy())
        {
          if (soilLayer instanceof VariabilityProvider
              && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION))
            writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION));
          else
            writer.writeDouble(soilLayer.getCohesion());
          if (soilLayer instanceof VariabilityProvider
              && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION))
            writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION));
          else
            writer.writeDouble(soilLayer.getCohesionVariation());
        }
        writer.writeInt(soilLayer.getCohesionType().ordinal());
        if (soilLayer.isAnisotropy())
          encodeAnisotropyValues(soilLayer, writer, whiteboard);
      }
      // A LINEAR curve is written as one friction angle; any other type as a count followed by
      // sigma and tau pairs.
      writer.writeInt(soilLayer.getIntrinsicCurveType().ordinal());
      if (soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.LINEAR)
      {
        if (soilLayer instanceof VariabilityProvider
            && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE))
          writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE));
        else
          writer.writeDouble(soilLayer.getFrictionAngle());
      }
      else
        encodeIntrinsicCurveValues(soilLayer, writer, whiteboard);
      if (soilLayer instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION));
      else
        writer.writeDouble(soilLayer.getQs());
      if (soilLayer instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE));
      else
        writer.writeDouble(soilLayer.getLimitPressure());
      if (soilLayer instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) soilLayer, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
      else
        writer.writeDouble(soilLayer.getHorizontalModulus());
      // The three specific factors follow only when the flag is 1.
      writer.writeInt(soilLayer.isSpecificWeights() ? 1 : 0);
      if (soilLayer.isSpecificWeights())
      {
        writer.writeDouble(soilLayer.getGammaGamma());
        writer.writeDouble(soilLayer.getGammaC());
        writer.writeDouble(soilLayer.getGammaTanPhi());
      }
    }
  }

  private void encodeAnisotropyValues(ReadOnlySoilLayer soilLayer, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Count, then angle and cohesion per anisotropy value.
    writer.writeInt(soilLayer.getAnisotropyValueCount());
    for (int j = 0; j < soilLayer.getAnisotropyValueCount(); j++)
    {
      ReadOnlyAnisotropyValue anisotropyValue = soilLayer.getAnisotropyValue(j);
      writer.writeDouble(anisotropyValue.getAngle());
      writer.writeDouble(anisotropyValue.getCohesion());
    }
  }

  private void encodeIntrinsicCurveValues(ReadOnlySoilLayer soilLayer, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Count, then sigma and tau per point of the curve.
    writer.writeInt(soilLayer.getIntrinsicCurveValueCount());
    for (int j = 0; j < soilLayer.getIntrinsicCurveValueCount(); j++)
    {
      ReadOnlyIntrinsicCurveValue intrinsicCurveValue = soilLayer.getIntrinsicCurveValue(j);
      writer.writeDouble(intrinsicCurveValue.getSigma());
      writer.writeDouble(intrinsicCurveValue.getTau());
    }
  }

  /**
   * The fields written for a wall depend on its type: cellular walls give a block count and block
   * sizes instead of widths, heights and batters, L and T walls add heel, footer and spade data,
   * gravity walls add spade data. Example: a non-cellular T_WALL writes type, weight, reference x
   * and y, total base width, heel width, skate width, four spade and cover values, veil height,
   * footer height, spade height and two batters.
   */
  private void encodeWalls(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(project.getWallCount());
    for (int i = 0; i < project.getWallCount(); i++)
    {
      ReadOnlyWall wall = project.getWall(i);
      writer.writeInt(wall.getWallType().ordinal());
      writer.writeDouble(wall.getProperWeight());
      writer.writeDouble(wall.getReferencePointX());
      writer.writeDouble(wall.getReferencePointY());
      // Cellular walls put an int block count where other walls put a double width, so the two
      // cases differ in field type as well as meaning.
      if (wall.getWallType().isCellular())
        writer.writeInt(wall.getBlockCount());
      else
        writer.writeDouble(wall.getTotalBaseWidth());
      if (wall.getWallType() == WallType.L_WALL || wall.getWallType() == WallType.T_WALL)
        writer.writeDouble(wall.getHeelWidth());
      if (wall.getWallType() == WallType.T_WALL)
        writer.writeDouble(wall.getSkateWidth());
      if (wall.getWallType() == WallType.GRAVITY_WALL || wall.getWallType() == WallType.L_WALL || wall.getWallType() == WallType.T_WALL)
      {
        writer.writeDouble(wall.getLowerSpadeWidth());
        writer.writeDouble(wall.getUpperSpadeWidth());
        writer.writeDouble(wall.getSpadeHorizontalOffset());
        writer.writeDouble(wall.getCoverHeight());
      }
      if (!wall.getWallType().isCellular())
        writer.writeDouble(wall.getVeilHeight());
      if (wall.getWallType() == WallType.L_WALL || wall.getWallType() == WallType.T_WALL)
        writer.writeDouble(wall.getFooterHeight());
      if (wall.getWallType() == WallType.GRAVITY_WALL || wall.getWallType() == WallType.L_WALL || wall.getWallType() == WallType.T_WALL)
        writer.writeDouble(wall.getSpadeHeight());
      if (!wall.getWallType().isCellular())
      {
        writer.writeDouble(wall.getUpstreamVeilBatter());
        writer.writeDouble(wall.getDownstreamVeilBatter());
      }
      if (wall.getWallType().isCellular())
      {
        writer.writeDouble(wall.getInternalStrength());
        writer.writeDouble(wall.getFrictionCoefficient());
        writer.writeInt(wall.isLockElementPresent() ? 1 : 0);
        if (wall.isLockElementPresent())
          writer.writeDouble(wall.getShearResistance());
      }
      if (wall.getWallType() == WallType.GABION_CELLULAR_WALL)
      {
        writer.writeDouble(wall.getBaseSlope());
        writer.writeDouble(wall.getInterfaceCohesion());
        writer.writeDouble(wall.getInterfaceFrictionAngle());
      }
      if (wall.getWallType().isCellular())
      {
        // Offsets are written only for concrete cellular walls and only from the second block on,
        // so block 0 carries width and height alone.
        for (int j = 0; j < wall.getBlockCount(); j++)
        {
          ReadOnlyBlock block = wall.getBlock(j);
          if (j > 0 && wall.getWallType() == WallType.CONCRETE_CELLULAR_WALL)
            writer.writeDouble(block.getPreviousBlockOffset());
          writer.writeDouble(block.getWidth());
          writer.writeDouble(block.getHeight());
        }
      }
      // Each shape is flattened to its vertex coordinates: only move-to and line-to segments
      // contribute, curve and close segments are ignored, coordinates are truncated with
      // GUIFactory.DECIMAL_FORMATTER_000000, and a vertex equal to the previous one is dropped. A
      // rectangle traced as a move, three lines and a close gives four points. No shape count is
      // written before the shapes.
      for (Shape shape : wall.getShapes())
      {
        // A null transform leaves the path coordinates as they are.
        PathIterator pathIterator = shape.getPathIterator(null);
        List2<Point2D> points = new SmartList();
        // Six slots hold the largest segment a PathIterator reports; only the first two are read.
        double[] coords = new double[6];
        while (!pathIterator.isDone())
        {
          int segType = pathIterator.currentSegment(coords);
          double x = Tools.truncateValue(coords[0], GUIFactory.DECIMAL_FORMATTER_000000);
          double y = Tools.truncateValue(coords[1], GUIFactory.DECIMAL_FORMATTER_000000);
          switch (segType)
          {
            case PathIterator.SEG_MOVETO:
            case PathIterator.SEG_LINETO:
              if (points.isEmpty() || x != points.getLast().getX() || y != points.getLast().getY())
                points.add(new Point2D.Double(x, y));
              break;
            default:
              break;
          }
          pathIterator.next();
        }
        writer.writeInt(points.size());
        for (int j = 0; j < points.size(); j++)
        {
          writer.writeDouble(points.get(j).getX());
          writer.writeDouble(points.get(j).getY());
        }
      }
      // Finally write the overall weight and section of the wall
      writer.writeDouble(wall.getWeight());
      writer.writeDouble(wall.getSection());
      // Write also the gravity center
      Point2D gravityCenter = wall.getGravityCenter();
      writer.writeDouble(gravityCenter.getX());
      writer.writeDouble(gravityCenter.getY());
    }
  }

  private void encodeLoads(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Each compiled load is written with a leading type tag by the matching encoder; its position
    // in this list is the load index used by Q multipliers, load states, XQ data and wall actions.
    // A load that is neither distributed nor linear is cast to CompiledMoment, so it must be one.
    Sequence<CompiledLoad> loads = project.getCompiledLoads();
    writer.writeInt(loads.size());
    for (int i = 0; i < loads.size(); i++)
    {
      CompiledLoad load = loads.get(i);
      if (load instanceof CompiledDistributedLoad)
      {
        encodeDistributedLoad((CompiledDistributedLoad) load, writer, whiteboard);
      }
      else if (load instanceof CompiledLinearLoad)
      {
        encodeLinearLoad((CompiledLinearLoad) load, writer, whiteboard);
      }
      else // CompiledMoment
      {
        encodeMoment((CompiledMoment) load, writer, whiteboard);
      }
    }
  }

  /**
   * Writes tag, angle, then two (x, y, q) triples ordered along the slope envelope. When both ends
   * have a position along the envelope and point1's is larger, ends and intensities swap: abs1 =
   * 12.5 and abs2 = 4 write point2 with q2 first, then point1 with q1. A missing envelope or a NaN
   * position keeps the stored order.
   */
  private void encodeDistributedLoad(CompiledDistributedLoad distributedLoad, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(0); // Index 0 to indicate distributed load
    // Write the two points in the envelope order, swapping them when the load is reversed along the envelope
    Envelope<Point,Segment> envelope = new EnvelopeGenerator(project).getSlopeEnvelope(stage);
    boolean reversed = false;
    if (envelope != null)
    {
      double abs1 = envelope.getAbsoluteLocationOfPointInEnvelope(distributedLoad.getPoint1());
      if (!Double.isNaN(abs1))
      {
        double abs2 = envelope.getAbsoluteLocationOfPointInEnvelope(distributedLoad.getPoint2());
        if (!Double.isNaN(abs2) && abs1 > abs2)
          reversed = true;
      }
    }
    writer.writeDouble(distributedLoad.getAngle());
    writer.writeDouble(reversed ? distributedLoad.getPoint2X() : distributedLoad.getPoint1X());
    writer.writeDouble(reversed ? distributedLoad.getPoint2Y() : distributedLoad.getPoint1Y());
    // q1 and q2 are resolved before ordering so a studied value stays with its own end when the
    // ends swap.
    double q1;
    if (distributedLoad instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) distributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q1))
      q1 = situation.getStudiedParameterCurrentValue((VariabilityProvider) distributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q1);
    else
      q1 = distributedLoad.getQ1();
    double q2;
    if (distributedLoad instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) distributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q2))
      q2 = situation.getStudiedParameterCurrentValue((VariabilityProvider) distributedLoad, ParameterDescriptor.DISTRIBUTED_LOAD_Q2);
    else
      q2 = distributedLoad.getQ2();
    writer.writeDouble(reversed ? q2 : q1);
    writer.writeDouble(reversed ? distributedLoad.getPoint1X() : distributedLoad.getPoint2X());
    writer.writeDouble(reversed ? distributedLoad.getPoint1Y() : distributedLoad.getPoint2Y());
    writer.writeDouble(reversed ? q1 : q2);
  }

  private void encodeLinearLoad(CompiledLinearLoad linearLoad, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Layout after the tag: angle, x, y, q, spread base width, spread angle and a trailing zero.
    writer.writeInt(1); // Index 1 to indicate linear load
    writer.writeDouble(linearLoad.getAngle());
    writer.writeDouble(linearLoad.getPointX());
    writer.writeDouble(linearLoad.getPointY());
    double q;
    if (linearLoad instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) linearLoad, ParameterDescriptor.LINEAR_LOAD_Q))
      q = situation.getStudiedParameterCurrentValue((VariabilityProvider) linearLoad, ParameterDescriptor.LINEAR_LOAD_Q);
    else
      q = linearLoad.getQ();
    writer.writeDouble(q);
    writer.writeDouble(linearLoad.getSpreadBaseWidth());
    writer.writeDouble(linearLoad.getSpreadAngle());
    writer.writeDouble(0); // Unused d variable
  }

  private void encodeMoment(CompiledMoment moment, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // A moment shares the linear load tag and seven-double layout: a fixed angle of 90, the point,
    // zeros in the q and spread slots, and the moment value in the slot where a linear load writes
    // its trailing zero.
    writer.writeInt(1); // Index 1 to indicate linear load
    writer.writeDouble(90d);
    writer.writeDouble(moment.getPointX());
    writer.writeDouble(moment.getPointY());
    writer.writeDouble(0); // Unused d variable
    writer.writeDouble(0); // Unused d variable
    writer.writeDouble(0); // Unused d variable
    double m;
    if (moment instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) moment, ParameterDescriptor.MOMENT_M))
      m = situation.getStudiedParameterCurrentValue((VariabilityProvider) moment, ParameterDescriptor.MOMENT_M);
    else
      m = moment.getM();
    writer.writeDouble(m);
  }

  private void encodeReinforcements(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Each reinforcement is tagged 0 to 3 by kind; its position in this list is the index used by
    // stage states, shear profiles and nail head stresses. The nail and strip subdivision steps
    // follow the list only when at least one nail, respectively strip, is present; any
    // reinforcement not matched by the first three tests is cast to CompiledStrut.
    Sequence<CompiledReinforcement> reinforcements = project.getCompiledReinforcements();
    writer.writeInt(reinforcements.size());
    for (int i = 0; i < reinforcements.size(); i++)
    {
      CompiledReinforcement reinforcement = reinforcements.get(i);
      if (reinforcement instanceof CompiledNail)
      {
        encodeNail((CompiledNail) reinforcement, writer, whiteboard);
      }
      else if (reinforcement instanceof CompiledAnchor)
      {
        encodeAnchor((CompiledAnchor) reinforcement, writer, whiteboard);
      }
      else if (reinforcement instanceof CompiledStrip)
      {
        encodeStrip((CompiledStrip) reinforcement, writer, whiteboard);
      }
      else // CompiledStrut
      {
        encodeStrut((CompiledStrut) reinforcement, writer, whiteboard);
      }
    }
    // Encode also the nail subdivision step if required
    if (reinforcements.stream().anyMatch(reinforcement -> reinforcement instanceof CompiledNail))
    {
      writer.writeDouble(project.getNailSubdivisionStep());
    }
    // Encode also the strip subdivision step if required
    if (reinforcements.stream().anyMatch(reinforcement -> reinforcement instanceof CompiledStrip))
    {
      writer.writeDouble(project.getStripSubdivisionStep());
    }
  }

  /**
   * Writes position, spacing, angle and spread, tensile resistance, length, skin friction source,
   * grout resistance option, equivalent radius and calculation rule, then blocks guarded by what
   * the rule imposes or calculates.
   */
  private void encodeNail(CompiledNail nail, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(0); // Index 0 to indicate nail
    writer.writeInt(0); // this is not a nail lot
    writer.writeDouble(nail.getPointX());
    writer.writeDouble(nail.getPointY());
    writer.writeDouble(nail.getHorizontalSpacing());
    writer.writeDouble(nail.getAngle());
    writer.writeDouble(nail.getSpreadBaseWidth());
    writer.writeDouble(nail.getSpreadAngle());
    // With Tr precalculated, that value or its studied value is sent; otherwise the bar section
    // times the elastic limit, pi * (d / 2)^2 * fy. Example: d = 0.032 and fy = 500 give pi *
    // 0.016^2 * 500, about 0.402.
    if (nail.isTrPrecalculated())
    {
      if (nail instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
      else
        writer.writeDouble(nail.getTr());
    }
    else
    {
      double elasticalLimit;
      if (nail instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT))
        elasticalLimit = situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
      else
        elasticalLimit = nail.getElasticalLimit();
      writer.writeDouble(Math.PI * Math.pow(nail.getBarDiameter() / 2, 2) * elasticalLimit);
    }
    if (nail instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_LENGTH))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_LENGTH));
    else
      writer.writeDouble(nail.getLength());
    writer.writeInt(nail.getQsOrigin().ordinal());
    writer.writeInt(nail.isRscCalculatedWithQs() ? 1 : 0);
    // The grout resistance follows only when it is not derived from qs.
    if (!nail.isRscCalculatedWithQs())
    {
      double rsc;
      if (nail instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE))
        rsc = situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
      else
        rsc = nail.getRsc();
      writer.writeDouble(rsc);
    }
    writer.writeDouble(nail.getEquivalentRadius());
    writer.writeInt(nail.getCalculationRule().ordinal());
    // An imposed shear sends the variable flag, then either one value or a list of point and shear
    // pairs.
    if (nail.getCalculationRule().isShearImposed())
    {
      writer.writeInt(nail.isVariableShear() ? 1 : 0);
      if (!nail.isVariableShear())
      {
        if (nail instanceof VariabilityProvider
            && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR))
          writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR));
        else
          writer.writeDouble(nail.getImposedShear());
      }
      else
        encodeVariableShearValues(nail, writer, whiteboard);
    }
    if (nail.getCalculationRule().isTensileCalculated())
    {
      writer.writeInt(nail.getTensileCalculationMode().ordinal());
    }
    // Shear calculation adds plastic moment, EI, shear mode ordinal and critical angle; the first
    // two accept studied values.
    if (nail.getCalculationRule().isShearCalculated())
    {
      if (nail instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
      else
        writer.writeDouble(nail.getPlasticizationMoment());
      if (nail instanceof VariabilityProvider
          && situation.isParameterCurrentlyStudied((VariabilityProvider) nail, ParameterDescriptor.NAIL_RIGIDITY))
        writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) nail, ParameterDescriptor.NAIL_RIGIDITY));
      else
        writer.writeDouble(nail.getEi());
      writer.writeInt(nail.getShearCalculationMode().ordinal());
      writer.writeDouble(nail.getCriticalAngle());
    }
  }

  private void encodeVariableShearValues(CompiledNail nail, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Count, then position along the nail and shear per value.
    writer.writeInt(nail.getVariableShearValueCount());
    for (int i = 0; i < nail.getVariableShearValueCount(); i++)
    {
      ReadOnlyVariableShearValue variableShearValue = nail.getVariableShearValue(i);
      writer.writeDouble(variableShearValue.getPoint());
      writer.writeDouble(variableShearValue.getShear());
    }
  }

  /**
   * Tag 1 and the same head fields as a nail, then Tr, free and grouted lengths, skin friction
   * source, grout resistance and calculation rule; Tr, both lengths and grout resistance accept
   * studied values.
   */
  private void encodeAnchor(CompiledAnchor anchor, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(1); // Index 1 to indicate anchor
    writer.writeDouble(anchor.getPointX());
    writer.writeDouble(anchor.getPointY());
    writer.writeDouble(anchor.getHorizontalSpacing());
    writer.writeDouble(anchor.getAngle());
    writer.writeDouble(anchor.getSpreadBaseWidth());
    writer.writeDouble(anchor.getSpreadAngle());
    if (anchor instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
    else
      writer.writeDouble(anchor.getTr());
    if (anchor instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH));
    else
      writer.writeDouble(anchor.getUngroutedLength());
    if (anchor instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUTED_LENGTH))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUTED_LENGTH));
    else
      writer.writeDouble(anchor.getGroutedLength());
    writer.writeInt(anchor.getQsOrigin().ordinal());
    if (anchor instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) anchor, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE));
    else
      writer.writeDouble(anchor.getRqs());
    writer.writeInt(anchor.getCalculationRule().ordinal());
  }

  /**
   * Tag 2 and the common head fields, then Tr, length, width, backfill weight, weighting and
   * calculation mode ordinals and the two friction coefficients; Tr, length, backfill weight and
   * both coefficients accept studied values.
   */
  private void encodeStrip(CompiledStrip strip, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(2); // Index 2 to indicate strip
    writer.writeDouble(strip.getPointX());
    writer.writeDouble(strip.getPointY());
    writer.writeDouble(strip.getHorizontalSpacing());
    writer.writeDouble(strip.getAngle());
    writer.writeDouble(strip.getSpreadBaseWidth());
    writer.writeDouble(strip.getSpreadAngle());
    if (strip instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE));
    else
      writer.writeDouble(strip.getTr());
    if (strip instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_LENGTH))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_LENGTH));
    else
      writer.writeDouble(strip.getLength());
    writer.writeDouble(strip.getWidth());
    if (strip instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT));
    else
      writer.writeDouble(strip.getBackfillVolumicWeight());
    writer.writeInt(strip.getWeightingType().ordinal());
    writer.writeInt(strip.getCalculationMode().ordinal());
    if (strip instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT));
    else
      writer.writeDouble(strip.getMu0());
    if (strip instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strip, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strip, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT));
    else
      writer.writeDouble(strip.getMu1());
  }

  /**
   * Tag 3, the common head fields and Tr, nothing else.
   */
  private void encodeStrut(CompiledStrut strut, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(3); // Index 3 to indicate strut
    writer.writeDouble(strut.getPointX());
    writer.writeDouble(strut.getPointY());
    writer.writeDouble(strut.getHorizontalSpacing());
    writer.writeDouble(strut.getAngle());
    writer.writeDouble(strut.getSpreadBaseWidth());
    writer.writeDouble(strut.getSpreadAngle());
    if (strut instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) strut, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) strut, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
    else
      writer.writeDouble(strut.getTr());
  }

  /**
   * With a stage selected, only it is written behind a count of 1; otherwise every project stage
   * is written in project order.
   */
  private void encodeStages(BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    if (stage != null)
    {
      writer.writeInt(1);
      encodeStage(stage, writer, whiteboard);
    }
    else
    {
      writer.writeInt(project.getStageCount());
      for (int i = 0; i < project.getStageCount(); i++)
        encodeStage(project.getStage(i), writer, whiteboard);
    }
  }

  /**
   * Writes hydraulic data, per-layer and per-load options, the envelope and the enable state of
   * each polygon, wall, load and reinforcement, then nail shear profiles and situations. The state
   * lists carry no count: each holds one entry per item of the corresponding project list, in the
   * order used by the earlier sections.
   */
  private void encodeStage(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // A calculated pressure mesh is sent with the ordinal of an interstitial pressures mesh, so
    // the reader sees one mesh kind; the branches below still tell the two apart.
    writer.writeInt(stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
        ? HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH.ordinal()
        : stage.getHydraulicConditionType().ordinal());
    if (project instanceof VariabilityProvider
        && situation.isParameterCurrentlyStudied((VariabilityProvider) project, ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT))
      writer.writeDouble(situation.getStudiedParameterCurrentValue((VariabilityProvider) project, ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
    else
      writer.writeDouble(project.getWaterVolumicWeight());
    // Groundwater points are sent for GROUNDWATER and calculated meshes, an interstitial pressures
    // mesh sends a zero count, and any other type writes no groundwater field.
    if (stage.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER
        || stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
    {
      encodeGroundwaterPoints(stage, writer, whiteboard);
    }
    else if (stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH)
    {
      encodeGroundwaterPoints(stage, true, writer, whiteboard);
    }
    if (stage.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER)
    {
      encodeGroundwaterBottomPoints(stage, writer, whiteboard);
    }
    // Both mesh kinds send nodes, triangles and the subdivision count.
    if (stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
        || stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
    {
      encodeMeshNodes(stage, writer, whiteboard);
      encodeMeshTriangles(stage, writer, whiteboard);
      writer.writeInt(stage.getCalculationSubdivisionCount());
    }
    // A calculated mesh never sends manual external groundwater; the flag is forced to 0 so no
    // point list follows.
    boolean externalGroundwaterManuallyDefined = stage.isExternalGroundwaterManuallyDefined()
                                              && stage.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH;
    writer.writeInt(externalGroundwaterManuallyDefined ? 1 : 0);
    if (externalGroundwaterManuallyDefined)
    {
      encodeExternalGroundwaterPoints(stage, writer, whiteboard);
    }
    // Ru values per layer are sent only outside both mesh kinds; when the flag is 1, one value per
    // project soil layer follows.
    boolean ruValueByLayer = stage.isRuValueByLayer()
                          && stage.getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
                          && stage.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH;
    writer.writeInt(ruValueByLayer ? 1 : 0);
    if (ruValueByLayer)
    {
      encodeRuValues(stage, writer, whiteboard);
    }
    // When enabled, one multiplier per compiled load follows, with no count.
    writer.writeInt(stage.isQMultiplicatorEnabled() ? 1 : 0);
    if (stage.isQMultiplicatorEnabled())
      encodeQMultiplicators(stage, writer, whiteboard);
    encodeEnvelope(stage, writer, whiteboard);
    encodePolygonStates(stage, writer, whiteboard);
    encodeSoilLayerAffectations(stage, writer, whiteboard);
    if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
    {
      encodeWallStates(stage, writer, whiteboard);
    }
    encodeLoadStates(stage, writer, whiteboard);
    encodeReinforcementStates(stage, writer, whiteboard);
    encodeNailShearProfiles(stage, writer, whiteboard);
    encodeSituations(stage, writer, whiteboard);
  }

  private void encodeGroundwaterPoints(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    encodeGroundwaterPoints(stage, false, writer, whiteboard);
  }

  /**
   * With forceNone a zero count is written and the stage's points are ignored; otherwise count and
   * (x, y, angle) per point.
   */
  private void encodeGroundwaterPoints(ReadOnlyStage stage, boolean forceNone, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(forceNone ? 0 : stage.getGroundwaterPointCount());
    if (forceNone)
      return;
    for (int i = 0; i < stage.getGroundwaterPointCount(); i++)
    {
      ReadOnlyGroundwaterPoint groundwaterPoint = stage.getGroundwaterPoint(i);
      writer.writeDouble(groundwaterPoint.getX());
      writer.writeDouble(groundwaterPoint.getY());
      writer.writeDouble(groundwaterPoint.getAngle());
    }
  }

  private void encodeGroundwaterBottomPoints(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // An undefined bottom writes a zero count, read like an empty list.
    writer.writeInt(stage.isGroundwaterBottomDefined() ? stage.getGroundwaterBottomPointCount() : 0);
    if (!stage.isGroundwaterBottomDefined())
      return;
    for (int i = 0; i < stage.getGroundwaterBottomPointCount(); i++)
    {
      ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint = stage.getGroundwaterBottomPoint(i);
      writer.writeDouble(groundwaterBottomPoint.getX());
      writer.writeDouble(groundwaterBottomPoint.getY());
    }
  }

  private void encodeExternalGroundwaterPoints(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(stage.getExternalGroundwaterPointCount());
    for (int i = 0; i < stage.getExternalGroundwaterPointCount(); i++)
    {
      ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint = stage.getExternalGroundwaterPoint(i);
      writer.writeDouble(externalGroundwaterPoint.getX());
      writer.writeDouble(externalGroundwaterPoint.getY());
    }
  }

  private void encodeMeshNodes(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Encode the mesh points
    writer.writeInt(stage.getMeshNodeCount());
    for (int i = 0; i < stage.getMeshNodeCount(); i++)
    {
      ReadOnlyMeshNode meshNode = stage.getMeshNode(i);
      // Calculated meshes give their complete coordinates, other meshes their plain ones; each
      // node carries x, y and pressure.
      if (stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH)
      {
        writer.writeDouble(meshNode.getCompleteX());
        writer.writeDouble(meshNode.getCompleteY());
      }
      else
      {
        writer.writeDouble(meshNode.getX());
        writer.writeDouble(meshNode.getY());
      }
      writer.writeDouble(meshNode.getPressure());
    }
  }

  private void encodeMeshTriangles(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Encode the triangles
    writer.writeInt(stage.getMeshTriangleCount());
    Sequence<? extends ReadOnlyMeshNode> meshNodes = stage.getMeshNodes();
    // Each triangle is three node indices found by identity in the stage's mesh node list; a node
    // absent from it gives -1.
    for (int i = 0; i < stage.getMeshTriangleCount(); i++)
    {
      ReadOnlyMeshTriangle meshTriangle = stage.getMeshTriangle(i);
      int index1 = meshNodes.indexOf2(meshTriangle.getNode1());
      writer.writeInt(index1);
      int index2 = meshNodes.indexOf2(meshTriangle.getNode2());
      writer.writeInt(index2);
      int index3 = meshNodes.indexOf2(meshTriangle.getNode3());
      writer.writeInt(index3);
    }
  }

  private void encodeRuValues(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // One value per project soil layer in project order, matching the layer indices of
    // encodeSoilLayers; there is no count.
    for (ReadOnlySoilLayer soilLayer : project.getSoilLayers())
    {
      double ru = stage.getRuValueForLayer(soilLayer);
      writer.writeDouble(ru);
    }
  }

  private void encodeQMultiplicators(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    for (CompiledLoad load : project.getCompiledLoads())
    {
      // A grouped load is looked up by its group's signature, so every load of one group gets the
      // same multiplier.
      double qMultiplicator = stage.getQMultiplicatorForLoad(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature());
      writer.writeDouble(qMultiplicator);
    }
  }

  private void encodeEnvelope(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Writes the stage's envelope as segment indices, resolving by identity then by approximate
    // equality, -1 with a warning when neither matches.
    Sequence<Segment> envelopeSegments = new EnvelopeGenerator(project).getSlopeEnvelope(stage).getEnvelopeEdges();
    Sequence<Segment> segments = project.getSegments();
    writer.writeInt(envelopeSegments.size());
    for (Segment envelopeSegment : envelopeSegments)
    {
      int index = segments.indexOf2(envelopeSegment);
      if (index == -1)
      {
        Optional<Segment> aSegment = segments.stream()
            .filter(segment -> areSegmentsEqual(segment, envelopeSegment))
            .findAny();
        if (aSegment.isPresent())
          index = segments.indexOf2(aSegment.get());
        else
        {
          Common.getLogger().warn("An envelope segment has not been resolved");
        }
      }
      writer.writeInt(index);
    }
  }

  private void encodePolygonStates(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // One flag per project polygon in project order.
    for (ReadOnlyPolygon polygon : project.getPolygons())
    {
      writer.writeInt(stage.isPolygonEnabled(polygon) ? 1 : 0);
    }
  }

  private void encodeWallStates(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    for (ReadOnlyWall wall : project.getWalls())
    {
      writer.writeInt(stage.isWallEnabled(wall) ? 1 : 0);
    }
  }

  /**
   * Outside an earth pressure subcalculation a load is on when the stage enables it or its group.
   * A subcalculation studying soil weight alone turns every load off; otherwise only loads whose
   * own signature, or group signature when grouped, equals the considered action's load are on, so
   * an action bound to a group G enables every load of G.
   */
  private void encodeLoadStates(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    for (CompiledLoad load : project.getCompiledLoads())
    {
      if (!calculationContext.isEarthPressureSubcalculation())
        writer.writeInt(stage.isLoadEnabled(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature()) ? 1 : 0);
      else
      {
        if (calculationContext.isSoilWeightOnlyStudied())
        {
          writer.writeInt(0);
        }
        else
        {
          writer.writeInt((load.getGroup() == null
              ? load.getSignature().equals(calculationContext.getConsideredAction().getLoad())
              : load.getGroup().getSignature().equals(calculationContext.getConsideredAction().getLoad())) ? 1 : 0);
        }
      }
    }
  }

  private void encodeReinforcementStates(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    for (CompiledReinforcement reinforcement : project.getCompiledReinforcements())
    {
      // Grouped reinforcements take the enable state of their group.
      writer.writeInt(stage.isReinforcementEnabled(reinforcement.getGroup() == null ? reinforcement.getSignature() : reinforcement.getGroup().getSignature()) ? 1 : 0);
    }
  }

  private void encodeSoilLayerAffectations(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    Sequence<? extends ReadOnlySoilLayer> soilLayers = project.getSoilLayers();
    for (ReadOnlyPolygon polygon : project.getPolygons())
    {
      // Per polygon, the index of its affected soil layer in the project list; a polygon with no
      // matching layer gives -1.
      int index = soilLayers.indexOf2(stage.getAffectedSoilLayerForPolygon(polygon));
      writer.writeInt(index);
    }
  }

  private void encodeNailShearProfiles(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Filter the not wizard profiles and the profiles which are currently not enabled
    Sequence<CompiledNail> nails = new SmartList(project.getCompiledReinforcements(CompiledNail.class)
        .stream()
        .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
        .filter(nail -> stage.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
        .toArray(CompiledNail[]::new));
    writer.writeInt(nails.size());
    for (CompiledNail nail : nails)
    {
      encodeNailShearProfile(stage.getNailShearProfileForReinforcement(nail.getSignature()), writer, whiteboard);
    }
  }

  /**
   * The reinforcement index comes from a linear search on signature, -1 when no compiled
   * reinforcement matches. Each shear value writes its position, a shear and two ordinals; the
   * shear is the dynamically selected one when the encoder's stage field uses
   * LOADING_BY_POINT_LOADS, the whole shear otherwise.
   */
  private void encodeNailShearProfile(ReadOnlyNailShearProfile nailShearProfile, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    int index = -1;
    Sequence<CompiledReinforcement> reinforcements = project.getCompiledReinforcements();
    for (int i = 0; i < reinforcements.size(); i++)
    {
      if (reinforcements.get(i).getSignature().equals(nailShearProfile.getReinforcementSignature()))
      {
        index = i;
        break;
      }
    }
    writer.writeInt(index);
    writer.writeInt(nailShearProfile.getShearValueCount());
    for (ReadOnlyShearValue shearValue : nailShearProfile.getShearValues())
    {
      writer.writeDouble(shearValue.getPoint());
      if (stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS)
        writer.writeDouble(shearValue.getDynamicallySelectedShear());
      else
        writer.writeDouble(shearValue.getWholeShear());
      writer.writeInt(shearValue.getDimensioningPart().ordinal());
      writer.writeInt(shearValue.getLimitingFailureMode().ordinal());
    }
  }

  private void encodeSituations(ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // A selected situation is written alone behind a count of 1; for an earth pressure
    // subcalculation it is first wrapped in WallEarthPressureReadOnlySituation with the context's
    // earth pressure type. Without a selected situation every situation of the stage is written.
    if (situation != null)
    {
      writer.writeInt(1);
      if (!calculationContext.isEarthPressureSubcalculation())
        encodeSituation(situation, stage, writer, whiteboard);
      else
        encodeSituation(new WallEarthPressureReadOnlySituation(situation, calculationContext.getWallEarthPressureType()), stage, writer, whiteboard);
    }
    else
    {
      writer.writeInt(stage.getSituationCount());
      for (int i = 0; i < stage.getSituationCount(); i++)
        encodeSituation(stage.getSituation(i), stage, writer, whiteboard);
    }
  }

  /**
   * Writes the serial, then either the slope block (method, failure surface and search settings,
   * earth pressure analysis) or the wall block (selected wall, base, subsoil, actions, diagrams,
   * combinations and partial factors), chosen by whether the wall stability type is a wall
   * calculation. For non-wall projects that type is GLOBAL_EXTERNAL_CALCULATION.
   */
  private void encodeSituation(ReadOnlySituation situation, ReadOnlyStage stage, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    Sequence<? extends ReadOnlySafetyFactorSet> safetyFactorSets = project.getSafetyFactorSets();
    Sequence<? extends ReadOnlySoilLayer> soilLayers = project.getSoilLayers();
    writer.writeInt(situation.getSerial());
    // The wall stability type ordinal is sent only for wall projects, and the situation nature
    // only when that type is a wall calculation.
    if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
      writer.writeInt(situation.getWallStabilityCalculationType().ordinal());
    WallStabilityCalculationType wallStabilityCalculationType =
        project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
            ? situation.getWallStabilityCalculationType()
            : WallStabilityCalculationType.GLOBAL_EXTERNAL_CALCULATION;
    if (wallStabilityCalculationType.isWallCalculation())
      writer.writeInt(situation.getSituationNature().ordinal());
    if (!wallStabilityCalculationType.isWallCalculation())
    {
      // The slope branch opens with the earth pressure analysis flag, method and soil
      // consideration ordinals and, when seismic characteristics are defined, the two coefficients
      // and three flags.
      writer.writeInt(situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE ? 1 : 0);
      writer.writeInt(situation.getCalculationMethod().ordinal());
      writer.writeInt(situation.getSoilConsiderationType().ordinal());
      writer.writeInt(situation.isSeismicCharacteristicsDefined() ? 1 : 0);
      if (situation.isSeismicCharacteristicsDefined())
      {
        writer.writeDouble(situation.getAhgCoefficient());
        writer.writeDouble(situation.getAvgCoefficient());
        writer.writeInt(situation.isAutomaticSearchOfMostCriticalSeismicCombination() ? 1 : 0);
        writer.writeInt(situation.isAutomaticSearchOfDestabilizingAcceleration() ? 1 : 0);
        writer.writeInt(project.isLoadSeismicAcceleration() ? 1 : 0);
      }
      // Failure surface code: 2 for yield design whatever the surface, otherwise 0 for a circular
      // surface and 1 for any other.
      if (situation.getCalculationMethod().isYieldDesign())
      {
        writer.writeInt(2);
      }
      else
        writer.writeInt(situation.getFailureSurfaceType().isCircular() ? 0 : 1);
      // Slice methods with a circular surface add a sub-kind: 0 automatic, 1 manual, 2 for the
      // remaining circular kind.
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular())
      {
        if (situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE)
          writer.writeInt(0);
        else if (situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
          writer.writeInt(1);
        else // ULTRA MANUAL
          writer.writeInt(2);
      }
      // Only the automatic circle sends an interval count.
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType() == FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE)
        writer.writeInt(situation.getIntervalCount());
      // Radius increment, emergence limit and search type are sent for automatic and manual
      // circles; the search type then adds a passage point or a soil layer index, -1 when the
      // substratum is assigned.
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isCircular() &&
          situation.getFailureSurfaceType() != FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
      {
        writer.writeDouble(situation.getIncrementOnRadius());
        writer.writeDouble(situation.getLimitEmergenceAbscissa());
        writer.writeInt(situation.getCircularSearchType().ordinal());
        if (situation.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT)
        {
          writer.writeDouble(situation.getImposedPassagePointX());
          writer.writeDouble(situation.getImposedPassagePointY());
        }
        else if (situation.getCircularSearchType() == CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER)
        {
          int index = situation.isSubstratumAssigned() ? -1 : soilLayers.indexOf2(situation.getAssignedSoilLayer());
          writer.writeInt(index);
        }
      }
      // A manual circle grid sends start point, increments, angles and its three counts.
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE)
      {
        writer.writeDouble(situation.getStartPointX());
        writer.writeDouble(situation.getStartPointY());
        writer.writeDouble(situation.getXIncrement());
        writer.writeDouble(situation.getYIncrement());
        writer.writeDouble(situation.getAngleAlongX());
        writer.writeDouble(situation.getAngleAlongY());
        writer.writeInt(situation.getXCenterCount());
        writer.writeInt(situation.getYCenterCount());
        writer.writeInt(situation.getIncrementOnRadiusCount());
      }
      // A polygonal surface sends a flag for hydraulic data given along the surface, then its
      // points, each with a pore pressure only when that flag is 1.
      if (situation.getCalculationMethod().isSliceMethod() && situation.getFailureSurfaceType().isPolygonal())
      {
        writer.writeInt(stage.getHydraulicConditionType() == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE ? 1 : 0);
        encodePolygonalSurfacePoints(stage, situation, writer, whiteboard);
      }
      // Interval data is sent for yield design and for the ultra manual circle, except in an earth
      // pressure analysis. The right point of an interval is sent only for a HISTORICAL type;
      // another type repeats the left point and sends a division count of 0. Example: a
      // non-historical input interval with left point (4, 10) writes (4, 10) twice.
      if (situation.getCalculationMethod().isYieldDesign()
          || situation.getFailureSurfaceType() == FailureSurfaceType.ULTRA_MANUAL_CIRCULAR_SURFACE)
      {
        if (situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE)
        {
          writer.writeDouble(situation.getLeftInputIntervalPointX());
          writer.writeDouble(situation.getLeftInputIntervalPointY());
          writer.writeDouble(situation.getInputIntervalType() == IntervalType.HISTORICAL ? situation.getRightInputIntervalPointX() : situation.getLeftInputIntervalPointX());
          writer.writeDouble(situation.getInputIntervalType() == IntervalType.HISTORICAL ? situation.getRightInputIntervalPointY() : situation.getLeftInputIntervalPointY());
          writer.writeDouble(situation.getLeftOutputIntervalPointX());
          writer.writeDouble(situation.getLeftOutputIntervalPointY());
          writer.writeDouble(situation.getOutputIntervalType() == IntervalType.HISTORICAL ? situation.getRightOutputIntervalPointX() : situation.getLeftOutputIntervalPointX());
          writer.writeDouble(situation.getOutputIntervalType() == IntervalType.HISTORICAL ? situation.getRightOutputIntervalPointY() : situation.getLeftOutputIntervalPointY());
          writer.writeInt(situation.getInputIntervalType() == IntervalType.HISTORICAL ? situation.getInputIntervalDivisionCount() : 0);
          writer.writeInt(situation.getOutputIntervalType() == IntervalType.HISTORICAL ? situation.getOutputIntervalDivisionCount() : 0);
          if (situation.getCalculationMethod().isYieldDesign())
          {
            writer.writeInt(situation.getConcavityDirection().ordinal());
            writer.writeInt(project.getNcmax());
            writer.writeDouble(situation.getAccuracyOnRadius());
            writer.writeInt(situation.isAccuracyOnRadiusAdjustmentEnabled() ? 1 : 0);
            if (situation.isAccuracyOnRadiusAdjustmentEnabled())
              writer.writeDouble(situation.getAccuracyOnRadiusAdjustmentFactor());
          }
          writer.writeInt(Math.min(situation.getScanType().ordinal(), 4)); // Scan type ordinals above 4 are sent as 4
          // The angle slot always holds one double: the center angle for SINGLE_SPIRAL, 0 for
          // SINGLE_PLANE_SPIRAL and the maximal center angle for any other scan type.
          if (situation.getScanType() == ScanType.SINGLE_SPIRAL)
            writer.writeDouble(situation.getCenterAngle());
          else if (situation.getScanType() != ScanType.SINGLE_SPIRAL && situation.getScanType() != ScanType.SINGLE_PLANE_SPIRAL)
            writer.writeDouble(situation.getMaximalCenterAngle());
          else
            writer.writeDouble(0d);
        }
      }
      // An earth pressure analysis sends its accuracy pair here, since it skips the interval block
      // above.
      if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
      {
        // Transmit the analysis accuracy here
        writer.writeInt(project.getNcmax());
        writer.writeDouble(situation.getAccuracyOnRadius());
      }
      // Slice methods send the slice count; PERTURBATIONS adds the tan alpha exponent as 1 or 2.
      if (situation.getCalculationMethod().isSliceMethod())
      {
        writer.writeInt(situation.getSliceCount());
        if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS)
        {
          writer.writeInt(situation.getTgAlphaExponent() == TgAlphaExponent.EXPONENT_1 ? 1 : 2);
        }
      }
      // Yield design sends the discretization and XF search type, then either the bounds for an
      // automatic search or one fixed XF.
      if (situation.getCalculationMethod().isYieldDesign())
      {
        writer.writeInt(project.getDiscretization());
        writer.writeInt(situation.getXFSearchType().ordinal());
        if (situation.getXFSearchType().isAutomatic())
        {
          writer.writeDouble(situation.getXFLowerBound());
          writer.writeDouble(situation.getXFUpperBound());
        }
        else
        {
          writer.writeDouble(situation.getXF());
        }
      }
      encodeXQData(stage, situation, writer, whiteboard);
      encodeNailHeadStresses(stage, situation, writer, whiteboard);
      // The safety factor set is sent by its index in the project list, matching the order of
      // encodeSafetyFactorSets.
      int index = safetyFactorSets.indexOf2(situation.getSafetyFactorSet());
      writer.writeInt(index);
      encodeSoilLayerConditions(situation, writer, whiteboard);
      // Avoidance is on only outside earth pressure analyses, for yield design or a non-polygonal
      // surface, and when the situation enables it; each of the three detections then sends its
      // flag and, when on, its threshold.
      boolean skinSurfaceAvoidanceEnabled = situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE
                                         && (situation.getCalculationMethod().isYieldDesign() || situation.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE)
                                         && situation.isSkinSurfaceAvoidanceEnabled();
      writer.writeInt(skinSurfaceAvoidanceEnabled  ? 1 : 0);
      if (skinSurfaceAvoidanceEnabled)
      {
        writer.writeInt(situation.isSkinSurfaceDetectionByDepthEnabled() ? 1 : 0);
        if (situation.isSkinSurfaceDetectionByDepthEnabled())
        {
          writer.writeDouble(situation.getSkinSurfaceDetectionByDepthThreshold());
        }
        writer.writeInt(situation.isSkinSurfaceDetectionByDistanceEnabled() ? 1 : 0);
        if (situation.isSkinSurfaceDetectionByDistanceEnabled())
        {
          writer.writeDouble(situation.getSkinSurfaceDetectionByDistanceThreshold());
        }
        writer.writeInt(situation.isSkinSurfaceDetectionByVolumeEnabled() ? 1 : 0);
        if (situation.isSkinSurfaceDetectionByVolumeEnabled())
        {
          writer.writeDouble(situation.getSkinSurfaceDetectionByVolumeThreshold());
        }
      }
      // Each setting here takes its active or passive variant by earth pressure type: ratio, scan
      // mode, a step (calculation step for STEP_SCAN, angle step otherwise), clamped scan type,
      // the same one-double angle rule as the interval block, then the shape, an optional
      // trapezoidal step and two flags.
      if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE)
      {
        writer.writeInt(situation.getEarthPressureType().ordinal());
        encodeEarthPressureRanges(situation, writer, whiteboard);
        writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                           ? situation.getActiveEarthPressureGeometricalRatio()
                           : situation.getPassiveEarthPressureGeometricalRatio());
        writer.writeInt((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                         ? situation.getActiveEarthPressureScanMode()
                         : situation.getPassiveEarthPressureScanMode()).ordinal());
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE && situation.getActiveEarthPressureScanMode() == ScanMode.STEP_SCAN
            || situation.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE && situation.getPassiveEarthPressureScanMode() == ScanMode.STEP_SCAN)
          writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                             ? situation.getActiveEarthPressureOutputIntervalCalculationStep()
                             : situation.getPassiveEarthPressureOutputIntervalCalculationStep());
        else
          writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                             ? situation.getActiveEarthPressureOutputIntervalAngleStep()
                             : situation.getPassiveEarthPressureOutputIntervalAngleStep());
        writer.writeInt(Math.min((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                 ? situation.getActiveEarthPressureScanType()
                                 : situation.getPassiveEarthPressureScanType()).ordinal(), 4));
        if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
            ? situation.getActiveEarthPressureScanType()
            : situation.getPassiveEarthPressureScanType()) == ScanType.SINGLE_SPIRAL)
        {
          writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                             ? situation.getActiveEarthPressureCenterAngle()
                             : situation.getPassiveEarthPressureCenterAngle());
        }
        else if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                  ? situation.getActiveEarthPressureScanType()
                  : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_SPIRAL
                 && (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                  ? situation.getActiveEarthPressureScanType()
                  : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_PLANE_SPIRAL)
        {
          writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                             ? situation.getActiveEarthPressureMaximalCenterAngle()
                             : situation.getPassiveEarthPressureMaximalCenterAngle());
        }
        else
          writer.writeDouble(0d);
        // Shape ordinals above 1 are sent as 1; the trapezoidal initial step follows only when the
        // shape reports itself trapezoidal.
        writer.writeInt(Math.min(situation.getDiagramShape().ordinal(), 1));
        if (situation.getDiagramShape().isTrapezoidal())
        {
          writer.writeDouble(situation.getTrapezoidalInitialStep());
        }
        writer.writeInt(situation.isDiagramSmoothed() ? 1 : 0);
        writer.writeInt(project.isEarthPressureCohesion() ? 1 : 0);
      }
    }
    // The wall block starts with the seismic coefficients for a SEISMIC nature, then the index of
    // the selected wall in the project list.
    if (wallStabilityCalculationType.isWallCalculation())
    {
      if (situation.getSituationNature() == SituationNature.SEISMIC)
      {
        writer.writeDouble(situation.getAhgCoefficient());
        writer.writeDouble(situation.getAvgCoefficient());
      }
      Sequence<? extends ReadOnlyWall> walls = project.getWalls();
      writer.writeInt(walls.indexOf2(situation.getSelectedWall()));
      // A cellular selected wall forces an automatic base and a zero base soil weight and
      // effective constraint.
      boolean cellularWall = situation.getSelectedWall().getWallType().isCellular();
      if (wallStabilityCalculationType == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION)
      {
        writer.writeInt(situation.getWallSubsoilDimensioningMethod().ordinal());
        writer.writeInt(situation.getWallSubsoilCategory().ordinal());
        // The behavior type is the situation's own only for an instrumentation-based method;
        // otherwise SubsoilBehaviorType derives a default from the situation.
        writer.writeInt((situation.getWallSubsoilDimensioningMethod().isFromInstrumentation()
            ? situation.getWallSubsoilBehaviorType()
            : SubsoilBehaviorType.getShearDefaultSubsoilBehaviorType(situation)).ordinal());
        writer.writeInt(situation.getWallSubsoilInterfaceType().ordinal());
        // The interface sends a friction angle for RUBBING and a cohesion for any other type, one
        // double either way.
        if (situation.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING)
          writer.writeDouble(situation.getWallSubsoilInterfaceAngle());
        else
          writer.writeDouble(situation.getWallSubsoilInterfaceCohesion());
        writer.writeDouble(situation.getWallDownstreamSlope());
        writer.writeDouble(situation.getWallDownstreamDistance());
        writer.writeDouble(cellularWall ? 0d : situation.getWallBaseSoilWeight());
        if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
        {
          writer.writeDouble(cellularWall ? 0d : situation.getWallBaseEffectiveConstraint());
        }
      }
      ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
      WallBaseDeterminationType baseDeterminationType = cellularWall
          ? WallBaseDeterminationType.AUTOMATIC_BASE
          : wallInfo.getBaseDeterminationType();
      // A manual base keeps the x ends of the automatic base line and takes the y values from the
      // wall info, so only the base heights differ from the automatic line.
      if (baseDeterminationType == WallBaseDeterminationType.AUTOMATIC_BASE)
      {
        Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
        writer.writeDouble(baseLine.getX1());
        writer.writeDouble(baseLine.getY1());
        writer.writeDouble(baseLine.getX2());
        writer.writeDouble(baseLine.getY2());
      }
      else
      {
        Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
        writer.writeDouble(baseLine.getX1());
        writer.writeDouble(wallInfo.getBasePoint1Y());
        writer.writeDouble(baseLine.getX2());
        writer.writeDouble(wallInfo.getBasePoint2Y());
      }
      // Local external calculations send layers and diagrams in this order: base layers,
      // downstream layers for instrumentation methods, base pressure diagram, upstream water
      // layers when seismic, upstream diagram, downstream water layers when seismic, downstream
      // diagram.
      if (wallStabilityCalculationType == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION)
      {
        encodeWallBaseSoilLayers(situation, soilLayers, writer, whiteboard);
        if (situation.getWallSubsoilDimensioningMethod().isFromInstrumentation())
          encodeWallDownstreamSoilLayers(situation, soilLayers, writer, whiteboard);
        encodeWallBaseInterstitialPressureDiagram(situation, writer, whiteboard);
        if (situation.getSituationNature() == SituationNature.SEISMIC)
        {
          encodeWallUpstreamWaterSoilLayers(situation, soilLayers, writer, whiteboard);
        }
        encodeWallUpstreamInterstitialPressureDiagram(situation, writer, whiteboard);
        if (situation.getSituationNature() == SituationNature.SEISMIC)
        {
          encodeWallDownstreamWaterSoilLayers(situation, soilLayers, writer, whiteboard);
        }
        encodeWallDownstreamInterstitialPressureDiagram(situation, writer, whiteboard);
      }
      // An action counts when its load is enabled in the stage and the action itself is enabled.
      // Its load signature is matched first to an ungrouped compiled load, then to the group of a
      // grouped one; a signature matching neither drops the action. The list is sorted by
      // WallActionUtils.IDENTIFIER_COMPARATOR, and the same list drives actions, diagrams and
      // combination terms so their orders agree.
      Sequence<ReadOnlyWallAction> enabledWallActions = new SmartList(situation.getWallActions()
          .stream()
          .filter(action ->
                  {
                    CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream()
                        .filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
                        .filter(aLoad -> aLoad.getGroup() == null)
                        .findAny().orElse(null);
                    if (load != null)
                      return situation.getStage().isLoadEnabled(load.getSignature());
                    else
                    {
                      ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream()
                          .filter(aLoad -> aLoad.getGroup() != null)
                          .map(CompiledLoad::getGroup)
                          .filter(aGroup -> aGroup.getSignature().equals(action.getLoad()))
                          .findAny().orElse(null);
                      if (group != null)
                        return situation.getStage().isLoadEnabled(group.getSignature());
                    }
                    return false;
                  })
          .filter(ReadOnlyWallAction::isEnabled)
          .sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
          .toArray(ReadOnlyWallAction[]::new));
      encodeWallActions(situation, enabledWallActions, writer, whiteboard);
      encodeWallEarthPressureDiagrams(situation, enabledWallActions, writer, whiteboard);
      encodeWallCombinations(situation, enabledWallActions, writer, whiteboard);
      // Local external calculations send ten partial factors whatever the source: NFP94281 values
      // and fixed constants for FROM_STANDARD, ten ones for UNIT, or the situation's own values.
      if (wallStabilityCalculationType == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION)
      {
        if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD)
        {
          writer.writeDouble(NFP94281.getStandardGammaRdv(situation.getWallSubsoilDimensioningMethod(), situation.isSensibleWall()));
          writer.writeDouble(NFP94281.getStandardGammaRvElu(SituationNature.LONG_OR_SHORT_TERM, situation.isSensibleWall()));
          writer.writeDouble(NFP94281.getStandardGammaRvElu(SituationNature.ACCIDENTAL, situation.isSensibleWall()));
          writer.writeDouble(NFP94281.getStandardGammaRvElu(SituationNature.SEISMIC, situation.isSensibleWall()));
          writer.writeDouble(2.3);
          writer.writeDouble(2.3);
          writer.writeDouble(2.3);
          writer.writeDouble(NFP94281.getStandardGammaRh(situation.getSituationNature(), situation.isSensibleWall()));
          writer.writeDouble(NFP94281.getStandardGammaRdh(situation.isSensibleWall()));
          writer.writeDouble(1d);
        }
        else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT)
        {
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
        }
        else
        {
          writer.writeDouble(situation.getWallGammaRdv());
          writer.writeDouble(situation.getWallGammaRvEluFond());
          writer.writeDouble(situation.getWallGammaRvEluAcc());
          writer.writeDouble(situation.getWallGammaRvEluSism());
          writer.writeDouble(situation.getWallGammaRvElsQp());
          writer.writeDouble(situation.getWallGammaRvElsCarac());
          writer.writeDouble(situation.getWallGammaRvElsFreq());
          writer.writeDouble(situation.getWallGammaRh());
          writer.writeDouble(situation.getWallGammaRdh());
          writer.writeDouble(situation.getWallGammaRp());
        }
      }
      // Internal calculations send four factors in the same three-source pattern.
      if (wallStabilityCalculationType == WallStabilityCalculationType.INTERNAL_CALCULATION)
      {
        if (situation.getWallCoefficientSource() == CoefficientSource.FROM_STANDARD)
        {
          writer.writeDouble(1.1);
          writer.writeDouble(0.9);
          writer.writeDouble(1.35);
          writer.writeDouble(1.1);
        } else if (situation.getWallCoefficientSource() == CoefficientSource.UNIT)
        {
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
          writer.writeDouble(1d);
        }
        else
        {
          writer.writeDouble(situation.getWallGammaRhs());
          writer.writeDouble(situation.getWallGammaRds());
          writer.writeDouble(situation.getWallGammaSdr());
          writer.writeDouble(situation.getWallGammaRdr());
        }
      }
    }
  }

  private void encodePolygonalSurfacePoints(ReadOnlyStage stage, ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Point count, then x, y and, only for hydraulic data given along the surface, the pore
    // pressure.
    writer.writeInt(situation.getPolygonalSurfacePointCount());
    for (int j = 0; j < situation.getPolygonalSurfacePointCount(); j++)
    {
      ReadOnlyPolygonalSurfacePoint polygonalSurfacePoint = situation.getPolygonalSurfacePoint(j);
      writer.writeDouble(polygonalSurfacePoint.getX());
      writer.writeDouble(polygonalSurfacePoint.getY());
      if (stage.getHydraulicConditionType() == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
        writer.writeDouble(polygonalSurfacePoint.getPorePressure());
    }
  }

  private void encodeXQData(ReadOnlyStage stage, ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // XQ data is on only for an XQ analysis by yield design; each load then gets 1 when both the
    // stage and the situation's XQ selection enable it, by group signature for grouped loads. A
    // trailing zero closes the block.
    boolean xqEnabled = situation.getParametricalAnalysis() == ParametricalAnalysis.XQ
                     && situation.getCalculationMethod().isYieldDesign();
    writer.writeInt(xqEnabled ? 1 : 0);
    if (xqEnabled)
    {
      for (CompiledLoad load : project.getCompiledLoads())
      {
        writer.writeInt(stage.isLoadEnabled(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature())
                        && situation.isLoadEnabledForXQ(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature())
                        ? 1 : 0);
      }
      writer.writeInt(0);
    }
  }

  private void encodeNailHeadStresses(ReadOnlyStage stage, ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // For a nail head stress analysis, selects nails the stage enables whose rule calculates
    // tension in INTERNAL_AND_EXTERNAL mode, and writes each one's reinforcement index and process
    // type; any other analysis writes a zero count.
    if (situation.getParametricalAnalysis() == ParametricalAnalysis.NAIL_HEAD_STRESS)
    {
      Sequence<CompiledReinforcement> reinforcements = project.getCompiledReinforcements();
      Sequence<CompiledNail> nails = new SmartList(project.getCompiledReinforcements(CompiledNail.class)
          .stream()
          .filter(nail -> stage.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()))
          .filter(nail -> nail.getCalculationRule().isTensileCalculated())
          .filter(nail -> nail.getTensileCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL)
          .toArray(CompiledNail[]::new));
      writer.writeInt(nails.size());
      for (CompiledNail nail : nails)
      {
        int index = -1;
        for (int i = 0; i < reinforcements.size(); i++)
          if (reinforcements.get(i).getSignature().equals(nail.getSignature()))
          {
            index = i;
            break;
          }
        writer.writeInt(index);
        NailHeadStressProcessType nailHeadStressProcessType = situation
            .getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
        // Only a non-reference process type sends its own ordinal, followed by a value just for
        // MANUAL_ENTRY.
        if (nailHeadStressProcessType != NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION)
        {
          writer.writeInt(nailHeadStressProcessType.ordinal());
          if (nailHeadStressProcessType == NailHeadStressProcessType.MANUAL_ENTRY)
            writer.writeDouble(situation.getAxialHeadStressForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));
        }
        else
        {
          // A reference value is sent as MANUAL_ENTRY: 0 without a reference situation, with
          // unloaded results or with no XT status for the nail, otherwise the head stress
          // truncated with GUIFactory.DECIMAL_FORMATTER_00.
          writer.writeInt(NailHeadStressProcessType.MANUAL_ENTRY.ordinal());
          ReadOnlySituation referenceSituation = situation.getReferenceSituation();
          if (referenceSituation == null)
            writer.writeDouble(0d);
          else
          {
            StabilityResultManager stabilityResultManager = referenceSituation.getStabilityResultManager();
            if (!stabilityResultManager.areResultsLoaded())
              writer.writeDouble(0d);
            else
            {
              XTProcessStatus xtProcessStatus = stabilityResultManager.getXTProcessStatusForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
              if (xtProcessStatus == null)
                writer.writeDouble(0d);
              else
              {
                writer.writeDouble(GUIFactory.DECIMAL_FORMATTER_00.truncate(stabilityResultManager.getNailHeadStressValueForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())));
              }
            }
          }
        }
      }
    }
    else
      writer.writeInt(0);
  }

  private void encodeSoilLayerConditions(ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Count, then soil layer index and condition type per condition; the relation is sent only for
    // two or more conditions.
    writer.writeInt(situation.getSoilLayerConditionCount());
    Sequence<? extends ReadOnlySoilLayer> soilLayers = project.getSoilLayers();
    for (int j = 0; j < situation.getSoilLayerConditionCount(); j++)
    {
      ReadOnlySoilLayerCondition soilLayerCondition = situation.getSoilLayerCondition(j);
      int index = soilLayers.indexOf2(soilLayerCondition.getSoilLayer());
      writer.writeInt(index);
      writer.writeInt(soilLayerCondition.getSoilLayerConditionType().ordinal());
    }
    // Encode the soil layer condition relation if at least two soil layer conditions are defined
    if (situation.getSoilLayerConditionCount() >= 2)
    {
      writer.writeInt(situation.getSoilLayerConditionRelation().ordinal());
    }
  }

  private void encodeEarthPressureRanges(ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Compiles the situation's earth pressure profile; errors add a warning text to the
    // whiteboard, keyed by active or passive type, and encoding continues with the layers
    // compiled. Start points, end points and affected layers are parallel lists read at the same
    // index.
    EarthPressureCompilationResult compilationResult = EarthPressureUtils.compileEarthPressureProfile(situation);
    Set<EarthPressureCompilationError> errors = compilationResult.getErrors();
    if (!errors.isEmpty())
    {
      whiteboard.addContent(new Text(Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
          ? "attention_profil_pa_impossible_determiner"
          : "attention_profil_pb_impossible_determiner") + " (" + errors.toString() + ")", Styles.WARNING_STYLE));

    }
    writer.writeInt(compilationResult.getAffectedSoilLayers().size());
    for (int i = 0; i < compilationResult.getAffectedSoilLayers().size(); i++)
    {
      Vertex startPoint = compilationResult.getStartPoints().get(i);
      writer.writeDouble(startPoint.getX());
      writer.writeDouble(startPoint.getY());
      Vertex endPoint = compilationResult.getEndPoints().get(i);
      writer.writeDouble(endPoint.getX());
      writer.writeDouble(endPoint.getY());
      ReadOnlySoilLayer soilLayer = compilationResult.getAffectedSoilLayers().get(i);
      ReadOnlyEarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition = situation.getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer, startPoint, endPoint);
      writer.writeDouble(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                         ? earthPressureSoilLayerDefinition.getActiveInclinationFactor()
                         : earthPressureSoilLayerDefinition.getPassiveInclinationFactor());
      // Without a required maximal step the range length plus one is sent: a range from (0, 0) to
      // (3, 4) gives 5 + 1 = 6.
      if (situation.getDiagramShape().mustMaximalStepBeDefined())
        writer.writeDouble(earthPressureSoilLayerDefinition.getMaximalStep());
      else
        writer.writeDouble(Point2D.distance(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY()) + 1);
    }
  }

  private void encodeWallBaseSoilLayers(ReadOnlySituation situation, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                        BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Layer geometry is computed from the base situation behind a flattened one, while definitions
    // are still read from the passed situation; downstream layers come first, then those under the
    // wall, in one appended data set.
    ReadOnlySituation baseSituation = situation instanceof WallFlattenedSituation
        ? ((WallFlattenedSituation) situation).getBaseSituation()
        : situation;
    encodeWallSoilLayersImpl(situation, soilLayers,
        WallBaseSoilLayerData.append(
            new WallBaseSoilLayerDataCalculator(baseSituation).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
            new WallBaseSoilLayerDataCalculator(baseSituation).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL)),
        writer, whiteboard);
  }

  private void encodeWallDownstreamSoilLayers(ReadOnlySituation situation, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                        BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Downstream layers only, with the same base situation unwrapping.
    ReadOnlySituation baseSituation = situation instanceof WallFlattenedSituation
        ? ((WallFlattenedSituation) situation).getBaseSituation()
        : situation;
    encodeWallSoilLayersImpl(situation, soilLayers,
        new WallBaseSoilLayerDataCalculator(baseSituation).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
        writer, whiteboard);
  }

  /**
   * Only layers with a base definition in the situation are sent, behind their count. i runs over
   * the full successive list so z top and bottom come from the layer's own position in the data.
   * Values per layer depend on the dimensioning method, and the intermediate behavior adds
   * cohesion, friction angle and net weight to pressiometric and penetrometric data.
   */
  private void encodeWallSoilLayersImpl(ReadOnlySituation situation, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                        WallBaseSoilLayerData data,
                                        BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    Sequence<ReadOnlySoilLayer> successiveSoilLayers = data.getSuccessiveSoilLayers();
    writer.writeInt((int) successiveSoilLayers.stream()
        .filter(soilLayer -> situation.getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer) != null)
        .count());
    for (int i = 0; i < successiveSoilLayers.size(); i++)
      if (situation.getWallBaseSoilLayerDefinitionForSoilLayer(successiveSoilLayers.get(i)) != null)
      {
        writer.writeInt(soilLayers.indexOf2(successiveSoilLayers.get(i)));
        writer.writeDouble(data.getSuccessiveSoilLayerZTop(i));
        writer.writeDouble(data.getSuccessiveSoilLayerZBottom(i));
        ReadOnlyWallBaseSoilLayerDefinition definition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(successiveSoilLayers.get(i));
        if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
        {
          writer.writeDouble(definition.getEquivalentNetLimitPressure());
          if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
          {
            writer.writeDouble(definition.getCohesion());
            writer.writeDouble(definition.getFrictionAngle());
            writer.writeDouble(definition.getNetVolumicWeight());
          }
        }
        else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
        {
          writer.writeDouble(definition.getTipResistance());
          if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
          {
            writer.writeDouble(definition.getCohesion());
            writer.writeDouble(definition.getFrictionAngle());
            writer.writeDouble(definition.getNetVolumicWeight());
          }
        }
        else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
        {
          writer.writeDouble(definition.getCohesion());
          writer.writeDouble(definition.getFrictionAngle());
          writer.writeDouble(definition.getNetVolumicWeight());
        }
        else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
        {
          writer.writeDouble(definition.getUndrainedCohesion());
        }
      }
    // Shear property methods add the selected shear layer's position among the sent layers, not
    // its project index.
    if (situation.getWallSubsoilDimensioningMethod().isFromShearProperties())
    {
      writer.writeInt(Tools.indexOf(successiveSoilLayers.stream()
              .filter(soilLayer -> situation.getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer) != null)
              .toArray(ReadOnlySoilLayer[]::new),
          situation.getWallSelectedShearSoilLayer()));
    }
  }

  private void encodeWallBaseInterstitialPressureDiagram(ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Only a GROUNDWATER stage sends legs, built by BaseWaterPressureDiagram; every other
    // hydraulic type sends a zero count. Each leg is begin point, begin pressure, end point, end
    // pressure.
    if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.NOTHING
        || situation.getStage().getHydraulicConditionType() == HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
      writer.writeInt(0);
    else if (situation.getStage().getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER)
    {
      Sequence<InterstitialPressureDiagramLeg> legs = BaseWaterPressureDiagram.constructLinearLegs(situation);
      writer.writeInt(legs.size());
      for (InterstitialPressureDiagramLeg leg : legs)
      {
        writer.writeDouble(leg.getBeginPoint().getX());
        writer.writeDouble(leg.getBeginPoint().getY());
        writer.writeDouble(leg.getBeginPressure());
        writer.writeDouble(leg.getEndPoint().getX());
        writer.writeDouble(leg.getEndPoint().getY());
        writer.writeDouble(leg.getEndPressure());
      }
    }
    else
    {
      writer.writeInt(0);
    }
  }

  /**
   * Returns the groundwater levels above the first and last base vertices, first then last, or
   * null when either cannot be found.
   */
  public static double[] calculateSimplifiedGroundwaterLevels(ReadOnlySituation situation, Sequence<Vertex> baseVertices)
  {
    double arbitraryLength = situation.getSelectedWall().getWallType().getArbitraryLength(situation.getSelectedWall());
    // On each abscissa of the wall base end points, the groundwater level is the y-coordinate of the highest
    // groundwater vertex at this abscissa, or else of the highest intersection of the groundwater line with the
    // vertical at this abscissa; null is returned if no level can be found
    Vertex point1 = situation.getStage().getGroundwaterPoints().stream()
        .filter(groundwaterPoint -> groundwaterPoint.getX() == baseVertices.getFirst().getX())
        .sorted(Comparator.comparingDouble(Vertex::getY).reversed())
        .findFirst()
        .orElse(null);
    // The search line is vertical through the base end, reaching ten arbitrary lengths above and
    // below it. Groundwater segments are tried in point order and the first that intersects
    // supplies its highest intersection y. Example: no groundwater point at x = 5 and a segment
    // from (0, 8) to (10, 6) give a level of 7.
    if (point1 == null)
    {
      // Find the point with the largest y-coordinate from the possible calculations
      LineString upstreamFlank = SegmentUtils.createLineString(baseVertices.getFirst().getX(), baseVertices.getFirst().getY() - 10 * arbitraryLength,
          baseVertices.getFirst().getX(), baseVertices.getFirst().getY() + 10 * arbitraryLength);
      for (int i = 1; i < situation.getStage().getGroundwaterPointCount(); i++)
      {
        LineString lineString = SegmentUtils.createLineString(situation.getStage().getGroundwaterPoint(i - 1), situation.getStage().getGroundwaterPoint(i),
            ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
        Geometry intersection = upstreamFlank.intersection(lineString);
        if (!intersection.isEmpty())
          point1 = Arrays.stream(intersection.getCoordinates())
              .sorted(Comparator.comparingDouble(Coordinate::getY).reversed())
              .findFirst()
              .map(coordinate -> new VertexPoint(coordinate.getX(), coordinate.getY()))
              .orElse(null);
        if (point1 != null)
          break;
      }
      if (point1 == null)
        return null;
    }
    Vertex point2 = situation.getStage().getGroundwaterPoints().stream()
        .filter(groundwaterPoint -> groundwaterPoint.getX() == baseVertices.getLast().getX())
        .sorted(Comparator.comparingDouble(Vertex::getY).reversed())
        .findFirst()
        .orElse(null);
    // Same search at the last base vertex.
    if (point2 == null)
    {
      // Find the point with the largest y-coordinate from the possible calculations
      LineString downstreamFlank = SegmentUtils.createLineString(baseVertices.getLast().getX(), baseVertices.getLast().getY() - 10 * arbitraryLength,
          baseVertices.getLast().getX(), baseVertices.getLast().getY() + 10 * arbitraryLength);
      for (int i = 1; i < situation.getStage().getGroundwaterPointCount(); i++)
      {
        LineString lineString = SegmentUtils.createLineString(situation.getStage().getGroundwaterPoint(i - 1), situation.getStage().getGroundwaterPoint(i),
            ProjectUtils.MILLIMETER_GEOMETRY_FACTORY);
        Geometry intersection = downstreamFlank.intersection(lineString);
        if (!intersection.isEmpty())
          point2 = Arrays.stream(intersection.getCoordinates())
              .sorted(Comparator.comparingDouble(Coordinate::getY).reversed())
              .findFirst()
              .map(coordinate -> new VertexPoint(coordinate.getX(), coordinate.getY()))
              .orElse(null);
        if (point2 != null)
          break;
      }
      if (point2 == null)
        return null;
    }
    return new double[] {point1.getY(), point2.getY()};
  }

  /**
   * Uses the wall type's active fictitious plane, built from upstream soil info, discretized with
   * the active maximal step.
   */
  private void encodeWallUpstreamInterstitialPressureDiagram(ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    encodeWallInterstitialPressureDiagramImpl(situation,
        new SmartList(
            SegmentUtils.getJTSCoordinatesFrom(situation.getSelectedWall().getWallType().getActiveEarthPressureFictitiousPlane(
                situation.getSelectedWall(),
                situation,
                new WallSoilInfoBuilder(situation.getSelectedWall(),
                    situation.getStage().getProject(),
                    situation.getStage(),
                    situation,
                    WallSide.UPSTREAM).build()))
                .stream()
                .map(coordinate -> new VertexPoint(coordinate.x, coordinate.y))
                .toArray(Vertex[]::new)),
        situation.getWallActiveEarthPressureMaximalStep(),
        writer, whiteboard);
  }

  /**
   * Uses the passive plane from downstream soil info; the step is the passive one only when
   * passive earth pressure is enabled, the active one otherwise.
   */
  private void encodeWallDownstreamInterstitialPressureDiagram(ReadOnlySituation situation, BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    encodeWallInterstitialPressureDiagramImpl(situation,
        new SmartList(
            SegmentUtils.getJTSCoordinatesFrom(situation.getSelectedWall().getWallType().getPassiveEarthPressureFictitiousPlane(
                    situation.getSelectedWall(),
                    situation,
                    new WallSoilInfoBuilder(situation.getSelectedWall(),
                        situation.getStage().getProject(),
                        situation.getStage(),
                        situation,
                        WallSide.DOWNSTREAM).build()))
                .stream()
                .map(coordinate -> new VertexPoint(coordinate.x, coordinate.y))
                .toArray(Vertex[]::new)),
        situation.isWallPassiveEarthPressureEnabled() ? situation.getWallPassiveEarthPressureMaximalStep() : situation.getWallActiveEarthPressureMaximalStep(),
        writer, whiteboard);
  }

  /**
   * Discretizes the vertices with the maximal step, turns the points into pressure legs for the
   * stage, and writes the count then six doubles per leg.
   */
  private void encodeWallInterstitialPressureDiagramImpl(ReadOnlySituation situation, Sequence<? extends Vertex> vertices, double maximalStep,
                                                          BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    Sequence<InterstitialPressureDiagramLeg> diagram = InterstitialPressureProfileUtils.getDiagramFromPoints(
        InterstitialPressureProfileUtils.discretizeAsPoints(vertices, maximalStep, situation.getStage()),
        situation.getStage());
    writer.writeInt(diagram.size());
    for (int i = 0; i < diagram.size(); i++)
    {
      writer.writeDouble(diagram.get(i).getBeginPoint().getX());
      writer.writeDouble(diagram.get(i).getBeginPoint().getY());
      writer.writeDouble(diagram.get(i).getBeginPressure());
      writer.writeDouble(diagram.get(i).getEndPoint().getX());
      writer.writeDouble(diagram.get(i).getEndPoint().getY());
      writer.writeDouble(diagram.get(i).getEndPressure());
    }
  }

  private void encodeWallUpstreamWaterSoilLayers(ReadOnlySituation situation, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                        BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    encodeWallWaterSoilLayersImpl(situation,
        WallWaterSoilLayerDataBuilder.builder(situation).build(),
        soilLayers, writer, whiteboard);
  }

  private void encodeWallDownstreamWaterSoilLayers(ReadOnlySituation situation, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                        BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    encodeWallWaterSoilLayersImpl(situation,
        WallWaterSoilLayerDataBuilder.builder(situation).build(),
        soilLayers, writer, whiteboard);
  }

  /**
   * Each layer sends its project index and five values; a layer without a definition sends zeros
   * so the layout per layer stays fixed.
   */
  private void encodeWallWaterSoilLayersImpl(ReadOnlySituation situation, WallWaterSoilLayerData wallWaterSoilLayerData, Sequence<? extends ReadOnlySoilLayer> soilLayers,
                                             BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(wallWaterSoilLayerData.getSoilLayers().size());
    for (ReadOnlySoilLayer soilLayer : wallWaterSoilLayerData.getSoilLayers())
    {
      writer.writeInt(soilLayers.indexOf2(soilLayer));
      ReadOnlyWallWaterSoilLayerDefinition definition = situation.getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
      writer.writeInt(definition == null ? 0 : definition.getSoilLayerSeismicBehavior().ordinal());
      writer.writeDouble(definition == null ? 0 : definition.getUpperHydraulicPotential());
      writer.writeDouble(definition == null ? 0 : definition.getLowerHydraulicPotential());
      writer.writeDouble(definition == null ? 0 : definition.getVolumicWeight());
      writer.writeDouble(definition == null ? 0 : definition.getDrainedVolumicWeight());
    }
  }

  /**
   * Per action: identifier, then the compiled loads it stands for as a count and load indices,
   * then nature, character and three psi values. A signature matching a compiled load gives one
   * index; one matching a load group gives every compiled load of that group, compared by
   * identity; no match gives a count of 0.
   */
  private void encodeWallActions(ReadOnlySituation situation, Sequence<ReadOnlyWallAction> enabledWallActions,
                                 BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    writer.writeInt(enabledWallActions.size());
    for (ReadOnlyWallAction wallAction : enabledWallActions)
    {
      writer.writeInt(wallAction.getIdentifier());
      Sequence<CompiledLoad> loads = wallAction.getSituation().getStage().getProject().getCompiledLoads();
      CompiledLoad load = loads.stream()
          .filter(aLoad -> aLoad.getSignature().equals(wallAction.getLoad()))
          .findAny().orElse(null);
      if (load == null) // Otherwise, look for a load group
      {
        // Groups are gathered from all project loads and deduplicated with distinct before
        // matching.
        ReadOnlyLoadGroup group = wallAction.getSituation().getStage().getProject().getLoads().stream()
            .map(ReadOnlyLoad::getGroups)
            .flatMap(Sequence::stream)
            .distinct()
            .filter(aGroup -> aGroup.getSignature().equals(wallAction.getLoad()))
            .findAny().orElse(null);
        if (group == null)
          writer.writeInt(0);
        else
        {
          Sequence<CompiledLoad> associatedLoads = new SmartList(loads.stream()
              .filter(aLoad -> aLoad.getGroup() == group)
              .toArray(CompiledLoad[]::new));
          writer.writeInt(associatedLoads.size());
          for (CompiledLoad aLoad : associatedLoads)
            writer.writeInt(loads.indexOf2(aLoad));
        }
      }
      else
      {
        writer.writeInt(1);
        writer.writeInt(loads.indexOf2(load));
      }
      writer.writeInt(wallAction.getActionNature().ordinal());
      writer.writeInt(wallAction.getActionCharacter().ordinal());
      writer.writeDouble(wallAction.getPsi0());
      writer.writeDouble(wallAction.getPsi1());
      writer.writeDouble(wallAction.getPsi2());
    }
  }

  private void encodeWallEarthPressureDiagrams(ReadOnlySituation situation, Sequence<ReadOnlyWallAction> enabledWallActions,
                                               BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // The base diagrams, tied to no action, come first: the active one always, the passive one
    // when passive earth pressure is enabled. Each enabled action then adds an active diagram when
    // upstream and a passive one when downstream with passive enabled. The total is written once,
    // then the active list, then the passive.
    List2<ReadOnlyWallEarthPressureDiagram> activeEarthPressureDiagrams = new SmartList();
    List2<ReadOnlyWallEarthPressureDiagram> passiveEarthPressureDiagrams = new SmartList();
    activeEarthPressureDiagrams.add(situation.getWallActiveEarthPressureDiagramForAction(null));
    if (situation.isWallPassiveEarthPressureEnabled())
      passiveEarthPressureDiagrams.add(situation.getWallPassiveEarthPressureDiagramForAction(null));
    for (ReadOnlyWallAction action : enabledWallActions)
    {
      WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
      if (location.isUpstream())
        activeEarthPressureDiagrams.add(situation.getWallActiveEarthPressureDiagramForAction(action));
      if (situation.isWallPassiveEarthPressureEnabled() && location.isDownstream())
        passiveEarthPressureDiagrams.add(situation.getWallPassiveEarthPressureDiagramForAction(action));
    }
    writer.writeInt(activeEarthPressureDiagrams.size() + passiveEarthPressureDiagrams.size());
    encodeWallEarthPressureDiagramsImpl(activeEarthPressureDiagrams, false, writer, whiteboard);
    encodeWallEarthPressureDiagramsImpl(passiveEarthPressureDiagrams, true, writer, whiteboard);
  }

  private void encodeWallEarthPressureDiagramsImpl(Sequence<ReadOnlyWallEarthPressureDiagram> diagrams, boolean passive,
                                                   BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Per diagram: action identifier or 0 for a base diagram, the passive flag, the leg count,
    // then per leg top point, top q, bottom point, bottom q and inclination.
    for (ReadOnlyWallEarthPressureDiagram diagram : diagrams)
    {
      writer.writeInt(diagram.getAction() == null ? 0 : diagram.getAction().getIdentifier());
      writer.writeInt(passive ? 1 : 0);
      writer.writeInt(diagram.getLegCount());
      for (int i = 0; i < diagram.getLegCount(); i++)
      {
        writer.writeDouble(diagram.getTopPoint(i).getX());
        writer.writeDouble(diagram.getTopPoint(i).getY());
        writer.writeDouble(diagram.getTopQ(i));
        writer.writeDouble(diagram.getBottomPoint(i).getX());
        writer.writeDouble(diagram.getBottomPoint(i).getY());
        writer.writeDouble(diagram.getBottomQ(i));
        writer.writeDouble(diagram.getInclination(i));
      }
    }
  }

  /**
   * The wall combinations the request sends for the situation, in its order: those of the standard,
   * the one of its safety factor set or its user ones, as its combination source. The results
   * give a combination by its index in this list.
   */
  static Sequence<ReadOnlyWallCombination> getRequestWallCombinations(ReadOnlySituation situation)
  {
    List2<ReadOnlyWallCombination> wallCombinations = new SmartList();
    // A BASED_ON_SAFETY_FACTOR_SET source yields one combination built from the situation; a
    // source other than the first two uses the user combinations.
    if (situation.getWallCombinationSource() == CombinationSource.FROM_STANDARD)
      wallCombinations.addAll(situation.getWallCombinations());
    else if (situation.getWallCombinationSource() == CombinationSource.BASED_ON_SAFETY_FACTOR_SET)
      wallCombinations.add(new SafetyFactorSetCombination(situation));
    else
      wallCombinations.addAll(situation.getWallUserCombinations());
    return wallCombinations;
  }

  private void encodeWallCombinations(ReadOnlySituation situation, Sequence<ReadOnlyWallAction> enabledWallActions,
                                      BinaryWriter writer, Whiteboard whiteboard) throws IOException
  {
    // Per combination: limit state, type and character ordinals, identifier and eight partial
    // factors, then one term per enabled action in the order of encodeWallActions; psi follows
    // gamma only for VARIABLE actions.
    Sequence<ReadOnlyWallCombination> wallCombinations = getRequestWallCombinations(situation);
    writer.writeInt(wallCombinations.size());
    for (ReadOnlyWallCombination wallCombination : wallCombinations)
    {
      writer.writeInt(wallCombination.getLimitState().ordinal());
      writer.writeInt(wallCombination.getCombinationType().ordinal());
      writer.writeInt(wallCombination.getCombinationCharacter().ordinal());
      writer.writeInt(wallCombination.getIdentifier());
      writer.writeDouble(wallCombination.getGammaWm());
      writer.writeDouble(wallCombination.getGammaWs());
      writer.writeDouble(wallCombination.getGammaWsa());
      writer.writeDouble(wallCombination.getGammaP());
      writer.writeDouble(wallCombination.getGammaB());
      writer.writeDouble(wallCombination.getGammaPw());
      writer.writeDouble(wallCombination.getGammaPwa());
      writer.writeDouble(wallCombination.getGammaPwbase());
      for (ReadOnlyWallAction enabledWallAction : enabledWallActions)
      {
        ReadOnlyWallCombinationActionTerm actionTerm = wallCombination.getWallCombinationActionTermForWallAction(enabledWallAction);
        writer.writeInt(actionTerm.getWallAction().getIdentifier());
        writer.writeDouble(actionTerm.getGamma());
        if (actionTerm.getWallAction().getActionNature() == ActionNature.VARIABLE)
          writer.writeDouble(actionTerm.getPsi());
      }
    }
  }

  /**
   * Tolerance 0.001 on each coordinate separately, so (10, 3) and (10.0009, 2.9995) match.
   */
  protected static boolean arePointsEqual(Point point1, Point point2)
  {
    return Tools.areApproximatelyEqual(point1.getX(), point2.getX(), 0.001) && Tools.areApproximatelyEqual(point1.getY(), point2.getY(), 0.001);
  }

  /**
   * Segments match in either direction: A to B equals B to A when each end agrees within 0.001 on
   * both coordinates.
   */
  protected static boolean areSegmentsEqual(Segment segment1, Segment segment2)
  {
    if (Tools.areApproximatelyEqual(segment1.getPoint1().getX(), segment2.getPoint1().getX(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint1().getY(), segment2.getPoint1().getY(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint2().getX(), segment2.getPoint2().getX(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint2().getY(), segment2.getPoint2().getY(), 0.001))
      return true;
    if (Tools.areApproximatelyEqual(segment1.getPoint1().getX(), segment2.getPoint2().getX(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint1().getY(), segment2.getPoint2().getY(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint2().getX(), segment2.getPoint1().getX(), 0.001)
        && Tools.areApproximatelyEqual(segment1.getPoint2().getY(), segment2.getPoint1().getY(), 0.001))
      return true;
    return false;
  }
}
