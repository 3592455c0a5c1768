/*
 * Builds a Swing side panel that edits the parameters of a manual circular failure-surface search
 * held by a Situation. Nearly every input is bound through an anonymous source that reads and
 * writes one getter/setter pair on the situation, plus an "entered" flag for blankable fields. The
 * constructor lays the inputs out on a 9×19 MeshLayout grid and chains their tab order. It fills
 * rows 15–17 through displaySearchTypeInput according to the search type. update() pulls every
 * value back from the situation, refreshes the skin panel and recolours borders and tooltips from
 * the situation's controls. A global key dispatcher wraps Tab from the last visible input back to
 * the first.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOnXMinWarning;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularIncrementOnRadiusCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularNullIncrementOnRadiusCountError;
import evrilio.talren.business.control.SituationManualCircularNullXCenterCountError;
import evrilio.talren.business.control.SituationManualCircularNullYCenterCountError;
import evrilio.talren.business.control.SituationManualCircularStartPointNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXIncrementNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYIncrementNotDefinedError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.tool.ManualSearchAreaModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.BlankableIntegerField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/** Property panel to edit the "manual circular surfaces" situation mode. */
public class ManualCircularSurfacePropertyPanel
    extends AbstractSurfacePropertyPanel {

  // -------------
  // Panels
  // -------------
  private final JPanel mainPanel; // custom panel which contains the main panel
                                  // of the dialog box
  private final JPanel northPanel; // north panel

  // Meshlayout panel in which other panels are placed
  private final JPanel meshLayoutMainPanel;

  /**
   * Bound to the situation's increment on radius; sits alone in incrementRayonFieldPanel so
   * updateBordersAndTooltips can frame it when the radius increment is not defined.
   */
  private final BlankableDoubleField incrementRayonField;

  /**
   * Bound to the situation's limit emergence abscissa; its wrapper panel is framed for either a
   * missing value or a value outside the allowed maximum.
   */
  private final BlankableDoubleField abscisseLimiteField;

  // Search type
  private final UndoableEnumComboBox<CircularSearchType>
      manCircularSearchTypeComboBox;

  // Potential failure surface coordinates
  private final BlankableDoubleField pointPassageXField;
  /**
   * Label-plus-field row for the passage point X; it is placed in row 16 only in
   * IMPOSED_PASSAGE_POINT mode and removed by clearLayout otherwise, which is why it is kept as a
   * field instead of a local.
   */
  private final JPanel pointPassageXPanel;
  /**
   * Has no tab link from the search type combo box; its chain starts at pointPassageXField and
   * only the X-to-Y link is set.
   */
  private final BlankableDoubleField pointPassageYField;
  private final JPanel pointPassageYPanel;
  /**
   * Holder for pointPassageButton so the button keeps its preferred size at the west edge of its
   * grid cell in row 16.
   */
  private final JPanel pointPassageButtonPanel;
  /**
   * Kept as a field because the key dispatcher compares the focus owner against it to wrap Tab
   * back to the start point X field.
   */
  private final JButton pointPassageButton;

  // Soil layer
  private final JPanel coucheSolAffectePanel;
  /**
   * Grid cell for the substratum radio button (row 15); shown only in
   * CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER mode.
   */
  private final JPanel substratumPanel;
  /**
   * Grid cell for the "soil layer list" radio button (row 16), shown in the same mode as
   * substratumPanel.
   */
  private final JPanel soilListPanel;
  /**
   * First element of the array returned by createRadioButtons; both buttons share one source that
   * maps YES/NO onto the situation's substratum-assigned flag.
   */
  private final UndoableRadioButton<SubstratumAssigned> substratumButton;
  /**
   * Second radio button; the key dispatcher checks it so Tab wraps to the first field when the
   * soil combo box is disabled and cannot take focus.
   */
  private final UndoableRadioButton<SubstratumAssigned> soilListButton;

  /**
   * Lists the project's soil layers; it is enabled only while no substratum is assigned, a state
   * set at construction and again in update().
   */
  private final UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;
  /**
   * Wrapper that receives the error border when a tangent-mode soil layer is required but not
   * defined.
   */
  private final JPanel coucheSolAffecteComboBoxPanel;

  // Search area options
  private final BlankableDoubleField startPointXField;
  /**
   * Shares the start point error with the X field, so both wrappers are framed together when the
   * start point is not defined.
   */
  private final BlankableDoubleField startPointYField;
  /**
   * The X and Y increments are checked separately, each against its own "not defined" control.
   */
  private final BlankableDoubleField incrementXField;
  private final BlankableDoubleField incrementYField;
  /**
   * Angle inputs use plain DoubleFields whose sources have no entered flag, and no control is
   * checked for them in updateBordersAndTooltips.
   */
  private final DoubleField angleHField;
  private final DoubleField angleVField;
  /**
   * Integer fields for how many centres are tried along X and Y; each is framed for both a missing
   * count and a null count.
   */
  private final BlankableIntegerField nombreCentresXField;
  private final BlankableIntegerField nombreCentresYField;
  /**
   * Number of radius increments, framed for a missing or null count like the centre counts.
   */
  private final BlankableIntegerField nombreIncrementRayonField;

  // --------------
  // Borders
  // --------------
  private final JPanel startPointXFieldPanel;
  private final JPanel startPointYFieldPanel;
  private final JPanel incrementXFieldPanel;
  private final JPanel incrementYFieldPanel;
  private final JPanel nombreCentreXFieldPanel;
  private final JPanel nombreCentreYFieldPanel;
  private final JPanel nombreIncrementRayonFieldPanel;
  private final JPanel abscisseEmergenceLimiteFieldPanel;
  private final JPanel pointPassageYFieldPanel;
  private final JPanel pointPassageXFieldPanel;
  private final JPanel incrementRayonFieldPanel;

  /**
   * Extra section added below the grid in northPanel and refreshed at the end of construction and
   * in every update().
   */
  private final SkinSurfacePanel skinSurfacePanel;

  /**
   * Formatting
   */
  public static final int RIGHT_FIELD_SPACING = 6;

  /**
   * Constructor.
   * 
   * @param situation
   *          the situation to edit.
   */
  public ManualCircularSurfacePropertyPanel(Situation situation) {
    // The superclass stores the situation in the inherited field that every anonymous source below
    // reads through ManualCircularSurfacePropertyPanel.this at call time, not at construction.
    super(situation);

    // custom panel which contains the main panel of the dialog box
    JPanel manCircularSurfacePropPanel =
        new BackButtonAndTitlePanel(
            GUIFactory.createLabel("surface_rupture_manuelle_titre",
                "surface_rupture_manuelle"),
            new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(
                situation)));

    // Grid rows as used below: 0–7 search area, 8 separator, 9–10 radius increments, 11 separator,
    // 12 limit abscissa, 13 separator, 14 search type, 15–17 mode-specific inputs, 18 separator.
    meshLayoutMainPanel =
        new JPanel(new MeshLayout(9 /* columns */, 19 /* rows */));

    // mainPanel is what scrolls; it holds northPanel at the top and the surface count label at the
    // bottom.
    mainPanel = new JPanel(new BorderLayout());
    northPanel = new JPanel(new BorderLayout());

    // northPanel stacks the grid above the skin panel that is added to its south side later in the
    // constructor.
    northPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
    mainPanel.add(northPanel, BorderLayout.NORTH);

    // "Search area." label
    GUIFactory.PJLabel startPointLabel =
        GUIFactory.createLabel2(Resource.getLabel("zone_recherche"),
            Resource.getLabel("zone_recherche"));

    // A left-aligned FlowLayout keeps the section heading at its natural width across the 9 grid
    // columns it spans.
    JPanel startPoint_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The heading spans row 0; the X and Y inputs for the start point sit in row 1 under it.
    startPoint_panel.add(startPointLabel);

    // "X m" label
    GUIFactory.PJLabel startPointX =
        GUIFactory.createLabel2(Resource.getLabel("x_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("zone_recherche_x_m_tip"));

    // X text field
    startPointXField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              // Each BlankableDoubleSource pairs the value accessors with an entered flag, so the
              // situation can tell an empty field apart from a typed value; the same four-method
              // pattern repeats for every blankable field in this constructor.
              @Override
              public double getValue() {
                // Reads the live situation each time, so updateValueFromSource in update() shows
                // changes made elsewhere, such as by the drawing tool.
                return ManualCircularSurfacePropertyPanel.this.situation.getStartPointX();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointX(value);
              }

              @Override
              public boolean isEntered() {
                // The entered flag is what a "not defined" control can test, rather than a
                // sentinel stored in the double itself.
                return ManualCircularSurfacePropertyPanel.this.situation.isStartPointXEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointXEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_zone_recherche_x"));
    // The same focus listener is attached to most inputs and buttons in this panel;
    // startPointButton is the one control here built without it.
    startPointXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    // Wrapping the field lets the error border go on the wrapper while the field keeps its own
    // look.
    startPointXFieldPanel = new JPanel(new BorderLayout());
    startPointXFieldPanel.add(startPointXField, BorderLayout.CENTER);

    JPanel jPanel_startPointX =
        new JPanel(new BorderLayout(2, 0));
    // Only the height comes from this panel; the width of 5 is a small preferred width, and the
    // grid cell supplies the actual width.
    jPanel_startPointX.setPreferredSize(new Dimension(5, this.getHeight()));
    // The matte border is painted in the panel's background colour, so it acts as invisible
    // padding: 3 pixels on the left and RIGHT_FIELD_SPACING (6) on the right.
    jPanel_startPointX.setBorder(BorderFactory.createMatteBorder(0, 3, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_startPointX.add(startPointXFieldPanel, BorderLayout.CENTER);
    // With BorderLayout the label keeps its preferred width on the west and the field fills
    // whatever remains of the cell.
    jPanel_startPointX.add(startPointX, BorderLayout.WEST);

    // "Y m" label
    GUIFactory.PJLabel startPointY =
        GUIFactory.createLabel2(Resource.getLabel("y_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("zone_recherche_y_m_tip"));

    // Y text field
    startPointYField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getStartPointY();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointY(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isStartPointYEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointYEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_zone_recherche_y"));
    // Tab order runs start X, start Y, increment X, increment Y, angle H, angle V, centre count X,
    // centre count Y, radius increment, radius increment count, limit abscissa, then the search
    // type combo box; each link is set right after the next field is created.
    startPointXField.setNextComponent(startPointYField);
    startPointYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    startPointYFieldPanel = new JPanel(new BorderLayout());
    // Added without a constraint, which BorderLayout treats as CENTER, matching the X field's
    // explicit placement.
    startPointYFieldPanel.add(startPointYField);

    JPanel jPanel_startPointY =
        new JPanel(new BorderLayout(2, 0));
    jPanel_startPointY.setPreferredSize(new Dimension(5, this.getHeight()));
    jPanel_startPointY.setBorder(BorderFactory.createMatteBorder(0, 3, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_startPointY.add(startPointYFieldPanel, BorderLayout.CENTER);
    jPanel_startPointY.add(startPointY, BorderLayout.WEST);

    // Holds the drawing button at its preferred size in grid column 8, right of the start point Y
    // input.
    JPanel jPanel_startPointButton =
        new JPanel(new BorderLayout());

    // Push button to modify the search area on draw
    JButton startPointButton =
        GUIFactory.createButton(null,
            Image.getIcon("modify_manual_search_area_icon.png"),
            Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(
                30, 14));
    // The button changes no value itself; it switches the main frame's active tool so the search
    // area is edited on the drawing instead.
    startPointButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Selection is done by tool class, so the menu panel decides which tool instance becomes
        // active.
        MainFrame.getMainFrame().getMenuPanel()
            .setSelectedTool(ManualSearchAreaModificationTool.class);
      }
    });

    jPanel_startPointButton.add(startPointButton, BorderLayout.WEST);

    // "Increment" label
    GUIFactory.PJLabel incrementLabel =
        GUIFactory.createLabel2(Resource.getLabel("increment"),
            Resource.getLabel("increment"));

    // Heading for row 2; the increment X and Y inputs follow in row 3 with the same column spans
    // as the start point row.
    JPanel increment_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    increment_panel.add(incrementLabel);

    // "X m" label
    GUIFactory.PJLabel incrementX =
        GUIFactory.createLabel2(Resource.getLabel("x_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("increment_xm_tip"));

    // X text field
    incrementXField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                // Reads the X increment of the grid of centres from the situation; the Y increment
                // below is checked against its own control.
                return ManualCircularSurfacePropertyPanel.this.situation.getXIncrement();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setXIncrement(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isXIncrementEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setXIncrementEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_increment_x"));
    // Continues the tab chain from start Y to increment X.
    startPointYField.setNextComponent(incrementXField);
    incrementXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    incrementXFieldPanel = new JPanel(new BorderLayout());
    incrementXFieldPanel.add(incrementXField, BorderLayout.CENTER);

    JPanel jPanel_incrementX =
        new JPanel(new BorderLayout(2, 0));
    // Same sizing pattern as the start point inputs, so the four coordinate cells line up in
    // columns 2–4 and 5–7.
    jPanel_incrementX.setPreferredSize(new Dimension(5, this.getHeight()));
    jPanel_incrementX.setBorder(BorderFactory.createMatteBorder(0, 3, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_incrementX.add(incrementXFieldPanel, BorderLayout.CENTER);
    jPanel_incrementX.add(incrementX, BorderLayout.WEST);

    // "Y m" label
    GUIFactory.PJLabel incrementY =
        GUIFactory.createLabel2(Resource.getLabel("y_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("increment_ym_tip"));

    // Y text field
    incrementYField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getYIncrement();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setYIncrement(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isYIncrementEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setYIncrementEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_increment_y"));
    // Continues the chain from increment X to increment Y.
    incrementXField.setNextComponent(incrementYField);
    incrementYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    incrementYFieldPanel = new JPanel(new BorderLayout());
    incrementYFieldPanel.add(incrementYField, BorderLayout.CENTER);

    JPanel jPanel_incrementY =
        new JPanel(new BorderLayout(2, 0));
    jPanel_incrementY.setPreferredSize(new Dimension(5, this.getHeight()));
    jPanel_incrementY.setBorder(BorderFactory.createMatteBorder(0, 3, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_incrementY.add(incrementYFieldPanel, BorderLayout.CENTER);
    jPanel_incrementY.add(incrementY, BorderLayout.WEST);

    // Angle to the vertical / horizontal label
    GUIFactory.PJLabel angleLabel =
        GUIFactory.createLabel2(
            Resource.getLabel("angle_par_verticale_horizontale"),
            Resource.getLabel("angle_par_verticale_horizontale"));

    // Heading for row 4; the H and V angle inputs sit in row 5.
    JPanel angle_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    angle_panel.add(angleLabel);

    // "H" label with angle unit
    GUIFactory.PJLabel angleH =
        GUIFactory.createLabel2(Resource.getLabel("h_unite",
            new String[] { "%d", ProjectUtils.getProject().getUnitSystem()
                .getAngleUnitString() }),
            Resource.getLabel("angle_h_unite_tip"));

    // H angle text field
    angleHField =
        new DoubleField(new DoubleField.DoubleSource() {
          // The source has only getValue and setValue, so this field always writes a number to the
          // situation with no blank state; it is formatted with ANGLE_FORMATTER instead of the
          // meter one.
          @Override
          public double getValue() {
            return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongX();
          }

          @Override
          public void setValue(double value) {
            ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongX(value);
          }
        }, -1e100, 1e100, 1.0, PropertyPanel.ANGLE_FORMATTER,
            Resource.getLabel("modification_angle_h"));
    // Continues the chain from increment Y to angle H.
    incrementYField.setNextComponent(angleHField);
    angleHField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    JPanel jPanel_angleH =
        new JPanel(new BorderLayout(2, 0));
    jPanel_angleH.setPreferredSize(new Dimension(5, this.getHeight()));
    // The angle rows use a 1-pixel top and bottom border and a 5-pixel left one, unlike the 0/3/0
    // of the coordinate rows.
    jPanel_angleH.setBorder(BorderFactory.createMatteBorder(1, 5, 1,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_angleH.add(angleHField, BorderLayout.CENTER);
    jPanel_angleH.add(angleH, BorderLayout.WEST);

    // "V" label with angle unit
    GUIFactory.PJLabel angleV =
        GUIFactory.createLabel2(Resource.getLabel("v_unite",
            new String[] { "%d", ProjectUtils.getProject().getUnitSystem()
                .getAngleUnitString() }),
            Resource.getLabel("angle_v_unite_tip"));

    // V angle text field
    angleVField =
        new DoubleField(new DoubleField.DoubleSource() {
          @Override
          public double getValue() {
            return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongY();
          }

          @Override
          public void setValue(double value) {
            ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongY(value);
          }
        }, -1e100, 1e100, 1.0, PropertyPanel.ANGLE_FORMATTER,
            Resource.getLabel("modification_angle_v"));
    // Continues the chain from angle H to angle V.
    angleHField.setNextComponent(angleVField);
    angleVField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    JPanel jPanel_angleV =
        new JPanel(new BorderLayout(2, 0));
    jPanel_angleV.setPreferredSize(new Dimension(5, this.getHeight()));
    jPanel_angleV.setBorder(BorderFactory.createMatteBorder(1, 5, 1,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_angleV.add(angleVField, BorderLayout.CENTER);
    jPanel_angleV.add(angleV, BorderLayout.WEST);

    // "Number of centers" label
    GUIFactory.PJLabel nombre_centreLabel =
        GUIFactory
            .createLabel2(Resource.getLabel("nombre_centre"), Resource
                .getLabel("nombre_centre"));

    // Heading for row 6; the centre count inputs sit in row 7.
    JPanel nombre_centre_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    nombre_centre_panel.add(nombre_centreLabel);

    // "X" label
    GUIFactory.PJLabel nombre_centreX =
        GUIFactory
            .createLabel2("X", Resource.getLabel("nombre_centre_x_tip"));
    // Right padding is 2 + RIGHT_FIELD_SPACING, that is 8 pixels, between the letter and the
    // field.
    nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 5, 0,
        2 + RIGHT_FIELD_SPACING, this.getBackground()));

    // X center count text field
    nombreCentreXFieldPanel = new JPanel(new BorderLayout());
    // Integer fields use the BlankableIntegerSource variant with the same entered-flag pattern; 0
    // and Integer.MAX_VALUE are passed after the source here.
    nombreCentresXField =
        new BlankableIntegerField(
            new BlankableIntegerField.BlankableIntegerSource() {
              @Override
              public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getXCenterCount();
              }

              @Override
              public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setXCenterCount(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isXCenterCountEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setXCenterCountEntered(entered);
              }
            }, 0, Integer.MAX_VALUE,
            Resource.getLabel("modification_nombre_centre_x"));
    // Continues the chain from angle V to the X centre count.
    angleVField.setNextComponent(nombreCentresXField);
    nombreCentresXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    nombreCentreXFieldPanel.add(nombreCentresXField, BorderLayout.CENTER);

    JPanel jPanel_nombre_centreX =
        new JPanel(new BorderLayout(2, 0));
    jPanel_nombre_centreX.setPreferredSize(new Dimension(5, this.getHeight()));
    // A wider 8-pixel left inset than the coordinate rows pushes the count inputs further right.
    jPanel_nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 8, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_nombre_centreX.add(nombreCentreXFieldPanel, BorderLayout.CENTER);
    jPanel_nombre_centreX.add(nombre_centreX, BorderLayout.WEST);

    // "Y" label
    GUIFactory.PJLabel nombre_centreY =
        GUIFactory
            .createLabel2("Y", Resource.getLabel("nombre_centre_y_tip"));
    nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 5, 0,
        2 + RIGHT_FIELD_SPACING, this.getBackground()));

    // Y center count text field
    nombreCentreYFieldPanel = new JPanel(new BorderLayout());
    nombreCentresYField =
        new BlankableIntegerField(
            new BlankableIntegerField.BlankableIntegerSource() {
              @Override
              public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getYCenterCount();
              }

              @Override
              public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setYCenterCount(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isYCenterCountEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setYCenterCountEntered(entered);
              }
            }, 0, Integer.MAX_VALUE,
            Resource.getLabel("modification_nombre_centre_y"));
    // Continues the chain from the X centre count to the Y centre count.
    nombreCentresXField.setNextComponent(nombreCentresYField);
    nombreCentresYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    nombreCentreYFieldPanel.add(nombreCentresYField, BorderLayout.CENTER);

    JPanel jPanel_nombre_centreY =
        new JPanel(new BorderLayout(2, 0));
    jPanel_nombre_centreY.setPreferredSize(new Dimension(5, this.getHeight()));
    jPanel_nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 8, 0,
        RIGHT_FIELD_SPACING, this.getBackground()));
    jPanel_nombre_centreY.add(nombreCentreYFieldPanel, BorderLayout.CENTER);
    jPanel_nombre_centreY.add(nombre_centreY, BorderLayout.WEST);

    // "Radius increment"
    GUIFactory.PJLabel incrementRayon_label =
        GUIFactory.createLabel2(
            Resource.getLabel("increment_rayon",
                new String[] { "%m", ProjectUtils.getProject()
                    .getUnitSystem().getLengthUnitString() }),
            Resource.getLabel("increment_rayon_tip"));

    // "Radius increment" label
    JPanel incrementRayon_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    incrementRayon_panel.add(incrementRayon_label);

    // "Radius increment" field
    incrementRayonField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getIncrementOnRadius();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadius(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isIncrementOnRadiusEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource
                .getLabel("modification_increment_rayon_circulaire_manuelle"));
    // Continues the chain from the Y centre count to the radius increment.
    nombreCentresYField.setNextComponent(incrementRayonField);
    incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    incrementRayonFieldPanel = new JPanel(new BorderLayout());
    incrementRayonFieldPanel.add(incrementRayonField, BorderLayout.CENTER);
    // The field panel itself carries the preferred size here because it is placed straight into
    // the grid without a label wrapper.
    incrementRayonFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));

    // "Number of radius increment" label
    GUIFactory.PJLabel nombreIncrementRayon_label =
        GUIFactory.createLabel2(Resource.getLabel("nombre_increment_rayon",
            new String[] { "%m", ProjectUtils.getProject()
                .getUnitSystem()
                .getLengthUnitString() }), Resource.getLabel(
            "nombre_increment_rayon_tip",
            new String[] { "%m", ProjectUtils.getProject()
                .getUnitSystem().getLengthUnitString() }));

    JPanel nombreIncrementRayon_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    nombreIncrementRayon_panel.add(nombreIncrementRayon_label);

    // "Number of radius increment" field
    nombreIncrementRayonField =
        new BlankableIntegerField(
            new BlankableIntegerField.BlankableIntegerSource() {
              @Override
              public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getIncrementOnRadiusCount();
              }

              @Override
              public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusCount(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isIncrementOnRadiusCountEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusCountEntered(entered);
              }
            }, Integer.MIN_VALUE, Integer.MAX_VALUE,
            Resource.getLabel("modification_nombre_increment_rayon"));
    // Continues the chain from the radius increment to its count.
    incrementRayonField.setNextComponent(nombreIncrementRayonField);
    nombreIncrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    nombreIncrementRayonFieldPanel = new JPanel(new BorderLayout());
    nombreIncrementRayonFieldPanel.add(nombreIncrementRayonField,
        BorderLayout.CENTER);
    nombreIncrementRayonFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));

    // "Limit abscissa" label
    GUIFactory.PJLabel abscisse_limite_label =
        GUIFactory.createLabel2(Resource.getLabel("abscisse_limite",
            new String[] { "%u", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("abscisse_limite_tip"));

    // "Emergence limit abscissa"
    JPanel abscisse_limite_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    abscisse_limite_panel.add(abscisse_limite_label);

    // "Emergence limit abscissa" field
    abscisseLimiteField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getLimitEmergenceAbscissa();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissa(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isLimitEmergenceAbscissaEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissaEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource.getLabel("modification_abscisse_limite_circulaire_manuelle"));
    // Continues the chain from the radius increment count to the limit abscissa.
    nombreIncrementRayonField.setNextComponent(abscisseLimiteField);
    abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    abscisseEmergenceLimiteFieldPanel = new JPanel(new BorderLayout());
    abscisseEmergenceLimiteFieldPanel.add(abscisseLimiteField,
        BorderLayout.CENTER);
    // Same sizing as the radius rows, so the three single-value inputs line up in grid columns
    // 4–5.
    abscisseEmergenceLimiteFieldPanel.setPreferredSize(new Dimension(5, this.getHeight()));

    // Push button to modify the limit emergence abscissa on draw
    JButton abscisse_limite_button =
        new JButton(Image.getIcon("modify_limit_emergence_abscissa_icon.png"));
    abscisse_limite_button.setToolTipText(Resource
        .getLabel("definir_coordonnees_sur_dessin"));
    abscisse_limite_button.setPreferredSize(new Dimension(30, 14));
    abscisse_limite_button.setMaximumSize(new Dimension(30, 14));
    // Unlike startPointButton, this drawing button also gets the focus listener.
    abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    // Switches the main frame to the tool that edits the limit emergence abscissa on the drawing.
    abscisse_limite_button.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        MainFrame
            .getMainFrame()
            .getMenuPanel()
            .setSelectedTool(
                LimitEmergenceAbscissaModificationTool.class);
      }
    });

    // "Search type" label
    GUIFactory.PJLabel manCircularSearchType_label =
        GUIFactory
            .createLabel2(Resource.getLabel("type_recherche"), Resource
                .getLabel("type_recherche"));

    // Holds the "search type" heading in columns 0–2 of row 14, left of the combo box.
    JPanel autoCircularSearchType_panel =
        new JPanel(new FlowLayout(FlowLayout.LEFT));
    autoCircularSearchType_panel.add(manCircularSearchType_label);

    // Search type combo box
    manCircularSearchTypeComboBox =
        new UndoableEnumComboBox<>(
            new UndoableEnumComponent.EnumSource<CircularSearchType>() {
              // The enum source drives both the stored value and the layout: choosing a type
              // changes which inputs appear in rows 15–17.
              @Override
              public CircularSearchType getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getCircularSearchType();
              }

              @Override
              public void setValue(CircularSearchType value) {
                // The tooltip mirrors the chosen value's text, so a long name cut off by the combo
                // box can still be read.
                if (value != null) {
                  manCircularSearchTypeComboBox.setToolTipText(value.toString());
                }
                // The situation is updated before the layout swap, so displaySearchTypeInput and
                // any later control check see the new type.
                ManualCircularSurfacePropertyPanel.this.situation.setCircularSearchType(value);
                // Sets the visible input component corresponding to the search
                // type
                displaySearchTypeInput(value);
              }
            }, CircularSearchType.class,
            Resource.getLabel("modification_type_recherche_circulaire_manuelle"));
    // Last link of the main tab chain; the passage point and soil layer inputs are not linked from
    // here.
    abscisseLimiteField.setNextComponent(manCircularSearchTypeComboBox);
    manCircularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    // Initial tooltip, since setValue in the source has not run yet for the value loaded from the
    // situation.
    manCircularSearchTypeComboBox.setToolTipText(situation
        .getCircularSearchType().toString());

    // renderer with tooltip
    manCircularSearchTypeComboBox
        .setRenderer(new ComboBoxToolTipRenderer<CircularSearchType>(
            manCircularSearchTypeComboBox.getRenderer()));

    JPanel autoCircularSearchTypeComboBox_panel =
        new JPanel(new BorderLayout());
    // The background-coloured line border gives the combo box a 1-pixel margin that blends into
    // the panel.
    autoCircularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40,
        this.getHeight()));
    autoCircularSearchTypeComboBox_panel
        .setBorder(BorderFactory.createLineBorder(this.getBackground()));
    autoCircularSearchTypeComboBox_panel.add(manCircularSearchTypeComboBox,
        BorderLayout.CENTER);

    // "X m" label for point of passage
    GUIFactory.PJLabel pointPassageX =
        GUIFactory.createLabel2(Resource.getLabel("x_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("point_passage_impose_x_m_tip"));

    // X field of the point of passage
    pointPassageXField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointX();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointX(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointXEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointXEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource
                .getLabel("modification_point_passage_impose_x_circulaire_manuelle"));
    pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    pointPassageXFieldPanel = new JPanel(new BorderLayout());
    pointPassageXFieldPanel.add(pointPassageXField, BorderLayout.CENTER);

    pointPassageXPanel =
        new JPanel(new BorderLayout(2, 0));
    // A preferred width of 40 is used here, against 5 for the other coordinate rows; the grid
    // still places both rows in columns 2–4 and 5–7.
    pointPassageXPanel.setPreferredSize(new Dimension(40, this.getHeight()));
    // The literal 6 on the right equals RIGHT_FIELD_SPACING.
    pointPassageXPanel.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6,
        this.getBackground()));
    pointPassageXPanel.add(pointPassageXFieldPanel, BorderLayout.CENTER);
    pointPassageXPanel.add(pointPassageX, BorderLayout.WEST);

    // "Y m" label for point of passage
    GUIFactory.PJLabel pointPassageY =
        GUIFactory.createLabel2(Resource.getLabel("y_m",
            new String[] { "%m", ProjectUtils.getProject().getUnitSystem()
                .getLengthUnitString() }),
            Resource.getLabel("point_passage_impose_y_m_tip"));

    // Y field of the point of passage
    pointPassageYField =
        new BlankableDoubleField(
            new BlankableDoubleField.BlankableDoubleSource() {
              @Override
              public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointY();
              }

              @Override
              public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointY(value);
              }

              @Override
              public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointYEntered();
              }

              @Override
              public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointYEntered(entered);
              }
            }, -1e100, 1e100, 1.0, PropertyPanel.METER_FORMATTER,
            Resource
                .getLabel("modification_point_passage_impose_y_circulaire_manuelle"));
    // Only tab link for the passage point inputs; Tab from the button after them is taken over by
    // the key dispatcher.
    pointPassageXField.setNextComponent(pointPassageYField);
    pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    pointPassageYFieldPanel = new JPanel(new BorderLayout());
    pointPassageYFieldPanel.add(pointPassageYField, BorderLayout.CENTER);

    pointPassageYPanel =
        new JPanel(new BorderLayout(2, 0));
    pointPassageYPanel.setPreferredSize(new Dimension(40, this.getHeight()));
    pointPassageYPanel.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6,
        this.getBackground()));
    pointPassageYPanel.add(pointPassageYFieldPanel, BorderLayout.CENTER);
    pointPassageYPanel.add(pointPassageY, BorderLayout.WEST);

    // Push button to modify the imposed passage point on draw
    pointPassageButtonPanel = new JPanel(new BorderLayout());
    pointPassageButton =
        GUIFactory.createButton(null,
            Image.getIcon("modify_imposed_passage_point_icon.png"),
            Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(
                30, 14));
    pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    // Switches the main frame to the imposed passage point tool so the point is picked on the
    // drawing.
    pointPassageButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        MainFrame
            .getMainFrame()
            .getMenuPanel()
            .setSelectedTool(
                ImposedPassagePointModificationTool.class);
      }
    });

    pointPassageButtonPanel.add(pointPassageButton, BorderLayout.WEST);

    // "Soil layer assigned" label
    GUIFactory.PJLabel coucheSolAffecte =
        GUIFactory.createLabel2(Resource.getLabel("couche_sol_affecte"),
            Resource.getLabel("couche_sol_affecte_tip"));

    // Heading for the soil layer inputs, shown in columns 0–2 of row 15 in tangent mode.
    coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    coucheSolAffectePanel.add(coucheSolAffecte);

    // Substratum / soil layer list radio buttons
    substratumPanel = new JPanel(new BorderLayout());
    soilListPanel = new JPanel(new BorderLayout());

    // One radio button is made per SubstratumAssigned constant, sharing one undoable source so
    // choosing either one is a single undoable change.
    UndoableRadioButton<SubstratumAssigned>[] radioButtons =
        UndoableRadioButton.createRadioButtons(
            new UndoableEnumComponent.EnumSource<SubstratumAssigned>() {
              @Override
              public SubstratumAssigned getValue() {
                // Maps the situation's boolean onto the two-value enum: true gives YES, false
                // gives NO.
                return getSituation().isSubstratumAssigned() ? SubstratumAssigned.YES
                    : SubstratumAssigned.NO;
              }

              @Override
              public void setValue(SubstratumAssigned value) {
                // Only YES sets the flag; any other value clears it. The combo box's enabled state
                // is not touched here but in update().
                getSituation().setSubstratumAssigned(
                    value == SubstratumAssigned.YES);
              }
            }, SubstratumAssigned.class,
            Resource.getLabel("modification_type_couche_affecte"));
    substratumButton = radioButtons[0];
    substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    soilListButton = radioButtons[1];
    soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    substratumPanel.add(substratumButton, BorderLayout.WEST);
    soilListPanel.add(soilListButton, BorderLayout.WEST);

    // Assigned soil layer combo box
    coucheSolAffecteComboBox =
        new UndoableComboBox<>(
            new UndoableComboBox.ObjectSource<SoilLayer>() {
              @Override
              public SoilLayer getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getAssignedSoilLayer();
              }

              @Override
              public void setValue(SoilLayer value) {
                // A null selection leaves the previous tooltip in place and still writes null to
                // the situation.
                if (value != null) {
                  coucheSolAffecteComboBox.setToolTipText(value.getName());
                }
                ManualCircularSurfacePropertyPanel.this.situation.setAssignedSoilLayer(value);
              }
            }, ProjectUtils.getProject().getSoilLayers(), SoilLayer.class,
            Resource.getLabel("modification_couche_sol_affecte_circulaire_manuelle"));
    // Unlike the other combo box and fields, this one is not in any setNextComponent chain; the
    // key dispatcher handles Tab leaving it.
    coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);

    // Renderer with tooltip for formatting
    coucheSolAffecteComboBox
        .setRenderer(new SoilLayerListRenderer(
            coucheSolAffecteComboBox.getRenderer()));

    coucheSolAffecteComboBoxPanel = new JPanel(new BorderLayout());
    coucheSolAffecteComboBoxPanel.setPreferredSize(new Dimension(40,
        this.getHeight()));

    // Initial tooltip, set only when a layer is already assigned; otherwise the combo box starts
    // with none.
    if (situation.getAssignedSoilLayer() != null) {
      coucheSolAffecteComboBox
          .setToolTipText(situation.getAssignedSoilLayer().getName());
    }

    // A substratum assignment replaces the per-layer choice, so the list is disabled while it is
    // set.
    coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());

    coucheSolAffecteComboBoxPanel
        .add(coucheSolAffecteComboBox, BorderLayout.CENTER);

    // Zone 1 : Search area
    meshLayoutMainPanel.add(startPoint_panel, new MeshLayout.MeshZone(0, 0, 9,
        1));
    meshLayoutMainPanel.add(jPanel_startPointX, new MeshLayout.MeshZone(2, 1,
        3, 1));
    meshLayoutMainPanel.add(jPanel_startPointY, new MeshLayout.MeshZone(5, 1,
        3, 1));
    meshLayoutMainPanel.add(jPanel_startPointButton, new MeshLayout.MeshZone(8,
        1, 1, 1));
    meshLayoutMainPanel.add(increment_panel,
        new MeshLayout.MeshZone(0, 2, 9, 1));
    meshLayoutMainPanel.add(jPanel_incrementX, new MeshLayout.MeshZone(2, 3,
        3, 1));
    meshLayoutMainPanel.add(jPanel_incrementY, new MeshLayout.MeshZone(5, 3,
        3, 1));
    meshLayoutMainPanel.add(angle_panel, new MeshLayout.MeshZone(0, 4, 9, 1));
    meshLayoutMainPanel.add(jPanel_angleH, new MeshLayout.MeshZone(2, 5, 3, 1));
    meshLayoutMainPanel.add(jPanel_angleV, new MeshLayout.MeshZone(5, 5, 3, 1));
    meshLayoutMainPanel.add(nombre_centre_panel, new MeshLayout.MeshZone(0, 6,
        9, 1));
    meshLayoutMainPanel.add(jPanel_nombre_centreX, new MeshLayout.MeshZone(2,
        7, 3, 1));
    meshLayoutMainPanel.add(jPanel_nombre_centreY, new MeshLayout.MeshZone(5,
        7, 3, 1));

    // -- Separator line --
    meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
        new MeshLayout.MeshZone(0, 8, 9, 1));

    // Zone 2 : Radius increment
    meshLayoutMainPanel.add(incrementRayon_panel, new MeshLayout.MeshZone(0, 9,
        4, 1));
    meshLayoutMainPanel.add(incrementRayonFieldPanel, new MeshLayout.MeshZone(4,
        9, 2, 1));

    meshLayoutMainPanel.add(nombreIncrementRayon_panel, new MeshLayout.MeshZone(
        0, 10, 4, 1));
    meshLayoutMainPanel.add(nombreIncrementRayonFieldPanel, new MeshLayout.MeshZone(
        4, 10, 2, 1));

    // -- Separator line --
    meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
        new MeshLayout.MeshZone(0, 11, 9, 1));

    // Zone 3 : Limit abscissa
    meshLayoutMainPanel.add(abscisse_limite_panel, new MeshLayout.MeshZone(0,
        12, 4, 1));
    meshLayoutMainPanel.add(abscisseEmergenceLimiteFieldPanel,
        new MeshLayout.MeshZone(4, 12, 2, 1));
    meshLayoutMainPanel.add(abscisse_limite_button,
        new MeshLayout.MeshZone(6, 12, 1, 1));

    // Zone 4 : Manual search type
    meshLayoutMainPanel.add(autoCircularSearchType_panel,
        new MeshLayout.MeshZone(0, 14, 3, 1));
    meshLayoutMainPanel.add(autoCircularSearchTypeComboBox_panel,
        new MeshLayout.MeshZone(3, 14, 6, 1));

    // -- Separator line --
    meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
        new MeshLayout.MeshZone(0, 13, 9, 1));

    // -- Separator line --
    meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
        new MeshLayout.MeshZone(0, 18, 9, 1));

    // Zone 5 : Search type input : Potential failure surface coordinates or
    // Soil
    // layer

    // Fill up the fifth zone according to the search type value
    displaySearchTypeInput(manCircularSearchTypeComboBox
        .getSelectedItem2());

    // The scroll pane wraps mainPanel, so the grid, skin panel and count label scroll together.
    JScrollPane jScrollPane =
        GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);

    jScrollPane.getHorizontalScrollBar()
        .setPreferredSize(new Dimension(15, 15));
    jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

    // Removing the scroll pane's border avoids a second frame inside the titled border set on this
    // panel.
    jScrollPane.setBorder(null);

    // Placed in the centre of the panel that holds the back button and title.
    manCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);

    this.add(manCircularSurfacePropPanel);

    this.setBorder(BorderFactory
        .createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
            Resource.getLabel("propriete_situation")));

    // Runs after every field and wrapper exists, because it sets borders and tooltips on all of
    // them.
    updateBordersAndTooltips();

    // Creates the skin panel
    skinSurfacePanel =
        new SkinSurfacePanel(situation, (() -> null), (() -> startPointXField),
            (() -> {
              mainPanel.revalidate();
              mainPanel.repaint();
            }));
    northPanel.add(skinSurfacePanel, BorderLayout.SOUTH);

    // Fills the skin panel once now; later refreshes come from update().
    skinSurfacePanel.update();

    // === Shows the number of potential failure surfaces ===//
    final GUIFactory.PJLabel countLabel =
        new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
          public String getText() {
            return Resource.getLabel("nombre_surfaces_susceptibles")
               + " : "
               + ManualCircularSurfacePropertyPanel.this.situation.getStabilityResultManager()
                          .getPotentialFailureSurfaceCount();
          }
        });
    // Fixed preferred and minimum size of 320×20 keep the label's width steady as the count grows
    // or shrinks.
    countLabel.setVerticalAlignment(SwingConstants.TOP);
    countLabel.setPreferredSize(new Dimension(320, 20));
    countLabel.setMinimumSize(new Dimension(320, 20));
    JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The 25-pixel top gap separates the count from the content above it.
    jPanel.setBorder(BorderFactory.createEmptyBorder(25, 0, 0, 0));
    jPanel.add(countLabel);
    countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont()
        .getSize()));
    countLabel.setForeground(Color.GRAY);

    mainPanel.add(jPanel, BorderLayout.SOUTH);

    // The dispatcher is registered on the application-wide focus manager, so it sees every key
    // event, not only those aimed at this panel.
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
        .addKeyEventDispatcher(new KeyEventDispatcher() {
          @Override
          public boolean dispatchKeyEvent(KeyEvent e) {
            // If another project has been loaded, removes this key event
            // dispatcher
            if (project != ProjectUtils.getProject()) {
              KeyboardFocusManager.getCurrentKeyboardFocusManager()
                  .removeKeyEventDispatcher(this);
              return false;
            }

            // Shift+Tab and other shifted keys are left to normal traversal, so only forward Tab
            // is redirected.
            if (e.isShiftDown()) {
              return false;
            }

            // Only the press of Tab is handled; key releases and typed events pass through.
            if (e.getID() == KeyEvent.KEY_PRESSED
                && e.getKeyCode() == KeyEvent.VK_TAB) {
              // case of imposed passage point button
              if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                  .getFocusOwner() == pointPassageButton) {
                startPointXField.requestFocusInWindow();

                // Returning true consumes the event, so normal traversal does not move focus a
                // second time.
                return true;
              } else if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                  .getFocusOwner() == soilListButton) {
                // A disabled combo box cannot take focus, so the soil list radio button is then
                // the last input and Tab wraps; when the combo box is enabled the event falls
                // through to normal traversal.
                if (!coucheSolAffecteComboBox.isEnabled()) {
                  startPointXField.requestFocusInWindow();

                  return true;
                }
              } else if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                  .getFocusOwner() == coucheSolAffecteComboBox) {
                // The soil layer combo box is the last input in tangent mode, so Tab from it
                // always wraps.
                startPointXField.requestFocusInWindow();

                return true;
              } else if (ManualCircularSurfacePropertyPanel.this.situation.getCircularSearchType() == CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE
                  && KeyboardFocusManager.getCurrentKeyboardFocusManager()
                      .getFocusOwner() == manCircularSearchTypeComboBox) {
                // In FIRST_CIRCLE_INTERCEPTING_THE_SLOPE mode displaySearchTypeInput takes its
                // default branch and leaves rows 15–17 empty, so the search type combo box is the
                // last input and Tab wraps from it.
                startPointXField.requestFocusInWindow();

                return true;
              }
            }

            // Any other key, or Tab from any other component, is passed on unchanged.
            return false;
          }
        });
  }

  /**
   * Updates the borders and tooltips of the panel according to the current
   * control errors detected in the situation.
   */
  private void updateBordersAndTooltips() {
    // The controls are computed once and reused for every field below, so one call reflects a
    // single consistent state of the situation.
    ControlSet controlSet = getSituation().getControls(new DefaultControlSet());

    // "Search area" fields panel border
    PropertyPanelUtils.updateBorder(startPointXFieldPanel, this.getBackground(),
        controlSet, SituationManualCircularStartPointNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(startPointXField, controlSet,
        SituationManualCircularStartPointNotDefinedError.class);

    PropertyPanelUtils.updateBorder(startPointYFieldPanel, this.getBackground(),
        controlSet, SituationManualCircularStartPointNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(startPointYField, controlSet,
        SituationManualCircularStartPointNotDefinedError.class);

    // "Increment" fields panel border
    PropertyPanelUtils.updateBorder(incrementXFieldPanel, this.getBackground(),
        controlSet, SituationManualCircularXIncrementNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(incrementXField, controlSet,
        SituationManualCircularXIncrementNotDefinedError.class);

    PropertyPanelUtils.updateBorder(incrementYFieldPanel, this.getBackground(),
        controlSet, SituationManualCircularYIncrementNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(incrementYField, controlSet,
        SituationManualCircularYIncrementNotDefinedError.class);

    // "Number of centres X" fields panel border
    PropertyPanelUtils.updateBorder(nombreCentreXFieldPanel,
        this.getBackground(), controlSet,
        SituationManualCircularXCenterCountNotDefinedError.class,
        SituationManualCircularNullXCenterCountError.class);
    PropertyPanelUtils.updateTooltip(nombreCentresXField, controlSet,
        SituationManualCircularXCenterCountNotDefinedError.class,
        SituationManualCircularNullXCenterCountError.class);

    // "Number of centres Y" fields panel border
    PropertyPanelUtils.updateBorder(nombreCentreYFieldPanel,
        this.getBackground(), controlSet,
        SituationManualCircularYCenterCountNotDefinedError.class,
        SituationManualCircularNullYCenterCountError.class);
    PropertyPanelUtils.updateTooltip(nombreCentresYField, controlSet,
        SituationManualCircularYCenterCountNotDefinedError.class,
        SituationManualCircularNullYCenterCountError.class);

    // "Number of radius increments" fields panel border
    PropertyPanelUtils.updateBorder(nombreIncrementRayonFieldPanel,
        this.getBackground(), controlSet,
        SituationManualCircularIncrementOnRadiusCountNotDefinedError.class,
        SituationManualCircularNullIncrementOnRadiusCountError.class);
    PropertyPanelUtils.updateTooltip(nombreIncrementRayonField, controlSet,
        SituationManualCircularIncrementOnRadiusCountNotDefinedError.class,
        SituationManualCircularNullIncrementOnRadiusCountError.class);

    // "Radius increment" fields panel border
    PropertyPanelUtils.updateBorder(incrementRayonFieldPanel,
        this.getBackground(), controlSet,
        SituationCircularIncrementOnRadiusNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(incrementRayonField, controlSet,
        SituationCircularIncrementOnRadiusNotDefinedError.class);

    // "Emergence limit abscissa" fields panel border
    PropertyPanelUtils.updateBorder(abscisseEmergenceLimiteFieldPanel,
        this.getBackground(), controlSet,
        SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
        SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);
    PropertyPanelUtils
        .updateTooltip(
            abscisseLimiteField,
            controlSet,
            SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
            SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);

    // "Potential failure surface coordinates" fields panel border
    PropertyPanelUtils.updateBorder(pointPassageXFieldPanel,
        this.getBackground(), controlSet, SituationCircularImposedPassagePointNotDefinedError.class,
        SituationCircularImposedPassagePointXOutsideXMinError.class,
        SituationCircularImposedPassagePointXOutsideXMaxError.class,
        SituationCircularImposedPassagePointXOnXMinWarning.class);
    PropertyPanelUtils.updateTooltip(pointPassageXField, controlSet,
        SituationCircularImposedPassagePointNotDefinedError.class,
        SituationCircularImposedPassagePointXOutsideXMinError.class,
        SituationCircularImposedPassagePointXOutsideXMaxError.class,
        SituationCircularImposedPassagePointXOnXMinWarning.class);

    PropertyPanelUtils.updateBorder(pointPassageYFieldPanel,
        this.getBackground(), controlSet, SituationCircularImposedPassagePointNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(pointPassageYField, controlSet,
        SituationCircularImposedPassagePointNotDefinedError.class);

    // "Soil layer assigned" combo box panel border
    PropertyPanelUtils.updateBorder(coucheSolAffecteComboBoxPanel,
        this.getBackground(), controlSet, SituationCircularTangentModeSoilLayerNotDefinedError.class);
    PropertyPanelUtils.updateTooltip(coucheSolAffecteComboBox, controlSet,
        SituationCircularTangentModeSoilLayerNotDefinedError.class);
  }

  /**
   * Fills up the fifth zone with the appropriate search type fields according
   * to the parameters of searchType. It can be imposedPassagePoint,
   * tangentSoilLayer, or freeMode(no additionnal information)
   * 
   * @param searchType
   *          : parameter telling which panel to display.
   */
  private void displaySearchTypeInput(CircularSearchType searchType) {
    // Each branch calls clearLayout first, so switching modes never leaves inputs from the
    // previous type in rows 15–17.
    switch (searchType) {
      case IMPOSED_PASSAGE_POINT:
        // Passage point mode: X in columns 2–4, Y in columns 5–7 and the drawing button in column
        // 8, all in row 16.
        clearLayout();

        // Zone 5 : Search type input : impose passage point coordinates
        meshLayoutMainPanel.add(pointPassageXPanel, new MeshLayout.MeshZone(2,
            16, 3, 1));
        meshLayoutMainPanel.add(pointPassageYPanel, new MeshLayout.MeshZone(5,
            16, 3, 1));
        meshLayoutMainPanel.add(pointPassageButtonPanel, new MeshLayout.MeshZone(8,
            16, 1, 1));
        break;
      case CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER:
        // Tangent mode uses three rows: heading and substratum button in row 15, soil list button
        // in row 16, and the combo box across columns 3–8 in row 17.
        clearLayout();

        // Zone 5 : Search type input : Soil layer
        meshLayoutMainPanel.add(coucheSolAffectePanel, new MeshLayout.MeshZone(
            0, 15, 3, 1));
        meshLayoutMainPanel.add(substratumPanel, new MeshLayout.MeshZone(
            3, 15, 3, 1));
        meshLayoutMainPanel.add(soilListPanel, new MeshLayout.MeshZone(
            3, 16, 3, 1));
        meshLayoutMainPanel.add(coucheSolAffecteComboBoxPanel,
            new MeshLayout.MeshZone(3, 17, 6, 1));
        break;
      default:
        // Any other type, including FIRST_CIRCLE_INTERCEPTING_THE_SLOPE, needs no extra input and
        // leaves rows 15–17 empty.
        clearLayout();
    }

    // Revalidating after the adds makes MeshLayout lay out the new components; clearLayout's own
    // revalidate only covers the removals.
    meshLayoutMainPanel.revalidate();
  }

  /**
   * Clears the fifth zone.
   */
  private void clearLayout() {
    
    // Every mode-specific component is removed whatever the current mode; Container.remove does
    // nothing for a component that is not a child.
    meshLayoutMainPanel.remove(pointPassageXPanel);
    meshLayoutMainPanel.remove(pointPassageYPanel);
    meshLayoutMainPanel.remove(pointPassageButtonPanel);
    
    meshLayoutMainPanel.remove(coucheSolAffectePanel);
    meshLayoutMainPanel.remove(substratumPanel);
    meshLayoutMainPanel.remove(soilListPanel);
    
    meshLayoutMainPanel.remove(coucheSolAffecteComboBoxPanel);
    // Revalidates so the emptied rows are laid out again even when no new inputs are added, as in
    // the default branch.
    meshLayoutMainPanel.revalidate();
  }

  /**
   * Override to add the call to skinSurfacePanel.update();
   */
  @Override
  public void update() {
    // Refreshes the grid layout before the field values are reloaded from the situation.
    meshLayoutMainPanel.revalidate();
    incrementRayonField.updateValueFromSource();
    abscisseLimiteField.updateValueFromSource();
    // Reloads the search type from the situation; rows 15–17 are rebuilt through the combo box's
    // source setValue, not directly here.
    manCircularSearchTypeComboBox.updateValueFromSource();
    
    pointPassageXField.updateValueFromSource();
    pointPassageYField.updateValueFromSource();
    
    coucheSolAffecteComboBox.updateValueFromSource();
    // Only the first radio button is refreshed; both buttons share one source, so this call reads
    // the shared substratum flag.
    substratumButton.updateValueFromSource();
    // The enabled state is derived after the radio refresh so it follows the flag just read from
    // the situation.
    coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
    // When the list is usable and shows a layer, that layer is written back to the situation; for
    // example, switching from substratum to the list makes the layer already shown become the
    // assigned one.
    if (coucheSolAffecteComboBox.isEnabled()
        && coucheSolAffecteComboBox.getSelectedItem2() != null) {
      situation
          .setAssignedSoilLayer(coucheSolAffecteComboBox
              .getSelectedItem2());
    }
    
    // The search area, angle and count fields are reloaded after the soil layer logic; none of
    // them depend on it.
    startPointXField.updateValueFromSource();
    startPointYField.updateValueFromSource();
    incrementXField.updateValueFromSource();
    incrementYField.updateValueFromSource();
    angleHField.updateValueFromSource();
    angleVField.updateValueFromSource();
    nombreCentresXField.updateValueFromSource();
    nombreCentresYField.updateValueFromSource();
    nombreIncrementRayonField.updateValueFromSource();
    // The skin panel is refreshed before mainPanel is revalidated, so its new contents are
    // included in the layout pass.
    skinSurfacePanel.update();
    mainPanel.revalidate();
    mainPanel.repaint();
    // Borders and tooltips come last so the controls see every value written above, including the
    // soil layer just assigned.
    updateBordersAndTooltips();
    repaint();
  }
}
