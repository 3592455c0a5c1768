package evrilio.common;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * A {@link Thread} which reports any {@link Throwable} thrown by {@link #run2()} to the common logger, in the Event Dispatch Thread
 **/
public abstract class LoggedThread extends Thread {
    // Attributes
    private final Window parent;

    // Constructors
    public LoggedThread(Window guiParent) {
        super();
        parent = guiParent;
        // The handler is set in every constructor; run() catches all Throwables from run2 first,
        // so it only sees errors raised outside that block.
        setUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
    }

    public LoggedThread(Window guiParent, String name) {
        super(name);
        parent = guiParent;
        setUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
    }

    public LoggedThread(Window guiParent, ThreadGroup group, String name) {
        super(group, name);
        parent = guiParent;
        setUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
    }

    // Methods
    @Override
    public final void run() {
        try {
            run2();
        } catch (Throwable t) {
            // The error is logged on the Event Dispatch Thread because the logger gets a window as
            // its parent.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Falls back to the main frame when no parent window was given; any
                        // failure while logging is swallowed so it cannot escape the EDT task.
                        Common.getLogger().error(t, parent != null ? parent : Common.getMainFrame());
                    } catch(Throwable t2) {
                        // Nothing to do
                    } } }); }
    }

    public abstract void run2();
}
