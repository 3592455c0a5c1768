package evrilio.talren.gui.paint;

/**
 * Zoom clamps; each constant holds one value shared by the whole application, so setValue on a
 * constant changes it for every caller.
 */
public enum ZoomBound {
	
	ZOOM_IN_LIMIT {
		
		// The float and double values are set apart; setting one leaves the other at its previous
		// value, 0 if never set.
		private float floatValue;
		private double doubleValue;
		
		@Override
		public ZoomBound setValue(float value) {
			floatValue = value;
			return this;
		}
		
		@Override
		public ZoomBound setValue(double value) {
			doubleValue = value;
			return this;
		}
		
		@Override
		protected float applyZoomBound(float value) {
			// Caps the zoom from above: with a limit of 8, a zoom of 10 becomes 8 and 3 stays 3.
			if (value > floatValue) {
				return floatValue;
			} else {
				return value;
			}
		}
		
		@Override
		protected double applyZoomBound(double value) {
			if (value > doubleValue) {
				return doubleValue;
			} else {
				return value;
			}
		}
		
	},
	
	ZOOM_OUT_LIMIT {
		
		private float floatValue;
		private double doubleValue;
		
		@Override
		public ZoomBound setValue(float value) {
			floatValue = value;
			return this;
		}
		
		@Override
		public ZoomBound setValue(double value) {
			doubleValue = value;
			return this;
		}
		
		@Override
		protected float applyZoomBound(float value) {
			// Raises the zoom from below: with a limit of 0.1, a zoom of 0.05 becomes 0.1.
			if (value < floatValue) {
				return floatValue;
			} else {
				return value;
			}
		}
		
		@Override
		protected double applyZoomBound(double value) {
			if (value < doubleValue) {
				return doubleValue;
			} else {
				return value;
			}
		}
		
	},
	
	ENFORCE_ZOOM {
		
		private float floatValue;
		private double doubleValue;
		
		@Override
		public ZoomBound setValue(float value) {
			floatValue = value;
			return this;
		}
		
		@Override
		public ZoomBound setValue(double value) {
			doubleValue = value;
			return this;
		}
		
		@Override
		protected float applyZoomBound(float value) {
			// Ignores the input and returns the stored value.
			return floatValue;
		}
		
		@Override
		protected double applyZoomBound(double value) {
			return doubleValue;
		}
		
	};
	
	/**
	 * Sets the float value of this zoom bound.
	 * @param value The new value for this zoom bound
	 * @return This instance of zoom bound, useful for chaining methods
	 */
	public abstract ZoomBound setValue(float value);
	
	/**
	 * Sets the double value of this zoom bound.
	 * @param value The new value for this zoom bound
	 * @return This instance of zoom bound, useful for chaining methods
	 */
	public abstract ZoomBound setValue(double value);
	
	/**
	 * Applies this zoom bound to a float value.
	 * @param value The value to be modified by this zoom bound's limits
	 * @return The modified value
	 */
	protected abstract float applyZoomBound(float value);
	
	/**
	 * Applies this zoom bound to a double value.
	 * @param value The value to be modified by this zoom bound's limits
	 * @return The modified value
	 */
	protected abstract double applyZoomBound(double value);
	
	/**
	 * Applies these zoom bounds to a float value. This function enforces all
	 * zoom bounds, one after the other. Not every permutation of zoom bounds
	 * will give the correct result: having an enforce zoom followed by a limit
	 * will give the enforced zoom value regardless of its parameter value,
	 * whereas it would have given the limit value had the order been reversed.
	 * The order of zoom bound parameters may therefore matter depending on
	 * their types and is the responsibility of the caller.
	 * @param zoom The value to be bounded by the given zoom bounds
	 * @param zoomBounds The zoom bounds to apply
	 * @return The bounded zoom value
	 */
	public static float applyZoomBounds(float zoom, ZoomBound... zoomBounds) {
		// Bounds are applied in argument order, each on the previous result; with no bounds the
		// zoom is returned unchanged.
		for (ZoomBound zoomBound : zoomBounds) {
			zoom = zoomBound.applyZoomBound(zoom);
		}
		return zoom;
	}
	
	/**
	 * Applies these zoom bounds to a double value. This function enforces all
	 * zoom bounds, one after the other. Not every permutation of zoom bounds
	 * will give the correct result: having an enforce zoom followed by a limit
	 * will give the enforced zoom value regardless of its parameter value,
	 * whereas it would have given the limit value had the order been reversed.
	 * The order of zoom bound parameters may therefore matter depending on
	 * their types and is the responsibility of the caller.
	 * @param zoom The value to be bounded by the given zoom bounds
	 * @param zoomBounds The zoom bounds to apply
	 * @return The bounded zoom value
	 */
	public static double applyZoomBounds(double zoom, ZoomBound... zoomBounds) {
		for (ZoomBound zoomBound : zoomBounds) {
			zoom = zoomBound.applyZoomBound(zoom);
		}
		return zoom;
	}

}
