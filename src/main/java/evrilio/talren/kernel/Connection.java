package evrilio.talren.kernel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evrilio.common.Common;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * This class is used to start a new kernel session (i.e. open a TCP connection).
 * This class manages the connection input and output streams and launches calculations on them.
 *
*/
public class Connection {
  private final Socket socket;
  private final DataOutputStream outputStream;
  private final DataInputStream inputStream;
  /**
   * With a single thread, calculations submitted on this connection run one after another and
   * never use the streams at the same time. The first calculation to end closes the socket and
   * shuts the executor down, as the kernel ends the connection after its final message.
   */
  private final ExecutorService executor;
  /**
   * Up to 10 attempts 500 ms apart, so the kernel has about 4.5 s to start listening.
   */
  private static final int SOCKET_CONNECTION_ATTEMPT_COUNT = 10;
  private static final long SOCKET_CONNECTION_ATTEMPT_DELAY = 500; // in milliseconds
  private static final String LOCALHOST = "localhost";

  public Connection(int serverPort) throws ConnectionException {
    try {
      Common.getLogger().info("Opening socket on port " + serverPort + "...");
      Socket aSocket = null;
      int i = 0;
      // Each attempt is made against localhost only; the kernel has to listen on the given port of
      // this machine.
      while (i < SOCKET_CONNECTION_ATTEMPT_COUNT) {
        if (i > 0) {
          Common.getLogger().info("Attempt " + (i + 1) + "...");
        }
        try {
          aSocket = new Socket(LOCALHOST, serverPort);
        } catch (IOException e) {
          // The error from the last attempt is rethrown and wrapped below as "Error when opening
          // socket".
          if (i == (SOCKET_CONNECTION_ATTEMPT_COUNT - 1)) {
            throw e;
          }
          try {
            Thread.sleep(SOCKET_CONNECTION_ATTEMPT_DELAY);
          } catch (InterruptedException e1) {
            // An interruption stops the retries immediately.
            throw new ConnectionException(e1);
          }
          i++;
          continue;
        }
        break;
      }
      socket = aSocket;
      Common.getLogger().info("Socket " + "opened");
      try {
        Common.getLogger().info("Establishing output stream...");
        // The output stream is not buffered, so each write goes straight to the socket.
        outputStream = new DataOutputStream(socket.getOutputStream());
        Common.getLogger().info("Output stream" + " established");
        try {
          Common.getLogger().info("Establishing input stream...");
          // The input is buffered because the kernel's reply is read as many small ints and
          // doubles.
          inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
          Common.getLogger().info("Input stream " + "established");
        } catch (IOException e1) {
          Common.getLogger().info("Error when establishing input stream");
          // This ConnectionException is not an IOException, so it passes through the outer
          // handlers unchanged.
          throw new ConnectionException("Error when establishing input stream", e1);
        }
      } catch (IOException e1) {
        Common.getLogger().info("Error when establishing output stream");
        throw new ConnectionException("Error when establishing output stream", e1);
      }
    } catch (IOException e) {
      Common.getLogger().info("Error when opening socket");
      throw new ConnectionException("Error when opening socket", e);
    }

    // Created only after the streams have been opened, so a failed connection starts no thread.
    executor = Executors.newSingleThreadExecutor();
  }

  public DataOutputStream getOutputStream() {
    return outputStream;
  }

  public DataInputStream getInputStream() {
    return inputStream;
  }

