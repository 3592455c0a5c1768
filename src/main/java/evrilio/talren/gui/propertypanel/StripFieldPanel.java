/*
 * Builds the Swing property form for one strip reinforcement, either a single RealStrip or a
 * StripFamily, and keeps it in two-way sync with that object. Each field is wired to an anonymous
 * source whose getter and setter branch on the reinforcement's runtime type. A single strip is
 * read and written directly, while a family is read and written through the initial value of its
 * per-parameter operator. The constructor lays every label and field into a MeshLayout grid,
 * chains the fields for keyboard navigation, and then sets enablement and visibility from the
 * editable flag. After most numeric stores, and from update() after outside changes,
 * updateBordersAndTooltips recomputes the strip's controls and paints warning and error borders
 * and tooltips on the matching fields.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.Language;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.Strip;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.WeightingType;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import evrilio.talren.business.control.StripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.StripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.StripNullMu0Warning;
import evrilio.talren.business.control.StripNullMu1Warning;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.DoubleField.DoubleSource;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.IntegerField.EditProvider;
import evrilio.talren.gui.undo.component.IntegerField.IntegerSource;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent.TextSource;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * Property panel for a Strip. The reinforcement must be a RealStrip or a StripFamily: every
 * type-dependent source tests for RealStrip and otherwise casts to StripFamily, so any other Strip
 * subtype would throw ClassCastException as soon as a source is read.
 */
public class StripFieldPanel extends AbstractReinforcementFieldPanel<Strip> {

    /**
     * Owning tab panel. The name source asks it whether a database reinforcement with the typed
     * name already exists, and uses the answer to switch its export button on or off.
     */
    private final StripTabPanel stripTabPanel;

    /**
     * Family size editor. It is built only when the reinforcement is a StripFamily and is null for
     * a RealStrip, which is why update() guards it and why only the family path links it into the
     * tab chain.
     */
    private final IntegerField familySizeField;
    private final UndoableTextField nameTextField;
    /**
     * Blankable coordinate fields. Besides the value, their sources report and set whether the
     * coordinate was entered at all, using flags kept on the Strip itself.
     */
    private final BlankableDoubleField xField;
    private final BlankableDoubleField yField;
    private final DoubleField widthField;
    /**
     * Length and tr may be VariabilityDoubleField, FamilyDoubleField or plain DoubleField. Which
     * one is chosen depends on both the reinforcement kind and the editable flag.
     */
    private final DoubleField lengthField;
    private final DoubleField spacingField;
    private final DoubleField angleField;
    private final DoubleField spreadWidthField;
    private final DoubleField spreadAngleField;
    private final DoubleField trField;
    private final DoubleField backfillVolumicWeightField;
    private final DoubleField mu0Field;
    private final DoubleField mu1Field;
    /**
     * For a family this holds a FamilyComboBox bound to the calculation mode operator. In every
     * case its source rewrites the combo's tooltip whenever a non-null value is set.
     */
    private final UndoableEnumComboBox<CalculationMode> calculationModeComboBox;
    private final UndoableEnumComboBox<WeightingType> weightingTypeComboBox;

    /**
     * Wrapper panels around each field. Control borders and the red fade animation are drawn on
     * these wrappers, not on the fields themselves, so a wrapper must exist before its source's
     * setter can run.
     */
    private final JPanel widthSpinnerPanel;
    private final JPanel lengthSpinnerPanel;
    private final JPanel spacingSpinnerPanel;
    private final JPanel spreadWidthSpinnerPanel;
    private final JPanel spreadAngleSpinnerPanel;
    private final JPanel trSpinnerPanel;
    private final JPanel backfillVolWeightSpinnerPanel;
    private final JPanel mu0SpinnerPanel;
    private final JPanel mu1SpinnerPanel;

    /**
     * Label panels are kept as fields so that the visibility block at the end of the constructor
     * can hide or show each label together with its field.
     */
    private final JPanel xLabelPanel;
    private final JPanel yLabelPanel;
    private final JPanel widthLabelPanel;
    private final JPanel lengthLabelPanel;
    private final JPanel spacingLabelPanel;
    private final JPanel angleLabelPanel;
    private final JPanel spreadWidthLabelPanel;
    private final JPanel spreadAngleLabelPanel;
    private final JPanel trLabelPanel;
    private final JPanel backfillVolWeightLabelPanel;
    private final JPanel calculationModeLabelPanel;
    private final JPanel weightingTypeLabelPanel;
    private final JPanel mu0LabelPanel;
    private final JPanel mu1LabelPanel;

    /**
     * Wrappers for name, x, y and angle. These receive control borders only and never the
     * negative-value fade, because their sources have no clamp.
     */
    private final JPanel nameTextFieldPanel;
    private final JPanel xSpinnerPanel;
    private final JPanel ySpinnerPanel;
    private final JPanel angleSpinnerPanel;

    /**
     * Help button that opens the traction calculation figure. It is added to the base class's help
     * button row.
     */
    private final JButton helpButton_traction;

