package evrilio.common.task;

/**
 * A unit of work run on its own thread by a {@link TaskDialog} or by an enclosing task, which
 * polls it until it is finished.
 * 
 * <p>The runner gives the task a {@link Whiteboard} before starting it, calls
 * {@link #updateMessages()} regularly while it runs and once more when it is finished, and then
 * dries the ink of the whiteboard.</p>
 */
public interface Task extends Runnable {
	
	/**
	 * Sets the whiteboard on which this task writes its messages.
	 * 
	 * @param whiteboard the whiteboard to write on
	 * @return this task
	 */
	Task setWhiteboard(Whiteboard whiteboard);
	
	
	/**
	 * Refreshes the messages of this task which change while it runs (progress texts). Called
	 * regularly by the runner, from another thread than the one running the task.
	 */
	void updateMessages();
	
	
	/**
	 * @return whether this task is finished, normally, on error or because it was stopped
	 */
	boolean isFinished();
	
	
	/**
	 * @return whether this task ended on an error; the runner then starts no further task
	 */
	boolean isOnError();
	
	
	/**
	 * Asks this task to stop as soon as possible. A stopped task counts as finished.
	 */
	void stop();
	
}
