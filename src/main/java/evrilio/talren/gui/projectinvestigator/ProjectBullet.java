/*
 * Square 140 by 140 bullet for a favourite project. It paints the shared project face, then the
 * parent folder path under the thumbnail, then an icon chosen by favoriteIndex. A path that is too
 * wide is split over two lines: the grandparent path, then the separator plus the folder name.
 * Each line gets a middle ellipsis if it is still too wide.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;

import evrilio.common.Tools;

public class ProjectBullet extends AbstractProjectBullet
{
	private final int favoriteIndex;
	protected static final int STANDARD_WIDTH = 140;
	private static final int STANDARD_HEIGHT = 140;
	private static final Dimension STANDARD_DIMENSIONS = new Dimension(STANDARD_WIDTH, STANDARD_HEIGHT);
	private static final double STANDARD_WIDTH_DOUBLE = (double)STANDARD_WIDTH;
	private static final double STANDARD_HEIGHT_DOUBLE = (double)STANDARD_HEIGHT;

	public ProjectBullet(ProjectInvestigator projectInvestigator, File projectFile, int favoriteIndex)
	{
		super(projectInvestigator, projectFile);

		this.favoriteIndex = favoriteIndex;
	}

	public int getFavoriteIndex()
	{
		return this.favoriteIndex;
	}

	@Override
	public Dimension getDimensions()
	{
		return STANDARD_DIMENSIONS;
	}

	@Override
	protected double getWidth()
	{
		return STANDARD_WIDTH_DOUBLE;
	}

	@Override
	protected double getHeight()
	{
		return STANDARD_HEIGHT_DOUBLE;
	}

	@Override
	public void paint(Graphics2D g2d, Point mouseCoordinates)
	{
		// paintImpl runs first because it fills the background that the path text and icon are
		// drawn over.
		paintImpl(g2d, mouseCoordinates);

		String directory1 = getProjectFile().getParentFile().getAbsolutePath();
		double directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
		String directory2 = "";
		double directory2Width = 0.0d;

		// The limit is the width less a 5-pixel margin, which is 135 pixels.
		if (directory1Width > (double)STANDARD_WIDTH - 5.0d)
		{
			try
			{
				// For a folder directly under a root the grandparent is null, and the first line
				// then becomes empty.
				directory1 = getProjectFile().getParentFile().getParentFile().getAbsolutePath();
			} catch (NullPointerException e)
			{
				directory1 = "";
			}
			directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
			// Example: for /a/b/c/x the first line is /a/b and the second line is /c.
			directory2 = File.separator + getProjectFile().getParentFile().getName();
			directory2Width = Tools.getStringWidth(directory2, g2d.getFont(), g2d.getFontRenderContext());

			if (directory1Width > (double)STANDARD_WIDTH - 5.0d)
			{
				final int midIndex = directory1.length() / 2;
				String s1 = directory1.substring(0, midIndex);
				String s2 = directory1.substring(midIndex);

				// This uses the same middle-out shrinking as the project name in paintImpl,
				// measured against the 135-pixel limit.
				do
					s1 = s1.substring(0, s1.length() - 1);
				while (Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) > (double)STANDARD_WIDTH - 5.0d &&
					   Tools.getStringWidth(s1 + "..." + (s2 = s2.substring(1, s2.length())), g2d.getFont(), g2d.getFontRenderContext()) > (double)STANDARD_WIDTH - 5.0d);

				directory1 = s1 + "..." + s2;
				directory1Width = Tools.getStringWidth(directory1, g2d.getFont(), g2d.getFontRenderContext());
			}

			if (directory2Width > (double)STANDARD_WIDTH - 5.0d)
			{
				final int midIndex = directory2.length() / 2;
				String s1 = directory2.substring(0, midIndex);
				String s2 = directory2.substring(midIndex);

				do
					s1 = s1.substring(0, s1.length() - 1);
				while (Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) > (double)STANDARD_WIDTH - 5.0d &&
					   Tools.getStringWidth(s1 + "..." + (s2 = s2.substring(1, s2.length())), g2d.getFont(), g2d.getFontRenderContext()) > (double)STANDARD_WIDTH - 5.0d);

				directory2 = s1 + "..." + s2;
				directory2Width = Tools.getStringWidth(directory2, g2d.getFont(), g2d.getFontRenderContext());
			}
		}

		// An empty second line means the path fitted on one line. In the split case the two lines
		// sit 7 above and 6 below the single-line baseline, both centred around x + 68.5.
		if (directory2.isEmpty())
			g2d.drawString(directory1, this.location.x + 68.5f - (float)directory1Width / 2.0f, this.location.y + 127.5f);
		else
		{
			g2d.drawString(directory1, this.location.x + 68.5f - (float)directory1Width / 2.0f, this.location.y + 127.5f - 7.0f);
			g2d.drawString(directory2, this.location.x + 68.5f - (float)directory2Width / 2.0f, this.location.y + 127.5f + 6.0f);
		}

		// Index 0 gets the lucky icon, and other indexes cycle through the clocks, so 1 and 5 both
		// map to CLOCK1_ICON.
		if (this.favoriteIndex == 0)
			g2d.drawImage(this.projectInvestigator.getImage(ImageType.FEELING_LUCKY_ICON), this.location.x + 15, this.location.y + 35, this.projectInvestigator);
		else
			g2d.drawImage(this.projectInvestigator.getImage(ImageType.getCyclicClockIcon(this.favoriteIndex - 1)), this.location.x + 15, this.location.y + 35, this.projectInvestigator);
	}
}
