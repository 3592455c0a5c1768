/*
 * Assembles a Slice through a fluent builder: builder() creates an empty instance, each setter
 * stores one value and returns the same builder for chaining, and build() checks the values and
 * copies them into a private Slice implementation that has no setters. An unset double is marked
 * with NaN and an unset reference with null, so build() can tell which values were never given.
 * Every value except the base soil layer is required, and the first missing one in field order
 * raises IllegalArgumentException.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.talren.business.SoilLayer;

public class SliceBuilder {

    /**
     * NaN is the "not set" marker that build() checks, so passing NaN to a setter counts as not
     * set, while infinities pass the check.
     */
    private double width = Double.NaN;
    private ImmutablePoint basePoint = null;
    private double baseAngle = Double.NaN;
    private double weight = Double.NaN;
    private double gravityCenterLevel = Double.NaN;
    /**
     * This is the only field build() leaves unchecked, so a built slice may return null from
     * getBaseSoilLayer.
     */
    private SoilLayer baseSoilLayer = null;
    private double basePorePressure = Double.NaN;
    private double baseExternalWaterPressure = Double.NaN;
    private double rds = Double.NaN;
    private double baseTotalStress = Double.NaN;
    private double baseShearStress = Double.NaN;

    /**
     * Private so that instances come only from builder().
     */
    private SliceBuilder() {
        super();
    }

    /**
     * Generic setter methods
     */
    public SliceBuilder setWidth(double width) {
        this.width = width;
        // Returning this lets calls chain, e.g. builder().setWidth(2.0).setWeight(40.0) and so on,
        // ending with build().
        return this;
    }

    public SliceBuilder setBasePoint(ImmutablePoint basePoint) {
        this.basePoint = basePoint;
        return this;
    }

    public SliceBuilder setBaseAngle(double baseAngle) {
        this.baseAngle = baseAngle;
        return this;
    }

    public SliceBuilder setWeight(double weight) {
        this.weight = weight;
        return this;
    }

    public SliceBuilder setGravityCenterLevel(double gravityCenterLevel) {
        this.gravityCenterLevel = gravityCenterLevel;
        return this;
    }

    public SliceBuilder setBaseSoilLayer(SoilLayer baseSoilLayer) {
        this.baseSoilLayer = baseSoilLayer;
        return this;
    }

    public SliceBuilder setBasePorePressure(double basePorePressure) {
        this.basePorePressure = basePorePressure;
        return this;
    }

    public SliceBuilder setBaseExternalWaterPressure(double baseExternalWaterPressure) {
        this.baseExternalWaterPressure = baseExternalWaterPressure;
        return this;
    }

    public SliceBuilder setRds(double rds) {
        this.rds = rds;
        return this;
    }

    public SliceBuilder setBaseTotalStress(double baseTotalStress) {
        this.baseTotalStress = baseTotalStress;
        return this;
    }

    public SliceBuilder setBaseShearStress(double baseShearStress) {
        this.baseShearStress = baseShearStress;
        return this;
    }

    /**
     * Build method
     *
     * @return The new built Slice
     */
    public Slice build() {
        // The result is created first and filled field by field, with the checks in field order,
        // so if width and weight are both missing the message names width.
        SliceImpl impl = new SliceImpl();
        if (Double.isNaN(width))
            throw new IllegalArgumentException("Width must be specified");
        impl.width = width;
        if (basePoint==null)
            throw new IllegalArgumentException("Base point must be not null");
        impl.basePoint = basePoint;
        if (Double.isNaN(baseAngle))
            throw new IllegalArgumentException("Base angle must be specified");
        impl.baseAngle = baseAngle;
        if (Double.isNaN(weight))
            throw new IllegalArgumentException("Weight must be specified");
        impl.weight = weight;
        if (Double.isNaN(gravityCenterLevel))
            throw new IllegalArgumentException("Gravity center level must be specified");
        impl.gravityCenterLevel = gravityCenterLevel;
        // No null check here because the soil layer is optional.
        impl.baseSoilLayer = baseSoilLayer;
        if (Double.isNaN(basePorePressure))
            throw new IllegalArgumentException("Base pore pressure must be specified");
        impl.basePorePressure = basePorePressure;
        if (Double.isNaN(baseExternalWaterPressure))
            throw new IllegalArgumentException("Base external water pressure must be specified");
        impl.baseExternalWaterPressure = baseExternalWaterPressure;
        if (Double.isNaN(rds))
            throw new IllegalArgumentException("RDS must be specified");
        impl.rds = rds;
        if (Double.isNaN(baseTotalStress))
            throw new IllegalArgumentException("Base total stress must be specified");
        impl.baseTotalStress = baseTotalStress;
        if (Double.isNaN(baseShearStress))
            throw new IllegalArgumentException("Base shear stress must be specified");
        impl.baseShearStress = baseShearStress;
        // The builder keeps its values, so build() can be called again for another slice with the
        // same data, or after changing a single setter.
        return impl;
    }

    /**
     * Each call returns a fresh builder with every field unset.
     */
    public static SliceBuilder builder() {
        return new SliceBuilder();
    }

    /**
     * Callers see only the Slice getters because this class is private, and build() writes its
     * fields directly.
     */
    private static class SliceImpl implements Slice {

        private double width;
        private ImmutablePoint basePoint;
        private double baseAngle;
        private double weight;
        private double gravityCenterLevel;
        private SoilLayer baseSoilLayer;
        private double basePorePressure;
        private double baseExternalWaterPressure;
        private double rds;
        private double baseTotalStress;
        private double baseShearStress;

        public double getWidth() {
            return width;
        }

        public ImmutablePoint getBasePoint() {
            return basePoint;
        }

        public double getBaseAngle() {
            return baseAngle;
        }

        public double getWeight() {
            return weight;
        }

        public double getGravityCenterLevel() {
            return gravityCenterLevel;
        }

        public SoilLayer getBaseSoilLayer() {
            return baseSoilLayer;
        }

        public double getBasePorePressure() {
            return basePorePressure;
        }

        public double getBaseExternalWaterPressure() {
            return baseExternalWaterPressure;
        }

        public double getRds() {
            return rds;
        }

        public double getBaseTotalStress() {
            return baseTotalStress;
        }

        public double getBaseShearStress() {
            return baseShearStress;
        }
    }
}
