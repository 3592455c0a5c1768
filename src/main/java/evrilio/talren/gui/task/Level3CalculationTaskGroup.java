package evrilio.talren.gui.task;

import java.util.concurrent.atomic.AtomicBoolean;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Task;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Situation;

/**
 * Task group for the level-3 calculation, executing a level-2 task group.
 */
public class Level3CalculationTaskGroup implements Task {
	// Variables
	private final Situation situation;
	/**
	 * Holds the one Level2 group this task starts, so stop and updateMessages can reach it.
	 */
	private final List2<Task> executedTasks;
	private Whiteboard whiteboard;
	private boolean finished;
	private final AtomicBoolean stopped;
	private boolean onError;
	private final boolean fastResults;

	/**
	 * Creates the task group with the situation corresponding to the computation to be made.
	 * 
	 * @param situation
	 *            The situation corresponding to the computation to make
	 * @param fastResults
	 *            If the computation has to be done as fast as possible (very unprecise results)
	 */
	public Level3CalculationTaskGroup(final Situation situation, final boolean fastResults) {
		this.situation = situation;
		executedTasks = new SmartList<Task>();
		whiteboard = null;
		finished = false;
		stopped = new AtomicBoolean(false);
		onError = false;
		this.fastResults = fastResults;
	}

	@Override
	public Task setWhiteboard(final Whiteboard whiteboard) {
		this.whiteboard = whiteboard;
		return this;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isOnError() {
		return onError;
	}

	@Override
	public void stop() {
		// Compute stop our thread
		finished = true;
		stopped.set(true);

		// Stop all contained tasks
		for (final Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()])))
			task.stop();
	}

	@Override
	public void run() {
		try {
			// One cycle that wraps a single Level2 group, which in turn starts one Level1 group,
			// so the threads nest two deep.
			Task currentCycleTask = new Level2CalculationTaskGroup(situation, fastResults);
			executedTasks.add(currentCycleTask);

			final Whiteboard subwhiteboard = new DefaultWhiteboard(whiteboard);
			currentCycleTask.setWhiteboard(subwhiteboard);

			// The task starts
			new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();

			// Blocks until the task is finished
			while (!currentCycleTask.isFinished())
				Thread.sleep(50);

			// Writes the messages the time of the update
			currentCycleTask.updateMessages();

			// Writes all the content of the subwhiteboard content
			subwhiteboard.dryInk();

			// Only the onError of the Level2 group is passed upward, and errors reach it from
			// Level1 the same way.
			if (currentCycleTask.isOnError())
				onError = true;

			stopped.set(true); // in case of on error or normal completition, the computation must stop but not be
								// interrupted
		}
		catch (InterruptedException e) {
			// Stops the process if the user required stop
		}
		finished = true;
	}

	@Override
	public void updateMessages() {
		if (whiteboard == null)
			return;

		// Calls all the updateMessages() methods of our contained tasks
		for (final Task task : executedTasks.toArray(new Task[executedTasks.size()]))
			task.updateMessages();
	}
}
