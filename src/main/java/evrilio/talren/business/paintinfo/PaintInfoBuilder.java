/*
 * Builds PaintInfo values through a fluent builder that wraps one private mutable implementation.
 * A builder starts either from a zoom factor, with every other property zero, false or null, or
 * from an existing PaintInfo, which it takes over directly or copies property by property. Each
 * setter writes straight into that one object and returns the builder for chaining, and build
 * hands back that same object rather than a snapshot. The zoom factor is the only property fixed
 * at creation, and setRealBoundsFrom derives the real-coordinate bounds from a transform and the
 * paint-zone size through Renderer.
 */
package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.Renderer;

public class PaintInfoBuilder {

	/**
	 * The single instance that every setter mutates and that build returns. It is never replaced
	 * after construction, so calling build twice yields the same object, and setter calls made
	 * after build change it too.
	 */
	private final PaintInfoImpl paintInfo;

	private PaintInfoBuilder(double zoomFactor) {
		this.paintInfo = new PaintInfoImpl(zoomFactor);
	}

	private PaintInfoBuilder(PaintInfo paintInfo) {
		// When the argument is already this builder's own implementation, it is taken over rather
		// than copied. Every setter then changes the very object the caller passed in, and any
		// other holder of it sees the change.
		if (paintInfo instanceof PaintInfoImpl) {
			this.paintInfo = (PaintInfoImpl) paintInfo;
		} else {
			// Any other PaintInfo is copied through its getters, and object values such as the
			// Dimension, transform, Point and Rectangle2D are stored exactly as returned, without
			// cloning. A null argument fails the instanceof test and then throws
			// NullPointerException on this call.
			this.paintInfo = new PaintInfoImpl(paintInfo.getZoomFactor());
			this.paintInfo.setTransparencyLevel(paintInfo.getTransparencyLevel());
			this.paintInfo.setInferiorBoundFValue(paintInfo.getInferiorBoundFValue());
			this.paintInfo.setSuperiorBoundFValue(paintInfo.getSuperiorBoundFValue());
			this.paintInfo.setShowAllFailureSurfaces(paintInfo.isShowAllFailureSurfaces());
			this.paintInfo.setInferiorBoundEnabled(paintInfo.isInferiorBoundEnabled());
			this.paintInfo.setSuperiorBoundEnabled(paintInfo.isSuperiorBoundEnabled());
			this.paintInfo.setThumbnailDrawing(paintInfo.isThumbnailDrawing());
			this.paintInfo.setPrintDrawing(paintInfo.isPrintDrawing());
			this.paintInfo.setPaintZoneDimensions(paintInfo.getPaintZoneDimensions());
			this.paintInfo.setSelectedPaintable(paintInfo.getSelectedPaintable());
			this.paintInfo.setCurrentAffineTransform(paintInfo.getCurrentAffineTransform());
			this.paintInfo.setMousePosition(paintInfo.getMousePosition());
			this.paintInfo.setRealBounds(paintInfo.getRealBounds());
			this.paintInfo.setEnvelope(paintInfo.getEnvelope());
			this.paintInfo.setCriticalFailureSurface(paintInfo.getCriticalFailureSurface());
			this.paintInfo.setSelectedFailureSurface(paintInfo.getSelectedFailureSurface());
			this.paintInfo.setFailureSurfaceColor(paintInfo.getFailureSurfaceColor());
		}
	}

	/**
	 * Each setter here forwards to the matching private setter of the wrapped object and returns
	 * this, so calls chain in any order. A later call for the same property replaces the earlier
	 * value.
	 */
	public PaintInfoBuilder setTransparencyLevel(double transparencyLevel) {
		paintInfo.setTransparencyLevel(transparencyLevel);
		return this;
	}

	public PaintInfoBuilder setInferiorBoundFValue(double inferiorBoundFValue) {
		paintInfo.setInferiorBoundFValue(inferiorBoundFValue);
		return this;
	}

	public PaintInfoBuilder setSuperiorBoundFValue(double superiorBoundFValue) {
		paintInfo.setSuperiorBoundFValue(superiorBoundFValue);
		return this;
	}

