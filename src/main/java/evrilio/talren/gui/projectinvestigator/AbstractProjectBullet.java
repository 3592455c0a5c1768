/*
 * Bullet for one project file: a click on it opens that project through the investigator and adds
 * a history line only if a project is then open. paintImpl draws the face subclasses share. That
 * face is a rectangle coloured by hover state, a cached thumbnail, the file name without its
 * extension, shortened around the middle when too wide, and the cached last-modified date.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import evrilio.common.Tools;

public abstract class AbstractProjectBullet extends AbstractBullet
{
	private final File projectFile;

	protected AbstractProjectBullet(ProjectInvestigator projectInvestigator, File projectFile)
	{
		super(projectInvestigator);

		this.projectFile = projectFile;
	}

	public File getProjectFile()
	{
		return this.projectFile;
	}

	@Override
	public boolean mouseClicked(Point mouseCoordinates)
	{
		if (!isMouseOnBullet(mouseCoordinates))
			return false;

		this.projectInvestigator.openProject(this.projectFile);
		// The history line is written only when openProject actually left a project open.
		if (this.projectInvestigator.isProjectOpened())
			this.projectInvestigator.addProjectOpenedHistoryLine();

		// True is returned even when opening failed, because the click still landed on this bullet
		// and must not go to others.
		return true;
	}

	protected abstract double getWidth();

	protected abstract double getHeight();

	protected void paintImpl(Graphics2D g2d, Point mouseCoordinates)
	{
		final boolean selected = isMouseOnBullet(mouseCoordinates);

		g2d.setColor(selected ? this.projectInvestigator.getSelectedBulletColor() : this.projectInvestigator.getProjectBulletColor());
		g2d.fill(new Rectangle2D.Double(this.location.getX(), this.location.getY(), getWidth(), getHeight()));

		final String absolutePath = this.projectFile.getAbsolutePath();
		final Image thumbnail = ProjectCacheFacade.getThumbnailFor(absolutePath, this.projectInvestigator);
		// The thumbnail is drawn 20 pixels below the top at a fixed 141 by 100, with the
		// investigator as image observer so late-loading images repaint.
		g2d.drawImage(thumbnail, this.location.x, this.location.y + 20, 141, 100, this.projectInvestigator);

		g2d.setColor(this.projectInvestigator.getProjectBulletTextColor());
		String str = this.projectFile.getName();
		// The extension is removed by length alone, so the name is assumed to end with the
		// investigator's project extension.
		str = str.substring(0, str.length() - this.projectInvestigator.getProjectFileExtension().length());
		double strWidth = Tools.getStringWidth(str, g2d.getFont(), g2d.getFontRenderContext());

		// The 5-pixel margin keeps the name off the bullet's edges.
		if (strWidth > getWidth() - 5.0d)
		{
			final int midIndex = str.length() / 2;
			String s1 = str.substring(0, midIndex);
			String s2 = str.substring(midIndex);

			// Each pass drops the last character of the left half and stops if the result fits.
			// Otherwise it also drops the first character of the right half and stops if that
			// fits. The text thus shrinks from the middle outwards until s1 + "..." + s2 is within
			// width minus 5.
			do
				s1 = s1.substring(0, s1.length() - 1);
			while (Tools.getStringWidth(s1 + "..." + s2, g2d.getFont(), g2d.getFontRenderContext()) > getWidth() - 5.0d &&
				   Tools.getStringWidth(s1 + "..." + (s2 = s2.substring(1, s2.length())), g2d.getFont(), g2d.getFontRenderContext()) > getWidth() - 5.0d);

			str = s1 + "..." + s2;
			strWidth = Tools.getStringWidth(str, g2d.getFont(), g2d.getFontRenderContext());
		}

		// The name is centred around x + 70.5, about half the thumbnail width, with its baseline
		// above the thumbnail.
		g2d.drawString(str, this.location.x + 70.5f - (float)strWidth / 2.0f, this.location.y + 12.5f);

		final long lastModified = ProjectCacheFacade.getLastModifiedFor(absolutePath, this.projectInvestigator);
		// Zero from the cache means no known date, and then no date line is drawn.
		if (lastModified != 0L)
		{
			final String s = SimpleDateFormat.getDateTimeInstance().format(new Date(lastModified));
			final double sWidth = Tools.getStringWidth(s, g2d.getFont(), g2d.getFontRenderContext());
			g2d.drawString(s, this.location.x + 72.5f - (float)sWidth / 2.0f, this.location.y + 25.5f);
		}
	}
}
