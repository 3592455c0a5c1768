/*
 * Builds the Swing panel that edits a situation's earth pressure search: a pair of radio buttons
 * for the earth pressure type, a table of range points with add, delete, delete-all and sort
 * buttons, a soil layer table, and a button that opens the advanced parameters panel. Every change
 * to the range points is wrapped in an undoable edit, applied with doo() and registered with the
 * main frame's undo manager, and then the whole main frame is refreshed with updateAll. The field
 * currentState, set only through setCurrentState, decides which range buttons are enabled. Row
 * selection in the range table drives that state and also the item highlighted in the graphical
 * panel. update() reads the situation again and pushes its values back into the radio buttons, the
 * soil table and the sort button.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardEarthPressureRangePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.SituationEarthPressureRangePointOrdinatesNotDecreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.EarthPressureRangeTableModel;
import evrilio.talren.gui.tablemodel.EarthPressureSoilTableModel;
import evrilio.talren.gui.undo.EarthPressureRangePointAdditionEdit;
import evrilio.talren.gui.undo.EarthPressureRangePointDeletionEdit;
import evrilio.talren.gui.undo.EarthPressureRangePointOrderModificationEdit;
import evrilio.talren.gui.undo.EarthPressureRangePointsDeletionEdit;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/**
 * All tables, radio buttons and edits built here read and write the single situation given to the
 * constructor, so this panel keeps no copy of the data.
 */
public class EarthPressurePropertyPanel extends AbstractPropertyPanel {

	/**
	 * Shared by both table models, the radio button source, every undoable edit and the
	 * sort-enable check; it is never replaced.
	 */
	private final Situation situation;

	/**
	 * Kept as a field so update() can revalidate the whole grid after a table changes size.
	 */
	private final JPanel meshLayoutMainPanel;

	private final UndoableRadioButton<EarthPressureType> activeEarthPressureRadioButton;
	private final UndoableRadioButton<EarthPressureType> passiveEarthPressureRadioButton;

	/**
	 * Mirrors the last value given to setCurrentState; the delete handler does nothing unless this
	 * is LIST_SELECTED.
	 */
	private EarthPressurePropertyPanelState currentState;

	private final JButton addButton;
	private final JButton deleteButton;
	private final JButton deleteAllButton;
	private final JButton sortYButton;

	private final XTable rangeTable;
	private final JScrollPane rangeTableScrollPane;

	private final DynamicXTable soilTable;
	private final JScrollPane soilTableScrollPane;
	private final EarthPressureSoilTableModel soilTableModel;

