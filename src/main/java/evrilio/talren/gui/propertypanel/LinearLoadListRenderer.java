package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.LinearLoad;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Same wrapping as the compiled renderers, but the text is the load name only, with no group
 * suffix.
 */
public class LinearLoadListRenderer extends JPanel implements ListCellRenderer<LinearLoad> {

	private final ListCellRenderer<? super LinearLoad> renderer;
	private final JPanel panel;
	private final LinearLoadTabPanel tabPanel;

	public LinearLoadListRenderer(ListCellRenderer<? super LinearLoad> renderer, LinearLoadTabPanel tabPanel) {
		
		this.renderer = renderer;
		this.tabPanel = tabPanel;
		panel = new JPanel(new BorderLayout());
		
		// Opaque so that the selection background set below is actually painted.
		setOpaque(true);
        setLayout(new BorderLayout());
	}
	
	@Override
	public Component getListCellRendererComponent(JList<? extends LinearLoad> list, 
			LinearLoad value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// The delegate must return a JLabel, otherwise this cast throws ClassCastException.
		final JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
		if(value != null)
		{
	        label.setText(value.getName());
	        // Not opaque, so the panel's background shows through the label instead of the
	        // delegate's own colours.
	        label.setOpaque(false);
	        setToolTipText(value.getName());
			
	        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	        panel.setOpaque(true);
	        panel.setPreferredSize(new Dimension(20, 20));
	        // One panel renders every row, so the label goes back in the centre on each call.
	        // BorderLayout keeps one component per region.
	        add(label, BorderLayout.CENTER);
	
	        // Selection colour is reset on every call because this one panel renders every row.
	        setBackground((isSelected)?TalrenSubstanceSkin.MEDIUM_BLUE:TalrenSubstanceSkin.PSEUDO_WHITE);
	
	        return this;
		}
		else
		{
			// A null value gets the delegate's label as it is, without the panel or the name text.
			return label;
		}
	}
}
