package evrilio.talren.business.generic;

/**
 * Obci¹¿enie ci¹g³e.
 */
public interface GenericDistributedLoad {
    /**
     * Szczeka, na której pracuje obci¹¿enie.
     */
    public GenericSegment<? extends GenericPoint> getSegment();

    /**
     * Parametr fizyczny obci¹¿enia q1.
     */
    public double getQ1();

    /**
     * Parametr fizyczny obci¹¿enia q2.
     */
    public double getQ2();

    /**
     * Parametr fizyczny obci¹¿enia - k¹t.
     */
    public double getAngle();
}
