package evrilio.common.event;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * An abstract adapter for receiving popup menu events: its methods do nothing, so a subclass
 * overrides only the ones it needs.<br>
 */
public abstract class PopupMenuAdapter implements PopupMenuListener {

	/**
	 * The bodies are empty on purpose: a subclass overrides only the events it handles and the
	 * others are ignored.
	 */
	@Override
	public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
	}

	@Override
	public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(final PopupMenuEvent e) {
	}
}
