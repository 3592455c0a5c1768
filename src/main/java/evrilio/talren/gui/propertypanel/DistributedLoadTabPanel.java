/*
 * Swing tab for listing, creating, duplicating, converting, deleting and importing the project's
 * distributed loads, and for editing the selected one. The list on the left drives everything: its
 * selection listener shows the matching editing card on the right, sets the enabled and visible
 * state of the buttons, and keeps the graphical panel's selected paintable and the active tool in
 * step. Every change to the project goes through the main frame's undo manager and is followed by
 * updateAll; update then rebuilds the list model and restores a selection within range. A global
 * key dispatcher sends Tab from the last editable field back to the add button, and it removes
 * itself once the project changes.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Collections;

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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.DistributedLoadUtils;
import evrilio.talren.business.EdgeDistanceComparator;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.DistributedLoadModificationTool;
import evrilio.talren.gui.undo.DistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.DistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.RealLoadToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.DistributedLoadImportWorker;

/**
 * Onglet de disposition et modification des charges réparties.
 */
public class DistributedLoadTabPanel extends AbstractLoadTabPanel {
	
	/** Liste des charges réparties. */
	private final JList<DistributedLoad> distributedLoadList;
	
	/** Panneau défilant de la liste des charges réparties. */
	private final JScrollPane distributedLoadListScrollPane;
	
	/** Bouton de création de charge répartie. */
	private final JButton addDistributedLoadButton;
	
	/**
	 * Bouton de duplication de la charge répartie sélectionnée.
	 */
	private final JButton duplicateDistributedLoadButton;
	
	/**
	 * Bouton de transformation d'une charge normale en famille.
	 */
	private final JButton transformToFamilyButton;
	
	/** Bouton de suppression de charge répartie. */
	private final JButton deleteDistributedLoadButton;
	
	/** Bouton de suppression de toutes les charges réparties. */
	private final JButton deleteAllDistributedLoadsButton;
	
	/** Bouton d'import de charges réparties. */
	private final JButton importButton;
	
	/** Prise en compte de l'illustration graphique. */
	private final JPanel cardLayoutPanel;
	
	/** Carte graphique associée à l'illustration. */
	private final SmartCardLayout cardLayout;
	
	/** Carte générique correspondant à une liste vide. */
	private static final String EMPTY = "empty";
	
