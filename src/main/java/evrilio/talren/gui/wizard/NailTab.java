/*
 * Shows and drives the per-nail shear results of a wizard: a combo box picks one nail, a card
 * panel shows that nail's input fields, and four charts show its shear profile and the detail
 * curves of one selected shear value. Choosing a nail, pressing the Calculate buttons or clicking
 * the shear chart all end the same way: one shear value index is chosen (or -1), the three
 * subcharts are rebuilt from that value, and the min/max labels are recomputed from the charts'
 * curves. The combo box index is used directly as an index into the wizard's nail list, so both
 * must keep the same order. The constructor calls getFirst and setSelectedIndex(0), so it needs at
 * least one nail.
 */
package evrilio.talren.gui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.task.EndMode;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.chart.ChartPanel;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.MouseInfo;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.TaskDialog;

public class NailTab extends JPanel {
   private final NailShearProfileWizard nailShearProfileWizard;
   private final JPanel inputPanel;
   /**
    * Items are the wizard's nails in list order, so the selected index also indexes getNails().
    */
   private final GUIFactory.PJComboBox<CompiledNail> nailComboBox;
   private final JPanel nailPanelPanel;
   /**
    * Shows one NailFieldPanel at a time, chosen by the key stored in nailFieldPanelKeys.
    */
   private final SmartCardLayout nailPanelPanelCardLayout;
   private final Sequence<NailFieldPanel> nailFieldPanels;
   /**
    * Maps each nail to the card name under which its field panel was added to nailPanelPanel.
    */
   private final Map<CompiledNail, String> nailFieldPanelKeys;
   private final JPanel chartPanel;
   private final ChartPanel shearChartPanel;
   private final JLabel shearMinMaxLabel;
   /**
    * Each ChartPanel below is paired with the JLabel after it, which shows the min and max plotted
    * x value of its named curves.
    */
   private final ChartPanel mChartPanel;
   private final JLabel mMinMaxLabel;
   private final ChartPanel tChartPanel;
   private final JLabel tMinMaxLabel;
   private final ChartPanel pSoilChartPanel;
   private final JLabel pSoilMinMaxLabel;
   private final JPanel buttonPanel;
   private final JButton calculateButton;
   private final JButton calculateAllButton;

