package evrilio.talren.gui.print.page;

import evrilio.talren.gui.print.block.Block;

/**
 * Allows a page to add/remove blocks.
 */
public interface ModifiablePage {
	/**
	 * Implementations append to the list that draw() and getBlockAt() use.
	 */
	void addBlock(final Block bloc);
	void removeBlock(final Block bloc);
}
