package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.UnitSystem;

/**
 * Shows a unit system by its force unit (kN, MN, t) instead of the constant name; the delegate
 * renderer keeps the default look.
 */
public class UnitSystemCellRenderer implements ListCellRenderer<UnitSystem> {

	private final ListCellRenderer<? super UnitSystem> renderer;

	public UnitSystemCellRenderer(ListCellRenderer<? super UnitSystem> renderer) {
		this.renderer = renderer;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends UnitSystem> list, UnitSystem value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The delegate may return any component, and only a JLabel can take the unit text. A null
		// value keeps the delegate's own text.
		if (value != null && component instanceof JLabel) {
			((JLabel) component).setText(value.getForceUnitString());
		}
		return component;
	}
}
