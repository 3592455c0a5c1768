/*
 * Builds the property editor for one moment load, either a single RealMoment or a MomentFamily,
 * and lays out labeled fields on a MeshLayout panel placed at the top of this BorderLayout panel.
 * The fields are family size (families only), name, X, Y and M. Each field reads and writes the
 * moment through an anonymous source: real moments are edited directly, and families through their
 * name, point and M operators. Tab order is chained with setNextComponent: family size to name,
 * and X to Y to M and back to name. update() pulls current values back into the fields and then
 * recolors borders and tooltips from the moment's control errors.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.Moment;
import evrilio.talren.business.MomentFamily;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.MomentEmptyPointXError;
import evrilio.talren.business.control.MomentEmptyPointYError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.control.RealMomentPointXOutsideXMaxError;
import evrilio.talren.business.control.RealMomentPointXOutsideXMinError;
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
 * Any moment that is not a RealMoment is cast to MomentFamily by the sources below, so the panel
 * only works for these two kinds.
 */
public class MomentFieldPanel extends JPanel {
   /**
    * Fixed at construction; every source reads it through getMoment(), so one panel edits one
    * moment for its whole life.
    */
   private final Moment moment;
   private final JPanel meshPanel;

   private final IntegerField familySizeField;
   private final UndoableTextField nameField;
   private final BlankableDoubleField xField;
   private final BlankableDoubleField yField;
   private final DoubleField mField;

   /**
    * Wrapper panels whose borders are recolored by updateBordersAndTooltips; the fields inside
    * them only get tooltips.
    */
   private final JPanel jPanel_nameField;
   private final JPanel x_spinner_panel;
   private final JPanel y_spinner_panel;

