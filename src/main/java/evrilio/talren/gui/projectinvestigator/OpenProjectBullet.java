/*
 * Action bullet that opens a project chosen through the investigator and records an opening
 * history line only when a project ends up open.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Image;

import evrilio.common.VetoException;

public class OpenProjectBullet extends ActionBullet
{
	public OpenProjectBullet(ProjectInvestigator projectInvestigator)
	{
		super(projectInvestigator);
	}

	@Override
	protected void doAction()
	{
		try
		{
			this.projectInvestigator.openProject();

			if (this.projectInvestigator.isProjectOpened())
				this.projectInvestigator.addProjectOpenedHistoryLine();
		} catch (VetoException e)
		{
		}
	}

	@Override
	protected Image getIcon()
	{
		return this.projectInvestigator.getImage(ImageType.OPEN_PROJECT_ICON);
	}

	@Override
	protected String getMessage()
	{
		return this.projectInvestigator.getMessage(MessageType.OPEN_PROJECT_LABEL);
	}
}
