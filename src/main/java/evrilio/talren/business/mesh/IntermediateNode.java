/*
 * A MainNode whose coordinates are copied once from another node at construction.
 */
package evrilio.talren.business.mesh;

public class IntermediateNode extends MainNode {
    public IntermediateNode(Node node) {
        super(node);
    }
}
