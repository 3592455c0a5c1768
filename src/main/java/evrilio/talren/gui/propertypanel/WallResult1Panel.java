/*
 * Shows a wall situation's stability results in two tabs: a summary table with one row per
 * combination, and a per-combination view that stacks titled result tables chosen from the
 * situation's settings. The summary table's selection, the combo box and the tab selection all
 * lead to updateSelectedCombination. That method pushes the current combination into the
 * situation's result manager and asks the main frame to redraw its graphics. Double-clicking a
 * summary cell switches tabs and selects the same combination, which rebuilds the stacked tables
 * through updatePanel. It then scrolls to the table that matches the clicked column. Each table
 * has clipboard and Excel export buttons.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.SubsoilInterfaceType;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.AllCombinations1TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult10TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult11TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult12TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult1TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult2TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult3TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult4TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult5TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult6TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult7TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult8TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult9TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.IconedInteger;
import evrilio.talren.gui.tablemodel.IconedPercentage;
import evrilio.talren.gui.wizard.SummaryWizard;

public class WallResult1Panel extends JPanel
{
	/**
	 * Source of the combination results and the selected combination, and of the dimensioning
	 * method and interface type that decide which tables are built.
	 */
	private final Situation situation;
	private final JTabbedPane tabbedPane;
	private final JPanel allCombinationsPanel;
	private final XTable allCombinationsTable;
	private final AllCombinations1TableModel allCombinationsTableModel;
	private final JScrollPane allCombinationsTableScrollPane;
	private final JPanel combinationPanel;
	private final GUIFactory.PJComboBox<ReadOnlyWallCombination> combinationComboBox;
	/**
	 * Rebuilt by updatePanel on every combination change; it stacks one bordered JPanel per result
	 * table, each holding its XTable as a direct child, the shape showModel searches for.
	 */
	private final JPanel combinationSubpanel;
	/**
	 * Scrolled by the double-click handler so that a given table's panel comes to the top of the
	 * view.
	 */
	private final JScrollPane combinationSubpanelScrollPane;

	/**
	 * Cell tints for columns 3 to 5 of the summary table: red for error, orange for warning,
	 * otherwise green. GREEN, ORANGE and RED pass 50 to the same helper while WORST passes 100 on
	 * green, so the largest value of an all-green column is set apart from the rest.
	 */
	private static final Color GREEN = Tools.getAlphaizedColor(Color.GREEN, 50);
	private static final Color ORANGE = Tools.getAlphaizedColor(Color.ORANGE, 50);
	private static final Color RED = Tools.getAlphaizedColor(Color.RED, 50);
	private static final Color WORST = Tools.getAlphaizedColor(Color.GREEN, 100);


	public WallResult1Panel(Situation situation)
	{
		super(new BorderLayout());
		this.situation = situation;

		/*
		 * Tabbed pane
		 */

		tabbedPane = new JTabbedPane();
		this.add(tabbedPane, BorderLayout.CENTER);



		/*
		 * All combinations panel
		 */

		allCombinationsPanel = new JPanel(new BorderLayout());
		// The summary is tab index 0 and the combination tab added later is index 1; the
		// double-click handler and updateSelectedCombination depend on this order.
		tabbedPane.addTab(Resource.getLabel("toutes_combinaisons"), allCombinationsPanel);

		// Table model
		allCombinationsTableModel = new AllCombinations1TableModel(situation);

		// table
		allCombinationsTable = new XTable(allCombinationsTableModel);

		allCombinationsTable.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(allCombinationsTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));

		// Column 0 holds IconedInteger values; the cast fails on any other type.
		DefaultTableCellRenderer defaultTableCellRenderer1 = new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				IconedInteger iconedInteger = (IconedInteger)value;
				// The icon is set or cleared on every call because Swing reuses this one label for
				// every cell, so a previous cell's icon would otherwise remain.
				if (iconedInteger.getImageName() == null)
					setIcon(null);
				else
					setIcon(Image.getIcon(iconedInteger.getImageName()));
				return this;
			}
		};
		defaultTableCellRenderer1.setHorizontalAlignment(SwingConstants.CENTER);
		allCombinationsTable.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer1);

		// Shared by columns 3, 4 and 5; each call recomputes the tint for the cell being rendered
		// and paintComponent reads it right after, so the single field never carries one cell's
		// colour into another.
		DefaultTableCellRenderer defaultTableCellRenderer2 = new DefaultTableCellRenderer()
		{
			// Tint for the cell currently being rendered, or null for none.
			private Color background;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						       boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				IconedPercentage iconedPercentage = (IconedPercentage)value;
				if (iconedPercentage.getImageName() == null)
					setIcon(null);
				else
					setIcon(Image.getIcon(iconedPercentage.getImageName()));

				try
				{
					// Checked in order: empty cells get no tint, then error beats warning; only
					// when the whole column has neither does the column maximum get WORST. For
					// example, values 40, 75, 75 with no warnings tint both 75 cells WORST and the
					// 40 cell GREEN.
					if (iconedPercentage.isEmpty())
						background = null;
					else if (iconedPercentage.isError())
						background = RED;
					else if (iconedPercentage.isWarning())
						background = ORANGE;
					else if (areAllRowsGreen(column) && isTheWorst(row, column))
						background = WORST;
					else
						background = GREEN;
				}
				catch (Exception e)
				{
					// Any exception while scanning the column, such as another row holding
					// something other than an IconedPercentage, leaves the cell untinted instead
					// of breaking the paint.
					background = null;
				}
				return this;
			}

			/**
			 * Renvoie true si toute la colonne est verte
			 * @param column Index de la colonne à analyser
			 */
			private boolean areAllRowsGreen(int column)
			{
				// Empty cells count as green here, because only the error and warning flags fail
				// the check.
				for (int i=0; i<allCombinationsTableModel.getRowCount(); i++)
				{
					IconedPercentage value = (IconedPercentage)allCombinationsTableModel.getValueAt(i, column);
					if (value.isError() || value.isWarning())
						return false;
				}
				return true;
			}

			/**
			 * Renvoie true si la cellule de coordonnées (row, column) a la plus grande valeur de toute la colonne
			 */
			private boolean isTheWorst(int row, int column)
			{
				// Empty cells are skipped and only a strictly larger value disqualifies the cell,
				// so tied maxima all count as the worst.
				IconedPercentage currentValue = (IconedPercentage)allCombinationsTableModel.getValueAt(row, column);
				for (int i=0; i<allCombinationsTableModel.getRowCount(); i++)
					if (i != row)
					{
						IconedPercentage value = (IconedPercentage)allCombinationsTableModel.getValueAt(i, column);
						if (!value.isEmpty() && value.getValue() > currentValue.getValue())
							return false;
					}
				return true;
			}

			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// The tint is filled after the label has painted itself, so it lies over the text
				// and icon rather than replacing the label's background.
				Color back = background;
				if (back != null)
				{
					g.setColor(back);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};
		allCombinationsTable.getColumnModel().getColumn(3).setCellRenderer(defaultTableCellRenderer2);
		allCombinationsTable.getColumnModel().getColumn(4).setCellRenderer(defaultTableCellRenderer2);
		allCombinationsTable.getColumnModel().getColumn(5).setCellRenderer(defaultTableCellRenderer2);

		// Columns 0 to 2 are pinned to 80, 60 and 100 pixels by equal preferred, minimum and
		// maximum widths; columns 3 to 5 only get a 120-pixel minimum and share any extra width.
		allCombinationsTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMinWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMaxWidth(80);
		allCombinationsTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMinWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMaxWidth(60);
		allCombinationsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMinWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMaxWidth(100);
		allCombinationsTable.getColumnModel().getColumn(3).setPreferredWidth(120);
		allCombinationsTable.getColumnModel().getColumn(3).setMinWidth(120);
		allCombinationsTable.getColumnModel().getColumn(4).setPreferredWidth(120);
		allCombinationsTable.getColumnModel().getColumn(4).setMinWidth(120);
		allCombinationsTable.getColumnModel().getColumn(5).setPreferredWidth(120);
		allCombinationsTable.getColumnModel().getColumn(5).setMinWidth(120);

		allCombinationsTable.setDefaultRenderer(String.class, new FoxtaRenderer(0));

		// scroll pane
		allCombinationsTableScrollPane = new JScrollPane(allCombinationsTable);
		// Both scroll bars are made 15 pixels thick.
		allCombinationsTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		allCombinationsTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));


		// properties of the data table
		allCombinationsTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		// With a small preferred viewport and fillsViewportHeight, the border layout decides the
		// size while the table still covers the whole visible area.
		allCombinationsTable.setFillsViewportHeight(true);
		allCombinationsTable.getTableHeader().setResizingAllowed(true);
		allCombinationsTable.setRowHeight(24);
		allCombinationsTable.setHorizontalScrollEnabled(true);
		allCombinationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change in the summary table updates the shared selected combination
		// through updateSelectedCombination.
		allCombinationsTable.getSelectionModel().addListSelectionListener(e -> updateSelectedCombination());

		// Used to switch from the first to second panel by double-clicking on the table
		allCombinationsTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only double clicks act; a single click just changes the selection, which the
				// selection listener already handles.
				if (e.getClickCount() != 2)
					return;
				int row = allCombinationsTable.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 below the last row, so clicks in the empty area left by
				// fillsViewportHeight stop here.
				if (row < 0 || row >= allCombinationsTableModel.getRowCount())
					return;
				int column = allCombinationsTable.columnAtPoint(e.getPoint());
				// A cell whose value prints as NaN has no result to show, so no jump happens.
				if (String.valueOf(allCombinationsTableModel.getValueAt(row, column)).equals("NaN"))
					return;

				// Using the table row as the combo index relies on the combo box having been
				// filled from getCombinationResults in the same order as the table rows. If the
				// index differs from the current one, the item listener rebuilds the subpanel
				// synchronously, and the scroll position is then reset to the top.
				tabbedPane.setSelectedIndex(1);
				combinationComboBox.setSelectedIndex(row);
				combinationSubpanelScrollPane.getViewport().setViewPosition(new Point());

				// Now we have to scroll to the correct position
				if (column == 3)
					showModel(CombinationResult6TableModel.class);
				else if (column == 4)
				{
					// Column 4 maps to the overturning table that updatePanel builds for this
					// limit state: model 10 for serviceability, model 7 otherwise.
					if (combinationComboBox.getSelectedItem2().getLimitState() == LimitState.SERVICEABILITY_LIMIT_STATE)
						showModel(CombinationResult10TableModel.class);
					else
						showModel(CombinationResult7TableModel.class);
				}
				else if (column == 5)
				{
					// Column 5 maps to the sliding table for the interface type; updatePanel
					// builds neither for a serviceability combination, so showModel finds nothing
					// and the view stays at the top, as it does for columns 0 to 2.
					if (situation.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING)
						showModel(CombinationResult8TableModel.class);
					else
						showModel(CombinationResult9TableModel.class);
				}
			}


			// Scrolls to the stacked panel whose XTable model has exactly this class, so
			// subclasses don't match. Only direct JPanel children of the subpanel and their direct
			// XTable children are searched, which is the shape generateTable produces.
			private void showModel(final Class<? extends DirectTableModel> classz)
			{
				// Deferred to a later event so that the panels rebuilt by the combo change can be
				// laid out before their locations are read.
				SwingUtilities.invokeLater(() ->
				{
					for (Component component : combinationSubpanel.getComponents())
						if (component instanceof JPanel)
						{
							JPanel panel = (JPanel)component;
							for (Component component1 : panel.getComponents())
								if (component1 instanceof XTable)
								{
									XTable table = (XTable)component1;
									if (table.getDirectTableModel().getClass().equals(classz))
									{
										// The panel's location is relative to the subpanel, which
										// is the viewport's view, so it can serve directly as the
										// view position.
										combinationSubpanelScrollPane.getViewport().setViewPosition(panel.getLocation());
										return; // FOUND => exiting
									}
								}
						}
				});
			}
		});

		allCombinationsPanel.add(allCombinationsTableScrollPane, BorderLayout.CENTER);

		// Buttons panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The model is read back from the table and treated as a ReadOnlyDirectTableModel,
				// so the summary model must be of that type.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)allCombinationsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)allCombinationsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
				}
				catch (IOException ex)
				{
					// An IOException from the Excel export is logged against the main frame
					// instead of propagating; the clipboard export declares no checked exception.
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);

		allCombinationsPanel.add(buttonPanel, BorderLayout.SOUTH);




		/*
		 * Combination panel
		 */

		combinationPanel = new JPanel(new BorderLayout());
		tabbedPane.addTab(Resource.getLabel("resultats_par_combinaison"), combinationPanel);

		// Combination selector
		combinationComboBox = new GUIFactory.PJComboBox<>();
		combinationComboBox.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
		// Lists each result's combination in result-list order, the order that the double-click
		// handler relies on.
		combinationComboBox.setNewValues(situation.getStabilityResultManager().getCombinationResults().stream()
			.map(CombinationResult1::getCombination).toArray(ReadOnlyWallCombination[]::new));
		// Index 0 is selected before the item listener is added, so this does not trigger
		// updatePanel; the constructor calls it explicitly at the end. An empty result list leaves
		// no selection.
		if (combinationComboBox.getItemCount() > 0)
			combinationComboBox.setSelectedIndex(0);
		combinationComboBox.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof ReadOnlyWallCombination)
					setText(((ReadOnlyWallCombination)value).getName() + " (" + ((ReadOnlyWallCombination)value).getLimitState().toString() + ")");
				return this;
			}
		});

		combinationComboBox.addItemListener(e ->
		{
			// A selection change fires DESELECTED for the old item and SELECTED for the new one;
			// only the latter rebuilds, so the subpanel is built once per change.
			if (e.getStateChange() == ItemEvent.DESELECTED)
				return;
			updatePanel();
			updateSelectedCombination();
		});
		combinationPanel.add(combinationComboBox, BorderLayout.NORTH);

		// tables subpanel
		combinationSubpanel = new JPanel(null);
		combinationSubpanel.setLayout(new BoxLayout(combinationSubpanel, BoxLayout.Y_AXIS)); // Empilement vertical des panels
		combinationSubpanelScrollPane = GUIFactory.createWheelFastScrollPane(combinationSubpanel, 20, 30);
		combinationSubpanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		combinationSubpanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));

		combinationPanel.add(combinationSubpanelScrollPane, BorderLayout.CENTER);


		// Registered only after both tabs are added, so the selection change fired while the first
		// tab was added does not call it during construction.
		tabbedPane.addChangeListener(e -> updateSelectedCombination());
		// Builds the tables for the combination selected at index 0, or leaves the subpanel empty
		// when there are no results.
		updatePanel();
	}


	/**
	 * Rebuilds the per-combination tab from scratch for the combo box's current item. The matching
	 * result is found by identity of the combination object, so the combo items must be the same
	 * objects the results hold, as the constructor arranges. Order: eccentric torsor, centred
	 * torsor, bearing check, soil weight, then bearing resistance or a warning, then overturning
	 * and, outside serviceability, sliding.
	 */
	public void updatePanel()
	{
		// Old panels are removed first, so when no result matches the tab is left empty.
		combinationSubpanel.removeAll();

		ReadOnlyWallCombination combination = combinationComboBox.getSelectedItem2();
		CombinationResult1 combinationResult = situation.getStabilityResultManager().getCombinationResults().stream()
			.filter(result -> result.getCombination() == combination).findAny().orElse(null);

		if (combinationResult == null)
			return;

		// Combined torsor - eccentric
		combinationSubpanel.add(generateTable(new CombinationResult12TableModel(situation, combinationResult),
				Resource.getLabel("torseur_combine_excentre")));

		// Combined torsor - centred
		combinationSubpanel.add(generateTable(new CombinationResult11TableModel(situation, combinationResult),
				Resource.getLabel("torseur_combine_centre")));

		// Bearing capacity verification
		combinationSubpanel.add(generateTable(new CombinationResult6TableModel(situation, combinationResult),
				Resource.getLabel("verification_portance")));

		// Weight of soil after works
		combinationSubpanel.add(generateTable(new CombinationResult1TableModel(situation, combinationResult),
				Resource.getLabel("poids_terres_apres_travaux")));

		// Resistance tables are built only while the eccentricity stays within half the width:
		// with B = 4.0, Eb = 1.5 passes (1.5 <= 2.0), while Eb = 2.5 shows the warning panel
		// instead. At most one of the four method tables is added, and none if the method matches
		// none of them.
		if (combinationResult.getEb() <= combinationResult.getB()/2.0)
		{
			if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
				combinationSubpanel.add(generateTable(new CombinationResult2TableModel(situation, combinationResult),
								Resource.getLabel("resistance_nette_ponderee")));

			if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
				combinationSubpanel.add(generateTable(new CombinationResult3TableModel(situation, combinationResult),
						Resource.getLabel("resistance_nette_ponderee")));

			if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
				combinationSubpanel.add(generateTable(new CombinationResult4TableModel(situation, combinationResult),
						Resource.getLabel("resistance_nette_ponderee")));

			if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
				combinationSubpanel.add(generateTable(new CombinationResult5TableModel(situation, combinationResult),
						Resource.getLabel("resistance_nette_ponderee")));
		}
		else// not available
		{
			JLabel label = new JLabel(Resource.getLabel("resultats_portance_indisponibles"));
			label.setIcon(Image.getIcon("warning_message_layered_icon.png"));
			label.setHorizontalAlignment(SwingConstants.LEFT);
			JPanel panel = new JPanel(new BorderLayout());
			// A 20-pixel margin on every side lines the warning up with the 20-pixel side margins
			// of the tables built by generateTable.
			panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			panel.add(label, BorderLayout.CENTER);
			combinationSubpanel.add(panel);
		}


		// Serviceability combinations get only overturning model 10. Others get model 7 plus one
		// sliding table chosen by the interface type: RUBBING gives model 8, any other type model
		// 9.
		if (combination.getLimitState() == LimitState.SERVICEABILITY_LIMIT_STATE)
			// Overturning verification
			combinationSubpanel.add(generateTable(new CombinationResult10TableModel(situation, combinationResult),
					Resource.getLabel("verification_non_renversement")));
		else
		{
			// Overturning verification
			combinationSubpanel.add(generateTable(new CombinationResult7TableModel(situation, combinationResult),
					Resource.getLabel("verification_non_renversement")));

			// wall/soil sliding
			if (situation.getWallSubsoilInterfaceType() == SubsoilInterfaceType.RUBBING)
				combinationSubpanel.add(generateTable(new CombinationResult8TableModel(situation, combinationResult),
						Resource.getLabel("glissement_base_mur_comportement_frottant")));
			else
				combinationSubpanel.add(generateTable(new CombinationResult9TableModel(situation, combinationResult),
						Resource.getLabel("glissement_base_mur_comportement_adherent")));
		}

		// Needed because components were replaced inside a pane that may already be visible;
		// without them the old layout would stay on screen.
		combinationSubpanelScrollPane.revalidate();
		combinationSubpanelScrollPane.repaint();
	}



	/**
	 * Links the selected combination to the current tab selection
	 */
	public void updateSelectedCombination()
	{
		// On the summary tab the combination comes from the table row and on the other tab from
		// the combo box, so switching tabs alone can change the selected combination.
		if (tabbedPane.getSelectedIndex() == 0)
		{
			// The view row index is used directly as an index into the result list, which relies
			// on the table rows being in result order.
			int selectedRow = allCombinationsTable.getSelectedRow();
			if (selectedRow == -1)
				situation.getStabilityResultManager().setSelectedCombination(null);
			else
				situation.getStabilityResultManager().setSelectedCombination(
					situation.getStabilityResultManager().getCombinationResult(selectedRow).getCombination());
		}
		else
			situation.getStabilityResultManager().setSelectedCombination(combinationComboBox.getSelectedItem2());

		// Runs on every table selection, tab change and combo change, and asks the main frame to
		// refresh graphics only.
		MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
	}




	/**
	 * Wraps one result model in a titled panel with its header, table and export buttons. The
	 * model needs at least four columns: columns 0 to 2 are fixed at 70, 50 and 50 pixels and
	 * cannot be resized, and column 3 is left-aligned with a 700-pixel minimum.
	 */
	private static JPanel generateTable(final DirectTableModel tableModel, String title)
	{
		JPanel panel = new JPanel(new BorderLayout());
		// Empty 10-pixel and 20-pixel margins outside the titled border separate the stacked
		// panels.
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20),
			BorderFactory.createTitledBorder(title)));

		// table
		XTable table = new XTable(tableModel);

		table.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(tableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));


		DefaultTableCellRenderer defaultTableCellRenderer1 = new DefaultTableCellRenderer();
		defaultTableCellRenderer1.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer1);

		table.getColumnModel().getColumn(0).setPreferredWidth(70);
		table.getColumnModel().getColumn(0).setMinWidth(70);
		table.getColumnModel().getColumn(0).setMaxWidth(70);
		table.getColumnModel().getColumn(0).setResizable(false);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setMinWidth(50);
		table.getColumnModel().getColumn(1).setMaxWidth(50);
		table.getColumnModel().getColumn(1).setResizable(false);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setMinWidth(50);
		table.getColumnModel().getColumn(2).setMaxWidth(50);
		table.getColumnModel().getColumn(2).setResizable(false);

		DefaultTableCellRenderer defaultTableCellRenderer2 = new DefaultTableCellRenderer();
		defaultTableCellRenderer2.setHorizontalAlignment(SwingConstants.LEFT);
		table.getColumnModel().getColumn(3).setCellRenderer(defaultTableCellRenderer2);
		table.getColumnModel().getColumn(3).setPreferredWidth(700);
		table.getColumnModel().getColumn(3).setMinWidth(700);

		table.getTableHeader().setVisible(true);

		// A String cell whose value is exactly one of these two icon file names shows that image
		// with no text; every other cell clears the icon, because the renderer component is reused
		// across cells.
		table.setDefaultRenderer(String.class, new FoxtaRenderer(0)
		{
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Icon names are shown as icons instead of text
				if (value != null && (value.equals("activation_icon.png") || value.equals("delete_cross_icon.png")))
				{
					setText(null);
					setIcon(new ImageIcon(Image.getImage(String.valueOf(value))));
				}
				else
					setIcon(null);

				return this;
			}
		});
		table.setRowHeight(24);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		panel.add(table, BorderLayout.CENTER);
		// The table is not inside a scroll pane, where JTable would place its header itself, so
		// the header is added to the panel by hand.
		panel.add(table.getTableHeader(), BorderLayout.NORTH);

		// Buttons panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each button exports only this panel's model, read back from its own table and
				// treated as a ReadOnlyDirectTableModel.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				}
				catch (IOException ex)
				{
					// As in the summary tab, an export failure is logged against the main frame
					// rather than rethrown.
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);

		panel.add(buttonPanel, BorderLayout.SOUTH);

		return panel;
	}



}
