package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wraps the renderer of a combo box so that each item shows a tooltip: its text by default, or the
 * text a given function makes of it. The look stays the one of the wrapped renderer.
 *
 * @param <T> the type of the items of the combo box
 */
public class ComboBoxToolTipRenderer<T> implements ListCellRenderer<T> {

	private final ListCellRenderer<? super T> renderer;
	private final Function<? super T, String> toolTipProvider;

	/**
	 * Constructor: the tooltip of an item is its text.
	 * @param renderer the renderer wrapped
	 */
	public ComboBoxToolTipRenderer(ListCellRenderer<? super T> renderer) {
		// The default tooltip is the item's String.valueOf text, the same text most renderers
		// show.
		this(renderer, String::valueOf);
	}

	/**
	 * Constructor.
	 * @param renderer the renderer wrapped
	 * @param toolTipProvider gives the tooltip of an item
	 */
	public ComboBoxToolTipRenderer(ListCellRenderer<? super T> renderer, Function<? super T, String> toolTipProvider) {
		this.renderer = renderer;
		this.toolTipProvider = toolTipProvider;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The wrapped renderer does all the drawing; only the tooltip is added afterwards.
		Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Only a JComponent can carry a tooltip, so other components are returned without one. A
		// null item gets no tooltip, so the provider is never called with null.
		if (component instanceof JComponent) {
			((JComponent) component).setToolTipText(value == null ? null : toolTipProvider.apply(value));
		}
		return component;
	}
}
