/*
 * Paints a nail family by painting its members one after another with the same graphics context
 * and paint settings.
 */
package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

public class NailFamilyPainter extends AbstractPainter<NailFamily> {
    public NailFamilyPainter(NailFamily paintable) { super(paintable); }

    @Override public void paint(Graphics2D g2, PaintInfo paintInfo) {
        for (int i=0; i < paintable.getSize(); i++) {
            // Members paint in index order, so later members overlap earlier ones.
            new CompiledNailPainter(paintable.getMemberAt(i)).paint(g2, paintInfo);
        }
    }
}
