package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;

/**
 * A class of the panels used to show the properties of the project 
 *
 */
public class BackButtonAndTitlePanel extends JPanel {

	/** The panel containing the back button and the title label */
	private final JPanel northPanel;
	
	/** The panel containing the title */
	private final JPanel titleLabelPanel;
	
	/** The back button of the panel (to return to the previous property panel) */
	private final JButton backButton= GUIFactory.createButton(
			Resource.getLabel("retour"),
			Image.getIcon(new String[]{"return_icon.png"}),
			Resource.getLabel("retour"),
			new Dimension(80,14));
	
	/** The main action listener of the back button */
	private ActionListener backButtonMainActionListener;
	
	/** The eastbutton */
	private JButton eastButton;

	/**
	 * Create a new BackButtonAndTitlePanel 
	 * 
	 * @param titleLabel The title of the panel
	 */
	public BackButtonAndTitlePanel(JLabel titleLabel) {
		// With no change action, the back button falls back to selecting the project node in the
		// staging tree.
		this(titleLabel, null);
	}
	
	/**
	 * Create a new BackButtonAndTitlePanel 
	 * 
	 * @param titleLabel The title of the panel
	 * @param propertyPanelChangeAction The property panel change action to run when the back button is clicked
	 */
	public BackButtonAndTitlePanel(JLabel titleLabel, PropertyPanelChangeAction propertyPanelChangeAction) {
		super(new BorderLayout());
		
		// Add the title of the panel
		northPanel= new JPanel(new BorderLayout());
		northPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		
		northPanel.add(backButton, BorderLayout.WEST);
		titleLabelPanel= new JPanel(new FlowLayout(FlowLayout.CENTER));
		titleLabelPanel.add(titleLabel);
		JPanel titlePanel= new JPanel(new BorderLayout());
		titlePanel.add(titleLabelPanel, BorderLayout.WEST);
		titlePanel.add(new JSeparator(), BorderLayout.CENTER);
		northPanel.add(titlePanel, BorderLayout.CENTER);
		eastButton= null;
		
		add(northPanel, BorderLayout.NORTH);		
	
		// Set the action listener
		backButtonMainActionListener= null;
		// Exactly one main listener is installed here; the setters below replace it rather than
		// stack a second one.
		if (propertyPanelChangeAction == null) {
			setProjectNodeSelectedForBackButton();
		}
		else {
			setPropertyPanelForBackButton(propertyPanelChangeAction);
		}
	}

	/**
	 * Set the title of the panel
	 * 
	 * @param label The label to display
	 */
	public void setTitle(JLabel label) {
		// The old title is replaced, not stacked, because the title panel holds only this label.
		titleLabelPanel.removeAll();
		titleLabelPanel.add(label);
		revalidate();
		repaint();
	}
	
	/**
	 * Set the property panel linked to the back button of this panel
	 * 
	 * @param propertyPanelChangeAction the property panel change action relative to this panel
	 */
	public void setPropertyPanelForBackButton(PropertyPanelChangeAction propertyPanelChangeAction) {
		
		// Remove the main listener 
		if (backButtonMainActionListener != null) {
			// Removing the previous main listener first keeps a single navigation per click;
			// listeners added through addBackButtonActionListener are left in place.
			backButton.removeActionListener(backButtonMainActionListener);
		}
			
		backButtonMainActionListener= new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The property panel is changed before updateAll so the refresh covers the newly
				// shown panel.
				MainFrame.getMainFrame().setPropertyPanel(propertyPanelChangeAction);
				MainFrame.getMainFrame().updateAll();
			}
		};
		backButton.addActionListener(backButtonMainActionListener);	
	}
	
	/**
	 * Set the current tree selection path to the project node 
	 * for the back button of this panel
	 */
	public void setProjectNodeSelectedForBackButton() {
		
		// Remove the main listener 
		if (backButtonMainActionListener != null) {
			backButton.removeActionListener(backButtonMainActionListener);
		}
		
		// Select the project node
		backButtonMainActionListener= new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getStagingPanel().selectProjectNode();
			}
		};
		backButton.addActionListener(backButtonMainActionListener);	
	}
	
	/**
	 * Set the main ActionListener of this panel
	 * 
	 * @param actionListener The new main ActionListener of this panel
	 */
	public void setBackButtonMainActionListener(ActionListener actionListener) {
		
		// Remove the main listener 
		if (backButtonMainActionListener != null) {
			backButton.removeActionListener(backButtonMainActionListener);
		}

		// A null argument only clears the main listener, since Swing ignores a null listener on
		// add and remove.
		backButtonMainActionListener= actionListener;
		backButton.addActionListener(backButtonMainActionListener);
	}
	
	/**
	 * Add an ActionListener to the back button of this panel
	 * 
	 * @param actionListener The ActionListener to add
	 */
	public void addBackButtonActionListener(ActionListener actionListener) {
		// Extra listeners run alongside the main one and are never removed by the main-listener
		// setters.
		backButton.addActionListener(actionListener);
	}
	
	/**
	 * Add the button to the east component
	 * 
	 * @param button The button to add
	 */
	public synchronized void addEastButton(JButton button) {
		
		// Only one east button is shown at a time; passing null just removes the current one.
		if (eastButton != null) {
			northPanel.remove(eastButton);
			eastButton= null;
		}
		
		if (button != null) {
			northPanel.add(button, BorderLayout.EAST);
			eastButton= button;
		}
		// Revalidate is needed because the north panel's children changed after it was laid out.
		revalidate();
		repaint();
	}
	
	/**
	 * Enable or disable the back button of this panel
	 * 
	 * @param enabled Set to true if the back button must be enabled
	 */
	public void setBackButtonEnabled(boolean enabled) {
		backButton.setEnabled(enabled);
	}
}
