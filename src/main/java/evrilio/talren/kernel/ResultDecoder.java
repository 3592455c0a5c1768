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
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.XASearchStatus;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.business.XFSearchStatus;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SliceBuilder;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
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
 *   base angle, weight, gravity centre level, i32 soil layer index, base pore pressure, base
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
 *   a status followed by an XF value, f64 XF (the value found, stored as the situation's XF).</li>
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
    Situation situation = findSituation(serial);
    if(situation == null)
    {
      throw new IOException("No situation of serial " + serial + " in the project (" + calculationContext + ")");
    }
    StabilityResultManager stabilityResultManager = situation.getStabilityResultManager();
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
      sliceFileStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sliceFile)));
      sliceFileStream.writeInt(surfaceCount);
      File renFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial
                              + StabilityResultFileExtension.REN.getStringExtension());
      renWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(renFile)), StandardCharsets.UTF_8);
      renWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<REN>\n");
      renIndices = renIndices(situation);
    }
    try
    {
      FailureSurface criticalFailureSurface = FailureSurfaceBuilder.NULL_FAILURE_SURFACE;
      for(int i = 0; i < surfaceCount; i++)
      {
        FailureSurface failureSurface = decodeSurface(reader, stabilityResultManager, criticalSurfaceNumber, sliceFileStream,
                                                      renWriter, renIndices);
        boolean critical = failureSurface.getSurfaceNumber() == criticalSurfaceNumber;
        if(critical)
        {
          criticalFailureSurface = failureSurface;
        }
        if(critical || decodingType.isAllSurfaces())
        {
          stabilityResultManager.addFailureSurface(failureSurface);
        }
      }
      // Like the results read from the former files, a calculation without a critical surface
      // points to the null surface.
      stabilityResultManager.setCriticalFailureSurface(criticalFailureSurface);
      decodeSeismicAndNails(reader, stabilityResultManager);
      decodeYieldDesignBlock(reader, situation);
    }
    finally
    {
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
   * Decodes one surface; its slices are kept only for the critical surface and copied to the slice
   * file when there is one.
   */
  private FailureSurface decodeSurface(BinaryReader reader, StabilityResultManager stabilityResultManager,
                                       int criticalSurfaceNumber, DataOutputStream sliceFileStream,
                                       Writer renWriter, int[] renIndices)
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
      builder.setPole(readPoint(reader))
          .setDrivingMoment(reader.readDouble())
          .setCenterAngle(reader.readDouble())
          .setAccuracyOnRadius(reader.readDouble());
    }
    else
    {
      throw new IOException("Unknown failure surface kind " + kind);
    }
    int constructionPointCount = reader.readInt();
    List2<ImmutablePoint> constructionPoints = new SmartList<>(constructionPointCount);
    for(int i = 0; i < constructionPointCount; i++)
    {
      constructionPoints.add(readPoint(reader));
    }
    builder.setConstructionPoints(constructionPoints);

    if(kind == 2)
    {
      FailureSurface spiral = builder.buildSpiral();
      decodeReinforcementStresses(reader, number, renWriter, renIndices);
      return spiral;
    }
    SlicedFailureSurface failureSurface = kind == 0 ? builder.buildCircle() : builder.buildPolyline();
    boolean critical = number == criticalSurfaceNumber;
    // The slices of the other surfaces stay out of the results file (a count of 0 is recorded in
    // their place) and are read back from the slice file when they are asked for.
    ReadType readType = critical ? ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT : ReadType.SOCKET_INPUT_ONLY;
    int sliceCount = reader.readInt(readType);
    if(!critical)
    {
      reader.writeIntOnAdditionalOutput(0);
    }
    if(sliceFileStream != null)
    {
      sliceFileStream.writeInt(number - 1);
      sliceFileStream.writeInt(sliceCount);
    }
    List2<Slice> slices = new SmartList<>(sliceCount);
    for(int i = 0; i < sliceCount; i++)
    {
      double width = reader.readDouble(readType);
      double baseX = reader.readDouble(readType);
      double baseY = reader.readDouble(readType);
      double baseAngle = reader.readDouble(readType);
      double weight = reader.readDouble(readType);
      double gravityCenterLevel = reader.readDouble(readType);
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
      if(critical)
      {
        slices.add(SliceBuilder.builder()
            .setWidth(width)
            .setBasePoint(new ImmutablePoint(baseX, baseY))
            .setBaseAngle(baseAngle)
            .setWeight(weight)
            .setGravityCenterLevel(gravityCenterLevel)
            .setBaseSoilLayer(soilLayerIndex < 0 ? null : project.getSoilLayer(soilLayerIndex))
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
    decodeReinforcementStresses(reader, number, renWriter, renIndices);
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
      if(renWriter != null && renIndices[index] > 0)
      {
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
    stabilityResultManager.setSelectedSeismicCombination(SeismicCombination.values()[reader.readInt()]);
    int xaSearchStatus = reader.readInt();
    double xa = reader.readDouble();
    if(xaSearchStatus >= 0)
    {
      stabilityResultManager.setXASearchStatus(XASearchStatus.values()[xaSearchStatus]);
      stabilityResultManager.setXA(xa);
    }
    int nailCount = reader.readInt();
    for(int i = 0; i < nailCount; i++)
    {
      CompiledReinforcement nail = project.getCompiledReinforcements().get(reader.readInt());
      // under the signature the encoder reads back for a reference situation
      ReinforcementSignature signature = nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature();
      XTProcessStatus xtProcessStatus = XTProcessStatus.values()[reader.readInt()];
      stabilityResultManager.setXTProcessStatusForNail(signature, xtProcessStatus);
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
    XFSearchStatus xfSearchStatus = status < 0 ? null : XFSearchStatus.values()[status];
    situation.getStabilityResultManager().setXFSearchStatus(xfSearchStatus);
    if(xfSearchStatus != null && xfSearchStatus.isFollowedByXFValue())
    {
      situation.setXFFromCalculation(reader.readDouble());
    }
  }

  private static ImmutablePoint readPoint(BinaryReader reader) throws IOException
  {
    double x = reader.readDouble();
    double y = reader.readDouble();
    return new ImmutablePoint(x, y);
  }

  /**
   * The situation of the given serial among the stages of the project, or {@code null}.
   */
  private Situation findSituation(int serial)
  {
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
