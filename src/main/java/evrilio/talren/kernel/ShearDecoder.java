/*
 * Reads per-nail shear results from the kernel's binary output and stores them in the stage's
 * shear profile for each nail. The nails are either the single one given at construction or, when
 * none was given, the stage's enabled compiled nails whose shear is calculated with the wizard.
 * For each nail the stream holds a point count, then per point a depth, a dimensioning part, a
 * limiting failure mode from protocol version 1 on, and either external (plus optional internal)
 * or whole-slice ratio and diagram blocks. Reads are strictly sequential, so the read order must
 * match the order in which the kernel wrote the values.
 */
package evrilio.talren.kernel;

import java.io.IOException;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.DimensioningPart;
import evrilio.talren.business.LimitingFailureMode;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardDiagramValue;
import evrilio.talren.business.StandardShearValue;

/**
 * Decodes binary data which would describe shear from input binary streams.
 */
public class ShearDecoder
{
  /** Stage. */
  private final Stage stage;
  
  /** Nail. */
  private final CompiledNail nail;
  
  
  
  /**
   * Simple constructor allowing to create shear decoder retrieving automatically nails from the
   * given stage.
   *
   * @param stage   stage
   */
  public ShearDecoder(Stage stage)
  {
    // A null nail makes decode select the nails from the stage's project instead of a single one.
    this(stage, null);
  }

