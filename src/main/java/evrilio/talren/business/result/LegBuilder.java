/*
 * Assembles a Leg from values supplied through chained setters, starting from builder() because
 * the constructor is private. Unset doubles are held as NaN and unset references as null.
 * buildLeg() checks the required values in a fixed order and throws IllegalArgumentException at
 * the first one missing. It then copies every value into a private LegImpl that only exposes
 * getters. Failure spirals are added one at a time, and the critical one is picked by index, with
 * -1 meaning unset.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.SoilLayer;

public class LegBuilder {
    private StabilityResultManager stabilityResultManager = null;
    private ImmutablePoint topPoint = null;
    /**
     * NaN marks a pressure as not yet set; the raw top and bottom pressures must leave this state
     * before buildLeg(), while the smoothed and water ones may stay NaN.
     */
    private double topRawSoilHorizontalPressure = Double.NaN;
    private double topRawSoilVerticalPressure = Double.NaN;
    private double topSmoothedSoilHorizontalPressure = Double.NaN;
    private double topSmoothedSoilVerticalPressure = Double.NaN;
    private double topWaterHorizontalPressure = Double.NaN;
    private ImmutablePoint bottomPoint = null;
    private double bottomRawSoilHorizontalPressure = Double.NaN;
    private double bottomRawSoilVerticalPressure = Double.NaN;
    private double bottomSmoothedSoilHorizontalPressure = Double.NaN;
    private double bottomSmoothedSoilVerticalPressure = Double.NaN;
    private double bottomWaterHorizontalPressure = Double.NaN;
    /**
     * Optional: buildLeg() passes null through when no soil layer was set.
     */
    private SoilLayer soilLayer = null;
    /**
     * Spirals in the order they were added; buildLeg() hands this same list to the leg.
     */
    private final List2<FailureSpiral> failureSpirals = new SmartList<>();
    /**
     * -1 is the unset sentinel, so setting -1 explicitly is the same as never setting it and makes
     * buildLeg() fail.
     */
    private int criticalFailureSpiralIndex = -1;
    
    private LegBuilder() {}
    
    public LegBuilder setStabilityResultManager(StabilityResultManager stabilityResultManager) {
        this.stabilityResultManager = stabilityResultManager;
        
        return this;
    }
    
    public LegBuilder setTopPoint(ImmutablePoint topPoint) {
        this.topPoint = topPoint;
        
        return this;
    }
    
    /**
     * Passing Double.NaN here leaves the pressure counted as unset, so buildLeg() still throws for
     * it; the same holds for the other raw pressure setters.
     */
    public LegBuilder setTopRawSoilHorizontalPressure(double topRawSoilHorizontalPressure) {
        this.topRawSoilHorizontalPressure = topRawSoilHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setTopRawSoilVerticalPressure(double topRawSoilVerticalPressure) {
        this.topRawSoilVerticalPressure = topRawSoilVerticalPressure;
        
        return this;
    }
    
    public LegBuilder setTopSmoothedSoilHorizontalPressure(double topSmoothedSoilHorizontalPressure) {
        this.topSmoothedSoilHorizontalPressure = topSmoothedSoilHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setTopSmoothedSoilVerticalPressure(double topSmoothedSoilVerticalPressure) {
        this.topSmoothedSoilVerticalPressure = topSmoothedSoilVerticalPressure;
        
        return this;
    }
    
    public LegBuilder setTopWaterHorizontalPressure(double topWaterHorizontalPressure) {
        this.topWaterHorizontalPressure = topWaterHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setBottomPoint(ImmutablePoint bottomPoint) {
        this.bottomPoint = bottomPoint;
        
        return this;
    }
    
    public LegBuilder setBottomRawSoilHorizontalPressure(double bottomRawSoilHorizontalPressure) {
        this.bottomRawSoilHorizontalPressure = bottomRawSoilHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setBottomRawSoilVerticalPressure(double bottomRawSoilVerticalPressure) {
        this.bottomRawSoilVerticalPressure = bottomRawSoilVerticalPressure;
        
        return this;
    }
    
    public LegBuilder setBottomSmoothedSoilHorizontalPressure(double bottomSmoothedSoilHorizontalPressure) {
        this.bottomSmoothedSoilHorizontalPressure = bottomSmoothedSoilHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setBottomSmoothedSoilVerticalPressure(double bottomSmoothedSoilVerticalPressure) {
        this.bottomSmoothedSoilVerticalPressure = bottomSmoothedSoilVerticalPressure;
        
        return this;
    }
    
    public LegBuilder setBottomWaterHorizontalPressure(double bottomWaterHorizontalPressure) {
        this.bottomWaterHorizontalPressure = bottomWaterHorizontalPressure;
        
        return this;
    }
    
    public LegBuilder setSoilLayer(SoilLayer soilLayer) {
        this.soilLayer = soilLayer;
        
        return this;
    }
    
    /**
     * Rejects null with IllegalArgumentException before touching the list; this method makes no
     * duplicate check.
     */
    public LegBuilder addFailureSpiral(FailureSpiral failureSpiral) {
        if (failureSpiral == null) {
            throw new IllegalArgumentException("Failure spiral must be specified");
        }
        
        failureSpirals.add(failureSpiral);
        
        return this;
    }
    
    /**
     * The value is stored as given; only -1 is refused, and only later, by buildLeg().
     */
    public LegBuilder setCriticalFailureSpiralIndex(int criticalFailureSpiralIndex) {
        this.criticalFailureSpiralIndex = criticalFailureSpiralIndex;
        
        return this;
    }
    
    /**
     * Checks run in the order the fields are copied: manager, top point, top raw horizontal then
     * vertical pressure, bottom point, bottom raw horizontal then vertical pressure, and finally
     * the critical index. So a builder missing both the top point and the critical index reports
     * the top point. Example: with everything set except the bottom raw vertical pressure, the
     * call passes the bottom horizontal check and throws "Bottom raw soil vertical pressure must
     * be specified".
     */
    public Leg buildLeg() {
        // Created before any check, so a failing call simply discards it and no partly filled leg
        // is returned.
        LegImpl impl = new LegImpl();
        
        if (stabilityResultManager == null) {
            throw new IllegalArgumentException("Stability result manager must be not null");
        }
        
        impl.stabilityResultManager = stabilityResultManager;
        
        if (topPoint == null) {
            throw new IllegalArgumentException("Top point must be not null");
        }
        
        impl.topPoint = topPoint;
        
        if (Double.isNaN(topRawSoilHorizontalPressure)) {
            throw new IllegalArgumentException("Top raw soil horizontal pressure must be specified");
        }
        
        impl.topRawSoilHorizontalPressure = topRawSoilHorizontalPressure;
        
        if (Double.isNaN(topRawSoilVerticalPressure)) {
            throw new IllegalArgumentException("top raw soil vertical pressure must be specified");
        }
        
        impl.topRawSoilVerticalPressure = topRawSoilVerticalPressure;
        // Smoothed and water pressures are copied unchecked, so a built leg can report NaN for any
        // of them.
        impl.topSmoothedSoilHorizontalPressure = topSmoothedSoilHorizontalPressure;
        impl.topSmoothedSoilVerticalPressure = topSmoothedSoilVerticalPressure;
        impl.topWaterHorizontalPressure = topWaterHorizontalPressure;
        
        if (bottomPoint == null) {
            throw new IllegalArgumentException("Bottom point must be not null");
        }
        
        impl.bottomPoint = bottomPoint;
        
        if (Double.isNaN(bottomRawSoilHorizontalPressure)) {
            throw new IllegalArgumentException("Bottom raw soil horizontal pressure must be specified");
        }
        
        impl.bottomRawSoilHorizontalPressure = bottomRawSoilHorizontalPressure;
        
        if (Double.isNaN(bottomRawSoilVerticalPressure)) {
            throw new IllegalArgumentException("Bottom raw soil vertical pressure must be specified");
        }
        
        impl.bottomRawSoilVerticalPressure = bottomRawSoilVerticalPressure;
        impl.bottomSmoothedSoilHorizontalPressure = bottomSmoothedSoilHorizontalPressure;
        impl.bottomSmoothedSoilVerticalPressure = bottomSmoothedSoilVerticalPressure;
        impl.bottomWaterHorizontalPressure = bottomWaterHorizontalPressure;
        impl.soilLayer = soilLayer;
        
        // The leg keeps this builder's list itself, so spirals added through the same builder
        // after buildLeg() also show up in that leg's getFailureSpirals().
        impl.failureSpirals = failureSpirals;
        
        // Checked last, after the spirals are attached, so this message appears only when every
        // earlier required value is present.
        if (criticalFailureSpiralIndex == -1) {
            throw new IllegalArgumentException("Critical failure spiral index must be specified");
        }
        
        impl.criticalFailureSpiralIndex = criticalFailureSpiralIndex;
        
        return impl;
    }
    
    /**
     * Each call returns a fresh builder with every value unset.
     */
    public static LegBuilder builder() {
        return new LegBuilder();
    }
    
    /**
     * Plain holder filled field by field by buildLeg(); it has no setters, and buildLeg() keeps no
     * reference to it after returning.
     */
    private static class LegImpl implements Leg {
        private StabilityResultManager stabilityResultManager;
        private ImmutablePoint topPoint;
        private double topRawSoilHorizontalPressure;
        private double topRawSoilVerticalPressure;
        private double topSmoothedSoilHorizontalPressure;
        private double topSmoothedSoilVerticalPressure;
        private double topWaterHorizontalPressure;
        private ImmutablePoint bottomPoint;
        private double bottomRawSoilHorizontalPressure;
        private double bottomRawSoilVerticalPressure;
        private double bottomSmoothedSoilHorizontalPressure;
        private double bottomSmoothedSoilVerticalPressure;
        private double bottomWaterHorizontalPressure;
        private SoilLayer soilLayer;
        /**
         * Typed as the getter's Sequence, though it holds the builder's List2.
         */
        private Sequence<FailureSpiral> failureSpirals;
        private int criticalFailureSpiralIndex;
        
        @Override
        public StabilityResultManager getStabilityResultManager() {
            return stabilityResultManager;
        }

        @Override
        public ImmutablePoint getTopPoint() {
            return topPoint;
        }

        @Override
        public double getTopRawSoilHorizontalPressure() {
            return topRawSoilHorizontalPressure;
        }

        @Override
        public double getTopRawSoilVerticalPressure() {
            return topRawSoilVerticalPressure;
        }

        @Override
        public double getTopSmoothedSoilHorizontalPressure() {
            return topSmoothedSoilHorizontalPressure;
        }

        @Override
        public double getTopSmoothedSoilVerticalPressure() {
            return topSmoothedSoilVerticalPressure;
        }

        @Override
        public double getTopWaterHorizontalPressure() {
            return topWaterHorizontalPressure;
        }

        @Override
        public ImmutablePoint getBottomPoint() {
            return bottomPoint;
        }

        @Override
        public double getBottomRawSoilHorizontalPressure() {
            return bottomRawSoilHorizontalPressure;
        }

        @Override
        public double getBottomRawSoilVerticalPressure() {
            return bottomRawSoilVerticalPressure;
        }

        @Override
        public double getBottomSmoothedSoilHorizontalPressure() {
            return bottomSmoothedSoilHorizontalPressure;
        }

        @Override
        public double getBottomSmoothedSoilVerticalPressure() {
            return bottomSmoothedSoilVerticalPressure;
        }

        @Override
        public double getBottomWaterHorizontalPressure() {
            return bottomWaterHorizontalPressure;
        }

        @Override
        public SoilLayer getSoilLayer() {
            return soilLayer;
        }

        @Override
        public Sequence<FailureSpiral> getFailureSpirals() {
            return failureSpirals;
        }

        @Override
        public int getCriticalFailureSpiralIndex() {
            return criticalFailureSpiralIndex;
        }
    }
}
