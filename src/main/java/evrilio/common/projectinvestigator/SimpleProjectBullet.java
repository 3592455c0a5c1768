package evrilio.common.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;

/**
 * The class {@code SimpleProjectBullet} represents a bullet showing a single
 * project file, without anything more than its name, thumbnail and date.<br>
 *
 */
public class SimpleProjectBullet extends AbstractProjectBullet {

	private static final int STANDARD_WIDTH = 140;
	/**
	 * Protected so that subclasses can build their layouts from the same height.
	 */
	protected static final int STANDARD_HEIGHT = 120;
	/**
	 * One shared Dimension is returned by every call; Dimension being mutable, a caller changing
	 * it would resize every simple bullet.
	 */
	private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);

	/**
	 * Constructs this bullet for the given project file.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 * @param projectFile
	 *            the project file to associate with this bullet
	 */
	public SimpleProjectBullet(final Painter painter, final File projectFile) {
		super(painter, projectFile);
	}

	@Override
	public Dimension getDimensions() {
		return STANDARD_DIMENSIONS;
	}

	@Override
	protected double getWidth() {
		return STANDARD_WIDTH;
	}

	@Override
	protected double getHeight() {
		return STANDARD_HEIGHT;
	}

	@Override
	public void paint(final Graphics2D g, final Point mouseCoordinates) {
		paintImpl(g, mouseCoordinates);
	}
}
