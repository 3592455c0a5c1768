/*
 * Shows a modal Swing dialog for picking a file to open or save, with a directory list, a type
 * filter, a path bar and shortcut buttons for well-known folders. The constructor builds the whole
 * UI, fills the list from the starting directory and then blocks in setVisible until the dialog is
 * disposed. Every navigation changes currentDirectory and then calls updateAllWithNewDirectory,
 * which rebuilds the path bar and the list from the active filter. Confirming through the OK
 * button, a double click, Enter or the name field goes through validateChoice, which either enters
 * a directory or stores validatedFile and closes. A temporary application-wide key dispatcher adds
 * keyboard browsing while the dialog is open.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.jimmc.jshortcut.JShellLink;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SecureFileSystemView;
import evrilio.common.SmartList;
import evrilio.common.Timer;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;

/**
 * Dialogue de choix de fichier ou de répertoire.
 */
public class FileChooser extends LoggedDialog {

	/**
	 * Either null or a JComponent, which the constructor checks; it is told about every selection
	 * change along with the selection listeners.
	 */
	private final PreviewAccessory previewAccessory;

	private final JPanel topPanel;
	private final JLabel pathLabel;
	private final JTextField pathTextField;
	private final JButton refreshButton;

	private final JList<File> fileList;
	private final JScrollPane fileListScrollPane;
	/**
	 * The directory whose content is listed; every handler that changes it calls
	 * updateAllWithNewDirectory afterwards so the path bar and list match it.
	 */
	private File currentDirectory;
	/**
	 * Null until validateChoice accepts a file, so it stays null if the dialog closes any other
	 * way.
	 */
	private File validatedFile;

	private final JButton goToParentButton;

	/**
	 * Mirrors the list selection: selecting an entry writes its name here, and typing an exact
	 * entry name here selects that entry through MixedListener.
	 */
	private final JTextField nameTextField;
	private final GUIFactory.PJComboBox<TalrenFileFilter> fileFilterComboBox;
	private final TalrenFileFilter[] allFileFilters;

	private final FileSystemView fileSystemView;

	/**
	 * Keystrokes typed while the list has focus, kept so that quickly typed characters form a
	 * prefix that is matched against entry names.
	 */
	private final List2<TypeEvent> typeEvents;

	/**
	 * Notified with the selected file, or null when nothing is selected, on each settled selection
	 * change and once at startup when a preview accessory is given.
	 */
	private final FileSelectionListener[] fileSelectionListeners;

