package evrilio.common.projectinvestigator;

import java.awt.Cursor;
import java.awt.Point;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * The class {@code BulletGroup} represents the groups used to represent several
 * bullets connected to each other.<br>
 *
 */
public abstract class BulletGroup implements Bullet {

	/////////////////////////////////////////////////////////////////////
	// Attributes
	/////////////////////////////////////////////////////////////////////

	/**
	 * The sheet that manages/groups the common resources of all the sheets.
	 */
	protected final Painter painter;
	/**
	 * The point defining the placement of this bullet group.
	 */
	protected Point location;
	/**
	 * The ordered list of bullets that make up the group.
	 */
	protected final List2<Bullet> bullets;

	/////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	protected BulletGroup(final Painter painter) {
		this.painter = painter;
		location = null;
		bullets = new SmartList<>();
	}

	/////////////////////////////////////////////////////////////////////
	// Bullet methods
	/////////////////////////////////////////////////////////////////////

	// constant methods

	/**
	 * Retrieves a point containing the position of this bullet group.<br>
	 *
	 * @return a point containing this bullet group's position
	 */
	@Override
	public Point getLocation() {
		return location;
	}

	/**
	 * Sets the coordinates of the point this bullet group is to.<br>
	 *
	 * @param location
	 *            the new location for this bullet group
	 */
	@Override
	public void setLocation(final Point location) {
		this.location = location;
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
		if (mouseCoordinates != null) {
			// Child bullets store locations relative to the group, so the mouse point is converted
			// into the group's own coordinates. This needs location to be set.
			final Point adjustedMouseCoordinates = new Point(
					mouseCoordinates.x - location.x,
					mouseCoordinates.y - location.y);
			// The first child in list order that handles the click wins; children after it are not
			// asked.
			for (final Bullet bullet : bullets) {
				if (bullet.mouseClicked(adjustedMouseCoordinates)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Cursor getCursor(final Point mouseCoordinates) {
		if (mouseCoordinates != null) {
			final Point adjustedMouseCoordinates = new Point(
					mouseCoordinates.x - location.x,
					mouseCoordinates.y - location.y);
			for (final Bullet bullet : bullets) {
				final Cursor cursor = bullet.getCursor(adjustedMouseCoordinates);
				if (cursor != null) {
					return cursor;
				}
			}
		}
		return null;
	}
}
