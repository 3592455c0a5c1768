/*
 * Contract for an item placed at a point that reports its size, paints itself with hover
 * awareness, handles clicks and may supply a cursor.
 */
package evrilio.common.projectinvestigator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;

public interface Bullet
{
	Point getLocation();

	void setLocation(Point location);

	Dimension getDimensions();

	boolean mouseClicked(Point mouseCoordinates);

	void paint(Graphics2D g2d, Point mouseCoordinates);

	Cursor getCursor(Point mouseCoordinates);
}
