/*
 * Builds a fixed-size dialog that edits a Situation's earth-pressure settings in place. It has a
 * left block for active pressure, a right block for passive pressure, and a bottom row for the
 * pressure-diagram shape, the trapezoidal step and smoothing. Each field, combo and checkbox reads
 * and writes the Situation directly through small anonymous source objects, so the Close button
 * only disposes the dialog and never applies anything. The constructor places each row once, based
 * on the Situation's current values. After that, each enum combo's setter calls update(), which
 * swaps the rows that depend on scan mode, scan type or diagram shape. Rows that share a slot are
 * kept as fields, so update() can remove and re-add the same panel instances, and it checks
 * meshPanelContains first so no panel is added twice.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import evrilio.common.GUIFactory;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.DiagramShape;
import evrilio.talren.business.ScanMode;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.propertypanel.ComboBoxToolTipRenderer;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Advanced parameters for earth pressure wizard.
 */
public class EarthPressureAdvancedParametersWizard extends LoggedDialog {
    //CHECKSTYLE:OFF
    private final Situation situation;

    /** Mesh panel. */
    private final JPanel meshPanel;


    /**
     * Ratio row of the active block. It is added unconditionally in row 1, directly under the bold
     * heading.
     */
    private final JLabel activeRatioLabel;
    private final DoubleField activeRatioField;

    /**
     * Scan-mode selector for the active side. Its value decides whether the step row or the angle
     * row fills row 3 of the active block.
     */
    private final JLabel activeScanModeLabel;
    private final UndoableEnumComboBox<ScanMode> activeScanModeComboBox;

    /**
     * Step row for the active side. The label and the field are each wrapped in a panel, so
     * update() can add and remove them as whole mesh zones. The row is placed only while the
     * active scan mode is STEP_SCAN.
     */
    private final JLabel activeStepLabel;
    private final JPanel activeStepLabelPanel;
    private final DoubleField activeStepField;
    private final JPanel activeStepFieldPanel;

    /**
     * Angle-increment row for the active side. It uses the same row 3 zones as the step row and is
     * placed only while the active scan mode is ANGLE_SCAN.
     */
    private final JLabel activeAngleLabel;
    private final JPanel activeAngleLabelPanel;
    private final DoubleField activeAngleField;
    private final JPanel activeAngleFieldPanel;

    /**
     * Scan-type selector for the active side. Its value decides which of the two center-angle rows
     * fills row 5, or whether row 5 stays empty.
     */
    private final UndoableEnumComboBox<ScanType> activeScanTypeComboBox;

    /**
     * Center-angle row. It is placed in row 5 only when the active scan type is SINGLE_SPIRAL.
     */
    private final JLabel activeCenterAngleLabel;
    private final JPanel activeCenterAngleLabelPanel;
    private final DoubleField activeCenterAngleField;
    private final JPanel activeCenterAngleFieldPanel;

    /**
     * Maximal center-angle row. It is placed in row 5 when the active scan type is neither
     * SINGLE_SPIRAL nor SINGLE_PLANE_SPIRAL, so it can never show together with the center-angle
     * row.
     */
    private final JLabel activeMaximalCenterAngleLabel;
    private final JPanel activeMaximalCenterAngleLabelPanel;
    private final DoubleField activeMaximalCenterAngleField;
    private final JPanel activeMaximalCenterAngleFieldPanel;


    /**
     * The passive fields mirror the active ones one to one. They call the passive getters and
     * setters of the Situation and sit in the right block, whose zones are shifted ten columns to
     * the right.
     */
    private final JLabel passiveRatioLabel;
    private final DoubleField passiveRatioField;

    private final JLabel passiveScanModeLabel;
    private final UndoableEnumComboBox<ScanMode> passiveScanModeComboBox;

    /**
     * Passive step row. It shares row 3 of the right block with the passive angle row, and the
     * passive scan mode chooses between them by the same rule as on the active side.
     */
    private final JLabel passiveStepLabel;
    private final JPanel passiveStepLabelPanel;
    private final DoubleField passiveStepField;
    private final JPanel passiveStepFieldPanel;

    private final JLabel passiveAngleLabel;
    private final JPanel passiveAngleLabelPanel;
    private final DoubleField passiveAngleField;
    private final JPanel passiveAngleFieldPanel;

    private final UndoableEnumComboBox<ScanType> passiveScanTypeComboBox;

    /**
     * The passive center-angle and maximal center-angle rows follow the same scan-type rule as the
     * active ones, in row 5 of the right block.
     */
    private final JLabel passiveCenterAngleLabel;
    private final JPanel passiveCenterAngleLabelPanel;
    private final DoubleField passiveCenterAngleField;
    private final JPanel passiveCenterAngleFieldPanel;

    private final JLabel passiveMaximalCenterAngleLabel;
    private final JPanel passiveMaximalCenterAngleLabelPanel;
    private final DoubleField passiveMaximalCenterAngleField;
    private final JPanel passiveMaximalCenterAngleFieldPanel;

    /**
     * Diagram-shape selector. Its setter calls update(), which shows the trapezoidal step only
     * while the chosen shape reports isTrapezoidal() as true.
     */
    private final UndoableEnumComboBox<DiagramShape> diagramShapeComboBox;

