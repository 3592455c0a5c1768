/*
 * Action bullet that clears the investigator's history when clicked, showing the delete-history
 * icon and label that the investigator supplies.
 */
package evrilio.talren.gui.projectinvestigator;

import java.awt.Image;

public class DeleteHistoryBullet extends ActionBullet
{
	public DeleteHistoryBullet(ProjectInvestigator projectInvestigator)
	{
		super(projectInvestigator);
	}

	@Override
	protected void doAction()
	{
		this.projectInvestigator.deleteHistory();
	}

	@Override
	protected Image getIcon()
	{
		return this.projectInvestigator.getImage(ImageType.DELETE_HISTORY_ICON);
	}

	@Override
	protected String getMessage()
	{
		return this.projectInvestigator.getMessage(MessageType.DELETE_HISTORY_LABEL);
	}
}
