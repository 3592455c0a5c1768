package evrilio.talren.gui.undo.component;

import java.awt.AWTEvent;

/**
 * Sent by a {@code Field} when it has committed a value.
 */
public class FieldChangedEvent extends AWTEvent {

    /**
     * Event id 701 is passed to AWTEvent as the event type.
     */
    public FieldChangedEvent( Field source ) {
        super( source, 701 );
    }

}
