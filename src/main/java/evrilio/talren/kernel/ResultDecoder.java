package evrilio.talren.kernel;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Project;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VertexPoint;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.business.XFSearchStatus;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.BalanceType;
import evrilio.talren.business.result.BlockEarthPressureDiagramBuilder;
import evrilio.talren.business.result.BlockResultBuilder;
import evrilio.talren.business.result.CombinationResult1Builder;
import evrilio.talren.business.result.CombinationResult2Builder;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.LegBuilder;
import evrilio.talren.business.result.MomentResultBuilder;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SliceBuilder;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.business.result.WallLoadTorsorBuilder;
import evrilio.talren.file.RENDecoder;

/**
 * Decodes the stability results sent back by the kernel (message type 1) and stores them in the
 * stability result manager of the calculated situation.
 * <p>
 * Layout of the payload, big-endian, i32 for integers and f64 for reals:
 * <ul>
 *   <li>i32 serial of the calculated situation, i32 calculation time in milliseconds,
 *   i32 surface count, i32 number of the critical surface (1-based, 0 when there is none);</li>
 *   <li>per surface: i32 kind (0 circle, 1 polyline, 2 spiral), i32 number (1-based), input point
 *   (x, y), output point (x, y), i32 skin surface, soil F, load F, total F (994 to 999 are the
 *   error codes of {@link evrilio.talren.business.result.FError});</li>
 *   <li>a circle then gives its centre (x, y), radius, driving moment, i32 intersection, lambda, mu,
 *   i32 root count; a polyline its i32 surface point count, lambda, mu, i32 root count; a spiral its
 *   pole (x, y), driving moment, centre angle and accuracy on radius;</li>
 *   <li>i32 construction point count and the points (x, y);</li>
 *   <li>circles and polylines end with i32 slice count and the slices: width, base point (x, y),
 *   base angle, weight, gravity centre level, i32 soil layer index (none when negative or past the
 *   project's layers: a wall's, in a wall project), base pore pressure, base
 *   external water pressure, reinforcement stress addition, base total stress, base shear stress
 *   (the record of the slice file read by {@link evrilio.talren.gui.task.SliceDecodingTask});</li>
 *   <li>every surface ends with its reinforcement block: i32 stress count and per stress i32 index
 *   of the reinforcement in the request (0-based), Lu, Tr, i32 ITR, i32 IPTR, Tc, i32 ICIS, i32
 *   IPCI (the codes of {@link evrilio.talren.business.result.ITensileProperty} and its
 *   companions);</li>
 *   <li>after the surfaces, the seismic and nail block: i32 ordinal of the critical
 *   {@link SeismicCombination}, i32 XA search status (-1 not searched, else the ordinal of
 *   {@link XASearchStatus}), XA, i32 count of nails with a head stress and per nail i32 index of
 *   the nail in the request, i32 ordinal of its {@link XTProcessStatus} and, when that status is
 *   followed by one, the nail head stress;</li>
 *   <li>after the surfaces, the yield-design block: i32 XF search status (the ordinal of
 *   {@link XFSearchStatus}, -1 when XF was not searched: an imposed XF or another method), then, for
 *   a status followed by an XF value, f64 XF (the value found, stored as the situation's XF);</li>
 *   <li>after the surfaces, the EARTH-PRESSURE AND WALL BLOCK, always written (with zero counts
 *   where it does not apply):
 *   <ul>
 *     <li>i32 leg count, per leg of the earth pressure diagram: top point (x, y), raw soil
 *     horizontal and vertical pressures, smoothed soil horizontal and vertical pressures, water
 *     horizontal pressure at the top, then the same at the bottom; i32 soil layer index (-1 for
 *     none); i32 count of its surfaces, each an input point, output point, soil F, load F, total F,
 *     pole (x, y), driving moment, centre angle, accuracy on radius, i32 construction point count
 *     and the points; i32 index of the critical one. The pressures are those the screen applies
 *     to the soil (see {@link evrilio.talren.business.result.Leg});</li>
 *     <li>i32 resultant given (0, 1), then its value, angle, application point (x, y);</li>
 *     <li>i32 wall forces given (0, 1), then for Wm, Ws, Wsa, Pw, Pwa, Pa, Pb and Pw,base: Vk
 *     (downward positive), Hk (downstream positive), application point (x, y);</li>
 *     <li>i32 load torsor count, per torsor: i32 list (0 wall, 1 near, 2 far), i32 identifier of
 *     its wall action, Vk, Hk, Mk, application point (x, y);</li>
 *     <li>i32 combination result count, per result: i32 index of its combination among those of
 *     the request (the situation's own, its user combinations or the one of its safety factor
 *     set, as its combination source), the 56 reals of
 *     {@link evrilio.talren.business.result.CombinationResult1} from A to Cuk in the order of its
 *     getters, then i32 check, UF lifting, i32 eccentricity check, UF reversal, i32 sliding check,
 *     UF sliding;</li>
 *     <li>i32 block result count (internal calculation of a cellular wall), per block from the base
 *     up: i32 identifier, i32 balance type (0 limit, 1 static), the torsor of the blocks above
 *     (Vk, Hk, Mk, x, y), the block's weight, the soil on it and its earth pressure (each Vk, Hk,
 *     x, y), i32 soil reaction given, the soil reaction (Vk, Hk, Mk, x, y); i32 diagram count, per
 *     diagram its part of an earth pressure diagram: i32 action identifier (0 for the soil's),
 *     i32 leg count, per leg top point, top q, bottom point, bottom q, inclination; i32 torsor
 *     count, per torsor its part of an action: i32 action identifier, Vk, Hk, Mk, x, y; i32
 *     combination count, per combination: i32 index as above, Hde, Vde, Mde, xe, ye, Hd, Vd, Md, x,
 *     y, Hdis, Vdis, fg, cg, gamma Rhs, gamma Rds, Hadm, i32 sliding check, UF sliding, Mpi1, Mpi,
 *     Mwb, i32 action moment count and per action i32 identifier and Mi, Mrs, MDsbk, MStbk,
 *     gamma Sdr, gamma Rdr, i32 reversal check, UF reversal, Vdic, Rm, i32 compression check,
 *     UF compression.</li>
 *   </ul></li>
 * </ul>
 * Only the slices of the critical surface are kept in memory and in the results file; when asked,
 * the slices of every surface are written to the slice file, where the surfaces read them later,
 * and the reinforcement stresses to the reinforcement stress file (.ren: an element SUR per
 * surface, its number first, holding an element R per stress with the index of the reinforcement
 * among the enabled ones, from 1, then Lu, Tr, ITR, IPTR, Tc, ICIS, IPCI), where the surfaces read
 * them when they are asked for.
 */
