/*
 * Composite bullet whose children are positioned relative to the group's own top-left corner.
 * Clicks and cursor queries are shifted into that local space and offered to children in list
 * order, and the first child that handles the click or returns a cursor wins. Subclasses fill the
 * bullets list and supply size and painting.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Cursor;
import java.awt.Point;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.projectinvestigator.Bullet;

public abstract class BulletGroup implements Bullet
{
	protected final ProjectInvestigator projectInvestigator;
	protected Point location;
	protected final List2<Bullet> bullets;

	protected BulletGroup(ProjectInvestigator projectInvestigator)
	{
		this.projectInvestigator = projectInvestigator;
		this.location = null;
		this.bullets = new SmartList<Bullet>();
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

	@Override
	public boolean mouseClicked(Point mouseCoordinates)
	{
		if (mouseCoordinates != null)
		{
			// Example: with the group at (300,50), a click at (320,70) reaches the children as
			// (20,20).
			final Point adjustedMouseCoordinates = new Point(mouseCoordinates.x - this.location.x, mouseCoordinates.y - this.location.y);

			for (Bullet bullet : this.bullets)
			{
				if (bullet.mouseClicked(adjustedMouseCoordinates))
					return true;
			}
		}

		return false;
	}

	@Override
	public Cursor getCursor(Point mouseCoordinates)
	{
		if (mouseCoordinates != null)
		{
			final Point adjustedMouseCoordinates = new Point(mouseCoordinates.x - this.location.x, mouseCoordinates.y - this.location.y);

			for (Bullet bullet : this.bullets)
			{
				final Cursor cursor = bullet.getCursor(adjustedMouseCoordinates);
				if (cursor != null)
					return cursor;
			}
		}

		// Null means no child wants a special cursor here, including when the mouse is outside the
		// window.
		return null;
	}
}
