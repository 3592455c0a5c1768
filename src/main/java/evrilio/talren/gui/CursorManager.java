package evrilio.talren.gui;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Manages the cursors of the main window: the wait cursor shown over the whole window during
 * long actions, and the cursor of the drawing, which the current tool chooses.
 */
public class CursorManager {

    private static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /** The window, whose cursor every component without a cursor of its own shows. */
    private final Component window;

    /** The drawing, which has a cursor of its own. */
    private final Component paintPanel;

    /** The cursor the drawing shows outside the wait mode. */
    private Cursor paintPanelCursor = Cursor.getDefaultCursor();

    /**
     * While true, a cursor set for the drawing is only stored, not shown.
     */
    private boolean waitMode = false;

    /**
     * @param window the main window
     * @param paintPanel the drawing
     */
    public CursorManager(Component window, Component paintPanel) {
        this.window = window;
        this.paintPanel = paintPanel;
    }

    /**
     * Shows the wait cursor over the window, or takes it away. Calls do not nest: the last one
     * decides.
     *
     * @param waitMode true for the wait cursor
     */
    public synchronized void setWaitMode(boolean waitMode) {
        this.waitMode = waitMode;
        window.setCursor(waitMode ? WAIT_CURSOR : Cursor.getDefaultCursor());
        // The drawing has a cursor of its own, so the window's wait cursor would not show over it.
        // It gets the wait cursor directly, and its stored cursor back afterwards.
        paintPanel.setCursor(waitMode ? WAIT_CURSOR : paintPanelCursor);
    }

    /**
     * Sets the cursor of the drawing; during the wait mode it shows once the wait is over.
     *
     * @param cursor the cursor
     */
    public synchronized void setPaintPanelCursor(Cursor cursor) {
        paintPanelCursor = cursor;
        // During the wait the cursor is only stored; setWaitMode(false) shows it.
        if (!waitMode) {
            paintPanel.setCursor(cursor);
        }
    }
}
