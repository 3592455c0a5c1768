package evrilio.common.projectinvestigator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;

/**
 * The class {@code AbstractBullet} contains a minimum of information and
 * methods in order to reduce the code and simplify the implementations of the
 * subclasses.<br>
 *
 */
public abstract class AbstractBullet implements Bullet {

	/////////////////////////////////////////////////////////////////////
	// Attributes
	/////////////////////////////////////////////////////////////////////

	/**
	 * The sheet that manages/groups the common resources of all the sheets.
	 */
	protected final Painter painter;
	/**
	 * The point defining the placement of this bullet.
	 */
	protected Point location;

	/////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	protected AbstractBullet(final Painter painter) {
		this.painter = painter;
		location = null;
	}

	/////////////////////////////////////////////////////////////////////
	// Bullet methods
	/////////////////////////////////////////////////////////////////////

	// constant methods

	/**
	 * Retrieves a point containing the position of this bullet.<br>
	 *
	 * @return a point containing this bullet's position
	 */
	@Override
	public Point getLocation() {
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
		this.location = location;
	}

	/**
	 * Indicates if the given mouse coordinates refer to the point of this
	 * bullet.<br>
	 *
	 * @param mouseCoordinates
	 *            the mouse coordinates
	 * @return {@code true} if the mouse coordinates refer to the point of this
	 *         bullet, {@code false} otherwise
	 */
	protected boolean isMouseOnBullet(final Point mouseCoordinates) {
		if (mouseCoordinates == null) {
			return false;
		}
		final Dimension dimensions = getDimensions();
		// Requires location to be set first; a null location throws here. Both edges count as
		// inside, so the hit box is one pixel wider and taller than the dimensions.
		return mouseCoordinates.x >= location.x
				&& mouseCoordinates.x <= location.x + dimensions.width
				&& mouseCoordinates.y >= location.y
				&& mouseCoordinates.y <= location.y + dimensions.height;
	}

	/**
	 * Retrieves the cursor for this bullet, depending on the coordinates of the
	 * mouse on the screen, or {@code null} if none.<br>
	 *
	 * @param mouseCoordinates
	 *            the mouse coordinates
	 * @return the cursor for this bullet, or {@code null} if none
	 */
	@Override
	public Cursor getCursor(final Point mouseCoordinates) {
		// The hand cursor appears only over the bullet; null tells a container to keep looking.
		return isMouseOnBullet(mouseCoordinates)
				? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null;
	}
}
