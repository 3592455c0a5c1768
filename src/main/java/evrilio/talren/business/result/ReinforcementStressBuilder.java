/*
 * Builds the stress result for one reinforcement in four variants, nail, anchor, strip and strut,
 * from one shared set of chained setters. Each build method first runs buildReinforcementStress()
 * for the reinforcement, Tr and tensile properties. It then checks and copies only the fields its
 * variant exposes and ignores the rest. Missing required values throw IllegalArgumentException,
 * while some optional ones get fixed defaults.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;

public class ReinforcementStressBuilder {
    /**
     * The caller must pass a reinforcement matching the build method used, e.g. a CompiledNail
     * before buildNailStress(), because it is stored untyped and only cast on read.
     */
    private CompiledReinforcement reinforcement = null;
    /**
     * NaN means unset for tr, lu and tc alike; Tr is required by every build method, Lu by the
     * nail, anchor and strip ones, Tc only by the nail one.
     */
    private double tr = Double.NaN;
    /**
     * Null means unset: the tensile properties and the stress direction then receive defaults,
     * whereas a missing shear property makes buildNailStress() throw.
     */
    private ITensileProperty iTensileProperty = null;
    private IPTensileProperty ipTensileProperty = null;
    private double lu = Double.NaN;
    private StressDirection stressDirection = null;
    private double tc = Double.NaN;
    private IShearProperty iShearProperty = null;
    private IPShearProperty ipShearProperty = null;
    
    private ReinforcementStressBuilder() {}
    
    public ReinforcementStressBuilder setReinforcement(CompiledReinforcement reinforcement) {
        this.reinforcement = reinforcement;
        
        return this;
    }
    
    public ReinforcementStressBuilder setTr(double tr) {
        this.tr = tr;
        
        return this;
    }
    
    public ReinforcementStressBuilder setITensileProperty(ITensileProperty iTensileProperty) {
        this.iTensileProperty = iTensileProperty;
        
        return this;
    }
    
    public ReinforcementStressBuilder setIPTensileProperty(IPTensileProperty ipTensileProperty) {
        this.ipTensileProperty = ipTensileProperty;
        
        return this;
    }
    
    public ReinforcementStressBuilder setLu(double lu) {
        this.lu = lu;
        
        return this;
    }
    
    public ReinforcementStressBuilder setStressDirection(StressDirection stressDirection) {
        this.stressDirection = stressDirection;
        
        return this;
    }
    
    public ReinforcementStressBuilder setTc(double tc) {
        this.tc = tc;
        
        return this;
    }
    
    public ReinforcementStressBuilder setIShearProperty(IShearProperty iShearProperty) {
        this.iShearProperty = iShearProperty;
        
        return this;
    }
    
    public ReinforcementStressBuilder setIPShearProperty(IPShearProperty ipShearProperty) {
        this.ipShearProperty = ipShearProperty;
        
        return this;
    }
    
    /**
     * Shared first step of every build method. Reinforcement and Tr are required; an unset
     * ITensileProperty becomes STEEL and an unset IPTensileProperty becomes
     * CALCULATION_ON_EXTERNAL_SIDE. The defaults are written back into the builder's own fields,
     * so they stay for later builds from the same builder even if a check after this step throws.
     */
    private void buildReinforcementStress(ReinforcementStressImpl<?> impl) {
        if (reinforcement == null) {
            throw new IllegalArgumentException("Reinforcement must be not null");
        }
        
        impl.reinforcement = reinforcement;
        
        if (Double.isNaN(tr)) {
            throw new IllegalArgumentException("TR must be specified");
        }
        
        impl.tr = tr;
        
        if (iTensileProperty == null) {
            iTensileProperty = ITensileProperty.STEEL;
        }
        
        impl.iTensileProperty = iTensileProperty;
        
        if (ipTensileProperty == null) {
            ipTensileProperty = IPTensileProperty.CALCULATION_ON_EXTERNAL_SIDE;
        }
        
        impl.ipTensileProperty = ipTensileProperty;
    }
    
    /**
     * Strictest variant: beyond the shared values it needs Lu, Tc and both shear properties, and
     * only the stress direction is optional. Example: with reinforcement, Tr, Lu, Tc and both
     * shear properties set, the result holds STEEL, CALCULATION_ON_EXTERNAL_SIDE and
     * NOT_DETERMINED for the three unset values.
     */
    public NailStress buildNailStress() {
        NailStressImpl impl = new NailStressImpl();
        
        buildReinforcementStress(impl);
        
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        
        impl.lu = lu;
        
        if (stressDirection == null) {
            stressDirection = StressDirection.NOT_DETERMINED;
        }

        impl.stressDirection = stressDirection;
        
        if (Double.isNaN(tc)) {
            throw new IllegalArgumentException("TC must be specified");
        }

        impl.tc = tc;
        
        if (iShearProperty == null) {
            throw new IllegalArgumentException("IShear property must be not null");
        }

        impl.iShearProperty = iShearProperty;
        
        if (ipShearProperty == null) {
            throw new IllegalArgumentException("IPShear property must be not null");
        }
        
        impl.ipShearProperty = ipShearProperty;
        
        return impl;
    }
    
    /**
     * Needs only Lu beyond the shared values; any direction, Tc or shear property set on the
     * builder is ignored.
     */
    public AnchorStress buildAnchorStress() {
        AnchorStressImpl impl = new AnchorStressImpl();
        
        buildReinforcementStress(impl);
        
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        
        impl.lu = lu;
        
        return impl;
    }
    
    /**
     * Same requirements as buildAnchorStress(): the shared values plus Lu, with the nail-only
     * fields ignored.
     */
    public StripStress buildStripStress() {
        StripStressImpl impl = new StripStressImpl();
        
        buildReinforcementStress(impl);
        
        if (Double.isNaN(lu)) {
            throw new IllegalArgumentException("LU must be specified");
        }
        
        impl.lu = lu;
        
        return impl;
    }
    
    /**
     * Takes only the shared values, so Lu is not required and is dropped even if set.
     */
    public StrutStress buildStrutStress() {
        StrutStressImpl impl = new StrutStressImpl();
        
        buildReinforcementStress(impl);
        
        return impl;
    }
    
    public static ReinforcementStressBuilder builder() {
        return new ReinforcementStressBuilder();
    }
    
    /**
     * Base of all four results; its private fields are assigned directly by the enclosing builder.
     */
    private abstract static class ReinforcementStressImpl<R extends CompiledReinforcement> implements ReinforcementStress<R> {
        private CompiledReinforcement reinforcement;
        private double tr;
        private ITensileProperty iTensileProperty;
        private IPTensileProperty ipTensileProperty;
        
        /**
         * The cast is erased at run time, so a reinforcement of another subtype is not caught here
         * and instead surfaces as ClassCastException where the caller uses the result as R.
         */
        @SuppressWarnings("unchecked")
        @Override
        public R getReinforcement() {
            return (R) reinforcement;
        }

        @Override
        public double getTr() {
            return tr;
        }

        @Override
        public ITensileProperty getITensileProperty() {
            return iTensileProperty;
        }

        @Override
        public IPTensileProperty getIPTensileProperty() {
            return ipTensileProperty;
        }
    }
    
    private static class NailStressImpl extends ReinforcementStressImpl<CompiledNail> implements NailStress {
        private double lu;
        private StressDirection stressDirection;
        private double tc;
        private IShearProperty iShearProperty;
        private IPShearProperty ipShearProperty;
        
        @Override
        public double getLu() {
            return lu;
        }

        @Override
        public StressDirection getStressDirection() {
            return stressDirection;
        }

        @Override
        public double getTc() {
            return tc;
        }

        @Override
        public IShearProperty getIShearProperty() {
            return iShearProperty;
        }

        @Override
        public IPShearProperty getIPShearProperty() {
            return ipShearProperty;
        }
    }
    
    private static class AnchorStressImpl extends ReinforcementStressImpl<CompiledAnchor> implements AnchorStress {
        private double lu;
        
        @Override
        public double getLu() {
            return lu;
        }
    }
    
    private static class StripStressImpl extends ReinforcementStressImpl<CompiledStrip> implements StripStress {
        private double lu;
        
        @Override
        public double getLu() {
            return lu;
        }
    }
    
    /**
     * Adds nothing to the base; it exists so the result carries the StrutStress type.
     */
    private static class StrutStressImpl extends ReinforcementStressImpl<CompiledStrut> implements StrutStress {
        
    }
}
