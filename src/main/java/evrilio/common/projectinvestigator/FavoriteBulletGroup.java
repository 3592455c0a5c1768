package evrilio.common.projectinvestigator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.File;

import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * The class {@code FavoriteBulletGroup} represents a group of bullets composed
 * of the project file of the project (in favorite state) and the list of
 * derivative project files associated with this parent file (in a given
 * order).<br>
 *
 */
public class FavoriteBulletGroup extends BulletGroup {

	/////////////////////////////////////////////////////////////////////
	// Attributes
	/////////////////////////////////////////////////////////////////////

	/**
	 * The favorite bullet of favorite bullet group.
	 */
	private final ProjectBullet favoriteProjectBullet;
	/**
	 * The list (ordered) of project files associated with the favorite bullet
	 * of this group.<br>
	 */
	private final List2<File> associatedProjectFiles;

	/////////////////////////////////////////////////////////////////////
	// Constants
	/////////////////////////////////////////////////////////////////////

	/**
	 * The standard width of all bullets of favorite bullet groups.
	 */
	protected static final int STANDARD_WIDTH = 160;
	private static final double STANDARD_WIDTH_DOUBLE = STANDARD_WIDTH;

	/////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the favorite group bullet by duplicating the corresponding
	 * parameters.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups the bullets concerned
	 * @param projectFile
	 *            the root project file thanks to which this group of project
	 *            file is composed
	 * @param favoriteIndex
	 *            the position of the root file if it is a favorite file (number
	 *            > 0), 0 otherwise
	 * @param associatedProjectFiles
	 *            the list of derived files associated with this group
	 */
	public FavoriteBulletGroup(final Painter painter, final File projectFile,
			final int favoriteIndex, final File[] associatedProjectFiles) {
		super(painter);
		favoriteProjectBullet = new ProjectBullet(painter, projectFile,
				favoriteIndex);
		favoriteProjectBullet.setLocation(new Point(10, 10));
		// The list of files and the bullets list are built in the same order.
		// removeAssociatedProjectFile relies on that to use one index for both.
		this.associatedProjectFiles = new SmartList<>(associatedProjectFiles);
		// Derived bullets start at y 200, below the 195 px heading, and each slot is 123 px: 120
		// for the bullet plus 3 of spacing.
		int ordinate = 200;
		for (final File associatedProjectFile : associatedProjectFiles) {
			final SimpleProjectBullet bullet = new SimpleProjectBullet(painter,
					associatedProjectFile);
			bullet.setLocation(new Point(10, ordinate));
			bullets.add(bullet);
			// bullet height plus spacing
			ordinate += 120 + 3;
		}
	}

	/////////////////////////////////////////////////////////////////////
	// Action methods
	/////////////////////////////////////////////////////////////////////

	// constant methods

	/**
	 * Retrieves the root/parent file of this project group.<br>
	 *
	 * @return the root/parent file of this project group
	 */
	public File getFavoriteProjectFile() {
		return favoriteProjectBullet.getProjectFile();
	}

	/**
	 * Retrieves the position of the root file if it is a favorite file (number
	 * strictly positive), {@code 0} if this bullet does not represent a
	 * favorite file.<br>
	 *
	 * @return the position of the root file if it is a favorite file (number
	 *         strictly positive), 0 if this bullet does not represent a
	 *         favorite file
	 */
	public int getFavoriteIndex() {
		return favoriteProjectBullet.getFavoriteIndex();
	}

	/**
	 * Retrieves the ordered list of derived files associated with this group.
	 * <br>
	 *
	 * @return the ordered list of derived files associated with this group
	 */
	public File[] getAssociatedProjectFiles() {
		return associatedProjectFiles
				.toArray(new File[associatedProjectFiles.size()]);
	}

	/**
	 * Removes the given file from derived files associated with this group and,
	 * accordingly, must reorganize the group thereafter, i.e. the size of the
	 * group, the location of the bullets after the one to be deleted.<br>
	 *
	 * @param associatedProjectFile
	 *            the derived file associated with this group to remove from the
	 *            group
	 */
	public void removeAssociatedProjectFile(final File associatedProjectFile) {
		if (!associatedProjectFiles.contains(associatedProjectFile)) {
			return;
		}
		final int index = associatedProjectFiles
				.indexOf(associatedProjectFile);
		associatedProjectFiles.remove(index);
		// Removes the bullet at the same index as the file, then moves every later bullet up by
		// one 123 px slot. The Point returned is changed in place.
		bullets.remove(index);
		for (int i = index; i < bullets.size(); i++) {
			final Point aLocation = bullets.get(i).getLocation();
			aLocation.move(aLocation.x,
					aLocation.y - 120 - 3);
		}
	}

