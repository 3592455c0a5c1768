package evrilio.talren.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label that can display text rotated 90° to the left.
 */
public class VerticalLabel extends JLabel {

  /** The text bounds when rendered with Graphics. */
  private final Rectangle2D bounds;

  /** Horizontal scaling. */
  private static final double HORIZONTAL_SCALE = 1.2;

  /**
   * Builds a vertical label.
   * 
   * @param label
   *          The label text.
   */
  public VerticalLabel(String label) {
    super(label);
    // The bounds are measured once with the initial font and text, so later calls to setText or
    // setFont leave the size and centering offsets stale.
    this.bounds = getFontMetrics(getFont()).getStringBounds(getText(), null);
    // Larger sizes so as not to cut the text:
    setPreferredSize(new Dimension((int) bounds.getHeight() + 6, (int) bounds.getWidth() + 12));

    // Lay out the text within the rotated view:
    setUI(new BasicLabelUI() {

      @Override
      protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR,
              Rectangle iconR, Rectangle textR) {
        final Rectangle newViewR = new Rectangle();
        newViewR.x = viewR.x;
        newViewR.y = viewR.y;
        // Width and height are swapped so the text is laid out as if the label were horizontal
        // before being rotated.
        newViewR.width = viewR.height;
        newViewR.height = viewR.width;
        String laidOutText = super.layoutCL(label, fontMetrics, text, icon, newViewR, iconR, textR);
        // Revert back to original orientation:
        int temp = textR.width;
        textR.width = textR.height;
        textR.height = temp;
        // Center the text:
        textR.x -= ((int) (bounds.getWidth() / 2 / HORIZONTAL_SCALE)) - 7;
        textR.y += ((int) (bounds.getWidth() / 2)) + 4;

        // Finally, move accordingly to the size of the component:
        final int marginX = (VerticalLabel.this.getWidth() - (int) bounds.getHeight()) / 2 - 3;
        final int marginY = (VerticalLabel.this.getHeight() - (int) bounds.getWidth()) / 2 - 5;
        textR.x += (int) (marginX / HORIZONTAL_SCALE);
        textR.x--;
        textR.y += marginY;
        textR.y -= VerticalLabel.this.getWidth() / 2;

        return laidOutText;
      }

    });
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    // Both transforms are undone in reverse order afterwards, so the shared Graphics is returned
    // unrotated and unscaled.
    g2d.rotate(-Math.PI / 2, getWidth() / 2d, getHeight() / 2d);
    g2d.scale(HORIZONTAL_SCALE, 1);
    super.paintComponent(g2d);
    g2d.scale(1 / HORIZONTAL_SCALE, 1);
    g2d.rotate(Math.PI / 2, getWidth() / 2d, getHeight() / 2d);
  }

}
