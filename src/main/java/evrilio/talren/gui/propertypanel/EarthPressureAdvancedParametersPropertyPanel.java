/*
 * Builds a scrollable Swing panel that edits the advanced earth pressure settings of one Situation
 * and writes edits back through setter callbacks. Most editors are backed by an anonymous source
 * whose getter and setter test the situation's earth pressure type on each call, so one widget
 * serves both the active and the passive value. The constructor places rows on a mesh grid and
 * adds the optional rows (scan step or angle increment, center or maximal center angle,
 * trapezoidal initial step) only when the current scan mode, scan type or diagram shape calls for
 * them. update() later reloads all editors from the situation, re-picks the labels that depend on
 * the earth pressure type, and swaps those optional rows in or out, using meshPanelContains so a
 * row is never added twice.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.DiagramShape;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ScanMode;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

public class EarthPressureAdvancedParametersPropertyPanel extends AbstractPropertyPanel {
  /**
   * Shared model that every source below reads and writes; the earth pressure type it holds
   * decides, at each call, whether the active or the passive value is used.
   */
  private final Situation situation;

  /**
   * Container for all rows; optional rows are added to and removed from it directly, so its child
   * list is what meshPanelContains inspects.
   */
  private final JPanel meshPanel;

  /**
   * Kept as a field because update() resets its text when the earth pressure type changes.
   */
  private final JLabel ratioLabel;
  private final DoubleField ratioField;

  private final JLabel scanModeLabel;
  private final UndoableEnumComboBox<ScanMode> scanModeComboBox;

  private final JLabel stepLabel;
  /**
   * The step and angle label and field panels are fields so update() can swap them in and out of
   * the same grid row; both pairs are built up front even when not shown.
   */
  private final JPanel stepLabelPanel;
  private final DoubleField stepField;
  private final JPanel stepFieldPanel;

  private final JLabel angleLabel;
  private final JPanel angleLabelPanel;
  private final DoubleField angleField;
  private final JPanel angleFieldPanel;

  private final UndoableEnumComboBox<ScanType> scanTypeComboBox;

  /**
   * The center angle and maximal center angle pairs share one grid row in the same way, chosen by
   * the scan type.
   */
  private final JLabel centerAngleLabel;
  private final JPanel centerAngleLabelPanel;
  private final DoubleField centerAngleField;
  private final JPanel centerAngleFieldPanel;

  private final JLabel maximalCenterAngleLabel;
  private final JPanel maximalCenterAngleLabelPanel;
  private final DoubleField maximalCenterAngleField;
  private final JPanel maximalCenterAngleFieldPanel;

  private final UndoableEnumComboBox<DiagramShape> diagramShapeComboBox;

  private final JLabel trapezoidalInitialStepLabel;
  private final JPanel trapezoidalInitialStepLabelPanel;
  private final DoubleField trapezoidalInitialStepField;
  private final JPanel trapezoidalInitialStepFieldPanel;

  private final UndoableCheckBox diagramSmoothedCheckBox;
  private final JPanel diagramSmoothedCheckBoxPanel;

  /**
   * All widgets are created here regardless of the current settings, so update() only has to
   * attach or detach panels, never rebuild them.
   */
  public EarthPressureAdvancedParametersPropertyPanel(final Situation situation) {
    this.situation = situation;
    // The back button's action is built around a fresh EarthPressurePropertyPanel for the same
    // situation, so going back shows the parent panel for this situation.
    final var earthPressurePropertyPanel = new BackButtonAndTitlePanel(
        GUIFactory.createLabel("assistant_poussee_butee_titre", "assistant_poussee_butee"),
        new UnconditionalPropertyPanelChangeAction(new EarthPressurePropertyPanel(situation)));

    final var meshLayout = new MeshLayout(8, 17);
    this.meshPanel = new JPanel(meshLayout);

    // title line
    final var wizardTypeLabel = GUIFactory.createLabel2(Resource.getLabel("parametres_avances"),
                                                        Resource.getLabel("parametres_avances_tip"));
    // Bold font and a 5-pixel left inset set the section title apart from the parameter rows
    // beneath it.
    wizardTypeLabel.setFont(wizardTypeLabel.getFont().deriveFont(Font.BOLD));
    wizardTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
    // The second MeshZone argument follows the row numbering of the line comments; the title spans
    // the full width of 8 at row 0.
    this.meshPanel.add(wizardTypeLabel, new MeshLayout.MeshZone(0, 0, 8, 1));

    // 1st line - ratio label
    final var ratioLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The label key is chosen once here from the earth pressure type; update() repeats the choice
    // so the text follows later type changes.
    this.ratioLabel = GUIFactory.createLabel2(
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
                          "ratio_xmax_zbase_pa" :
                          "ratio_xmax_zbase_pb"),
        Resource.getLabel("ratio_xmax_zbase_tip"));
    ratioLabelPanel.add(this.ratioLabel);

    // 1st line - ratio field
    this.ratioField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        // The type is read at call time rather than captured, so after the situation switches from
        // active to passive the same field reads the passive ratio without being rebuilt.
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureGeometricalRatio();
        else return situation.getPassiveEarthPressureGeometricalRatio();
      }

      @Override
      public void setValue(final double value) {
        // Writes go to whichever ratio matches the type at the moment of the edit, mirroring
        // getValue.
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureGeometricalRatio(value);
        else situation.setPassiveEarthPressureGeometricalRatio(value);
      }
    }, 0.0, 1e10, 0.1, GUIFactory.DECIMAL_FORMATTER_0,
                                      Resource.getLabel("modification_ratio_xmax_zbase"));
    // The same shared focus listener is attached to every editor on this panel.
    this.ratioField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    final var ratioFieldPanel = new JPanel(new BorderLayout());
    ratioFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    // The outer empty border adds 5 pixels above and below; the inner line border is drawn in the
    // panel's own background colour, so it adds a one-pixel margin that does not show as a visible
    // frame.
    ratioFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    ratioFieldPanel.add(this.ratioField, BorderLayout.CENTER);

    // Label takes columns 0 to 3 and the field two columns from column 4; combo boxes later take
    // four columns instead, matching their wider preferred width of 40 against 5 here.
    this.meshPanel.add(ratioLabelPanel, new MeshLayout.MeshZone(0, 1, 4, 1));
    this.meshPanel.add(ratioFieldPanel, new MeshLayout.MeshZone(4, 1, 2, 1));

    // 2nd line - scan mode label
    final var scanModeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.scanModeLabel = GUIFactory.createLabel2(
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                          ? "mode_balayage_pa"
                          : "mode_balayage_pb"),
        Resource.getLabel("mode_balayage_tip"));
    scanModeLabelPanel.add(this.scanModeLabel);

    // 2nd line - scan mode combo box
    this.scanModeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<ScanMode>() {
      @Override
      public ScanMode getValue() {
        // Returns the scan mode stored for the current type; the row-3 choice in the constructor
        // and in update() depends on this same value.
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureScanMode();
        else return situation.getPassiveEarthPressureScanMode();
      }

      @Override
      public void setValue(final ScanMode value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureScanMode(value);
        else situation.setPassiveEarthPressureScanMode(value);
        // Keeps the combo box tooltip equal to the new selection's text; a null value leaves the
        // previous tooltip in place.
        if (value != null) scanModeComboBox.setToolTipText(value.toString());
      }
    }, ScanMode.class, Resource.getLabel("modification_mode_balayage"));
    this.scanModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    // The combo box's existing renderer is wrapped rather than replaced, so the wrapper receives
    // the renderer the combo box already had.
    this.scanModeComboBox.setRenderer(
        new ComboBoxToolTipRenderer<>(this.scanModeComboBox.getRenderer()));
    // Sets the starting tooltip from the current scan mode; toString is called on it directly, so
    // a non-null scan mode is required when the panel is built.
    this.scanModeComboBox.setToolTipText((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                          ? situation.getActiveEarthPressureScanMode()
                                          : situation.getPassiveEarthPressureScanMode()).toString());
    final var scanModeComboBoxPanel = new JPanel(new BorderLayout());
    scanModeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
    scanModeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    scanModeComboBoxPanel.add(this.scanModeComboBox, BorderLayout.CENTER);

    this.meshPanel.add(scanModeLabelPanel, new MeshLayout.MeshZone(0, 2, 4, 1));
    this.meshPanel.add(scanModeComboBoxPanel, new MeshLayout.MeshZone(4, 2, 4, 1));

    // 3rd line - scan step label and field
    this.stepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Both the label text and its tooltip depend on the type here, unlike the ratio label whose
    // tooltip key is fixed.
    this.stepLabel = GUIFactory.createLabel2(
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                          ? "pas_calcul_poussee"
                          : "pas_calcul_butee"),
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                          ? "pas_calcul_poussee_tip"
                          : "pas_calcul_butee_tip"));
    this.stepLabelPanel.add(this.stepLabel);
    // Same branching pattern as the ratio field, applied to the output interval calculation step.
    this.stepField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureOutputIntervalCalculationStep();
        else return situation.getPassiveEarthPressureOutputIntervalCalculationStep();
      }

      @Override
      public void setValue(final double value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureOutputIntervalCalculationStep(value);
        else situation.setPassiveEarthPressureOutputIntervalCalculationStep(value);
      }
    }, 0.0, 1e10, 0.1, GUIFactory.DECIMAL_FORMATTER_000,
                                     Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                                       ? "modification_pas_calcul_poussee"
                                                       : "modification_pas_calcul_butee"));
    this.stepField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.stepFieldPanel = new JPanel(new BorderLayout());
    this.stepFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    this.stepFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    this.stepFieldPanel.add(this.stepField, BorderLayout.CENTER);

    // The step row is added only in STEP_SCAN for the current type. Since a type and scan mode
    // each hold one value, at most one of the step or angle conditions can hold, so row 3 never
    // receives both pairs; with any other scan mode row 3 stays empty.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         && situation.getActiveEarthPressureScanMode() == ScanMode.STEP_SCAN)
        ||
        (situation.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE
         && situation.getPassiveEarthPressureScanMode() == ScanMode.STEP_SCAN)) {
      this.meshPanel.add(this.stepLabelPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
      this.meshPanel.add(this.stepFieldPanel, new MeshLayout.MeshZone(4, 3, 2, 1));
    }

    // 3rd line - scan angle increment label and field
    this.angleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.angleLabel = GUIFactory.createLabel2(
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                          ? "increment_angle_pa"
                          : "increment_angle_pb"),
        Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                          ? "increment_angle_pa_tip"
                          : "increment_angle_pb_tip"));
    this.angleLabelPanel.add(this.angleLabel);
    // Angle increment field, sharing row 3 with the step field; it is built even when hidden so
    // update() can insert it later.
    this.angleField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureOutputIntervalAngleStep();
        else return situation.getPassiveEarthPressureOutputIntervalAngleStep();
      }

      @Override
      public void setValue(final double value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureOutputIntervalAngleStep(value);
        else situation.setPassiveEarthPressureOutputIntervalAngleStep(value);
      }
    }, 0.0, 1e10, 0.5, GUIFactory.DECIMAL_FORMATTER_0,
                                      Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                                        ? "modification_increment_angle_pa"
                                                        : "modification_increment_angle_pb"));
    this.angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.angleFieldPanel = new JPanel(new BorderLayout());
    this.angleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    this.angleFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    this.angleFieldPanel.add(this.angleField, BorderLayout.CENTER);

    // Mirrors the step condition for ANGLE_SCAN and uses the identical zones, so whichever pair is
    // added fills the same place.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         && situation.getActiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN) ||
        (situation.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE
         && situation.getPassiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN)) {
      this.meshPanel.add(this.angleLabelPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
      this.meshPanel.add(this.angleFieldPanel, new MeshLayout.MeshZone(4, 3, 2, 1));
    }

    // 4th line - exploration type label
    final var scanTypeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // This label has a fixed text because the scan type row reads the same regardless of the earth
    // pressure type.
    scanTypeLabelPanel.add(GUIFactory.createLabel2(
        Resource.getLabel("type_exploration"),
        Resource.getLabel("type_exploration_tip")));

    // 4th line - scan type combo box
    this.scanTypeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<ScanType>() {
      @Override
      public ScanType getValue() {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureScanType();
        else return situation.getPassiveEarthPressureScanType();
      }

      @Override
      public void setValue(final ScanType value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureScanType(value);
        else situation.setPassiveEarthPressureScanType(value);
        // As with the scan mode combo box, the tooltip follows each non-null selection.
        if (value != null) scanTypeComboBox.setToolTipText(value.toString());
      }
    }, ScanType.class, Resource.getLabel("modification_type_exploration"));
    this.scanTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.scanTypeComboBox.setRenderer(
        new ComboBoxToolTipRenderer<>(this.scanTypeComboBox.getRenderer()));
    // Requires the current scan type to be non-null, since toString is called on it without a
    // check.
    this.scanTypeComboBox.setToolTipText((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                          ? situation.getActiveEarthPressureScanType()
                                          : situation.getPassiveEarthPressureScanType()).toString());
    final var scanTypeComboBoxPanel = new JPanel(new BorderLayout());
    scanTypeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
    scanTypeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    scanTypeComboBoxPanel.add(this.scanTypeComboBox, BorderLayout.CENTER);

    this.meshPanel.add(scanTypeLabelPanel, new MeshLayout.MeshZone(0, 4, 4, 1));
    this.meshPanel.add(scanTypeComboBoxPanel, new MeshLayout.MeshZone(4, 4, 4, 1));

    // 5th line - center angle label and field
    this.centerAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The label and tooltip pass two arguments to Resource.getLabel, the second being the angle
    // unit string from the project's unit system, so the text reflects the current unit; update()
    // rebuilds them to follow unit changes.
    this.centerAngleLabel = GUIFactory.createLabel2(
        Resource.getLabel("angle_centre",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
        Resource.getLabel("angle_centre_tip",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.centerAngleLabelPanel.add(this.centerAngleLabel);
    // Center angle editor; its numeric arguments differ from the other fields, with 180.0 in place
    // of 1e10 and 1.0 as the third value.
    this.centerAngleField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureCenterAngle();
        else return situation.getPassiveEarthPressureCenterAngle();
      }

      @Override
      public void setValue(final double value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureCenterAngle(value);
        else situation.setPassiveEarthPressureCenterAngle(value);
      }
    }, 0.0, 180.0, 1.0, GUIFactory.DECIMAL_FORMATTER_00,
                                            Resource.getLabel("modification_angle_centre"));
    this.centerAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.centerAngleFieldPanel = new JPanel(new BorderLayout());
    this.centerAngleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    this.centerAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    this.centerAngleFieldPanel.add(this.centerAngleField, BorderLayout.CENTER);

    // Center angle row is shown only for SINGLE_SPIRAL.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         ? situation.getActiveEarthPressureScanType()
         : situation.getPassiveEarthPressureScanType()) == ScanType.SINGLE_SPIRAL) {
      this.meshPanel.add(this.centerAngleLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
      this.meshPanel.add(this.centerAngleFieldPanel, new MeshLayout.MeshZone(4, 5, 2, 1));
    }

    // 5th line - maximal center angle label and field
    this.maximalCenterAngleLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    this.maximalCenterAngleLabel = GUIFactory.createLabel2(
        Resource.getLabel("angle_centre_maximal",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}),
        Resource.getLabel("angle_centre_maximal_tip",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.maximalCenterAngleLabelPanel.add(this.maximalCenterAngleLabel);
    this.maximalCenterAngleField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          return situation.getActiveEarthPressureMaximalCenterAngle();
        else return situation.getPassiveEarthPressureMaximalCenterAngle();
      }

      @Override
      public void setValue(final double value) {
        if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
          situation.setActiveEarthPressureMaximalCenterAngle(value);
        else situation.setPassiveEarthPressureMaximalCenterAngle(value);
      }
    }, 0.0, 180.0, 1.0, GUIFactory.DECIMAL_FORMATTER_00,
                                                   Resource.getLabel("modification_angle_centre_maximal"));
    this.maximalCenterAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.maximalCenterAngleFieldPanel = new JPanel(new BorderLayout());
    this.maximalCenterAngleFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    this.maximalCenterAngleFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    this.maximalCenterAngleFieldPanel.add(this.maximalCenterAngleField, BorderLayout.CENTER);

    // The maximal center angle row is shown for every scan type except SINGLE_SPIRAL and
    // SINGLE_PLANE_SPIRAL. Worked cases: SINGLE_SPIRAL gives the center angle row,
    // SINGLE_PLANE_SPIRAL gives neither row and row 5 stays empty, and any other scan type gives
    // the maximal row; the two conditions exclude each other so row 5 holds at most one pair.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         ? situation.getActiveEarthPressureScanType()
         : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_SPIRAL
        && (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
            ? situation.getActiveEarthPressureScanType()
            : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_PLANE_SPIRAL) {
      // Same zones as the center angle pair, so the two alternatives occupy the same place on the
      // grid.
      this.meshPanel.add(this.maximalCenterAngleLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
      this.meshPanel.add(this.maximalCenterAngleFieldPanel, new MeshLayout.MeshZone(4, 5, 2, 1));
    }
    // 6th line - diagram shape label
    final var diagramShapeLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    diagramShapeLabelPanel.add(GUIFactory.createLabel2(
        Resource.getLabel("type_diagramme_pressions"),
        Resource.getLabel("type_diagramme_pressions_tip")));

    // 6th line - diagram shape combo box
    this.diagramShapeComboBox = new UndoableEnumComboBox<>(new UndoableEnumComponent.EnumSource<DiagramShape>() {
      @Override
      public DiagramShape getValue() {
        // The diagram shape is a single value on the situation, not split by earth pressure type,
        // so this source has no branch.
        return situation.getDiagramShape();
      }

      @Override
      public void setValue(final DiagramShape value) {
        situation.setDiagramShape(value);
        // Keeps the tooltip in step with the chosen shape, as the other combo boxes do.
        if (value != null) diagramShapeComboBox.setToolTipText(value.toString());
      }
    }, DiagramShape.class, Resource.getLabel("modification_type_diagramme_pressions"));
    this.diagramShapeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.diagramShapeComboBox.setRenderer(
        new ComboBoxToolTipRenderer<>(this.diagramShapeComboBox.getRenderer()));
    // The situation's diagram shape must be non-null here, since its toString is called directly.
    this.diagramShapeComboBox.setToolTipText(situation.getDiagramShape().toString());
    final var diagramShapeComboBoxPanel = new JPanel(new BorderLayout());
    diagramShapeComboBoxPanel.setPreferredSize(new Dimension(40, getHeight()));
    diagramShapeComboBoxPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    diagramShapeComboBoxPanel.add(this.diagramShapeComboBox, BorderLayout.CENTER);

    this.meshPanel.add(diagramShapeLabelPanel, new MeshLayout.MeshZone(0, 6, 4, 1));
    this.meshPanel.add(diagramShapeComboBoxPanel, new MeshLayout.MeshZone(4, 6, 4, 1));

    // 7th line - trapezoidal initial step label and field
    this.trapezoidalInitialStepLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The trapezoidal initial step, like the diagram shape, is one value shared by both earth
    // pressure types.
    this.trapezoidalInitialStepLabel = GUIFactory.createLabel2(Resource.getLabel("pas_initial_trapezoidal"),
                                                               Resource.getLabel("pas_initial_trapezoidal_tip"));
    this.trapezoidalInitialStepLabelPanel.add(trapezoidalInitialStepLabel);
    this.trapezoidalInitialStepField = new DoubleField(new DoubleField.DoubleSource() {
      @Override
      public double getValue() {
        return situation.getTrapezoidalInitialStep();
      }

      @Override
      public void setValue(final double value) {
        situation.setTrapezoidalInitialStep(value);
      }
    }, 0.0, 1e10, 0.01, GUIFactory.DECIMAL_FORMATTER_000,
                                                     Resource.getLabel("modification_pas_initial_trapezoidal"));
    this.trapezoidalInitialStepField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
    this.trapezoidalInitialStepFieldPanel = new JPanel(new BorderLayout());
    this.trapezoidalInitialStepFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
    this.trapezoidalInitialStepFieldPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 0, 5, 0), BorderFactory.createLineBorder(getBackground())));
    this.trapezoidalInitialStepFieldPanel.add(this.trapezoidalInitialStepField, BorderLayout.CENTER);

    // adding above elements if trapezoidal pressure diagram is selected
    if (situation.getDiagramShape().isTrapezoidal()) {
      // Added only when the current shape reports isTrapezoidal; update() removes it only when the
      // shape reports isRectangular.
      this.meshPanel.add(this.trapezoidalInitialStepLabelPanel, new MeshLayout.MeshZone(0, 7, 4, 1));
      this.meshPanel.add(this.trapezoidalInitialStepFieldPanel, new MeshLayout.MeshZone(4, 7, 2, 1));
    }

    // 8th line - smoothing option
    this.diagramSmoothedCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
      // Boolean source for the smoothing option; the check box reads and writes the situation's
      // flag directly with no type branch.
      @Override
      public boolean getValue() {
        return situation.isDiagramSmoothed();
      }

      @Override
      public void setValue(final boolean value) {
        situation.setDiagramSmoothed(value);
      }
    }, Resource.getLabel("lissage_diagrammes"), Resource.getLabel("modification_lissage_diagrammes"));
    this.diagramSmoothedCheckBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    this.diagramSmoothedCheckBox.setToolTipText(Resource.getLabel("lissage_diagrammes_tip"));
    this.diagramSmoothedCheckBoxPanel = new JPanel(new BorderLayout());
    // The WEST constraint keeps the check box at its natural width at the left instead of
    // stretching across the row.
    this.diagramSmoothedCheckBoxPanel.add(this.diagramSmoothedCheckBox, BorderLayout.WEST);

    // Spans all 8 columns of row 8 since it has no separate label panel.
    this.meshPanel.add(this.diagramSmoothedCheckBoxPanel, new MeshLayout.MeshZone(0, 8, 8, 1));

    // The finished grid becomes the center of the back-button-and-title panel, below its header.
    earthPressurePropertyPanel.add(this.meshPanel, BorderLayout.CENTER);

    // Titled grey border around the whole property panel, with the title taken from the situation
    // properties label key.
    setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(Color.GRAY),
        Resource.getLabel("propriete_situation")));

    // The scroll pane wraps the header panel and grid together, so both scroll as one when the
    // panel is taller or wider than its space.
    final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(earthPressurePropertyPanel, 20, 30);
    // Both scroll bars are given a preferred size of 15 by 15.
    scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    // Layout is set before the scroll pane is added so it fills the center of this panel.
    setLayout(new BorderLayout());
    add(scrollPane, BorderLayout.CENTER);
  }

  public void setSelectedEarthPressureRangePoint(EarthPressureRangePoint earthPressureRangePoint) {}

  @Override
  public boolean isCorrect() {
    return true;
  }

  /**
   * Refreshes the panel from the situation after outside changes. Labels whose keys depend on the
   * earth pressure type are re-picked, every editor reloads through its source, and the optional
   * rows are reconciled with the current scan mode, scan type and diagram shape. Synchronized on
   * this panel, so two update() calls on it cannot interleave.
   */
  @Override
  public synchronized void update() {
    this.ratioLabel.setText(Resource.getLabel(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
                                              "ratio_xmax_zbase_pa" : "ratio_xmax_zbase_pb"));
    // Reloading through the source picks up both value changes and a switch of earth pressure
    // type, since getValue branches at call time.
    this.ratioField.updateValueFromSource();

    this.scanModeLabel.setText(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "mode_balayage_pa" : "mode_balayage_pb"));
    this.scanModeComboBox.updateValueFromSource();

    this.stepLabel.setText(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
        "pas_calcul_poussee" : "pas_calcul_butee"));
    this.stepLabel.setToolTipText(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
        ? "pas_calcul_poussee_tip"
        : "pas_calcul_butee_tip"));
    this.stepField.updateValueFromSource();
    // Replaces the name given as the constructor's last argument so it again matches the current
    // earth pressure type, as the label text above does.
    this.stepField.setEditPresentationName(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
        ? "modification_pas_calcul_poussee"
        : "modification_pas_calcul_butee"));

    this.angleLabel.setText(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
        ? "increment_angle_pa" : "increment_angle_pb"));
    this.angleLabel.setToolTipText(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
        ? "increment_angle_pa_tip" : "increment_angle_pb_tip"));
    this.angleField.updateValueFromSource();
    this.angleField.setEditPresentationName(Resource.getLabel(
        situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
        ? "modification_increment_angle_pa"
        : "modification_increment_angle_pb"));

    this.scanTypeComboBox.updateValueFromSource();
    // Scan type tooltip is reset from the model, again requiring a non-null scan type.
    this.scanTypeComboBox.setToolTipText((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                                          ? situation.getActiveEarthPressureScanType()
                                          : situation.getPassiveEarthPressureScanType()).toString());

    // The center angle texts are rebuilt on each update even though their keys never vary, because
    // the angle unit string inside them can change.
    this.centerAngleLabel.setText(
        Resource.getLabel("angle_centre",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.centerAngleLabel.setToolTipText(
        Resource.getLabel("angle_centre_tip",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.centerAngleField.updateValueFromSource();

    this.maximalCenterAngleLabel.setText(
        Resource.getLabel("angle_centre_maximal",
                          new String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.maximalCenterAngleLabel.setToolTipText(Resource.getLabel("angle_centre_maximal_tip", new
        String[] {"%d", situation.getStage().getProject().getUnitSystem().getAngleUnitString()}));
    this.maximalCenterAngleField.updateValueFromSource();

    this.diagramShapeComboBox.updateValueFromSource();
    this.diagramShapeComboBox.setToolTipText(situation.getDiagramShape().toString());

    this.trapezoidalInitialStepField.updateValueFromSource();

    this.diagramSmoothedCheckBox.updateValueFromSource();

    // Row 3 reconciliation: if the mode is STEP_SCAN and the step pair is absent, the angle pair
    // is removed and the step pair added in its place. For example, going from ANGLE_SCAN to
    // STEP_SCAN finds stepLabelPanel missing, removes the angle pair and adds the step pair at row
    // 3.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         && situation.getActiveEarthPressureScanMode() == ScanMode.STEP_SCAN)
        ||
        (situation.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE
         && situation.getPassiveEarthPressureScanMode() == ScanMode.STEP_SCAN)) {
      // Checking only the label panel stands for the whole pair because label and field panels are
      // always added and removed together.
      if (!meshPanelContains(stepLabelPanel)) {
        // Removing a component that is not a child of the container has no effect in Swing, so
        // these removals are harmless when the angle pair was never added.
        this.meshPanel.remove(angleLabelPanel);
        this.meshPanel.remove(angleFieldPanel);
        this.meshPanel.add(stepLabelPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
        this.meshPanel.add(stepFieldPanel, new MeshLayout.MeshZone(4, 3, 2, 1));
      }
    }
    else if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
              && situation.getActiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN)
             ||
             (situation.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE
              && situation.getPassiveEarthPressureScanMode() == ScanMode.ANGLE_SCAN)) {
      // Symmetric case for ANGLE_SCAN; with any other scan mode neither branch runs and row 3
      // keeps whatever it already had.
      if (!meshPanelContains(angleLabelPanel)) {
        this.meshPanel.remove(stepLabelPanel);
        this.meshPanel.remove(stepFieldPanel);
        this.meshPanel.add(angleLabelPanel, new MeshLayout.MeshZone(0, 3, 4, 1));
        this.meshPanel.add(angleFieldPanel, new MeshLayout.MeshZone(4, 3, 2, 1));
      }
    }
    // Row 5 reconciliation, following the same three cases as the constructor: SINGLE_SPIRAL shows
    // the center angle pair, SINGLE_PLANE_SPIRAL shows neither, and any other type shows the
    // maximal center angle pair.
    if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
         ? situation.getActiveEarthPressureScanType()
         : situation.getPassiveEarthPressureScanType()) == ScanType.SINGLE_SPIRAL) {
      if (!meshPanelContains(centerAngleLabelPanel)) {
        this.meshPanel.remove(maximalCenterAngleLabelPanel);
        this.meshPanel.remove(maximalCenterAngleFieldPanel);
        this.meshPanel.add(centerAngleLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
        this.meshPanel.add(centerAngleFieldPanel, new MeshLayout.MeshZone(4, 5, 2, 1));
      }
    }
    else if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
              ? situation.getActiveEarthPressureScanType()
              : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_SPIRAL
             && (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
                 ? situation.getActiveEarthPressureScanType()
                 : situation.getPassiveEarthPressureScanType()) != ScanType.SINGLE_PLANE_SPIRAL) {
      // Swaps the center angle pair out for the maximal pair only when the maximal pair is not
      // already shown, so repeated updates leave the grid unchanged.
      if (!meshPanelContains(maximalCenterAngleLabelPanel)) {
        this.meshPanel.remove(centerAngleLabelPanel);
        this.meshPanel.remove(centerAngleFieldPanel);
        this.meshPanel.add(maximalCenterAngleLabelPanel, new MeshLayout.MeshZone(0, 5, 4, 1));
        this.meshPanel.add(maximalCenterAngleFieldPanel, new MeshLayout.MeshZone(4, 5, 2, 1));
      }
    }
    else if ((situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE
              ? situation.getActiveEarthPressureScanType()
              : situation.getPassiveEarthPressureScanType()) == ScanType.SINGLE_PLANE_SPIRAL) {
      // For SINGLE_PLANE_SPIRAL both pairs are removed without a membership check, relying on
      // removal of an absent child doing nothing.
      this.meshPanel.remove(maximalCenterAngleLabelPanel);
      this.meshPanel.remove(maximalCenterAngleFieldPanel);
      this.meshPanel.remove(centerAngleLabelPanel);
      this.meshPanel.remove(centerAngleFieldPanel);
    }

    // Adds the trapezoidal row only if the shape is trapezoidal and the row is missing; a shape
    // that is neither trapezoidal nor rectangular leaves the row as it is.
    if (situation.getDiagramShape().isTrapezoidal() && !meshPanelContains(trapezoidalInitialStepLabelPanel)) {
      this.meshPanel.add(this.trapezoidalInitialStepLabelPanel, new MeshLayout.MeshZone(0, 7, 4, 1));
      this.meshPanel.add(this.trapezoidalInitialStepFieldPanel, new MeshLayout.MeshZone(4, 7, 2, 1));
    }
    else if (situation.getDiagramShape().isRectangular() && meshPanelContains(trapezoidalInitialStepLabelPanel)) {
      // Both panels are removed together so the label and field never appear apart.
      this.meshPanel.remove(trapezoidalInitialStepLabelPanel);
      this.meshPanel.remove(trapezoidalInitialStepFieldPanel);
    }

    // needed because some content has been added or removed so the size of the zones must be recalculated
    this.meshPanel.revalidate();
    // Repaint clears any area that a removed row occupied, after revalidate has recomputed the
    // zone sizes.
    this.meshPanel.repaint();
  }

  /**
   * Tests whether the component is a direct child of meshPanel by identity, not equals; nested
   * components are not searched, which suffices because the row panels are added straight to
   * meshPanel.
   */
  private boolean meshPanelContains(final Component component) {
    return Arrays.stream(this.meshPanel.getComponents()).anyMatch(aComponent -> aComponent == component);
  }
}
