/*
 * Text with a native size that is scaled by the chart context's main ratio, for example 12 × 1.5 =
 * 18.
 */
package evrilio.talren.gui.chart;

import evrilio.common.Dimension2D;

public class DefaultSizedString implements SizedString {
    
    private final String text;
    
    private final double nativeSize;

    public DefaultSizedString(String text, double nativeSize) {
        this.text = text;
        this.nativeSize = nativeSize;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public double getSize(ChartContext chartContext) {
        return chartContext.getMainRatio() * nativeSize;
    }

    /**
     * A constant 1.0, so the text is never stretched horizontally whatever its measured
     * dimensions.
     */
    @Override
    public double getXScale(Dimension2D stringDimensions, ChartContext chartContext) {
        return 1.0;
    }
    
}
