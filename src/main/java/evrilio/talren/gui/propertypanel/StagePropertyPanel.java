/*
 * Builds a scrollable Swing editor for one Stage and keeps it in step with that stage. Each
 * undoable widget reads and writes the stage through a small source object. Setting buttons swap
 * in a dedicated property panel for the same stage. The grid of rows is torn down and rebuilt for
 * the stage's hydraulic condition type, both when the combo box changes and on every update().
 * update() also re-reads every widget and recomputes button enablement and borders from the
 * stage's failed controls. An activation tree under the form toggles element activation, and a
 * global key dispatcher sends Tab from the tree back to the name field.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.task.EndMode;
import evrilio.talren.business.ActivablePrototype;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Language;
import evrilio.talren.business.MeshFineness;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMinError;
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMinError;
import evrilio.talren.business.control.GroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterPointXOutsideXMinError;
import evrilio.talren.business.control.NailShearProfileNonCalculatedShearValuesError;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageFirstGroundwaterBottomPointNotOnXMinError;
import evrilio.talren.business.control.StageFirstGroundwaterPointNotOnXMinError;
import evrilio.talren.business.control.StageGroundwaterBottomPointNotIncreasingError;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.business.control.StageLastGroundwaterBottomPointNotOnXMaxError;
import evrilio.talren.business.control.StageLastGroundwaterPointNotOnXMaxError;
import evrilio.talren.business.control.StageNonCalculatedInterstitialPressureMeshError;
import evrilio.talren.business.control.StageNonHorizontalExternalGroundwaterError;
import evrilio.talren.business.control.StageNotEnoughExternalGroundwaterPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterBottomPointError;
import evrilio.talren.business.control.StageNotEnoughGroundwaterPointError;
import evrilio.talren.business.control.StageSafetyFactorSetNotSelectedError;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.flow.WaterParticleAnimator;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.task.InterstitialPressureMeshCalculationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.tool.MixedActivationTool;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.NailShearProfileWizard;

/**
 * Panel for modifying phase properties.
 *
 */
public class StagePropertyPanel extends AbstractPropertyPanel {

    // WIDGET FIELDS
    private final UndoableEnumComboBox<HydraulicConditionType> hydraulicCondTypeComboBox;

    /**
     * Bound to the stage's per-layer ru flag. Its setter enables or disables ruForLayersButton
     * before writing the stage, so the button is usable only while the box is ticked.
     */
    private final UndoableCheckBox ruForLayersCheckBox;

    /**
     * Bound to the stage's q multiplicator flag. Ticking it enables qMultiplicatorsForLoadsButton
     * through setQEnabledInputDisplay, then stores the flag.
     */
    private final UndoableCheckBox qMultiplicatorsForLoadsCheckBox;
    /**
     * Bound to isGroundwaterBottomDefined. The matching waterTableBaseButton stays disabled while
     * this box is unticked.
     */
    private final UndoableCheckBox waterTableBaseCheckBox;
    /**
     * Bound to isExternalGroundwaterManuallyDefined. It gates externalGroundwaterButton the same
     * way the other checkboxes gate their buttons.
     */
    private final UndoableCheckBox externalGroundwaterCheckBox;

    /**
     * Edits the stage's calculation subdivision count. Its bounds are the full int range, so any
     * integer typed is passed to the stage. It is placed in both mesh layouts only.
     */
    private final IntegerField subdivisionField;

    /**
     * Starts the pore pressure mesh calculation. It is enabled only when none of eleven
     * groundwater-line error types has failed, and its border reflects the non-calculated mesh
     * error.
     */
    private final JButton flowButton;
    /**
     * Only placed in the calculated-mesh layout. Its source writes the constructor's stage
     * parameter directly, which is the same object as the stage field.
     */
    private final UndoableEnumComboBox<MeshFineness> meshFinenessComboBox;

    /**
     * Opens FlowSpeedVectorPropertyPanel for this stage. Unlike flowButton and simulationButton,
     * it has no enablement rule.
     */
    private final JButton flowSpeedVectorButton;
    /**
     * Opens a new WaterParticleAnimator on each click. It is enabled only while at least one mesh
     * triangle has non-zero flow on every node.
     */
    private final JButton simulationButton;
    private final JButton meshDisplayPropertyButton;

    // Setting buttons
    private final JButton ruForLayersButton;
    /**
     * Each setting button replaces this panel with an editor for the same stage. The ru, q,
     * groundwater bottom and external groundwater buttons are enabled only while their checkbox is
     * ticked; phreaticLineButton has no such gate.
     */
    private final JButton qMultiplicatorsForLoadsButton;
    private final JButton phreaticLineButton;
    private final JButton waterTableBaseButton;
    private final JButton externalGroundwaterButton;

    // panels
    private final JPanel mainPanel;
    /**
     * Titled container whose subpanel rows change per layout: one row for the external
     * groundwater, two or three rows when the phreatic line and groundwater bottom are shown.
     */
    private final JPanel groundwaterPanel;
    private final JPanel groundwaterSubpanel;
    /**
     * Titled container for mesh tools. Its title is set in the constructor and reset by both mesh
     * layouts, and it is absent from the other two layouts.
     */
    private final JPanel meshPanel;
    private final JPanel meshSubpanel;
    /**
     * Holds a single label/button row and is placed only in the groundwater and both mesh layouts.
     */
    private final JPanel diagramPanel;
    private final JPanel diagramSubpanel;
    private final JButton diagramButton;
    /**
     * Added to mainPanel only when an enabled nail of this stage computes its shear with the
     * wizard, which shifts every later row down by two.
     */
    private final JPanel reinforcementPanel;
    private final JPanel reinforcementSubpanel;
    private final JButton reinforcementButton;

    // basic widgets
    private final JPanel nameLabelPanel;
    /**
     * Wraps nameTextField. The line border in the panel's own background colour acts as invisible
     * spacing around the field.
     */
    private final JPanel nameFieldPanel;

    /**
     * Label and combo box wrappers for the hydraulic condition type. They always occupy row 1 of
     * mainPanel in every layout.
     */
    private final JPanel hydraulicConditionTypeLabelPanel;
    private final JPanel hydraulicConditionTypeComboBoxPanel;

    // mainPanel
    private final JPanel qPanel1;
    /**
     * Holds qMultiplicatorsForLoadsButton. qPanel1 holds the checkbox and sits in the same row at
     * column 0.
     */
    private final JPanel qPanel2;

    // meshSubpanel (calculated interstitial pressure mesh)
    private final JPanel meshFinenessLabelPanel;
    private final JPanel meshFinenessComboBoxPanel;
    /**
     * Each label/button pair below fills one row of meshSubpanel: a 3-column label zone at column
     * 0 and a 5-column button zone at column 3.
     */
    private final JPanel flowLabelPanel;
    private final JPanel flowButtonPanel;
    private final JPanel flowSpeedVectorLabelPanel;
    private final JPanel flowSpeedVectorButtonPanel;
    private final JPanel simulationLabelPanel;
    private final JPanel simulationButtonPanel;
    private final JPanel meshDisplayPropertyLabelPanel;
    private final JPanel meshDisplayPropertyButtonPanel;

    // groundwaterSubpanel
    private final JPanel phreaticLinePanel1;
    /**
     * Holds phreaticLineButton. Both phreatic line panels appear only in the groundwater and
     * calculated-mesh layouts.
     */
    private final JPanel phreaticLinePanel2;
    private final JPanel waterTableBasePanel1;
    private final JPanel waterTableBasePanel2;

    // meshSubpanel
    private final JPanel subdivisionPanel;

    /**
     * The nodes/triangles row appears in both mesh layouts. Its button text is chosen from the
     * hydraulic condition type.
     */
    private final JPanel nodesTrianglesLabelPanel;
    private final JButton nodesTrianglesButton;
    private final JPanel nodesTrianglesButtonPanel;

    /**
     * The import row is placed only in the interstitial pressures mesh layout.
     */
    private final JPanel importMeshLabelPanel;
    private final JButton importMeshButton;
    private final JPanel importMeshBtPanel;

    // meshSubpanel
    private final JPanel subdivisionSpinnerPanel;

    // groundwaterSubpanel
    private final JPanel externalGroundwaterPanel1;
    /**
     * The external groundwater pair is used by every layout except the calculated-mesh one.
     */
    private final JPanel externalGroundwaterPanel2;

    // diagramPanel
    private final JPanel diagramPanel1;
    private final JPanel diagramPanel2;

    // mainPanel
    private final JPanel ruLayersPanel1;
    private final JPanel ruLayersPanel2;
    /**
     * Holds the three help buttons between two horizontal separators and always fills the last two
     * rows of mainPanel.
     */
    private final JPanel helpButtonPanel;

