/*
 * Right-aligned label that paints a light grey curly brace along its right edge, with the brace's
 * middle point aimed back at the text. The 25-pixel right border keeps the text clear of the
 * brace, which spans from width − 20.5 to width − 2.5.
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

public class VerticalBraceLabel extends JLabel {
    
    private static final Color BRACE_COLOR = new Color(205, 205, 205);

    
    public VerticalBraceLabel(String text) {
        super(text);

        setHorizontalAlignment(SwingConstants.RIGHT);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 25));
    }
    
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        Graphics2D g2d = (Graphics2D)g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        Path2D path = new Path2D.Double();
        double width = getWidth();
        double height = getHeight();
        
        double halfHeight = height / 2;
        // Growth of the straight segments with height: height 44 gives 0, 244 gives 15, and 444 or
        // more is capped at 30; heights under 44 give a negative value.
        double axisBonus = Math.min((height - 44) / 400 * 30, 30);    // longueur tend à augmenter pour des trop petites hauteurs
        
        // Drawn top to bottom: a top hook, a spine at width − 11.5, a mid-height point out to
        // width − 20.5, then the lower spine and bottom hook ending 2 pixels above the bottom
        // edge.
        path.moveTo(width - 2.5, 2);
        path.quadTo(width - 11.5, 2, width - 11.5, 12 + axisBonus);
        path.lineTo(width - 11.5, halfHeight - 10 - axisBonus);
        path.quadTo(width - 11.5, halfHeight, width - 20.5, halfHeight);
        path.quadTo(width - 11.5, halfHeight, width - 11.5, halfHeight + 10 + axisBonus);
        path.lineTo(width - 11.5, height - 12 - axisBonus);
        path.quadTo(width - 11.5, height - 2, width - 2.5, height - 2);
        
        g2d.setColor(BRACE_COLOR);
        g2d.setStroke(new BasicStroke(1.3f));
        g2d.draw(path);
    }

}