    /**
     * Trapezoidal initial step. It lives in the bottom flow row, not in a mesh zone, so it is
     * hidden and shown rather than removed and re-added.
     */
    private final JLabel trapezoidalInitialStepLabel;
    private final JPanel trapezoidalInitialStepLabelPanel;
    private final DoubleField trapezoidalInitialStepField;
    private final JPanel trapezoidalInitialStepFieldPanel;

    /**
     * Smoothing checkbox. It is always visible and is bound to the Situation's smoothed flag.
     */
    private final UndoableCheckBox diagramSmoothedCheckBox;

    


    //CHECKSTYLE:ON

    /**
     * Constructor.
     * @param situation The current situation to modify
     */
    public EarthPressureAdvancedParametersWizard(Situation situation) {
        // The owner is the application's main frame and the title comes from the resource labels;
        // the rest of the window is configured before any content is added.
        super(MainFrame.getMainFrame(), Resource.getLabel("parametres_avances"), true);
        this.situation = situation;
        // The size is fixed at 1000×430 and resizing is off, so every mesh zone below shares a
        // constant area. Because of this, the getHeight() calls later in the constructor return
        // 430.
        setResizable(false);
        setSize(1000, 430);
        setLocationRelativeTo(MainFrame.getMainFrame());
        // Closing through the window frame disposes the dialog, exactly like the Close button.
        // Edits reach the Situation through the sources, not through either of these paths.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(TalrenSubstanceSkin.PSEUDO_WHITE);
        JPanel mainPanel = new JPanel(new BorderLayout());
        setContentPane(mainPanel);
        JPanel buttonPanel = new JPanel();
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        JButton closeButton = new JButton(Resource.getLabel("fermer"));
        closeButton.addActionListener(event -> dispose());
        buttonPanel.add(closeButton);
        
        // Read as column, row, width and height, the zones in this constructor cover 19 columns by
        // 9 rows. Columns 0 to 8 hold the active block, column 9 the vertical separator and
        // columns 10 to 18 the passive block. Row 6 holds the horizontal separator and rows 7 and
        // 8 hold the bottom row.
        meshPanel = new JPanel(new MeshLayout(19, 9));
        meshPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(meshPanel, BorderLayout.CENTER);
        JPanel activeEarthPressureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel activeEarthPressureLabel = GUIFactory.createLabel2(Resource.getLabel("poussee"),
                                                                 Resource.getLabel("poussee_tip"));
        // The bold font is derived from the label's own font, so only the weight changes and the
        // size and family stay as the factory set them.
        activeEarthPressureLabel.setFont(activeEarthPressureLabel.getFont().deriveFont(Font.BOLD));
        activeEarthPressureLabelPanel.add(activeEarthPressureLabel);
        meshPanel.add(activeEarthPressureLabelPanel, new MeshZone(0, 0, 9, 1));
        

        JPanel activeRatioLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        activeRatioLabel = GUIFactory.createLabel2(Resource.getLabel("ratio_xmax_zbase_pa"),
                                                      Resource.getLabel("ratio_xmax_zbase_tip"));
        activeRatioLabelPanel.add(activeRatioLabel);
        // The source binds the field to the Situation. getValue supplies the value the field
        // shows, and setValue writes the edited value straight back, so the dialog itself holds no
        // copy.
        activeRatioField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getActiveEarthPressureGeometricalRatio();
            }

            public void setValue(double value) {
                situation.setActiveEarthPressureGeometricalRatio(value);
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_0, Resource.getLabel("modification_ratio_xmax_zbase"));

        JPanel activeRatioFieldPanel = new JPanel(new BorderLayout());
        // The panel asks for width 5 and the dialog's current height of 430. Every field panel in
        // both blocks passes the same pair.
        activeRatioFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        // The compound border adds 2 pixels of empty space above and 3 below. Inside that it draws
        // a one-pixel line in the dialog's background color, PSEUDO_WHITE, set earlier. Every
        // field and combo panel in this dialog repeats this border, so they all get the same inset
        // frame.
        activeRatioFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        System.out.println("color="+this.getBackground());
        activeRatioFieldPanel.add(activeRatioField, BorderLayout.CENTER);
        meshPanel.add(activeRatioLabelPanel, new MeshZone(0, 1, 5, 1));
        // The label takes five columns (0 to 4) and the field takes four (5 to 8) of row 1. Every
        // row in the active block uses this split.
        meshPanel.add(activeRatioFieldPanel, new MeshZone(5, 1, 4, 1));
        
        
        JPanel activeScanModeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        activeScanModeLabel = GUIFactory.createLabel2(Resource.getLabel("mode_balayage_pa"),
                                                         Resource.getLabel("mode_balayage_tip"));
        activeScanModeLabelPanel.add(activeScanModeLabel);

