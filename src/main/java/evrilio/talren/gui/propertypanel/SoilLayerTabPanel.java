package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.SmartCardLayout;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.file.Config;
import evrilio.talren.file.SoilLayerDatabase;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SoilLayerAdditionEdit;
import evrilio.talren.gui.undo.SoilLayerDeletionEdit;
import evrilio.talren.gui.undo.SoilLayersDeletionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.SoilLayerImportWorker;

/**
 * Tab panel of the soil layers: one list shows either the layers of the project or those of the
 * soil layer database, and the fields of the selected layer are shown beside it. Project layers
 * can be added, duplicated, deleted, imported from a text file or the clipboard and exported to
 * the database; database layers can be imported into the project or deleted. A layer can be
 * dragged from the list onto a polygon of the drawing.
 */
public class SoilLayerTabPanel extends JPanel {

	/** Colour of the project part of the panel. */
	public static final Color SOIL_LAYER_PROJECT_COLOR = PropertyPanel.OBJECT_PROJECT_COLOR;
	/** Colour of the database part of the panel. */
	public static final Color SOIL_LAYER_DATABASE_COLOR = PropertyPanel.OBJECT_DATABASE_COLOR;

	private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
	private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
	private static final int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT = 35;

	/**
	 * Holding property panel. Its background is what a part goes back to when it is not the one
	 * shown.
	 */
	private final SoilLayerPropertyPanel soilLayerPropertyPanel;
	/** Tells whether the list shows the project layers or the database layers. */
	private SoilLayerPropertyPanelState currentState;

	private final JList<SoilLayer> soilLayerList;
	private final JScrollPane soilLayerListScrollPane;

	private final JButton addSoilLayerButton;
	private final JButton duplicateSoilLayerButton;
	private final JButton deleteSoilLayerButton;
	private final JButton deleteAllSoilLayersButton;
	private final JButton importButton;
	private final JButton deleteSoilLayerDatabaseButton;
	private final JButton import2ProjectButton;
	private final JButton export2DatabaseButton;

	private final JButton projectSoilLayerButton;
	private final JLabel projectSoilLayerLabel;
	private final JButton databaseSoilLayerButton;
	private final JLabel databaseSoilLayerLabel;

	/**
	 * Cards are named by the string of an object's hashCode. A layer's field panel is built on its
	 * first selection and reused afterwards.
	 */
	private final SmartCardLayout cardLayout;
	private final JPanel cardLayoutPanel;
	/**
	 * Shown when the list has no selection, one empty panel for each part.
	 */
	private final SoilLayerFieldPanel emptyProjectSoilLayerFieldPanel;
	private final SoilLayerFieldPanel emptyDatabaseSoilLayerFieldPanel;

	private final JPanel connectProjectPanel;
	private final JPanel connectDatabasePanel;
	private final JPanel soilLayersFromProjectPanel;
	private final JPanel soilLayersFromDataBasePanel;

	/**
	 * @param soilLayerPropertyPanel the property panel holding this tab panel
	 */
	public SoilLayerTabPanel(SoilLayerPropertyPanel soilLayerPropertyPanel) {
		super(new BorderLayout());
		this.soilLayerPropertyPanel = soilLayerPropertyPanel;

		final Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);

		// The list model reads the state, so it is set before the list is built.
		currentState = SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED;

		emptyProjectSoilLayerFieldPanel = new SoilLayerFieldPanel(this, null, true, SOIL_LAYER_PROJECT_COLOR);
		emptyDatabaseSoilLayerFieldPanel = new SoilLayerFieldPanel(this, null, false, SOIL_LAYER_DATABASE_COLOR);
		cardLayout = new SmartCardLayout();
		cardLayoutPanel = new JPanel(cardLayout);
		// The empty panels use the same naming as the layer panels, so show() reaches them the
		// same way.
		cardLayoutPanel.add(emptyProjectSoilLayerFieldPanel, "" + emptyProjectSoilLayerFieldPanel.hashCode());
		cardLayoutPanel.add(emptyDatabaseSoilLayerFieldPanel, "" + emptyDatabaseSoilLayerFieldPanel.hashCode());

