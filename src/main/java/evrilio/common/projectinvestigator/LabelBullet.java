package evrilio.common.projectinvestigator;

import java.awt.Cursor;
import java.awt.Point;

/**
 * The class {@code LabelBullet} represents the bullets which only show
 * something: they do not react to the mouse. Subclasses give the dimensions
 * and paint the label.<br>
 *
 */
public abstract class LabelBullet implements Bullet {

	/**
	 * The point defining the placement of this bullet.
	 */
	protected Point location = null;

	/**
	 * Retrieves a point containing the position of this bullet.<br>
	 *
	 * @return a point containing this bullet's position
	 */
	@Override
	public Point getLocation() {
		// Null until setLocation is first called.
		return location;
	}

	/**
	 * Sets the coordinates of the point this bullet is to.<br>
	 *
	 * @param location
	 *            the new location for this bullet
	 */
	@Override
	public void setLocation(final Point location) {
		// The Point is kept as given, not copied: changing it later moves this bullet too, without
		// a new call to setLocation.
		this.location = location;
	}

	/**
	 * A label does not react to clicks.<br>
	 *
	 * @param mouseCoordinates
	 *            the point of the mouse click on the screen
	 * @return {@code false}, so that the click goes on to the other bullets
	 */
	@Override
	public boolean mouseClicked(final Point mouseCoordinates) {
		// Returning false lets the caller go on asking the other bullets, so a label placed over
		// another bullet does not swallow its clicks.
		return false;
	}

	/**
	 * A label has no cursor of its own.<br>
	 *
	 * @param mouseCoordinates
	 *            the mouse coordinates
	 * @return {@code null}, so that the cursor is looked for on the other bullets
	 */
	@Override
	public Cursor getCursor(final Point mouseCoordinates) {
		return null;
	}
}
