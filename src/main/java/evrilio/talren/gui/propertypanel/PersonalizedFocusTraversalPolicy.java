package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import evrilio.common.List2;

/**
 * Focus traversal policy that cycles through a given order of components: after the last one comes
 * the first one again, and before the first one the last one.
 */
public class PersonalizedFocusTraversalPolicy extends FocusTraversalPolicy {

	private final List2<Component> order;

	/**
	 * Constructor.
	 * @param order the components in the order in which they receive the focus
	 */
	public PersonalizedFocusTraversalPolicy(List2<Component> order) {
		this.order = order;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component component) {
		// A component outside the order hands the focus to the first one.
		int index = (order.indexOf(component) + 1) % order.size();
		return order.get(index);
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component component) {
		int index = order.indexOf(component);
		// Index 0, and -1 for a component outside the order, both wrap to the last one. With three
		// components, index 2 gives 1 and index 0 gives 2.
		index = (index <= 0) ? order.size() - 1 : index - 1;
		return order.get(index);
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot) {
		// The first component and the default component are both the head of the order.
		return order.get(0);
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot) {
		return order.get(order.size() - 1);
	}

	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return order.get(0);
	}
}
