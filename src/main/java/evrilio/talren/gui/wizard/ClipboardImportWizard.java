package evrilio.talren.gui.wizard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import evrilio.common.Common;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.gui.worker.ImportWorker;

/**
 * Import wizard whose table is the text held by the system clipboard, one object per line and one
 * value per cell, as a spreadsheet copies it. The wizard is modal and shows itself.
 *
 * @param <N> the type of the objects imported
 */
public class ClipboardImportWizard<N extends Nameable> extends AbstractImportWizard<N> {

    /**
     * @param importWorker creates and adds the imported objects
     */
    public ClipboardImportWizard(ImportWorker<N> importWorker) {
        // The clipboard is read once, while the wizard is built, so later clipboard changes are
        // not seen.
        super(importWorker, getClipboardContent(), Resource.getLabel("contenu_presse_papiers"));
    }

    /**
     * Returns the text of the clipboard, or an empty text (nothing to import) when the clipboard
     * holds no text or cannot be read.
     */
    static String getClipboardContent() {
        try {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            // getContents may give null. Only text is accepted, and any other content falls
            // through to the empty text.
            if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return (String) contents.getTransferData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            // Any failure, such as an unavailable clipboard, is only logged, so the wizard still
            // opens with nothing to import.
            Common.getLogger().warn("Unable to read the clipboard: " + e);
        }
        return "";
    }
}
