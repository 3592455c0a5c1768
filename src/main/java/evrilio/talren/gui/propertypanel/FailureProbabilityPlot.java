/*
 * Plots failure probability on a logarithmic domain axis against time on a TimeAxis range, drawn
 * with a line-only renderer. The white background has black major and grey minor gridlines on both
 * axes. When the background is drawn, two translucent zones are painted beneath the data. The
 * first is a red band between the ELU and ELS beta-limit curves. The second is an orange zone from
 * the ELS curve out to probability 1. Both cover times from 1 to 100. Each curve point maps a time
 * to Φ(−β), where β comes from ConceptionPoint.calculateBetaForYear with the reliability class's
 * limit. Bold italic "ELU" and "ELS" captions are then written at fixed data positions.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.task.ConceptionPoint;

public class FailureProbabilityPlot extends XYPlot {

  private final Situation situation;

  public FailureProbabilityPlot(final Situation situation,
                                final DefaultXYDataset dataset) {
    // The second constructor argument is the domain axis and the third is the range axis. The
    // renderer draws lines without shapes.
    super(dataset,
          new FailureProbabilityAxis(situation),
          new TimeAxis(),
          new XYLineAndShapeRenderer(true, false));
    this.situation = situation;

    setBackgroundPaint(Color.WHITE);
    setDomainGridlinePaint(Color.BLACK);
    setDomainMinorGridlinePaint(Color.GRAY);
    setDomainMinorGridlinesVisible(true);
    setRangeGridlinePaint(Color.BLACK);
    setRangeMinorGridlinePaint(Color.GRAY);
    setRangeMinorGridlinesVisible(true);
  }

  @Override
  public void drawBackground(final Graphics2D g2, final Rectangle2D area) {
    super.drawBackground(g2, area);

    // The band is traced forward along the ELU curve and then back along the ELS curve. The two
    // passes together close the outline without crossing.
    DoublePolygon eluPolygon = new DoublePolygon();
    // The exponent runs from 0 to 2 in steps of 0.05, so time runs from 1 to 100. The 2.00001
    // bound lets the last step reach 2 despite rounding in the repeated additions.
    for (double i = 0; i <= 2.00001; i = i + 0.05) {
      final double time = Math.pow(10, i);
      // Each x is the normal CDF of −β(time), converted to screen coordinates on the
      // failure-probability axis.
      double x = getDomainAxis()
          .valueToJava2D(ConceptionPoint.NORMAL_DISTRIBUTION
                             .cumulativeProbability(-ConceptionPoint
                                 .calculateBetaForYear(situation
                                     .getVariabilityResultManager()
                                     .getReliabilityClass().getELUBetaLimit(),
                                                       time)), area,
                         getDomainAxisEdge());
      double y = getRangeAxis().valueToJava2D(time, area, getRangeAxisEdge());
      eluPolygon.addPoint(x, y);
    }
    // The exponent runs backwards from 2 to 0. The −0.00001 bound keeps time 1 inside the loop
    // despite rounding.
    for (double i = 2; i >= -0.00001; i = i - 0.05) {
      final double time = Math.pow(10, i);
      double x = getDomainAxis()
          .valueToJava2D(ConceptionPoint.NORMAL_DISTRIBUTION
                             .cumulativeProbability(-ConceptionPoint
                                 .calculateBetaForYear(situation
                                     .getVariabilityResultManager()
                                     .getReliabilityClass().getELSBetaLimit(),
                                                       time)), area,
                         getDomainAxisEdge());
      double y = getRangeAxis().valueToJava2D(time, area, getRangeAxisEdge());
      eluPolygon.addPoint(x, y);
    }
    // An alpha of 40 out of 255 keeps the shading faint, so the gridlines and data stay visible
    // through it.
    g2.setColor(new Color(255, 0, 0, 40));
    g2.fill(eluPolygon);

    DoublePolygon elsPolygon = new DoublePolygon();
    // The ELS curve is sampled more coarsely here, with an exponent step of 0.1.
    for (double i = 0; i <= 2.00001; i = i + 0.1) {
      final double time = Math.pow(10, i);
      double x = getDomainAxis()
          .valueToJava2D(ConceptionPoint.NORMAL_DISTRIBUTION
                             .cumulativeProbability(-ConceptionPoint
                                 .calculateBetaForYear(situation
                                     .getVariabilityResultManager()
                                     .getReliabilityClass().getELSBetaLimit(),
                                                       time)), area,
                         getDomainAxisEdge());
      double y = getRangeAxis().valueToJava2D(time, area, getRangeAxisEdge());
      elsPolygon.addPoint(x, y);
    }
    // These corners close the polygon at probability 1 for time 100, then time 1. The zone
    // therefore covers everything right of the ELS curve.
    double x = getDomainAxis()
        .valueToJava2D(1, area, getDomainAxisEdge());
    double y = getRangeAxis().valueToJava2D(100, area, getRangeAxisEdge());
    elsPolygon.addPoint(x, y);
    x = getDomainAxis()
        .valueToJava2D(1, area, getDomainAxisEdge());
    y = getRangeAxis().valueToJava2D(1, area, getRangeAxisEdge());
    elsPolygon.addPoint(x, y);

    g2.setColor(new Color(255, 128, 0, 40));
    g2.fill(elsPolygon);

    // The current font is saved and restored at the end, so the enlarged caption font does not
    // leak into later drawing.
    Font tempFont = g2.getFont();
    g2.setFont(g2.getFont().deriveFont(Font.BOLD | Font.ITALIC, 15));
    // The ELU caption sits at probability 0.003 and time 70. The ELS caption uses probability 0.2
    // at the same time.
    x = getDomainAxis()
        .valueToJava2D(0.003, area, getDomainAxisEdge());
    y = getRangeAxis().valueToJava2D(70, area, getRangeAxisEdge());

    g2.setColor(new Color(128, 0, 0, 192));
    g2.drawString("ELU", (float) x, (float) y);

    x = getDomainAxis()
        .valueToJava2D(0.2, area, getDomainAxisEdge());
    y = getRangeAxis().valueToJava2D(70, area, getRangeAxisEdge());

    g2.setColor(new Color(128, 64, 0, 192));
    g2.drawString("ELS", (float) x, (float) y);

    g2.setFont(tempFont);
  }

}