    // belonging objects
    private final UndoableTextField nameTextField;

    // Phase to modify
    private final Stage stage;
    // phase activation tree
    private final JTree activationTree;

    /**
     * Icon-only help buttons. configureLayout enables the ones that match the current hydraulic
     * condition type.
     */
    private final JButton helpButton_groundwater;
    private final JButton helpButton_mesh;
    private final JButton helpButton_pressure;

    // SCROLLPANEL
    private final JScrollPane scrollPane;

    // Getter
    public Stage getStage() {
        // The source callbacks read the stage through this getter. The field is final, so it names
        // the same stage for the panel's whole life.
        return this.stage;
    }

    /**
     * Creates the panel.
     *
     * @param stage Phase to be modified
     */
    public StagePropertyPanel(final Stage stage) {
        // PANEL LAYOUT
        this.stage = stage;
        // Scroll content: mainPanel goes NORTH, the activation tree goes CENTER with a 15-pixel
        // vertical gap. The panel itself is wrapped in scrollPane further down.
        JPanel stagePropertyPanel = new JPanel(new BorderLayout(0, 15));
        // Empty button text with an icon and a tooltip gives an icon-only button.
        this.helpButton_groundwater = GUIFactory.createButton(
                "", Image.getIcon("help_menu_icon.png"),
                Resource.getLabel("affiche_une_figure_d_aide_sur_la_nappe_phreatique"));
        this.helpButton_mesh = GUIFactory.createButton(
                "", Image.getIcon("help_menu_icon.png"),
                Resource.getLabel("affiche_une_figure_d_aide_sur_le_maillage"));
        this.helpButton_pressure = GUIFactory.createButton(
                "", Image.getIcon("help_menu_icon.png"),
                Resource.getLabel("affiche_une_figure_d_aide_sur_la_pression"));
        // The help image is chosen once here from the configured language: the French variant, or
        // the file with the _en suffix otherwise. A later language change does not alter a panel
        // already built.
        this.helpButton_groundwater.addActionListener(new HelpButtonAction(
                MainFrame.getMainFrame(), "aide_sur_la_nappe_phreatique", false,
                Image.getImage(
                        Config.getConfig().getLanguage() == Language.FRENCH
                        ? "conditions_hydrolique_toit+fond.jpg"
                        : "conditions_hydrolique_toit+fond_en.jpg")));
        this.helpButton_mesh.addActionListener(new HelpButtonAction(
                MainFrame.getMainFrame(), "aide_sur_le_maillage", false,
                Image.getImage(
                        Config.getConfig().getLanguage() == Language.FRENCH
                        ? "conditions_hydrolique_maillage_pressions.jpg"
                        : "conditions_hydrolique_maillage_pressions_en.jpg")));
        this.helpButton_pressure.addActionListener(new HelpButtonAction(
                MainFrame.getMainFrame(), "aide_sur_la_pression", false,
                Image.getImage(
                        Config.getConfig().getLanguage() == Language.FRENCH
                        ? "conditions_hydrolique_pressions_long_surface_rupture1.jpg"
                        : "conditions_hydrolique_pressions_long_surface_rupture1_en.jpg")));

        // Every focusable widget in this panel gets the shared VISIBILITY_FOCUS_LISTENER from
        // AbstractPropertyPanel.
        this.helpButton_groundwater.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.helpButton_mesh.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.helpButton_pressure.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        // The 15-row grid is provisional. configureLayout at the end of the constructor replaces
        // it with the row count of the active layout.
        this.mainPanel = new JPanel(new MeshLayout(8, 15));
        stagePropertyPanel.add(this.mainPanel, BorderLayout.NORTH);

        this.groundwaterPanel = new JPanel(new BorderLayout());
        this.groundwaterPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("nappe")));
        this.groundwaterSubpanel = new JPanel(new MeshLayout(8, 3));
        this.groundwaterPanel.add(this.groundwaterSubpanel, BorderLayout.CENTER);

        this.meshPanel = new JPanel(new BorderLayout());
        // The title depends on the type at construction. Later changes are handled by the two mesh
        // layout methods, which set the title again.
        this.meshPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel(
                stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
                ? "assistant_calcul_ecoulement"
                : "maillage")));
        this.meshSubpanel = new JPanel(new MeshLayout(8, 10));
        this.meshPanel.add(this.meshSubpanel, BorderLayout.CENTER);
        
        this.reinforcementPanel = new JPanel(new BorderLayout());
        this.reinforcementPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("renforcements")));
        // Single row: the label takes columns 0–2 and the button columns 3–7 of the 8-column grid.
        this.reinforcementSubpanel = new JPanel(new MeshLayout(8, 1));
        this.reinforcementPanel.add(this.reinforcementSubpanel, BorderLayout.CENTER);
        JLabel reinforcementLabel = new JLabel(Resource.getLabel("cisaillement_mobilisable"));
        JPanel reinforcementLabelPanel = new JPanel(new BorderLayout());
        reinforcementLabelPanel.add(reinforcementLabel, BorderLayout.WEST);
        this.reinforcementSubpanel.add(reinforcementLabelPanel, new MeshZone(0, 0, 3, 1));
        this.reinforcementButton = GUIFactory.createButton(
            Resource.getLabel("definir"),
            Image.getIcon("go_icon.png"),
            Resource.getLabel("definir"),
            new Dimension(90, this.getHeight()));
        this.reinforcementButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.reinforcementButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // Opens the nail shear profile wizard for this stage, then calls updateAll on the main
        // frame so the result is shown.
        this.reinforcementButton.addActionListener(event -> {
            new NailShearProfileWizard(MainFrame.getMainFrame(), stage);
            MainFrame.getMainFrame().updateAll();
        });
        JPanel reinforcementButtonPanel = new JPanel(new BorderLayout());
        reinforcementButtonPanel.add(this.reinforcementButton, BorderLayout.WEST);
        this.reinforcementSubpanel.add(reinforcementButtonPanel, new MeshZone(3, 0, 5, 1));

        // CHANGING THE STAGE NAME
        this.nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("nom_phase"), Resource.getLabel("nom_phase_tip")));

        // Reads the stage name on refresh and writes edits back through setName. The label passed
        // as second argument describes the undo step.
        this.nameTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {
            @Override
            public String getText() {
                return StagePropertyPanel.this.getStage().getName();
            }

            @Override
            public void setText(String text) {
                StagePropertyPanel.this.getStage().setName(text);
            }
        }, Resource.getLabel("modification_nom_phase"));
        this.nameTextField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.nameFieldPanel = new JPanel(new BorderLayout());
        this.nameFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.nameFieldPanel.add(this.nameTextField, BorderLayout.CENTER);
        this.nameFieldPanel.setPreferredSize(new Dimension(this.getWidth(), this.getHeight()));

        // TYPE OF HYDRAULIC CONDITION
        this.hydraulicConditionTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.hydraulicConditionTypeLabelPanel.add(GUIFactory.createLabel2(
                Resource.getLabel("condition_hydraulique"),
                Resource.getLabel("condition_hydraulique_tip")));

        // Binds the combo box to the stage's hydraulic condition type. The enum class argument
        // provides the list of choices.
        this.hydraulicCondTypeComboBox = new UndoableEnumComboBox<>(
                new UndoableEnumComponent.EnumSource<HydraulicConditionType>() {
            @Override
            public HydraulicConditionType getValue() {
                return StagePropertyPanel.this.getStage().getHydraulicConditionType();
            }

            @Override
            public void setValue(HydraulicConditionType value) {
                // The order is: write the stage, refresh the tooltip, then rebuild the rows. The
                // form therefore switches layout as soon as a type is picked, without waiting for
                // update().
                StagePropertyPanel.this.getStage().setHydraulicConditionType(value);
                
                if (value != null) {
                    StagePropertyPanel.this.hydraulicCondTypeComboBox.setToolTipText(
                            value.toString());
                }
                StagePropertyPanel.this.configureLayout(value);
            }
        },
                HydraulicConditionType.class, Resource.getLabel("modification_condition_hydraulique"));

        this.hydraulicCondTypeComboBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // Wraps the existing renderer, keeping its look while adding tooltips to the entries.
        this.hydraulicCondTypeComboBox.setRenderer(
                new ComboBoxToolTipRenderer<>(this.hydraulicCondTypeComboBox.getRenderer()));
        // Seeds the tooltip for the initial value. The setter above only refreshes it on later
        // changes.
        if (stage.getHydraulicConditionType() != null) {
            this.hydraulicCondTypeComboBox.setToolTipText(stage.getHydraulicConditionType().toString());
        }

        this.hydraulicConditionTypeComboBoxPanel = new JPanel(new BorderLayout());
        // A width of 40 is only a preferred size; the 5-column zone it is placed in sets the
        // actual width.
        this.hydraulicConditionTypeComboBoxPanel.setPreferredSize(new Dimension(40, this.getHeight()));
        this.hydraulicConditionTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.hydraulicConditionTypeComboBoxPanel.add(this.hydraulicCondTypeComboBox, BorderLayout.CENTER);

        // QMULTIPLICATOR FOR LOADS
        this.qPanel1 = new JPanel(new BorderLayout());
        // The setter updates the button's enabled state before storing the flag. The same pattern
        // is used by the groundwater bottom, external groundwater and ru checkboxes.
        this.qMultiplicatorsForLoadsCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return StagePropertyPanel.this.getStage().isQMultiplicatorEnabled();
            }

            @Override
            public void setValue(boolean value) {
                StagePropertyPanel.this.setQEnabledInputDisplay(value);
                StagePropertyPanel.this.getStage().setQMultiplicatorEnabled(value);
            }
        }, 
                Resource.getLabel("q_par_charge"), Resource.getLabel("modification_q_par_charge"));
        
        this.qMultiplicatorsForLoadsCheckBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.qMultiplicatorsForLoadsCheckBox.setToolTipText(Resource.getLabel("q_par_charge_tip"));
        this.qPanel1.add(this.qMultiplicatorsForLoadsCheckBox, BorderLayout.WEST);

        this.qMultiplicatorsForLoadsButton = GUIFactory.createButton(
                Resource.getLabel("q_par_charge_bouton"), Image.getIcon("go_icon.png"),
                Resource.getLabel("q_par_charge_bouton_tip"), new Dimension(90, this.getHeight()));
        this.qMultiplicatorsForLoadsButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.qMultiplicatorsForLoadsButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.qPanel2 = new JPanel(new BorderLayout());
        this.qPanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.qPanel2.add(this.qMultiplicatorsForLoadsButton, BorderLayout.WEST);

        // PROPMESHFINENESS
        this.meshFinenessLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.meshFinenessLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("raffinement_maillage"), Resource.getLabel("raffinement_maillage")));

        // Unlike the other sources, this one uses the captured constructor parameter instead of
        // getStage(); both refer to the same stage.
        this.meshFinenessComboBox = new UndoableEnumComboBox<>(
                new UndoableEnumComponent.EnumSource<MeshFineness>() {
            @Override
            public MeshFineness getValue() {
                return stage.getMeshFineness();
            }

            @Override
            public void setValue(MeshFineness value) {
                stage.setMeshFineness(value);
            }
        },
                MeshFineness.class, Resource.getLabel("modification_finesse_maillage"));

        this.meshFinenessComboBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // The empty 5-pixel right border keeps the combo box off the panel edge.
        this.meshFinenessComboBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        this.meshFinenessComboBox.setToolTipText(Resource.getLabel("finesse_maillage"));

        this.meshFinenessComboBoxPanel = new JPanel(new BorderLayout());
        this.meshFinenessComboBoxPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.meshFinenessComboBoxPanel.add(this.meshFinenessComboBox, BorderLayout.CENTER);

        // FLOW CALCULATION
        this.flowLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.flowLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("calcul_ecoulement"), Resource.getLabel("calcul_ecoulement")));

        this.flowButton = GUIFactory.createButton(
                Resource.getLabel("calculer"), Image.getIcon("go_icon.png"),
                Resource.getLabel("calcul_ecoulement_tip"), new Dimension(90, this.getHeight()));
        
        // Runs InterstitialPressureMeshCalculationTask inside a TaskDialog whose end mode keeps it
        // open when the task finishes.
        this.flowButton.addActionListener(event -> {
            try {
                new TaskDialog(EndMode.ALWAYS_KEEP_OPENED,
                        new InterstitialPressureMeshCalculationTask(stage)                        
                );
            } catch (NumberFormatException ex) {
                // On a NumberFormatException while building the task, the drawing panel is
                // repainted and the error is logged with the main frame as parent.
                MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().repaint();
                Common.getLogger().error(ex,
                        MainFrame.getMainFrame());
            }
        });
        this.flowButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.flowButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        // The stage controls are evaluated once here to seed enablement. update() runs the same
        // check again after each change.
        Sequence<Control<?>> failedControls = this.getStage().getControls(new DefaultControlSet()).getFailedControls();

        // The flow calculation needs valid groundwater lines
        this.flowButton.setEnabled(failedControls.stream().noneMatch(control -> (
                        control instanceof StageExternalGroundwaterPointNotIncreasingError ||
                        control instanceof StageFirstGroundwaterBottomPointNotOnXMinError ||
                        control instanceof StageFirstGroundwaterPointNotOnXMinError ||
                        control instanceof StageGroundwaterBottomPointNotIncreasingError ||
                        control instanceof StageGroundwaterPointNotIncreasingError ||
                        control instanceof StageLastGroundwaterBottomPointNotOnXMaxError ||
                        control instanceof StageLastGroundwaterPointNotOnXMaxError ||
                        control instanceof StageNonHorizontalExternalGroundwaterError ||
                        control instanceof StageNotEnoughExternalGroundwaterPointError ||
                        control instanceof StageNotEnoughGroundwaterBottomPointError ||
                        control instanceof StageNotEnoughGroundwaterPointError
                )));

        this.flowButtonPanel = new JPanel(new BorderLayout());
        this.flowButtonPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.flowButtonPanel.add(this.flowButton, BorderLayout.WEST);

        // VISUALIZE FLOW SPEED VECTORS
        this.flowSpeedVectorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.flowSpeedVectorLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("vecteurs_vitesse"), Resource.getLabel("vecteurs_vitesse")));

        this.flowSpeedVectorButton = GUIFactory.createButton(
                Resource.getLabel("voir"), Image.getIcon("go_icon.png"),
                Resource.getLabel("vecteurs_vitesse_tip"), new Dimension(90, this.getHeight()));
        this.flowSpeedVectorButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.flowSpeedVectorButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        this.flowSpeedVectorButtonPanel = new JPanel(new BorderLayout());
        this.flowSpeedVectorButtonPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.flowSpeedVectorButtonPanel.add(this.flowSpeedVectorButton, BorderLayout.WEST);

        // FLOW SIMULATION
        this.simulationLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.simulationLabelPanel.add(GUIFactory.createLabel2(
                Resource.getLabel("simulation_ecoulement"), Resource.getLabel("simulation_ecoulement")));

        this.simulationButton = GUIFactory.createButton(
                Resource.getLabel("voir"), Image.getIcon("go_icon.png"),
                Resource.getLabel("simulation_ecoulement_tip"), new Dimension(90, this.getHeight()));
        // Each click builds a new animator for this stage.
        this.simulationButton.addActionListener(event -> new WaterParticleAnimator(stage));
        this.simulationButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.simulationButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // Simulation is only available once some triangle has a non-zero flow on all its nodes
        this.simulationButton.setEnabled(stage.getMeshTriangles().stream()
                .filter(triangle -> triangle.getNode1FlowX() != 0.0)
                .filter(triangle -> triangle.getNode1FlowY() != 0.0)
                .filter(triangle -> triangle.getNode2FlowX() != 0.0)
                .filter(triangle -> triangle.getNode2FlowY() != 0.0)
                .filter(triangle -> triangle.getNode3FlowX() != 0.0)
                .filter(triangle -> triangle.getNode3FlowY() != 0.0).findAny().isPresent());

        this.simulationButtonPanel = new JPanel(new BorderLayout());
        this.simulationButtonPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.simulationButtonPanel.add(this.simulationButton, BorderLayout.WEST);

        // MESH DISPLAY PROPERTY
        this.meshDisplayPropertyLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.meshDisplayPropertyLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("proprietes_affichage"), Resource.getLabel("proprietes_affichage")));

        this.meshDisplayPropertyButton = GUIFactory.createButton(
                Resource.getLabel("modifier"), Image.getIcon("go_icon.png"),
                Resource.getLabel("proprietes_affichage_tip"), new Dimension(90, this.getHeight()));
        // Swaps the current panel for MeshDisplayPropertyPanel on this stage through
        // UnconditionalPropertyPanelChangeAction.
        this.meshDisplayPropertyButton.addActionListener(
                event -> MainFrame.getMainFrame().setPropertyPanel(
                        new UnconditionalPropertyPanelChangeAction(new MeshDisplayPropertyPanel(getStage()))));
        this.meshDisplayPropertyButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.meshDisplayPropertyButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        this.meshDisplayPropertyButtonPanel = new JPanel(new BorderLayout());
        this.meshDisplayPropertyButtonPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.meshDisplayPropertyButtonPanel.add(this.meshDisplayPropertyButton, BorderLayout.WEST);

        // phreaticLinePanel1 (checkBox)
        this.phreaticLinePanel1 = new JPanel(new BorderLayout());
        JCheckBox phreaticLineCheckBox = GUIFactory.createCheckBox(
                "nappe_toit", null, false,
                "nappe_toit_tip");
        // Shown ticked and disabled: the phreatic line cannot be turned off from here, and only
        // its button is interactive.
        phreaticLineCheckBox.setSelected(true);
        phreaticLineCheckBox.setEnabled(false);
        this.phreaticLinePanel1.add(phreaticLineCheckBox, BorderLayout.WEST);
        // phreaticLinePanel2 (button)
        this.phreaticLineButton = GUIFactory.createButton(
                Resource.getLabel("nappe_toit_bouton"), Image.getIcon("go_icon.png"),
                Resource.getLabel("nappe_toit_bouton_tip"), new Dimension(90, this.getHeight()));
        this.phreaticLineButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.phreaticLineButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.phreaticLinePanel2 = new JPanel(new BorderLayout());
        this.phreaticLinePanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.phreaticLinePanel2.add(phreaticLineButton, BorderLayout.WEST);

        // waterTableBasePanel1 (checkbox)
        this.waterTableBasePanel1 = new JPanel(new BorderLayout());
        // Reads and writes isGroundwaterBottomDefined. The setter first enables or disables
        // waterTableBaseButton to match the new value.
        this.waterTableBaseCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return StagePropertyPanel.this.getStage().isGroundwaterBottomDefined();
            }

            @Override
            public void setValue(boolean value) {
                StagePropertyPanel.this.setGroundwaterBottomInputDisplay(value);
                StagePropertyPanel.this.getStage().setGroundwaterBottomDefined(value);
            }
        },
                Resource.getLabel("nappe_fond"), Resource.getLabel("modification_nappe_fond"));
        this.waterTableBaseCheckBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.waterTableBaseCheckBox.setToolTipText(Resource.getLabel("nappe_fond_tip"));
        this.waterTableBasePanel1.add(waterTableBaseCheckBox, BorderLayout.WEST);
        // waterTableBasePanel2 (button)
        this.waterTableBaseButton = GUIFactory.createButton(
                Resource.getLabel("nappe_fond_bouton"), Image.getIcon("go_icon.png"),
                Resource.getLabel("nappe_fond_bouton_tip"), new Dimension(90, this.getHeight()));
        this.waterTableBaseButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.waterTableBaseButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.waterTableBasePanel2 = new JPanel(new BorderLayout());
        this.waterTableBasePanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.waterTableBasePanel2.add(waterTableBaseButton, BorderLayout.WEST);

        // SUBDIVISIONCOUNT
        this.subdivisionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.subdivisionPanel.add(GUIFactory.createLabel2(Resource.getLabel("decoupage"), Resource.getLabel("decoupage_tip")));

        // Bounds of Integer.MIN_VALUE and Integer.MAX_VALUE leave range checking to the stage
        // setter, if it does any.
        this.subdivisionField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
                return StagePropertyPanel.this.getStage().getCalculationSubdivisionCount();
            }

            @Override
            public void setValue(int value) {
                StagePropertyPanel.this.getStage().setCalculationSubdivisionCount(value);
            }
        }, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_decoupage")
        );

        this.subdivisionField.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.subdivisionSpinnerPanel = new JPanel(new BorderLayout());
        this.subdivisionSpinnerPanel.setPreferredSize(new Dimension(5, this.getHeight()));
        this.subdivisionSpinnerPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.subdivisionSpinnerPanel.add(this.subdivisionField, BorderLayout.CENTER);

        // nodesTrianglesPanel (label / button)
        this.nodesTrianglesLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.nodesTrianglesLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("nodes_triangles"), Resource.getLabel("nodes_triangles_tip")));

        // The text is "definir" for INTERSTITIAL_PRESSURES_MESH and "voir" for every other type.
        // update() re-applies this rule so the text follows type changes.
        this.nodesTrianglesButton = GUIFactory.createButton(
                Resource.getLabel(stage.getHydraulicConditionType()
                        == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
                        ? "definir" : "voir"), Image.getIcon("go_icon.png"),
                Resource.getLabel("nodes_triangle_bouton_tip"), new Dimension(90, this.getHeight())
        );
        this.subdivisionField.setNextComponent(nodesTrianglesButton);
        this.nodesTrianglesButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.nodesTrianglesButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        this.nodesTrianglesButtonPanel = new JPanel(new BorderLayout());
        this.nodesTrianglesButtonPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.nodesTrianglesButtonPanel.add(this.nodesTrianglesButton, BorderLayout.WEST);

        // importMeshPanel (label / button)
        this.importMeshLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.importMeshLabelPanel.add(
                GUIFactory.createLabel2(Resource.getLabel("importer_maillage"), Resource.getLabel("importer_maillage_tip")));

        // Opens the mesh import dialog. The action below first requires the project to have been
        // saved to a file.
        this.importMeshButton = GUIFactory.createButton(
                Resource.getLabel("importer_maillage_bouton"), Image.getIcon("import_from_plaxis_icon.png"),
                Resource.getLabel("importer_maillage_bouton_tip"), new Dimension(90, this.getHeight())
        );
        this.importMeshButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.importMeshButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);

        this.importMeshBtPanel = new JPanel(new BorderLayout());
        this.importMeshBtPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.importMeshBtPanel.add(importMeshButton, BorderLayout.WEST);

        // externalGroundwaterPanel1 (checkBox)
        this.externalGroundwaterPanel1 = new JPanel(new BorderLayout());
        // Reads and writes isExternalGroundwaterManuallyDefined. The setter gates
        // externalGroundwaterButton before updating the stage.
        this.externalGroundwaterCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return StagePropertyPanel.this.getStage().isExternalGroundwaterManuallyDefined();
            }

            @Override
            public void setValue(boolean value) {
                StagePropertyPanel.this.setExternalGroundwaterInputDisplay(value);
                StagePropertyPanel.this.getStage().setExternalGroundwaterManuallyDefined(value);
            }
        }, Resource.getLabel("nappe_exterieure_manuelle"), Resource.getLabel("modification_nappe_exterieure"));
        this.externalGroundwaterCheckBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.externalGroundwaterCheckBox.setToolTipText(Resource.getLabel("nappe_exterieure_tip"));
        this.externalGroundwaterPanel1.add(externalGroundwaterCheckBox, BorderLayout.WEST);
        // externalGroundwaterPanel2 (button)
        this.externalGroundwaterButton = GUIFactory.createButton(
                Resource.getLabel("nappe_exterieure_bouton"), Image.getIcon("go_icon.png"),
                Resource.getLabel("nappe_exterieure_bouton_tip"), new Dimension(90, this.getHeight()));
        this.externalGroundwaterButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.externalGroundwaterButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.externalGroundwaterPanel2 = new JPanel(new BorderLayout());
        this.externalGroundwaterPanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.externalGroundwaterPanel2.add(externalGroundwaterButton, BorderLayout.WEST);

        // groundwaterSubpanel
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel1, new MeshZone(0, 2, 3, 1));
        // Initial placement only: every layout method clears groundwaterSubpanel and re-adds the
        // external groundwater pair at its own row.
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel2, new MeshZone(3, 2, 5, 1));

        // diagramPanel
        this.diagramPanel = new JPanel(new BorderLayout());
        this.diagramPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("diagramme_pression_eau")));
        // One row of 8 columns: the label takes columns 0–2 and the button columns 3–7.
        this.diagramSubpanel = new JPanel(new MeshLayout(8, 3));
        this.diagramPanel.add(this.diagramSubpanel, BorderLayout.CENTER);

        // diagramPanel1 (label)
        this.diagramPanel1 = new JPanel(new BorderLayout());
        // A plain JLabel, not the createLabel2 helper, with its own tooltip.
        JLabel diagramLabel = new JLabel(Resource.getLabel("diagramme_pression_eau_label"));
        diagramLabel.setToolTipText(Resource.getLabel("diagramme_pression_eau_label_tip"));
        this.diagramPanel1.add(diagramLabel, BorderLayout.WEST);
        // diagramPanel2 (button)
        this.diagramButton = GUIFactory.createButton(
                Resource.getLabel("definir_diagramme_pression_eau"), Image.getIcon("go_icon.png"),
                Resource.getLabel("definir_diagramme_pression_eau_tip"), new Dimension(90, this.getHeight()));
        this.diagramButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.diagramButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.diagramPanel2 = new JPanel(new BorderLayout());
        this.diagramPanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.diagramPanel2.add(diagramButton, BorderLayout.WEST);

        // ruForLayersPanel
        this.ruLayersPanel1 = new JPanel(new BorderLayout());
        // Reads and writes isRuValueByLayer. The setter toggles ruForLayersButton before writing
        // the stage.
        this.ruForLayersCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
            @Override
            public boolean getValue() {
                return StagePropertyPanel.this.getStage().isRuValueByLayer();
            }

            @Override
            public void setValue(boolean value) {
                StagePropertyPanel.this.setRuLayerInputDisplay(value);
                StagePropertyPanel.this.getStage().setRuValueByLayer(value);
            }
        }, Resource.getLabel("ru_par_couche"), Resource.getLabel("modification_ru_par_couche"));
        this.ruForLayersCheckBox.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.ruForLayersCheckBox.setToolTipText(Resource.getLabel("ru_par_couche_tip"));
        this.ruLayersPanel1.add(this.ruForLayersCheckBox, BorderLayout.WEST);
        // ruForLayersPanel
        this.ruForLayersButton = GUIFactory.createButton(
                Resource.getLabel("ru_par_couche_bouton"), Image.getIcon("go_icon.png"),
                Resource.getLabel("ru_par_couche_bouton_tip"), new Dimension(90, this.getHeight()));
        this.ruForLayersButton.setHorizontalTextPosition(SwingConstants.LEFT);
        this.ruForLayersButton.addFocusListener(AbstractPropertyPanel.VISIBILITY_FOCUS_LISTENER);
        this.ruLayersPanel2 = new JPanel(new BorderLayout());
        this.ruLayersPanel2.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        this.ruLayersPanel2.add(ruForLayersButton, BorderLayout.WEST);

        // Phase Help Panel
        this.helpButtonPanel = new JPanel(new BorderLayout());
        // Buttons are laid left to right in the order groundwater, pressure, mesh. This order
        // differs from their field order.
        JPanel helpButtonSubpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        helpButtonSubpanel.add(this.helpButton_groundwater);
        helpButtonSubpanel.add(this.helpButton_pressure);
        helpButtonSubpanel.add(this.helpButton_mesh);
        this.helpButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        this.helpButtonPanel.add(helpButtonSubpanel, BorderLayout.CENTER);
        this.helpButtonPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
        this.helpButtonPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);

        this.scrollPane = GUIFactory.createWheelFastScrollPane(stagePropertyPanel, 20, 30);
        // Sets both scroll bars to 15 pixels thick.
        this.scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        this.scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        this.scrollPane.setBorder(
                BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.GRAY),
                        Resource.getLabel("propriete_phase"))
        );

        this.add(this.scrollPane);

        // Disable most of the value input panels when current hydraulic condition type requires it
        // (called after data widget initialization)
        this.configureLayout(stage.getHydraulicConditionType());
        // The checkbox setters run only on user changes, so the initial enabled state of each
        // gated button is pushed here from the stage's current flags.
        this.setGroundwaterBottomInputDisplay(stage.isGroundwaterBottomDefined());
        this.setExternalGroundwaterInputDisplay(stage.isExternalGroundwaterManuallyDefined());
        this.setRuLayerInputDisplay(stage.isRuValueByLayer());
        this.setQEnabledInputDisplay(stage.isQMultiplicatorEnabled());

        // The tree model is built from the stage, and single selection keeps one activable element
        // selected at a time.
        this.activationTree = new JTree(new ActivationModel(stage));
        this.activationTree.setCellRenderer(new ActivationRenderer());
        this.activationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // getRowCount is re-read on each pass. Expanding a row adds its children as later rows,
        // which are then expanded too. Example: 2 roots with 3 children each start at 2 rows and
        // end fully open at 8.
        for (int i = 0; i < this.activationTree.getRowCount(); i++) {
            this.activationTree.expandRow(i);
        }
        // Links tree selection to the drawing: a leaf selects its element on the canvas, any other
        // node clears the canvas selection.
        this.activationTree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                TreePath selection = StagePropertyPanel.this.activationTree.getSelectionPath();
                if (selection != null) {
                    // The model holds only AbstractActivationNode instances, so the last path
                    // component is cast without a check.
                    AbstractActivationNode node = (AbstractActivationNode) selection.getLastPathComponent();
                    if (node instanceof AbstractLeafActivationNode) {
                        // Any tool other than MixedActivationTool is replaced by the menu's first
                        // tool before the element is selected.
                        if (!(MainFrame.getMainFrame().getMenuPanel().
                                getCurrentTool() instanceof MixedActivationTool)) {
                            MainFrame.getMainFrame().getMenuPanel().selectFirstTool();
                        }
                        ActivablePrototype activable = node.getActivable();
                        // Only activables that are also Paintable can be shown as selected; others
                        // leave the canvas selection unchanged.
                        if (activable instanceof Paintable) {
                            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) activable);
                        }
                    } else {
                        // Selecting a non-leaf node clears the canvas selection.
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    }
                    // The menu panel is refreshed after every non-null selection, whatever kind of
                    // node was chosen.
                    MainFrame.getMainFrame().getMenuPanel().update(false);
                }
            }
        });
        this.activationTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only single left clicks are handled; double clicks and other buttons do nothing
                // here.
                if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
                    // getRowForLocation returns -1 below the last row. Example: with the row
                    // starting at x=40, a click at x=55 is 15 pixels in and toggles the state; a
                    // click at x=70 is 30 pixels in and only selects.
                    int rowForLocation = StagePropertyPanel.this.activationTree.getRowForLocation(e.getX(), e.getY());
                    // a click on the state icon at the start of the row toggles the activation state
                    if (rowForLocation > -1
                            && e.getX() - StagePropertyPanel.this.activationTree.getRowBounds(rowForLocation).x < 24) {
                        ((AbstractActivationNode) StagePropertyPanel.this.activationTree.getPathForRow(rowForLocation).getLastPathComponent()).iterateState();
                        MainFrame.getMainFrame().updateAll();
                    }
                }
            }
        });
        // The tree shares the scroll content with mainPanel, so the whole form and the tree scroll
        // as one.
        stagePropertyPanel.add(this.activationTree, BorderLayout.CENTER);


        // EVENT LISTENING
        this.phreaticLineButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens GroundwaterPropertyPanel for this stage. This button has no checkbox gate,
                // so it is always enabled.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new GroundwaterPropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.waterTableBaseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens GroundwaterBottomPropertyPanel. It is reachable only while the groundwater
                // bottom checkbox is ticked.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new GroundwaterBottomPropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.externalGroundwaterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens ExternalGroundwaterPropertyPanel. It is reachable only while manual
                // external groundwater is ticked.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new ExternalGroundwaterPropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.diagramButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens InterstitialPressureProfilePropertyPanel for this stage.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new InterstitialPressureProfilePropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.ruForLayersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens RuValuePropertyPanel. Enabled only while ru per layer is ticked.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new RuValuePropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.qMultiplicatorsForLoadsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens QMultiplicatorPropertyPanel. Enabled only while q multiplicators are
                // ticked.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new QMultiplicatorPropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });

        this.nodesTrianglesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the node and triangle editor. The same panel class is used whether the
                // button reads "definir" or "voir".
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new MeshNodeAndMeshTrianglePropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });
        this.flowSpeedVectorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens FlowSpeedVectorPropertyPanel on this stage.
                MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(
                        new FlowSpeedVectorPropertyPanel(StagePropertyPanel.this.getStage())));
            }
        });

        this.importMeshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A project without a file gets an information message instead of the import
                // dialog.
                if (ProjectUtils.getProject().getFile() == null) {
                    JOptionPane.showMessageDialog(MainFrame.getMainFrame(),
                            Resource.getLabel("veuillez_enregistrer_projet_avant"),
                            Resource.getLabel("information"),
                            JOptionPane.INFORMATION_MESSAGE);
                } else {
                    new PlaxisDialog(StagePropertyPanel.this.stage);
                }
            }
        });
        
        // Tab (without Shift) on the activation tree moves the focus back to the name field;
        // the dispatcher removes itself once another project is loaded.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The dispatcher is registered globally. Once the current project differs from the
                // inherited project field, it unregisters itself on the next key event and lets
                // that event pass.
                if (StagePropertyPanel.this.project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                } if (e.isShiftDown()) {
                    return false;
                } else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB
                        && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() 
                        == StagePropertyPanel.this.activationTree) {
                    // Returning true consumes the Tab press, so the default forward traversal does
                    // not also move focus.
                    StagePropertyPanel.this.nameTextField.requestFocusInWindow();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Used for GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE and for any type without a dedicated
     * case. Only the external groundwater row, optional reinforcement row, ru, q and help rows are
     * shown; the mesh and diagram panels are left out.
     */
    private void setNothingLayout() {
        this.mainPanel.removeAll();
        this.groundwaterSubpanel.removeAll();
        this.meshSubpanel.removeAll();

        // A single row holding the external groundwater pair.
        this.groundwaterSubpanel.setLayout(new MeshLayout(8, 1));
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel1, new MeshZone(0, 0, 3, 1));
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel2, new MeshZone(3, 0, 5, 1));

        // reinforcement panel shown when an enabled nail uses the shear wizard
        boolean nailWizardVisible = this.stage.getProject().
                getCompiledReinforcements(CompiledNail.class).stream()
                .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
                .anyMatch(nail -> this.stage.isReinforcementEnabled(
                        nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));

        // The second MeshZone value is the row and the fourth the rows spanned. Without the wizard
        // there are 8 rows: groundwater 2–3, ru 4, q 5, help 6–7. With it there are 10:
        // reinforcement 4–5, then ru 6, q 7, help 8–9.
        this.mainPanel.setLayout(new MeshLayout(8, nailWizardVisible ? 10 : 8));
        this.mainPanel.add(this.nameLabelPanel, new MeshZone(0, 0, 3, 1));
        this.mainPanel.add(this.nameFieldPanel, new MeshZone(3, 0, 5, 1));
        this.mainPanel.add(this.hydraulicConditionTypeLabelPanel, new MeshZone(0, 1, 3, 1));
        this.mainPanel.add(this.hydraulicConditionTypeComboBoxPanel, new MeshZone(3, 1, 5, 1));
        this.mainPanel.add(this.groundwaterPanel, new MeshZone(0, 2, 8, 2));

        if (nailWizardVisible) {
            this.mainPanel.add(this.reinforcementPanel, new MeshZone(0, 4, 8, 2));
        }

        this.mainPanel.add(this.ruLayersPanel1, new MeshZone(0, nailWizardVisible ? 6 : 4, 3, 1));
        this.mainPanel.add(this.ruLayersPanel2, new MeshZone(3, nailWizardVisible ? 6 : 4, 5, 1));
        this.mainPanel.add(this.qPanel1, new MeshZone(0, nailWizardVisible ? 7 : 5, 3, 1));
        this.mainPanel.add(this.qPanel2, new MeshZone(3, nailWizardVisible ? 7 : 5, 5, 1));

        this.mainPanel.add(this.helpButtonPanel, new MeshZone(0, nailWizardVisible ? 8 : 6, 8, 2));

        // removeAll and add do not lay the panel out again by themselves; revalidate queues the
        // new arrangement.
        this.mainPanel.revalidate();
    }

    /**
     * Used for GROUNDWATER. It shows the phreatic line, groundwater bottom and external
     * groundwater rows, plus the diagram, optional reinforcement, ru, q and help rows.
     */
    private void setGroundwaterLayout() {
        this.mainPanel.removeAll();
        this.groundwaterSubpanel.removeAll();
        this.meshSubpanel.removeAll();
        this.diagramSubpanel.removeAll();

        // groundwaterSubPanel
        this.groundwaterSubpanel.setLayout(new MeshLayout(8, 3));
        // Three rows in order: phreatic line, groundwater bottom, external groundwater.
        this.groundwaterSubpanel.add(this.phreaticLinePanel1, new MeshZone(0, 0, 3, 1));
        this.groundwaterSubpanel.add(this.phreaticLinePanel2, new MeshZone(3, 0, 5, 1));
        this.groundwaterSubpanel.add(this.waterTableBasePanel1, new MeshZone(0, 1, 3, 1));
        this.groundwaterSubpanel.add(this.waterTableBasePanel2, new MeshZone(3, 1, 5, 1));
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel1, new MeshZone(0, 2, 3, 1));
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel2, new MeshZone(3, 2, 5, 1));

        // diagramSubpanel
        this.diagramSubpanel.setLayout(new MeshLayout(8, 1));
        this.diagramSubpanel.add(this.diagramPanel1, new MeshZone(0, 0, 3, 1));
        this.diagramSubpanel.add(this.diagramPanel2, new MeshZone(3, 0, 5, 1));

        // A nail counts when its rule computes shear with the wizard and the stage enables it,
        // keyed by its group's signature when it has a group and by its own signature otherwise.
        boolean nailWizardVisible = this.stage.getProject().
                getCompiledReinforcements(CompiledNail.class).stream()
                .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
                .anyMatch(nail -> this.stage.isReinforcementEnabled(
                        nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));

        // mainPanel
        this.mainPanel.setLayout(new MeshLayout(8, nailWizardVisible ? 14 : 12));
        // 12 rows without the wizard: groundwater 2–5, diagram 6–7, ru 8, q 9, help 10–11. With it
        // there are 14, and reinforcement takes 8–9, pushing ru, q and help down by 2.
        this.mainPanel.add(this.nameLabelPanel, new MeshZone(0, 0, 3, 1));
        this.mainPanel.add(this.nameFieldPanel, new MeshZone(3, 0, 5, 1));
        this.mainPanel.add(this.hydraulicConditionTypeLabelPanel, new MeshZone(0, 1, 3, 1));
        this.mainPanel.add(this.hydraulicConditionTypeComboBoxPanel, new MeshZone(3, 1, 5, 1));
        this.mainPanel.add(this.groundwaterPanel, new MeshZone(0, 2, 8, 4));
        this.mainPanel.add(this.diagramPanel, new MeshZone(0, 6, 8, 2));

        if (nailWizardVisible) {
            this.mainPanel.add(this.reinforcementPanel, new MeshZone(0, 8, 8, 2));
        }

        this.mainPanel.add(this.ruLayersPanel1, new MeshZone(0, nailWizardVisible ? 10 : 8, 3, 1));
        this.mainPanel.add(this.ruLayersPanel2, new MeshZone(3, nailWizardVisible ? 10 : 8, 5, 1));
        this.mainPanel.add(this.qPanel1, new MeshZone(0, nailWizardVisible ? 11 : 9, 3, 1));
        this.mainPanel.add(this.qPanel2, new MeshZone(3, nailWizardVisible ? 11 : 9, 5, 1));

        this.mainPanel.add(this.helpButtonPanel, new MeshZone(0, nailWizardVisible ? 12 : 10, 8, 2));

        this.mainPanel.revalidate();
    }

    /**
     * Used for INTERSTITIAL_PRESSURES_MESH. It shows external groundwater, the four-row mesh tools
     * (import, nodes/triangles, display, subdivision), the diagram, optional reinforcement, q and
     * help; no ru row is placed.
     */
    private void setInterstitialMeshLayout() {
        this.mainPanel.removeAll();
        this.groundwaterSubpanel.removeAll();
        this.meshSubpanel.removeAll();
        this.diagramSubpanel.removeAll();

        // groundwaterSubPanel
        this.groundwaterSubpanel.setLayout(new MeshLayout(8, 1));
        // A single row: in this layout the groundwater panel holds only the external groundwater
        // pair.
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel1, new MeshZone(0, 0, 3, 1));
        this.groundwaterSubpanel.add(this.externalGroundwaterPanel2, new MeshZone(3, 0, 5, 1));

        // meshSubpanel
        this.meshSubpanel.setLayout(new MeshLayout(8, 4));
        // Four rows: import, nodes and triangles, display properties, subdivision.
        this.meshSubpanel.add(this.importMeshLabelPanel, new MeshZone(0, 0, 3, 1)); // import
        this.meshSubpanel.add(this.importMeshBtPanel, new MeshZone(3, 0, 5, 1));
        this.meshSubpanel.add(this.nodesTrianglesLabelPanel, new MeshZone(0, 1, 3, 1));
        this.meshSubpanel.add(this.nodesTrianglesButtonPanel, new MeshZone(3, 1, 5, 1));
        this.meshSubpanel.add(this.meshDisplayPropertyLabelPanel, new MeshZone(0, 2, 3, 1));
        this.meshSubpanel.add(this.meshDisplayPropertyButtonPanel, new MeshZone(3, 2, 5, 1));
        // The subdivision label spans columns 0–4 and the field takes column 5 alone, leaving
        // columns 6–7 empty.
        this.meshSubpanel.add(this.subdivisionPanel, new MeshZone(0, 3, 5, 1));
        this.meshSubpanel.add(this.subdivisionSpinnerPanel, new MeshZone(5, 3, 1, 1));

        // diagramSubpanel
        this.diagramSubpanel.setLayout(new MeshLayout(8, 1));
        this.diagramSubpanel.add(this.diagramPanel1, new MeshZone(0, 0, 3, 1));
        this.diagramSubpanel.add(this.diagramPanel2, new MeshZone(3, 0, 5, 1));

        boolean nailWizardVisible = this.stage.getProject().
                getCompiledReinforcements(CompiledNail.class).stream()
                .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
                .anyMatch(nail -> this.stage.isReinforcementEnabled(
                        nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));

        // mainPanel
        this.mainPanel.setLayout(new MeshLayout(8, nailWizardVisible ? 16 : 14));
        // 14 rows without the wizard: groundwater 2–3, mesh 4–8, diagram 9–10, q 11, help 12–13.
        // With it there are 16: reinforcement 11–12, q 13, help 14–15.
        this.mainPanel.add(this.nameLabelPanel, new MeshZone(0, 0, 3, 1));
        this.mainPanel.add(this.nameFieldPanel, new MeshZone(3, 0, 5, 1));
        this.mainPanel.add(this.hydraulicConditionTypeLabelPanel, new MeshZone(0, 1, 3, 1));
        this.mainPanel.add(this.hydraulicConditionTypeComboBoxPanel, new MeshZone(3, 1, 5, 1));
        this.mainPanel.add(this.groundwaterPanel, new MeshZone(0, 2, 8, 2));
        this.mainPanel.add(this.meshPanel, new MeshZone(0, 4, 8, 5));
        this.mainPanel.add(this.diagramPanel, new MeshZone(0, 9, 8, 2));

        if (nailWizardVisible) {
            this.mainPanel.add(this.reinforcementPanel, new MeshZone(0, 11, 8, 2));
        }

        // q shares row 11 with the reinforcement panel's first row only in the sense of the count:
        // when the wizard is shown, q moves to 13 so the rows do not overlap.
        this.mainPanel.add(this.qPanel1, new MeshZone(0, nailWizardVisible ? 13 : 11, 3, 1));
        this.mainPanel.add(this.qPanel2, new MeshZone(3, nailWizardVisible ? 13 : 11, 5, 1));

        this.mainPanel.add(this.helpButtonPanel, new MeshZone(0, nailWizardVisible ? 14 : 12, 8, 2));

        // Update: Meshpanel title
        this.meshPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("maillage")));

        this.mainPanel.revalidate();
    }

    /**
     * Used for CALCULATED_INTERSTITIAL_PRESSURE_MESH. It shows the phreatic line and groundwater
     * bottom, the seven-row flow assistant, the diagram, optional reinforcement, q and help;
     * neither external groundwater nor ru rows are placed.
     */
    private void setCalculatedInterstitialMeshLayout() {
        this.mainPanel.removeAll();
        this.groundwaterSubpanel.removeAll();
        this.meshSubpanel.removeAll();
        this.diagramSubpanel.removeAll();

        // groundwaterSubPanel
        this.groundwaterSubpanel.setLayout(new MeshLayout(8, 2));
        // Two rows: phreatic line and groundwater bottom.
        this.groundwaterSubpanel.add(this.phreaticLinePanel1, new MeshZone(0, 0, 3, 1));
        this.groundwaterSubpanel.add(this.phreaticLinePanel2, new MeshZone(3, 0, 5, 1));
        this.groundwaterSubpanel.add(this.waterTableBasePanel1, new MeshZone(0, 1, 3, 1));
        this.groundwaterSubpanel.add(this.waterTableBasePanel2, new MeshZone(3, 1, 5, 1));

        // meshSubpanel
        this.meshSubpanel.setLayout(new MeshLayout(8, 7));
        // Seven rows: fineness, flow calculation, nodes/triangles, speed vectors, simulation,
        // display properties, subdivision.
        this.meshSubpanel.add(this.meshFinenessLabelPanel, new MeshZone(0, 0, 3, 1)); // CalculatedMesh
        this.meshSubpanel.add(this.meshFinenessComboBoxPanel, new MeshZone(3, 0, 5, 1));
        this.meshSubpanel.add(this.flowLabelPanel, new MeshZone(0, 1, 3, 1));
        this.meshSubpanel.add(this.flowButtonPanel, new MeshZone(3, 1, 5, 1));
        this.meshSubpanel.add(this.nodesTrianglesLabelPanel, new MeshZone(0, 2, 3, 1));
        this.meshSubpanel.add(this.nodesTrianglesButtonPanel, new MeshZone(3, 2, 5, 1));
        this.meshSubpanel.add(this.flowSpeedVectorLabelPanel, new MeshZone(0, 3, 3, 1));
        this.meshSubpanel.add(this.flowSpeedVectorButtonPanel, new MeshZone(3, 3, 5, 1));
        this.meshSubpanel.add(this.simulationLabelPanel, new MeshZone(0, 4, 3, 1));
        this.meshSubpanel.add(this.simulationButtonPanel, new MeshZone(3, 4, 5, 1));
        this.meshSubpanel.add(this.meshDisplayPropertyLabelPanel, new MeshZone(0, 5, 3, 1));
        this.meshSubpanel.add(this.meshDisplayPropertyButtonPanel, new MeshZone(3, 5, 5, 1));
        this.meshSubpanel.add(this.subdivisionPanel, new MeshZone(0, 6, 5, 1));
        this.meshSubpanel.add(this.subdivisionSpinnerPanel, new MeshZone(5, 6, 1, 1));

        // diagramSubpanel
        this.diagramSubpanel.setLayout(new MeshLayout(8, 1));
        this.diagramSubpanel.add(this.diagramPanel1, new MeshZone(0, 0, 3, 1));
        this.diagramSubpanel.add(this.diagramPanel2, new MeshZone(3, 0, 5, 1));

        // Same rule as the other layouts: an enabled nail whose shear comes from the wizard adds
        // the reinforcement panel.
        boolean nailWizardVisible = this.stage.getProject().
                getCompiledReinforcements(CompiledNail.class).stream()
                .filter(nail -> nail.getCalculationRule().isShearCalculatedWithWizard())
                .anyMatch(nail -> this.stage.isReinforcementEnabled(
                        nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));

        // mainPanel
        this.mainPanel.setLayout(new MeshLayout(8, nailWizardVisible ? 20 : 18));
        // 18 rows without the wizard: groundwater 2–4, mesh 5–12, diagram 13–14, q 15, help 16–17.
        // With it there are 20: reinforcement 15–16, q 17, help 18–19.
        this.mainPanel.add(this.nameLabelPanel, new MeshZone(0, 0, 3, 1));
        this.mainPanel.add(this.nameFieldPanel, new MeshZone(3, 0, 5, 1));
        this.mainPanel.add(this.hydraulicConditionTypeLabelPanel, new MeshZone(0, 1, 3, 1));
        this.mainPanel.add(this.hydraulicConditionTypeComboBoxPanel, new MeshZone(3, 1, 5, 1));
        this.mainPanel.add(this.groundwaterPanel, new MeshZone(0, 2, 8, 3));
        // The mesh panel spans eight rows, one more than its seven content rows, which leaves room
        // for its titled border.
        this.mainPanel.add(this.meshPanel, new MeshZone(0, 5, 8, 8));
        this.mainPanel.add(this.diagramPanel, new MeshZone(0, 13, 8, 2));

        if (nailWizardVisible) {
            this.mainPanel.add(this.reinforcementPanel, new MeshZone(0, 15, 8, 2));
        }

        this.mainPanel.add(this.qPanel1, new MeshZone(0, nailWizardVisible ? 17 : 15, 3, 1));
        this.mainPanel.add(this.qPanel2, new MeshZone(3, nailWizardVisible ? 17 : 15, 5, 1));

        this.mainPanel.add(this.helpButtonPanel, new MeshZone(0, nailWizardVisible ? 18 : 16, 8, 2));

        // Update: Meshpanel title
        this.meshPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("assistant_calcul_ecoulement")));
        this.mainPanel.revalidate();
        // Also revalidates the scroll pane so its scrollable extent follows this layout, which is
        // the tallest of the four.
        this.scrollPane.revalidate();
    }

    /**
     * Maps each hydraulic condition type to a layout method and enables the help buttons whose
     * images fit that type.
     */
    private void configureLayout(final HydraulicConditionType selectedHydrauType) {

        // GROUNDWATER enables groundwater help, INTERSTITIAL_PRESSURES_MESH enables mesh help, and
        // the calculated mesh enables both. Data along the failure surface enables pressure help
        // only; any other type disables all three.
        switch (selectedHydrauType) {
            case GROUNDWATER:
                this.setGroundwaterLayout();
                this.helpButton_groundwater.setEnabled(true);
                this.helpButton_mesh.setEnabled(false);
                this.helpButton_pressure.setEnabled(false);
                break;

            case INTERSTITIAL_PRESSURES_MESH:
                this.setInterstitialMeshLayout();
                this.helpButton_groundwater.setEnabled(false);
                this.helpButton_mesh.setEnabled(true);
                this.helpButton_pressure.setEnabled(false);
                break;

            case CALCULATED_INTERSTITIAL_PRESSURE_MESH:
                this.setCalculatedInterstitialMeshLayout();
                this.helpButton_groundwater.setEnabled(true);
                this.helpButton_mesh.setEnabled(true);
                this.helpButton_pressure.setEnabled(false);
                break;

            // Shares the minimal layout with the default case and differs only in enabling the
            // pressure help.
            case GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE:
                this.setNothingLayout();
                this.helpButton_groundwater.setEnabled(false);
                this.helpButton_mesh.setEnabled(false);
                this.helpButton_pressure.setEnabled(true);
                break;

            default:
                this.setNothingLayout();
                this.helpButton_groundwater.setEnabled(false);
                this.helpButton_mesh.setEnabled(false);
                this.helpButton_pressure.setEnabled(false);
        }

        // Repaints the panel after revalidation so the rebuilt rows are drawn.
        this.repaint();
    }

    /**
     * Brings every widget back in line with the stage. This covers undo, redo and edits made in
     * other panels.
     */
    @Override
    public void update() {
        // Rebuilding removes nameFieldPanel from mainPanel, which makes a focused name field lose
        // focus. The flag is captured first so focus can be restored at the end.
        boolean focusOnName = nameTextField.isFocusOwner();

        // Each widget re-reads its value from its source. The checkbox and combo setters are not
        // what runs here.
        this.nameTextField.updateTextFromSource();

        this.hydraulicCondTypeComboBox.updateValueFromSource();

        this.ruForLayersCheckBox.updateValueFromSource();

        this.qMultiplicatorsForLoadsCheckBox.updateValueFromSource();
        this.waterTableBaseCheckBox.updateValueFromSource();
        this.subdivisionField.updateValueFromSource();
        this.externalGroundwaterCheckBox.updateValueFromSource();

        // destroy and rebuild layout
        this.configureLayout(this.stage.getHydraulicConditionType());

        // update the borders of the setting buttons
        this.updateBordersAndTooltips();

        // A new model picks up activation changes; rows are expanded again using the growing-count
        // loop. The tree, its content panel and the viewport are three parents deep, so the third
        // parent is scrollPane, which is revalidated.
        this.activationTree.setModel(new ActivationModel(this.stage));
        for (int i = 0; i < this.activationTree.getRowCount(); i++) {
            this.activationTree.expandRow(i);
        }
        ((JScrollPane) this.activationTree.getParent().getParent().getParent()).revalidate();

        // Re-evaluates the stage controls so flowButton follows the current groundwater line
        // errors. The X-outside-range errors shown on the borders are not part of this check.
        Sequence<Control<?>> failedControls = this.getStage().getControls(new DefaultControlSet()).getFailedControls();

        this.flowButton.setEnabled(failedControls.stream().noneMatch(control -> (
                        control instanceof StageExternalGroundwaterPointNotIncreasingError ||
                        control instanceof StageFirstGroundwaterBottomPointNotOnXMinError ||
                        control instanceof StageFirstGroundwaterPointNotOnXMinError ||
                        control instanceof StageGroundwaterBottomPointNotIncreasingError ||
                        control instanceof StageGroundwaterPointNotIncreasingError ||
                        control instanceof StageLastGroundwaterBottomPointNotOnXMaxError ||
                        control instanceof StageLastGroundwaterPointNotOnXMaxError ||
                        control instanceof StageNonHorizontalExternalGroundwaterError ||
                        control instanceof StageNotEnoughExternalGroundwaterPointError ||
                        control instanceof StageNotEnoughGroundwaterBottomPointError ||
                        control instanceof StageNotEnoughGroundwaterPointError
                )));

        // Example: a triangle whose node 2 has FlowY equal to 0.0 is filtered out even if its
        // other five components are non-zero. An empty triangle list leaves the button disabled.
        this.simulationButton.setEnabled(stage.getMeshTriangles().stream()
                .filter(triangle -> triangle.getNode1FlowX() != 0.0)
                .filter(triangle -> triangle.getNode1FlowY() != 0.0)
                .filter(triangle -> triangle.getNode2FlowX() != 0.0)
                .filter(triangle -> triangle.getNode2FlowY() != 0.0)
                .filter(triangle -> triangle.getNode3FlowX() != 0.0)
                .filter(triangle -> triangle.getNode3FlowY() != 0.0).findAny().isPresent());
        // Keeps the button text in step with a type change made since construction.
        this.nodesTrianglesButton.setText(Resource.getLabel(stage.getHydraulicConditionType()
                == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
                ? "definir" : "voir"));

        // repaint to show the new layout
        this.repaint();
        // Restores focus that the layout rebuild took away from the name field, so typing
        // continues uninterrupted.
        if (focusOnName) {
            this.nameTextField.requestFocusInWindow();
        }
    }

    /**
     * Each of these four helpers only toggles one setting button; the checkbox setters and the
     * constructor call them.
     */
    private void setRuLayerInputDisplay(boolean ruValueByLayer) {
        this.ruForLayersButton.setEnabled(ruValueByLayer);
    }

    private void setQEnabledInputDisplay(boolean qEnabled) {
        this.qMultiplicatorsForLoadsButton.setEnabled(qEnabled);
    }

    private void setGroundwaterBottomInputDisplay(boolean groundwaterBottomDefined) {
        this.waterTableBaseButton.setEnabled(groundwaterBottomDefined);
    }

    private void setExternalGroundwaterInputDisplay(boolean externalGroundwaterManuallyDefined) {
        this.externalGroundwaterButton.setEnabled(externalGroundwaterManuallyDefined);
    }

    /**
     * Updates the borders and tooltips of the setting buttons from the stage controls.
     */
    private void updateBordersAndTooltips() {
        // Evaluates the controls once and shares the result across all five border updates.
        ControlSet controlSet = this.getStage().getControls(new DefaultControlSet());

        // groundwaterSubPanel
        PropertyPanelUtils.updateBorder(phreaticLineButton, controlSet,
                StageNotEnoughGroundwaterPointError.class,
                StageFirstGroundwaterPointNotOnXMinError.class,
                StageLastGroundwaterPointNotOnXMaxError.class,
                GroundwaterPointXOutsideXMinError.class,
                GroundwaterPointXOutsideXMaxError.class,
                StageGroundwaterPointNotIncreasingError.class);

        // The groundwater bottom button reacts to the six bottom-line errors: point count, first
        // and last points, X outside the range on either side, and non-increasing points.
        PropertyPanelUtils.updateBorder(waterTableBaseButton, controlSet,
                StageNotEnoughGroundwaterBottomPointError.class,
                StageFirstGroundwaterBottomPointNotOnXMinError.class,
                StageLastGroundwaterBottomPointNotOnXMaxError.class,
                GroundwaterBottomPointXOutsideXMinError.class,
                GroundwaterBottomPointXOutsideXMaxError.class,
                StageGroundwaterBottomPointNotIncreasingError.class);

        // The external groundwater button reacts to four errors: point count, X outside the range
        // on either side, and non-increasing points.
        PropertyPanelUtils.updateBorder(externalGroundwaterButton, controlSet,
                StageNotEnoughExternalGroundwaterPointError.class,
                ExternalGroundwaterPointXOutsideXMinError.class,
                ExternalGroundwaterPointXOutsideXMaxError.class,
                StageExternalGroundwaterPointNotIncreasingError.class);

        // The reinforcement button is flagged when shear values are not calculated or no safety
        // factor set is selected for the stage.
        PropertyPanelUtils.updateBorder(reinforcementButton, controlSet,
                NailShearProfileNonCalculatedShearValuesError.class,
                StageSafetyFactorSetNotSelectedError.class);

        // The flow button is flagged while the stage's pore pressure mesh has not been calculated.
        PropertyPanelUtils.updateBorder(flowButton, controlSet, StageNonCalculatedInterstitialPressureMeshError.class);
    }

    @Override
    public boolean isCorrect() {
        // The panel stays valid only while its stage is still among the current project's stages,
        // checked with contains2.
        return ProjectUtils.getProject().getStages().contains2(this.stage);
    }

}
