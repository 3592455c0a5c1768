package evrilio.talren.kernel;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes binary values on a connection.
 *
*/
public class ConnectionWriter implements BinaryWriter {
  private final Connection connection;
  private final DataOutputStream inFileStream;
  private static final boolean VERBOSE = false;

  public ConnectionWriter(Connection connection, DataOutputStream inFileStream) {
    this.connection = connection;
    this.inFileStream = inFileStream;
  }

  @Override
  public void writeInt(int value) throws IOException {
    // A lost kernel connection does not stop the input file from being written, and the
    // calculation then fails on the read side instead.
    try {
      connection.getOutputStream().writeInt(value);
    } catch (IOException e) {
      // socket write failures are ignored, the file copy is still written
    }
    // With no file stream, values go only to the socket.
    if (inFileStream != null) {
      inFileStream.writeInt(value);
    }
  }

  @Override
  public void writeDouble(double value) throws IOException {
    try {
      connection.getOutputStream().writeDouble(value);
    } catch (IOException e) {
      // socket write failures are ignored, the file copy is still written
    }
    if (inFileStream != null) {
      inFileStream.writeDouble(value);
    }
  }
}
