/*
 * A Swing panel that shows a wall block's stability results for one situation in two tabs. The
 * first tab is a table of every unweighted action. The second tab shows the earth pressure diagram
 * and the resultant for one action picked in a combo box. The constructor builds both tabs,
 * chooses which actions the combo box offers, and ends with a first updatePanel call. updatePanel
 * rebuilds the all-actions table and the resultant text from the block result, which it reads from
 * the supplier each time. updateSelectedAction writes the current table row or combo item, and the
 * block identifier, into the situation's stability result manager, then asks the main frame to
 * redraw.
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
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.function.Supplier;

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
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BalanceType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.AllActions4TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.WallEarthPressureDiagramTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Both table models share the situation and the block result supplier with this panel. Table
 * selection, combo changes and tab changes all end in updateSelectedAction.
 */
public class WallResult4Panel extends JPanel
{
	/**
	 * Supplies the wall actions, the stage and project loads, and the stability result manager
	 * that receives the selection.
	 */
	private final Situation situation;
	/**
	 * Read again on every use instead of cached, so each refresh and selection change sees the
	 * block result current at that moment. It may return null, which updatePanel and
	 * updateSelectedAction allow for.
	 */
	private final Supplier<BlockResult> blockResultSupplier;
	
	/** Onglets affichant les résultats */
	private final JTabbedPane tabbedPane;
	
	/* Onglet affichant les résultats de toutes les actions */
	private final JPanel allActionsPanel;
	private final XTable allActionsTable;
	/**
	 * Not final because updatePanel replaces it on each call. updateSelectedAction reads actions
	 * from it by row, so it must always be the model currently set on allActionsTable.
	 */
	private AllActions4TableModel allActionsTableModel;
	private final JScrollPane allActionsTableScrollPane;
	/**
	 * Its items are fixed when the panel is built. updatePanel never adds or removes items, so a
	 * later change in the actions or loads only shows up in a new panel.
	 */
	private final GUIFactory.PJComboBox<WallAction> actionComboBox;
	private final JPanel buttonPanel1;
	private final JButton copyButton1;
	private final JButton exportButton1;
	
	/* Onglet affichant les diagrammes de poussée et butée */
	private final JPanel diagramPanel;
	private final JLabel diagramTypeLabel;
	private final XTable diagramTable;
	private final JScrollPane diagramTableScrollPane;
	/**
	 * Filled only by updatePanel. If the supplier gives null, updatePanel returns early and the
	 * text keeps its previous content.
	 */
	private final JTextArea resultantTextArea;
	private final JPanel buttonPanel2;
	private final JButton copyButton2;
	private final JButton exportButton2;
	
	/**
	 * Constructeur du panneau.
	 * @param situation situation affichée.
	 * @param blockResultSupplier fournisseur du résultat du bloc.
	 */
	public WallResult4Panel(final Situation situation, final Supplier<BlockResult> blockResultSupplier)
	{
		super(new BorderLayout());
		this.situation = situation;
		this.blockResultSupplier = blockResultSupplier;
		
		this.tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);
		
		
		
		
		
		
		
		/* Actions non pondérées  */
		allActionsPanel = new JPanel(new BorderLayout());
		// This tab must be added first: updateSelectedAction treats tab index 0 as the all-actions
		// tab.
		tabbedPane.addTab(Resource.getLabel("actions_non_ponderees"), allActionsPanel);
		// The table needs a model when it is built. updatePanel swaps in a fresh one right after
		// construction.
		allActionsTableModel = new AllActions4TableModel(situation, blockResultSupplier);
		allActionsTable = new XTable(allActionsTableModel);
		allActionsTableScrollPane = new JScrollPane(allActionsTable);
		allActionsTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		allActionsTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		allActionsTable.setRowHeight(28);
		allActionsTable.setHorizontalScrollEnabled(true);
		allActionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Any selection change, including a cleared selection, is pushed to the result manager at
		// once.
		allActionsTable.getSelectionModel().addListSelectionListener(event -> updateSelectedAction());
		allActionsPanel.add(allActionsTableScrollPane, BorderLayout.CENTER);
		
