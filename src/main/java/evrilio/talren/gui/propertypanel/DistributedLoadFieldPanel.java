/*
 * Builds the Swing property editor for one distributed load, which is either a single
 * RealDistributedLoad or a DistributedLoadFamily, laid out on a 6-column, 14-row mesh. The mesh
 * holds a title, an optional family size, a name, the left point's X and Y with its value Q1, the
 * right point's X and Y with its value Q2, and an angle. The name, point, value and angle fields
 * read and write through small source adapters that test the load's type on each call: a real load
 * gets or sets its own name, coordinates and values, while a family gets or sets the name schema
 * or the initial value of the matching operator. The fields are chained in a fixed order so that
 * leaving one field selects the next, and the chain ends back on the name. update() pulls each of
 * these fields back from the load, then gathers the load's controls again to redraw the error
 * borders and tooltips around the fields they concern.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.DistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.DistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.RealDistributedLoadCenterNotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadNegativeAngleError;
import evrilio.talren.business.control.RealDistributedLoadPoint1NotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadPoint2NotOnSegmentWarning;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMinError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.NextComponentSelector;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * Each panel is bound to one load for its whole life, since the load is final and has no setter.
 * All the final fields below are assigned in the constructor, and familySizeField is set to null
 * when the load is not a family. Any load that is not a RealDistributedLoad is cast to
 * DistributedLoadFamily by the adapters, so these two kinds are the only ones the panel can
 * handle; another subtype would fail with a ClassCastException on the first read.
 */
public class DistributedLoadFieldPanel extends JPanel {

    /**
     * Distributed load represented by this editor.
     */
    private final DistributedLoad distributedLoad;

    /**
     * Panel using a mesh layout to display all the different fields and labels.
     */
    private final JPanel meshPanel;

    /**
     * Field to edit the family size. Only editable if the represented load is a family, not
     * present otherwise.
     */
    private final IntegerField familySizeField;

    /** Represented load name, or name scheme if the represented load is a family. */
    private final UndoableTextField nameField;
    /**
     * Left point (point 1) X editor. A BlankableDoubleField can be left empty, and whether a value
     * is present is stored through the load's isPoint1XEntered flag.
     */
    private final BlankableDoubleField pointGaucheXField;
    /**
     * Left point (point 1) Y editor, blankable in the same way through the isPoint1YEntered flag.
     */
    private final BlankableDoubleField pointGaucheYField;
    /**
     * Left-hand value Q1. It is a VariabilityDoubleField for a real load and a FamilyDoubleField
     * for a family.
     */
    private final DoubleField valeurGaucheField;
    /**
     * The constructor fixes the enabled state from the project's default calculation method. The
     * selector attached to valeurDroiteField reads that state each time to decide where focus
     * moves next.
     */
    private final DoubleField angleField;
    /**
     * Right point (point 2) X editor, blankable through the isPoint2XEntered flag.
     */
    private final BlankableDoubleField pointDroitXField;
    /**
     * Right point (point 2) Y editor, blankable through the isPoint2YEntered flag.
     */
    private final BlankableDoubleField pointDroitYField;
    /**
     * Right-hand value Q2, built with the same real or family split as Q1.
     */
    private final DoubleField valeurDroiteField;

    /*
     * The following fields would not be necessary except for collaboration with the
     * PropertyPanelUtils class.
     */
    /** Borders are placed around those panels when errors occur concerning one field. */
    private final JPanel valeurGauche_spinner_panel;
    /**
     * Each wrapper holds exactly one field in its CENTER. updateBordersAndTooltips redraws the
     * wrapper's border, while the tooltip for the same controls is set on the field itself.
     */
    private final JPanel valeurDroite_spinner_panel;
    private final JPanel angle_spinner_panel;
    private final JPanel jPanel_nameField;
    private final JPanel pointGaucheX_spinner_panel;
    private final JPanel pointDroiteX_spinner_panel;
    private final JPanel pointGaucheY_spinner_panel;
    private final JPanel pointDroiteY_spinner_panel;

