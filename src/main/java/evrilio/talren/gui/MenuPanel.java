/*
 * Builds the window's main toolbar: three pop-up menus (file, project, help), a row of shortcut
 * buttons, zoom controls, a tool palette that changes with the selected tree node, and calculation
 * buttons. Almost every action goes through MainFrame.getMainFrame() and
 * ProjectUtils.getProject(), and many end by calling MainFrame.updateAll(). update() re-reads the
 * project, the recent-file list and the undo manager to decide which controls are enabled, and it
 * resizes the layout to the window width. The active drawing tool is held in currentTool and
 * shared by the ToolButton toggles, the WindowZoomButton and setToolsInToolPanel; each of them
 * unloads the old tool before loading the next. Project-changing actions close the open project
 * first, add a line to the history panel, and stop quietly on a VetoException, while the
 * calculation actions save, run a task dialog, then save again.
 */
package evrilio.talren.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.undo.UndoManager;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.VetoException;
import evrilio.common.event.ActionListenerWithArguments;
import evrilio.common.event.PopupMenuAdapter;
import evrilio.common.task.EndMode;
import evrilio.common.task.Task;
import evrilio.common.task.TaskList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.PrintWizard;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.EarthPressureResultPropertyPanel;
import evrilio.talren.gui.propertypanel.PointTableModel2;
import evrilio.talren.gui.propertypanel.SegmentTableModel2;
import evrilio.talren.gui.propertypanel.StabilityResultPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;
import evrilio.talren.gui.propertypanel.WallResultPropertyPanel;
import evrilio.talren.gui.tablemodel.AnchorSummaryTableModel;
import evrilio.talren.gui.tablemodel.DistributedLoadSummaryTableModel;
import evrilio.talren.gui.tablemodel.LinearLoadSummaryTableModel;
import evrilio.talren.gui.tablemodel.MomentSummaryTableModel;
import evrilio.talren.gui.tablemodel.NailSummaryTableModel;
import evrilio.talren.gui.tablemodel.SoilLayerSummaryTableModel;
import evrilio.talren.gui.tablemodel.StripSummaryTableModel;
import evrilio.talren.gui.tablemodel.StrutSummaryTableModel;
import evrilio.talren.gui.task.BinaryStabilityResultDecodingTask;
import evrilio.talren.gui.task.Level4CalculationTaskGroup;
import evrilio.talren.gui.task.PrintingPreparationTask;
import evrilio.talren.gui.task.StabilityResultDecodingTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.task.VariabilityResultDecodingTask;
import evrilio.talren.gui.tool.ComboPoint;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.tool.ToolContextBuilder;
import evrilio.talren.gui.tool.ToolSet;
import evrilio.talren.gui.tool.WindowZoomTool;
import evrilio.talren.gui.tree.TalrenNode;
import evrilio.talren.gui.undo.SlopeReversalEdit;
import evrilio.talren.gui.wizard.AdvancedParametersWizard;
import evrilio.talren.gui.wizard.GlobalSeismicityWizard;
import evrilio.talren.gui.wizard.HistoryWizard;
import evrilio.talren.gui.wizard.InternalStabilityWizard;
import evrilio.talren.gui.wizard.LicenseWizard;
import evrilio.talren.gui.wizard.NonReadOnlyDirectTableModelBridge;
import evrilio.talren.gui.wizard.SummaryWizard;
import evrilio.talren.kernel.KernelManager;

/**
 * MenuPanel est une classe étendant JPanel et permettant de présenter
 * aux utilisateurs les boutons du menu principal de l'application (boutons
 * File, Projet, ZoomLock...).
 */
