/*
 * Action bullet that starts a new project through the investigator and records a creation history
 * line only when a project ends up open.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Image;

import evrilio.common.VetoException;

public class NewProjectBullet extends ActionBullet
{
	public NewProjectBullet(ProjectInvestigator projectInvestigator)
	{
		super(projectInvestigator);
	}

	@Override
	protected void doAction()
	{
		try
		{
			this.projectInvestigator.newProject();

			if (this.projectInvestigator.isProjectOpened())
				this.projectInvestigator.addProjectCreatedHistoryLine();
		} catch (VetoException e)
		{
		}
	}

	@Override
	protected Image getIcon()
	{
		return this.projectInvestigator.getImage(ImageType.NEW_PROJECT_ICON);
	}

	@Override
	protected String getMessage()
	{
		return this.projectInvestigator.getMessage(MessageType.NEW_PROJECT_LABEL);
	}
}
