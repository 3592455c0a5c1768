package evrilio.talren.gui.undo.component;

import java.util.EventListener;

/**
 * Receives the {@code FieldChangedEvent} sent when a {@code Field} has committed a value.
 */
public interface FieldChangeListener extends EventListener {
    /**
     * Called after a successful commit, once per committed change.
     */
    void fieldChanged( FieldChangedEvent e );
}