  /**
   * Launch a stability calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param project The project to be calculated, never <b>null</b>
   * @param onlyCriticalSurface Indicates whether the calculation should stop as soon as the critical surface is found or
   *     not
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning stability calculation, never <b>null</b>
   */
  public StabilityCalculation launchStabilityCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Project project,
      boolean onlyCriticalSurface,
      Whiteboard whiteboard) {
    // A null stage here means all possible construction stages.
    return launchStabilityCalculation(writer, reader, resultsDestructor, project, null, onlyCriticalSurface, whiteboard);
  }

  /**
   * Launch a stability calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param project The project to be calculated, never <b>null</b>
   * @param stage The stage whose stability has to be calculated, or <b>null</b> for all possible construction stages
   * @param onlyCriticalSurface Indicates whether the calculation should stop as soon as the critical surface is found or
   *     not
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning stability calculation, never <b>null</b>
   */
  public StabilityCalculation launchStabilityCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Project project,
      Stage stage,
      boolean onlyCriticalSurface,
      Whiteboard whiteboard) {
    return launchStabilityCalculation(
        writer,
        reader,
        resultsDestructor,
        project,
        stage,
        null,
        new CalculationContext(),
        onlyCriticalSurface,
        whiteboard);
  }

  /**
   * Launch a stability calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param project The project to be calculated, never <b>null</b>
   * @param stage The stage whose stability has to be calculated, or <b>null</b> for all possible construction stages
   * @param situation The situation whose stability has to be calculated, or <b>null</b> for all possible situations
   * @param calculationContext Contains the calculation details: whether it is a subcalculation, the type of subcalculation, and
   *                           the situation to be calculated that is part of the subcalculation
   * @param onlyCriticalSurface Indicates whether the calculation should stop as soon as the critical surface is found or
   *     not
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning stability calculation, never <b>null</b>
   */
  public StabilityCalculation launchStabilityCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Project project,
      Stage stage,
      Situation situation,
      CalculationContext calculationContext,
      boolean onlyCriticalSurface,
      Whiteboard whiteboard) {
    StabilityCalculation calculation = new StabilityCalculation(
        writer,
        reader,
        resultsDestructor,
        project,
        stage,
        situation,
        calculationContext,
        onlyCriticalSurface,
        whiteboard);
    // The calculation is queued, and the returned object may not have started yet; callers should
    // poll isFinished and getPercentage.
    executor.submit(() -> {
      Common.getLogger().info("Launching stability calculation...");
      calculation.execute();
      if (calculation.getCalculationState() == CalculationState.NORMAL_TERMINATION) {
        Common.getLogger().info("Stability calculation finished successfully");
      }
      else {
        Common.getLogger().info("Kernel has encountered a problem (" + calculation.getCalculationState().name() + ")");
      }
      // The kernel closes its side after the final message, so the connection is released with
      // the end of its calculation.
      socket.close();
      executor.shutdown();
      // Returning a value makes the lambda a Callable. Exceptions from execute stay in the unused
      // Future and are not logged.
      return null;
    });
    return calculation;
  }

  /**
   * Launch a nail calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param stage The stage whose stability has to be calculated
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning nail calculation, never <b>null</b>
   */
  public NailCalculation launchNailCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Stage stage,
      Whiteboard whiteboard) {
    // A null nail means all nails are calculated.
    return launchNailCalculation(writer, reader, resultsDestructor, stage, null, whiteboard);
  }

  /**
   * Launch a nail calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param stage The stage whose stability has to be calculated
   * @param nail A specific nail to be calculated, or <b>null</b> to calculate all nails
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning nail calculation, never <b>null</b>
   */
  public NailCalculation launchNailCalculation(
      BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Stage stage,
      CompiledNail nail,
      Whiteboard whiteboard) {
    NailCalculation calculation = new NailCalculation(
        writer,
        reader,
        resultsDestructor,
        stage,
        nail,
        whiteboard);
    executor.submit(() -> {
      Common.getLogger().info("Launching nail calculation...");
      calculation.execute();
      if (calculation.getCalculationState() == CalculationState.NORMAL_TERMINATION) {
        Common.getLogger().info("Nail calculation finished successfully");
      }
      else {
        Common.getLogger().info("Kernel has encountered a problem (" + calculation.getCalculationState().name() + ")");
      }
      socket.close();
      executor.shutdown();
      return null;
    });
    return calculation;
  }

  /**
   * Launch a combination calculation.
   *
   * @param writer Where calculation data should be written for the kernel, never <b>null</b>
   * @param reader From where kernel responses should be read, never <b>null</b>
   * @param resultsDestructor What code should be executed to destroy results cache in memory
   * @param situation The current situation, for which combinations are calculated, never <b>null</b>
   * @param whiteboard Whiteboard for the kernel to indicate to the interface what it is currently doing
   * @return A fully functioning combination calculation, never <b>null</b>
   */
  public CombinationCalculation launchCombinationCalculation(BinaryWriter writer,
      BinaryReader reader,
      Runnable resultsDestructor,
      Situation situation,
      Whiteboard whiteboard) {
    CombinationCalculation calculation = new CombinationCalculation(
        writer,
        reader,
        resultsDestructor,
        situation,
        whiteboard);
    executor.submit(() -> {
      Common.getLogger().info("Launching combination calculation...");
      calculation.execute();
      if (calculation.getCalculationState() == CalculationState.NORMAL_TERMINATION) {
        Common.getLogger().info("Combination calculation finished successfully");
      }
      else {
        Common.getLogger().info("Kernel has encountered a problem (" + calculation.getCalculationState().name() + ")");
      }
      socket.close();
      executor.shutdown();
      return null;
    });
    return calculation;
  }
}
