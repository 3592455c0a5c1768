/*
 * Builds a scrollable Swing form that edits one SafetyFactorSet: a name text field plus seventeen
 * numeric coefficient editors, each wrapped in its own bordered panel and placed on a two-block
 * mesh grid, some with help or wizard buttons beside them. Every editor reads and writes the model
 * through an anonymous source object, so the set holds the values and the panel only mirrors them.
 * Each numeric source clamps negative input to zero, flashes a fading red shadow around its
 * wrapper panel, then calls updateBordersAndTooltips, which computes the set's controls once and
 * maps one error class onto each wrapper's border and each editor's tooltip. update() pulls every
 * value back from the model, and getFocusTraversalComponents lists the editors in the same order
 * as the setNextComponent chain. With a null set, the constructor shows only a prompt message and
 * leaves every component field null.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SafetyFactorSetEmptyNameError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAbanError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAcloError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaAtirError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaBuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCPrimeError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaCuError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaMinError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPhiError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPlError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaPrimeS1Error;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsbaError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQsclEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiAbError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaQstiEsError;
import evrilio.talren.business.control.SafetyFactorSetInvalidGammaS1Error;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.Eurocode2020NailWizard;
import evrilio.talren.gui.wizard.EurocodeAnchorWizard;
import evrilio.talren.gui.wizard.EurocodeNailWizard;

/**
 * Each instance is bound to one SafetyFactorSet for its whole life: the reference is final, and
 * every source below reads it through getSafetyFactorSet() on each call instead of caching values,
 * so edits go straight to the model. Either all component fields are built, or, with a null set,
 * all of them are null and only the prompt message is shown.
 */
public class SafetyFactorSetFieldPanel extends JPanel {

    /**
     * Inner panel that receives the MeshLayout grid once a set is present; it sits at the top of
     * the scrolled main panel, and with a null set it keeps its default layout and gets no
     * children.
     */
    private final JPanel meshLayout;
    /**
     * Model edited by this panel; null means nothing to edit. update(), updateBordersAndTooltips()
     * and the button handlers dereference either this set or the component fields, so they need a
     * panel built with a non-null set.
     */
    private final SafetyFactorSet safetyFactorSet;

    /**
     * Editor for the set's name; its source writes the new name into the model and also toggles
     * the tab panel's export-to-database button, so the name is the only editor whose edits reach
     * a component outside this panel.
     */
    private final UndoableTextField nameTextField;
    /**
     * Seventeen numeric editors, one per coefficient of the set, each backed by an anonymous
     * BlankableDoubleSource that maps getValue, setValue and the entered flag onto the matching
     * getter and setter pair of SafetyFactorSet. They are declared in the same order as the
     * setNextComponent chain and the focus list.
     */
    private final BlankableDoubleField gammaMinField;
    private final BlankableDoubleField gammaS1Field;
    private final BlankableDoubleField gammaPrimeS1Field;
    private final BlankableDoubleField gammaPhiField;
    private final BlankableDoubleField gammaCPrimeField;
    private final BlankableDoubleField gammaCuField;
    private final BlankableDoubleField gammaQField;
    private final BlankableDoubleField gammaQsclAbField;
    private final BlankableDoubleField gammaQsclEsField;
    private final BlankableDoubleField gammaQstiAbField;
    private final BlankableDoubleField gammaQstiEsField;
    private final BlankableDoubleField gammaQsbaField;
    private final BlankableDoubleField gammaPlField;
    private final BlankableDoubleField gammaAcloField;
    private final BlankableDoubleField gammaAtirField;
    private final BlankableDoubleField gammaAbanField;
    private final BlankableDoubleField gammaBuField;

    /**
     * Wrapper panels, one per numeric editor; the wrapper's border, not the field's, shows
     * validation state and the fading red warning, which is why each source's timer and
     * updateBordersAndTooltips() address these panels rather than the fields.
     */
    private final JPanel gammaMinFieldPanel;
    private final JPanel gammaS1FieldPanel;
    private final JPanel gammaPrimeS1FieldPanel;
    private final JPanel gammaPhiFieldPanel;
    private final JPanel gammaCPrimeFieldPanel;
    private final JPanel gammaCuFieldPanel;
    private final JPanel gammaQFieldPanel;
    private final JPanel gammaQsclAbFieldPanel;
    private final JPanel gammaQsclEsFieldPanel;
    private final JPanel gammaQstiAbFieldPanel;
    private final JPanel gammaQstiEsFieldPanel;
    private final JPanel gammaQsbaFieldPanel;
    private final JPanel gammaPlFieldPanel;
    private final JPanel gammaAcloFieldPanel;
    private final JPanel gammaAtirFieldPanel;
    private final JPanel gammaAbanFieldPanel;
    private final JPanel gammaBuFieldPanel;

    /**
     * Wrapper for the name editor; its border is driven by the empty-name error alone.
     */
    private final JPanel nameTextFieldPanel;

    /**
     * Question-mark buttons that only open a message dialog; the QsclAb and QstiAb ones choose
     * their message key from the set's type at click time, while the other three always show one
     * fixed key.
     */
    private final JButton gammaQsclAbHelpButton;
    private final JButton gammaQsclEsHelpButton;
    private final JButton gammaQstiAbHelpButton;
    private final JButton gammaQstiEsHelpButton;
    private final JButton gammaQsbaHelpButton;
    /**
     * Buttons beside the Aclo and Atir editors that open wizards, handing each wizard the set and
     * the matching field.
     */
    private final JButton gammaAcloWizardButton;
    private final JButton gammaAtirWizardButton;

    /**
     * Used with two meanings: as the preferred pixel width of every numeric wrapper panel, and,
     * plus one, as the number of mesh columns each numeric panel spans, so a field starting at
     * column 4 ends before column 7, where the help buttons start.
     */
    private static final int SPINNER_WIDTH = 2;