   /**
    * Builds the tab in three areas: inputs on the west, a one-row grid of four charts in the
    * centre and the two calculate buttons on the south.
    */
   public NailTab(final NailShearProfileWizard nailShearProfileWizard) {
      super(new BorderLayout());
      this.nailShearProfileWizard = nailShearProfileWizard;
      this.inputPanel = new JPanel(new BorderLayout());
      this.add(this.inputPanel, BorderLayout.WEST);
      this.nailComboBox = GUIFactory.createComboBox(nailShearProfileWizard.getNails().stream().toArray(CompiledNail[]::new));
      // Each combo entry shows the nail name followed by its shear calculation mode in
      // parentheses; the default renderer still supplies the selection colours and focus border.
      this.nailComboBox.setRenderer(new ListCellRenderer<CompiledNail>() {
         private final DefaultListCellRenderer baseRenderer = new DefaultListCellRenderer();

         @Override
         public Component getListCellRendererComponent(JList<? extends CompiledNail> list, CompiledNail value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel)baseRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setText(value.getName() + " (" + value.getShearCalculationMode().toString() + ")");
            return label;
         }
      });
      // The selection is set before the item listener is added, so building the tab does not
      // trigger updateCharts.
      this.nailComboBox.setSelectedIndex(0);
      this.nailComboBox.setPreferredSize(new Dimension(360, 24));
      JPanel nailComboBoxPanel = new JPanel(new BorderLayout());
      nailComboBoxPanel.add(this.nailComboBox, BorderLayout.EAST);
      nailComboBoxPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
      this.inputPanel.add(nailComboBoxPanel, BorderLayout.NORTH);
      this.nailPanelPanel = new JPanel(null);
      this.nailPanelPanelCardLayout = new SmartCardLayout();
      this.nailPanelPanel.setLayout(this.nailPanelPanelCardLayout);
      JPanel tempPanel = new JPanel(new BorderLayout());
      tempPanel.add(this.nailPanelPanel, BorderLayout.NORTH);
      JScrollPane tempPanelScrollPane = new JScrollPane(tempPanel);
      // Only vertical scrolling is allowed, so the field panels must fit the width of the input
      // column.
      tempPanelScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      this.inputPanel.add(tempPanelScrollPane, BorderLayout.CENTER);
      this.nailFieldPanels = new SmartList<>(nailShearProfileWizard.getNails().stream().map(nail -> new NailFieldPanel(nail, this)).toArray(NailFieldPanel[]::new));
      this.nailFieldPanelKeys = new HashMap<>(nailShearProfileWizard.getNails().size());
      // The card key is the result of indexOf2 followed by the nail name; for a nail named "A" for
      // which indexOf2 gives 2, the key is "2A", which keeps it apart from another nail also named
      // "A" as long as indexOf2 gives a different result.
      nailShearProfileWizard.getNails().stream().forEach(nail -> {
         String s = this.nailFieldPanelKeys.put(nail, nailShearProfileWizard.getNails().indexOf2(nail) + nail.getName());
      });
      this.nailFieldPanels.stream().forEach(nailFieldPanel -> nailPanelPanel.add(nailFieldPanel, this.nailFieldPanelKeys.get(nailFieldPanel.getNail())));
      this.nailPanelPanelCardLayout.show(this.nailPanelPanel, this.nailFieldPanelKeys.get(nailShearProfileWizard.getNails().getFirst()));
      this.nailComboBox.addItemListener(event -> {
         // A selection change fires a DESELECTED event for the old item and a SELECTED event for
         // the new one, so only the second one does any work.
         if (event.getStateChange() == ItemEvent.DESELECTED) {
            return;
         }

         // Switches to the chosen nail's field card and then rebuilds all four charts for it.
         this.nailPanelPanelCardLayout.show(this.nailPanelPanel, this.nailFieldPanelKeys.get(nailShearProfileWizard.getNails().get(this.nailComboBox.getSelectedIndex())));
         this.updateCharts();
      });
      this.chartPanel = new JPanel(new GridLayout(1, 4));
      this.chartPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
      this.add(this.chartPanel, BorderLayout.CENTER);
      // The shear chart starts with the profile of the first nail, which matches the selection
      // made above.
      this.shearChartPanel = new ChartPanel(new ShearChart(nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().getFirst().getSignature())));
      this.shearChartPanel.setYInverted(true);
      // A press or a drag on the shear chart selects the shear value whose depth is nearest to the
      // pointer, or clears the selection when nothing lies close enough.
      MouseAdapter mouseAdapter = new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            this.actionPerformed(e);
         }

         @Override
         public void mouseDragged(MouseEvent e) {
            this.actionPerformed(e);
         }

         private void actionPerformed(MouseEvent e) {
            // The chart's mouse information is read under the panel's lock object, so it is not
            // replaced while this handler uses it.
            synchronized (NailTab.this.shearChartPanel.getLockObject()) {
               MouseInfo mouseInfo = NailTab.this.shearChartPanel.getMouseInfo();
               if (mouseInfo != null) {
                  TooltipFeeder tooltipFeeder = mouseInfo.getChartInfo().getChart().getTooltipFeeder();
                  if (!mouseInfo.getChartInfo().getChart().getCurves().isEmpty() && tooltipFeeder != null) {
                     // The lambda maps a data point to screen pixels in the same way the chart
                     // draws it: x is offset from the left of the curve bounds, and y is converted
                     // with the inverted flag and then flipped within the bounds' height before
                     // being offset from their top.
                     Point2D nearestPoint = tooltipFeeder.findNearestPoint(mouseInfo.getChartInfo().getChart(), new Point2D.Double(mouseInfo.getX(), mouseInfo.getY()), (x, y) -> {
                        double xPixels = ChartPanel.convertValueToPixels(x, mouseInfo.getChartInfo().getMinX(), mouseInfo.getChartInfo().getMaxX(), mouseInfo.getChartInfo().getCurveBounds().getWidth(), false);
                        double x2 = mouseInfo.getChartInfo().getCurveBounds().getMinX() + xPixels;
                        double yPixels = mouseInfo.getChartInfo().getCurveBounds().getHeight() - ChartPanel.convertValueToPixels(y, mouseInfo.getChartInfo().getMinY(), mouseInfo.getChartInfo().getMaxY(), mouseInfo.getChartInfo().getCurveBounds().getHeight(), true);
                        double y2 = mouseInfo.getChartInfo().getCurveBounds().getMinY() + yPixels;
                        return new Point2D.Double(x2, y2);
                     });
                     if (nearestPoint != null) {
                        // Converts the nearest point's y value back to a screen row, using the
                        // same inverted conversion as the lambda above, so it can be compared with
                        // the pointer row.
                        double pixels = mouseInfo.getChartInfo().getCurveBounds().getHeight() - ChartPanel.convertValueToPixels(nearestPoint.getY(), mouseInfo.getChartInfo().getMinY(), mouseInfo.getChartInfo().getMaxY(), mouseInfo.getChartInfo().getCurveBounds().getHeight(), true);
                        double y = mouseInfo.getChartInfo().getCurveBounds().getMinY() + pixels;
                        // The click only counts within 10 pixels vertically; for example, a point
                        // drawn at row 205 is selected by a click at row 212 (distance 7) but not
                        // at row 220 (distance 15).
                        if (Math.abs(y - mouseInfo.getMouseY()) <= 10.0D) {
                           NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(NailTab.this.nailComboBox.getSelectedIndex()).getSignature());

                           // The nearest point only carries coordinates, so the matching shear
                           // value is found again by its depth, with a tolerance of 1e-8 for
                           // rounding. The first match wins. When no value matches, the current
                           // selection is kept.
                           for (int i = 0; i < nailShearProfile.getShearValueCount(); ++i) {
                              ShearValue shearValue = nailShearProfile.getShearValue(i);
                              if (Math.abs(shearValue.getPoint() - nearestPoint.getY()) < 1.0E-8D) {
                                 ((ShearChart)NailTab.this.shearChartPanel.getChart()).setSelectedShearValueIndex(i);
                                 NailTab.this.mChartPanel.setChart(new MChart(shearValue));
                                 NailTab.this.tChartPanel.setChart(new TChart(shearValue));
                                 NailTab.this.pSoilChartPanel.setChart(new PSoilChart(shearValue));
                                 NailTab.this.updateThreeSubchartMinMaxLabels();
                                 break;
                              }
                           }
                        } else {
                           ((ShearChart)NailTab.this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
                           NailTab.this.mChartPanel.setChart(new MChart(null));
                           NailTab.this.tChartPanel.setChart(new TChart(null));
                           NailTab.this.pSoilChartPanel.setChart(new PSoilChart(null));
                           NailTab.this.updateThreeSubchartMinMaxLabels();
                        }
                     } else {
                        ((ShearChart)NailTab.this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
                        NailTab.this.mChartPanel.setChart(new MChart(null));
                        NailTab.this.tChartPanel.setChart(new TChart(null));
                        NailTab.this.pSoilChartPanel.setChart(new PSoilChart(null));
                        NailTab.this.updateThreeSubchartMinMaxLabels();
                     }
                  } else {
                     ((ShearChart)NailTab.this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
                     NailTab.this.mChartPanel.setChart(new MChart(null));
                     NailTab.this.tChartPanel.setChart(new TChart(null));
                     NailTab.this.pSoilChartPanel.setChart(new PSoilChart(null));
                     NailTab.this.updateThreeSubchartMinMaxLabels();
                  }
               } else {
                  ((ShearChart)NailTab.this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
                  NailTab.this.mChartPanel.setChart(new MChart(null));
                  NailTab.this.tChartPanel.setChart(new TChart(null));
                  NailTab.this.pSoilChartPanel.setChart(new PSoilChart(null));
                  NailTab.this.updateThreeSubchartMinMaxLabels();
               }
            }

            // Repainting happens after the lock is released, so the new selection or the cleared
            // state becomes visible.
            NailTab.this.shearChartPanel.repaint();
         }
      };
      this.shearChartPanel.getDrawComponent().addMouseListener(mouseAdapter);
      this.shearChartPanel.getDrawComponent().addMouseMotionListener(mouseAdapter);
      JPanel shearPanel = new JPanel(new BorderLayout());
      shearPanel.add(this.shearChartPanel, BorderLayout.CENTER);
      this.shearMinMaxLabel = new JLabel("");
      this.shearMinMaxLabel.setPreferredSize(new Dimension(100, 40));
      this.shearMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.shearMinMaxLabel.setBackground(Color.WHITE);
      this.shearMinMaxLabel.setOpaque(true);
      this.shearMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
      JPanel shearSouthPanel = new JPanel(new BorderLayout());
      shearSouthPanel.add(this.shearMinMaxLabel, BorderLayout.CENTER);
      // The legend icon is 20 by 40 pixels and holds two 17-pixel discs, one centred in each
      // 20-pixel half, placed next to the legend text.
      BufferedImage keyLegend = new BufferedImage(20, 40, BufferedImage.TYPE_INT_ARGB_PRE);
      Graphics2D g2d = keyLegend.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setColor(new Color(52, 67, 108));
      g2d.fill(new Ellipse2D.Double(1.5D, 1.5D, 17.0D, 17.0D));
      g2d.setColor(new Color(226, 0, 122));
      g2d.fill(new Ellipse2D.Double(1.5D, 21.5D, 17.0D, 17.0D));
      g2d.dispose();
      JLabel shearKeyLegendLabel = new JLabel(Resource.getLabel("legende_cisaillement"), new ImageIcon(keyLegend), SwingConstants.TRAILING);
      shearSouthPanel.add(shearKeyLegendLabel, BorderLayout.WEST);
      shearPanel.add(shearSouthPanel, BorderLayout.SOUTH);
      this.chartPanel.add(shearPanel);
      // The three subcharts start empty, and the constructor does not fill their labels, so they
      // stay blank until a selection is made or updateCharts runs.
      this.mChartPanel = new ChartPanel(new MChart(null));
      this.mChartPanel.setYInverted(true);
      JPanel mPanel = new JPanel(new BorderLayout());
      mPanel.add(this.mChartPanel, BorderLayout.CENTER);
      this.mMinMaxLabel = new JLabel("");
      this.mMinMaxLabel.setPreferredSize(new Dimension(100, 40));
      this.mMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.mMinMaxLabel.setBackground(Color.WHITE);
      this.mMinMaxLabel.setOpaque(true);
      this.mMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
      mPanel.add(this.mMinMaxLabel, BorderLayout.SOUTH);
      this.chartPanel.add(mPanel);
      this.tChartPanel = new ChartPanel(new TChart(null));
      this.tChartPanel.setYInverted(true);
      JPanel tPanel = new JPanel(new BorderLayout());
      tPanel.add(this.tChartPanel, BorderLayout.CENTER);
      this.tMinMaxLabel = new JLabel("");
      this.tMinMaxLabel.setPreferredSize(new Dimension(100, 40));
      this.tMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.tMinMaxLabel.setBackground(Color.WHITE);
      this.tMinMaxLabel.setOpaque(true);
      this.tMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
      tPanel.add(this.tMinMaxLabel, BorderLayout.SOUTH);
      this.chartPanel.add(tPanel);
      this.pSoilChartPanel = new ChartPanel(new PSoilChart(null));
      this.pSoilChartPanel.setYInverted(true);
      JPanel pSoilPanel = new JPanel(new BorderLayout());
      pSoilPanel.add(this.pSoilChartPanel, BorderLayout.CENTER);
      this.pSoilMinMaxLabel = new JLabel("");
      this.pSoilMinMaxLabel.setPreferredSize(new Dimension(100, 40));
      this.pSoilMinMaxLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.pSoilMinMaxLabel.setBackground(Color.WHITE);
      this.pSoilMinMaxLabel.setOpaque(true);
      this.pSoilMinMaxLabel.setFont(new Font("Segoe UI", Font.PLAIN, 13));
      pSoilPanel.add(this.pSoilMinMaxLabel, BorderLayout.SOUTH);
      this.chartPanel.add(pSoilPanel);
      this.buttonPanel = new JPanel();
      this.add(this.buttonPanel, BorderLayout.SOUTH);
      this.calculateButton = new JButton(Resource.getLabel("calculer_ce_clou"));
      // Runs the kernel for the selected nail only. The stage is then marked as modified, and the
      // shear value with the largest shear is selected.
      this.calculateButton.addActionListener((e) -> {
         TaskDialog taskDialog = new TaskDialog(EndMode.ALWAYS_KEEP_OPENED, new KernelTask(nailShearProfileWizard.getStage(), nailShearProfileWizard.getNails().get(this.nailComboBox.getSelectedIndex())));
         nailShearProfileWizard.getStage().setAsModified(null, null);
         NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(this.nailComboBox.getSelectedIndex()).getSignature());
         // The starting value of -1e100 lets any finite shear win. An infinite shear is turned
         // into NaN, and Math.max returns NaN when either side is NaN; since NaN > maxValue is
         // false, such a value is never chosen. For example, external 12 with internal infinite
         // gives NaN and is skipped, while external 3 with internal 8 gives 8.
         double maxValue = -1.0E100D;
         int index = -1;

         for (int i = 0; i < nailShearProfile.getShearValueCount(); ++i) {
            ShearValue shearValue = nailShearProfile.getShearValue(i);
            double externalShear = shearValue.getExternalShear();
            if (Double.isInfinite(externalShear)) {
               externalShear = Double.NaN;
            }

            double internalShear = shearValue.getInternalShear();
            if (Double.isInfinite(internalShear)) {
               internalShear = Double.NaN;
            }

            double maxShear = Math.max(externalShear, internalShear);
            if (maxShear > maxValue) {
               maxValue = maxShear;
               index = i;
            }
         }

         // When no shear value qualifies, the selection and subcharts stay as they were. Only the
         // selected index of the existing shear chart is changed here; the chart object itself is
         // not replaced.
         if (index > -1) {
            ((ShearChart)this.shearChartPanel.getChart()).setSelectedShearValueIndex(index);
            ShearValue shearValue = nailShearProfile.getShearValue(index);
            this.mChartPanel.setChart(new MChart(shearValue));
            this.tChartPanel.setChart(new TChart(shearValue));
            this.pSoilChartPanel.setChart(new PSoilChart(shearValue));
         }

         this.updateFirstChartMinMaxLabel();
         this.updateThreeSubchartMinMaxLabels();
         this.repaint();
      });
      // Calculation is allowed only when the stage has a selected safety factor set. resetTab
      // checks this again.
      this.calculateButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
      this.buttonPanel.add(this.calculateButton);
      this.calculateAllButton = new JButton(Resource.getLabel("calculer_tous_les_clous"));
      // Same steps as the single-nail button, but the kernel task is built for the whole stage;
      // the selection is still made from the nail shown in the combo box.
      this.calculateAllButton.addActionListener((e) -> {
         TaskDialog taskDialog = new TaskDialog(EndMode.ALWAYS_KEEP_OPENED, new KernelTask(nailShearProfileWizard.getStage()));
         nailShearProfileWizard.getStage().setAsModified(null, null);
         NailShearProfile nailShearProfile = nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(nailShearProfileWizard.getNails().get(this.nailComboBox.getSelectedIndex()).getSignature());
         double maxValue = -1.0E100D;
         int index = -1;

         for (int i = 0; i < nailShearProfile.getShearValueCount(); ++i) {
            ShearValue shearValue = nailShearProfile.getShearValue(i);
            double externalShear = shearValue.getExternalShear();
            if (Double.isInfinite(externalShear)) {
               externalShear = Double.NaN;
            }

            double internalShear = shearValue.getInternalShear();
            if (Double.isInfinite(internalShear)) {
               internalShear = Double.NaN;
            }

            double maxShear = Math.max(externalShear, internalShear);
            if (maxShear > maxValue) {
               maxValue = maxShear;
               index = i;
            }
         }

         if (index > -1) {
            ((ShearChart)this.shearChartPanel.getChart()).setSelectedShearValueIndex(index);
            ShearValue shearValue = nailShearProfile.getShearValue(index);
            this.mChartPanel.setChart(new MChart(shearValue));
            this.tChartPanel.setChart(new TChart(shearValue));
            this.pSoilChartPanel.setChart(new PSoilChart(shearValue));
         }

         this.updateFirstChartMinMaxLabel();
         this.updateThreeSubchartMinMaxLabels();
         this.repaint();
      });
      this.calculateAllButton.setEnabled(nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
      this.buttonPanel.add(this.calculateAllButton);
   }

   /**
    * Clears the shear value selection, empties the three subcharts and their labels, and enables
    * the buttons again according to the stage's current safety factor set. It keeps the current
    * shear chart and only recomputes its label.
    */
   public void resetTab() {
      ((ShearChart)this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
      this.mChartPanel.setChart(new MChart(null));
      this.tChartPanel.setChart(new TChart(null));
      this.pSoilChartPanel.setChart(new PSoilChart(null));
      this.updateFirstChartMinMaxLabel();
      this.updateThreeSubchartMinMaxLabels();
      this.calculateButton.setEnabled(this.nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
      this.calculateAllButton.setEnabled(this.nailShearProfileWizard.getStage().getSelectedSafetyFactorSet() != null);
      this.revalidate();
      this.repaint();
   }

   /**
    * Passes the refresh on to every nail's field panel, including the ones whose cards are hidden.
    */
   public void updateFields() {
      this.nailFieldPanels.stream().forEach(NailFieldPanel::updateFields);
   }

   /**
    * Rebuilds the shear chart from the selected nail's current profile and selects the shear value
    * with the largest shear. If none qualifies, the subcharts are cleared.
    */
   public void updateCharts() {
      NailShearProfile nailShearProfile = this.nailShearProfileWizard.getStage().getNailShearProfileForReinforcement(this.nailShearProfileWizard.getNails().get(this.nailComboBox.getSelectedIndex()).getSignature());
      this.shearChartPanel.setChart(new ShearChart(nailShearProfile));
      double maxValue = -1.0E100D;
      int index = -1;

      for (int i = 0; i < nailShearProfile.getShearValueCount(); ++i) {
         ShearValue shearValue = nailShearProfile.getShearValue(i);
         double externalShear = shearValue.getExternalShear();
         if (Double.isInfinite(externalShear)) {
            externalShear = Double.NaN;
         }

         // Internal shear is counted only in INTERNAL_AND_EXTERNAL mode. Otherwise it stays 0.0,
         // so any entry with a finite external shear scores at least 0. For example, external
         // shears of 3, 7 and 5 in that mode-less case select index 1.
         double internalShear = 0.0D;
         if (nailShearProfile.getNail().getShearCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL) {
            internalShear = shearValue.getInternalShear();
            if (Double.isInfinite(internalShear)) {
               internalShear = Double.NaN;
            }
         }

         // An infinite external shear becomes NaN, which makes maxShear NaN, so that entry is
         // never selected.
         double maxShear = Math.max(externalShear, internalShear);
         if (maxShear > maxValue) {
            maxValue = maxShear;
            index = i;
         }
      }

      if (index > -1) {
         ((ShearChart)this.shearChartPanel.getChart()).setSelectedShearValueIndex(index);
         ShearValue shearValue = nailShearProfile.getShearValue(index);
         this.mChartPanel.setChart(new MChart(shearValue));
         this.tChartPanel.setChart(new TChart(shearValue));
         this.pSoilChartPanel.setChart(new PSoilChart(shearValue));
      } else {
         ((ShearChart)this.shearChartPanel.getChart()).setSelectedShearValueIndex(-1);
         this.mChartPanel.setChart(new MChart(null));
         this.tChartPanel.setChart(new TChart(null));
         this.pSoilChartPanel.setChart(new PSoilChart(null));
      }

      this.updateFirstChartMinMaxLabel();
      this.updateThreeSubchartMinMaxLabels();
   }

   /**
    * Numbers get no decimals in the KN unit system; every other unit system uses
    * DECIMAL_FORMATTER_000.
    */
   private void updateFirstChartMinMaxLabel() {
      Formatter formatter;
      if (this.nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
         formatter = GUIFactory.DECIMAL_FORMATTER_0;
      } else if (this.nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
         formatter = GUIFactory.DECIMAL_FORMATTER_000;
      } else {
         formatter = GUIFactory.DECIMAL_FORMATTER_000;
      }

      // The sentinels are the extreme doubles, so if min is still Double.MAX_VALUE afterwards, no
      // point was seen and the label is cleared.
      double min = Double.MAX_VALUE;
      double max = -Double.MAX_VALUE;
      Iterator curveIterator = this.shearChartPanel.getChart().getCurves().iterator();

      while (true) {
         while (curveIterator.hasNext()) {
            Curve curve = (Curve) curveIterator.next();
            // Only curves that have a naming are counted, so unnamed curves do not change the
            // reported range.
            if (curve.getNaming() != null) {
               Iterator fragmentIterator = curve.getFragments().iterator();

               while (fragmentIterator.hasNext()) {
                  CurveFragment curveFragment = (CurveFragment) fragmentIterator.next();

                  for (int i = 0; i < curveFragment.getPointCount(); ++i) {
                     // The range is taken over the x coordinate of every point; for x values -4.2,
                     // 0 and 7.9 the label reads Min=-4 and Max=8 in KN, each followed by the
                     // force unit string.
                     double x = curveFragment.getX(i);
                     if (x < min) {
                        min = x;
                     }

                     if (x > max) {
                        max = x;
                     }
                  }
               }
            }
         }

         if (min != Double.MAX_VALUE) {
            this.shearMinMaxLabel.setText("Min=" + formatter.format(min) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString() + "    Max=" + formatter.format(max) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString());
         } else {
            this.shearMinMaxLabel.setText("");
         }

         // The outer loop makes a single pass and ends here.
         return;
      }
   }

   /**
    * Recomputes the labels of the three subcharts in the same way as the shear label, each over
    * its own chart's named curves, with the moment, force and force-per-square-length unit strings
    * in that order.
    */
   private void updateThreeSubchartMinMaxLabels() {
      Formatter formatter;
      if (this.nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
         formatter = GUIFactory.DECIMAL_FORMATTER_0;
      } else if (this.nailShearProfileWizard.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
         formatter = GUIFactory.DECIMAL_FORMATTER_000;
      } else {
         formatter = GUIFactory.DECIMAL_FORMATTER_000;
      }

      // Both sentinels are reset before each chart is scanned, so each chart's range is
      // independent; an empty subchart, such as one built from null, gets a blank label.
      double min = Double.MAX_VALUE;
      double max = -Double.MAX_VALUE;
      Iterator curveIterator = this.mChartPanel.getChart().getCurves().iterator();

      Curve curve;
      Iterator fragmentIterator;
      while (curveIterator.hasNext()) {
         curve = (Curve) curveIterator.next();
         if (curve.getNaming() != null) {
            fragmentIterator = curve.getFragments().iterator();

            while (fragmentIterator.hasNext()) {
               CurveFragment curveFragment = (CurveFragment) fragmentIterator.next();

               for (int i = 0; i < curveFragment.getPointCount(); ++i) {
                  double x = curveFragment.getX(i);
                  if (x < min) {
                     min = x;
                  }

                  if (x > max) {
                     max = x;
                  }
               }
            }
         }
      }

      if (min != Double.MAX_VALUE) {
         this.mMinMaxLabel.setText("Min=" + formatter.format(min) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getMomentUnitString() + "    Max=" + formatter.format(max) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getMomentUnitString());
      } else {
         this.mMinMaxLabel.setText("");
      }

      // Starts the scan of the second subchart, whose label uses the force unit.
      min = Double.MAX_VALUE;
      max = -Double.MAX_VALUE;
      curveIterator = this.tChartPanel.getChart().getCurves().iterator();

      while (curveIterator.hasNext()) {
         curve = (Curve) curveIterator.next();
         if (curve.getNaming() != null) {
            fragmentIterator = curve.getFragments().iterator();

            while (fragmentIterator.hasNext()) {
               CurveFragment curveFragment = (CurveFragment) fragmentIterator.next();

               for (int i = 0; i < curveFragment.getPointCount(); ++i) {
                  double x = curveFragment.getX(i);
                  if (x < min) {
                     min = x;
                  }

                  if (x > max) {
                     max = x;
                  }
               }
            }
         }
      }

      if (min != Double.MAX_VALUE) {
         this.tMinMaxLabel.setText("Min=" + formatter.format(min) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString() + "    Max=" + formatter.format(max) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForceUnitString());
      } else {
         this.tMinMaxLabel.setText("");
      }

      // Starts the scan of the third subchart, whose label uses the force-per-square-length unit.
      min = Double.MAX_VALUE;
      max = -Double.MAX_VALUE;
      curveIterator = this.pSoilChartPanel.getChart().getCurves().iterator();

      while (curveIterator.hasNext()) {
         curve = (Curve) curveIterator.next();
         if (curve.getNaming() != null) {
            fragmentIterator = curve.getFragments().iterator();

            while (fragmentIterator.hasNext()) {
               CurveFragment curveFragment = (CurveFragment) fragmentIterator.next();

               for (int i = 0; i < curveFragment.getPointCount(); ++i) {
                  double x = curveFragment.getX(i);
                  if (x < min) {
                     min = x;
                  }

                  if (x > max) {
                     max = x;
                  }
               }
            }
         }
      }

      if (min != Double.MAX_VALUE) {
         this.pSoilMinMaxLabel.setText("Min=" + formatter.format(min) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString() + "    Max=" + formatter.format(max) + " " + this.nailShearProfileWizard.getStage().getProject().getUnitSystem().getForcePerSquareLengthUnitString());
      } else {
         this.pSoilMinMaxLabel.setText("");
      }

      // Repaints the whole tab so that the new label texts and charts appear together.
      this.repaint();
   }

   public NailShearProfileWizard getNailShearProfileWizard() {
      return this.nailShearProfileWizard;
   }
}
