package evrilio.common;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link CardLayout} that knows the names of its cards and the last card shown by name.<br>
 */
@SuppressWarnings("serial")
public class SmartCardLayout extends CardLayout {
	/**
	 * The cards by their names.
	 */
	private final Map<String, Component> cards = new HashMap<String, Component>();
	/**
	 * The name of the last card shown with {@link #show(Container, String)}.
	 */
	private String lastShownCard;

	/**
	 * Constructs a card layout with no gap.<br>
	 */
	public SmartCardLayout() {
		super();
	}

	@Override
	public void addLayoutComponent(final String name, final Component comp) {
		// Same tree lock as CardLayout's own work, so the name map changes together with the
		// layout.
		synchronized (comp.getTreeLock()) {
			super.addLayoutComponent(name, comp);
			// A card added under an existing name takes the name, as in CardLayout.
			cards.put(name, comp);
		}
	}

	@Override
	public void removeLayoutComponent(final Component comp) {
		synchronized (comp.getTreeLock()) {
			super.removeLayoutComponent(comp);
			// Removed by identity, under every name the component may hold. equals is not used.
			cards.values().removeIf(card -> card == comp);
		}
	}

	@Override
	public void show(final Container parent, final String name) {
		synchronized (parent.getTreeLock()) {
			super.show(parent, name);
			// An unknown name shows nothing, and is not recorded either.
			if (cards.containsKey(name)) {
				// Only names found are recorded, so the last shown card was present when it was
				// shown.
				lastShownCard = name;
			}
		}
	}

	/**
	 * Checks whether a card has the given name.<br>
	 *
	 * @param name
	 *            the name of the card
	 * @return {@code true} if a card of this layout has this name
	 */
	public boolean containsCard(final String name) {
		return cards.containsKey(name);
	}

	/**
	 * Retrieves the name of the last card shown by name.<br>
	 *
	 * @return the name given to the last {@link #show(Container, String)} call that found its
	 *         card, {@code null} if none
	 */
	public String getLastShownCard() {
		return lastShownCard;
	}
}