	/**
	 * Lays out the mesh grid top to bottom: type label, radio buttons, range table with its button
	 * column, soil table, and the advanced parameters row.
	 */
	public EarthPressurePropertyPanel(final Situation situation) {
		this.situation = situation;

		// The back button returns to a SituationPropertyPanel for the same situation.
		final JPanel earthPressurePropertyPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("assistant_poussee_butee_titre", "assistant_poussee_butee"),
				new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation))
				);

		// The two-argument MeshLayout constructor is deprecated, and the warning is suppressed on
		// this declaration alone.
		@SuppressWarnings("deprecation")
		MeshLayout meshLayout =  new MeshLayout(8, 17);

		meshLayoutMainPanel = new JPanel(meshLayout);

		// Type de recherche
		final JLabel wizardTypeLabel = GUIFactory.createLabel2(
				Resource.getLabel("type_recherche_"),
				Resource.getLabel("type_recherche_tip")
				);
		wizardTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		meshLayoutMainPanel.add(wizardTypeLabel, new MeshLayout.MeshZone(0, 0, 8, 1));

		// The radio buttons read and write the type through this source, so a click changes the
		// situation itself; the label names the undo edit. Elements 0 and 1 of the result are
		// taken as the active and passive buttons.
		final UndoableRadioButton<EarthPressureType>[] radioButtons = UndoableRadioButton.createRadioButtons(
				new UndoableEnumComponent.EnumSource<EarthPressureType>() {
					@Override
					public EarthPressureType getValue() {
						return situation.getEarthPressureType();
					}

					@Override
					public void setValue(final EarthPressureType value) {
						situation.setEarthPressureType(value);
					}
				},
				EarthPressureType.class,
				Resource.getLabel("modification_type_assistant_poussee_butee")
				);

		activeEarthPressureRadioButton = radioButtons[0];
		passiveEarthPressureRadioButton = radioButtons[1];

		activeEarthPressureRadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		passiveEarthPressureRadioButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		// Organise la position des boutons radio
		final JPanel activeEarthPressureRadioButtonPanel = new JPanel(new BorderLayout());
		final JPanel passiveEarthPressureRadioButtonPanel = new JPanel(new BorderLayout());

		activeEarthPressureRadioButtonPanel.add(activeEarthPressureRadioButton, BorderLayout.WEST);
		passiveEarthPressureRadioButtonPanel.add(passiveEarthPressureRadioButton, BorderLayout.WEST);
		meshLayoutMainPanel.add(activeEarthPressureRadioButtonPanel, new MeshLayout.MeshZone(1, 1, 3, 1));
		meshLayoutMainPanel.add(passiveEarthPressureRadioButtonPanel, new MeshLayout.MeshZone(4, 1, 3, 1));


		// Boutons pour l'ajout, la suppression et le tri des intervalles
		final JPanel buttonPanel = new JPanel(null);

		// BoxLayout needs the target container in its constructor, so the layout can only be set
		// after the panel exists.
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		addButton = GUIFactory.createButton(
				null,
				Image.getIcon("add_icon.png"),
				"bouton_ajouter_tip"
				);

		deleteButton = GUIFactory.createButton(
				null,
				Image.getIcon("delete_trash_icon.png"),
				"bouton_supprimer_tip"
				);

		deleteAllButton = GUIFactory.createButton(
				null,
				Image.getIcon("delete_trashes_icon.png"),
				"bouton_supprimer_tout_tip"
				);

		sortYButton = GUIFactory.createButton(
				null,
				Image.getIcon("sort_x_icon.png"),
				"trier_abscisses_tip"
				);
		// The sort button starts enabled only when the check reports that the range point
		// ordinates are not already decreasing; setCurrentState and update() repeat the same test.
		sortYButton.setEnabled(
				!SituationEarthPressureRangePointOrdinatesNotDecreasingError.areEarthPressureRangePointOrdinatesDecreasing(situation));

		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(deleteAllButton);
		buttonPanel.add(sortYButton);

		final EarthPressureRangeTableModel rangeTableModel =
				new EarthPressureRangeTableModel(situation);

		rangeTable = new XTable(rangeTableModel);

		// Both Enter and Shift+Enter are bound; the action objects are built only for their effect
		// on the table and are not kept.
		new EditableCellFocusAction(rangeTable,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

		new EditableCellFocusAction(rangeTable,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));

		// Double cells are formatted column by column from the model and edited with
		// SmartCellEditor.
		rangeTable.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(rangeTableModel));
		rangeTable.setDefaultEditor(Double.class, new SmartCellEditor());

		rangeTableScrollPane = new JScrollPane(rangeTable);

		rangeTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		rangeTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// A small preferred viewport keeps the table compact, and filling the viewport height
		// makes the table cover the whole viewport even with few rows.
		rangeTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		rangeTable.setFillsViewportHeight(true);
		rangeTable.getTableHeader().setReorderingAllowed(false);
		rangeTable.getTableHeader().setResizingAllowed(false);

		// Hauteur globale des cellules
		rangeTable.setRowHeight(20);

		// Alignement de la première colonne au centre
		final DefaultTableCellRenderer rangeTableCellRenderer = new DefaultTableCellRenderer();

		rangeTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		rangeTable.getColumnModel().getColumn(0).setCellRenderer(rangeTableCellRenderer);

		// S'assure d'avoir une ligne sélectionnée
		rangeTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
				try {
					if(rangeTable.getSelectionModel().isSelectionEmpty()
							&& rangeTable.getModel().getRowCount() > 0) {
						rangeTable.changeSelection(0, 1, true, false);
					}
				}
				catch(final Exception e1) {
					// Pas de ligne sélectionnée
				}
			}

		});

		// Every edit made through the range table model refreshes the whole main frame.
		rangeTableModel.addTableModelListener(event ->
				MainFrame.getMainFrame().updateAll()
				);

		// The selected row index is used directly as an index into the situation's range point
		// list, so table rows must follow list order. An index out of range, when the selection
		// runs ahead of the model, is ignored.
		rangeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if(rangeTable.getSelectedRow() > -1) {
					setCurrentState(EarthPressurePropertyPanelState.LIST_SELECTED);

					try {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
								situation.getEarthPressureRangePoint(rangeTable.getSelectedRow()));
					}
					catch(final IndexOutOfBoundsException e1) {
						// Pas de sélection réelle
					}
				}
				else {
					// With no row selected the state becomes LIST_NOT_SELECTED even if the list is
					// now empty; the delete handlers set LIST_EMPTY afterwards where it applies.
					setCurrentState(EarthPressurePropertyPanelState.LIST_NOT_SELECTED);

					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				}
			}
		});

		final JPanel rangePanel = new JPanel(new BorderLayout());

		meshLayoutMainPanel.add(rangePanel, new MeshLayout.MeshZone(0, 2, 8, 7));
		rangePanel.add(rangeTableScrollPane, BorderLayout.CENTER);
		rangePanel.add(buttonPanel, BorderLayout.EAST);

		rangePanel.setBorder(BorderFactory.createTitledBorder(
				Resource.getLabel("definition_intervalle_recherche")
				));

		initColumnWidth(rangeTable);

		// The initial state depends only on whether any range points exist, since nothing is
		// selected yet.
		if(situation.getEarthPressureRangePointCount() > 0)
			setCurrentState(EarthPressurePropertyPanelState.LIST_NOT_SELECTED);
		else
			setCurrentState(EarthPressurePropertyPanelState.LIST_EMPTY);

		// Adds a new standard point at the index that the reversed ordinate order algorithm
		// computes from the current points. The sort button uses the reversed ordinate comparator
		// too, so both follow the same direction.
		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final EarthPressureRangePoint newEarthPressureRangePoint =
						new StandardEarthPressureRangePoint(situation);

				// doo() applies the edit, and its result is what the undo manager registers, so
				// undo reverses an action that has already happened.
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new EarthPressureRangePointAdditionEdit(newEarthPressureRangePoint,
								situation, IndexDeterminationAlgorithms.ORDINATE_ORDER_ALGORITHM.reverse()
								.determinateIndex(newEarthPressureRangePoint, situation.getEarthPressureRangePoints())
								)
						.doo());

				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newEarthPressureRangePoint);
				setCurrentState(EarthPressurePropertyPanelState.LIST_SELECTED);

				// Permet de positionner directement le curseur pour modifier la nouvelle cellule
				PropertyPanelUtils.moveToAndEditCell(rangeTable,
						situation.getEarthPressureRangePoints().indexOf2(newEarthPressureRangePoint), 1, true
						);

				MainFrame.getMainFrame().updateAll();
			}

		});

		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if(currentState != EarthPressurePropertyPanelState.LIST_SELECTED)
					return;

				// The row is read before the deletion, because removing the point changes the
				// table's selection.
				final int rowToDelete = rangeTable.getSelectedRow();

				if(rowToDelete > -1) {
					final EarthPressureRangePoint earthPressureRangePoint =
							situation.getEarthPressureRangePoint(rowToDelete);

					MainFrame.getMainFrame().getUndoManager().addEdit(
							new EarthPressureRangePointDeletionEdit(earthPressureRangePoint, situation).doo()
							);

					// If rows remain, row 0 is selected to keep the state LIST_SELECTED;
					// moveToNextRowAfterDelete below then moves the cursor relative to the deleted
					// row.
					if(rangeTable.getRowCount() > 0) {
						rangeTable.setRowSelectionInterval(0, 0);
						setCurrentState(EarthPressurePropertyPanelState.LIST_SELECTED);
					}
					else
						setCurrentState(EarthPressurePropertyPanelState.LIST_EMPTY);
				}

				// Permet de positionner directement le curseur sur la prochaine ligne
				PropertyPanelUtils.moveToNextRowAfterDelete(rangeTable, rowToDelete);
				MainFrame.getMainFrame().updateAll();
			}

		});

		deleteAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Deletion needs confirmation; updateAll still runs when the user answers No.
				final int res = JOptionPane.showConfirmDialog(
						MainFrame.getMainFrame(),
						Resource.getLabel("supprimer_tous"),
						Resource.getLabel("supprimer_tous_titre"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE
						);

				if(res == JOptionPane.YES_OPTION) {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new EarthPressureRangePointsDeletionEdit(situation).doo()
							);

					// After all points are removed, only the add button remains enabled.
					setCurrentState(EarthPressurePropertyPanelState.LIST_EMPTY);
				}

				MainFrame.getMainFrame().updateAll();
			}
		});

		sortYButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Sorts a SmartList built from the situation's points, then passes the sorted
				// order to an undoable reorder edit so the sort can be undone. Example: ordinates
				// 2, 5, 3 become 5, 3, 2. Collections.sort is stable, so points with equal
				// ordinates keep their relative order.
				final List2<EarthPressureRangePoint> earthPressureRangePoints =
						new SmartList<>(
								(Sequence) situation.getEarthPressureRangePoints()
								);

				Collections.sort(earthPressureRangePoints, Vertex.VERTEX_ORDINATE_COMPARATOR.reversed());

				MainFrame.getMainFrame().getUndoManager()
				.addEdit(new EarthPressureRangePointOrderModificationEdit(
						earthPressureRangePoints.toArray(
								new EarthPressureRangePoint[earthPressureRangePoints.size()]),
								situation
						).doo()
						);

				MainFrame.getMainFrame().updateAll();
			}

		});

		// The soil table model is a field because update() must refresh it from the situation.
		soilTableModel = new EarthPressureSoilTableModel(situation);
		soilTable = new DynamicXTable(soilTableModel);

		new EditableCellFocusAction(soilTable,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		
		new EditableCellFocusAction(soilTable,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK));
		
		soilTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(soilTableModel));
		soilTable.setDefaultEditor(Double.class, new SmartCellEditor());

		// As with the range table, any soil table model change refreshes the main frame.
		soilTableModel.addTableModelListener(event ->
				MainFrame.getMainFrame().updateAll()
				);


		soilTableScrollPane = new JScrollPane(soilTable);
		soilTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilTableScrollPane.setBorder(BorderFactory.createTitledBorder(
				Resource.getLabel("caracteristiques_couches_traversees")
				));


		soilTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		soilTable.setFillsViewportHeight(true);
		soilTable.getTableHeader().setReorderingAllowed(false);
		soilTable.getTableHeader().setResizingAllowed(false);

		// Hauteur globale des cellules
		soilTable.setRowHeight(20);

		// Alignement de la première colonne au centre
		final DefaultTableCellRenderer soilTableCellRenderer = new DefaultTableCellRenderer();

		soilTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		soilTable.getColumnModel().getColumn(0).setCellRenderer(soilTableCellRenderer);

		// S'assure d'avoir une ligne sélectionnée
		soilTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(final FocusEvent e) {
				try {
					if(soilTable.getSelectionModel().isSelectionEmpty()
							&& soilTable.getModel().getRowCount() > 0) {
						soilTable.changeSelection(0, 1, true, false);
					}
				}
				catch(final Exception e1) {
					// Pas de ligne sélectionnée
				}
			}

		});

		meshLayoutMainPanel.add(soilTableScrollPane, new MeshLayout.MeshZone(0, 9, 8, 7));

		initColumnWidth(rangeTable);

		// Paramètres avancés
		final JPanel advancedParametersPanel = new JPanel(new BorderLayout());
		final JButton advancedParametersButton = GUIFactory.createButton(
				Resource.getLabel("voir"),
				Image.getIcon("go_icon.png"),
				Resource.getLabel("voir"), new Dimension(110, getHeight())
				);

		advancedParametersButton.setHorizontalTextPosition(SwingConstants.LEFT);
		advancedParametersPanel.add(advancedParametersButton, BorderLayout.WEST);

		// Panneau des paramètres avancés
		final JPanel advancedParametersLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		advancedParametersLabelPanel.add(GUIFactory.createLabel("parametres_avances", "parametres_avances"));

		meshLayoutMainPanel.add(advancedParametersLabelPanel, new MeshLayout.MeshZone(0, 16, 4, 1));
		meshLayoutMainPanel.add(advancedParametersPanel, new MeshLayout.MeshZone(5, 16, 3, 1));

		// A line border in the panel's own background color adds one pixel of spacing that cannot
		// be seen.
		advancedParametersPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Replaces this panel in the main frame with the advanced parameters panel for the same
		// situation.
		advancedParametersButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				MainFrame.getMainFrame().setPropertyPanel(
						new UnconditionalPropertyPanelChangeAction(
								new EarthPressureAdvancedParametersPropertyPanel(situation)
								));
			}
		});
		advancedParametersButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		earthPressurePropertyPanel.add(meshLayoutMainPanel, BorderLayout.CENTER);
		// The titled gray border goes on this outer panel, while all content scrolls inside the
		// scroll pane added below.
		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_situation"))
				);

		final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(
				earthPressurePropertyPanel,
				20,
				30
				);

		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * The add button is always enabled. Delete needs a selected row, and delete-all needs at least
	 * one point. Sort also needs at least one point and is enabled only when the ordinates are not
	 * already decreasing. For example, with points present, none selected and ordinates 5, 2, the
	 * state is LIST_NOT_SELECTED, so delete is off, delete-all is on and sort is off.
	 */
	private void setCurrentState(final EarthPressurePropertyPanelState state) {
		currentState = state;

		switch(currentState) {
		case LIST_EMPTY:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(false);
			sortYButton.setEnabled(false);
			break;
		case LIST_NOT_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(true);
			sortYButton.setEnabled(
					!SituationEarthPressureRangePointOrdinatesNotDecreasingError.areEarthPressureRangePointOrdinatesDecreasing(situation));
			break;
		case LIST_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteAllButton.setEnabled(true);
			sortYButton.setEnabled(
					!SituationEarthPressureRangePointOrdinatesNotDecreasingError.areEarthPressureRangePointOrdinatesDecreasing(situation));
			break;
		}
	}


	/**
	 * sizeWidthToFit sets each column's width from its header renderer's preferred width. Header
	 * resizing is disabled, so the user cannot change these widths later.
	 */
	private void initColumnWidth(final XTable table) {
		TableColumn column = null;

		for(int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			column.sizeWidthToFit();
		}

	}

	/**
	 * Accepts a point but leaves the selection unchanged.
	 */
	public void setSelectedEarthPressureRangePoint(final EarthPressureRangePoint earthPressureRangePoint) {
		// Ne fait rien.
	}

	/**
	 * The panel never reports its content as incorrect.
	 */
	@Override
	public boolean isCorrect() {
		return true;
	}

	/**
	 * Brings the views back in line with the situation after changes made outside this panel. The
	 * sort button is rechecked here because a reorder can happen without passing through
	 * setCurrentState.
	 */
	@Override
	public void update() {
		// Only the active button is refreshed from the source.
		activeEarthPressureRadioButton.updateValueFromSource();

		rangeTableScrollPane.revalidate();
		rangeTableScrollPane.repaint();

		// The soil model is refreshed explicitly; the range table is only revalidated and
		// repainted.
		soilTableModel.update();

		soilTableScrollPane.revalidate();
		soilTableScrollPane.repaint();

		meshLayoutMainPanel.revalidate();
		meshLayoutMainPanel.repaint();

		sortYButton.setEnabled(
				!SituationEarthPressureRangePointOrdinatesNotDecreasingError.areEarthPressureRangePointOrdinatesDecreasing(situation));
	}


}
