/*
 * A curve fragment whose x values come either from one plain array or from a sequence of arrays,
 * one array per point, with a single point style and point color for every point. For the sequence
 * form, the constructor also computes five values per array: the minimum, the 25%, 50% and 75%
 * estimates, and the maximum, stored in cache. getX always returns the first element of a point's
 * array, not one of these statistics.
 */
package evrilio.talren.gui.chart;

import java.awt.Color;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.stat.ranking.NaNStrategy;

import evrilio.common.Sequence;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Un fragment de courbe commutable
 * (les 'x' sont donnes soit par un tableau simple,
 * soit par une sequence de tableaux) */
@SuppressWarnings("javadoc")
public class CommutableCurveFragment implements CurveFragment {

    /** Les 'x' */
    private final double[] x;

    /** Les 'x' en bloc, si besoin */
    private final Sequence<double[]> xArrays;

    /** La quintet des doubles (min, firstQuartil, median, thirdQuartile, max), pour "x arrays" */
    private final double[][] cache;

    /** Les 'y' */
    private final double[] y;

    /** Le point style */
    private final PointStyle pointStyle;

    /** La couleur des points */
    private final Color pointColor;

    /**
     * Defaults to no point style and the skin's transparent white.
     */
    public CommutableCurveFragment(final double[] x, final double[] y) {
	this(x, y, PointStyle.NONE, TalrenSubstanceSkin.TRANSPARENT_WHITE);
    }

    public CommutableCurveFragment(final double[] x,
				   final double[] y,
				   final PointStyle pointStyle,
				   final Color pointColor) {
	this(x, null, y, pointStyle, pointColor);
    }

    public CommutableCurveFragment(final Sequence<double[]> xArrays,
				   final double[] y,
				   final PointStyle pointStyle,
				   final Color pointColor) {
	this(null, xArrays, y, pointStyle, pointColor);
    }

    /**
     * Exactly one of x and xArrays is expected to be non-null, and getX picks the source by
     * testing xArrays.
     */
    private CommutableCurveFragment(final double[] x,
				   final Sequence<double[]> xArrays,
				   final double[] y,
				   final PointStyle pointStyle,
				   final Color pointColor) {
	this.x = x;
	this.xArrays = xArrays;
	// The cache stays empty in the single-array form.
	this.cache = new double[xArrays != null ? xArrays.size() : 0][];
	for (int i = 0; i < this.cache.length; i++) {
	    final double[] array = xArrays.get(i);
	    final double min = new Min().evaluate(array);
	    final double max = new Max().evaluate(array);
	    // When every value is equal, all five entries are the minimum.
	    final boolean monoValue = min == max;
	    // Arrays of four values or fewer use the mean instead of percentiles: for {1, 2, 3, 6} the
	    // mean is 3, giving 25% = 2, 50% = 3 and 75% = 4.5.
	    final boolean littleArray = array.length <= 4;
	    double mean = 0;
	    if (littleArray) {
		mean = new Mean().evaluate(array);
	    }
	    Percentile percentile = null;
	    // The Percentile is created only when needed; it drops NaN values and uses the legacy
	    // estimation.
	    if (!monoValue && !littleArray) {
		percentile = new Percentile();
		percentile.setData(array);
		percentile.withNaNStrategy(NaNStrategy.REMOVED);
		percentile.withEstimationType(Percentile.EstimationType.LEGACY);
	    }
	    this.cache[i] = new double[] {
		min, // 0%
		monoValue ? min : littleArray ? (min + mean) / 2 : percentile.evaluate(25), // 25%
		monoValue ? min : littleArray ? mean: percentile.evaluate(50), // 50%
		monoValue ? min : littleArray ? (max + mean) / 2 : percentile.evaluate(75), // 75%
		max};
	}
	this.y = y;
	this.pointStyle = pointStyle;
	this.pointColor = pointColor;
    }

    @Override
    public int getPointCount() {
	// The count comes from y, so x or xArrays must hold at least that many entries.
	return y.length;
    }

    @Override
    public double getX(final int index) {
	return xArrays != null ? xArrays.get(index)[0] : x[index];
    }

    @Override
    public double getY(final int index) {
	return y[index];
    }

    @Override
    public PointStyle getPointStyle(final int index) {
	return pointStyle;
    }

    @Override
    public Color getPointColor(final int index) {
	return pointColor;
    }

    @Override
    public CurveStyle getFragmentStyle() {
	return null;
    }

    @Override
    public Color getFragmentColor() {
	return null;
    }
}
