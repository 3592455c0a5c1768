package evrilio.talren.gui.tree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.tree.TreePath;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Look of the staging tree: the nodes show their place by their indentation and their icons, so no
 * connecting lines are drawn.
 */
public class TalrenTreeUI extends BasicTreeUI {

	/**
	 * Left empty so that no horizontal line joins a node to its parent.
	 */
	@Override
	protected void paintHorizontalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
			TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		// no line
	}

	/**
	 * Left empty so that no vertical line runs down along the children.
	 */
	@Override
	protected void paintVerticalPartOfLeg(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
		// no line
	}
}
