package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.control.GeometryDuplicatedPointsError;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SegmentDeletionEdit;
import evrilio.talren.gui.undo.SegmentsDeletionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.SegmentImportWorker;

/**
 * Cette classe représente le panneau affichant la liste des segments du
 * projet dans le panneau "Propriétés".
 */
public class SegmentTabPanel extends JPanel {

	// Panneau "Propriétés"
	private final GeometryPropertyPanel geometryPropertyPanel;

	// Tableau contenant l'ensemble des segments
	private final XTable table;

	// Modèle de la table des segments
	private final SegmentTableModel2 segmentsTableModel;

	// Etat courant du panneau "Propriétés"
	private GeometryPropertyPanelState currentState;

	// Bouton permettant de supprimer le segment sélectionné dans la table
	private final javax.swing.JButton delete_bt;

	// Bouton permettant de supprimer toute la liste des segments du projet
	private final javax.swing.JButton deleteAll_bt;

	// Liste des points valides
	private final List2<Point> validPoints;

	// Bouton permettant d'ajouter un segment
	private final javax.swing.JButton addSegmentBt;

	// Champ utilisé pour stocker le numéro du point 1
	private final javax.swing.JTextField point1Field;

	// Champ utilisé pour stocker le numéro du point 2
	private final javax.swing.JTextField point2Field;

	// Bouton permettant d'importer des segments depuis une source différente
	private final javax.swing.JButton importClipboard_bt;

	// Label affichant des informations relatives aux opérations possibles pour
	// les segments
	private final javax.swing.JLabel infoLabel;

	/**
	 * Builds the segment tab: an entry row for two point numbers, the segment table, and a column
	 * of delete and import buttons. The valid point list is computed once here and refreshed only
	 * through updatePoints(), so it can go stale until update() is called.
	 */
	public SegmentTabPanel(GeometryPropertyPanel geometryPropertyPanel) {

		// Appel du constructeur parent
		super(new BorderLayout(5, 10));
		this.geometryPropertyPanel = geometryPropertyPanel;

		// Modèle utilisé pour la table des segments
		segmentsTableModel = new SegmentTableModel2();
		table = new XTable(segmentsTableModel);
		// Double cells get the shared editor, but the model below returns String and Integer
		// column classes, so this editor only applies if such a class is reported.
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		/*
		 * on ajoute un FocusListener sur le tableau afin de toujours
		 * sélectionner un élément quand l'utilisateur donne le focus au
		 * tableau, si le tableau n'est pas vide
		 */
		table.addFocusListener(new FocusAdapter() {

			@Override
            public void focusGained(FocusEvent e) {
				try {
					// Selecting row 0 on focus lets the second focus listener below find a
					// selected row and push it to the drawing. Any exception, such as a model that
					// no longer matches the project, is swallowed so that focus handling never
					// fails.
					if (table.getSelectionModel().isSelectionEmpty()
							&& table.getModel().getRowCount() > 0)
						table.changeSelection(0, 0, true, false);
				} catch (Exception e1) {
					return;
				}
			}

		});

		// Lorsque le tableau obtient le focus ...
		table.addFocusListener(new FocusAdapter() {

			@Override
            public void focusGained(FocusEvent e) {
				try {
					// on charge l'élément sélectionné dans le dessin
					int index = table.getSelectedRow();
					// The table row index is taken as the project segment index, which assumes the
					// table lists segments in project order.
					if (index > -1) {
						try {
							// This identity check avoids resetting the drawing selection, and the
							// repaint it causes, when the same segment is already selected.
							if (MainFrame
									.getMainFrame().getGraphicalPanel()
									.getSelectedPaintable() != ProjectUtils.getProject()
									.getSegment(index)) {
								MainFrame
								.getMainFrame().getGraphicalPanel()
								.setSelectedPaintable(
										ProjectUtils.getProject()
										.getSegment(index));
							}
						} catch (IndexOutOfBoundsException e1) {
							return;
						}
					}
				} catch (Exception e1) {
					return;
				}
			}

		});

		// Lorsqu'un double clic est effectué sur la table des segments
		table.addMouseListener(new MouseAdapter() {

			@Override
            public void mouseClicked(MouseEvent e) {
				// Only a left double-click zooms. A right-button double-click falls through
				// without effect.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					MainFrame.getMainFrame()
					.getMenuPanel().doZoomToSelectedPaintable();
				}
			}

		});

		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		table.getColumnModel().getColumn(0)
		.setCellRenderer(defaultTableCellRenderer);

