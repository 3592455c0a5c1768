/*
 * Immutable holder of the cell bounds, the curve area size and a main ratio. DefaultSizedString
 * multiplies its native size by this ratio.
 */
package evrilio.talren.gui.chart;

import java.awt.geom.Rectangle2D;

public class DefaultChartContext implements ChartContext {

    private final Rectangle2D cellBounds;

    private final double curveWidth;

    private final double curveHeight;

    private final double mainRatio;

    public DefaultChartContext(Rectangle2D cellBounds, double curveWidth, double curveHeight, double mainRatio) {
        this.cellBounds = cellBounds;
        this.curveWidth = curveWidth;
        this.curveHeight = curveHeight;
        this.mainRatio = mainRatio;
    }

    @Override
    public Rectangle2D getCellBounds() {
        return cellBounds;
    }

    @Override
    public double getCurveWidth() {
        return curveWidth;
    }

    @Override
    public double getCurveHeight() {
        return curveHeight;
    }

    @Override
    public double getMainRatio() {
        return mainRatio;
    }
    
}
