package evrilio.common.task;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import evrilio.common.LoggedThread;

/**
 * Abstract extension of the Swing JPanel class
 * for panels associated to box selection actions.
 */
public abstract class AbstractBoxSelectionActionAssociatedPanel extends JPanel {

	/**
	 * The fact that this panel is auto-refreshed (in own thread).
	 */
	protected boolean autoRefreshed = false;
	
	/**
	 * The fact that this panel is disposed.
	 */
	protected boolean disposed = false;
	
	
	/**
	 * Constructs an abstract box selection action associated panel.
	 */
	protected AbstractBoxSelectionActionAssociatedPanel() {
		super(new GridLayout(1,1)); 
	}

	
	/**
	 * Begins the auto-refresh of this panel.
	 */
	public synchronized AbstractBoxSelectionActionAssociatedPanel autoRefresh() {
		// Calling this more than once starts no second updater thread; the check and flag are set
		// under this object's lock.
		if (autoRefreshed)
			return this;
		else
			autoRefreshed = true;
		new LoggedThread((Window) null, getClass().getSimpleName() + "Updater") {
			@Override
			public void run2() {
				try {
					do {
						// Updates are handed to the event dispatch thread, since Swing components
						// must only be touched there.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								AbstractBoxSelectionActionAssociatedPanel.this.updatePanel();
							}
						});
						// The panel is refreshed about every 189 milliseconds until it is
						// disposed.
						sleep(189);
					} while (!AbstractBoxSelectionActionAssociatedPanel.this.disposed);
				} catch (InterruptedException ie) {}
			}
		}.start();
		return this;
	}
	
	
	/**
	 * Updates this panel (again, if required).
	 */
	public abstract void updatePanel();

	
	/**
	 * Disposes this panel.
	 */
	public void disposePanel() {
		// The updater thread only sees this after its current sleep, so one more update may still
		// be queued after disposal.
		disposed = true;
	}
	
}
