package evrilio.talren.kernel;

import evrilio.common.task.Whiteboard;

/**
 * This abstract class represents the details common to all kind of calculations.
 *
*/
public abstract class AbstractCalculation {
  protected final BinaryWriter writer;
  protected final BinaryReader reader;
  protected final Runnable resultsDestructor;
  protected final Whiteboard whiteboard;
  /**
   * Progress reported by the running calculation; it stays at the last value the kernel sent and
   * is not reset once the calculation ends.
   */
  protected double percentage;
  /**
   * True only while execute is running; execute returns at once if this or finished is already
   * set, so a calculation runs at most once.
   */
  protected boolean launched;
  protected boolean finished;
  /**
   * Stays null until execute ends; a subclass that ends without an error state is given
   * NORMAL_TERMINATION.
   */
  protected CalculationState calculationState;
  /**
   * Holds the raw negative message type of a kernel error; it stays 0 when the kernel reported no
   * error.
   */
  protected int errorNumber;

  /**
   * Constructor.
   *
   * @param writer
   * @param reader
   * @param resultsDestructor
   * @param whiteboard
   */
  protected AbstractCalculation(BinaryWriter writer, BinaryReader reader, Runnable resultsDestructor, Whiteboard whiteboard) {
    this.writer = writer;
    this.reader = reader;
    this.resultsDestructor = resultsDestructor;
    this.whiteboard = whiteboard;

    percentage = 0.0;
    launched = false;
    finished = false;
    calculationState = null;
    errorNumber = 0;
  }

  /**
   * Returns the calculation progression.
   *
   * @return
   */
  public double getPercentage() {
    return percentage;
  }

  /**
   * Run the calculation. It should be run asynchronously as it can be long to execute.
   */
  public abstract void execute();

  /**
   * It the calculation finished or not.
   *
   * @return
   */
  public boolean isFinished() {
    return finished;
  }

  /**
   * Returns the calculation state at is termination.
   *
   * @return
   */
  public CalculationState getCalculationState() {
    return calculationState;
  }

  /**
   * Returns the kernel error number, if any.
   *
   * @return
   */
  public int getErrorNumber() {
    return errorNumber;
  }
}
