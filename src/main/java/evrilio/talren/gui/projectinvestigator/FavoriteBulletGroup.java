/*
 * Column group that shows one favourite project at the top, then a caption and a downward
 * triangle, then a stack of associated project bullets. The favourite bullet is kept outside the
 * inherited bullets list, so paint, mouseClicked and getCursor treat it separately after the
 * inherited child loop. associatedProjectFiles and bullets share indexes, which lets removal drop
 * both entries and shift later bullets up.
 */
package evrilio.talren.gui.projectinvestigator;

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
import evrilio.common.projectinvestigator.Bullet;

public class FavoriteBulletGroup extends BulletGroup
{
	private final ProjectBullet favoriteProjectBullet;
	private final List2<File> associatedProjectFiles;
	protected static final int STANDARD_WIDTH = 160;
	private static final double STANDARD_WIDTH_DOUBLE = (double)STANDARD_WIDTH;

	public FavoriteBulletGroup(ProjectInvestigator projectInvestigator, File projectFile, int favoriteIndex, File[] associatedProjectFiles)
	{
		super(projectInvestigator);

		// The favourite sits at local (10,10) inside the 160-wide column.
		this.favoriteProjectBullet = new ProjectBullet(projectInvestigator, projectFile, favoriteIndex);
		this.favoriteProjectBullet.setLocation(new Point(10, 10));

		this.associatedProjectFiles = new SmartList<File>(associatedProjectFiles);

		// Associated bullets start at local y 200, below the caption and the triangle that ends at
		// 195. Each step of 123 is a 120-high slot plus a 3-pixel gap.
		int ordinate = 200;

		for (File associatedProjectFile : associatedProjectFiles)
		{
			final SimpleProjectBullet bullet = new SimpleProjectBullet(projectInvestigator, associatedProjectFile);
			bullet.setLocation(new Point(10, ordinate));
			this.bullets.add(bullet);

			ordinate += 123;
		}
	}

	public File getFavoriteProjectFile()
	{
		return this.favoriteProjectBullet.getProjectFile();
	}

	public int getFavoriteIndex()
	{
		return this.favoriteProjectBullet.getFavoriteIndex();
	}

	public File[] getAssociatedProjectFiles()
	{
		return this.associatedProjectFiles.toArray(new File[this.associatedProjectFiles.size()]);
	}

	public void removeAssociatedProjectFile(File associatedProjectFile)
	{
		if (!this.associatedProjectFiles.contains(associatedProjectFile))
			return;

		{
			// When a file appears more than once, only its first occurrence is removed.
			final int index = this.associatedProjectFiles.indexOf(associatedProjectFile);

			this.associatedProjectFiles.remove(index);

			// The same index is valid for bullets because the constructor filled both lists in the
			// same order.
			this.bullets.remove(index);

			for (int i = index; i < this.bullets.size(); i++)
			{
				final Point aLocation = this.bullets.get(i).getLocation();

				// Each later bullet moves up one slot by changing the Point that getLocation
				// returns. This takes effect because that Point is the stored field, as in
				// AbstractBullet, and not a copy.
				aLocation.move(aLocation.x, aLocation.y - 120 - 3);
			}
		}
	}

	@Override
	public Dimension getDimensions()
	{
		return new Dimension(STANDARD_WIDTH, getEstimatedHeight());
	}

	private int getEstimatedHeight()
	{
		return getEstimatedHeight(this.bullets.size());
	}

	public static int getEstimatedHeight(int size)
	{
		// 207 is the first slot at 200, minus the trailing 3-pixel gap, plus a 10-pixel bottom
		// margin, and each associated bullet adds 123. Example: two bullets give 207 + 246 = 453.
		return 207 + size * 123;
	}

	@Override
	public void paint(Graphics2D g2d, Point mouseCoordinates)
	{
		g2d.setColor(this.projectInvestigator.getGroupBackgroundColor());
		g2d.fill(new Rectangle2D.Double(this.location.getX(), this.location.getY(), STANDARD_WIDTH_DOUBLE, getEstimatedHeight()));

		final Point adjustedMouseCoordinates;
		// Adjusted coordinates are computed once for all children, and null stays null so that no
		// child paints as hovered.
		if (mouseCoordinates != null)
			adjustedMouseCoordinates = new Point(mouseCoordinates.x - this.location.x, mouseCoordinates.y - this.location.y);
		else
			adjustedMouseCoordinates = null;

		// Children store local positions, so the origin is moved to the group corner while they
		// paint. It is moved back before the caption, which uses absolute coordinates.
		g2d.translate(this.location.x, this.location.y);

		this.favoriteProjectBullet.paint(g2d, adjustedMouseCoordinates);

		for (Bullet bullet : this.bullets)
			bullet.paint(g2d, adjustedMouseCoordinates);

		g2d.translate(-this.location.x, -this.location.y);

		g2d.setColor(Color.BLACK);
		final String s = Resource.getLabel("meme_repertoire");
		final double sWidth = Tools.getStringWidth(s, g2d.getFont(), g2d.getFontRenderContext());
		// The caption is centred around x + 80.5, half the column width, just above the triangle.
		g2d.drawString(s, this.location.x + 80.5f - (float)sWidth / 2.0f, this.location.y + 172.5f);
		// The triangle is filled in the window background colour and points down from the caption
		// toward the associated list.
		g2d.setColor(this.projectInvestigator.getBackgroundColor());
		final DoublePolygon triangle = new DoublePolygon();
		triangle.addPoint(this.location.getX() + 60.0d, this.location.getY() + 180.0d);
		triangle.addPoint(this.location.getX() + 100.0d, this.location.getY() + 180.0d);
		triangle.addPoint(this.location.getX() + 80.0d, this.location.getY() + 195.0d);
		g2d.fill(triangle);
	}

	@Override
	public boolean mouseClicked(Point mouseCoordinates)
	{
		{
			// Associated bullets get the first chance, and the favourite is tried only when none
			// of them handled the click.
			final boolean mouseClickedResult = super.mouseClicked(mouseCoordinates);
			if (mouseClickedResult)
				return true;
		}

		if (mouseCoordinates != null)
			return this.favoriteProjectBullet.mouseClicked(new Point(mouseCoordinates.x - this.location.x, mouseCoordinates.y - this.location.y));

		return false;
	}

	@Override
	public Cursor getCursor(Point mouseCoordinates)
	{
		{
			final Cursor cursor = super.getCursor(mouseCoordinates);
			if (cursor != null)
				return cursor;
		}

		if (mouseCoordinates != null)
			return this.favoriteProjectBullet.getCursor(new Point(mouseCoordinates.x - this.location.x, mouseCoordinates.y - this.location.y));

		return null;
	}
}
