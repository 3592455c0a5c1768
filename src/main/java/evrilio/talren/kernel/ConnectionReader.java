/*
 * Reads ints and doubles from the connection's input stream and, depending on the ReadType,
 * mirrors each value into an optional output file stream. The write methods feed only that file,
 * which lets callers record headers they read with SOCKET_INPUT_ONLY. writtenByteCount tracks
 * every byte sent to the file.
 */
package evrilio.talren.kernel;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads binary values on a connection.
 *
*/
public class ConnectionReader implements BinaryReader {
  private final Connection connection;
  /**
   * May be null, in which case nothing is mirrored and the byte count stays at zero.
   */
  private final DataOutputStream outFileStream;
  /*
   The total number of bytes written into the outFileStream by this reader.
  */
  private long writtenByteCount;

  public ConnectionReader(Connection connection, DataOutputStream outFileStream) {
    this.connection = connection;
    this.outFileStream = outFileStream;
    writtenByteCount = 0;
  }

  @Override
  public int readInt(ReadType readType) throws IOException {
    int value;
    value = connection.getInputStream().readInt();
    // With SOCKET_INPUT_ONLY the value is consumed from the socket but not recorded in the file.
    if ((readType == ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT) && (outFileStream != null)) {
      outFileStream.writeInt(value);
      // DataOutputStream writes an int as 4 bytes and a double as 8, so the count matches the file
      // length this reader produced.
      writtenByteCount += 4;
    }
    return value;
  }

  @Override
  public double readDouble(ReadType readType) throws IOException {
    double value;
    value = connection.getInputStream().readDouble();
    // normalizes negative zero to positive zero
    if (value == -0.0) {
      value = 0.0;
    }
    if ((readType == ReadType.SOCKET_INPUT_WITH_ADDITIONAL_OUTPUT) && (outFileStream != null)) {
      outFileStream.writeDouble(value);
      writtenByteCount += 8;
    }
    return value;
  }

  @Override
  public void writeIntOnAdditionalOutput(int value) throws IOException {
    if (outFileStream != null) {
      outFileStream.writeInt(value);
      writtenByteCount += 4;
    }
  }

  @Override
  public void writeDoubleOnAdditionalOutput(double value) throws IOException {
    if (outFileStream != null) {
      outFileStream.writeDouble(value);
      writtenByteCount += 8;
    }
  }
}
