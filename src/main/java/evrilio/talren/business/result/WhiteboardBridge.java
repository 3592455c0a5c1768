/*
 * Forwards each message received as a MessageReceiver to a whiteboard as error-styled text. While
 * muted with setNulled(true), messages are dropped, not kept.
 */
package evrilio.talren.business.result;

import evrilio.common.mesh.MessageReceiver;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;

public class WhiteboardBridge implements MessageReceiver {

    private final Whiteboard whiteboard;
    /**
     * Starts false, so messages are forwarded until the bridge is muted.
     */
    private boolean nulled;

    public WhiteboardBridge(Whiteboard whiteboard){
        this.whiteboard = whiteboard;
        this.nulled = false;
    }

    public void setNulled(boolean nulled){
        this.nulled = nulled;
    }

    @Override
    public void postMessage(String message){
        if (!this.nulled)this.whiteboard.addContent(new Text(message, Styles.ERROR_STYLE));
    }
}
