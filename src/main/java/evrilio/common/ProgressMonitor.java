package evrilio.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the progress of a long treatment and carries its stop request.<br>
 * <br>
 * The treatment reports its progress with {@link #setPercentage(double)} and checks
 * {@link #isStopped()} regularly to give up when asked; whoever started it reads
 * {@link #getPercentage()} and asks for the stop with {@link #setStopped()}. A monitor built on a
 * task's stop flag shares it, so stopping the task stops the treatment and the other way round.<br>
 */
public class ProgressMonitor {
	/**
	 * The stop flag, possibly shared with a task.
	 */
	private final AtomicBoolean stopped;
	/**
	 * The progress in percent, from 0 to 100.
	 */
	private volatile double percentage;

	/**
	 * Constructs a monitor with its own stop flag.<br>
	 */
	public ProgressMonitor() {
		// A fresh flag, shared with no task: stopping this monitor stops nothing else.
		this(new AtomicBoolean(false));
	}

	/**
	 * Constructs a monitor on the given stop flag.<br>
	 *
	 * @param stopped
	 *            the stop flag to share, for example a task's one
	 */
	public ProgressMonitor(final AtomicBoolean stopped) {
		// The flag is kept as given, not copied, so a stop set on either side is seen by both.
		this.stopped = stopped;
	}

	/**
	 * Retrieves the progress.<br>
	 *
	 * @return the progress in percent, from 0 to 100
	 */
	public double getPercentage() {
		return percentage;
	}

	/**
	 * Sets the progress.<br>
	 *
	 * @param percentage
	 *            the progress in percent, from 0 to 100
	 */
	public void setPercentage(final double percentage) {
		// Not checked against 0 to 100. Volatile, so the thread reading the progress sees the
		// latest value.
		this.percentage = percentage;
	}

	/**
	 * Marks the start of the treatment: its progress is then 0%.<br>
	 *
	 * @return this monitor
	 */
	public ProgressMonitor setStarted() {
		percentage = 0.0;
		return this;
	}

	/**
	 * Marks the end of the treatment: its progress is then 100%.<br>
	 *
	 * @return this monitor
	 */
	public ProgressMonitor setFinished() {
		percentage = 100.0;
		return this;
	}

	/**
	 * Asks the treatment to stop.<br>
	 *
	 * @return this monitor
	 */
	public ProgressMonitor setStopped() {
		// Once set, the flag is never cleared by this class. A stopped monitor stays stopped.
		stopped.set(true);
		return this;
	}

	/**
	 * Checks whether the treatment is asked to stop.<br>
	 *
	 * @return {@code true} if the treatment must stop
	 */
	public boolean isStopped() {
		return stopped.get();
	}
}
