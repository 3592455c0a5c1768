package evrilio.common.task;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task running other tasks one after the other, each on its own thread and on its own
 * whiteboard. An error in a task, or a stop, ends the list after the current task: the next
 * tasks never start.
 */
public class TaskList extends SimpleTask {
	
	/**
	 * The tasks to run, in order.
	 */
	private final Task[] tasks;
	
	/**
	 * The tasks started so far, reached by {@link #updateMessages()} and {@link #stop()}.
	 */
	private final CopyOnWriteArrayList<Task> startedTasks = new CopyOnWriteArrayList<Task>();
	
	
	/**
	 * @param tasks the tasks to run, in the order of the collection
	 */
	public TaskList(Collection<? extends Task> tasks) {
		// The list runs a copy of the collection as it is now; later changes to the collection are
		// not seen.
		this(tasks.toArray(new Task[tasks.size()]));
	}
	
	
	/**
	 * @param tasks the tasks to run, in order
	 */
	protected TaskList(Task... tasks) {
		super(false);
		this.tasks = tasks;
	}
	
	
	/**
	 * @return the tasks to run (the array itself, in order)
	 */
	public Task[] getTasks() {
		return tasks;
	}
	
	
	/**
	 * Stops this list: marks it finished and stops the started tasks, the running one first.
	 */
	@Override
	public void stop() {
		super.stop();
		// A snapshot walked backwards, so the last started task, the running one, is stopped
		// first.
		Object[] started = startedTasks.toArray();
		for (int i = started.length - 1; i >= 0; --i)
			((Task) started[i]).stop();
	}
	
	
	/**
	 * Updates the messages of the started tasks (only those have a whiteboard).
	 */
	@Override
	public void updateMessages() {
		for (Task task: startedTasks)
			task.updateMessages();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			runTasks(whiteboard);
		} catch (InterruptedException e) {
			// Ends the list, like a stop
		}
		// Set after an error, a stop or an interrupt as well, so whatever polls this list stops
		// waiting.
		finished = true;
	}
	
	
	/**
	 * Runs the tasks one after the other, each on its own thread, writing on a new whiteboard
	 * placed on the given one. Once a task is finished its messages are updated a last time and
	 * the ink of its whiteboard is dried. Returns after the last task, after a task on error
	 * (this list is then on error) or once this list is stopped.
	 * 
	 * @param target the whiteboard on which the tasks write
	 * @throws InterruptedException if the thread is interrupted while waiting for a task
	 */
	protected void runTasks(Whiteboard target) throws InterruptedException {
		for (Task task: tasks) {
			// Checked before each task, so no task starts after a stop.
			if (stopped.get())
				return;
			Whiteboard subwhiteboard = new DefaultWhiteboard(target);
			task.setWhiteboard(subwhiteboard);
			startedTasks.add(task);
			// A stop arriving between the check above and the addition would miss this task.
			if (stopped.get()) {
				task.stop();
				subwhiteboard.dryInk();
				return;
			}
			// The thread is named after the task's class so it can be found in thread dumps.
			new Thread(task, "thread/" + task.getClass().getSimpleName()).start();
			// Polled every 50 ms. An interrupt during the sleep ends the list through run().
			while (!task.isFinished())
				Thread.sleep(50);
			// One last update after the task finishes, so its final texts are written before the
			// ink dries.
			task.updateMessages();
			subwhiteboard.dryInk();
			if (task.isOnError()) {
				// The remaining tasks are never started.
				onError = true;
				return;
			}
		}
	}
	
}
