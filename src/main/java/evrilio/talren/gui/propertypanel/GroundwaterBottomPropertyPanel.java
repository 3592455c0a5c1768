/*
 * Edits one stage's groundwater-bottom points in a table, with buttons to add, delete, delete all
 * and sort by abscissa. It keeps the table selection in step with the graphical panel's selected
 * paintable. Each change is built as an undoable edit whose doo() runs before the result is
 * registered with the main frame's undo manager, followed by MainFrame.updateAll. currentState,
 * set only through setCurrentState, decides which buttons are enabled. A custom renderer
 * highlights every row when the point list breaks its rules: fewer than two points, end abscissae
 * not matching the project's xMin/xMax, or any abscissa outside that range.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterBottomPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GroundwaterBottomPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointOrderModificationEdit;
import evrilio.talren.gui.undo.GroundwaterBottomPointsDeletionEdit;

/**
 * Panneau de propriétés du fond de nappe d'une phase.
 */
public class GroundwaterBottomPropertyPanel extends AbstractPropertyPanel {

	/**
	 * Row indexes map directly to stage.getGroundwaterBottomPoint(index), so the table rows follow
	 * the stage's point list order.
	 */
	private final XTable table;

	/**
	 * The delete handler acts only while this is LIST_SELECTED.
	 */
	private GroundwaterBottomPropertyPanelState currentState;

	/**
	 * Boutons d'ajout, de suppression d'élément, de suppression de tous les éléments et de tri par abscisse des points du fond de nappe.
	 */
	private final JButton addButton, deleteButton, deleteAllButton, sortXButton;

	private final Stage stage;

	@Override
	public boolean isCorrect() {

		// Membership is tested by identity, so the panel turns invalid as soon as its stage object
		// is no longer in the current project.
		for (Stage stage : ProjectUtils.getProject ().getStages ())
			if (stage == this.stage)
				return true;

		return false;
	}

	/**
	 * Modifie l'etat des boutons en fonction de l'etat de la liste des points du fond de nappe.
	 */
	private void setCurrentState (final GroundwaterBottomPropertyPanelState state) {

		currentState = state;

		// The add button is enabled in every state. The sort button is not handled here; it
		// depends only on abscissa order.
		switch (currentState) {

			case LIST_EMPTY:
				addButton.setEnabled (true);
				deleteButton.setEnabled (false);
				deleteAllButton.setEnabled (false);
				break;

			case LIST_NOT_SELECTED:
				addButton.setEnabled (true);
				deleteButton.setEnabled (false);
				deleteAllButton.setEnabled (true);
				break;

			case LIST_SELECTED:
				addButton.setEnabled (true);
				deleteButton.setEnabled (true);
				deleteAllButton.setEnabled (true);
				break;
		}
	}

