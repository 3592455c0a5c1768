package evrilio.talren.gui.tree;

import java.awt.Graphics2D;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolSet;

/**
 * Leaf node placed after the stages or the situations of the tree, that adds a new one when it is
 * double-clicked. It offers no drawing tool.
 */
public abstract class AbstractAddNewNode extends AbstractTalrenNode {

	@Override
	public TreeNode getChildAt(int childIndex) {
		// A leaf, so every index gives null.
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public int getIndex(TreeNode node) {
		// -1 means the given node is not a child, which holds for every node since this one has
		// none.
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public Enumeration children() {
		// A fresh empty enumeration, consistent with a child count of 0.
		return new EmptyEnumeration();
	}

	@Override
	public void customizePaint(Graphics2D graphics, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		// The text and the icon tell everything.
	}

	@Override
	public String getTooltip() {
		return null;
	}

	@Override
	public ToolSet getToolSet() {
		// A new tool set with no tools, no separators and no default tool class, so selecting this
		// node never offers a drawing tool.
		return new ToolSet() {
			@Override
			public Tool<?>[] getTools(PropertyPanel propertyPanel) {
				return new Tool<?>[0];
			}

			@Override
			public int[] getSeparatorIndices(PropertyPanel propertyPanel) {
				return new int[0];
			}

			@Override
			public Class<? extends Tool<?>> getDefaultToolClass(PropertyPanel propertyPanel) {
				return null;
			}
		};
	}

	/**
	 * Adds the new object the node stands for.
	 */
	public abstract void doAdditionAction();
}
