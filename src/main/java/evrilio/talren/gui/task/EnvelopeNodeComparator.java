/*
 * Orders mesh nodes by the Double each node is mapped to, in ascending order. Every node compared
 * must be a key in the map, or unboxing the missing value throws NullPointerException.
 */
package evrilio.talren.gui.task;

import java.util.Comparator;
import java.util.Map;

import evrilio.talren.business.mesh.Node;

public class EnvelopeNodeComparator implements Comparator<Node> {

  private final Map<Node, Double> envelopeNodeMap;
    
  public EnvelopeNodeComparator(Map<Node, Double> envelopeNodeMap) {
    this.envelopeNodeMap = envelopeNodeMap;
  }
    
  @Override
  public int compare(Node o1, Node o2) {
    // Double.compare orders NaN above all other values and -0.0 below 0.0.
    return Double.compare(envelopeNodeMap.get(o1), envelopeNodeMap.get(o2));
  } 

}