        // setValue stores the new mode, sets the combo's tooltip to the chosen value's text, and
        // calls update(), which puts the row matching the new mode into row 3 right away. A null
        // value is still stored and still triggers update(); only the tooltip stays unchanged.
        activeScanModeComboBox = new UndoableEnumComboBox<ScanMode>(new UndoableEnumComponent.EnumSource<ScanMode>() {
            public ScanMode getValue() {
                return situation.getActiveEarthPressureScanMode();
            }

            public void setValue(ScanMode value) {
                situation.setActiveEarthPressureScanMode(value);
                if (value != null) {
                    activeScanModeComboBox.setToolTipText(value.toString());
                }
                EarthPressureAdvancedParametersWizard.this.update();
            }
        }, ScanMode.class, Resource.getLabel("modification_mode_balayage"));
        activeScanModeComboBox.setRenderer(new ComboBoxToolTipRenderer<ScanMode>(activeScanModeComboBox.getRenderer()));
        // The initial tooltip comes from the Situation's current mode. Calling toString() on it
        // requires that mode to be non-null when the dialog is built. The same requirement holds
        // for the scan types and the diagram shape below.
        activeScanModeComboBox.setToolTipText(situation.getActiveEarthPressureScanMode().toString());
        JPanel activeScanModeComboBoxPanel = new JPanel(new BorderLayout());
        // Combo panels ask for width 40 where field panels ask for 5; both use the 430 height.
        activeScanModeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        activeScanModeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeScanModeComboBoxPanel.add(activeScanModeComboBox, BorderLayout.CENTER);
        meshPanel.add(activeScanModeLabelPanel, new MeshZone(0, 2, 5, 1));
        meshPanel.add(activeScanModeComboBoxPanel, new MeshZone(5, 2, 4, 1));


        activeStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        activeStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_calcul_poussee"),
                                                      Resource.getLabel("pas_calcul_poussee_tip"));
        activeStepLabelPanel.add(activeStepLabel);
        activeStepField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getActiveEarthPressureOutputIntervalCalculationStep();
            }

            public void setValue(double value) {
                situation.setActiveEarthPressureOutputIntervalCalculationStep(value);
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_calcul_poussee"));

        activeStepFieldPanel = new JPanel(new BorderLayout());
        activeStepFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        activeStepFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeStepFieldPanel.add(activeStepField, BorderLayout.CENTER);
        // Only the row matching the current mode is placed now. The other row's panels are still
        // built, so update() can swap them in later without rebuilding anything. A mode other than
        // STEP_SCAN or ANGLE_SCAN leaves row 3 empty at construction.
        if (situation.getActiveEarthPressureScanMode() == ScanMode.STEP_SCAN) {
            meshPanel.add(activeStepLabelPanel, new MeshZone(0, 3, 5, 1));
            meshPanel.add(activeStepFieldPanel, new MeshZone(5, 3, 4, 1));

        }

        activeAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        activeAngleLabel = GUIFactory.createLabel2(Resource.getLabel("increment_angle_pa"),
                                                      Resource.getLabel("increment_angle_pa_tip"));
        activeAngleLabelPanel.add(activeAngleLabel);
        activeAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getActiveEarthPressureOutputIntervalAngleStep();
            }

            public void setValue(double value) {
                situation.setActiveEarthPressureOutputIntervalAngleStep(value);
            }
        }, 0, 1E10, 0.5, GUIFactory.DECIMAL_FORMATTER_0, Resource.getLabel("modification_increment_angle_pa"));

        activeAngleFieldPanel = new JPanel(new BorderLayout());
        activeAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        activeAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeAngleFieldPanel.add(activeAngleField, BorderLayout.CENTER);
        // This uses the same zones as the step row. Row 3 ends up with at most one of the two,
        // because the mode cannot equal both constants.
        if (situation.getActiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN) {
            meshPanel.add(activeAngleLabelPanel, new MeshZone(0, 3, 5, 1));
            meshPanel.add(activeAngleFieldPanel, new MeshZone(5, 3, 4, 1));

        }



        // This label is not stored in a field because its row never moves.
        JPanel activeScanTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));        
        activeScanTypeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("type_exploration"),
                                                         Resource.getLabel("type_exploration_tip")));
        
        // Works like the scan-mode setter, except the tooltip uses toWallString() to match the
        // renderer below, and update() then rearranges row 5 instead of row 3.
        activeScanTypeComboBox = new UndoableEnumComboBox<ScanType>(new UndoableEnumComponent.EnumSource<ScanType>() {
            public ScanType getValue() {
                return situation.getActiveEarthPressureScanType();
            }

            public void setValue(ScanType value) {
                situation.setActiveEarthPressureScanType(value);
                if (value != null) {
                    activeScanTypeComboBox.setToolTipText(value.toWallString());
                }
                EarthPressureAdvancedParametersWizard.this.update();
            }
        }, ScanType.class, Resource.getLabel("modification_type_exploration"));
        // The override replaces both the item text and the item tooltip with toWallString(), so
        // the list and the closed combo show that text instead of the default. A null value, such
        // as when nothing is selected, keeps whatever the wrapped renderer produced.
        activeScanTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<ScanType>(activeScanTypeComboBox.getRenderer()) {
            public Component getListCellRendererComponent(JList<? extends ScanType> list, ScanType value, int index, boolean isSelected, boolean cellHasFocus) {
                final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    label.setText(value.toWallString());
                    label.setToolTipText(value.toWallString());
                }
                return label;
            }
        });

        // The initial tooltip uses the same toWallString() text as the renderer. It requires the
        // current active scan type to be non-null.
        activeScanTypeComboBox.setToolTipText(situation.getActiveEarthPressureScanType().toWallString());
        JPanel activeScanTypeComboBoxPanel = new JPanel(new BorderLayout());
        activeScanTypeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        activeScanTypeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeScanTypeComboBoxPanel.add(activeScanTypeComboBox, BorderLayout.CENTER);
        meshPanel.add(activeScanTypeLabelPanel, new MeshZone(0, 4, 5, 1));
        meshPanel.add(activeScanTypeComboBoxPanel, new MeshZone(5, 4, 4, 1));


        activeCenterAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label and tooltip texts receive "%d" and the project's angle unit string, reached
        // through the Situation's stage, project and unit system. All four center-angle labels are
        // built this way, so that chain must be populated before this dialog opens.
        activeCenterAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_centre", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
                                                      Resource.getLabel("angle_centre_tip", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
        activeCenterAngleLabelPanel.add(activeCenterAngleLabel);
        // The ratio and step fields pass 0 and 1E10 as their first two numbers; the center-angle
        // fields pass 0 and 180, with 1 as the third number.
        activeCenterAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getActiveEarthPressureCenterAngle();
            }

            public void setValue(double value) {
                situation.setActiveEarthPressureCenterAngle(value);
            }
        }, 0, 180, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_angle_centre"));

        activeCenterAngleFieldPanel = new JPanel(new BorderLayout());
        activeCenterAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        activeCenterAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeCenterAngleFieldPanel.add(activeCenterAngleField, BorderLayout.CENTER);
        // The construction-time placement follows the same rule as update(): SINGLE_SPIRAL gets
        // the center-angle row in row 5.
        if (situation.getActiveEarthPressureScanType() == ScanType.SINGLE_SPIRAL) {
            meshPanel.add(activeCenterAngleLabelPanel, new MeshZone(0, 5, 5, 1));
            meshPanel.add(activeCenterAngleFieldPanel, new MeshZone(5, 5, 4, 1));

        }

        activeMaximalCenterAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        activeMaximalCenterAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_centre_maximal", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
                                                      Resource.getLabel("angle_centre_maximal_tip", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
        activeMaximalCenterAngleLabelPanel.add(activeMaximalCenterAngleLabel);
        activeMaximalCenterAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getActiveEarthPressureMaximalCenterAngle();
            }

            public void setValue(double value) {
                situation.setActiveEarthPressureMaximalCenterAngle(value);
            }
        }, 0, 180, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_angle_centre_maximal"));

        activeMaximalCenterAngleFieldPanel = new JPanel(new BorderLayout());
        activeMaximalCenterAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        activeMaximalCenterAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        activeMaximalCenterAngleFieldPanel.add(activeMaximalCenterAngleField, BorderLayout.CENTER);
        // Example: with SINGLE_PLANE_SPIRAL, neither this test nor the one for the center angle
        // passes, so row 5 of the active block starts empty.
        if (situation.getActiveEarthPressureScanType() != ScanType.SINGLE_SPIRAL && situation.getActiveEarthPressureScanType() != ScanType.SINGLE_PLANE_SPIRAL) {
            meshPanel.add(activeMaximalCenterAngleLabelPanel, new MeshZone(0, 5, 5, 1));
            meshPanel.add(activeMaximalCenterAngleFieldPanel, new MeshZone(5, 5, 4, 1));
        }

        // The vertical separator takes column 9 for rows 0 to 5, dividing the active block from
        // the passive block above the horizontal separator.
        final JSeparator jSeparator = new JSeparator(SwingConstants.VERTICAL);
        meshPanel.add(jSeparator, new MeshZone(9, 0, 1, 6));
        


        JPanel passiveEarthPressureLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel passiveEarthPressureLabel = GUIFactory.createLabel2(Resource.getLabel("butee"),
                                                                 Resource.getLabel("butee_tip"));
        passiveEarthPressureLabel.setFont(passiveEarthPressureLabel.getFont().deriveFont(Font.BOLD));
        passiveEarthPressureLabelPanel.add(passiveEarthPressureLabel);
        // The passive block repeats the active layout with every column shifted by 10: the heading
        // spans columns 10 to 18, labels take 10 to 14 and fields take 15 to 18.
        meshPanel.add(passiveEarthPressureLabelPanel, new MeshZone(10, 0, 9, 1));
        

        JPanel passiveRatioLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The passive ratio label has its own text key but shares its tooltip key with the active
        // ratio label.
        passiveRatioLabel = GUIFactory.createLabel2(Resource.getLabel("ratio_xmax_zbase_pb"),
                                                      Resource.getLabel("ratio_xmax_zbase_tip"));
        passiveRatioLabelPanel.add(passiveRatioLabel);
        passiveRatioField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getPassiveEarthPressureGeometricalRatio();
            }

            public void setValue(double value) {
                situation.setPassiveEarthPressureGeometricalRatio(value);
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_0, Resource.getLabel("modification_ratio_xmax_zbase"));

        JPanel passiveRatioFieldPanel = new JPanel(new BorderLayout());
        passiveRatioFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        passiveRatioFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveRatioFieldPanel.add(passiveRatioField, BorderLayout.CENTER);
        meshPanel.add(passiveRatioLabelPanel, new MeshZone(10, 1, 5, 1));
        meshPanel.add(passiveRatioFieldPanel, new MeshZone(15, 1, 4, 1));
        
        
        JPanel passiveScanModeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passiveScanModeLabel = GUIFactory.createLabel2(Resource.getLabel("mode_balayage_pb"),
                                                         Resource.getLabel("mode_balayage_tip"));
        passiveScanModeLabelPanel.add(passiveScanModeLabel);

        // Behaves like the active mode setter but stores the passive mode. Since update()
        // re-checks both sides, any change here also brings the active rows back in line if they
        // differ from the Situation.
        passiveScanModeComboBox = new UndoableEnumComboBox<ScanMode>(new UndoableEnumComponent.EnumSource<ScanMode>() {
            public ScanMode getValue() {
                return situation.getPassiveEarthPressureScanMode();
            }

            public void setValue(ScanMode value) {
                situation.setPassiveEarthPressureScanMode(value);
                if (value != null) {
                    passiveScanModeComboBox.setToolTipText(value.toString());
                }
                EarthPressureAdvancedParametersWizard.this.update();
            }
        }, ScanMode.class, Resource.getLabel("modification_mode_balayage"));
        passiveScanModeComboBox.setRenderer(new ComboBoxToolTipRenderer<ScanMode>(passiveScanModeComboBox.getRenderer()));
        passiveScanModeComboBox.setToolTipText(situation.getPassiveEarthPressureScanMode().toString());
        JPanel passiveScanModeComboBoxPanel = new JPanel(new BorderLayout());
        passiveScanModeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        passiveScanModeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveScanModeComboBoxPanel.add(passiveScanModeComboBox, BorderLayout.CENTER);
        meshPanel.add(passiveScanModeLabelPanel, new MeshZone(10, 2, 5, 1));
        meshPanel.add(passiveScanModeComboBoxPanel, new MeshZone(15, 2, 4, 1));
        
        
 

        passiveStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passiveStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_calcul_butee"),
                                                      Resource.getLabel("pas_calcul_butee_tip"));
        passiveStepLabelPanel.add(passiveStepLabel);
        passiveStepField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getPassiveEarthPressureOutputIntervalCalculationStep();
            }

            public void setValue(double value) {
                situation.setPassiveEarthPressureOutputIntervalCalculationStep(value);
            }
        }, 0, 1E10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_calcul_butee"));

        passiveStepFieldPanel = new JPanel(new BorderLayout());
        passiveStepFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        passiveStepFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveStepFieldPanel.add(passiveStepField, BorderLayout.CENTER);
        // Passive step row, placed in row 3 of the right block only for STEP_SCAN.
        if (situation.getPassiveEarthPressureScanMode() == ScanMode.STEP_SCAN) {
            meshPanel.add(passiveStepLabelPanel, new MeshZone(10, 3, 5, 1));
            meshPanel.add(passiveStepFieldPanel, new MeshZone(15, 3, 4, 1));

        }

        passiveAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passiveAngleLabel = GUIFactory.createLabel2(Resource.getLabel("increment_angle_pb"),
                                                      Resource.getLabel("increment_angle_pb_tip"));
        passiveAngleLabelPanel.add(passiveAngleLabel);
        passiveAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getPassiveEarthPressureOutputIntervalAngleStep();
            }

            public void setValue(double value) {
                situation.setPassiveEarthPressureOutputIntervalAngleStep(value);
            }
        }, 0, 1E10, 0.5, GUIFactory.DECIMAL_FORMATTER_0, Resource.getLabel("modification_increment_angle_pb"));

        passiveAngleFieldPanel = new JPanel(new BorderLayout());
        passiveAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        passiveAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveAngleFieldPanel.add(passiveAngleField, BorderLayout.CENTER);
        // Passive angle row, in the same right-block zones as the step row, placed only for
        // ANGLE_SCAN.
        if (situation.getPassiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN) {
            meshPanel.add(passiveAngleLabelPanel, new MeshZone(10, 3, 5, 1));
            meshPanel.add(passiveAngleFieldPanel, new MeshZone(15, 3, 4, 1));

        }



        JPanel passiveScanTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));        
        passiveScanTypeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("type_exploration"),
                                                         Resource.getLabel("type_exploration_tip")));
        
        // The passive scan type uses the same tooltip and update() sequence as the active scan
        // type, but reads and writes the passive value.
        passiveScanTypeComboBox = new UndoableEnumComboBox<ScanType>(new UndoableEnumComponent.EnumSource<ScanType>() {
            public ScanType getValue() {
                return situation.getPassiveEarthPressureScanType();
            }

            public void setValue(ScanType value) {
                situation.setPassiveEarthPressureScanType(value);
                if (value != null) {
                    passiveScanTypeComboBox.setToolTipText(value.toWallString());
                }
                EarthPressureAdvancedParametersWizard.this.update();
            }
        }, ScanType.class, Resource.getLabel("modification_type_exploration"));
        // The same toWallString() override as the active scan-type renderer, so both selectors
        // list identical text.
        passiveScanTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<ScanType>(passiveScanTypeComboBox.getRenderer()) {
            public Component getListCellRendererComponent(JList<? extends ScanType> list, ScanType value, int index, boolean isSelected, boolean cellHasFocus) {
                final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    label.setText(value.toWallString());
                    label.setToolTipText(value.toWallString());
                }
                return label;
            }
        });

        passiveScanTypeComboBox.setToolTipText(situation.getPassiveEarthPressureScanType().toWallString());
        JPanel passiveScanTypeComboBoxPanel = new JPanel(new BorderLayout());
        passiveScanTypeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        passiveScanTypeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveScanTypeComboBoxPanel.add(passiveScanTypeComboBox, BorderLayout.CENTER);
        meshPanel.add(passiveScanTypeLabelPanel, new MeshZone(10, 4, 5, 1));
        meshPanel.add(passiveScanTypeComboBoxPanel, new MeshZone(15, 4, 4, 1));


        passiveCenterAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passiveCenterAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_centre", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
                                                      Resource.getLabel("angle_centre_tip", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
        passiveCenterAngleLabelPanel.add(passiveCenterAngleLabel);
        passiveCenterAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getPassiveEarthPressureCenterAngle();
            }

            public void setValue(double value) {
                situation.setPassiveEarthPressureCenterAngle(value);
            }
        }, 0, 180, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_angle_centre"));

        passiveCenterAngleFieldPanel = new JPanel(new BorderLayout());
        passiveCenterAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        passiveCenterAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveCenterAngleFieldPanel.add(passiveCenterAngleField, BorderLayout.CENTER);
        // Passive center-angle row, placed in row 5 of the right block only for SINGLE_SPIRAL.
        if (situation.getPassiveEarthPressureScanType() == ScanType.SINGLE_SPIRAL) {
            meshPanel.add(passiveCenterAngleLabelPanel, new MeshZone(10, 5, 5, 1));
            meshPanel.add(passiveCenterAngleFieldPanel, new MeshZone(15, 5, 4, 1));

        }

        passiveMaximalCenterAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        passiveMaximalCenterAngleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_centre_maximal", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
                                                      Resource.getLabel("angle_centre_maximal_tip", new String[]{"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
        passiveMaximalCenterAngleLabelPanel.add(passiveMaximalCenterAngleLabel);
        passiveMaximalCenterAngleField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getPassiveEarthPressureMaximalCenterAngle();
            }

            public void setValue(double value) {
                situation.setPassiveEarthPressureMaximalCenterAngle(value);
            }
        }, 0, 180, 1, GUIFactory.DECIMAL_FORMATTER_00, Resource.getLabel("modification_angle_centre_maximal"));

        passiveMaximalCenterAngleFieldPanel = new JPanel(new BorderLayout());
        passiveMaximalCenterAngleFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        passiveMaximalCenterAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        passiveMaximalCenterAngleFieldPanel.add(passiveMaximalCenterAngleField, BorderLayout.CENTER);
        // As on the active side, SINGLE_PLANE_SPIRAL leaves row 5 of the passive block empty.
        if (situation.getPassiveEarthPressureScanType() != ScanType.SINGLE_SPIRAL && situation.getPassiveEarthPressureScanType() != ScanType.SINGLE_PLANE_SPIRAL) {
            meshPanel.add(passiveMaximalCenterAngleLabelPanel, new MeshZone(10, 5, 5, 1));
            meshPanel.add(passiveMaximalCenterAngleFieldPanel, new MeshZone(15, 5, 4, 1));
        }
        
        
        // The horizontal separator runs across all 19 columns in row 6, between the two blocks and
        // the bottom row.
        final JSeparator jSeparatorShape = new JSeparator();
        meshPanel.add(jSeparatorShape, new MeshZone(0, 6, 19, 1));
        
        
        // The bottom row is a plain flow panel, not a set of mesh zones, so its parts rely on
        // fixed preferred sizes such as the 200×30 set here.
        final JPanel diagramShapeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        diagramShapeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("type_diagramme_pressions"),
                                                         Resource.getLabel("type_diagramme_pressions_tip")));
        diagramShapeLabelPanel.setPreferredSize(new Dimension(200, 30));

        // setValue stores the shape, updates the tooltip when the shape is non-null, and calls
        // update(), which shows or hides the trapezoidal step according to the new shape.
        diagramShapeComboBox = new UndoableEnumComboBox<DiagramShape>(new UndoableEnumComponent.EnumSource<DiagramShape>() {
            public DiagramShape getValue() {
                return situation.getDiagramShape();
            }

            public void setValue(DiagramShape value) {
                situation.setDiagramShape(value);
                if (value != null) {
                    diagramShapeComboBox.setToolTipText(value.toString());
                }
                EarthPressureAdvancedParametersWizard.this.update();
            }
        }, DiagramShape.class, Resource.getLabel("modification_type_diagramme_pressions"));
        diagramShapeComboBox.setRenderer(new ComboBoxToolTipRenderer<DiagramShape>(diagramShapeComboBox.getRenderer()));
        // The initial tooltip requires the Situation's diagram shape to be non-null when the
        // dialog is built.
        diagramShapeComboBox.setToolTipText(situation.getDiagramShape().toString());
        JPanel diagramShapeComboBoxPanel = new JPanel(new BorderLayout());
        diagramShapeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        diagramShapeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        diagramShapeComboBoxPanel.add(diagramShapeComboBox, BorderLayout.CENTER);
        // This call replaces the 40-wide size set above, so in the flow row this panel asks for
        // 350×30.
        diagramShapeComboBoxPanel.setPreferredSize(new Dimension(350, 30));



        trapezoidalInitialStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        trapezoidalInitialStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_initial_trapezoidal"),
                                                      Resource.getLabel("pas_initial_trapezoidal_tip"));
        trapezoidalInitialStepLabelPanel.add(trapezoidalInitialStepLabel);
        trapezoidalInitialStepLabelPanel.setPreferredSize(new Dimension(240, 30));
        // Visibility starts from the current shape; after that, update() keeps the label panel and
        // the field panel in step together.
        trapezoidalInitialStepLabelPanel.setVisible(situation.getDiagramShape().isTrapezoidal());
        trapezoidalInitialStepField = new DoubleField(new DoubleField.DoubleSource() {
            public double getValue() {
                return situation.getTrapezoidalInitialStep();
            }

            public void setValue(double value) {
                situation.setTrapezoidalInitialStep(value);
            }
        }, 0, 1E10, 0.01, GUIFactory.DECIMAL_FORMATTER_000, Resource.getLabel("modification_pas_initial_trapezoidal"));

        trapezoidalInitialStepFieldPanel = new JPanel(new BorderLayout());
        trapezoidalInitialStepFieldPanel.setPreferredSize(new Dimension(120, 30));
        trapezoidalInitialStepFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0), BorderFactory.createLineBorder(this.getBackground())));
        trapezoidalInitialStepFieldPanel.add(trapezoidalInitialStepField, BorderLayout.CENTER);
        // Hidden together with the label panel, so the two never show separately.
        trapezoidalInitialStepFieldPanel.setVisible(situation.getDiagramShape().isTrapezoidal());


        // The checkbox setter only writes the flag and does not call update(), because no other
        // row depends on smoothing.
        diagramSmoothedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            public boolean getValue() {
                return situation.isDiagramSmoothed();
            }

            public void setValue(boolean value) {
                situation.setDiagramSmoothed(value);
            }
            
        }, Resource.getLabel("lissage_diagrammes"), Resource.getLabel("modification_lissage_diagrammes"));
        diagramSmoothedCheckBox.setToolTipText(Resource.getLabel("lissage_diagrammes_tip"));

        
        // JPanel's default FlowLayout places these parts left to right, with struts of 20 and 80
        // pixels between groups. FlowLayout skips hidden components, so when the shape is not
        // trapezoidal the checkbox moves left into the freed space.
        JPanel lastLinePanel = new JPanel();
        lastLinePanel.add(diagramShapeLabelPanel);
        lastLinePanel.add(diagramShapeComboBoxPanel);
        lastLinePanel.add(Box.createHorizontalStrut(20));
        lastLinePanel.add(trapezoidalInitialStepLabelPanel);
        lastLinePanel.add(trapezoidalInitialStepFieldPanel);
        lastLinePanel.add(Box.createHorizontalStrut(80));
        lastLinePanel.add(diagramSmoothedCheckBox);
        
        // The bottom row spans all 19 columns and occupies rows 7 and 8.
        meshPanel.add(lastLinePanel, new MeshZone(0, 7, 19, 2));
        
        // The dialog is shown only after every field is assigned, because the setters and update()
        // dereference those fields.
        setVisible(true);
    }

    /**
     * Brings the mesh back in line with the Situation after any enum change. Each side has two
     * swappable slots: row 5 follows the scan type and row 3 follows the scan mode. Each adding
     * branch first checks meshPanelContains so panels already in place are not added again.
     * Container.remove ignores a component that is not a child, so removing a row that is absent
     * does no harm.
     */
    private void update() {
        // Example: the active type moves from a type that showed the maximal row to SINGLE_SPIRAL.
        // The center row is not present, so this branch removes the maximal row and adds the
        // center row in the same zones.
        if (situation.getActiveEarthPressureScanType() == ScanType.SINGLE_SPIRAL && !meshPanelContains(activeCenterAngleLabelPanel)) {
            meshPanel.remove(activeMaximalCenterAngleLabelPanel);
            meshPanel.remove(activeMaximalCenterAngleFieldPanel);

            meshPanel.add(activeCenterAngleLabelPanel, new MeshZone(0, 5, 5, 1));
            meshPanel.add(activeCenterAngleFieldPanel, new MeshZone(5, 5, 4, 1));

        } else if (situation.getActiveEarthPressureScanType() != ScanType.SINGLE_SPIRAL &&  situation.getActiveEarthPressureScanType() != ScanType.SINGLE_PLANE_SPIRAL && !meshPanelContains(activeMaximalCenterAngleLabelPanel)) {
            meshPanel.remove(activeCenterAngleLabelPanel);
            meshPanel.remove(activeCenterAngleFieldPanel);

            meshPanel.add(activeMaximalCenterAngleLabelPanel, new MeshZone(0, 5, 5, 1));
            meshPanel.add(activeMaximalCenterAngleFieldPanel, new MeshZone(5, 5, 4, 1));
        } else if (situation.getActiveEarthPressureScanType() == ScanType.SINGLE_PLANE_SPIRAL) {
            meshPanel.remove(activeMaximalCenterAngleLabelPanel);
            meshPanel.remove(activeMaximalCenterAngleFieldPanel);
            meshPanel.remove(activeCenterAngleLabelPanel);
            meshPanel.remove(activeCenterAngleFieldPanel);
        }

        // Scan-mode swap for row 3 of the active block. For a mode other than these two, no branch
        // runs and row 3 keeps what it holds.
        if (situation.getActiveEarthPressureScanMode() == ScanMode.STEP_SCAN && !meshPanelContains(activeStepLabelPanel)) {
            meshPanel.remove(activeAngleLabelPanel);
            meshPanel.remove(activeAngleFieldPanel);

            meshPanel.add(activeStepLabelPanel, new MeshZone(0, 3, 5, 1));
            meshPanel.add(activeStepFieldPanel, new MeshZone(5, 3, 4, 1));

        } else if (situation.getActiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN && !meshPanelContains(activeAngleLabelPanel)) {
            meshPanel.remove(activeStepLabelPanel);
            meshPanel.remove(activeStepFieldPanel);

            meshPanel.add(activeAngleLabelPanel, new MeshZone(0, 3, 5, 1));
            meshPanel.add(activeAngleFieldPanel, new MeshZone(5, 3, 4, 1));
        }



        // The passive row 5 follows the same three cases as the active one, using the right-block
        // zones.
        if (situation.getPassiveEarthPressureScanType() == ScanType.SINGLE_SPIRAL && !meshPanelContains(passiveCenterAngleLabelPanel)) {
            meshPanel.remove(passiveMaximalCenterAngleLabelPanel);
            meshPanel.remove(passiveMaximalCenterAngleFieldPanel);

            meshPanel.add(passiveCenterAngleLabelPanel, new MeshZone(10, 5, 5, 1));
            meshPanel.add(passiveCenterAngleFieldPanel, new MeshZone(15, 5, 4, 1));

        } else if (situation.getPassiveEarthPressureScanType() != ScanType.SINGLE_SPIRAL && situation.getPassiveEarthPressureScanType() != ScanType.SINGLE_PLANE_SPIRAL && !meshPanelContains(passiveMaximalCenterAngleLabelPanel)) {
            meshPanel.remove(passiveCenterAngleLabelPanel);
            meshPanel.remove(passiveCenterAngleFieldPanel);

            meshPanel.add(passiveMaximalCenterAngleLabelPanel, new MeshZone(10, 5, 5, 1));
            meshPanel.add(passiveMaximalCenterAngleFieldPanel, new MeshZone(15, 5, 4, 1));
        } else if (situation.getPassiveEarthPressureScanType() == ScanType.SINGLE_PLANE_SPIRAL){
            meshPanel.remove(passiveMaximalCenterAngleLabelPanel);
            meshPanel.remove(passiveMaximalCenterAngleFieldPanel);
            meshPanel.remove(passiveCenterAngleLabelPanel);
            meshPanel.remove(passiveCenterAngleFieldPanel);
        }

        // The passive row 3 follows the same two cases as the active one.
        if (situation.getPassiveEarthPressureScanMode() == ScanMode.STEP_SCAN && !meshPanelContains(passiveStepLabelPanel)) {
            meshPanel.remove(passiveAngleLabelPanel);
            meshPanel.remove(passiveAngleFieldPanel);

            meshPanel.add(passiveStepLabelPanel, new MeshZone(10, 3, 5, 1));
            meshPanel.add(passiveStepFieldPanel, new MeshZone(15, 3, 4, 1));

        } else if (situation.getPassiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN && !meshPanelContains(passiveAngleLabelPanel)) {
            meshPanel.remove(passiveStepLabelPanel);
            meshPanel.remove(passiveStepFieldPanel);

            meshPanel.add(passiveAngleLabelPanel, new MeshZone(10, 3, 5, 1));
            meshPanel.add(passiveAngleFieldPanel, new MeshZone(15, 3, 4, 1));
        }
        
        // The trapezoidal step is toggled by visibility instead of add and remove, because it sits
        // in the flow row, not directly in the mesh.
        trapezoidalInitialStepLabelPanel.setVisible(situation.getDiagramShape().isTrapezoidal());
        trapezoidalInitialStepFieldPanel.setVisible(situation.getDiagramShape().isTrapezoidal());
        
        // revalidate makes the mesh lay out the new set of children; repaint clears pixels left
        // behind by removed panels. Without these, swapped rows could show stale content until the
        // next resize or repaint.
        meshPanel.revalidate();
        meshPanel.repaint();
    }
    
    /**
     * Compares the mesh panel's direct children by identity in a linear scan. Nested components
     * are not searched, which is enough because every swappable panel is added directly to
     * meshPanel.
     */
    private boolean meshPanelContains(Component component) {
        return Arrays.stream(meshPanel.getComponents()).anyMatch(aComponent -> aComponent == component);
    }
    
}
