package evrilio.talren.kernel;

import java.io.IOException;

/**
 * Define an interface to read binary values like integers and doubles.
 *
*/
public interface BinaryReader {
  /**
   * Reads an integer from the connection input stream.
   * <p>Thus, all additional outputs such as input files are fed.
   *
   * @return
   * @throws IOException
   */
  default int readInt() throws IOException {
    // Reading with additional output also copies the value to the results file, so every value the
    // decoders read is recorded in it.
    return readInt(ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT);
  }

  /**
   * Reads an integer from the connection input stream.
   *
   * @param readType
   * @return
   * @throws IOException
   */
  int readInt(ReadType readType) throws IOException;

  /**
   * Reads a double from the connection input stream.
   * <p>Thus, all additional outputs such as input files are fed.
   *
   * @return
   * @throws IOException
   */
  default double readDouble() throws IOException {
    return readDouble(ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT);
  }

  /**
   * Reads a double from the connection input stream.
   *
   * @param readType
   * @return
   * @throws IOException
   */
  double readDouble(ReadType readType) throws IOException;

  /**
   * Writes an integer on the additional output only (input data files, results file, etc...).
   *
   * @param value
   * @throws IOException
   */
  void writeIntOnAdditionalOutput(int value) throws IOException;

  /**
   * Writes a double on the additional output only (input data files, results file, etc...).
   *
   * @param value
   * @throws IOException
   */
  void writeDoubleOnAdditionalOutput(double value) throws IOException;
}
