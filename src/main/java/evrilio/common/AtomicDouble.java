package evrilio.common;

/**
 * Name: AtomicDouble<br>
 * Description: double value that threads may read and update atomically (a progress shared
 * between a task and the code it runs). It is Guava's atomic double under this library's name.
 */
public class AtomicDouble extends com.google.common.util.concurrent.AtomicDouble
{
    /**
     * Guava's atomic double is serializable, so this subclass declares its own stream version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an atomic double
     * @param initialValue initial value
     */
    public AtomicDouble(double initialValue)
    {
        super(initialValue);
    }
}
