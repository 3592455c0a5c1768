/*
 * Draws each node of an activation tree as a label with a three-state check-box icon. A single
 * DefaultTreeCellRenderer supplies the label with its selection colours and font, then the text is
 * replaced by the node's toString and the icon chosen from the node's TristateState.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import evrilio.talren.gui.image.Image;

/**
 * This class is used to display the state of activation of a given activable to the user.
 *
 */
public class ActivationRenderer implements TreeCellRenderer {

    /**
     * One delegate is reused for every cell, so the label it returns is reconfigured on each call.
     */
    private final DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();

    @Override
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        // Every value shown in the tree must be an AbstractActivationNode; any other value fails
        // here with a ClassCastException.
        AbstractActivationNode node = (AbstractActivationNode) value;
        JLabel label =
                (JLabel)
                        defaultTreeCellRenderer.getTreeCellRendererComponent(
                                tree, value, selected, expanded, leaf, row, hasFocus);
        label.setText(node.toString());
        // DESELECTED and SELECTED each get their own icon; any other state, null included, gets
        // the indeterminate icon.
        label.setIcon(
                (node.getState() == TristateState.DESELECTED)
                        ? Image.getIcon("deselected_check_box_icon.png")
                        : (node.getState() == TristateState.SELECTED)
                                ? Image.getIcon("selected_check_box_icon.png")
                                : Image.getIcon("indeterminate_check_box_icon.png"));
        return label;
    }
}
