/*
 * A Substance scroll pane delegate: createUI checks the creation thread, then returns a new
 * instance without passing it the component.
 */
package evrilio.talren.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jvnet.substance.SubstanceScrollPaneUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

public class TalrenScrollPaneUI extends SubstanceScrollPaneUI {
    public static ComponentUI createUI(final JComponent jComponent) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(jComponent);
        return new TalrenScrollPaneUI();
    }
}
