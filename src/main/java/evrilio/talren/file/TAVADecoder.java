/*
 * Reads the last line of a TAVA file into an iteration count and two numbers. Any value not parsed
 * stays zero.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.RandomAccessFile;

public class TAVADecoder {
    private final int iteration;
    private final double value1;
    private final double value2;

    public TAVADecoder(File tavaFile) {
        int tempIteration = 0;
        double tempValue1 = 0;
        double tempValue2 = 0;

        try (RandomAccessFile file = new RandomAccessFile(tavaFile, "r")) {
            // Starts 109 bytes before the end, for example at 891 in a 1000-byte file. The first
            // readLine drops the partial line there, and the next line is parsed.
            file.seek(Math.max(file.length() - 109, 0));

            file.readLine();
            String line = file.readLine();
            if (line != null) {
                String[] tokens = line.trim().split("\\s+");
                tempIteration = Integer.parseInt(tokens[0]);
                tempValue1 = Double.parseDouble(tokens[1]);
                tempValue2 = Double.parseDouble(tokens[2]);
            }
        } catch (Exception e) {
            // Ignored
        }

        iteration = tempIteration;
        value1 = tempValue1;
        value2 = tempValue2;
    }

    public int getIteration() {
        return iteration;
    }

    public double getValue1() {
        return value1;
    }

    public double getValue2() {
        return value2;
    }
}
