/*
 * Paints a strut family by handing each member, from index 0 to getSize() - 1, to a
 * CompiledStrutPainter; an empty family paints nothing.
 */
package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

public class StrutFamilyPainter extends AbstractPainter<StrutFamily> {
  public StrutFamilyPainter(StrutFamily strutFamily) {
    super(strutFamily);
  }

  public void paint(Graphics2D g2d, PaintInfo paintInfo) {
    for (int i = 0; i < paintable.getSize(); ++i) {
      new CompiledStrutPainter(paintable.getMemberAt(i)).paint(g2d, paintInfo);
    }
  }
}