		// Panneau organisant les boutons de manipulation de la liste des
		// segments sous forme d'un layout grille
		final javax.swing.JPanel buttonsGridlayout_panel = new javax.swing.JPanel(
				new java.awt.GridLayout(3, 1, 0, 5));
		// Panneau contenant uniquement buttonsGridlayout_panel
		final javax.swing.JPanel buttons_panel = new javax.swing.JPanel(
				new java.awt.BorderLayout());

		// Initialisation des boutons relatifs à la table des segments sous
		// forme d'icône
		addSegmentBt = GUIFactory.createButton("", Image
				.getIcon("add_icon.png"), Resource
				.getLabel("ajouter_segment_geometries"));

		delete_bt = GUIFactory.createButton("", Image
				.getIcon("delete_trash_icon.png"), Resource
				.getLabel("bouton_supprimer_tip"));
		deleteAll_bt = GUIFactory
		.createButton("", Image.getIcon("delete_trashes_icon.png"),
				Resource.getLabel("bouton_supprimer_tout_tip"));
		importClipboard_bt = GUIFactory.createButton("", Image
				.getIcon("general_import_icon.png"), Resource
				.getLabel("importer_segments_depuis"));

		// Ajout des boutons dans le panneau buttonsGridlayout_panel
		buttonsGridlayout_panel.add(delete_bt);
		// The grid has three rows for these three buttons. The add button goes in the entry row
		// instead.
		buttonsGridlayout_panel.add(deleteAll_bt);

		buttonsGridlayout_panel.add(importClipboard_bt);
		buttons_panel.add(buttonsGridlayout_panel, BorderLayout.NORTH);

		// Panneau contenant le Label "Point 1"
		javax.swing.JPanel point1Label_panel = new javax.swing.JPanel(
				new java.awt.FlowLayout(FlowLayout.LEFT));
		point1Label_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		// Label nécessaire pour suggérer à l'utilisateur d'entrer le numéro du
		// point correctement
		final GUIFactory.PJLabel point1Label = GUIFactory.createLabel2(
				Resource.getLabel("point") + " 1", Resource.getLabel("point")
				+ " 1");
		point1Label_panel.add(point1Label);

		/* liste des points valides */
		validPoints = new SmartList<Point>(removeDuplicatedPoints(ProjectUtils
				.getProject().getPoints()));

		// Panneau contenant le Label "Point 2"
		javax.swing.JPanel point2Label_panel = new javax.swing.JPanel(
				new java.awt.FlowLayout(FlowLayout.LEFT));
		point2Label_panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		// Label nécessaire pour suggérer à l'utilisateur d'entrer le numéro du
		// point correctement
		final GUIFactory.PJLabel point2Label = GUIFactory.createLabel2(
				Resource.getLabel("point") + " 2", Resource.getLabel("point")
				+ " 2");
		point2Label_panel.add(point2Label);

		// Panneau situé au-dessus de la table
		javax.swing.JPanel panelAboveTable = new javax.swing.JPanel(
				new BorderLayout());

		// Label indiquant la saisie d'un nouveau segment
		javax.swing.JLabel newSegmentLabel = new javax.swing.JLabel(Resource
				.getLabel("nouveau_segment"));

		javax.swing.JPanel segmentDatasFields = new javax.swing.JPanel(
				new java.awt.FlowLayout(FlowLayout.CENTER));
		final javax.swing.JPanel point1FieldPanel = new javax.swing.JPanel(
				new java.awt.FlowLayout(FlowLayout.RIGHT));
		final javax.swing.JPanel point2FieldPanel = new javax.swing.JPanel(
				new java.awt.FlowLayout(FlowLayout.RIGHT));

		segmentDatasFields.add(newSegmentLabel);
		segmentDatasFields.add(point1FieldPanel);
		segmentDatasFields.add(point2FieldPanel);

		segmentDatasFields.add(addSegmentBt);

		final javax.swing.JLabel point1 = new javax.swing.JLabel(Resource
				.getLabel("point")
				+ " 1");

		final javax.swing.JLabel point2 = new javax.swing.JLabel(Resource
				.getLabel("point")
				+ " 2");
		point1Field = new javax.swing.JTextField();
		point1Field.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		point2Field = new javax.swing.JTextField();
		point2Field.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

