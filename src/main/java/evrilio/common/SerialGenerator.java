/*
 * Produces serial strings by drawing a non-negative 128-bit random integer from one shared
 * Well512a-backed Random and writing it in base 36, up to 25 characters.
 */
package evrilio.common;

import java.math.BigInteger;
import java.util.Random;

import org.apache.commons.math3.random.RandomAdaptor;
import org.apache.commons.math3.random.Well512a;

public class SerialGenerator {

/* Private constants */
private static final Random RANDOM = new RandomAdaptor(new Well512a());

/* Constructor */
private SerialGenerator() { }

/* Public Methods */
public static String generateSerial() {
  return new BigInteger(128, RANDOM).toString(36);
}

}  // public class SerialGenerator
