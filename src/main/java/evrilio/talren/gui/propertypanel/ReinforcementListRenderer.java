/*
 * Renders each reinforcement by asking the wrapped renderer for its label, showing the
 * reinforcement's name in it and placing it on this panel, whose background marks the selection.
 * Selected rows are orange when the owning tab shows project reinforcements or there is no tab
 * panel, and violet when it shows database ones. One renderer instance serves every row, so each
 * call resets the text, tooltip and background.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Renderer de la liste des renforcements.
 * @param <R> type de renforcement
 */
public class ReinforcementListRenderer<R extends Reinforcement, RR extends RealReinforcement> extends JPanel implements ListCellRenderer<R> {
	/** Renderer. */
	private final ListCellRenderer<? super R> renderer;

	/** Panneau de la cellule. */
	private final JPanel panel;

	/** Panneau d'onglet proprietaire. */
	private final AbstractReinforcementTabPanel<R, RR> tabPanel;

	/** Orange. */
	private static final Color ORANGE = new Color(238, 213, 119);

	/** Violet. */
	private static final Color VIOLET = new Color(238, 117, 243);

	public ReinforcementListRenderer(final ListCellRenderer<? super R> renderer, final AbstractReinforcementTabPanel<R, RR> tabPanel) {
		this.renderer = renderer;
		this.tabPanel = tabPanel;
		this.panel = new JPanel(new BorderLayout());
		this.setOpaque(true);
		this.setLayout(new BorderLayout());
	}

	@Override
	public Component getListCellRendererComponent(final JList<? extends R> list, final R value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		// Assumes the wrapped renderer returns a JLabel; its selection colours are then
		// overridden.
		JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value != null) {
			label.setText(value.getName());
			// The label is made transparent so this panel's background colour shows through it.
			label.setOpaque(false);
			setToolTipText(value.getName());
			panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			panel.setOpaque(true);
			panel.setPreferredSize(new Dimension(20, 20));
			add(label, BorderLayout.CENTER);
			final Color background;
			if (isSelected) {
				// A null tab panel is treated as the project state, giving orange.
				if (tabPanel == null || tabPanel.getCurrentState() == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
					background = ORANGE;
				} else {
					background = VIOLET;
				}
			} else {
				background = TalrenSubstanceSkin.PSEUDO_WHITE;
			}
			setBackground(background);
			return this;
		}
		// For a null value the wrapped renderer's label is returned as is, without the coloured
		// panel.
		return label;
	}
}
