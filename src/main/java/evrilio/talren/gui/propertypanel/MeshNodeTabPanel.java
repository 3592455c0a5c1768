/*
 * Builds the Swing tab that lists a stage's mesh nodes in a table, with a toolbar of add, delete,
 * delete-all, import, clipboard-copy and spreadsheet-export buttons. Editing, adding, deleting and
 * importing are enabled only when the stage's hydraulic condition type is
 * INTERSTITIAL_PRESSURES_MESH. In every other case the table is read-only and only copy and export
 * are usable. Table selection drives a three-value state (empty, not selected, selected) through
 * setCurrentState, which enables or disables the delete buttons. Table selection also mirrors the
 * selected node into the main frame's graphical panel. The add, delete and delete-all actions each
 * rerun the interstitial-pressure isovalue compilation task in a dialog and then refresh the whole
 * main frame through updateAll.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.task.EndMode;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.BridgePassiveDirectTableModel;
import evrilio.talren.gui.tablemodel.MeshNodeTableModel;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.SummaryWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.MeshNodeImportWorker;

/**
 * This class is the tab panel shown when user wants to edit a mesh node.
 */
@SuppressWarnings("serial")
public class MeshNodeTabPanel extends JPanel {

	/** The current stage. */
	private final Stage stage;

	/** The table containing the mesh nodes. */
	private final XTable table;

	/** The table model containing the mesh nodes. */
	private final MeshNodeTableModel meshNodeTableModel;

	/** The current state of the tab. */
	private MeshNodeAndMeshTrianglePropertyPanelState currentState;

	/** The button allowing to add a mesh node. */
	private final JButton addButton;

	/** The button allowing to delete a mesh node. */
	private final JButton deleteButton;

	/** The button allowing to delete all mesh nodes. */
	private final JButton deleteAllButton;

	/** The import button. */
	private final JButton importButton;

	/** The copy button. */
	private final JButton copyButton;

	/** The export button. */
	private final JButton exportButton;

