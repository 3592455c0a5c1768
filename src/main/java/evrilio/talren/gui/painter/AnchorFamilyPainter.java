/*
 * Paints an anchor family by painting each member in index order with a fresh
 * CompiledAnchorPainter on the same Graphics2D and paint info, so later members draw over earlier
 * ones.
 */
package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

public class AnchorFamilyPainter extends AbstractPainter<AnchorFamily> {
	
	public AnchorFamilyPainter(AnchorFamily anchorFamily) {
		super(anchorFamily);
	}
	
	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		for (int i = 0; i < paintable.getSize(); ++i) {
			new CompiledAnchorPainter(paintable.getMemberAt(i)).paint(g2d, paintInfo);
		}
	}

}
