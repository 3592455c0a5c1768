/*
 * Builds a Swing tab that lists the reinforcements of one kind, taken either from the current
 * project or from a database, and lets the user add, duplicate, convert to a family, delete,
 * import and export them. Subclasses supply the data and the type-specific pieces through abstract
 * methods: lists, counts, cloning, field panels and labels. This class wires the buttons and a
 * single-selection list to edits that are applied and then handed to the main frame's undo
 * manager. The field currentState decides which side is active. setCurrentState rebuilds the list
 * model, and the two configureLayout methods swap button visibility, enabling and colors and show
 * the matching card of a card layout keyed by hash codes. Because the constructor calls the
 * abstract factory methods, subclass implementations run before the subclass's own constructor
 * body has assigned its fields.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.EdgeDistanceComparator;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Strip;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StripUtils;
import evrilio.talren.business.Strut;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.StrutUtils;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.tool.Tool;
import evrilio.talren.gui.undo.AnchorAdditionEdit;
import evrilio.talren.gui.undo.AnchorDeletionEdit;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.NailDeletionEdit;
import evrilio.talren.gui.undo.RealReinforcementToFamilyConversionEdit;
import evrilio.talren.gui.undo.StripAdditionEdit;
import evrilio.talren.gui.undo.StripDeletionEdit;
import evrilio.talren.gui.undo.StrutAdditionEdit;
import evrilio.talren.gui.undo.StrutDeletionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.ImportWorker;

/**
 * The public class AbstractReinforcementTabPanel represents a tab panel for a
 * reinforcement.
 * 
 * @param <R>
 *           a reinforcement
 * @param <RR>
 *           a real reinforcement
 */
public abstract class AbstractReinforcementTabPanel<R extends Reinforcement, RR extends RealReinforcement> extends JPanel {

    /** This is the reinforcement property panel associated to this panel. */
    protected final ReinforcementPropertyPanel reinforcementPropertyPanel;
    /** This is the current state of the panel. */
    private ReinforcementPropertyPanelState currentState;

    // Graphical elements
    private final String[] labels;

    /**
     * The one single-selection list used by both sides. setCurrentState replaces its model, so the
     * selection listener added in the constructor stays in place while the contents follow the
     * active side.
     */
    private final JList<R> reinforcementList;
    /**
     * Scroll pane around the list. The button handlers revalidate it after entries are added or
     * removed so its layout follows the new content.
     */
    private final JScrollPane reinforcementListScrollPane;

    /**
     * Project-side action buttons. configureLayoutForProjectReinforcement shows them and enables
     * delete, delete-all and duplicate only when a reinforcement is displayed.
     * configureLayoutForDatabaseReinforcement disables and hides all of them.
     */
    private final JButton addReinforcementButton;
    private final JButton duplicateReinforcementButton;
    private final JButton transformToFamilyButton;
    private final JButton deleteReinforcementButton;
    private final JButton deleteAllReinforcementsButton;
    private final JButton importButton;

    /**
     * Database-side buttons. The database delete button is visible only in the database state.
     * Import is visible there only while a database reinforcement is displayed, and export is
     * visible only in the project state with a reinforcement displayed.
     */
    private final JButton deleteReinforcementDatabaseButton;
    private final JButton import2ProjectButton;
    private final JButton export2DatabaseButton;
    /**
     * Wrappers that center the import button above the card area and the export button below it.
     */
    private final JPanel import2ProjectButtonPanel;
    private final JPanel export2DatabaseButtonPanel;

    /**
     * Each side has a button and a label with the same icon and text. The active side shows its
     * label and the inactive side shows its button, and the mouse listeners on both switch the
     * state.
     */
    private final JButton projectReinforcementButton;
    private final JLabel projectReinforcementLabel;
    private final JButton databaseReinforcementButton;
    private final JLabel databaseReinforcementLabel;

    /**
     * Card layout of field panels. Each card name is the decimal string of the hash code of the
     * panel or reinforcement it shows; reinforcement cards are added on first display and kept
     * afterwards.
     */
    private final SmartCardLayout cardLayout;
    private final JPanel cardLayoutPanel;

    /**
     * Thin colored strips at the left of the import and export bars; only the strip matching the
     * active side is made visible.
     */
    private final JPanel connectProjectPanel;
    private final JPanel connectDatabasePanel;

    /**
     * Placeholder cards shown when the active side has nothing to display. They are registered as
     * cards in the constructor so the configure methods can always show them by name.
     */
    private final AbstractReinforcementFieldPanel<R> emptyProjectReinforcementFieldPanel;
    private final AbstractReinforcementFieldPanel<R> emptyDatabaseReinforcementFieldPanel;

    /**
     * Header bar for the project side and footer bar for the database side. The active one gets
     * its side color and the other gets the property panel's background.
     */
    private final JPanel reinforcementsFromDatabasePanel;
    private final JPanel reinforcementsFromProjectPanel;

    // Constants

    /** This is the horizontal gap. */
    public static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    /** This is the vertical gap. */
    public static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
    /** This is the color of project reinforcements. */
    public static final Color REINFORCEMENT_PROJECT_COLOR = PropertyPanel.OBJECT_PROJECT_COLOR;
    /** This is the color of database reinforcements. */
    public static final Color REINFORCEMENT_DATABASE_COLOR = PropertyPanel.OBJECT_DATABASE_COLOR;
    /** This is the height of the panel that contains import/export buttons. */
    public static final int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT = 35;
    /** This is the height of the combo box that displays reinforcements. */
    public static final int REINFORCEMENT_COMBO_BOX_HEIGHT = 25;
    /** This is the default size of labels. */
    public static final int LABEL_WIDTH = 3;
    /** This is the default size of spinners. */
    public static final int SPINNER_WIDTH2 = 2;

    // Constructors

    /**
     * Constructs a tab panel for reinforcements.
     * 
     * @param reinforcementPropertyPanel
     *           a reinforcement property panel
     */
    protected AbstractReinforcementTabPanel(ReinforcementPropertyPanel reinforcementPropertyPanel) {

        // Assigned first because the key dispatcher and both configure methods read this panel.
        this.reinforcementPropertyPanel = reinforcementPropertyPanel;

        // A single gray line border instance is shared by the project header and the database
        // footer.
        final Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);

