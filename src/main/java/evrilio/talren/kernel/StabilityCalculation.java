package evrilio.talren.kernel;

import java.io.IOException;
import java.util.function.IntPredicate;

import evrilio.common.task.Whiteboard;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;

/**
 * Stability calculation by means of the Talren's kernel.
 */
public class StabilityCalculation extends AbstractCalculation
{
  /**
   * Constructor for an analysis over the whole project.
   *
   * @param writer                    to write encoded data
   * @param reader                    to read decoded data
   * @param resultsDestructor         results destructor
   * @param project                   project
   * @param onlyCriticalSurface       only critical surface? We only keep one result
   *                                  ( is true for additionals calculation) or all results ?
   * @param whiteboard                white board
   */
  public StabilityCalculation(BinaryWriter writer,
                              BinaryReader reader,
                              Runnable resultsDestructor,
                              Project project,
                              boolean onlyCriticalSurface,
                              Whiteboard whiteboard)
  {
    this(writer,
         reader,
         resultsDestructor,
         project,
         null, // stage
         onlyCriticalSurface,
         whiteboard);
  }

  /**
   * Constructor for an analysis over a specified stage.
   *
   * @param writer                       writer to use
   * @param reader                       reader to use
   * @param resultsDestructor            results destructor
   * @param project                      project
   * @param stage                        stage
   * @param onlyCriticalSurface          only critical surface? We only keep one result (is true
   *                                     for additionals calculation) or all results ?
   * @param whiteboard                   white board
   */
  public StabilityCalculation(BinaryWriter writer,
                              BinaryReader reader,
                              Runnable resultsDestructor,
                              Project project,
                              Stage stage,
                              boolean onlyCriticalSurface,
                              Whiteboard whiteboard)
  {
    this(writer,
         reader,
         resultsDestructor,
         project,
         stage,
         null, // situation
                                  onlyCriticalSurface,
         whiteboard);
                                }

  /**
   * Constructor for an analysis over a specified situation.
   * @param writer                      writer to use
   * @param reader                      reader to use
   * @param resultsDestructor           results destructor
   * @param project                     project
   * @param stage                       stage
   * @param situation                   situation, may be {@code null}
   * @param onlyCriticalSurface         only critical surface? We only keep one result (is true
   *                                    for additionals calculation) or all results ?
   * @param whiteboard                  white board
   */
  public StabilityCalculation(BinaryWriter writer,
                              BinaryReader reader,
                              Runnable resultsDestructor,
                              Project project,
                              Stage stage,
                              Situation situation,
                              boolean onlyCriticalSurface,
                              Whiteboard whiteboard)
  {
    this(writer,
         reader,
         resultsDestructor,
         project,
         stage,
         situation,
         new CalculationContext(),
         onlyCriticalSurface,
         whiteboard);
  }

  /**
   * Complete constructor for an analysis over a specified situation with a calculation context.
   *
   * @param writer                     writer to use
   * @param reader                     reader to use
   * @param resultsDestructor          results destructor
   * @param project                    project
   * @param stage                      stage
   * @param situation                  situation (may be {@code null})
   * @param calculationContext         context
   * @param onlyCriticalSurface        keep only critical surface?
   * @param whiteboard                 white board
   */
  public StabilityCalculation(BinaryWriter writer,
                              BinaryReader reader,
                              Runnable resultsDestructor,
                              Project project,
                              Stage stage,
                              Situation situation,
                              CalculationContext calculationContext,
                              boolean onlyCriticalSurface,
                              Whiteboard whiteboard)
  {
    super(writer,
          reader,
          resultsDestructor,
          whiteboard);
    this.project = project;
    this.stage = stage;
    this.situation = situation;
    this.calculationContext = calculationContext;
    this.onlyCriticalSurface = onlyCriticalSurface;

    currentSituationSerial = 0;
    currentIterationRank = 0;
    currentConvergenceRate = 0;
    currentX = 0;
    currentStep = null;
    currentStartX = 0;
    currentStartY = 0;
    currentEndX = 0;
    currentEndY = 0;
    currentQ = 0;
  }

