/*
 * Runs one limit state combination request against the kernel. It first sends the input protocol
 * version and the encoded situation through the writer. It then loops over kernel replies read
 * from the socket only: progress messages update percentage, a combinations message is decoded
 * into the situation, and a negative code is mapped to a CalculationState. On any error,
 * resultsDestructor is started on its own thread. calculationState and errorNumber hold the
 * outcome once finished is true.
 */
package evrilio.talren.kernel;

import java.io.IOException;

import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Situation;

/**
 * Calculation for limit state combination determination.
 *
*/
public class CombinationCalculation extends AbstractCalculation {
  private final Situation situation;
  private static final int INPUT_PROTOCOL_VERSION = 1;
  /**
   * A reply announcing version 2 would exceed this limit and stop the loop with
   * UNKNOWN_PROTOCOL_ERROR.
   */
  private static final int MAXIMAL_COMPATIBLE_OUTPUT_PROTOCOL_VERSION = 1;

  /**
   * Constructor.
   *
   * @param writer
   * @param reader
   * @param resultsDestructor
   * @param situation
   * @param whiteboard
   */
  public CombinationCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Situation situation,
      Whiteboard whiteboard) {
    super(writer, reader, resultsDestructor, whiteboard);
    this.situation = situation;
  }

  @Override
  public void execute() {
    // A second call, whether concurrent or after completion, returns at once and leaves the
    // earlier outcome untouched.
    if (launched || finished) {
      return;
    }
    launched = true;

    try {
      // writes the kernel protocol version
      writer.writeInt(INPUT_PROTOCOL_VERSION);
      // writes situation to input stream
      new SituationEncoder(situation).encode(writer, whiteboard);
      try {
        int outputProtocolVersion;
        while (true) {
          // Reads with SOCKET_INPUT_ONLY so that frequent progress messages are never copied to
          // the additional output.
          outputProtocolVersion = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
          if (outputProtocolVersion > MAXIMAL_COMPATIBLE_OUTPUT_PROTOCOL_VERSION) {
            calculationState = CalculationState.UNKNOWN_PROTOCOL_ERROR;
            break;
          }
          int messageType = reader.readInt(ReadType.SOCKET_INPUT_ONLY);
          // progress message
          if (messageType == 0) {
            percentage = reader.readDouble(ReadType.SOCKET_INPUT_ONLY);
            Thread.sleep(1);
            continue;
          }
          // The header is copied by hand only for non-progress messages. This keeps the recorded
          // stream consistent: each message header is followed by the payload that decode mirrors.
          reader.writeIntOnAdditionalOutput(outputProtocolVersion);
          reader.writeIntOnAdditionalOutput(messageType);
          // combinations message
          if (messageType == 1) {
            // The decoder consumes the rest of this message, so the loop stops right after it.
            new CombinationDecoder(situation).decode(reader, outputProtocolVersion, whiteboard);
            break;
          }
          if (messageType == -2) {
            calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
          }
          else if (messageType == -4) {
            calculationState = CalculationState.OUT_OF_MEMORY_ERROR;
          }
          else if (messageType == -1
              || messageType == -3) {
            calculationState = CalculationState.KERNEL_INTERNAL_ERROR;
          }
          else {
            calculationState = CalculationState.UNKNOWN_MESSAGE_TYPE_ERROR;
          }
          // Keeps the raw kernel code alongside the mapped state; for example, -4 gives
          // OUT_OF_MEMORY_ERROR with errorNumber -4.
          errorNumber = messageType;
          // Starting the destructor on a separate thread lets execute return without waiting for
          // the cached results to be released.
          new Thread(resultsDestructor, "resultsDestructorRunner").start();
          break;
        }
      } catch (IOException e) {
        e.printStackTrace();
        calculationState = CalculationState.INPUT_SOCKET_ERROR;
        new Thread(resultsDestructor, "resultsDestructorRunner").start();
      }
    } catch (InterruptedException e) {
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    } catch(IOException e) {
      e.printStackTrace();
      calculationState = CalculationState.OUTPUT_SOCKET_ERROR;
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    } catch(Exception e) {
      e.printStackTrace();
      calculationState = CalculationState.KERNEL_PROTOCOL_ERROR;
      new Thread(resultsDestructor, "resultsDestructorRunner").start();
    }
    if(calculationState == null) {
      calculationState = CalculationState.NORMAL_TERMINATION;
    }
    // finished stays true, so the guard at the top rejects any later call even though launched is
    // reset.
    finished = true;
    launched = false;
  }
}