@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class MenuPanel extends JPanel
{
	private final JButton fileButton;

	private final JPopupMenu filePopupMenu;
	private final JMenuItem newMenuItem;
	private final JMenuItem openMenuItem;
	private final JMenuItem openExampleMenuItem;
	private final JMenu openRecentsMenu;
	private final JMenuItem revertMenuItem;
	private final JMenuItem closeMenuItem;
	private final JMenuItem saveMenuItem;
	private final JMenuItem saveAsMenuItem;
	private final JMenuItem printMenuItem;
	private final JMenuItem quitMenuItem;

	private final JButton projectButton;

	private final JPopupMenu projectPopupMenu;
	private final JMenuItem undoMenuItem;
	private final JMenuItem redoMenuItem;
	private final JMenuItem viewHistoryMenuItem;
	private final JMenuItem viewGeometryMenuItem;
	private final JMenuItem viewSoilLayersMenuItem;
	private final JMenuItem viewLoadsMenuItem;
	private final JMenuItem viewReinforcementsMenuItem;
	private final JMenuItem reverseSlopeMenuItem;
	private final JMenuItem deletePrintShotsMenuItem;
	private final JMenuItem advancedParametersMenuItem;

	private final JButton helpButton;

	private final JPopupMenu helpPopupMenu;
	private final JMenuItem helpMenuItem;
	private final JMenuItem licenseMenuItem;
	private final JMenuItem licenseManagerMenuItem;
	private final JMenuItem adminControlCenterMenuItem;
	private final JMenuItem aboutMenuItem;

	// Time in milliseconds when any of the three pop-up menus last began to hide. The button
	// mousePressed handlers compare it with lastOpenedMenuIndex to tell a press that just closed a
	// menu from a press meant to open one.
	private long lastTimeBecomeInvisible;
	// Identifier of the menu most recently opened: 1 for file, 2 for project, 10 for help. The
	// values only have to differ from each other; the starting value 0 matches none of them, so
	// the first press always opens its menu.
	private int lastOpenedMenuIndex;

	// Invisible spacer between the tool palette and the calculation panel; its width is recomputed
	// from the window width on every update, and a negative result hides it.
	private final Box.Filler filler;

	private final JButton newButton;
	private final JButton openButton;
	private final JButton feelingLuckyButton;
	private final JButton saveButton;
	private final JButton printButton;

	private final JButton undoButton;
	private final JButton redoButton;

	private final JPanel shortcutPanel;
	private final JPanel zoomPanel;

	private final JButton zoomInitButton;
	private final JToggleButton zoomLockButton;
	private final JButton zoomOutButton;
	private final JButton zoomInButton;
	private final WindowZoomButton windowZoomButton;
	private final JButton zoomToSelectedPaintableButton;

	// Tool currently loaded in the drawing area, or null. It is written by ToolButton,
	// WindowZoomButton and setToolsInToolPanel, and each writer calls unload() on the previous
	// value before replacing it so that two tools are never loaded at once.
	private Tool currentTool;
	private final JPanel toolPanel;
	// Makes the palette toggles mutually exclusive; buttons are removed from it before the palette
	// is rebuilt so the group never keeps references to discarded buttons.
	private final ButtonGroup toolButtonGroup;

	private final JPanel calculationPanel;
	private final JCheckBox useNewKernelCheckBox;
	private final JButton calculateButton;
	private final JButton calculateAllSituationsButton;
	private final JButton calculateAllStagesButton;
	private final JButton goToResultsButton;
	private final JButton internalStabilityWizardButton;
	private final JButton seismicWizardButton;

	private final JToolBar menuBar;

	// Shared empty tool list, passed to setToolsInToolPanel whenever no node is selected or no
	// project is open.
	public static final Tool<?>[] EMPTY_TOOLS = new Tool[0]; //NOPMD

	// Screen size read once when the class is loaded; the soil-layer and reinforcement summary
	// dialogs use its width minus 50, for example 1870 pixels on a 1920-pixel-wide screen.
	private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();

	// Class-wide cell editor built once, whose combo box offers the localized labels for "non" and
	// "oui" in that order.
	private static final TableCellEditor BOOLEAN_EDITOR = new DefaultCellEditor(GUIFactory.createComboBox(new String[]{Resource.getLabel("non"), Resource.getLabel("oui")}));

	// Builds every control in toolbar order, file menu through calculation panel, and only then
	// calls update(), so each field exists before its enabled state is set.
	public MenuPanel() {
		menuBar = new JToolBar();
		// A non-floatable toolbar stays fixed in the panel and cannot be dragged off into its own
		// window.
		menuBar.setFloatable(false);
		add(menuBar);

		/*
		 * File menu
		 */

		filePopupMenu = new JPopupMenu();
		// Keeps the file button drawn as pressed while its menu is shown, and stamps the hide time
		// that the mousePressed check relies on. The listener refers to fileButton before it is
		// assigned, which works because the listener only runs once the menu is shown.
		filePopupMenu.addPopupMenuListener(new PopupMenuAdapter() {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				lastTimeBecomeInvisible = System.currentTimeMillis();
				fileButton.setSelected(false);
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			    fileButton.setSelected(true);
            }
		});

		fileButton = GUIFactory.createUnderButton(Image.getIcon("file_menu_icon.png"), "fichier", null);
		menuBar.add(fileButton);

		fileButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press on the button whose menu was just open first hides that menu, which
				// stamps lastTimeBecomeInvisible. If that same menu was the last one opened and it
				// hid 100 ms or less ago, the press is taken as the closing click and the menu is
				// not reopened. The button therefore toggles its menu; pressing another menu's
				// button still opens that menu because the index differs.
				if (lastOpenedMenuIndex == 1 && System.currentTimeMillis() - lastTimeBecomeInvisible <= 100) {
					return;
				}
				lastOpenedMenuIndex = 1;
				filePopupMenu.show(fileButton, 0, fileButton.getHeight());
			}
			
			public void mouseEntered(MouseEvent e) {
				// Gives menu-bar rollover: while any of the three menus is open, moving the
				// pointer onto this button opens its menu. If no menu is open, or this one is
				// already visible, nothing happens.
				if (!isPopupMenuOpened() || filePopupMenu.isVisible()) {
					return;
				}
				lastOpenedMenuIndex = 1;
				filePopupMenu.show(fileButton, 0, fileButton.getHeight());
			}
		});

		newMenuItem = new JMenuItem(Resource.getLabel("nouveau_projet") + "...", Image.getIcon("new_icon.png"));
		newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
		newMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newAction();
			}
		});
		filePopupMenu.add(newMenuItem);

		openMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet") + "...", Image.getIcon("open_icon.png"));
		openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
		openMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAction();
			}
		});
		filePopupMenu.add(openMenuItem);

		openExampleMenuItem = new JMenuItem(Resource.getLabel("ouvrir_projet_exemple") + "...", Image.getIcon("open_example_icon.png"));
		openExampleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK));
		openExampleMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openExampleAction();
			}
		});
		filePopupMenu.add(openExampleMenuItem);

		openRecentsMenu = new JMenu(Resource.getLabel("ouvrir_projet_recent"));
		openRecentsMenu.setIcon(Image.getIcon("open_recent_icon.png"));
		filePopupMenu.add(openRecentsMenu);

		revertMenuItem = new JMenuItem(Resource.getLabel("restaurer_projet"), Image.getIcon("revert_icon.png"));
		revertMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_DOWN_MASK));
		revertMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// revertProject may throw VetoException, in which case the history line is
				// skipped; otherwise the line names the file that was reloaded.
				try {
					MainFrame.getMainFrame().revertProject();
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_restaure", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
				}
				catch (VetoException e1) {
					// cancel
				}
			}
		});
		filePopupMenu.add(revertMenuItem);

		closeMenuItem = new JMenuItem(Resource.getLabel("fermer_projet"), Image.getIcon("close_icon.png"));
		closeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_DOWN_MASK));
		closeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
				    // The project name is read before closeProject so the history line names the
				    // project being closed; an unsaved project has no file and is logged under the
				    // "nouveau_projet" label.
				    final File file = ProjectUtils.getProject().getFile();
				    final String project;
				    if (file != null) {
				        project = file.getName();
				    }
				    else {
				        project = Resource.getLabel("nouveau_projet");
				    }
					MainFrame.getMainFrame().closeProject();
					MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
				}
				catch (VetoException e1) {
					// cancel
				}
			}
		});
		filePopupMenu.add(closeMenuItem);

		filePopupMenu.addSeparator();

		saveMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet"), Image.getIcon("save_icon.png"));
		saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
		saveMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAction();
			}
		});
		filePopupMenu.add(saveMenuItem);

		saveAsMenuItem = new JMenuItem(Resource.getLabel("enregistrer_projet_sous") + "...", Image.getIcon("save_as_icon.png"));
		saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
		saveAsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					MainFrame.getMainFrame().saveProjectAs();
				}
				catch (VetoException e1) {
					// cancel
				}
			}
		});
		filePopupMenu.add(saveAsMenuItem);

		filePopupMenu.addSeparator();

		printMenuItem = new JMenuItem(Resource.getLabel("imprimer_projet") + "...", Image.getIcon("print_icon.png"));
		printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK));
		printMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printAction();
			}
		});
		filePopupMenu.add(printMenuItem);

		filePopupMenu.addSeparator();

		quitMenuItem = new JMenuItem(Resource.getLabel("quitter"), Image.getIcon("quit_icon.png"));
		quitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));
		quitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
				    // Quitting first closes any open project so it can veto. The closing history
				    // lines and Common.exit(0) are reached only if no VetoException was thrown, so
				    // a cancelled close also cancels the quit.
				    if (!ProjectUtils.getProject().isNull()) {
                        final File file = ProjectUtils.getProject().getFile();
                        final String project;
                        if (file != null) {
                            project = file.getName();
                        }
                        else {
                            project = Resource.getLabel("nouveau_projet");
                        }
                        MainFrame.getMainFrame().closeProject();
                        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
                    }
					// The closing line depends on the version type recorded by Launcher: the LT
					// label when it is VersionType.LT, the general label otherwise.
					if (Launcher.getLastGoodVersionType() == VersionType.LT) {
					    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fermeture_talren_lt"));
                    }
					else {
	                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("fermeture_talren"));
                    }
					Common.exit(0);
				}
				catch (VetoException e1) {
					// cancel
				}
			}
		});
		filePopupMenu.add(quitMenuItem);

		/*
		 * Project menu
		 */

		projectPopupMenu = new JPopupMenu();
		// Same pattern as the file menu: it shares lastTimeBecomeInvisible with the other two
		// menus and toggles projectButton's pressed look.
		projectPopupMenu.addPopupMenuListener(new PopupMenuAdapter() {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				lastTimeBecomeInvisible = System.currentTimeMillis();
				projectButton.setSelected(false);
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                projectButton.setSelected(true);
            }
		});

		projectButton = GUIFactory.createUnderButton(Image.getIcon("project_icon.png"), "projet", null);
		menuBar.add(projectButton);

		projectButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Same close-on-second-press check as the file button, using index 2.
				if (lastOpenedMenuIndex == 2 && System.currentTimeMillis() - lastTimeBecomeInvisible <= 100) {
					return;
				}
				lastOpenedMenuIndex = 2;
				projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
			}

			public void mouseEntered(MouseEvent e) {
				if (!isPopupMenuOpened() || projectPopupMenu.isVisible()) {
					return;
				}
				lastOpenedMenuIndex = 2;
				projectPopupMenu.show(projectButton, 0, projectButton.getHeight());
			}
		});

		undoMenuItem = new JMenuItem(Resource.getLabel("annuler"), Image.getIcon("undo_icon.png"));
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		undoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undoActionImpl();
			}
		});
		projectPopupMenu.add(undoMenuItem);

		redoMenuItem = new JMenuItem(Resource.getLabel("refaire"), Image.getIcon("redo_icon.png"));
		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
		redoMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				redoActionImpl();
			}
		});
		projectPopupMenu.add(redoMenuItem);

		viewHistoryMenuItem = new JMenuItem(Resource.getLabel("voir_historique") + "...", Image.getIcon("view_history_icon.png"));
		viewHistoryMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));
		viewHistoryMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new HistoryWizard();
			}
		});
		projectPopupMenu.add(viewHistoryMenuItem);

		projectPopupMenu.addSeparator();

		viewGeometryMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_geometrie") + "...", Image.getIcon("geometry_icon.png"));
		// Starts disabled; update() enables it only when a project is open and has at least one
		// point or segment.
		viewGeometryMenuItem.setEnabled(false);
		viewGeometryMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A tab is added only for a non-empty collection, so with 5 points and no segments
				// the dialog shows one tab titled with "(5)". Points are wrapped in
				// NonReadOnlyDirectTableModelBridge, while the segment model is passed directly.
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_geometrie"), new Dimension(300, 400));
				if (ProjectUtils.getProject().getPointCount() > 0) {
					summaryWizard.addTab(Resource.getLabel("points") + " (" + ProjectUtils.getProject().getPointCount() + ")", Image.getIcon("points_icon.png"), new NonReadOnlyDirectTableModelBridge(new PointTableModel2()));
				}
				if (ProjectUtils.getProject().getSegmentCount() > 0) {
					summaryWizard.addTab(Resource.getLabel("segments") + " (" + ProjectUtils.getProject().getSegmentCount() + ")", Image.getIcon("segments_icon.png"), new SegmentTableModel2());
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewGeometryMenuItem);

		viewSoilLayersMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_couches_sol") + "...", Image.getIcon("soil_layers_icon.png"));
		viewSoilLayersMenuItem.setEnabled(false);
		viewSoilLayersMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Width follows the screen (screen width minus 50) and height is fixed at 400.
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_couches_sol"), new Dimension(SCREEN_SIZE.width - 50, 400));
				if (ProjectUtils.getProject().getSoilLayerCount() > 0) {
					summaryWizard.addTab(Resource.getLabel("couches_sol") + " (" + ProjectUtils.getProject().getSoilLayerCount() + ")", Image.getIcon("soil_layers_icon.png"), new SoilLayerSummaryTableModel(ProjectUtils.getProject()));
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewSoilLayersMenuItem);

		viewLoadsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_charges") + "...", Image.getIcon("loads_icon.png"));
		viewLoadsMenuItem.setEnabled(false);
		viewLoadsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_charges"), new Dimension(600, 400));
				int count;
				// count is reused for each load kind, and only kinds with a non-zero compiled
				// count get a tab, in the order distributed loads, linear loads, moments.
				count = ProjectUtils.getProject().getCompiledLoadCount(CompiledDistributedLoad.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("charges_reparties") + " (" + count + ")", Image.getIcon("distributed_loads_icon.png"), new DistributedLoadSummaryTableModel(ProjectUtils.getProject()));
				}
				count = ProjectUtils.getProject().getCompiledLoadCount(CompiledLinearLoad.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("charges_lineaires") + " (" + count + ")", Image.getIcon("linear_loads_icon.png"), new LinearLoadSummaryTableModel(ProjectUtils.getProject()));
				}
				count = ProjectUtils.getProject().getCompiledLoadCount(CompiledMoment.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("moments") + " (" + count + ")", Image.getIcon("moments_icon.png"), new MomentSummaryTableModel(ProjectUtils.getProject()));
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewLoadsMenuItem);

		viewReinforcementsMenuItem = new JMenuItem(Resource.getLabel("tableau_recapitulatif_renforcements") + "...", Image.getIcon("reinforcements_icon.png"));
		viewReinforcementsMenuItem.setEnabled(false);
		viewReinforcementsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final SummaryWizard summaryWizard = new SummaryWizard(Resource.getLabel("tableau_recapitulatif_renforcements"), new Dimension(SCREEN_SIZE.width - 50, 400));
				int count;
				// Four reinforcement kinds are checked in turn (nails, anchors, strips, struts),
				// each giving a tab only when its compiled count is above zero.
				count = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledNail.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("clous") + " (" + count + ")", Image.getIcon("nails_icon.png"), new NailSummaryTableModel(ProjectUtils.getProject()));
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledAnchor.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("tirants") + " (" + count + ")", Image.getIcon("anchors_icon.png"), new AnchorSummaryTableModel(ProjectUtils.getProject()));
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrip.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("bandes") + " (" + count + ")", Image.getIcon("strips_icon.png"), new StripSummaryTableModel(ProjectUtils.getProject()));
				}
				count = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrut.class);
				if (count > 0) {
					summaryWizard.addTab(Resource.getLabel("butons") + " (" + count + ")", Image.getIcon("struts_icon.png"), new StrutSummaryTableModel(ProjectUtils.getProject()));
				}
				summaryWizard.setVisible(true);
			}
		});
		projectPopupMenu.add(viewReinforcementsMenuItem);

		projectPopupMenu.addSeparator();

		reverseSlopeMenuItem = new JMenuItem(Resource.getLabel("retourner_coupe_sol"), Image.getIcon("reverse_slope_icon.png"));
		reverseSlopeMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));
		reverseSlopeMenuItem.setEnabled(false);
		reverseSlopeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// doo() applies the reversal and returns the edit, which is then registered so the
				// undo commands can reverse it; updateAll then refreshes every view, including
				// this toolbar's undo state.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SlopeReversalEdit().doo());
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(reverseSlopeMenuItem);

		projectPopupMenu.addSeparator();

		deletePrintShotsMenuItem = new JMenuItem(Resource.getLabel("supprimer_cliches_impression"), Image.getIcon("delete_print_shot_icon.png"));
		deletePrintShotsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK));
		deletePrintShotsMenuItem.setEnabled(false);
		deletePrintShotsMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The print shots are cleared directly and no undo edit is registered for this
				// step.
				MainFrame.getMainFrame().getPrintShotManager().clear();
				MainFrame.getMainFrame().updateAll();
			}
		});
		projectPopupMenu.add(deletePrintShotsMenuItem);

		projectPopupMenu.addSeparator();

		advancedParametersMenuItem = new JMenuItem(Resource.getLabel("parametres_avances") + "...", Image.getIcon("advanced_properties_icon.png"));
		advancedParametersMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_DOWN_MASK));
		advancedParametersMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AdvancedParametersWizard();
			}
		});
		projectPopupMenu.add(advancedParametersMenuItem);

		projectPopupMenu.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		/*
		 * Help menu
		 */

		helpPopupMenu = new JPopupMenu();
		helpPopupMenu.addPopupMenuListener(new PopupMenuAdapter() {
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				lastTimeBecomeInvisible = System.currentTimeMillis();
				helpButton.setSelected(false);
			}
			
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                helpButton.setSelected(true);
            }
		});

		helpButton = GUIFactory.createUnderButton(Image.getIcon("help_menu_icon.png"), "aide", null);
		menuBar.add(helpButton);

		helpButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Help uses index 10 for the same close-on-second-press check.
				if (lastOpenedMenuIndex == 10 && System.currentTimeMillis() - lastTimeBecomeInvisible <= 100) {
					return;
				}
				lastOpenedMenuIndex = 10;
				helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
			}
			
			public void mouseEntered(MouseEvent e) {
				if (!isPopupMenuOpened() || helpPopupMenu.isVisible()) {
					return;
				}
				lastOpenedMenuIndex = 10;
				helpPopupMenu.show(helpButton, 0, helpButton.getHeight());
			}
		});

		helpMenuItem = new JMenuItem(Resource.getLabel("aide_talren"));
		// This item is created disabled and has no listener, and update() never enables it.
		helpMenuItem.setEnabled(false);
		helpPopupMenu.add(helpMenuItem);

		licenseMenuItem = new JMenuItem(Resource.getLabel("infos_licence") + "...");
		licenseMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new LicenseWizard();
			}
		});
		helpPopupMenu.addSeparator();
		helpPopupMenu.add(licenseMenuItem);

		licenseManagerMenuItem = new JMenuItem(Resource.getLabel("mettre_a_jour_licence") + "...");
		licenseManagerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				licenseManagerAction();
			}
		});
		helpPopupMenu.add(licenseManagerMenuItem);

		adminControlCenterMenuItem = new JMenuItem(Resource.getLabel("ouvrir_admin_control_center"));
		adminControlCenterMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adminControlCenterAction();
			}
		});
		helpPopupMenu.add(adminControlCenterMenuItem);

		aboutMenuItem = new JMenuItem(Resource.getLabel("a_propos_talren"));
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog();
			}
		});
		helpPopupMenu.addSeparator();
		helpPopupMenu.add(aboutMenuItem);

		/*
		 * Shortcuts panel
		 */

		menuBar.addSeparator();

		menuBar.add(Box.createHorizontalStrut(10));

		// Holds the quick-access buttons; update() hides the whole panel when the window is too
		// narrow for the full toolbar.
		shortcutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		shortcutPanel.setOpaque(false);
		shortcutPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("raccourcis")));
		menuBar.add(shortcutPanel);

		newButton = new JButton(Image.getIcon("new_icon.png"));
		newButton.setToolTipText(Resource.getLabel("cree_nouveau_projet") + "...");
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newAction();
			}
		});
		shortcutPanel.add(newButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		openButton = new JButton(Image.getIcon("open_icon.png"));
		openButton.setToolTipText(Resource.getLabel("ouvre_projet_existant") + "...");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openAction();
			}
		});
		shortcutPanel.add(openButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		feelingLuckyButton = new JButton(Image.getIcon("feeling_lucky_icon.png"));
		feelingLuckyButton.setToolTipText(Resource.getLabel("ouvre_dernier_projet"));
		feelingLuckyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				feelingLuckyAction();
			}
		});
		shortcutPanel.add(feelingLuckyButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		saveButton = new JButton(Image.getIcon("save_icon.png"));
		saveButton.setToolTipText(Resource.getLabel("enregistre_projet"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAction();
			}
		});
		shortcutPanel.add(saveButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		printButton = new JButton(Image.getIcon("print_icon.png"));
		printButton.setToolTipText(Resource.getLabel("imprime_projet") + "...");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printAction();
			}
		});
		shortcutPanel.add(printButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		undoButton = new JButton(Image.getIcon("undo_icon.png"));
		undoButton.setToolTipText(Resource.getLabel("annuler"));
		undoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same steps as undoActionImpl: the presentation name is read before undo(),
				// because afterwards the manager describes the next edit instead.
				final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
				MainFrame.getMainFrame().getUndoManager().undo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[]{"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		shortcutPanel.add(undoButton);

		shortcutPanel.add(Box.createHorizontalStrut(10));

		redoButton = new JButton(Image.getIcon("redo_icon.png"));
		redoButton.setToolTipText(Resource.getLabel("refaire"));
		redoButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
				MainFrame.getMainFrame().getUndoManager().redo();
				MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[]{"%a", Tools.convertToPretty(actionString)}));
				MainFrame.getMainFrame().updateAll();
			}
		});
		shortcutPanel.add(redoButton);

		/*
		 * Zoom panel
		 */

		menuBar.add(Box.createHorizontalStrut(10));

		zoomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		zoomPanel.setOpaque(false);
		zoomPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("zoom")));
		menuBar.add(zoomPanel);

		zoomInitButton = new JButton(Image.getIcon("zoom_init_icon.png"));
		zoomInitButton.setToolTipText(Resource.getLabel("reinitialise_zoom"));
		zoomInitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomInitAction();
			}
		});
		zoomPanel.add(zoomInitButton);

		zoomPanel.add(Box.createHorizontalStrut(10));

		// This toggle has no listener of its own; other code reads its state through isZoomLocked
		// and sets it through setZoomLocked.
		zoomLockButton = new JToggleButton(Image.getIcon("zoom_lock_icon.png"));
		zoomLockButton.setToolTipText(Resource.getLabel("bloque_zoom"));
		zoomPanel.add(zoomLockButton);

		zoomPanel.add(Box.createHorizontalStrut(10));

		zoomOutButton = new JButton(Image.getIcon("zoom_out_icon_2.png"));
		zoomOutButton.setToolTipText(Resource.getLabel("zoom_out"));
		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Turning window zoom off with doClick runs its listener, which restores the tool
				// that was active before it; a plain setSelected would not.
				if (windowZoomButton.isSelected()) {
					windowZoomButton.doClick();
				}
				// Zooms out by a factor of 1/1.1 about the centre of the paint panel; on an
				// 800x600 panel the fixed point is (400, 300). One zoom-in at 1.1 followed by one
				// zoom-out returns to the same scale.
				MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / 1.1, new Point(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth() / 2, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight() / 2));
			}
		});
		zoomPanel.add(zoomOutButton);

		zoomPanel.add(Box.createHorizontalStrut(10));

		zoomInButton = new JButton(Image.getIcon("zoom_in_icon_2.png"));
		zoomInButton.setToolTipText(Resource.getLabel("zoom_in"));
		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (windowZoomButton.isSelected()) {
					windowZoomButton.doClick();
				}
				// Zooms in by 1.1 about the paint panel's centre, the inverse of the zoom-out
				// button.
				MainFrame.getMainFrame().getGraphicalPanel().scale(1.1, new Point(MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getWidth() / 2, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getHeight() / 2));
			}
		});
		zoomPanel.add(zoomInButton);

		zoomPanel.add(Box.createHorizontalStrut(10));

		windowZoomButton = new WindowZoomButton();
		zoomPanel.add(windowZoomButton);

		zoomPanel.add(Box.createHorizontalStrut(10));

		zoomToSelectedPaintableButton = new JButton(Image.getIcon("zoom_to_selected_paintable_icon.png"));
		zoomToSelectedPaintableButton.setToolTipText(Resource.getLabel("zoom_objet_selectionne"));
		zoomToSelectedPaintableButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomToSelectedPaintableAction();
				zoomToSelectedPaintableAction();
			}
		});
		zoomPanel.add(zoomToSelectedPaintableButton);

		/*
		 * Tool panel
		 */

		toolButtonGroup = new ButtonGroup();

		toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		toolPanel.setOpaque(false);
		toolPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("outils_disponibles")));
		// A fixed preferred size keeps the palette at 350 by 54 pixels whatever the number of
		// tools, so the rest of the toolbar does not shift when the tools change.
		toolPanel.setPreferredSize(new Dimension(350, 54));

		menuBar.add(Box.createHorizontalStrut(10));

		menuBar.add(toolPanel);

		currentTool = null;
		// With an empty panel and an empty array the lengths match, so this call returns false at
		// once without changing anything.
		setToolsInToolPanel(EMPTY_TOOLS);

		/*
		 * Filler (width adjusted in update)
		 */

		filler = (Box.Filler) Box.createHorizontalStrut(10);
		menuBar.add(filler);

		/*
		 * Calculation panel
		 */

		calculationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		calculationPanel.setOpaque(false);
		calculationPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("calcul")));
		menuBar.add(calculationPanel);

		// Starts from the project's stored setting. The box is only added to the panel when
		// KernelManager.DEV is set, but update() keeps its state current in every case.
		useNewKernelCheckBox = new JCheckBox("", ProjectUtils.getProject().getUseNewKernel());
		useNewKernelCheckBox.setToolTipText("Utiliser le nouveau super moteur de Kiko");
		useNewKernelCheckBox.addActionListener(event -> {
		    // Writes the choice into the project, then refreshes everything, since the choice can
		    // change how results are decoded in goToResultsAction.
		    ProjectUtils.getProject().setUseNewKernel(useNewKernelCheckBox.isSelected());
		    MainFrame.getMainFrame().updateAll();
        });
		if (KernelManager.DEV) {
            calculationPanel.add(useNewKernelCheckBox);
            calculationPanel.add(Box.createHorizontalStrut(10));
        }

		calculateButton = new JButton(Image.getIcon("calculate_icon.png"));
		calculateButton.setToolTipText(Resource.getLabel("calcule_situation_courante"));
		calculateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each guard stops silently: no project, no current stage or no current situation
				// means there is nothing to calculate.
				if (ProjectUtils.getProject().isNull()) {
					return;
				}

				final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) {
					return;
				}

				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null) {
					return;
				}

				calculateAction(currentSituation);
			}
		});
		calculationPanel.add(calculateButton);

                calculationPanel.add(Box.createHorizontalStrut(10));

                calculateAllSituationsButton = new JButton(Image.getIcon("calculate_all_situations_icon.png"));
                calculateAllSituationsButton.setToolTipText(Resource.getLabel("calcule_toutes_situations"));
                calculateAllSituationsButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                // Needs an open project and a current stage; whether every
                                // situation in that stage is valid is checked by update(), which
                                // enables the button.
                                if (ProjectUtils.getProject().isNull()) {
                                        return;
                                }

                                final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
                                if (currentStage == null) {
                                        return;
                                }

                                calculateAllSituationsAction(currentStage);
                        }
                });
                calculationPanel.add(calculateAllSituationsButton);

                calculationPanel.add(Box.createHorizontalStrut(10));

                calculateAllStagesButton = new JButton(Image.getIcon("calculate_all_stages_icon.png"));
                calculateAllStagesButton.setToolTipText(Resource.getLabel("calcule_toutes_phases"));
                calculateAllStagesButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                if (ProjectUtils.getProject().isNull()) {
                                        return;
                                }

                                calculateAllStagesAction();
                        }
                });
                calculationPanel.add(calculateAllStagesButton);

		calculationPanel.add(Box.createHorizontalStrut(10));

		goToResultsButton = new JButton(Image.getIcon("results_icon.png"));
		goToResultsButton.setToolTipText(Resource.getLabel("accede_resultats"));
		goToResultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ProjectUtils.getProject().isNull()) {
					return;
				}

				final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
				if (currentStage == null) {
					return;
				}

				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation == null) {
					return;
				}

				goToResultsAction(currentSituation);
			}
		});
		calculationPanel.add(goToResultsButton);

		calculationPanel.add(Box.createHorizontalStrut(10));

		internalStabilityWizardButton = new JButton(Image.getIcon("assistant_stabilite_interne.png"));
		internalStabilityWizardButton.setToolTipText(Resource.getLabel("stats_generales"));
		internalStabilityWizardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The internal stability wizard requires an open project, while the seismic wizard
				// below opens without any project check.
				if (ProjectUtils.getProject().isNull()) {
					return;
				}

				showInternalStabilityWizard();
			}
		});
		calculationPanel.add(internalStabilityWizardButton);

		calculationPanel.add(Box.createHorizontalStrut(10));

		seismicWizardButton = new JButton(Image.getIcon("seismicity_icon.png"));
		seismicWizardButton.setToolTipText(Resource.getLabel("assistant_seisme"));
		seismicWizardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showSeismicWizard();
			}
		});
		calculationPanel.add(seismicWizardButton);
		calculationPanel.add(Box.createHorizontalStrut(10));

		/*
		 * Update must be at the end
		 */

		update();
	}

	// Replaces the palette with the given tools, where Tool.SEPARATOR_TOOL becomes a 10-pixel gap.
	// It returns false when nothing changed or when the previous tool was found and reselected,
	// and true when the caller should choose a default tool. synchronized keeps rebuilds from
	// overlapping with update(), which also locks this panel.
	private synchronized boolean setToolsInToolPanel(Tool<?>[] tools)
	{
	    boolean defaultToolMustBeSelectedThen;

		// Rebuilds the current list from the palette's components, treating every component that
		// is not a ToolButton (the strut gaps) as SEPARATOR_TOOL so it can be compared with the
		// requested array.
		final Component[] currentToolButtons = toolPanel.getComponents();
		final Tool<?>[] currentTools = new Tool[currentToolButtons.length];
		for (int i = 0; i < currentTools.length; ++i) {
			if (currentToolButtons[i] instanceof ToolButton) {
				currentTools[i] = ((ToolButton) currentToolButtons[i]).getTool();
			}
			else {
				currentTools[i] = Tool.SEPARATOR_TOOL;
			}
		}

		// If the requested list equals the displayed one element by element, the buttons and the
		// loaded tool are left as they are, and false tells the caller not to force a default
		// selection.
		if (tools.length == currentTools.length) {
			boolean allEqual = true;
			for (int i = 0; i < tools.length; ++i) {
				if (!tools[i].equals(currentTools[i])) {
					allEqual = false;
					break;
				}
			}
			if (allEqual) {
				return false;
			}
		}

		// The old tool is unloaded before its button disappears, so no tool stays loaded without a
		// button.
		if (currentTool != null) {
			currentTool.unload();
		}

		for (Component component : toolPanel.getComponents()) {
			if (component instanceof ToolButton) {
				toolButtonGroup.remove((ToolButton) component);
			}
		}

		toolPanel.removeAll();

		defaultToolMustBeSelectedThen = true;
		boolean toolButtonClicked = false;

		for (Tool<?> tool : tools) {
			if (tool == Tool.SEPARATOR_TOOL) {
				toolPanel.add(Box.createHorizontalStrut(10));
			}
			else {
				final ToolButton toolButton = new ToolButton(tool);
				toolButtonGroup.add(toolButton);
				toolPanel.add(toolButton);

				// When the tool that was active is in the new list, currentTool is set to null
				// before doClick so the button's listener does not unload it a second time, then
				// the listener loads it again. Only the first equal tool is reselected.
				if (!toolButtonClicked && tool.equals(currentTool)) {
					currentTool = null;
					toolButton.doClick();
					toolButtonClicked = true;
					defaultToolMustBeSelectedThen = false;
				}
			}
		}

		// Otherwise the first button is clicked so a tool is always active when the palette starts
		// with one. A leading separator skips this step; the catch covers the panel's contents
		// changing between the checks.
		try {
			if (!toolButtonClicked && toolPanel.getComponentCount() > 0 && toolPanel.getComponent(0) instanceof ToolButton) {
				((ToolButton) toolPanel.getComponent(0)).doClick();
			}
		}
		catch (Exception e) {
			// no components
		}

		// An empty palette leaves no active tool.
		if (toolPanel.getComponentCount() == 0) {
			currentTool = null;
		}

		toolPanel.revalidate();
		menuBar.revalidate();
		// true here means the previous tool was not found again, which tells
		// updateToolsFromSelectedNode to select the node's default tool class.
		return defaultToolMustBeSelectedThen;
	}

	// Fills the palette from the tool set of the node selected in the staging panel, or empties it
	// when nothing is selected.
	private void updateToolsFromSelectedNode() {
		final TalrenNode node = MainFrame.getMainFrame().getStagingPanel().getSelectedNode();
		if (node == null) {
			setToolsInToolPanel(EMPTY_TOOLS);
		}
		else {
			final List2<Tool<?>> tools = new SmartList();

			final ToolSet toolSet = node.getToolSet();
			final Tool<?>[] toolArray = toolSet.getTools(MainFrame.getMainFrame().getPropertyPanel());
			for (Tool<?> tool : toolArray) {
				tools.add(tool);
			}

			final int[] separatorIndices = toolSet.getSeparatorIndices(MainFrame.getMainFrame().getPropertyPanel());
			// Separators are inserted from the last index down so earlier insertions do not shift
			// later ones. With tools A,B,C,D and indices {1,3}: inserting at 3 gives A,B,C,S,D,
			// then at 1 gives A,S,B,C,S,D. Ascending order would instead give A,S,B,S,C,D.
			for (int i = separatorIndices.length - 1; i >= 0; --i) {
				tools.add(separatorIndices[i], Tool.SEPARATOR_TOOL);
			}

			final boolean defaultToolMustBeSelectedThen = setToolsInToolPanel(tools.toArray(new Tool[tools.size()]));
			// The default tool is selected only when setToolsInToolPanel could not reselect the
			// previous tool and the node supplies at least one tool.
			if (defaultToolMustBeSelectedThen && toolArray.length > 0) {
				setSelectedTool(toolSet.getDefaultToolClass(MainFrame.getMainFrame().getPropertyPanel()));
			}
		}
	}

	/**
	 * Sélectionne l'outil dont la classe est spécifiée
	 * @param toolClass la classe de l'outil à sélectionner
	 */
	public void setSelectedTool(Class<? extends Tool<?>> toolClass) 
	{
		// Clicks the first palette button whose tool class is exactly toolClass; subclasses do not
		// match. A null class, or a class with no button, leaves the selection unchanged.
		if (toolClass == null) {
			return;
		}
		
		final Component[] components = toolPanel.getComponents();
		for (Component component : components) {
			if (component instanceof ToolButton) {
				final ToolButton toolButton = (ToolButton) component;
				if (toolButton.getTool().getClass().equals(toolClass)) {
					toolButton.doClick();
					return;
				}
			}
		}
	}
	
	// Returns the loaded tool, which is null when the palette is empty or no tool has been chosen.
	public Tool getCurrentTool() {
		return currentTool;
	}
	
	// Closes any open project, logging its name, then creates a new one. A VetoException from
	// either step ends the action with no further history line.
	private void newAction() 
	{
		try {
			if (!ProjectUtils.getProject().isNull()) {
                final File file = ProjectUtils.getProject().getFile();
                final String project;
                if (file != null) {
                    project = file.getName();
                }
                else {
                    project = Resource.getLabel("nouveau_projet");
                }
                MainFrame.getMainFrame().closeProject();
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
            }
            MainFrame.getMainFrame().newProject();
			// The creation line is written only if a project is actually open after newProject
			// returns.
			if (!ProjectUtils.getProject().isNull()) {
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_cree", new String[]{"%p", Resource.getLabel("nouveau_projet")}));
            }
		}
		catch (VetoException e) {
			// cancel
		}
	}

	// Same close-then-load sequence as newAction, but loads through openProject; the opened line
	// uses the new project's file name, so it runs only when a project is open afterwards.
	private void openAction()
    {
    	try {
    		if (!ProjectUtils.getProject().isNull()) {
                final File file = ProjectUtils.getProject().getFile();
                final String project;
                if (file != null) {
                    project = file.getName();
                }
                else {
                    project = Resource.getLabel("nouveau_projet");
                }
                MainFrame.getMainFrame().closeProject();
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
            }
    		MainFrame.getMainFrame().openProject();
            if (!ProjectUtils.getProject().isNull()) {
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
            }
    	}
    	catch (VetoException e) {
    	    // cancel
        }
    }

    // Same as openAction, except the project comes from openExampleProject.
    private void openExampleAction() {
        try {
            if (!ProjectUtils.getProject().isNull()) {
                final File file = ProjectUtils.getProject().getFile();
                final String project;
                if (file != null) {
                    project = file.getName();
                }
                else {
                    project = Resource.getLabel("nouveau_projet");
                }
                MainFrame.getMainFrame().closeProject();
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
            }
            MainFrame.getMainFrame().openExampleProject();
            if (!ProjectUtils.getProject().isNull()) {
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
            }
        }
        catch (VetoException e) {
            // cancel
        }
    }

	// Reopens the recent file at the last index, which update() lists first in the recent menu.
	// With an empty list the index is -1, and the inner catch ignores the
	// IndexOutOfBoundsException.
	private void feelingLuckyAction() {
    	try {
    		if (!ProjectUtils.getProject().isNull()) {
                final File file = ProjectUtils.getProject().getFile();
                final String project;
                if (file != null) {
                    project = file.getName();
                }
                else {
                    project = Resource.getLabel("nouveau_projet");
                }
                MainFrame.getMainFrame().closeProject();
                MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
            }
			try {
				MainFrame.getMainFrame().openProject(Config.getConfig().getRecentProjectFile(Config.getConfig().getRecentProjectFileCount() - 1));
				if (!ProjectUtils.getProject().isNull()) {
                    MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
                }
			}
			catch (IndexOutOfBoundsException e) {
				// no recent projects
			}
    	}
    	catch (VetoException e) {
    	    // cancel
        }
    }

    // Shows the wait cursor for the save, and each path, whether success, veto or I/O failure,
    // turns it off again.
    private void saveAction() {
    	try {
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
    		MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    	}
    	catch (VetoException e) {
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    	}
    	catch (IOException ex) {
            // The error dialog shows the full path when the project has a file and the
            // "nouveau_projet" label when it has none, followed by the exception text.
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
    		JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    	}
    }

    // Runs the printing preparation task in a TaskDialog and opens the print wizard with its data
    // and result items, but only when the task produced data items. Any Throwable resets the
    // cursor and is passed to the application logger.
    private void printAction() {
    	MainFrame.getMainFrame().getCursorManager().setWaitMode(true);
    	try {
			final PrintingPreparationTask task = new PrintingPreparationTask();
			new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, task);
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
			if (task.getDataPrintItems() != null) {
				new PrintWizard(
					task.getDataPrintItems(),
					task.getResultsPrintItems()
				);
			}
    	}
    	catch (Throwable t) {
    		MainFrame.getMainFrame().getCursorManager().setWaitMode(false);
    		Common.getLogger().error(t, MainFrame.getMainFrame());
    	}
	}

    // Entry point for callers outside the menu. It relies on update() keeping undoMenuItem enabled
    // only when a project is open and the undo manager can undo, so it does nothing otherwise.
    public void undoAction()
    {
    	if (!undoMenuItem.isEnabled()) {
    		return;
    	}

    	undoActionImpl();
    }

    private void undoActionImpl() {
    	// Reads the presentation name before undo() so the history line describes the edit being
    	// undone, then refreshes every view.
    	final String actionString = MainFrame.getMainFrame().getUndoManager().getUndoPresentationName();
		MainFrame.getMainFrame().getUndoManager().undo();
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_annulee", new String[]{"%a", Tools.convertToPretty(actionString)}));
		MainFrame.getMainFrame().updateAll();
    }

    // Same guard as undoAction, using the redo item's enabled state.
    public void redoAction() 
    {
    	if (!redoMenuItem.isEnabled()) {
    		return;
    	}

    	redoActionImpl();
    }

    private void redoActionImpl() {
    	// Redo counterpart of undoActionImpl; the name is read before redo() for the same reason.
    	final String actionString = MainFrame.getMainFrame().getUndoManager().getRedoPresentationName();
		MainFrame.getMainFrame().getUndoManager().redo();
		MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("action_retablie", new String[]{"%a", Tools.convertToPretty(actionString)}));
		MainFrame.getMainFrame().updateAll();
    }

    // Window zoom is switched off through doClick first, so the previous tool is restored before
    // the view is reset.
    public void zoomInitAction() {
    	if (windowZoomButton.isSelected()) {
			windowZoomButton.doClick();
		}

		MainFrame.getMainFrame().getGraphicalPanel().update(true);
    }
    
    public void zoomToSelectedPaintableAction() {
		if (windowZoomButton.isSelected()) {
			windowZoomButton.doClick();
		}

		// Nothing happens without a selected paintable; window zoom is still switched off in that
		// case.
		final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
		if (selectedPaintable == null) {
			return;
		}

		final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getAffineTransform();
		final Dimension dimensions = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();

        // Describes the current view (transform, scale taken from getScaleX, panel size, visible
        // real bounds and selection) so the paintable can compute its bounds in that view.
        final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX())
            .setCurrentAffineTransform(affineTransform)
            .setPaintZoneDimensions(dimensions)
            .setRealBoundsFrom(affineTransform, dimensions)
            .setSelectedPaintable(selectedPaintable)
            .build();
		// Fits the view to the paintable's graphical bounds; the second argument is false here.
		MainFrame.getMainFrame().getGraphicalPanel().zoomToBounds(
			selectedPaintable.getGraphicalBounds(paintInfo),
			false
		);
	}

    // Saves the project before calculating; a veto or an I/O error stops the calculation, and the
    // I/O error is shown in a dialog. The task dialog stays open when finished
    // (ALWAYS_KEEP_OPENED), and any exception from it is logged. The project is then saved again
    // without a history line, and a veto there only skips that save.
    public static void calculateAction(Situation situation)
    {
    	try {
			MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
		}
		catch (VetoException e) {
			return;
		}
		catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
			return;
		}

    	try {
    		new TaskDialog(EndMode.ALWAYS_KEEP_OPENED, new Level4CalculationTaskGroup(situation));
    	}
    	catch (Exception ex) {
			Common.getLogger().error(ex, MainFrame.getMainFrame());
    	}
    	
    	try {
			MainFrame.getMainFrame().saveProject();
		}
		catch (VetoException e) {
			return;
		}
		catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
			JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
		}
    }

    // Same save, run, save sequence as calculateAction, but builds one calculation task group per
    // situation of the given stage, in the stage's own order, and runs them together as a
    // TaskList.
    public static void calculateAllSituationsAction(Stage stage)
    {
        try {
            MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
        }
        catch (VetoException e) {
            return;
        }
        catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            List2<Task> tasks = new SmartList();
            for (Situation situation : stage.getSituations()) {
                tasks.add(new Level4CalculationTaskGroup(situation));
            }
            new TaskDialog(EndMode.ALWAYS_KEEP_OPENED, new TaskList(tasks));
        }
        catch (Exception ex) {
            Common.getLogger().error(ex, MainFrame.getMainFrame());
        }

        try {
            MainFrame.getMainFrame().saveProject();
        }
        catch (VetoException e) {
            return;
        }
        catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
    }

    // Same sequence again, queueing every situation of every stage, stage by stage, into a single
    // TaskList.
    public static void calculateAllStagesAction()
    {
        try {
            MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_enregistre", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
        }
        catch (VetoException e) {
            return;
        }
        catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            List2<Task> tasks = new SmartList();
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    tasks.add(new Level4CalculationTaskGroup(situation));
                }
            }
            new TaskDialog(EndMode.ALWAYS_KEEP_OPENED, new TaskList(tasks));
        }
        catch (Exception ex) {
            Common.getLogger().error(ex, MainFrame.getMainFrame());
        }

        try {
            MainFrame.getMainFrame().saveProject();
        }
        catch (VetoException e) {
            return;
        }
        catch (IOException ex) {
            final File file = ProjectUtils.getProject().getFile();
            final String project;
            if (file != null) {
                project = file.getAbsolutePath();
            }
            else {
                project = Resource.getLabel("nouveau_projet");
            }
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("fichier_impossible_ecrire") + " : " + project + "\n\n" + ex, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
        }
    }

    // Opens the result panel that fits the situation. Result files that exist but are not loaded
    // are decoded first: with the binary decoder when KernelManager says the new kernel applies,
    // with the other decoder otherwise. Any exception, including one from decoding, is logged and
    // leaves the property panel unchanged.
    public static void goToResultsAction(Situation situation)
    {
    	try {
    		if (situation.getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY) {
    			if (situation.areResultFilesLoaded() == false && situation.resultFilesExist()) {
                    new TaskDialog(
                        EndMode.CLOSE_IF_NOT_IN_ERROR,
                        KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation) ? new BinaryStabilityResultDecodingTask(situation, false) : new StabilityResultDecodingTask(situation, false) //NOPMD
                    );
    			}

    			// Wall results need both a wall-calculation project and a wall-calculation
    			// situation type, and are shown only once the result manager reports them loaded.
    			if (situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION 
    					&& situation.getWallStabilityCalculationType().isWallCalculation()) {
    				if (situation.getStabilityResultManager().areResultsLoaded()) {
                        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new WallResultPropertyPanel(situation)));
                    }
    			}
    			else if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
                    if (situation.getStabilityResultManager().areResultsLoaded()) {
                        MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EarthPressureResultPropertyPanel(situation)));
                    }
    			}
    			else {
                    // For ordinary stability results the panel type follows the class of the first
                    // failure surface: circle or polyline, each split by whether the method is
                    // PERTURBATIONS, or logarithmic spiral. With no failure surfaces, or another
                    // surface class, the panel is not changed.
                    if (situation.getStabilityResultManager().getFailureSurfaceCount() > 0) {
                        if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureCircle) {
                            if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation)));
                            }
                            else {
                                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation)));
                            }
                        }
                        else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailurePolyline) {
                            if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS)) {
                                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation)));
                            }
                            else {
                                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation)));
                            }
                        }
                        else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureSpiral) {
                            MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation)));
                        }
                    }
    			}
    		}
    		else {
    			// Variability results use their own decoder and panel, and the panel is opened
    			// even when no result files were decoded.
    			if (situation.areResultFilesLoaded() == false && situation.resultFilesExist()) {
                    new TaskDialog(EndMode.CLOSE_IF_NOT_IN_ERROR, new VariabilityResultDecodingTask(situation));
    			}

    			MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new VariabilityResultPropertyPanel(situation)));
    		}
    	}
    	catch (Exception ex) {
		    Common.getLogger().error(ex, MainFrame.getMainFrame());
    	}
    }
    
    // Wizard construction errors are passed to the logger with the main frame as parent, not
    // thrown to the button's listener.
    public void showInternalStabilityWizard() {
    	try {
			new InternalStabilityWizard();
		}
		catch (Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
    }

    public void showSeismicWizard() {
    	try {
			new GlobalSeismicityWizard();
		}
		catch (Exception e) {
			Common.getLogger().error(e, MainFrame.getMainFrame());
		}
    }

    // Static so it can be called without a MenuPanel; it opens the license manager window over the
    // main frame.
    public static void licenseManagerAction() {
    	LicenseManagerManager.openWindow(MainFrame.getMainFrame());
    }

    // Opens the configured URL in the system browser through Desktop; a malformed URL or a browse
    // failure is only printed to standard error.
    public static void adminControlCenterAction() {
        try {
            Desktop.getDesktop().browse(new URI(Config.getConfig().getAdminControlCenterURL()));
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    // Full refresh, including the tool palette.
    public void update() {
    	update(true);
    }

    // Recomputes every control's state from the project, the configuration and the undo manager,
    // then recomputes the layout. Passing false skips rebuilding the palette from the selected
    // node; with no project open, the palette is emptied either way.
    public synchronized void update(boolean updateTools) {
		// The recent-projects submenu is rebuilt on every update, so it always shows the
		// configuration's current list.
		openRecentsMenu.removeAll();
		JMenuItem menuItem;
		File recentProjectFile;
		// Iterates from the highest index down to 0, so the entry at the last index, the one the
		// shortcut button reopens, appears first.
		for (int i = Config.getConfig().getRecentProjectFileCount() - 1; i >= 0; --i) {
			recentProjectFile = Config.getConfig().getRecentProjectFile(i);
			if (recentProjectFile.exists()) {
				menuItem = new JMenuItem(recentProjectFile.getAbsolutePath());
			}
			else {
				// A file that no longer exists is shown struck through with HTML but keeps its
				// listener, so choosing it still calls openProject with that file.
				menuItem = new JMenuItem("<html><strike>" + recentProjectFile.getAbsolutePath() + "</strike></html>");
			}
			// ActionListenerWithArguments stores this loop's file, so each item opens its own file
			// through getArgument(0) rather than whichever file the loop reached last.
			menuItem.addActionListener(new ActionListenerWithArguments(recentProjectFile) {
				public void actionPerformed(ActionEvent e) {
					try {
	                    if (!ProjectUtils.getProject().isNull()) {
                            final File file = ProjectUtils.getProject().getFile();
                            final String project;
                            if (file != null) {
                                project = file.getName();
                            }
                            else {
                                project = Resource.getLabel("nouveau_projet");
                            }
                            MainFrame.getMainFrame().closeProject();
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ferme", new String[]{"%p", project}));
                        }
				    	MainFrame.getMainFrame().openProject((File) getArgument(0));
                        if (!ProjectUtils.getProject().isNull()) {
                            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(Resource.getLabel("projet_ouvert", new String[]{"%p", ProjectUtils.getProject().getFile().getName()}));
                        }
			    	}
			    	catch (VetoException e1) {
			    	    // cancel
                    }
				}
			});
			openRecentsMenu.add(menuItem);
		}
		// An empty list gets one disabled placeholder item, so the submenu never opens empty.
		if (Config.getConfig().getRecentProjectFileCount() == 0) {
			menuItem = new JMenuItem(Resource.getLabel("pas_fichier_recent"));
			menuItem.setEnabled(false);
			openRecentsMenu.add(menuItem);
		}
		
		// Revert needs an open, modified project whose file is set and still exists on disk, since
		// reverting reloads that file.
		revertMenuItem.setEnabled(
            !ProjectUtils.getProject().isNull()
            && ProjectUtils.getProject().isModified()
            && ProjectUtils.getProject().getFile() != null
            && ProjectUtils.getProject().getFile().exists()
        );

		closeMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		saveMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().isModified());
		// The shortcut is enabled whenever the configuration holds at least one recent file, with
		// or without an open project.
		feelingLuckyButton.setEnabled(Config.getConfig().getRecentProjectFileCount() > 0);
		saveButton.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().isModified());
		saveAsMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		printMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		printButton.setEnabled(!ProjectUtils.getProject().isNull());

		// update() first runs from the constructor, possibly before the main frame exists, so the
		// undo manager is read only once MainFrame reports it is initialized; until then the four
		// undo and redo controls stay disabled.
		if (MainFrame.isMainFrameInitialized()) {
			final UndoManager undoManager = MainFrame.getMainFrame().getUndoManager();
			undoMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canUndo());
			undoButton.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canUndo());
			redoMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canRedo());
			redoButton.setEnabled(!ProjectUtils.getProject().isNull() && undoManager.canRedo());
			
			String text;
			// When an edit is available its prettified name is appended inside HTML, for example
			// the undo label followed by " : " and the edit name; otherwise the bare label is
			// restored so a stale name is not left behind.
			if (undoManager.canUndo()) {
				text = "<html>" + Resource.getLabel("annuler") + " : " + Tools.convertToPretty(undoManager.getUndoPresentationName()) + "</html>";
				undoMenuItem.setText(text);
				undoButton.setToolTipText(text);
			}
			else {
				text = Resource.getLabel("annuler");
				undoMenuItem.setText(text);
				undoButton.setToolTipText(text);
			}
			if (undoManager.canRedo()) {
				text = "<html>" + Resource.getLabel("refaire") + " : " + Tools.convertToPretty(undoManager.getRedoPresentationName()) + "</html>";
				redoMenuItem.setText(text);
				redoButton.setToolTipText(text);
			}
			else {
				text = Resource.getLabel("refaire");
				redoMenuItem.setText(text);
				redoButton.setToolTipText(text);
			}
		}
		else {
			undoMenuItem.setEnabled(false);
			undoButton.setEnabled(false);
			redoMenuItem.setEnabled(false);
			redoButton.setEnabled(false);
		}

		viewHistoryMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		// Each summary item needs an open project and a non-empty collection: points or segments,
		// soil layers, loads, or reinforcements.
		viewGeometryMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && (ProjectUtils.getProject().getPointCount() > 0 || ProjectUtils.getProject().getSegmentCount() > 0));
		viewSoilLayersMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getSoilLayerCount() > 0);
		viewLoadsMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getLoadCount() > 0);
		viewReinforcementsMenuItem.setEnabled(!ProjectUtils.getProject().isNull() && ProjectUtils.getProject().getReinforcementCount() > 0);
		reverseSlopeMenuItem.setEnabled(!ProjectUtils.getProject().isNull());
		deletePrintShotsMenuItem.setEnabled(!ProjectUtils.getProject().isNull());

		// The new-kernel box is synced from the project even when it is not shown.
		if (!ProjectUtils.getProject().isNull()) {
		    useNewKernelCheckBox.setEnabled(true);
		    useNewKernelCheckBox.setSelected(ProjectUtils.getProject().getUseNewKernel());

			final Stage currentStage = ProjectUtils.getProject().getCurrentStage();
			
			if (currentStage != null) {
				final Situation currentSituation = currentStage.getCurrentSituation();
				if (currentSituation != null) {
					// The single-situation check calls isValidForCalculation(false), while the
					// all-situations and all-stages checks below pass true.
					calculateButton.setEnabled(currentSituation.isValidForCalculation(false));
					goToResultsButton.setEnabled(currentSituation.resultFilesExist() || currentSituation.areResultFilesLoaded());
				}
				else {
					calculateButton.setEnabled(false);
					goToResultsButton.setEnabled(false);
				}
				// The all-situations button needs every situation of the current stage to be valid
				// and at least one situation present; an empty stage disables it.
				boolean situationsValidForCalculation = true;
				for (Situation situation : currentStage.getSituations()) {
					if (!situation.isValidForCalculation(true)) {
						situationsValidForCalculation = false;
						break;
					}
				}
				if (currentStage.getSituationCount() == 0) {
					situationsValidForCalculation = false;
				}
				calculateAllSituationsButton.setEnabled(situationsValidForCalculation);
			}
			else {
				calculateButton.setEnabled(false);
				calculateAllSituationsButton.setEnabled(false);
				goToResultsButton.setEnabled(false);
			}

		        // The labelled break leaves both loops at the first invalid situation anywhere in
		        // the project; a project with no stages disables the button.
		        boolean situationsValidForCalculation = true;
			stagesLoop:
			for (Stage stage : ProjectUtils.getProject().getStages()) {
				for (Situation situation : stage.getSituations()) {
					if (!situation.isValidForCalculation(true)) {
						situationsValidForCalculation = false;
						break stagesLoop;
					}
				}
			}
			if (ProjectUtils.getProject().getStageCount() == 0) {
				situationsValidForCalculation = false;
			}
			calculateAllStagesButton.setEnabled(situationsValidForCalculation);

		}
		else {
		    useNewKernelCheckBox.setEnabled(false);
		    useNewKernelCheckBox.setSelected(false);
			calculateButton.setEnabled(false);
			calculateAllSituationsButton.setEnabled(false);
                calculateAllStagesButton.setEnabled(false);
			goToResultsButton.setEnabled(false);
		}

		if (ProjectUtils.getProject().isNull()) {
		    internalStabilityWizardButton.setEnabled(false);
		}
		else {
            // The internal stability wizard needs three things: at least one compiled nail, some
            // stage that enables a nail, and some situation with result files.
            final Sequence<CompiledNail> nails = ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class);
            final boolean nailAvailable = !nails.isEmpty();
            // A nail is looked up in a stage by its group's signature when it belongs to a group,
            // and by its own signature when it does not.
            final boolean nailEnabled = ProjectUtils.getProject().getStages().stream().anyMatch(stage1 -> nails.stream().anyMatch((CompiledNail nail) -> stage1.isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())));
            boolean resultsAvailable = false;
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    if (situation.resultFilesExist()) {
                        resultsAvailable = true;
                        break;
                    }
                }
            }
		    internalStabilityWizardButton.setEnabled(nailAvailable && nailEnabled && resultsAvailable);
        }

		// With no project the palette is always emptied, even when updateTools is false.
		if (ProjectUtils.getProject().isNull()) {
			setToolsInToolPanel(EMPTY_TOOLS);
		}
		else {
			if (updateTools) {
                updateToolsFromSelectedNode();
            }
		}
		
		zoomInitButton.setEnabled(!ProjectUtils.getProject().isNull());
		zoomLockButton.setEnabled(!ProjectUtils.getProject().isNull());
		// A disabled zoom lock is also cleared, so a lock set for one project does not carry over
		// once no project is open.
		if (!zoomLockButton.isEnabled()) {
			zoomLockButton.setSelected(false);
		}
		zoomInButton.setEnabled(!ProjectUtils.getProject().isNull());
		zoomOutButton.setEnabled(!ProjectUtils.getProject().isNull());
		windowZoomButton.setEnabled(!ProjectUtils.getProject().isNull());
		// Zoom-to-selection needs something selected in the graphical panel as well as an open
		// project.
		zoomToSelectedPaintableButton.setEnabled(!ProjectUtils.getProject().isNull() && MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != null);

		// Window zoom is cleared with setSelected, not doClick, so no tool is reloaded when there
		// is no project.
		if (ProjectUtils.getProject().isNull() && windowZoomButton.isSelected()) {
			windowZoomButton.setSelected(false);
		}
		
		// The filler width is the window width minus a fixed amount that is larger when
		// KernelManager.DEV adds the kernel check box. Without DEV, a 1600-pixel window gives 1600
		// - 1415 = 185 and the full toolbar shows. A 1300-pixel window gives -115, so the shortcut
		// panel is hidden and the width is recomputed as 1300 - 1130 = 170. A 1100-pixel window
		// gives -30 even then, so the filler and calculation panel are hidden too.
		final Window ancestor = SwingUtilities.getWindowAncestor(this);
		int fillerWidth;
		if (ancestor == null) {
		    fillerWidth = 0;
        }
		else {
            fillerWidth = ancestor.getWidth() - (KernelManager.DEV ? 1450 : 1415);
        }
		// On systems whose os.name contains "Windows 7" or "Windows 8", 6 more pixels are taken
		// off at both steps.
		if (System.getProperty("os.name").contains("Windows 7") || System.getProperty("os.name").contains("Windows 8")) {
			fillerWidth -= 6;
		}
		shortcutPanel.setVisible(fillerWidth >= 0);
		if (fillerWidth < 0) {
			if (ancestor == null) {
			    fillerWidth = 0;
		    }
			else {
                fillerWidth = ancestor.getWidth() - (KernelManager.DEV ? 1165 : 1130);
            }
			if (System.getProperty("os.name").contains("Windows 7") || System.getProperty("os.name").contains("Windows 8")) {
				fillerWidth -= 6;
			}
		}
		// The minimum and preferred widths are pinned to the computed value while the maximum
		// height stays open; a negative width is never shown because the filler is hidden in that
		// case.
		filler.changeShape(new Dimension(fillerWidth, 0), new Dimension(fillerWidth, 0), new Dimension(fillerWidth, Short.MAX_VALUE));
		filler.setVisible(fillerWidth >= 0);
		calculationPanel.setVisible(fillerWidth >= 0);
		
		menuBar.revalidate();
		revalidate();
		repaint();
    }

    // Reports whether the file menu button itself holds keyboard focus.
    public boolean isFileMenuFocusOwner()
    {
		return fileButton.isFocusOwner();
    }

    // True while any of the three menus is visible; this enables rollover from one menu button to
    // the next.
    private boolean isPopupMenuOpened() {
    	return filePopupMenu.isVisible() || projectPopupMenu.isVisible() || helpPopupMenu.isVisible();
    }

    // Returns a new array each call, in file, project, help order.
    public JPopupMenu[] getPopupMenus()
    {
    	return new JPopupMenu[]{filePopupMenu, projectPopupMenu, helpPopupMenu};
    }
    
    public boolean isZoomLocked() {
    	return zoomLockButton.isSelected();
    }
    
    public void setZoomLocked(boolean locked) {
    	zoomLockButton.setSelected(locked);
    }
    
    // Returns true when window zoom was active and has been turned off through doClick, which also
    // restores the previous tool.
    public boolean disableWindowZoomIfSelected() {
    	if (windowZoomButton.isSelected()) {
			windowZoomButton.doClick();
			return true;
		}
    	return false;
    }
    
    // Clicks the zoom-to-selection button only while update() has it enabled, so with no selection
    // this does nothing.
    public void doZoomToSelectedPaintable() {
    	if (zoomToSelectedPaintableButton.isEnabled()) {
    		zoomToSelectedPaintableButton.doClick();
    	}
    }
    
    // Separators count as components, so a palette holding only gaps would also report tools.
    public boolean hasTools() {
    	return toolPanel.getComponentCount() > 0;
    }
    
    // Returns true when the palette is empty or its first component is not a ToolButton, since
    // getComponent(0) then throws ArrayIndexOutOfBoundsException or the cast fails.
    public boolean isFirstToolSelected() {
    	try {
    		return ((ToolButton) toolPanel.getComponent(0)).isSelected();
    	}
    	catch (Exception e) {
    		return true;
    	}
    }

    // Clicks the first palette button; an empty palette or a leading separator throws and is
    // ignored.
    public void selectFirstTool() {
        try {
            ((ToolButton) toolPanel.getComponent(0)).doClick();
        }
        catch (Exception e) {
            // no components
        }
    }

	// Palette toggle for one tool; clicking it loads its tool as currentTool and refreshes the
	// selection and the paint-panel cursor.
	private class ToolButton extends JToggleButton
	{
		private final Tool<?> tool;

		private ToolButton(Tool<?> tool) {
			super(tool.getIcon());
			
			this.tool = tool;

			setToolTipText(tool.getTooltip());

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					// Only selection matters; an action with the button not selected changes
					// nothing.
					if (!isSelected()) {
						return;
					}
					
					// Window zoom is cleared with setSelected, not doClick, so its listener does
					// not restore its previous tool over the one chosen here.
					windowZoomButton.setSelected(false);
	
					if (currentTool != null) {
						currentTool.unload();
					}
					currentTool = tool;
					Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
					currentTool.load();
					// The current selection is kept only if the new tool accepts it through
					// shouldRemainSelected; otherwise it is cleared. When kept, the same paintable
					// is passed back to setSelectedPaintable.
					if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != null && !currentTool.shouldRemainSelected(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())) {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
					}
					else {
						MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable());
					}
					
					// getMousePosition gives null when the pointer is not over the paint panel,
					// and any exception is treated the same way; in both cases focus and cursor
					// are left alone.
					Point mousePosition;
					try {
						mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
					}
					catch (Exception ex) {
						mousePosition = null;
					}
				    if (mousePosition != null) {
				    	MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();

				    	if (MainFrame.isMainFrameInitialized()) {
				    		final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
							final Dimension dimensions = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
                            final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();

                            final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX())
                                .setCurrentAffineTransform(affineTransform)
                                .setPaintZoneDimensions(dimensions)
                                .setRealBoundsFrom(affineTransform, dimensions)
                                .setSelectedPaintable(selectedPaintable)
                                .setMousePosition(mousePosition)
                                .build();

				    		// The cursor image is asked from the tool with the pointer in both
				    		// screen and real coordinates plus the current view, and a custom
				    		// cursor is built from it with the standard hot spot.
				    		MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
								Toolkit.getDefaultToolkit().createCustomCursor(
									currentTool.getCursorImage(
										ToolContextBuilder.builder()
											.setPoint(new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
											.setSelectedPaintable(selectedPaintable)
											.setPaintInfo(paintInfo)
											.buildForGetCursorImage()
									),
									MainFrame.STANDARD_HOT_SPOT_POINT,
									null
								)
							);
				    	}

				    	repaint();
				    }
				}
			});
		}
		
		private Tool<?> getTool() {
			return tool;
		}
	}

	// Toggle for window zoom: turning it on saves currentTool and loads its own WindowZoomTool;
	// turning it off unloads that tool and restores the saved one, refreshing the cursor the same
	// way ToolButton does.
	private class WindowZoomButton extends JToggleButton
	{
		/**
		 * Instance that is loaded while the toggle is on; it is separate from the one made only
		 * for the icon, because super() must run before a field can be assigned.
		 */
		private final WindowZoomTool tool;
		/**
		 * Tool that was active when window zoom was switched on, restored when it is switched off.
		 */
		private Tool previousTool;

		private WindowZoomButton() {
			super(new WindowZoomTool().getIcon());
			
			tool = new WindowZoomTool();
			setToolTipText(tool.getTooltip());
			
			previousTool = null;

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					// Deselected: the window zoom tool is unloaded and the saved tool takes its
					// place.
					if (!isSelected()) {
						if (currentTool != null) {
							currentTool.unload();
						}
						// This restores whatever tool was active when window zoom was turned on.
						// previousTool is null if no tool was loaded at that point, and then no
						// tool is restored.
						currentTool = previousTool;
						if (currentTool == null) {
							return;
						}
						Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
						currentTool.load();
						
						Point mousePosition;
						try {
							mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						}
						catch (Exception ex) {
							mousePosition = null;
						}
					    if (mousePosition != null) {
					    	MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();

					    	if (MainFrame.isMainFrameInitialized()) {
					    		final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
                                final Dimension dimensions = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
                                final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();

                                final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX())
                                    .setCurrentAffineTransform(affineTransform)
                                    .setPaintZoneDimensions(dimensions)
                                    .setRealBoundsFrom(affineTransform, dimensions)
                                    .setSelectedPaintable(selectedPaintable)
                                    .setMousePosition(mousePosition)
                                    .build();

                                MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
    								Toolkit.getDefaultToolkit().createCustomCursor(
    									currentTool.getCursorImage(
    										ToolContextBuilder.builder()
    											.setPoint(new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
    											.setSelectedPaintable(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())
    											.setPaintInfo(paintInfo)
    									        .buildForGetCursorImage()
                                        ),
    									MainFrame.STANDARD_HOT_SPOT_POINT,
    									null
    								)
    							);
					    	}

					    	repaint();
					    }
					}
					else {
						if (currentTool != null) {
							currentTool.unload();
						}
						// Selected: the active tool is unloaded and remembered, then the window
						// zoom tool becomes currentTool and is loaded.
						previousTool = currentTool;
						currentTool = tool;
						Common.getLogger().debug("Chargement de l'outil " + currentTool.getClass().getSimpleName());
						currentTool.load();
						
						Point mousePosition;
						try {
							mousePosition = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getMousePosition();
						}
						catch (Exception ex) {
							mousePosition = null;
						}
					    if (mousePosition != null) {
					    	MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().requestFocusInWindow();

					    	if (MainFrame.isMainFrameInitialized()) {
					    		final AffineTransform affineTransform = MainFrame.getMainFrame().getGraphicalPanel().getCurrentAffineTransform();
                                final Dimension dimensions = MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().getSize();
                                final Paintable selectedPaintable = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();

                                final PaintInfo paintInfo = PaintInfoBuilder.builder(affineTransform.getScaleX())
                                    .setCurrentAffineTransform(affineTransform)
                                    .setPaintZoneDimensions(dimensions)
                                    .setRealBoundsFrom(affineTransform, dimensions)
                                    .setSelectedPaintable(selectedPaintable)
                                    .setMousePosition(mousePosition)
                                    .build();

                                MainFrame.getMainFrame().getCursorManager().setPaintPanelCursor(
    								Toolkit.getDefaultToolkit().createCustomCursor(
    									currentTool.getCursorImage(
    										ToolContextBuilder.builder()
    											.setPoint(new ComboPoint(mousePosition, MainFrame.getMainFrame().getGraphicalPanel().getPaintPanel().getRealCoordinates(mousePosition)))
    											.setSelectedPaintable(selectedPaintable)
    											.setPaintInfo(paintInfo)
                                                .buildForGetCursorImage()
                                        ),
    									MainFrame.STANDARD_HOT_SPOT_POINT,
    									null
    								)
    							);
					    	}

					    	repaint();
					    }
					}
				}
			});
		}
	}
}
