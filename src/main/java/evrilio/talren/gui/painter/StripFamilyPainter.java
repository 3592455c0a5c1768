/*
 * Paints a strip family by handing each member, from index 0 to getSize() - 1, to a
 * CompiledStripPainter; an empty family paints nothing.
 */
package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.StripFamily;
import evrilio.talren.business.paintinfo.PaintInfo;

public class StripFamilyPainter extends AbstractPainter<StripFamily> {
  public StripFamilyPainter(StripFamily stripFamily) {
    super(stripFamily);
  }

  public void paint(Graphics2D g2d, PaintInfo paintInfo) {
    for (int i = 0; i < paintable.getSize(); ++i) {
      new CompiledStripPainter(paintable.getMemberAt(i)).paint(g2d, paintInfo);
    }
  }
}
