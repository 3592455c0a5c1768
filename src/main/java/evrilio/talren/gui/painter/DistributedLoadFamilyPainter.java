package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Paints a load family by painting each member in member order, so later members are drawn over
 * earlier ones.
 */
public class DistributedLoadFamilyPainter extends AbstractPainter<DistributedLoadFamily> {

	public DistributedLoadFamilyPainter(DistributedLoadFamily distributedLoadFamily) {
		super(distributedLoadFamily);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// Each member gets a new painter per paint call, so no painter state carries across
		// frames.
		for (int i = 0; i < paintable.getSize(); ++i) {
			new CompiledDistributedLoadPainter(paintable.getMemberAt(i)).paint(g2d, paintInfo);
		}
	}

}
