/*
 * Asks for a new folder name and enables OK only while the typed name passes a character check.
 * The constructor builds the text field and buttons and shows the dialog last, after which callers
 * read isValidated and getFolderName. The text left in the field on OK or Cancel is kept in a
 * static shared by all instances and prefills the next dialog.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import evrilio.common.LoggedDialog;
import evrilio.common.Resource;

/**
 * Cette classe implémente la boite de dialogue qui permet de créer un répertoire.
 */
public class CreateFolderDialog extends LoggedDialog
{

	/**
	 * Set only by OK, so Cancel or closing the window leaves it false.
	 */
	private boolean validated = false;
	private final JButton okButton;
	private final JTextField folderNameTextField;
	/**
	 * Shared by all instances and updated on OK and Cancel but not when the window is closed, so
	 * the next dialog reopens with that text.
	 */
	private static String lastEnteredName = "";


	/**
	 * Constructeur.
	 */
	public CreateFolderDialog(FileChooser fileChooser)
	{
		super(fileChooser, Resource.getLabel("creer_repertoire"), true);

		// set the content panel to use  border layout
		JPanel contentPanel = new JPanel(new BorderLayout());
		this.setContentPane(contentPanel);

		// set buttons
		JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		// okButton
		okButton = new JButton(Resource.getLabel("ok"));
		// The initial enabled state must match the prefilled text, because the caret listener only
		// reacts to later caret changes.
		okButton.setEnabled(isFolderNameAccepted(lastEnteredName));
		okButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				validated = true;
				lastEnteredName = folderNameTextField.getText();
				dispose();
			}
		});
		okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
		buttonPanel.add(okButton);

		// cancelButton
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				lastEnteredName = folderNameTextField.getText();
				dispose();
			}
		});

		buttonPanel.add(cancelButton);

		// the content panel
		JPanel textPanel = new JPanel();
		contentPanel.add(textPanel, BorderLayout.CENTER);

		JLabel jlabel = new JLabel(Resource.getLabel("nom")+" :");
		textPanel.add(jlabel);

		folderNameTextField = new JTextField(lastEnteredName);
		// Typing moves the caret, so each edit re-checks the name and toggles OK.
		folderNameTextField.addCaretListener(new CaretListener()
		{

			@Override
			public void caretUpdate(CaretEvent e)
			{
				okButton.setEnabled(isFolderNameAccepted(folderNameTextField.getText()));
			}
		});
		// Pressing Enter in the field acts as OK, but only while the name is accepted.
		folderNameTextField.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if(okButton.isEnabled())
				{
					okButton.doClick();
				}
			}
		});

		folderNameTextField.setPreferredSize(new Dimension(200, 25));
		textPanel.add(folderNameTextField);


		// init the dialog
		this.setSize(300, 100);
		this.setResizable(false);

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setLocationRelativeTo(fileChooser);
		this.setVisible(true);
	}


	/**
	 * Retourne true si et seulement si l'utilisateur a validé.
	 */
	public boolean isValidated()
	{
		return validated;
	}


	/**
	 * Retourne le nom du dossier entré par l'utilisateur.
	 */
	public String getFolderName()
	{
		// Returns the field text whether or not the user validated, so check isValidated first.
		return folderNameTextField.getText();
	}


	/**
	 * Le nom est il accepté ?
	 */
	private static boolean isFolderNameAccepted(String name)
	{
		// Refuses empty names, and otherwise every character must pass isCharAccepted, so 'a:b'
		// fails on ':'.
		if(name.isEmpty())
		{
			return false;
		}

		for(int i=0; i<name.length(); i++)
		{
			if(!isCharAccepted(name.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}


	/**
	 * Le caractère est-il accepté ?
	 */
	private static boolean isCharAccepted(char aChar)
	{
		// Rejects control characters below space and the nine characters " * / : < > ? \ |;
		// everything else, including spaces and non-ASCII letters, is accepted.
		if(aChar<' ')
		{
			return false;
		}
		if(aChar=='"')
		{
			return false;
		}
		if(aChar=='*')
		{
			return false;
		}
		if(aChar=='/')
		{
			return false;
		}
		if(aChar==':')
		{
			return false;
		}
		if(aChar=='<')
		{
			return false;
		}
		if(aChar=='>')
		{
			return false;
		}
		if(aChar=='?')
		{
			return false;
		}
		if(aChar=='\\')
		{
			return false;
		}
		if(aChar=='|')
		{
			return false;
		}
		return true;
	}

}