        // Created before any card is added or shown, because both configure methods may show these
        // placeholders. These abstract calls run before the subclass constructor body, so
        // implementations must not depend on subclass fields set there.
        emptyProjectReinforcementFieldPanel = createEmptyProjectReinforcementFieldPanel();
        emptyDatabaseReinforcementFieldPanel = createEmptyDatabaseReinforcementFieldPanel();

        this.setLayout(new BorderLayout());

        // labels is read by fixed position throughout this class, up to index 22, so createLabels
        // must return an array of at least 23 entries or construction fails with an index error.
        labels = createLabels();

        reinforcementsFromProjectPanel = new JPanel(new BorderLayout());
        reinforcementsFromProjectPanel.setBorder(buttonsPanelBorder);

        // containsCard on this layout lets the configure methods add a field panel for a
        // reinforcement only the first time it is displayed.
        cardLayout = new SmartCardLayout();
        cardLayoutPanel = new JPanel(cardLayout);

        reinforcementsFromDatabasePanel = new JPanel(new BorderLayout());
        reinforcementsFromDatabasePanel.setBorder(buttonsPanelBorder);

        // Registers the empty field panels as cards
        cardLayoutPanel.add(emptyDatabaseReinforcementFieldPanel, "" + emptyDatabaseReinforcementFieldPanel.hashCode());
        cardLayoutPanel.add(emptyProjectReinforcementFieldPanel, "" + emptyProjectReinforcementFieldPanel.hashCode());

        // The panel starts on the project side; the initial layout configured further down follows
        // this state.
        currentState = ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED;

        // The list model is built from this panel and the reinforcement class; setCurrentState
        // builds a fresh one of the same kind on every state change.
        reinforcementList = new JList<>(new ReinforcementListModel<>(this, getReinforcementClass()));
        // This tooltip lasts only until a configure method runs, which replaces it with the shown
        // reinforcement's name or clears it.
        reinforcementList.setToolTipText(Resource.getLabel(labels[22]));
        // The custom renderer receives the list's default renderer so it can delegate to it.
        reinforcementList.setCellRenderer(new ReinforcementListRenderer<>(reinforcementList.getCellRenderer(), this));
        reinforcementList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting the first reinforcement before the listener is registered means no graphical
        // selection or tool change happens during construction.
        if (!getReinforcementsFromProject().isEmpty()) {
            reinforcementList.setSelectedIndex(0);
        }

