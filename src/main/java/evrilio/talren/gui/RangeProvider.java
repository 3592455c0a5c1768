/*
 * Supplies x and y ranges as JFreeChart Range objects.
 */
package evrilio.talren.gui;

import org.jfree.data.Range;

public interface RangeProvider {

    Range getXRange();

    Range getYRange();
}
