/*
 * Shows a wall's result diagrams in two tabs: a table of all unweighted actions, and a view for
 * one action chosen in a combo box, with its diagram table and a text giving its resultant force,
 * angle and application point. Whichever tab is visible decides which action is current: the
 * selected table row on the first tab, the combo item on the second. updateSelectedAction passes
 * that action to the situation's stability result manager and asks the main frame for a
 * graphics-only refresh. updatePanel rebuilds the diagram type label and the resultant text from
 * the combo selection. The diagram table model reads the same selection through a supplier, so the
 * combo box is the state that the label, the table and the resultant text all share.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.AllActions2TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.WallEarthPressureDiagramTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * 'Diagrammes' panel for the walls.
 *
 */
public class WallResult2Panel extends JPanel {

	// Situation
	private final Situation situation;

	// Panel attributes
	private final JTabbedPane tabbedPane;

	// Top panel attributes
	private final XTable allActionsTable;
	/**
	 * Model behind the first tab's table; updateSelectedAction uses its getAction(row) to turn the
	 * selected row into an action.
	 */
	private final AllActions2TableModel allActionsTableModel;

	// Bottom panel attributes
	private final GUIFactory.PJComboBox<WallAction> actionComboBox;
	/**
	 * Label naming the diagram type; updatePanel sets it from the kind of action selected in the
	 * combo box.
	 */
	private final JLabel diagramTypeLabel;
	/**
	 * Its model calls back into actionComboBox for the current selection, so its rows always
	 * follow the combo box.
	 */
	private final XTable diagramTable;
	/**
	 * Kept as a field so updatePanel can revalidate and repaint it after the selection changes.
	 */
	private final JScrollPane diagramTableScrollPane;
	/**
	 * Holds the resultant text built by updatePanel; it stays empty when the resultant value is
	 * NaN.
	 */
	private final JTextArea resultantTextArea;

	/**
	 * Constructor of the class.
	 */
	public WallResult2Panel(Situation situation) {
		// BorderLayout lets the tabbed pane added at CENTER fill the whole panel.
		super(new BorderLayout());

		// Kept for the listeners and updatePanel, which read the stage, project and stability
		// results from it after construction.
		this.situation = situation;

		// Tabbed pane
		tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);

