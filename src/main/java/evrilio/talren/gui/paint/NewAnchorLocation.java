/*
 * Each constant shifts a text transform so that a chosen point of the text's bounding box lands on
 * the anchor point. Translations are in glyph units and are appended to the caller's transform.
 * Only the width and height of the bounds are used, so the shift is measured from the glyph origin
 * on the baseline, not from the box's actual corner. Because y grows downward, moving by +height
 * puts the top of the text near the anchor.
 */
package evrilio.talren.gui.paint;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public enum NewAnchorLocation {
	
	/**
	 * Leaves the baseline origin on the anchor, so the text sits above and to the right of it.
	 */
	BOTTOM_LEFT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
		}
	},
	
	BOTTOM_RIGHT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth(), 0.0);
		}
	},
	
	TOP_LEFT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(0.0, bounds.getHeight());
		}
	},
	
	TOP_RIGHT_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth(), bounds.getHeight());
		}
	},
	
	BOTH_AXES_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth()/2.0, bounds.getHeight()/2.0);
		}
	},
	
	LEFT_AND_VERTICALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(0.0, bounds.getHeight()/2.0);
		}
	},
	
	RIGHT_AND_VERTICALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth(), bounds.getHeight()/2.0);
		}
	},
	
	TOP_AND_HORIZONTALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth()/2.0, bounds.getHeight());
		}
	},
	
	BOTTOM_AND_HORIZONTALLY_CENTERED {
		@Override
		public void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds) {
			mainAffineTransform.translate(-bounds.getWidth()/2.0, 0.0);
		}
	};
	
	public abstract void applyTransform(AffineTransform mainAffineTransform, Rectangle2D bounds);
	
}