	/**
	 * Constructor of the panel.
	 * @param stage The current stage.
	 */
	public MeshNodeTabPanel(Stage stage) {
		super(new BorderLayout());
		this.stage = stage;
		// The second argument is true only for CALCULATED_INTERSTITIAL_PRESSURE_MESH stages,
		// whereas the copy and export actions below always build their model with true.
		this.meshNodeTableModel = new MeshNodeTableModel(stage, stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
		this.table = new XTable(this.meshNodeTableModel);
		// Only INTERSTITIAL_PRESSURES_MESH stages can be edited in the table; calculated meshes
		// and every other condition type are shown read-only.
		if (this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			this.table.setEditable(true);
		} else {
			this.table.setEditable(false);
		}
		// Every Double cell gets the formatted renderer with a transparent white background and
		// the smart editor, unless a column sets its own renderer, as column 0 does just below.
		this.table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(this.meshNodeTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		this.table.setDefaultEditor(Double.class, new SmartCellEditor());
		// Column 0 overrides the class-based default with a plain renderer that centres its
		// content.
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		// The table row index is used directly as the node index in the project's current stage. A
		// row with no matching node is ignored by the inner catch, and the outer catch swallows
		// any other exception so the listener never throws.
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				try {
					final int index = MeshNodeTabPanel.this.table.getSelectedRow();
					if (index > -1) {
						try {
							if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != ProjectUtils.getProject().getCurrentStage().getMeshNode(index)) { // only updates the graphical panel when its selection differs
								MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(ProjectUtils.getProject().getCurrentStage().getMeshNode(index));
							}
						} catch (IndexOutOfBoundsException e1) {} // Nothing to do
					}
				}  catch (Exception e1) {} // Nothing to do
			}
		});
		// A double left click zooms the main view onto the selected paintable, which the selection
		// listener above has just set from the clicked row.
		this.table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
				}
			}
		});
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), Resource.getLabel("bouton_ajouter_tip"));
		// Initial enabled states. setCurrentState recomputes the add and delete buttons later, but
		// never touches importButton, so its state is fixed here for the life of the panel.
		this.addButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
		this.deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), Resource.getLabel("bouton_supprimer_tip"));
		this.deleteButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
		this.deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("bouton_supprimer_tout_tip"));
		this.deleteAllButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
		this.importButton = GUIFactory.createButton(null, Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_noeuds_depuis"));
		this.importButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
		// Copy and export are built without the factory and are never disabled, so they work for
		// every condition type.
		this.copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		this.copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		this.copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A fresh model built with true and wrapped in BridgePassiveDirectTableModel is
				// exported, not the table's own model, so the copy does not depend on how the
				// table was built.
				SummaryWizard.exportToClipboard(new BridgePassiveDirectTableModel(new MeshNodeTableModel(stage, true)), MainFrame.getMainFrame(), null);
			}
		});
		this.exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		this.exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		this.exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					SummaryWizard.exportToExcel(new BridgePassiveDirectTableModel(new MeshNodeTableModel(stage, true)), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					// Only the IOException from the export is caught and logged against the main
					// frame; other exceptions propagate out of the listener.
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(this.addButton);
		buttonPanel.add(this.deleteButton);
		buttonPanel.add(this.deleteAllButton);
		buttonPanel.add(this.importButton);
		buttonPanel.add(this.copyButton);
		buttonPanel.add(this.exportButton);
		final JScrollPane scrollPane = new JScrollPane(this.table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15)); // sets the size of the horizontal scrollbar
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15)); // idem but for vertical scrollbar
		// The small 50x70 preferred viewport lets the BorderLayout centre stretch the table.
		// Filling the viewport height makes the table cover the empty area below the last row.
		this.table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		this.table.setFillsViewportHeight(true);
		this.table.getTableHeader().setResizingAllowed(false);
		this.table.setRowHeight(20);
		// State listener: any selected row gives LIST_SELECTED and no selection gives
		// LIST_NOT_SELECTED. It never yields LIST_EMPTY, which only the constructor and the delete
		// actions set.
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (MeshNodeTabPanel.this.table.getSelectedRow() > -1) {
					setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_SELECTED);
				} else {
					setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED);
				}
			}
		});
		// When the table gains focus with rows present but nothing selected, row 0, column 1 is
		// selected, skipping the centred column 0. Because the selection is empty, toggle=true
		// selects that cell rather than clearing it.
		this.table.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				try {
					if (MeshNodeTabPanel.this.table.getSelectionModel().isSelectionEmpty() &&
							MeshNodeTabPanel.this.table.getModel().getRowCount() > 0) {
						MeshNodeTabPanel.this.table.changeSelection(0, 1, true, false);
					}
				} catch (Exception ex) {} // Nothing to do
			}
		});
		// Keyboard bindings on the table: TAB is paired with addButton and shift TAB with
		// importButton, while the two ENTER bindings are given no target component.
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.addButton);
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.importButton);
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.NORTH);
		// Columns are sized once the table is inside the scroll pane, from the model's column
		// count at this point.
		initColumnWidth(this.table);
		// The initial state comes from the stage's node count, because nothing can be selected
		// yet. Example: 4 nodes give LIST_NOT_SELECTED and 0 nodes give LIST_EMPTY. This also sets
		// the first enabled state of the two delete buttons.
		if (this.stage.getMeshNodeCount() > 0) {
			setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED);
		} else {
			setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_EMPTY);
		}
		this.addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// currentState is set before any of these button listeners exist and is never set
				// to null, so the switch always has a value.
				switch (currentState) {
				case LIST_EMPTY:
				case LIST_NOT_SELECTED:
				case LIST_SELECTED:
					MeshNodeTabPanel.this.meshNodeTableModel.addDefaultRow();
					// The appended row is the last one. Example: with 3 nodes, the new row is
					// index 3, and editing opens on its column 1.
					PropertyPanelUtils.moveToAndEditCell(MeshNodeTabPanel.this.table, MeshNodeTabPanel.this.table.getRowCount() - 1, 1, true);
					MeshNodeTabPanel.this.setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_SELECTED);
					// The TaskDialog is built only for its side effect of running the compilation
					// task, and it closes itself when the task ends.
					new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
					break;
				}
				// updateAll sits outside the switch, so it runs whatever the state.
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Deleting acts only in LIST_SELECTED; in any other state the handler only
				// refreshes the main frame.
				switch (currentState) {
				case LIST_SELECTED:
					final int rowToDelete = MeshNodeTabPanel.this.table.getSelectedRow();
					if (rowToDelete > -1) {
						// The node is removed from the stage rather than through the table model,
						// and the stage's limit conditions are reset to null with each removal.
						stage.removeMeshNode(rowToDelete);
						stage.setLimitConditions(null);
						// If rows remain, nothing is selected any more and the state becomes
						// LIST_NOT_SELECTED; otherwise it becomes LIST_EMPTY.
						if (MeshNodeTabPanel.this.table.getRowCount() > 0) {
							MeshNodeTabPanel.this.setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED);
						} else {
							MeshNodeTabPanel.this.setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_EMPTY);
						}
					}
					// This runs after the state change above. Any selection it makes goes through
					// the state listener and can turn the state back to LIST_SELECTED.
					PropertyPanelUtils.moveToNextRowAfterDelete(MeshNodeTabPanel.this.table, rowToDelete);
					new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
					break;
				}
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.deleteAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switch (currentState) {
				case LIST_EMPTY:
				case LIST_NOT_SELECTED:
				case LIST_SELECTED:
					// Besides the nodes, every mesh triangle is removed and the limit conditions
					// are reset. The state is forced to LIST_EMPTY without reading the row count.
					stage.removeMeshNodes();
					stage.removeMeshTriangles();
					stage.setLimitConditions(null);
					MeshNodeTabPanel.this.setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_EMPTY);
					new TaskDialog(EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask(stage));
					break;
				}
				MainFrame.getMainFrame().updateAll();
			}
		});
		this.importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new popup with two items, clipboard and TXT file, is built on each click.
				final JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_noeuds_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The clipboard wizard gets an import worker bound to this panel's stage.
						new ClipboardImportWizard<>(new MeshNodeImportWorker(stage));
					}
				});
				popupMenu.add(menuItem);
				menuItem = new JMenuItem(Resource.getLabel("importer_noeuds_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						// When no last directory is recorded, null is passed as the chooser's
						// start directory.
						final File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
						final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER}, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
						// When the chooser returns no file, nothing is imported.
						if (selectedFile != null) {
							new TXTImportWizard<>(new MeshNodeImportWorker(stage), selectedFile);
						}
					}
				});
				popupMenu.add(menuItem);
				// The popup opens just under the button: x 0 and y equal to the button's height.
				popupMenu.show(MeshNodeTabPanel.this.importButton, 0, MeshNodeTabPanel.this.importButton.getHeight());
				// This runs right after the popup is shown, before any item is chosen. Delete is
				// disabled, and delete-all is enabled for INTERSTITIAL_PRESSURES_MESH stages even
				// when the list is empty.
				setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED);
			}
		});
	}

	/**
	 * Returns the current state of the tab panel.
	 * @return The current state of the tab panel.
	 */
	public MeshNodeAndMeshTrianglePropertyPanelState getCurrentState() {
		return this.currentState;
	}

	/**
	 * Set the current state of the tab panel.
	 * @param state
	 *            The current state of the tab panel.
	 */
	public void setCurrentState(MeshNodeAndMeshTrianglePropertyPanelState state) {
		// The new state is stored first so that getCurrentState and the button handlers see it;
		// only the add and delete buttons are recomputed here.
		this.currentState = state;
		// In every state the add button is enabled only when the stage uses an editable
		// interstitial pressure mesh, whatever the list selection.
		switch (this.currentState) {
		case LIST_EMPTY:
			this.addButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			// With an empty list there is nothing to delete, so both delete buttons are disabled
			// whatever the condition type.
			this.deleteButton.setEnabled(false);
			this.deleteAllButton.setEnabled(false);
			break;
		case LIST_NOT_SELECTED:
			this.addButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			this.deleteButton.setEnabled(false);
			// Without a selection, single delete stays off, but delete-all follows the condition
			// type because nodes may still exist.
			this.deleteAllButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			break;
		case LIST_SELECTED:
			this.addButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			// With a row selected, all three buttons follow the condition type alone.
			this.deleteButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			this.deleteAllButton.setEnabled(this.stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
			break;
		}
	}

	/**
	 * Initiates the width of the columns: the first one is kept narrow, the others fit their header.
	 * @param table
	 *            The desired table.
	 */
	private static void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				// A preferred width of 1 is clamped by TableColumn to the column's minimum width,
				// so column 0 becomes as narrow as that minimum allows.
				column.setPreferredWidth(1);
			} else {
				column.sizeWidthToFit();
			}
		}
	}

	/**
	 * Returns the table.
	 * @return The table.
	 */
	public XTable getTable() {
		// The live table is returned, so callers share its selection and the listeners installed
		// in the constructor.
		return this.table;
	}
}
