/*
 * Draws a centred label whose text sits above a light grey curly brace, with the brace's middle
 * tip pointing up at the text. The constructor reserves an empty band at the bottom through the
 * border. paintComponent paints the normal label first and then strokes a single Path2D brace
 * inside that band, scaled to the current width.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A {@link JLabel} to drawn an Horizontal Brace to the bottom of the label.
 */
public class HorizontalBraceLabel extends JLabel {

    private static final Color BRACE_COLOR = new Color(205, 205, 205);

    /**
     * Constructs a {@link JLabel} which will have an Horizontal Brace
     * under it.
     *
     * @param text Le texte à afficher
     */
    public HorizontalBraceLabel(String text) {
        super(text);
        setHorizontalAlignment(SwingConstants.CENTER);
        // The 22-pixel bottom inset keeps the text clear of the brace, whose path runs between
        // height - 2.5 and height - 20.5.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 22, 0));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Path2D path = new Path2D.Double();
        double width = this.getWidth();
        double halfWidth = width / 2;
        double height = this.getHeight();
        // Lengthens the curled ends as the label widens, capped at 30: a width of 244 gives (200 /
        // 400) * 30 = 15, so the left curl ends at x = 27 and the flat run stops at halfWidth -
        // 25.
        double axisBonus = Math.min((width - 44) / 400 * 30, 30);
        path.moveTo(2, height - 2.5);
        path.quadTo(2, height - 11.5, 12 + axisBonus, height - 11.5);

        path.lineTo(halfWidth - 10 - axisBonus, height - 11.5);
        path.quadTo(halfWidth, height - 11.5, halfWidth, height - 20.5);
        path.quadTo(halfWidth, height - 11.5, halfWidth + 10 + axisBonus, height - 11.5);

        path.lineTo(width - 12 - axisBonus, height - 11.5);
        path.quadTo(width - 2, height - 11.5, width - 2, height - 2.5);
        g2d.setColor(BRACE_COLOR);
        g2d.setStroke(new BasicStroke(1.3f));
        g2d.draw(path);
    }
}
