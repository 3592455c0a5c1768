/*
 * Shows a block's load combination results in two tabs: a table of all combinations with three
 * colored check columns, and a per-combination view that stacks five detail tables, each with
 * clipboard and spreadsheet export buttons. Every view is read from the supplier's current
 * BlockResult, so updatePanel must be called after that result changes; it rebuilds the table
 * model, refills the combo box and regenerates the detail tables. Table row selection, tab changes
 * and combo box changes all go through updateSelectedCombination, which passes the chosen
 * combination and block identifier to the situation's stability result manager and asks the main
 * frame to redraw its graphics. A double click on a table cell jumps to the second tab and scrolls
 * to the detail table that matches the clicked check column.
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
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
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
import evrilio.common.GUIFactory.PJComboBox;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.common.XTable.ColumnedFormattedRenderer;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.BalanceType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.AllCombinations3TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult13TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult14TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult15TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult16TableModel;
import evrilio.talren.gui.tablemodel.CombinationResult17TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.IconedInteger;
import evrilio.talren.gui.tablemodel.IconedPercentage;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Tab 0 holds the combination table and tab 1 the per-combination view. updateSelectedCombination
 * and the double click handler rely on these indices, so the tabs must be added in this order.
 */
public class WallResult3Panel extends JPanel {
	private final Situation situation;
	/**
	 * Queried anew at each use rather than cached, so every method sees the latest block result.
	 * It may return null, which each caller checks and treats as having no results.
	 */
	private final Supplier<BlockResult> blockResultSupplier;

	private final JTabbedPane tabbedPane;

	private final JPanel allCombinationsPanel;
	private final XTable allCombinationsTable;
	/**
	 * Not final because updatePanel replaces it. The percentage renderers read this field when
	 * they paint, so they scan whichever model is installed at that moment.
	 */
	private AllCombinations3TableModel allCombinationsTableModel;
	private final JScrollPane allCombinationsTableScrollPane;

	private final JPanel combinationPanel;
	private final PJComboBox<ReadOnlyWallCombination> combinationComboBox;
	private final JPanel combinationSubpanel;
	private final JScrollPane combinationSubpanelScrollPane;

	private final JPanel buttonPanel;
	private final JButton copyButton;
	private final JButton exportButton;

	/** Background colors of every tables. */
	private static final Color GREEN = Tools.getAlphaizedColor(Color.GREEN, 50);
	private static final Color ORANGE = Tools.getAlphaizedColor(Color.ORANGE, 50);
	private static final Color RED = Tools.getAlphaizedColor(Color.RED, 50);
	/**
	 * Same base color as GREEN with a larger alpha argument. It marks only the highest value of a
	 * check column, and only when no row in that column has an error or a warning.
	 */
	private static final Color WORST = Tools.getAlphaizedColor(Color.GREEN, 100);

	/** Creates a new typical {@code WallResult3Panel}. */
	public WallResult3Panel(final Situation situation, final Supplier<BlockResult> blockResultSupplier) {
		// BorderLayout lets the tabbed pane fill the whole panel.
		super(new BorderLayout());
		this.situation = situation;
		this.blockResultSupplier = blockResultSupplier;

		tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);

		// Combinations panel
		allCombinationsPanel = new JPanel(new BorderLayout());
		tabbedPane.addTab(Resource.getLabel("toutes_combinaisons"), allCombinationsPanel);

		// The model, renderers and column widths set here are set again by updatePanel, which is
		// called at the end of this constructor, so any change to this setup must be made in both
		// places.
		allCombinationsTableModel = new AllCombinations3TableModel(situation, blockResultSupplier);
		allCombinationsTable = new XTable(allCombinationsTableModel);
		allCombinationsTable.setDefaultRenderer(Double.class, new ColumnedFormattedRenderer(allCombinationsTableModel,
			new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
			true, true));

