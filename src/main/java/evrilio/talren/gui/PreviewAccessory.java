/*
 * Callback that receives a file together with the FileChooser it came from.
 */
package evrilio.talren.gui;

import java.io.File;

public interface PreviewAccessory {

    void updateFromFile(File file, FileChooser chooser);
}