    /**
     * Constructs a fully initialized editor for the given distributed load.
     *
     * @param distributedLoad the distributed load to edit.
     */
    public DistributedLoadFieldPanel(DistributedLoad distributedLoad) {
        // BorderLayout lets the mesh panel be added at NORTH at the end of the constructor. There
        // it keeps its preferred height at the top instead of stretching to fill the space.
        super(new BorderLayout());
        // Assigned before any field is built, so getDistributedLoad() already returns the load if
        // a field reads its source while it is being constructed below.
        this.distributedLoad = distributedLoad;

        // Zones are given as column, row, width, height. The zones added below use columns 0 to 5
        // and rows 0 to 13; for example, MeshZone(2, 4, 2, 1) puts the left X editor in columns 2
        // and 3 of row 4.
        meshPanel = new JPanel(new MeshLayout(6, 14));

        // Introduction label

        JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Transparent, so the mesh panel's background shows behind the title.
        introductionLabelPanel.setOpaque(false);
        // The branch tests only for RealDistributedLoad. A real load gets the single-load title,
        // and any other load gets the family title.
        JLabel label = new JLabel(Resource.getLabel((distributedLoad instanceof RealDistributedLoad)
                                                            ? "surcharge_repartie_seule"
                                                            : "famille_surcharges_reparties"));
        // Derives a bold copy of the label's own font, so only the weight changes.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        introductionLabelPanel.add(label);
        // The title spans columns 0 to 2 of row 0, which leaves columns 3 to 5 for the family size
        // label and field.
        meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 3, 1));

        // Family size label and field, if applicable.

        if (distributedLoad instanceof DistributedLoadFamily) {
            JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            familySizeLabelPanel.add(
                    GUIFactory.createLabel2(
                            Resource.getLabel("taille_famille"),
                            Resource.getLabel("tip_taille_famille")));
            familySizeLabelPanel.setOpaque(false);
            // 22 pixels of right padding separate the right-aligned label from the size field in
            // column 5.
            familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
            JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
            // The field is bounded from 1 to Integer.MAX_VALUE, so sizes below 1 fall outside the
            // range it is given.
            familySizeField = new IntegerField(
                    new IntegerField.IntegerSource() {

                        @Override
                        public int getValue() {
                            // The cast holds because this adapter is only created inside the
                            // DistributedLoadFamily branch.
                            return ((DistributedLoadFamily) getDistributedLoad()).getSize();
                        }

                        @Override
                        public void setValue(int value) {
                            ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).setSize(value);
                        }
                    },
                    1,
                    Integer.MAX_VALUE,
                    Resource.getLabel("modification_taille_famille"),
                    new IntegerField.EditProvider() {

                        // A committed change is handed back to the field as a FamilySizeEdit,
                        // which carries the old size, the new size, the same source and the
                        // presentation name.
                        @Override
                        public TalrenEdit getEdit(int oldValue,
                                                  int newValue,
                                                  IntegerField.IntegerSource source,
                                                  String presentationName) {
                            return new FamilySizeEdit(oldValue, newValue, source, presentationName);
                        }
                    });
            // Each field on the panel gets these same two listeners: the shared
            // PropertyPanel.VISIBILITY_FOCUS_LISTENER and a new PaintableSelectorFocusListener
            // bound to this load.
            familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
            familySizeField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

            familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
            // A one-pixel line border in the panel's own background colour, which makes it
            // invisible. updateBordersAndTooltips passes that same background colour when it
            // redraws this wrapper's border.
            familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
            // The panel has not been laid out yet, so getHeight() returns 0 here and the preferred
            // size is 5 by 0 pixels. The mesh zone, not this size, gives the field its room.
            familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

            // The label takes columns 3 and 4 of row 0, and the field takes column 5 beside it.
            meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(3, 0, 2, 1));
            meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(5, 0, 1, 1));
        } else {
            // Assigned because the field is final. Its one later use, when the tab chain is wired
            // to the name field, is guarded by the same family check.
            familySizeField = null;
        }

        // Name field

        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The same resource key gives both the label text and its tooltip.
        JLabel name =
                GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
        namePanel.add(name);

        // For a real load the field edits the load's name directly; for a family it edits the
        // schema held by the family's name operator. Changes are labelled with the
        // name-modification resource text.
        nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
            @Override
            public String getText() {
                // The type is tested on each call rather than once, so the adapter follows
                // whatever getDistributedLoad() returns at that moment.
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return DistributedLoadFieldPanel.this.getDistributedLoad().getName();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getNameOperator().getSchema();
                }
            }

            @Override
            public void setText(String text) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setName(text);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getNameOperator().setSchema(text);
                }
            }
        },
                                                     Resource.getLabel("modification_nom_surcharge_repartie"));
        // familySizeField is non-null only in this case, so the check keeps a real load from
        // hitting a NullPointerException. Focus then moves from the size to the name.
        if (getDistributedLoad() instanceof DistributedLoadFamily) { // family size -> name
            familySizeField.setNextComponent(nameField);
        }

        // This wrapper exists so updateBordersAndTooltips can draw the empty-name border around
        // the name field.
        jPanel_nameField = new JPanel(new BorderLayout());
        // jPanel_nameField has just been created and not yet laid out, so both its dimensions are
        // 0 and the preferred size set here is 0 by 0.
        nameField.setPreferredSize(new Dimension(jPanel_nameField.getWidth(), jPanel_nameField.getHeight()));
        jPanel_nameField.add(nameField, BorderLayout.CENTER);
        nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        nameField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        // X1, Y1, Q, X2, Y2 fields

        JPanel pointGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pointGauche = GUIFactory.createLabel("point_gauche_surcharge_repartie",
                "point_gauche_surcharge_repartie_tip");
        pointGauchePanel.add(pointGauche);

        JPanel pointGaucheXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Resource.getLabel receives the pair "%m" and the project's length unit string to build
        // the label text. The unit is read once here, so the label shows that unit until a new
        // panel is built.
        JLabel pointGaucheX =
                GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                        Resource.getLabel("point_gauche_x_surcharge_repartie_tip"));
        pointGaucheXPanel.add(pointGaucheX);

        // Point 1 X adapter. A real load stores X directly, while a family stores it as the
        // initial X of its point 1 operator. Both kinds share the isPoint1XEntered flag declared
        // on DistributedLoad, which the blankable field uses to tell an empty coordinate from an
        // entered one.
        BlankableDoubleField.BlankableDoubleSource blankableDoubleSource =
                new BlankableDoubleField.BlankableDoubleSource() {
                    @Override
                    public double getValue() {
                        if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                            return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1X();
                        } else {
                            return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1Operator().getInitialPointX();
                        }
                    }

                    @Override
                    public void setValue(double value) {
                        if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                            ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setPoint1X(value);
                        } else {
                            ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1Operator().setInitialPointX(value);
                        }
                    }

                    @Override
                    public boolean isEntered() {
                        return DistributedLoadFieldPanel.this.getDistributedLoad().isPoint1XEntered();
                    }

                    @Override
                    public void setEntered(boolean entered) {
                        DistributedLoadFieldPanel.this.getDistributedLoad().setPoint1XEntered(entered);
                    }
                };

        // Bounds of -1e100 to 1e100 place no practical limit on the coordinate, with a step of 1.0
        // and the meter formatter. For a family, FamilyBlankablePointField also receives the point
        // 1 operator and the X coordinate selector.
        if (getDistributedLoad() instanceof RealDistributedLoad) {
            pointGaucheXField = new BlankableDoubleField(blankableDoubleSource,
                                                  -1e100,
                                                  1e100,
                                                  1.0,
                                                  PropertyPanel.METER_FORMATTER,
                                                  Resource.getLabel("modification_point_gauche_x_surcharge_repartie"));
        } else {
            pointGaucheXField = new FamilyBlankablePointField(blankableDoubleSource,
                                                              -1e100,
                                                              1e100,
                                                              1.0,
                                                              PropertyPanel.METER_FORMATTER,
                                                              Resource.getLabel("modification_point_gauche_x_surcharge_repartie"),
                                                              ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator(),
                                                              FamilyComponent.PointOperatorPlugin.Coordinate.X);
        }
        pointGaucheXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        pointGaucheXField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        // This wrapper is the panel that updateBordersAndTooltips redraws for the point 1 X
        // controls.
        pointGaucheX_spinner_panel = new JPanel(new BorderLayout());
        pointGaucheX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointGaucheX_spinner_panel.add(pointGaucheXField, BorderLayout.CENTER);
        pointGaucheX_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        JPanel pointGaucheYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pointGaucheY =
                GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                        Resource.getLabel("point_gauche_y_surcharge_repartie_tip"));
        pointGaucheYPanel.add(pointGaucheY);

        // The local variable is reused. pointGaucheXField already holds the previous adapter
        // object, so replacing the reference here only affects the Y field built next.
        blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1Y();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1Operator().getInitialPointY();
                }
            }

            @Override
            public void setValue(double value) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setPoint1Y(value);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint1Operator().setInitialPointY(value);
                }
            }

            @Override
            public boolean isEntered() {
                return DistributedLoadFieldPanel.this.getDistributedLoad().isPoint1YEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                DistributedLoadFieldPanel.this.getDistributedLoad().setPoint1YEntered(entered);
                }
        };

        // Same bounds, step and formatter as X. The family version is tied to the same point 1
        // operator but with the Y coordinate selector.
        if (getDistributedLoad() instanceof RealDistributedLoad) {
            pointGaucheYField = new BlankableDoubleField(blankableDoubleSource,
                                                         -1e100,
                                                         1e100,
                                                         1.0,
                                                         PropertyPanel.METER_FORMATTER,
                                                         Resource.getLabel("modification_point_gauche_y_surcharge_repartie"));
        } else {
            pointGaucheYField = new FamilyBlankablePointField(blankableDoubleSource,
                                                              -1e100,
                                                              1e100,
                                                              1.0,
                                                              PropertyPanel.METER_FORMATTER,
                                                              Resource.getLabel("modification_point_gauche_y_surcharge_repartie"),
                                                              ((DistributedLoadFamily) getDistributedLoad()).getPoint1Operator(),
                                                              FamilyComponent.PointOperatorPlugin.Coordinate.Y);
        }
        // The focus chain is wired as each next field comes into existence: left X to left Y here,
        // then Q1, right X, right Y, Q2, and finally the angle or the name.
        pointGaucheXField.setNextComponent(pointGaucheYField);
        pointGaucheYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        pointGaucheYField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        pointGaucheY_spinner_panel = new JPanel(new BorderLayout());
        pointGaucheY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointGaucheY_spinner_panel.add(pointGaucheYField, BorderLayout.CENTER);
        pointGaucheY_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        JPanel valeurGauchePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Resource.getLabel receives the pair "%q" and the project's pressure unit string, so the
        // value label shows the current pressure unit.
        JLabel valeurGauche =
                GUIFactory.createLabel2(Resource.getLabel("q_unite_gauche", new String[]{"%q", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
                                        Resource.getLabel("q_unite_gauche_tip"));
        valeurGauchePanel.add(valeurGauche);

        // Q1 adapter. A real load reads and writes getQ1/setQ1, while a family reads and writes
        // the initial value of its Q1 operator.
        DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ1();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ1Operator().getInitialValue();
                }
            }

            @Override
            public void setValue(double value) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setQ1(value);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ1Operator().setInitialValue(value);
                }
            }
        };

        // A real load's Q1 field is built on the available parameter that
        // AvailableParameter.findAvailableParameter finds for this load and DISTRIBUTED_LOAD_Q1. A
        // family's field gets the same descriptor and its Q1 operator. Neither constructor is
        // given bounds, unlike the coordinate and angle fields.
        if (getDistributedLoad() instanceof RealDistributedLoad) {
            valeurGaucheField = new VariabilityDoubleField(doubleSource,
                                                           AvailableParameter.findAvailableParameter((RealDistributedLoad) distributedLoad,
                                                                                                     ParameterDescriptor.DISTRIBUTED_LOAD_Q1));
        } else {
            valeurGaucheField = new FamilyDoubleField(doubleSource,
                                                      ParameterDescriptor.DISTRIBUTED_LOAD_Q1,
                                                      ((DistributedLoadFamily) getDistributedLoad()).getQ1Operator());
        }
        // Left Y passes focus to Q1, completing the left-point group before the right point
        // begins.
        pointGaucheYField.setNextComponent(valeurGaucheField);

        valeurGaucheField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        valeurGaucheField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        valeurGauche_spinner_panel = new JPanel(new BorderLayout());
        valeurGauche_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        valeurGauche_spinner_panel.add(valeurGaucheField, BorderLayout.CENTER);
        valeurGauche_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        // Rows 1 to 6: the name label in columns 0 and 1 with the field across columns 2 to 5, a
        // full-width separator on row 2, and the left point heading on row 3. The X, Y and Q1 rows
        // follow, each with its label in columns 0 and 1 and its editor in columns 2 and 3.
        meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 1, 2, 1));
        meshPanel.add(jPanel_nameField, new MeshLayout.MeshZone(2, 1, 4, 1));
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 2, 6, 1));
        meshPanel.add(pointGauchePanel, new MeshLayout.MeshZone(0, 3, 6, 1));
        meshPanel.add(pointGaucheXPanel, new MeshLayout.MeshZone(0, 4, 2, 1));
        meshPanel.add(pointGaucheX_spinner_panel, new MeshLayout.MeshZone(2, 4, 2, 1));
        meshPanel.add(pointGaucheYPanel, new MeshLayout.MeshZone(0, 5, 2, 1));
        meshPanel.add(pointGaucheY_spinner_panel, new MeshLayout.MeshZone(2, 5, 2, 1));

        meshPanel.add(valeurGauchePanel, new MeshLayout.MeshZone(0, 6, 2, 1));
        meshPanel.add(valeurGauche_spinner_panel, new MeshLayout.MeshZone(2, 6, 2, 1));

        // The right point section repeats the left-point pattern with point 2, its operator and
        // Q2, under its own heading.
        JPanel pointDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pointDroite = GUIFactory.createLabel("point_droite_surcharge_repartie",
                "point_droite_surcharge_repartie_tip");
        pointDroitePanel.add(pointDroite);

        JPanel pointDroiteXPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pointDroiteX =
                GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                        Resource.getLabel("point_droite_x_surcharge_repartie_tip"));
        pointDroiteXPanel.add(pointDroiteX);

        // Point 2 X adapter. A real load uses getPoint2X/setPoint2X, a family uses the initial X
        // of its point 2 operator, and both share the isPoint2XEntered flag.
        blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2X();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2Operator().getInitialPointX();
                }
            }

            @Override
            public void setValue(double value) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setPoint2X(value);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2Operator().setInitialPointX(value);
                }
            }

            @Override
            public boolean isEntered() {
                return DistributedLoadFieldPanel.this.getDistributedLoad().isPoint2XEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                DistributedLoadFieldPanel.this.getDistributedLoad().setPoint2XEntered(entered);
            }
        };

        if (getDistributedLoad() instanceof RealDistributedLoad) {
            pointDroitXField = new BlankableDoubleField(blankableDoubleSource,
                                                        -1e100,
                                                        1e100,
                                                        1.0,
                                                        PropertyPanel.METER_FORMATTER,
                                                        Resource.getLabel("modification_point_droite_x_surcharge_repartie"));
        } else {
            // Family version tied to the point 2 operator with the X selector, so it does not act
            // on point 1.
            pointDroitXField = new FamilyBlankablePointField(blankableDoubleSource,
                                                             -1e100,
                                                             1e100,
                                                             1.0,
                                                             PropertyPanel.METER_FORMATTER,
                                                             Resource.getLabel("modification_point_droite_x_surcharge_repartie"),
                                                             ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator(),
                                                             FamilyComponent.PointOperatorPlugin.Coordinate.X);
        }
        // Q1 hands focus to the right point's X, crossing from the left group to the right group.
        valeurGaucheField.setNextComponent(pointDroitXField);
        pointDroitXField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        pointDroitXField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        pointDroiteX_spinner_panel = new JPanel(new BorderLayout());
        pointDroiteX_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointDroiteX_spinner_panel.add(pointDroitXField, BorderLayout.CENTER);
        pointDroiteX_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        JPanel pointDroiteYPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel pointDroiteY =
                GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
                                        Resource.getLabel("point_droite_y_surcharge_repartie_tip"));
        pointDroiteYPanel.add(pointDroiteY);

        // Point 2 Y adapter, built the same way with getPoint2Y, the initial Y of the point 2
        // operator and the isPoint2YEntered flag.
        blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2Y();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2Operator().getInitialPointY();
                }
            }

            @Override
            public void setValue(double value) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setPoint2Y(value);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getPoint2Operator().setInitialPointY(value);
                }
            }

            @Override
            public boolean isEntered() {
                return DistributedLoadFieldPanel.this.getDistributedLoad().isPoint2YEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                DistributedLoadFieldPanel.this.getDistributedLoad().setPoint2YEntered(entered);
            }
        };

        if (getDistributedLoad() instanceof RealDistributedLoad) {
            pointDroitYField = new BlankableDoubleField(blankableDoubleSource,
                                                        -1e100,
                                                        1e100,
                                                        1.0,
                                                        PropertyPanel.METER_FORMATTER,
                                                        Resource.getLabel("modification_point_droite_y_surcharge_repartie"));
        } else {
            pointDroitYField = new FamilyBlankablePointField(blankableDoubleSource,
                                                             -1e100,
                                                             1e100,
                                                             1.0,
                                                             PropertyPanel.METER_FORMATTER,
                                                             Resource.getLabel("modification_point_droite_y_surcharge_repartie"),
                                                             ((DistributedLoadFamily) getDistributedLoad()).getPoint2Operator(),
                                                             FamilyComponent.PointOperatorPlugin.Coordinate.Y);
        }
        pointDroitXField.setNextComponent(pointDroitYField);
        pointDroitYField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        pointDroitYField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        pointDroiteY_spinner_panel = new JPanel(new BorderLayout());
        pointDroiteY_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        pointDroiteY_spinner_panel.add(pointDroitYField, BorderLayout.CENTER);
        pointDroiteY_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        JPanel valeurDroitePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JLabel valeurDroite =
                GUIFactory.createLabel2(Resource.getLabel("q_unite_droite", new String[]{"%q", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
                                        Resource.getLabel("q_unite_droite_tip"));
        valeurDroitePanel.add(valeurDroite);

        // Q2 adapter. A real load reads and writes getQ2/setQ2, while a family reads and writes
        // the initial value of its Q2 operator.
        doubleSource = new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ2();
                } else {
                    return ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ2Operator().getInitialValue();
                }
            }

            @Override
            public void setValue(double value) {
                if (DistributedLoadFieldPanel.this.getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) DistributedLoadFieldPanel.this.getDistributedLoad()).setQ2(value);
                } else {
                    ((DistributedLoadFamily) DistributedLoadFieldPanel.this.getDistributedLoad()).getQ2Operator().setInitialValue(value);
                }
            }
        };

        // Q2 is built like Q1, with DISTRIBUTED_LOAD_Q2 as the descriptor for both the real and
        // the family case.
        if (getDistributedLoad() instanceof RealDistributedLoad) {
            valeurDroiteField = new VariabilityDoubleField(doubleSource,
                                                           AvailableParameter.findAvailableParameter((RealDistributedLoad) distributedLoad,
                                                                                                     ParameterDescriptor.DISTRIBUTED_LOAD_Q2));
        } else {
            valeurDroiteField = new FamilyDoubleField(doubleSource,
                                                      ParameterDescriptor.DISTRIBUTED_LOAD_Q2,
                                                      ((DistributedLoadFamily) getDistributedLoad()).getQ2Operator());
        }
        pointDroitYField.setNextComponent(valeurDroiteField);

        // The next component is chosen each time it is needed rather than fixed now. angleField is
        // still unassigned at this point in the constructor, but the anonymous class reads the
        // field only when getNextComponent is called. When the angle is disabled, focus goes
        // straight to the name field.
        valeurDroiteField.setNextComponent(new NextComponentSelector() {

            @Override
            public JComponent getNextComponent() {
                if (angleField.isEnabled()) {
                    return angleField;
                } else {
                    return nameField;
                }
            }
        });

        valeurDroiteField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        valeurDroiteField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        valeurDroite_spinner_panel = new JPanel(new BorderLayout());
        valeurDroite_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        valeurDroite_spinner_panel.add(valeurDroiteField, BorderLayout.CENTER);
        valeurDroite_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        // Rows 7 to 11: a separator, the right point heading, then the X, Y and Q2 rows, in the
        // same columns as the left point.
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 7, 6, 1));
        meshPanel.add(pointDroitePanel, new MeshLayout.MeshZone(0, 8, 6, 1));
        meshPanel.add(pointDroiteXPanel, new MeshLayout.MeshZone(0, 9, 2, 1));
        meshPanel.add(pointDroiteX_spinner_panel, new MeshLayout.MeshZone(2, 9, 2, 1));
        meshPanel.add(pointDroiteYPanel, new MeshLayout.MeshZone(0, 10, 2, 1));
        meshPanel.add(pointDroiteY_spinner_panel, new MeshLayout.MeshZone(2, 10, 2, 1));

        meshPanel.add(valeurDroitePanel, new MeshLayout.MeshZone(0, 11, 2, 1));
        meshPanel.add(valeurDroite_spinner_panel, new MeshLayout.MeshZone(2, 11, 2, 1));

        JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Resource.getLabel receives the pair "%d" and the project's angle unit string, so the
        // angle label shows the current angle unit.
        JLabel angle = GUIFactory.createLabel2(Resource.getLabel("angle_degree", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
                                               Resource.getLabel("angle_horizontale_surcharge_tip"));
        anglePanel.add(angle);

        // Angle adapter. A real load reads and writes its own angle, while a family reads and
        // writes the initial value of its angle operator.
        doubleSource = new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                if (getDistributedLoad() instanceof RealDistributedLoad) {
                    return ((RealDistributedLoad) getDistributedLoad()).getAngle();
                } else {
                    return ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator().getInitialValue();
                }
            }

            @Override
            public void setValue(double value) {
                if (getDistributedLoad() instanceof RealDistributedLoad) {
                    ((RealDistributedLoad) getDistributedLoad()).setAngle(value);
                } else {
                    ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator().setInitialValue(value);
                }
            }
        };

        // Both kinds are limited to -360 to 360 with a step of 1.0 and the angle formatter. The
        // family version also gets the angle operator.
        if (getDistributedLoad() instanceof RealDistributedLoad) {
            angleField = new DoubleField(doubleSource,
                                         -360.0,
                                         360.0,
                                         1.0,
                                         PropertyPanel.ANGLE_FORMATTER,
                                         Resource.getLabel("modification_angle_horizontale_surcharge"));
        } else {
            angleField = new FamilyDoubleField(doubleSource,
                                               -360.0,
                                               360.0,
                                               1.0,
                                               PropertyPanel.ANGLE_FORMATTER,
                                               Resource.getLabel("modification_angle_horizontale_surcharge"),
                                               ((DistributedLoadFamily) getDistributedLoad()).getAngleOperator());
        }

        angleField.setNextComponent(nameField); // When the angle is disabled, the valeurDroiteField's next component is the nameField.
        angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
        angleField.addFocusListener(new PaintableSelectorFocusListener(getDistributedLoad()));

        angle_spinner_panel = new JPanel(new BorderLayout());
        angle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
        angle_spinner_panel.add(angleField, BorderLayout.CENTER);
        angle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

        // The angle is editable only when the project's default calculation method is yield
        // design; otherwise it is disabled and its tooltip gives the reason. This state is set
        // once here, and update() does not change it.
        if (ProjectUtils.getProject().getDefaultCalculationMethod().isYieldDesign()) { // if YD: angle field enabled
            angleField.setEnabled(true);
            angleField.setToolTipText(null);
        } else { // otherwise: angle field disabled
            angleField.setEnabled(false);
            angleField.setToolTipText(Resource.getLabel(
                    "il_n_est_possible_de_modifier_l_angle_dans_le_cas_calcul_rupture"));
        }

        // Rows 12 and 13: a separator, then the angle label in columns 0 and 1 and its editor in
        // columns 2 and 3, which fills the last row of the grid.
        meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 12, 6, 1));
        meshPanel.add(anglePanel, new MeshLayout.MeshZone(0, 13, 2, 1));
        meshPanel.add(angle_spinner_panel, new MeshLayout.MeshZone(2, 13, 2, 1));

        add(meshPanel, BorderLayout.NORTH);

        // Runs last, after every wrapper panel it decorates exists, so the borders and tooltips
        // match the load's controls as soon as the panel is shown.
        updateBordersAndTooltips();
    }

    /**
     * Returns the distributed load represented by this panel.
     *
     * @return the distributed load represented by this panel.
     */
    public DistributedLoad getDistributedLoad() {
        // Returns the same instance passed to the constructor. Each source adapter reads the load
        // through this method.
        return distributedLoad;
    }

    /**
     * Returns the angle field.
     *
     * @return the angle field.
     */
    public DoubleField getAngleField() {
        return angleField;
    }

    /**
     * Returns the right-hand side value field.
     *
     * @return the right-hand side value field.
     */
    public DoubleField getValeurDroiteField() {
        return valeurDroiteField;
    }

    /**
     * Refreshes all fields from the represented distributed load and redisplays the error borders
     * and tooltips according to its current controls.
     */
    public void update() {
        // Each field rereads its value through its own source adapter. The family size field is
        // not part of this refresh.
        nameField.updateTextFromSource();
        pointGaucheXField.updateValueFromSource();
        pointGaucheYField.updateValueFromSource();
        valeurGaucheField.updateValueFromSource();
        angleField.updateValueFromSource();
        pointDroitXField.updateValueFromSource();
        pointDroitYField.updateValueFromSource();
        valeurDroiteField.updateValueFromSource();

        // The controls are gathered again from the load after the refresh, so the borders follow
        // whatever the load now holds.
        updateBordersAndTooltips();
    }

    /**
     * Updates the errors for the name, left-hand or right-hand side coordinates, load values or
     * angle fields, depending on whether they are currently valid or not.
     */
    private void updateBordersAndTooltips() {
        // The load's current controls are collected into a new DefaultControlSet. Every border and
        // tooltip below reads from this one set, so they all reflect the same check.
        ControlSet controlSet = getDistributedLoad().getControls(new DefaultControlSet());

        // Update nameField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(jPanel_nameField,
                                        getBackground(),
                                        controlSet,
                                        RealLoadEmptyNameError.class);
        PropertyPanelUtils.updateTooltip(nameField, controlSet, RealLoadEmptyNameError.class);

        // Update pointGaucheXField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(pointGaucheX_spinner_panel,
                                        getBackground(),
                                        controlSet,
                                        RealDistributedLoadPoint1XOutsideXMinError.class,
                                        RealDistributedLoadPoint1XOutsideXMaxError.class,
                                        RealDistributedLoadPoint1NotOnSegmentWarning.class,
                                        RealDistributedLoadCenterNotOnSegmentWarning.class,
                                        DistributedLoadEmptyPoint1XError.class);

        PropertyPanelUtils.updateTooltip(pointGaucheXField,
                                         controlSet,
                                         RealDistributedLoadPoint1XOutsideXMinError.class,
                                         RealDistributedLoadPoint1XOutsideXMaxError.class,
                                         RealDistributedLoadPoint1NotOnSegmentWarning.class,
                                         RealDistributedLoadCenterNotOnSegmentWarning.class,
                                         DistributedLoadEmptyPoint1XError.class);

        // Update pointGaucheYField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(pointGaucheY_spinner_panel,
                                        getBackground(),
                                        controlSet,
                                        RealDistributedLoadPoint1NotOnSegmentWarning.class,
                                        RealDistributedLoadCenterNotOnSegmentWarning.class,
                                        DistributedLoadEmptyPoint1YError.class);

        PropertyPanelUtils.updateTooltip(pointGaucheYField,
                                         controlSet,
                                         RealDistributedLoadPoint1NotOnSegmentWarning.class,
                                         RealDistributedLoadCenterNotOnSegmentWarning.class,
                                         DistributedLoadEmptyPoint1YError.class);

        // Update pointDroiteXField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(pointDroiteX_spinner_panel,
                                        getBackground(),
                                        controlSet,
                                        RealDistributedLoadPoint2XOutsideXMinError.class,
                                        RealDistributedLoadPoint2XOutsideXMaxError.class,
                                        RealDistributedLoadPoint2NotOnSegmentWarning.class,
                                        RealDistributedLoadCenterNotOnSegmentWarning.class,
                                        DistributedLoadEmptyPoint2XError.class);

        PropertyPanelUtils.updateTooltip(pointDroitXField,
                                         controlSet,
                                         RealDistributedLoadPoint2XOutsideXMinError.class,
                                         RealDistributedLoadPoint2XOutsideXMaxError.class,
                                         RealDistributedLoadPoint2NotOnSegmentWarning.class,
                                         RealDistributedLoadCenterNotOnSegmentWarning.class,
                                         DistributedLoadEmptyPoint2XError.class);

        // Update pointDroiteYField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(pointDroiteY_spinner_panel,
                                        getBackground(),
                                        controlSet,
                                        RealDistributedLoadPoint2NotOnSegmentWarning.class,
                                        RealDistributedLoadCenterNotOnSegmentWarning.class,
                                        DistributedLoadEmptyPoint2YError.class);

        PropertyPanelUtils.updateTooltip(pointDroitYField,
                                         controlSet,
                                         RealDistributedLoadPoint2NotOnSegmentWarning.class,
                                         RealDistributedLoadCenterNotOnSegmentWarning.class,
                                         DistributedLoadEmptyPoint2YError.class);

        // Update angleField's border and tooltip if necessary
        PropertyPanelUtils.updateBorder(angle_spinner_panel,
                                        getBackground(),
                                        controlSet,
                                        RealDistributedLoadNegativeAngleError.class);
        PropertyPanelUtils.updateTooltip(angleField, controlSet, RealDistributedLoadNegativeAngleError.class);
    }
}
