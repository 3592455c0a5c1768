package evrilio.talren.gui.tree;

/**
 * Partial implementation of interface {@link TalrenNode}.<p>
 * 
 */
public abstract class AbstractTalrenNode implements TalrenNode {

    /**
     * Implementation returns index of the current node in the children of its parent.
     */
    @Override
    public int getTalrenNodeIndexInChildren() {
        // The cast needs the parent to be a TalrenNode; a parent of any other type throws
        // ClassCastException.
        TalrenNode parent = (TalrenNode)getParent();
        if (parent == null) {
            // A node without a parent is treated as not found, the same value getIndex gives for a
            // missing child.
            return -1;
        } else {
            return parent.getIndex(this);
        }
    }

}
