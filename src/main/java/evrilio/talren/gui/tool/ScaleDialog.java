/*
 * Dialog that shows a formatted starting value in a text field and records whether the user
 * confirmed it. The constructor builds the layout and ends by showing the dialog. Pressing Enter
 * in the field or the OK button sets the validated flag and disposes the dialog, while Cancel or
 * closing the window leaves the flag false. Callers then check isValidated before reading
 * getValue, which parses whatever text the field holds at that moment.
 */
package evrilio.talren.gui.tool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

public class ScaleDialog extends LoggedDialog
{
    
    /**
     * Starts false and only the field's Enter action and the OK button set it, so Cancel and
     * closing the window both read as not confirmed.
     */
    private boolean validated = false;
    private final JTextField valueField;
    
    public ScaleDialog(double initialScale)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("changer_echelle"), true);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        
        JPanel inputPanel = new JPanel();
        
        JLabel label = new JLabel(Resource.getLabel("distance_mesuree")+" :");
        inputPanel.add(label);
        
        String formattedValue = GUIFactory.DECIMAL_FORMATTER_000.format(initialScale);
        valueField = new JTextField(formattedValue);
        valueField.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    validated = true;
                    ScaleDialog.this.dispose();
                } 
            });
        valueField.setPreferredSize(new Dimension(100, 32));
        // Selecting the preset text lets the user type over it instead of editing around it.
        valueField.selectAll();
        inputPanel.add(valueField);
        
        mainPanel.add(inputPanel, BorderLayout.CENTER);
        
        JPanel buttonPanel = new JPanel();
        
        JButton okButton = new JButton(Resource.getLabel("ok"));
        okButton.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    validated = true;
                    ScaleDialog.this.dispose();
                } 
            });
        buttonPanel.add(okButton);
        
        JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(
                        new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                ScaleDialog.this.dispose();
                            } 
                        });
        buttonPanel.add(cancelButton);
        
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        setSize(250, 110);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setResizable(false);
        // Closing from the title bar only hides the dialog, which leaves validated false.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        
        // Showing the dialog is the last step, so every component and listener exists before the
        // dialog can respond.
        setVisible(true);
    }
    
    public boolean isValidated()
    {
        return validated;
    }
    
    public double getValue()
    {
        // Parses the current field text even after a cancel; what unparsable text yields depends
        // on smartParseDouble.
        return GraphicalPanel.smartParseDouble(valueField.getText());
    }
}
