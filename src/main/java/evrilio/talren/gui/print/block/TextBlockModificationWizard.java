/*
 * Edits the text of a ModifiableTextBlock in a small dialog that holds one text field and three
 * buttons, each of which ends by disposing the dialog. OK and the Enter key write the field's text
 * into the block, Delete writes an empty string, and Cancel, Escape and the window close button
 * leave the block unchanged. The constructor builds the whole window and shows it.
 */
package evrilio.talren.gui.print.block;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.talren.gui.print.PrintWizard;

public class TextBlockModificationWizard extends LoggedDialog
{
    private final JTextField textField;
    private final ModifiableTextBlock blocTexteModifiable;

    public TextBlockModificationWizard(PrintWizard parent, final ModifiableTextBlock btm)
    {
        super(parent, Resource.getLabel("assistant_modification_bloc_texte"),
                true);
        this.blocTexteModifiable = btm;

        // The field starts with the block's current text, and that text is all selected, so typing
        // replaces it.
        this.textField = new JTextField(this.blocTexteModifiable.getText());
        this.textField.selectAll();
        this.textField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // Keys are handled on release; Escape closes the dialog without writing anything
                // back.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                  dispose();
                }
                // Enter does the same as the OK button.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                  TextBlockModificationWizard.this.blocTexteModifiable
                          .setText(TextBlockModificationWizard.this.textField.getText());
                  dispose();
                }
            }
        });
        JPanel textFieldPanel = new JPanel(new GridLayout(1, 1));
        textFieldPanel.add(this.textField);
        textFieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton okButton = GUIFactory.createButton("ok");
        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              TextBlockModificationWizard.this.blocTexteModifiable
                      .setText(TextBlockModificationWizard.this.textField.getText());
              dispose();
            }
        });

        JButton cancelButton = GUIFactory.createButton("annuler");
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        JButton deleteButton = GUIFactory.createButton("supprimer");
        deleteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              // Delete is expressed as setting empty text; whatever the block does with empty text
              // happens in ModifiableTextBlock.
              TextBlockModificationWizard.this.blocTexteModifiable.setText("");
              dispose();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(deleteButton);
        buttonPanel.setPreferredSize(new Dimension(500, 35));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(textFieldPanel, "Center");
        mainPanel.add(buttonPanel, "South");

        setContentPane(mainPanel);
        setResizable(false);
        setSize(500, 110);
        setLocationRelativeTo(parent);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog is shown last, so every component and listener is in place first.
        setVisible(true);
    }
}
