/*
 * Keeps flow boundary conditions in memory: nodes with an imposed hydraulic potential are held as
 * an ordered list plus two hash maps giving each node's value and X_MIN/X_MAX type, and free-flow
 * edge codes are grouped per triangle in a map of lists. Only putHydraulicPotential adds nodes,
 * and it writes all three node structures at once, so every listed node has a value in the map.
 * sortHydraulicPotentialedNodes only reorders the list.
 */
package evrilio.talren.business.flow;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.Triangle;

public class StandardLimitConditions implements LimitConditions {

    /**
     * Wêz³y definiuj¹ce kraw z lustrem w*d³a.
     */
    private final List2<Node>             hydraulicPotentialedNodes = new SmartList<Node>();
    /**
     * Wartoœci hydrauliczne lustra w*d³a w wêz³ach definiuj¹cych kraw z
     * lustrem w*d³a.
     */
    private final Map<Node, Double>       hydraulicPotentials       = new HashMap<Node, Double>();
    /**
     * Typy potencjalu hydraulicznego w wezlach.
     */
    private final Map<Node, HydraulicPotentialType> hydraulicPotentialTypes   = new HashMap<Node, HydraulicPotentialType>();
    /**
     * Kody krawedzi swobodnego przeplywu dla trojkatow.
     */
    private final Map<Triangle, List2<Integer>>  freeFlowEdges             = new HashMap<Triangle, List2<Integer>>();

    public Sequence<Node> getHydraulicPotentialedNodes() {
        return hydraulicPotentialedNodes.cloneSequence();
    }

    public boolean containsHydraulicPotentialedNode(final Node node) {
        return hydraulicPotentialedNodes.contains2(node);
    }

    public double getHydraulicPotential(final Node node) {
        // A node never put has no entry, so get returns null and unboxing throws
        // NullPointerException; containsHydraulicPotentialedNode can be checked first.
        return hydraulicPotentials.get(node).doubleValue();
    }

    public HydraulicPotentialType getHydraulicPotentialType(final Node node) {
        return hydraulicPotentialTypes.get(node);
    }

    /**
     * Putting a node again replaces its value and type in the maps.
     */
    public void putHydraulicPotential(final Node node, final double value, final HydraulicPotentialType hpt) {
        hydraulicPotentialedNodes.add(node);
        hydraulicPotentials.put(node, Double.valueOf(value));
        hydraulicPotentialTypes.put(node, hpt);
    }

    public void sortHydraulicPotentialedNodes(final Sequence<Node> sorter) {
        // Orders by position in sorter: with sorter [C, A, B], the list [A, B, C] becomes [C, A,
        // B].
        this.hydraulicPotentialedNodes.sort(new Comparator<Node>() {
            public int compare(Node node1, Node node2) {
                return Integer.compare(sorter.indexOf2(node1), sorter.indexOf2(node2));
            }
        });
    }

    public int getFreeFlowEdgeCount() {
        // Counts every stored code, repeats included: codes 0 and 2 on one triangle plus 1 on
        // another give 3.
        return this.freeFlowEdges.entrySet().stream().map(Map.Entry::getValue).mapToInt(Sequence::size).sum();
    }

    public Sequence<Triangle> getFreeFlowEdgedTriangles() {
        return new SmartList<>(this.freeFlowEdges.keySet());
    }

    public int[] getFreeFlowEdgeCodes(final Triangle triangle) {
        // Codes come in the order they were put; for a triangle with none, get returns null and
        // this throws NullPointerException.
        return this.freeFlowEdges.get(triangle).stream().mapToInt(Integer::intValue).toArray();
    }

    public void putFreeFlowEdge(final Triangle triangle, final int edgeCode) {
        // The first code creates the triangle's list and later ones append to it, so no triangle
        // maps to an empty list.
        if (this.freeFlowEdges.containsKey(triangle)) {
            this.freeFlowEdges.get(triangle).add(Integer.valueOf(edgeCode));
        } else {
            this.freeFlowEdges.put(triangle, new SmartList<Integer>().add2(edgeCode));
        }
    }
}
