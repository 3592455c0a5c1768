/*
 * Always returns the component given at construction, which may be null; Field then moves no focus
 * after Enter.
 */
package evrilio.talren.gui.undo.component;

import javax.swing.JComponent;

public class SimpleNextComponentSelector implements NextComponentSelector {
    private final JComponent nextComponent;

    public SimpleNextComponentSelector( JComponent nextComponent ) {
        this.nextComponent = nextComponent;
    }

    @Override
    public JComponent getNextComponent() {
        return nextComponent;
    }
}
