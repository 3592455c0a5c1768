package evrilio.common.task;

/**
 * What a {@link Box} does when it is selected in the {@link TaskDialog}: a panel to show in the
 * information area, and an action run afterwards on the event dispatch thread.
 */
public interface BoxSelectionAction {
	
	/**
	 * @return a new panel describing the selected box, shown in the information area of the
	 * task dialog
	 */
	AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel();
	
	
	/**
	 * Performs the action linked to the selection of the box.
	 */
	void action();
	
}
