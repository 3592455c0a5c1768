/*
 * Shows a modal dialog that lets the user edit an X and a Y coordinate, prefilled from the
 * constructor's values, and records whether the entry was confirmed. The dialog is modal and is
 * shown at the end of the constructor, so construction blocks until the dialog closes. The caller
 * then checks isValidated and only afterwards reads getX_ and getY_, which parse the text still
 * held by the fields. Enter in the first field moves focus to the second, and Enter in the second
 * acts like OK.
 */
package evrilio.talren.gui.tool;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

/**
 * Coordinate dialog
 */
public class CoordinateDialog extends LoggedDialog
{
    /**
     * Set only by OK or by Enter in the Y field; cancel and the window close button leave it
     * false.
     */
    private boolean validated = false;

    private final JTextField xField;

    private final JTextField yField;

    public CoordinateDialog(final double initialX, final double initialY)
    {
        super(MainFrame.getMainFrame(), Resource.getLabel("definir_coordonnees"), true);

        final JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);

        final JPanel inputPanel = new JPanel(new GridLayout(2, 2, 10, 10));
        inputPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel label = new JLabel(Resource.getLabel("abscisse_visee") + " :");
        inputPanel.add(label);
        String s = GUIFactory.DECIMAL_FORMATTER_000.format(initialX);
        xField = new JTextField(s);
        // Fires only after construction, by which point yField has been assigned.
        xField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                yField.selectAll();
                yField.requestFocusInWindow();
            }
        });
        xField.setPreferredSize(new Dimension(100, 32));
        // Preselects the prefilled text so that typing replaces it rather than appending to it.
        xField.selectAll();
        inputPanel.add(xField);

        label = new JLabel(Resource.getLabel("ordonnee_visee") + " :");
        inputPanel.add(label);
        s = GUIFactory.DECIMAL_FORMATTER_000.format(initialY);
        yField = new JTextField(s);
        yField.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                validated = true;
                dispose();
            }
        });
        yField.setPreferredSize(new Dimension(100, 32));
        yField.selectAll();
        inputPanel.add(yField);

        mainPanel.add(inputPanel, BorderLayout.CENTER);

        final JPanel buttonPanel = new JPanel();

        final JButton okButton = new JButton(Resource.getLabel("ok"));
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                validated = true;
                dispose();
            }
        });
        buttonPanel.add(okButton);

        final JButton cancelButton = new JButton(Resource.getLabel("annuler"));
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        setSize(250, 140);
        setLocationRelativeTo(MainFrame.getMainFrame());
        setResizable(false);
        // Closing the window only hides it and leaves validated false, which the caller reads as a
        // cancel.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // The call blocks here until dispose or hide, because the dialog is modal.
        setVisible(true);
    }

    public boolean isValidated()
    {
        return validated;
    }

    public double getX_()
    {
        // Parses whatever the user typed, so call it only after the dialog has closed.
        return GraphicalPanel.smartParseDouble(xField.getText());
    }

    public double getY_()
    {
        return GraphicalPanel.smartParseDouble(yField.getText());
    }

}
