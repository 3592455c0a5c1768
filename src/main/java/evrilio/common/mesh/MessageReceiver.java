package evrilio.common.mesh;

/**
 * Name: MessageReceiver<br>
 * Description: receiver of the messages that a meshing or isovalue computation posts while it
 * runs (warnings about the nodes, the triangles...)
 */
public interface MessageReceiver
{
    /**
     * Posts a message
     * @param message message
     */
    void postMessage(String message);
}
