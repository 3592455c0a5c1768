package evrilio.talren.gui.propertypanel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Shows a safety factor set by its name, with the same tooltip as the combo box itself: Eurocode
 * sets tell which Eurocode they follow.
 */
public class SafetyFactorSetComboBoxRenderer implements ListCellRenderer<SafetyFactorSet> {

	/**
	 * The wrapped renderer builds the component; this class only replaces its text and tooltip.
	 */
	private final ListCellRenderer<? super SafetyFactorSet> renderer;

	public SafetyFactorSetComboBoxRenderer(ListCellRenderer<? super SafetyFactorSet> renderer) {
		this.renderer = renderer;
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends SafetyFactorSet> list, SafetyFactorSet value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The wrapped renderer runs first so selection colours and focus stay its own. A null
		// value is passed to it and then left as it rendered it.
		Component component = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value != null) {
			String toolTip;
			// The Eurocode test comes before the 2020 test, so a type answering true to both gets
			// the first message.
			if (value.getSafetyFactorSetType().isEurocode()) {
				toolTip = Resource.getLabel("message_eurocode", "%n", value.getName());
			} else if (value.getSafetyFactorSetType().isEurocode2020()) {
				toolTip = Resource.getLabel("message_eurocode_2020", "%n", value.getName());
			} else {
				toolTip = value.getName();
			}
			// Only components that take text and tooltips get them. Any other component keeps what
			// the wrapped renderer gave it.
			if (component instanceof JLabel) {
				((JLabel) component).setText(value.getName());
			}
			if (component instanceof JComponent) {
				((JComponent) component).setToolTipText(toolTip);
			}
		}
		return component;
	}
}
