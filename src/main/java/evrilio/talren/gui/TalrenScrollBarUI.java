/*
 * A Substance scroll bar delegate: createUI checks the creation thread, then builds one instance
 * per component.
 */
package evrilio.talren.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jvnet.substance.SubstanceScrollBarUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

public class TalrenScrollBarUI extends SubstanceScrollBarUI {
    public TalrenScrollBarUI(JComponent jc) {
        super(jc);
    }

    /**
     * Swing's UIManager finds this static createUI(JComponent) by reflection when the class is
     * registered as a UI delegate.
     */
    public static ComponentUI createUI(final JComponent jComponent) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(jComponent);
        return new TalrenScrollBarUI(jComponent);
    }
}
