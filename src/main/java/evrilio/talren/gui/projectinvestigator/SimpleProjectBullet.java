/*
 * Shows one project file as a fixed 140 x 120 bullet. The same size is given to the superclass as
 * a Dimension and as doubles, and all drawing is left to the inherited paintImpl.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;

/**
 * A bullet showing a single project file
 */
public class SimpleProjectBullet extends AbstractProjectBullet {

    private static final int STANDARD_WIDTH = 140;
    /**
     * Unlike the width, the height is protected, so subclasses and this package can read it.
     */
    protected static final int STANDARD_HEIGHT = 120;
    private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);
    private static final double STANDARD_WIDTH_DOUBLE = (double) STANDARD_WIDTH;
    private static final double STANDARD_HEIGHT_DOUBLE = (double) STANDARD_HEIGHT;

	public SimpleProjectBullet(ProjectInvestigator projectInvestigator, File projectFile) {
		super(projectInvestigator, projectFile);
	}

	/*
    @see Bullet
     */
    public Dimension getDimensions() {
        return STANDARD_DIMENSIONS;
    }

    protected double getWidth() {
        return STANDARD_WIDTH_DOUBLE;
    }

    protected double getHeight() {
        return STANDARD_HEIGHT_DOUBLE;
    }

    /*
    @see Bullet
     */
    public void paint(Graphics2D g2d, Point mouseCoordinates) {
        // The mouse position is passed on unchanged, so paintImpl decides any hover styling.
        paintImpl(g2d, mouseCoordinates);
    }
}