		point1Field.setPreferredSize(new java.awt.Dimension(33, 20));

		// on ajoute un DocumentListener sur les champs sensibles
		DocumentListener documentListener = new DocumentListener() {

			// Runs on every edit of either field. Empty fields show a neutral prompt, a valid pair
			// clears the label to a single space (which keeps its height), and any other input
			// shows the rejection reason in red.
			private void action() {
				InputControlResponse response = isSegmentAddable();
				addSegmentBt.setEnabled(response.isValid());

				if (point1Field.getText().isEmpty()
						|| point2Field.getText().isEmpty()) {
					infoLabel
					.setText(Resource.getLabel("veuillez_saisir_point"));
					infoLabel.setForeground(Color.BLACK);
				} else if (addSegmentBt.isEnabled()) {
					infoLabel.setText(" ");
					infoLabel.setForeground(Color.BLACK);
				} else {
					infoLabel.setText(response.getMessage());
					infoLabel.setForeground(Color.RED);
				}
			}

			public void insertUpdate(DocumentEvent e) {
				action();
			}

			public void removeUpdate(DocumentEvent e) {
				action();
			}

			// Attribute changes do not alter the text, so there is nothing to check.
			public void changedUpdate(DocumentEvent e) {
			}

		};
		point1Field.getDocument().addDocumentListener(documentListener);

