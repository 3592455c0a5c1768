package evrilio.talren.gui;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

/**
 * Tells whether the main window lost the focus, so that a field losing the focus at the same
 * time can tell a switch to another window from a move inside the main window.
 */
public class FocusHelper implements WindowFocusListener {

    /**
     * Volatile, so that a read on another thread than the one running the listener sees the latest
     * focus event.
     */
    private volatile boolean windowLostFocus = false;

    /**
     * @param window the window to watch
     */
    public FocusHelper(Window window) {
        window.addWindowFocusListener(this);
    }

    /** @return true from the moment the window lost the focus until it gets it back or a reset */
    public boolean isWindowLostFocus() {
        return windowLostFocus;
    }

    /**
     * Lets a caller clear the flag once it has handled it, without waiting for the window to get
     * the focus back.
     */
    public void resetWindowLostFocus() {
        windowLostFocus = false;
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        windowLostFocus = true;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        windowLostFocus = false;
    }
}
