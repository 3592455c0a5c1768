/*
 * Builds the property editor for a soil layer's non-linear intrinsic curve: a titled panel with a
 * back button that leads to a SoilLayerPropertyPanel for the same layer, around a scroll area that
 * holds an editable sigma/tau point table above a chart of those points. The table panel gets this
 * panel so that its model can reach the shared CurvePanel and ChartInfo through the getters and
 * redraw the chart after each change. The chart is drawn once here from the layer's current
 * values, and every later redraw comes from the table model.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.ChartLayout;
import evrilio.talren.gui.curve.CurvePanel;

public class NonLinearCurvePropertyPanel extends AbstractPropertyPanel
{
   private final SoilLayer soilLayer;
   private final ChartInfo chartInfo;
   private final CurvePanel curvePanel;

   public NonLinearCurvePropertyPanel(final SoilLayer soilLayer)
   {
      this.soilLayer = soilLayer;
      // The back action is given a new SoilLayerPropertyPanel built for the same layer, not a
      // stored one.
      final JPanel assistantPropPanel = new BackButtonAndTitlePanel(GUIFactory
            .createLabel("courbe_intrinseque_assistant_titre", "courbe_intrinseque_assistant"),
            new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(this.soilLayer)));
      final JPanel tablePanel = new JPanel(new BorderLayout());
      tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      // The table panel is built while chartInfo and curvePanel are still unassigned, so
      // getChartInfo and getCurvePanel return null if they are used during its construction.
      tablePanel.add(new NonLinearCurveTablePanel(this.soilLayer, this), BorderLayout.NORTH);
      this.chartInfo = ChartInfoBuilder.builder().setChartLayout(ChartLayout.CHART_WITH_TOP_MARGIN)
            .setPointSelector(CurvePanel.ALL_POINTS_SELECTOR).build();
      this.curvePanel = new CurvePanel(Resource.getLabel("intrinseque_courbe_assistant"),
            Resource.getLabel(NonLinearCurveTableModel.getSigmaLabel()),
            Resource.getLabel(NonLinearCurveTableModel.getTauLabel()),
            NonLinearCurveTableModel.createCurveFromIntrinsicCurveValue(soilLayer.getIntrinsicCurveValues()),
            this.chartInfo);
      // The title and legend are cleared here, and the table model clears them again after each
      // setChart, because each rebuild happens there.
      this.curvePanel.setChartTitle(null);
      this.curvePanel.getChart().removeLegend();
      // The chart's preferred size is the same constant used by AnisotropyPropertyPanel.
      this.curvePanel.setPreferredSize(AnisotropyPropertyPanel.CURVE_PANEL_DIMENSION);
      tablePanel.add(this.curvePanel, BorderLayout.CENTER);
      final JScrollPane scrollPane = new JScrollPane(tablePanel);
      scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
      scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
      assistantPropPanel.add(scrollPane, BorderLayout.CENTER);
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
            Resource.getLabel("propriete_projet")));
      add(assistantPropPanel);
   }

   public SoilLayer getSoilLayer()
   {
      return this.soilLayer;
   }

   public ChartInfo getChartInfo()
   {
      return this.chartInfo;
   }

   public CurvePanel getCurvePanel()
   {
      return this.curvePanel;
   }

   @Override
   public boolean isCorrect()
   {
      // No input here blocks leaving the panel; sigma errors are only shown by the table's
      // renderer.
      return true;
   }

   /**
    * Nothing to refresh, because table edits write to the layer and redraw the chart at once.
    */
   @Override
   public void update()
   {
   }
}
