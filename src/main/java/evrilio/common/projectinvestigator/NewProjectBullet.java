package evrilio.common.projectinvestigator;

import java.awt.Image;

import evrilio.common.VetoException;

/**
 * The class {@code NewProjectBullet} represents the bullet in charge of
 * creating a new project.<br>
 *
 */
public class NewProjectBullet extends ActionBullet {

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	public NewProjectBullet(final Painter painter) {
		super(painter);
	}

	@Override
	protected void doAction() {
		// A VetoException means the action was refused and is ignored on purpose; no history line
		// is added.
		try {
			painter.newProject();
			// newProject can return without a project being open, so the history line is added
			// only when one is open now.
			if (painter.isProjectOpened()) {
				painter.addProjectCreatedHistoryLine();
			}
		} catch (final VetoException e) {
		}
	}

	@Override
	protected Image getIcon() {
		return painter.getImage(ImageType.NEW_PROJECT_ICON);
	}

	@Override
	protected String getMessage() {
		return painter.getMessage(MessageType.NEW_PROJECT_LABEL);
	}
}
