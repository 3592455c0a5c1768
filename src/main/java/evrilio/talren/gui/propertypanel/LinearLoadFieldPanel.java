/*
 * Builds a Swing property panel that edits one linear load: either a single load (RealLinearLoad)
 * or a family of loads (LinearLoadFamily). The constructor creates one labelled field per property
 * and places them on a MeshLayout grid. Each field reads and writes the model through an anonymous
 * source adapter. For a single load the adapter goes straight to the load's getters and setters;
 * for a family it goes to the initial value held by the matching family operator. The fields are
 * chained with setNextComponent to give a fixed keyboard order. update() pulls the model back into
 * every field and recomputes the error borders and tooltips from the load's control set.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.LinearLoadEmptyPointXError;
import evrilio.talren.business.control.LinearLoadEmptyPointYError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMaxError;
import evrilio.talren.business.control.RealLinearLoadPointXOutsideXMinError;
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
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * The load passed in must be a RealLinearLoad or a LinearLoadFamily: every adapter tests only for
 * RealLinearLoad and casts anything else to LinearLoadFamily, so any other LinearLoad subtype
 * would fail with a ClassCastException on first access.
 */
public class LinearLoadFieldPanel extends JPanel {
  /**
   * Fixed at construction and read by every source adapter through getLinearLoad(), so the panel
   * edits one load for its whole life.
   */
  private final LinearLoad linearLoad;

  /**
   * Holds every row of the form; it is the only child this panel adds, at BorderLayout.NORTH.
   */
  private final JPanel meshPanel;

  /**
   * Null when the load is a RealLinearLoad, because only families have a size row; any code using
   * it must check the load type first.
   */
  private final IntegerField familySizeField;
  private final UndoableTextField nameField;
  private final BlankableDoubleField xField;
  private final BlankableDoubleField yField;
  private final DoubleField qField;
  private final DoubleField angleField;
  private final DoubleField spreadAngleField;
  private final DoubleField spreadBaseWidthField;
  /**
   * The *_spinner_panel wrappers exist so that a border can be drawn around a field:
   * updateBordersAndTooltips and the negative-value flash replace their borders, never the field's
   * own border.
   */
  private final JPanel q_spinner_panel;
  private final JPanel spreadBaseWidth_spinner_panel;
  private final JPanel spreadAngle_spinner_panel;
  private final JPanel jPanel_nameField;
  private final JPanel x_spinner_panel;
  private final JPanel y_spinner_panel;

