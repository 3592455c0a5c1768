/*
 * Builds the skin surface section of a property panel: one check box turns skin surface avoidance
 * on or off, and three criteria (depth, distance, volume) each pair a check box with a numeric
 * threshold field. Every control reads and writes the Situation through an anonymous source
 * object. Check box writes call update() and then the repaint action, while threshold writes only
 * store the value. update() pulls every control's value back from the Situation and rebuilds the
 * layout: only the avoidance check box when avoidance is off, and a threshold field only when its
 * criterion is on. The constructor adds no children, so update() must run before anything shows.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * Panel for skin surface.
 */
public class SkinSurfacePanel extends JPanel {

  /**
   * The situation.
   */
  private final Situation situation;

  /**
   * The check box that enable or disable the skin surface avoidance.
   */
  private final UndoableCheckBox skinSurfaceAvoidanceCheckBox;

  /**
   * The check box that enable or disable the detection by depth.
   */
  private final UndoableCheckBox skinSurfaceDetectionByDepthCheckBox;

  /**
   * The double field for detection by depth threshold.
   */
  private final DoubleField skinSurfaceDetectionByDepthThresholdField;

  /**
   * The check box that enable or disable the detection by distance.
   */
  private final UndoableCheckBox skinSurfaceDetectionByDistanceCheckBox;

  /**
   * The double field for detection by distance threshold.
   */
  private final DoubleField skinSurfaceDetectionByDistanceThresholdField;

  /**
   * The check box that enable or disable the detection by volume.
   */
  private final UndoableCheckBox skinSurfaceDetectionByVolumeCheckBox;

  /**
   * The double field for detection by volume threshold.
   */
  private final DoubleField skinSurfaceDetectionByVolumeThresholdField;

  /**
   * The label for skin surface avoidance.
   */
  private final JLabel skinSurfaceAvoidanceLabel;

  /**
   * The panel for detection by depth field.
   */
  private final JPanel skinSurfaceDetectionByDepthThresholdFieldPanel;

  /**
   * The panel for detection by distance field.
   */
  private final JPanel skinSurfaceDetectionByDistanceThresholdFieldPanel;

  /**
   * The panel for detection by volume field.
   */
  private final JPanel skinSurfaceDetectionByVolumeThresholdFieldPanel;

