package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Paints a linear load family by painting each of its members in index order; an empty family
 * draws nothing.
 */
public class LinearLoadFamilyPainter extends AbstractPainter<LinearLoadFamily> {

	public LinearLoadFamilyPainter(LinearLoadFamily linearLoadFamily) {
		super(linearLoadFamily);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// Each member gets a new painter per paint call, so no painter state carries across
		// frames.
		for (int i = 0; i < paintable.getSize(); ++i) {
			new CompiledLinearLoadPainter(paintable.getMemberAt(i)).paint(g2d, paintInfo);
		}
	}

}