	/////////////////////////////////////////////////////////////////////
	// Bullet methods
	/////////////////////////////////////////////////////////////////////

	// constant methods

	/**
	 * Retrieves a dimension containing the size of this bullet.<br>
	 *
	 * @return a dimension containing the size of this bullet
	 */
	@Override
	public Dimension getDimensions() {
		return new Dimension(STANDARD_WIDTH, getEstimatedHeight());
	}

	/**
	 * Retrieves the size in height (vertical) of this group bullet.<br>
	 *
	 * @return the size in height (vertical) of this group bullet
	 */
	private int getEstimatedHeight() {
		// Height 207 plus 123 per derived bullet. For example, 2 derived files give 207 + 246 =
		// 453.
		return getEstimatedHeight(bullets.size());
	}

	/**
	 * Retrieves the height of a group bullet, knowing the number of bullets
	 * inside.<br>
	 * <br>
	 * Thanks to this method, it is possible, for example, to spread the group
	 * bullets.<br>
	 *
	 * @param size
	 *            the number of bullets in a favorite bullet group
	 * @return the height of a bullet group depending on the number of bullets
	 *         contained inside
	 */
	public static int getEstimatedHeight(final int size) {
		// heading part plus one slot (bullet height and spacing) per bullet
		return 207 + size * 123;
	}

	/**
	 * Paints this bullet onto the graphics.<br>
	 *
	 * @param g
	 *            the graphics to use for drawing
	 * @param mouseCoordinates
	 *            the point of the mouse on the screen
	 */
	@Override
	public void paint(final Graphics2D g, final Point mouseCoordinates) {
		// draws the group background
		g.setColor(painter.getGroupBackgroundColor());
		g.fill(new Rectangle2D.Double(location.getX(), location.getY(),
				STANDARD_WIDTH_DOUBLE, getEstimatedHeight()));

		// for the bullets in the group

		// adapt the coordinates of the mouse
		final Point adjustedMouseCoordinates;
		if (mouseCoordinates != null) {
			adjustedMouseCoordinates = new Point(
					mouseCoordinates.x - location.x,
					mouseCoordinates.y - location.y);
		} else {
			adjustedMouseCoordinates = null;
		}

		// translate the graphics coordinates system
		g.translate(location.x, location.y);

		// the parent file of the group
		favoriteProjectBullet.paint(g, adjustedMouseCoordinates);

		// the derived files of the group
		for (final Bullet bullet : bullets) {
			bullet.paint(g, adjustedMouseCoordinates);
		}

		// translate the graphics coordinates system
		g.translate(-location.x, -location.y);

		// draws the heading
		g.setColor(Color.BLACK);
		final String text = Resource.getLabel("meme_repertoire");
		final double textWidth = Tools.getStringWidth(text, g.getFont(),
				g.getFontRenderContext());
		g.drawString(text,
				location.x + 80.5F
						- (float) textWidth / 2,
				location.y + 172.5F);

		// draws the separation triangle
		g.setColor(painter.getBackgroundColor());
		final DoublePolygon triangle = new DoublePolygon();
		triangle.addPoint(location.getX() + 60,
				location.getY() + 180);
		triangle.addPoint(location.getX() + 100,
				location.getY() + 180);
		triangle.addPoint(location.getX() + 80,
				location.getY() + 195);
		g.fill(triangle);
	}

	/**
	 * Reacts to the mouse click on the screen according to the coordinates
	 * transmitted.<br>
	 *
	 * @param mouseCoordinates
	 *            the point of the mouse click on the screen
	 * @return {@code true} if this bullet group has reacted, {@code false}
	 *         otherwise
	 */
	@Override
	public boolean mouseClicked(final Point mouseCoordinates) {
		// Derived bullets are tested before the favorite bullet, which is not in the bullets list
		// and so needs its own hit test.
		if (super.mouseClicked(mouseCoordinates)) {
			return true;
		}
		// favorite bullet
		if (mouseCoordinates != null) {
			return favoriteProjectBullet.mouseClicked(
					new Point(mouseCoordinates.x - location.x,
							mouseCoordinates.y - location.y));
		}
		return false;
	}

	@Override
	public Cursor getCursor(final Point mouseCoordinates) {
		final Cursor cursor = super.getCursor(mouseCoordinates);
		if (cursor != null) {
			return cursor;
		}
		// favorite bullet
		if (mouseCoordinates != null) {
			return favoriteProjectBullet.getCursor(
					new Point(mouseCoordinates.x - location.x,
							mouseCoordinates.y - location.y));
		}
		return null;
	}
}