    /**
     * Builds the form in a fixed order: help button, grid, then one block per parameter from the
     * top row down, and finally enablement, visibility and the first control paint. Each block
     * calls setNextComponent on a field from an earlier block, and the final fields must be
     * assigned before use, so the blocks cannot be freely reordered.
     */
    public StripFieldPanel(StripTabPanel stripTabPanel, Strip strip, boolean editable, java.awt.Color background) {
        super(strip, editable, background);
        this.stripTabPanel = stripTabPanel;
        // Icon-only button with an empty text. Its tooltip is the localised label under key
        // affiche_une_figure_d_aide_sur_le_calcul_traction.
        this.helpButton_traction = GUIFactory.createButton("", Image.getIcon("help_menu_icon.png"), Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction"));
        // The figure is chosen from the configured language. FRENCH selects the image without the
        // _en suffix, and every other language gets the _en image.
        helpButton_traction.addActionListener(
                new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_calcul_traction", false,
                        Image.getImage((Config.getConfig().getLanguage() == Language.FRENCH) ? "renforcement_bandes_effort_talren.jpg" : "renforcement_bandes_effort_talren_en.jpg")));
        // Shares the panel-wide visibility focus listener. Every field below registers the same
        // listener.
        helpButton_traction.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        helpButtonsPanel.add(helpButton_traction);

        // The grid has 9 columns and 21 rows. The blocks below place components on rows 0 to 20
        // through the second MeshZone argument, and column start plus span never exceeds 9 (for
        // example 3 + 6 or 5 + 4). Adding a row therefore requires raising the 21.
        meshPanel.setLayout(new MeshLayout(9, 21));

        // This is evaluated on each focus event, so it follows the panel's editable flag at that
        // moment. A read-only panel answers false. The single instance is handed to every field's
        // PaintableSelectorFocusListener.
        SelectionAuthorizer projectSelectionAuthorizer = new SelectionAuthorizer() {
            @Override
            public boolean shouldAuthorizeSelection() {
                return StripFieldPanel.this.editable;
            }
        };

        JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        introductionLabelPanel.setOpaque(false);
        // The bold heading uses key bande_seule for a single strip and famille_bandes for a
        // family.
        JLabel label = new JLabel(Resource.getLabel((getReinforcement() instanceof RealStrip) ? "bande_seule" : "famille_bandes"));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        introductionLabelPanel.add(label);
        // The heading takes columns 0 to 3 of row 0, leaving columns 4 to 6 for the family size
        // label and field.
        meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 4, 1));

        // Only a family has a size, so the size label and field exist only on this branch. A
        // RealStrip panel leaves columns 4 to 8 of row 0 empty.
        if (getReinforcement() instanceof StripFamily) {
            JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
            familySizeLabelPanel.setOpaque(false);
            JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
            // The field is given bounds 1 and Integer.MAX_VALUE. Its source reads and writes the
            // family's size through a cast that is valid here, since this branch runs only for a
            // StripFamily.
            this.familySizeField = new IntegerField(new IntegerSource() {

                @Override
                public int getValue() {
                    return ((StripFamily) getReinforcement()).getSize();
                }

                @Override
                public void setValue(int value) {
                    ((StripFamily) getReinforcement()).setSize(value);
                }
            }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new EditProvider() {
                @Override
                public TalrenEdit getEdit(int oldValue, int value, IntegerSource source, String editPresentationName) {
                    // Size changes are recorded as FamilySizeEdit instances, built from the old
                    // value, the new value, the source and the presentation name, rather than as
                    // the field's generic edit.
                    return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                }
            });
            familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
            // The one-pixel line border uses the panel's own background colour, so it is invisible
            // and keeps the field inset like the other wrappers.
            familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            meshPanel.add(familySizeLabelPanel, new MeshZone(4, 0, 1, 1));
            meshPanel.add(familySizeFieldPanel, new MeshZone(5, 0, 2, 1));
        } else {
            // A final field must be assigned on both paths. Null here is what the guard in
            // update() and the instanceof check before setNextComponent rely on.
            this.familySizeField = null;
        }

        // NAME
        {
            JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
            namePanel.setOpaque(false);

            // For a family, the edited text is the name operator's schema, not a resolved member
            // name. For a single strip it is the strip's name.
            nameTextField = new UndoableTextField(new TextSource() {

                @Override
                public String getText() {
                    if (getReinforcement() instanceof RealStrip) {
                        return getReinforcement().getName();
                    } else {
                        return ((StripFamily) getReinforcement()).getNameOperator().getSchema();
                    }
                }

                @Override
                public void setText(String text) {
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setName(text);
                    } else {
                        ((StripFamily) getReinforcement()).getNameOperator().setSchema(text);
                    }
                    // This runs after the name has been stored. The export button is disabled when
                    // the tab panel reports an existing database reinforcement with this exact
                    // text, and enabled otherwise. For example, typing a name already in the
                    // database greys the button out, and changing one character re-enables it.
                    if (stripTabPanel.databaseReinforcementAlreadyExists(text)) {
                        stripTabPanel.getExport2DatabaseButton().setEnabled(false);
                    } else {
                        stripTabPanel.getExport2DatabaseButton().setEnabled(true);
                    }
                }
                
            }, Resource.getLabel("modification_nom_bande"));
            // The family size field leads into the name field only when it exists. For a
            // RealStrip, familySizeField is null and this step is skipped.
            if (getReinforcement() instanceof StripFamily) {
                familySizeField.setNextComponent(nameTextField);
            }
            // Selection through PaintableSelectorFocusListener is gated by
            // projectSelectionAuthorizer, so focusing a field on a read-only panel is refused by
            // the authorizer.
            nameTextField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            nameTextField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            this.nameTextFieldPanel = new JPanel(new BorderLayout());
            nameTextFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            nameTextFieldPanel.add(nameTextField, BorderLayout.CENTER);
            meshPanel.add(namePanel, new MeshZone(0, 1, 3, 1));
            // The name field spans columns 3 to 8, the widest field in the grid, after a
            // three-column label.
            meshPanel.add(nameTextFieldPanel, new MeshZone(3, 1, 6, 1));
        }

        // ABCISSE
        {
            xLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The x label's %m placeholder is paired with the project's length unit string. The
            // tooltip key is abcisse_bande.
            xLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abcisse_bande")));
            xLabelPanel.setOpaque(false);

            this.xSpinnerPanel = new JPanel(new BorderLayout());
            
            // For a single strip the value is the strip's point x. For a family it is the point
            // operator's initial point x. The entered flag is read from the Strip for both kinds.
            BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getPointX();
                    } else {
                        return ((StripFamily) getReinforcement()).getPointOperator().getInitialPointX();
                    }
                }

                @Override
                public void setValue(double value) {
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setPointX(value);
                    } else {
                        ((StripFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
                    }
                }

                @Override
                public boolean isEntered() {
                    // The entered flag lives on the Strip for both kinds, so unlike the value
                    // accessors it needs no type branch.
                    return getReinforcement().isPointXEntered();
                }

                @Override
                public void setEntered(boolean entered) {
                    getReinforcement().setPointXEntered(entered);
                }

            };
            
            // The range is ±1E100 with a step of 0.5 and meter formatting. The family variant also
            // receives the point operator and Coordinate.X, which binds it to the x coordinate.
            if (getReinforcement() instanceof RealStrip) {
                this.xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_bande"));
            } else {
                this.xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_bande"), ((StripFamily) getReinforcement()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.X);
            }
            xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            xSpinnerPanel.add(xField, BorderLayout.CENTER);
            xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 2: label in columns 0 to 2, field in columns 3 and 4.
            meshPanel.add(xLabelPanel, new MeshZone(0, 2, 3, 1));
            meshPanel.add(xSpinnerPanel, new MeshZone(3, 2, 2, 1));
        }

        // ORDINATE
        {
            yLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            yLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("cote_bande")));
            yLabelPanel.setOpaque(false);

            this.ySpinnerPanel = new JPanel(new BorderLayout());
            
            // Mirrors the x source for y: a single strip's point y, or the family point operator's
            // initial point y, with the entered flag kept on the Strip.
            BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getPointY();
                    } else {
                        return ((StripFamily) getReinforcement()).getPointOperator().getInitialPointY();
                    }
                }

                @Override
                public void setValue(double value) {
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setPointY(value);
                    } else {
                        ((StripFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
                    }
                }

                @Override
                public boolean isEntered() {
                    return getReinforcement().isPointYEntered();
                }

                @Override
                public void setEntered(boolean entered) {
                    getReinforcement().setPointYEntered(entered);
                }

            };
            
            if (getReinforcement() instanceof RealStrip) {
                this.yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_bande"));
            } else {
                // Same range, step and formatter as x. The family variant is bound to Coordinate.Y
                // on the same point operator.
                this.yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_bande"), ((StripFamily) getReinforcement()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
            }
            // The x field's next component is set here rather than in the x block, because yField
            // is only assigned from this block on.
            this.xField.setNextComponent(yField);
            yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            ySpinnerPanel.add(yField, BorderLayout.CENTER);
            ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            meshPanel.add(yLabelPanel, new MeshZone(0, 3, 3, 1));
            meshPanel.add(ySpinnerPanel, new MeshZone(3, 3, 2, 1));
        }

        // LENGTH
        {
            lengthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The length label pairs %u, not %m, with the length unit string. Each label key
            // defines its own placeholder token.
            lengthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("longueur_bande_m_tip")));
            lengthLabelPanel.setOpaque(false);

            this.lengthSpinnerPanel = new JPanel(new BorderLayout());
            // Each numeric source has its own timer field, so a fade running on one wrapper never
            // stops or restarts the fade on another.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getLength();
                    } else {
                        return ((StripFamily) getReinforcement()).getLengthOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // Negative input is clamped before storing. Entering -2.5 stores 0, shows the
                    // error notification border at once, and then fades a red shadow on the
                    // wrapper. Zero and positive values skip this block entirely.
                    if (value < 0) {
                        value = 0;
                        // A second negative entry during a fade stops the old timer before
                        // creating a new one, so at most one fade per field drives the wrapper's
                        // border.
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        // Ticks every 200 ms. Each tick installs a new red DropShadowBorder at the
                        // current opacity, then lowers the opacity by 0.1. Starting from 1.0, the
                        // shadow fades over about ten ticks, roughly two seconds.
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (lengthSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                // The test is > 0 rather than == 0 because repeated float steps of
                                // 0.1 need not land exactly on zero. The stop comes on the first
                                // tick that finds the opacity at or below zero.
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    // The last tick hands the wrapper back to the control logic,
                                    // which replaces the faded shadow with the border matching the
                                    // current controls.
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        // Shown immediately, before the first tick fires 200 ms later.
                        lengthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    // Stores the clamped value. A single strip's length is set directly, while a
                    // family's length operator receives it as its initial value.
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setLength(value);
                    } else {
                        ((StripFamily) getReinforcement()).getLengthOperator().setInitialValue(value);
                    }
                    // Controls are recomputed after every store, not only after a clamp, so the
                    // wrapper's control border follows each new length.
                    updateBordersAndTooltips();
                }
                
            };
            
            // Only an editable single strip gets a VariabilityDoubleField, bound to the
            // AvailableParameter found for the constructor's strip and STRIP_LENGTH. A read-only
            // single strip gets a DoubleField built from the descriptor, and a family gets a
            // FamilyDoubleField tied to its length operator.
            if (getReinforcement() instanceof RealStrip) {
                if (editable) {
                    this.lengthField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealStrip) strip, ParameterDescriptor.STRIP_LENGTH));
                } else {
                    this.lengthField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_LENGTH);
                }
            } else {
                this.lengthField = new FamilyDoubleField(doubleSource, ParameterDescriptor.STRIP_LENGTH, ((StripFamily) getReinforcement()).getLengthOperator());
            }
            // The tab chain runs y then length, and width comes after length, matching grid rows
            // 3, 4 and 5.
            yField.setNextComponent(lengthField);
            lengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
            lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 4: three-column label and a two-column field, the same pattern as rows 1 to 7.
            meshPanel.add(lengthLabelPanel, new MeshZone(0, 4, 3, 1));
            meshPanel.add(lengthSpinnerPanel, new MeshZone(3, 4, 2, 1));
        }

        // WIDTH
        {
            this.widthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            widthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_bande_m", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_bande_m_tip")));

            this.widthSpinnerPanel = new JPanel(new BorderLayout());
            // Same clamp-and-fade pattern as length, applied to the width wrapper: a single
            // strip's width, or the family width operator's initial value.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getWidth();
                    } else {
                        return ((StripFamily) getReinforcement()).getWidthOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // For example, -0.3 is stored as 0, the width wrapper flashes red, and the
                    // controls are recomputed for the stored 0.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (widthSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    widthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        widthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setWidth(value);
                    } else {
                        ((StripFamily) getReinforcement()).getWidthOperator().setInitialValue(value);
                    }
                    updateBordersAndTooltips();
                }
                
            };
            
            if (getReinforcement() instanceof RealStrip) {
                // Lower bound 0, upper bound 1E100, step 0.5, meter formatting. Combined with the
                // clamp in setValue, no negative width is stored through this source.
                this.widthField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_largeur_bande"));
            } else {
                // The family variant is also tied to the width operator.
                this.widthField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_largeur_bande"), ((StripFamily) getReinforcement()).getWidthOperator());
            }
            lengthField.setNextComponent(widthField);
            widthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            widthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
        
            widthSpinnerPanel.add(widthField, BorderLayout.CENTER);
            widthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 5.
            meshPanel.add(widthLabelPanel, new MeshZone(0, 5, 3, 1));
            meshPanel.add(widthSpinnerPanel, new MeshZone(3, 5, 2, 1));
        }

        // SPACING
        {
            this.spacingLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The spacing label reuses tooltip key espace_horizontale_clou and pairs %m with the
            // length unit.
            spacingLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("espace_horizontale_clou")));
            spacingLabelPanel.setOpaque(false);

            this.spacingSpinnerPanel = new JPanel(new BorderLayout());
            // Horizontal spacing: a single strip's own value, or the family spacing operator's
            // initial value, clamped at 0 like length.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getHorizontalSpacing();
                    } else {
                        return ((StripFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // For example, -1.0 is stored as 0 and the spacing wrapper fades from red,
                    // after which the control logic repaints it.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (spacingSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        spacingSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setHorizontalSpacing(value);
                    } else {
                        ((StripFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
                    }
                    updateBordersAndTooltips();
                }
                
            };
            
            if (getReinforcement() instanceof RealStrip) {
                // Bounds 0 to 1E100, step 0.5, meter formatting. The family variant is tied to the
                // horizontal spacing operator.
                this.spacingField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"));
            } else {
                this.spacingField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"), ((StripFamily) getReinforcement()).getHorizontalSpacingOperator());
            }
            // Width leads to spacing, and spacing leads to angle.
            widthField.setNextComponent(spacingField);
            spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
            spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 6.
            meshPanel.add(spacingLabelPanel, new MeshZone(0, 6, 3, 1));
            meshPanel.add(spacingSpinnerPanel, new MeshZone(3, 6, 2, 1));
        }

        // ANGLE
        {
            this.angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The angle label pairs %d with the project's angle unit string, not the length unit.
            angleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_horizontale_clou")));
            angleLabelPanel.setOpaque(false);

            this.angleSpinnerPanel = new JPanel(new BorderLayout());
            // This source has no timer and no clamp. Negative angles are stored as entered, so -15
            // stays -15, and the field's range goes down to -1E100.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getAngle();
                    } else {
                        return ((StripFamily) getReinforcement()).getAngleOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // After this store, the angle wrapper's border is next repainted by whichever
                    // call to updateBordersAndTooltips comes next, such as update() or another
                    // field's setter.
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setAngle(value);
                    } else {
                        ((StripFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
                    }
                }
                
            };
            
            if (getReinforcement() instanceof RealStrip) {
                // Range ±1E100 with a step of 1.0 and ANGLE_FORMATTER, instead of the meter
                // settings used by the length-type fields.
                this.angleField = new DoubleField(doubleSource, -1E100, 1E100, 1.0, PropertyPanel.ANGLE_FORMATTER, Resource.getLabel("modification_angle_bande"));
            } else {
                this.angleField = new FamilyDoubleField(doubleSource, -1E100, 1E100, 1.0, PropertyPanel.ANGLE_FORMATTER, Resource.getLabel("modification_angle_bande"), ((StripFamily) getReinforcement()).getAngleOperator());
            }
            spacingField.setNextComponent(angleField);
            angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
            angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            meshPanel.add(angleLabelPanel, new MeshZone(0, 7, 3, 1));
            // Row 7 is the last geometry row.
            meshPanel.add(angleSpinnerPanel, new MeshZone(3, 7, 2, 1));
        }

        // A full-width separator on row 8 divides the geometry rows from the spread section.
        meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 8, 9, 1));

        // spreadLabelPanel comes from the base class. It receives its title label here but is
        // placed on row 9 inside the spread angle block.
        spreadLabelPanel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

        // WIDTH SPREAD
        {
            this.spreadWidthLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            spreadWidthLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("largeur_base_diffusion_m_tip")));

            this.spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
            // Spread base width: a single strip's value, or the family spread base width
            // operator's initial value.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getSpreadBaseWidth();
                    } else {
                        return ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // Clamps like the fields above. For example, -2 is stored as 0 and the wrapper
                    // flashes red.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (spreadWidthSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    // This fade ends by restoring the plain background-coloured
                                    // line border directly. No control classes are checked for the
                                    // spread wrappers in updateBordersAndTooltips.
                                    timer.stop();
                                    spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }
                        });
                        spreadWidthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    // Unlike length or width, this setter ends after storing and does not
                    // recompute the controls.
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setSpreadBaseWidth(value);
                    } else {
                        ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
                    }
                }
                
            };
            
            if (getReinforcement() instanceof RealStrip) {
                // Bounds 0 to 1E100, step 0.5, meter formatting. The family variant is tied to the
                // spread base width operator.
                this.spreadWidthField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_bande"));
            } else {
                this.spreadWidthField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_bande"), ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator());
            }
            // Angle leads into the spread section.
            angleField.setNextComponent(spreadWidthField);
            spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
            spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 10, below the spread title on row 9.
            meshPanel.add(spreadWidthLabelPanel, new MeshZone(0, 10, 3, 1));
            meshPanel.add(spreadWidthSpinnerPanel, new MeshZone(3, 10, 2, 1));
        }

        // ANGLE SPREAD
        {
            this.spreadAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Reuses the angle_degree label key with the angle unit. The tooltip key
            // angle_diffusion_unite_tip distinguishes it from the strip angle.
            spreadAngleLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_diffusion_unite_tip")));

            this.spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
            // Spread angle: a single strip's value, or the family spread angle operator's initial
            // value.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getSpreadAngle();
                    } else {
                        return ((StripFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // Unlike the strip angle, negative spread angles are clamped. For example, -5
                    // is stored as 0, and the field's own lower bound is also 0.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (spreadAngleSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    // Like the spread width fade, this one finishes by resetting
                                    // the wrapper to the plain background line border.
                                    spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                }
                            }
                        });
                        spreadAngleSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setSpreadAngle(value);
                    } else {
                        ((StripFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
                    }
                }
                
            };
            
            if (getReinforcement() instanceof RealStrip) {
                // Bounds 0 to 1E100, step 1.0, ANGLE_FORMATTER. The family variant is tied to the
                // spread angle operator.
                this.spreadAngleField = new DoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_FORMATTER, Resource.getLabel("modification_angle_diffusion_bande"));
            } else {
                this.spreadAngleField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_FORMATTER, Resource.getLabel("modification_angle_diffusion_bande"), ((StripFamily) getReinforcement()).getSpreadAngleOperator());
            }
            spreadWidthField.setNextComponent(spreadAngleField);
            spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
            spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // An italic, centred note under key diffusion_pas_calcul_rupture spans all nine
            // columns on row 12, directly under the spread rows.
            JLabel spreadWarningLabel = new JLabel(Resource.getLabel("diffusion_pas_calcul_rupture"));
            spreadWarningLabel.setFont(spreadWarningLabel.getFont().deriveFont(Font.ITALIC));
            spreadWarningLabel.setHorizontalAlignment(JLabel.CENTER);
            // The spread title panel goes on row 9 here, after both spread fields exist, even
            // though its label was added earlier.
            meshPanel.add(spreadLabelPanel, new MeshZone(0, 9, 9, 1));
            meshPanel.add(spreadAngleLabelPanel, new MeshZone(0, 11, 3, 1));
            meshPanel.add(spreadAngleSpinnerPanel, new MeshZone(3, 11, 2, 1));
            meshPanel.add(spreadWarningLabel, new MeshZone(0, 12, 9, 1));
            // A second full-width separator on row 13 closes the spread section.
            meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 13, 9, 1));
        }

        // TR
        {
            this.trLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // The tr label pairs %u with the project's force unit string.
            trLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite_bande", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}), Resource.getLabel("tr_unite_bande_tip")));
            this.trSpinnerPanel = new JPanel(new BorderLayout());
            trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

            // Tr: a single strip's value, or the family tr operator's initial value, with the same
            // clamp and fade as length.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getTr();
                    } else {
                        return ((StripFamily) getReinforcement()).getTrOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(double value) {
                    // For example, -10 is stored as 0, and the control border for the stored value
                    // replaces the fade when it ends.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (trSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    trSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        trSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setTr(value);
                    } else {
                        ((StripFamily) getReinforcement()).getTrOperator().setInitialValue(value);
                    }
                    updateBordersAndTooltips();
                }
                
            };
            
            // Follows the same three-way choice as length, using STRIP_MAXIMAL_RESISTANCE.
            // Editable single strip: variability field. Read-only single strip: descriptor field.
            // Family: field tied to the tr operator.
            if(getReinforcement() instanceof RealStrip) {
                if (editable) {
                    this.trField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealStrip) strip,ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE));
                } else {
                    this.trField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE);
                }
            } else {
                this.trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE, ((StripFamily) getReinforcement()).getTrOperator());
            }
            // Spread angle leads to tr.
            spreadAngleField.setNextComponent(trField);
            trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            trSpinnerPanel.add(trField, BorderLayout.CENTER);
            // From here down, labels span five columns and fields start at column 5. This layout
            // differs from the three-column labels used above the separators.
            JPanel trTitleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JLabel trTitleLabel = new JLabel(Resource.getLabel("tr_titre_bande"));
            trTitleLabel.setFont(trTitleLabel.getFont().deriveFont(Font.ITALIC));
            trTitleLabelPanel.add(trTitleLabel);
            // An italic title under key tr_titre_bande spans row 14 above the tr row.
            meshPanel.add(trTitleLabelPanel, new MeshZone(0, 14, 9, 1));
            meshPanel.add(trLabelPanel, new MeshZone(0, 15, 5, 1));
            meshPanel.add(trSpinnerPanel, new MeshZone(5, 15, 2, 1));
        }

        //BACKFILL VOLUMIC WEIGHT
        {
            this.backfillVolWeightLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            backfillVolWeightLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("poids_volumique_remblai_unit", new String[]{"%u",
                        ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()}),
                    Resource.getLabel("poids_volumique_remblai_tip")));
            // The negative top and bottom insets pull the label's space in by 5 pixels on each
            // side, keeping the row compact despite the longer label.
            backfillVolWeightLabelPanel.setBorder(BorderFactory.createEmptyBorder(-5, 0, -5, 0));
            this.backfillVolWeightSpinnerPanel = new JPanel(new BorderLayout());
            backfillVolWeightSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            
            // Backfill volumic weight is read and written on the Strip for both kinds, so there is
            // no type branch and no family operator here.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    return getReinforcement().getBackfillVolumicWeight();
                }

                @Override
                public void setValue(double value) {
                    // For example, -18 is stored as 0 and the wrapper flashes red.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (backfillVolWeightSpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    backfillVolWeightSpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        backfillVolWeightSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    getReinforcement().setBackfillVolumicWeight(value);
                    updateBordersAndTooltips();
                }
                
            };
            
            // Built from STRIP_BACKFILL_VOLUMIC_WEIGHT alone for both kinds. There is no family or
            // variability variant.
            this.backfillVolumicWeightField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT);
            // Tr leads to backfill weight, and backfill weight leads to the weighting type combo.
            trField.setNextComponent(backfillVolumicWeightField);
            backfillVolumicWeightField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            backfillVolumicWeightField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            backfillVolWeightSpinnerPanel.add(backfillVolumicWeightField, BorderLayout.CENTER);
            meshPanel.add(backfillVolWeightLabelPanel, new MeshZone(0, 16, 5, 1));
            meshPanel.add(backfillVolWeightSpinnerPanel, new MeshZone(5, 16, 2, 1));
        }

        // WEIGHTING TYPE COMBOBOX
        {
            this.weightingTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            weightingTypeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("type_poids_volumique"), Resource.getLabel("type_poids_volumique_tip")));

            // Like backfill weight, the weighting type is taken from the Strip itself for both
            // kinds.
            this.weightingTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<WeightingType>() {

                @Override
                public WeightingType getValue() {
                    return getReinforcement().getWeightingType();
                }

                @Override
                public void setValue(WeightingType value) {
                    // The tooltip follows the chosen constant's toString. A null value leaves the
                    // previous tooltip unchanged but is still stored.
                    if (value != null) {
                        weightingTypeComboBox.setToolTipText(value.toString());
                    }
                    getReinforcement().setWeightingType(value);
                }
                
            }, WeightingType.class, Resource.getLabel("modification_type_poids_volumique"));
            backfillVolumicWeightField.setNextComponent(weightingTypeComboBox);
            weightingTypeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            weightingTypeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            // Wraps the combo's existing renderer instead of replacing it.
            weightingTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(weightingTypeComboBox.getRenderer()));
            // Precondition: the strip's weighting type must be non-null when the panel is built,
            // because toString is called on it directly.
            weightingTypeComboBox.setToolTipText(getReinforcement().getWeightingType().toString());

            JPanel weightingTypeComboBox_panel = new JPanel(new BorderLayout());
            weightingTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
            weightingTypeComboBox_panel.add(weightingTypeComboBox, BorderLayout.CENTER);

            meshPanel.add(weightingTypeLabelPanel, new MeshZone(0, 17, 5, 1));
            // Combos span four columns (5 to 8), wider than the two-column numeric fields.
            meshPanel.add(weightingTypeComboBox_panel, new MeshZone(5, 17, 4, 1));
        }

        // CALCULATION MODE COMBOBOX
        {
            this.calculationModeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            calculationModeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"), Resource.getLabel("calcul_traction_tip")));

            // Calculation mode: a single strip's own mode, or the family calculation mode
            // operator's initial value.
            UndoableEnumComponent.EnumSource<CalculationMode> calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>() {

                @Override
                public CalculationMode getValue() {
                    if (getReinforcement() instanceof RealStrip) {
                        return ((RealStrip) getReinforcement()).getCalculationMode();
                    } else {
                        return ((StripFamily) getReinforcement()).getCalculationModeOperator().getInitialValue();
                    }
                }

                @Override
                public void setValue(CalculationMode value) {
                    // Same tooltip rule as the weighting type. A null value skips the tooltip
                    // update but is still stored on the strip or operator.
                    if (value != null) {
                        calculationModeComboBox.setToolTipText(value.toString());
                    }
                    if (getReinforcement() instanceof RealStrip) {
                        ((RealStrip) getReinforcement()).setCalculationMode(value);
                    } else {
                        ((StripFamily) getReinforcement()).getCalculationModeOperator().setInitialValue(value);
                    }
                }
                
            };
            
            // A single strip gets a plain UndoableEnumComboBox. A family gets a FamilyComboBox
            // tied to its calculation mode operator.
            if (getReinforcement() instanceof RealStrip) {
                this.calculationModeComboBox = new UndoableEnumComboBox<>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_traction_bande"));
            } else {
                this.calculationModeComboBox = new FamilyComboBox<>(calculationModeEnumSource, CalculationMode.class, Resource.getLabel("modification_calcul_traction_bande"), ((StripFamily) getReinforcement()).getCalculationModeOperator());
            }
            calculationModeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            calculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            calculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(calculationModeComboBox.getRenderer()));
            // Precondition: the single strip's mode, or the family operator's initial mode, must
            // be non-null here, because toString is called directly.
            calculationModeComboBox.setToolTipText((getReinforcement() instanceof RealStrip) ? ((RealStrip) getReinforcement()).getCalculationMode().toString() : ((StripFamily) getReinforcement()).getCalculationModeOperator().getInitialValue().toString());
            
            JPanel calculationModeComboBox_panel = new JPanel(new BorderLayout());
            calculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
            calculationModeComboBox_panel.add(calculationModeComboBox, BorderLayout.CENTER);

            // Row 18.
            meshPanel.add(calculationModeLabelPanel, new MeshZone(0, 18, 5, 1));
            meshPanel.add(calculationModeComboBox_panel, new MeshZone(5, 18, 4, 1));
        }

        // MU0
        {
            this.mu0LabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            mu0LabelPanel.add(GUIFactory.createLabel("mu0", "mu0_tip"));
            // Fixes the mu0 label panel's preferred size at 50 by 20 pixels. The mu1 label uses
            // the same size.
            mu0LabelPanel.setPreferredSize(new Dimension(50, 20));
            this.mu0SpinnerPanel = new JPanel(new BorderLayout());
            // mu0 is read and written on the Strip for both kinds, with the usual clamp and fade.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    return getReinforcement().getMu0();
                }

                @Override
                public void setValue(double value) {
                    // For example, -0.2 is stored as 0, then the controls are recomputed.
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (mu0SpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    mu0SpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        mu0SpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    getReinforcement().setMu0(value);
                    // The recompute matters for both mu fields, because they share
                    // StripMu0InferiorToMu1Warning. Storing mu0 can change mu1's border too.
                    updateBordersAndTooltips();
                }
                
            };
            // Built from STRIP_SURFACE_FRICTION_COEFFICIENT only, for both kinds.
            this.mu0Field = new DoubleField(doubleSource, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT);
            mu0Field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            mu0Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            mu0SpinnerPanel.add(mu0Field, BorderLayout.CENTER);
            mu0SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 19.
            meshPanel.add(mu0LabelPanel, new MeshZone(0, 19, 5, 1));
            meshPanel.add(mu0SpinnerPanel, new MeshZone(5, 19, 2, 1));
        }

        // MU1
        {
            this.mu1LabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            mu1LabelPanel.add(GUIFactory.createLabel("mu1", "mu1_tip"));
            mu1LabelPanel.setPreferredSize(new Dimension(50, 20));
            this.mu1SpinnerPanel = new JPanel(new BorderLayout());
            // mu1 mirrors mu0: it is stored on the Strip, clamped at 0, and followed by a control
            // recompute.
            DoubleSource doubleSource = new DoubleField.DoubleSource() {
                private Timer timer;

                @Override
                public double getValue() {
                    return getReinforcement().getMu1();
                }

                @Override
                public void setValue(double value) {
                    if (value < 0) {
                        value = 0;
                        if (timer != null && timer.isRunning()) {
                            timer.stop();
                        }
                        timer = new Timer(200, new ActionListener() {
                            private float opacity = 1.0F;

                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                if (mu1SpinnerPanel != null) {
                                    DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                    errorNotificationBorder.setShadowOpacity(opacity);
                                    mu1SpinnerPanel.setBorder(errorNotificationBorder);
                                }
                                if (opacity > 0.0F) {
                                    opacity -= 0.1F;
                                } else {
                                    timer.stop();
                                    updateBordersAndTooltips();
                                }
                            }
                        });
                        mu1SpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                        timer.start();
                    }
                    getReinforcement().setMu1(value);
                    updateBordersAndTooltips();
                }
                
            };
            // Built from STRIP_DEPTH_FRICTION_COEFFICIENT only, for both kinds.
            this.mu1Field = new DoubleField(doubleSource, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT);
            // mu0 leads to mu1, and mu1 sends focus back to the name field.
            mu0Field.setNextComponent(mu1Field);
            mu1Field.setNextComponent(nameTextField);
            mu1Field.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            mu1Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
            mu1SpinnerPanel.add(mu1Field, BorderLayout.CENTER);
            mu1SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // Row 20 is the last of the 21 grid rows.
            meshPanel.add(mu1LabelPanel, new MeshZone(0, 20, 5, 1));
            meshPanel.add(mu1SpinnerPanel, new MeshZone(5, 20, 2, 1));
        }

        // The name field is made read-only with setEditable, while every other field is switched
        // on or off with setEnabled.
        nameTextField.setEditable(editable);
        xField.setEnabled(editable);
        yField.setEnabled(editable);
        widthField.setEnabled(editable);
        lengthField.setEnabled(editable);
        spacingField.setEnabled(editable);
        angleField.setEnabled(editable);
        spreadWidthField.setEnabled(editable);
        spreadAngleField.setEnabled(editable);
        trField.setEnabled(editable);
        backfillVolumicWeightField.setEnabled(editable);
        calculationModeComboBox.setEnabled(editable);
        weightingTypeComboBox.setEnabled(editable);
        mu0Field.setEnabled(editable);
        mu1Field.setEnabled(editable);

        // On contrôle l'affichage de tous ces composants
        if (!editable) {
            // On a read-only panel, the x, y, length and angle labels and fields are hidden. Every
            // other parameter stays visible, so the panel shows only the remaining strip
            // properties.
            xLabelPanel.setVisible(false);
            xField.setVisible(false);
            yLabelPanel.setVisible(false);
            yField.setVisible(false);
            widthLabelPanel.setVisible(true);
            widthField.setVisible(true);
            lengthLabelPanel.setVisible(false);
            lengthField.setVisible(false);
            spacingLabelPanel.setVisible(true);
            spacingField.setVisible(true);
            angleLabelPanel.setVisible(false);
            angleField.setVisible(false);
            spreadWidthLabelPanel.setVisible(true);
            spreadWidthField.setVisible(true);
            spreadAngleLabelPanel.setVisible(true);
            spreadAngleField.setVisible(true);
            trLabelPanel.setVisible(true);
            trField.setVisible(true);
            backfillVolWeightLabelPanel.setVisible(true);
            backfillVolumicWeightField.setVisible(true);
            calculationModeLabelPanel.setVisible(true);
            calculationModeComboBox.setVisible(true);
            weightingTypeLabelPanel.setVisible(true);
            weightingTypeComboBox.setVisible(true);
            mu0LabelPanel.setVisible(true);
            mu0Field.setVisible(true);
            mu1LabelPanel.setVisible(true);
            mu1Field.setVisible(true);
        } else {
            // On an editable panel, every label and field is shown.
            xLabelPanel.setVisible(true);
            xField.setVisible(true);
            yLabelPanel.setVisible(true);
            yField.setVisible(true);
            widthLabelPanel.setVisible(true);
            widthField.setVisible(true);
            lengthLabelPanel.setVisible(true);
            lengthField.setVisible(true);
            spacingLabelPanel.setVisible(true);
            spacingField.setVisible(true);
            angleLabelPanel.setVisible(true);
            angleField.setVisible(true);
            spreadWidthLabelPanel.setVisible(true);
            spreadWidthField.setVisible(true);
            spreadAngleLabelPanel.setVisible(true);
            spreadAngleField.setVisible(true);
            trLabelPanel.setVisible(true);
            trField.setVisible(true);
            backfillVolWeightLabelPanel.setVisible(true);
            backfillVolumicWeightField.setVisible(true);
            calculationModeLabelPanel.setVisible(true);
            calculationModeComboBox.setVisible(true);
            weightingTypeLabelPanel.setVisible(true);
            weightingTypeComboBox.setVisible(true);
            mu0LabelPanel.setVisible(true);
            mu0Field.setVisible(true);
            mu1LabelPanel.setVisible(true);
            mu1Field.setVisible(true);
        }

        // The first control paint, so warnings appear as soon as the panel opens rather than after
        // the first edit.
        updateBordersAndTooltips();
    }

    /**
     * Reloads every field from the strip, for example after an undo or an outside change, then
     * repaints the control borders.
     */
    @Override
    protected void update() {
        // Present only for a family. For a single strip the field is null and is skipped.
        if (familySizeField != null)
            familySizeField.updateValueFromSource();
        nameTextField.updateTextFromSource();
        xField.updateValueFromSource();
        yField.updateValueFromSource();
        widthField.updateValueFromSource();
        lengthField.updateValueFromSource();
        spacingField.updateValueFromSource();
        angleField.updateValueFromSource();
        spreadWidthField.updateValueFromSource();
        spreadAngleField.updateValueFromSource();
        trField.updateValueFromSource();
        backfillVolumicWeightField.updateValueFromSource();
        mu0Field.updateValueFromSource();
        mu1Field.updateValueFromSource();
        calculationModeComboBox.updateValueFromSource();
        weightingTypeComboBox.updateValueFromSource();
        // Borders are repainted last, after every field has been reloaded from its source.
        updateBordersAndTooltips();
    }

    /**
     * Builds one control set from the strip and, for each checked field, paints the wrapper border
     * and sets the field tooltip from the listed control classes. Each list names the single-strip
     * and family variants together, so one call serves both reinforcement kinds, and only the
     * classes present in the set affect that field. Called at construction, from update(), after
     * most numeric stores, and at the end of most fades.
     */
    private void updateBordersAndTooltips() {
        ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());

        // The empty-name errors exist in a single-strip and a family form, and both are checked.
        PropertyPanelUtils.updateBorder(nameTextFieldPanel, getBackground(), controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
        PropertyPanelUtils.updateTooltip(nameTextField, controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);

        // x checks five classes: outside XMin and outside XMax in both forms, plus the empty point
        // x error shared by both kinds.
        PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ReinforcementEmptyPointXError.class);
        PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ReinforcementEmptyPointXError.class);

        // y checks only the empty point y error.
        PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet, ReinforcementEmptyPointYError.class);
        PropertyPanelUtils.updateTooltip(yField, controlSet, ReinforcementEmptyPointYError.class);

        PropertyPanelUtils.updateBorder(lengthSpinnerPanel, getBackground(), controlSet, RealStripNullLengthError.class, StripFamilyNullLengthError.class);
        PropertyPanelUtils.updateTooltip(lengthField, controlSet, RealStripNullLengthError.class, StripFamilyNullLengthError.class);

        // Angle warnings are painted here even though the angle setter does not call this method
        // itself.
        PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet, RealStripNegativeAngleWarning.class, StripFamilyNegativeAngleWarning.class);
        PropertyPanelUtils.updateTooltip(angleField, controlSet, RealStripNegativeAngleWarning.class, StripFamilyNegativeAngleWarning.class);

        PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
        PropertyPanelUtils.updateTooltip(spacingField, controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);

        PropertyPanelUtils.updateBorder(widthSpinnerPanel, getBackground(), controlSet, RealStripNullWidthWarning.class, StripFamilyNullWidthWarning.class);
        PropertyPanelUtils.updateTooltip(widthField, controlSet, RealStripNullWidthWarning.class, StripFamilyNullWidthWarning.class);

        PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet, RealStripNullTrWarning.class, StripFamilyNullTrWarning.class);
        PropertyPanelUtils.updateTooltip(trField, controlSet, RealStripNullTrWarning.class, StripFamilyNullTrWarning.class);

        // StripMu0InferiorToMu1Warning is listed for both mu wrappers, so a single offending pair
        // marks both fields at once.
        PropertyPanelUtils.updateBorder(mu0SpinnerPanel, getBackground(), controlSet, StripNullMu0Warning.class, StripMu0InferiorToMu1Warning.class);
        PropertyPanelUtils.updateTooltip(mu0Field, controlSet, StripNullMu0Warning.class, StripMu0InferiorToMu1Warning.class);

        PropertyPanelUtils.updateBorder(mu1SpinnerPanel, getBackground(), controlSet, StripNullMu1Warning.class, StripMu0InferiorToMu1Warning.class);
        PropertyPanelUtils.updateTooltip(mu1Field, controlSet, StripNullMu1Warning.class, StripMu0InferiorToMu1Warning.class);

        // Backfill weight checks a single warning class, matching the single source used for both
        // kinds.
        PropertyPanelUtils.updateBorder(backfillVolWeightSpinnerPanel, getBackground(), controlSet, StripNullBackfillVolumicWeightWarning.class);
        PropertyPanelUtils.updateTooltip(backfillVolumicWeightField, controlSet, StripNullBackfillVolumicWeightWarning.class);
    }    

    /**
     * Returns the localised label under key une_bande.
     */
    @Override
    public String getReinforcementString() {
        return Resource.getLabel("une_bande");
    }
}
