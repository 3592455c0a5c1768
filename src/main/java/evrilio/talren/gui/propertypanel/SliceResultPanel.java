/*
 * Shows per-slice results for a situation's failure surfaces: a combo box of sliced surfaces, a
 * table of the selected surface's slices, and a chart of curves built from them. The constructor
 * keeps only the SlicedFailureSurface entries from the result manager, records where the critical
 * surface falls among them, preselects and highlights it, and fills the table and chart from that
 * selection. An item listener repeats that fill when the selection changes, writes the chosen
 * surface into the result manager and requests a graphics-only refresh. At the end of construction
 * the manager's selected surface is cleared and the slice index reset to -1.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.curve.CurvePanel;

/**
 * The table panel receives this panel in its constructor; the getters expose the situation, combo
 * box, curve panel and chart info.
 */
public class SliceResultPanel extends JPanel {

  private final Situation situation;

  private final GUIFactory.PJComboBox<SlicedFailureSurface> failureSurfaceComboBox;
  private final SliceResultTablePanel sliceResultTable;
  private final CurvePanel curvePanel;
  /**
   * Built once and passed to every chart built or rebuilt here.
   */
  private final ChartInfo chartInfo;

  /**
   * The critical failure surface index.
   */
  private final int criticalSurfaceIndex;