		DefaultTableCellRenderer centeredIconRenderer = new DefaultTableCellRenderer()  {
			@Override
			public Component getTableCellRendererComponent(
				final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The cast assumes column 0 holds IconedInteger values; any other type there
				// throws a ClassCastException when the cell is drawn. A null image name clears the
				// icon left from the previous cell, because the same renderer component is reused
				// for every cell.
				IconedInteger iconedInteger = (IconedInteger)value;
				if (iconedInteger.getImageName() == null) {
					setIcon(null);
				} else {
					setIcon(Image.getIcon(iconedInteger.getImageName()));
				}
				return this;
			}
		};
		centeredIconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		allCombinationsTable.getColumnModel().getColumn(0).setCellRenderer(centeredIconRenderer);

		// Definition of the percentage renderer
		DefaultTableCellRenderer percentageRenderer = new DefaultTableCellRenderer()  {
			// Set on each getTableCellRendererComponent call and read by paintComponent, which
			// Swing calls next for the same cell, so each cell is filled with the color chosen for
			// it.
			private Color background;

			@Override
			public Component getTableCellRendererComponent(
				final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				IconedPercentage iconedPercentage = (IconedPercentage)value;
				if (iconedPercentage.getImageName() == null) {
					setIcon(null);
				} else {
					setIcon(Image.getIcon(iconedPercentage.getImageName()));
				}
				// The checks run in priority order. An empty cell gets no color, an error gets red
				// and a warning gets orange. A valid value gets green, or WORST when every row in
				// the column is valid and this row holds the highest value. Any exception while
				// scanning the column falls back to no color.
				try {
					if (iconedPercentage.isEmpty()) {
						background = null;
					} else if (iconedPercentage.isError()) {
						background = RED;
					} else if (iconedPercentage.isWarning()) {
						background = ORANGE;
					} else if (areAllRowsGreen(column)){
						if (isTheWorst(row, column))
							background = WORST;
						else background = GREEN;
					} else {
						background = GREEN;
					}
				} catch (Exception e) {background = null;} // Should never happen, unless something is missing some day.
				return this;
			}
			// Empty cells do not make this false, since only isError and isWarning are tested. A
			// model with no rows returns true.
			private boolean areAllRowsGreen(final int column) {
				for (int i = 0; i < allCombinationsTableModel.getRowCount(); i++) {
					IconedPercentage value = (IconedPercentage) allCombinationsTableModel.getValueAt(i, column);
					if (value.isError() || value.isWarning()) 
						return false;
				}
				return true;
			}
			// Returns false as soon as another non-empty row is strictly greater, so the highest
			// value counts as worst and ties all count. With values 0.6, 0.9 and 0.9, rows 1 and 2
			// both return true. Empty rows are skipped.
			private boolean isTheWorst(final int row, final int column) {
				IconedPercentage currentValue = (IconedPercentage) allCombinationsTableModel.getValueAt(row, column);
				for (int i = 0; i < allCombinationsTableModel.getRowCount(); i++) {
					if (i != row) {
						IconedPercentage value = (IconedPercentage) allCombinationsTableModel.getValueAt(i, column);
						if (!value.isEmpty() && value.getValue() > currentValue.getValue()) 
							return false;
					}
				}
				return true;
			}
			@Override
			protected void paintComponent(final Graphics g) {
				// The fill is drawn after super.paintComponent, so it lies over the text and icon
				// already painted. A null background leaves the cell as the default renderer drew
				// it.
				super.paintComponent(g);
				Color back = background;
				if (back != null) {
					g.setColor(back);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};

		// One renderer instance serves the three check columns 3 to 5. Sharing its background
		// field works because each cell is configured and then painted before the next cell is
		// handled.
		allCombinationsTable.getColumnModel().getColumn(3).setCellRenderer(percentageRenderer);
		allCombinationsTable.getColumnModel().getColumn(4).setCellRenderer(percentageRenderer);
		allCombinationsTable.getColumnModel().getColumn(5).setCellRenderer(percentageRenderer);
		// Columns 0 to 2 get equal preferred, minimum and maximum widths, which fixes their size.
		// Columns 3 to 5 get only a minimum, so they take any extra width.
		allCombinationsTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMinWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMaxWidth(80);
		allCombinationsTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMinWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMaxWidth(60);
		allCombinationsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMinWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMaxWidth(100);
		allCombinationsTable.getColumnModel().getColumn(3).setPreferredWidth(140);
		allCombinationsTable.getColumnModel().getColumn(3).setMinWidth(140);
		allCombinationsTable.getColumnModel().getColumn(4).setPreferredWidth(130);
		allCombinationsTable.getColumnModel().getColumn(4).setMinWidth(130);
		allCombinationsTable.getColumnModel().getColumn(5).setPreferredWidth(130);
		allCombinationsTable.getColumnModel().getColumn(5).setMinWidth(130);
		allCombinationsTable.setDefaultRenderer(String.class, new FoxtaRenderer(0));
		allCombinationsTableScrollPane = new JScrollPane(allCombinationsTable);
		allCombinationsTableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		allCombinationsTableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// A small preferred viewport lets the surrounding layout decide the scroll pane's size,
		// while fillsViewportHeight stretches the table to the full visible height.
		allCombinationsTable.setPreferredScrollableViewportSize(new Dimension(50, 70));
		allCombinationsTable.setFillsViewportHeight(true);
		allCombinationsTable.getTableHeader().setResizingAllowed(true);
		allCombinationsTable.setRowHeight(24);
		allCombinationsTable.setHorizontalScrollEnabled(true);
		allCombinationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each selection change, including a cleared selection, is passed to the stability result
		// manager through updateSelectedCombination.
		allCombinationsTable.getSelectionModel().addListSelectionListener(e -> updateSelectedCombination());
		allCombinationsTable.addMouseListener(new MouseAdapter() {
			// Sets the selected combination in the combination tab
			@Override
			public void mouseClicked(final MouseEvent e) {
				// A single click only selects the row through the selection model; only a double
				// click switches tabs.
				if (e.getClickCount() != 2) return;

				int row = allCombinationsTable.rowAtPoint(e.getPoint());
				if (row < 0 || row >= allCombinationsTableModel.getRowCount()) return; // Just to be sure

				int column = allCombinationsTable.columnAtPoint(e.getPoint());
				
				// A cell whose string form is NaN has no result to show, so the click is ignored.
				if (String.valueOf(allCombinationsTableModel.getValueAt(row, column)).equals("NaN")) return;

				tabbedPane.setSelectedIndex(1);
				// The combo box index equals the table row because both list the block result's
				// combinations in the order of getCombinationResults. Selecting a different index
				// fires the item listener, which rebuilds the detail tables. Selecting the current
				// index again fires nothing and keeps the existing tables.
				combinationComboBox.setSelectedIndex(row);
				// Resets the view to the top. A click on columns 0 to 2 calls no showModel, so it
				// shows the first detail table.
				combinationSubpanelScrollPane.getViewport().setViewPosition(new Point());
				if (column == 3) {
					showModel(CombinationResult14TableModel.class);
				} else if (column == 4) {
					showModel(CombinationResult15TableModel.class);
				} else if (column == 5) {
					showModel(CombinationResult16TableModel.class);
				}
			}
			// Scrolls to the panel whose table model is of the given class
			private void showModel(final Class<? extends DirectTableModel> modelClass) {
				// Deferred so it runs after the events already queued, such as the layout
				// requested by revalidate in updatePanel. By then the rebuilt panels have their
				// locations.
				SwingUtilities.invokeLater(() -> {
					// Verify each panel
					for (Component component : combinationSubpanel.getComponents()) {
						if (component instanceof JPanel) {
							JPanel panel = (JPanel)component;
							// Verify only the XTable
							for (Component subcomponent : panel.getComponents())
								if (subcomponent instanceof XTable) {
									XTable table = (XTable)subcomponent;
									// If the table model is the wanted class
									if (table.getDirectTableModel().getClass().equals(modelClass)) {
										combinationSubpanelScrollPane.getViewport().setViewPosition(panel.getLocation());
										return;
									}
								}
						}
					}
				});
			}
		});

		allCombinationsPanel.add(allCombinationsTableScrollPane, BorderLayout.CENTER);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The cast requires the table's model to be a ReadOnlyDirectTableModel; otherwise
				// a ClassCastException is thrown on click.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)allCombinationsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)allCombinationsTable.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					// An IOException from the export is logged with the main frame as the parent.
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);
		allCombinationsPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Combination panel
		combinationPanel = new JPanel(new BorderLayout());
		tabbedPane.addTab(Resource.getLabel("resultats_par_combinaison"), combinationPanel);

		// The items are first taken here. Later updatePanel calls refill the combo box from the
		// current block result.
		combinationComboBox = new PJComboBox<>(
			blockResultSupplier.get() == null ?
				new ReadOnlyWallCombination[0] :
				blockResultSupplier.get().getCombinationResults().stream()
					.map(CombinationResult2::getCombination)
					.toArray(i -> new ReadOnlyWallCombination[i])
		);
		combinationComboBox.addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);
		// Selects the first combination when there is one. The item listener is added later, so
		// this selection triggers no rebuild.
		if (combinationComboBox.getItemCount() > 0) combinationComboBox.setSelectedIndex(0);
		combinationComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList<?> list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows a combination as its name followed by its limit state in parentheses.
				// Other values, such as null, keep the default text.
				if (value instanceof ReadOnlyWallCombination) setText(((ReadOnlyWallCombination)value).getName() + " (" + ((ReadOnlyWallCombination)value).getLimitState().toString() + ")");
				return this;
			}
		});
		combinationComboBox.addItemListener(e -> { // Updates the selected result on items change
			// A selection change fires a DESELECTED event for the old item and a SELECTED event
			// for the new one. Ignoring the first keeps it to one rebuild per change.
			if (e.getStateChange() == ItemEvent.DESELECTED) return;
			updatePanel();
			updateSelectedCombination();
		});
		combinationPanel.add(combinationComboBox, BorderLayout.NORTH);

		// BoxLayout needs the panel it lays out in its constructor, so the panel is created first
		// and the layout is set afterwards. Y_AXIS stacks the detail tables from top to bottom.
		combinationSubpanel = new JPanel(null);
		combinationSubpanel.setLayout(new BoxLayout(combinationSubpanel, BoxLayout.Y_AXIS));
		combinationSubpanelScrollPane = GUIFactory.createWheelFastScrollPane(combinationSubpanel, 20, 30);
		combinationSubpanelScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		combinationSubpanelScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		combinationPanel.add(combinationSubpanelScrollPane, BorderLayout.CENTER);

		// Switching tabs changes which control decides the selected combination, so the manager is
		// updated on every tab change.
		tabbedPane.addChangeListener(e -> updateSelectedCombination()); // Updates the selected combination on tab change

		// Applies the model, renderers, enabled states and detail tables for the current block
		// result.
		updatePanel();
	}

	/** Updates all labels and attributes. */
	public void updatePanel() {
		// A new model is built on each call, because the block result may have changed since the
		// last one.
		allCombinationsTableModel = new AllCombinations3TableModel(situation, blockResultSupplier);
		// setModel can rebuild the table's columns from the new model, so the renderers and widths
		// below are set again afterwards on the new columns.
		allCombinationsTable.setModel(allCombinationsTableModel);

		allCombinationsTable.setDefaultRenderer(Double.class, new ColumnedFormattedRenderer(allCombinationsTableModel,
			new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
			true, true));

		DefaultTableCellRenderer centeredIconRenderer = new DefaultTableCellRenderer()  {
			@Override
			public Component getTableCellRendererComponent(
				final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				IconedInteger iconedInteger = (IconedInteger)value;
				if (iconedInteger.getImageName() == null) {
					setIcon(null);
				} else {
					setIcon(Image.getIcon(iconedInteger.getImageName()));
				}
				return this;
			}
		};
		centeredIconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		allCombinationsTable.getColumnModel().getColumn(0).setCellRenderer(centeredIconRenderer);

		// Definition of the percentage renderer
		DefaultTableCellRenderer percentageRenderer = new DefaultTableCellRenderer()  {
			private Color background;

			@Override
			public Component getTableCellRendererComponent(
				final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Uses the same color rules as the renderer built in the constructor; this
				// instance replaces it on the new columns.
				IconedPercentage iconedPercentage = (IconedPercentage)value;
				if (iconedPercentage.getImageName() == null) {
					setIcon(null);
				} else {
					setIcon(Image.getIcon(iconedPercentage.getImageName()));
				}
				try {
					if (iconedPercentage.isEmpty()) {
						background = null;
					} else if (iconedPercentage.isError()) {
						background = RED;
					} else if (iconedPercentage.isWarning()) {
						background = ORANGE;
					} else if (areAllRowsGreen(column)){
						if (isTheWorst(row, column))
							background = WORST;
						else background = GREEN;
					} else {
						background = GREEN;
					}
				} catch (Exception e) {background = null;} // Should never happen, unless something is missing some day.
				return this;
			}
			private boolean areAllRowsGreen(final int column) {
				for (int i = 0; i < allCombinationsTableModel.getRowCount(); i++) {
					IconedPercentage value = (IconedPercentage) allCombinationsTableModel.getValueAt(i, column);
					if (value.isError() || value.isWarning()) 
						return false;
				}
				return true;
			}
			private boolean isTheWorst(final int row, final int column) {
				IconedPercentage currentValue = (IconedPercentage) allCombinationsTableModel.getValueAt(row, column);
				for (int i = 0; i < allCombinationsTableModel.getRowCount(); i++) {
					if (i != row) {
						IconedPercentage value = (IconedPercentage) allCombinationsTableModel.getValueAt(i, column);
						if (!value.isEmpty() && value.getValue() > currentValue.getValue()) 
							return false;
					}
				}
				return true;
			}
			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);
				Color back = background;
				if (back != null) {
					g.setColor(back);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};

		allCombinationsTable.getColumnModel().getColumn(3).setCellRenderer(percentageRenderer);
		allCombinationsTable.getColumnModel().getColumn(4).setCellRenderer(percentageRenderer);
		allCombinationsTable.getColumnModel().getColumn(5).setCellRenderer(percentageRenderer);
		allCombinationsTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMinWidth(80);
		allCombinationsTable.getColumnModel().getColumn(0).setMaxWidth(80);
		allCombinationsTable.getColumnModel().getColumn(1).setPreferredWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMinWidth(60);
		allCombinationsTable.getColumnModel().getColumn(1).setMaxWidth(60);
		allCombinationsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMinWidth(100);
		allCombinationsTable.getColumnModel().getColumn(2).setMaxWidth(100);
		allCombinationsTable.getColumnModel().getColumn(3).setPreferredWidth(140);
		allCombinationsTable.getColumnModel().getColumn(3).setMinWidth(140);
		allCombinationsTable.getColumnModel().getColumn(4).setPreferredWidth(130);
		allCombinationsTable.getColumnModel().getColumn(4).setMinWidth(130);
		allCombinationsTable.getColumnModel().getColumn(5).setPreferredWidth(130);
		allCombinationsTable.getColumnModel().getColumn(5).setMinWidth(130);
		allCombinationsTable.setDefaultRenderer(String.class, new FoxtaRenderer(0));

		// Revalidate and repaint so the scroll pane lays out and draws the new model.
		allCombinationsTableScrollPane.revalidate();
		allCombinationsTableScrollPane.repaint();

		// With no rows, the table, its header and both export buttons are disabled, so nothing can
		// be clicked or exported.
		allCombinationsTable.setEnabled(allCombinationsTableModel.getRowCount() > 0);
		allCombinationsTable.getTableHeader().setEnabled(allCombinationsTableModel.getRowCount() > 0);
		copyButton.setEnabled(allCombinationsTableModel.getRowCount() > 0);
		exportButton.setEnabled(allCombinationsTableModel.getRowCount() > 0);

		// Cleared before the early return below, so a missing combination result leaves the view
		// empty rather than showing tables from an earlier combination.
		combinationSubpanel.removeAll();

		// The combo box is refilled from the current block result, keeping the selected index
		// when it still exists. Installing a new model fires no item event.
		int selectedIndex = combinationComboBox.getSelectedIndex();
		DefaultComboBoxModel<ReadOnlyWallCombination> combinationModel = new DefaultComboBoxModel<>(
			blockResultSupplier.get() == null ?
				new ReadOnlyWallCombination[0] :
				blockResultSupplier.get().getCombinationResults().stream()
					.map(CombinationResult2::getCombination)
					.toArray(i -> new ReadOnlyWallCombination[i])
		);
		// Keeps the previous index when it still fits. Index 2 stays 2 when the new result has
		// five combinations. With only two combinations, or with no earlier selection (index -1),
		// the model keeps its own default, which for a DefaultComboBoxModel built from a non-empty
		// array is the first item.
		if (selectedIndex >= 0 && selectedIndex < combinationModel.getSize()) combinationModel.setSelectedItem(combinationModel.getElementAt(selectedIndex));
		combinationComboBox.setModel(combinationModel);

		// Combinations are matched by identity with the results of the current supplier value,
		// from which the combo box was just refilled.
		ReadOnlyWallCombination combination = combinationComboBox.getSelectedItem2();
		CombinationResult2 combinationResult = blockResultSupplier.get() == null ?
			null :
			blockResultSupplier.get().getCombinationResults().stream()
				.filter(result -> result.getCombination() == combination)
				.findAny()
				.orElse(null);
		// Returns when there is no block result or no matching combination. In either case no
		// detail table is added, and the scroll pane is not revalidated.
		if (combinationResult == null) return;

		// summary is true only when the block identifier is 0. staticBalance is true only for
		// BalanceType.STATIC_BALANCE and is passed only to CombinationResult15TableModel.
		boolean summary = blockResultSupplier.get() != null && blockResultSupplier.get().getIdentifier() == 0;
		boolean staticBalance = blockResultSupplier.get() != null && blockResultSupplier.get().getBalanceType() == BalanceType.STATIC_BALANCE;

		// The five tables are stacked in this order. showModel finds them by model class, not by
		// position, so reordering them does not break the double click jump.
		combinationSubpanel.add(generateTable(new CombinationResult13TableModel(situation, combinationResult, summary), Resource.getLabel("torseur_combine_excentre_bloc")));
		combinationSubpanel.add(generateTable(new CombinationResult17TableModel(situation, combinationResult, summary), Resource.getLabel("torseur_combine_centre_bloc")));
		combinationSubpanel.add(generateTable(new CombinationResult14TableModel(situation, combinationResult, summary), Resource.getLabel("verification_glissement")));
		combinationSubpanel.add(generateTable(new CombinationResult15TableModel(situation, combinationResult, summary, staticBalance), Resource.getLabel("verification_renversement")));
		combinationSubpanel.add(generateTable(new CombinationResult16TableModel(situation, combinationResult, summary), Resource.getLabel("verification_compression")));

		combinationSubpanelScrollPane.revalidate();
		combinationSubpanelScrollPane.repaint();
	}

	/** Updates the current graphics to only depict the selected combination. */
	public void updateSelectedCombination() {
		// On tab 0 the table's selected row decides the combination; on tab 1 the combo box item
		// does.
		if (tabbedPane.getSelectedIndex() == 0) {
			int selectedRow = allCombinationsTable.getSelectedRow();
			if (selectedRow == -1 || blockResultSupplier.get() == null) {
				situation.getStabilityResultManager().setSelectedCombination(null);
			} else {
				// getCombinationResult(selectedRow) assumes that table row i shows the i-th
				// combination result of the current block result.
				situation.getStabilityResultManager().setSelectedCombination(
					blockResultSupplier.get().getCombinationResult(selectedRow)
						.getCombination()
				);
			}
		} else {
			situation.getStabilityResultManager().setSelectedCombination(combinationComboBox.getSelectedItem2());
		}
		// The block identifier is set only when the supplier returns a block result, as in
		// updatePanel.
		if (blockResultSupplier.get() != null) situation.getStabilityResultManager().setSelectedBlockIdentifier(blockResultSupplier.get().getIdentifier());
		// Asks the main frame to refresh with UpdateType.JUST_GRAPHICS once the manager holds the
		// new selection.
		MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
	}

	/** Generates a table in a panel surrounded by a titled border. */
	private static JPanel generateTable(final DirectTableModel tableModel, final String title) {

		// Generates a table
		JPanel panel = new JPanel(new BorderLayout());
		// The outer empty border adds 10 pixels above and below and 20 pixels at the sides, around
		// the titled border.
		panel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(10, 20, 10, 20),
			BorderFactory.createTitledBorder(title)
		));

		XTable table = new XTable(tableModel);
		// The model must have at least four columns, because columns 0 to 3 are configured below.
		table.setDefaultRenderer(Double.class, new ColumnedFormattedRenderer(tableModel,
			new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
			true, true));

		DefaultTableCellRenderer centeredRenderer = new DefaultTableCellRenderer();
		centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Columns 0 to 2 are fixed and not resizable. Column 3 is left-aligned, at least 700
		// pixels wide, and takes the remaining width.
		table.getColumnModel().getColumn(0).setCellRenderer(centeredRenderer);
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(0).setMinWidth(60);
		table.getColumnModel().getColumn(0).setMaxWidth(60);
		table.getColumnModel().getColumn(0).setResizable(false);
		table.getColumnModel().getColumn(1).setPreferredWidth(50);
		table.getColumnModel().getColumn(1).setMinWidth(50);
		table.getColumnModel().getColumn(1).setMaxWidth(50);
		table.getColumnModel().getColumn(1).setResizable(false);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(2).setMinWidth(50);
		table.getColumnModel().getColumn(2).setMaxWidth(50);
		table.getColumnModel().getColumn(2).setResizable(false);

		DefaultTableCellRenderer leftAlignedRenderer = new DefaultTableCellRenderer();
		leftAlignedRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		table.getColumnModel().getColumn(3).setCellRenderer(leftAlignedRenderer);
		table.getColumnModel().getColumn(3).setPreferredWidth(700);
		table.getColumnModel().getColumn(3).setMinWidth(700);
		table.getTableHeader().setVisible(true);
		// A cell holding exactly one of the two icon file names shows that image and no text. Any
		// other string keeps its text with the icon cleared, since the component is reused between
		// cells.
		table.setDefaultRenderer(String.class, new FoxtaRenderer(0) {
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (value != null && (value.equals("activation_icon.png") || value.equals("delete_cross_icon.png"))) { // Nasty, but will do the job
					setText(null);
					setIcon(new ImageIcon(Image.getImage(String.valueOf(value))));
				} else {
					setIcon(null);
				}
				return this;
			}
		});
		table.setRowHeight(24);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The table is not inside a scroll pane, and JTable installs its header itself only in an
		// enclosing scroll pane, so the header is added to the panel above the table.
		panel.add(table, BorderLayout.CENTER);
		panel.add(table.getTableHeader(), BorderLayout.NORTH);

		// Generates the buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Each panel's buttons export only their own table's model. The cast requires that
				// model to be a ReadOnlyDirectTableModel.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		// updatePanel adds the returned panel to combinationSubpanel, and showModel later looks
		// for the XTable among its direct children.
		return panel;
	}
}