public class ResultDecoder
{
  /** Project holding the calculated situation. */
  private final Project project;

  /** Calculation context. */
  private final CalculationContext calculationContext;

  /**
   * Constructor for a plain stability calculation.
   *
   * @param project   project
   */
  public ResultDecoder(Project project)
  {
    // A plain stability calculation runs with a default calculation context.
    this(project, new CalculationContext());
  }

  /**
   * Complete constructor.
   *
   * @param project              project
   * @param calculationContext   calculation context
   */
  public ResultDecoder(Project project, CalculationContext calculationContext)
  {
    this.project = project;
    this.calculationContext = calculationContext;
  }

  /**
   * Decodes the results and stores them in the situation they belong to.
   *
   * @param reader             reader to use
   * @param protocolVersion    version of the output protocol
   * @param decodingType       what must be decoded
   * @param whiteboard         whiteboard
   * @throws IOException
   *            in case of trouble when reading or when writing the slice file
   */
  public void decode(BinaryReader reader, int protocolVersion, DecodingType decodingType, Whiteboard whiteboard)
      throws IOException
  {
    int serial = reader.readInt();
    // The serial is the first int of the payload and selects the situation that receives every
    // result read below.
    Situation situation = findSituation(serial);
    if(situation == null)
    {
      // The calculation context is included in the message to identify the failing request.
      throw new IOException("No situation of serial " + serial + " in the project (" + calculationContext + ")");
    }
    StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();
    // Former failure surfaces are dropped only after the serial has matched a situation. An
    // unknown serial therefore leaves the former results untouched.
    stabilityResultManager.clearFailureSurfaces();
    stabilityResultManager.setLastCalculationTime(reader.readInt());
    int surfaceCount = reader.readInt();
    int criticalSurfaceNumber = reader.readInt();

    DataOutputStream sliceFileStream = null;
    Writer renWriter = null;
    int[] renIndices = null;
    if(decodingType.mustWriteSliceFile())
    {
      File sliceFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial
                                + StabilityResultFileExtension.SLICE.getStringExtension());
      // FileOutputStream truncates any slice file left for this serial, so the file holds only
      // this calculation. The surface count is its first int.
      sliceFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sliceFile)));
      sliceFileStream.writeInt(surfaceCount);
      File renFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial
                              + StabilityResultFileExtension.REN.getStringExtension());
      renWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(renFile)), StandardCharsets.UTF_8);
      // The header is written before any surface, and the closing tag is written in the finally
      // block. The closing tag is therefore appended even when decoding stops on an exception.
      renWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REN>\n");
      // The request-to-file numbering is computed once for all surfaces, from the reinforcements
      // enabled in this situation.
      renIndices = renIndices(situation);
    }
    try
    {
      FailureSurface criticalFailureSurface = FailureSurfaceBuilder.NULL_FAILURE_SURFACE;
      for(int i = 0; i < surfaceCount; i++)
      {
        FailureSurface failureSurface = decodeSurface(reader, stabilityResultManager, criticalSurfaceNumber, sliceFileStream);
        // The reinforcement block follows each surface on the wire. It must be read for every
        // surface, kept or not, or the following surface would start at the wrong offset.
        decodeReinforcementStresses(reader, failureSurface.getSurfaceNumber(), renWriter, renIndices);
        // Surface numbers start at 1, so a critical number of 0 matches no surface.
        boolean critical = failureSurface.getSurfaceNumber() == criticalSurfaceNumber;
        if(critical)
        {
          criticalFailureSurface = failureSurface;
        }
        // Surfaces other than the critical one are kept in memory only when every surface is asked
        // for.
        if(critical || decodingType.isAllSurfaces())
        {
          stabilityResultManager.addFailureSurface(failureSurface);
        }
      }
      // Like the results read from the former files, a calculation without a critical surface
      // points to the null surface.
      stabilityResultManager.setCriticalFailureSurface(criticalFailureSurface);
      // These three blocks follow the surfaces in this order on the wire and must be read in the
      // same order.
      decodeSeismicAndNails(reader, stabilityResultManager);
      decodeYieldDesignBlock(reader, situation);
      decodeEarthPressureAndWallBlock(reader, situation, stabilityResultManager);
    }
    finally
    {
      // Both files are closed whether decoding ends normally or not.
      if(sliceFileStream != null)
      {
        sliceFileStream.close();
      }
      if(renWriter != null)
      {
        renWriter.write("</REN>\n");
        renWriter.close();
      }
    }
  }

  /**
   * Decodes one surface up to its reinforcement block; its slices are kept only for the critical
   * surface and copied to the slice file when there is one.
   */
  private FailureSurface decodeSurface(BinaryReader reader, StabilityResultManager stabilityResultManager,
                                       int criticalSurfaceNumber, DataOutputStream sliceFileStream)
      throws IOException
  {
    int kind = reader.readInt();
    int number = reader.readInt();
    FailureSurfaceBuilder builder = FailureSurfaceBuilder.builder()
        .setStabilityResultManager(stabilityResultManager)
        .setSurfaceNumber(number)
        .setInputConstructionPoint(readPoint(reader))
        .setOutputConstructionPoint(readPoint(reader))
        .setSkinSurface(reader.readInt() == 1)
        .setSoilF(reader.readDouble())
        .setLoadF(reader.readDouble())
        .setTotalF(reader.readDouble());
    // The kind codes are 0 for a circle, 1 for a polyline and 2 for a spiral; any other code
    // aborts decoding.
    if(kind == 0)
    {
      builder.setCenter(readPoint(reader))
          .setRadius(reader.readDouble())
          .setDrivingMoment(reader.readDouble())
          .setIntersection(reader.readInt() == 1)
          .setLambda(reader.readDouble())
          .setMu(reader.readDouble())
          .setRootCount(reader.readInt());
    }
    else if(kind == 1)
    {
      builder.setSurfacePointCount(reader.readInt())
          .setLambda(reader.readDouble())
          .setMu(reader.readDouble())
          .setRootCount(reader.readInt());
    }
    else if(kind == 2)
    {
      readSpiral(reader, builder);
    }
    else
    {
      throw new IOException("Unknown failure surface kind " + kind);
    }
    // Every kind ends its header with the construction points, after its kind-specific fields.
    builder.setConstructionPoints(readPoints(reader));

    // A spiral has no slice block, so it returns here without reading a slice count. For the same
    // reason it writes no record to the slice file.
    if(kind == 2)
    {
      return builder.buildSpiral();
    }
    SlicedFailureSurface failureSurface = kind == 0 ? builder.buildCircle() : builder.buildPolyline();
    boolean critical = number == criticalSurfaceNumber;
    // The slices of the other surfaces stay out of the results file (a count of 0 is recorded in
    // their place) and are read back from the slice file when they are asked for.
    ReadType readType = critical ? ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT : ReadType.SOCKET_INPUT_ONLY;
    int sliceCount = reader.readInt(readType);
    if(!critical)
    {
      // The slice count was read without being copied, so a 0 is written in its place on the
      // additional output. The results file then holds an empty slice block for this surface,
      // while the real slices are still consumed from the socket.
      reader.writeIntOnAdditionalOutput(0);
    }
    if(sliceFileStream != null)
    {
      // The slice file holds the surface index from 0, so surface number 1 is recorded as 0,
      // followed by the slice count and then the slice records.
      sliceFileStream.writeInt(number - 1);
      sliceFileStream.writeInt(sliceCount);
    }
    List2<Slice> slices = new SmartList<>(sliceCount);
    for(int i = 0; i < sliceCount; i++)
    {
      // Every field of every slice is read even when the slice is discarded, so the stream stays
      // aligned with the next surface.
      double width = reader.readDouble(readType);
      double baseX = reader.readDouble(readType);
      double baseY = reader.readDouble(readType);
      double baseAngle = reader.readDouble(readType);
      double weight = reader.readDouble(readType);
      double gravityCenterLevel = reader.readDouble(readType);
      // The raw index goes to the slice file. Only the kept slices resolve it to a soil layer,
      // which is null when it is negative or past the project's layers.
      int soilLayerIndex = reader.readInt(readType);
      double basePorePressure = reader.readDouble(readType);
      double baseExternalWaterPressure = reader.readDouble(readType);
      double rds = reader.readDouble(readType);
      double baseTotalStress = reader.readDouble(readType);
      double baseShearStress = reader.readDouble(readType);
      if(sliceFileStream != null)
      {
        sliceFileStream.writeDouble(width);
        sliceFileStream.writeDouble(baseX);
        sliceFileStream.writeDouble(baseY);
        sliceFileStream.writeDouble(baseAngle);
        sliceFileStream.writeDouble(weight);
        sliceFileStream.writeDouble(gravityCenterLevel);
        sliceFileStream.writeInt(soilLayerIndex);
        sliceFileStream.writeDouble(basePorePressure);
        sliceFileStream.writeDouble(baseExternalWaterPressure);
        sliceFileStream.writeDouble(rds);
        sliceFileStream.writeDouble(baseTotalStress);
        sliceFileStream.writeDouble(baseShearStress);
      }
      // Only the critical surface builds slice objects; the others keep an empty list that is
      // never attached.
      if(critical)
      {
        slices.add(SliceBuilder.builder()
            .setWidth(width)
            .setBasePoint(new ImmutablePoint(baseX, baseY))
            .setBaseAngle(baseAngle)
            .setWeight(weight)
            .setGravityCenterLevel(gravityCenterLevel)
            .setBaseSoilLayer(findSoilLayer(soilLayerIndex))
            .setBasePorePressure(basePorePressure)
            .setBaseExternalWaterPressure(baseExternalWaterPressure)
            .setRds(rds)
            .setBaseTotalStress(baseTotalStress)
            .setBaseShearStress(baseShearStress)
            .build());
      }
    }
    if(critical)
    {
      failureSurface.setSlices(slices);
    }
    return failureSurface;
  }

  /**
   * Decodes the reinforcement block of a surface, copied to the reinforcement stress file when
   * there is one.
   */
  private static void decodeReinforcementStresses(BinaryReader reader, int number, Writer renWriter, int[] renIndices)
      throws IOException
  {
    int count = reader.readInt();
    if(renWriter != null)
    {
      // A SUR element is written for every surface, even one with no stress, so each surface
      // number appears in the file.
      renWriter.write("<SUR N=\"" + number + "\">\n");
    }
    for(int i = 0; i < count; i++)
    {
      int index = reader.readInt();
      double lu = reader.readDouble();
      double tr = reader.readDouble();
      int itr = reader.readInt();
      int iptr = reader.readInt();
      double tc = reader.readDouble();
      int icis = reader.readInt();
      int ipci = reader.readInt();
      // The request index is 0-based and must be below the project's compiled reinforcement count.
      // A stress is written only when its reinforcement is enabled in the situation; renIndices
      // holds 0 for the others.
      if(renWriter != null && renIndices[index] > 0)
      {
        // The reals are written with Java's default double formatting, for example 1.5 as "1.5"
        // and ten million as "1.0E7".
        renWriter.write("<R I=\"" + renIndices[index] + "\" LU=\"" + lu + "\" TR=\"" + tr + "\" ITR=\"" + itr
                        + "\" IPTR=\"" + iptr + "\" TC=\"" + tc + "\" ICIS=\"" + icis + "\" IPCI=\"" + ipci + "\"/>\n");
      }
    }
    if(renWriter != null)
    {
      renWriter.write("</SUR>\n");
    }
  }

  /**
   * Per reinforcement of the project, in the order of the request, its number among the enabled
   * reinforcements of the situation as the reinforcement stress file gives it (from 1; 0 when it
   * is not enabled).
   */
  private int[] renIndices(Situation situation)
  {
    Sequence<CompiledReinforcement> reinforcements = project.getCompiledReinforcements();
    Sequence<CompiledReinforcement> enabled = RENDecoder.getEnabledReinforcementsOfSituation(situation);
    int[] indices = new int[reinforcements.size()];
    for(int i = 0; i < indices.length; i++)
    {
      // The loop stops at the first enabled reinforcement with an equal signature, so a later
      // duplicate never overrides it. A match at position 1 gives number 2.
      for(int j = 0; j < enabled.size() && indices[i] == 0; j++)
      {
        if(enabled.get(j).getSignature().equals(reinforcements.get(i).getSignature()))
        {
          indices[i] = j + 1;
        }
      }
    }
    return indices;
  }

  /**
   * Decodes the seismic and nail block: the critical seismic combination, the destabilising
   * acceleration XA and its search status, and the XT status and head stress of the nails.
   */
  private void decodeSeismicAndNails(BinaryReader reader, StabilityResultManager stabilityResultManager)
      throws IOException
  {
    // Ordinals index the enum directly. A value out of range raises ArrayIndexOutOfBoundsException
    // rather than IOException.
    stabilityResultManager.setSelectedSeismicCombination(SeismicCombination.values()[reader.readInt()]);
    int xaSearchStatus = reader.readInt();
    // XA is always on the wire, even when it was not searched (-1). It is read to stay aligned but
    // stored only together with a status.
    double xa = reader.readDouble();
    if(xaSearchStatus >= 0)
    {
      stabilityResultManager.setXASearchStatus(XASearchStatus.values()[xaSearchStatus]);
      stabilityResultManager.setXA(xa);
    }
    int nailCount = reader.readInt();
    for(int i = 0; i < nailCount; i++)
    {
      // The wire index is 0-based in the project's compiled reinforcements.
      CompiledReinforcement nail = project.getCompiledReinforcements().get(reader.readInt());
      // under the signature the encoder reads back for a reference situation
      ReinforcementSignature signature = nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature();
      XTProcessStatus xtProcessStatus = XTProcessStatus.values()[reader.readInt()];
      stabilityResultManager.setXTProcessStatusForNail(signature, xtProcessStatus);
      // The head stress is present only when the status announces it, so reading it
      // unconditionally would misalign the rest of the nail list.
      if(xtProcessStatus.isFollowedByNailHeadStressValue())
      {
        stabilityResultManager.setNailHeadStressValueForNail(signature, reader.readDouble());
      }
    }
  }

  /**
   * Reads the yield-design block: the XF search status and the XF found.
   */
  private static void decodeYieldDesignBlock(BinaryReader reader, Situation situation) throws IOException
  {
    int status = reader.readInt();
    // A negative status stores null, replacing the status of a former calculation.
    XFSearchStatus xfSearchStatus = status < 0 ? null : XFSearchStatus.values()[status];
    situation.getStabilityResultManager().setXFSearchStatus(xfSearchStatus);
    // An XF value follows only a status that announces one; in every other case the next int
    // belongs to the earth-pressure block.
    if(xfSearchStatus != null && xfSearchStatus.isFollowedByXFValue())
    {
      situation.setXFFromCalculation(reader.readDouble());
    }
  }

  /**
   * Decodes the earth pressure legs and resultant, the wall forces, load torsors, combination and
   * block results, in place of those of a former calculation.
   */
  private void decodeEarthPressureAndWallBlock(BinaryReader reader, Situation situation,
                                               StabilityResultManager stabilityResultManager)
      throws IOException
  {
    // This block is always written, so the clearing always happens. A calculation with zero counts
    // leaves no legs, resultant or wall data from the former one.
    stabilityResultManager.clearLegs();
    stabilityResultManager.clearResultant();
    stabilityResultManager.clearWallData();
    int legCount = reader.readInt();
    for(int i = 0; i < legCount; i++)
    {
      LegBuilder builder = LegBuilder.builder()
          .setStabilityResultManager(stabilityResultManager)
          .setTopPoint(readPoint(reader))
          .setTopRawSoilHorizontalPressure(reader.readDouble())
          .setTopRawSoilVerticalPressure(reader.readDouble())
          .setTopSmoothedSoilHorizontalPressure(reader.readDouble())
          .setTopSmoothedSoilVerticalPressure(reader.readDouble())
          .setTopWaterHorizontalPressure(reader.readDouble())
          .setBottomPoint(readPoint(reader))
          .setBottomRawSoilHorizontalPressure(reader.readDouble())
          .setBottomRawSoilVerticalPressure(reader.readDouble())
          .setBottomSmoothedSoilHorizontalPressure(reader.readDouble())
          .setBottomSmoothedSoilVerticalPressure(reader.readDouble())
          .setBottomWaterHorizontalPressure(reader.readDouble());
      // The layer index -1 means no layer and gives null.
      builder.setSoilLayer(findSoilLayer(reader.readInt()));
      int spiralCount = reader.readInt();
      for(int j = 0; j < spiralCount; j++)
      {
        FailureSurfaceBuilder spiral = FailureSurfaceBuilder.builder()
            .setStabilityResultManager(stabilityResultManager)
            .setSurfaceNumber(j + 1)
            .setInputConstructionPoint(readPoint(reader))
            .setOutputConstructionPoint(readPoint(reader))
            .setSoilF(reader.readDouble())
            .setLoadF(reader.readDouble())
            .setTotalF(reader.readDouble());
        readSpiral(reader, spiral);
        builder.addFailureSpiral(spiral.setConstructionPoints(readPoints(reader)).buildSpiral());
      }
      // The critical spiral index follows the leg's spirals on the wire.
      stabilityResultManager.addLeg(builder.setCriticalFailureSpiralIndex(reader.readInt()).buildLeg());
    }
    // When the flag is 0 nothing follows, and the resultant stays cleared.
    if(reader.readInt() == 1)
    {
      stabilityResultManager.setResultantValue(reader.readDouble());
      stabilityResultManager.setResultantAngle(reader.readDouble());
      stabilityResultManager.setResultantPoint(readPoint(reader));
    }
    // The eight forces follow only when the flag is 1, each as Vk, Hk and then the application
    // point.
    if(reader.readInt() == 1)
    {
      stabilityResultManager.setWmVk(reader.readDouble());
      stabilityResultManager.setWmHk(reader.readDouble());
      stabilityResultManager.setWmApplicationPoint(readPoint(reader));
      stabilityResultManager.setWsVk(reader.readDouble());
      stabilityResultManager.setWsHk(reader.readDouble());
      stabilityResultManager.setWsApplicationPoint(readPoint(reader));
      stabilityResultManager.setWsaVk(reader.readDouble());
      stabilityResultManager.setWsaHk(reader.readDouble());
      stabilityResultManager.setWsaApplicationPoint(readPoint(reader));
      stabilityResultManager.setPwVk(reader.readDouble());
      stabilityResultManager.setPwHk(reader.readDouble());
      stabilityResultManager.setPwApplicationPoint(readPoint(reader));
      stabilityResultManager.setPwaVk(reader.readDouble());
      stabilityResultManager.setPwaHk(reader.readDouble());
      stabilityResultManager.setPwaApplicationPoint(readPoint(reader));
      stabilityResultManager.setPaVk(reader.readDouble());
      stabilityResultManager.setPaHk(reader.readDouble());
      stabilityResultManager.setPaApplicationPoint(readPoint(reader));
      stabilityResultManager.setPbVk(reader.readDouble());
      stabilityResultManager.setPbHk(reader.readDouble());
      stabilityResultManager.setPbApplicationPoint(readPoint(reader));
      stabilityResultManager.setPwbaseVk(reader.readDouble());
      stabilityResultManager.setPwbaseHk(reader.readDouble());
      stabilityResultManager.setPwbaseApplicationPoint(readPoint(reader));
    }
    int torsorCount = reader.readInt();
    for(int i = 0; i < torsorCount; i++)
    {
      int list = reader.readInt();
      WallLoadTorsor torsor = readTorsor(reader, situation);
      // Any list code other than 0 or 1 falls to the far list.
      if(list == 0)
      {
        stabilityResultManager.addWallLoadTorsor(torsor);
      }
      else if(list == 1)
      {
        stabilityResultManager.addNearLoadTorsor(torsor);
      }
      else
      {
        stabilityResultManager.addFarLoadTorsor(torsor);
      }
    }
    int combinationResultCount = reader.readInt();
    // The request's combinations are fetched once and serve both the combination results and the
    // block results. The wire indices refer to their order in the request.
    Sequence<ReadOnlyWallCombination> combinations = ProjectEncoder.getRequestWallCombinations(situation);
    for(int i = 0; i < combinationResultCount; i++)
    {
      int index = reader.readInt();
      // Every argument of this chain is evaluated from left to right, so the order of the setters
      // is the order of the reals on the wire. Moving one setter shifts every value read after it.
      CombinationResult1Builder builder = CombinationResult1Builder.builder()
          .setCombination(findCombination(combinations, index))
          .setA(reader.readDouble()).setQ0(reader.readDouble()).setR0(reader.readDouble()).setB(reader.readDouble())
          .setD(reader.readDouble()).setHr(reader.readDouble()).setGammaprime(reader.readDouble())
          .setCprime(reader.readDouble()).setPhiprime(reader.readDouble()).setNq(reader.readDouble())
          .setNgamma(reader.readDouble()).setNc(reader.readDouble()).setSq(reader.readDouble())
          .setSgamma(reader.readDouble()).setSc(reader.readDouble()).setM(reader.readDouble())
          .setIq(reader.readDouble()).setIgamma(reader.readDouble()).setIc(reader.readDouble())
          .setBq(reader.readDouble()).setBc(reader.readDouble()).setBgamma(reader.readDouble())
          .setIbeta(reader.readDouble()).setQnet(reader.readDouble()).setPle(reader.readDouble())
          .setQce(reader.readDouble()).setDe(reader.readDouble()).setKp(reader.readDouble())
          .setKc(reader.readDouble()).setIdelta(reader.readDouble()).setCu(reader.readDouble())
          .setEb(reader.readDouble()).setElim(reader.readDouble()).setAprime(reader.readDouble())
          .setGammardv(reader.readDouble()).setRvk(reader.readDouble()).setGammarv(reader.readDouble())
          .setRvd(reader.readDouble()).setHd(reader.readDouble()).setVd(reader.readDouble())
          .setMd(reader.readDouble()).setX(reader.readDouble()).setY(reader.readDouble())
          .setHde(reader.readDouble()).setVde(reader.readDouble()).setMde(reader.readDouble())
          .setXe(reader.readDouble()).setYe(reader.readDouble()).setDeltaak(reader.readDouble())
          .setGammarh(reader.readDouble()).setGammardh(reader.readDouble()).setRhd(reader.readDouble())
          .setRpk(reader.readDouble()).setGammarp(reader.readDouble()).setRpd(reader.readDouble())
          .setCuk(reader.readDouble())
          .setCheck(reader.readInt() == 1).setUfLifting(reader.readDouble())
          .setEccentricityLimitationNonReversalCheck(reader.readInt() == 1).setUfReversal(reader.readDouble())
          .setWallBaseSlidingCheck(reader.readInt() == 1).setUfSliding(reader.readDouble());
      stabilityResultManager.addCombinationResult(builder.build());
    }
    int blockCount = reader.readInt();
    for(int i = 0; i < blockCount; i++)
    {
      BlockResultBuilder builder = BlockResultBuilder.builder()
          .setIdentifier(reader.readInt())
          .setBalanceType(BalanceType.values()[reader.readInt()])
          .setTcumVk(reader.readDouble()).setTcumHk(reader.readDouble()).setTcumMk(reader.readDouble())
          .setTcumX(reader.readDouble()).setTcumY(reader.readDouble())
          .setWblockVk(reader.readDouble()).setWblockHk(reader.readDouble())
          .setWblockX(reader.readDouble()).setWblockY(reader.readDouble())
          .setWsblockVk(reader.readDouble()).setWsblockHk(reader.readDouble())
          .setWsblockX(reader.readDouble()).setWsblockY(reader.readDouble())
          .setPablockVk(reader.readDouble()).setPablockHk(reader.readDouble())
          .setPablockX(reader.readDouble()).setPablockY(reader.readDouble());
      // The soil reaction is read even when it is not given, to keep the stream aligned. The flag
      // is captured in a local so the block combination results below can query it.
      boolean rsoilPresent = reader.readInt() == 1;
      builder.setRsoilPresent(rsoilPresent)
          .setRsoilVk(reader.readDouble()).setRsoilHk(reader.readDouble()).setRsoilMk(reader.readDouble())
          .setRsoilX(reader.readDouble()).setRsoilY(reader.readDouble());
      int diagramCount = reader.readInt();
      for(int j = 0; j < diagramCount; j++)
      {
        int identifier = reader.readInt();
        BlockEarthPressureDiagramBuilder diagram = BlockEarthPressureDiagramBuilder.builder(situation)
            .setAction(identifier == 0 ? null : findWallAction(situation, identifier));
        int diagramLegCount = reader.readInt();
        for(int k = 0; k < diagramLegCount; k++)
        {
          diagram.openLeg()
              .setTopPoint(new VertexPoint(reader.readDouble(), reader.readDouble()))
              .setTopQ(reader.readDouble())
              .setBottomPoint(new VertexPoint(reader.readDouble(), reader.readDouble()))
              .setBottomQ(reader.readDouble())
              .setInclination(reader.readDouble())
              .closeLeg();
        }
        builder.addBlockEarthPressureDiagram(diagram.build());
      }
      int blockTorsorCount = reader.readInt();
      for(int j = 0; j < blockTorsorCount; j++)
      {
        builder.addBlockTorsor(readTorsor(reader, situation));
      }
      int blockCombinationCount = reader.readInt();
      for(int j = 0; j < blockCombinationCount; j++)
      {
        int index = reader.readInt();
        CombinationResult2Builder result = CombinationResult2Builder.builder()
            .setCombination(findCombination(combinations, index))
            .setRsoilPresenceProvider(() -> rsoilPresent)
            .setHde(reader.readDouble()).setVde(reader.readDouble()).setMde(reader.readDouble())
            .setXe(reader.readDouble()).setYe(reader.readDouble())
            .setHd(reader.readDouble()).setVd(reader.readDouble()).setMd(reader.readDouble())
            .setX(reader.readDouble()).setY(reader.readDouble())
            .setHdis(reader.readDouble()).setVdis(reader.readDouble())
            .setFg(reader.readDouble()).setCg(reader.readDouble())
            .setGammarhs(reader.readDouble()).setGammards(reader.readDouble()).setHadm(reader.readDouble())
            .setBlockSlidingCheck(reader.readInt() == 1).setUfSliding(reader.readDouble())
            .setMpi1(reader.readDouble()).setMpi(reader.readDouble()).setMwb(reader.readDouble());
        int momentCount = reader.readInt();
        for(int k = 0; k < momentCount; k++)
        {
          // The action identifier is read first, then Mi; an unknown identifier aborts decoding
          // with an IOException.
          result.addMomentResult(MomentResultBuilder.builder().setAction(findWallAction(situation, reader.readInt()))
              .setMi(reader.readDouble()).build());
        }
        result.setMrs(reader.readDouble()).setMdsbk(reader.readDouble()).setMstbk(reader.readDouble())
            .setGammasdr(reader.readDouble()).setGammardr(reader.readDouble())
            .setEccentricityLimitationNonReversalCheck(reader.readInt() == 1).setUfReversal(reader.readDouble())
            .setVdic(reader.readDouble()).setRm(reader.readDouble())
            .setCompressionCheck(reader.readInt() == 1).setUfCompression(reader.readDouble());
        builder.addCombinationResult(result.build());
      }
      stabilityResultManager.addBlockResult(builder.build());
    }
  }

  private static ReadOnlyWallAction findWallAction(Situation situation, int identifier) throws IOException
  {
    // Wall action identifiers are expected to be unique. When none matches, decoding stops with an
    // IOException.
    return situation.getWallActions().stream()
        .filter(anAction -> anAction.getIdentifier() == identifier)
        .findAny().orElseThrow(() -> new IOException("No wall action of identifier " + identifier + " in the situation"));
  }

  private static ReadOnlyWallCombination findCombination(Sequence<? extends ReadOnlyWallCombination> combinations, int index)
      throws IOException
  {
    // A bad index is turned into an IOException instead of an index error from the sequence.
    if(index < 0 || index >= combinations.size())
    {
      throw new IOException("No combination of index " + index + " among those of the request");
    }
    return combinations.get(index);
  }

  private static ImmutablePoint readPoint(BinaryReader reader) throws IOException
  {
    // x is read before y, in the order of the wire.
    double x = reader.readDouble();
    double y = reader.readDouble();
    return new ImmutablePoint(x, y);
  }

  /**
   * Reads an i32 point count and the points (x, y).
   */
  private static List2<ImmutablePoint> readPoints(BinaryReader reader) throws IOException
  {
    int count = reader.readInt();
    List2<ImmutablePoint> points = new SmartList<>(count);
    for(int i = 0; i < count; i++)
    {
      points.add(readPoint(reader));
    }
    return points;
  }

  /**
   * Reads what a spiral adds: pole (x, y), driving moment, centre angle and accuracy on radius.
   */
  private static void readSpiral(BinaryReader reader, FailureSurfaceBuilder builder) throws IOException
  {
    builder.setPole(readPoint(reader))
        .setDrivingMoment(reader.readDouble())
        .setCenterAngle(reader.readDouble())
        .setAccuracyOnRadius(reader.readDouble());
  }

  /**
   * Reads a torsor: i32 identifier of its wall action, Vk, Hk, Mk, application point (x, y).
   */
  private static WallLoadTorsor readTorsor(BinaryReader reader, Situation situation) throws IOException
  {
    return WallLoadTorsorBuilder.builder()
        .setAction(findWallAction(situation, reader.readInt()))
        .setVk(reader.readDouble())
        .setHk(reader.readDouble())
        .setMk(reader.readDouble())
        .setX(reader.readDouble())
        .setY(reader.readDouble())
        .build();
  }

  /**
   * The soil layer of the given index in the project, {@code null} when the index is negative or
   * past its layers.
   */
  private SoilLayer findSoilLayer(int index)
  {
    // Both bounds are checked, so -1 (no layer) and a wall's index past the project's layers both
    // give null.
    return index < 0 || index >= project.getSoilLayerCount() ? null : project.getSoilLayer(index);
  }

  /**
   * The situation of the given serial among the stages of the project, or {@code null}.
   */
  private Situation findSituation(int serial)
  {
    // The first situation with the serial is returned, stages in project order.
    for(Stage stage : project.getStages())
    {
      for(Situation situation : stage.getSituations())
      {
        if(situation.getSerial() == serial)
        {
          return situation;
        }
      }
    }
    return null;
  }
}
