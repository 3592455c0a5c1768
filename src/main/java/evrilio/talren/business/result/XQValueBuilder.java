/*
 * Builds XQValue pairs of a load and an xq number through a fluent builder whose setters return
 * the builder, and buildXQValue() copies both values into a private implementation.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.CompiledLoad;

public class XQValueBuilder {

    private CompiledLoad load = null;
    /**
     * NaN means not set, and buildXQValue() rejects it.
     */
    private double xq = Double.NaN;

    private XQValueBuilder() {
        super();
    }

    /**
     * Generic setter method
     */
    public XQValueBuilder setLoad(CompiledLoad load) {
        this.load = load;
        return this;
    }

    public XQValueBuilder setXQ(double xq) {
        this.xq = xq;
        return this;
    }

    /**
     * Build method
     * @return the XQValue created.
     */
    public XQValue buildXQValue() {
        XQValueImpl impl = new XQValueImpl();
        // The load is copied without a check, so it may be null in the result, and only xq is
        // required.
        impl.load = load;
        if (Double.isNaN(xq)) throw new IllegalArgumentException("xq must be specified");
        impl.xq = xq;
        return impl;
    }

    public static XQValueBuilder builder() {
        return new XQValueBuilder();
    }

    private static class XQValueImpl implements XQValue {

        private CompiledLoad load;
        private double xq;

        public CompiledLoad getLoad() {
            return this.load;
        }

        public double getXQ() {
            return this.xq;
        }
    }
}
