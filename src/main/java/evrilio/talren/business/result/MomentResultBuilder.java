/*
 * Builds MomentResult objects through chained setters; build() validates the values and copies
 * them into a private implementation with getters only. Only the action is required, and build()
 * throws IllegalArgumentException when it is null. Mi is not checked, so a result built without
 * setMi reports NaN.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallAction;

public class MomentResultBuilder {
    private ReadOnlyWallAction action = null;
    private double mi = Double.NaN;
    
    private MomentResultBuilder() {}
    
    public MomentResultBuilder setAction(ReadOnlyWallAction action) {
        this.action = action;
        
        return this;
    }
    
    public MomentResultBuilder setMi(double mi) {
        this.mi = mi;
        
        return this;
    }
    
    public MomentResult build() {
        MomentResultImpl impl = new MomentResultImpl();
        
        if (action == null) {
            throw new IllegalArgumentException("Action must be specified");
        }
        
        impl.action = action;
        impl.mi = mi;
        
        return impl;
    }
    
    /**
     * The only way to get a builder, since the constructor is private.
     */
    public static MomentResultBuilder builder() {
        return new MomentResultBuilder();
    }
    
    private static class MomentResultImpl implements MomentResult {
        private ReadOnlyWallAction action;
        private double mi;
        
        @Override
        public ReadOnlyWallAction getAction() {
            return action;
        }

        @Override
        public double getMi() {
            return mi;
        }
    }
}
