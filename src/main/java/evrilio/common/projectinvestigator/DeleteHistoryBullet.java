package evrilio.common.projectinvestigator;

import java.awt.Image;

/**
 * The class {@code DeleteHistoryBullet} represents the bullet in charge of
 * clearing the history.<br>
 *
 */
public class DeleteHistoryBullet extends ActionBullet {

	/**
	 * Constructs the initialization of this bullet's information.<br>
	 *
	 * @param painter
	 *            the sheet that manages/groups common resources of all sheets
	 */
	public DeleteHistoryBullet(final Painter painter) {
		super(painter);
	}

	@Override
	protected void doAction() {
		// All behaviour is delegated to the painter; this bullet only supplies the icon and label.
		painter.deleteHistory();
	}

	@Override
	protected Image getIcon() {
		return painter.getImage(ImageType.DELETE_HISTORY_ICON);
	}

	@Override
	protected String getMessage() {
		return painter.getMessage(MessageType.DELETE_HISTORY_LABEL);
	}
}
