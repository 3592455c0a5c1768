/*
 * Fixed 100 by 70 bullet that runs a subclass action when clicked and paints a filled box with a
 * subclass icon and a centred label. Box and text colours come from the investigator and switch to
 * their selected variants while the mouse is over the bullet.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import evrilio.common.Tools;

public abstract class ActionBullet extends AbstractBullet
{
	private static final int STANDARD_WIDTH = 100;
	private static final int STANDARD_HEIGHT = 70;
	private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);

	public ActionBullet(ProjectInvestigator projectInvestigator)
	{
		super(projectInvestigator);
	}

	@Override
	public Dimension getDimensions()
	{
		return STANDARD_DIMENSIONS;
	}

	protected abstract void doAction();

	@Override
	public boolean mouseClicked(Point mouseCoordinates)
	{
		if (!isMouseOnBullet(mouseCoordinates))
			return false;

		// This point is reached only for clicks inside the box, and returning true stops a parent
		// group from offering the click to other bullets.
		doAction();

		return true;
	}

	protected abstract Image getIcon();

	protected abstract String getMessage();

	@Override
	public void paint(Graphics2D g2d, Point mouseCoordinates)
	{
		final boolean selected = isMouseOnBullet(mouseCoordinates);

		g2d.setColor(selected ? this.projectInvestigator.getSelectedBulletColor() : this.projectInvestigator.getActionBulletColor());
		g2d.fill(new Rectangle2D.Double(this.location.getX(), this.location.getY(), STANDARD_WIDTH, STANDARD_HEIGHT));

		// The icon is placed 40 pixels in and 15 pixels down, above the label line.
		g2d.drawImage(getIcon(), this.location.x + 40, this.location.y + 15, this.projectInvestigator);

		g2d.setColor(selected ? this.projectInvestigator.getSelectedActionBulletTextColor() : this.projectInvestigator.getActionBulletTextColor());
		final String s = getMessage();
		final double sWidth = Tools.getStringWidth(s, g2d.getFont(), g2d.getFontRenderContext());
		// The label is centred around x + 50.5, half the box width, with its baseline 55.5 below
		// the top.
		g2d.drawString(s, this.location.x + 50.5f - (float)sWidth / 2.0f, this.location.y + 55.5f);
	}
}
