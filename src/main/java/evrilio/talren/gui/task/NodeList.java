/*
 * A list of mesh nodes that also indexes each node by x, then y, so contains uses a map lookup
 * instead of a scan.
 */
package evrilio.talren.gui.task;

import java.util.HashMap;
import java.util.Map;

import evrilio.common.SmartList;
import evrilio.talren.business.mesh.Node;

public class NodeList extends SmartList<Node> {

	private final Map<Double, Map<Double, Node>> nodeMap;

	public NodeList() {
		super();

		nodeMap = new HashMap<Double, Map<Double, Node>>();
	}

	@Override
	public boolean add(final Node e) {
		final boolean result = super.add(e);
		final Double key1 = e.getX();
		// A later node with the same x and y replaces the earlier one in the index but stays in
		// the list.
		if (nodeMap.containsKey(key1))
			nodeMap.get(key1).put(e.getY(), e);
		else {
			final Map<Double, Node> submap = new HashMap<Double, Node>();
			submap.put(e.getY(), e);
			nodeMap.put(key1, submap);
		}
		return result;
	}

	@Override
	public boolean contains(final Object o) {
		if (!(o instanceof Node))
			return false;
		final Node node = (Node) o;
		final Double key1 = node.getX();
		// Any node with matching coordinates counts as contained, even if it is a different
		// object.
		if (!nodeMap.containsKey(key1))
			return false;
		else
			return nodeMap.get(key1).containsKey(node.getY());
	}

}
