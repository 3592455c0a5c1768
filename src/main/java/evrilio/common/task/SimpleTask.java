package evrilio.common.task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a task doing its work itself in {@link #run()}.
 * 
 * <p>The subclass writes on {@link #whiteboard}, watches {@link #stopped} while it works, sets
 * {@link #onError} when it fails and {@link #finished} when its work is over. Stopping the task
 * raises the stop flag and marks it finished at once, so its runner does not wait for a
 * {@link #run()} which returns early on the stop flag without setting {@link #finished}.</p>
 */
public abstract class SimpleTask implements Task {
	
	/**
	 * The whiteboard to write on, <code>null</code> until one is set.
	 */
	protected Whiteboard whiteboard = null;
	
	/**
	 * Whether this task is finished.
	 */
	protected volatile boolean finished = false;
	
	/**
	 * Whether this task ended on an error.
	 */
	protected volatile boolean onError = false;
	
	/**
	 * Raised when this task is asked to stop; also shared with the progress monitors of the task.
	 */
	protected final AtomicBoolean stopped = new AtomicBoolean(false);
	
	
	/**
	 * @param flag a flag each subclass passes (<code>true</code> for some, <code>false</code> for
	 * others); nothing in the program reads it back, so all tasks run and stop alike
	 */
	protected SimpleTask(boolean flag) {
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Task setWhiteboard(Whiteboard whiteboard) {
		// Not volatile: the runner sets it before starting the task's thread, and Thread.start
		// makes the value visible to run().
		this.whiteboard = whiteboard;
		return this;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isFinished() {
		return finished;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isOnError() {
		return onError;
	}
	
	
	/**
	 * Raises the stop flag and marks this task finished. Subclasses stopping some further work
	 * (a decoder, a process) call this too.
	 */
	@Override
	public void stop() {
		// The flag is raised before the volatile write of finished, so a thread that sees the task
		// finished also sees it stopped.
		stopped.set(true);
		// Set at once so a polling runner stops waiting, even though run() may still be executing
		// after this returns.
		finished = true;
	}
	
}
