/*
 * Contract for nodes of the project tree: beyond TreeNode navigation, each node gives its text,
 * icon and extra painting for a given hover, selection, expansion, focus and index among siblings,
 * plus a tooltip, selection behaviour, contextual menu entries and tool set.
 */
package evrilio.talren.gui.tree;

import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import evrilio.talren.gui.tool.ToolSet;

public interface TalrenNode extends TreeNode
{
	public int getTalrenNodeIndexInChildren();
		
	public String getText(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren);
	public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren);
	public void customizePaint(Graphics2D graphics, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren);

	public String getTooltip();
	public void doSelectionAction();
	public JComponent[] getContextualMenuContent(int indexInChildren);

	public ToolSet getToolSet();
}
