package evrilio.common.projectinvestigator;

import java.awt.Image;

import evrilio.common.VetoException;

/**
 * The class {@code OpenProjectBullet} represents the bullet in charge of
 * opening a project chosen by the user.<br>
 *
 */
public class OpenProjectBullet extends ActionBullet {

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	public OpenProjectBullet(final Painter painter) {
		super(painter);
	}

	@Override
	protected void doAction() {
		// As with a new project, a veto ends the action without a history line.
		try {
			painter.openProject();
			// openProject can return without a project being open, so the history line is added
			// only when one is open now.
			if (painter.isProjectOpened()) {
				painter.addProjectOpenedHistoryLine();
			}
		} catch (final VetoException e) {
		}
	}

	@Override
	protected Image getIcon() {
		return painter.getImage(ImageType.OPEN_PROJECT_ICON);
	}

	@Override
	protected String getMessage() {
		return painter.getMessage(MessageType.OPEN_PROJECT_LABEL);
	}
}
