/*
 * Builds the Swing property panel that edits the interval surface settings of one Situation. It
 * covers the input and output interval points and division counts, the scan type, and the center
 * angle or maximal center angle; in yield-design mode it adds the concavity and radius-accuracy
 * settings. Each editor is backed by an anonymous source that reads and writes the situation
 * directly, so edits go straight into the model, while update() pulls model values back into every
 * editor. When an interval type, the scan type or the adjustment check box changes, visibility
 * helpers show, hide or swap rows, and updateBordersAndTooltips re-runs the situation's controls
 * to mark faulty fields. The constructor must create every editor and wrapper before the first
 * visibility pass and the skin surface panel, because both touch them.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJLabel;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.IntervalType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationYieldDesignEmptyCenterAngleError;
import evrilio.talren.business.control.SituationYieldDesignEmptyInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMinError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.LeftInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LeftOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightOutputIntervalPointModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.BlankableDoubleField.BlankableDoubleSource;
import evrilio.talren.gui.undo.component.BlankableIntegerField;
import evrilio.talren.gui.undo.component.BlankableIntegerField.BlankableIntegerSource;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.DoubleField.DoubleSource;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableCheckBox.BooleanSource;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent.EnumSource;

/**
 * This class displays the properties of the current situation when the surface is circle or spiral.
 */
public abstract class AbstractIntervalSurfacePropertyPanel extends AbstractSurfacePropertyPanel {

    /**
     * Fixed at construction. When true, the panel gets the spiral title, 19 mesh rows instead of
     * 15, the concavity row and the three radius-accuracy rows. The scan and angle rows also move
     * down by one, to rows 13 and 14 instead of 12 and 13.
     */
    private final boolean forYieldDesign;

    /**
     * Outermost content panel and the one placed in the scroll pane. The mesh sits in its north
     * area and the potential-failure-surface count label in its south area; it is revalidated
     * whenever rows are swapped.
     */
    private final JPanel mainPanel;
    /**
     * Stacks meshPanel above skinSurfacePanel so both stay together at the top of mainPanel.
     */
    private final JPanel northPanel;
    /**
     * Grid of 7 columns that holds every labelled editor. Zones are given as column, row, width
     * and height, and the angle rows are added to and removed from it at run time.
     */
    private final JPanel meshPanel;

    /**
     * Input interval type chooser. Committing a value writes it to the situation and re-runs
     * displayInputIntervalType.
     */
    private final UndoableEnumComboBox<IntervalType> inputIntervalTypeComboBox;
    /**
     * Label of the first input point row. Its text and tooltip switch between the
     * point_gauche_entree and point_entree resource texts depending on whether the input type is
     * HISTORICAL.
     */
    private final GUIFactory.PJLabel pointGaucheEntree_label;
    /**
     * The six input-side components from here to jPanel_nbDecoupageEntree_spinner are visible only
     * for the HISTORICAL input interval type. They are the right point label, its X and Y
     * wrappers, its drawing button wrapper, and the division count label and editor.
     */
    private final JPanel pointDroitEntree_panel;
    private final JPanel jPanel_pointDEX_spinner;
    private final JPanel jPanel_pointDEY_spinner;
    private final JPanel jPanel_pointDEButton;
    private final JPanel nbDecoupageEntree_panel;
    private final JPanel jPanel_nbDecoupageEntree_spinner;

    /**
     * Same roles as the input-side fields above, for the output interval. The label is renamed,
     * and the six components that follow are visible only for the HISTORICAL output type.
     */
    private final GUIFactory.PJLabel pointGaucheSortie_label;
    private final JPanel pointDroitSortie_panel;
    private final JPanel jPanel_pointDSX_spinner;
    private final JPanel jPanel_pointDSY_spinner;
    private final JPanel jPanel_pointDSButton;
    private final JPanel nbDecoupageSortie_panel;
    private final JPanel jPanel_nbDecoupageSortie_spinner;

    /**
     * Coordinate editors for the four interval points. Each source pairs the coordinate with an
     * entered flag on the situation, and updateBordersAndTooltips marks their wrapping panels from
     * the situation's controls.
     */
    private final BlankableDoubleField pointGEXField;
    private final BlankableDoubleField pointGEYField;
    private final BlankableDoubleField pointDEXField;
    private final BlankableDoubleField pointDEYField;
    /**
     * Input division count; it is visible only for HISTORICAL input intervals.
     */
    private final BlankableIntegerField nbDecoupagesEField;
    private final UndoableEnumComboBox<IntervalType> outputIntervalTypeComboBox;
    private final BlankableDoubleField pointGSXField;
    private final BlankableDoubleField pointGSYField;
    private final BlankableDoubleField pointDSXField;
    private final BlankableDoubleField pointDSYField;
    private final BlankableIntegerField nbDecoupagesSField;
    /**
     * Concavity chooser; it is placed in the mesh only in yield-design mode, but it is always
     * built and linked into the editor chain.
     */
    private final UndoableEnumComboBox<ConcavityDirection> concavityComboBox;
    private final UndoableEnumComboBox<ScanType> scanTypeComboBox;
    /**
     * Radius accuracy value; it is laid out only when forYieldDesign is true.
     */
    private final DoubleField precisionRayonField;
    /**
     * Toggles accuracy adjustment on the situation and shows or hides the factor label and field
     * to match.
     */
    private final UndoableCheckBox accuracyOnRadiusAdjustmentCheckBox;
    private final GUIFactory.PJLabel facteurPrecisionRayonLabel;
    private final DoubleField facteurPrecisionRayonField;
    /**
     * Center angle editor. It is placed in the mesh only while the scan type is SINGLE_SPIRAL, and
     * values outside 0 to 180 are clamped with a fading red border.
     */
    private final BlankableDoubleField angleField;
    private final GUIFactory.PJLabel angleLabel;
    /**
     * Label wrapper that is moved in and out of the mesh together with angleFieldPanel.
     */
    private final JPanel angleLabelPanel;
    /**
     * Maximal center angle editor. It is placed in the mesh for every scan type other than
     * SINGLE_SPIRAL and SINGLE_PLANE_SPIRAL, and it uses the same clamping as angleField.
     */
    private final DoubleField maximalAngleField;
    private final GUIFactory.PJLabel maximalAngleLabel;
    /**
     * Label wrapper that is moved in and out of the mesh together with maximalAngleFieldPanel.
     */
    private final JPanel maximalAngleLabelPanel;
    /**
     * One button per interval point. Each button selects a point modification tool on the main
     * frame, so the point can be set on the drawing instead of typed.
     */
    private final JButton pointGEButton;
    private final JButton pointDEButton;
    private final JButton pointGSButton;
    private final JButton pointDSButton;
    /**
     * Wrappers around single editors. The clamp animations and updateBordersAndTooltips set
     * borders on these panels rather than on the editors themselves.
     */
    private final JPanel angleFieldPanel;
    private final JPanel maximalAngleFieldPanel;
    private final JPanel pointGEXFieldPanel;
    private final JPanel pointGEYFieldPanel;
    private final JPanel pointDEXFieldPanel;
    private final JPanel pointDEYFieldPanel;
    private final JPanel pointDSXFieldPanel;
    private final JPanel pointDSYFieldPanel;
    private final JPanel pointGSXFieldPanel;
    private final JPanel pointGSYFieldPanel;
    private final JPanel nbDecoupageEntreeFieldPanel;
    private final JPanel nbDecoupageSortieFieldPanel;

