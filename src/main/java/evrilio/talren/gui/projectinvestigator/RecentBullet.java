/*
 * Draws the "fichiers_recents" heading placed to the left of the recent-projects row: the label is
 * written vertically, reading upward, and a right-pointing triangle is drawn beside it. The bullet
 * has a fixed 30 x 100 size. It takes its colour from the owning ProjectInvestigator. It restores
 * the original font before returning.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

import evrilio.common.DoublePolygon;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.projectinvestigator.LabelBullet;

/**
 * A bullet displayed in the ProjectInvestigator panel, at the left side of recent opened projects
 */
public class RecentBullet extends LabelBullet {

    private final ProjectInvestigator projectInvestigator;
    private static final int STANDARD_WIDTH = 30;
    private static final int STANDARD_HEIGHT = 100;
    private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);

    public RecentBullet(ProjectInvestigator projectInvestigator) {
        super();
        this.projectInvestigator = projectInvestigator;
    }

    /*
    @see Bullet
     */
    public Dimension getDimensions() {
        return STANDARD_DIMENSIONS;
    }

    /*
    @see Bullet
     */
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        Font tempFont = g2d.getFont();
        g2d.setFont(tempFont.deriveFont(tempFont.getSize() + 1f));
        g2d.setColor(Color.WHITE);
        String text = Resource.getLabel("fichiers_recents");
        double textWidth = Tools.getStringWidth(text, g2d.getFont(), g2d.getFontRenderContext());
        // The frame is rotated -90 degrees and stretched 1.1 times along the text, so the label
        // runs bottom to top. The y term is divided by 1.1 to cancel the stretch, which centres
        // the text at location.y + 30.
        g2d.rotate(-Math.PI / 2);
        g2d.scale(1.1, 1);
        g2d.drawString(text, (-(float) location.y - 30f) / 1.1f - (float) textWidth / 2f, location.x + 8f);
        // 0.909... is 1/1.1, so this undoes the stretch before the rotation is undone.
        g2d.scale(0.9090909090909091, 1);
        g2d.rotate(Math.PI / 2);
        g2d.setColor(projectInvestigator.getProjectBulletColor());
        DoublePolygon triangle = new DoublePolygon();
        // Vertices (15,30), (15,70) and (30,50), relative to the location, make an arrow 15 wide
        // and 40 tall that fits inside the 30-wide bounds.
        triangle.addPoint(location.getX() + 15d, location.getY() + 30d);
        triangle.addPoint(location.getX() + 15d, location.getY() + 70d);
        triangle.addPoint(location.getX() + 30d, location.getY() + 50d);
        g2d.fill(triangle);
        g2d.setFont(tempFont);
    }
}
