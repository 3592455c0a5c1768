/*
 * Shows and edits the load combinations of the current Situation, which is fetched from
 * situationProvider on every use and may be null. The top rows hold a combination-source combo
 * box, a checkbox, a calculate button and an edit button. The edit button flips the centre card
 * panel between a read-only grid of combination formulas and a tabbed editor of three coefficient
 * tables. update() is the refresh entry point: it rebuilds the grid through updateMainTable and
 * constructCombinationPanelImpl, then re-syncs the controls and shows or hides the buttons by
 * combination source and by shown card. The grid builder is static and lays out one GridBag row
 * per combination, with column positions computed from the counts of kept permanent and variable
 * actions.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartConstraints;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.task.EndMode;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CombinationCharacter;
import evrilio.talren.business.CombinationSource;
import evrilio.talren.business.CombinationType;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.PsiType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallCombinationActionTerm;
import evrilio.talren.business.SafetyFactorSetCombination;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.gui.VerticalLabel;
import evrilio.talren.gui.tablemodel.ExternalActionCoefficientTableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.LocalActionCoefficientTableModel;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Holds no Situation of its own; every read and write goes through situationProvider, so the panel
 * follows whatever situation the provider returns at the moment of each call.
 */
public class CombinationPanel extends JPanel {
	
	/**
	 * Bound to the situation's wall combination source; editButtonAction disables it while the
	 * coefficient editor card is shown and re-enables it on return to the grid.
	 */
	private final UndoableComboBox<CombinationSource> combinationSourceComboBox;
	/**
	 * Bound to the situation's combination-102 flag; update() enables it only for the
	 * FROM_STANDARD source and only while the grid card, not the editor, is shown.
	 */
	private final UndoableCheckBox combination102RequestedCheckBox;	
	/**
	 * GridBagLayout container whose children are all removed and re-added by
	 * constructCombinationPanelImpl on each updateMainTable call; it is wrapped by
	 * mainTablePanelScrollPane.
	 */
	private final JPanel mainTablePanel;
	private final JScrollPane mainTablePanelScrollPane;
	private final JButton calculateButton;
	/**
	 * Its caption doubles as the edit-mode flag: editButtonAction and update() compare getText()
	 * with the two caption constants instead of keeping a separate boolean.
	 */
	private final JButton editButton;
	private final JPanel cardPanel;
	/**
	 * A SmartCardLayout rather than a plain CardLayout, because update() asks it for the name of
	 * the last shown card.
	 */
	private final SmartCardLayout cardPanelLayout;
	private final Supplier<Situation> situationProvider;
	private final XTable localActionCoefficientTable, externalPermanentActionCoefficientTable, externalVariableActionCoefficientTable;
	/**
	 * Kept as fields so update() can revalidate and repaint each table after the underlying
	 * situation changes.
	 */
	private final JScrollPane localActionCoefficientTableScrollPane, externalPermanentActionCoefficientTableScrollPane, externalVariableActionCoefficientTableScrollPane;
	/**
	 * Card names registered in cardPanel; the same strings are passed to show() and compared with
	 * getLastShownCard().
	 */
	private static final String	MAIN_TABLE = "mainTable",
								EDIT_COEFFICIENTS = "editCoefficients";
	/**
	 * Compared with editButton's text through equals, so the two resource labels must differ; if
	 * they were equal, editButtonAction would always take the first branch and the grid card could
	 * never be shown again.
	 */
	private static final String MODIFY_COEFFICIENTS_BUTTON_TEXT = Resource.getLabel("modifier_coefficients"),
								VALIDATE_COEFFICIENTS_BUTTON_TEXT = Resource.getLabel("valider");
	
	/**
	 * Background colours passed to CombinationTermLabel by term: YELLOW for gamma_w_m and
	 * variable-action factors, GREEN for gamma_w_s, GRAY for gamma_w_sa, ORANGE for gamma_p, SKIN
	 * for gamma_b, BLUE for gamma_p_w, SKY_BLUE for gamma_p_wa, MEDIUM_BLUE for gamma_p_w_base and
	 * permanent-action factors, PURPLE for psi.
	 */
	public static final Color	YELLOW = new Color(0xFF, 0xF2, 0xCC),
								GREEN = new Color(0xC6, 0xE0, 0xB4),
								GRAY = new Color(0xED, 0xED, 0xED),
								ORANGE = new Color(0xF4, 0xB0, 0x84),
								SKIN = new Color(0xFC, 0xE4, 0xD6),
								BLUE = new Color(0x9B, 0xC2, 0xE6),
								SKY_BLUE = new Color(0xDD, 0xEB, 0xF7),
								MEDIUM_BLUE = new Color(0xC0, 0xCD, 0xEA),
								PURPLE = new Color(0xD6, 0xBB, 0xEB);
	
	/**
	 * Builds every child component once; later refreshes only rebuild the grid's contents and
	 * change enabled and visible states. situationProvider itself must be non-null, but it may
	 * return null, which yields an empty grid and hidden buttons after update().
	 */
	public CombinationPanel(Supplier<Situation> situationProvider) {
		super(new BorderLayout());
		this.situationProvider = situationProvider;
		// Two stacked rows of equal height: firstLine carries the source selector and calculate
		// button on the left and the edit button on the right, and subPanel carries the 102
		// checkbox.
		JPanel secondField = new JPanel(new GridLayout(2,1));
		add(secondField, BorderLayout.NORTH);
		JPanel firstLine = new JPanel(new BorderLayout());
		secondField.add(firstLine);
		JPanel combinationSourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		firstLine.add(combinationSourcePanel, BorderLayout.WEST);
		JLabel combinationSourceLabel = GUIFactory.createLabel2(Resource.getLabel("source_combinaisons"), Resource.getLabel("source_combinaisons_tip"));
		combinationSourcePanel.add(combinationSourceLabel);
		// getValue falls back to FROM_STANDARD when there is no situation so the combo still has a
		// value to show; setValue dereferences the provider's result directly, so it expects a
		// situation to be present whenever the user changes the selection.
		combinationSourceComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<CombinationSource> () {

			@Override
			public CombinationSource getValue() {
				Situation situation = situationProvider.get();
				return (situation == null)?CombinationSource.FROM_STANDARD:situation.getWallCombinationSource();
			}

			@Override
			public void setValue(CombinationSource value) {
				situationProvider.get().setWallCombinationSource(value);
			}
			
		}, CombinationSource.values(), Resource.getLabel("modification_source_combinaisons"));
		JPanel combinationSourceComboBoxPanel = new JPanel(new BorderLayout());
		// The fixed preferred size keeps the combo 470 pixels wide whatever label is selected; the
		// line border painted in the panel's own background colour acts as a one-pixel margin
		// around it.
		combinationSourceComboBoxPanel.setPreferredSize(new Dimension(470, 28));
		combinationSourceComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		combinationSourceComboBoxPanel.add(combinationSourceComboBox, BorderLayout.CENTER);
		combinationSourcePanel.add(combinationSourceComboBoxPanel);
		JPanel subPanel = new JPanel(new BorderLayout());
		secondField.add(subPanel);
		