  public SliceResultPanel(final Situation situation) {
    super(new BorderLayout());
    this.situation = situation;

    // The index is looked up among the sliced surfaces only, since the combo box holds only those.
    int criticalIndex = -1;

    JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    numSurfLabelPanel.add(GUIFactory.createLabel2(
        Resource.getLabel("surface") + ":", Resource.getLabel("num_surf_tip"))
    );

    // This list can mix sliced and other surface types; only the sliced ones reach the combo box.
    final Sequence<FailureSurface> failureSurfaces = situation.getStabilityResultManager().getFailureSurfaces();

    final List2<SlicedFailureSurface> slicedFailureSurfaces = new SmartList();
    for (int i = 0; i < failureSurfaces.size(); i++) {
      if (failureSurfaces.get(i) instanceof SlicedFailureSurface) {
        if (failureSurfaces.get(i).equals(situation.getStabilityResultManager().getCriticalFailureSurface())) {
          // Read before the add, so it is the position this surface takes in the combo box: for
          // surfaces [A sliced, B not sliced, C sliced and critical], C gets index 1. It stays -1
          // when no sliced surface equals the critical one, and the last match wins if several do.
          criticalIndex = slicedFailureSurfaces.size();
        }
        slicedFailureSurfaces.add((SlicedFailureSurface) failureSurfaces.get(i));
      }
    }
    this.criticalSurfaceIndex = criticalIndex;

    // Creating the combo box
    this.failureSurfaceComboBox = GUIFactory.createComboBox(
        slicedFailureSurfaces.toArray(new SlicedFailureSurface[slicedFailureSurfaces.size()])
    );
    // Changing the renderer so that the critical surface is marked
    this.failureSurfaceComboBox.setRenderer(new SurfaceNumberComboBoxRenderer(
        this.failureSurfaceComboBox.getRenderer(), this.criticalSurfaceIndex)
    );
    // Selecting the critical surface for a start
    this.failureSurfaceComboBox.setSelectedIndex(this.criticalSurfaceIndex);
    // Changing the background to highlight the critical surface at the beginning
    this.failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
    // Updating the tooltip from the selected surface
    this.failureSurfaceComboBox.setToolTipText(
        SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(
            this.failureSurfaceComboBox.getSelectedItem2()
        )
    );

    // Creating the panel for the header
    JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
    // A line border in the panel's background colour adds a blended 1-pixel margin around the
    // header.
    jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(this.getBackground()));
    jPanel_numSurfComboBox.add(failureSurfaceComboBox, BorderLayout.CENTER);
    jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);

    // Separator
    JPanel separatorPanel = new JPanel(new GridLayout(1, 1));
    // Empty insets give 10 pixels above and 5 below the separator line under the combo box.
    separatorPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 5, 1));

    JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
    separatorPanel.add(separator);

    jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);

    // The combo box can have no selected item, for example when the surface list is empty, so an
    // empty SmartList is passed instead of calling getSlices() on null.
    this.sliceResultTable = new SliceResultTablePanel(
        this,
        this.failureSurfaceComboBox.getSelectedItem2() == null ? new SmartList() : this.failureSurfaceComboBox.getSelectedItem2().getSlices()
    );

    final JPanel centerPanel = new JPanel(new BorderLayout());

    this.chartInfo = ChartInfoBuilder
        .builder()
        .setChartLayout(ChartLayout.CHART_WITH_TOP_MARGIN)
        .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
        .build();

    List2<Curve> curves = SliceResultTablePanel.createSlicesCurveOfSurface(failureSurfaceComboBox.getSelectedItem2());

    this.curvePanel = new CurvePanel(
        Resource.getLabel("courbe_tranches"),
        "X",
        ProjectUtils.getProject().getUnitSystem().getPressureUnitString(),
        curves.toArray(new Curve[curves.size()]),
        this.chartInfo
    );

    // Four paints and four strokes are applied to the chart series in order, the fourth one
    // dashed; the listener sets the same values after each setChart, so both places must be kept
    // in step.
    curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
    curvePanel.setSeriesStrokes(
        SliceResultTablePanel.BOLDED,
        SliceResultTablePanel.BOLDED,
        SliceResultTablePanel.BOLDED,
        QsNailPropertyPanel.DASHED
    );
    curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);

    final JPanel panel = new JPanel(new BorderLayout());
    // The table and chart share one scroll pane and scroll together, while the combo box header
    // sits outside it in the north of centerPanel.
    final JScrollPane mainScrollPane = new JScrollPane(panel);

    // Sets both scroll bars to 15 pixels.
    mainScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    mainScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

    centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
    panel.add(sliceResultTable, BorderLayout.NORTH);
    panel.add(curvePanel, BorderLayout.CENTER);
    centerPanel.add(mainScrollPane, BorderLayout.CENTER);
    add(centerPanel, BorderLayout.CENTER);

    failureSurfaceComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(final ItemEvent e) {
        // The listener does not check e.getStateChange(), so the whole body runs for every item
        // event the combo box delivers.
        final SlicedFailureSurface slicedFailureSurface = failureSurfaceComboBox.getSelectedItem2();
        sliceResultTable.getSliceResultTableModel().setSlices(slicedFailureSurface.getSlices());
        sliceResultTable.updateInfoLabel(slicedFailureSurface);

        failureSurfaceComboBox.setToolTipText(SurfaceNumberComboBoxRenderer.getDisplayItemForFailureSurface(slicedFailureSurface));

        // Updating the background color of the combo box depending on the surface
        if (failureSurfaceComboBox.getSelectedIndex() == criticalSurfaceIndex) {
          // If it is the critical surface, color the background
          failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
        } else {
          // getBackground() here is this panel's background, restoring the normal look when a
          // non-critical surface is chosen.
          failureSurfaceComboBox.setBackground(getBackground());
        }

        final List2<Curve> curves = SliceResultTablePanel.createSlicesCurveOfSurface(slicedFailureSurface);

        curvePanel.setChart(
            Resource.getLabel("courbe_tranches"),
            "X",
            ProjectUtils.getProject().getUnitSystem().getPressureUnitString(),
            curves.toArray(new Curve[curves.size()]),
            chartInfo
        );

        curvePanel.setSeriesPaints(Color.PINK, Color.ORANGE, Color.BLUE, Color.RED);
        curvePanel.setSeriesStrokes(
            SliceResultTablePanel.BOLDED,
            SliceResultTablePanel.BOLDED,
            SliceResultTablePanel.BOLDED,
            QsNailPropertyPanel.DASHED
        );

        // When user selects an item in combo box, update the selected failure surface and refresh the graphics
        situation.getStabilityResultManager().setSelectedFailureSurface(
            slicedFailureSurface
        );
        // Resets the slice index to -1, the same value the constructor uses, since a slice index
        // chosen on the previous surface need not fit the new one.
        situation.getStabilityResultManager().setSelectedSliceIndex(-1);
        // Only graphics are refreshed; the property panels are not rebuilt.
        MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
      }
    });

    // Reset the selected failure surface
    situation.getStabilityResultManager().setSelectedFailureSurface(null);
    // The combo box preselects the critical surface, but the manager's selected surface stays null
    // until the listener first fires.
    situation.getStabilityResultManager().setSelectedSliceIndex(-1);
    MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
  }

  public Situation getSituation() {
    return situation;
  }

  public GUIFactory.PJComboBox<SlicedFailureSurface> getFailureSurfaceComboBox() {
    return failureSurfaceComboBox;
  }

  public CurvePanel getCurvePanel() {
    return curvePanel;
  }

  public ChartInfo getChartInfo() {
    return chartInfo;
  }

  /**
   * Returns a resource label key rather than the text itself; any type not listed gets an empty
   * string. The type must not be null, since switching on a null enum throws NullPointerException.
   */
  public static String getTitleTooltip(final DisplayResultTableType type) {
    switch (type) {
      case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE:
        return "resultat_detaille_par_tranche_tip_rupture";

      case NON_PERTURBATIONS_CIRCULAR_SURFACE:
        return "resultat_detaille_par_tranche_tip_non_perturbation_circulaire";

      case PERTURBATIONS_CIRCULAR_SURFACE:
        return "resultat_detaille_par_tranche_tip_perturbation_circulaire";

      case NON_PERTURBATIONS_POLYGONAL_SURFACE:
        return "resultat_detaille_par_tranche_tip_non_perturbation_quelconque";

      case PERTURBATIONS_POLYGONAL_SURFACE:
        return "resultat_detaille_par_tranche_tip_perturbation_quelconque";

      default:
        return "";
    }
  }
}
