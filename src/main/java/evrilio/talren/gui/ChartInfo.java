package evrilio.talren.gui;

import java.awt.geom.Point2D;

import org.jfree.data.Range;

import evrilio.common.Selector;

/**
 * Interface définissant des données utiles à un chart contenant des points 2D
 */
public interface ChartInfo {

    /**
     * Sentinel value meaning the key layout is left to the default rather than a fixed row or
     * column count.
     */
    public static final int STANDARD_KEY_LAYOUT = -1;

    public Range getXRange();

    public Range getYRange();

    public ChartLayout getChartLayout();

    public int getKeyRowCountForLayout();

    public int getKeyColumnCountForLayout();

    public Selector<? super Point2D> getPointSelector(int index);
}