	/** Compare two files, ignoring case, and directories first. */
	private static final Comparator<File> FILE_NAME_COMPARATOR = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			// Directories always sort before files, and names compare case-insensitively within
			// each group; for example, the directory "b", the file "A.txt" and the directory "a"
			// sort as a, b, A.txt.
			if (f1.isDirectory() && !f2.isDirectory()) {
				return -1;
			} else if (!f1.isDirectory() && f2.isDirectory()) {
				return 1;
			} else {
				return (f1.getName().compareToIgnoreCase(f2.getName()));
			}
		}
	};

	/**
	 * Action key that links the Escape keystroke in the path field's input map to the restore
	 * action in its action map.
	 */
	private static final String CANCEL_ACTION = "cancel-action";

	public FileChooser(Frame parent, String title, FileChooserType type, File currentFile, TalrenFileFilter[] allFileFilters, TalrenFileFilter fileFilter, FileSelectionListener... fileSelectionListeners) {
		this(parent, title, type, currentFile, allFileFilters, fileFilter, null, fileSelectionListeners);
	}
	public FileChooser(Frame parent, String title, FileChooserType type, File currentFile, TalrenFileFilter[] allFileFilters, TalrenFileFilter fileFilter, PreviewAccessory previewAccessory, FileSelectionListener... fileSelectionListeners) {
		// A Frame parent is wrapped in a new LoggedDialog so that every constructor ends in the
		// Dialog-based one.
		this(new LoggedDialog(parent), title, type, currentFile, allFileFilters, fileFilter, previewAccessory, fileSelectionListeners);
	}
	public FileChooser(Dialog parent, String title, FileChooserType type, File currentFile, TalrenFileFilter[] allFileFilters, TalrenFileFilter fileFilter, FileSelectionListener... fileSelectionListeners) {
		this(parent, title, type, currentFile, allFileFilters, fileFilter, null, fileSelectionListeners);
	}
	public FileChooser(Dialog parent, String title, FileChooserType type, File currentFile, TalrenFileFilter[] allFileFilters, TalrenFileFilter fileFilter, PreviewAccessory previewAccessory, FileSelectionListener... fileSelectionListeners) {
		// Modal dialog: the constructor itself calls setVisible(true), so it blocks until the
		// dialog is disposed; callers read getSelectedFile() after construction returns, and it
		// stays null on cancel, Escape or window close.
		super(parent, title, true);
		this.fileSelectionListeners = fileSelectionListeners;
		this.allFileFilters = allFileFilters;
		validatedFile = null;

		fileSystemView = SecureFileSystemView.getFileSystemView();

		// With no starting file, currentFile also becomes the home directory, so no name is
		// prefilled and nothing is preselected later.
		if (currentFile == null) {
			// we select current user's home directory
			currentFile = new File(System.getProperty("user.home"));
			currentDirectory = currentFile;
		} else if (currentFile.isDirectory()) {
			currentDirectory = currentFile;
		} else {
			// For a starting file, its parent is listed and the file itself is preselected once
			// the list is filled.
			currentDirectory = currentFile.getParentFile();
		}

		// file filters combobox
		fileFilterComboBox = GUIFactory.createComboBox(allFileFilters);
		// The initial filter is selected before the item listener is attached, so no listing runs
		// while fileList and the other components do not exist yet.
		fileFilterComboBox.setSelectedItem2(fileFilter);
		fileFilterComboBox.setRenderer(new FileFilterCellRenderer());
		fileFilterComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Changing the filter reloads the same directory, which also clears the selection
				// and the name field.
				updateAllWithNewDirectory();
			}
		});

		// for keyboard browsing
		typeEvents = new SmartList<TypeEvent>();

		// main content panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);

		{// top panel
			topPanel = new JPanel(new BorderLayout());
			mainPanel.add(topPanel, BorderLayout.NORTH);

			topPanel.add(new JLabel("    " + Resource.getLabel("repertoire_actuel") + " : "), BorderLayout.WEST);

			pathLabel = new JLabel("");
			pathLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			pathLabel.setMinimumSize(new Dimension(200, 26));
			// The large preferred width lets the label take all the space left between the caption
			// and the refresh button.
			pathLabel.setPreferredSize(new Dimension(2000, 26));
			pathLabel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(2, 2, 2, 10),
					BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
			pathTextField = new JTextField("");
			pathTextField.setMinimumSize(new Dimension(200, 26));
			pathTextField.setPreferredSize(new Dimension(2000, 26));
			pathTextField.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(2, 14 + 8, 2, 10),
					BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
			topPanel.add(pathLabel, BorderLayout.CENTER);

			// if we left click on path label, we pass on manual directory
			// entering mode
			pathLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clicking the path label swaps it for the editable path field; leaving that
					// field swaps back.
					manualDirectoryEntering();
				}
			});
			// if path text field loses focus, we leave manual directory
			// entering mode
			pathTextField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					manualDirectoryEntered();
				}
			});

			refreshButton = new JButton(Image.getIcon("revert_icon.png"));
			// Reloads the current directory, for example after files changed on disk; F5 triggers
			// the same refresh.
			refreshButton.addActionListener(event -> updateAllWithNewDirectory());
			topPanel.add(refreshButton, BorderLayout.EAST);
		}

		JPanel bottomPanel = new JPanel(new BorderLayout());
		{// bottom panel
			mainPanel.add(bottomPanel, BorderLayout.SOUTH);

			{// left side
				JPanel bottomLeftPanel = new JPanel(new BorderLayout());
				bottomPanel.add(bottomLeftPanel, BorderLayout.CENTER);

				bottomLeftPanel.add(new JLabel("    " + Resource.getLabel("fichiers_de_type") + " : "), BorderLayout.WEST);
				bottomLeftPanel.add(createPanel(fileFilterComboBox), BorderLayout.CENTER);
			}

			{// right side
				JPanel buttonPanel = new JPanel();
				bottomPanel.add(buttonPanel, BorderLayout.EAST);

				// Only the button caption depends on the dialog type; validation behaves the same
				// for opening and saving.
				JButton okButton = new JButton(Resource.getLabel(type == FileChooserType.OPEN_DIALOG ? "ouvrir" : "enregistrer"));
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						validateChoice();
					}
				});
				buttonPanel.add(okButton);

				JButton cancelButton = new JButton(Resource.getLabel("annuler"));
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(cancelButton);
			}
		}

		{// center panel
			JPanel centerPanel = new JPanel(new BorderLayout());
			mainPanel.add(centerPanel, BorderLayout.CENTER);

			// The accessory is added to the layout as a component, so a non-component
			// implementation is rejected before any of it is used.
			if (previewAccessory != null && (!(previewAccessory instanceof JComponent))) {
				throw new IllegalArgumentException(
						"Preview accessory must be a JComponent instance.");
			}
			this.previewAccessory = previewAccessory;
			if (previewAccessory != null) {
				centerPanel.add((JComponent)previewAccessory, BorderLayout.EAST);
				// The accessory and the listeners first see the starting file, or null when the
				// start is a directory or the home folder.
				previewAccessory.updateFromFile(currentFile.isFile() ? currentFile : null, this);
				for (FileSelectionListener fileSelectionListener : fileSelectionListeners) {
					fileSelectionListener.fileSelected(currentFile.isFile() ? currentFile : null);
				}
			}

			fileList = new JList<File>(new File[0]);
			fileList.setCellRenderer(new FileCellRenderer());
			fileList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Single clicks only change the selection; a double click confirms it,
					// entering a directory or accepting a file.
					if (e.getClickCount() != 2) return;
					validateChoice();
				}
			});
			fileList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate events during a drag are skipped, so the name field, preview
					// and listeners update once the selection has settled.
					if (e.getValueIsAdjusting()) return;
					if (fileList.isSelectionEmpty()) {
						// previewAccessory may be null here; the listeners are told all the same.
						try {
							nameTextField.setText("");
							if (previewAccessory != null) previewAccessory.updateFromFile(null, FileChooser.this);
							for (FileSelectionListener fileSelectionListener : fileSelectionListeners) {
								fileSelectionListener.fileSelected(null);
							}
						} catch (Exception ex) {}
					} else {
						try {
							// Exceptions thrown by the preview or by a listener are swallowed, so
							// a faulty listener cannot break list selection.
							nameTextField.setText(fileList.getSelectedValue().getName());
							if (previewAccessory != null) previewAccessory.updateFromFile(fileList.getSelectedValue(), FileChooser.this);
							for (FileSelectionListener fileSelectionListener : fileSelectionListeners) {
								fileSelectionListener.fileSelected(fileList.getSelectedValue());
							}
						} catch (Exception ex) {}
					}
				}
			});
			fileListScrollPane = new JScrollPane(fileList);
			fileListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			fileListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			centerPanel.add(fileListScrollPane, BorderLayout.CENTER);

			pathTextField.addActionListener(event -> {
				// Enter in the path field moves focus to the list; the resulting focus loss runs
				// manualDirectoryEntered, which applies the typed path.
				fileList.requestFocusInWindow();
			});

			// escape restores the displayed path in the path text field
			InputMap inputMap = pathTextField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			ActionMap actionMap = pathTextField.getActionMap();
			inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), CANCEL_ACTION);
			actionMap.put(CANCEL_ACTION, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					pathTextField.setText(pathLabel.getText());
					pathTextField.selectAll();
				}
			});

			JPanel navigationPanel = new JPanel(null);
			navigationPanel.setLayout(new BoxLayout(navigationPanel, BoxLayout.PAGE_AXIS));
			centerPanel.add(navigationPanel, BorderLayout.WEST);

			{// go to parent button
				goToParentButton = new JButton(Resource.getLabel("dossier_parent"), Image.getIcon("return_icon.png"));
				goToParentButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The button is disabled at a root, where updateAllWithNewDirectory turns
						// it off, so a parent is normally available here.
						currentDirectory = fileSystemView.getParentDirectory(currentDirectory);
						updateAllWithNewDirectory();
					}
				});
				goToParentButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				goToParentButton.setHorizontalTextPosition(SwingConstants.CENTER);
				goToParentButton.setMinimumSize(new Dimension(120, 50));
				goToParentButton.setPreferredSize(new Dimension(120, 50));
				goToParentButton.setMaximumSize(new Dimension(120, 50));
				navigationPanel.add(createPanel(goToParentButton));
			}

			{// create folder button
				JButton createFolderButton = new JButton(Resource.getLabel("creer_repertoire"), Image.getIcon("create_folder_icon.png"));
				createFolderButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						CreateFolderDialog createFolderDialog = new CreateFolderDialog(FileChooser.this);
						if (createFolderDialog.isValidated()) {
							File oldCurrentDirectory = currentDirectory;
							// The new folder becomes the current directory only if mkdirs returns
							// true; otherwise the previous directory is put back and an error
							// message is shown.
							currentDirectory = new File(currentDirectory.getAbsolutePath() + File.separator + createFolderDialog.getFolderName());
							boolean result = currentDirectory.mkdirs();
							if (result) {
								updateAllWithNewDirectory();
							} else {
								currentDirectory = oldCurrentDirectory;
								JOptionPane.showMessageDialog(FileChooser.this,
										Resource.getLabel("nouveau_repertoire_impossible_creer"));
							}
						}
					}
				});
				createFolderButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				createFolderButton.setHorizontalTextPosition(SwingConstants.CENTER);
				createFolderButton.setMinimumSize(new Dimension(120, 50));
				createFolderButton.setPreferredSize(new Dimension(120, 50));
				createFolderButton.setMaximumSize(new Dimension(120, 50));
				navigationPanel.add(createPanel(createFolderButton));
			}

			{// go to desktop button
				// The desktop button points two levels above the C:\ root, as the file system view
				// reports it; its label and icon come from that view.
				File desktop = fileSystemView.getParentDirectory(fileSystemView.getParentDirectory(new File("C:\\")));
				JButton goToDesktopButton = new JButton(fileSystemView.getSystemDisplayName(desktop), fileSystemView.getSystemIcon(desktop));
				goToDesktopButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						currentDirectory = fileSystemView.getParentDirectory(fileSystemView.getParentDirectory(new File("C:\\")));
						updateAllWithNewDirectory();
					}
				});
				goToDesktopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				goToDesktopButton.setHorizontalTextPosition(SwingConstants.CENTER);
				goToDesktopButton.setMinimumSize(new Dimension(120, 50));
				goToDesktopButton.setPreferredSize(new Dimension(120, 50));
				goToDesktopButton.setMaximumSize(new Dimension(120, 50));
				navigationPanel.add(createPanel(goToDesktopButton));
			}

			{// go to my documents button
				File myDocuments = fileSystemView.getDefaultDirectory();
				JButton goToMyDocumentsButton = new JButton(Resource.getLabel("mes_documents"), fileSystemView.getSystemIcon(myDocuments));
				goToMyDocumentsButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						currentDirectory = fileSystemView.getDefaultDirectory();
						updateAllWithNewDirectory();
					}
				});
				goToMyDocumentsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				goToMyDocumentsButton.setHorizontalTextPosition(SwingConstants.CENTER);
				goToMyDocumentsButton.setMinimumSize(new Dimension(120, 50));
				goToMyDocumentsButton.setPreferredSize(new Dimension(120, 50));
				goToMyDocumentsButton.setMaximumSize(new Dimension(120, 50));
				navigationPanel.add(createPanel(goToMyDocumentsButton));
			}

			{// go to computer button
				// The computer button points one level above the C:\ root, as the file system view
				// reports it.
				File computer = fileSystemView.getParentDirectory(new File("C:\\"));
				JButton goToComputerButton = new JButton(fileSystemView.getSystemDisplayName(computer), fileSystemView.getSystemIcon(computer));
				goToComputerButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						currentDirectory = fileSystemView.getParentDirectory(new File("C:\\"));
						updateAllWithNewDirectory();
					}
				});
				goToComputerButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				goToComputerButton.setHorizontalTextPosition(SwingConstants.CENTER);
				goToComputerButton.setMinimumSize(new Dimension(120, 50));
				goToComputerButton.setPreferredSize(new Dimension(120, 50));
				goToComputerButton.setMaximumSize(new Dimension(120, 50));
				navigationPanel.add(createPanel(goToComputerButton));
			}

			{
				{// south-west filename panel
					JPanel northBottomPanel = new JPanel(new BorderLayout());
					bottomPanel.add(northBottomPanel, BorderLayout.NORTH);
					northBottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

					northBottomPanel.add(new JLabel("    " + Resource.getLabel("nom_du_fichier") + " : "), BorderLayout.WEST);
					// The starting file's name is prefilled and selected so that typing replaces
					// it.
					nameTextField = new JTextField(currentFile.isFile() ? currentFile.getName() : "");
					nameTextField.selectAll();
					// One listener reacts both to caret moves and to focus gain, so typed text and
					// a return to the field both resync the list selection.
					MixedListener mixedListener = new MixedListener();
					nameTextField.addCaretListener(mixedListener);
					nameTextField.addFocusListener(mixedListener);
					nameTextField.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							validateChoice();
						}
					});
					northBottomPanel.add(nameTextField, BorderLayout.CENTER);
				}
			}
		}

		// we put current directory content in list
		updateAllWithNewDirectory();
		// setSelectedValue runs the selection listener, which refreshes the name field, preview
		// and listeners; it selects only if the file passed the active filter.
		if (currentFile.isFile()) {
			fileList.setSelectedValue(currentFile, true);
		}

		// we give focus on list in order to allow quick use of keyboard
		// (after a very short time so focus grab will work)
		new Thread("nameFieldFocusRequester") {
			@Override
			public void run() {
				try {
					while (!isVisible()) {
						sleep(50);
					}
					sleep(200);
					fileList.requestFocusInWindow();
				} catch (Exception e) {
					// nop
				}
			}
		}.start();

		// Global dispatcher that sees every key event in the application: it acts only when this
		// dialog is the focused window, and is removed once the modal dialog is closed.
		final KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != FileChooser.this) {
					return false;
				}
				if (!isVisible()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				// Each key is handled once, when it is released; presses and typed events go to
				// the normal listeners.
				if (e.getID() != KeyEvent.KEY_RELEASED) {
					return false;
				}
				// While the path field is being edited, Escape, Enter and the other shortcuts
				// belong to that field.
				if (pathTextField.isFocusOwner()) {
					// let standard listeners do the job in this case
					return false;
				}

				// Escape, Enter, F5 and F4 are handled even while the name field has focus, so
				// Enter there confirms and Escape closes.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
					return true;
				}
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					validateChoice();
					return true;
				}
				if (e.getKeyCode() == KeyEvent.VK_F5) {
					updateAllWithNewDirectory();
					return true;
				}
				if (e.getKeyCode() == KeyEvent.VK_F4) {
					manualDirectoryEntering();
					return true;
				}

				// All keys below serve list browsing, so ordinary typing in the name field is left
				// alone.
				if (nameTextField.isFocusOwner()) {
					// let standard listeners do the job in this case
					return false;
				}

				// Backspace goes to the parent directory; after the click the event falls through,
				// and since its character is outside the accepted set, the method returns false.
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && goToParentButton.isEnabled()) {
					goToParentButton.doClick();
				}

				// we select an entry corresponding to the user's last keystrokes

				char c = e.getKeyChar();
				// Only letters, digits and a few punctuation marks extend the search prefix; other
				// keys are not consumed.
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '_' || c == '.' || c == ',') {
					TypeEvent typeEvent = new TypeEvent(e.getKeyChar());
					// if the last key typed is older than 1 second, we clear
					// the list of recent key types
					if (!typeEvents.isEmpty() && typeEvent.getTime() - 1000 > typeEvents.getLast().getTime()) {
						typeEvents.clear();
					}
					typeEvents.add(typeEvent);
					String s = "";
					for (TypeEvent te : typeEvents) {
						s += te.getKeyChar();
					}
					boolean found = false;
					// Takes the first entry whose name starts with the buffered prefix, ignoring
					// case; for example, typing "r" then "e" within a second searches for "re",
					// and because directories sort first, a matching directory wins over a
					// matching file.
					for (int i = 0; i < fileList.getModel().getSize(); ++i) {
						if (fileList.getModel().getElementAt(i).getName().toLowerCase(Locale.ROOT).startsWith(s.toLowerCase(Locale.ROOT))) {
							fileList.setSelectedIndex(i);
							nameTextField.setText(fileList.getSelectedValue().getName());
							found = true;
							break;
						}
					}
					// With no match the selection and the name field are cleared instead of
					// keeping a stale choice.
					if (!found) {
						fileList.clearSelection();
						nameTextField.setText("");
					}
					fileList.requestFocus();

					return true;
				}

				return false;
			}
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);

		setResizable(true);
		setSize(1000, 500);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Blocks here until dispose, which the OK path, cancel, Escape and closing the window all
		// reach.
		setVisible(true);
		// Removing the dispatcher after the modal loop ends keeps it from reacting to keys in
		// other windows.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
	}

	/**
	 * Puts the editable field in the label's place and focuses it with the text selected, ready to
	 * be overwritten.
	 */
	private void manualDirectoryEntering() {
		topPanel.remove(pathLabel);
		topPanel.add(pathTextField, BorderLayout.CENTER);
		this.topPanel.revalidate();
		this.topPanel.repaint();
		pathTextField.selectAll();
		pathTextField.requestFocusInWindow();
	}
	/**
	 * Restores the label, then adopts the typed path if it exists; otherwise the field text is
	 * reset to the displayed path and the directory is unchanged.
	 */
	private void manualDirectoryEntered() {
		topPanel.remove(pathTextField);
		topPanel.add(pathLabel, BorderLayout.CENTER);
		this.topPanel.revalidate();
		this.topPanel.repaint();
		// we check if the entered path exists
		File newDirectory = new File(pathTextField.getText());
		if (newDirectory.exists()) {
			currentDirectory = newDirectory;
			updateAllWithNewDirectory();
		} else {
			pathTextField.setText(pathLabel.getText());
		}
	}

	/**
	 * Works out the chosen file from the list selection or, if nothing is selected, from the typed
	 * name; a directory is entered, and a regular file or a path that does not exist yet is
	 * accepted and closes the dialog.
	 */
	private void validateChoice() {
		if (currentDirectory == null) {
			Common.getLogger().warn("currentDirectory is null in validateChoice()");
			return;
		}
		File selectedFile;
		if (fileList.isSelectionEmpty()) {
			if (this.nameTextField.getText().trim().isEmpty()) {
				return;
			}
			// we add the extension if necessary
			String fileName = this.nameTextField.getText().trim();
			// The extension comes from the selected filter; for example, with an extension ".xyz",
			// "save" becomes "save.xyz" while "save.XYZ" is kept as is because the comparison
			// ignores case.
			String extension = fileFilterComboBox.getSelectedItem2().getExtension();
			if (extension == null) {
				// is there another file filter which accepts this filename ?
				for (int i = 0; i < fileFilterComboBox.getItemCount(); ++i) {
					String newExtension = fileFilterComboBox.getItemAt(i).getExtension();
					if (newExtension != null && fileName.toLowerCase(Locale.ROOT).endsWith(newExtension.toLowerCase(Locale.ROOT))) {
						extension = newExtension;
						break;
					}
				}
				if (extension == null) {
					// we take any other file filter
					for (int i = 0; i < fileFilterComboBox.getItemCount(); ++i) {
						String newExtension = fileFilterComboBox.getItemAt(i).getExtension();
						if (newExtension != null) {
							extension = newExtension;
							break;
						}
					}
				}
			}
			// Filters without an extension add nothing, so the typed name is used unchanged when
			// none of them has one.
			if (extension != null) {
				if (!fileName.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT))) {
					fileName += extension;
				}
			}
			// The typed name is always resolved inside the current directory.
			selectedFile = new File(currentDirectory.getAbsolutePath() + File.separator + fileName);
		} else {
			selectedFile = fileList.getSelectedValue();
		}

		// A .lnk file is replaced by its target before the checks below, so a link to a directory
		// opens that directory; if the target cannot be read, nothing happens.
		if (selectedFile.isFile() && selectedFile.getPath().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
			// if the selected file is a link, we follow through the link
			File linkedFile = getLinkedFile(selectedFile);
			if (linkedFile == null) return;
			Common.getLogger().debug("\"" + selectedFile.getName() + "\" redirects to \"" + linkedFile.getName() + "\"");
			selectedFile = linkedFile; 
		}

		if (selectedFile.isDirectory()) {
			currentDirectory = selectedFile;
			updateAllWithNewDirectory();
		} else if (selectedFile.isFile() || !selectedFile.exists()) {
			validatedFile = selectedFile;
			dispose();
		}
	}

	/** Puts content of current directory in list and updates path field. */
	private void updateAllWithNewDirectory() {
		// Rebuilds the path bar, the parent button state and the list for currentDirectory, and
		// clears any selection along with the name field.
		Timer.start();

		if (currentDirectory == null) {
			Common.getLogger().warn("currentDirectory is null in updateAllWithNewDirectory()");
			return;
		}

		// label and text field
		File parentDirectory = fileSystemView.getParentDirectory(currentDirectory);
		String parentPathStr;
		// Below the desktop or computer folders, whose positions are found from the C:\ root, no
		// parent path is shown, only the folder's display name.
		if (parentDirectory == null || parentDirectory.equals(fileSystemView.getParentDirectory(fileSystemView.getParentDirectory(new File("C:\\")))) ||
				parentDirectory.equals(fileSystemView.getParentDirectory(new File("C:\\")))) {
			parentPathStr = "";
		} else {
			// For example, for C:\Users\me\Docs the prefix is "C:\Users\me\" and the label shows
			// that prefix followed by the display name of Docs.
			parentPathStr = currentDirectory.getParent();
			if (parentPathStr == null) parentPathStr = "";
			else if (!parentPathStr.endsWith(File.separator)) {
				parentPathStr += File.separator;
			}
		}
		pathLabel.setText(parentPathStr + fileSystemView.getSystemDisplayName(currentDirectory));
		pathLabel.setIcon(fileSystemView.getSystemIcon(currentDirectory));
		// Kept equal to the label, so Escape and manual entry start from the text currently
		// displayed.
		pathTextField.setText(parentPathStr + fileSystemView.getSystemDisplayName(currentDirectory));

		// "go to parent" button depending on availability
		goToParentButton.setEnabled(!fileSystemView.isRoot(currentDirectory));

		// we clear selection of entries in list and name text field value
		fileList.clearSelection();
		// Cleared after the selection so the empty-selection listener and this line leave the
		// field empty together.
		nameTextField.setText("");

		// we load directory content in a list
		File[] fileList = fileSystemView.getFiles(currentDirectory, false);
		// The local array just above hides the fileList field, which is why this.fileList is used
		// to set the list data.
		List2<File> someFileList = new SmartList<File>();
		for (File file : fileList) {
			// Directories are listed only if the active filter accepts them too, since the same
			// accept call handles every entry.
			if (fileFilterComboBox.getSelectedItem2().accept(file)) {
				someFileList.add(file);
			}
		}
		// Directories first, then names regardless of case, the same order that keyboard prefix
		// search walks through.
		Collections.sort(someFileList, FILE_NAME_COMPARATOR);
		this.fileList.setListData(someFileList.toArray(new File[someFileList.size()]));

		Timer.stop("updateAllWithNewDirectory");
	}

	/** The file going to be effectively returned to the caller. */
	public File getSelectedFile() {
		return validatedFile;
	}
	public TalrenFileFilter[] getAllFileFilters() {
		return allFileFilters;
	}
	public FileSystemView getFileSystemView() {
		return fileSystemView;
	}

	/** Gets the file represented by specified lnk. */
	public static File getLinkedFile(File lnkFile) {
		try {
			// The name is cut at its last dot, so "foo.lnk" becomes "foo"; the shortcut is then
			// loaded from its parent folder by that name, and any failure, including a name
			// without a dot, returns null.
			String fileName = lnkFile.getName().substring(0, lnkFile.getName().lastIndexOf("."));
			JShellLink link = new JShellLink(lnkFile.getParent(), fileName);
			link.load();
			return new File(link.getPath());
		} catch (Throwable e) {
			return null;
		}
	}

	/** Wraps the component in a panel with a small empty border. */
	private static JPanel createPanel(JComponent component) {
		// GridLayout(1, 1) stretches the single component to fill the panel inside the 5-pixel
		// border.
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(component);
		return panel;
	}

	/**
	 * Keeps the list selection in step with what is typed in the name field.
	 */
	private class MixedListener extends FocusAdapter implements CaretListener {
		@Override
		public void caretUpdate(CaretEvent e) {
			action();
		}
		@Override
		public void focusGained(FocusEvent e) {
			action();
		}
		/**
		 * Selects the entry whose name equals the trimmed text exactly, case included, and clears
		 * the selection when no entry matches.
		 */
		private void action() {
			boolean found = false;
			for (int i = 0; i < fileList.getModel().getSize(); ++i) {
				if (fileList.getModel().getElementAt(i).getName().equals(nameTextField.getText().trim())) {
					fileList.setSelectedIndex(i);
					try {
						// Scrolling to neighbours up to two entries away on each side shows some
						// context around the match; failures near either end of the list are
						// ignored.
						fileList.ensureIndexIsVisible(i - 1);
						fileList.ensureIndexIsVisible(i - 2);
					} catch (Exception e) {
						// nop
					}
					try {
						fileList.ensureIndexIsVisible(i + 1);
						fileList.ensureIndexIsVisible(i + 2);
					} catch (Exception e) {
						// nop
					}
					// Scrolled last so the matching entry itself is always in view, whatever the
					// neighbour calls did.
					fileList.ensureIndexIsVisible(i);
					found = true;
					break;
				}
			}
			if (!found) {
				fileList.clearSelection();
			}
		}
	}

	/**
	 * Shows each filter by its description instead of its default string form.
	 */
	private class FileFilterCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			FileFilter fileFilter = (FileFilter)value;
			label.setText(fileFilter.getDescription());
			return label;
		}
	}

	/**
	 * Draws each entry with its system icon and display name, and for regular files also the
	 * modification date and size.
	 */
	private class FileCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			File file = (File) value;
			try {
				// When the icon lookup fails, the label simply has no icon and the entry is still
				// drawn.
				label.setIcon(fileSystemView.getSystemIcon(file));
			} catch (Throwable e) {
				// nop
			}
			// Directories and .lnk shortcuts show only their name; other files add the date,
			// formatted for the configured language, and the size in bytes.
			if (file.isFile() && !file.getName().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
				label.setText("<html><b>" + fileSystemView.getSystemDisplayName(file) + "</b>&nbsp;&nbsp;&nbsp;&nbsp;" +
						"<font color=#777777>(" + Resource.getLabel("modifie_le") + " : " +
					    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(new Date(file.lastModified())) + "&nbsp;&nbsp;&nbsp;&nbsp;" +
					    Resource.getLabel("taille") + " : " + file.length() + " " + Resource.getLabel("octet_s") + ")</font></html>");
			} else {
				label.setText(fileSystemView.getSystemDisplayName(file));
			}
			return label;
		}
	}
}