	/**
	 * Constructeur de l'onglet de disposition et modification des charges
	 * réparties du panneau de propriétés du chargement.
	 *
	 * @param loadPropertyPanel Panneau de propriétés de chargement parent.
	 */
	@SuppressWarnings("unchecked")
	public DistributedLoadTabPanel(final LoadPropertyPanel loadPropertyPanel) {
		// The parent panel is passed up to the abstract tab; its project is read later by the key
		// dispatcher to tell whether this tab is stale.
		super(loadPropertyPanel);
		
		/* Modèle de liste des charges réparties. */
		Sequence<DistributedLoad> distributedLoads =
			ProjectUtils.getProject().getLoads(DistributedLoad.class);
		// The model is built from this panel, and update replaces it with a fresh one rather than
		// editing it in place.
		this.distributedLoadList
			= new JList<>(new DistributedLoadListModel(this));
		this.distributedLoadList
			.setToolTipText(Resource.getLabel("liste_des_charges_reparties_du_projet"));
		// The custom renderer receives the list's default renderer along with this panel.
		this.distributedLoadList.setCellRenderer(
			new DistributedLoadListRenderer(
				this.distributedLoadList.getCellRenderer(),
				this));
		// Single selection is required because every action below reads getSelectedValue and works
		// on one load only.
		this.distributedLoadList
			.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This first selection is made before the selection listener exists, so it does not fire
		// it; the card for it is set up by the explicit call after the card panel is built.
		if (!distributedLoads.isEmpty()) {
			this.distributedLoadList.setSelectedIndex(0);
		}
		// Scroll bars are narrowed to 15 pixels, and a 5 pixel empty margin wraps a gray line
		// border around the list.
		this.distributedLoadListScrollPane
			= new JScrollPane(this.distributedLoadList);
		this.distributedLoadListScrollPane.getHorizontalScrollBar()
			.setPreferredSize(new Dimension(15, 15));
		this.distributedLoadListScrollPane.getVerticalScrollBar()
			.setPreferredSize(new Dimension(15, 15));
		this.distributedLoadListScrollPane
			.setPreferredSize(new Dimension(200, 80));
		this.distributedLoadListScrollPane.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createLineBorder(Color.GRAY)));
		
		/* Définition des actions. */
		this.distributedLoadList.addListSelectionListener(new ListSelectionListener() {
			// Any selection change, including a cleared selection, comes through here and is
			// mapped to both the editing card and the graphical state.
			public void valueChanged(final ListSelectionEvent e) {
				DistributedLoad distributedLoad
					= distributedLoadList.getSelectedValue();
				// A null value occurs when the selection is cleared, for instance after the last
				// load is deleted or while update rebuilds the model.
				if (distributedLoad != null) { // On sécurise.
					configureLayoutForDistributedLoad(distributedLoad);
					// Only a real load can be shown as selected on the graphical panel, with the
					// modification tool active; a family gets no graphical selection and falls
					// back to the complete selection tool.
					if (distributedLoad instanceof RealDistributedLoad) {
						MainFrame.getMainFrame().getGraphicalPanel()
							.setSelectedPaintable((RealDistributedLoad) distributedLoad);
						MainFrame.getMainFrame().getMenuPanel()
							.setSelectedTool(DistributedLoadModificationTool.class);
					} else {
						MainFrame.getMainFrame().getGraphicalPanel()
							.setSelectedPaintable(null);
						MainFrame.getMainFrame().getMenuPanel()
							.setSelectedTool(CompleteSelectionTool.class);
					}
				} else {
					// Shows the empty card and disables the buttons that need a selection, then
					// clears the graphical selection.
					configureLayoutForDistributedLoad(null);
					MainFrame.getMainFrame().getGraphicalPanel()
						.setSelectedPaintable(null);
					MainFrame.getMainFrame().getMenuPanel()
						.setSelectedTool(CompleteSelectionTool.class);
				}
			} // Fin de la méthode valueChanged(ListSelectionEvent).
		});
		
		// The buttons are laid out left to right with 1 pixel gaps, and the whole row is later
		// pushed to the right edge by the border layout.
		JPanel distributedLoadButtonsPanel = new JPanel(
			new FlowLayout(FlowLayout.LEFT, 1, 1));
		this.addDistributedLoadButton = GUIFactory.createButton(
			Image.getIcon("add_icon.png"),
			Resource.getLabel("ajouter_surcharge_repartie_tip"));
		this.duplicateDistributedLoadButton = GUIFactory.createButton(
			Image.getIcon("duplicate_icon.png"),
			Resource.getLabel("dupliquer_surcharge_repartie_tip"));
		this.transformToFamilyButton = GUIFactory.createButton(
			Image.getIcon("to_family_icon.png"),
			Resource.getLabel("transformer_famille"));
		this.deleteDistributedLoadButton = GUIFactory.createButton(
			Image.getIcon("delete_trash_icon.png"),
			Resource.getLabel("supprimer_surcharge_repartie_tip"));
		this.deleteAllDistributedLoadsButton = GUIFactory.createButton(
			Image.getIcon("delete_trashes_icon.png"),
			Resource.getLabel("supprimer_tous_surcharges_reparties_tip"));
		
		this.importButton = GUIFactory.createButton(
			"",
			Image.getIcon("general_import_icon.png"),
			Resource.getLabel("importer_charges_depuis"));
		
		distributedLoadButtonsPanel.add(this.addDistributedLoadButton);
		distributedLoadButtonsPanel.add(this.duplicateDistributedLoadButton);
		distributedLoadButtonsPanel.add(this.transformToFamilyButton);
		distributedLoadButtonsPanel.add(this.deleteDistributedLoadButton);
		distributedLoadButtonsPanel.add(this.deleteAllDistributedLoadsButton);
		distributedLoadButtonsPanel.add(this.importButton);
		
		this.addDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.duplicateDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.transformToFamilyButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.deleteDistributedLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.deleteAllDistributedLoadsButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		this.importButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
		
		// The card layout and its panel have to exist before configureLayoutForDistributedLoad is
		// first called, because that method adds cards to the panel and shows one of them.
		this.cardLayout = new SmartCardLayout();
		this.cardLayoutPanel = new JPanel(this.cardLayout);
		/* Placement initial de la carte affichée. */
		this.configureLayoutForDistributedLoad(
			this.distributedLoadList.getSelectedValue());
		
		// The button row sits at the top of a border layout and the editing cards fill the center,
		// with 5 pixels of vertical gap between them.
		JPanel  distributedLoadButtonPanel = new JPanel(
			new BorderLayout());
		JPanel  distributedLoadsPanel = new JPanel(
			new BorderLayout(1, 5));
		distributedLoadsPanel.add(distributedLoadButtonPanel, BorderLayout.NORTH);
		distributedLoadButtonPanel.add(distributedLoadButtonsPanel, BorderLayout.EAST);
		distributedLoadsPanel.add(this.cardLayoutPanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(
			distributedLoadsPanel, 20, 30);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		// The list goes on the left and the scrollable editor on the right; continuous layout is
		// on and the divider starts 150 pixels from the left.
		JSplitPane splitPane = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT,
			true,
			this.distributedLoadListScrollPane,
			scrollPane);
		splitPane.setOpaque(false);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);
		// A 1 by 1 grid makes the split pane fill the whole tab.
		this.setLayout(new GridLayout(1, 1));
		this.add(splitPane);
		
		this.addDistributedLoadButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// A new popup menu is built on each click, offering either a single load or a
				// family.
				JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel("ajouter_surcharge_repartie_seule"));
				popupMenu.add(addSingleMenuItem);
				addSingleMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						// The new load gets the next generated load name and is placed level at
						// the smart point, spread over a fifth of the project width.
						RealDistributedLoad distributedLoad = new RealDistributedLoad(
							ProjectUtils.getProject(),
							DistributedLoadUtils.generateNextDistributedLoadName());
						Point2D smartPoint = PropertyPanelUtils.getSmartPointForNewObjects();
						// Math.abs keeps the width positive whatever the order of the X bounds.
						// Example: XMin 0, XMax 50 and a smart point at (20, 10) give an offset of
						// 5, so the load runs from (15, 10) to (25, 10).
						double projectWidth = Math.abs(
							ProjectUtils.getProject().getXMax()
								- ProjectUtils.getProject().getXMin());
						distributedLoad.setPoint1(
							smartPoint.getX() - projectWidth / 10,
							smartPoint.getY());
						distributedLoad.setPoint2(
							smartPoint.getX() + projectWidth / 10,
							smartPoint.getY());
						
						// The edit's doo() is run and its result is registered, so the creation
						// can be undone. The tool and the graphical selection are then set, and
						// the list selection comes last, after updateAll; setSelectedValue does
						// nothing if the load is not in the list's current model.
						MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DistributedLoadAdditionEdit(distributedLoad)
								.doo());
						MainFrame.getMainFrame().getMenuPanel()
							.setSelectedTool(DistributedLoadModificationTool.class);
						MainFrame.getMainFrame().getGraphicalPanel()
							.setSelectedPaintable(distributedLoad);
						MainFrame.getMainFrame().updateAll();
						distributedLoadList.setSelectedValue(distributedLoad, true);
					} // Fin de la méthode actionPerformed(ActionEvent).
				});
				JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel("ajouter_famille_surcharges_reparties"));
				popupMenu.add(addFamilyMenuItem);
				addFamilyMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						DistributedLoadFamily distributedLoadFamily = new DistributedLoadFamily(
							ProjectUtils.getProject());
						// The family's name schema is the next generated family name followed by a
						// space and the %n token.
						distributedLoadFamily.getNameOperator().setSchema(
							new StringBuilder()
							.append(DistributedLoadUtils.generateNextDistributedLoadFamilyName())
							.append(" ")
							.append("%n")
							.toString());
						Point2D smartPoint = PropertyPanelUtils.getSmartPointForNewObjects();
						double projectWidth = Math.abs(
							ProjectUtils.getProject().getXMax()
								- ProjectUtils.getProject().getXMin());
						// The family's two initial points use the same placement as a single load,
						// symmetric about the smart point at plus or minus one tenth of the
						// project width.
						distributedLoadFamily.getPoint1Operator().setInitialPoint(
							new Point2D.Double(
								smartPoint.getX() - projectWidth / 10,
								smartPoint.getY()));
						distributedLoadFamily.getPoint2Operator().setInitialPoint(
							new Point2D.Double(
								smartPoint.getX() + projectWidth / 10,
								smartPoint.getY()));
						
						MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DistributedLoadAdditionEdit(distributedLoadFamily)
								.doo());
						// A family is never shown as the graphical selection, so the complete
						// selection tool is chosen and the selection is cleared, as the list
						// listener also does.
						MainFrame.getMainFrame().getMenuPanel()
							.setSelectedTool(CompleteSelectionTool.class);
						MainFrame.getMainFrame().getGraphicalPanel()
							.setSelectedPaintable(null);
						MainFrame.getMainFrame().updateAll();
						distributedLoadList.setSelectedValue(distributedLoadFamily, true);
					} // Fin de la méthode actionPerformed(ActionEvent).
				});
				popupMenu.show(addDistributedLoadButton, 0, addDistributedLoadButton.getHeight());
			} // Fin de la méthode actionPerformed(ActionEvent) modifiée.
		});
		
		this.duplicateDistributedLoadButton.addActionListener(new ActionListener() {
			@SuppressWarnings("unchecked")
			public void actionPerformed(final ActionEvent e) {
				// The button is disabled when nothing is selected, so a load is expected here. Any
				// load that is not a real one is handled as a family.
				DistributedLoad distributedLoad = distributedLoadList.getSelectedValue();
				if (distributedLoad instanceof RealDistributedLoad) {
					RealDistributedLoad realDistributedLoad = (RealDistributedLoad) distributedLoad;
					// The clone gets a fresh name and is moved 1 unit along X at both ends, so it
					// does not sit exactly on top of the original. Example: an original from X 3
					// to X 8 yields a copy from X 4 to X 9.
					RealDistributedLoad copy = realDistributedLoad.cloneDistributedLoad(true);
					copy.setName(DistributedLoadUtils.generateNextDistributedLoadName());
					copy.setPoint1X(realDistributedLoad.getPoint1X() + 1);
					copy.setPoint2X(realDistributedLoad.getPoint2X() + 1);
					
					MainFrame.getMainFrame().getUndoManager()
						.addEdit(new DistributedLoadAdditionEdit(copy).doo());
					MainFrame.getMainFrame().getMenuPanel()
						.setSelectedTool(DistributedLoadModificationTool.class);
					MainFrame.getMainFrame().getGraphicalPanel()
						.setSelectedPaintable(copy);
					MainFrame.getMainFrame().updateAll();
					distributedLoadList.setSelectedValue(copy, true);
				} else {
					// For a family, the name schema is regenerated and the initial X of both point
					// operators is shifted by 1 unit, leaving the other operator settings as
					// cloned.
					DistributedLoadFamily distributedLoadFamily = (DistributedLoadFamily) distributedLoad;
					DistributedLoadFamily copy = distributedLoadFamily.cloneDistributedLoad(true);
					copy.getNameOperator().setSchema(
						new StringBuilder()
						.append(DistributedLoadUtils.generateNextDistributedLoadFamilyName())
						.append(" ")
						.append("%n")
						.toString());
					copy.getPoint1Operator().setInitialPointX(
						distributedLoadFamily.getPoint1Operator().getInitialPointX() + 1);
					copy.getPoint2Operator().setInitialPointX(
						distributedLoadFamily.getPoint2Operator().getInitialPointX() + 1);
					
					MainFrame.getMainFrame().getUndoManager()
						.addEdit(new DistributedLoadAdditionEdit(copy).doo());
					MainFrame.getMainFrame().getMenuPanel()
						.setSelectedTool(CompleteSelectionTool.class);
					MainFrame.getMainFrame().getGraphicalPanel()
						.setSelectedPaintable(null);
					MainFrame.getMainFrame().updateAll();
					distributedLoadList.setSelectedValue(copy, true);
				}
			} // Fin de la méthode actionPerformed(ActionEvent) modifiée.
		});
		
		this.transformToFamilyButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// This button is only visible and enabled for real loads, and the guard returns
				// early for anything else.
				DistributedLoad distributedLoad = distributedLoadList.getSelectedValue();
				if (!(distributedLoad instanceof RealDistributedLoad)) {
					return; // On ne peut pas passer de famille à real.
				}
				RealDistributedLoad realDistributedLoad = (RealDistributedLoad) distributedLoad;
				DistributedLoadFamily distributedLoadFamily = (DistributedLoadFamily) realDistributedLoad.transformToFamily();
				// The project's segments are placed in a new SmartList and sorted there using
				// EdgeDistanceComparator against the family's first initial point. The first one
				// after sorting is the segment whose direction sets the increments.
				List2<Segment> segments = new SmartList<>(ProjectUtils.getProject().getSegments());
				if (!segments.isEmpty()) {
					Collections.sort(segments, new EdgeDistanceComparator(
						distributedLoadFamily.getPoint1Operator().getInitialPoint()));
					Segment bestSegment = segments.getFirst();
					Point bestPoint = null;
					// The end point is chosen as follows. On a vertical segment it is the end with
					// the lower Y, for instance (2, 1) on the segment from (2, 5) to (2, 1).
					// Otherwise it is the end with the greater X, for instance (3, 4) on the
					// segment from (0, 0) to (3, 4).
					if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX()) {
						if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY()) {
							bestPoint = bestSegment.getPoint1();
						} else {
							bestPoint = bestSegment.getPoint2();
						}
					} else {
						if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX()) {
							bestPoint = bestSegment.getPoint1();
						} else {
							bestPoint = bestSegment.getPoint2();
						}
					}
					// The angle is measured from the other end of the segment to the chosen end.
					// Its cosine and sine, truncated with DECIMAL_FORMATTER_000000, become the X
					// and Y increments of both points, so both ends step along the same direction.
					// With no segments, the increments are left as transformToFamily produced
					// them.
					double absoluteAngle = PointUtils.getAbsoluteAngle(
						bestSegment.getOtherPoint(bestPoint),
						bestPoint);
					distributedLoadFamily.getPoint1Operator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
					distributedLoadFamily.getPoint1Operator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
					distributedLoadFamily.getPoint2Operator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
					distributedLoadFamily.getPoint2Operator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
				}
				
				// A single conversion edit swaps the real load for the family, so one undo
				// restores the original load.
				MainFrame.getMainFrame().getUndoManager()
					.addEdit(new RealLoadToFamilyConversionEdit(realDistributedLoad, distributedLoadFamily).doo());
				MainFrame.getMainFrame().updateAll();
				distributedLoadList.setSelectedValue(distributedLoadFamily, true);
			} // Fin de la méthode actionPerformed(ActionEvent) modifiée.
		});
		
		this.deleteDistributedLoadButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The button is disabled when the selection is empty, so a load is expected here.
				DistributedLoad distributedLoad
					= distributedLoadList.getSelectedValue();
				MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DistributedLoadDeletionEdit(distributedLoad).doo());
				// The scroll pane is revalidated because the list shrinks. The selection is
				// restored afterwards by update, and update is only reached through updateAll.
				distributedLoadListScrollPane.revalidate();
				MainFrame.getMainFrame().updateAll();
			} // fin de la méthode actionPerformed(ActionEvent).
		});
		
		this.deleteAllDistributedLoadsButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The user must confirm before anything is deleted. Any answer other than Yes,
				// including closing the dialog, leaves the project unchanged.
				int rep = JOptionPane.showConfirmDialog(
					deleteAllDistributedLoadsButton,
					Resource.getLabel("voulez_vous_supprimer_tous_surcharges_reparties"),
					Resource.getLabel("supprimer_tous_titre"),
					JOptionPane.YES_NO_OPTION);
				if (rep != JOptionPane.YES_OPTION) {
					return; // On ne supprime pas. On sort de cette méthode.
				}
				// Each load gets its own deletion edit, so undoing them brings the loads back one
				// at a time.
				for (DistributedLoad distributedLoad : ProjectUtils.getProject().getLoads(DistributedLoad.class)) {
					MainFrame.getMainFrame().getUndoManager()
						.addEdit(new DistributedLoadDeletionEdit(distributedLoad).doo());
				}
				distributedLoadListScrollPane.revalidate();
				MainFrame.getMainFrame().updateAll();
			} // Fin de la méthode actionPerformed(ActionEvent).
		});
		
		this.importButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The import popup has two sources: the clipboard, and a text file chosen by the
				// user.
				JPopupMenu popupMenu = new JPopupMenu();
				
				JMenuItem menuItem = new JMenuItem(
					Resource.getLabel("importer_charges_depuis_presse_papiers"),
					Image.getIcon("import_from_clipboard_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						// The wizard is given a distributed load import worker. It is constructed
						// here and not stored anywhere in this class.
						new ClipboardImportWizard<>(new DistributedLoadImportWorker());
					} // Fin de la méthode actionPerformed(ActionEvent).
				});
				popupMenu.add(menuItem);
				
				menuItem = new JMenuItem(
					Resource.getLabel("importer_charges_depuis_txt"),
					Image.getIcon("import_from_text_icon.png"));
				menuItem.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						// The file chooser opens in the last directory recorded in the
						// configuration, or with a null directory when none has been recorded yet.
						String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
						File lastDirectoryUsed = lastDirectoryUsedName == null
							? null
							: new File(lastDirectoryUsedName);
						File selectedFile = new FileChooser(
							MainFrame.getMainFrame(),
							Resource.getLabel("ouvrir_fichier"),
							FileChooserType.OPEN_DIALOG,
							lastDirectoryUsed,
							new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER},
							TalrenFileFilter.TXT_FILE_FILTER)
							.getSelectedFile();
						// A null file from the chooser means no file was picked, and then no
						// wizard is opened.
						if (selectedFile != null) {
							new TXTImportWizard<>(new DistributedLoadImportWorker(), selectedFile);
						}
					} // Fin de la méthode actionPerformed(ActionEvent).
				});
				popupMenu.add(menuItem);
				
				popupMenu.show(importButton, 0, importButton.getHeight());
			} // Fin de la méthode actionPerformed(ActionEvent).
		});
		
		// The dispatcher is registered with the global keyboard focus manager, so it sees key
		// events from the whole application and not only from this tab.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(final KeyEvent e) {
				// When the panel's project is no longer the current project, the dispatcher
				// unregisters itself and lets the event through. This keeps dispatchers from tabs
				// of old projects from piling up.
				if (loadPropertyPanel.getProject() != ProjectUtils.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				// Any Shift combination, Shift+Tab included, is passed on so that normal focus
				// traversal still works.
				if (e.isShiftDown()) {
					return false;
				}
				// With a card layout only the card being shown is visible, so this loop acts on
				// the editor panel of the selected load.
				for (Component c : cardLayoutPanel.getComponents()) {
					if (c.isVisible() && (c instanceof DistributedLoadFieldPanel)) {
						DistributedLoadFieldPanel distributedLoadFieldPanel = (DistributedLoadFieldPanel) c;
						// The last field of the panel is the angle field when it is enabled, and
						// the right value field otherwise. Tab pressed in that field moves focus
						// to the add button and consumes the event by returning true.
						if (distributedLoadFieldPanel.getAngleField().isEnabled()) {
							if ((e.getID() == KeyEvent.KEY_PRESSED)
							&& (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedLoadFieldPanel.getAngleField())
							&& (e.getKeyCode() == KeyEvent.VK_TAB)) {
								addDistributedLoadButton.requestFocusInWindow();
								return true;
							}
						} else {
							if ((e.getID() == KeyEvent.KEY_PRESSED)
							&& (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == distributedLoadFieldPanel.getValeurDroiteField())
							&& (e.getKeyCode() == KeyEvent.VK_TAB)) {
								addDistributedLoadButton.requestFocusInWindow();
								return true;
							}
						}
					}
				}
				return false;
			}
		});

	} // Fin du constructeur DistributedLoadTabPanel(LoadPropertyPanel).
	
	/**
	 * Gives direct access to the list component. Callers share its selection with this tab's
	 * listeners.
	 */
	public JList<DistributedLoad> getDistributedLoadList() {
		return this.distributedLoadList;
	}
	
	/**
	 * Configure le layout d'illustration pour une charge répartie donnée.
	 *
	 * @param distributedLoad Charge répartie dont l'illustration est mise en forme.
	 */
	@SuppressWarnings("unchecked")
	private void configureLayoutForDistributedLoad(final DistributedLoad distributedLoad) {
		// The empty card is used when nothing is selected or when the project has no distributed
		// loads left, even if the list still reports a selected value.
		if ((distributedLoad == null)
		|| ProjectUtils.getProject().getLoads(DistributedLoad.class).isEmpty()) { // Sécurisation.
			JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
			empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_repartie")));
			// The empty card is added under the same EMPTY name on each call.
			this.cardLayoutPanel.add(empty, EMPTY);
			this.cardLayout.show(this.cardLayoutPanel, EMPTY);
			
			this.deleteDistributedLoadButton.setEnabled(false);
			this.deleteAllDistributedLoadsButton.setEnabled(false);
			this.duplicateDistributedLoadButton.setEnabled(false);
			this.transformToFamilyButton.setEnabled(false);
			// The list stays enabled in the empty case only if loads exist, which is the case
			// where they exist but none is selected.
			this.distributedLoadList.setEnabled(!ProjectUtils.getProject().getLoads(DistributedLoad.class).isEmpty());
			this.distributedLoadList.setToolTipText(null);
		} else {
			// Cards are keyed by the load's hash code turned into a string. An editor panel is
			// built the first time a load is shown and then reused for later selections of that
			// load.
			if (!this.cardLayout.containsCard("" + distributedLoad.hashCode())) {
				this.cardLayoutPanel.add(new DistributedLoadFieldPanel(distributedLoad),
					"" + distributedLoad.hashCode());
			}
			this.cardLayout.show(this.cardLayoutPanel, "" + distributedLoad.hashCode());
			
			this.deleteDistributedLoadButton.setEnabled(true);
			this.deleteAllDistributedLoadsButton.setEnabled(true);
			this.duplicateDistributedLoadButton.setEnabled(true);
			// Duplicate and delete work for either kind of load, but conversion to a family is
			// only offered for real loads.
			this.transformToFamilyButton.setEnabled(distributedLoad instanceof RealDistributedLoad);
			this.distributedLoadList.setEnabled(true);
			this.distributedLoadList.setToolTipText(distributedLoad.getName());
		}
		// The add button stays usable in every state, because it is the way out of the empty
		// state.
		this.addDistributedLoadButton.setEnabled(true);
		this.addDistributedLoadButton.setVisible(true);
		this.deleteDistributedLoadButton.setVisible(true);
		this.deleteAllDistributedLoadsButton.setVisible(true);
		this.duplicateDistributedLoadButton.setVisible(true);
		// Unlike the other buttons, the conversion button is hidden rather than just disabled when
		// the selection is not a real load, and that includes when there is no selection.
		this.transformToFamilyButton.setVisible(distributedLoad instanceof RealDistributedLoad);
	} // Fin de la méthode configureLayoutForDistributedLoad(DistributedLoad).
	
	/**
	 * Met à jour les informations composant l'onglet de gestion de la
	 * disposition de charge répartie.
	 */
	public void update() {
		// The selection is restored by index, because the model is rebuilt and the old load
		// objects may no longer be in it.
		Sequence<DistributedLoad> distributedLoads =
			ProjectUtils.getProject().getLoads(DistributedLoad.class);
		if (distributedLoads.isEmpty()) {
			// When no loads remain, every card is dropped. Editor panels for deleted loads would
			// otherwise stay in the card panel.
			this.cardLayoutPanel.removeAll();
		}
		// The old index is capped at the new last index. Example: index 4 with 3 loads left gives
		// min(4, 2) = 2, the last load. No previous selection gives -1, which leads to index 0
		// when loads exist. An empty project gives min(i, -1) = -1, and the selection is cleared.
		int newSelectedIndex = Math.min(this.distributedLoadList.getSelectedIndex(), distributedLoads.size() - 1);
		// Setting a new model clears the list's selection, which is why the index is worked out
		// beforehand.
		this.distributedLoadList.setModel(new DistributedLoadListModel(this));
		this.distributedLoadList.revalidate();
		this.distributedLoadListScrollPane.revalidate();
		if (newSelectedIndex >= 0) {
			this.distributedLoadList.setSelectedIndex(newSelectedIndex);
		} else {
			if (distributedLoads.isEmpty()) {
				this.distributedLoadList.clearSelection();
			} else {
				this.distributedLoadList.setSelectedIndex(0);
			}
		} // fin si (selection < 0).
		/* Raffraîchissement des informations associées aux charges. */
		this.configureLayoutForDistributedLoad(this.distributedLoadList.getSelectedValue());
		for (Component component : this.cardLayoutPanel.getComponents()) {
			if (component instanceof DistributedLoadFieldPanel) {
				((DistributedLoadFieldPanel) component).update();
			}
		}
	} // Fin de la méthode update().
	
} // Fin de la classe DistributedLoadTabPanel.
