package evrilio.talren.gui.chart;

import java.awt.geom.Rectangle2D;

/**
 * Les coordonnees d'un {@link Chart}
 */
public class ChartInfo {

    /** Les bornes du curve sur le {@link ChartContext#getCellBounds() cell}
     * (selon les 'minX', 'maxX', 'minY' et 'maxY') */
    private final Rectangle2D curveBounds;

    /** La valeur minimale en X */
    private final double minX;

    /** La valeur maximale en X */
    private final double maxX;

    /** La valeur minimale en Y */
    private final double minY;

    /** La valeur maximale en Y */
    private final double maxY;

    /** Le chart */
    private final Chart chart;

    /** Constructeur */
    public ChartInfo(final Rectangle2D curveBounds,
		     final double minX,
		     final double maxX,
		     final double minY,
		     final double maxY,
		     final Chart chart) {
	// Values are stored as given; no check that min is below max or that the bounds are not null.
	this.curveBounds = curveBounds;
	this.minX = minX;
	this.maxX = maxX;
	this.minY = minY;
	this.maxY = maxY;
	this.chart = chart;
    }

    /**
     * Les bornes du curve sur le {@link ChartContext#getCellBounds() cell}
     * (selon les 'minX', 'maxX', 'minY' et 'maxY') */
    public Rectangle2D getCurveBounds() {
	// Returns the stored rectangle itself, so a caller that changes it changes this info too.
	return curveBounds;
    }

    /** La valeur minimale en X */
    public double getMinX() {
	return minX;
    }

    /** La valeur maximale en X */
    public double getMaxX() {
	return maxX;
    }

    /** La valeur minimale en Y */
    public double getMinY() {
	return minY;
    }

    /** La valeur maximale en Y */
    public double getMaxY() {
	return maxY;
    }

    /** Le chart */
    public Chart getChart() {
	return chart;
    }
}
