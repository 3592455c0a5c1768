/*
 * Text anchoring choices, each appending a translation in units of the measured text bounds to the
 * given transform. The transform is modified in place and also returned, and because the offset is
 * concatenated it applies before the transforms already there.
 */
package evrilio.talren.gui.paint;

import java.awt.geom.AffineTransform;

import evrilio.common.Dimension2D;

public enum AnchorLocation {
	BOTTOM_LEFT_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			return affineTransform;
		}
	},
	BOTTOM_RIGHT_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			// Shifts left by the full width so the text ends at the anchor.
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), 0));
			return affineTransform;
		}
	},
	TOP_LEFT_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			// A positive y offset of the full height moves the text down; with y growing downward
			// in Java 2D this puts its top at the anchor.
			affineTransform.concatenate(AffineTransform.getTranslateInstance(0, bounds.getHeight()));
			return affineTransform;
		}
	},
	TOP_RIGHT_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), bounds.getHeight()));
			return affineTransform;
		}
	},
	BOTH_AXES_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			// Text 40 wide and 10 high gives an offset of (-20, 5).
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth() / 2.0, bounds.getHeight() / 2.0));
			return affineTransform;
		}
	},
	LEFT_AND_VERTICALLY_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			affineTransform.concatenate(AffineTransform.getTranslateInstance(0, bounds.getHeight() / 2.0));
			return affineTransform;
		}
	},
	RIGHT_AND_VERTICALLY_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth(), bounds.getHeight() / 2.0));
			return affineTransform;
		}
	},
	TOP_AND_HORIZONTALLY_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth() / 2.0, bounds.getHeight()));
			return affineTransform;
		}
	},
	BOTTOM_AND_HORIZONTALLY_CENTERED {
		@Override
		public AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds) {
			affineTransform.concatenate(AffineTransform.getTranslateInstance(-bounds.getWidth() / 2.0, 0));
			return affineTransform;
		}
	},
	;
	/**
	 * Callers may ignore the return value, since the argument itself is changed.
	 */
	public abstract AffineTransform applyTransform(AffineTransform affineTransform, Dimension2D bounds);
}