		// Same pattern as the combo: getValue reports false without a situation, and setValue
		// writes straight to the provider's situation.
		combination102RequestedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {

			@Override
			public boolean getValue() {
				Situation situation = situationProvider.get();
				return (situation == null)?false:situation.isWallCombination102Requested();
			}

			@Override
			public void setValue(boolean value) {
				situationProvider.get().setWallCombination102Requested(value);
			}
			
		}, Resource.getLabel("considerer_combinaison_102"), Resource.getLabel("modification_considerer_combinaison_102"));
		combination102RequestedCheckBox.setToolTipText(Resource.getLabel("considerer_combinaison_102"));
		subPanel.add(combination102RequestedCheckBox, BorderLayout.WEST);
		
		// The centre card panel holds the grid card (MAIN_TABLE) and, added at the end of the
		// constructor, the coefficient editor card (EDIT_COEFFICIENTS).
		cardPanelLayout = new SmartCardLayout();
		cardPanel = new JPanel(cardPanelLayout);
		add(cardPanel, BorderLayout.CENTER);
		JPanel labelBox = new JPanel(new BorderLayout());
		cardPanel.add(labelBox, MAIN_TABLE);
		mainTablePanel = new JPanel(new GridBagLayout());
		// The grid is filled before it is wrapped in its scroll pane; update() cannot be called at
		// this point because editButton, calculateButton and the table scroll panes are still null
		// and it dereferences them.
		updateMainTable();
		mainTablePanelScrollPane = GUIFactory.createWheelFastScrollPane(mainTablePanel, 20, 30);
		// Slim 15-pixel scroll bars, matching those set on the three table scroll panes below.
		mainTablePanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
	    mainTablePanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		labelBox.add(mainTablePanelScrollPane, BorderLayout.CENTER);
		
		JPanel center = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		firstLine.add(center, BorderLayout.EAST);
	
		calculateButton = new JButton(Resource.getLabel("calculer"));
		calculateButton.setFont(calculateButton.getFont().deriveFont(Font.BOLD));
		// Runs a KernelTask for the current situation inside a TaskDialog created with
		// EndMode.CLOSE_IF_NOT_IN_ERROR, then flags the situation as modified and calls update()
		// to rebuild the grid from the situation's current combinations. Without a situation the
		// click does nothing.
		calculateButton.addActionListener((_event)->{
			Situation situation = situationProvider.get();
			if (situation != null) {
				new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new KernelTask(situation));
				situation.setAsModified(null, null);
				update();
			}
		});
		// Placed in the left-hand panel beside the source combo, not in the right-hand panel that
		// holds the edit button.
		combinationSourcePanel.add(calculateButton);
		
		editButton = new JButton(MODIFY_COEFFICIENTS_BUTTON_TEXT);
		// The listener only delegates; the toggle logic lives in editButtonAction.
		editButton.addActionListener((_event)->{editButtonAction();});
		center.add(editButton);
		
	    // The model reads and writes through the same provider, so the table always edits
	    // whichever situation is current.
	    LocalActionCoefficientTableModel localActionCoefficientTableModel = new LocalActionCoefficientTableModel(situationProvider);
	    localActionCoefficientTable = new XTable(localActionCoefficientTableModel);
	    // ENTER and shift ENTER each get an EditableCellFocusAction for this table; the same pair
	    // is set up for the two external tables below.
	    new EditableCellFocusAction(localActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
	    new EditableCellFocusAction(localActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
	    // Double cells use a renderer built from the model itself, String cells are left-aligned
	    // and Integer cells centred; Double cells are edited with SmartCellEditor.
	    localActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(localActionCoefficientTableModel));
	    localActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
	    localActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
	    localActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
	    // A small preferred viewport of 50x70 lets the surrounding BorderLayout decide the real
	    // size, and setFillsViewportHeight makes the table cover the whole viewport even when it
	    // has few rows.
	    localActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		localActionCoefficientTable.setFillsViewportHeight(true);
		// Columns keep their model order in the view, while their widths stay adjustable by the
		// user.
		localActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		localActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		localActionCoefficientTable.setRowHeight(20);
		// On gaining focus with nothing selected and at least one row, selects the cell at row 0,
		// column 1; with toggle true and extend false on an empty selection, changeSelection
		// selects that single cell. Any exception from these calls is swallowed, leaving the table
		// focused but unselected.
		localActionCoefficientTable.addFocusListener(new FocusAdapter() {

	        @Override
	        public void focusGained(FocusEvent e) {
	            try {
	                if (localActionCoefficientTable.getSelectionModel().isSelectionEmpty() && (localActionCoefficientTable.getModel().getRowCount() > 0)) {
	                	localActionCoefficientTable.changeSelection(0, 1, true, false);
	                }
	            } catch (Exception _exc) {
	            }
	        }

	    });
	    // Initial widths come from the header texts; see initColumnWidth.
	    initColumnWidth(localActionCoefficientTable);
	    localActionCoefficientTableScrollPane = new JScrollPane(localActionCoefficientTable);
	    localActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
	    localActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The reset writes go through the model's setValueAt, the same path a cell edit takes.
		JButton localActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
		localActionCoefficientResetButton.addActionListener((_event)->{
			// Writes fixed defaults by row index: column 2 gets 1.35, 1.35, 1.35, 1.20, 1.00,
			// 1.35, 1.00, 1.20 for rows 0 to 7, and column 3 gets 1.00 on every one of those rows.
			// Because the rows are addressed by fixed index, the table is expected to have at
			// least eight rows.
			localActionCoefficientTableModel.setValueAt(1.35, 0, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 0, 3);
			localActionCoefficientTableModel.setValueAt(1.35, 1, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 1, 3);
			localActionCoefficientTableModel.setValueAt(1.35, 2, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 2, 3);
			localActionCoefficientTableModel.setValueAt(1.20, 3, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 3, 3);
			localActionCoefficientTableModel.setValueAt(1.00, 4, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 4, 3);
			localActionCoefficientTableModel.setValueAt(1.35, 5, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 5, 3);
			localActionCoefficientTableModel.setValueAt(1.00, 6, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 6, 3);
			localActionCoefficientTableModel.setValueAt(1.20, 7, 2);
			localActionCoefficientTableModel.setValueAt(1.00, 7, 3);
		});
		// The null layout is replaced right away because BoxLayout needs the panel it lays out as
		// a constructor argument, so it cannot be created before the panel.
		JPanel localActionCoefficientButtonPanel = new JPanel(null);
		localActionCoefficientButtonPanel.setLayout(new BoxLayout(localActionCoefficientButtonPanel, BoxLayout.X_AXIS));
		JLabel label = new JLabel(Resource.getLabel("charges_nature_permanente"));
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		localActionCoefficientButtonPanel.add(label);
		// Horizontal glue pushes the reset button to the right edge, leaving the bold heading on
		// the left.
		localActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
		localActionCoefficientButtonPanel.add(localActionCoefficientResetButton);
		JPanel localActionCoefficientPanel = new JPanel(new BorderLayout());
		localActionCoefficientPanel.add(localActionCoefficientButtonPanel, BorderLayout.NORTH);
		localActionCoefficientPanel.add(localActionCoefficientTableScrollPane, BorderLayout.CENTER);
		
		// The same model class serves both external tables; this one keeps only actions whose
		// nature is PERMANENT and passes false as the third argument, while the variable table
		// passes true.
		ExternalActionCoefficientTableModel externalPermanentActionCoefficientTableModel = new ExternalActionCoefficientTableModel(situationProvider, action->action.getActionNature()==ActionNature.PERMANENT, false);
		externalPermanentActionCoefficientTable = new XTable(externalPermanentActionCoefficientTableModel);
		new EditableCellFocusAction(externalPermanentActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(externalPermanentActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
		externalPermanentActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalPermanentActionCoefficientTableModel));
		externalPermanentActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
		externalPermanentActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
		externalPermanentActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
		externalPermanentActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		externalPermanentActionCoefficientTable.setFillsViewportHeight(true);
		externalPermanentActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		externalPermanentActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		externalPermanentActionCoefficientTable.setRowHeight(20);
		// Same first-focus selection behaviour as the local table.
		externalPermanentActionCoefficientTable.addFocusListener(new FocusAdapter() {

	        @Override
	        public void focusGained(FocusEvent e) {
	            try {
	                if (externalPermanentActionCoefficientTable.getSelectionModel().isSelectionEmpty() && (externalPermanentActionCoefficientTable.getModel().getRowCount() > 0)) {
	                	externalPermanentActionCoefficientTable.changeSelection(0, 1, true, false);
	                }
	            } catch (Exception _exc) {
	            }
	        }

	    });
	    initColumnWidth(externalPermanentActionCoefficientTable);
	    externalPermanentActionCoefficientTableScrollPane = new JScrollPane(externalPermanentActionCoefficientTable);
		externalPermanentActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
	    externalPermanentActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
	    JButton externalPermanentActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
	    externalPermanentActionCoefficientResetButton.addActionListener((_event)->{
			// Resets every row, whatever the row count: column 2 to 1.35 and column 3 to 1.00.
			// With no permanent external actions the loop writes nothing.
			for (int ii = 0; ii < externalPermanentActionCoefficientTableModel.getRowCount(); ii++) {
				externalPermanentActionCoefficientTableModel.setValueAt(1.35, ii, 2);
				externalPermanentActionCoefficientTableModel.setValueAt(1.00, ii, 3);
			}
		});
	    JPanel externalPermanentActionCoefficientButtonPanel = new JPanel(null);
	    externalPermanentActionCoefficientButtonPanel.setLayout(new BoxLayout(externalPermanentActionCoefficientButtonPanel, BoxLayout.X_AXIS));
	    // Reuses the label variable; this heading uses the same resource key as the local table's
	    // heading.
	    label = new JLabel(Resource.getLabel("charges_nature_permanente"));
	    label.setFont(label.getFont().deriveFont(Font.BOLD));
		externalPermanentActionCoefficientButtonPanel.add(label);
	    externalPermanentActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
	    externalPermanentActionCoefficientButtonPanel.add(externalPermanentActionCoefficientResetButton);
	    JPanel externalPermanentActionCoefficientPanel = new JPanel(new BorderLayout());
	    externalPermanentActionCoefficientPanel.add(externalPermanentActionCoefficientButtonPanel, BorderLayout.NORTH);
	    externalPermanentActionCoefficientPanel.add(externalPermanentActionCoefficientTableScrollPane, BorderLayout.CENTER);
	    
	    // Keeps only actions whose nature is VARIABLE.
	    ExternalActionCoefficientTableModel externalVariableActionCoefficientTableModel = new ExternalActionCoefficientTableModel(situationProvider, action->action.getActionNature()==ActionNature.VARIABLE, true);
		externalVariableActionCoefficientTable = new XTable(externalVariableActionCoefficientTableModel);
		new EditableCellFocusAction(externalVariableActionCoefficientTable, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(externalVariableActionCoefficientTable, KeyStroke.getKeyStroke("shift ENTER"));
		externalVariableActionCoefficientTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalVariableActionCoefficientTableModel));
		externalVariableActionCoefficientTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.LEFT));
		externalVariableActionCoefficientTable.setDefaultRenderer(Integer.class, new FoxtaRenderer(SwingConstants.CENTER));
		externalVariableActionCoefficientTable.setDefaultEditor(Double.class, new SmartCellEditor());
		externalVariableActionCoefficientTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		externalVariableActionCoefficientTable.setFillsViewportHeight(true);
		externalVariableActionCoefficientTable.getTableHeader().setReorderingAllowed(false);
		externalVariableActionCoefficientTable.getTableHeader().setResizingAllowed(true);
		externalVariableActionCoefficientTable.setRowHeight(20);
		externalVariableActionCoefficientTable.addFocusListener(new FocusAdapter() {

	        @Override
	        public void focusGained(FocusEvent e) {
	            try {
	                if (externalVariableActionCoefficientTable.getSelectionModel().isSelectionEmpty() && (externalVariableActionCoefficientTable.getModel().getRowCount() > 0)) {
	                	externalVariableActionCoefficientTable.changeSelection(0, 1, true, false);
	                }
	            } catch (Exception _exc) {
	            }
	        }

	    });
	    initColumnWidth(externalVariableActionCoefficientTable);
	    externalVariableActionCoefficientTableScrollPane = new JScrollPane(externalVariableActionCoefficientTable);
	    externalVariableActionCoefficientTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
	    externalVariableActionCoefficientTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
	    JButton externalVariableActionCoefficientResetButton = new JButton(Resource.getLabel("valeur_defaut"));
	    // Every variable row gets 1.50 in column 2 and 0.00 in column 3.
	    externalVariableActionCoefficientResetButton.addActionListener((_event)->{
			for (int ii = 0; ii < externalVariableActionCoefficientTableModel.getRowCount(); ii++) {
				externalVariableActionCoefficientTableModel.setValueAt(1.50, ii, 2);
				externalVariableActionCoefficientTableModel.setValueAt(0.00, ii, 3);
			}
		});
	    JPanel externalVariableActionCoefficientButtonPanel = new JPanel(null);
	    externalVariableActionCoefficientButtonPanel.setLayout(new BoxLayout(externalVariableActionCoefficientButtonPanel, BoxLayout.X_AXIS));
	    label = new JLabel(Resource.getLabel("charges_nature_variable"));
	    label.setFont(label.getFont().deriveFont(Font.BOLD));
		externalVariableActionCoefficientButtonPanel.add(label);
	    externalVariableActionCoefficientButtonPanel.add(Box.createHorizontalGlue());
	    externalVariableActionCoefficientButtonPanel.add(externalVariableActionCoefficientResetButton);
	    JPanel externalVariableActionCoefficientPanel = new JPanel(new BorderLayout());
	    externalVariableActionCoefficientPanel.add(externalVariableActionCoefficientButtonPanel, BorderLayout.NORTH);
	    externalVariableActionCoefficientPanel.add(externalVariableActionCoefficientTableScrollPane, BorderLayout.CENTER);
	    
	    // Stacks the permanent and variable editors vertically, each given an equal share of the
	    // height with a 20-pixel gap between them.
	    JPanel externalActionCoefficientPanel = new JPanel(new GridLayout(2, 1, 0, 20));
	    externalActionCoefficientPanel.add(externalPermanentActionCoefficientPanel);
	    externalActionCoefficientPanel.add(externalVariableActionCoefficientPanel);
		
	    // First tab edits the local coefficients, second the external permanent and variable ones;
	    // the first tab is selected initially.
	    GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();
	    tabbedPane.addTab(Resource.getLabel("sol_eau_mur"), localActionCoefficientPanel);
	    tabbedPane.addTab(Resource.getLabel("actions_exterieures"), externalActionCoefficientPanel);
	    tabbedPane.setSelectedIndex(0);
	    
	    cardPanel.add(tabbedPane, EDIT_COEFFICIENTS);
		
		// Starts on the grid card; update() later compares getLastShownCard() with MAIN_TABLE to
		// decide whether the calculate button is visible.
		cardPanelLayout.show(cardPanel, MAIN_TABLE);
				
	}
	
	/**
	 * Toggles between the grid and the coefficient editor, using the button caption as the current
	 * mode. Entering edit mode shows the editor card, switches the caption to the validate text
	 * and disables the source combo; leaving reverses all three. The trailing update() then
	 * rebuilds the grid from the situation and recomputes button visibility and checkbox state.
	 * Does nothing when there is no situation.
	 */
	private void editButtonAction() {
		Situation situation = situationProvider.get();
		if (situation != null) {
			if (editButton.getText().equals(MODIFY_COEFFICIENTS_BUTTON_TEXT)) {
				cardPanelLayout.show(cardPanel, EDIT_COEFFICIENTS);
				editButton.setText(VALIDATE_COEFFICIENTS_BUTTON_TEXT);
				combinationSourceComboBox.setEnabled(false);
			} else {
				cardPanelLayout.show(cardPanel, MAIN_TABLE);
				editButton.setText(MODIFY_COEFFICIENTS_BUTTON_TEXT);
				combinationSourceComboBox.setEnabled(true);
			}
			// The card switch and caption change alter the preferred sizes, so the card panel is
			// laid out and painted again.
			cardPanel.revalidate();
			cardPanel.repaint();
			update();
		}
	}
	
	/**
	 * Public refresh hook: rebuilds the grid first, then pulls the combo and checkbox values from
	 * the situation and recomputes enabled and visible states. Both buttons are visible only for
	 * FROM_STANDARD, and the calculate button is further hidden while the editor card is up. Every
	 * scroll pane is revalidated and repainted because the grid's children were replaced and the
	 * table contents may have changed.
	 */
	public void update() {
		updateMainTable();
		Situation situation = situationProvider.get();
		// These reads go through the ObjectSource and BooleanSource defined in the constructor,
		// whose getValue methods handle a null situation.
		combinationSourceComboBox.updateValueFromSource();
		combination102RequestedCheckBox.updateValueFromSource();
		// Edit mode is read from the button caption; the checkbox stays disabled while
		// coefficients are being edited, whatever the source.
		if (editButton.getText().equals(VALIDATE_COEFFICIENTS_BUTTON_TEXT)) {
			combination102RequestedCheckBox.setEnabled(false);
		} else {
			combination102RequestedCheckBox.setEnabled((situation != null) && (situation.getWallCombinationSource()==CombinationSource.FROM_STANDARD));
		}
		// Example: source FROM_STANDARD with the editor card showing gives a hidden calculate
		// button and a visible edit button, so the user can still return to the grid; any other
		// source hides both.
		calculateButton.setVisible((situation != null) && (situation.getWallCombinationSource()==CombinationSource.FROM_STANDARD) && cardPanelLayout.getLastShownCard().equals(MAIN_TABLE));
		editButton.setVisible((situation != null) && (situation.getWallCombinationSource()==CombinationSource.FROM_STANDARD));
		localActionCoefficientTableScrollPane.revalidate();
		localActionCoefficientTableScrollPane.repaint();
		externalPermanentActionCoefficientTableScrollPane.revalidate();
		externalPermanentActionCoefficientTableScrollPane.repaint();
		externalVariableActionCoefficientTableScrollPane.revalidate();
		externalVariableActionCoefficientTableScrollPane.repaint();
		mainTablePanelScrollPane.revalidate();
		mainTablePanelScrollPane.repaint();
	}
	
	/**
	 * Sizes each column to its header cell through TableColumn.sizeWidthToFit; cell contents are
	 * not measured. It runs once for each of the three tables, right after their renderers and
	 * editors are set.
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
	    for (int ii = 0; ii < table.getColumnCount(); ii++) {
	        column = table.getColumnModel().getColumn(ii);
	        column.sizeWidthToFit();
	    }
	}
	
	/**
	 * Chooses the actions, loads, load-enabled test and combinations according to the combination
	 * source, then hands them to the shared builder. The last argument is true when the
	 * calculation type is INTERNAL_CALCULATION, which makes the builder drop several term columns.
	 */
	private void updateMainTable() {
		Situation situation = situationProvider.get();
		if (situation == null) {
			// Empty lists make constructCombinationPanelImpl clear the panel and return at its
			// empty-combination check.
			constructCombinationPanel(mainTablePanel, new SmartList<WallAction>(0), new SmartList<CompiledLoad>(0), load->false, new SmartList<ReadOnlyWallCombination>(0), false);
		} else if (situation.getWallCombinationSource()==CombinationSource.FROM_STANDARD) {
			// FROM_STANDARD shows the situation's own wall combinations; a load counts as enabled
			// when the situation's stage says so.
			constructCombinationPanel(
				mainTablePanel,
				situation.getWallActions(),
				situation.getStage().getProject().getCompiledLoads(),
				load->situation.getStage().isLoadEnabled(load),
				situation.getWallCombinations(),
				situation.getWallStabilityCalculationType()==WallStabilityCalculationType.INTERNAL_CALCULATION
			);
		} else if (situation.getWallCombinationSource()==CombinationSource.BASED_ON_SAFETY_FACTOR_SET) {
			// Shows a single combination derived from the situation when a safety factor set is
			// chosen, or an empty grid when none is.
			constructCombinationPanel(
				mainTablePanel,
				situation.getWallActions(),
				situation.getStage().getProject().getCompiledLoads(),
				load->situation.getStage().isLoadEnabled(load),
				(situation.getSafetyFactorSet() == null)?new SmartList<ReadOnlyWallCombination>(0):new SmartList<ReadOnlyWallCombination>().add2(new SafetyFactorSetCombination(situation)),
				situation.getWallStabilityCalculationType()==WallStabilityCalculationType.INTERNAL_CALCULATION
			);
		} else {
			// Any other source just empties the grid; update() revalidates the enclosing scroll
			// pane afterwards.
			mainTablePanel.removeAll();
		}
	}
	
	/**
	 * Public static entry to the grid builder that forwards its arguments unchanged, so it can
	 * fill any panel without a CombinationPanel instance. combinationPanel must use GridBagLayout,
	 * since every child is added with GridBagConstraints, and its previous children are removed.
	 */
	public static void constructCombinationPanel(
		JPanel combinationPanel,
		Sequence<WallAction> actions,
		Sequence<CompiledLoad> loads,
		Predicate<LoadSignature> loadEnabledPredicate,
		Sequence<? extends ReadOnlyWallCombination> combinations,
		boolean onlyInternalStability
	) {
		constructCombinationPanelImpl(
			combinationPanel,
			actions,
			loads,
			loadEnabledPredicate,
			combinations,
			onlyInternalStability
		);
	}
	
	/**
	 * Lays out the grid in three bands: row 0 holds group headings and braces over the action
	 * columns, row 1 holds per-column headings, and row 2+i holds combination i. Columns 0 to 3
	 * carry limit state, combination type, character and identifier; columns 4 to 32 carry the
	 * fixed terms as factor, symbol and plus cells; from column 33 each kept permanent action
	 * takes three columns and each kept variable action four. Components for terms hidden by
	 * onlyInternalStability are created but not added, so their columns stay empty instead of
	 * shifting the others.
	 */
	private static void constructCombinationPanelImpl(
		JPanel combinationPanel,
		Sequence<WallAction> actions,
		Sequence<CompiledLoad> loads,
		Predicate<LoadSignature> loadEnabledPredicate,
		Sequence<? extends ReadOnlyWallCombination> combinations,
		boolean onlyInternalStability
	) {
		// Always clears first, so an empty combination list leaves a blank panel rather than the
		// previous grid.
		combinationPanel.removeAll();
		if (combinations.isEmpty()) return;
		JLabel label = new JLabel(Resource.getLabel("comb_"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		// Spans columns 0 and 1, above the limit-state and combination-type columns.
		GridBagConstraints combConstraints = new SmartConstraints(0, 0, 2, 1);
		combConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, combConstraints);
		// Header of the character column, cleared below when no combination has a character
		JLabel characterLabel = new JLabel(Resource.getLabel("type"));
		characterLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		GridBagConstraints typeConstraints = new SmartConstraints(2, 0, 1, 1);
		typeConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(characterLabel, typeConstraints);
		label = new JLabel(Resource.getLabel("id_"));
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
		GridBagConstraints idConstraints = new SmartConstraints(3, 0, 1, 1);
		idConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, idConstraints);
		// Keeps an action only if the load it points at is enabled and the action itself is
		// enabled, then sorts the result by identifier. The action's load is first matched by
		// signature against ungrouped compiled loads; failing that, against the groups of grouped
		// loads; if neither matches, the action is dropped. Example: an action whose load
		// signature equals a group's signature is kept when the predicate accepts that group's
		// signature.
		Sequence<WallAction> filteredActions = new SmartList<WallAction>(actions
			.stream()
			.filter(action->{
				CompiledLoad load = loads
					.stream()
					.filter(aLoad->aLoad.getSignature().equals(action.getLoad()))
					.filter(aLoad->aLoad.getGroup()==null)
					.findAny()
					.orElse(null);
				if (load != null) {
					return loadEnabledPredicate.test(load.getSignature());
				} else {
					ReadOnlyLoadGroup group = loads
						.stream()
						.filter(aLoad->aLoad.getGroup()!=null)
						.map(CompiledLoad::getGroup)
						.filter(aGroup->aGroup.getSignature().equals(action.getLoad()))
						.findAny()
						.orElse(null);
					if (group != null) {
						return loadEnabledPredicate.test(group.getSignature());
					} else {
						return false;
					}
				}
			})
			.filter(ReadOnlyWallAction::isEnabled)
			.sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
			.toArray(WallAction[]::new));
		// Each kept permanent action needs three columns (plus, factor, symbol) after column 32,
		// so this count fixes where the variable columns start.
		int effectivePermanentActionCount = (int)filteredActions
			.stream()
			.filter(action->action.getActionNature()==ActionNature.PERMANENT)
			.count();
		label = new HorizontalBraceLabel(Resource.getLabel("charges_permanentes"));
		// The permanent heading starts at column 4 and spans the 29 fixed columns 4 to 32 plus
		// three per action. Example: with two permanent actions it spans 35 columns, 4 to 38,
		// ending on the second action's symbol column 35+3*1.
		GridBagConstraints permanentsActionsConstraints = new SmartConstraints(4, 0, 29+3*effectivePermanentActionCount, 1);
		permanentsActionsConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, permanentsActionsConstraints);
		// A variable action counts only if at least one combination gives it a non-zero factor;
		// the same filter builds filteredVariableActions below, so the heading width and the
		// action columns stay in step.
		int effectiveVariableActionCount = (int)filteredActions
			.stream()
			.filter(action->action.getActionNature()==ActionNature.VARIABLE)
			.filter(action->combinations
				.stream()
				.map(wc->wc.getWallCombinationActionTermForWallAction(action))
				.anyMatch(at->at.getGamma() != 0.0)
			)
			.count();
		// Example: with two permanent actions and one variable action, the variable heading starts
		// at 33+3*2=39 and spans 4 columns, 39 to 42; with no counted variable action the heading
		// is omitted.
		if (effectiveVariableActionCount>0) {
			label = new HorizontalBraceLabel(Resource.getLabel("charges_variables"));
			GridBagConstraints variablesActionsConstraints = new SmartConstraints(33+3*effectivePermanentActionCount, 0, 4*effectiveVariableActionCount, 1);
			variablesActionsConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, variablesActionsConstraints);
		}
		// Row 1 headings: a factor heading above each factor column and a vertical label above
		// each symbol column, both aligned to the bottom so they sit just above row 2.
		label = new JLabel(Resource.getLabel("gamma_w_m"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaWmConstraints = new SmartConstraints(4, 1, 1, 1);
		gammaWmConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, gammaWmConstraints);
		label = new VerticalLabel(Resource.getLabel("poids_mur2"));
		GridBagConstraints poidsMurConstraints = new SmartConstraints(5, 1, 1, 1);
		poidsMurConstraints.fill = GridBagConstraints.HORIZONTAL;
		poidsMurConstraints.anchor = GridBagConstraints.SOUTH;
		combinationPanel.add(label, poidsMurConstraints);
		label = new JLabel(Resource.getLabel("gamma_w_s"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaWsConstraints = new SmartConstraints(7, 1, 1, 1);
		gammaWsConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, gammaWsConstraints);
		label = new VerticalLabel(Resource.getLabel("poids_sol_amont"));
		GridBagConstraints poidsSolAmontConstraints = new SmartConstraints(8, 1, 1, 1);
		poidsSolAmontConstraints.fill = GridBagConstraints.HORIZONTAL;
		poidsSolAmontConstraints.anchor = GridBagConstraints.SOUTH;
		combinationPanel.add(label, poidsSolAmontConstraints);
		label = new JLabel(Resource.getLabel("gamma_w_sa"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaWsaConstraints = new SmartConstraints(10, 1, 1, 1);
		gammaWsaConstraints.fill = GridBagConstraints.BOTH;
		// When only internal stability is computed, columns 10-11, 16-17, 19-20, 25-26 and 31-32
		// get neither headings here nor cells in the per-combination loop.
		if (!onlyInternalStability) {
			combinationPanel.add(label, gammaWsaConstraints);
		}
		label = new VerticalLabel(Resource.getLabel("poids_sol_aval"));
		GridBagConstraints poidsSolAvalConstraints = new SmartConstraints(11, 1, 1, 1);
		poidsSolAvalConstraints.fill = GridBagConstraints.HORIZONTAL;
		poidsSolAvalConstraints.anchor = GridBagConstraints.SOUTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, poidsSolAvalConstraints);
		}
		label = new JLabel(Resource.getLabel("gamma_p_a"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaPaConstraints = new SmartConstraints(13, 1, 1, 1);
		gammaPaConstraints.fill = GridBagConstraints.BOTH;
		combinationPanel.add(label, gammaPaConstraints);
		label = new VerticalLabel(Resource.getLabel("poussee"));
		GridBagConstraints pousseeConstraints = new SmartConstraints(14, 1, 1, 1);
		pousseeConstraints.fill = GridBagConstraints.HORIZONTAL;
		pousseeConstraints.anchor = GridBagConstraints.SOUTH;
		combinationPanel.add(label, pousseeConstraints);
		label = new JLabel(Resource.getLabel("gamma_p_b"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaPbConstraints = new SmartConstraints(16, 1, 1, 1);
		gammaPbConstraints.fill = GridBagConstraints.BOTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, gammaPbConstraints);
		}
		label = new VerticalLabel(Resource.getLabel("butee"));
		GridBagConstraints buteeConstraints = new SmartConstraints(17, 1, 1, 1);
		buteeConstraints.fill = GridBagConstraints.HORIZONTAL;
		buteeConstraints.anchor = GridBagConstraints.SOUTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, buteeConstraints);
		}
		label = new JLabel(Resource.getLabel("gamma_p_w"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaPwConstraints = new SmartConstraints(19, 1, 1, 1);
		gammaPwConstraints.fill = GridBagConstraints.BOTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, gammaPwConstraints);
		}
		label = new VerticalLabel(Resource.getLabel("pression_eau_amont"));
		GridBagConstraints pressionEauAmontConstraints = new SmartConstraints(20, 1, 1, 1);
		pressionEauAmontConstraints.fill = GridBagConstraints.HORIZONTAL;
		pressionEauAmontConstraints.anchor = GridBagConstraints.SOUTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, pressionEauAmontConstraints);
		}
		label = new JLabel(Resource.getLabel("gamma_p_wa"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		// Columns 22 to 24 and 28 to 30 never receive a component, so GridBagLayout gives them no
		// width and the water terms sit directly after their plus signs.
		GridBagConstraints gammaPwaConstraints = new SmartConstraints(25, 1, 1, 1);
		gammaPwaConstraints.fill = GridBagConstraints.BOTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, gammaPwaConstraints);
		}
		label = new VerticalLabel(Resource.getLabel("pression_eau_aval"));
		GridBagConstraints pressionEauAvalConstraints = new SmartConstraints(26, 1, 1, 1);
		pressionEauAvalConstraints.fill = GridBagConstraints.HORIZONTAL;
		pressionEauAvalConstraints.anchor = GridBagConstraints.SOUTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, pressionEauAvalConstraints);
		}
		label = new JLabel(Resource.getLabel("gamma_p_w_base"));
		label.setVerticalAlignment(SwingConstants.BOTTOM);
		GridBagConstraints gammaPwBaseConstraints = new SmartConstraints(31, 1, 1, 1);
		gammaPwBaseConstraints.fill = GridBagConstraints.BOTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, gammaPwBaseConstraints);
		}
		label = new VerticalLabel(Resource.getLabel("pression_eau_sous_base"));
		GridBagConstraints pressionEauSousBaseConstraints = new SmartConstraints(32, 1, 1, 1);
		pressionEauSousBaseConstraints.fill = GridBagConstraints.HORIZONTAL;
		pressionEauSousBaseConstraints.anchor = GridBagConstraints.SOUTH;
		if (!onlyInternalStability) {
			combinationPanel.add(label, pressionEauSousBaseConstraints);
		}
		// Same order as filteredActions, so index ii gives the column triple 33+3*ii to 35+3*ii in
		// the heading row and in every combination row.
		Sequence<WallAction> filteredPermanentActions = new SmartList<WallAction>(filteredActions
			.stream()
			.filter(action->action.getActionNature()==ActionNature.PERMANENT)
			.toArray(WallAction[]::new));
		for (int ii=0; ii<filteredPermanentActions.size(); ii++) {
			WallAction action = filteredPermanentActions.get(ii);
			label = new JLabel(Resource.getLabel("gamma_g_n", new String[]{"%n", ""+action.getIdentifier()}));
			label.setVerticalAlignment(SwingConstants.BOTTOM);
			// The heading sits above the factor column 34+3*ii and the vertical label above the
			// symbol column 35+3*ii; the plus column 33+3*ii has no heading.
			GridBagConstraints gammaGnConstraints = new SmartConstraints(34+3*ii, 1, 1, 1);
			gammaGnConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, gammaGnConstraints);
			label = new VerticalLabel(Resource.getLabel("action_ext_permanente_n", new String[]{"%n", ""+action.getIdentifier()}));
			GridBagConstraints afConstraints = new SmartConstraints(35+3*ii, 1, 1, 1);
			afConstraints.fill = GridBagConstraints.HORIZONTAL;
			afConstraints.anchor = GridBagConstraints.SOUTH;
			combinationPanel.add(label, afConstraints);
		}
		// Recomputed with the same predicate as effectiveVariableActionCount, so its size equals
		// that count and matches the heading span.
		Sequence<WallAction> filteredVariableActions = new SmartList<WallAction>(filteredActions
			.stream()
			.filter(action->action.getActionNature()==ActionNature.VARIABLE)
			.filter(action->combinations
				.stream()
				.map(wc->wc.getWallCombinationActionTermForWallAction(action))
				.anyMatch(at->at.getGamma() != 0.0)
			)
			.toArray(WallAction[]::new));
		for (int ii=0; ii<filteredVariableActions.size(); ii++) {
			WallAction action = filteredVariableActions.get(ii);
			label = new JLabel(Resource.getLabel("gamma_q_n", new String[]{"%n", ""+action.getIdentifier()}));
			label.setVerticalAlignment(SwingConstants.BOTTOM);
			// Variable action ii occupies columns 33+3P+4ii to 36+3P+4ii, where P is the permanent
			// count; headings go on its factor, psi and symbol columns. Example: P=2, ii=0 puts
			// the factor heading at 40, psi at 41 and the symbol at 42.
			GridBagConstraints gammaQnConstraints = new SmartConstraints(34+3*filteredPermanentActions.size()+4*ii, 1, 1, 1);
			gammaQnConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, gammaQnConstraints);
			label = new JLabel(Resource.getLabel("psi_0_n", new String[]{"%n", ""+action.getIdentifier()}));
			label.setVerticalAlignment(SwingConstants.BOTTOM);
			GridBagConstraints psi0nConstraints = new SmartConstraints(35+3*filteredPermanentActions.size()+4*ii, 1, 1, 1);
			psi0nConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, psi0nConstraints);
			label = new VerticalLabel(Resource.getLabel("action_ext_variable_n", new String[]{"%n", ""+action.getIdentifier()}));
			GridBagConstraints fnConstraints = new SmartConstraints(36+3*filteredPermanentActions.size()+4*ii, 1, 1, 1);
			fnConstraints.fill = GridBagConstraints.HORIZONTAL;
			fnConstraints.anchor = GridBagConstraints.SOUTH;
			combinationPanel.add(label, fnConstraints);
			label = new JLabel("");
			GridBagConstraints psicConstraints = new SmartConstraints(37+3*filteredPermanentActions.size()+4*ii, 1, 0, 1);
			psicConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, psicConstraints);
		}
		// Groups consecutive combinations with the same limit state, compared by reference, and
		// labels each run once in column 0, spanning the run's rows. A run is emitted when the
		// next combination differs, and the last run after the loop. Example: states A, A, B give
		// a brace over rows 2 and 3 for A and a plain label on row 4 for B. A combination whose
		// limit state is null starts no run and gets no label.
		LimitState lastLimitState = null;
		int lastLimitStateIndex = -1;
		for (int ii=0; ii<combinations.size(); ii++) {
			if (lastLimitState == null) {
				lastLimitState = combinations
					.get(ii)
					.getLimitState();
				lastLimitStateIndex = ii;
			} else if (combinations.get(ii).getLimitState() != lastLimitState) {
				String text = lastLimitState.toString();
				// A brace is used only for runs of two or more rows with non-empty text; single
				// rows or empty text get a plain label padded 8 pixels on the right.
				if ((ii-lastLimitStateIndex>1) && !text.isEmpty()) {
					label = new VerticalBraceLabel(text);
				} else {
					label = new JLabel(text);
					label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
				}
				GridBagConstraints limitStateConstraints = new SmartConstraints(0, 2+lastLimitStateIndex, 1, ii-lastLimitStateIndex);
				limitStateConstraints.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, limitStateConstraints);
				lastLimitState = combinations
					.get(ii)
					.getLimitState();
				lastLimitStateIndex = ii;
			}
		}
		// Emits the final run, whose length is counted up to combinations.size() instead of a next
		// index.
		if (lastLimitState != null) {
			String text = lastLimitState.toString();
			if ((combinations.size()-lastLimitStateIndex>1) && !text.isEmpty()) {
				label = new VerticalBraceLabel(text);
			} else {
				label = new JLabel(text);
				label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));
			}
			GridBagConstraints limitStateConstraints = new SmartConstraints(0, 2+lastLimitStateIndex, 1, combinations.size()-lastLimitStateIndex);
			limitStateConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, limitStateConstraints);
		}
		// Same run grouping for combination type in column 1; plain labels here get no right
		// padding.
		CombinationType lastCombinationType = null;
		int lastCombinationTypeIndex = -1;
		for (int ii=0; ii<combinations.size(); ii++) {
			if (lastCombinationType == null) {
				lastCombinationType = combinations
					.get(ii)
					.getCombinationType();
				lastCombinationTypeIndex = ii;
			} else if (combinations.get(ii).getCombinationType() != lastCombinationType) {
				String text = lastCombinationType.toString();
				if ((ii-lastCombinationTypeIndex>1) && !text.isEmpty()) {
					label = new VerticalBraceLabel(text);
				} else {
					label = new JLabel(text);
				}
				GridBagConstraints combinationTypeConstraints = new SmartConstraints(1, 2+lastCombinationTypeIndex, 1, ii-lastCombinationTypeIndex);
				combinationTypeConstraints.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, combinationTypeConstraints);
				lastCombinationType = combinations
					.get(ii)
					.getCombinationType();
				lastCombinationTypeIndex = ii;
			}
		}
		if (lastCombinationType != null) {
			String text = lastCombinationType.toString();
			if ((combinations.size()-lastCombinationTypeIndex>1) && !text.isEmpty()) {
				label = new VerticalBraceLabel(text);
			} else {
				label = new JLabel(text);
			}
			GridBagConstraints combinationTypeConstraints = new SmartConstraints(1, 2+lastCombinationTypeIndex, 1, combinations.size()-lastCombinationTypeIndex);
			combinationTypeConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, combinationTypeConstraints);
		}
		// Same run grouping for combination character in column 2, also recording whether any run
		// has non-empty text.
		CombinationCharacter lastCombinationCharacter = null;
		int lastCombinationCharacterIndex = -1;
		boolean emptyCharacterColumn = true;
		for (int ii=0; ii<combinations.size(); ii++) {
			if (lastCombinationCharacter == null) {
				lastCombinationCharacter = combinations
					.get(ii)
					.getCombinationCharacter();
				lastCombinationCharacterIndex = ii;
			} else if (combinations.get(ii).getCombinationCharacter() != lastCombinationCharacter) {
				String text = lastCombinationCharacter.toString();
				if (!text.isEmpty()) {
					emptyCharacterColumn = false;
				}
				if ((ii-lastCombinationCharacterIndex>1) && !text.isEmpty()) {
					label = new VerticalBraceLabel(text);
				} else {
					label = new JLabel(text);
				}
				GridBagConstraints combinationCharacterConstraints = new SmartConstraints(2, 2+lastCombinationCharacterIndex, 1, ii-lastCombinationCharacterIndex);
				combinationCharacterConstraints.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, combinationCharacterConstraints);
				lastCombinationCharacter = combinations
					.get(ii)
					.getCombinationCharacter();
				lastCombinationCharacterIndex = ii;
			}
		}
		if (lastCombinationCharacter != null) {
			String text = lastCombinationCharacter.toString();
			if (!text.isEmpty()) {
				emptyCharacterColumn = false;
			}
			if ((combinations.size()-lastCombinationCharacterIndex>1) && !text.isEmpty()) {
				label = new VerticalBraceLabel(text);
			} else {
				label = new JLabel(text);
			}
			GridBagConstraints combinationCharacterConstraints = new SmartConstraints(2, 2+lastCombinationCharacterIndex, 1, combinations.size()-lastCombinationCharacterIndex);
			combinationCharacterConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, combinationCharacterConstraints);
		}
		if (emptyCharacterColumn) {
			characterLabel.setText("");
		}
		// Fills row 2+ii for combination ii: its identifier, then each factor as a coloured
		// CombinationTermLabel followed by its symbol and a plus sign. The column numbers mirror
		// those of the headings above, so moving a column here needs the matching heading change.
		for (int ii=0; ii<combinations.size(); ii++) {
			ReadOnlyWallCombination combination = combinations.get(ii);
			label = new JLabel(""+combination.getIdentifier());
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 7));
			GridBagConstraints combinationIdConstraints = new SmartConstraints(3, 2+ii, 1, 1);
			combinationIdConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, combinationIdConstraints);
			label = new CombinationTermLabel(combination.getGammaWm(), YELLOW);
			GridBagConstraints gammaWmConstraints2 = new SmartConstraints(4, 2+ii, 1, 1);
			gammaWmConstraints2.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, gammaWmConstraints2);
			label = new JLabel(Resource.getLabel("w_m"));
			GridBagConstraints wmConstraints2 = new SmartConstraints(5, 2+ii, 1, 1);
			wmConstraints2.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, wmConstraints2);
			// This plus, after W_m, and the one at column 9 are added only when all stability
			// checks apply, whereas the plus at column 12 before gamma_p is always added.
			label = new JLabel("+");
			GridBagConstraints plusConstraints2 = new SmartConstraints(6, 2+ii, 1, 1);
			plusConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints2);
			}
			label = new CombinationTermLabel(combination.getGammaWs(), GREEN);
			GridBagConstraints gammaWsConstraints2 = new SmartConstraints(7, 2+ii, 1, 1);
			gammaWsConstraints2.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, gammaWsConstraints2);
			label = new JLabel(Resource.getLabel("w_s"));
			GridBagConstraints wsConstraints = new SmartConstraints(8, 2+ii, 1, 1);
			wsConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, wsConstraints);
			label = new JLabel("+");
			GridBagConstraints plusConstraints3 = new SmartConstraints(9, 2+ii, 1, 1);
			plusConstraints3.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints3);
			}
			label = new CombinationTermLabel(combination.getGammaWsa(), GRAY);
			GridBagConstraints gammaWsaConstraints2 = new SmartConstraints(10, 2+ii, 1, 1);
			gammaWsaConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, gammaWsaConstraints2);
			}
			label = new JLabel(Resource.getLabel("w_sa"));
			GridBagConstraints wsaConstraints = new SmartConstraints(11, 2+ii, 1, 1);
			wsaConstraints.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, wsaConstraints);
			}
			label = new JLabel("+");
			GridBagConstraints plusConstraints4 = new SmartConstraints(12, 2+ii, 1, 1);
			plusConstraints4.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, plusConstraints4);
			label = new CombinationTermLabel(combination.getGammaP(), ORANGE);
			GridBagConstraints gammaPConstraints2 = new SmartConstraints(13, 2+ii, 1, 1);
			gammaPConstraints2.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, gammaPConstraints2);
			label = new JLabel(Resource.getLabel("p_a"));
			GridBagConstraints paConstraints = new SmartConstraints(14, 2+ii, 1, 1);
			paConstraints.fill = GridBagConstraints.BOTH;
			combinationPanel.add(label, paConstraints);
			label = new JLabel("+");
			GridBagConstraints plusConstraints5 = new SmartConstraints(15, 2+ii, 1, 1);
			plusConstraints5.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints5);
			}
			label = new CombinationTermLabel(combination.getGammaB(), SKIN);
			GridBagConstraints gammaBConstraints2 = new SmartConstraints(16, 2+ii, 1, 1);
			gammaBConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, gammaBConstraints2);
			}
			label = new JLabel(Resource.getLabel("p_b"));
			GridBagConstraints pbConstraints = new SmartConstraints(17, 2+ii, 1, 1);
			pbConstraints.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, pbConstraints);
			}
			label = new JLabel("+");
			GridBagConstraints plusConstraints6 = new SmartConstraints(18, 2+ii, 1, 1);
			plusConstraints6.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints6);
			}
			label = new CombinationTermLabel(combination.getGammaPw(), BLUE);
			GridBagConstraints gammaPwConstraints2 = new SmartConstraints(19, 2+ii, 1, 1);
			gammaPwConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, gammaPwConstraints2);
			}
			label = new JLabel(Resource.getLabel("p_w"));
			GridBagConstraints pwConstraints2 = new SmartConstraints(20, 2+ii, 1, 1);
			pwConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, pwConstraints2);
			}
			label = new JLabel("+");
			GridBagConstraints plusConstraints7 = new SmartConstraints(21, 2+ii, 1, 1);
			plusConstraints7.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints7);
			}
			label = new CombinationTermLabel(combination.getGammaPwa(), SKY_BLUE);
			GridBagConstraints gammaPwaConstraints2 = new SmartConstraints(25, 2+ii, 1, 1);
			gammaPwaConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, gammaPwaConstraints2);
			}
			label = new JLabel(Resource.getLabel("p_wa"));
			GridBagConstraints pwaConstraints2 = new SmartConstraints(26, 2+ii, 1, 1);
			pwaConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, pwaConstraints2);
			}
			label = new JLabel("+");
			GridBagConstraints plusConstraints8 = new SmartConstraints(27, 2+ii, 1, 1);
			plusConstraints8.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, plusConstraints8);
			}
			label = new CombinationTermLabel(combination.getGammaPwbase(), MEDIUM_BLUE);
			GridBagConstraints gammaPwBaseConstraints2 = new SmartConstraints(31, 2+ii, 1, 1);
			gammaPwBaseConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, gammaPwBaseConstraints2);
			}
			label = new JLabel(Resource.getLabel("p_w_base"));
			GridBagConstraints pwBaseConstraints2 = new SmartConstraints(32, 2+ii, 1, 1);
			pwBaseConstraints2.fill = GridBagConstraints.BOTH;
			if (!onlyInternalStability) {
				combinationPanel.add(label, pwBaseConstraints2);
			}
			// Permanent actions fill columns 33+3jj to 35+3jj in every row, whatever the factor
			// value, so each permanent term is shown even when its factor is zero.
			for (int jj=0; jj<filteredPermanentActions.size(); jj++) {
				WallAction action = filteredPermanentActions.get(jj);
				label = new JLabel("+");
				plusConstraints2 = new SmartConstraints(33+3*jj, 2+ii, 1, 1);
				plusConstraints2.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, plusConstraints2);
				label = new CombinationTermLabel(combination
					.getWallCombinationActionTermForWallAction(action)
					.getGamma(),
					MEDIUM_BLUE
				);
				GridBagConstraints gammaGnConstraints2 = new SmartConstraints(34+3*jj, 2+ii, 1, 1);
				gammaGnConstraints2.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, gammaGnConstraints2);
				label = new JLabel(Resource.getLabel("g_n", new String[]{"%n", ""+action.getIdentifier()}));
				GridBagConstraints gnConstraints2 = new SmartConstraints(35+3*jj, 2+ii, 1, 1);
				gnConstraints2.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, gnConstraints2);
			}
			// For each variable action, a factor of exactly 0.0 in this combination puts blank
			// labels in all four cells, so the row shows nothing for that action; otherwise the
			// cells hold plus, factor, psi and the F symbol.
			for (int jj=0; jj<filteredVariableActions.size(); jj++) {
				WallAction action = filteredVariableActions.get(jj);
				double gamma = combination
					.getWallCombinationActionTermForWallAction(action)
					.getGamma();
				if (gamma == 0.0) {
					label = new JLabel();
				} else {
					label = new JLabel("+");
				}
				GridBagConstraints plusConstraints9 = new SmartConstraints(33+3*filteredPermanentActions.size()+4*jj, 2+ii, 1, 1);
				plusConstraints9.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, plusConstraints9);
				if (gamma == 0.0) {
					label = new JLabel();
				} else {
					label = new CombinationTermLabel(gamma, YELLOW);
				}
				GridBagConstraints gammaQConstraints = new SmartConstraints(34+3*filteredPermanentActions.size()+4*jj, 2+ii, 1, 1);
				gammaQConstraints.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, gammaQConstraints);
				if (gamma == 0.0) {
					label = new JLabel();
				} else {
					ReadOnlyWallCombinationActionTerm term = combination.getWallCombinationActionTermForWallAction(action);
					label = new CombinationTermLabel(
						term.getPsi(),
						PURPLE
					);
					// A missing psi type shows the psi value in red through an HTML label;
					// otherwise the tooltip names the psi kind, with any type other than PSI_0 and
					// PSI_1 mapped to psi_grec_2.
					if (term.getPsiType() == null) {
						label.setText("<html><font color='#D20000'>"+label.getText()+"</font></html>");
					} else {
						label.setToolTipText(Resource.getLabel((term.getPsiType()==PsiType.PSI_0)?"psi_grec_0":((term.getPsiType()==PsiType.PSI_1)?"psi_grec_1":"psi_grec_2")));
					}
				}
				GridBagConstraints psiConstraints = new SmartConstraints(35+3*filteredPermanentActions.size()+4*jj, 2+ii, 1, 1);
				psiConstraints.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, psiConstraints);
				if (gamma == 0.0) {
					label = new JLabel();
				} else {
					label = new JLabel(Resource.getLabel("f_n", new String[]{"%n", ""+action.getIdentifier()}));
				}
				GridBagConstraints fnConstraints2 = new SmartConstraints(36+3*filteredPermanentActions.size()+4*jj, 2+ii, 1, 1);
				fnConstraints2.fill = GridBagConstraints.BOTH;
				combinationPanel.add(label, fnConstraints2);
			}
		}
	}
	
}
