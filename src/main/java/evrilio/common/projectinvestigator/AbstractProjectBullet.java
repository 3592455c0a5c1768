package evrilio.common.projectinvestigator;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import evrilio.common.Tools;

/**
 * The class {@code AbstractProjectBullet} contains a minimum of information
 * and methods for the bullets associated with a project file, in order to
 * reduce the code and simplify the implementations of the subclasses.<br>
 *
 */
public abstract class AbstractProjectBullet extends AbstractBullet {

	/////////////////////////////////////////////////////////////////////
	// Attributes
	/////////////////////////////////////////////////////////////////////

	/**
	 * The file to be associated with this bullet.
	 */
	private final File projectFile;
	/**
	 * The content of a screenshot of the project file associated with this
	 * bullet.
	 */
	private Image thumbnail;

	/////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////

	/**
	 * Constructs this project bullet with the given file (to be associated
	 * with this bullet) and requests its thumbnail asynchronously.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 * @param projectFile
	 *            the project file to associate with this sheet bullet
	 */
	protected AbstractProjectBullet(final Painter painter,
			final File projectFile) {
		super(painter);
		this.projectFile = projectFile;
		// A placeholder image is painted until the asynchronous thumbnail arrives.
		thumbnail = ProjectInvestigator.NULL_IMAGE;
		this.painter
				.getAsynchronousThumbnail(this.projectFile, image -> {
					// The callback may come later; it replaces the image and asks for a repaint so
					// the thumbnail becomes visible.
					thumbnail = image;
					this.painter.repaint();
				});
	}

	/////////////////////////////////////////////////////////////////////
	// ProjectBullet methods
	/////////////////////////////////////////////////////////////////////

	// constant methods

	/**
	 * Retrieves the file associated with this bullet.<br>
	 *
	 * @return the file associated with this bullet
	 */
	public File getProjectFile() {
		return projectFile;
	}

	/**
	 * Reacts to the mouse click on the screen according to the coordinates
	 * transmitted.<br>
	 *
	 * @param mouseCoordinates
	 *            the point of the mouse click on the screen
	 * @return {@code true} if this bullet has reacted, {@code false} otherwise
	 */
	@Override
	public boolean mouseClicked(final Point mouseCoordinates) {
		if (!isMouseOnBullet(mouseCoordinates)) {
			return false;
		}
		painter.openProject(projectFile);
		// The history line is added only when opening succeeded, but the click counts as handled
		// either way.
		if (painter.isProjectOpened()) {
			painter.addProjectOpenedHistoryLine();
		}
		return true;
	}

	/**
	 * Retrieves the width of this bullet.<br>
	 *
	 * @return the width of this bullet
	 */
	protected abstract double getWidth();

	/**
	 * Retrieves the height of this bullet.<br>
	 *
	 * @return the height of this bullet
	 */
	protected abstract double getHeight();

	/**
	 * Paints this bullet onto the graphics.<br>
	 *
	 * @param g
	 *            the graphics to use for drawing
	 * @param mouseCoordinates
	 *            the point of the mouse on the screen
	 */
	protected void paintImpl(final Graphics2D g, final Point mouseCoordinates) {
		// draws a square box
		final boolean selected = isMouseOnBullet(mouseCoordinates);
		g.setColor(selected ? painter.getSelectedBulletColor()
				: painter.getProjectBulletColor());
		g.fill(new Rectangle2D.Double(location.getX(), location.getY(),
				getWidth(), getHeight()));

		// draws the screenshot
		final int widthThumbnail = 141;
		// Thumbnail box of 141 by 100 placed 20 px under the top of the bullet; the text centres
		// at x+70.5 use this width.
		final int heightThumbnail = 100;
		final int incX = 0;
		final int incY = 20;
		g.drawImage(thumbnail, location.x + incX, location.y + incY,
				widthThumbnail, heightThumbnail, painter);

		// draws the name file
		g.setColor(painter.getProjectBulletTextColor());
		String fileName = projectFile.getName();
		// Assumes the file name ends with the project extension. A shorter name makes substring
		// throw.
		fileName = fileName.substring(0,
				fileName.length() - painter.getProjectFileExtension().length());
		double fileNameWidth = Tools.getStringWidth(fileName, g.getFont(),
				g.getFontRenderContext());
		if (fileNameWidth > getWidth() - 5) {
			// compact file name if too long
			int midIndex = fileName.length() / 2;
			String s1 = fileName.substring(0, midIndex);
			String s2 = fileName.substring(midIndex);
			// Trims one character from the end of the head, then one from the start of the tail,
			// until "head...tail" fits within width minus 5. A very narrow bullet can run a part
			// out of characters and throw.
			do {
				s1 = s1.substring(0, s1.length() - 1);
				if (Tools.getStringWidth(s1 + "..." + s2, g.getFont(),
						g.getFontRenderContext()) <= getWidth() - 5) {
					break;
				}
				s2 = s2.substring(1, s2.length());
			} while (Tools
					.getStringWidth(s1 + "..." + s2, g.getFont(),
							g.getFontRenderContext()) > getWidth() - 5);
			fileName = s1 + "..." + s2;
			fileNameWidth = Tools.getStringWidth(fileName, g.getFont(),
					g.getFontRenderContext());
		}
		g.drawString(fileName, location.x + 70.5F - (float) fileNameWidth / 2,
				location.y + 12.5F);

		// draws the modification date
		final String modified = SimpleDateFormat.getDateTimeInstance()
				.format(new Date(projectFile.lastModified()));
		final double modifiedWidth = Tools.getStringWidth(modified, g.getFont(),
				g.getFontRenderContext());
		g.drawString(modified, location.x + 72.5F - (float) modifiedWidth / 2,
				location.y + 25.5F);
	}
}
