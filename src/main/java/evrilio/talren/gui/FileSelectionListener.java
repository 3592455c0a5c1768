/*
 * Callback interface that receives the chosen File when a selection is made.
 */
package evrilio.talren.gui;

import java.io.File;
import java.util.EventListener;

public interface FileSelectionListener extends EventListener
{
	public void fileSelected(File file);
}
