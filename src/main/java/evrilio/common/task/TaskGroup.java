package evrilio.common.task;

import java.awt.Color;

/**
 * A {@link TaskList} whose tasks write inside one {@link Box}, of the colour and selection
 * action given by the subclass.
 */
public abstract class TaskGroup extends TaskList {
	
	/**
	 * @param tasks the tasks to run, in order
	 */
	protected TaskGroup(Task... tasks) {
		super(tasks);
	}
	
	
	/**
	 * @return the background colour of the box of this group
	 */
	public abstract Color getBoxColor();
	
	
	/**
	 * @return what happens when the box of this group is selected
	 */
	protected abstract BoxSelectionAction getBoxSelectionAction();
	
	
	/**
	 * Adds the box of this group to the given whiteboard and runs the tasks inside it. The box
	 * is consumed once the tasks are over.
	 */
	@Override
	protected void runTasks(Whiteboard target) throws InterruptedException {
		Box box = new Box(getBoxColor(), getBoxSelectionAction());
		// The box goes on the target before any task starts, so it shows while they run.
		target.addContent(box);
		try {
			super.runTasks(new DefaultWhiteboard(box));
		} finally {
			// In finally, so the box is consumed even when the wait is interrupted.
			box.setConsumed();
		}
	}
	
}