    /**
     * Extra section below the mesh. It receives access to two editors and a relayout callback, and
     * it is refreshed in the constructor and in update().
     */
    private final SkinSurfacePanel skinSurfacePanel;

    /**
     * Creates a new <code>AbstractIntervalSurfacePropertyPanel</code>.
     *
     * @param situation The situation whose properties will be displayed.
     * @param forYieldDesign Whether the panel shows the spiral (yield design) settings instead of the circle ones.
     */
    protected AbstractIntervalSurfacePropertyPanel(Situation situation, boolean forYieldDesign) {
        // The situation is passed up before any editor is built, because every source below reads
        // it through getSituation().
        super(situation);
        this.forYieldDesign = forYieldDesign;

        // Header with a back button whose action switches to a SituationPropertyPanel for the same
        // situation; the title resource key depends on forYieldDesign. The scroll pane is added to
        // its center area near the end of the constructor.
        JPanel propPanel = new BackButtonAndTitlePanel(
                GUIFactory.createLabel(forYieldDesign ? "surface_rupture_spiral_titre" : "surface_rupture_cercle_titre",
                                       forYieldDesign ? "surface_rupture_spiral" : "surface_rupture_cercle"),
                new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(getSituation())));

        // Uses 7 columns, and 19 rows in yield-design mode (rows 0 to 18) or 15 rows otherwise
        // (rows 0 to 14). The closing separator sits on the last row, so the row count must stay
        // in step with the highest row used by the zones below.
        meshPanel = new JPanel(new MeshLayout(7, forYieldDesign ? 19 : 15));

        mainPanel = new JPanel(new BorderLayout());

        northPanel = new JPanel(new BorderLayout());
        // Placing the mesh in BorderLayout north areas keeps it at its preferred height instead of
        // stretching it over the scroll viewport.
        northPanel.add(meshPanel, BorderLayout.NORTH);
        mainPanel.add(northPanel, BorderLayout.NORTH);