   public MomentFieldPanel(Moment moment) {
      super(new BorderLayout());
      this.moment = moment;

      meshPanel = new JPanel(new MeshLayout(6, 14));

      JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      introductionLabelPanel.setOpaque(false);
      // The heading key depends on the moment kind: a RealMoment gives "moment_seul", anything
      // else gives "famille_moments".
      JLabel label = new JLabel(Resource.getLabel(moment instanceof RealMoment ? "moment_seul" : "famille_moments"));
      label.setFont(label.getFont().deriveFont(Font.BOLD));
      introductionLabelPanel.add(label);
      meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 3, 1));

      if (moment instanceof MomentFamily) {
         JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
         familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
         familySizeLabelPanel.setOpaque(false);
         familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
         JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
         // The field is given the bounds 1 and Integer.MAX_VALUE, and its edits are built by the
         // EditProvider below as FamilySizeEdit objects.
         familySizeField = new IntegerField(new IntegerField.IntegerSource() {
            @Override
            public int getValue() {
               return ((MomentFamily) getMoment()).getSize();
            }

            @Override
            public void setValue(int value) {
               ((MomentFamily) getMoment()).setSize(value);
            }
         },
                 1, Integer.MAX_VALUE,
                 Resource.getLabel("modification_taille_famille"),
                 new IntegerField.EditProvider() {
            @Override
            public TalrenEdit getEdit(int initialValue,
                                      int valueToSet,
                                      IntegerField.IntegerSource source,
                                      String editLabel) {
               // Hands the old value, the new value, the same source and the label straight to
               // FamilySizeEdit.
               return new FamilySizeEdit(initialValue, valueToSet, source, editLabel);
            }

         });
         familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
         // Focusing the field fires the shared visibility listener and a
         // PaintableSelectorFocusListener bound to this moment; every field below gets the same
         // pair.
         familySizeField.addFocusListener(new PaintableSelectorFocusListener(getMoment()));
         familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
         familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
         // At construction this panel has not been laid out, so getHeight() returns 0 and the
         // preferred size is 5 by 0; the X, Y and M wrappers are sized the same way.
         familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
         meshPanel.add(familySizeLabelPanel, new MeshZone(3, 0, 2, 1));
         meshPanel.add(familySizeFieldPanel, new MeshZone(5, 0, 1, 1));

      } else {
         // Left null for real moments; the one later use is guarded by the same MomentFamily test.
         familySizeField = null;
      }
      
      JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel name = GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name"));
      namePanel.add(name);

      nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
         @Override
         public String getText() {
            // For a family, the field shows and edits the name schema of its name operator rather
            // than a plain name.
            if (getMoment() instanceof RealMoment) {
               return getMoment().getName();
            } else {
               return ((MomentFamily) getMoment()).getNameOperator().getSchema();
            }
         }

         @Override
         public void setText(String text) {
            if (getMoment() instanceof RealMoment) {
               ((RealMoment) getMoment()).setName(text);
            } else {
               ((MomentFamily) getMoment()).getNameOperator().setSchema(text);
            }
         }
      }, Resource.getLabel("modification_nom_moment"));

      if (getMoment() instanceof MomentFamily) {
         // After the family size, Tab moves to the name field.
         familySizeField.setNextComponent(nameField);
      }

      jPanel_nameField = new JPanel(new BorderLayout());
      // jPanel_nameField is still empty and not laid out, so both its width and its height are 0
      // here.
      nameField.setPreferredSize(
              new Dimension(
              jPanel_nameField.getWidth(),
              jPanel_nameField.getHeight()));

      jPanel_nameField.add(nameField, BorderLayout.CENTER);
      nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
      nameField.addFocusListener(new PaintableSelectorFocusListener(getMoment()));

      // Panel containing X point
      JPanel xPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // The label is built with the pair "%m" and the project's length unit string, so the caption
      // carries the current unit; Y does the same, and M uses the moment-per-length unit.
      JLabel x = GUIFactory.createLabel2(Resource.getLabel("x_m",
              new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
              Resource.getLabel("x_moment_tip"));
      xPanel.add(x);

      // Besides the value, the source tracks whether X has been entered at all, which lets the
      // field be blank; for both kinds this entered flag lives on the moment itself.
      BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
         @Override
         public double getValue() {
            if (getMoment() instanceof RealMoment) {
               return ((RealMoment) getMoment()).getPointX();
            } else {
               // For a family, the field edits the point operator's initial X rather than a single
               // point.
               return ((MomentFamily) getMoment()).getPointOperator().getInitialPointX();
            }
         }

         @Override
         public void setValue(double value) {
            if (getMoment() instanceof RealMoment) {
               ((RealMoment) getMoment()).setPointX(value);
            } else {
               ((MomentFamily) getMoment()).getPointOperator().setInitialPointX(value);
            }
         }

         @Override
         public boolean isEntered() {
            return getMoment().isPointXEntered();
         }

         @Override
         public void setEntered(boolean entered) {
            getMoment().setPointXEntered(entered);
         }
      };

      if (getMoment() instanceof RealMoment) {
         // Both variants get the bounds -1E100 and 1E100 and the meter formatter; a family instead
         // gets a FamilyBlankablePointField tied to its point operator and the X coordinate.
         xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 1,  PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_moment"));
      } else {
         xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_x_moment"), ((MomentFamily) getMoment()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.X);
      }

      xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
      xField.addFocusListener(new PaintableSelectorFocusListener(getMoment()));


      x_spinner_panel = new JPanel(new BorderLayout());
      x_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
      x_spinner_panel.add(xField, BorderLayout.CENTER);
      x_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

      // Panel containing Y point
      JPanel yPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel y = GUIFactory.createLabel2(Resource.getLabel("y_m",
              new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
              Resource.getLabel("y_moment_tip"));
      yPanel.add(y);

      // The variable is reused for the Y source, while xField keeps the X source it was built
      // with.
      blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
         @Override
         public double getValue() {
            if (getMoment() instanceof RealMoment) {
               return ((RealMoment) getMoment()).getPointY();
            } else {
               return ((MomentFamily) getMoment()).getPointOperator().getInitialPointY();
            }
         }

         @Override
         public void setValue(double value) {
            if (getMoment() instanceof RealMoment) {
               ((RealMoment) getMoment()).setPointY(value);
            } else {
               ((MomentFamily) getMoment()).getPointOperator().setInitialPointY(value);
            }
         }

         @Override
         public boolean isEntered() {
            return getMoment().isPointYEntered();
         }

         @Override
         public void setEntered(boolean entered) {
            getMoment().setPointYEntered(entered);
         }
      };

      if (getMoment() instanceof RealMoment) {
         yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 1,  PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_moment"));
      } else {
         yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100, 1E100, 1, PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_y_moment"), ((MomentFamily) getMoment()).getPointOperator(), FamilyComponent.PointOperatorPlugin.Coordinate.Y);
      }
      // Tab goes from X to Y; Y to M and M back to name are set further down.
      xField.setNextComponent(yField);

      yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
      yField.addFocusListener(new PaintableSelectorFocusListener(getMoment()));

      y_spinner_panel = new JPanel(new BorderLayout());
      y_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
      y_spinner_panel.add(yField, BorderLayout.CENTER);
      y_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

      // adding sub components
      meshPanel.add(namePanel, new MeshZone(0, 1, 2, 1));
      meshPanel.add(jPanel_nameField, new MeshZone(2, 1, 4, 1));
      // Both separators get a width argument of 6, matching the first MeshLayout argument. One
      // separates the name from the coordinates, and the other separates the coordinates from M.
      meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshZone(0, 2, 6, 1));
      meshPanel.add(xPanel, new MeshZone(0, 3, 2, 1));
      meshPanel.add(x_spinner_panel, new MeshZone(2, 3, 2, 1));
      meshPanel.add(yPanel, new MeshZone(0, 4, 2, 1));
      meshPanel.add(y_spinner_panel, new MeshZone(2, 4, 2, 1));
      meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshZone(0, 5, 6, 1));

      // M panel
      JPanel mPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel m = GUIFactory.createLabel2(Resource.getLabel("m_unite",
              new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getMomentPerLengthUnitString()}),
              Resource.getLabel("m_unite_tip"));
      mPanel.add(m);

      // Unlike the X and Y sources, the M source carries no entered flag.
      DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
         @Override
         public double getValue() {
            if (getMoment() instanceof RealMoment) {
               return ((RealMoment) getMoment()).getM();
            } else {
               return ((MomentFamily) getMoment()).getMOperator().getInitialValue();
            }
         }

         @Override
         public void setValue(double value) {
            if (getMoment() instanceof RealMoment) {
               ((RealMoment) getMoment()).setM(value);
            } else {
               ((MomentFamily) getMoment()).getMOperator().setInitialValue(value);
            }
         }
      };

      if (getMoment() instanceof RealMoment) {
         // A real moment gets a VariabilityDoubleField bound to the parameter found for this
         // moment and MOMENT_M; a family gets a FamilyDoubleField driven by its M operator.
         mField = new VariabilityDoubleField(
                 doubleSource,
                 AvailableParameter.findAvailableParameter((RealMoment) moment, ParameterDescriptor.MOMENT_M));
      } else {
         mField = new FamilyDoubleField(doubleSource,
                 ParameterDescriptor.MOMENT_M,
                 ((MomentFamily) getMoment()).getMOperator());
      }
      yField.setNextComponent(mField);
      // Closes the Tab cycle back to the name field.
      mField.setNextComponent(nameField);

      mField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
      mField.addFocusListener(new PaintableSelectorFocusListener(getMoment()));

      JPanel m_spinner_panel = new JPanel(new BorderLayout());
      m_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
      m_spinner_panel.add(mField, BorderLayout.CENTER);
      m_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

      meshPanel.add(mPanel, new MeshZone(0, 6, 2, 1));
      meshPanel.add(m_spinner_panel, new MeshZone(2, 6, 2, 1));
      // In the NORTH slot the mesh panel keeps its preferred height at the top instead of being
      // stretched over the whole panel.
      add(meshPanel, BorderLayout.NORTH);

      // Run once here so the borders and tooltips match the moment's errors as soon as the panel
      // appears.
      updateBordersAndTooltips();
   }

   public Moment getMoment() {
      return moment;
   }

   public DoubleField getMField() {
      return mField;
   }

   /**
    * Re-reads name, X, Y and M from the moment's sources, then recomputes the error highlighting
    * from the new state.
    */
   public void update() {
      nameField.updateTextFromSource();

      xField.updateValueFromSource();
      yField.updateValueFromSource();
      mField.updateValueFromSource();

      updateBordersAndTooltips();
   }

   private void updateBordersAndTooltips() {
      // A fresh DefaultControlSet is filled on each call, so the highlighting reflects only the
      // moment's current state.
      ControlSet controlSet = getMoment().getControls(new DefaultControlSet());
      PropertyPanelUtils.updateBorder(jPanel_nameField, getBackground(), controlSet, RealLoadEmptyNameError.class);
      PropertyPanelUtils.updateTooltip(nameField, controlSet, RealLoadEmptyNameError.class);

      // X is flagged when it is below the minimum, above the maximum or empty. Y below is flagged
      // only when empty, and M gets no check here.
      PropertyPanelUtils.updateBorder(x_spinner_panel, getBackground(), controlSet, RealMomentPointXOutsideXMinError.class, RealMomentPointXOutsideXMaxError.class, MomentEmptyPointXError.class);
      PropertyPanelUtils.updateTooltip(xField, controlSet, RealMomentPointXOutsideXMinError.class, RealMomentPointXOutsideXMaxError.class, MomentEmptyPointXError.class);

      PropertyPanelUtils.updateBorder(y_spinner_panel, getBackground(), controlSet, MomentEmptyPointYError.class);
      PropertyPanelUtils.updateTooltip(yField, controlSet, MomentEmptyPointYError.class);

   }
}
