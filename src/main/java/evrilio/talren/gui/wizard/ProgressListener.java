package evrilio.talren.gui.wizard;

/**
 * <b>
 *  Progression listener
 * </b>
 *
 * <p>
 *  Listener to manage the progression of an action.
 *
 *
 */

public interface ProgressListener {
    /**
     *
     * Called each time the progression advances.
     *
     * @param percentage       percentage currently completed
     * @param transferredBytes number of bytes filled
     * @param totalBytes       target number of bytes
     */
    void progress(double percentage, long transferredBytes, long totalBytes);
}
