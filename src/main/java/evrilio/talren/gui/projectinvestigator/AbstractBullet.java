/*
 * Base for single bullets: it holds the owning investigator and a top-left location, and it
 * derives hit testing and the hand cursor from the subclass's getDimensions.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;

import evrilio.common.projectinvestigator.Bullet;

public abstract class AbstractBullet implements Bullet
{
	protected final ProjectInvestigator projectInvestigator;
	protected Point location;

	protected AbstractBullet(ProjectInvestigator projectInvestigator)
	{
		this.projectInvestigator = projectInvestigator;
		// Location starts null, so setLocation must run before any paint or hit test with non-null
		// coordinates, because isMouseOnBullet dereferences it.
		this.location = null;
	}

	@Override
	public Point getLocation()
	{
		return this.location;
	}

	@Override
	public void setLocation(Point location)
	{
		this.location = location;
	}

	protected boolean isMouseOnBullet(Point mouseCoordinates)
	{
		if (mouseCoordinates == null)
			return false;

		final Dimension dimensions = getDimensions();

		// Edges are inclusive: at location (10,10) with width 140, any x from 10 to 150 counts as
		// a hit.
		return mouseCoordinates.x >= this.location.x && mouseCoordinates.x <= this.location.x + dimensions.width &&
			   mouseCoordinates.y >= this.location.y && mouseCoordinates.y <= this.location.y + dimensions.height;
	}

	@Override
	public Cursor getCursor(Point mouseCoordinates)
	{
		// Null lets a parent group keep asking its other bullets for a cursor.
		return isMouseOnBullet(mouseCoordinates) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : null;
	}
}