		// Boutons
		buttonPanel1 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		copyButton1 = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton1.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton1.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The cast needs the table's direct model to be a
						// ReadOnlyDirectTableModel. Otherwise the click throws a
						// ClassCastException.
						SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) allActionsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
					}
				});
		buttonPanel1.add(copyButton1);
		exportButton1 = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton1.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton1.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							// Only an IOException is caught; it is logged with the main frame as
							// parent and not rethrown.
							SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) allActionsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
						}
						catch (IOException ex)
						{
							Common.getLogger().error(ex, MainFrame.getMainFrame());
						}
					}
				});
		buttonPanel1.add(exportButton1);
		allActionsPanel.add(buttonPanel1, BorderLayout.SOUTH);

		
		
		
		
		
		
		
		
		/* Diagrammes de poussée et butée */
		diagramPanel = new JPanel(new BorderLayout());
		tabbedPane.addTab(Resource.getLabel("diagrammes_poussee_butee"), diagramPanel);
		
		
		
		
		// Liste des actions
		final List2<WallAction> actions = new SmartList<WallAction>();
		
		/*
		 * La poussée amont du bloc n'est pas proposée en calcul interne
		 * lorsqu'un bloc est en équilibre statique.
		 */
		if (!(situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION &&
				situation.getStabilityResultManager().getBlockResults().stream()
				.map(BlockResult::getBalanceType)
				.anyMatch(balanceType -> balanceType == BalanceType.STATIC_BALANCE)))
		{
			// This entry is left out only when the calculation type is internal and at least one
			// block result, of any block, is in static balance. With any other calculation type it
			// is always offered.
			actions.add(WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION);	
		}
		

		// An action is kept only if its load signature matches an ungrouped load or a load group
		// enabled in the stage, and the action itself is enabled.
		situation.getWallActions().stream()
		.filter(action ->
		{
			// Essai de récupérer une charge correspondant à l'identifiant
			CompiledLoad load = null;
			// Only loads without a group can match here, so a grouped load is checked through its
			// group's signature in the else branch.
			load = situation.getStage().getProject().getCompiledLoads().stream()
					.filter(aLoad -> aLoad.getSignature().equals(action.getLoad()))
					.filter(aLoad -> aLoad.getGroup() == null)
					.findAny().orElse(null);
			if (load != null)
				return situation.getStage().isLoadEnabled(load.getSignature());
			else
			{
				ReadOnlyLoadGroup group = null;
				// Several loads in the same group yield that group more than once. findAny takes
				// any match, and only its signature is used.
				group = situation.getStage().getProject().getCompiledLoads().stream()
						.filter(aLoad -> aLoad.getGroup() != null)
						.map(CompiledLoad::getGroup)
						.filter(aGroup -> aGroup.getSignature().equals(action.getLoad()))
						.findAny().orElse(null);
				if (group != null)
				{
					return situation.getStage().isLoadEnabled(group.getSignature());
				}
				else
				{
					// A load signature that matches neither a load nor a group drops the action.
					return false;
				}
			}
		})
		.filter(ReadOnlyWallAction::isEnabled)
		.sorted(WallActionUtils.IDENTIFIER_COMPARATOR).forEach(actions::add);
		
		// Boite de sélection des actions
		actionComboBox = new GUIFactory.PJComboBox<WallAction>(actions.stream().toArray(WallAction[]::new));
		actionComboBox.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
		// The index is set before the item listener is added, so no update fires yet. The
		// constructor's final updatePanel call applies the initial state.
		if (actionComboBox.getItemCount() > 0)
			actionComboBox.setSelectedIndex(0);
		actionComboBox.setRenderer(new DefaultListCellRenderer()
				{
					@Override public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
					{
						// The super call sets colors and a default text. The text is replaced
						// below only for WallAction values, so a null value keeps the default.
						super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
						
						if (value instanceof WallAction)
						{
							WallAction action = (WallAction) value;
							if (action == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION)
							{
								setText(Resource.getLabel("poussee_sol_amont"));
							}
							else
							{
								// The location is computed again on every render. An action that
								// is not upstream is labeled with "(?)".
								WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute();
								if (location.isUpstream())
									setText(Resource.getLabel("action") + " " + action.getIdentifier() + " (" + Resource.getLabel("amont") + ")");
								else
									setText(Resource.getLabel("action") + " " + action.getIdentifier() + " (?)");
							}
						}
						
						return this;
					}
				});
		actionComboBox.addItemListener(new ItemListener()
		{
			@Override public void itemStateChanged(ItemEvent event)
			{
				// JComboBox fires DESELECTED for the old item and SELECTED for the new one.
				// Skipping DESELECTED runs the refresh once per change.
				if(event.getStateChange() == ItemEvent.DESELECTED)
					return;
				// The panel is refreshed before the selection is pushed, so label, resultant and
				// enabled states already match the new item when the main frame redraws.
				updatePanel();
				updateSelectedAction();
			}
		});
		diagramPanel.add(actionComboBox, BorderLayout.NORTH);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		diagramPanel.add(southPanel, BorderLayout.CENTER);
		
		// Type du diagramme
		diagramTypeLabel = new JLabel();
		diagramTypeLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		southPanel.add(diagramTypeLabel, BorderLayout.NORTH);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		southPanel.add(tablePanel, BorderLayout.CENTER);
		
		// Modèle de table
		final WallEarthPressureDiagramTableModel wallEarthPressureDiagramTableModel = new WallEarthPressureDiagramTableModel(situation, blockResultSupplier, () -> actionComboBox.getSelectedItem2());
		
		// Tableau des diagrammes de pression du sol
		diagramTable = new XTable(wallEarthPressureDiagramTableModel);
		// Double cells use the columned formatter and String cells use FoxtaRenderer. Column 0
		// gets its own centered renderer, which JTable uses before any per-class default.
		diagramTable.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(wallEarthPressureDiagramTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
		diagramTable.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		diagramTable.setDefaultRenderer(String.class, new FoxtaRenderer(0));
		
		diagramTableScrollPane = new JScrollPane(diagramTable);
		diagramTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		diagramTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The small preferred viewport keeps the table from claiming much space.
		// fillsViewportHeight lets it still fill whatever height the layout gives.
		diagramTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		diagramTable.setFillsViewportHeight(true);
		diagramTable.getTableHeader().setResizingAllowed(false);
		diagramTable.setRowHeight(20);
		diagramTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tablePanel.add(diagramTableScrollPane, BorderLayout.CENTER);
		
		// Boutons
		buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		copyButton2 = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton2.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton2.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The diagram model is cast to PassiveDirectTableModel, unlike the
						// ReadOnlyDirectTableModel cast in the first tab. A model of another type
						// throws a ClassCastException.
						SummaryWizard.exportToClipboard((PassiveDirectTableModel) diagramTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
					}
				});
		buttonPanel2.add(copyButton2);
		exportButton2 = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton2.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton2.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						try
						{
							SummaryWizard.exportToExcel((PassiveDirectTableModel) diagramTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
						}
						catch (IOException ex)
						{
							Common.getLogger().error(ex, MainFrame.getMainFrame());
						}
					}
				});
		buttonPanel2.add(exportButton2);
		tablePanel.add(buttonPanel2, BorderLayout.SOUTH);
		
		// Pression résultante
		resultantTextArea = new JTextArea("");
		resultantTextArea.setEditable(false);
		southPanel.add(resultantTextArea, BorderLayout.SOUTH);
		
		
		
		
		
		
		
		
		
		
		
		// Switching tabs changes which control defines the selected action, so the selection is
		// pushed again.
		tabbedPane.addChangeListener(event -> updateSelectedAction());
		
		
		
		
		// Runs only after every component exists, because updatePanel touches both tabs.
		updatePanel();
	}

	/**
	 * Mise à jour du panneau.
	 */
	public void updatePanel()
	{
		// A new model on each call makes the rows reflect the block result current now. All
		// renderers and widths below are applied again after the model change.
		allActionsTableModel = new AllActions4TableModel(situation, blockResultSupplier);
		allActionsTable.setModel(allActionsTableModel);
		
		
		final XTable.ColumnedFormattedRenderer columnedFormattedRenderer = new XTable.ColumnedFormattedRenderer(allActionsTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true);
		columnedFormattedRenderer.setAlignement(DefaultTableCellRenderer.CENTER);
		allActionsTable.setDefaultRenderer(Double.class, columnedFormattedRenderer);
		DefaultTableCellRenderer leftRenderer;
		DefaultTableCellRenderer centerRenderer;

		
		// Centre la première colonne
		centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		allActionsTable.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
		
		leftRenderer = new DefaultTableCellRenderer();
		leftRenderer.setHorizontalAlignment(JLabel.LEFT);
		// Column layout depends on the block identifier. With identifier 0, column 7 is the wide
		// left-aligned text column. Otherwise, for example identifier 3, columns 7 and 8 are fixed
		// at 50 px and column 9 is the wide one. A null block result takes the second layout. The
		// model must have at least 8 or 10 columns, or getColumn throws.
		if (blockResultSupplier.get() != null && blockResultSupplier.get().getIdentifier() == 0)
		{
			allActionsTable.getColumnModel().getColumn(7).setCellRenderer(leftRenderer);
		}
		else
		{
			allActionsTable.getColumnModel().getColumn(9).setCellRenderer(leftRenderer);
		}

		// Columns 0 to 6 are pinned by equal preferred, minimum and maximum widths: 45 px, except
		// 55 px for column 3 and 60 px for column 6.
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
		
		if (blockResultSupplier.get() != null && blockResultSupplier.get().getIdentifier() == 0)
		{
			// The wide column gets no maximum width, so it absorbs any extra width.
			allActionsTable.getColumnModel().getColumn(7).setPreferredWidth(600);
			allActionsTable.getColumnModel().getColumn(7).setMinWidth(600);
		}
		else
		{
			allActionsTable.getColumnModel().getColumn(7).setPreferredWidth(50);
			allActionsTable.getColumnModel().getColumn(7).setMinWidth(50);
			allActionsTable.getColumnModel().getColumn(7).setMaxWidth(50);
			allActionsTable.getColumnModel().getColumn(8).setPreferredWidth(50);
			allActionsTable.getColumnModel().getColumn(8).setMinWidth(50);
			allActionsTable.getColumnModel().getColumn(8).setMaxWidth(50);
			allActionsTable.getColumnModel().getColumn(9).setPreferredWidth(600);
			allActionsTable.getColumnModel().getColumn(9).setMinWidth(600);
		}
		
		allActionsTable.setDefaultRenderer(String.class, new FoxtaRenderer(0));
	
		allActionsTableScrollPane.revalidate();
		allActionsTableScrollPane.repaint();

		// The combo box is disabled when it has no items. The table, its header and both export
		// buttons are disabled when the model has no rows.
		actionComboBox.setEnabled(actionComboBox.getItemCount() > 0);
		allActionsTable.setEnabled(allActionsTableModel.getRowCount() > 0);
		allActionsTable.getTableHeader().setEnabled(allActionsTableModel.getRowCount() > 0);
		copyButton1.setEnabled(allActionsTableModel.getRowCount() > 0);
		exportButton1.setEnabled(allActionsTableModel.getRowCount() > 0);
		
		// Texte du type de diagramme
		WallAction selectedAction = actionComboBox.getSelectedItem2();
		// The upstream pressure pseudo-action and any upstream action get the "poussee" label, and
		// other actions an empty label. With no selection the label keeps its old text.
		if (selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION)
		{
			diagramTypeLabel.setText(Resource.getLabel("diagramme_type_poussee"));
		}
		else if (selectedAction != null)
		{
			WallRelativeLocation location = new WallRelativeLocationCalculator(selectedAction).compute();
			if (location.isUpstream())
				diagramTypeLabel.setText(Resource.getLabel("diagramme_type_poussee"));
			else
				diagramTypeLabel.setText("");
		}
		
		
		// Redimensionne le tableau selon le contenu
		diagramTableScrollPane.revalidate();
		diagramTableScrollPane.repaint();
		
		// With no block result, everything below is skipped: the resultant text and the diagram
		// table's enabled states stay as they were.
		if (blockResultSupplier.get() == null)
			return;
		
		
		String resultantString = "";
		// Only a positive identifier yields a resultant. Identifier 0 or below leaves the string
		// empty, which clears the text area.
		if (blockResultSupplier.get().getIdentifier() > 0)
		{
			double resultantValue;
			double resultantAngle;
			double resultantX;
			double resultantY;
			if (selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION)
			{
				// The magnitude is the length of (Hk, Vk): Hk = 3 and Vk = 4 give 5. If the X or Y
				// application coordinate is NaN, all four values become NaN and no resultant is
				// shown.
				resultantValue = Math.sqrt(Math.pow(blockResultSupplier.get().getPablockHk(), 2) + Math.pow(blockResultSupplier.get().getPablockVk(), 2));
				resultantAngle = PropertyPanelUtils.getResultantAngle(blockResultSupplier.get().getPablockHk(), blockResultSupplier.get().getPablockVk());
				if (!Double.isNaN(blockResultSupplier.get().getPablockX()) && !Double.isNaN(blockResultSupplier.get().getPablockY()))
				{
					resultantX = blockResultSupplier.get().getPablockX();
					resultantY = blockResultSupplier.get().getPablockY();
				}
				else
				{
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				}
			}
			else if (selectedAction != null)
			{
				resultantX = Double.NaN;
				resultantY = Double.NaN;
				resultantAngle = Double.NaN;
				resultantValue = Double.NaN;
				// Torsors are matched to the action by identity. A torsor with a nonzero Hk, Vk or
				// Mk is preferred. The fallback below accepts one whose components are all zero,
				// which shows a resultant of 0.
				WallLoadTorsor torsor = blockResultSupplier.get().getBlockTorsors().stream()
										.filter(aTorsor -> aTorsor.getAction() == selectedAction)
										.filter(aTorsor -> aTorsor.getHk() != 0d || aTorsor.getVk() != 0d || aTorsor.getMk() != 0d)
										.findAny().orElse(null);
				if (torsor == null)
				{
					torsor =  blockResultSupplier.get().getBlockTorsors().stream()
							.filter(aTorsor -> aTorsor.getAction() == selectedAction)
							.findAny().orElse(null);
				}
				
				if (torsor != null)
				{
					// Same computation as for the upstream pressure, applied to the torsor's
					// components.
					resultantValue = Math.sqrt(Math.pow(torsor.getHk(), 2) + Math.pow(torsor.getVk(), 2));
					resultantAngle = PropertyPanelUtils.getResultantAngle(torsor.getHk(), torsor.getVk());
					if (!Double.isNaN(torsor.getX()) && !Double.isNaN(torsor.getY()))
					{
						resultantX = torsor.getX();
						resultantY = torsor.getY();
					}
					else
					{
						resultantX = Double.NaN;
						resultantY = Double.NaN;
						resultantAngle = Double.NaN;
						resultantValue = Double.NaN;
					}
				}
				else
				{
					resultantX = Double.NaN;
					resultantY = Double.NaN;
					resultantAngle = Double.NaN;
					resultantValue = Double.NaN;
				}
			}
			else
			{
				resultantX = Double.NaN;
				resultantY = Double.NaN;
				resultantAngle = Double.NaN;
				resultantValue = Double.NaN;
			}
			
			// A NaN value leaves the text empty. A value of exactly 0 prints only the magnitude
			// line; the angle and application point are added only for a nonzero value.
			if (!Double.isNaN(resultantValue))
			{
				resultantString = Resource.getLabel("resultante_bloc");
				resultantString += " = ";
				resultantString += PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()).format(resultantValue);
				resultantString += " " + situation.getStage().getProject().getUnitSystem().getForceUnitString();
				if (resultantValue != 0d)
				{
					resultantString += "\n";
					resultantString += Resource.getLabel("angle_horizontale_resultante");
					resultantString += " = ";
					resultantString += PropertyPanel.ANGLE_FORMATTER.format(resultantAngle);
					resultantString += situation.getStage().getProject().getUnitSystem().getAngleUnitString();
					resultantString += "\n";
					resultantString += Resource.getLabel("point_application");
					resultantString += " (";
					resultantString += PropertyPanel.METER_FORMATTER.format(resultantX);
					resultantString += " ; ";
					resultantString += PropertyPanel.METER_FORMATTER.format(resultantY);
					resultantString += ")";
				}
			}
		}
		resultantTextArea.setText(resultantString);
		// The diagram table is always disabled when it has no rows, like the first tab.
		diagramTable.setEnabled(diagramTable.getRowCount() > 0);
		diagramTable.getTableHeader().setEnabled(diagramTable.getRowCount() > 0);
		copyButton2.setEnabled(diagramTable.getRowCount() > 0);
		exportButton2.setEnabled(diagramTable.getRowCount() > 0);
	}

	/**
	 * Tente de définir l'action sélectionnée.
	 */
	public void updateSelectedAction()
	{
		// Index 0 is the all-actions tab, because it was added first.
		if (tabbedPane.getSelectedIndex() == 0)	// Toutes les actions
		{
			int selectedRow = allActionsTable.getSelectedRow();
			// An empty row selection clears the selected action.
			if (selectedRow == -1)
				situation.getStabilityResultManager().setSelectedAction(null);
			else
				situation.getStabilityResultManager().setSelectedAction(allActionsTableModel.getAction(selectedRow));
		}
		else									// Diagrammes butée et poussée
		{
			// getSelectedItem2 returns the selected WallAction, cast here to ReadOnlyWallAction.
			situation.getStabilityResultManager().setSelectedAction((ReadOnlyWallAction) actionComboBox.getSelectedItem2());
		}
		// With no block result, the selected block identifier keeps its previous value.
		BlockResult blockResult = blockResultSupplier.get();
		if (blockResult != null)
			situation.getStabilityResultManager().setSelectedBlockIdentifier(blockResult.getIdentifier());
		// Only a graphics refresh is requested; data is not recomputed.
		MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
	}
}
