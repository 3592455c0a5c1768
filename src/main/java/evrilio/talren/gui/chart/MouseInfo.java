/*
 * Immutable holder of two coordinate pairs, x/y and mouseX/mouseY, plus one ChartInfo and an array
 * of other ChartInfos. The array is stored and returned as given, without copying.
 */
package evrilio.talren.gui.chart;

public class MouseInfo {
    
    private final double x;
    
    private final double y;
    
    private final ChartInfo chartInfo;
    
    private final ChartInfo[] otherChartInfos;
    
    private final double mouseX;
    
    private final double mouseY;

    public MouseInfo(double x, double y, ChartInfo chartInfo, ChartInfo[] otherChartInfos, double mouseX, double mouseY) {
        this.x = x;
        this.y = y;
        this.chartInfo = chartInfo;
        this.otherChartInfos = otherChartInfos;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public ChartInfo getChartInfo() {
        return chartInfo;
    }

    public ChartInfo[] getOtherChartInfos() {
        return otherChartInfos;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }
    
}
