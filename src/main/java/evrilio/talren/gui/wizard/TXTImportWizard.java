package evrilio.talren.gui.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import evrilio.common.Common;
import evrilio.common.Nameable;
import evrilio.talren.gui.worker.ImportWorker;

/**
 * Import wizard whose table is the content of a text file: one object per line, values separated by
 * spaces or tabs. The wizard is modal and shows itself.
 *
 * @param <N> the type of the objects imported
 */
public class TXTImportWizard<N extends Nameable> extends AbstractImportWizard<N> {

    /**
     * @param importWorker creates and adds the imported objects
     * @param file the text file to import
     */
    public TXTImportWizard(ImportWorker<N> importWorker, File file) {
        // The file is read once, before the wizard is built. Its name labels the source of the
        // table.
        super(importWorker, getFileContent(file), file.getName());
    }

    /**
     * Returns the text of the file, read with the charset of the system, or an empty text (nothing
     * to import) when the file cannot be read.
     */
    static String getFileContent(File file) {
        try {
            // The whole file is read at once and decoded with the charset of the system, whatever
            // encoding the file was written in.
            return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
        } catch (IOException e) {
            // Only logged, so the wizard still opens, with nothing to import.
            Common.getLogger().warn("Unable to read " + file + ": " + e);
            return "";
        }
    }
}
