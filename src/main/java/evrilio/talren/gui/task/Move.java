/*
 * Records the size and existence of one stability result file of a situation when the object is
 * built. The file is named from the situation serial plus the extension's string, in the temporary
 * directory, and the getters return these saved values without checking the file again.
 */
package evrilio.talren.gui.task;

import java.io.File;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StabilityResultFileExtension;

public class Move {
	private final Situation situation;
	private final StabilityResultFileExtension extension;
	private final long length;
	private final boolean exists;

	public Move(final Situation situation, final StabilityResultFileExtension extension) {
		this.situation = situation;
		this.extension = extension;

		final File file =
				new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + extension
						.getStringExtension());
		long tempLength;
		try {
			tempLength = file.length();
		}
		catch (final Exception e) {
			// A failure to read the size is stored as zero, which a missing file also gives, so
			// use exists to tell the two apart.
			tempLength = 0;
		}
		length = tempLength;
		exists = file.exists();
	}

	public StabilityResultFileExtension getExtension() {
		return extension;
	}

	public long getLength() {
		return length;
	}

	public boolean exists() {
		return exists;
	}

}