    /**
     * Builds the form in a fixed order: scroll container, null check, label panels, the name
     * editor, the seventeen numeric editors chained in creation order, the buttons, mesh
     * placement, the editable flag, type-based button visibility and a first border refresh. Each
     * numeric source refers to its wrapper panel, which is assigned only after the field exists;
     * the sources read that field when a value is set, not while the field is being built.
     * editable only locks the controls themselves; programmatic calls such as update() still run.
     */
    public SafetyFactorSetFieldPanel(final SafetyFactorSetTabPanel safetyFactorSetTabPanel,
                                     SafetyFactorSet safetyFactorSet, final boolean editable) {
        // A 1 by 1 GridLayout makes the single child, the scroll pane, fill the whole panel.
        super(new GridLayout(1, 1));
        // BorderLayout lets the mesh sit at NORTH at its preferred height, while the optional
        // prompt message takes CENTER below it.
        final JPanel mainPanel = new JPanel(new BorderLayout());
        meshLayout = new JPanel();
        mainPanel.add(meshLayout, BorderLayout.NORTH);
        // The scroll pane wraps the main panel, so a form larger than the space it is given can
        // still be reached; the two numbers are passed unchanged to the GUIFactory helper.
        final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
        // Scroll bar thickness is fixed at 15 pixels in both directions.
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        // The horizontal bar appears only when the mesh is wider than the viewport.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Dropping the scroll pane's border lets the form sit flush inside this panel.
        scrollPane.setBorder(null);
        // Added before the null check so the prompt shown for a missing set appears in the same
        // scroll container as the form.
        add(scrollPane);

        // Assigned before the null test because the field is final and must be set on both paths.
        this.safetyFactorSet = safetyFactorSet;
        // With no set, a centred prompt replaces the form; its label is looked up with an argument
        // array holding a literal placeholder and a second looked-up label.
        if (safetyFactorSet == null) {
            final JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", new String[]{"%s",
                    Resource.getLabel("une_ponderation")})));
            mainPanel.add(messagePanel, BorderLayout.CENTER);
        }
        // Every final field must be assigned before the constructor ends, so this path sets all
        // forty-three component fields to null explicitly before returning.
        if (safetyFactorSet == null) {
            nameTextField = null;
            gammaMinField = null;
            gammaS1Field = null;
            gammaPrimeS1Field = null;
            gammaPhiField = null;
            gammaCPrimeField = null;
            gammaCuField = null;
            gammaQField = null;
            gammaQsclAbField = null;
            gammaQsclEsField = null;
            gammaQstiAbField = null;
            gammaQstiEsField = null;
            gammaQsbaField = null;
            gammaPlField = null;
            gammaAcloField = null;
            gammaAtirField = null;
            gammaAbanField = null;
            gammaBuField = null;
            gammaMinFieldPanel = null;
            gammaS1FieldPanel = null;
            gammaPrimeS1FieldPanel = null;
            gammaPhiFieldPanel = null;
            gammaCPrimeFieldPanel = null;
            gammaCuFieldPanel = null;
            gammaQFieldPanel = null;
            gammaQsclAbFieldPanel = null;
            gammaQsclEsFieldPanel = null;
            gammaQstiAbFieldPanel = null;
            gammaQstiEsFieldPanel = null;
            gammaQsbaFieldPanel = null;
            gammaPlFieldPanel = null;
            gammaAcloFieldPanel = null;
            gammaAtirFieldPanel = null;
            gammaAbanFieldPanel = null;
            gammaBuFieldPanel = null;
            nameTextFieldPanel = null;
            gammaQsclAbHelpButton = null;
            gammaQsclEsHelpButton = null;
            gammaQstiAbHelpButton = null;
            gammaQstiEsHelpButton = null;
            gammaQsbaHelpButton = null;
            gammaAcloWizardButton = null;
            gammaAtirWizardButton = null;
            // Early return: everything below dereferences the set or builds sources that read it,
            // so none of it may run without one.
            return;
        }

        // The zones added below stay within columns 0 to 20 and rows 0 to 9: labels take 4
        // columns, numeric panels SPINNER_WIDTH + 1 = 3, button holders 2, with a left block
        // starting at column 0 and a right block at column 11.
        meshLayout.setLayout(new MeshLayout(20, 10));

        // label panels
        final JPanel gammaMin_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Each label panel left-aligns one GUIFactory label whose text and tooltip come from a key
        // and the same key followed by _tip; these panels are locals because nothing touches them
        // after placement.
        gammaMin_label_panel.add(GUIFactory.createLabel("coefficient_securite_global",
                "coefficient_securite_global_tip"));

        final JPanel gammaS1_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaS1_label_panel.add(GUIFactory.createLabel("poids_terre_destabilisateur",
                "poids_terre_destabilisateur_tip"));

        final JPanel gammaPrimeS1_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaPrimeS1_label_panel.add(GUIFactory.createLabel("poids_terre_stabilisateur",
                "poids_terre_stabilisateur_tip"));

        final JPanel gammaPhi_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaPhi_label_panel.add(GUIFactory.createLabel("phi_securite", "phi_securite_tip"));

        final JPanel gammaCPrime_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaCPrime_label_panel.
                add(GUIFactory.createLabel("effective_cohesion", "effective_cohesion_tip"));

        final JPanel gammaCu_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaCu_label_panel.
                add(GUIFactory.createLabel("undrained_cohesion", "undrained_cohesion_tip"));

        final JPanel gammaQ_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        gammaQ_label_panel.
                add(GUIFactory.createLabel("weight_on_loads", "weight_on_loads_tip"));

        // The seven load-related labels from here on follow the same key and key_tip pattern;
        // their panels are the ones placed beside help or wizard buttons later.
        final JPanel qsclAb_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        qsclAb_label_panel.
                add(GUIFactory.createLabel("qscl_ab", "qscl_ab_tip"));

        final JPanel qsclEs_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        qsclEs_label_panel.
                add(GUIFactory.createLabel("qscl_es", "qscl_es_tip"));

        final JPanel qstiAb_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        qstiAb_label_panel.
                add(GUIFactory.createLabel("qsti_ab", "qsti_ab_tip"));

        final JPanel qstiEs_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        qstiEs_label_panel.
                add(GUIFactory.createLabel("qsti_es", "qsti_es_tip"));

        final JPanel qsba_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        qsba_label_panel.
                add(GUIFactory.createLabel("qsba", "qsba_tip"));

        final JPanel pl_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pl_label_panel.
                add(GUIFactory.createLabel("pl", "pl_tip"));

        final JPanel aclo_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aclo_label_panel.
                add(GUIFactory.createLabel("aclo", "aclo_tip"));

        final JPanel atir_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        atir_label_panel.
                add(GUIFactory.createLabel("atir", "atir_tip"));

        final JPanel aban_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aban_label_panel.
                add(GUIFactory.createLabel("aban", "aban_tip"));

        // Last label panel; with the name label built during placement there are eighteen labels,
        // one per editor.
        final JPanel bu_label_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bu_label_panel.
                add(GUIFactory.createLabel("bu", "bu_tip"));

        // The name editor's source talks to the model on every call; the looked-up label passed
        // last goes to the UndoableTextField, as each numeric editor also receives one.
        nameTextField = new UndoableTextField(new UndoableTextComponent.TextSource() {
            @Override
            public String getText() {
                // Read on every call, so a name changed elsewhere appears after
                // updateTextFromSource().
                return getSafetyFactorSet().getName();
            }

            @Override
            public void setText(String name) {
                // The name is written before the duplicate check so the model holds the typed
                // value even when export is then disabled.
                getSafetyFactorSet().setName(name);
                // Export stays possible only for a name that the tab panel does not already report
                // as an existing database set; typing a name it reports disables the button, and
                // changing it to one it does not report enables it again.
                if (safetyFactorSetTabPanel.databaseSafetyFactorSetAlreadyExisted(name)) {
                    safetyFactorSetTabPanel.export2DatabaseButton.setEnabled(false);
                } else {
                    safetyFactorSetTabPanel.export2DatabaseButton.setEnabled(true);
                }
            }
        }, Resource.getLabel("modification_nom_ponderation"));
        // Shared focus listener from PropertyPanel, attached to every editor and button in this
        // form.
        nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        nameTextFieldPanel = new JPanel(new BorderLayout());
        // A line border in the panel's own background colour reserves a one-pixel margin without a
        // visible frame; updateBordersAndTooltips() later receives the same background colour for
        // this panel.
        nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);
        // The panel is not laid out yet, so getWidth() and getHeight() both return 0 and this
        // preferred size is 0 by 0.
        nameTextFieldPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));


        // First numeric editor; all seventeen repeat this pattern: read from the model, clamp
        // negatives to zero with a fading red flash, write to the model, then refresh every border
        // and tooltip. Each also receives the same three numbers 0, 1e100 and 0.1, the shared
        // SAFETY_FACTOR_SET_FORMATTER and its own looked-up label. This one sits on left row 1 and
        // is checked against SafetyFactorSetInvalidGammaMinError.
        gammaMinField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            // One timer per source, kept so that a second negative entry during a running flash
            // can stop the old animation before starting a new one.
            private Timer timer;

            @Override
            public double getValue() {
                // Read from the model each time, so updateValueFromSource() shows whatever the set
                // currently holds.
                return getSafetyFactorSet().getGammaMin();
            }

            @Override
            public void setValue(double value) {
                // Negative input is never stored through this path: entering -0.5 stores 0 and
                // starts the red flash, while 0 itself passes straight through with no flash.
                if (value < 0) {
                    value = 0;
                    // Stopping a running flash first keeps two timers from drawing on this panel's
                    // border at once.
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    // Fires every 200 ms; opacity starts at 1 and drops by 0.1 per tick, so the
                    // shadow fades over about ten ticks, roughly two seconds, before a final tick
                    // stops the timer.
                    timer = new Timer(200, new ActionListener() {
                        // Per-animation state: each negative entry creates a new listener, so the
                        // fade always restarts from full opacity.
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // Guards the wrapper reference before drawing, since the listener
                            // reads the outer field at tick time.
                            if (gammaMinFieldPanel != null) {
                                // A new red drop-shadow border is built on every tick because its
                                // shadow opacity changes each time.
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaMinFieldPanel.setBorder(errorNotificationBorder);
                            }
                            // The decrement comes after drawing, so the first tick draws at full
                            // opacity; once opacity is no longer above zero, the else branch ends
                            // the animation.
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                // Stops, then calls updateBordersAndTooltips() so the wrapper's
                                // border is recomputed from the controls instead of keeping the
                                // last faded shadow.
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    // The shared error border is set at once, so the warning shows before the
                    // first tick 200 ms later.
                    gammaMinFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Written after clamping, so the model receives 0 for any negative entry.
                getSafetyFactorSet().setGammaMin(value);
                // Refreshes all eighteen borders and tooltips from one fresh control set, not only
                // this editor's.
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                // The entered flag lives on the model, not in the field, so it stays with the set
                // and is read back on each call.
                return getSafetyFactorSet().isGammaMinEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                // Writes the flag straight to the set; nothing here refreshes borders for a flag
                // change alone.
                getSafetyFactorSet().setGammaMinEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_min"));
        gammaMinField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        // The source above refers to this wrapper, which is assigned only here, after the field;
        // the tick handler's null check covers a read before this point.
        gammaMinFieldPanel = new JPanel(new BorderLayout());
        gammaMinFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaMinFieldPanel.add(gammaMinField, BorderLayout.CENTER);
        // SPINNER_WIDTH as a pixel width: 2 by 0 here, since getHeight() is still 0 during
        // construction.
        gammaMinFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 2, checked against SafetyFactorSetInvalidGammaS1Error; its flash timer is
        // separate from gammaMin's, so both wrappers can flash at the same time.
        gammaS1Field = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaS1();
            }

            @Override
            public void setValue(double value) {
                // Same clamp as gammaMin: entering -3 stores 0 and flashes only this wrapper;
                // other wrappers change only through updateBordersAndTooltips().
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaS1FieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaS1FieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    // Immediate red border for the S1 wrapper, replaced tick by tick by the fading
                    // shadow.
                    gammaS1FieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                getSafetyFactorSet().setGammaS1(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaS1Entered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaS1Entered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_sl"));
        // Starts the next-component chain: each numeric field names the one created after it,
        // ending at gammaBu, in the same order as getFocusTraversalComponents().
        gammaMinField.setNextComponent(gammaS1Field);
        gammaS1Field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaS1FieldPanel = new JPanel(new BorderLayout());
        gammaS1FieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaS1FieldPanel.add(gammaS1Field, BorderLayout.CENTER);
        gammaS1FieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 3, checked against SafetyFactorSetInvalidGammaPrimeS1Error; bound to the
        // getGammaPrimeS1 and setGammaPrimeS1 pair.
        gammaPrimeS1Field = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaPrimeS1();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaPrimeS1FieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaPrimeS1FieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaPrimeS1FieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Only the clamped value reaches the model; a positive value such as 1.35 is
                // stored as given and starts no flash.
                getSafetyFactorSet().setGammaPrimeS1(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaPrimeS1Entered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaPrimeS1Entered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_prime_sl"));
        // Chain link from S1 to PrimeS1, made right after PrimeS1 exists so the target is never
        // null.
        gammaS1Field.setNextComponent(gammaPrimeS1Field);
        gammaPrimeS1Field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaPrimeS1FieldPanel = new JPanel(new BorderLayout());
        gammaPrimeS1FieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaPrimeS1FieldPanel.add(gammaPrimeS1Field, BorderLayout.CENTER);
        gammaPrimeS1FieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 4, checked against SafetyFactorSetInvalidGammaPhiError.
        gammaPhiField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaPhi();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaPhiFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaPhiFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaPhiFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // The Phi coefficient goes through the same clamp; the three numbers passed with
                // the source are not consulted by this check.
                getSafetyFactorSet().setGammaPhi(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaPhiEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaPhiEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_phi"));
        // Chain link from PrimeS1 to Phi.
        gammaPrimeS1Field.setNextComponent(gammaPhiField);
        gammaPhiField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaPhiFieldPanel = new JPanel(new BorderLayout());
        gammaPhiFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaPhiFieldPanel.add(gammaPhiField, BorderLayout.CENTER);
        gammaPhiFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 5, checked against SafetyFactorSetInvalidGammaCPrimeError.
        gammaCPrimeField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaCPrime();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaCPrimeFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaCPrimeFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaCPrimeFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Stored after the optional flash setup, so a negative entry still updates the
                // model in the same call.
                getSafetyFactorSet().setGammaCPrime(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaCPrimeEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaCPrimeEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_c_prime"));
        // Chain link from Phi to CPrime.
        gammaPhiField.setNextComponent(gammaCPrimeField);
        gammaCPrimeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaCPrimeFieldPanel = new JPanel(new BorderLayout());
        gammaCPrimeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaCPrimeFieldPanel.add(gammaCPrimeField, BorderLayout.CENTER);
        gammaCPrimeFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));


        // Left row 6, checked against SafetyFactorSetInvalidGammaCuError.
        gammaCuField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaCu();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaCuFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaCuFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaCuFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Cu value written to the model, then every border and tooltip is refreshed.
                getSafetyFactorSet().setGammaCu(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaCuEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaCuEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_cu"));
        // Chain link from CPrime to Cu.
        gammaCPrimeField.setNextComponent(gammaCuField);
        gammaCuField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaCuFieldPanel = new JPanel(new BorderLayout());
        gammaCuFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaCuFieldPanel.add(gammaCuField, BorderLayout.CENTER);
        gammaCuFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 7, checked against SafetyFactorSetInvalidGammaQError; the last left-block
        // editor without a button beside it.
        gammaQField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQ();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Q value written after clamping, then all validation is refreshed.
                getSafetyFactorSet().setGammaQ(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_q"));
        // Chain link from Cu to Q.
        gammaCuField.setNextComponent(gammaQField);
        gammaQField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQFieldPanel = new JPanel(new BorderLayout());
        gammaQFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQFieldPanel.add(gammaQField, BorderLayout.CENTER);
        gammaQFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 8, checked against SafetyFactorSetInvalidGammaQsclAbError; a help button sits
        // to its right in columns 7-8.
        gammaQsclAbField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQsclAb();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQsclAbFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQsclAbFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQsclAbFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // QsclAb value written after clamping; its help button has no effect on the stored
                // value.
                getSafetyFactorSet().setGammaQsclAb(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQsclAbEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQsclAbEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_qsclab"));
        // Chain link from Q to QsclAb.
        gammaQField.setNextComponent(gammaQsclAbField);
        gammaQsclAbField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsclAbFieldPanel = new JPanel(new BorderLayout());
        gammaQsclAbFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQsclAbFieldPanel.add(gammaQsclAbField, BorderLayout.CENTER);
        gammaQsclAbFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Left row 9, the last row of the left block, checked against
        // SafetyFactorSetInvalidGammaQsclEsError, with a help button beside it.
        gammaQsclEsField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQsclEs();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQsclEsFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQsclEsFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQsclEsFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // QsclEs value written after clamping, then validation is refreshed.
                getSafetyFactorSet().setGammaQsclEs(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQsclEsEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQsclEsEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_qscles"));
        // Chain link from QsclAb to QsclEs; the chain continues into the right block although the
        // two sit in different columns.
        gammaQsclAbField.setNextComponent(gammaQsclEsField);
        gammaQsclEsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsclEsFieldPanel = new JPanel(new BorderLayout());
        gammaQsclEsFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQsclEsFieldPanel.add(gammaQsclEsField, BorderLayout.CENTER);
        gammaQsclEsFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 1, checked against SafetyFactorSetInvalidGammaQstiAbError, with a help button
        // at columns 18-19.
        gammaQstiAbField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQstiAb();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQstiAbFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQstiAbFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQstiAbFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // QstiAb value written after clamping.
                getSafetyFactorSet().setGammaQstiAb(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQstiAbEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQstiAbEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_qstiab"));
        // Chain link from QsclEs, the left block's last field, to QstiAb, the right block's first.
        gammaQsclEsField.setNextComponent(gammaQstiAbField);
        gammaQstiAbField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQstiAbFieldPanel = new JPanel(new BorderLayout());
        gammaQstiAbFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQstiAbFieldPanel.add(gammaQstiAbField, BorderLayout.CENTER);
        gammaQstiAbFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 2, checked against SafetyFactorSetInvalidGammaQstiEsError, with a help button
        // beside it.
        gammaQstiEsField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQstiEs();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQstiEsFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQstiEsFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQstiEsFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // QstiEs value written after clamping.
                getSafetyFactorSet().setGammaQstiEs(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQstiEsEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQstiEsEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_qsties"));
        // Chain link from QstiAb to QstiEs.
        gammaQstiAbField.setNextComponent(gammaQstiEsField);
        gammaQstiEsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQstiEsFieldPanel = new JPanel(new BorderLayout());
        gammaQstiEsFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQstiEsFieldPanel.add(gammaQstiEsField, BorderLayout.CENTER);
        gammaQstiEsFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 3, checked against SafetyFactorSetInvalidGammaQsbaError; the last of the five
        // editors with a help button.
        gammaQsbaField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaQsba();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaQsbaFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaQsbaFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaQsbaFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Qsba value written after clamping.
                getSafetyFactorSet().setGammaQsba(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaQsbaEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaQsbaEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_qsba"));
        // Chain link from QstiEs to Qsba.
        gammaQstiEsField.setNextComponent(gammaQsbaField);
        gammaQsbaField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsbaFieldPanel = new JPanel(new BorderLayout());
        gammaQsbaFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaQsbaFieldPanel.add(gammaQsbaField, BorderLayout.CENTER);
        gammaQsbaFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 4, checked against SafetyFactorSetInvalidGammaPlError; no button is placed
        // beside it.
        gammaPlField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaPl();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaPlFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaPlFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaPlFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Pl value written after clamping.
                getSafetyFactorSet().setGammaPl(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaPlEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaPlEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_pl"));
        // Chain link from Qsba to Pl.
        gammaQsbaField.setNextComponent(gammaPlField);
        gammaPlField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaPlFieldPanel = new JPanel(new BorderLayout());
        gammaPlFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaPlFieldPanel.add(gammaPlField, BorderLayout.CENTER);
        gammaPlFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 5, checked against SafetyFactorSetInvalidGammaAcloError; the wizard button
        // beside it receives this field along with the set.
        gammaAcloField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaAclo();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaAcloFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaAcloFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaAcloFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Aclo value written after clamping.
                getSafetyFactorSet().setGammaAclo(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaAcloEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaAcloEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_aclo"));
        // Chain link from Pl to Aclo.
        gammaPlField.setNextComponent(gammaAcloField);
        gammaAcloField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaAcloFieldPanel = new JPanel(new BorderLayout());
        gammaAcloFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaAcloFieldPanel.add(gammaAcloField, BorderLayout.CENTER);
        gammaAcloFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 6, checked against SafetyFactorSetInvalidGammaAtirError; its wizard button
        // also receives this field.
        gammaAtirField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaAtir();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaAtirFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaAtirFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaAtirFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Atir value written after clamping.
                getSafetyFactorSet().setGammaAtir(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaAtirEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaAtirEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_atir"));
        // Chain link from Aclo to Atir.
        gammaAcloField.setNextComponent(gammaAtirField);
        gammaAtirField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaAtirFieldPanel = new JPanel(new BorderLayout());
        gammaAtirFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaAtirFieldPanel.add(gammaAtirField, BorderLayout.CENTER);
        gammaAtirFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 7, checked against SafetyFactorSetInvalidGammaAbanError; no button beside it.
        gammaAbanField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaAban();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaAbanFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaAbanFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaAbanFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Aban value written after clamping.
                getSafetyFactorSet().setGammaAban(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaAbanEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaAbanEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_aban"));
        // Chain link from Atir to Aban.
        gammaAtirField.setNextComponent(gammaAbanField);
        gammaAbanField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaAbanFieldPanel = new JPanel(new BorderLayout());
        gammaAbanFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaAbanFieldPanel.add(gammaAbanField, BorderLayout.CENTER);
        gammaAbanFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));

        // Right row 8, checked against SafetyFactorSetInvalidGammaBuError; the last editor created
        // and the end of the chain.
        gammaBuField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            private Timer timer;

            @Override
            public double getValue() {
                return getSafetyFactorSet().getGammaBu();
            }

            @Override
            public void setValue(double value) {
                if (value < 0) {
                    value = 0;
                    if (timer != null && timer.isRunning()) {
                        timer.stop();
                    }
                    timer = new Timer(200, new ActionListener() {
                        private float opacity = 1; // Start with fully opaque

                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            if (gammaBuFieldPanel != null) {
                                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                gammaBuFieldPanel.setBorder(errorNotificationBorder);
                            }
                            if (opacity > 0) {
                                opacity -= 0.1f;
                            } else {
                                timer.stop();
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    gammaBuFieldPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }
                // Bu value written after clamping.
                getSafetyFactorSet().setGammaBu(value);
                updateBordersAndTooltips();
            }

            @Override
            public boolean isEntered() {
                return getSafetyFactorSet().isGammaBuEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                getSafetyFactorSet().setGammaBuEntered(entered);
            }
        }, 0, 1e100, 0.1, PropertyPanel.SAFETY_FACTOR_SET_FORMATTER,
                Resource.getLabel("modification_gamma_bu"));
        // Final chain link; gammaBu itself gets no next component.
        gammaAbanField.setNextComponent(gammaBuField);
        gammaBuField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaBuFieldPanel = new JPanel(new BorderLayout());
        gammaBuFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
        gammaBuFieldPanel.add(gammaBuField, BorderLayout.CENTER);
        // Last numeric wrapper; after this every field the tick handlers read is assigned.
        gammaBuFieldPanel.setPreferredSize(new Dimension(SPINNER_WIDTH, getHeight()));


        // Icon looked up by file name through Image.getIcon; all seven buttons use the same
        // question-mark icon.
        gammaQsclAbHelpButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaQsclAbHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsclAbHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The key is chosen at click time: a Eurocode set shows gamma_qscl_ab_message,
                // while the other visible types, Eurocode 2020 and NFP94281, show
                // gamma_qscl_ab_2020_message. The dialog is parented on the main frame.
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel(
                        getSafetyFactorSet().getSafetyFactorSetType().isEurocode()
                                ? "gamma_qscl_ab_message"
                                : "gamma_qscl_ab_2020_message"));
            }
        });

        gammaQsclEsHelpButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaQsclEsHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsclEsHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // One fixed message for every type that shows this button.
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("gamma_qscl_es_message"));
            }
        });

        gammaQstiAbHelpButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaQstiAbHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQstiAbHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Same type rule as the QsclAb button: Eurocode sets get gamma_qsti_ab_message,
                // the other visible types the _2020 key.
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel(
                        getSafetyFactorSet().getSafetyFactorSetType().isEurocode()
                                ? "gamma_qsti_ab_message"
                                : "gamma_qsti_ab_2020_message"));
            }
        });

        gammaQstiEsHelpButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaQstiEsHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQstiEsHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // One fixed message, independent of the set's type.
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("gamma_qsti_es_message"));
            }
        });

        gammaQsbaHelpButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaQsbaHelpButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaQsbaHelpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // One fixed message, independent of the set's type.
                JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("gamma_qsba_message"));
            }
        });


        // Uses the same question-mark icon as the help buttons, yet opens a wizard instead of a
        // dialog.
        gammaAcloWizardButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaAcloWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaAcloWizardButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Eurocode sets get EurocodeNailWizard; the other visible types, Eurocode 2020 and
                // NFP94281, get Eurocode2020NailWizard. Both receive the set and gammaAcloField,
                // and the type is read on each click.
                if (getSafetyFactorSet().getSafetyFactorSetType().isEurocode()) {
                    new EurocodeNailWizard(getSafetyFactorSet(), gammaAcloField);
                } else {
                    new Eurocode2020NailWizard(getSafetyFactorSet(), gammaAcloField);
                }
            }
        });

        gammaAtirWizardButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
        gammaAtirWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        gammaAtirWizardButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // One wizard class for every visible type, unlike the Aclo button, again receiving
                // the set and its field.
                new EurocodeAnchorWizard(getSafetyFactorSet(), gammaAtirField);
            }
        });

        // put components into mesh layout
        final int microSpace = 4;

        // Name row 0: the label spans 4 columns and the editor the remaining 16, so this row
        // covers the full 20-column width.
        final JPanel safetyFactorName_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        safetyFactorName_panel.add(GUIFactory.createLabel2(
                Resource.getLabel("name"), Resource.getLabel("name")));
        meshLayout.add(safetyFactorName_panel, new MeshLayout.MeshZone(0, 0, 4, 1));
        meshLayout.add(nameTextFieldPanel, new MeshLayout.MeshZone(4, 0, 16, 1));

        // add gammaMin spinner
        meshLayout.add(gammaMin_label_panel, new MeshLayout.MeshZone(0, 1, 4, 1));
        // Left block, rows 1 to 9: label in columns 0-3, editor in columns 4-6.
        meshLayout.add(gammaMinFieldPanel, new MeshLayout.MeshZone(4, 1, SPINNER_WIDTH + 1, 1));

        // add gammaS1 spinner
        meshLayout.add(gammaS1_label_panel, new MeshLayout.MeshZone(0, 2, 4, 1));
        meshLayout.add(gammaS1FieldPanel, new MeshLayout.MeshZone(4, 2, SPINNER_WIDTH + 1, 1));

        // add gammaPrimeS1 spinner
        meshLayout.add(gammaPrimeS1_label_panel, new MeshLayout.MeshZone(0, 3, 4, 1));
        meshLayout.add(gammaPrimeS1FieldPanel,
                new MeshLayout.MeshZone(4, 3, SPINNER_WIDTH + 1, 1));

        // add gammaPhi spinner
        meshLayout.add(gammaPhi_label_panel, new MeshLayout.MeshZone(0, 4, 4, 1));
        meshLayout.add(gammaPhiFieldPanel, new MeshLayout.MeshZone(4, 4, SPINNER_WIDTH + 1, 1));

        // add gammaCPrime spinner
        meshLayout.add(gammaCPrime_label_panel, new MeshLayout.MeshZone(0, 5, 4, 1));
        meshLayout.add(gammaCPrimeFieldPanel,
                new MeshLayout.MeshZone(4, 5, SPINNER_WIDTH + 1, 1));

        // add gammaCu spinner
        meshLayout.add(gammaCu_label_panel, new MeshLayout.MeshZone(0, 6, 4, 1));
        meshLayout.add(gammaCuFieldPanel, new MeshLayout.MeshZone(4, 6, SPINNER_WIDTH + 1, 1));

        // add gammaQ spinner
        meshLayout.add(gammaQ_label_panel, new MeshLayout.MeshZone(0, 7, 4, 1));
        meshLayout.add(gammaQFieldPanel, new MeshLayout.MeshZone(4, 7, SPINNER_WIDTH + 1, 1));

        // add gammaQscl_ab spinner
        meshLayout.add(qsclAb_label_panel, new MeshLayout.MeshZone(0, 8, 4, 1));
        meshLayout.add(gammaQsclAbFieldPanel,
                new MeshLayout.MeshZone(4, 8, SPINNER_WIDTH + 1, 1));

        // Each button goes into a FlowLayout holder with 4-pixel gaps, so it keeps its preferred
        // size beside the field; the tempPanel variable is reused for each holder.
        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaQsclAbHelpButton);
        // Columns 7-8 on the QsclAb row.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(7, 8, 2, 1));

        // add gammaQscl_es spinner
        meshLayout.add(qsclEs_label_panel, new MeshLayout.MeshZone(0, 9, 4, 1));
        meshLayout.add(gammaQsclEsFieldPanel,
                new MeshLayout.MeshZone(4, 9, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaQsclEsHelpButton);
        // Columns 7-8 on the QsclEs row, the bottom of the left block.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(7, 9, 2, 1));

        // add gammaQsti_ab spinner
        meshLayout.add(qstiAb_label_panel, new MeshLayout.MeshZone(11, 1, 4, 1));
        // Right block starts at column 11, leaving columns 9-10 empty between the blocks; its
        // editors span columns 15-17, rows 1 to 8.
        meshLayout.add(gammaQstiAbFieldPanel,
                new MeshLayout.MeshZone(15, 1, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaQstiAbHelpButton);
        // Columns 18-19, the last two of the grid.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(18, 1, 2, 1));

        // add gammaQsti_es spinner
        meshLayout.add(qstiEs_label_panel, new MeshLayout.MeshZone(11, 2, 4, 1));
        meshLayout.add(gammaQstiEsFieldPanel,
                new MeshLayout.MeshZone(15, 2, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaQstiEsHelpButton);
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(18, 2, 2, 1));

        // add gammaQsba spinner
        meshLayout.add(qsba_label_panel, new MeshLayout.MeshZone(11, 3, 4, 1));
        meshLayout.add(gammaQsbaFieldPanel,
                new MeshLayout.MeshZone(15, 3, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaQsbaHelpButton);
        // Qsba's help holder; the next row, Pl, leaves columns 18-19 empty.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(18, 3, 2, 1));

        // add gammaPl spinner
        meshLayout.add(pl_label_panel, new MeshLayout.MeshZone(11, 4, 4, 1));
        meshLayout.add(gammaPlFieldPanel,
                new MeshLayout.MeshZone(15, 4, SPINNER_WIDTH + 1, 1));

        // add gammaAclo spinner
        meshLayout.add(aclo_label_panel, new MeshLayout.MeshZone(11, 5, 4, 1));
        meshLayout.add(gammaAcloFieldPanel,
                new MeshLayout.MeshZone(15, 5, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaAcloWizardButton);
        // Wizard holder on the Aclo row.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(18, 5, 2, 1));

        // add gammaAtir spinner
        meshLayout.add(atir_label_panel, new MeshLayout.MeshZone(11, 6, 4, 1));
        meshLayout.add(gammaAtirFieldPanel,
                new MeshLayout.MeshZone(15, 6, SPINNER_WIDTH + 1, 1));

        tempPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, microSpace, microSpace));
        tempPanel.setBorder(null);
        tempPanel.add(gammaAtirWizardButton);
        // Wizard holder on the Atir row.
        meshLayout.add(tempPanel,
                new MeshLayout.MeshZone(18, 6, 2, 1));

        // add gammaAban spinner
        meshLayout.add(aban_label_panel, new MeshLayout.MeshZone(11, 7, 4, 1));
        meshLayout.add(gammaAbanFieldPanel,
                new MeshLayout.MeshZone(15, 7, SPINNER_WIDTH + 1, 1));

        // add gammaBu spinner
        meshLayout.add(bu_label_panel, new MeshLayout.MeshZone(11, 8, 4, 1));
        // Bu ends the right block at row 8, one row above the left block's last row 9.
        meshLayout.add(gammaBuFieldPanel,
                new MeshLayout.MeshZone(15, 8, SPINNER_WIDTH + 1, 1));

        // The name editor uses setEditable, while the numeric editors and buttons use setEnabled;
        // with editable false, the help and wizard buttons are disabled as well, so no dialog or
        // wizard can open.
        nameTextField.setEditable(editable);
        gammaMinField.setEnabled(editable);
        gammaS1Field.setEnabled(editable);
        gammaPrimeS1Field.setEnabled(editable);
        gammaPhiField.setEnabled(editable);
        gammaCPrimeField.setEnabled(editable);
        gammaCuField.setEnabled(editable);
        gammaQField.setEnabled(editable);
        gammaQsclAbField.setEnabled(editable);
        gammaQsclAbHelpButton.setEnabled(editable);
        gammaQsclEsField.setEnabled(editable);
        gammaQsclEsHelpButton.setEnabled(editable);
        gammaQstiAbField.setEnabled(editable);
        gammaQstiAbHelpButton.setEnabled(editable);
        gammaQstiEsField.setEnabled(editable);
        gammaQstiEsHelpButton.setEnabled(editable);
        gammaQsbaField.setEnabled(editable);
        gammaQsbaHelpButton.setEnabled(editable);
        gammaPlField.setEnabled(editable);
        gammaAcloField.setEnabled(editable);
        gammaAcloWizardButton.setEnabled(editable);
        gammaAtirField.setEnabled(editable);
        gammaAtirWizardButton.setEnabled(editable);
        gammaAbanField.setEnabled(editable);
        gammaBuField.setEnabled(editable);

        // Type flags are read once, at construction; changing the set's type later does not change
        // which buttons show.
        final boolean eurocode = safetyFactorSet.getSafetyFactorSetType().isEurocode();
        final boolean eurocode2020 = safetyFactorSet.getSafetyFactorSetType().isEurocode2020();
        final boolean nfp94281 = safetyFactorSet.getSafetyFactorSetType().isNFP94281();
        // All seven buttons follow one rule: visible for Eurocode, Eurocode 2020 or NFP94281 types
        // and hidden otherwise, while their holder panels stay in the mesh.
        gammaQsclAbHelpButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaQsclEsHelpButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaQstiAbHelpButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaQstiEsHelpButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaQsbaHelpButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaAcloWizardButton.setVisible(eurocode || eurocode2020 || nfp94281);
        gammaAtirWizardButton.setVisible(eurocode || eurocode2020 || nfp94281);
        // First refresh, run after every wrapper exists, so each border and tooltip starts in line
        // with the set's current controls.
        updateBordersAndTooltips();
    }

    /**
     * Returns the edited set, possibly null; every source calls this on each access.
     */
    public SafetyFactorSet getSafetyFactorSet() {
        return safetyFactorSet;
    }

    /**
     * Reloads every editor from the model, for instance after the set was changed elsewhere, then
     * refreshes validation; it needs a panel built with a non-null set, since every editor field
     * is null otherwise.
     */
    public void update() {
        nameTextField.updateTextFromSource();
        gammaMinField.updateValueFromSource();
        gammaS1Field.updateValueFromSource();
        gammaPrimeS1Field.updateValueFromSource();
        gammaPhiField.updateValueFromSource();
        gammaCPrimeField.updateValueFromSource();
        gammaCuField.updateValueFromSource();
        gammaQField.updateValueFromSource();
        gammaQsclAbField.updateValueFromSource();
        gammaQsclEsField.updateValueFromSource();
        gammaQstiAbField.updateValueFromSource();
        gammaQstiEsField.updateValueFromSource();
        gammaQsbaField.updateValueFromSource();
        gammaPlField.updateValueFromSource();
        gammaAcloField.updateValueFromSource();
        gammaAtirField.updateValueFromSource();
        gammaAbanField.updateValueFromSource();
        gammaBuField.updateValueFromSource();
        // Runs after all values are reloaded, so borders and tooltips match what the editors now
        // show.
        updateBordersAndTooltips();
    }

    /**
     * Computes the set's controls once, then for each of the eighteen editors passes that control
     * set and exactly one error class to PropertyPanelUtils twice: for the wrapper's border, with
     * this panel's background colour, and for the editor's tooltip. It is called at the end of
     * construction, by update(), after every numeric setValue and when a flash ends; the name
     * source's setText does not call it.
     */
    private void updateBordersAndTooltips() {
        // A new DefaultControlSet is passed on every call, and the result is shared by all
        // eighteen pairs below.
        final ControlSet controlSet = getSafetyFactorSet().getControls(new DefaultControlSet());
        // The name editor pairs only with SafetyFactorSetEmptyNameError.
        PropertyPanelUtils.updateBorder(nameTextFieldPanel, getBackground(), controlSet,
                SafetyFactorSetEmptyNameError.class);
        PropertyPanelUtils.updateTooltip(nameTextField, controlSet, 
                SafetyFactorSetEmptyNameError.class);

        // From here, each coefficient pairs with its own Invalid…Error class, border first and
        // tooltip second, in field declaration order rather than mesh order.
        PropertyPanelUtils.updateBorder(gammaMinFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaMinError.class);
        PropertyPanelUtils.updateTooltip(gammaMinField, controlSet,
                SafetyFactorSetInvalidGammaMinError.class);
        PropertyPanelUtils.updateBorder(gammaS1FieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaS1Error.class);
        PropertyPanelUtils.updateTooltip(gammaS1Field, controlSet,
                SafetyFactorSetInvalidGammaS1Error.class);
        PropertyPanelUtils.updateBorder(gammaPrimeS1FieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaPrimeS1Error.class);
        PropertyPanelUtils.updateTooltip(gammaPrimeS1Field, controlSet,
                SafetyFactorSetInvalidGammaPrimeS1Error.class);
        PropertyPanelUtils.updateBorder(gammaPhiFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaPhiError.class);
        PropertyPanelUtils.updateTooltip(gammaPhiField, controlSet,
                SafetyFactorSetInvalidGammaPhiError.class);
        PropertyPanelUtils.updateBorder(gammaCPrimeFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaCPrimeError.class);
        PropertyPanelUtils.updateTooltip(gammaCPrimeField, controlSet,
                SafetyFactorSetInvalidGammaCPrimeError.class);
        PropertyPanelUtils.updateBorder(gammaCuFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaCuError.class);
        PropertyPanelUtils.updateTooltip(gammaCuField, controlSet,
                SafetyFactorSetInvalidGammaCuError.class);
        PropertyPanelUtils.updateBorder(gammaQFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQError.class);
        PropertyPanelUtils.updateTooltip(gammaQField, controlSet,
                SafetyFactorSetInvalidGammaQError.class);
        PropertyPanelUtils.updateBorder(gammaQsclAbFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQsclAbError.class);
        PropertyPanelUtils.updateTooltip(gammaQsclAbField, controlSet,
                SafetyFactorSetInvalidGammaQsclAbError.class);
        PropertyPanelUtils.updateBorder(gammaQsclEsFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQsclEsError.class);
        PropertyPanelUtils.updateTooltip(gammaQsclEsField, controlSet,
                SafetyFactorSetInvalidGammaQsclEsError.class);
        PropertyPanelUtils.updateBorder(gammaQstiAbFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQstiAbError.class);
        PropertyPanelUtils.updateTooltip(gammaQstiAbField, controlSet,
                SafetyFactorSetInvalidGammaQstiAbError.class);
        PropertyPanelUtils.updateBorder(gammaQstiEsFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQstiEsError.class);
        PropertyPanelUtils.updateTooltip(gammaQstiEsField, controlSet,
                SafetyFactorSetInvalidGammaQstiEsError.class);
        PropertyPanelUtils.updateBorder(gammaQsbaFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaQsbaError.class);
        PropertyPanelUtils.updateTooltip(gammaQsbaField, controlSet,
                SafetyFactorSetInvalidGammaQsbaError.class);
        PropertyPanelUtils.updateBorder(gammaPlFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaPlError.class);
        PropertyPanelUtils.updateTooltip(gammaPlField, controlSet,
                SafetyFactorSetInvalidGammaPlError.class);
        PropertyPanelUtils.updateBorder(gammaAcloFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaAcloError.class);
        PropertyPanelUtils.updateTooltip(gammaAcloField, controlSet,
                SafetyFactorSetInvalidGammaAcloError.class);
        PropertyPanelUtils.updateBorder(gammaAtirFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaAtirError.class);
        PropertyPanelUtils.updateTooltip(gammaAtirField, controlSet,
                SafetyFactorSetInvalidGammaAtirError.class);
        PropertyPanelUtils.updateBorder(gammaAbanFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaAbanError.class);
        PropertyPanelUtils.updateTooltip(gammaAbanField, controlSet,
                SafetyFactorSetInvalidGammaAbanError.class);
        PropertyPanelUtils.updateBorder(gammaBuFieldPanel, getBackground(), controlSet,
                SafetyFactorSetInvalidGammaBuError.class);
        PropertyPanelUtils.updateTooltip(gammaBuField, controlSet,
                SafetyFactorSetInvalidGammaBuError.class);
    }

    /**
     * Lists the eighteen editors, name first and then the numeric fields in the same order as the
     * setNextComponent chain; buttons are left out. With a null set it is given eighteen null
     * references.
     */
    public Sequence<Component> getFocusTraversalComponents() {
        final List2<Component> components = new SmartList<Component>();
        components.add(nameTextField);
        components.add(gammaMinField);
        components.add(gammaS1Field);
        components.add(gammaPrimeS1Field);
        components.add(gammaPhiField);
        components.add(gammaCPrimeField);
        components.add(gammaCuField);
        components.add(gammaQField);
        components.add(gammaQsclAbField);
        components.add(gammaQsclEsField);
        components.add(gammaQstiAbField);
        components.add(gammaQstiEsField);
        components.add(gammaQsbaField);
        components.add(gammaPlField);
        components.add(gammaAcloField);
        components.add(gammaAtirField);
        components.add(gammaAbanField);
        components.add(gammaBuField);
        // A new list is built on every call, so callers never share one.
        return components;
    }
}