        reinforcementListScrollPane = new JScrollPane(reinforcementList);
        // Scroll bars are 15 pixels thick; the 200 by 80 preferred size is the list's starting
        // size before the split pane's divider position applies.
        reinforcementListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        reinforcementListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        reinforcementListScrollPane.setPreferredSize(new Dimension(200, 80));
        // A 5-pixel empty margin outside a gray line border.
        reinforcementListScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));
        // Reacts to every selection change, including the ones caused by the buttons below and by
        // setCurrentState, by showing the matching card and updating the canvas selection and the
        // active tool.
        reinforcementList.addListSelectionListener(new ListSelectionListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void valueChanged(ListSelectionEvent e) {

                // Null when the selection is cleared, for example when a deletion empties the
                // selection.
                R reinforcement = reinforcementList.getSelectedValue();

                if (reinforcement != null) {
                    // On the project side a compound reinforcement is never selected on the canvas
                    // and gets the complete selection tool. Any other reinforcement is selected
                    // there and gets the tool the subclass maps it to.
                    if (currentState == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
                        configureLayoutForProjectReinforcement(reinforcement);
                        if (!(reinforcement instanceof CompoundReinforcement)) {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(reinforcement);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcement));
                        }
                        else {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                        }
                    }
                    else {
                        // Database entries are not part of the drawing, so the canvas selection is
                        // cleared. The unchecked cast relies on the database-side model holding RR
                        // values.
                        configureLayoutForDatabaseReinforcement((RR) reinforcement);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    }
                }
                else {
                    // With no selection the active side's placeholder card is shown and the canvas
                    // falls back to no selection and the complete selection tool.
                    if (currentState == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
                        configureLayoutForProjectReinforcement(null);
                    }
                    else {
                        configureLayoutForDatabaseReinforcement(null);
                    }
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                }
            }
        });

        // Each button gets an icon and a tooltip read from labels; the transform button's tooltip
        // uses a fixed resource key instead.
        addReinforcementButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1]));
        duplicateReinforcementButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel(labels[15]));
        transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));
        deleteReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));
        deleteAllReinforcementsButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel(labels[16]));
        importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel(labels[19]));

        deleteReinforcementDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));

        import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));
        export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));

        // Both flow layouts pass BUTTONS_FLOW_LAYOUT_HGAP for the vertical gap too, so the gaps
        // are 1 pixel in each direction.
        import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_HGAP));
        // The 5-pixel top margin spaces the button from the edge of its bar.
        import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        import2ProjectButtonPanel.setOpaque(false);
        import2ProjectButtonPanel.add(import2ProjectButton);

        export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_HGAP));
        export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        export2DatabaseButtonPanel.setOpaque(false);
        export2DatabaseButtonPanel.add(export2DatabaseButton);

        connectProjectPanel = new JPanel();
        connectProjectPanel.setOpaque(false);
        // 5-pixel matte strips on the left edge, drawn in the project and database colors.
        connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_PROJECT_COLOR));
        connectDatabasePanel = new JPanel();
        connectDatabasePanel.setOpaque(false);
        connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_DATABASE_COLOR));

        // Both counts are read once here to build the title text; nothing in this class rebuilds
        // that text later.
        final int projectCount = getReinforcementsFromProject().size();
        final int compiledProjectCount = getCompiledReinforcementCountFromProject();

        // For 5 project entries that compile to 8, the label reads " (5 ⇒ 8)". For 3 entries that
        // compile to 3, it reads " (3)". With 0 entries no count is appended. The html wrapper
        // lets the arrow entity render.
        String magicText = "<html>" + Resource.getLabel(labels[8]) + (projectCount > 0 ? (projectCount != compiledProjectCount ? " (" + projectCount + " &rArr; " + compiledProjectCount + ")" : " (" + projectCount + ")") : "") + "</html>";

        JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
        projectReinforcementPanel.setOpaque(false);
        JPanel databaseReinforcementButtonPanel = new JPanel(new BorderLayout());
        databaseReinforcementButtonPanel.setOpaque(false);

        JPanel projectReinforcementButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        projectReinforcementButtonPanel.setOpaque(false);
        // Button and label share the same text and icon, so the project title looks the same
        // whether it is shown as a clickable button or as the active label.
        projectReinforcementButton = GUIFactory.createButton(magicText, Image.getIcon("project_icon.png"), Resource.getLabel(labels[9]));
        projectReinforcementButtonPanel.add(projectReinforcementButton);

        projectReinforcementLabel = new JLabel(magicText);
        projectReinforcementLabel.setIcon(Image.getIcon("project_icon.png"));
        projectReinforcementLabel.setToolTipText(Resource.getLabel(labels[9]));
        projectReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
        projectReinforcementButtonPanel.add(projectReinforcementLabel);

        // The database title carries no count, unlike the project title.
        databaseReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[10]), Image.getIcon("database_icon.png"), Resource.getLabel(labels[11]));

        JPanel databaseReinforcementButtonFlowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        databaseReinforcementButtonFlowLayoutPanel.setOpaque(false);
        databaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementButton);

        databaseReinforcementLabel = new JLabel(Resource.getLabel(labels[10]));
        databaseReinforcementLabel.setIcon(Image.getIcon("database_icon.png"));
        databaseReinforcementLabel.setToolTipText(Resource.getLabel(labels[11]));
        databaseReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
        databaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementLabel);

        // Buttons appear left to right in the order added: add, duplicate, transform, delete,
        // delete all, import.
        JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
        projectReinforcementButtonsPanel.setOpaque(false);
        projectReinforcementButtonsPanel.add(addReinforcementButton);
        projectReinforcementButtonsPanel.add(duplicateReinforcementButton);
        projectReinforcementButtonsPanel.add(transformToFamilyButton);
        projectReinforcementButtonsPanel.add(deleteReinforcementButton);
        projectReinforcementButtonsPanel.add(deleteAllReinforcementsButton);
        projectReinforcementButtonsPanel.add(importButton);

        // The action buttons sit on the right of the header and the clickable title on the left.
        projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);
        projectReinforcementPanel.add(projectReinforcementButtonPanel, BorderLayout.WEST);

        reinforcementsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);

        JPanel importPanel = new JPanel(new BorderLayout());
        importPanel.setOpaque(false);
        // A BorderLayout north or south child is stretched to the container's width and keeps only
        // its preferred height. getWidth is still 0 during construction, so only the 35-pixel
        // height takes effect.
        importPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
        importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
        importPanel.add(connectProjectPanel, BorderLayout.WEST);

        JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, BUTTONS_FLOW_LAYOUT_HGAP, BUTTONS_FLOW_LAYOUT_VGAP));
        databaseDeleteButtons.setOpaque(false);
        databaseDeleteButtons.add(deleteReinforcementDatabaseButton);

        JPanel exportPanel = new JPanel(new BorderLayout());
        exportPanel.setOpaque(false);
        exportPanel.setPreferredSize(new Dimension(getWidth(), IMPORT_EXPORT_BUTTON_PANEL_HEIGHT));
        exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
        exportPanel.add(connectDatabasePanel, BorderLayout.WEST);

        databaseReinforcementButtonPanel.add(databaseReinforcementButtonFlowLayoutPanel, BorderLayout.WEST);
        databaseReinforcementButtonPanel.add(databaseDeleteButtons, BorderLayout.EAST);

        reinforcementsFromDatabasePanel.add(databaseReinforcementButtonPanel, BorderLayout.CENTER);

        // First selects the project panel
        if (!getReinforcementsFromProject().isEmpty()) {
            // The initial layout is configured directly instead of through setCurrentState, so the
            // model is not rebuilt and the canvas selection and tool are left unchanged at
            // construction.
            configureLayoutForProjectReinforcement(getReinforcementsFromProject().get(0));
        }
        else {
            configureLayoutForProjectReinforcement(null);
        }

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBackground(Color.WHITE);
        centerPanel.add(importPanel, BorderLayout.NORTH);
        centerPanel.add(cardLayoutPanel, BorderLayout.CENTER);
        centerPanel.add(exportPanel, BorderLayout.SOUTH);

        // Continuous layout is on; the list is on the left and the card area with import and
        // export bars is on the right.
        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, reinforcementListScrollPane, centerPanel);
        splitPane.setOpaque(false);
        splitPane.setOneTouchExpandable(true);
        // The divider starts 150 pixels from the left edge.
        splitPane.setDividerLocation(150);

        add(reinforcementsFromProjectPanel, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
        add(reinforcementsFromDatabasePanel, BorderLayout.SOUTH);

        // Listeners
        projectReinforcementButton.addMouseListener(new ReinforcementsFromProjectMouseListener(this));
        // The same listener type is attached to both the button and the label of each side, so a
        // click on either form reaches it.
        projectReinforcementLabel.addMouseListener(new ReinforcementsFromProjectMouseListener(this));
        databaseReinforcementButton.addMouseListener(new ReinforcementsFromDatabaseMouseListener(this));
        databaseReinforcementLabel.addMouseListener(new ReinforcementsFromDatabaseMouseListener(this));

        // Opens a popup with two choices: a single reinforcement created through
        // getNewReinforcementInstance, or a family created through
        // getNewReinforcementFamilyInstance.
        addReinforcementButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();
                JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel(labels[17]));
                popupMenu.add(addSingleMenuItem);
                addSingleMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        // The unchecked cast assumes the RR returned by the subclass is also an R,
                        // because the list is typed by R.
                        R reinforcement = (R) getNewReinforcementInstance();

                        if (reinforcement instanceof RealNail) {

                            // doo() applies the addition first and its result is then registered
                            // with the undo manager, so the project already contains the
                            // reinforcement when updateAll runs.
                            MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit((RealNail) reinforcement).doo());

                            // A new single reinforcement becomes the canvas selection with its
                            // modification tool, so it can be edited straight away.
                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof RealAnchor) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit((RealAnchor) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof RealStrip) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit((RealStrip) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof RealStrut) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit((RealStrut) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                            MainFrame.getMainFrame().updateAll();
                        }

                        // Selecting the new entry comes after updateAll and fires the list's
                        // selection listener, which shows its field card.
                        reinforcementList.setSelectedValue(reinforcement, true);
                    }
                });

                JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel(labels[18]));
                popupMenu.add(addFamilyMenuItem);
                addFamilyMenuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        R reinforcement = (R) getNewReinforcementFamilyInstance();

                        if (reinforcement instanceof NailFamily) {

                            // A new family gets no canvas selection and the complete selection
                            // tool, unlike a single reinforcement.
                            MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit((NailFamily) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof AnchorFamily) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit((AnchorFamily) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof StripFamily) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit((StripFamily) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();
                        }
                        else if (reinforcement instanceof StrutFamily) {

                            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit((StrutFamily) reinforcement).doo());

                            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                            MainFrame.getMainFrame().updateAll();
                        }

                        // If the returned family is none of the four family types, nothing is
                        // added and this selection call finds no matching entry.
                        reinforcementList.setSelectedValue(reinforcement, true);
                    }
                });

                // Shows the popup menu
                popupMenu.show(addReinforcementButton, 0, addReinforcementButton.getHeight());
            }
        });

        duplicateReinforcementButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // With nothing selected, or with a type none of the branches match, no branch runs
                // and nothing is duplicated.
                R reinforcement = reinforcementList.getSelectedValue();

                if (reinforcement instanceof RealNail) {
                    RealNail realNail = (RealNail) reinforcement;
                    // The copy gets a freshly generated name so it does not clash with the
                    // original name.
                    RealNail copy = realNail.cloneNail(true);

                    // Sets the duplicated nail name and the y coordinate
                    copy.setName(NailUtils.generateNextNailName());
                    // The copy is moved one unit lower in y so it does not sit on the original.
                    // For example, y = 12.5 gives the copy y = 11.5.
                    copy.setPointY(realNail.getPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof NailFamily) {
                    NailFamily nailFamily = (NailFamily) reinforcement;
                    NailFamily copy = nailFamily.cloneNail(true);
                    // A family copy is renamed through its name schema, made of the next generated
                    // family name, a space and %n. Its initial point is moved one unit in y like a
                    // single copy.
                    copy.getNameOperator().setSchema(NailUtils.generateNextNailFamilyName() + " " + "%n");
                    copy.getPointOperator().setInitialPointY(nailFamily.getPointOperator().getInitialPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof RealAnchor) {
                    // Anchors, strips and struts below follow the same steps as nails: clone,
                    // rename, shift y by one, apply the addition edit, set the tool and canvas
                    // selection, then select the copy in the list.
                    RealAnchor realAnchor = (RealAnchor) reinforcement;
                    RealAnchor copy = realAnchor.cloneAnchor(true);

                    copy.setName(AnchorUtils.generateNextAnchorName());
                    copy.setPointY(realAnchor.getPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof AnchorFamily) {
                    AnchorFamily anchorFamily = (AnchorFamily) reinforcement;
                    AnchorFamily copy = anchorFamily.cloneAnchor(true);
                    copy.getNameOperator().setSchema(AnchorUtils.generateNextAnchorFamilyName() + " " + "%n");
                    copy.getPointOperator().setInitialPointY(anchorFamily.getPointOperator().getInitialPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof RealStrip) {
                    RealStrip realStrip = (RealStrip) reinforcement;
                    RealStrip copy = realStrip.cloneStrip(true);
                    copy.setName(StripUtils.generateNextStripName());
                    copy.setPointY(realStrip.getPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof StripFamily) {
                    StripFamily stripFamily = (StripFamily) reinforcement;
                    StripFamily copy = stripFamily.cloneStrip(true);
                    copy.getNameOperator().setSchema(StripUtils.generateNextStripFamilyName() + " " + "%n");
                    copy.getPointOperator().setInitialPointY(stripFamily.getPointOperator().getInitialPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof RealStrut) {
                    RealStrut realStrut = (RealStrut) reinforcement;
                    RealStrut copy = realStrut.cloneStrut(true);
                    copy.setName(StrutUtils.generateNextStrutName());
                    copy.setPointY(realStrut.getPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
                else if (reinforcement instanceof StrutFamily) {
                    StrutFamily strutFamily = (StrutFamily) reinforcement;
                    StrutFamily copy = strutFamily.cloneStrut(true);
                    copy.getNameOperator().setSchema(StrutUtils.generateNextStrutFamilyName() + " " + "%n");
                    copy.getPointOperator().setInitialPointY(strutFamily.getPointOperator().getInitialPointY() - 1.0);

                    MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit(copy).doo());

                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().updateAll();

                    reinforcementList.setSelectedValue(copy, true);
                }
            }
        });

        // Listener
        transformToFamilyButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is enabled only when the shown project entry is a RealReinforcement,
                // so this cast matches the state set by configureLayoutForProjectReinforcement.
                RR realReinforcement = (RR) reinforcementList.getSelectedValue();

                // The family is built from the real reinforcement; its x and y increments are then
                // overwritten below when the project has segments.
                final ReinforcementFamily<?, ?> family = realReinforcement.transformToFamily();

                // Tries to find the closest segment to calculate a rotation
                // angle
                List2<Segment> segments = new SmartList(ProjectUtils.getProject().getSegments());

                // With no segments the increments keep whatever transformToFamily set.
                if (!segments.isEmpty()) {
                    Collections.sort(segments, new EdgeDistanceComparator(family.getPointOperator().getInitialPoint()));

                    // Picks one of its extremities
                    Segment bestSegment = segments.getFirst();
                    Point bestPoint = null;
                    // For a vertical segment the extremity with the smaller y is chosen; otherwise
                    // the one with the larger x. For example, from (0,0) to (10,4) the chosen
                    // point is (10,4).
                    if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX()) {
                        // Segment is vertical
                        if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY()) {
                            bestPoint = bestSegment.getPoint1();
                        }
                        else {
                            bestPoint = bestSegment.getPoint2();
                        }
                    }
                    else {
                        // Segment is not vertical
                        if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX()) {
                            bestPoint = bestSegment.getPoint1();
                        }
                        else {
                            bestPoint = bestSegment.getPoint2();
                        }
                    }

                    // The angle is taken from the other extremity toward the chosen one. Its
                    // cosine and sine form a unit step along the segment: an angle of 0 gives
                    // increments (1, 0), and π/2 gives (0, 1).
                    final double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);
                    // Sets the increments
                    family.getPointOperator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                    family.getPointOperator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                }

                // A single conversion edit replaces the real reinforcement with the family in one
                // undoable step; the family is then selected in the list.
                MainFrame.getMainFrame().getUndoManager().addEdit(new RealReinforcementToFamilyConversionEdit(realReinforcement, family).doo());
                MainFrame.getMainFrame().updateAll();
                reinforcementList.setSelectedValue(family, true);
            }
        });

        // Listeners
        deleteReinforcementButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each branch tests the base type, so the deletion edit is chosen by kind; with
                // nothing selected no edit is made.
                R reinforcement = reinforcementList.getSelectedValue();

                if (reinforcement instanceof Anchor) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit((Anchor) reinforcement).doo());
                }
                else if (reinforcement instanceof Nail) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit((Nail) reinforcement).doo());
                }
                else if (reinforcement instanceof Strip) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit((Strip) reinforcement).doo());
                }
                else if (reinforcement instanceof Strut) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit((Strut) reinforcement).doo());
                }

                // The list shrinks after a deletion, so the scroll pane is revalidated before the
                // global refresh.
                reinforcementListScrollPane.revalidate();
                MainFrame.getMainFrame().updateAll();
            }
        });
        deleteAllReinforcementsButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // The kind to delete is taken from the selected entry. With nothing selected no
                // dialog appears and nothing is deleted.
                R reinforcement = reinforcementList.getSelectedValue();

                if (reinforcement instanceof Anchor) {

                    // Any answer other than YES, including closing the dialog, returns before
                    // anything is deleted.
                    int rep = JOptionPane.showConfirmDialog(deleteAllReinforcementsButton, Resource.getLabel("voulez_vous_supprimer_tous_tirants"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);

                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }

                    // One deletion edit is applied and registered per reinforcement of the kind.
                    for (Anchor anchor : ProjectUtils.getProject().<Anchor> getReinforcements(Anchor.class)) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorDeletionEdit(anchor).doo());
                    }
                }
                else if (reinforcement instanceof Nail) {

                    int rep = JOptionPane.showConfirmDialog(deleteAllReinforcementsButton, Resource.getLabel("voulez_vous_supprimer_tous_clous"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);

                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }

                    for (Nail nail : ProjectUtils.getProject().<Nail> getReinforcements(Nail.class)) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new NailDeletionEdit(nail).doo());
                    }
                }
                else if (reinforcement instanceof Strip) {

                    int rep = JOptionPane.showConfirmDialog(deleteAllReinforcementsButton, Resource.getLabel("voulez_vous_supprimer_tous_bandes"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);

                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }

                    for (Strip strip : ProjectUtils.getProject().<Strip> getReinforcements(Strip.class)) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StripDeletionEdit(strip).doo());
                    }
                }
                else if (reinforcement instanceof Strut) {

                    int rep = JOptionPane.showConfirmDialog(deleteAllReinforcementsButton, Resource.getLabel("voulez_vous_supprimer_tous_butons"), Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION);

                    if (rep != JOptionPane.YES_OPTION) {
                        return;
                    }

                    for (Strut strut : ProjectUtils.getProject().<Strut> getReinforcements(Strut.class)) {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new StrutDeletionEdit(strut).doo());
                    }
                }

                // Runs after any confirmed deletion and also when no branch matched.
                reinforcementListScrollPane.revalidate();
                MainFrame.getMainFrame().updateAll();
            }
        });
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Offers two sources: the clipboard and a text file. Each item builds its wizard
                // with a fresh worker from getImportWorker.
                JPopupMenu popupMenu = new JPopupMenu();
                JMenuItem menuItem = new JMenuItem(Resource.getLabel(labels[20]), Image.getIcon("import_from_clipboard_icon.png"));
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        new ClipboardImportWizard<>(getImportWorker());
                    }
                });
                popupMenu.add(menuItem);
                menuItem = new JMenuItem(Resource.getLabel(labels[21]), Image.getIcon("import_from_text_icon.png"));
                menuItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The last used directory from the configuration starts the chooser; when
                        // none is stored, null is passed as the start directory.
                        final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                        final File lastDirectoryUsed = (lastDirectoryUsedName == null) ? null : new File(lastDirectoryUsedName);
                        // Only the text file filter is offered, and it is also the preselected
                        // one.
                        final FileChooser fileChooser = new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"), FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER);
                        final File selectedFile = fileChooser.getSelectedFile();
                        // The text import wizard starts only when a file was selected.
                        if (selectedFile != null) {
                            new TXTImportWizard<>(getImportWorker(), selectedFile);
                        }
                    }
                });
                popupMenu.add(menuItem);

                // Shows the popup menu
                popupMenu.show(importButton, 0, importButton.getHeight());
            }
        });

        deleteReinforcementDatabaseButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is visible only on the database side, so the selection is read as a
                // database reinforcement.
                final RR reinforcementToRemove = (RR) reinforcementList.getSelectedValue();

                removeDatabaseReinforcement(reinforcementToRemove);
                reinforcementListScrollPane.revalidate();
                MainFrame.getMainFrame().updateAll();
                // Switching to the database state rebuilds the list model after the removal and
                // selects its first entry.
                setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
            }
        });

        import2ProjectButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                // The same branch runs in both states.
                switch (currentState) {
                    case REINFORCEMENT_DATABASE_SELECTED:
                    case REINFORCEMENT_PROJECT_SELECTED:
                        // The double cast through RealReinforcement is needed because R and RR are
                        // separate type parameters. The clone targets the current project, with
                        // deepCopy false.
                        RR reinforcement = cloneReinforcement((RR) (RealReinforcement) reinforcementList.getSelectedValue(), ProjectUtils.getProject(), false);

                        // The addition edit and canvas selection are chosen by real type; a clone
                        // matching no branch is not added.
                        if (reinforcement instanceof RealNail) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new NailAdditionEdit((RealNail) reinforcement).doo());
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                        }
                        else if (reinforcement instanceof RealAnchor) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new AnchorAdditionEdit((RealAnchor) reinforcement).doo());
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                        }
                        else if (reinforcement instanceof RealStrip) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StripAdditionEdit((RealStrip) reinforcement).doo());
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                        }
                        else if (reinforcement instanceof RealStrut) {
                            MainFrame.getMainFrame().getUndoManager().addEdit(new StrutAdditionEdit((RealStrut) reinforcement).doo());
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                        }

                        reinforcementListScrollPane.revalidate();

                        // setCurrentState then rebuilds the model for the project side, selects
                        // index 0 and sets the canvas selection and tool from that first entry.
                        reinforcementList.setSelectedValue(reinforcement, true);

                        MainFrame.getMainFrame().updateAll();
                        setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
                        break;
                    default:
                        break;
                }
            }
        });
        export2DatabaseButton.addActionListener(new ActionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void actionPerformed(ActionEvent e) {
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        // Compound reinforcements are not exported; the handler returns before
                        // cloning.
                        if (reinforcementList.getSelectedValue() instanceof CompoundReinforcement) {
                            return;
                        }
                        // A null project is passed because the database copy does not belong to
                        // any project.
                        RR reinforcement = cloneReinforcement((RR) (RealReinforcement) reinforcementList.getSelectedValue(), null, false);
                        addDatabaseReinforcement(reinforcement);
                        reinforcementListScrollPane.revalidate();
                        // The new entry is expected last, so a count of 4 selects index 3. The
                        // state switch that follows rebuilds the model and selects index 0.
                        reinforcementList.setSelectedIndex(getDatabaseReinforcementCount() - 1);
                        MainFrame.getMainFrame().updateAll();
                        setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
                        break;
                    default:
                        break;
                }
            }
        });

        // Each panel instance registers its own global key dispatcher, which stays registered
        // until the project changes.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // Once the current project is no longer this panel's project, the dispatcher
                // unregisters itself and lets the event pass on.
                if (reinforcementPropertyPanel.getProject() != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }

                // Shift-Tab and any other shifted key is left to normal handling, so only forward
                // traversal is redirected.
                if (e.isShiftDown()) {
                    return false;
                }

                // Acts on the release of Tab, after focus has moved to the next component.
                if (e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == KeyEvent.VK_TAB) {

                    // Sends the focus from the last buttons back to the add button
                    if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == databaseReinforcementButton || KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == export2DatabaseButton) {

                        // Returning true consumes the event so no other dispatcher or component
                        // processes it.
                        addReinforcementButton.requestFocusInWindow();
                        return true;
                    }
                }

                return false;
            }
        });
    }

    // Getters

    /**
     * Gets the panel that displays project reinforcements.
     * 
     * @return the panel that displays project reinforcements
     */
    public JPanel getReinforcementsFromProjectPanel() {
        // Exposed for the mouse listeners and subclasses; the configure methods change this bar's
        // background.
        return reinforcementsFromProjectPanel;
    }

    /**
     * Gets the panel that displays database reinforcements.
     * 
     * @return the panel that displays database reinforcements
     */
    public JPanel getReinforcementsFromDatabasePanel() {
        return reinforcementsFromDatabasePanel;
    }

    /**
     * Gets the reinforcement property panel associated to this panel.
     * 
     * @return the reinforcement property panel associated to this panel
     */
    public ReinforcementPropertyPanel getReinforcementPropertyPanel() {
        return reinforcementPropertyPanel;
    }

    /**
     * Gets the '+' button used to add a reinforcement.
     * 
     * @return the '+' button used to add a reinforcement
     */
    public JButton getAddReinforcementButton() {
        return addReinforcementButton;
    }

    /**
     * Gets the current state of the panel.
     * 
     * @return the current state of the panel
     */
    public ReinforcementPropertyPanelState getCurrentState() {
        return currentState;
    }

    /**
     * Gets the button that displays database reinforcements.
     * 
     * @return the button that displays database reinforcements
     */
    public JButton getDatabaseReinforcementButton() {
        return databaseReinforcementButton;
    }

    /**
     * Gets the label that displays database reinforcements.
     * 
     * @return the label that displays database reinforcements
     */
    public JLabel getDatabaseReinforcementLabel() {
        return databaseReinforcementLabel;
    }

    /**
     * Gets the 'delete' button.
     * 
     * @return the 'delete' button
     */
    public JButton getDeleteReinforcementButton() {
        return deleteReinforcementButton;
    }

    /**
     * Gets the 'delete' button of database reinforcements.
     * 
     * @return the 'delete' button of database reinforcements
     */
    public JButton getDeleteReinforcementDatabaseButton() {
        return deleteReinforcementDatabaseButton;
    }

    /**
     * Gets the empty database reinforcement field panel.
     * 
     * @return the empty database reinforcement field panel
     */
    public AbstractReinforcementFieldPanel<R> getEmptyDatabaseReinforcementFieldPanel() {
        return emptyDatabaseReinforcementFieldPanel;
    }

    /**
     * Gets the empty project reinforcement field panel.
     * 
     * @return the empty project reinforcement field panel
     */
    public AbstractReinforcementFieldPanel<R> getEmptyProjectReinforcementFieldPanel() {
        return emptyProjectReinforcementFieldPanel;
    }

    /**
     * Gets the import (from the database) button.
     * 
     * @return the import (from the database) button
     */
    public JButton getImport2ProjectButton() {
        return import2ProjectButton;
    }

    /**
     * Gets the panel that displays the import (from the database) button.
     * 
     * @return the panel that displays the import (from the database) button
     */
    public JPanel getImport2ProjectButtonPanel() {
        return import2ProjectButtonPanel;
    }

    /**
     * Gets the export (to the database) button.
     * 
     * @return the export (to the database) button
     */
    public JButton getExport2DatabaseButton() {
        return export2DatabaseButton;
    }

    /**
     * Gets the panel that displays the export (to the database) button.
     * 
     * @return the panel that displays the export (to the database) button
     */
    public JPanel getExport2DatabaseButtonPanel() {
        return export2DatabaseButtonPanel;
    }

    /**
     * Gets the labels used by this panel.
     * 
     * @return the labels used by this panel
     */
    public String[] getLabels() {
        // The array itself is returned, so a caller writing to it changes the labels this panel
        // reads by index.
        return labels;
    }

    /**
     * Gets the button that displays project reinforcements.
     * 
     * @return the button that displays project reinforcements
     */
    public JButton getProjectReinforcementButton() {
        return projectReinforcementButton;
    }

    /**
     * Gets the label that displays project reinforcements.
     * 
     * @return the label that displays project reinforcements
     */
    public JLabel getProjectReinforcementLabel() {
        return projectReinforcementLabel;
    }

    /**
     * Gets the panel that displays cards.
     * 
     * @return the panel that displays cards
     */
    public JPanel getCardLayoutPanel() {
        // Cards in this panel are named by the decimal string of a hash code.
        return cardLayoutPanel;
    }

    /**
     * Gets the reinforcement <code>JList</code>.
     * 
     * @return the reinforcement <code>JList</code>
     */
    public JList<R> getReinforcementList() {
        // setCurrentState replaces this list's model, so callers should read the model again after
        // a state change.
        return reinforcementList;
    }

    /**
     * Gets the scroll pane that contains the list.
     * 
     * @return the scroll pane that contains the list
     */
    public JScrollPane getReinforcementListScrollPane() {
        return reinforcementListScrollPane;
    }

    // Setters

    /**
     * Sets the state of the panel to the specified state.
     * 
     * @param state
     *           the desired state of the panel
     */
    public void setCurrentState(ReinforcementPropertyPanelState state) {

        // The state is stored first because the selection listener reads currentState when the new
        // model and selection below fire events.
        this.currentState = state;
        // A new model is built for each state so the list shows the active side's reinforcements.
        reinforcementList.setModel(new ReinforcementListModel<>(this, getReinforcementClass()));

        switch (currentState) {
            case REINFORCEMENT_PROJECT_SELECTED:
                // JList ignores setSelectedIndex when the index is not below the model size, so an
                // empty model keeps no selection.
                reinforcementList.setSelectedIndex(0);
                // The card is chosen from the project's own reinforcement list rather than from
                // the list model: its first element, or null when the model is empty.
                configureLayoutForProjectReinforcement(reinforcementList.getModel().getSize() == 0 ? null : ProjectUtils.getProject().<R> getReinforcements(getReinforcementClass()).get(0));
                if (reinforcementList.getSelectedValue() instanceof RealReinforcement) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealReinforcement) reinforcementList.getSelectedValue());
                }
                else {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
                // The tool is looked up for the selected value, which is null when the list is
                // empty.
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementList.getSelectedValue()));
                break;
            case REINFORCEMENT_DATABASE_SELECTED:
                reinforcementList.setSelectedIndex(0);
                // The first database reinforcement is shown, or the placeholder when the model is
                // empty; the canvas is cleared because database entries are not drawn.
                configureLayoutForDatabaseReinforcement(reinforcementList.getModel().getSize() == 0 ? null : getReinforcementsFromDatabase()[0]);
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                break;
            default:
                break;
        }
    }

    // Others

    protected abstract ImportWorker<R> getImportWorker();

    /**
     * Creates an empty project reinforcement field panel.
     * 
     * @return an empty project reinforcement field panel
     */
    protected abstract AbstractReinforcementFieldPanel<R> createEmptyProjectReinforcementFieldPanel();

    /**
     * Creates an empty database reinforcement field panel.
     * 
     * @return an empty database reinforcement field panel
     */
    protected abstract AbstractReinforcementFieldPanel<R> createEmptyDatabaseReinforcementFieldPanel();

    /**
     * Gets the reinforcement modification tool for the specified reinforcement.
     * 
     * @param reinforcement
     *           a reinforcement
     * @return the reinforcement modification tool
     */
    protected abstract Class<? extends Tool<? super RR>> getReinforcementModificationToolClass(R reinforcement);

    // Private-Others

    /**
     * Configures the layout according to the current reinforcement displayed
     * from the project.
     * 
     * @param reinforcement
     *           a reinforcement that belongs to the project
     */
    private void configureLayoutForProjectReinforcement(R reinforcement) {
        // A card is shown only for a non-null reinforcement while the project has reinforcements;
        // otherwise the project placeholder is shown.
        if (reinforcement != null && !getReinforcementsFromProject().isEmpty()) {
            // The field panel is built once per hash code and reused when the same reinforcement
            // is shown again.
            if (!cardLayout.containsCard("" + reinforcement.hashCode())) {
                cardLayoutPanel.add(createReinforcementFieldPanel(reinforcement, true, REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
            }
            cardLayout.show(cardLayoutPanel, "" + reinforcement.hashCode());
            // Manages export button
            if (!databaseReinforcementAlreadyExists(reinforcement.getName()) && reinforcement instanceof RealReinforcement) {
                export2DatabaseButton.setEnabled(true);
            }
            else {
                export2DatabaseButton.setEnabled(false);
            }
            export2DatabaseButton.setVisible(true);
            deleteReinforcementButton.setEnabled(true);
            deleteAllReinforcementsButton.setEnabled(true);
            duplicateReinforcementButton.setEnabled(true);
            // Database deletion stays disabled while the project side is active.
            deleteReinforcementDatabaseButton.setEnabled(false); // disabled
            // Only real reinforcements can be turned into a family.
            transformToFamilyButton.setEnabled(reinforcement instanceof RealReinforcement);
            reinforcementList.setEnabled(true);
            reinforcementList.setToolTipText(reinforcement.getName());
        }
        else {
            cardLayout.show(cardLayoutPanel, "" + emptyProjectReinforcementFieldPanel.hashCode());
            deleteReinforcementButton.setEnabled(false);
            deleteAllReinforcementsButton.setEnabled(false);
            duplicateReinforcementButton.setEnabled(false);
            transformToFamilyButton.setEnabled(false);
            export2DatabaseButton.setEnabled(false);
            export2DatabaseButton.setVisible(false);
            deleteReinforcementDatabaseButton.setEnabled(false);
            // The list is disabled only when the project has no reinforcements of this kind.
            reinforcementList.setEnabled(!getReinforcementsFromProject().isEmpty());
            reinforcementList.setToolTipText(null);
        }

        // The remaining settings apply whether or not a reinforcement is shown: project colors,
        // label and strip on, database button on, import hidden.
        connectProjectPanel.setVisible(true);
        reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
        addReinforcementButton.setEnabled(true);

        // The active side shows its plain label and hides its button; the inactive database side
        // shows its clickable button.
        projectReinforcementButton.setVisible(false);
        projectReinforcementLabel.setVisible(true);

        reinforcementsFromDatabasePanel.setBackground(reinforcementPropertyPanel.getBackground());
        databaseReinforcementButton.setVisible(true);
        databaseReinforcementLabel.setVisible(false);

        import2ProjectButton.setVisible(false);
        connectDatabasePanel.setVisible(false);

        addReinforcementButton.setVisible(true);
        deleteReinforcementButton.setVisible(true);
        deleteAllReinforcementsButton.setVisible(true);
        duplicateReinforcementButton.setVisible(true);
        // Unlike the other project buttons, transform is hidden as well as disabled when the shown
        // entry is not a real reinforcement.
        transformToFamilyButton.setVisible(reinforcement instanceof RealReinforcement);
        deleteReinforcementDatabaseButton.setVisible(false); // disabled
    }

    /**
     * Configures the layout according to the current reinforcement displayed
     * from the database.
     * 
     * @param reinforcement
     *           a reinforcement that belongs to the database
     */
    private void configureLayoutForDatabaseReinforcement(RR reinforcement) {
        // As on the project side, a card is shown only for a non-null reinforcement while the
        // database has entries.
        if (reinforcement != null && getReinforcementsFromDatabase().length > 0) {
            if (!cardLayout.containsCard("" + reinforcement.hashCode())) {
                cardLayoutPanel.add(createReinforcementFieldPanel((R) reinforcement, false, REINFORCEMENT_DATABASE_COLOR), "" + reinforcement.hashCode());
            }
            cardLayout.show(cardLayoutPanel, "" + reinforcement.hashCode());
            // Manages import button
            if (projectReinforcementAlreadyExists(reinforcementList.getSelectedValue().getName())) {
                import2ProjectButton.setEnabled(false);
            }
            else {
                import2ProjectButton.setEnabled(true);
            }
            // Manages deletion button
            if (reinforcementList.getSelectedValue() != null) {
                deleteReinforcementDatabaseButton.setEnabled(true);
            }
            else {
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementList.setToolTipText(null);
            }
            import2ProjectButton.setVisible(true);
        }
        else {
            // With nothing to show, the database placeholder is displayed and import and database
            // deletion are unavailable.
            cardLayout.show(cardLayoutPanel, "" + emptyDatabaseReinforcementFieldPanel.hashCode());
            import2ProjectButton.setVisible(false);
            import2ProjectButton.setEnabled(false);
            deleteReinforcementDatabaseButton.setEnabled(false);
        }

        // All project editing buttons are disabled and later hidden while the database side is
        // active.
        addReinforcementButton.setEnabled(false);
        deleteReinforcementButton.setEnabled(false);
        deleteAllReinforcementsButton.setEnabled(false);
        duplicateReinforcementButton.setEnabled(false);
        transformToFamilyButton.setEnabled(false);

        // Mirrors the project layout: database colors, strip and label on, project button shown so
        // the user can switch back.
        connectDatabasePanel.setVisible(true);
        reinforcementsFromProjectPanel.setBackground(reinforcementPropertyPanel.getBackground());
        projectReinforcementButton.setVisible(true);
        projectReinforcementLabel.setVisible(false);

        reinforcementsFromDatabasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
        databaseReinforcementButton.setVisible(false);
        databaseReinforcementLabel.setVisible(true);

        export2DatabaseButton.setVisible(false);
        connectProjectPanel.setVisible(false);

        addReinforcementButton.setVisible(false);
        deleteReinforcementButton.setVisible(false);
        deleteAllReinforcementsButton.setVisible(false);
        duplicateReinforcementButton.setVisible(false);
        transformToFamilyButton.setVisible(false);
        // The database delete button is visible only in this state.
        deleteReinforcementDatabaseButton.setVisible(true);
    }

    /**
     * Creates a reinforcement field panel.
     * 
     * @param reinforcement
     *           a reinforcement
     * @param fromProject
     *           <code>true</code> if it is a project reinforcement,
     *           <code>false</code> otherwise
     * @param backgroundColor
     *           the background color
     * @return a reinforcement field panel
     */
    protected abstract AbstractReinforcementFieldPanel<R> createReinforcementFieldPanel(R reinforcement, boolean fromProject, Color backgroundColor);

    /**
     * Gets all reinforcements from the project.
     * 
     * @return a sequence that contains all reinforcements from the project
     */
    protected abstract Sequence<R> getReinforcementsFromProject();

    /**
     * Gets the class of the reinforcement.
     * 
     * @return the class of the reinforcement
     */
    protected abstract Class<R> getReinforcementClass();

    /**
     * Gets the compiled reinforcement count from the project.
     * 
     * @return the compiled reinforcement count from the project
     */
    protected abstract int getCompiledReinforcementCountFromProject();

    /**
     * Gets all reinforcements from the database.
     * 
     * @return all reinforcements from the database
     */
    protected abstract RR[] getReinforcementsFromDatabase();

    /**
     * Asks if a reinforcement with the specified name already exists in the
     * database.
     * 
     * @param name
     *           a name of a reinforcement
     * @return <code>true</code> if a reinforcement with the specified name
     *         already exists in the database, <code>false</code> otherwise
     */
    protected abstract boolean databaseReinforcementAlreadyExists(String name);

    /**
     * Asks if a reinforcement with the specified name already exists in the
     * project.
     * 
     * @param name
     *           a name of a reinforcement
     * @return <code>true</code> if a reinforcement with the specified name
     *         already exists in the project, <code>false</code> otherwise
     */
    protected abstract boolean projectReinforcementAlreadyExists(String name);

    /**
     * Gets the database reinforcement count.
     * 
     * @return the database reinforcement count
     */
    protected abstract int getDatabaseReinforcementCount();

    /**
     * Gets a new reinforcement instance.
     * 
     * @return a new reinforcement instance
     */
    protected abstract RR getNewReinforcementInstance();

    /**
     * Gets a new reinforcement family instance.
     * 
     * @return a new reinforcement family instance
     */
    protected abstract ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance();

    /**
     * Removes a database reinforcement.
     * 
     * @param index
     *           the subsript in the database that represents a database
     *           reinforcement
     */
    protected abstract void removeDatabaseReinforcement(int index);

    /**
     * Removes a database reinforcement.
     * 
     * @param reinforcementToRemove
     *           the database reinforcement to remove
     */
    protected abstract void removeDatabaseReinforcement(RR reinforcementToRemove);

    /**
     * Adds a reinforcement to the database.
     * 
     * @param reinforcementToAdd
     *           the database reinforcement to add
     */
    protected abstract void addDatabaseReinforcement(RR reinforcementToAdd);

    /**
     * Clones a reinforcement.
     * 
     * @param reinforcement
     *           a real reinforcement
     * @param deepCopy
     *           <code>true</code> if this is a deep copy, <code>false</code>
     *           otherwise
     * @return a cloned reinforcement
     */
    protected abstract RR cloneReinforcement(RR reinforcement, boolean deepCopy);

    /**
     * Clones a reinforcement.
     * 
     * @param reinforcement
     *           the real reinforcement to clone
     * @param project
     *           the project that contains the clone
     * @param deepCopy
     *           <code>true</code> if this is a deep copy, <code>false</code>
     *           otherwise
     * @return the cloned reinforcement
     */
    protected abstract RR cloneReinforcement(RR reinforcement, Project project, boolean deepCopy);

    /**
     * Creates the labels used in this panel.
     * 
     * @return an array that contains the labels used in this panel
     */
    protected abstract String[] createLabels();

    /**
     * Updates this panel.
     */
    protected abstract void update();
}