		soilLayerList = new JList<>(new SoilLayerListModel(this));
		// The list's default renderer is wrapped, so the custom renderer builds on its look.
		soilLayerList.setCellRenderer(new SoilLayerListRenderer(soilLayerList.getCellRenderer(), this));
		// Every action reads getSelectedValue, so only one layer is handled at a time.
		soilLayerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A layer dragged from the list is dropped on a polygon of the drawing.
		soilLayerList.setDragEnabled(true);
		soilLayerList.setTransferHandler(new DraggingSoilLayerTransferHandler(this));
		// Every change of selection, including those made by setSelectedIndex in this class,
		// rebuilds the right part for the current state. A cleared selection gives null and the
		// empty panel.
		soilLayerList.addListSelectionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			if (currentState == SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED) {
				configureLayoutForProjectSoilLayer(soilLayer);
			} else {
				configureLayoutForDatabaseSoilLayer(soilLayer);
			}
		});
		soilLayerListScrollPane = new JScrollPane(soilLayerList);
		soilLayerListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilLayerListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		soilLayerListScrollPane.setPreferredSize(new Dimension(200, 80));
		soilLayerListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));

		addSoilLayerButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel("add_new_soil_layer_tip"));
		duplicateSoilLayerButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel("dupliquer_couche_sol"));
		deleteSoilLayerButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("delete_project_soil_layer_tip"));
		deleteAllSoilLayersButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel("supprimer_toutes_couches_sol"));
		importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_couches_depuis"));
		deleteSoilLayerDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel("delete_database_soil_layer_tip"));
		import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel("export_2_project_soil_layer_tip"));
		export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel("import_2_database_soil_layer_tip"));

		// The same constant is passed as both gaps here.
		JPanel import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_HGAP));
		import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		import2ProjectButtonPanel.setOpaque(false);
		import2ProjectButtonPanel.add(import2ProjectButton);
		JPanel export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_HGAP));
		export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		export2DatabaseButtonPanel.setOpaque(false);
		export2DatabaseButtonPanel.add(export2DatabaseButton);

		connectProjectPanel = new JPanel();
		connectProjectPanel.setOpaque(false);
		connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, SOIL_LAYER_PROJECT_COLOR));
		connectDatabasePanel = new JPanel();
		connectDatabasePanel.setOpaque(false);
		connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, SOIL_LAYER_DATABASE_COLOR));

		// Project part: switch button or title, and the edition buttons
		soilLayersFromProjectPanel = new JPanel(new BorderLayout());
		soilLayersFromProjectPanel.setBorder(buttonsPanelBorder);
		JPanel projectSoilLayerButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		projectSoilLayerButtonPanel.setOpaque(false);
		projectSoilLayerButton = GUIFactory.createButton(getProjectText(), Image.getIcon("project_icon.png"), Resource.getLabel("couche_de_projet_tip"));
		projectSoilLayerButtonPanel.add(projectSoilLayerButton);
		projectSoilLayerLabel = new JLabel(getProjectText());
		projectSoilLayerLabel.setIcon(Image.getIcon("project_icon.png"));
		projectSoilLayerLabel.setToolTipText(Resource.getLabel("couche_de_projet_tip"));
		projectSoilLayerLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
		projectSoilLayerButtonPanel.add(projectSoilLayerLabel);
		JPanel projectSoilLayerButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
		projectSoilLayerButtonsPanel.setOpaque(false);
		projectSoilLayerButtonsPanel.add(addSoilLayerButton);
		projectSoilLayerButtonsPanel.add(duplicateSoilLayerButton);
		projectSoilLayerButtonsPanel.add(deleteSoilLayerButton);
		projectSoilLayerButtonsPanel.add(deleteAllSoilLayersButton);
		projectSoilLayerButtonsPanel.add(importButton);
		JPanel projectPanel = new JPanel(new BorderLayout());
		projectPanel.setOpaque(false);
		projectPanel.add(projectSoilLayerButtonPanel, BorderLayout.WEST);
		projectPanel.add(projectSoilLayerButtonsPanel, BorderLayout.EAST);
		soilLayersFromProjectPanel.add(projectPanel, BorderLayout.CENTER);

		// Database part: switch button or title, and the deletion button
		soilLayersFromDataBasePanel = new JPanel(new BorderLayout());
		soilLayersFromDataBasePanel.setBorder(buttonsPanelBorder);
		JPanel databaseSoilLayerButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		databaseSoilLayerButtonPanel.setOpaque(false);
		databaseSoilLayerButton = GUIFactory.createButton(getDatabaseText(), Image.getIcon("database_icon.png"), Resource.getLabel("couche_de_base_donnee_tip"));
		databaseSoilLayerButtonPanel.add(databaseSoilLayerButton);
		databaseSoilLayerLabel = new JLabel(getDatabaseText());
		databaseSoilLayerLabel.setIcon(Image.getIcon("database_icon.png"));
		databaseSoilLayerLabel.setToolTipText(Resource.getLabel("couche_de_base_donnee_tip"));
		databaseSoilLayerLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
		databaseSoilLayerButtonPanel.add(databaseSoilLayerLabel);
		JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
		databaseDeleteButtons.setOpaque(false);
		databaseDeleteButtons.add(deleteSoilLayerDatabaseButton);
		JPanel databasePanel = new JPanel(new BorderLayout());
		databasePanel.setOpaque(false);
		databasePanel.add(databaseSoilLayerButtonPanel, BorderLayout.WEST);
		databasePanel.add(databaseDeleteButtons, BorderLayout.EAST);
		soilLayersFromDataBasePanel.add(databasePanel, BorderLayout.CENTER);

		// Centre: import button, fields, export button
		JPanel importPanel = new JPanel(new BorderLayout());
		importPanel.setOpaque(false);
		// getWidth() is still 0 while the panel is being built, so only the height of 35 pixels
		// counts. BorderLayout stretches the width anyway.
		importPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
		importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
		importPanel.add(connectProjectPanel, BorderLayout.WEST);
		JPanel exportPanel = new JPanel(new BorderLayout());
		exportPanel.setOpaque(false);
		exportPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
		exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
		exportPanel.add(connectDatabasePanel, BorderLayout.WEST);
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBackground(Color.WHITE);
		centerPanel.add(importPanel, BorderLayout.NORTH);
		centerPanel.add(cardLayoutPanel, BorderLayout.CENTER);
		centerPanel.add(exportPanel, BorderLayout.SOUTH);

		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, soilLayerListScrollPane, centerPanel);
		splitPane.setOpaque(false);
		splitPane.setOneTouchExpandable(true);
		// The list starts 150 pixels wide, and the fields take the rest.
		splitPane.setDividerLocation(150);

		add(soilLayersFromProjectPanel, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		add(soilLayersFromDataBasePanel, BorderLayout.SOUTH);

		// The first project layer is shown at first
		if (ProjectUtils.getProject().getSoilLayerCount() > 0) {
			soilLayerList.setSelectedIndex(0);
		} else {
			// With no project layer, no selection event fires, so the empty project panel and the
			// button states are set directly.
			configureLayoutForProjectSoilLayer(null);
		}

		// Listeners
		projectSoilLayerButton.addMouseListener(new SoilLayersFromProjectButtonMouseListener(this));
		projectSoilLayerLabel.addMouseListener(new SoilLayersFromProjectButtonMouseListener(this));
		databaseSoilLayerButton.addMouseListener(new SoilLayersFromDatabaseButtonMouseListener(this));
		databaseSoilLayerLabel.addMouseListener(new SoilLayersFromDatabaseButtonMouseListener(this));

		addSoilLayerButton.addActionListener(e -> {
			SoilLayer soilLayer = new StandardSoilLayer(ProjectUtils.getProject(), SoilLayerUtils.generateNextSoilLayerName());
			addToProject(soilLayer);
		});
		duplicateSoilLayerButton.addActionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			if (soilLayer != null) {
				// The copy is renamed so the project never holds two layers of one name. Names are
				// what the import and export checks compare.
				SoilLayer copy = soilLayer.cloneSoilLayer();
				copy.setName(SoilLayerUtils.generateNextSoilLayerName());
				addToProject(copy);
			}
		});
		deleteSoilLayerButton.addActionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			if (soilLayer != null) {
				// doo() runs before addEdit, so the undo manager receives the result of a change
				// already applied.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerDeletionEdit(soilLayer).doo());
				soilLayerListScrollPane.revalidate();
				MainFrame.getMainFrame().updateAll();
			}
		});
		deleteAllSoilLayersButton.addActionListener(e -> {
			int answer = JOptionPane.showConfirmDialog(deleteAllSoilLayersButton, Resource.getLabel("voulez_vous_supprimer_toutes_couches_sol"),
					Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);
			// Any answer but Yes cancels, including closing the dialog.
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
			// All the project layers go into a single edit, so one undo restores them all.
			MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayersDeletionEdit(ProjectUtils.getProject().getSoilLayers()).doo());
			soilLayerListScrollPane.revalidate();
			MainFrame.getMainFrame().updateAll();
		});
		importButton.addActionListener(e -> {
			JPopupMenu popupMenu = new JPopupMenu();
			JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_couches_depuis_presse_papiers"), Image.getIcon("import_from_clipboard_icon.png"));
			menuItem.addActionListener(event -> new ClipboardImportWizard<>(new SoilLayerImportWorker()));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(Resource.getLabel("importer_couches_depuis_txt"), Image.getIcon("import_from_text_icon.png"));
			menuItem.addActionListener(event -> {
				final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
				final File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
				final File selectedFile = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG,
						lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
				// A null file means the dialog was cancelled.
				if (selectedFile != null) {
					new TXTImportWizard<>(new SoilLayerImportWorker(), selectedFile);
				}
			});
			popupMenu.add(menuItem);
			// The popup opens just under the button, with its y equal to the button height.
			popupMenu.show(importButton, 0, importButton.getHeight());
		});
		deleteSoilLayerDatabaseButton.addActionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			if (soilLayer != null) {
				// Database layers are StandardSoilLayer instances. This deletion goes through no
				// undo edit.
				SoilLayerDatabase.getDatabase().removeSoilLayer((StandardSoilLayer) soilLayer);
				soilLayerListScrollPane.revalidate();
				// Resetting the state rebuilds the model, selects the first remaining layer and
				// updates the counts.
				setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED);
			}
		});
		import2ProjectButton.addActionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			if (soilLayer != null) {
				// The database layer is copied into the project; the database keeps its own.
				SoilLayer copy = soilLayer.cloneSoilLayer(ProjectUtils.getProject());
				MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(copy).doo());
				// The state is switched before the copy is selected. setCurrentState rebuilds the
				// model and selects index 0, which would replace an earlier selection.
				setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED);
				MainFrame.getMainFrame().updateAll();
				soilLayerList.setSelectedValue(copy, true);
			}
		});
		export2DatabaseButton.addActionListener(e -> {
			SoilLayer soilLayer = soilLayerList.getSelectedValue();
			// The state is checked as well as the selection, so a database layer is never exported
			// back into the database.
			if (soilLayer != null && currentState == SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED) {
				// The copy stored in the database belongs to no project.
				SoilLayerDatabase.getDatabase().addSoilLayer((StandardSoilLayer) soilLayer.cloneSoilLayer(null));
				setCurrentState(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED);
				// Selecting the last index assumes that addSoilLayer appends the new layer at the
				// end of the database list.
				soilLayerList.setSelectedIndex(SoilLayerDatabase.getDatabase().getSoilLayerCount() - 1);
				updateCounts();
			}
		});
	}

	/**
	 * Adds a layer to the project as an undoable edit and selects it.
	 */
	private void addToProject(SoilLayer soilLayer) {
		MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(soilLayer).doo());
		MainFrame.getMainFrame().updateAll();
		// Selection comes last, after the edit and the refresh. setSelectedValue changes nothing
		// when the model does not hold the layer.
		soilLayerList.setSelectedValue(soilLayer, true);
	}

	/**
	 * @return the current state of the panel (project or database layers shown)
	 */
	public SoilLayerPropertyPanelState getCurrentState() {
		return currentState;
	}

	/**
	 * Shows the layers of the project or of the database, the first of them selected.
	 *
	 * @param state the layers to show
	 */
	public void setCurrentState(SoilLayerPropertyPanelState state) {
		// The state is set before the new model is created, because the model reads it.
		this.currentState = state;
		soilLayerList.setModel(new SoilLayerListModel(this));
		// An empty list fires no selection event, so the empty panel is set directly.
		if (soilLayerList.getModel().getSize() > 0) {
			// The selection listener shows the fields of the first layer.
			soilLayerList.setSelectedIndex(0);
		} else if (state == SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED) {
			configureLayoutForProjectSoilLayer(null);
		} else {
			configureLayoutForDatabaseSoilLayer(null);
		}
		updateCounts();
	}

	public JList<SoilLayer> getSoilLayerList() {
		return soilLayerList;
	}

	public SoilLayerPropertyPanel getSoilLayerPropertyPanel() {
		return soilLayerPropertyPanel;
	}

	public JPanel getSoilLayersFromProjectPanel() {
		return soilLayersFromProjectPanel;
	}

	public JPanel getSoilLayersFromDataBasePanel() {
		return soilLayersFromDataBasePanel;
	}

	public JButton getProjectSoilLayerButton() {
		return projectSoilLayerButton;
	}

	public JButton getDatabaseSoilLayerButton() {
		return databaseSoilLayerButton;
	}

	public JButton getExport2DatabaseButton() {
		return export2DatabaseButton;
	}

	/**
	 * @param soilLayerName a layer name
	 * @return true if the database holds a layer of that name
	 */
	public boolean databaseSoilLayerAlreadyExisted(String soilLayerName) {
		// Names are compared exactly, case included.
		for (StandardSoilLayer soilLayer : SoilLayerDatabase.getDatabase().getSoilLayers()) {
			if (soilLayer.getName().equals(soilLayerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param soilLayerName a layer name
	 * @return true if the project holds a layer of that name
	 */
	private boolean projectSoilLayerAlreadyExisted(String soilLayerName) {
		for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers()) {
			if (soilLayer.getName().equals(soilLayerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the fields of a project layer (or the invitation to create one when it is null) and the
	 * buttons of the project layers.
	 *
	 * @param soilLayer the project layer, or null
	 */
	public void configureLayoutForProjectSoilLayer(SoilLayer soilLayer) {
		if (soilLayer != null) {
			// Only the first selection of a layer adds a card; later selections show the existing
			// one.
			if (!cardLayout.containsCard("" + soilLayer.hashCode())) {
				cardLayoutPanel.add(new SoilLayerFieldPanel(this, soilLayer, true, SOIL_LAYER_PROJECT_COLOR), "" + soilLayer.hashCode());
			}
			cardLayout.show(cardLayoutPanel, "" + soilLayer.hashCode());
			// A layer whose name is already in the database cannot be exported again.
			export2DatabaseButton.setEnabled(!databaseSoilLayerAlreadyExisted(soilLayer.getName()));
			export2DatabaseButton.setVisible(true);
			soilLayerList.setToolTipText(soilLayer.getName());
		} else {
			cardLayout.show(cardLayoutPanel, "" + emptyProjectSoilLayerFieldPanel.hashCode());
			// With nothing selected there is nothing to export, so the button is also hidden.
			export2DatabaseButton.setEnabled(false);
			export2DatabaseButton.setVisible(false);
			soilLayerList.setToolTipText(null);
		}
		duplicateSoilLayerButton.setEnabled(soilLayer != null);
		deleteSoilLayerButton.setEnabled(soilLayer != null);
		deleteAllSoilLayersButton.setEnabled(ProjectUtils.getProject().getSoilLayerCount() > 0);
		importButton.setEnabled(true);
		addSoilLayerButton.setEnabled(true);
		// The list is disabled while the project has no layer.
		soilLayerList.setEnabled(ProjectUtils.getProject().getSoilLayerCount() > 0);

		connectProjectPanel.setVisible(true);
		soilLayersFromProjectPanel.setBackground(SOIL_LAYER_PROJECT_COLOR);
		// The part shown displays a plain label, and the other part shows a button to switch to
		// it.
		projectSoilLayerButton.setVisible(false);
		projectSoilLayerLabel.setVisible(true);

		connectDatabasePanel.setVisible(false);
		// The part not shown takes the property panel background again.
		soilLayersFromDataBasePanel.setBackground(soilLayerPropertyPanel.getBackground());
		databaseSoilLayerButton.setVisible(true);
		databaseSoilLayerLabel.setVisible(false);
		import2ProjectButton.setVisible(false);

		addSoilLayerButton.setVisible(true);
		duplicateSoilLayerButton.setVisible(true);
		deleteSoilLayerButton.setVisible(true);
		deleteAllSoilLayersButton.setVisible(true);
		importButton.setVisible(true);
		deleteSoilLayerDatabaseButton.setVisible(false);
	}

	/**
	 * Shows the fields of a database layer (read only) and the buttons of the database layers.
	 *
	 * @param soilLayer the database layer, or null
	 */
	private void configureLayoutForDatabaseSoilLayer(SoilLayer soilLayer) {
		if (soilLayer != null) {
			if (!cardLayout.containsCard("" + soilLayer.hashCode())) {
				cardLayoutPanel.add(new SoilLayerFieldPanel(this, soilLayer, false, SOIL_LAYER_DATABASE_COLOR), "" + soilLayer.hashCode());
			}
			cardLayout.show(cardLayoutPanel, "" + soilLayer.hashCode());
			// A layer whose name is already in the project cannot be imported again.
			import2ProjectButton.setEnabled(!projectSoilLayerAlreadyExisted(soilLayer.getName()));
			import2ProjectButton.setVisible(true);
			// Any selected database layer can be deleted, whatever its name.
			deleteSoilLayerDatabaseButton.setEnabled(true);
			soilLayerList.setToolTipText(soilLayer.getName());
		} else {
			cardLayout.show(cardLayoutPanel, "" + emptyDatabaseSoilLayerFieldPanel.hashCode());
			import2ProjectButton.setEnabled(false);
			import2ProjectButton.setVisible(false);
			deleteSoilLayerDatabaseButton.setEnabled(false);
			soilLayerList.setToolTipText(null);
		}
		// The list is disabled while the database has no layer.
		soilLayerList.setEnabled(SoilLayerDatabase.getDatabase().getSoilLayerCount() > 0);

		connectProjectPanel.setVisible(false);
		soilLayersFromProjectPanel.setBackground(soilLayerPropertyPanel.getBackground());
		projectSoilLayerButton.setVisible(true);
		projectSoilLayerLabel.setVisible(false);

		connectDatabasePanel.setVisible(true);
		soilLayersFromDataBasePanel.setBackground(SOIL_LAYER_DATABASE_COLOR);
		databaseSoilLayerButton.setVisible(false);
		databaseSoilLayerLabel.setVisible(true);
		export2DatabaseButton.setVisible(false);

		addSoilLayerButton.setVisible(false);
		duplicateSoilLayerButton.setVisible(false);
		deleteSoilLayerButton.setVisible(false);
		deleteAllSoilLayersButton.setVisible(false);
		importButton.setVisible(false);
		deleteSoilLayerDatabaseButton.setVisible(true);
	}

	/**
	 * @return the title of the project part, with the number of layers when there are some
	 */
	private String getProjectText() {
		int count = ProjectUtils.getProject().getSoilLayerCount();
		// The count is shown only when it is positive. With 3 layers the label is followed by "
		// (3)", and with 0 the label stands alone.
		return Resource.getLabel("couche_de_projet") + (count > 0 ? " (" + count + ")" : "");
	}

	/**
	 * @return the title of the database part, with the number of layers when there are some
	 */
	private String getDatabaseText() {
		int count = SoilLayerDatabase.getDatabase().getSoilLayerCount();
		return Resource.getLabel("couche_de_base_donnee") + (count > 0 ? " (" + count + ")" : "");
	}

	/**
	 * Both the button and the label are updated, because either may be the one visible after a
	 * switch.
	 */
	private void updateCounts() {
		projectSoilLayerButton.setText(getProjectText());
		projectSoilLayerLabel.setText(getProjectText());
		databaseSoilLayerButton.setText(getDatabaseText());
		databaseSoilLayerLabel.setText(getDatabaseText());
	}

	/**
	 * Reads the layers again (after an edit, an undo or a change of units), keeping the selection
	 * where it can, and updates the fields of every layer shown so far.
	 */
	public void update() {
		// Size of the list about to be shown, read before the model is replaced.
		int size = (currentState == SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED)
				? ProjectUtils.getProject().getSoilLayerCount()
				: SoilLayerDatabase.getDatabase().getSoilLayerCount();
		// The previous selection is kept when only one layer has been removed.
		int newSelectedIndex = Math.min(soilLayerList.getSelectedIndex(), size - 1);
		// A new model drops the selection, which is restored afterwards.
		soilLayerList.setModel(new SoilLayerListModel(this));
		soilLayerList.revalidate();
		soilLayerListScrollPane.revalidate();
		if (newSelectedIndex >= 0) {
			soilLayerList.setSelectedIndex(newSelectedIndex);
		} else if (size > 0) {
			soilLayerList.setSelectedIndex(0);
		} else if (currentState == SoilLayerPropertyPanelState.SOIL_LAYER_PROJECT_SELECTED) {
			configureLayoutForProjectSoilLayer(null);
		} else {
			configureLayoutForDatabaseSoilLayer(null);
		}
		// Cards are never removed here, so every field panel built so far is refreshed, including
		// panels of layers no longer listed.
		for (Component component : cardLayoutPanel.getComponents()) {
			if (component instanceof SoilLayerFieldPanel) {
				((SoilLayerFieldPanel) component).update();
			}
		}
		cardLayoutPanel.revalidate();
		updateCounts();
	}
}
