package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.file.DXFDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.P2DDecoder;
import evrilio.talren.file.P2DXDecoder;
import evrilio.talren.file.PLXDecoder;
import evrilio.talren.file.PRJDecoder;
import evrilio.talren.file.TALDecoder;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.print.printshot.PrintShotManager;
import evrilio.talren.gui.projectinvestigator.ProjectInvestigator;
import evrilio.talren.gui.propertypanel.EmptyPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.WallPanel;
import evrilio.talren.gui.task.BackgroundResultLoader;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.TalrenUndoManager;

/**
 * The main window, of which there is one: the menu, the project tree, the property panel, the
 * drawing, the wall panel and the status bar, or the start page when no project is open. It owns
 * the undo manager and the life cycle of the project: new, open (by the extension of the file),
 * example, revert, close, save and save as.
 */
@Common.MainFrame
public class MainFrame extends LoggedFrame {

    /** Hot spot of the cursors the tools draw: their top left corner. */
    public static final Point STANDARD_HOT_SPOT_POINT = new Point(0, 0);

    /** The line of the titled borders. */
    public static final Border STANDARD_LINE_BORDER = BorderFactory.createLineBorder(Color.GRAY);

    /** Extension of the project files. */
    private static final String PROJECT_EXTENSION = ".t6p";

    /** Extension of the project files of the previous version, read like the current ones. */
    private static final String OLD_PROJECT_EXTENSION = ".t5p";

    /** Name of the root element of a project file. */
    private static final String PROJECT_ELEMENT_NAME = "project";

    /** Name of the element holding the picture of the project (a PNG in Base64). */
    private static final String THUMBNAIL_ELEMENT_NAME = "thumbnail";

    /** Size of the picture of the project, as the file chooser preview shows it. */
    private static final Dimension THUMBNAIL_SIZE = new Dimension(250, 200);

    /** Folder of the example projects, in the working directory. */
    private static final File EXAMPLE_DIRECTORY = new File("examples");

    /** The file filters of the open dialog, all the readable formats first. */
    private static final TalrenFileFilter[] OPEN_FILE_FILTERS = {
        TalrenFileFilter.ALL_TYPES_FILE_FILTER, TalrenFileFilter.TALREN_V6_FILE_FILTER,
        TalrenFileFilter.TALREN_V5_FILE_FILTER, TalrenFileFilter.TALREN_4_FILE_FILTER,
        TalrenFileFilter.TALREN_97_FILE_FILTER, TalrenFileFilter.PLAXIS_AE_FILE_FILTER,
        TalrenFileFilter.PLAXIS_2010_FILE_FILTER, TalrenFileFilter.PLAXIS_8_FILE_FILTER,
        TalrenFileFilter.AUTOCAD_DXF_FILE_FILTER };

    /** Cards of the center: the start page, or the project. */
    private static final String START_CARD = "start", PROJECT_CARD = "project";

    /** Delay after the last move or resize before the bounds are written to the settings. */
    private static final int BOUNDS_SAVING_DELAY = 500;

    /**
     * Set on the first line of the constructor, before the panels are made. Panels calling
     * getMainFrame during the construction then get this unfinished frame instead of making a
     * second one.
     */
    private static volatile MainFrame mainFrame = null;

    /**
     * False until the end of the constructor; the key dispatcher checks it before touching the
     * panels.
     */
    private static volatile boolean mainFrameInitialized = false;

    private final TalrenUndoManager undoManager;
    private final PrintShotManager printShotManager;
    private final BackgroundResultLoader backgroundResultLoader;
    private final MenuPanel menuPanel;
    private final StagingPanel stagingPanel;
    private final GraphicalPanel graphicalPanel;
    private final WallPanel wallPanel;
    private final CartouchePanel cartouchePanel;
    private final ProjectInvestigator projectInvestigator;
    private final CursorManager cursorManager;
    private final FocusHelper focusHelper;

    /** The slot of the property panel. */
    private final JPanel propertyPanelSlot;
    private PropertyPanel propertyPanel;

    /** The drawing above, the wall panel below. */
    private final JSplitPane wallSplitPane;

    /** The start page or the project. */
    private final JPanel centerPanel;

    /** The last edit done when the project was last saved or opened (null: none). */
    private TalrenEdit savedEdit = null;

