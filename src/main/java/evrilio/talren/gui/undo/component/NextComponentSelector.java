/*
 * Supplies, on demand, the component that Field focuses after Enter commits.
 */
package evrilio.talren.gui.undo.component;

import javax.swing.JComponent;

public interface NextComponentSelector {
    JComponent getNextComponent();
}