		// on ajoute un ActionListener sur point1Field
		point1Field.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in Point 1 moves to Point 2. Enter in Point 2 adds the segment.
				point2Field.requestFocus();
			}

		});

		point1FieldPanel.add(point1);
		point1FieldPanel.add(point1Field);

		point2Field.setPreferredSize(new java.awt.Dimension(33, 20));
		point2Field.getDocument().addDocumentListener(documentListener);

		// on ajoute un ActionListener
		point2Field.addActionListener(new AddSegmentActionListener(this));

		point2FieldPanel.add(point2);
		point2FieldPanel.add(point2Field);

		panelAboveTable.add(segmentDatasFields, BorderLayout.CENTER);

		infoLabel = new javax.swing.JLabel(Resource
				.getLabel("veuillez_saisir_point"));
		infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		infoLabel.setFont(infoLabel.getFont().deriveFont(java.awt.Font.ITALIC, 10f));
		panelAboveTable.add(infoLabel, BorderLayout.SOUTH);

		// Panneau à défilement contenant le tableau des segments du projet
		final javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(
				table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(
				new java.awt.Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(
				new java.awt.Dimension(15, 15));

		// The small preferred viewport, together with fillsViewportHeight, lets the scroll pane
		// decide the real height.
		table.setPreferredScrollableViewportSize(new java.awt.Dimension(50, 70));
		// fillsViewportHeight, si true, fait étendre la table sur toute la
		// hauteur du scrollPane au cas où la table ne remplirait
		// pas le scrollPane
		table.setFillsViewportHeight(true);

		// Les colonnes de la table des segments du projet ne sont pas
		// redimensionnables
		table.getTableHeader().setResizingAllowed(false);

		table.setRowHeight(20);

		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						// A selection change always recomputes the buttons and the drawing
						// selection through setCurrentState.
						if (table.getSelectedRow() > -1)
							setCurrentState(GeometryPropertyPanelState.LIST_SELECTED);
						else
							setCurrentState(GeometryPropertyPanelState.LIST_NOT_SELECTED);
					}

				});

		// on ajoute un NonEditableCellFocusAction sur table
		new NonEditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"),
				point1Field);
		new NonEditableCellFocusAction(table, KeyStroke
				.getKeyStroke("shift TAB"), point1Field);

		add(panelAboveTable, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(buttons_panel, BorderLayout.EAST);

		// Détermination des tailles des colonnes de la table
		GeometryPropertyPanel.initColumnWidth(table);

		// Définition de l'état du panneau "Propriétés" selon que la liste des
		// segments est vide ou non
		if (ProjectUtils.getProject().getSegmentCount() > 0) {
			// The initial state follows the project's segment count. No row is selected at
			// start-up.
			currentState = GeometryPropertyPanelState.LIST_NOT_SELECTED;

			// on active le bouton de suppression de tous les segments
			addSegmentBt.setEnabled(isSegmentAddable().isValid());
			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(true);
		} else {
			currentState = GeometryPropertyPanelState.LIST_EMPTY;

			// on désactive le bouton de suppression des segments
			addSegmentBt.setEnabled(isSegmentAddable().isValid());

			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(false);
		}

		addSegmentBt.addActionListener(new AddSegmentActionListener(this));

		delete_bt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Deletion acts only in LIST_SELECTED. In other states the click does nothing.
				switch (currentState) {
				case LIST_SELECTED:

					int rowToDelete = table.getSelectedRow();

					if (rowToDelete > -1) {
						// doo() applies the deletion and returns the edit, so it is registered
						// with undo only after it has run.
						MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								new SegmentDeletionEdit(ProjectUtils
										.getProject()
										.getSegment(rowToDelete))
										.doo());

						// on actualise la fenêtre principale pour prendre en
						// compte les modifications
						MainFrame.getMainFrame()
						.updateAll();

						// The row count is read after updateAll(), so it already reflects the
						// removed segment.
						if (table.getRowCount() > 0)
							setCurrentState(GeometryPropertyPanelState.LIST_NOT_SELECTED);
						else
							setCurrentState(GeometryPropertyPanelState.LIST_EMPTY);
					}

					// Reselects a neighbouring row after the deletion, starting from the deleted
					// index.
					PropertyPanelUtils.moveToNextRowAfterDelete(
							table, rowToDelete);

					break;
				}
			}

		});

		deleteAll_bt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// All three states are listed, so the confirmation is shown in every known state,
				// even when the list is empty.
				switch (currentState) {
				case LIST_EMPTY:
				case LIST_NOT_SELECTED:
				case LIST_SELECTED:

					int rep = JOptionPane.showConfirmDialog(deleteAll_bt,
							Resource.getLabel("supprimer_tous"), Resource
							.getLabel("supprimer_tous_titre"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (rep == JOptionPane.YES_OPTION) {
						MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								new SegmentsDeletionEdit(ProjectUtils
										.getProject()
										.getSegments()).doo());

						// on actualise la fenêtre principale pour prendre en
						// compte les modifications
						MainFrame.getMainFrame()
						.updateAll();
						setCurrentState(GeometryPropertyPanelState.LIST_EMPTY);
					}
					break;
				}
			}

		});

		// The popup is rebuilt on each click and opened just below the button.
		importClipboard_bt.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final JPopupMenu popupMenu = new JPopupMenu();

				JMenuItem menuItem;
				menuItem = new JMenuItem(
						Resource
						.getLabel("importer_segments_depuis_presse_papiers"),
						Image
						.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {

					public void actionPerformed(
							ActionEvent e) {

						new ClipboardImportWizard<Segment>(
								new SegmentImportWorker());
					}

				});
				popupMenu.add(menuItem);
				menuItem = new JMenuItem(Resource
						.getLabel("importer_segments_depuis_txt"), Image
						.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {

					public void actionPerformed(
							ActionEvent e) {
						String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						// With no remembered directory, null is passed and the chooser falls back
						// to its default.
						File lastDirectoryUsed = lastDirectoryUsedName == null ?
								null :
								new File(lastDirectoryUsedName);

						File selectedFile = new FileChooser(
								MainFrame.getMainFrame(),
								Resource.getLabel("ouvrir_fichier"),
								FileChooserType.OPEN_DIALOG,
								lastDirectoryUsed,
								new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER},
								TalrenFileFilter.TXT_FILE_FILTER)
						.getSelectedFile();

						// Cancelling the chooser returns null, and then no import starts.
						if (selectedFile != null)
							new TXTImportWizard<Segment>(
									new SegmentImportWorker(),
									selectedFile);

					}

				});
				popupMenu.add(menuItem);

				popupMenu.show(importClipboard_bt, 0,
						importClipboard_bt.getHeight());
			}

		});

		// on ajoute un KeyEventDispatcher sur le clavier
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
		.addKeyEventDispatcher(new KeyEventDispatcher() {

			// The dispatcher is global, so it removes itself once another project becomes current.
			// This stops stale panels from handling keys. It does nothing before the first key
			// event after the change.
			public boolean dispatchKeyEvent(KeyEvent e) {

				// si le projet courant n'est plus le projet associé à ce
				// panneau
				if (geometryPropertyPanel.getProject() != ProjectUtils
						.getProject()) {
					// on retire le KeyEventDispatcher du
					// KeyboardFocusManager
					KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removeKeyEventDispatcher(this);
					return false;
				}

				// si la touche shift est enfoncée
				if (e.isShiftDown())
					return false;

				// si la touche TAB est pressée
				if (e.getID() == KeyEvent.KEY_PRESSED
						&& e.getKeyCode() == KeyEvent.VK_TAB) {

					// si le focus courant est détenu par le champ de texte
					// Point 2 et que le bouton ajouter du segment ne
					// peut être activé
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.getFocusOwner() == point2Field
							&& !addSegmentBt.isEnabled()) {

						// si le bouton supprimer est activé
						if (delete_bt.isEnabled())
							delete_bt.requestFocusInWindow();
						else
							deleteAll_bt.requestFocusInWindow();

						return true;
					}

					// si le focus courant est détenu par le bouton ajouter
					// segment
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.getFocusOwner() == addSegmentBt) {

						// si le bouton supprimer est activé
						if (delete_bt.isEnabled())
							delete_bt.requestFocusInWindow();
						else
							deleteAll_bt.requestFocusInWindow();

						return true;
					}

					// si le focus courant est détenu par le bouton
					// d'importation de segments
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
							.getFocusOwner() == importClipboard_bt) {

						// on sélectionne le premier élément de la table
						// si la table n'est pas vide
						if (table.getRowCount() > 0)
							table.changeSelection(0, 0, false, false);

						// on donne le focus à la table des segments
						table.requestFocusInWindow();
						return true;
					}
				}
				return false;
			}

		});

	}

	/**
	 * Getter du tableau affichant les éléments de la liste des segments.
	 * 
	 * @return le tableau affichant les éléments de la liste des segments.
	 */
	public XTable getTable() {
		return table;
	}

	/**
	 * Configure l'état actuel du panneau "Propriétés".
	 */
	public void setCurrentState(GeometryPropertyPanelState state) {

		// The state is stored before the switch, so the delete handlers read the new value. There
		// is no default branch, so any other state only updates the field.
		currentState = state;

		// Etat courant du panneau "Propriétés"
		switch (currentState) {

		// Etat tableau de la liste des segments vide
		case LIST_EMPTY:

			// on profite du contrôle de la validité du segment pour
			// activer/désactiver le bouton ajouter du segment
			addSegmentBt.setEnabled(isSegmentAddable().isValid());
			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(false);

			// on désélectionne un éventuel élément dans le dessin
			// de la fenêtre principale
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
					null);
			break;

		// Etat tableau de la liste des segments non vide, mais aucun
		// segment n'est sélectionné
		case LIST_NOT_SELECTED:

			// on profite du contrôle de la validité du segment pour
			// activer/désactiver le bouton ajouter du segment
			addSegmentBt.setEnabled(isSegmentAddable().isValid());
			delete_bt.setEnabled(false);
			deleteAll_bt.setEnabled(true);

			// on désélectionne un éventuel élément dans le dessin
			// de la fenêtre principale
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
					null);
			break;

		// Etat tableau de la liste des segments non vide, avec un
		// segment sélectionné
		case LIST_SELECTED:

			// on profite du contrôle de la validité du segment pour
			// activer/désactiver le bouton ajouter du segment
			addSegmentBt.setEnabled(isSegmentAddable().isValid());
			delete_bt.setEnabled(true);
			deleteAll_bt.setEnabled(true);

			// A stale or -1 selected row throws an exception, which is ignored. The drawing
			// selection is then left as it was.
			try {
				MainFrame.getMainFrame().getGraphicalPanel()
						.setSelectedPaintable(
								ProjectUtils.getProject().getSegment(
										table.getSelectedRow()));
			} catch (IndexOutOfBoundsException e) {
			}

			break;
		}
	}

	/**
	 * Détermine si le segment dont les numéros des points sont stockés dans les
	 * champs {@code Point 1} et {@code Point 2} est ajoutable ou non.
	 * @return la réponse du contrôle de saisie, valide si le segment est
	 * ajoutable.
	 */
	public InputControlResponse isSegmentAddable() {

		// A result of 0 is treated as empty or unparsable input, so a point named 0 can never be
		// entered.
		int point1Name = GraphicalPanel.smartParseInteger(point1Field.getText());
		int point2Name = GraphicalPanel.smartParseInteger(point2Field.getText());

		// si l'un des champs {@code Point 1} et {@code Point 2} est vide ou
		// incorrect, l'entrée n'est pas correcte
		if (point1Name == 0 || point2Name == 0)
			return InputControlResponse.INCORRECT_INPUT;

		// récuperation des points correspondants aux noms point1Field et
		// point2Field
		Point point1 = getPointByName(Integer.toString(point1Name));
		Point point2 = getPointByName(Integer.toString(point2Name));

		// si l'un des deux points n'existe pas, le segment ne peut être ajouté
		if (point1 == null || point2 == null)
			return InputControlResponse.POINT_DOES_NOT_EXIST;

		// si l'un des deux points n'est pas valide, le segment ne peut être ajouté
		if (!validPoints.contains(point1) || !validPoints.contains(point2))
			return InputControlResponse.POINT_IS_INVALID;

		// si point1 et point2 sont les mêmes, le segment ne peut être ajouté
		if (point1 == point2)
			return InputControlResponse.SEGMENT_FROM_POINT_TO_ITSELF;

		// création d'un segment potentiel
		Segment segment = new StandardSegment(ProjectUtils.getProject(),
				SegmentUtils.getNextValidNumber(0), point1, point2);
		for (Segment existingSegment : ProjectUtils.getProject().getSegments())
			// si le segment existe déjà, il n'est pas possible de l'ajouter
			if (existingSegment.equals(segment))
				return InputControlResponse.SEGMENT_ALREADY_EXISTS;

		return InputControlResponse.OK;
	}

	/**
	 * Obtenir le point dont le nom est passé en paramètre.
	 * 
	 * @param pointName
	 *            le nom du point recherché.
	 * @return le point dont le nom est passé en paramètre, <code>null</code> si
	 *         aucun point ne correspond.
	 */
	public Point getPointByName(String pointName) {
		for (Point p : ProjectUtils.getProject().getPoints()) {
			// The search is linear and returns the first match, so with duplicate names only the
			// first point is found.
			if (p.getName().equals(pointName))
				return p;
		}
		return null;
	}

	/**
	 * Cette méthode enlève les points dupliqués du projet de la liste des
	 * points passée en paramètre.
	 * 
	 * @return une séquence des points sans les points dupliqués.
	 */
	private Sequence<Point> removeDuplicatedPoints(Sequence<Point> points) {
		// liste des noms des points dupliqués du projet
		List2<String> duplicatedPointNames = GeometryDuplicatedPointsError
				.getDuplicatedPoints(ProjectUtils.getProject());
		List2<Point> realPoints = new SmartList<Point>(points);
		for (int i = 0; i < duplicatedPointNames.size(); i++) {
			for (Point p : points) {
				if (p.getName().equals(duplicatedPointNames.get(i)))
					realPoints.remove(p);
			}
		}

		// The result is a copy, so callers can modify it without affecting realPoints.
		return realPoints.cloneSequence();
	}

	/**
	 * Cette méthode actualise la liste des points valides afin de les prendre
	 * en compte pour l'ajout de nouveaux segments.
	 */
	public void updatePoints() {
		Sequence<Point> points = ProjectUtils.getProject().getPoints();

		// Both branches clear the list, and an empty project simply leaves it empty.
		if (points.isEmpty())
			validPoints.clear();
		else {
			validPoints.clear();
			for (Point p : removeDuplicatedPoints(points)) {
				validPoints.add(p);
			}
		}
	}

	/**
	 * Cette méthode permet de mettre à jour le panneau d'onglet.
	 */
	public void update() {
		// Points are refreshed first, so the addability check below sees the current valid list.
		updatePoints();

		table.revalidate();

		addSegmentBt.setEnabled(isSegmentAddable().isValid());

		// The delete button is left alone here. It follows the selection state only.
		deleteAll_bt.setEnabled(ProjectUtils.getProject().getSegmentCount() > 0);
	}

	/**
	 * Getter de l'état courant du panneau "Propriétés".
	 * 
	 * @see evrilio.talren.gui.propertypanel.GeometryPropertyPanelState
	 */
	public GeometryPropertyPanelState getCurrentState() {
		return currentState;
	}

	/**
	 * Getter du champ de texte stockant le numéro du point 1.
	 * 
	 * @return le champ de texte stockant le numéro du point 1.
	 */
	public JTextField getPoint1Field() {
		return point1Field;
	}

	/**
	 * Getter du champ de texte stockant le numéro du point 2.
	 * 
	 * @return le champ de texte stockant le numéro du point 2.
	 */
	public JTextField getPoint2Field() {
		return point2Field;
	}

}