  /**
   * Construct the panel for skin surface.
   *
   * @param situation                          The current situation
   * @param inputFocusTraversalFieldProvider   Provides the field, if any, whose next component will be the avoidance check box
   * @param outputFocusTraversalFieldProvider  The output focus traversal field provider
   * @param repaintAction                      The action that will be called after a check box value changes
   */
  public SkinSurfacePanel(
      final Situation situation,
      final Supplier<Field> inputFocusTraversalFieldProvider,
      final Supplier<Field> outputFocusTraversalFieldProvider,
      final Runnable repaintAction
  ) {
    // Starts with no layout manager and no children; update() installs a fresh MeshLayout and adds
    // the components each time it runs, so the panel stays empty until the first update() call.
    super(null);
    this.situation = situation;

    // Skin surface avoidance
    skinSurfaceAvoidanceCheckBox = new UndoableCheckBox(
        new UndoableCheckBox.BooleanSource() {
          @Override
          public boolean getValue() {
            return situation.isSkinSurfaceAvoidanceEnabled();
          }

          @Override
          public void setValue(final boolean value) {
            situation.setSkinSurfaceAvoidanceEnabled(value);
            // update() must run before the repaint so the layout already matches the new state,
            // e.g. turning avoidance on grows the panel from the single check box row to five
            // rows.
            update();
            repaintAction.run();
          }
        }, Resource.getLabel("activer_detection_surface_peau"), Resource.getLabel("modification_activer_detection_surface_peau"));
    // The supplier is only queried here, at construction time; when it returns null, no field is
    // linked forward to the avoidance check box.
    if (inputFocusTraversalFieldProvider.get() != null) {
      inputFocusTraversalFieldProvider.get().setNextComponent(skinSurfaceAvoidanceCheckBox);
    }
    skinSurfaceAvoidanceCheckBox.setToolTipText(Resource.getLabel("activer_detection_surface_peau_tip"));

    // Shown only while avoidance is enabled, as the heading row above the three criterion check
    // boxes.
    skinSurfaceAvoidanceLabel = new JLabel(Resource.getLabel("caracterisation_surface_peau") + " :");

    // Detection by depth
    // Enable / Disable detection
    skinSurfaceDetectionByDepthCheckBox = new UndoableCheckBox(
        new UndoableCheckBox.BooleanSource() {
          @Override
          public boolean getValue() {
            return situation.isSkinSurfaceDetectionByDepthEnabled();
          }

          @Override
          public void setValue(final boolean value) {
            // Enabling a criterion changes the layout, since its threshold field is only added by
            // update() while the criterion is on.
            situation.setSkinSurfaceDetectionByDepthEnabled(value);
            update();
            repaintAction.run();
          }
        }, Resource.getLabel("profondeur_inferieure_a", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("modification_critere_profondeur")
    );
    // The check box text is built once, with "%u" paired with the project's length unit string;
    // update() never rebuilds it, so a later unit change is not reflected here.
    skinSurfaceDetectionByDepthCheckBox.setToolTipText(Resource.getLabel("profondeur_inferieure_a_tip"));
    // The 15-pixel left inset indents the criterion check boxes under the avoidance label.
    skinSurfaceDetectionByDepthCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

    // Threshold value
    skinSurfaceDetectionByDepthThresholdField = new DoubleField(
        new DoubleField.DoubleSource() {
          @Override
          public double getValue() {
            return situation.getSkinSurfaceDetectionByDepthThreshold();
          }

          @Override
          public void setValue(final double value) {
            // Only stores the value, with no update() or repaint, since the layout depends on the
            // enable flags and not on thresholds.
            situation.setSkinSurfaceDetectionByDepthThreshold(value);
          }
        }, 0., 1E10, 1., PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_seuil_profondeur")
    );

    skinSurfaceDetectionByDepthThresholdField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    skinSurfaceDetectionByDepthThresholdFieldPanel = new JPanel(new BorderLayout());
    // getHeight() is read while this panel is still being constructed and has not been laid out,
    // so for a new Swing component it is 0; the width of 40 is the part that matters.
    skinSurfaceDetectionByDepthThresholdFieldPanel.setPreferredSize(new Dimension(40, this.getHeight()));
    // A 1-pixel line border in this panel's own background colour leaves a margin around the field
    // that blends into the panel.
    skinSurfaceDetectionByDepthThresholdFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
    skinSurfaceDetectionByDepthThresholdFieldPanel.add(skinSurfaceDetectionByDepthThresholdField, BorderLayout.CENTER);

    // Detection by distance
    // Enable / Disable detection
    skinSurfaceDetectionByDistanceCheckBox = new UndoableCheckBox(
        new UndoableCheckBox.BooleanSource() {
          @Override
          public boolean getValue() {
            return situation.isSkinSurfaceDetectionByDistanceEnabled();
          }

          @Override
          public void setValue(final boolean value) {
            situation.setSkinSurfaceDetectionByDistanceEnabled(value);
            update();
            repaintAction.run();
          }
        }, Resource.getLabel("distance_extremites_inferieure_a", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("modification_critere_distance")
    );
    // Done here because the distance check box only now exists; focus moves from the depth
    // threshold to the distance check box.
    skinSurfaceDetectionByDepthThresholdField.setNextComponent(skinSurfaceDetectionByDistanceCheckBox);
    skinSurfaceDetectionByDistanceCheckBox.setToolTipText(Resource.getLabel("distance_extremites_inferieure_a_tip"));
    // Same 15-pixel indent as the depth check box so the three criteria line up.
    skinSurfaceDetectionByDistanceCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

    // Threshold value
    skinSurfaceDetectionByDistanceThresholdField = new DoubleField(
        new DoubleField.DoubleSource() {
          @Override
          public double getValue() {
            return situation.getSkinSurfaceDetectionByDistanceThreshold();
          }

          @Override
          public void setValue(final double value) {
            // Like the depth threshold, only stored; no layout change follows.
            situation.setSkinSurfaceDetectionByDistanceThreshold(value);
          }
        }, 0., 1e10, 1., PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_seuil_distance")
    );

    skinSurfaceDetectionByDistanceThresholdField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    skinSurfaceDetectionByDistanceThresholdFieldPanel = new JPanel(new BorderLayout());
    skinSurfaceDetectionByDistanceThresholdFieldPanel.setPreferredSize(new Dimension(40, this.getHeight()));
    skinSurfaceDetectionByDistanceThresholdFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
    skinSurfaceDetectionByDistanceThresholdFieldPanel.add(skinSurfaceDetectionByDistanceThresholdField, BorderLayout.CENTER);

    // Detection by volume
    // Enable / Disable detection
    skinSurfaceDetectionByVolumeCheckBox = new UndoableCheckBox(
        new UndoableCheckBox.BooleanSource() {
          @Override
          public boolean getValue() {
            return situation.isSkinSurfaceDetectionByVolumeEnabled();
          }

          @Override
          public void setValue(final boolean value) {
            // Same order as the other check boxes: store, rebuild via update(), then repaint.
            situation.setSkinSurfaceDetectionByVolumeEnabled(value);
            update();
            repaintAction.run();
          }
        }, Resource.getLabel("volume_sol_glissant_inferieur_a", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getSurfaceByLinearLengthUnitString()}), Resource.getLabel("modification_critere_volume")
    );
    // Continues the focus chain from the distance threshold to the volume check box.
    skinSurfaceDetectionByDistanceThresholdField.setNextComponent(skinSurfaceDetectionByVolumeCheckBox);
    // Unlike the two other criteria, this label is given the surface-by-linear-length unit string
    // instead of the length unit.
    skinSurfaceDetectionByVolumeCheckBox.setToolTipText(Resource.getLabel("volume_sol_glissant_inferieur_a_tip"));
    skinSurfaceDetectionByVolumeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));

