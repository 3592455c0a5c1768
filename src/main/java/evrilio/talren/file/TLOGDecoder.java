/*
 * Scans the end of a log file for the last iteration-start line and the last segment-convergence
 * line. It keeps the iteration number and the converged percentage as final values. All reading
 * happens in the constructor, and any read or parse failure leaves both values at 0.
 */
package evrilio.talren.file;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evrilio.talren.gui.GraphicalPanel;

public class TLOGDecoder {
	private final int iteration;
	private final double convergence;

	public TLOGDecoder(final File tlogFile) {
		int tempIteration = 0;
		double tempConvergence = 0;

		try (RandomAccessFile file = new RandomAccessFile(tlogFile, "r")) {
			final long length = file.length();
			// Reads at most the last 1800 bytes: a 5000-byte file starts at offset 3200, and a
			// 1000-byte file starts at 0.
			final long skipNumber = Math.max(length - 30 * 60, 0);

			file.seek(skipNumber);
			// Drops the rest of the line the seek landed in, so matching starts at a line
			// boundary.
			file.readLine();
			String line;
			boolean iterationRead = false,
					convergenceRead = false;

			final Pattern iterationPattern = Pattern.compile("début de l'itération :\\s+(\\d+)\\s+Temps :.*");
			final Pattern convergencePattern = Pattern.compile("Convergence (\\d+)\\s*/\\s*(\\d+) segments ont convergé");

			// The last match of each pattern wins, so later lines in the tail take precedence
			// over earlier ones.
			while ((line = file.readLine()) != null) {
				{
					final Matcher iterationMatcher = iterationPattern.matcher(line.trim());
					if (iterationMatcher.matches()) {
						iterationRead = true;
						tempIteration = Integer.parseInt(iterationMatcher.group(1));
					}
				}
				{
					final Matcher convergenceMatcher = convergencePattern.matcher(line.trim());
					if (convergenceMatcher.matches()){
						convergenceRead = true;
						// For "Convergence 45 / 50 segments ont convergé" this gives 100 * 45 / 50
						// = 90.
						tempConvergence = 100d * GraphicalPanel.smartParseDouble(convergenceMatcher.group(1)) / GraphicalPanel.smartParseDouble(convergenceMatcher.group(2));
					}
				}
			}
		} catch (Exception ignored) {}
		iteration = tempIteration;
		convergence = tempConvergence;
	}

	public int getIteration() {
		return iteration;
	}

	public double getConvergence() {
		return convergence;
	}
}