        // The left-point button wrappers stay local because they are always visible; the
        // right-point ones are fields because the display methods hide them.
        JPanel jPanel_pointGEButton = new JPanel(new BorderLayout());
        pointGEButton = GUIFactory
                .createButton(null, Image.getIcon("modify_left_input_interval_point_icon.png"),
                              Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
        pointGEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // The four buttons differ only in icon and tool class. Each one switches the active
        // drawing tool and nothing else; the fields show changed coordinates the next time
        // update() re-reads the situation.
        pointGEButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LeftInputIntervalPointModificationTool.class);
            }
        });
        jPanel_pointGEButton.add(pointGEButton, BorderLayout.WEST);

        // Stored as a field so displayInputIntervalType can hide the whole button cell for
        // non-HISTORICAL input types.
        jPanel_pointDEButton = new JPanel(new BorderLayout());
        pointDEButton = GUIFactory
                .createButton(null, Image.getIcon("modify_right_input_interval_point_icon.png"),
                              Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
        pointDEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDEButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(RightInputIntervalPointModificationTool.class);
            }
        });
        jPanel_pointDEButton.add(pointDEButton, BorderLayout.WEST);

        JPanel jPanel_pointGSButton = new JPanel(new BorderLayout());
        pointGSButton = GUIFactory
                .createButton(null, Image.getIcon("modify_left_output_interval_point_icon.png"),
                              Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
        pointGSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointGSButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LeftOutputIntervalPointModificationTool.class);
            }
        });
        jPanel_pointGSButton.add(pointGSButton, BorderLayout.WEST);

        jPanel_pointDSButton = new JPanel(new BorderLayout());
        pointDSButton = GUIFactory
                .createButton(null, Image.getIcon("modify_right_output_interval_point_icon.png"),
                              Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
        pointDSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDSButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(RightOutputIntervalPointModificationTool.class);
            }
        });
        jPanel_pointDSButton.add(pointDSButton, BorderLayout.WEST);

        /*
         * INPUT INTERVAL -------------------------------------
         */

        PJLabel intervalleEntree_label = GUIFactory.createLabel("intervalle_entree", "intervalle_entree");
        // Section title row; it is later given the full 7-column width of row 0.
        JPanel intervalleEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        intervalleEntree_panel.add(intervalleEntree_label);

        // Input interval type
        PJLabel inputIntervalTypeLabel = GUIFactory.createLabel2(Resource.getLabel("type_intervalle"), Resource.getLabel("type_intervalle"));
        JPanel inputIntervalTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        inputIntervalTypePanel.add(inputIntervalTypeLabel);

        // The source's setValue runs when the combo box commits a choice. It writes the type to
        // the situation, mirrors it in the tooltip and re-runs displayInputIntervalType, so the
        // right-point and division rows appear or vanish at once.
        inputIntervalTypeComboBox =
            new UndoableEnumComboBox<>(new EnumSource<IntervalType>() {

                @Override
                public IntervalType getValue() {
                    return getSituation().getInputIntervalType();
                }

                @Override
                public void setValue(IntervalType value) {
                    getSituation().setInputIntervalType(value);
                    // The tooltip tracks the chosen value, so a narrow combo box still reveals the
                    // full selection on hover.
                    inputIntervalTypeComboBox.setToolTipText(value.toString());

                    displayInputIntervalType(value);
                }
            }, IntervalType.class, Resource.getLabel("modification_type_intervalle_entree"));

        inputIntervalTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Wraps the existing renderer in ComboBoxToolTipRenderer instead of replacing it, so item
        // appearance is kept and only tooltips are added.
        inputIntervalTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(inputIntervalTypeComboBox.getRenderer()));
        // The initial tooltip is taken from the situation; after that it changes only through
        // setValue.
        inputIntervalTypeComboBox.setToolTipText(getSituation().getInputIntervalType().toString());

        // Each editor sits in its own BorderLayout wrapper with a line border in the background
        // colour, which keeps an invisible one-pixel margin around it.
        JPanel jPanel_inputIntervalTypeComboBox = new JPanel(new BorderLayout());
        jPanel_inputIntervalTypeComboBox.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_inputIntervalTypeComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_inputIntervalTypeComboBox.add(inputIntervalTypeComboBox, BorderLayout.CENTER);

        // Left input point
        PJLabel pointGEX_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_gauche_entree_x_m_tip"));

        PJLabel pointGEY_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_gauche_entree_y_m_tip"));

        // Right input point
        PJLabel pointDEX_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_droit_entree_x_m_tip"));

        PJLabel pointDEY_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_droit_entree_y_m_tip"));

        // Left input point
        pointGaucheEntree_label = GUIFactory.createLabel2(Resource.getLabel("point_gauche_entree"), Resource.getLabel("point_gauche_entree_tip"));
        JPanel pointGaucheEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointGaucheEntree_panel.add(pointGaucheEntree_label);

        // Right input point
        PJLabel pointDroitEntree_label = GUIFactory.createLabel2(Resource.getLabel("point_droit_entree"), Resource.getLabel("point_droit_entree_tip"));
        pointDroitEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointDroitEntree_panel.add(pointDroitEntree_label);

        // Matte borders in the background colour: X wrappers get 4 px on the right and Y wrappers
        // 4 px on the left. This leaves an 8 px gap between the two coordinate columns of a point
        // row and 1 px on the other sides.
        Border borderPointsSpinnerX = BorderFactory.createMatteBorder(1, 1, 1, 4, getBackground());
        Border borderPointsSpinnerY = BorderFactory.createMatteBorder(1, 4, 1, 1, getBackground());

        // Left input point X
        pointGEXField =
            new BlankableDoubleField(new BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getLeftInputIntervalPointX();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setLeftInputIntervalPointX(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isLeftInputIntervalPointXEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setLeftInputIntervalPointXEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_gauche_entree_x"));

        pointGEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointGEXFieldPanel = new JPanel(new BorderLayout());
        pointGEXFieldPanel.add(pointGEXField, BorderLayout.CENTER);
        JPanel jPanel_pointGEX_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointGEX_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointGEX_spinner.setBorder(borderPointsSpinnerX);
        jPanel_pointGEX_spinner.add(pointGEXFieldPanel, BorderLayout.CENTER);
        jPanel_pointGEX_spinner.add(pointGEX_label, BorderLayout.WEST);

        // Left input point Y
        pointGEYField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getLeftInputIntervalPointY();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setLeftInputIntervalPointY(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isLeftInputIntervalPointYEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setLeftInputIntervalPointYEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_gauche_entree_y"));

        // Links the editors in reading order, one link as each next editor is created: GEX, GEY,
        // DEX, DEY, input count, GSX, GSY, DSX, DSY, output count, then the concavity combo box.
        pointGEXField.setNextComponent(pointGEYField);
        pointGEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointGEYFieldPanel = new JPanel(new BorderLayout());
        pointGEYFieldPanel.add(pointGEYField, BorderLayout.CENTER);
        JPanel jPanel_pointGEY_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointGEY_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointGEY_spinner.setBorder(borderPointsSpinnerY);
        jPanel_pointGEY_spinner.add(pointGEYFieldPanel, BorderLayout.CENTER);
        jPanel_pointGEY_spinner.add(pointGEY_label, BorderLayout.WEST);

        // Right input point X
        pointDEXField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getRightInputIntervalPointX();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setRightInputIntervalPointX(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isRightInputIntervalPointXEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setRightInputIntervalPointXEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_droite_entree_x"));

        // The chain continues into the right input point even when that row is hidden for a
        // non-HISTORICAL type; the links are not changed by the visibility methods.
        pointGEYField.setNextComponent(pointDEXField);
        pointDEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDEXFieldPanel = new JPanel(new BorderLayout());
        pointDEXFieldPanel.add(pointDEXField, BorderLayout.CENTER);
        jPanel_pointDEX_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointDEX_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointDEX_spinner.setBorder(borderPointsSpinnerX);
        jPanel_pointDEX_spinner.add(pointDEXFieldPanel, BorderLayout.CENTER);
        jPanel_pointDEX_spinner.add(pointDEX_label, BorderLayout.WEST);

        // Right input point Y
        pointDEYField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getRightInputIntervalPointY();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setRightInputIntervalPointY(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isRightInputIntervalPointYEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setRightInputIntervalPointYEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_droite_entree_y"));

        pointDEXField.setNextComponent(pointDEYField);
        pointDEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDEYFieldPanel = new JPanel(new BorderLayout());
        pointDEYFieldPanel.add(pointDEYField, BorderLayout.CENTER);
        jPanel_pointDEY_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointDEY_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointDEY_spinner.setBorder(borderPointsSpinnerY);
        jPanel_pointDEY_spinner.add(pointDEYFieldPanel, BorderLayout.CENTER);
        jPanel_pointDEY_spinner.add(pointDEY_label, BorderLayout.WEST);

        // Number of divisions (input)
        JLabel nbDecoupageEntree =
            GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource.getLabel("nombre_decoupage_entree_tip"));
        nbDecoupageEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nbDecoupageEntree_panel.add(nbDecoupageEntree);

        // Integer.MIN_VALUE to Integer.MAX_VALUE sets no limit at this layer, so zero or negative
        // counts reach the situation. The only count control marked by this panel is the
        // empty-count error.
        nbDecoupagesEField =
            new BlankableIntegerField(new BlankableIntegerSource() {

                @Override
                public int getValue() {
                    return getSituation().getInputIntervalDivisionCount();
                }

                @Override
                public void setValue(int value) {
                    getSituation().setInputIntervalDivisionCount(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isInputIntervalDivisionCountEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setInputIntervalDivisionCountEntered(isEntered);
                }
            }, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_entree"));

        pointDEYField.setNextComponent(nbDecoupagesEField);
        nbDecoupagesEField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        nbDecoupageEntreeFieldPanel = new JPanel(new BorderLayout());
        nbDecoupageEntreeFieldPanel.add(nbDecoupagesEField, BorderLayout.CENTER);
        jPanel_nbDecoupageEntree_spinner = new JPanel(new BorderLayout());
        jPanel_nbDecoupageEntree_spinner.setPreferredSize(new Dimension(40, getHeight()));
        // A 28 px left inset in the background colour indents the count editor within columns 2
        // and 3, which the X editors share with their axis labels.
        jPanel_nbDecoupageEntree_spinner.setBorder(BorderFactory.createMatteBorder(1, 28, 1, 4, getBackground()));
        jPanel_nbDecoupageEntree_spinner.add(nbDecoupageEntreeFieldPanel, BorderLayout.CENTER);

        // Input block layout: row 0 is the title across all 7 columns and row 1 the type combo box
        // in columns 2 to 5. Row 2 is the left point (X in columns 2-3, Y in 4-5, button in 6),
        // row 3 the right point, row 4 the division count and row 5 a separator.
        meshPanel.add(intervalleEntree_panel, new MeshLayout.MeshZone(0, 0, 7, 1));
        meshPanel.add(inputIntervalTypePanel, new MeshLayout.MeshZone(0, 1, 2, 1));
        meshPanel.add(jPanel_inputIntervalTypeComboBox, new MeshLayout.MeshZone(2, 1, 4, 1));
        meshPanel.add(pointGaucheEntree_panel, new MeshLayout.MeshZone(0, 2, 2, 1));
        meshPanel.add(pointDroitEntree_panel, new MeshLayout.MeshZone(0, 3, 2, 1));
        meshPanel.add(jPanel_pointGEX_spinner, new MeshLayout.MeshZone(2, 2, 2, 1));
        meshPanel.add(jPanel_pointGEY_spinner, new MeshLayout.MeshZone(4, 2, 2, 1));
        meshPanel.add(jPanel_pointGEButton, new MeshLayout.MeshZone(6, 2, 1, 1));
        meshPanel.add(jPanel_pointDEX_spinner, new MeshLayout.MeshZone(2, 3, 2, 1));
        meshPanel.add(jPanel_pointDEY_spinner, new MeshLayout.MeshZone(4, 3, 2, 1));
        meshPanel.add(jPanel_pointDEButton, new MeshLayout.MeshZone(6, 3, 1, 1));
        meshPanel.add(nbDecoupageEntree_panel, new MeshLayout.MeshZone(0, 4, 2, 1));
        meshPanel.add(jPanel_nbDecoupageEntree_spinner, new MeshLayout.MeshZone(2, 4, 2, 1));
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 5, 7, 1));

        /*
         * OUTPUT INTERVAL ----------------------------------------------
         */

        PJLabel intervalleSortie_label = GUIFactory.createLabel("intervalle_sortie", "intervalle_sortie");
        JPanel intervalleSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        intervalleSortie_panel.add(intervalleSortie_label);

        // Output interval type
        PJLabel outputIntervalTypeLabel = GUIFactory.createLabel2(Resource.getLabel("type_intervalle"), Resource.getLabel("type_intervalle"));
        JPanel outputIntervalTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        outputIntervalTypePanel.add(outputIntervalTypeLabel);

        // Mirrors the input type chooser. Committing a value writes the output type, refreshes the
        // tooltip and re-runs displayOutputIntervalType.
        outputIntervalTypeComboBox =
            new UndoableEnumComboBox<>(new EnumSource<IntervalType>() {

                @Override
                public IntervalType getValue() {
                    return getSituation().getOutputIntervalType();
                }

                @Override
                public void setValue(IntervalType value) {
                    getSituation().setOutputIntervalType(value);
                    outputIntervalTypeComboBox.setToolTipText(value.toString());

                    displayOutputIntervalType(value);
                }
            }, IntervalType.class, Resource.getLabel("modification_type_intervalle_sortie"));

        outputIntervalTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        outputIntervalTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(outputIntervalTypeComboBox.getRenderer()));
        outputIntervalTypeComboBox.setToolTipText(getSituation().getOutputIntervalType().toString());

        JPanel jPanel_outputIntervalTypeComboBox = new JPanel(new BorderLayout());
        jPanel_outputIntervalTypeComboBox.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_outputIntervalTypeComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_outputIntervalTypeComboBox.add(outputIntervalTypeComboBox, BorderLayout.CENTER);

        // Left output point
        PJLabel pointGSX_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_gauche_sortie_x_m_tip"));

        PJLabel pointGSY_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_gauche_sortie_y_m_tip"));

        // Right output point
        PJLabel pointDSX_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "x_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_droit_sortie_x_m_tip"));

        PJLabel pointDSY_label = GUIFactory
                .createLabel2(Resource.getLabel(
                                      "y_m", new String[] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                              Resource.getLabel("point_droit_sortie_y_m_tip"));

        // Left output point
        pointGaucheSortie_label = GUIFactory.createLabel2(Resource.getLabel("point_gauche_sortie"), Resource.getLabel("point_gauche_sortie_tip"));
        JPanel pointGaucheSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointGaucheSortie_panel.add(pointGaucheSortie_label);

        // Right output point
        PJLabel pointDroitSortie_label = GUIFactory.createLabel2(Resource.getLabel("point_droit_sortie"), Resource.getLabel("point_droit_sortie_tip"));
        pointDroitSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pointDroitSortie_panel.add(pointDroitSortie_label);

        // Left output point X
        pointGSXField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getLeftOutputIntervalPointX();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setLeftOutputIntervalPointX(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isLeftOutputIntervalPointXEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setLeftOutputIntervalPointXEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_gauche_sortie_x"));

        // Links the input count to the first output coordinate, which joins the two halves of the
        // editor chain.
        nbDecoupagesEField.setNextComponent(pointGSXField);
        pointGSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointGSXFieldPanel = new JPanel(new BorderLayout());
        pointGSXFieldPanel.add(pointGSXField, BorderLayout.CENTER);
        JPanel jPanel_pointGSX_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointGSX_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointGSX_spinner.setBorder(borderPointsSpinnerX);
        jPanel_pointGSX_spinner.add(pointGSXFieldPanel, BorderLayout.CENTER);
        jPanel_pointGSX_spinner.add(pointGSX_label, BorderLayout.WEST);

        // Left output point Y
        pointGSYField =
            new BlankableDoubleField(new BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getLeftOutputIntervalPointY();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setLeftOutputIntervalPointY(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isLeftOutputIntervalPointYEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setLeftOutputIntervalPointYEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_gauche_sortie_y"));

        pointGSXField.setNextComponent(pointGSYField);
        pointGSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointGSYFieldPanel = new JPanel(new BorderLayout());
        pointGSYFieldPanel.add(pointGSYField, BorderLayout.CENTER);
        JPanel jPanel_pointGSY_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointGSY_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointGSY_spinner.setBorder(borderPointsSpinnerY);
        jPanel_pointGSY_spinner.add(pointGSYFieldPanel, BorderLayout.CENTER);
        jPanel_pointGSY_spinner.add(pointGSY_label, BorderLayout.WEST);

        // Right output point X
        pointDSXField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getRightOutputIntervalPointX();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setRightOutputIntervalPointX(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isRightOutputIntervalPointXEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setRightOutputIntervalPointXEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_droite_sortie_x"));

        pointGSYField.setNextComponent(pointDSXField);
        pointDSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDSXFieldPanel = new JPanel(new BorderLayout());
        pointDSXFieldPanel.add(pointDSXField, BorderLayout.CENTER);
        jPanel_pointDSX_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointDSX_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointDSX_spinner.setBorder(borderPointsSpinnerX);
        jPanel_pointDSX_spinner.add(pointDSXFieldPanel, BorderLayout.CENTER);
        jPanel_pointDSX_spinner.add(pointDSX_label, BorderLayout.WEST);

        // Right output point Y
        pointDSYField =
            new BlankableDoubleField(new BlankableDoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getRightOutputIntervalPointY();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setRightOutputIntervalPointY(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isRightOutputIntervalPointYEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setRightOutputIntervalPointYEntered(isEntered);
                }
            }, -1E100, 1E100, 1.0, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_point_droite_sortie_y"));

        pointDSXField.setNextComponent(pointDSYField);
        pointDSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        pointDSYFieldPanel = new JPanel(new BorderLayout());
        pointDSYFieldPanel.add(pointDSYField, BorderLayout.CENTER);
        jPanel_pointDSY_spinner = new JPanel(new BorderLayout(2, 0));
        jPanel_pointDSY_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_pointDSY_spinner.setBorder(borderPointsSpinnerY);
        jPanel_pointDSY_spinner.add(pointDSYFieldPanel, BorderLayout.CENTER);
        jPanel_pointDSY_spinner.add(pointDSY_label, BorderLayout.WEST);

        // Number of divisions (output)
        JLabel nbDecoupageSortie =
            GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource.getLabel("nombre_decoupage_sortie_tip"));
        nbDecoupageSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nbDecoupageSortie_panel.add(nbDecoupageSortie);

        nbDecoupagesSField =
            new BlankableIntegerField(new BlankableIntegerSource() {

                @Override
                public int getValue() {
                    return getSituation().getOutputIntervalDivisionCount();
                }

                @Override
                public void setValue(int value) {
                    getSituation().setOutputIntervalDivisionCount(value);
                }

                @Override
                public boolean isEntered() {
                    return getSituation().isOutputIntervalDivisionCountEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setOutputIntervalDivisionCountEntered(isEntered);
                }
            }, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_sortie"));

        pointDSYField.setNextComponent(nbDecoupagesSField);
        nbDecoupagesSField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        nbDecoupageSortieFieldPanel = new JPanel(new BorderLayout());
        nbDecoupageSortieFieldPanel.add(nbDecoupagesSField, BorderLayout.CENTER);
        jPanel_nbDecoupageSortie_spinner = new JPanel(new BorderLayout());
        jPanel_nbDecoupageSortie_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_nbDecoupageSortie_spinner.setBorder(BorderFactory.createMatteBorder(1, 28, 1, 4, getBackground()));
        jPanel_nbDecoupageSortie_spinner.add(nbDecoupageSortieFieldPanel, BorderLayout.CENTER);

        // The output block repeats the input layout six rows lower, in rows 6 to 11, with the same
        // column spans.
        meshPanel.add(intervalleSortie_panel, new MeshLayout.MeshZone(0, 6, 7, 1));
        meshPanel.add(outputIntervalTypePanel, new MeshLayout.MeshZone(0, 7, 2, 1));
        meshPanel.add(jPanel_outputIntervalTypeComboBox, new MeshLayout.MeshZone(2, 7, 4, 1));
        meshPanel.add(pointGaucheSortie_panel, new MeshLayout.MeshZone(0, 8, 2, 1));
        meshPanel.add(pointDroitSortie_panel, new MeshLayout.MeshZone(0, 9, 2, 1));
        meshPanel.add(jPanel_pointGSX_spinner, new MeshLayout.MeshZone(2, 8, 2, 1));
        meshPanel.add(jPanel_pointGSY_spinner, new MeshLayout.MeshZone(4, 8, 2, 1));
        meshPanel.add(jPanel_pointGSButton, new MeshLayout.MeshZone(6, 8, 1, 1));
        meshPanel.add(jPanel_pointDSX_spinner, new MeshLayout.MeshZone(2, 9, 2, 1));
        meshPanel.add(jPanel_pointDSY_spinner, new MeshLayout.MeshZone(4, 9, 2, 1));
        meshPanel.add(jPanel_pointDSButton, new MeshLayout.MeshZone(6, 9, 1, 1));
        meshPanel.add(nbDecoupageSortie_panel, new MeshLayout.MeshZone(0, 10, 2, 1));
        meshPanel.add(jPanel_nbDecoupageSortie_spinner, new MeshLayout.MeshZone(2, 10, 2, 1));
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 7, 1));

        /*
         * Concavity------------------------------------------------
         */

        PJLabel concavityLabel = GUIFactory.createLabel2(Resource.getLabel("spirales"), Resource.getLabel("spirales"));
        JPanel concavityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        concavityPanel.add(concavityLabel);
        // Committing a concavity value only updates the situation and the tooltip; it changes no
        // layout.
        concavityComboBox =
            new UndoableEnumComboBox<>(
                    new EnumSource<ConcavityDirection>() {
                        @Override
                        public ConcavityDirection getValue() {
                            return getSituation().getConcavityDirection();
                        }
                        @Override
                        public void setValue(ConcavityDirection value)
                        {
                            getSituation().setConcavityDirection(value);
                            concavityComboBox.setToolTipText(value.toString());
                        }
                    }, ConcavityDirection.class,
                    Resource.getLabel("modification_spirale"));

        // The output count always links to the concavity combo box, even in circle mode where that
        // combo box is never added to the mesh.
        nbDecoupagesSField.setNextComponent(concavityComboBox);
        concavityComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        concavityComboBox.setRenderer(new ComboBoxToolTipRenderer<ConcavityDirection>(concavityComboBox.getRenderer()));
        concavityComboBox.setToolTipText(getSituation().getConcavityDirection().toString());

        JPanel jPanel_concavityComboBox = new JPanel(new BorderLayout());
        jPanel_concavityComboBox.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_concavityComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_concavityComboBox.add(concavityComboBox, BorderLayout.CENTER);

        PJLabel scanTypeLabel = GUIFactory.createLabel2(Resource.getLabel("exploration"), Resource.getLabel("exploration"));
        JPanel scanTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scanTypePanel.add(scanTypeLabel);
        // Besides writing the scan type and tooltip, setValue calls
        // displayAngleAndMaximalAngleSpinner to swap the angle row. That method does not
        // revalidate by itself.
        scanTypeComboBox =
            new UndoableEnumComboBox<>(
                    new EnumSource<ScanType>() {
                        @Override
                        public ScanType getValue() {
                            return getSituation().getScanType();
                        }
                        @Override
                        public void setValue(ScanType value)
                        {
                            getSituation().setScanType(value);
                            scanTypeComboBox.setToolTipText(value.toString());
                            displayAngleAndMaximalAngleSpinner(value);
                        }
            }, ScanType.class,
                    Resource.getLabel("modification_exploration"));

        scanTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        scanTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<ScanType>(scanTypeComboBox.getRenderer()));
        scanTypeComboBox.setToolTipText(getSituation().getScanType().toString());

        JPanel jPanel_scanTypeComboBox = new JPanel(new BorderLayout());
        jPanel_scanTypeComboBox.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_scanTypeComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_scanTypeComboBox.add(scanTypeComboBox, BorderLayout.CENTER);

        PJLabel precision_rayonLabel =
            GUIFactory.createLabel2(Resource.getLabel("precision_rayon"), Resource.getLabel("precision_rayon_tip"));
        JPanel precision_rayonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        precision_rayonPanel.add(precision_rayonLabel);

        // Radius accuracy is limited only to ±1E100 here and shown with METER_FORMATTER; it is
        // laid out only in yield-design mode.
        precisionRayonField =
            new DoubleField(new DoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getAccuracyOnRadius();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setAccuracyOnRadius(value);
                }
            }, -1E100, 1E100, 1.0, METER_FORMATTER, Resource.getLabel("modification_precision_rayon"));

        precisionRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jPanel_precision_rayon_spinner = new JPanel(new BorderLayout());
        jPanel_precision_rayon_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_precision_rayon_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_precision_rayon_spinner.add(precisionRayonField, BorderLayout.CENTER);

        // This source reads and writes through the constructor parameter situation directly, not
        // through getSituation(). Its setValue also shows or hides the factor label and field
        // right away.
        accuracyOnRadiusAdjustmentCheckBox =
            new UndoableCheckBox(new BooleanSource() {

                @Override
                public boolean getValue() {
                    return situation.isAccuracyOnRadiusAdjustmentEnabled();
                }

                @Override
                public void setValue(boolean isEnabled) {
                    situation.setAccuracyOnRadiusAdjustmentEnabled(isEnabled);
                    displayFacteurPrecisionRayonSpinner(isEnabled);
                }
            }, Resource.getLabel("autoriser_ajustement_precision"), Resource.getLabel("modifier_autorisation_ajustement_precision"));

        // The accuracy value's next component is the adjustment check box, continuing the chain
        // through the radius-accuracy rows.
        precisionRayonField.setNextComponent(accuracyOnRadiusAdjustmentCheckBox);
        accuracyOnRadiusAdjustmentCheckBox.setToolTipText(Resource.getLabel("autoriser_ajustement_precision_tip"));

        facteurPrecisionRayonLabel =
            GUIFactory.createLabel2(Resource.getLabel("facteur_precision_rayon"), Resource.getLabel("facteur_precision_rayon_tip"));
        JPanel facteur_precision_rayonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        facteur_precision_rayonPanel.add(facteurPrecisionRayonLabel);

        // The factor is accepted between 1.0 and 1e10 and formatted with DECIMAL_FORMATTER_0.
        facteurPrecisionRayonField =
            new DoubleField(new DoubleSource() {

                @Override
                public double getValue() {
                    return getSituation().getAccuracyOnRadiusAdjustmentFactor();
                }

                @Override
                public void setValue(double value) {
                    getSituation().setAccuracyOnRadiusAdjustmentFactor(value);
                }
            }, 1.0, 1e10, 1.0, GUIFactory.DECIMAL_FORMATTER_0, Resource.getLabel("modification_facteur_precision_rayon"));

        facteurPrecisionRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jPanel_facteur_precision_rayon_spinner = new JPanel(new BorderLayout());
        jPanel_facteur_precision_rayon_spinner.setPreferredSize(new Dimension(40, getHeight()));
        jPanel_facteur_precision_rayon_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
        jPanel_facteur_precision_rayon_spinner.add(facteurPrecisionRayonField, BorderLayout.CENTER);

        /*
         * Concavity, exploration and radius accuracy layout--------------
         */

        if (forYieldDesign) {
            meshPanel.add(concavityPanel, new MeshLayout.MeshZone(0, 12, 2, 1));
            meshPanel.add(jPanel_concavityComboBox, new MeshLayout.MeshZone(2, 12, 4, 1));
        }
        meshPanel.add(scanTypePanel, new MeshLayout.MeshZone(0, forYieldDesign ? 13 : 12, 2, 1));
        meshPanel.add(jPanel_scanTypeComboBox, new MeshLayout.MeshZone(2, forYieldDesign ? 13 : 12, 4, 1));
        if (forYieldDesign) {
            meshPanel.add(precision_rayonPanel, new MeshLayout.MeshZone(0, 15, 2, 1));
            meshPanel.add(jPanel_precision_rayon_spinner, new MeshLayout.MeshZone(2, 15, 2, 1));
            meshPanel.add(accuracyOnRadiusAdjustmentCheckBox, new MeshLayout.MeshZone(0, 16, 5, 1));
            meshPanel.add(facteur_precision_rayonPanel, new MeshLayout.MeshZone(0, 17, 2, 1));
            meshPanel.add(jPanel_facteur_precision_rayon_spinner, new MeshLayout.MeshZone(2, 17, 2, 1));
        }
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, forYieldDesign ? 18 : 14, 7, 1));

        /*
         * Center angle--------------------------------------------------
         */

        angleLabel = GUIFactory.createLabel2(
                Resource.getLabel("angle_centre", new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
                Resource.getLabel("angle_centre_tip", new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}));
        angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        angleLabelPanel.add(angleLabel);
        angleField =
            new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {

                // Kept across calls, so a new out-of-range entry can stop the animation still
                // running from an earlier one before starting its own.
                private Timer timer;

                @Override
                public double getValue() {
                    return getSituation().getCenterAngle();
                }

                @Override
                public void setValue(double value) {
                    // Clamps to the range 0 to 180 before storing. For example, entering -15
                    // stores 0.0 and entering 200 stores 180.0, each time with a red border that
                    // fades out.
                    if (value < 0.0) {
                        value= 0.0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        // Every 200 ms a tick installs a fresh red DropShadowBorder at the current
                        // opacity and lowers the opacity by 0.1. Starting from 1.0, this takes
                        // roughly ten ticks, about two seconds, before the timer stops.
                        timer = new Timer(200, new ActionListener() {

                            private float opacity= 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (angleFieldPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    angleFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0) {
                                    opacity -= 0.1F;
                                }
                                else {
                                    // When the fade ends in this below-zero branch, the panel
                                    // returns to a plain line border in the background colour. The
                                    // above-180 branch re-runs updateBordersAndTooltips instead.
                                    timer.stop();
                                    angleFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }
                        });
                        // The error border is set at once because a javax.swing.Timer delivers its
                        // first tick only after its initial delay, which defaults to the 200 ms
                        // period.
                        angleFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                        timer.start();

                    }
                    else if (value > 180.0) {
                        value= 180.0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {

                            private float opacity= 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (angleFieldPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    angleFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0) {
                                    opacity -= 0.1F;
                                }
                                else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        angleFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    // Stores the value after any clamping, then re-runs the controls so the
                    // empty-angle marking follows the new state.
                    getSituation().setCenterAngle(value);
                    updateBordersAndTooltips();
                }

                // The entered flag lets the blankable field tell an empty entry from a stored
                // value; the empty-angle error in updateBordersAndTooltips depends on it.
                @Override
                public boolean isEntered() {
                    return getSituation().isCenterAngleEntered();
                }

                @Override
                public void setEntered(boolean isEntered) {
                    getSituation().setCenterAngleEntered(isEntered);
                }
            }, 0.0, 180.0, 1.0, ANGLE_FORMATTER, Resource.getLabel("modification_angle_centre"));

        // Both angle editors name precisionRayonField as their next component. The key dispatcher
        // at the end of the constructor still sends a plain Tab from them to pointGEXField in the
        // scan types where they are shown.
        angleField.setNextComponent(precisionRayonField);
        angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // angleFieldPanel is assigned only here, after the source above has been created, which is
        // why the tick code checks it for null.
        angleFieldPanel = new JPanel(new BorderLayout());
        angleFieldPanel.add(angleField, BorderLayout.CENTER);

        maximalAngleLabel = GUIFactory.createLabel2(
                Resource.getLabel("angle_centre_maximal",
                                  new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
                Resource.getLabel("angle_centre_maximal_tip", new String[] {"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}));
        maximalAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        maximalAngleLabelPanel.add(maximalAngleLabel);
        // Non-blankable variant with the same 0 to 180 clamp and fade. It has no entered flag, and
        // updateBordersAndTooltips checks no control for it.
        maximalAngleField =
            new DoubleField(new DoubleField.DoubleSource() {

                // Separate timer from the center angle one, so the two animations never stop each
                // other.
                private Timer timer;

                @Override
                public double getValue() {
                    return getSituation().getMaximalCenterAngle();
                }

                @Override
                public void setValue(double value) {
                    // Same clamp as the center angle: -15 becomes 0.0 and 200 becomes 180.0, each
                    // flagged by a fading red border on maximalAngleFieldPanel.
                    if (value < 0.0) {
                        value= 0.0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {

                            private float opacity= 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (maximalAngleFieldPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    maximalAngleFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0) {
                                    opacity -= 0.1F;
                                }
                                else {
                                    timer.stop();
                                    maximalAngleFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }
                        });
                        maximalAngleFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    else if (value > 180.0) {
                        value= 180.0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {

                            private float opacity= 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (maximalAngleFieldPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    maximalAngleFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0) {
                                    opacity -= 0.1F;
                                }
                                else {
                                    timer.stop();
                                    // In this above-180 branch the final tick hands the border
                                    // back to updateBordersAndTooltips, while the below-zero
                                    // branch restores a plain line border.
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        maximalAngleFieldPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                        timer.start();

                    }
                    // The clamped value is what reaches the situation; the raw entry is never
                    // stored.
                    getSituation().setMaximalCenterAngle(value);
                    updateBordersAndTooltips();
                }
            }, 0.0, 180.0, 1.0, ANGLE_FORMATTER, Resource.getLabel("modification_angle_centre_maximal"));

        maximalAngleField.setNextComponent(precisionRayonField);
        maximalAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        maximalAngleFieldPanel = new JPanel(new BorderLayout());
        maximalAngleFieldPanel.add(maximalAngleField, BorderLayout.CENTER);

        // Wrap the main panel in a scroll pane
        JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
        // Both scroll bars are made 15 px thick.
        jScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        jScrollPane.setBorder(null);
        propPanel.add(jScrollPane, BorderLayout.CENTER);
        add(propPanel);

        // Set the border
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));

        // First visibility pass. It must run after every editor and wrapper exists, and it is what
        // first places the center angle or maximal angle row into the mesh, since neither is added
        // earlier.
        displayInputIntervalType(inputIntervalTypeComboBox.getSelectedItem2());
        displayOutputIntervalType(outputIntervalTypeComboBox.getSelectedItem2());
        displayAngleAndMaximalAngleSpinner(scanTypeComboBox.getSelectedItem2());
        displayFacteurPrecisionRayonSpinner(accuracyOnRadiusAdjustmentCheckBox.isSelected());
        updateBordersAndTooltips();

        // Created after the first visibility pass. It receives suppliers for
        // facteurPrecisionRayonField and pointGEXField, plus a callback that revalidates and
        // repaints mainPanel, and is then filled once through update().
        skinSurfacePanel = new SkinSurfacePanel(situation, () -> facteurPrecisionRayonField, () -> pointGEXField, () -> {
            mainPanel.revalidate();
            mainPanel.repaint();
        });
        northPanel.add(skinSurfacePanel,BorderLayout.SOUTH);
        skinSurfacePanel.update();

        // The model computes the text on each getText call, so the count comes from the
        // situation's stability result manager at that moment, not at construction.
        PJLabel countLabel =
            new PJLabel(new ReadOnlyLabelModel() {

                public String getText() {
                    return Resource.getLabel("nombre_surfaces_susceptibles") + " : "
                           + AbstractIntervalSurfacePropertyPanel.this.situation.getStabilityResultManager().getPotentialFailureSurfaceCount();
                }
            });
        countLabel.setVerticalAlignment(SwingConstants.TOP);
        countLabel.setPreferredSize(new Dimension(320, 20));
        countLabel.setMinimumSize(new Dimension(320, 20));
        JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // A 25 px top padding separates the count from the mesh; the label is fixed at 320 by 20
        // px in italic gray.
        jPanel.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
        jPanel.add(countLabel);
        countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
        countLabel.setForeground(Color.GRAY);
        mainPanel.add(jPanel, BorderLayout.SOUTH);
        // Tab from the last angle field wraps focus back to the first point field
        setKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The dispatcher is registered globally with the keyboard focus manager while this
                // panel is displayed, and it also removes itself as soon as the active project is no
                // longer the one this panel was built for; otherwise it would keep intercepting
                // Tab for every later panel.
                if (project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Shift+Tab is never intercepted, so backward traversal always follows the normal
                // path.
                if (e.isShiftDown()) {
                    return false;
                }
                // Only the KEY_PRESSED event for Tab is considered; released and typed events pass
                // through untouched.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                    // With SINGLE_SPIRAL, the center angle field is the shown angle editor, so Tab
                    // from it jumps to pointGEXField. Returning true consumes the event, so focus
                    // does not also move to precisionRayonField.
                    if (AbstractIntervalSurfacePropertyPanel.this.situation.getScanType() == ScanType.SINGLE_SPIRAL && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == angleField) {
                        pointGEXField.requestFocusInWindow();
                        return true;
                    } else if (AbstractIntervalSurfacePropertyPanel.this.situation.getScanType() != ScanType.SINGLE_SPIRAL &&
                               AbstractIntervalSurfacePropertyPanel.this.situation.getScanType() != ScanType.SINGLE_PLANE_SPIRAL &&
                               KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == maximalAngleField) {
                        pointGEXField.requestFocusInWindow();
                        return true;
                    }
                }
                // Any other key, or Tab from any other owner, returns false and is dispatched
                // normally.
                return false;
            }
        });
    }

    /**
     * Drives input-side visibility from the interval type. HISTORICAL shows the right point row
     * and the division count and labels the first point as the left one; any other type, null
     * included, hides those six components and uses the point_entree texts.
     */
    private void displayInputIntervalType(IntervalType inputIntervalType) {
        pointDroitEntree_panel.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDEX_spinner.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDEY_spinner.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDEButton.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        nbDecoupageEntree_panel.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        jPanel_nbDecoupageEntree_spinner.setVisible(inputIntervalType == IntervalType.HISTORICAL);
        pointGaucheEntree_label.setText(Resource.getLabel(inputIntervalType == IntervalType.HISTORICAL ? "point_gauche_entree" : "point_entree"));
        pointGaucheEntree_label.setToolTipText(
                       Resource.getLabel(inputIntervalType == IntervalType.HISTORICAL ? "point_gauche_entree_tip" : "point_entree_tip"));
    }

    /**
     * Output counterpart of displayInputIntervalType, acting on the output-side components and the
     * point_sortie texts.
     */
    private void displayOutputIntervalType(IntervalType outputIntervalType) {
        pointDroitSortie_panel.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDSX_spinner.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDSY_spinner.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        jPanel_pointDSButton.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        nbDecoupageSortie_panel.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        jPanel_nbDecoupageSortie_spinner.setVisible(outputIntervalType == IntervalType.HISTORICAL);
        pointGaucheSortie_label.setText(Resource.getLabel(outputIntervalType == IntervalType.HISTORICAL ? "point_gauche_sortie" : "point_sortie"));
        pointGaucheSortie_label.setToolTipText(
                Resource.getLabel(outputIntervalType == IntervalType.HISTORICAL ? "point_gauche_sortie_tip" : "point_sortie_tip"));
    }

    /**
     * Keeps the mesh row at 14 (yield design) or 13 holding the editor that suits the scan type.
     * That is the center angle for SINGLE_SPIRAL, nothing for SINGLE_PLANE_SPIRAL, and the maximal
     * angle for any other type, null included. The contains checks let repeated calls with an
     * unchanged type leave the mesh untouched.
     */
    private void displayAngleAndMaximalAngleSpinner(ScanType scanType) {
        // Example: switching from another scan type to SINGLE_SPIRAL removes the maximal angle
        // pair and adds the center angle pair at columns 0 and 2 of the same row. Container.remove
        // does nothing for a component that is not a child.
        if (scanType == ScanType.SINGLE_SPIRAL && !meshPanelContains(angleLabelPanel)) {
            meshPanel.remove(maximalAngleLabelPanel);
            meshPanel.remove(maximalAngleFieldPanel);
            meshPanel.add(angleLabelPanel, new MeshLayout.MeshZone(0, forYieldDesign ? 14 : 13, 2, 1));
            meshPanel.add(angleFieldPanel, new MeshLayout.MeshZone(2, forYieldDesign ? 14 : 13, 2, 1));

        }
        else if (scanType != ScanType.SINGLE_SPIRAL && scanType != ScanType.SINGLE_PLANE_SPIRAL && !meshPanelContains(maximalAngleLabelPanel)) {
            meshPanel.remove(angleLabelPanel);
            meshPanel.remove(angleFieldPanel);
            meshPanel.add(maximalAngleLabelPanel, new MeshLayout.MeshZone(0, forYieldDesign ? 14 : 13, 2, 1));
            meshPanel.add(maximalAngleFieldPanel, new MeshLayout.MeshZone(2, forYieldDesign ? 14 : 13, 2, 1));
        }
        else if (scanType == ScanType.SINGLE_PLANE_SPIRAL) {
            meshPanel.remove(maximalAngleLabelPanel);
            meshPanel.remove(maximalAngleFieldPanel);
            meshPanel.remove(angleLabelPanel);
            meshPanel.remove(angleFieldPanel);
        }
    }

    /**
     * Shows or hides only the factor label and editor; their wrapping panels stay in the mesh at
     * row 17.
     */
    private void displayFacteurPrecisionRayonSpinner(boolean isEnabled) {
        facteurPrecisionRayonLabel.setVisible(isEnabled);
        facteurPrecisionRayonField.setVisible(isEnabled);
    }

    /**
     * Identity test over the mesh's direct children only; components nested inside a wrapper are
     * not found.
     */
    private boolean meshPanelContains(Component c) {
        return Arrays.stream(meshPanel.getComponents()).anyMatch(component -> (component == c));
    }

    /**
     * @see PropertyPanel#update()
     */
    @Override
    public void update() {
        // Pulls every editor back from the situation, including editors that are currently hidden
        // or not in the mesh, so any row that becomes visible already shows the model value.
        pointGEXField.updateValueFromSource();
        pointGEYField.updateValueFromSource();
        pointDEXField.updateValueFromSource();
        pointDEYField.updateValueFromSource();
        pointGSXField.updateValueFromSource();
        pointGSYField.updateValueFromSource();
        pointDSXField.updateValueFromSource();
        pointDSYField.updateValueFromSource();
        nbDecoupagesEField.updateValueFromSource();
        nbDecoupagesSField.updateValueFromSource();
        angleField.updateValueFromSource();
        maximalAngleField.updateValueFromSource();
        facteurPrecisionRayonField.updateValueFromSource();
        inputIntervalTypeComboBox.updateValueFromSource();
        outputIntervalTypeComboBox.updateValueFromSource();

        concavityComboBox.updateValueFromSource();
        precisionRayonField.updateValueFromSource();
        scanTypeComboBox.updateValueFromSource();
        accuracyOnRadiusAdjustmentCheckBox.updateValueFromSource();
        // Interval type visibility, the angle rows and the factor field are recomputed here.
        displayInputIntervalType(inputIntervalTypeComboBox.getSelectedItem2());
        displayOutputIntervalType(outputIntervalTypeComboBox.getSelectedItem2());
        displayAngleAndMaximalAngleSpinner(scanTypeComboBox.getSelectedItem2());
        displayFacteurPrecisionRayonSpinner(accuracyOnRadiusAdjustmentCheckBox.isSelected());
        // The skin panel is refreshed and then mainPanel is revalidated, so rows added or removed
        // by displayAngleAndMaximalAngleSpinner take effect before the control markings are
        // redone.
        skinSurfacePanel.update();
        mainPanel.revalidate();
        mainPanel.repaint();
        updateBordersAndTooltips();
        repaint();
    }

    /**
     * Marks editors by error class. Each point's X editor checks the empty, outside X min, outside
     * X max and not-on-envelope errors, while its Y editor checks only empty and not-on-envelope;
     * the division counts and the center angle check only their empty errors. Borders go to the
     * wrapping panels and tooltips to the editors.
     */
    private void updateBordersAndTooltips() {
        // Each call starts from a new DefaultControlSet that the situation fills, so markings are
        // always recomputed from the current model.
        ControlSet controlSet = getSituation().getControls(new DefaultControlSet());
        PropertyPanelUtils.updateBorder(pointGEXFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyLeftInputIntervalPointError.class,
                                        SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
                                        SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class,
                                        SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointGEXField, controlSet, SituationYieldDesignEmptyLeftInputIntervalPointError.class,
                                         SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
                                         SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class,
                                         SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointGEYFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyLeftInputIntervalPointError.class,
                                        SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointGEYField, controlSet, SituationYieldDesignEmptyLeftInputIntervalPointError.class,
                                         SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointDEXFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyRightInputIntervalPointError.class,
                                        SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
                                        SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class,
                                        SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointDEXField, controlSet, SituationYieldDesignEmptyRightInputIntervalPointError.class,
                                         SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
                                         SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class,
                                         SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointDEYFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyRightInputIntervalPointError.class,
                                        SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointDEYField, controlSet, SituationYieldDesignEmptyRightInputIntervalPointError.class,
                                         SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);

        PropertyPanelUtils.updateBorder(pointGSXFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
                                        SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
                                        SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class,
                                        SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointGSXField, controlSet, SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
                                         SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
                                         SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class,
                                         SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointGSYFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
                                        SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointGSYField, controlSet, SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
                                         SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointDSXFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyRightOutputIntervalPointError.class,
                                        SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
                                        SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class,
                                        SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointDSXField, controlSet, SituationYieldDesignEmptyRightOutputIntervalPointError.class,
                                         SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
                                         SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class,
                                         SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateBorder(pointDSYFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyRightOutputIntervalPointError.class,
                                        SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
        PropertyPanelUtils.updateTooltip(pointDSYField, controlSet, SituationYieldDesignEmptyRightOutputIntervalPointError.class,
                                         SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);

        // Division counts are checked only for emptiness here, whatever their numeric value.
        PropertyPanelUtils.updateBorder(nbDecoupageEntreeFieldPanel, getBackground(), controlSet,
                                        SituationYieldDesignEmptyInputIntervalDivisionCountError.class);
        PropertyPanelUtils.updateTooltip(nbDecoupagesEField, controlSet, SituationYieldDesignEmptyInputIntervalDivisionCountError.class);
        PropertyPanelUtils.updateBorder(nbDecoupageSortieFieldPanel, getBackground(), controlSet,
                                        SituationYieldDesignEmptyOutputIntervalDivisionCountError.class);
        PropertyPanelUtils.updateTooltip(nbDecoupagesSField, controlSet, SituationYieldDesignEmptyOutputIntervalDivisionCountError.class);

        // Only the center angle gets a marking among the angle editors; maximalAngleFieldPanel
        // keeps whatever border its clamp animation or layout left it.
        PropertyPanelUtils.updateBorder(angleFieldPanel, getBackground(), controlSet, SituationYieldDesignEmptyCenterAngleError.class);
        PropertyPanelUtils.updateTooltip(angleField, controlSet, SituationYieldDesignEmptyCenterAngleError.class);
    }
}