  @Override
  public void execute()
  {
    // A running or already finished calculation is never restarted by a second call.
    if(launched || finished)
    {
      return;
    }
    launched = true;

    try
    {
      final BinaryWriter theWriter = writer;

      // The input version goes first so the kernel can interpret the project encoding that
      // follows.
      theWriter.writeInt(INPUT_PROTOCOL_VERSION);

      new ProjectEncoder(project, stage, situation, calculationContext).encode(theWriter, whiteboard);

      // starts a loop on the output
      try
      {
        boolean completed = false;
        while(!completed)
        {
          // kernel output protocol version
          int outputProtocolVersion = reader.readInt(ReadType.SOCKET_INPUT_ONLY);

          // Checks
          if(!COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER.test(outputProtocolVersion))
          {
            calculationState = CalculationState.UNKNOWN_PROTOCOL_ERROR;
            completed = true;
            continue;
          }
          int messageType = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
          // Type 0 is a progress message; its payload depends on which calculation branch is
          // active, and the conditions here must match the kernel's or later reads fall out of
          // step.
          if(messageType == 0)
          {
            // ... new situation...
            currentSituationSerial = reader.readInt(ReadType.SOCKET_INPUT_ONLY);

            // ... Talren by Section > Soil nailing wall
            if(!calculationContext.isEarthPressureSubcalculation() &&
               project.getStabilityCalculationType() ==
                   StabilityCalculationType.WALL_CALCULATION &&
               situation.getWallStabilityCalculationType().isWallCalculation())
            {
              currentIterationRank = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
              currentStep =
                  WallCalculationStep.getFromCode(reader.readInt(ReadType.SOCKET_INPUT_ONLY));
              percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
            }
            // ... Talren by Section > Advanced
            else if(!calculationContext.isEarthPressureSubcalculation() &&
               situation.getParametricalAnalysis() !=
               ParametricalAnalysis.EARTH_PRESSURE)
            {
              // ... problem datas ...
              if(((situation.getCalculationMethod().isYieldDesign() &&
                   situation.getXFSearchType().isAutomatic())) ||
                 (situation.isSeismicCharacteristicsDefined() &&
                  situation.isAutomaticSearchOfDestabilizingAcceleration()))
              {
                currentIterationRank = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
                percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
                currentConvergenceRate = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
                currentX = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              }
              // ... the other cases ...
              else
              {
                percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              }
            }
            // ... Talren by Section > Earth pressure embedded in Talren
            else
            {
              currentIterationRank = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
              percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              currentStartX = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              currentStartY = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              currentEndX = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              currentEndY = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
              currentQ = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
            }
            // ... Pause ...
            Thread.sleep(1);
          }
          else
          {
            // ... repeat on whatever (exception...etc), there is only one message
            // awaited at this step of the stream....
            reader.writeIntOnAdditionalOutput(outputProtocolVersion);
            reader.writeIntOnAdditionalOutput(messageType);

            // ... End of messages for succesful calculation
            if(messageType == 1)
            {
              new ResultDecoder(project, calculationContext).decode(reader,
                  outputProtocolVersion,
                  DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES_AND_WRITE_SLICE_FILE,
                  whiteboard);
              completed = true;
              continue;
            }

            // ... analyzing the error message
            if(messageType == -2)
            {
              calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
            }
            else if(messageType == -1)
            {
              calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
            }
            else if(messageType == -4)
            {
              calculationState = CalculationState.OUT_OF_MEMORY_ERROR;
            }
            else if(messageType == -5)
            {
              calculationState = CalculationState.NO_SURFACE_FOUND_IN_EARTH_PRESSURE_MODULE_ERROR;
            }
            else if(messageType == -6)
            {
              calculationState = CalculationState.NO_SURFACE_FOUND_ERROR;
            }
            else if(messageType == -3)
            {
              calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
            }
            else
            {
              calculationState = CalculationState.UNKNOWN_MESSAGE_TYPE_ERROR;
            }

            errorNumber = messageType;

            completed = true;
            // Results are destroyed on a separate thread so execute does not block on cleanup.
            new Thread(resultsDestructor, "resultsDestructorRunner").start();
          }
        }
      }
      catch(final IOException e1)
      {
        e1.printStackTrace();
        calculationState = CalculationState.INPUT_SOCKET_ERROR;
        new Thread(resultsDestructor, "resultsDestructorRunner").start();
      }
    }
    catch(final InterruptedException e)
    {
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    }
    catch(final IOException e1)
    {
      e1.printStackTrace();
      calculationState = CalculationState.OUTPUT_SOCKET_ERROR;
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    }
    catch(final Exception e1)
    {
      e1.printStackTrace();
      calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    }

    // end of calculation
    if(calculationState == null)
    {
      calculationState = CalculationState.NORMAL_TERMINATION;
    }
    finished = true;
    // launched is reset but finished stays true, so this instance cannot be run again.
    launched = false;
  }

  //
  // Accessors
  //
  /**project*/
  private final Project project;

  /**stage*/
  private final Stage stage;

  /**situation */
  private final Situation situation;

  /** Calculation context. */
  private final CalculationContext calculationContext;

  /** Keeps only the critical surface? */
  private final boolean onlyCriticalSurface;

  /**current situation serial during the calculation*/
  private int currentSituationSerial;

  /**current iteration during the calculation*/
  private int currentIterationRank;

  /**convergence rate*/
  private double currentConvergenceRate;

  /**current destabilizing acceleration during the calculation*/
  private double currentX;

  /**current step of global calculation */
  private WallCalculationStep currentStep;

  /**Start point abscissa for slip surface (parametrical analysis)*/
  private double currentStartX;

  /**Start point ordinate for slip surface (parametrical analysis)*/
  private double currentStartY;

  /**end point abscissa for  slip surface (parametrical analysis)*/
  private double currentEndX;

  /**end point ordinate for slip surface (parametrical analysis)*/
  private double currentEndY;

  /**current surcharge for slip surface (parametrical analysis)*/
  private double currentQ;

  public int getCurrentSituationSerial()
  {
    return currentSituationSerial;
  }

  public int getCurrentIterationRank()
  {
    return currentIterationRank;
  }

  public double getCurrentConvergenceRate()
  {
    return currentConvergenceRate;
  }

  public double getCurrentX()
  {
    return currentX;
  }

  public WallCalculationStep getCurrentStep()
  {
    return currentStep;
  }

  public double getCurrentStartX()
  {
    return currentStartX;
  }

  public double getCurrentStartY()
  {
    return currentStartY;
  }

  public double getCurrentEndX()
  {
    return currentEndX;
  }

  public double getCurrentEndY()
  {
    return currentEndY;
  }

  public double getCurrentQ()
  {
    return currentQ;
  }

  /** Input protocol version designed to be paired to this calculation. */
  private final static int INPUT_PROTOCOL_VERSION = 30;

  /** Compatible versions for the output protocol of the kernel. */
  private final static IntPredicate COMPATIBLE_OUTPUT_PROTOCOL_VERSION_FILTER = version -> version <= 28;
}
