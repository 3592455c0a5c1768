package evrilio.common;

/**
 * Name: Timer<br>
 * Description: stopwatch for profiling: {@link #start()} then {@link #stop(String)} logs the time
 * spent in between. Each thread has its own stopwatch.
 */
public final class Timer
{
    /**
     * Start time of each thread's stopwatch, in nanoseconds
     */
    private static final ThreadLocal<Long> START_TIME = new ThreadLocal<>();

    /**
     * This is a class for static methods only
     */
    private Timer() {}

    /**
     * Starts (or starts again) the current thread's stopwatch
     */
    public static void start()
    {
        // nanoTime, not currentTimeMillis: it measures elapsed time and is not moved by clock
        // changes.
        START_TIME.set(System.nanoTime());
    }

    /**
     * Logs the time spent since the current thread's last {@link #start()}, as a debug message
     * "message : n ms"; without a start nothing is timed and that is said instead
     * @param message what has been timed
     */
    public static void stop(String message)
    {
        Long startTime = START_TIME.get();
        if(startTime == null)
        {
            Common.getLogger().debug(message + " : not timed (no start)");
            return;
        }
        // Integer division truncates, so 1.9 ms is logged as 1 ms. The start is kept, so several
        // stops all measure from the same start.
        Common.getLogger().debug(message + " : " + (System.nanoTime() - startTime) / 1000000 + " ms");
    }
}
