package evrilio.common.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

import evrilio.common.Tools;

/**
 * The class {@code ActionBullet} represents the bullets associated with an
 * action.<br>
 *
 */
public abstract class ActionBullet extends AbstractBullet {

	/////////////////////////////////////////////////////////////////////
	// Static values
	/////////////////////////////////////////////////////////////////////

	/**
	 * The standard width for all action bullets.<br>
	 */
	private static final int STANDARD_WIDTH = 100;
	/**
	 * The standard height for all action bullets.<br>
	 */
	private static final int STANDARD_HEIGHT = 70;
	/**
	 * The standard dimensions for all action bullets.<br>
	 */
	private static final Dimension STANDARD_DIMENSIONS = new Dimension(
			STANDARD_WIDTH, STANDARD_HEIGHT);

	/////////////////////////////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////////////////////////////

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	public ActionBullet(final Painter painter) {
		super(painter);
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
		return STANDARD_DIMENSIONS;
	}

	/**
	 * Carries out the action specific to this bullet.<br>
	 */
	protected abstract void doAction();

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
		doAction();
		return true;
	}

	/**
	 * Retrieves the icon to use for this bullet.<br>
	 *
	 * @return the icon to use for this bullet
	 */
	protected abstract Image getIcon();

	/**
	 * Retrieves the message to use for this bullet.<br>
	 *
	 * @return the message to use for this bullet
	 */
	protected abstract String getMessage();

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
		// draws the bullet box
		final boolean selected = isMouseOnBullet(mouseCoordinates);
		g.setColor(selected ? painter.getSelectedBulletColor()
				: painter.getActionBulletColor());
		// The fill uses the literal 100 x 70 rather than STANDARD_DIMENSIONS, so both must change
		// together.
		g.fill(new Rectangle2D.Double(location.getX(), location.getY(), 100,
				70));

		// draws the icon
		final int inc = 40;
		g.drawImage(getIcon(), location.x + inc, location.y + 15, painter);

		// displays the message, centered horizontally
		g.setColor(selected ? painter.getSelectedActionBulletTextColor()
				: painter.getActionBulletTextColor());
		final String text = getMessage();
		final double textWidth = Tools.getStringWidth(text, g.getFont(),
				g.getFontRenderContext());
		// 50.5 is half the 100 px width plus a half-pixel offset, which centres the text.
		g.drawString(text, location.x + 50.5F - (float) textWidth / 2,
				location.y + 55.5F);
	}
}
