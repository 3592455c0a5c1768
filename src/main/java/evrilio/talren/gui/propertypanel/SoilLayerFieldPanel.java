/*
 * Builds a scrollable Swing form that edits one soil layer. Each input widget reads and writes the
 * layer through its own small source object, so the layer itself holds the values. The constructor
 * either shows a placeholder message when there is no layer, or builds every row, sets up focus
 * order, wizard and help buttons, applies the editable flag, and then runs the display methods and
 * updateBordersAndTooltips. The display methods add or remove rows according to anisotropy,
 * intrinsic curve type, specific weights, permeability and the nails crossing the layer. update()
 * reloads every widget from the layer and repeats those display and control steps.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.Language;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.control.AnisotropyValueInvalidAngleError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.NailsPassingThroughResult;
import evrilio.talren.business.control.SoilLayerEmptyNameError;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleAndCohesionError;
import evrilio.talren.business.control.SoilLayerNullFrictionAngleWarning;
import evrilio.talren.business.control.SoilLayerNullGammaCError;
import evrilio.talren.business.control.SoilLayerNullGammaGammaError;
import evrilio.talren.business.control.SoilLayerNullGammaTanPhiError;
import evrilio.talren.business.control.SoilLayerNullHorizontalModulusWarning;
import evrilio.talren.business.control.SoilLayerNullLimitPressureWarning;
import evrilio.talren.business.control.SoilLayerNullQsWarning;
import evrilio.talren.business.control.SoilLayerNullVolumicWeightWarning;
import evrilio.talren.business.control.SoilLayerPositiveFirstSigmaError;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.SoilLayerColorModificationEdit;
import evrilio.talren.gui.undo.SoilLayerPatternModificationEdit;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.NextComponentSelector;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.ColorWizard;
import evrilio.talren.gui.wizard.HorizontalModulusWizard;
import evrilio.talren.gui.wizard.PatternWizard;

/**
 * Panneau d'édition des propriétés d'une couche de sol.
 */
public class SoilLayerFieldPanel extends JPanel {
    /**
     * Owning tab panel; the name source asks it whether a database layer already has the typed
     * name and toggles its export button accordingly.
     */
    private final SoilLayerTabPanel tabPanel;
    /** Le panel contenant les différents champs de la donnée métier uniquement. */
    private final JPanel dataFields;

    /**
     * Layer being edited; null puts the panel in placeholder mode, where every widget field below
     * is null and update() returns at once.
     */
    private final SoilLayer soilLayer;
    /**
     * Bottom strip holding the permeability rows and the help buttons; it is shown only when the
     * background colour is the project colour.
     */
    private final JPanel southPanel;
    /**
     * When false, the input widgets are disabled and the variability-aware field type is not used
     * for any numeric field.
     */
    private final boolean editable;

    /**
     * Name input; its source writes the name into the layer and then refreshes the tab panel's
     * export button.
     */
    private final UndoableTextField nameTextField;
    private final UndoableCheckBox anisotropyCheckBox;
    private final UndoableCheckBox specificWeightsCheckBox;
    private final UndoableCheckBox favorableActionCheckBox;
    /**
     * Checkbox whose change stores the flag and asks the main frame to update everything; it is
     * the only way, besides nails crossing the layer, to make the nail rows appear.
     */
    private final UndoableCheckBox nailParametersForcedCheckBox;

    /**
     * Toggles the flow option; displayPermeabilities shows or hides the two permeability rows to
     * match it.
     */
    private final UndoableCheckBox permeabilityDefinedCheckBox;

    /**
     * Combo box over every CohesionType constant; its tooltip repeats the selected constant's
     * toString.
     */
    private final UndoableEnumComboBox<CohesionType> cohesionTypeComboBox;

    /**
     * Combo box over IntrinsicCurveType; a change goes through displayCurveTypeInput, which
     * decides whether the friction angle row exists.
     */
    private final UndoableEnumComboBox<IntrinsicCurveType> curveTypeComboBox;

    /**
     * Numeric fields bound to the layer; each one is a VariabilityDoubleField when the layer is a
     * StandardSoilLayer and the panel is editable, otherwise a plain DoubleField.
     */
    private final DoubleField volumicWeightField;
    private final DoubleField cohesionField;
    private final DoubleField cohesionVariationField;
    private final DoubleField frictionAngleField;
    private final DoubleField qsField;
    private final DoubleField limitPressureField;
    private final DoubleField horizontalModulusField;

    /**
     * Specific weight coefficients; these are always plain DoubleFields and are laid out only
     * while specific weights are switched on.
     */
    private final DoubleField gammaGammaField;
    private final DoubleField gammaCField;
    private final DoubleField gammaTanPhiField;

    /**
     * Wrapper panels around the fields; updateBordersAndTooltips and the negative-value fade set
     * borders on these wrappers, not on the fields.
     */
    private final JPanel qsFieldPanel;
    private final JPanel limitPressureFieldPanel;

    /**
     * Label panels of the nail rows; displayNailParameters removes and re-adds them together with
     * their field panels.
     */
    private final JPanel horizontalModulusPanel;
    private final JPanel limitPressurePanel;

    /**
     * Wrappers whose borders reflect the gamma tan phi and horizontal modulus checks.
     */
    private final JPanel gammaTanPhiFieldPanel;
    private final JPanel horizontalModulusFieldPanel;

    /**
     * "..." buttons opening the helper panels or wizards; the anisotropy and curve ones are
     * enabled or disabled by their display methods.
     */
    private final JButton qsWizardButton;
    private final JButton horizontalModulusWizardButton;
    private final JButton anisotropyWizardButton;
    /**
     * Small thumbnail button showing the layer's colour or pattern; its action depends on the
     * project's paint mode at click time.
     */
    private final JButton soilLayerColorButton;
    private final JButton curveTypeWizardButton;

    /** bouton d'aide sur la variation de cohésion. */
    private final JButton deltaCHelpButton;
    /**
     * Help buttons for the non-linear curve and anisotropy figures; displayCurveTypeInput and
     * displayAnisotropyInput switch them on and off.
     */
    private final JButton nonLinearHelpButton;
    private final JButton anisotropyHelpButton;

    /**
     * Label and field wrappers for the three specific weights, moved in and out of
     * specificWeightsLayoutPanel by displaySpecificWeightsInput.
     */
    private final JPanel gammaGammaPanel;
    private final JPanel gammaGammaFieldPanel;
    private final JPanel gammaCPanel;
    private final JPanel gammaCFieldPanel;
    private final JPanel gammaTanPhiPanel;
    private final JPanel frictionAngleFieldPanel;

    /**
     * Qs label wrapper, removed and re-added by displayNailParameters with the Qs field and wizard
     * button.
     */
    private final JPanel qsLabelPanel;

    private final JPanel cohesionPanel;
    private final JPanel cohesionFieldPanel;
    private final JPanel cohesionVariationPanel;
    private final JPanel cohesionVariationFieldPanel;
    private final JPanel frictionAnglePanel;
    private final JPanel qsWizardButtonPanel;
    private final JPanel horizontalModulusWizardButtonPanel;
    /**
     * Qs label built from SoilLayerPropertyPanel.getQsLabel() as a resource key.
     */
    private final GUIFactory.PJLabel qsLabel;
    private final JPanel volumicWeightFieldPanel;
    private final JPanel nameTextFieldPanel;

    /** Panel contenant le layout des paramètres. */
    private final JPanel dataPanel;
    /**
     * Mesh panel for the Qs, limit pressure and horizontal modulus rows; its content is rebuilt by
     * displayNailParameters.
     */
    private final JPanel nailPanel;

    /** Panel contenant un séparateur et la checkbox des ponderations specifiques. */
    private final JPanel specificWeightsCheckBoxPanel;

    /**
     * Permeability inputs in x and y, with scientific formatting; their rows are shown only while
     * permeability is defined on the layer.
     */
    private final DoubleField xPermeabilityField;
    private final DoubleField yPermeabilityField;

    /**
     * Permeability label and field wrappers; they stay in the layout and are hidden through
     * setVisible rather than removed.
     */
    private final JPanel xPermeabilityLabelPanel;
    private final JPanel xPermeabilityFieldPanel;
    private final JPanel yPermeabilityLabelPanel;
    private final JPanel yPermeabilityFieldPanel;

