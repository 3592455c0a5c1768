/*
 * Shows each compiled reinforcement in a list as its name, plus its group's name when it has one.
 * The delegate renderer builds the label, then this code rewrites its text and places it in this
 * opaque panel, whose background marks the selection. A null value gets the delegate's label
 * unchanged.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.gui.TalrenSubstanceSkin;

public class CompiledReinforcementListRenderer extends JPanel implements ListCellRenderer<CompiledReinforcement> {

	private final ListCellRenderer<? super CompiledReinforcement> renderer;
	private final JPanel panel;
	private final ReinforcementGroupTabPanel tabPanel;

	public CompiledReinforcementListRenderer(ListCellRenderer<? super CompiledReinforcement> renderer, ReinforcementGroupTabPanel tabPanel) {
		
		this.renderer = renderer;
		this.tabPanel = tabPanel;
		panel = new JPanel(new BorderLayout());
		
		setOpaque(true);
        setLayout(new BorderLayout());
	}
	
	@Override
	public Component getListCellRendererComponent(JList<? extends CompiledReinforcement> list, 
            CompiledReinforcement value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// The cast assumes the delegate returns a JLabel; a renderer that returns another
		// component type makes this throw ClassCastException.
		final JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
		if(value != null)
		{
			String string = value.getName();
			if(value.getGroup() != null) {
				// For example, reinforcement "R1" in group "G1" becomes "R1 – ", then the
				// localized "groupe" label, then " G1"; with no group it stays "R1".
				string += " – " + Resource.getLabel("groupe") + " " + value.getGroup().getName();
			}
	        label.setText(string);
	        // The label is made transparent so this panel's selected or unselected background
	        // shows behind the text.
	        label.setOpaque(false);
	        setToolTipText(string);
			
	        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	        panel.setOpaque(true);
	        panel.setPreferredSize(new Dimension(20, 20));
	        add(label, BorderLayout.CENTER);
	
	        setBackground((isSelected)?TalrenSubstanceSkin.MEDIUM_BLUE:TalrenSubstanceSkin.PSEUDO_WHITE);
	
	        return this;
		}
		else
		{
			return label;
		}
	}
}
