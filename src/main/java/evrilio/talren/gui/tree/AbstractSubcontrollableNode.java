/*
 * Leaf node whose tree parent is always the project node. Every child query answers as if there
 * were no children. Its icon layers the subclass's base image from getIconString with a badge
 * picked from the worst gravity of its controls. That gravity comes from a fresh DefaultControlSet
 * on each call, the same way the painting and tooltip in the parent class get it.
 */
package evrilio.talren.gui.tree;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import evrilio.common.EmptyEnumeration;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.image.Image;

/**
 * Partial implementation of interface {@link TalrenNode}.<p>
 * This implementation is for nodes with a parent, but without children.
 */
public abstract class AbstractSubcontrollableNode extends AbstractControllableNode {

    /**
     * Serves as the parent for JTree navigation and is exposed to subclasses for project access.
     */
    protected final ProjectNode projectNode;

    protected AbstractSubcontrollableNode(ProjectNode projectNode, Controllable controllable) {
        super(controllable);
        this.projectNode = projectNode;
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return null;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public TreeNode getParent() {
        return projectNode;
    }

    @Override
    public int getIndex(TreeNode node) {
        // -1 is the TreeNode answer for "not a child", which holds for any argument because this
        // node has none.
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
        return new EmptyEnumeration();
    }

    @Override
    public Icon getIcon(boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
        // Image names go to Image.getIcon base first, then the badge layered over it.
        ControlGravity controlGravity = controllable.getControls(new DefaultControlSet()).getWorstGravity();
        if (controlGravity == ControlGravity.ERROR) {
            return Image.getIcon(new String[]{ getIconString(), "error_message_layered_icon.png" });
        } else if (controlGravity == ControlGravity.TEMPORARY_ERROR) {
            return Image.getIcon(new String[]{ getIconString(), "temporary_error_message_layered_icon.png" });
        } else if (controlGravity == ControlGravity.WARNING) {
            return Image.getIcon(new String[]{ getIconString(), "warning_message_layered_icon.png" });
        } else if (controlGravity == ControlGravity.INFORMATION) {
            return Image.getIcon(new String[]{ getIconString(), "info_message_layered_icon.png" });
        } else {
            // No gravity means no failing or informative control, so only the base image is shown.
            return Image.getIcon(new String[]{ getIconString() });
        }
    }

    /**
     * Subclasses return the image name of their base icon; it is the first layer in every case
     * above.
     */
    protected abstract String getIconString();

}