    private Date lastOpeningDate = new Date();

    private volatile boolean altDown = false;
    private volatile boolean ctrlDown = false;
    private volatile boolean shiftDown = false;

    /**
     * Returns the main window, made at the first call (on the event dispatch thread). Calls made
     * while it is being made get it unfinished: {@link #isMainFrameInitialized()} tells.
     *
     * @return the main window
     */
    public static MainFrame getMainFrame() {
        // Double-checked locking on the volatile field: the lock is only taken while the frame is
        // not yet made.
        MainFrame frame = mainFrame;
        if (frame == null) {
            synchronized (MainFrame.class) {
                if (mainFrame == null) {
                    // The constructor assigns mainFrame itself, so the result of new is not kept.
                    new MainFrame();
                }
                frame = mainFrame;
            }
        }
        return frame;
    }

    /** @return true once the main window is made */
    public static boolean isMainFrameInitialized() {
        return mainFrameInitialized;
    }

    private MainFrame() {
        mainFrame = this;
        // The close button goes through quit, which is cancelled if the user keeps an unsaved
        // project.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImage(Image.getImage(Image.TALREN_ICON));
        // Registered before any project exists; saveInEmergency checks for a project itself.
        Common.setEmergencyTask(this::saveInEmergency);

        // The title shows the modified mark, so it is updated on the event dispatch thread after
        // every change of the undo history.
        undoManager = new TalrenUndoManager().addAdditionalTask(() -> SwingUtilities.invokeLater(this::updateTitle));
        printShotManager = new PrintShotManager();
        backgroundResultLoader = new BackgroundResultLoader();
        propertyPanel = new EmptyPropertyPanel();
        menuPanel = new MenuPanel();
        stagingPanel = new StagingPanel();
        graphicalPanel = new GraphicalPanel();
        wallPanel = new WallPanel();
        cartouchePanel = new CartouchePanel();
        projectInvestigator = new ProjectInvestigator();
        // Made after the graphical panel, whose drawing it needs.
        cursorManager = new CursorManager(this, graphicalPanel.getPaintPanelAsJComponent());
        focusHelper = new FocusHelper(this);

        propertyPanelSlot = new JPanel(new BorderLayout());
        propertyPanelSlot.add((Component) propertyPanel, BorderLayout.CENTER);
        final JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, stagingPanel, propertyPanelSlot);
        // When the window grows, the extra height goes 30% to the tree and 70% to the property
        // panel.
        leftSplitPane.setResizeWeight(0.3);
        // Hidden until a property panel asks for it in setPropertyPanel.
        wallPanel.setVisible(false);
        wallSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graphicalPanel, wallPanel);
        // Extra height goes 60% to the drawing and 40% to the wall panel; below, 25% of the extra
        // width goes to the left side.
        wallSplitPane.setResizeWeight(0.6);
        final JSplitPane projectSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftSplitPane, wallSplitPane);
        projectSplitPane.setResizeWeight(0.25);

        centerPanel = new JPanel(new CardLayout());
        centerPanel.add(projectInvestigator, START_CARD);
        centerPanel.add(projectSplitPane, PROJECT_CARD);
        // The start page lays its bullets out after its width.
        projectInvestigator.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                projectInvestigator.updateBulletsLater();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                projectInvestigator.updateBulletsLater();
            }
        });

        final JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(menuPanel, BorderLayout.NORTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        contentPanel.add(cartouchePanel, BorderLayout.SOUTH);
        setContentPane(contentPanel);

        // A global dispatcher sees every key event of the application before the components,
        // including those of other windows, hence the active-window test in dispatchKeyEvent.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::dispatchKeyEvent);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                // Keys released in another window are never seen here.
                altDown = false;
                ctrlDown = false;
                shiftDown = false;
            }
        });

        // The saved bounds are set before maximizing, so they are the bounds restored when the
        // window leaves the maximized state.
        setBounds(Config.getConfig().getMainFrameBounds());
        if (Config.getConfig().isMainFrameMaximized()) {
            setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        // Every move or resize restarts the timer, so the bounds are written once, 500 ms after
        // the last step of a drag, not at every step.
        final Timer boundsSavingTimer = new Timer(BOUNDS_SAVING_DELAY, event -> {
            // Maximized bounds are not saved, so the next start restores the normal bounds; the
            // maximized flag is kept apart.
            if (isShowing() && (getExtendedState() & Frame.MAXIMIZED_BOTH) == 0) {
                Config.getConfig().setMainFrameBounds(getBounds());
            }
        });
        boundsSavingTimer.setRepeats(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                boundsSavingTimer.restart();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                boundsSavingTimer.restart();
            }
        });
        // Both bits of MAXIMIZED_BOTH must be set; a window maximized in one direction only counts
        // as not maximized.
        addWindowStateListener(event -> Config.getConfig().setMainFrameMaximized(
                (event.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH));

        // Set before the first update, so that this update runs with the frame seen as made.
        mainFrameInitialized = true;
        updateAll(UpdateType.ALL_WITH_ZOOM);
    }

    public TalrenUndoManager getUndoManager() {
        return undoManager;
    }

    public void updateAll() {
        updateAll(UpdateType.ALL);
    }

    /**
     * Updates the window after a change: the tree (unless told not to), the property panel, the
     * wall panel, the menu and its tools, the drawing (refitted to the project with
     * {@link UpdateType#ALL_WITH_ZOOM}), the status bar and the title; only the drawing with
     * {@link UpdateType#JUST_GRAPHICS}. The start page shows when no project is open. Called
     * outside the event dispatch thread, it runs later on that thread.
     *
     * @param updateType what to update
     */
    public void updateAll(UpdateType updateType) {
        // Swing components must be touched on the event dispatch thread, so a call from another
        // thread is queued, not run.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> updateAll(updateType));
            return;
        }
        if (updateType == UpdateType.JUST_GRAPHICS) {
            graphicalPanel.update(false);
            return;
        }
        final boolean projectOpen = !ProjectUtils.getProject().isNull();
        ((CardLayout) centerPanel.getLayout()).show(centerPanel, projectOpen ? PROJECT_CARD : START_CARD);
        if (updateType != UpdateType.ALL_WITHOUT_TREE) {
            stagingPanel.update();
        }
        propertyPanel.update();
        wallPanel.update();
        // The tools first: the drawing asks the current tool for its cursor.
        menuPanel.update();
        graphicalPanel.update(updateType == UpdateType.ALL_WITH_ZOOM);
        cartouchePanel.update();
        updateTitle();
        // The start page is only repainted when it is the card shown.
        if (!projectOpen) {
            projectInvestigator.repaint();
        }
    }

    /** Shows the version, the project file and whether the project is modified. */
    private void updateTitle() {
        final Project project = ProjectUtils.getProject();
        String title = "Talren v" + Launcher.VERSION;
        if (!project.isNull()) {
            title += " - " + getProjectName(project) + (project.isModified() ? " *" : "");
        }
        setTitle(title);
    }

    public GraphicalPanel getGraphicalPanel() {
        return graphicalPanel;
    }

    public MenuPanel getMenuPanel() {
        return menuPanel;
    }

    public StagingPanel getStagingPanel() {
        return stagingPanel;
    }

    public CartouchePanel getCartouchePanel() {
        return cartouchePanel;
    }

    public PropertyPanel getPropertyPanel() {
        return propertyPanel;
    }

    /**
     * Puts a new property panel in its slot if the action agrees, or lets the action work on the
     * current one; the wall panel then shows if the property panel wants it, and the tool bar
     * offers the tools of the selected node for that panel.
     *
     * @param propertyPanelChangeAction the action
     */
    public void setPropertyPanel(PropertyPanelChangeAction propertyPanelChangeAction) {
        // The old panel is swapped out of the same slot. revalidate and repaint are needed after
        // changing the children of a showing container.
        if (propertyPanelChangeAction.shouldChangePropertyPanel(propertyPanel)) {
            propertyPanelSlot.remove((Component) propertyPanel);
            propertyPanel = propertyPanelChangeAction.getNewPropertyPanelToSet();
            propertyPanelSlot.add((Component) propertyPanel, BorderLayout.CENTER);
            propertyPanelSlot.revalidate();
            propertyPanelSlot.repaint();
        } else {
            propertyPanelChangeAction.doActionOnCurrentPropertyPanel(propertyPanel);
        }
        // The wall panel's situation is cleared (null) whenever the panel is hidden.
        wallPanel.setSituation(propertyPanel.mustShowWallPanel() ? propertyPanel.getSituationForWallPanel() : null);
        setWallPanelVisible(propertyPanel.mustShowWallPanel());
        menuPanel.update();
    }

    public WallPanel getWallPanel() {
        return wallPanel;
    }

    /**
     * Shows the wall panel below the drawing, or hides it.
     *
     * @param visible true to show it
     */
    public void setWallPanelVisible(boolean visible) {
        // Nothing is done when the state is unchanged, so a divider the user moved is not reset on
        // every call.
        if (wallPanel.isVisible() == visible) {
            return;
        }
        wallPanel.setVisible(visible);
        wallSplitPane.resetToPreferredSizes();
        wallSplitPane.revalidate();
    }

    public ProjectInvestigator getProjectInvestigator() {
        return projectInvestigator;
    }

    public PrintShotManager getPrintShotManager() {
        return printShotManager;
    }

    public BackgroundResultLoader getBackgroundResultLoader() {
        return backgroundResultLoader;
    }

    public CursorManager getCursorManager() {
        return cursorManager;
    }

    public FocusHelper getFocusHelper() {
        return focusHelper;
    }

    public boolean isAltDown() {
        return altDown;
    }

    public boolean isCtrlDown() {
        return ctrlDown;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }

    /** @return the last edit done when the project was last saved or opened, null for none */
    public TalrenEdit getSavedEdit() {
        return savedEdit;
    }

    /** @return when the current project was opened or made */
    public Date getLastOpeningDate() {
        return lastOpeningDate;
    }

    /**
     * Keeps the state of the modifier keys, and sends the keys typed in this window to the
     * shortcuts of the menus (which are popup menus, whose shortcuts Swing only reads while they
     * show) and, when the drawing or the file menu has the focus, to the drawing.
     */
    private boolean dispatchKeyEvent(KeyEvent e) {
        // Taken from every event before the filters below, so the modifier state also follows keys
        // pressed in other windows and components.
        altDown = e.isAltDown();
        ctrlDown = e.isControlDown();
        shiftDown = e.isShiftDown();
        // Events already consumed, events of other windows such as dialogs, and events during the
        // construction go on to their normal target.
        if (!mainFrameInitialized || e.isConsumed()
                || KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != this) {
            return false;
        }
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            final KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
            // Returning true stops the dispatch, so Ctrl+Z and Ctrl+Y undo the project whatever
            // component has the focus, and a focused component does not receive them.
            if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK))) {
                menuPanel.undoAction();
                return true;
            }
            if (keyStroke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK))) {
                menuPanel.redoAction();
                return true;
            }
            for (JPopupMenu popupMenu : menuPanel.getPopupMenus()) {
                // A showing popup menu handles its own shortcuts, so only hidden ones are searched
                // here.
                if (!popupMenu.isVisible() && clickMenuItem(popupMenu, keyStroke)) {
                    return true;
                }
            }
        }
        // Reached for pressed, typed and released events alike when no shortcut took them.
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner == graphicalPanel.getPaintPanelAsJComponent() || menuPanel.isFileMenuFocusOwner()) {
            // The result of the drawing decides whether the event is consumed.
            return graphicalPanel.processKeyEvent2(e);
        }
        return false;
    }

    /** Clicks the enabled item of the menu (or of its submenus) that has the shortcut. */
    private static boolean clickMenuItem(MenuElement menu, KeyStroke keyStroke) {
        // Depth first: the first enabled item with the shortcut wins, and a disabled item with it
        // does not stop the search.
        for (MenuElement element : menu.getSubElements()) {
            if (element instanceof JMenuItem && ((JMenuItem) element).isEnabled()
                    && keyStroke.equals(((JMenuItem) element).getAccelerator())) {
                ((JMenuItem) element).doClick(0);
                return true;
            }
            if (clickMenuItem(element, keyStroke)) {
                return true;
            }
        }
        return false;
    }

    /** The window is closed: as the quit item of the file menu. */
    private void quit() {
        try {
            // The name is taken before closing, because the project is gone afterwards.
            if (!ProjectUtils.getProject().isNull()) {
                final String project = getProjectName(ProjectUtils.getProject());
                closeProject();
                cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", "%p", project));
            }
            cartouchePanel.addHistoryLine(Resource.getLabel(
                    Launcher.getLastGoodVersionType() == VersionType.LT ? "fermeture_talren_lt" : "fermeture_talren"));
            Common.exit(0);
        } catch (VetoException e) {
            // cancel
        }
    }

    private static String getProjectName(Project project) {
        // A project never saved has no file and shows as a new project.
        return project.getFile() == null ? Resource.getLabel("nouveau_projet") : project.getFile().getName();
    }

    /**
     * Makes a new project, after closing the current one.
     *
     * @throws VetoException if the user keeps the current project
     */
    public void newProject() throws VetoException {
        // Closing first: a veto keeps the current project and makes no new one.
        closeProject();
        final Project project;
        try {
            project = new StandardProject();
        } catch (Exception e) {
            Common.getLogger().error(e, this);
            return;
        }
        installProject(project);
    }

    /**
     * Closes the current project and opens the file the user chooses.
     *
     * @throws VetoException if the user keeps the current project
     */
    public void openProject() throws VetoException {
        // The project is closed before the file is chosen, so a cancelled choice leaves no project
        // open.
        closeProject();
        final File file = chooseFileToOpen(Resource.getLabel("ouvrir_projet"), getLastDirectory(), OPEN_FILE_FILTERS);
        if (file != null) {
            openProject(file);
        }
    }

    /**
     * Opens a project file, after closing the current project; problems are shown.
     *
     * @param file the file
     */
    public void openProject(File file) {
        openProject(file, false);
    }

    /**
     * Opens a project file, after closing the current project (nothing is opened if the user keeps
     * it). The project is read according to the extension of the file: a project of this or the
     * previous version, or a file of another program, which is then imported.
     *
     * @param file the file
     * @param silent true to show nothing: the messages of the import, or the reason of a failure,
     *            are then only returned
     * @return the messages of the import
     */
    public Sequence<OpeningMessage> openProject(File file, boolean silent) {
        final List2<OpeningMessage> openingMessages = new SmartList<>();
        try {
            // A veto returns an empty list, the same as an import without messages.
            closeProject();
        } catch (VetoException e) {
            return openingMessages;
        }
        final Project project;
        try {
            project = readProject(file, openingMessages);
        } catch (Exception e) {
            // In silent mode the failure becomes an error message in the returned list, for the
            // caller to show or log.
            if (silent) {
                Common.getLogger().warn("Unable to open " + file + ": " + e);
                openingMessages.add(new OpeningMessage(e.toString(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE));
            } else if (e instanceof DecoderException) {
                // The decoder tells the user what is wrong with the file.
                JOptionPane.showMessageDialog(this, e.getMessage(), Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
            } else {
                Common.getLogger().error(e, this);
            }
            return openingMessages;
        }
        // A bare file name with no folder in its path leaves the last folder unchanged.
        if (file.getParentFile() != null) {
            Config.getConfig().setLastDirectoryUsed(file.getAbsoluteFile().getParent());
        }
        // The settings are only updated after a successful read.
        Config.getConfig().addRecentProjectFile(file.getAbsoluteFile());
        installProject(project);
        if (!silent) {
            // The import messages are shown after the project is installed, so they appear over
            // the opened project.
            for (OpeningMessage openingMessage : openingMessages) {
                JOptionPane.showMessageDialog(this, openingMessage.getMessage(), openingMessage.getTitle(),
                        openingMessage.getMessageType());
            }
        }
        return openingMessages;
    }

    /** Reads a project file by its extension, adding the messages of an import to the list. */
    private static Project readProject(File file, List2<OpeningMessage> openingMessages) throws Exception {
        // Lower-cased with Locale.ROOT, so "A.T6P" opens like "a.t6p" in any locale.
        final String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(PROJECT_EXTENSION) || name.endsWith(OLD_PROJECT_EXTENSION)) {
            final SAXBuilder builder = new SAXBuilder();
            // External entities are turned off, so reading a project never loads other files or
            // network resources named in its document type.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            final SmartElement element = XMLUtils.convertXMLTree(builder.build(file).getRootElement());
            final Project project = XMLUtils.importFromXML(StandardProject.class, element, new DefaultReferenceContainer());
            // A project of the previous version is saved beside, in the format of this one.
            final String path = file.getAbsolutePath();
            // Example: "/p/Dam.T5P" gives "/p/Dam.t6p". The four last characters of the absolute
            // path are replaced, and the rest keeps its case.
            project.setFile(name.endsWith(PROJECT_EXTENSION) ? file.getAbsoluteFile()
                    : new File(path.substring(0, path.length() - OLD_PROJECT_EXTENSION.length()) + PROJECT_EXTENSION));
            return project;
        } else if (name.endsWith(".prj")) {
            final PRJDecoder decoder = new PRJDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        } else if (name.endsWith(".tal")) {
            final TALDecoder decoder = new TALDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        } else if (name.endsWith(".plx")) {
            final PLXDecoder decoder = new PLXDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        } else if (name.endsWith(".p2dx")) {
            final P2DXDecoder decoder = new P2DXDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        } else if (name.endsWith(".p2d")) {
            final P2DDecoder decoder = new P2DDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        } else if (name.endsWith(".dxf")) {
            final DXFDecoder decoder = new DXFDecoder(file);
            openingMessages.addAll(decoder.getOpeningMessages());
            return decoder.getProject();
        }
        // Any other extension is refused with a DecoderException, whose message openProject shows
        // the user.
        throw new DecoderException("Unknown project format: " + file.getName());
    }

    /** Makes a project the current one, with no edit to undo, and shows it. */
    private void installProject(Project project) {
        // No edit of the previous project may be undone into this one; a null savedEdit matches an
        // empty history.
        undoManager.discardAllEdits();
        savedEdit = null;
        lastOpeningDate = new Date();
        // The selection of the previous project is cleared before the new project is set.
        graphicalPanel.setSelectedPaintable(null);
        ProjectUtils.setProject(project);
        backgroundResultLoader.startForProject(project);
        updateAll(UpdateType.ALL_WITH_ZOOM);
        // Comes after updateAll, so the tree has been updated for the new project when its node is
        // selected.
        stagingPanel.selectProjectNode();
    }

    /**
     * Closes the current project and opens the example project the user chooses.
     *
     * @throws VetoException if the user keeps the current project
     */
    public void openExampleProject() throws VetoException {
        closeProject();
        final File file = chooseFileToOpen(Resource.getLabel("ouvrir_projet_exemple"), EXAMPLE_DIRECTORY.getAbsoluteFile(),
                new TalrenFileFilter[] { TalrenFileFilter.TALREN_V6_FILE_FILTER });
        if (file != null) {
            openProject(file);
        }
    }

    /**
     * Opens the file of the current project again, losing its changes.
     *
     * @throws VetoException if the user keeps the changes
     */
    public void revertProject() throws VetoException {
        final Project project = ProjectUtils.getProject();
        final File file = project.getFile();
        if (project.isNull() || file == null || !file.exists()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(this, Resource.getLabel("confirmation_restaurer_projet", "%p", getProjectName(project)),
                Resource.getLabel("confirmation"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            throw new VetoException();
        }
        // discardProject, not closeProject: the user has already agreed to lose the changes, so no
        // saving is offered.
        discardProject();
        openProject(file);
    }

    /**
     * Closes the current project; if it is modified, the user is asked whether to save it first.
     *
     * @throws VetoException if the user keeps the project open (or its saving fails)
     */
    public void closeProject() throws VetoException {
        final Project project = ProjectUtils.getProject();
        if (project.isNull()) {
            return;
        }
        if (project.isModified()) {
            final int answer = JOptionPane.showConfirmDialog(this,
                    Resource.getLabel("enregistrer_modifications_projet", "%p", getProjectName(project)),
                    Resource.getLabel("question"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Yes saves first. A save that is cancelled or fails keeps the project open.
            if (answer == JOptionPane.YES_OPTION) {
                try {
                    saveProject();
                } catch (IOException e) {
                    showWritingError(project, e);
                    throw new VetoException(e.toString());
                }
            } else if (answer != JOptionPane.NO_OPTION) {
                // Cancel, or closing the dialog, keeps the project.
                throw new VetoException();
            }
        }
        discardProject();
    }

    /** Drops the current project, saved or not, and closes its result container. */
    private void discardProject() {
        // Stopped first, so no result of the old project arrives after it is dropped.
        backgroundResultLoader.stop();
        try {
            // setFile(null) also closes the result container of the project, which is why it may
            // throw IOException.
            ProjectUtils.getProject().setFile(null);
        } catch (IOException e) {
            Common.getLogger().warn("Unable to close the result container: " + e);
        }
        printShotManager.clear();
        undoManager.discardAllEdits();
        savedEdit = null;
        graphicalPanel.setSelectedPaintable(null);
        ProjectUtils.setProject(null);
        // The property panel of the old project is replaced without asking it.
        setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EmptyPropertyPanel()));
        updateAll(UpdateType.ALL_WITH_ZOOM);
    }

    /**
     * Saves the current project in its file (an imported project in the project file beside the
     * imported one); a new project or an example is saved as a file the user chooses.
     *
     * @throws VetoException if the user cancels the choice of the file
     * @throws IOException if the file cannot be written
     */
    public void saveProject() throws VetoException, IOException {
        final Project project = ProjectUtils.getProject();
        if (project.isNull()) {
            return;
        }
        File file = project.getFile();
        // A new project, an example, or any file not ending with .t6p (an import) is saved under a
        // name the user chooses, never over the file it came from.
        if (file == null || project.isExampleFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(PROJECT_EXTENSION)) {
            file = chooseFileToSave(project);
        }
        writeProject(project, file);
    }

    /**
     * Saves the current project as a file the user chooses; a writing error is shown.
     *
     * @throws VetoException if the user cancels the choice of the file
     */
    public void saveProjectAs() throws VetoException {
        final Project project = ProjectUtils.getProject();
        if (project.isNull()) {
            return;
        }
        final File file = chooseFileToSave(project);
        try {
            writeProject(project, file);
        } catch (IOException e) {
            showWritingError(project, e);
        }
    }

    /**
     * Asks the user for the file to save the project in; an existing file is only replaced if the
     * user agrees.
     */
    private File chooseFileToSave(Project project) throws VetoException {
        // The dialog starts at the project file, or in the last folder used.
        final File file = new FileChooser(this, Resource.getLabel("enregistrer_projet_sous"), FileChooserType.SAVE_DIALOG,
                project.getFile() != null ? project.getFile() : getLastDirectory(),
                new TalrenFileFilter[] { TalrenFileFilter.TALREN_V6_FILE_FILTER }, TalrenFileFilter.TALREN_V6_FILE_FILTER,
                new TalrenProjectVisualizer()).getSelectedFile();
        if (file == null) {
            throw new VetoException();
        }
        // Confirmation is only asked for an existing file; a refusal cancels like a cancelled
        // choice.
        if (file.exists() && JOptionPane.showConfirmDialog(this, Resource.getLabel("fichier_existe_deja_voulez_vous_ecraser"),
                Resource.getLabel("enregistrer_projet_sous"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            throw new VetoException();
        }
        return file;
    }

    private File chooseFileToOpen(String title, File directory, TalrenFileFilter[] fileFilters) {
        // The first filter is selected; for opening, that is the one of all readable types.
        return new FileChooser(this, title, FileChooserType.OPEN_DIALOG, directory, fileFilters, fileFilters[0],
                new TalrenProjectVisualizer()).getSelectedFile();
    }

    private static File getLastDirectory() {
        final String lastDirectoryUsed = Config.getConfig().getLastDirectoryUsed();
        return lastDirectoryUsed == null ? null : new File(lastDirectoryUsed);
    }

    /**
     * Writes the project in a file, with its picture, and marks it saved: the file becomes its
     * file (no longer an example).
     */
    private void writeProject(Project project, File file) throws IOException {
        // setFile is only called when the file changes, because it also acts on the result
        // container.
        if (!file.getAbsoluteFile().equals(project.getFile() == null ? null : project.getFile().getAbsoluteFile())) {
            project.setFile(file.getAbsoluteFile());
        }
        project.resetExampleFile();
        final SmartElement element = project.exportToXML(PROJECT_ELEMENT_NAME);
        // A thumbnail that cannot be drawn is left out, and the project is still saved.
        final String thumbnail = createThumbnail(project);
        if (thumbnail != null) {
            element.addContent2(new DefaultSmartElement(THUMBNAIL_ELEMENT_NAME).setText(thumbnail));
        }
        // The stream is closed even when the output fails. The project then stays modified, as
        // resetModified is not reached.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(element), outputStream);
        }
        project.resetModified();
        // Records the point of the undo history at which the file was written.
        savedEdit = undoManager.getLastDoneEdit();
        if (file.getParentFile() != null) {
            Config.getConfig().setLastDirectoryUsed(file.getAbsoluteFile().getParent());
        }
        Config.getConfig().addRecentProjectFile(file.getAbsoluteFile());
        // The tree is not rebuilt on a save.
        updateAll(UpdateType.ALL_WITHOUT_TREE);
    }

    /** Draws the whole project, as a PNG in Base64; null if it cannot be drawn. */
    private static String createThumbnail(Project project) {
        try {
            // TYPE_INT_RGB has no alpha, so the white fill gives an opaque 250 × 200 picture.
            final BufferedImage image = new BufferedImage(THUMBNAIL_SIZE.width, THUMBNAIL_SIZE.height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g2d = image.createGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
            // The transform fits the bounds of the whole project into 250 × 200.
            new Renderer()
                    .setGraphics2D(g2d)
                    .setWidthAndHeight(THUMBNAIL_SIZE)
                    .setAffineTransform(GraphicalPanel.calculateAffineTransform(THUMBNAIL_SIZE.width, THUMBNAIL_SIZE.height,
                            project.getGraphicalBounds(null)))
                    .setProject(project)
                    .setThumbnailDrawing(true)
                    .render();
            g2d.dispose();
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ImageIO.write(image, "png", outputStream);
            // Base64 lets the PNG bytes be stored as the text of the XML element.
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (Exception e) {
            // Any failure of the drawing or the encoding only costs the thumbnail.
            Common.getLogger().warn("No thumbnail for the project: " + e);
            return null;
        }
    }

    private void showWritingError(Project project, IOException e) {
        JOptionPane.showMessageDialog(this, Resource.getLabel("fichier_impossible_ecrire") + " : "
                + (project.getFile() != null ? project.getFile().getAbsolutePath() : Resource.getLabel("nouveau_projet"))
                + "\n\n" + e, Resource.getLabel("erreur"), JOptionPane.ERROR_MESSAGE);
    }

    /** The emergency task of the error window: saves a modified project that has its own file. */
    private void saveInEmergency() {
        final Project project = ProjectUtils.getProject();
        // Only the case saveProject writes without asking for a file: a modified project with its
        // own .t6p file. An example or an import is never written here.
        if (!project.isNull() && project.isModified() && project.getFile() != null && !project.isExampleFile()
                && project.getFile().getName().toLowerCase(Locale.ROOT).endsWith(PROJECT_EXTENSION)) {
            try {
                writeProject(project, project.getFile());
            } catch (Throwable t) {
                Common.getLogger().warn("Emergency saving failed: " + t);
            }
        }
    }

    /**
     * Opens the first project file among files dropped on the drawing (following shortcuts), after
     * closing the current project.
     *
     * @param files the files
     */
    public void dropFiles(Sequence<File> files) {
        for (File file : files) {
            // A Windows shortcut is replaced by its target; a target that cannot be resolved
            // (null) is skipped.
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".lnk")) {
                file = FileChooser.getLinkedFile(file);
            }
            // Folders and unreadable types are skipped; only the first accepted file is opened.
            if (file == null || !file.isFile() || !TalrenFileFilter.ALL_TYPES_FILE_FILTER.accept(file)) {
                continue;
            }
            try {
                if (!ProjectUtils.getProject().isNull()) {
                    final String project = getProjectName(ProjectUtils.getProject());
                    closeProject();
                    cartouchePanel.addHistoryLine(Resource.getLabel("projet_ferme", "%p", project));
                }
            } catch (VetoException e) {
                // A veto stops the whole drop: no other file is tried.
                return;
            }
            openProject(file);
            // Checked because openProject reports a failure itself and leaves no project open.
            if (!ProjectUtils.getProject().isNull()) {
                cartouchePanel.addHistoryLine(Resource.getLabel("projet_ouvert", "%p", getProjectName(ProjectUtils.getProject())));
            }
            return;
        }
    }
}