	/**
	 * Constructeur. Instancie un panneau de propriétés pour la partie fond de nappe.
	 * 
	 * @param stage phase sélectionnée.
	 */
	public GroundwaterBottomPropertyPanel (final Stage stage) {

		this.stage = stage;

		final JPanel groundWaterBottomPropPanel = new BackButtonAndTitlePanel (
			GUIFactory.createLabel ("nappe_fond_titre",
				"nappe_fond"),
			new UnconditionalPropertyPanelChangeAction (new StagePropertyPanel (stage)));

		JPanel buttons_panel = new JPanel (new FlowLayout (FlowLayout.RIGHT));

		addButton = GUIFactory.createButton (null, Image.getIcon ("add_icon.png"), Resource.getLabel ("bouton_ajouter_tip"));

		deleteButton = GUIFactory.createButton (null, Image.getIcon ("delete_trash_icon.png"), Resource.getLabel ("bouton_supprimer_tip"));

		deleteAllButton = GUIFactory.createButton (null, Image.getIcon ("delete_trashes_icon.png"), Resource.getLabel ("bouton_supprimer_tout_tip"));
		
		sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
		// Enabled only when the abscissa-order check returns false; update re-evaluates this after
		// each change.
		sortXButton.setEnabled(!StageGroundwaterBottomPointNotIncreasingError.areGroundwaterBottomPointAbscissaeIncreasing(stage));

		buttons_panel.add (addButton);
		buttons_panel.add (deleteButton);
		buttons_panel.add (deleteAllButton);
		buttons_panel.add (sortXButton);

		GroundwaterBottomTableModel2 groundWaterBottomTableModel = new GroundwaterBottomTableModel2 (stage);
		table = new XTable (groundWaterBottomTableModel) {

			// Checks run in order and the first failing one decides the highlight and tooltip for
			// every cell of the row. For example, with xMin 0 and xMax 50 and rows at x = 0, 20
			// and 49.9, the last row fails the xMax comparison at tolerance 0.001.
			public Component prepareRenderer (TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer (renderer, row, column);
				if (c instanceof JComponent) {

					JComponent jc = (JComponent) c;

					// With fewer than two rows the single row present is always flagged, whatever
					// its abscissa.
					if (table.getRowCount () < 2) {
						jc.setBackground (SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText (Resource.getLabel ("fond_nappe_au_moins_deux_points_erreur"));
					} else if (row == 0
						&& !Tools.areApproximatelyEqual (Double.parseDouble (table.getValueAt (row, 1).toString ()),
							ProjectUtils.getProject ().getXMin (),
							0.001)) {
						jc.setBackground (SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText (Resource.getLabel ("fond_nappe_xmin_erreur"));
					} else if (row > 0
						&& row == table.getRowCount () - 1
						&& !Tools.areApproximatelyEqual (Double.parseDouble (table.getValueAt (row, 1).toString ()),
							ProjectUtils.getProject ().getXMax (),
							0.001)) {
						jc.setBackground (SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText (Resource.getLabel ("fond_nappe_xmax_erreur"));
					} else if (Double.parseDouble (table.getValueAt (row, 1).toString ()) < ProjectUtils.getProject ().getXMin ()) {
						jc.setBackground (SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText (Resource.getLabel ("x_fond_nappe_phreatique_inferieur_xmin_erreur"));
					} else if (Double.parseDouble (table.getValueAt (row, 1).toString ()) > ProjectUtils.getProject ().getXMax ()) {
						jc.setBackground (SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText (Resource.getLabel ("x_fond_nappe_phreatique_superieur_xmax_erreur"));
					} else {
						// Column 0 uses a shared DefaultTableCellRenderer, which keeps a
						// background once it has been set. It is reset to the table's background
						// here so an earlier highlight does not stick to valid rows.
						if (column == 0) {

							jc.setBackground (getBackground ());
						}
						jc.setToolTipText (null);
					}
				}
				return c;
			}
		};

		table.addFocusListener (new FocusAdapter () {

			public void focusGained (FocusEvent e) {
				try {
					// On focus with no selection and at least one row, the first value cell of row
					// 0 is selected. Any exception is swallowed.
					if (table.getSelectionModel ().isSelectionEmpty () && table.getModel ().getRowCount () > 0)
						table.changeSelection (0, 1, true, false);
				} catch (Exception e2) {
				}
			}
		});

		table.addFocusListener (new FocusAdapter () {

			public void focusGained (FocusEvent e) {

				try {

					int index = table.getSelectedRow ();

					if (index > -1) {

						try {

							// The point is pushed to the graphical panel only when it is not
							// already the selected paintable, avoiding a redundant selection call.
							if (MainFrame.getMainFrame ().getGraphicalPanel ().getSelectedPaintable () != stage.getGroundwaterBottomPoint (index))
								MainFrame.getMainFrame ().getGraphicalPanel ().setSelectedPaintable (stage.getGroundwaterBottomPoint (index));

						} catch (IndexOutOfBoundsException e1) {
							// nothing : probably updating the table and deleting the last row at the same time
						}
					}
				} catch (Exception e2) {
				}
			}
		});

		table.addMouseListener (new MouseAdapter () {

			public void mouseClicked (MouseEvent e) {

				// A left double-click zooms to the selected paintable, which the selection
				// listener has already set to this row's point.
				if (e.getClickCount () == 2 && SwingUtilities.isLeftMouseButton (e))
					MainFrame.getMainFrame ().getMenuPanel ().doZoomToSelectedPaintable ();
			}
		});

		// TAB and shift TAB in a cell are bound with the add and delete-all buttons as targets.
		// The key dispatcher below brings TAB from delete-all back into the table.
		new EditableCellFocusAction (table, KeyStroke.getKeyStroke ("TAB"), addButton);
		new EditableCellFocusAction (table, KeyStroke.getKeyStroke ("shift TAB"), deleteAllButton);
		new EditableCellFocusAction (table, KeyStroke.getKeyStroke ("ENTER"));
		new EditableCellFocusAction (table, KeyStroke.getKeyStroke ("shift ENTER"));

		table.setDefaultRenderer (Double.class, new XTable.ColumnedFormattedRenderer (
			groundWaterBottomTableModel,
			new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
			true,
			true));
		
		table.setDefaultEditor (Double.class, new SmartCellEditor ());

		final JScrollPane scrollPane = new JScrollPane (table);
		scrollPane.getHorizontalScrollBar ().setPreferredSize (new Dimension (15, 15));
		scrollPane.getVerticalScrollBar ().setPreferredSize (new Dimension (15, 15));

		// The viewport asks for only 50 by 70 pixels. The table still stretches to fill the scroll
		// pane's height, so empty space below the rows belongs to the table.
		table.setPreferredScrollableViewportSize (new Dimension (50, 70));
		table.setFillsViewportHeight (true);

		table.getTableHeader ().setReorderingAllowed (false);
		table.getTableHeader ().setResizingAllowed (false);

		table.setRowHeight (20);

		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer ();
		defaultTableCellRenderer.setHorizontalAlignment (SwingConstants.CENTER);
		// Column 0 gets a plain centered renderer instead of the formatted Double renderer.
		table.getColumnModel ().getColumn (0).setCellRenderer (defaultTableCellRenderer);

		table.getSelectionModel ().addListSelectionListener (new ListSelectionListener () {

			public void valueChanged (ListSelectionEvent e) {

				// A selected row sets LIST_SELECTED and selects the matching point in the
				// graphical view. With no selection, the state drops to LIST_NOT_SELECTED and the
				// graphical selection is cleared.
				if (table.getSelectedRow () > -1) {

					setCurrentState (GroundwaterBottomPropertyPanelState.LIST_SELECTED);

					try {

						MainFrame.getMainFrame ().getGraphicalPanel ().setSelectedPaintable (stage.getGroundwaterBottomPoint (table.getSelectedRow ()));

					} catch (IndexOutOfBoundsException e1) {
						// nothing : probably updating the table and deleting the last row at the same time
					}

				} else {

					setCurrentState (GroundwaterBottomPropertyPanelState.LIST_NOT_SELECTED);
					MainFrame.getMainFrame ().getGraphicalPanel ().setSelectedPaintable (null);
				}
			}
		});

		initColumnWidth (table);

		// No row is selected at construction, so a non-empty list starts in LIST_NOT_SELECTED.
		if (stage.getGroundwaterBottomPointCount () > 0) {

			setCurrentState (GroundwaterBottomPropertyPanelState.LIST_NOT_SELECTED);

		} else {

			setCurrentState (GroundwaterBottomPropertyPanelState.LIST_EMPTY);
		}

		final JPanel centerPanel = new JPanel (new BorderLayout ());

		centerPanel.add (scrollPane, BorderLayout.CENTER);
		centerPanel.add (buttons_panel, BorderLayout.NORTH);

		groundWaterBottomPropPanel.add (centerPanel, BorderLayout.CENTER);

		// Actions on buttons
		addButton.addActionListener (new ActionListener () {

			public void actionPerformed (ActionEvent e) {

				// The insertion index comes from the abscissa-order algorithm, so a new point is
				// placed where the list's abscissa order is kept.
				final GroundwaterBottomPoint newGroundwaterBottomPoint = new StandardGroundwaterBottomPoint (stage);
				MainFrame.getMainFrame ().getUndoManager ().addEdit (new GroundwaterBottomPointAdditionEdit (
					newGroundwaterBottomPoint,
					stage,
					IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex (
						newGroundwaterBottomPoint,
						stage.getGroundwaterBottomPoints ())).doo ());
				MainFrame.getMainFrame ().getGraphicalPanel ().setSelectedPaintable (newGroundwaterBottomPoint);
				setCurrentState (GroundwaterBottomPropertyPanelState.LIST_SELECTED);
				// The row is looked up after the edit has run, since only then is the point in the
				// list. Passing true opens the cell for editing at once.
				PropertyPanelUtils.moveToAndEditCell (table, stage.getGroundwaterBottomPoints ().indexOf2 (newGroundwaterBottomPoint), 1, true);
				MainFrame.getMainFrame ().updateAll ();
			}
		});

		deleteButton.addActionListener (new ActionListener () {

			public void actionPerformed (ActionEvent e) {

				// Guards against clicks arriving while no row is selected, even if the button is
				// still enabled.
				if (currentState != GroundwaterBottomPropertyPanelState.LIST_SELECTED) return;

				// Captured before the deletion edit changes the row count.
				final int rowToDelete = table.getSelectedRow ();

				if (rowToDelete > -1) {

					GroundwaterBottomPoint groundwaterBottomPoint = stage.getGroundwaterBottomPoint (rowToDelete);
					MainFrame.getMainFrame ().getUndoManager ().addEdit (new GroundwaterBottomPointDeletionEdit (groundwaterBottomPoint, stage).doo ());

					if (table.getRowCount () > 0) {

						// Row 0 is selected first, then moveToNextRowAfterDelete repositions the
						// selection using the old index. For example, deleting row 2 of 4 passes
						// 2.
						table.setRowSelectionInterval (0, 0);
						setCurrentState (GroundwaterBottomPropertyPanelState.LIST_SELECTED);

					} else {

						setCurrentState (GroundwaterBottomPropertyPanelState.LIST_EMPTY);
					}
				}

				PropertyPanelUtils.moveToNextRowAfterDelete (table, rowToDelete);

				MainFrame.getMainFrame ().updateAll ();
			}
		});

		deleteAllButton.addActionListener (new ActionListener () {

			public void actionPerformed (ActionEvent e) {

				// The edit runs only on YES, but updateAll runs whatever the answer.
				final int res = JOptionPane.showConfirmDialog (
					MainFrame.getMainFrame (),
					Resource.getLabel ("supprimer_tous"),
					Resource.getLabel ("supprimer_tous_titre"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

				if (res == JOptionPane.YES_OPTION) {

					MainFrame.getMainFrame ().getUndoManager ().addEdit (new GroundwaterBottomPointsDeletionEdit (stage).doo ());
					setCurrentState (GroundwaterBottomPropertyPanelState.LIST_EMPTY);
				}

				MainFrame.getMainFrame ().updateAll ();
			}
		});

		sortXButton.addActionListener (new ActionListener () {

			public void actionPerformed (ActionEvent e) {

				// The stage's points are sorted in a new SmartList. The resulting order is handed
				// to the order-modification edit, so the reordering goes through the undo manager.
				final List2<GroundwaterBottomPoint> groundwaterBottomPoints = new SmartList<GroundwaterBottomPoint> ((Sequence) stage.getGroundwaterBottomPoints ());

				// Collections.sort is stable, so points with equal abscissae keep their relative
				// order.
				Collections.sort (groundwaterBottomPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);

				MainFrame.getMainFrame ().getUndoManager ().addEdit (
					new GroundwaterBottomPointOrderModificationEdit (
						groundwaterBottomPoints.toArray (new GroundwaterBottomPoint[groundwaterBottomPoints.size ()]),
						stage).doo ());

				MainFrame.getMainFrame ().updateAll ();
			}
		});

		// Border
		setBorder (BorderFactory.createTitledBorder (
			BorderFactory.createLineBorder (Color.GRAY),
			Resource.getLabel ("propriete_phase")));
		add (groundWaterBottomPropPanel);
		
		// A global dispatcher, registered while the panel is displayed, makes TAB on the delete-all
		// button wrap back to the table's first value cell. It removes itself once the open project
		// has changed, and always returns false so that every key still passes on.
		setKeyEventDispatcher (new KeyEventDispatcher () {

			public boolean dispatchKeyEvent (KeyEvent e) {

				// Compares the base panel's project field with the currently open project.
				if (project != ProjectUtils.getProject ()) {

					KeyboardFocusManager.getCurrentKeyboardFocusManager ().removeKeyEventDispatcher (this);
					return false;
				}

				// Any shifted key, including shift TAB, is left alone here.
				if (e.isShiftDown ())
					return false;

				if (e.getID () == KeyEvent.KEY_PRESSED
					&& e.getKeyCode () == KeyEvent.VK_TAB
					&& KeyboardFocusManager.getCurrentKeyboardFocusManager ().getFocusOwner () == deleteAllButton) {

					table.changeSelection (0, 1, false, false);
					return false;
				}

				return false;
			}
		});
	}

	public void setSelectedGroundwaterBottomPoint (GroundwaterBottomPoint groundwaterBottomPoint) {

		if (groundwaterBottomPoint != null) {
			// A null point is ignored. Otherwise the row follows the point's list index, and
			// column 1 is moved to without the edit flag set by the add button.
			PropertyPanelUtils.moveToAndEditCell (table, stage.getGroundwaterBottomPoints ().indexOf2 (groundwaterBottomPoint), 1, false);
		}
	}

	/**
	 * Initialise la largeur de chaque colonne.
	 */
	private void initColumnWidth (XTable table) {

		TableColumn column = null;

		// Sizes columns the same way as GeometryPropertyPanel.initColumnWidth: column 0 minimal,
		// the others fitted to their headers.
		for (int i = 0; i < table.getColumnCount (); i++) {

			column = table.getColumnModel ().getColumn (i);

			if (i == 0) {

				column.setPreferredWidth (1);

			} else {

				column.sizeWidthToFit ();
			}
		}
	}

	@Override
	public void update () {

		// Re-evaluates the sort button, then revalidates and repaints so the renderer re-runs its
		// xMin/xMax checks against current values.
		sortXButton.setEnabled(!StageGroundwaterBottomPointNotIncreasingError.areGroundwaterBottomPointAbscissaeIncreasing(stage));
		table.revalidate ();
		repaint ();
	}
}
