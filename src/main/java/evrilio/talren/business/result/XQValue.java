package evrilio.talren.business.result;

import evrilio.talren.business.CompiledLoad;

/**
 * <p>Represents a pair (load, xq)</p>
 *
 */
public interface XQValue{

    /**
     * Returns the load of this couple
     * @return The load
     */
    CompiledLoad getLoad();

    /**
     * Returns the xq value of this couple
     * @return The xq value
     */
    double getXQ();
}