  /**
   * Builds every row in the same order each time: title, optional family size, name, x, y, q,
   * angle, then the diffusion block of base width, spread angle and warning. Each field is wired
   * to the model before it is linked into the keyboard chain.
   */
  public LinearLoadFieldPanel(final LinearLoad linearLoad) {
    super(new BorderLayout());
    this.linearLoad = linearLoad;    
    meshPanel = new JPanel(new MeshLayout(6, 14));

    final JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    introductionLabelPanel.setOpaque(false);
    // The title's resource key depends on whether a single load or a family is being edited.
    final JLabel label = new JLabel(Resource.getLabel(
        linearLoad instanceof RealLinearLoad ? "surcharge_lineaire_seule" :
          "famille_surcharges_lineaires"));
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    introductionLabelPanel.add(label);
    meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 3, 1));
    
    // The size row takes grid columns 3 to 5 of row 0, next to the title, which spans columns 0 to
    // 2.
    if (linearLoad instanceof LinearLoadFamily) {
      JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"),
          Resource.getLabel("tip_taille_famille")));
      familySizeLabelPanel.setOpaque(false);
      familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
      JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
      // A size is accepted only between 1 and Integer.MAX_VALUE. The EditProvider makes every
      // change produce a FamilySizeEdit that carries the old and new size and the source, so undo
      // can write the old size back through the same adapter.
      familySizeField = new IntegerField(new IntegerField.IntegerSource() {
        public int getValue() {
          return ((LinearLoadFamily) getLinearLoad()).getSize();
        }
        
        public void setValue(int value) {
          ((LinearLoadFamily) getLinearLoad()).setSize(value);
        }
      }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"),
          new IntegerField.EditProvider() {
        public TalrenEdit getEdit(int oldValue, int value,
            IntegerField.IntegerSource integerSource, String editPresentationName) {
          return new FamilySizeEdit(oldValue, value, integerSource, editPresentationName);
        }
      });
      // Every field in this panel gets the same two focus listeners: the shared visibility
      // listener and a PaintableSelectorFocusListener bound to this load.
      familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
      familySizeField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
      familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
      familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
      // getHeight() is read before this panel has been laid out, so for a new panel it returns 0;
      // the real size then comes from the layout.
      familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
      meshPanel.add(familySizeLabelPanel, new MeshZone(3, 0, 2, 1));
      meshPanel.add(familySizeFieldPanel, new MeshZone(5, 0, 1, 1));
    } else {
      familySizeField = null;
    }

    final JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
    namePanel.add(name);    
    // A single load shows and stores its plain name. A family shows and stores the schema string
    // of its name operator instead.
    nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
      public String getText() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return getLinearLoad().getName();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getNameOperator().getSchema();
        }
      }

      public void setText(String text) {
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setName(text);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getNameOperator().setSchema(text);
        }
      }
    }, Resource.getLabel("modification_nom_surcharge_lineaire"));
    // The guard is needed because familySizeField is null for a single load; for a family, Tab
    // moves from the size to the name.
    if (getLinearLoad() instanceof LinearLoadFamily) {
      familySizeField.setNextComponent(nameField);
    }
    jPanel_nameField = new JPanel(new BorderLayout());
    // jPanel_nameField has just been created and has no size yet, so this preferred size is 0 by 0
    // and the BorderLayout CENTER slot decides the field's actual extent.
    nameField.setPreferredSize(new Dimension(jPanel_nameField.getWidth(),
        jPanel_nameField.getHeight()));
    jPanel_nameField.add(nameField, BorderLayout.CENTER);
    nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    nameField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));

    final JPanel xPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel x = GUIFactory.createLabel2(
        Resource.getLabel("x_m", new String[] {"%m",
        ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
        Resource.getLabel("x_charge_lineaire_tip"));
    xPanel.add(x);
    // Besides the number, a blankable source tracks an "entered" flag kept on the load itself.
    // This lets x be empty instead of holding a default. For a family the number is the initial
    // point of the point operator.
    BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = 
        new BlankableDoubleField.BlankableDoubleSource() {
      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getPointX();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getPointOperator().getInitialPointX(); 
        }
      }
      
      public void setValue(double value) {
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setPointX(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getPointOperator().setInitialPointX(value);
        }
      }
      
      public boolean isEntered() {
        return getLinearLoad().isPointXEntered();
      }
      
      public void setEntered(boolean entered) {
        getLinearLoad().setPointXEntered(entered);
      }
    };
    // The limits of plus or minus 1E100 leave x practically unbounded, with a step of 1. For a
    // family, the field variant also receives the point operator and the X coordinate, so it works
    // on the family's point generation rather than only the initial value.
    if (getLinearLoad() instanceof RealLinearLoad) {
      xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 1.,
          PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_surcharge_lineaire"));
    } else {
      xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
          PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_surcharge_lineaire"),
          ((LinearLoadFamily) getLinearLoad()).getPointOperator(),
          FamilyComponent.PointOperatorPlugin.Coordinate.X);
    }
    // The wrapper is given a line border in the panel's background colour. It is invisible until
    // an error border replaces it.
    xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    xField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    x_spinner_panel = new JPanel(new BorderLayout());
    x_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    x_spinner_panel.add(xField, BorderLayout.CENTER);
    x_spinner_panel.setPreferredSize(new Dimension(5, getHeight())); 

    final JPanel yPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel y = GUIFactory.createLabel2(
        Resource.getLabel("y_m", new String[] {"%m",
        ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
        Resource.getLabel("y_charge_lineaire_tip"));
    yPanel.add(y);
    // Reuses the same local for the y adapter. The x field has already captured its own adapter,
    // so reassigning the local does not affect it.
    blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getPointY();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getPointOperator().getInitialPointY(); 
        }
      }
      
      public void setValue(double value) {
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setPointY(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getPointOperator().setInitialPointY(value);
        }
      }
      
      public boolean isEntered() {
        return getLinearLoad().isPointYEntered();
      }
      
      public void setEntered(boolean entered) {
        getLinearLoad().setPointYEntered(entered);
      }
    };
    if (getLinearLoad() instanceof RealLinearLoad) {
      yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 1.,
          PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_surcharge_lineaire"));
    } else {
      // Same construction as for x, but bound to the Y coordinate of the family's point operator.
      yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1.,
          PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_surcharge_lineaire"),
          ((LinearLoadFamily) getLinearLoad()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
    }
    // Continues the Tab chain: family size, name, x, y, q, angle, base width, spread angle.
    xField.setNextComponent(yField);
    yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    yField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    y_spinner_panel = new JPanel(new BorderLayout());
    y_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    y_spinner_panel.add(yField, BorderLayout.CENTER);
    y_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

    final JPanel qPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel q = GUIFactory.createLabel2(
        Resource.getLabel("q_unite", new String[] {"%q",
        ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()}),
        Resource.getLabel("q_unite_tip"));
    qPanel.add(q);
    // q is the load intensity, in the project's force-per-length unit. For a family, reads and
    // writes go to the initial value of the q operator.
    DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getQ();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getQOperator().getInitialValue();
        }
      }
      
      public void setValue(double value) {
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setQ(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getQOperator().setInitialValue(value);
        }
      }
    };
    // A single load gets a VariabilityDoubleField tied to the AvailableParameter found for this
    // load and LINEAR_LOAD_Q. No explicit range or edit label is passed here, unlike the other
    // numeric fields.
    if (getLinearLoad() instanceof RealLinearLoad) {
      qField = new VariabilityDoubleField(doubleSource,
          AvailableParameter.findAvailableParameter((RealLinearLoad) linearLoad,
              ParameterDescriptor.LINEAR_LOAD_Q));
    } else {
      // The family variant receives the LINEAR_LOAD_Q descriptor and the q operator rather than an
      // AvailableParameter.
      qField = new FamilyDoubleField(doubleSource, ParameterDescriptor.LINEAR_LOAD_Q,
          ((LinearLoadFamily) getLinearLoad()).getQOperator());
    }
    yField.setNextComponent(qField);
    qField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    qField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    q_spinner_panel = new JPanel(new BorderLayout());
    q_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    q_spinner_panel.add(qField, BorderLayout.CENTER);
    q_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

    final JPanel anglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    final JLabel angle = GUIFactory.createLabel2(
        Resource.getLabel("angle_degree", new String[] {"%d",
            ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
        Resource.getLabel("angle_horizontale_surcharge_tip")
    );    
    anglePanel.add(angle);
    doubleSource = new DoubleField.DoubleSource() {
      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getAngle();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getAngleOperator().getInitialValue();
        }
      }
      
      public void setValue(double value) {
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setAngle(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getAngleOperator().setInitialValue(value);
        }
      }
    };
    // The angle is limited to -360 through 360 with a step of 1, in both the single and the family
    // variant.
    if (getLinearLoad() instanceof RealLinearLoad) {
      angleField = new DoubleField(doubleSource, -360., 360., 1.,
          PropertyPanel.ANGLE_FORMATTER,
          Resource.getLabel("modification_angle_surcharge_lineaire"));
    } else {
      angleField = new FamilyDoubleField(doubleSource, -360., 360., 1.,
          PropertyPanel.ANGLE_FORMATTER,
          Resource.getLabel("modification_angle_surcharge_lineaire"),
          ((LinearLoadFamily) getLinearLoad()).getAngleOperator());
    }
    qField.setNextComponent(angleField);
    angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    angleField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    final JPanel angle_spinner_panel = new JPanel(new BorderLayout());
    angle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    angle_spinner_panel.add(angleField, BorderLayout.CENTER);
    angle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

    // Grid layout so far: row 0 holds the title and size, row 1 the name (label in columns 0 to 1,
    // field in 2 to 5), row 2 a full-width separator, and rows 3 to 6 hold x, y, q and angle
    // (labels in columns 0 to 1, fields in columns 2 to 3).
    meshPanel.add(namePanel, new MeshZone(0, 1, 2, 1));
    meshPanel.add(jPanel_nameField, new MeshZone(2, 1, 4, 1));
    meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 2, 6, 1));
    meshPanel.add(xPanel, new MeshZone(0, 3, 2, 1));
    meshPanel.add(x_spinner_panel, new MeshZone(2, 3, 2, 1));
    meshPanel.add(yPanel, new MeshZone(0, 4, 2, 1));
    meshPanel.add(y_spinner_panel, new MeshZone(2, 4, 2, 1));
    meshPanel.add(qPanel, new MeshZone(0, 5, 2, 1));
    meshPanel.add(q_spinner_panel, new MeshZone(2, 5, 2, 1));
    meshPanel.add(anglePanel, new MeshZone(0, 6, 2, 1));
    meshPanel.add(angle_spinner_panel, new MeshZone(2, 6, 2, 1));
    
    final JPanel diffusionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    final JLabel diffusion = GUIFactory.createLabel("diffusion_surcharge_lineaire",
        "diffusion_surcharge_lineaire_tip");
    diffusionPanel.add(diffusion);

    final JPanel spreadBaseWidthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    final JLabel baseWidth = GUIFactory.createLabel2(
        Resource.getLabel("largeur_base_diffusion_m", new String[] {"%m", 
        ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
        Resource.getLabel("largeur_base_diffusion_m_tip"));
    spreadBaseWidthPanel.add(baseWidth);

    // Adapter for the spread base width. The timer field belongs to this adapter instance, so the
    // flashing for this field is independent of the one for the spread angle.
    doubleSource = new DoubleField.DoubleSource() {
      private Timer timer;

      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getSpreadBaseWidth();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator().getInitialValue();
        }
      }

      public void setValue(double value) {
        // A negative value is never stored; it is replaced by 0 before the write below. For
        // example, setValue(-2.5) stores 0 and makes the border flash. This applies on top of the
        // field's own minimum of 0.
        if (value < 0){
          value = 0;
          // Stops a flash that is still running, so that two timers cannot take turns rewriting
          // the same border.
          if (timer != null && timer.isRunning())
            timer.stop();

          // Ticks every 200 ms. Each tick draws a red drop shadow at the current opacity and then
          // lowers it by 0.1 from 1. Float steps of 0.1 need not land exactly on 0, so the fade
          // takes about eleven or twelve ticks, a little over two seconds, before the else branch
          // ends it.
          timer = new Timer(200, new ActionListener() {
            private float opacity = 1;

            public void actionPerformed(ActionEvent evt) {
              if(spreadBaseWidth_spinner_panel != null) {
                // A new border is built on every tick because the opacity changes each time.
                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                errorNotificationBorder.setShadowOpacity(opacity);
                spreadBaseWidth_spinner_panel.setBorder(errorNotificationBorder);
              }
              if (opacity > 0)
                opacity -= .1;
              else {
                // Stops the timer and restores the invisible background-coloured line border. The
                // timer referenced here is the adapter's field, which by this point holds this
                // same timer.
                timer.stop();
                spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
              }
            }
          });
          // The shared error border shows at once. Without it nothing would appear until the
          // timer's first tick, 200 ms later.
          spreadBaseWidth_spinner_panel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
          timer.start();
        }
        // Writes the value after clamping, so the model receives 0, not the negative input.
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setSpreadBaseWidth(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator().setInitialValue(value);
        }
      }
    };
    // The range runs from 0 to 1E100 for both variants. For a family, the spread base width
    // operator is passed so the field edits the family's operator.
    if (getLinearLoad() instanceof RealLinearLoad) {
      spreadBaseWidthField =
        new DoubleField(doubleSource, 0, 1E100, 1, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_largeur_base_surcharge_lineaire"));
    } else {
      spreadBaseWidthField =
        new FamilyDoubleField(doubleSource, 0, 1E100, 1, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_largeur_base_surcharge_lineaire"), 
            ((LinearLoadFamily) getLinearLoad()).getSpreadBaseWidthOperator());
    }
    angleField.setNextComponent(spreadBaseWidthField);
    spreadBaseWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    spreadBaseWidthField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    spreadBaseWidth_spinner_panel = new JPanel(new BorderLayout());
    spreadBaseWidth_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    spreadBaseWidth_spinner_panel.add(spreadBaseWidthField, BorderLayout.CENTER);
    spreadBaseWidth_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

    final JPanel spreadAnglePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JLabel spreadAngle = GUIFactory.createLabel2(
        Resource.getLabel("angle_degree", new String[] {"%d",
            ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
        Resource.getLabel("angle_diffusion_unite_tip"));    
    spreadAnglePanel.add(spreadAngle);
    
    // Adapter for the spread angle. It uses the same clamp-to-0 and fading red border as the base
    // width, with its own timer, and targets spreadAngle_spinner_panel.
    doubleSource = new DoubleField.DoubleSource() {
      private Timer timer;

      public double getValue() {
        if (getLinearLoad() instanceof RealLinearLoad) {
          return ((RealLinearLoad) getLinearLoad()).getSpreadAngle();
        } else {
          return ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator().getInitialValue();
        }
      }

      public void setValue(double value) {
        if (value < 0){
          value = 0;
          if (timer != null && timer.isRunning())
            timer.stop();

          timer = new Timer(200, new ActionListener() {
            private float opacity = 1;

            public void actionPerformed(ActionEvent evt) {
              if(spreadAngle_spinner_panel != null) {
                DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                errorNotificationBorder.setShadowOpacity(opacity);
                spreadAngle_spinner_panel.setBorder(errorNotificationBorder);
              }
              if (opacity > 0)
                opacity -= .1;
              else {
                timer.stop();
                spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
              }
            }
          });
          spreadAngle_spinner_panel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
          timer.start();
        }
        if (getLinearLoad() instanceof RealLinearLoad) {
          ((RealLinearLoad) getLinearLoad()).setSpreadAngle(value);
        } else {
          ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator().setInitialValue(value);
        }
      }
    };
    // Unlike the load angle (-360 to 360), the spread angle runs from 0 to 1E100.
    if (getLinearLoad() instanceof RealLinearLoad) {
      spreadAngleField =
        new DoubleField(doubleSource, 0, 1E100, 1, PropertyPanel.ANGLE_FORMATTER,
            Resource.getLabel("modification_angle_diffusion_surcharge_lineaire"));
    } else {
      spreadAngleField =
        new FamilyDoubleField(doubleSource, 0, 1E100, 1, PropertyPanel.ANGLE_FORMATTER,
            Resource.getLabel("modification_angle_diffusion_surcharge_lineaire"), 
            ((LinearLoadFamily) getLinearLoad()).getSpreadAngleOperator());
    }
    spreadBaseWidthField.setNextComponent(spreadAngleField);
    spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getLinearLoad()));
    spreadAngle_spinner_panel = new JPanel(new BorderLayout());
    spreadAngle_spinner_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
    spreadAngle_spinner_panel.add(spreadAngleField, BorderLayout.CENTER);
    spreadAngle_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

    // An italic, centred note that closes the diffusion block.
    final JLabel spreadWarningLabel = new JLabel(
        Resource.getLabel("diffusion_pas_calcul_rupture"));
    spreadWarningLabel.setFont(spreadWarningLabel.getFont().deriveFont(Font.ITALIC));
    spreadWarningLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // Rows 7 to 12: a separator, the diffusion heading across all six columns, the base width and
    // spread angle rows, the note, and a closing separator.
    meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 7, 6, 1));
    meshPanel.add(diffusionPanel, new MeshZone(0, 8, 6, 1));
    meshPanel.add(spreadBaseWidthPanel, new MeshZone(0, 9, 2, 1));
    meshPanel.add(spreadBaseWidth_spinner_panel, new MeshZone(2, 9, 2, 1));
    meshPanel.add(spreadAnglePanel, new MeshZone(0, 10, 2, 1));
    meshPanel.add(spreadAngle_spinner_panel, new MeshZone(2, 10, 2, 1));
    meshPanel.add(spreadWarningLabel, new MeshZone(0, 11, 6, 1));
    meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 12, 6, 1));
    
    // Placing the grid at NORTH keeps it at its preferred height at the top instead of stretching
    // it over the whole panel.
    add(meshPanel, BorderLayout.NORTH);
    // Error borders and tooltips are computed once at construction; after that only update()
    // recomputes them.
    updateBordersAndTooltips();
  }
  
  public LinearLoad getLinearLoad() {
    return linearLoad;
  }

  /**
   * Gives outside code direct access to the spread base width field.
   */
  public DoubleField getSpreadBaseWidthField() {
    return spreadBaseWidthField;
  }

  /**
   * Refreshes each field from its source, that is, from the load or the family operators, and then
   * recomputes error markers. The family size field is not refreshed here.
   */
  public void update() {
    nameField.updateTextFromSource();
    xField.updateValueFromSource();
    yField.updateValueFromSource();
    qField.updateValueFromSource();
    angleField.updateValueFromSource();
    spreadAngleField.updateValueFromSource();
    spreadBaseWidthField.updateValueFromSource();
    updateBordersAndTooltips();
  }

  /**
   * Asks the load to fill a new DefaultControlSet with its current errors. Each wrapper border and
   * field tooltip then reflects only the listed error classes: the empty-name error for the name,
   * the min, max and empty errors for x, and the empty error for y. The q, angle and spread fields
   * are not marked by this method.
   */
  private void updateBordersAndTooltips() {
    final ControlSet controlSet = getLinearLoad().getControls(new DefaultControlSet());
    PropertyPanelUtils.updateBorder(jPanel_nameField, getBackground(), controlSet, RealLoadEmptyNameError.class);
    PropertyPanelUtils.updateTooltip(nameField, controlSet, RealLoadEmptyNameError.class);
    PropertyPanelUtils.updateBorder(x_spinner_panel, getBackground(), controlSet, RealLinearLoadPointXOutsideXMinError.class, RealLinearLoadPointXOutsideXMaxError.class, LinearLoadEmptyPointXError.class);
    PropertyPanelUtils.updateTooltip(xField, controlSet, RealLinearLoadPointXOutsideXMinError.class, RealLinearLoadPointXOutsideXMaxError.class, LinearLoadEmptyPointXError.class);
    PropertyPanelUtils.updateBorder(y_spinner_panel, getBackground(), controlSet, LinearLoadEmptyPointYError.class);
    PropertyPanelUtils.updateTooltip(yField, controlSet, LinearLoadEmptyPointYError.class);
  }
}
