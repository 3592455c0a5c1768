package evrilio.talren.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Accepts the files of a folder whose name ends with the given extension (given without its dot,
 * e.g. "msh"), whatever its case.
 */
public class ExtensionFilenameFilter implements FilenameFilter {

	private final String suffix;

	public ExtensionFilenameFilter(String extension) {
		// The dot keeps "msh" from matching a name such as "datamsh". Locale.ROOT makes the case
		// folding independent of the user's locale.
		this.suffix = "." + extension.toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean accept(File directory, String name) {
		return name.toLowerCase(Locale.ROOT).endsWith(this.suffix);
	}
}
