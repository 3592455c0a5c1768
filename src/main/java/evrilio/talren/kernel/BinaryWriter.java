package evrilio.talren.kernel;

import java.io.IOException;

/**
 * Define an interface to write binary values like integers and doubles.
 * <p>Those values are sent to the kernel usually.
 *
*/
public interface BinaryWriter {
  /**
   * Writes an integer on all outputs (connection output stream and additional output if any).
   *
   * @param value
   * @throws IOException
   */
  void writeInt(int value) throws IOException;

  /**
   * Writes a double on all outputs (connection output stream and additional output if any).
   *
   * @param value
   * @throws IOException
   */
  void writeDouble(double value) throws IOException;
}
