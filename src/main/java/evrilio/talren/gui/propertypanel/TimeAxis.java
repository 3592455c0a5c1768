/*
 * Vertical logarithmic axis for a time scale in years, fixed to the range 1 to 100 with a
 * hand-made set of tick marks. The constructor sets the label and locks the range. The tick
 * override then replaces the ticks the library would compute with a constant list of decade and
 * sub-decade marks.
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

public class TimeAxis extends LogarithmicAxis {

	public TimeAxis() {
		// The label text comes from the resource key temps_annees and is made bold a few lines
		// down by deriving a bold font from the current label font.
		super(Resource.getLabel("temps_annees"));
		// Range and default auto range are both 1 to 100, two decades, which is exactly the span
		// the fixed ticks below cover. A logarithmic scale cannot reach zero, so the lower bound
		// is 1.
		setRange(new Range(1, 100));
		setDefaultAutoRange(new Range(1, 100));
		// Turns auto-ranging off without sending a change notification, so the range set above
		// stays in place even when plotted data falls outside 1 to 100.
		setAutoRange(false, false);
		setLabelFont(getLabelFont().deriveFont(Font.BOLD));
	}

	/**
	 * Ignores the graphics, data area and edge and always returns the same 19 ticks, so the marks
	 * do not adapt to the axis length or to a changed range. Every tick is anchored at its
	 * centre-right, so its text sits to the left of the axis line, with no rotation.
	 */
	@Override
	protected List2 refreshTicksVertical(Graphics2D g2, Rectangle2D dataArea, RectangleEdge edge) {
		List2 ticks = new SmartList();
		// First decade: a major tick at 1 and minors at 2 to 9. Only 1, 2 and 5 carry text; the
		// other minors are unlabelled marks.
		ticks.add(new NumberTick(TickType.MAJOR, 1, "1", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 2, "2", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 3, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 4, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 5, "5", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 6, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 7, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 8, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 9, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));

		// The second decade repeats the pattern times ten, with labels at 10, 20 and 50 and blank
		// minors elsewhere.
		ticks.add(new NumberTick(TickType.MAJOR, 10, "10", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 20, "20", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 30, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 40, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 50, "50", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 60, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 70, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 80, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
		ticks.add(new NumberTick(TickType.MINOR, 90, "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));

		// A closing major tick at 100, the top of the range.
		ticks.add(new NumberTick(TickType.MAJOR, 100, "100", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));

		return ticks;
	}
}
