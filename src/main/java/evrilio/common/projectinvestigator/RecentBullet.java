/*
 * Draws the narrow 30 by 100 label to the left of the project row. It writes a text label from
 * Resource vertically and adds a right-pointing triangle in the project bullet colour.
 */
package evrilio.common.projectinvestigator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

import evrilio.common.DoublePolygon;
import evrilio.common.Resource;
import evrilio.common.Tools;

public class RecentBullet extends LabelBullet {

    private final Painter painter;

    private static final int STANDARD_WIDTH = 30;
    private static final int STANDARD_HEIGHT = 100;
    private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);


    public RecentBullet(Painter painter) {
        this.painter = painter;
    }


    @Override
    public Dimension getDimensions() {
        return STANDARD_DIMENSIONS;
    }


    @Override
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        // The font is one point larger for this text and is set back at the end, so later bullets
        // paint with the font they were given.
        Font tempFont = g2d.getFont();
        g2d.setFont(tempFont.deriveFont(tempFont.getSize() + 1f));
        g2d.setColor(Color.WHITE);
        String text = Resource.getLabel("fichiers_recents");
        double textWidth = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        // A quarter turn counterclockwise makes the text read bottom to top with its baseline at x
        // + 8, and the 11/10 scale stretches it along that direction. Both transforms are undone
        // in reverse order.
        g2d.rotate(-Math.PI/2.);
        g2d.scale(11./10., 1.);
        g2d.drawString(text, -(float)location.y - (float)textWidth/2.f - 30.f, location.x + 8.f);
        g2d.scale(10./11., 1.);
        g2d.rotate(Math.PI/2.);
        g2d.setColor(painter.getProjectBulletColor());
        DoublePolygon triangle = new DoublePolygon();
        // The triangle's flat side runs at x + 15 from y + 30 to y + 70, and its tip sits at the
        // right edge, x + 30, y + 50.
        triangle.addPoint(location.getX() + 15., location.getY() + 30.);
        triangle.addPoint(location.getX() + 15., location.getY() + 70.);
        triangle.addPoint(location.getX() + 30., location.getY() + 50.);
        g2d.fill(triangle);
        g2d.setFont(tempFont);
    }
}
