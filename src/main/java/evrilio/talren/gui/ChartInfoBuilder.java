/*
 * Fluent builder for ChartInfo: builder() creates a builder holding a single ChartInfoImpl, each
 * setter writes straight into it and returns the builder, and build() hands out that same
 * instance. Calling setters after build() therefore changes the ChartInfo already returned, and
 * building twice yields the same object. Values left unset keep the defaults declared in
 * ChartInfoImpl.
 */
package evrilio.talren.gui;

import java.awt.geom.Point2D;

import org.jfree.data.Range;

import evrilio.common.Selector;

/**
 * Builder de ChartInfo
 */
public class ChartInfoBuilder {

	private final ChartInfoImpl impl = new ChartInfoImpl();
	
	/**
	 * Private so that instances come only from builder().
	 */
	private ChartInfoBuilder() {
		// Rien
	}
	
	public ChartInfoBuilder setXRange(Range xRange) {
		impl.setXRange(xRange);
		return this;
	}
	
	public ChartInfoBuilder setXRange(double xMin, double xMax) {
		impl.setXRange(new Range(xMin, xMax));
		return this;
	}
	
	public ChartInfoBuilder setYRange(Range yRange) {
		impl.setYRange(yRange);
		return this;
	}
	
	public ChartInfoBuilder setYRange(double yMin, double yMax) {
		impl.setYRange(new Range(yMin, yMax));
		return this;
	}
	
	public ChartInfoBuilder setRanges(RangeProvider rangeProvider) {
		
		impl.setXRange(rangeProvider.getXRange());
		impl.setYRange(rangeProvider.getYRange());
		return this;
	}
	
	/**
	 * Also sets the column count to 1, so call setKeyColumnCountForLayout afterwards to get more
	 * than one column.
	 */
	public ChartInfoBuilder setKeyRowCountForLayout(int keyRowCountForLayout) {
		
		impl.setKeyRowCountForLayout(keyRowCountForLayout);
		impl.setKeyColumnCountForLayout(1);
		return this;
	}

	public ChartInfoBuilder setKeyColumnCountForLayout(int keyColumnCountForLayout) {
	
		impl.setKeyColumnCountForLayout(keyColumnCountForLayout);
		return this;
	}	
	
	public ChartInfoBuilder setChartLayout(ChartLayout chartLayout) {
		
		impl.setChartLayout(chartLayout);
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public ChartInfoBuilder setPointSelector(Selector<? super Point2D> pointSelector) {
		
		// Wraps the single selector in a one-element array; the raw array creation is why the cast
		// is unchecked.
		impl.setPointSelectors(new Selector[]{pointSelector});
		return this;
	}
	
	public ChartInfoBuilder setPointSelectors(@SuppressWarnings("unchecked") Selector<? super Point2D> ... pointSelectors) {
		
		impl.setPointSelectors(pointSelectors);
		return this;
	}
	
	public ChartInfo build() {
		
		// Returns the live instance, not a copy.
		return impl;
	}
	
	public static ChartInfoBuilder builder() {
		
		return new ChartInfoBuilder();
	}
	
	private static class ChartInfoImpl implements ChartInfo {
		
	    /**
	     * Defaults are no ranges, no selectors, FRAMED_CHART, and STANDARD_KEY_LAYOUT for both key
	     * counts.
	     */
	    private Range xRange = null;
	    private Range yRange = null;	
	    private Selector<? super Point2D>[] pointSelectors = new Selector[0];	
	    private ChartLayout chartLayout = ChartLayout.FRAMED_CHART;
	    private int keyRowCountForLayout = STANDARD_KEY_LAYOUT;
	    private int keyColumnCountForLayout = STANDARD_KEY_LAYOUT;
	
		@Override
		public Range getXRange() {
			return xRange;
		}
	
		private void setXRange(Range xRange) {
			this.xRange = xRange;
		}
	
		@Override
		public Range getYRange() {
			return yRange;
		}
	
		private void setYRange(Range yRange) {
			this.yRange = yRange;
		}
	
		@Override
		public ChartLayout getChartLayout() {
			return chartLayout;
		}
	
		private void setChartLayout(ChartLayout chartLayout) {
			this.chartLayout = chartLayout;
		}
	
		@Override
		public int getKeyRowCountForLayout() {
			return keyRowCountForLayout;
		}
	
		private void setKeyRowCountForLayout(int keyRowCountForLayout) {
			this.keyRowCountForLayout = keyRowCountForLayout;
		}
	
		@Override
		public int getKeyColumnCountForLayout() {
			return keyColumnCountForLayout;
		}
	
		private void setKeyColumnCountForLayout(int keyColumnCountForLayout) {
			this.keyColumnCountForLayout = keyColumnCountForLayout;
		}
		
		@Override
		public Selector<? super Point2D> getPointSelector(int index) {
			// An index past the end, or a negative one, falls back to the last selector; with two
			// selectors, index 5 returns the second. At least one selector must be set for the
			// fallback to find one.
			try {
				return pointSelectors[index];
			} catch (IndexOutOfBoundsException e) {
			    return pointSelectors[pointSelectors.length - 1];
			}
		}
	
		private void setPointSelectors(Selector<? super Point2D>[] pointSelectors) {
			this.pointSelectors = pointSelectors;
		}
	};
}
