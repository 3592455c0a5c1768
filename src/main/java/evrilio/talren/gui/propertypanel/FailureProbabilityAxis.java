/*
 * Builds a logarithmic failure-probability axis whose label includes the situation's reliability
 * class. The range is fixed from 1e-8 to 1, and auto-ranging is off. Horizontal ticks are not
 * computed from the drawing area. Instead the same hard-coded list is returned every time. It has
 * a labelled major tick at each power of ten from 1E-8 to 1, and eight unlabelled minor ticks at 2
 * to 9 times each decade below 1. FailureProbabilityPlot uses this axis as its domain axis, so it
 * draws horizontally in the default orientation.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;

public class FailureProbabilityAxis extends LogarithmicAxis {

  public FailureProbabilityAxis(final Situation situation) {
    // The reliability class is read once here, so the label does not follow later changes to that
    // class. The situation's variability result manager and reliability class must be non-null.
    super(Resource.getLabel("probabilite_defaillance") + " (" +
                            Resource.getLabel("classe_fiabilite") +
                            " " +
                            situation.getVariabilityResultManager()
                                     .getReliabilityClass().toString() +
                            ")");
    // Exponent-style labels only apply to ticks the superclass generates. The overridden
    // horizontal ticks carry their own text.
    setExpTickLabelsFlag(true);
    // The current range and the default range are both set to exactly the span the hard-coded
    // ticks cover.
    setRange(new Range(0.00000001D, 1D));
    setDefaultAutoRange(new Range(0.00000001D, 1D));
    // With auto-range off, plotted data cannot rescale the axis away from 1e-8 to 1.
    setAutoRange(false, false);
    setLabelFont(getLabelFont().deriveFont(Font.BOLD));
  }

  /**
   * graphics, dataArea and edge are ignored. Vertical placement would still use the inherited tick
   * logic.
   */
  @Override
  protected List2 refreshTicksHorizontal(final Graphics2D g2,
                                         final Rectangle2D dataArea,
                                         final RectangleEdge edge) {
    final List2 ticks = new SmartList();
    // Each major tick has a text label, top-centre anchors and a rotation angle of 0.
    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-8,
                             "1E-8",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    // These produce minor ticks at 2e-8 through 9e-8. Their empty labels mean they only show as
    // minor gridlines.
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-8,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    // The same pattern repeats for each decade: a labelled major tick at the power of ten, then
    // minors at 2 to 9 times it.
    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-7,
                             "1E-7",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-7,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-6,
                             "1E-6",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-6,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-5,
                             "1E-5",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-5,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-4,
                             "1E-4",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-4,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    // For the 1E-3 decade, the minors fall at 0.002 through 0.009.
    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-3,
                             "1E-3",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-3,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-2,
                             "1E-2",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-2,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    ticks.add(new NumberTick(TickType.MAJOR,
                             1e-1,
                             "1E-1",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));
    // The last minor tick in the list is 9 × 1e-1 = 0.9, just below the top of the range.
    for (int i = 2; i <= 9; i++) {
      ticks.add(new NumberTick(TickType.MINOR,
                               i * 1e-1,
                               "",
                               TextAnchor.TOP_CENTER,
                               TextAnchor.TOP_CENTER,
                               0.00D));
    }

    // The closing major tick at 1 has no minor ticks after it, because the range ends there.
    ticks.add(new NumberTick(TickType.MAJOR,
                             1.00e0,
                             "1",
                             TextAnchor.TOP_CENTER,
                             TextAnchor.TOP_CENTER,
                             0.00D));

    // The list holds 9 major and 64 minor ticks, 73 in all, whatever the zoom level.
    return ticks;
  }
}