    // Threshold value
    skinSurfaceDetectionByVolumeThresholdField = new DoubleField(
        new DoubleField.DoubleSource() {
          @Override
          public double getValue() {
            return situation.getSkinSurfaceDetectionByVolumeThreshold();
          }

          @Override
          public void setValue(final double value) {
            situation.setSkinSurfaceDetectionByVolumeThreshold(value);
          }
        }, 0., 1e10, 1., PropertyPanel.METER_FORMATTER, Resource.getLabel("modification_seuil_volume")
    );

    // The output supplier is queried once, here, and whatever it returns, null included, becomes
    // the last link of the focus chain.
    skinSurfaceDetectionByVolumeThresholdField.setNextComponent(outputFocusTraversalFieldProvider.get());

    skinSurfaceDetectionByVolumeThresholdField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    skinSurfaceDetectionByVolumeThresholdFieldPanel = new JPanel(new BorderLayout());
    skinSurfaceDetectionByVolumeThresholdFieldPanel.setPreferredSize(new Dimension(40, this.getHeight()));
    skinSurfaceDetectionByVolumeThresholdFieldPanel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
    skinSurfaceDetectionByVolumeThresholdFieldPanel.add(skinSurfaceDetectionByVolumeThresholdField, BorderLayout.CENTER);
  }

  /**
   * Refresh the panel.
   */
  public void update() {
    // Values are re-read from the Situation first, so changes made elsewhere (for example through
    // undo) show up before the layout is rebuilt.
    skinSurfaceAvoidanceCheckBox.updateValueFromSource();
    skinSurfaceDetectionByDepthCheckBox.updateValueFromSource();
    skinSurfaceDetectionByDepthThresholdField.updateValueFromSource();
    skinSurfaceDetectionByDistanceCheckBox.updateValueFromSource();
    skinSurfaceDetectionByDistanceThresholdField.updateValueFromSource();
    skinSurfaceDetectionByVolumeCheckBox.updateValueFromSource();
    skinSurfaceDetectionByVolumeThresholdField.updateValueFromSource();

    // The children are kept in fields and re-added after removeAll, so each rebuild reuses the
    // same components and their listeners.
    this.removeAll();
    // The zones below use columns 0 to 6 and rows 0 to 4, so the grid needs 7 columns and 5 rows
    // with avoidance on, but only row 0 with it off.
    this.setLayout(new MeshLayout(7, this.situation.isSkinSurfaceAvoidanceEnabled() ? 5 : 1));
    // Height follows the row count: 130 pixels for 5 rows is 26 per row, and 25 for the single
    // row.
    this.setPreferredSize(new Dimension(100, this.situation.isSkinSurfaceAvoidanceEnabled() ? 130 : 25));
    this.setMaximumSize(new Dimension(1000, this.situation.isSkinSurfaceAvoidanceEnabled() ? 130 : 25));

    // Row 0 always holds the avoidance check box across all 7 columns.
    this.add(skinSurfaceAvoidanceCheckBox, new MeshLayout.MeshZone(0, 0, 7, 1));
    if (this.situation.isSkinSurfaceAvoidanceEnabled()) {
      this.add(skinSurfaceAvoidanceLabel,
          new MeshLayout.MeshZone(0, 1, 7, 1));

      // Each criterion check box takes columns 0 to 3 of its row; its threshold panel, when
      // present, takes columns 4 and 5, leaving column 6 empty.
      this.add(skinSurfaceDetectionByDepthCheckBox,
          new MeshLayout.MeshZone(0, 2, 4, 1));
      // With the criterion off, columns 4 and 5 of row 2 stay empty rather than showing a disabled
      // field.
      if (this.situation.isSkinSurfaceDetectionByDepthEnabled()) {
        this.add(skinSurfaceDetectionByDepthThresholdFieldPanel,
            new MeshLayout.MeshZone(4, 2, 2, 1));
      }

      this.add(skinSurfaceDetectionByDistanceCheckBox,
          new MeshLayout.MeshZone(0, 3, 4, 1));
      if (this.situation.isSkinSurfaceDetectionByDistanceEnabled()) {
        this.add(skinSurfaceDetectionByDistanceThresholdFieldPanel,
            new MeshLayout.MeshZone(4, 3, 2, 1));
      }

      this.add(skinSurfaceDetectionByVolumeCheckBox,
          new MeshLayout.MeshZone(0, 4, 4, 1));
      if (this.situation.isSkinSurfaceDetectionByVolumeEnabled()) {
        this.add(skinSurfaceDetectionByVolumeThresholdFieldPanel,
            new MeshLayout.MeshZone(4, 4, 2, 1));
      }
    }
  }
}