  /**
   * Complete constructor.
   *
   * @param stage   stage
   * @param nail    nail (may be {@code null})
   */
  public ShearDecoder(Stage stage, CompiledNail nail)
  {
    this.stage = stage;
    // Null here switches decode to the stage-wide nail selection; the stage is needed in both
    // cases for profiles, enablement and the unit system.
    this.nail = nail;
  }


  
  /**
   * Decoding of shear of reinforcements produced by the soil nailing features.
   * <p>
   * It is the facility for the counterpart of the soil nailing kernel to decode shear related data
   * which were got from the input binary streams and store them in the data model.
   *
   * @param reader                reader to use
   * @param protocoleVersion      version of the protocole to follow
   * @param whiteboard            whiteboard
   * @throws IOException
   *            in case of trouble when decoding data from the streams
   */
  @SuppressWarnings("null")
  public void decode(BinaryReader reader, int protocoleVersion, Whiteboard whiteboard)
      throws IOException
  {
    Sequence<CompiledNail> nails;
    // Both filters must match the kernel's own selection, since the stream carries no nail
    // identifiers and nails are matched to results only by their position in this sequence.
    if(nail == null)
    {
      nails = stage.getProject().getCompiledReinforcements(CompiledNail.class)
          .filter(aNail -> aNail.getCalculationRule().isShearCalculatedWithWizard())
          .filter(aNail -> stage.isReinforcementEnabled(aNail.getSignature()));
    }
    else
    {
      // Wrapping the single nail in a list lets the loop below handle both cases the same way.
      nails = new SmartList<CompiledNail>(1).add2(nail);
    }

    // The count from the stream only serves the consistency check; the loop below is driven by the
    // local nail sequence, not by this value.
    int nailsSize = reader.readInt();
    if(nailsSize != nails.size())
    {
      // Only a warning is logged and decoding goes on.
      Common.getLogger().warn("Not the same number of nails between input and output of the nail kernel");
    }

    for(final CompiledNail aNail: nails)
    {
      // The profile is looked up once per nail, used as owner of every shear value built below,
      // and filled at the end.
      final NailShearProfile nailShearProfile = stage.getNailShearProfileForReinforcement(aNail.getSignature());
      int ptsSize = reader.readInt();
      // The list is presized from the point count just read; a count of zero gives the profile an
      // empty list.
      List2<ShearValue> shearValues = new SmartList<>(ptsSize);
      for(int r = 0; r < ptsSize; r++)
      {
        double z = reader.readDouble();
        // Comparing with zero is also true for -0.0, so this assignment turns a negative zero into
        // a positive zero; the same step is repeated after every double read below.
        if(z == 0)
        {
          z = 0;
        }
        int ordinal = reader.readInt();
        // The ordinal indexes the enum constants directly; a value outside the range throws
        // ArrayIndexOutOfBoundsException rather than IOException.
        final DimensioningPart dimensioningPart = DimensioningPart.values()[ordinal];
        // The raw ordinal is kept because the variable ordinal is reused for the failure mode and
        // this value later chooses the block layout.
        final int dimensioningOrdinal = ordinal;
        final LimitingFailureMode limitingFailureMode;
        // Version 0 streams carry no failure mode, so ordinal 0, the first constant, is used
        // without consuming any bytes.
        if(protocoleVersion >= 1)
        {
          ordinal =  reader.readInt();
        }
        else
        {
          ordinal = 0;
        }
        limitingFailureMode = LimitingFailureMode.values()[ordinal];
        final double[] externalCompoundToTensileForceRatios;
        final double[] internalCompoundToTensileForceRatios;
        final double[] wholeSliceCompoundToTensileForceRatios;
        final List2<double[]> externalDiagramValues;
        final List2<double[]> internalDiagramValues;
        final List2<double[]> wholeSliceDiagramValues;
        // Ordinals 0 and 1 are followed by an external block and possibly an internal one; any
        // higher ordinal, for example 2, is followed by a single whole-slice block.
        if(dimensioningOrdinal < 2)
        {
          externalCompoundToTensileForceRatios = new double[1];
          // Each ratio is a single double passed through the project's unit system before storage.
          externalCompoundToTensileForceRatios[0] = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
          if(externalCompoundToTensileForceRatios[0] == 0)
          {
            externalCompoundToTensileForceRatios[0] = 0;
          }
          wholeSliceCompoundToTensileForceRatios = null;
          final List2<double[]> diagramValues;
          // The block is a point count followed by four doubles per point: depth, then three
          // values converted through the unit system.
          final int externalPtsSize = reader.readInt();
          diagramValues = new SmartList<>(externalPtsSize);
          for(int s = 0; s < externalPtsSize; s++)
          {
            // The depth is stored as read, unlike the three following values, which go through the
            // unit system.
            double z2 = reader.readDouble();
            if(z2 == 0)
            {
              z2 = 0;
            }
            double mb = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(mb == 0)
            {
              mb = 0;
            }
            double t  = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(t == 0)
            {
              t = 0;
            }
            double mr = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(mr == 0)
            {
              mr = 0;
            }
            // The array order z2, mb, t, mr is the order the constructor calls below read back by
            // index 0 to 3.
            diagramValues.add(new double[] {z2, mb, t, mr});
          }
          externalDiagramValues = diagramValues;
          wholeSliceDiagramValues = null;
          // Whether an internal block follows depends on the nail's shear calculation mode, not on
          // the stream, so this setting must agree with what the kernel wrote.
          if(aNail.getShearCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL)
          {
            internalCompoundToTensileForceRatios = new double[1];
            internalCompoundToTensileForceRatios[0] = stage.getProject().getUnitSystem().convertValue(
                reader.readDouble());
            if(internalCompoundToTensileForceRatios[0] == 0)
            {
              internalCompoundToTensileForceRatios[0] = 0;
            }
            final int internalPtsSize = reader.readInt();
            internalDiagramValues = new SmartList<>(internalPtsSize);
            for(int s = 0; s < internalPtsSize; s++)
            {
              double z2 = reader.readDouble();
              if(z2 == 0)
              {
                z2 = 0;
              }
              double mb = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
              if(mb == 0)
              {
                mb = 0;
              }
              double t  = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
              if(t == 0)
              {
                t = 0;
              }
              double mr = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
              if(mr == 0)
              {
                mr = 0;
              }
              internalDiagramValues.add(new double[] {z2, mb, t, mr});
            }
          }
          else
          {
            // With no internal block the internal ratio becomes NaN in the shear value and no
            // internal diagram values are added.
            internalCompoundToTensileForceRatios = null;
            internalDiagramValues = null;
          }
        }
        else
        {
          externalCompoundToTensileForceRatios = null;
          internalCompoundToTensileForceRatios = null;
          externalDiagramValues = null;
          internalDiagramValues = null;

          // Same layout as the external block: one converted ratio, then a count and four doubles
          // per point.
          wholeSliceCompoundToTensileForceRatios = new double[1];
          wholeSliceCompoundToTensileForceRatios[0] = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
          if(wholeSliceCompoundToTensileForceRatios[0] == 0)
          {
            wholeSliceCompoundToTensileForceRatios[0] = 0;
          }
          final int wholeSlicePtsSize = reader.readInt();
          wholeSliceDiagramValues = new SmartList<>(wholeSlicePtsSize);
          for(int s = 0; s < wholeSlicePtsSize; s++)
          {
            double z2 = reader.readDouble();
            if(z2 == 0)
            {
              z2 = 0;
            }
            double mb = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(mb == 0)
            {
              mb = 0;
            }
            double t  = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(t == 0)
            {
              t = 0;
            }
            double mr = stage.getProject().getUnitSystem().convertValue(reader.readDouble());
            if(mr == 0)
            {
              mr = 0;
            }
            wholeSliceDiagramValues.add(new double[] {z2, mb, t, mr});
          }
        }
        // Absent ratios are passed as NaN, so for ordinal 2 only the whole-slice ratio is a
        // number.
        final ShearValue shearValue = new StandardShearValue(nailShearProfile,
                                                             z,
                                                             dimensioningPart,
                                                             limitingFailureMode,
                                                             externalCompoundToTensileForceRatios == null ?
                                                                 Double.NaN : externalCompoundToTensileForceRatios[0],
                                                             internalCompoundToTensileForceRatios == null ?
                                                                 Double.NaN : internalCompoundToTensileForceRatios[0],
                                                             wholeSliceCompoundToTensileForceRatios == null?
                                                                 Double.NaN: wholeSliceCompoundToTensileForceRatios[0]);

        // Diagram values are built only after the shear value exists, because each one is
        // constructed with a reference to its owning shear value.
        if(externalDiagramValues != null)
        {
          for(final double[] externalDiagramValue: externalDiagramValues)
          {
            shearValue.addExternalDiagramValue(new StandardDiagramValue(shearValue,
                                                                        externalDiagramValue[0],
                                                                        externalDiagramValue[1],
                                                                        externalDiagramValue[2],
                                                                        externalDiagramValue[3]));
          }
        }
        if(internalDiagramValues != null)
        {
          for(final double[] internalDiagramValue: internalDiagramValues)
          {
            shearValue.addInternalDiagramValue(new StandardDiagramValue(shearValue,
                                                                        internalDiagramValue[0],
                                                                        internalDiagramValue[1],
                                                                        internalDiagramValue[2],
                                                                        internalDiagramValue[3]));
          }
        }
        if(wholeSliceDiagramValues != null)
        {
          for(final double[] wholeSliceDiagramValue: wholeSliceDiagramValues)
          {
            shearValue.addWholeDiagramValue(new StandardDiagramValue(shearValue,
                                                                     wholeSliceDiagramValue[0],
                                                                     wholeSliceDiagramValue[1],
                                                                     wholeSliceDiagramValue[2],
                                                                     wholeSliceDiagramValue[3]));
          }
        }
        shearValues.add(shearValue);
      }
      // The profile gets the complete list for this nail in one call, after all its points have
      // been read.
      nailShearProfile.setShearValues(shearValues);
    }
  }
}
