package evrilio.talren.kernel;

import java.io.DataInputStream;
import java.io.IOException;

/**
* Reads binary values on a stream.
*
*/
public class DefaultBinaryReader implements BinaryReader {
 private final DataInputStream inputStream;

 public DefaultBinaryReader(DataInputStream inputStream) {
   this.inputStream = inputStream;
 }

 @Override
 public int readInt(ReadType readType) throws IOException {
   int value;
   value = inputStream.readInt();
   return value;
 }

 @Override
 public double readDouble(ReadType readType) throws IOException {
   double value;
   value = inputStream.readDouble();
   // normalizes negative zero to positive zero
   if (value == -0.0) {
     value = 0.0;
   }
   return value;
 }

 @Override
 public void writeIntOnAdditionalOutput(int value) throws IOException {
   // Not needed in this implementation
 }

 @Override
 public void writeDoubleOnAdditionalOutput(double value) throws IOException {
   // Not needed in this implementation
 }
}
