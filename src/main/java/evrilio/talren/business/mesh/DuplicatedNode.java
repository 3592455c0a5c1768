/*
 * A separate node object that reads its coordinates live from another node. It shares that node's
 * position but fails the identity comparisons used by triangle edge lookup.
 */
package evrilio.talren.business.mesh;

public class DuplicatedNode extends AbstractNode {
    private final Node initialNode;

    public DuplicatedNode(Node initialNode) {
        this.initialNode = initialNode;
    }

    @Override public double getX() {
        return initialNode.getX();
    }

    @Override public double getY() {
        return initialNode.getY();
    }

    public Node getInitialNode() {
        return initialNode;
    }
}