	public PaintInfoBuilder setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
		paintInfo.setShowAllFailureSurfaces(showAllFailureSurfaces);
		return this;
	}

	public PaintInfoBuilder setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
		paintInfo.setInferiorBoundEnabled(inferiorBoundEnabled);
		return this;
	}

	public PaintInfoBuilder setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
		paintInfo.setSuperiorBoundEnabled(superiorBoundEnabled);
		return this;
	}

	public PaintInfoBuilder setThumbnailDrawing(boolean thumbnailDrawing) {
		paintInfo.setThumbnailDrawing(thumbnailDrawing);
		return this;
	}

	public PaintInfoBuilder setPrintDrawing(boolean printDrawing) {
		paintInfo.setPrintDrawing(printDrawing);
		return this;
	}

	/**
	 * The Dimension object itself is kept, so changing it afterwards also changes what the built
	 * PaintInfo reports.
	 */
	public PaintInfoBuilder setPaintZoneDimensions(Dimension paintZoneDimensions) {
		paintInfo.setPaintZoneDimensions(paintZoneDimensions);
		return this;
	}

	public PaintInfoBuilder setSelectedPaintable(Paintable selectedPaintable) {
		paintInfo.setSelectedPaintable(selectedPaintable);
		return this;
	}

	public PaintInfoBuilder setCurrentAffineTransform(AffineTransform currentAffineTransform) {
		paintInfo.setCurrentAffineTransform(currentAffineTransform);
		return this;
	}

	public PaintInfoBuilder setMousePosition(Point mousePosition) {
		paintInfo.setMousePosition(mousePosition);
		return this;
	}

	/**
	 * Stores the rectangle as given. This setter and setRealBoundsFrom overwrite each other, so
	 * whichever runs last wins.
	 */
	public PaintInfoBuilder setRealBounds(Rectangle2D realBounds) {
		paintInfo.setRealBounds(realBounds);
		return this;
	}

	/**
	 * Only realBounds is set here; the transform and dimensions passed in are not stored.
	 * setCurrentAffineTransform and setPaintZoneDimensions must still be called if readers need
	 * those values.
	 */
	public PaintInfoBuilder setRealBoundsFrom(AffineTransform currentAffineTransform, Dimension paintZoneDimensions) {
		// The top-left pixel (0,0) is converted to real coordinates to give one corner of the
		// rectangle. Both arguments must be non-null.
		final Point2D topLeft = Renderer.getRealCoordinates(new Point(), currentAffineTransform, paintZoneDimensions.width, paintZoneDimensions.height);

		// Width and height are pixel sizes divided by the transform's scale: an 800 by 600 zone at
		// scale 2 by -2 gives 400 by -300. A negative size is normalised by building the rectangle
		// from its two diagonal corners, and a zero scale gives infinity.
		final double width = paintZoneDimensions.getWidth() / currentAffineTransform.getScaleX();
		final double height = paintZoneDimensions.getHeight() / currentAffineTransform.getScaleY();
		final Rectangle2D realBounds = new Rectangle2D.Double();
		// With a top-left corner at (10, 50), width 400 and height -300, the diagonal runs from
		// (10, 50) to (410, -250). That gives a rectangle at x 10, y -250, 400 wide and 300 high.
		realBounds.setFrameFromDiagonal(topLeft.getX(), topLeft.getY(), topLeft.getX() + width, topLeft.getY() + height);
		paintInfo.setRealBounds(realBounds);
		return this;
	}

	public PaintInfoBuilder setEnvelope(Envelope envelope) {
		paintInfo.setEnvelope(envelope);
		return this;
	}

	public PaintInfoBuilder setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
		paintInfo.setCriticalFailureSurface(criticalFailureSurface);
		return this;
	}

	public PaintInfoBuilder setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
		paintInfo.setSelectedFailureSurface(selectedFailureSurface);
		return this;
	}

	public PaintInfoBuilder setFailureSurfaceColor(Color failureSurfaceColor) {
		paintInfo.setFailureSurfaceColor(failureSurfaceColor);
		return this;
	}

	/**
	 * Returns the wrapped object itself, not a copy. The builder stays usable, and further setter
	 * calls keep mutating the PaintInfo already returned.
	 */
	public PaintInfo build() {
		return paintInfo;
	}

	/**
	 * Entry point for a fresh set of values. The zoom can only be chosen here or inherited through
	 * builder(PaintInfo).
	 */
	public static PaintInfoBuilder builder(double zoomFactor) {
		return new PaintInfoBuilder(zoomFactor);
	}

	/**
	 * Changes some values of an existing PaintInfo while keeping its zoom factor. See the
	 * constructor for when the argument itself gets mutated.
	 */
	public static PaintInfoBuilder builder(PaintInfo paintInfo) {
		return new PaintInfoBuilder(paintInfo);
	}

	/**
	 * Only the enclosing builder can create or change instances, because both the class and its
	 * setters are private.
	 */
	private static class PaintInfoImpl implements PaintInfo {

		private final double zoomFactor;
		private double transparencyLevel;
		private double inferiorBoundFValue;
		private double superiorBoundFValue;
		private boolean showAllFailureSurfaces;
		private boolean inferiorBoundEnabled;
		private boolean superiorBoundEnabled;
		private boolean thumbnailDrawing;
		private boolean printDrawing;
		private Dimension paintZoneDimensions;
		private Paintable selectedPaintable;
		private AffineTransform currentAffineTransform;
		private Point mousePosition;
		private Rectangle2D realBounds;
		private Envelope envelope;
		private FailureSurface criticalFailureSurface;
		private FailureSurface selectedFailureSurface;
		private Color failureSurfaceColor;

		/**
		 * These assignments repeat Java's field defaults (numbers 0, flags false, objects null),
		 * so a getter for a property never set returns one of those values.
		 */
		private PaintInfoImpl(double zoomFactor) {
			this.zoomFactor = zoomFactor;
			transparencyLevel = 0;
			inferiorBoundFValue = 0;
			superiorBoundFValue = 0;
			showAllFailureSurfaces = false;
			inferiorBoundEnabled = false;
			superiorBoundEnabled = false;
			thumbnailDrawing = false;
			printDrawing = false;
			paintZoneDimensions = null;
			selectedPaintable = null;
			currentAffineTransform = null;
			mousePosition = null;
			realBounds = null;
			envelope = null;
			criticalFailureSurface = null;
			selectedFailureSurface = null;
			failureSurfaceColor = null;
		}

		@Override
		public double getZoomFactor() {
			return zoomFactor;
		}

		@Override
		public double getTransparencyLevel() {
			return transparencyLevel;
		}

		/**
		 * Private setters stay reachable from PaintInfoBuilder because it encloses this class.
		 * Code holding only the PaintInfo interface cannot call them.
		 */
		private void setTransparencyLevel(double transparencyLevel) {
			this.transparencyLevel = transparencyLevel;
		}

		@Override
		public double getInferiorBoundFValue() {
			return inferiorBoundFValue;
		}

		private void setInferiorBoundFValue(double inferiorBoundFValue) {
			this.inferiorBoundFValue = inferiorBoundFValue;
		}

		@Override
		public double getSuperiorBoundFValue() {
			return superiorBoundFValue;
		}

		private void setSuperiorBoundFValue(double superiorBoundFValue) {
			this.superiorBoundFValue = superiorBoundFValue;
		}

		@Override
		public boolean isShowAllFailureSurfaces() {
			return showAllFailureSurfaces;
		}

		private void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
			this.showAllFailureSurfaces = showAllFailureSurfaces;
		}

		@Override
		public boolean isInferiorBoundEnabled() {
			return inferiorBoundEnabled;
		}

		private void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
			this.inferiorBoundEnabled = inferiorBoundEnabled;
		}

		@Override
		public boolean isSuperiorBoundEnabled() {
			return superiorBoundEnabled;
		}

		private void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
			this.superiorBoundEnabled = superiorBoundEnabled;
		}

		@Override
		public boolean isThumbnailDrawing() {
			return thumbnailDrawing;
		}

		private void setThumbnailDrawing(boolean thumbnailDrawing) {
			this.thumbnailDrawing = thumbnailDrawing;
		}

		@Override
		public boolean isPrintDrawing() {
			return printDrawing;
		}

		private void setPrintDrawing(boolean printDrawing) {
			this.printDrawing = printDrawing;
		}

		@Override
		public Dimension getPaintZoneDimensions() {
			return paintZoneDimensions;
		}

		private void setPaintZoneDimensions(Dimension paintZoneDimensions) {
			this.paintZoneDimensions = paintZoneDimensions;
		}

		@Override
		public Paintable getSelectedPaintable() {
			return selectedPaintable;
		}

		private void setSelectedPaintable(Paintable selectedPaintable) {
			this.selectedPaintable = selectedPaintable;
		}

		@Override
		public AffineTransform getCurrentAffineTransform() {
			return currentAffineTransform;
		}

		private void setCurrentAffineTransform(AffineTransform currentAffineTransform) {
			this.currentAffineTransform = currentAffineTransform;
		}

		@Override
		public Point getMousePosition() {
			return mousePosition;
		}

		private void setMousePosition(Point mousePosition) {
			this.mousePosition = mousePosition;
		}

		@Override
		public Rectangle2D getRealBounds() {
			return realBounds;
		}

		private void setRealBounds(Rectangle2D realBounds) {
			this.realBounds = realBounds;
		}

		@Override
		public Envelope getEnvelope() {
			return envelope;
		}

		private void setEnvelope(Envelope envelope) {
			this.envelope = envelope;
		}

		@Override
		public FailureSurface getCriticalFailureSurface() {
			return criticalFailureSurface;
		}

		private void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
			this.criticalFailureSurface = criticalFailureSurface;
		}

		@Override
		public FailureSurface getSelectedFailureSurface() {
			return selectedFailureSurface;
		}

		private void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
			this.selectedFailureSurface = selectedFailureSurface;
		}

		/**
		 * Returns null until a colour is set through the builder or copied from another PaintInfo.
		 */
		@Override
		public Color getFailureSurfaceColor() {
			return failureSurfaceColor;
		}

		private void setFailureSurfaceColor(Color failureSurfaceColor) {
			this.failureSurfaceColor = failureSurfaceColor;
		}
	}

}