    /**
     * Builds the whole form. With a null layer it only adds a message and assigns null to every
     * final widget field. Otherwise it builds the rows in the order they appear on screen, chains
     * keyboard focus between fields, attaches the wizard and help actions, enables widgets from
     * the editable flag, and finally lets the display methods and control update set the
     * conditional rows and borders. Background must not be null, since equals is called on it.
     */
    public SoilLayerFieldPanel(
            final SoilLayerTabPanel tabPanel,
            final SoilLayer soilLayer,
            final boolean  editable,
            final Color    background
    ) {
        // A 1x1 grid lets the single scroll pane fill the whole panel.
        super(new GridLayout(1, 1));
        this.tabPanel = tabPanel;
        this.editable = editable;

        // dataFields goes to the north of mainPanel so the form keeps its natural height; the
        // placeholder message, when present, takes the centre.
        JPanel mainPanel = new JPanel(new BorderLayout());
        this.dataFields = new JPanel(new BorderLayout());
        mainPanel.add(this.dataFields, BorderLayout.NORTH);

        // The arguments 20 and 30 are passed to GUIFactory's wheel-scroll factory; the bars are
        // then narrowed to 15 pixels and the pane border removed.
        final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.add(scrollPane);

        this.soilLayer = soilLayer;

        // Four stacked rows (separator, permeability panel, separator, help buttons); the vertical
        // gap of -17 pulls each row 17 pixels up over the previous one.
        this.southPanel = new JPanel(new GridLayout(4, 1, 0, -17));
        // The project copy gets a thicker matte edge on top and a visible south strip; any other
        // background gets the thicker edge at the bottom and the strip hidden.
        if (background.equals(SoilLayerTabPanel.SOIL_LAYER_PROJECT_COLOR)) {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, background), BorderFactory.createRaisedBevelBorder())));
            // With no layer the project side asks the user to create one, with "%s" in the
            // argument array replaced by the resource for a soil layer.
            if (soilLayer == null) {
                final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", new String[]{"%s", Resource.getLabel("une_couche_de_sol")})));

                mainPanel.add(messagePanel, BorderLayout.CENTER);
            }
            this.southPanel.setVisible(true);
        } else {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, background), BorderFactory.createRaisedBevelBorder())));
            // With no layer on the other side, the message asks to import from the project into
            // the database instead.
            if (soilLayer == null) {
                final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", new String[]{"%s", Resource.getLabel("une_couche_de_sol")})));

                mainPanel.add(messagePanel, BorderLayout.CENTER);
            }
            this.southPanel.setVisible(false);
        }

        // Every final field has to be assigned on each path, so the placeholder path sets them all
        // to null; update() checks soilLayer first and the display methods are never reached on
        // this path.
        if (soilLayer == null) {
            this.nameTextField = null;

            this.anisotropyCheckBox = null;
            this.specificWeightsCheckBox = null;
            this.favorableActionCheckBox = null;
            this.nailParametersForcedCheckBox = null;
            this.permeabilityDefinedCheckBox = null;

            this.cohesionTypeComboBox = null;

            this.curveTypeComboBox = null;

            this.volumicWeightField = null;
            this.cohesionField = null;
            this.cohesionVariationField = null;
            this.frictionAngleField = null;
            this.qsField = null;
            this.limitPressureField = null;
            this.horizontalModulusField = null;

            this.gammaGammaField = null;
            this.gammaCField = null;
            this.gammaTanPhiField = null;

            this.qsFieldPanel = null;
            this.limitPressureFieldPanel = null;
            this.horizontalModulusPanel = null;
            this.limitPressurePanel = null;
            this.gammaTanPhiFieldPanel = null;
            this.horizontalModulusFieldPanel = null;

            this.qsWizardButton = null;
            this.horizontalModulusWizardButton = null;
            this.anisotropyWizardButton = null;
            this.soilLayerColorButton = null;
            this.curveTypeWizardButton = null;

            this.deltaCHelpButton = null;
            this.nonLinearHelpButton = null;
            this.anisotropyHelpButton = null;

            this.gammaGammaPanel = null;
            this.gammaGammaFieldPanel = null;
            this.gammaCPanel = null;
            this.gammaCFieldPanel = null;
            this.gammaTanPhiPanel = null;
            this.frictionAngleFieldPanel = null;

            this.qsLabelPanel = null;

            this.cohesionPanel = null;
            this.cohesionFieldPanel = null;
            this.cohesionVariationPanel = null;
            this.cohesionVariationFieldPanel = null;

            this.frictionAnglePanel = null;

            this.qsWizardButtonPanel = null;
            this.horizontalModulusWizardButtonPanel = null;
            this.qsLabel = null;

            this.volumicWeightFieldPanel = null;
            this.nameTextFieldPanel = null;

            this.meshLayoutPanel = null;
            this.specificWeightsLayoutPanel = null;
            this.specificWeightsInformationLabel = null;

            this.dataPanel = null;
            this.nailPanel = null;

            this.specificWeightsCheckBoxPanel = null;

            this.xPermeabilityField = null;
            this.yPermeabilityField = null;

            this.xPermeabilityLabelPanel = null;
            this.xPermeabilityFieldPanel = null;

            this.yPermeabilityLabelPanel = null;
            this.yPermeabilityFieldPanel = null;
        } else {
            // dataFields : dataPanel au nord (meshLayoutPanel, nailPanel, specificWeightsCheckBoxPanel),
            // specificWeightsLayoutPanel au centre, southPanel (perméabilités et aides) au sud.
            this.dataPanel = new JPanel(new BorderLayout());
            // meshLayoutPanel holds the general rows; by the second MeshZone argument they run 0
            // name, 1 volumic weight, 2 separator, 3 cohesion, 4 cohesion variation, 5 cohesion
            // type, 6 anisotropy, 7 separator, 8 friction angle, 9 curve type, 10 separator, 11
            // forced nail parameters.
            this.meshLayoutPanel = new JPanel(new MeshLayout(9, 12));
            this.dataPanel.add(this.meshLayoutPanel, BorderLayout.NORTH);
            // Specific weights sit in their own panel in the centre of dataFields so showing or
            // hiding them does not shift the mesh rows above.
            this.specificWeightsLayoutPanel = new JPanel(new MeshLayout(9, 4));

            // nailPanel uses rows 0 for Qs, 1 for limit pressure and 2 for horizontal modulus.
            this.nailPanel = new JPanel(new MeshLayout(9, 3));
            this.dataPanel.add(this.nailPanel, BorderLayout.CENTER);

            // Holds a separator on row 0 and the specific weights checkbox on row 1.
            this.specificWeightsCheckBoxPanel = new JPanel(new MeshLayout(9, 2));
            this.dataPanel.add(this.specificWeightsCheckBoxPanel, BorderLayout.SOUTH);

            // Final stack inside dataFields: dataPanel north, specific weights centre, southPanel
            // south (added further down).
            this.dataFields.add(this.dataPanel, BorderLayout.NORTH);
            this.dataFields.add(this.specificWeightsLayoutPanel, BorderLayout.CENTER);

            // Red centred note shown under the three coefficients only while specific weights are
            // active.
            this.specificWeightsInformationLabel = new JLabel(Resource.getLabel("coefficients_sont_preponderants"));
            this.specificWeightsInformationLabel.setForeground(Color.RED);
            this.specificWeightsInformationLabel.setHorizontalAlignment(JLabel.CENTER);

            // Permeability rows: checkbox on row 0, x on row 1, y on row 2.
            final JPanel permeabilityPanel = new JPanel(new MeshLayout(9, 3));
            final JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // All three help buttons share one icon and differ only by tooltip and the figure they
            // open.
            this.deltaCHelpButton = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_variation_de_cohesion"));
            this.nonLinearHelpButton = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_la_courbe_non_lineaire"));
            this.anisotropyHelpButton = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_l_anisotropie"));

            // Each help action picks its figure from the configured language: the French image
            // when the language is FRENCH, the "_en" image for any other language.
            this.deltaCHelpButton.addActionListener(
                    new HelpButtonAction(
                            MainFrame.getMainFrame(),
                            "aide_sur_la_variation_de_cohesion",
                            false,
                            Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "caractéristique du sol_dessin1.jpg" : "caractéristique du sol_dessin1_en.jpg")
                    )
            );
            this.nonLinearHelpButton.addActionListener(
                    new HelpButtonAction(
                            MainFrame.getMainFrame(),
                            "aide_sur_la_courbe_non_lineaire",
                            false,
                            Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "caractéristique du sol_graph1.jpg" : "caractéristique du sol_graph1_en.jpg")
                    )
            );
            this.anisotropyHelpButton.addActionListener(
                    new HelpButtonAction(
                            MainFrame.getMainFrame(),
                            "aide_sur_l_anisotropie",
                            false,
                            Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "caractéristique du sol_graph2.jpg" : "caractéristique du sol_graph2_en.jpg")
                    )
            );

            // Every focusable widget gets the shared PropertyPanel.VISIBILITY_FOCUS_LISTENER.
            this.deltaCHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.nonLinearHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.anisotropyHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            helpButtonPanel.add(this.deltaCHelpButton);
            helpButtonPanel.add(this.anisotropyHelpButton);
            helpButtonPanel.add(this.nonLinearHelpButton);

            // The order of these adds fixes the four grid rows of southPanel.
            southPanel.add(new JSeparator(JSeparator.HORIZONTAL));
            southPanel.add(permeabilityPanel);
            southPanel.add(new JSeparator(JSeparator.HORIZONTAL));
            southPanel.add(helpButtonPanel);

            // Added even when southPanel is hidden; the visibility set above decides whether it
            // shows.
            this.dataFields.add(southPanel, BorderLayout.SOUTH);

            final JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));

            // The source reads and writes the layer name directly; after each write the export
            // button is enabled only if no database layer already has that name, e.g. typing an
            // existing name greys it out and changing one letter re-enables it.
            this.nameTextField = new UndoableTextField(
                    new UndoableTextComponent.TextSource() {
                        public String getText() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getName();
                        }

                        public void setText(String text) {
                            SoilLayerFieldPanel.this.getSoilLayer().setName(text);

                            // Runs on every write, so the export button state follows the name
                            // being typed.
                            if (tabPanel.databaseSoilLayerAlreadyExisted(text)) {
                                tabPanel.getExport2DatabaseButton().setEnabled(false);
                            } else {
                                tabPanel.getExport2DatabaseButton().setEnabled(true);
                            }
                        }
                    },
                    Resource.getLabel("modification_nom_couche_sol")
            );
            // A wrapper is needed because updateBordersAndTooltips draws the empty-name border on
            // this panel.
            this.nameTextFieldPanel = new JPanel(new BorderLayout());
            this.nameTextFieldPanel.add(this.nameTextField, BorderLayout.CENTER);
            this.nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            // The tooltip follows the paint mode at construction: colours, patterns, or none for
            // any other mode; update() recomputes it later.
            if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
                this.soilLayerColorButton = GUIFactory.createButton(null, new ImageIcon(soilLayer.getThumbnailIcon()), Resource.getLabel("changer_couleur_couche_sol"));
            } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
                this.soilLayerColorButton = GUIFactory.createButton(null, new ImageIcon(soilLayer.getThumbnailIcon()), Resource.getLabel("changer_motif_couche_sol"));
            } else {
                this.soilLayerColorButton = GUIFactory.createButton(null, new ImageIcon(soilLayer.getThumbnailIcon()), null);
            }
            // Preferred, minimum and maximum are all 30x22 so the layout keeps the thumbnail
            // button at exactly that size.
            this.soilLayerColorButton.setPreferredSize(new Dimension(30, 22));
            this.soilLayerColorButton.setMinimumSize(new Dimension(30, 22));
            this.soilLayerColorButton.setMaximumSize(new Dimension(30, 22));
            this.soilLayerColorButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            final JPanel soilLayerColorButtonPanel = new JPanel(new BorderLayout());
            soilLayerColorButtonPanel.add(this.soilLayerColorButton, BorderLayout.WEST);

            // Name label spans three columns, the text field five, and the colour button the last
            // one of the nine.
            this.meshLayoutPanel.add(nameLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));
            this.meshLayoutPanel.add(this.nameTextFieldPanel,               new MeshLayout.MeshZone(3, 0, 5, 1));
            this.meshLayoutPanel.add(soilLayerColorButtonPanel,             new MeshLayout.MeshZone(8, 0, 1, 1));

            // Anisotropie -----------------------
            final JPanel anisotropyPanel = new JPanel(new BorderLayout());
            // Writing the flag also runs displayAnisotropyInput, which swaps the cohesion rows out
            // or back in.
            this.anisotropyCheckBox = new UndoableCheckBox(
                    new UndoableCheckBox.BooleanSource() {
                        public boolean getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().isAnisotropy();
                        }

                        public void setValue(boolean value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setAnisotropy(value);
                            SoilLayerFieldPanel.this.displayAnisotropyInput(value);
                        }
                    },
                    Resource.getLabel("anisotropie"),
                    Resource.getLabel("modification_anisotropie_checkbox")
            );
            this.anisotropyCheckBox.setToolTipText(Resource.getLabel("anisotropie_tip"));
            this.anisotropyCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            anisotropyPanel.add(this.anisotropyCheckBox, BorderLayout.WEST);

            // getHeight() is read while the panel is still being built, before any layout, when a
            // Swing component reports 0.
            this.anisotropyWizardButton = GUIFactory.createButton("...", null, Resource.getLabel("anisotropie_assistant_tip"), new Dimension(30, getHeight()));
            this.anisotropyWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            final JPanel anisotropyAssistantButtonPanel = new JPanel(new BorderLayout());
            anisotropyAssistantButtonPanel.add(this.anisotropyWizardButton, BorderLayout.WEST);
            this.meshLayoutPanel.add(anisotropyPanel,              new MeshLayout.MeshZone(0, 6, 3, 1));
            this.meshLayoutPanel.add(anisotropyAssistantButtonPanel,        new MeshLayout.MeshZone(3, 6, 1, 1));

            // Cohesion type -----------------------
            final JPanel cohesionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            cohesionLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("cohesion"), Resource.getLabel("cohesion_tip")));

            // Combo box over CohesionType; the source refreshes the tooltip before storing the new
            // value, and skips the tooltip when the value is null.
            this.cohesionTypeComboBox = new UndoableEnumComboBox<CohesionType>(
                    new UndoableEnumComponent.EnumSource<CohesionType>() {
                        public CohesionType getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getCohesionType();
                        }

                        public void setValue(CohesionType value) {
                            if (value != null) {
                                SoilLayerFieldPanel.this.cohesionTypeComboBox.setToolTipText(value.toString());
                            }
                            SoilLayerFieldPanel.this.getSoilLayer().setCohesionType(value);
                        }
                    },
                    CohesionType.class,
                    Resource.getLabel("modification_cohesion_type")
            );
            // Wraps the default renderer in ComboBoxToolTipRenderer around the existing renderer.
            this.cohesionTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<CohesionType>(this.cohesionTypeComboBox.getRenderer()));
            this.cohesionTypeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);


            // Wrapper border drawn in the panel's own background colour.
            final JPanel cohesionTypeComboBoxPanel = new JPanel(new BorderLayout());
            cohesionTypeComboBoxPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            cohesionTypeComboBoxPanel.add(this.cohesionTypeComboBox, BorderLayout.CENTER);

            // Sets the initial tooltip from the current selection, since the source's setValue
            // runs only on later changes.
            if (this.cohesionTypeComboBox.getSelectedItem2() != null) {
                this.cohesionTypeComboBox.setToolTipText(this.cohesionTypeComboBox.getSelectedItem2().toString());
            }

            this.meshLayoutPanel.add(cohesionLabelPanel,    new MeshLayout.MeshZone(0, 5, 3, 1));
            this.meshLayoutPanel.add(cohesionTypeComboBoxPanel,      new MeshLayout.MeshZone(3, 5, 4, 1));

            // Poids  volumique -----------------------
            final JPanel volumicWeightLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The unit in the label comes from the layer's project unit system, or from
            // UnitSystem.KN when the layer has no project.
            volumicWeightLabelPanel.add(
                    GUIFactory.createLabel2(
                            Resource.getLabel(
                                    "poids_volumique",
                                    new String[]{"%u", getSoilLayer().getProject() == null ? UnitSystem.KN.getVolumicWeightUnitString() : getSoilLayer().getProject().getUnitSystem().getVolumicWeightUnitString()}
                            ),
                            Resource.getLabel("poids_volumique_couche_tip")
                    )
            );
            // The negative bottom inset of -10 tightens the label's height.
            volumicWeightLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Source for volumic weight. A negative entry is clamped to 0.0 and a red drop shadow
            // fades out on the field wrapper; e.g. typing -3 stores 0.0 and starts the fade. Every
            // write ends with a control update.
            DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
                // One timer per source, so a second negative entry can stop the fade already
                // running on this field.
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getVolumicWeight();
                }

                public void setValue(double value) {
                    // Only negative values are clamped; 0.0 itself is stored as is and left to the
                    // null-value checks in updateBordersAndTooltips.
                    if (value < 0.0) {
                        value = 0.0;
                        // Stops any fade still running before a new one starts, so two timers
                        // never write the same border.
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        // Ticks every 200 ms; opacity starts at 1.0 and drops by 0.1 per tick, so
                        // the fade lasts about ten ticks, roughly two seconds.
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (volumicWeightFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    volumicWeightFieldPanel.setBorder(errorNotificationBorder);
                                }
                                // Once opacity is no longer positive the timer stops and
                                // updateBordersAndTooltips replaces the shadow with the border the
                                // controls call for.
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    // timer here is the source's field, which refers to this timer
                                    // unless a newer negative entry has already replaced it.
                                    timer.stop();
                                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                }
                            }
                        });
                        // The fixed error border shows at once, before the first tick 200 ms
                        // later.
                        volumicWeightFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    // Runs for every value, clamped or not; the control update afterwards sets the
                    // border the new value calls for.
                    getSoilLayer().setVolumicWeight(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };

            // Only an editable StandardSoilLayer gets the variability-aware field, linked to the
            // available parameter for volumic weight; otherwise a plain DoubleField with the
            // descriptor is used.
            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.volumicWeightField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT));
            } else {
                this.volumicWeightField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT);
            }
            this.volumicWeightField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.volumicWeightFieldPanel = new JPanel(new BorderLayout());
            this.volumicWeightFieldPanel.add(this.volumicWeightField, BorderLayout.CENTER);


            final JPanel favorableActionPanel = new JPanel(new BorderLayout());
            this.favorableActionCheckBox = new UndoableCheckBox(
                    new UndoableCheckBox.BooleanSource() {
                        public boolean getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().isFavorableAction();
                        }

                        public void setValue(boolean value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setFavorableAction(value);
                        }
                    },
                    Resource.getLabel("action_favorable"),
                    Resource.getLabel("modification_action_favorable_checkbox")
            );
            // Focus leaves volumic weight for the favorable action checkbox.
            this.volumicWeightField.setNextComponent(this.favorableActionCheckBox);
            this.favorableActionCheckBox.setToolTipText(Resource.getLabel("action_favorable_tip"));
            this.favorableActionCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            favorableActionPanel.add(this.favorableActionCheckBox, BorderLayout.WEST);

            // Row 1: label over three columns, field over two, favorable action checkbox over the
            // remaining four.
            this.meshLayoutPanel.add(volumicWeightLabelPanel, new MeshLayout.MeshZone(0, 1, 3, 1));
            this.meshLayoutPanel.add(this.volumicWeightFieldPanel,      new MeshLayout.MeshZone(3, 1, 2, 1));
            this.meshLayoutPanel.add(favorableActionPanel,                  new MeshLayout.MeshZone(5, 1, 4, 1));

            // Cohesion -----------------------
            this.cohesionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The pressure unit here comes from the current project through ProjectUtils, not from
            // the layer's project.
            this.cohesionPanel.add(GUIFactory.createLabel2(Resource.getLabel("cohesion_couche", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("cohesion_couche_tip")));

            // Cohesion source: negative input is clamped to 0.0 with the same red fade as volumic
            // weight.
            doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getCohesion();
                }

                public void setValue(double value) {
                    if (value < 0.0) {
                        value = 0.0;
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        // In this fade, updateBordersAndTooltips runs on every tick, and at the
                        // end the wrapper first gets a background-coloured line border.
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (cohesionFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    cohesionFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    timer.stop();
                                    cohesionFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }

                                // Runs on each tick of the fade, after the shadow border of that
                                // tick has been set.
                                SoilLayerFieldPanel.this.updateBordersAndTooltips();
                            }
                        });
                        cohesionFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    getSoilLayer().setCohesion(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };

            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.cohesionField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION));
            } else {
                this.cohesionField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_COHESION);
            }
            this.cohesionField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.cohesionFieldPanel = new JPanel(new BorderLayout());
            this.cohesionFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.cohesionFieldPanel.add(this.cohesionField, BorderLayout.CENTER);

            this.cohesionVariationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Label text comes from SoilLayerPropertyPanel.getCohesionVariationLabel() resolved as
            // a resource key; the second argument is the literal "cohesion_variation_tip".
            this.cohesionVariationPanel.add(GUIFactory.createLabel2(Resource.getLabel(SoilLayerPropertyPanel.getCohesionVariationLabel()), "cohesion_variation_tip"));
            this.cohesionVariationPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Cohesion variation is stored unchanged, negatives included; there is no clamp and no
            // control update on this source.
            doubleSource = new DoubleField.DoubleSource() {
                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getCohesionVariation();
                }

                public void setValue(double value) {
                    SoilLayerFieldPanel.this.getSoilLayer().setCohesionVariation(value);
                }
            };

            // Same type choice as the other numeric fields, linked to the cohesion variation
            // parameter.
            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.cohesionVariationField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION));
            } else {
                this.cohesionVariationField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION);
            }
            // Focus order: cohesion to cohesion variation, then on to the cohesion type combo box.
            this.cohesionField.setNextComponent(this.cohesionVariationField);
            this.cohesionVariationField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.cohesionVariationFieldPanel = new JPanel(new BorderLayout());
            this.cohesionVariationFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.cohesionVariationFieldPanel.add(this.cohesionVariationField, BorderLayout.CENTER);

            // Initial placement of the cohesion rows; displayAnisotropyInput removes them and
            // re-adds them at the same zones when anisotropy is off.
            this.meshLayoutPanel.add(this.cohesionPanel, new MeshLayout.MeshZone(0, 3, 3, 1));
            this.meshLayoutPanel.add(this.cohesionFieldPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
            this.meshLayoutPanel.add(this.cohesionVariationPanel, new MeshLayout.MeshZone(0, 4, 3, 1));
            this.meshLayoutPanel.add(this.cohesionVariationFieldPanel, new MeshLayout.MeshZone(3, 4, 2, 1));

            // ligne de séparation sous le poids volumique
            this.meshLayoutPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 2, 9, 1));
            // ligne de séparation sous l'anisotropie
            this.meshLayoutPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 9, 1));

            // Courbe intrinsèque
            final JPanel curveTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            curveTypeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("courbe_intrinseque"), Resource.getLabel("courbe_intrinseque_tip")));

            // Curve type combo box; storing a value refreshes its tooltip, writes it to the layer
            // and rebuilds the friction angle row through displayCurveTypeInput.
            this.curveTypeComboBox =  new UndoableEnumComboBox<IntrinsicCurveType>(
                    new UndoableEnumComponent.EnumSource<IntrinsicCurveType>() {
                        public IntrinsicCurveType getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getIntrinsicCurveType();
                        }

                        public void setValue(IntrinsicCurveType value) {
                            if (value != null) {
                                SoilLayerFieldPanel.this.curveTypeComboBox.setToolTipText(value.toString());
                            }
                            SoilLayerFieldPanel.this.getSoilLayer().setIntrinsicCurveType(value);
                            // displayCurveTypeInput switches on the value, so the row rebuild
                            // relies on a non-null curve type here.
                            SoilLayerFieldPanel.this.displayCurveTypeInput(value);
                        }
                    },
                    IntrinsicCurveType.class,
                    Resource.getLabel("modification_courbe_intrinseque")
            );

            // Focus leaves cohesion variation for the cohesion type combo box.
            this.cohesionVariationField.setNextComponent(this.cohesionTypeComboBox);

            this.curveTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<IntrinsicCurveType>(this.curveTypeComboBox.getRenderer()));
            this.curveTypeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            final JPanel curveTypeComboBox_panel = new JPanel(new BorderLayout());
            curveTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
            curveTypeComboBox_panel.add(this.curveTypeComboBox, BorderLayout.CENTER);

            // Initial tooltip from the current selection, as for the cohesion type box.
            if (this.curveTypeComboBox.getSelectedItem2() != null) {
                this.curveTypeComboBox.setToolTipText(this.curveTypeComboBox.getSelectedItem2().toString());
            }


            // Wizard button for the non-linear curve; displayCurveTypeInput enables it only for
            // NONLINEAR.
            this.curveTypeWizardButton = GUIFactory.createButton("...", null, Resource.getLabel("courbe_assistant_tip"), new Dimension(30, getHeight()));
            this.curveTypeWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            final JPanel curveTypeAssitantButtonButtonPanel = new JPanel(new BorderLayout());
            curveTypeAssitantButtonButtonPanel.add(this.curveTypeWizardButton, BorderLayout.WEST);

            // Row 9: label three columns, combo box four, "..." button one.
            this.meshLayoutPanel.add(curveTypeLabelPanel,                   new MeshLayout.MeshZone(0, 9, 3, 1));
            this.meshLayoutPanel.add(curveTypeComboBox_panel,                     new MeshLayout.MeshZone(3, 9, 4, 1));
            this.meshLayoutPanel.add(curveTypeAssitantButtonButtonPanel,    new MeshLayout.MeshZone(7, 9, 1, 1));

            // Angle de frottement
            this.frictionAnglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.frictionAnglePanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_frottement"), Resource.getLabel("angle_frottement_tip")));

            // Friction angle source: negative input is clamped to 0.0 with the red fade, then
            // stored and the controls rerun.
            doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getFrictionAngle();
                }

                public void setValue(double value) {
                    if (value < 0.0) {
                        value = 0.0;
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (frictionAngleFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    frictionAngleFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    timer.stop();

                                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                }
                            }
                        });
                        frictionAngleFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    getSoilLayer().setFrictionAngle(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };
            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.frictionAngleField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE));
            } else {
                this.frictionAngleField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE);
            }
            // Focus leaves friction angle for the curve type combo box.
            this.frictionAngleField.setNextComponent(this.curveTypeComboBox);
            this.frictionAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.frictionAngleFieldPanel = new JPanel(new BorderLayout());
            this.frictionAngleFieldPanel.add(this.frictionAngleField, BorderLayout.CENTER);


            // Initial friction angle row; displayCurveTypeInput keeps it only for LINEAR.
            this.meshLayoutPanel.add(this.frictionAnglePanel, new MeshLayout.MeshZone(0, 8, 3, 1));
            this.meshLayoutPanel.add(this.frictionAngleFieldPanel, new MeshLayout.MeshZone(3, 8, 2, 1));
            // Separator on row 10, above the forced nail parameters checkbox on row 11.
            this.meshLayoutPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 10, 9, 1));


            final JPanel nailParametersForcedPanel = new JPanel(new BorderLayout());
            // Stores whether nail parameters are forced, then calls the main frame's updateAll;
            // the nail rows are rebuilt in displayNailParameters, which update() calls.
            this.nailParametersForcedCheckBox = new UndoableCheckBox(
                    new UndoableCheckBox.BooleanSource() {
                        public boolean getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().isNailParametersForced();
                        }

                        public void setValue(boolean value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setNailParametersForced(value);
                            MainFrame.getMainFrame().updateAll();
                        }
                    },
                    Resource.getLabel("forcer_parametres_clous"),
                    Resource.getLabel("modification_valeur_forcer_parametres_clous_checkbox")
            );

            this.nailParametersForcedCheckBox.setToolTipText(Resource.getLabel("forcer_parametres_clous_tip"));
            this.nailParametersForcedCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            nailParametersForcedPanel.add(this.nailParametersForcedCheckBox, BorderLayout.WEST);

            // The checkbox spans the full nine columns of row 11.
            this.meshLayoutPanel.add(nailParametersForcedPanel, new MeshLayout.MeshZone(0, 11, 9, 1));

            // Qs_clous -----------------------
            this.qsLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Label text from SoilLayerPropertyPanel.getQsLabel() resolved as a resource key.
            this.qsLabel = GUIFactory.createLabel2(Resource.getLabel(SoilLayerPropertyPanel.getQsLabel()), Resource.getLabel("qs_clou_unite_tip"));
            this.qsLabelPanel.add(this.qsLabel);

            this.qsLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Qs source: clamps negatives to 0.0 with the red fade, stores the value and reruns
            // the controls.
            doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getQs();
                }

                public void setValue(double value) {
                    if (value < 0.0) {
                        value = 0.0;
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (qsFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    qsFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    timer.stop();

                                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                }
                            }
                        });
                        qsFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    getSoilLayer().setQs(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };
            // Variability field linked to the unit skin friction parameter when the layer is an
            // editable StandardSoilLayer.
            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.qsField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION));
            } else {
                this.qsField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION);
            }

            // The next focus target is chosen when focus moves, not fixed now, because the limit
            // pressure row comes and goes with the nail analysis.
            this.qsField.setNextComponent(
                    // La pression limite si elle est visible et active, sinon la case des ponderations spécifiques
                    new NextComponentSelector() {
                        public JComponent getNextComponent() {
                            // Tests the field's own visible and enabled state; when either is
                            // false, focus goes to the specific weights checkbox instead.
                            if (limitPressureField.isVisible() && limitPressureField.isEnabled()) {
                                return limitPressureField;
                            } else {
                                return specificWeightsCheckBox;
                            }
                        }
                    }
            );
            this.qsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.qsFieldPanel = new JPanel(new BorderLayout());
            this.qsFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.qsFieldPanel.add(this.qsField, BorderLayout.CENTER);

            // Opens the Qs helper panel; it sits on row 0 of nailPanel next to the Qs field.
            this.qsWizardButton = GUIFactory.createButton("...", null, Resource.getLabel("qs_assistant_tip"), new Dimension(30, getHeight()));
            this.qsWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.qsWizardButtonPanel = new JPanel(new BorderLayout());
            this.qsWizardButtonPanel.add(this.qsWizardButton, BorderLayout.WEST);

            // Pression limite -----------------------
            this.limitPressurePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Limit pressure label with the current project's pressure unit.
            this.limitPressurePanel.add(GUIFactory.createLabel2(Resource.getLabel("pression_limite", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), Resource.getLabel("pression_limite_tip")));
            this.limitPressurePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Limit pressure source: negatives become 0.0 with the red fade, then the value is
            // stored and the controls rerun.
            doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getLimitPressure();
                }

                public void setValue(double value) {
                    if (value < 0.0) {
                        value = 0.0;
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (limitPressureFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    limitPressureFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    timer.stop();
                                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                }
                            }
                        });
                        limitPressureFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    getSoilLayer().setLimitPressure(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };
            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.limitPressureField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE));
            } else {
                this.limitPressureField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE);
            }

            // The focus link from limit pressure is set a few lines below, once the horizontal
            // modulus field exists.
            this.limitPressureField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.limitPressureFieldPanel = new JPanel(new BorderLayout());
            this.limitPressureFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.limitPressureFieldPanel.add(this.limitPressureField, BorderLayout.CENTER);

            // Module horizontal -----------------------

            this.horizontalModulusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.horizontalModulusPanel.add(GUIFactory.createLabel2(Resource.getLabel("module_horizontal", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}) , Resource.getLabel("module_horizontal_tip")));
            this.horizontalModulusPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Horizontal modulus source: same clamp to 0.0, fade, store and control update.
            doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                public double getValue() {
                    return SoilLayerFieldPanel.this.getSoilLayer().getHorizontalModulus();
                }

                public void setValue(double value) {
                    if (value < 0.0) {
                        value = 0.0;
                        if (timer != null) {
                            if (timer.isRunning()) {
                                timer.stop();
                            }
                        }

                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0f;

                            public void actionPerformed(final ActionEvent evt) {
                                if (horizontalModulusFieldPanel != null) {
                                    final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(this.opacity);
                                    horizontalModulusFieldPanel.setBorder(errorNotificationBorder);
                                }
                                if (this.opacity > 0.0f) {
                                    this.opacity -= 0.1f;
                                } else {
                                    timer.stop();

                                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                }
                            }
                        });
                        horizontalModulusFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }

                    getSoilLayer().setHorizontalModulus(value);
                    SoilLayerFieldPanel.this.updateBordersAndTooltips();
                }
            };

            if (soilLayer instanceof StandardSoilLayer && editable) {
                this.horizontalModulusField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((StandardSoilLayer) soilLayer, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
            } else {
                this.horizontalModulusField = new DoubleField(doubleSource, ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE);
            }

            // Focus goes from limit pressure to horizontal modulus.
            this.limitPressureField.setNextComponent(this.horizontalModulusField);
            this.horizontalModulusField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.horizontalModulusFieldPanel = new JPanel(new BorderLayout());
            this.horizontalModulusFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.horizontalModulusFieldPanel.add(this.horizontalModulusField, BorderLayout.CENTER);

            // Launches HorizontalModulusWizard for the layer; the button sits on row 2 of
            // nailPanel when that row is shown.
            this.horizontalModulusWizardButton = GUIFactory.createButton("...", null, Resource.getLabel("module_horizontal_assistant_tip"), new Dimension(30, getHeight()));
            this.horizontalModulusWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.horizontalModulusWizardButtonPanel = new JPanel(new BorderLayout());
            this.horizontalModulusWizardButtonPanel.add(this.horizontalModulusWizardButton, BorderLayout.WEST);

            // These rows are added now, but displayNailParameters, called at the end of the
            // constructor, removes them and re-adds only what the nail analysis allows.
            this.nailPanel.add(this.limitPressurePanel,                     new MeshLayout.MeshZone(0, 1, 3, 1));
            this.nailPanel.add(this.limitPressureFieldPanel,                      new MeshLayout.MeshZone(3, 1, 2, 1));
            this.nailPanel.add(this.horizontalModulusPanel,                 new MeshLayout.MeshZone(0, 2, 2, 1));
            this.nailPanel.add(this.horizontalModulusFieldPanel,                  new MeshLayout.MeshZone(3, 2, 2, 1));


            // Separator above the specific weights checkbox, spanning all nine columns.
            this.specificWeightsCheckBoxPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 0, 9, 1));

            final JPanel specificWeightsPanel = new JPanel(new BorderLayout());
            // Writing the flag also runs displaySpecificWeightsInput, which lays out or removes
            // the three coefficient rows and the red note.
            this.specificWeightsCheckBox = new UndoableCheckBox(
                    new UndoableCheckBox.BooleanSource() {
                        public boolean getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().isSpecificWeights();
                        }

                        public void setValue(boolean value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setSpecificWeights(value);
                            SoilLayerFieldPanel.this.displaySpecificWeightsInput(value);
                        }
                    },
                    Resource.getLabel("ponderation_specifique"),
                    Resource.getLabel("modification_ponderation_specifique_checkbox")
            );
            this.specificWeightsCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.specificWeightsCheckBox.setToolTipText(Resource.getLabel("ponderation_specifique_tip"));
            specificWeightsPanel.add(this.specificWeightsCheckBox, BorderLayout.WEST);
            this.specificWeightsCheckBoxPanel.add(specificWeightsPanel, new MeshLayout.MeshZone(0, 1, 9, 1));

            this.gammaGammaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.gammaGammaPanel.add(GUIFactory.createLabel2(Resource.getLabel("gamma_gamma"), Resource.getLabel("gamma_gamma_tip")));
            this.gammaGammaPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            // Gamma gamma coefficient; always a plain DoubleField built with 0.0D, 1E100, 1.0, a
            // two-decimal formatter and an undo label, and its source clamps negatives to 0.0 with
            // the fade.
            this.gammaGammaField = new DoubleField(
                    new DoubleField.DoubleSource() {
                        private Timer timer;

                        public double getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getGammaGamma();
                        }

                        // Example: entering -1 stores 0.0 and updateBordersAndTooltips then checks
                        // SoilLayerNullGammaGammaError for this field.
                        public void setValue(double value) {
                            if (value < 0.0) {
                                value = 0.0;
                                if (timer != null) {
                                    if (timer.isRunning()) {
                                        timer.stop();
                                    }
                                }

                                timer = new Timer(200, new ActionListener() {
                                    private float opacity = 1.0f;

                                    public void actionPerformed(final ActionEvent evt) {
                                        if (gammaGammaFieldPanel != null) {
                                            final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                            errorNotificationBorder.setShadowOpacity(this.opacity);
                                            gammaGammaFieldPanel.setBorder(errorNotificationBorder);
                                        }
                                        if (this.opacity > 0.0f) {
                                            this.opacity -= 0.1f;
                                        } else {
                                            timer.stop();
                                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                        }
                                    }
                                });
                                gammaGammaFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                                timer.start();
                            }

                            getSoilLayer().setGammaGamma(value);
                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                        }
                    },
                    0.0D, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00,
                    Resource.getLabel("modification_gamma_gamma")
            );

            // The three coefficients chain focus gamma gamma, gamma C, gamma tan phi.
            this.gammaGammaField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.gammaGammaFieldPanel = new JPanel(new BorderLayout());
            this.gammaGammaFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.gammaGammaFieldPanel.add(this.gammaGammaField, BorderLayout.CENTER);

            this.gammaCPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.gammaCPanel.add(GUIFactory.createLabel2(Resource.getLabel("gamma_c"), Resource.getLabel("gamma_c_tip")));
            this.gammaCPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            this.gammaCField = new DoubleField(
                    new DoubleField.DoubleSource() {
                        private Timer timer;

                        public double getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getGammaC();
                        }

                        public void setValue(double value) {
                            if (value < 0.0) {
                                value = 0.0;
                                if (timer != null) {
                                    if (timer.isRunning()) {
                                        timer.stop();
                                    }
                                }

                                timer = new Timer(200, new ActionListener() {
                                    private float opacity = 1.0f;

                                    public void actionPerformed(final ActionEvent evt) {
                                        if (gammaCFieldPanel != null) {
                                            final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                            errorNotificationBorder.setShadowOpacity(this.opacity);
                                            gammaCFieldPanel.setBorder(errorNotificationBorder);
                                        }
                                        if (this.opacity > 0.0f) {
                                            this.opacity -= 0.1f;
                                        } else {
                                            timer.stop();
                                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                        }
                                    }
                                });
                                gammaCFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                                timer.start();
                            }

                            getSoilLayer().setGammaC(value);
                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                        }
                    },
                    0.0D, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00,
                    Resource.getLabel("modification_gamma_c")
            );

            // Focus goes from gamma gamma to gamma C.
            this.gammaGammaField.setNextComponent(this.gammaCField);

            this.gammaCField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.gammaCFieldPanel = new JPanel(new BorderLayout());
            this.gammaCFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.gammaCFieldPanel.add(this.gammaCField, BorderLayout.CENTER);

            this.gammaTanPhiPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.gammaTanPhiPanel.add(GUIFactory.createLabel2(Resource.getLabel("gamma_tanphi"), Resource.getLabel("gamma_tanphi_tip")));
            this.gammaTanPhiPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -10, 0));

            this.gammaTanPhiField = new DoubleField(
                    new DoubleField.DoubleSource() {
                        private Timer timer;

                        public double getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getGammaTanPhi();
                        }

                        public void setValue(double value) {
                            if (value < 0.0) {
                                value = 0.0;
                                if (timer != null) {
                                    if (timer.isRunning()) {
                                        timer.stop();
                                    }
                                }

                                timer = new Timer(200, new ActionListener() {
                                    private float opacity = 1.0f;

                                    public void actionPerformed(final ActionEvent evt) {
                                        if (gammaTanPhiFieldPanel != null) {
                                            final DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                            errorNotificationBorder.setShadowOpacity(this.opacity);
                                            gammaTanPhiFieldPanel.setBorder(errorNotificationBorder);
                                        }
                                        if (this.opacity > 0.0f) {
                                            this.opacity -= 0.1f;
                                        } else {
                                            timer.stop();
                                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                                        }
                                    }
                                });
                                gammaTanPhiFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                                timer.start();
                            }

                            getSoilLayer().setGammaTanPhi(value);
                            SoilLayerFieldPanel.this.updateBordersAndTooltips();
                        }
                    },
                    0.0D, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_00,
                    Resource.getLabel("modification_gamma_tanphi")
            );

            // Focus goes from gamma C to gamma tan phi.
            this.gammaCField.setNextComponent(this.gammaTanPhiField);

            this.gammaTanPhiField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

            this.gammaTanPhiFieldPanel = new JPanel(new BorderLayout());
            this.gammaTanPhiFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.gammaTanPhiFieldPanel.add(this.gammaTanPhiField, BorderLayout.CENTER);

            // Perméabilités -----------------------
            final JPanel permeabilityDefinedPanel = new JPanel(new BorderLayout());
            // Checkbox storing whether permeability is defined; displayPermeabilities then shows
            // or hides the x and y rows.
            this.permeabilityDefinedCheckBox = new UndoableCheckBox(
                    new UndoableCheckBox.BooleanSource() {
                        public boolean getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().isPermeabilityDefined();
                        }

                        public void setValue(boolean value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setPermeabilityDefined(value);
                            SoilLayerFieldPanel.this.displayPermeabilities(value);
                        }
                    },
                    Resource.getLabel("autoriser_ecoulement"),
                    Resource.getLabel("modification_autoriser_ecoulement_checkbox")
            );
            this.permeabilityDefinedCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.permeabilityDefinedCheckBox.setToolTipText(Resource.getLabel("autoriser_ecoulement_tip"));
            permeabilityDefinedPanel.add(this.permeabilityDefinedCheckBox, BorderLayout.WEST);
            // The checkbox spans row 0 of the permeability panel.
            permeabilityPanel.add(permeabilityDefinedPanel, new MeshLayout.MeshZone(0, 0, 9, 1));

            this.xPermeabilityLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.xPermeabilityLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("permeabilite_x"), Resource.getLabel("permeabilite_x_tip")));
            // Initial visibility of each permeability row follows the layer flag; the same flag is
            // reapplied by displayPermeabilities.
            this.xPermeabilityLabelPanel.setVisible(soilLayer.isPermeabilityDefined());

            // Permeabilities use the scientific formatter and store values unchanged, with no
            // clamp and no control update.
            this.xPermeabilityField = new DoubleField(
                    new DoubleField.DoubleSource() {
                        public double getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getXPermeability();
                        }

                        public void setValue(double value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setXPermeability(value);
                        }
                    },
                    0.0, 1E100, 1.0, GUIFactory.SCIENTIFIC_FORMATTER_00E00,
                    Resource.getLabel("modification_permeabilite_x")
            );

            this.xPermeabilityField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.xPermeabilityFieldPanel = new JPanel(new BorderLayout());
            this.xPermeabilityFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.xPermeabilityFieldPanel.add(this.xPermeabilityField, BorderLayout.CENTER);
            // Hidden wrappers stay in the mesh, so showing them later needs no re-adding.
            this.xPermeabilityFieldPanel.setVisible(soilLayer.isPermeabilityDefined());

            this.yPermeabilityLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            this.yPermeabilityLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("permeabilite_y"), Resource.getLabel("permeabilite_y_tip")));
            this.yPermeabilityLabelPanel.setVisible(soilLayer.isPermeabilityDefined());

            this.yPermeabilityField = new DoubleField(
                    new DoubleField.DoubleSource() {
                        public double getValue() {
                            return SoilLayerFieldPanel.this.getSoilLayer().getYPermeability();
                        }

                        public void setValue(double value) {
                            SoilLayerFieldPanel.this.getSoilLayer().setYPermeability(value);
                        }
                    },
                    0.0, 1E100, 1.0, GUIFactory.SCIENTIFIC_FORMATTER_00E00,
                    Resource.getLabel("modification_permeabilite_y")
            );


            this.yPermeabilityField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            this.yPermeabilityFieldPanel = new JPanel(new BorderLayout());
            this.yPermeabilityFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            this.yPermeabilityFieldPanel.add(this.yPermeabilityField, BorderLayout.CENTER);
            this.yPermeabilityFieldPanel.setVisible(soilLayer.isPermeabilityDefined());

            // Labels take five columns and fields two, on rows 1 and 2.
            permeabilityPanel.add(this.xPermeabilityLabelPanel, new MeshLayout.MeshZone(0, 1, 5, 1));
            permeabilityPanel.add(this.xPermeabilityFieldPanel, new MeshLayout.MeshZone(5, 1, 2, 1));
            permeabilityPanel.add(this.yPermeabilityLabelPanel, new MeshLayout.MeshZone(0, 2, 5, 1));
            permeabilityPanel.add(this.yPermeabilityFieldPanel, new MeshLayout.MeshZone(5, 2, 2, 1));

            // Choix de la couleur ou du motif -----------------------

            soilLayerColorButton.addActionListener(
                    new ActionListener() {
                        // The paint mode is read at click time, so the action follows a mode
                        // changed after the panel was built.
                        public void actionPerformed(ActionEvent e) {
                            if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
                                // Opens the colour chooser starting from the layer's current
                                // colour.
                                final Color tempColor = ColorWizard.showColorChooser(
                                        MainFrame.getMainFrame(),
                                        SoilLayerFieldPanel.this.getSoilLayer().getColor()
                                );
                                // A null colour means the chooser was closed without a choice;
                                // nothing is recorded.
                                if (tempColor == null) {
                                    return;
                                }

                                // The icon is reloaded from the layer before the colour edit is
                                // applied; update() reloads it again from the layer.
                                SoilLayerFieldPanel.this.soilLayerColorButton.setIcon(new ImageIcon(soilLayer.getThumbnailIcon()));
                                // The colour change goes through an undoable edit whose doo()
                                // result is handed to the main frame's undo manager, then
                                // everything is refreshed.
                                MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerColorModificationEdit(SoilLayerFieldPanel.this.getSoilLayer(), tempColor).doo());
                                MainFrame.getMainFrame().updateAll();
                            } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
                                // PatternWizard is built with the layer; its isValidated() result
                                // decides whether a pattern edit is recorded.
                                final PatternWizard patternWizard = new PatternWizard(
                                        SoilLayerFieldPanel.this.getSoilLayer()
                                );
                                // Only a validated wizard produces an undoable pattern edit with
                                // the selected pattern, followed by a full refresh.
                                if (patternWizard.isValidated()) {
                                    SoilLayerFieldPanel.this.soilLayerColorButton.setIcon(new ImageIcon(soilLayer.getThumbnailIcon()));
                                    MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerPatternModificationEdit(SoilLayerFieldPanel.this.getSoilLayer(), patternWizard.getSelectedPattern()).doo());
                                    MainFrame.getMainFrame().updateAll();
                                }
                            } else {
                                // Any other paint mode shows an information message; the button is
                                // normally disabled in the NOTHING mode.
                                JOptionPane.showMessageDialog(
                                        MainFrame.getMainFrame(),
                                        Resource.getLabel("message_pas_remplissage"),
                                        Resource.getLabel("informations"),
                                        JOptionPane.INFORMATION_MESSAGE
                                );
                            }
                        }
                    }
            );

            // Replaces the main property panel with the anisotropy panel for this layer through an
            // unconditional change action.
            this.anisotropyWizardButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            MainFrame.getMainFrame().setPropertyPanel(
                                    new UnconditionalPropertyPanelChangeAction(
                                            new AnisotropyPropertyPanel(SoilLayerFieldPanel.this.getSoilLayer())
                                    )
                            );
                        }
                    }
            );

            // Replaces the property panel with the non-linear curve panel for this layer.
            this.curveTypeWizardButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            MainFrame.getMainFrame().setPropertyPanel(
                                    new UnconditionalPropertyPanelChangeAction(
                                            new NonLinearCurvePropertyPanel(SoilLayerFieldPanel.this.getSoilLayer())
                                    )
                            );
                        }
                    }
            );

            // Opens the Qs helper panel with the layer and the Qs field, so that panel has the
            // field at hand.
            this.qsWizardButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            MainFrame.getMainFrame().setPropertyPanel(
                                    new UnconditionalPropertyPanelChangeAction(
                                            new QsNailPropertyPanel(
                                                    SoilLayerFieldPanel.this.getSoilLayer(),
                                                    SoilLayerFieldPanel.this.qsField
                                            )
                                    )
                            );
                        }
                    }
            );

            // Constructs the wizard with the layer; the panel keeps no reference to it.
            this.horizontalModulusWizardButton.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            new HorizontalModulusWizard(SoilLayerFieldPanel.this.getSoilLayer());
                        }
                    }
            );

            // The name field is set non-editable rather than disabled; the other widgets are
            // disabled when editable is false.
            this.nameTextField.setEditable(editable);
            // The colour button also needs a paint mode other than NOTHING.
            this.soilLayerColorButton.setEnabled(editable && ProjectUtils.getProject().getPaintMode() != PaintMode.NOTHING);
            this.anisotropyCheckBox.setEnabled(editable);
            this.anisotropyWizardButton.setEnabled(editable);
            this.cohesionTypeComboBox.setEnabled(editable);
            this.volumicWeightField.setEnabled(editable);
            this.favorableActionCheckBox.setEnabled(editable);
            this.cohesionField.setEnabled(editable);
            this.cohesionVariationField.setEnabled(editable);
            this.curveTypeComboBox.setEnabled(editable);
            this.curveTypeWizardButton.setEnabled(editable);
            this.frictionAngleField.setEnabled(editable);
            this.nailParametersForcedCheckBox.setEnabled(editable);
            this.qsField.setEnabled(editable);
            this.limitPressureField.setEnabled(editable);
            this.horizontalModulusField.setEnabled(editable);
            this.qsWizardButton.setEnabled(editable);
            this.horizontalModulusWizardButton.setEnabled(editable);
            this.specificWeightsCheckBox.setEnabled(editable);
            this.gammaGammaField.setEnabled(editable);
            this.gammaCField.setEnabled(editable);
            this.gammaTanPhiField.setEnabled(editable);
            this.xPermeabilityField.setEnabled(editable);
            this.yPermeabilityField.setEnabled(editable);

            // These calls run after the editable settings, so the enabled state they give the
            // anisotropy and curve wizard buttons replaces what was set just above.
            displayAnisotropyInput(getSoilLayer().isAnisotropy());
            displayCurveTypeInput(getSoilLayer().getIntrinsicCurveType());
            displaySpecificWeightsInput(getSoilLayer().isSpecificWeights());
            displayNailParameters(getSoilLayer());
            // Runs the layer controls once so the first display already has error borders and
            // tooltips.
            updateBordersAndTooltips();
        }
    }

    /**
     * Le panneau de mesh layout contenant la donnée.
     */
    private final JPanel meshLayoutPanel;

    /**
     * Le panneau de mesh layout contenant les coefficients de ponderations spécifiques.
     */
    private final JPanel specificWeightsLayoutPanel;

    /**
     * Le label informant du caractère prépondérant des coefficients de ponderations spécifiques.
     */
    private final JLabel specificWeightsInformationLabel;

    /**
     * Affiche l'anisotropie dans le panneau en conséquence.
     *
     * @param anisotropy l'état de la case
     */
    private void displayAnisotropyInput(final boolean anisotropy) {
        // The four cohesion components are always removed first, so calling this again never
        // leaves stale rows.
        this.meshLayoutPanel.remove(this.cohesionPanel);
        this.meshLayoutPanel.remove(this.cohesionFieldPanel);
        this.meshLayoutPanel.remove(this.cohesionVariationPanel);
        this.meshLayoutPanel.remove(this.cohesionVariationFieldPanel);

        // With anisotropy on, the cohesion rows stay out of the layout, the anisotropy wizard and
        // its help are enabled and the cohesion variation help is disabled.
        if (anisotropy) {
            this.anisotropyWizardButton.setEnabled(true);
            this.anisotropyHelpButton.setEnabled(true);
            this.deltaCHelpButton.setEnabled(false);

        } else {
            this.anisotropyWizardButton.setEnabled(false);
            this.anisotropyHelpButton.setEnabled(false);
            this.deltaCHelpButton.setEnabled(true);

            // With anisotropy off, the cohesion rows return to rows 3 and 4, at the same zones as
            // in the constructor.
            this.meshLayoutPanel.add(this.cohesionPanel, new MeshLayout.MeshZone(0, 3, 3, 1));
            this.meshLayoutPanel.add(this.cohesionFieldPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
            this.meshLayoutPanel.add(this.cohesionVariationPanel, new MeshLayout.MeshZone(0, 4, 3, 1));
            this.meshLayoutPanel.add(this.cohesionVariationFieldPanel, new MeshLayout.MeshZone(3, 4, 2, 1));
        }

        // Revalidate makes the mesh lay out again after the components changed.
        this.meshLayoutPanel.revalidate();
        this.repaint();
    }

    /**
     * Affiche la courbe intrinsèque dans le panneau en conséquence.
     *
     * @param intrinsicCurveType le type de courbe intrinsèque
     */
    private void displayCurveTypeInput(final IntrinsicCurveType intrinsicCurveType) {
        // The friction angle row is removed on every call and only LINEAR puts it back.
        this.meshLayoutPanel.remove(this.frictionAnglePanel);
        this.meshLayoutPanel.remove(this.frictionAngleFieldPanel);

        // Switching on the enum needs a non-null value; a null curve type fails here.
        switch (intrinsicCurveType) {
            case LINEAR:
                this.meshLayoutPanel.add(this.frictionAnglePanel, new MeshLayout.MeshZone(0, 8, 3, 1));
                this.meshLayoutPanel.add(this.frictionAngleFieldPanel, new MeshLayout.MeshZone(3, 8, 2, 1));
                this.curveTypeWizardButton.setEnabled(false);
                this.nonLinearHelpButton.setEnabled(false);

                break;

            // NONLINEAR leaves the friction angle row out and enables the curve wizard and its
            // help figure.
            case NONLINEAR:
                this.curveTypeWizardButton.setEnabled(true);
                this.nonLinearHelpButton.setEnabled(true);

                break;

            // Any other curve type leaves the friction angle row out and does not change the two
            // buttons.
            default:
                break;
        }

        this.meshLayoutPanel.revalidate();
        this.repaint();
    }

    /**
     * Affiche ou cache les coefficients de ponderations spécifiques.
     */
    private void displaySpecificWeightsInput(final boolean specificWeights) {
        // All six coefficient components and the note are removed before anything is added, so
        // repeated calls never duplicate them.
        this.specificWeightsLayoutPanel.remove(this.gammaGammaPanel);
        this.specificWeightsLayoutPanel.remove(this.gammaGammaFieldPanel);
        this.specificWeightsLayoutPanel.remove(this.gammaCPanel);
        this.specificWeightsLayoutPanel.remove(this.gammaCFieldPanel);
        this.specificWeightsLayoutPanel.remove(this.gammaTanPhiPanel);
        this.specificWeightsLayoutPanel.remove(this.gammaTanPhiFieldPanel);
        this.specificWeightsLayoutPanel.remove(this.specificWeightsInformationLabel);

        // When on, rows 0 to 2 hold the three coefficients and row 3 the red note across all nine
        // columns.
        if (specificWeights) {
            this.specificWeightsLayoutPanel.add(this.gammaGammaPanel,    new MeshLayout.MeshZone(0, 0, 3, 1));
            this.specificWeightsLayoutPanel.add(this.gammaGammaFieldPanel,     new MeshLayout.MeshZone(3, 0, 2, 1));
            this.specificWeightsLayoutPanel.add(this.gammaCPanel,        new MeshLayout.MeshZone(0, 1, 3, 1));
            this.specificWeightsLayoutPanel.add(this.gammaCFieldPanel,         new MeshLayout.MeshZone(3, 1, 2, 1));
            this.specificWeightsLayoutPanel.add(this.gammaTanPhiPanel,   new MeshLayout.MeshZone(0, 2, 3, 1));
            this.specificWeightsLayoutPanel.add(this.gammaTanPhiFieldPanel,    new MeshLayout.MeshZone(3, 2, 2, 1));
            this.specificWeightsLayoutPanel.add(this.specificWeightsInformationLabel, new MeshLayout.MeshZone(0, 3, 9, 1));
        }

        // Revalidates meshLayoutPanel and repaints the whole panel.
        this.meshLayoutPanel.revalidate();
        this.repaint();
    }

    /**
     * Shows or hides the two permeability rows; the components stay in the permeability panel
     * either way.
     */
    private void displayPermeabilities(final boolean permeabilityDefined) {
        this.xPermeabilityLabelPanel.setVisible(permeabilityDefined);
        this.xPermeabilityFieldPanel.setVisible(permeabilityDefined);
        this.yPermeabilityLabelPanel.setVisible(permeabilityDefined);
        this.yPermeabilityFieldPanel.setVisible(permeabilityDefined);
    }

    /**
     * Rebuilds nailPanel from the nail analysis of the given layer. Qs shows when parameters are
     * forced or at least one nail passes through the layer; limit pressure and horizontal modulus
     * show when forced or when a passing nail calculates shear.
     */
    private void displayNailParameters(final SoilLayer soilLayer) {
        // Every nail component is removed first, including those added in the constructor, so each
        // call starts from an empty nail panel.
        nailPanel.remove(this.qsLabelPanel);
        nailPanel.remove(this.qsFieldPanel);
        nailPanel.remove(this.qsWizardButtonPanel);

        nailPanel.remove(this.limitPressurePanel);
        nailPanel.remove(this.limitPressureFieldPanel);

        nailPanel.remove(this.horizontalModulusPanel);
        nailPanel.remove(this.horizontalModulusFieldPanel);
        nailPanel.remove(this.horizontalModulusWizardButtonPanel);

        // The analysis lists the compiled nails passing through this layer.
        final NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);

        // Example: not forced with two passing nails gives showQs true; with no passing nail and
        // not forced, the whole nail panel stays empty.
        final boolean showQs = soilLayer.isNailParametersForced() || result.hasNailsPassingThrough();
        // Forced parameters show every row without scanning the nails.
        boolean showAll = soilLayer.isNailParametersForced();

        // The scan stops at the first passing nail whose calculation rule calculates shear; e.g.
        // three passing nails where only the second does so give showAll true after two checks.
        if (!showAll) {
            // Tous les paramètres sont affichés dès qu'un clou traversant calcule le cisaillement
            for (final CompiledNail nail : result.getNailsPassingThrough()) {
                if (nail.getCalculationRule().isShearCalculated()) {
                    showAll = true;
                    break;
                }
            }
        }

        // Row 0 holds the Qs label, field and wizard button.
        if(showQs) {
            nailPanel.add(this.qsLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));
            nailPanel.add(this.qsFieldPanel, new MeshLayout.MeshZone(3, 0, 2, 1));
            nailPanel.add(this.qsWizardButtonPanel, new MeshLayout.MeshZone(5, 0, 1, 1));

        }
        // Rows 1 and 2 hold limit pressure and horizontal modulus with its wizard button; they can
        // be shown without the Qs row only if showQs is false and showAll true, which the rules
        // above never produce.
        if (showAll) {
            nailPanel.add(this.limitPressurePanel, new MeshLayout.MeshZone(0, 1, 3, 1));
            nailPanel.add(this.limitPressureFieldPanel, new MeshLayout.MeshZone(3, 1, 2, 1));
            nailPanel.add(this.horizontalModulusPanel, new MeshLayout.MeshZone(0, 2, 2, 1));
            nailPanel.add(this.horizontalModulusFieldPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
            nailPanel.add(this.horizontalModulusWizardButtonPanel, new MeshLayout.MeshZone(5, 2, 1, 1));
        }
    }

    /**
     * Recomputes the layer's controls and passes them, with the control classes that concern each
     * widget, to PropertyPanelUtils for that widget's border and tooltip.
     */
    private void updateBordersAndTooltips() {
        // A fresh DefaultControlSet is filled on each call, so results from earlier values are not
        // reused.
        final ControlSet controlSet = getSoilLayer().getControls(new DefaultControlSet());
        // The curve wizard button is checked against the two sigma errors and the anisotropy
        // button against the invalid angle error; both get a border only.
        PropertyPanelUtils.updateBorder(this.curveTypeWizardButton, controlSet, SoilLayerPositiveFirstSigmaError.class, SoilLayerNegativeSigmaError.class);
        PropertyPanelUtils.updateBorder(this.anisotropyWizardButton, controlSet , AnisotropyValueInvalidAngleError.class);

        // Field wrappers get the border, using the panel background as the colour argument, and
        // the fields themselves get the tooltip.
        PropertyPanelUtils.updateBorder(this.nameTextFieldPanel, getBackground(), controlSet , SoilLayerEmptyNameError.class);
        PropertyPanelUtils.updateTooltip(this.nameTextField, controlSet, SoilLayerEmptyNameError.class);

        PropertyPanelUtils.updateBorder(this.volumicWeightFieldPanel, getBackground(), controlSet, SoilLayerNullVolumicWeightWarning.class);
        PropertyPanelUtils.updateTooltip(this.volumicWeightField, controlSet, SoilLayerNullVolumicWeightWarning.class);

        // Cohesion reflects only the error raised when friction angle and cohesion are both null.
        PropertyPanelUtils.updateBorder(this.cohesionFieldPanel, getBackground(), controlSet, SoilLayerNullFrictionAngleAndCohesionError.class);
        PropertyPanelUtils.updateTooltip(this.cohesionField, controlSet, SoilLayerNullFrictionAngleAndCohesionError.class);


        // Friction angle reflects that same combined error and also the warning on a null friction
        // angle alone.
        PropertyPanelUtils.updateBorder(this.frictionAngleFieldPanel, getBackground(), controlSet, SoilLayerNullFrictionAngleAndCohesionError.class, SoilLayerNullFrictionAngleWarning.class);
        PropertyPanelUtils.updateTooltip(this.frictionAngleField, controlSet, SoilLayerNullFrictionAngleAndCohesionError.class, SoilLayerNullFrictionAngleWarning.class);


        // The nail fields are checked even while their rows are not in nailPanel.
        PropertyPanelUtils.updateBorder(this.qsFieldPanel, getBackground(), controlSet , SoilLayerNullQsWarning.class);
        PropertyPanelUtils.updateTooltip(this.qsField, controlSet, SoilLayerNullQsWarning.class);

        PropertyPanelUtils.updateBorder(this.limitPressureFieldPanel, getBackground(), controlSet, SoilLayerNullLimitPressureWarning.class);
        PropertyPanelUtils.updateTooltip(this.limitPressureField, controlSet, SoilLayerNullLimitPressureWarning.class);

        PropertyPanelUtils.updateBorder(this.horizontalModulusFieldPanel, getBackground(), controlSet, SoilLayerNullHorizontalModulusWarning.class);
        PropertyPanelUtils.updateTooltip(this.horizontalModulusField, controlSet, SoilLayerNullHorizontalModulusWarning.class);

        // The specific weight coefficients are checked whether or not their rows are shown.
        PropertyPanelUtils.updateBorder(this.gammaGammaFieldPanel, getBackground(), controlSet, SoilLayerNullGammaGammaError.class);
        PropertyPanelUtils.updateTooltip(this.gammaGammaField, controlSet, SoilLayerNullGammaGammaError.class);

        PropertyPanelUtils.updateBorder(this.gammaCFieldPanel, getBackground(), controlSet, SoilLayerNullGammaCError.class);
        PropertyPanelUtils.updateTooltip(this.gammaCField, controlSet, SoilLayerNullGammaCError.class);

        PropertyPanelUtils.updateBorder(this.gammaTanPhiFieldPanel, getBackground(), controlSet, SoilLayerNullGammaTanPhiError.class);
        PropertyPanelUtils.updateTooltip(this.gammaTanPhiField, controlSet, SoilLayerNullGammaTanPhiError.class);
    }

    /**
     * Returned to all the source objects above, so every read and write goes to the same layer
     * instance.
     */
    public SoilLayer getSoilLayer() {
        return this.soilLayer;
    }

    /**
     * Reloads every widget from the layer after outside changes, refreshes the colour button for
     * the current paint mode, rebuilds the conditional rows and reruns the controls.
     */
    public void update() {
        // Placeholder panels have no widgets, so there is nothing to refresh.
        if(this.soilLayer == null) {
            return;
        }

        // Each widget pulls its value back from its source, which reads the layer.
        this.nameTextField.updateTextFromSource();

        this.anisotropyCheckBox.updateValueFromSource();
        this.specificWeightsCheckBox.updateValueFromSource();
        this.favorableActionCheckBox.updateValueFromSource();

        this.permeabilityDefinedCheckBox.updateValueFromSource();

        this.cohesionTypeComboBox.updateValueFromSource();

        this.curveTypeComboBox.updateValueFromSource();

        this.volumicWeightField.updateValueFromSource();
        this.cohesionField.updateValueFromSource();
        this.cohesionVariationField.updateValueFromSource();
        this.frictionAngleField.updateValueFromSource();
        // The forced nail checkbox is refreshed before displayNailParameters reads the same flag
        // from the layer.
        this.nailParametersForcedCheckBox.updateValueFromSource();

        this.qsField.updateValueFromSource();
        this.limitPressureField.updateValueFromSource();
        this.horizontalModulusField.updateValueFromSource();

        this.gammaGammaField.updateValueFromSource();
        this.gammaCField.updateValueFromSource();
        this.gammaTanPhiField.updateValueFromSource();

        this.xPermeabilityField.updateValueFromSource();
        this.yPermeabilityField.updateValueFromSource();

        // The enabled state of the colour button is recomputed because the paint mode may have
        // changed since construction.
        this.soilLayerColorButton.setEnabled(this.editable && ProjectUtils.getProject().getPaintMode() != PaintMode.NOTHING);

        // Reloads the thumbnail from the layer, covering colour or pattern changes made by the
        // edits or by undo.
        this.soilLayerColorButton.setIcon(new ImageIcon(soilLayer.getThumbnailIcon()));
        if (ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
            this.soilLayerColorButton.setToolTipText(Resource.getLabel("changer_couleur_couche_sol"));
        } else if (ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
            this.soilLayerColorButton.setToolTipText(Resource.getLabel("changer_motif_couche_sol"));
        } else {
            this.soilLayerColorButton.setToolTipText(null);
        }

        // Nail rows first, then permeability, anisotropy, curve type and specific weights, as in
        // the constructor but with permeability visibility also reapplied.
        displayNailParameters(getSoilLayer());
        displayPermeabilities(this.soilLayer.isPermeabilityDefined());
        displayAnisotropyInput(this.soilLayer.isAnisotropy());
        displayCurveTypeInput(this.soilLayer.getIntrinsicCurveType());
        displaySpecificWeightsInput(this.soilLayer.isSpecificWeights());

        // Controls run last, after the widgets hold the current layer values.
        updateBordersAndTooltips();
    }
}