		// All actions panel
		{
			// All actions panel
			final JPanel allActionsPanel = new JPanel(new BorderLayout());
			// Added first, so this tab has index 0; updateSelectedAction relies on that index to
			// read the selection from the table.
			tabbedPane.addTab(Resource.getLabel("actions_non_ponderees"), allActionsPanel);

			// All actions table
			allActionsTableModel = new AllActions2TableModel(situation);
			allActionsTable = new XTable(allActionsTableModel);
			{
				// Value renderer
				final XTable.ColumnedFormattedRenderer columnedFormattedRenderer = new XTable.ColumnedFormattedRenderer(
						allActionsTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true);
				columnedFormattedRenderer.setAlignement(SwingConstants.CENTER);
				// Applies to every Double column; the explicit per-column renderers set below take
				// precedence over these defaults.
				allActionsTable.setDefaultRenderer(Double.class, columnedFormattedRenderer);

				// Identifier renderer
				{
					final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
					centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
					// A renderer set on a column wins over the String default installed further
					// down, so column 0 stays a plain centered cell.
					allActionsTable.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
				}

				// Last column renderer
				{
					final DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
					leftRenderer.setHorizontalAlignment(SwingConstants.LEFT);
					// Assumes the model has at least ten columns; getColumn(9) throws if it has
					// fewer.
					allActionsTable.getColumnModel().getColumn(9).setCellRenderer(leftRenderer);
				}

				// Widths
				allActionsTable.getColumnModel().getColumn(0).setPreferredWidth(45);
				allActionsTable.getColumnModel().getColumn(0).setMinWidth(45);
				allActionsTable.getColumnModel().getColumn(0).setMaxWidth(45);
				allActionsTable.getColumnModel().getColumn(1).setPreferredWidth(45);
				allActionsTable.getColumnModel().getColumn(1).setMinWidth(45);
				allActionsTable.getColumnModel().getColumn(1).setMaxWidth(45);
				allActionsTable.getColumnModel().getColumn(2).setPreferredWidth(45);
				allActionsTable.getColumnModel().getColumn(2).setMinWidth(45);
				allActionsTable.getColumnModel().getColumn(2).setMaxWidth(45);
				allActionsTable.getColumnModel().getColumn(3).setPreferredWidth(55);
				allActionsTable.getColumnModel().getColumn(3).setMinWidth(55);
				allActionsTable.getColumnModel().getColumn(3).setMaxWidth(55);
				allActionsTable.getColumnModel().getColumn(4).setPreferredWidth(45);
				allActionsTable.getColumnModel().getColumn(4).setMinWidth(45);
				allActionsTable.getColumnModel().getColumn(4).setMaxWidth(45);
				allActionsTable.getColumnModel().getColumn(5).setPreferredWidth(45);
				allActionsTable.getColumnModel().getColumn(5).setMinWidth(45);
				allActionsTable.getColumnModel().getColumn(5).setMaxWidth(45);
				allActionsTable.getColumnModel().getColumn(6).setPreferredWidth(60);
				allActionsTable.getColumnModel().getColumn(6).setMinWidth(60);
				allActionsTable.getColumnModel().getColumn(6).setMaxWidth(60);
				allActionsTable.getColumnModel().getColumn(7).setPreferredWidth(50);
				allActionsTable.getColumnModel().getColumn(7).setMinWidth(50);
				allActionsTable.getColumnModel().getColumn(7).setMaxWidth(50);
				allActionsTable.getColumnModel().getColumn(8).setPreferredWidth(50);
				allActionsTable.getColumnModel().getColumn(8).setMinWidth(50);
				allActionsTable.getColumnModel().getColumn(8).setMaxWidth(50);
				// Column 9 has a 600 px minimum and no maximum, so the table is at least 1040 px
				// wide and this column takes any extra space.
				allActionsTable.getColumnModel().getColumn(9).setPreferredWidth(600);
				allActionsTable.getColumnModel().getColumn(9).setMinWidth(600);

				// General renderer
				allActionsTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.CENTER));
			}

			// Adds the table
			final JScrollPane allActionsTableScrollPane = new JScrollPane(allActionsTable);
			// Both scroll bars are narrowed to 15 px; the diagram table below uses the same size.
			allActionsTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			allActionsTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			allActionsTable.setRowHeight(28);
			// Needed because the fixed widths can exceed the viewport; the table then scrolls
			// sideways instead of squeezing its columns.
			allActionsTable.setHorizontalScrollEnabled(true);
			// With single selection there is at most one row, so getSelectedRow in
			// updateSelectedAction is exactly the chosen action.
			allActionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Each selection event pushes the row's action to the result manager and triggers a
			// graphics refresh.
			allActionsTable.getSelectionModel().addListSelectionListener(event ->  updateSelectedAction());
			allActionsPanel.add(allActionsTableScrollPane, BorderLayout.CENTER);

			// Button panel
			final JPanel allActionsButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			{
				// Copy button
				JButton allActionsCopyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
				allActionsCopyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
				allActionsCopyButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// The model is cast to the read-only direct model type before the
						// clipboard export.
						SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) allActionsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
					}
				});
				allActionsButtonPanel.add(allActionsCopyButton);

				// Excel export button
				JButton allActionsExportButton = new JButton(Image.getIcon("export_excel_icon.png"));
				allActionsExportButton.setToolTipText(Resource.getLabel("exporter_excel"));
				allActionsExportButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						try {
							SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) allActionsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
						} catch (final IOException ex) {
							// An I/O failure during export is logged against the main frame and
							// does not reach the caller.
							Common.getLogger().error(ex, MainFrame.getMainFrame());
						}
					}
				});
				allActionsButtonPanel.add(allActionsExportButton);
			}
			allActionsPanel.add(allActionsButtonPanel, BorderLayout.SOUTH);
		}

		// Diagram panel
		{
			// Panel
			final JPanel diagramPanel = new JPanel(new BorderLayout());
			// Second tab, index 1; any index other than 0 makes updateSelectedAction use the combo
			// selection.
			tabbedPane.addTab(Resource.getLabel("diagrammes_poussee_butee"), diagramPanel);

			// Action combo box
			{
				// Get the possible actions
				final List2<WallAction> actions = new SmartList<WallAction>();
				// Always added, so the combo box can never be empty.
				actions.add(WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION);
				if (situation.isWallPassiveEarthPressureEnabled())
					actions.add(WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION);
				// A load action is kept only if its load is enabled on the stage and the action
				// itself is enabled.
				situation.getWallActions().stream()
						.filter(action -> {
							// First looks for an ungrouped compiled load whose signature matches
							// the action's load; if one is found, that load's enabled flag on the
							// stage decides.
							final CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream()
									.filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
									.filter(aLoad -> aLoad.getGroup() == null)   // is a normal load
									.findAny().orElse(null);
							if (load != null)
								return situation.getStage().isLoadEnabled(load.getSignature());
							else {
								// Otherwise the action's load is matched against the groups of
								// grouped loads, and the group's enabled flag decides; with no
								// match in either place, the action is dropped.
								final ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream()
										.filter(aLoad -> aLoad.getGroup() != null)    // is part of a group
										.map(CompiledLoad::getGroup)
										.filter(aGroup -> aGroup.getSignature().equals(action.getLoad()))
										.findAny().orElse(null);
								if (group != null)
									return situation.getStage().isLoadEnabled(group.getSignature());
								else
									return false;
							}
						})
						.filter(ReadOnlyWallAction::isEnabled)
						.sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
						.forEach(actions::add);
				// The three water pressure actions are added only when the stage has a hydraulic
				// condition other than NOTHING or data given along the failure surface.
				if ((situation.getStage().getHydraulicConditionType() != HydraulicConditionType.NOTHING) &&
					(situation.getStage().getHydraulicConditionType() != HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)) {
					actions.add(WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION);
					actions.add(WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION);
					actions.add(WallActionUtils.BASE_WATER_PRESSURE_ACTION);
				}

				// Combo box
				actionComboBox = new GUIFactory.PJComboBox<>(actions.stream().toArray(WallAction[]::new));
				actionComboBox.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
				// Always true here because of the upstream earth pressure entry. The item listener
				// is added after this call, so this selection does not run updatePanel while the
				// label and text area are still unassigned.
				if (actionComboBox.getItemCount() > 0)
					actionComboBox.setSelectedIndex(0);

				// Renderer
				actionComboBox.setRenderer(new DefaultListCellRenderer() {
					@Override
					public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
					                                              final boolean isSelected, final boolean cellHasFocus) {
						// The super call sets colors and the selection state; only the text is
						// replaced afterwards. A value that is not a WallAction keeps the default
						// text.
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						if (value instanceof WallAction) {
							final WallAction action = (WallAction) value;
							if (action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION)
								setText(Resource.getLabel("poussee_sol_amont"));
							else if (action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION)
								setText(Resource.getLabel("butee_sol_aval"));
							else if (action == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION)
								setText(Resource.getLabel("pression_eau_amont3"));
							else if (action == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION)
								setText(Resource.getLabel("pression_eau_aval3"));
							else if (action == WallActionUtils.BASE_WATER_PRESSURE_ACTION)
								setText(Resource.getLabel("pression_eau_base"));
							else {
								// The side is computed anew on each render; "(?)" is used when it
								// is neither upstream nor downstream.
								final WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
								if (location.isUpstream())
									setText(Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("amont") + ")");
								else if (location.isDownstream())
									setText(Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("aval") + ")");
								else
									setText(Resource.getLabel("action") + " " + action.getIdentifier() + " (?)");
							}
						}
						return this;
					}
				});

				// Listener
				actionComboBox.addItemListener(event -> {
					// Ignore the event when we remove the old item
					if (event.getStateChange() == ItemEvent.DESELECTED)
						return;

					// Update
					updatePanel();
					// updatePanel refreshes the label and resultant text first; then the new
					// action goes to the result manager and the graphics are refreshed.
					updateSelectedAction();
				});
				diagramPanel.add(actionComboBox, BorderLayout.NORTH);
			}

			// Bottom panel
			final JPanel southPanel = new JPanel(new BorderLayout());
			diagramPanel.add(southPanel, BorderLayout.CENTER);

			// Type label
			diagramTypeLabel = new JLabel();
			// 10 px of empty space on each side of the label.
			diagramTypeLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			southPanel.add(diagramTypeLabel, BorderLayout.NORTH);

			// Table
			final JPanel tablePanel = new JPanel(new BorderLayout());
			southPanel.add(tablePanel, BorderLayout.CENTER);
			// actionComboBox is already assigned here, so the supplier can read its selection
			// whenever the model asks for it.
			final WallEarthPressureDiagramTableModel wallEarthPressureDiagramTableModel = new WallEarthPressureDiagramTableModel(situation, () -> actionComboBox.getSelectedItem2());
			diagramTable = new XTable(wallEarthPressureDiagramTableModel);
			diagramTable.setDefaultRenderer(Double.class,
					new XTable.ColumnedFormattedRenderer(wallEarthPressureDiagramTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
			{
				// First column renderer
				{
					final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
					centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
					diagramTable.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
				}

				// General renderers
				diagramTable.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.CENTER));
			}

			// Adds the table
			diagramTableScrollPane = new JScrollPane(diagramTable);
			diagramTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
			diagramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
			// A small preferred viewport lets the table shrink inside the layout;
			// setFillsViewportHeight paints the table background over any unused height.
			diagramTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
			diagramTable.setFillsViewportHeight(true);
			// Column widths cannot be changed by dragging the header.
			diagramTable.getTableHeader().setResizingAllowed(false);
			diagramTable.setRowHeight(20);
			diagramTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tablePanel.add(diagramTableScrollPane, BorderLayout.CENTER);

			// Button panel
			final JPanel diagramButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			{
				// Copy button
				JButton diagramCopyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
				diagramCopyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
				diagramCopyButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						// This model is cast to the passive direct model type, unlike the
						// read-only type used in the first tab.
						SummaryWizard.exportToClipboard((PassiveDirectTableModel) diagramTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
					}
				});
				diagramButtonPanel.add(diagramCopyButton);

				// Excel export button
				JButton diagramExportButton = new JButton(Image.getIcon("export_excel_icon.png"));
				diagramExportButton.setToolTipText(Resource.getLabel("exporter_excel"));
				diagramExportButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						try {
							SummaryWizard.exportToExcel((PassiveDirectTableModel) diagramTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
						} catch (final IOException ex) {
							Common.getLogger().error(ex, MainFrame.getMainFrame());
						}
					}
				});
				diagramButtonPanel.add(diagramExportButton);
			}
			tablePanel.add(diagramButtonPanel, BorderLayout.SOUTH);

			// Resultant
			resultantTextArea = new JTextArea("");
			// Read-only; updatePanel replaces the whole text each time it runs.
			resultantTextArea.setEditable(false);
			southPanel.add(resultantTextArea, BorderLayout.SOUTH);
		}

		// Listener
		tabbedPane.addChangeListener(event -> {
			updateSelectedAction();
		});

		// Update the panel first
		updatePanel();
	}

	/**
	 * Updates the panel.
	 */
	public void updatePanel() {
		// Diagram type
		{
			// The combo box has at least one item and index 0 is selected in the constructor, so
			// there is a selected action here.
			final WallAction selectedAction = actionComboBox.getSelectedItem2();
			// The three water pressure constants all use the same water pressure label.
			if (selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION)
				diagramTypeLabel.setText(Resource.getLabel("diagramme_type_poussee"));
			else if (selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION)
				diagramTypeLabel.setText(Resource.getLabel("diagramme_type_butee"));
			else if (selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION)
				diagramTypeLabel.setText(Resource.getLabel("diagramme_pression_eau"));
			else if (selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION)
				diagramTypeLabel.setText(Resource.getLabel("diagramme_pression_eau"));
			else if (selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION)
				diagramTypeLabel.setText(Resource.getLabel("diagramme_pression_eau"));
			else {
				// For a load action the label follows its side: upstream gives the same label as
				// upstream earth pressure, downstream the same as downstream earth pressure, and
				// neither leaves it empty.
				final WallRelativeLocation location = new WallRelativeLocationCalculator(selectedAction).compute();
				if (location.isUpstream())
					diagramTypeLabel.setText(Resource.getLabel("diagramme_type_poussee"));
				else if (location.isDownstream())
					diagramTypeLabel.setText(Resource.getLabel("diagramme_type_butee"));
				else
					diagramTypeLabel.setText("");
			}
			// Lays out and repaints the table; the model reads the selection through its supplier,
			// so the repaint draws the values for the new action.
			diagramTableScrollPane.revalidate();
			diagramTableScrollPane.repaint();
		}

		// Resultant
		double resultantValue, resultantAngle, resultantX, resultantY;
		String resultantString = "";
		{
			final WallAction selectedAction = actionComboBox.getSelectedItem2();
			if (selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) {
				// Get the values
				resultantValue = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPaHk(), 2) + Math.pow(situation.getStabilityResultManager().getPaVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(situation.getStabilityResultManager().getPaHk(), situation.getStabilityResultManager().getPaVk());
				// Without an application point all four values become NaN, including the
				// magnitude, so the resultant text is left empty.
				if (situation.getStabilityResultManager().getPaApplicationPoint() == null) {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				} else {
					resultantX = situation.getStabilityResultManager().getPaApplicationPoint().getX();
					resultantY = situation.getStabilityResultManager().getPaApplicationPoint().getY();
				}
			} else if (selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
				// Get the values
				resultantValue = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPbHk(), 2) + Math.pow(situation.getStabilityResultManager().getPbVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(situation.getStabilityResultManager().getPbHk(), situation.getStabilityResultManager().getPbVk());
				if (situation.getStabilityResultManager().getPbApplicationPoint() == null) {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				} else {
					resultantX = situation.getStabilityResultManager().getPbApplicationPoint().getX();
					resultantY = situation.getStabilityResultManager().getPbApplicationPoint().getY();
				}
			} else if (selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION) {
				// Get the values
				resultantValue = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwHk(), 2) + Math.pow(situation.getStabilityResultManager().getPwVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(situation.getStabilityResultManager().getPwHk(), situation.getStabilityResultManager().getPwVk());
				if (situation.getStabilityResultManager().getPwApplicationPoint() == null) {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				} else {
					resultantX = situation.getStabilityResultManager().getPwApplicationPoint().getX();
					resultantY = situation.getStabilityResultManager().getPwApplicationPoint().getY();
				}
			} else if (selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION) {
				// Get the values
				resultantValue = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwaHk(), 2) + Math.pow(situation.getStabilityResultManager().getPwaVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(situation.getStabilityResultManager().getPwaHk(), situation.getStabilityResultManager().getPwaVk());
				if (situation.getStabilityResultManager().getPwaApplicationPoint() == null) {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				} else {
					resultantX = situation.getStabilityResultManager().getPwaApplicationPoint().getX();
					resultantY = situation.getStabilityResultManager().getPwaApplicationPoint().getY();
				}
			} else if (selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION) {
				// Get the values
				resultantValue = Math.sqrt(Math.pow(situation.getStabilityResultManager().getPwbaseHk(), 2) + Math.pow(situation.getStabilityResultManager().getPwbaseVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(situation.getStabilityResultManager().getPwbaseHk(), situation.getStabilityResultManager().getPwbaseVk());
				if (situation.getStabilityResultManager().getPwbaseApplicationPoint() == null) {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				} else {
					resultantX = situation.getStabilityResultManager().getPwbaseApplicationPoint().getX();
					resultantY = situation.getStabilityResultManager().getPwbaseApplicationPoint().getY();
				}
			} else {
				// Any other action is matched by identity against the far load torsors; when none
				// matches, all four values become NaN and no text is shown.
				final WallLoadTorsor torsor = situation.getStabilityResultManager().getFarLoadTorsors().stream()
						.filter(aTorsor -> aTorsor.getAction() == selectedAction)
						.findAny().orElse(null);
				if (torsor != null) {
					resultantValue = Math.sqrt(Math.pow(torsor.getHk(), 2) + Math.pow(torsor.getVk(), 2));
					resultantAngle = PropertyPanelUtils.getResultantAngle(torsor.getHk(), torsor.getVk());
					// The torsor supplies its own application point, so there is no null check
					// like the one in the fixed-action branches.
					resultantX = torsor.getX();
					resultantY = torsor.getY();
				} else {
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				}
			}

			// Update the string
			if (!Double.isNaN(resultantValue)) {
				// Resultant
				resultantString = Resource.getLabel("resultante");
				resultantString += " = ";
				// The number format and force unit both come from the project's unit system; the
				// unit follows after a space.
				resultantString += PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()).format(resultantValue);
				resultantString += " " + situation.getStage().getProject().getUnitSystem().getForceUnitString();
				// A zero resultant has no direction, so only the magnitude line is written: H = 0
				// and V = 0 give just the "= 0" line with the force unit.
				if (resultantValue != 0.) {
					// Angle
					resultantString += "\n";
					resultantString += Resource.getLabel("angle_horizontale_resultante");
					resultantString += " = ";
					resultantString += PropertyPanel.ANGLE_FORMATTER.format(resultantAngle);
					// The angle unit is appended directly after the number, with no space, unlike
					// the force unit above.
					resultantString += situation.getStage().getProject().getUnitSystem().getAngleUnitString();

					// Application point
					resultantString += "\n";
					resultantString += Resource.getLabel("point_application");
					resultantString += " (";
					// Both coordinates use the metre formatter, giving the form "(x ; y)".
					resultantString += PropertyPanel.METER_FORMATTER.format(resultantX);
					resultantString += " ; ";
					resultantString += PropertyPanel.METER_FORMATTER.format(resultantY);
					resultantString += ")";
				}
			}
			// Set on every run, so text left from a previous action never remains.
			resultantTextArea.setText(resultantString);
		}
	}

	/**
	 * Updates the selected action in the stability result manager.
	 */
	public void updateSelectedAction() {
		// Update the selected actions
		if (tabbedPane.getSelectedIndex() == 0) {
			// All actions : action selected in the table
			final int selectedRow = allActionsTable.getSelectedRow();
			// -1 means no row is selected, and the manager's selected action is cleared to null.
			if (selectedRow == -1)
				situation.getStabilityResultManager().setSelectedAction(null);
			else
				situation.getStabilityResultManager().setSelectedAction(allActionsTableModel.getAction(selectedRow));
		} else {
			// Action displayed in the action combo-box
			situation.getStabilityResultManager().setSelectedAction(actionComboBox.getSelectedItem2());
		}

		// Launch an update
		MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
	}

}
