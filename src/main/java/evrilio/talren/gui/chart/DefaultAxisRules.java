/*
 * Holds fixed limits and bounding types for the minimum and maximum ends of both axes. Each side
 * is a pair of a value and a bounding type. The type getters let the value override the type: a
 * NaN value makes a side report NO_BOUNDING.
 */
package evrilio.talren.gui.chart;

public class DefaultAxisRules implements AxisRules {
    
    private final AxisBoundingType horizontalAxisMinimumBoundingType;
    
    private final double horizontalAxisMinimum;
    
    private final AxisBoundingType horizontalAxisMaximumBoundingType;
    
    private final double horizontalAxisMaximum;
    
    private final AxisBoundingType verticalAxisMinimumBoundingType;
    
    private final double verticalAxisMinimum;
    
    private final AxisBoundingType verticalAxisMaximumBoundingType;
    
    private final double verticalAxisMaximum;

    public DefaultAxisRules(AxisBoundingType horizontalAxisMinimumBoundingType, double horizontalAxisMinimum, AxisBoundingType horizontalAxisMaximumBoundingType, double horizontalAxisMaximum, AxisBoundingType verticalAxisMinimumBoundingType, double verticalAxisMinimum, AxisBoundingType verticalAxisMaximumBoundingType, double verticalAxisMaximum) {
        this.horizontalAxisMinimumBoundingType = horizontalAxisMinimumBoundingType;
        this.horizontalAxisMinimum = horizontalAxisMinimum;
        this.horizontalAxisMaximumBoundingType = horizontalAxisMaximumBoundingType;
        this.horizontalAxisMaximum = horizontalAxisMaximum;
        this.verticalAxisMinimumBoundingType = verticalAxisMinimumBoundingType;
        this.verticalAxisMinimum = verticalAxisMinimum;
        this.verticalAxisMaximumBoundingType = verticalAxisMaximumBoundingType;
        this.verticalAxisMaximum = verticalAxisMaximum;
    }

    /**
     * A NaN minimum forces NO_BOUNDING whatever type was passed. Passing Double.NaN is therefore
     * enough to leave one side free, as in (FIXED-style type, NaN) reporting NO_BOUNDING. The
     * other three type getters apply the same rule to their own value.
     */
    @Override
    public AxisBoundingType getHorizontalAxisMinimumBoundingType() {
        if (Double.isNaN(horizontalAxisMinimum)) return AxisBoundingType.NO_BOUNDING;
        else return horizontalAxisMinimumBoundingType;
    }

    /**
     * Returns the stored value as is, NaN included, so callers should check the bounding type
     * before using it.
     */
    @Override
    public double getHorizontalAxisMinimum() {
        return horizontalAxisMinimum;
    }

    @Override
    public AxisBoundingType getHorizontalAxisMaximumBoundingType() {
        if (Double.isNaN(horizontalAxisMaximum)) return AxisBoundingType.NO_BOUNDING;
        else return horizontalAxisMaximumBoundingType;
    }

    @Override
    public double getHorizontalAxisMaximum() {
        return horizontalAxisMaximum;
    }

    @Override
    public AxisBoundingType getVerticalAxisMinimumBoundingType() {
        if (Double.isNaN(verticalAxisMinimum)) return AxisBoundingType.NO_BOUNDING;
        else return verticalAxisMinimumBoundingType;
    }

    @Override
    public double getVerticalAxisMinimum() {
        return verticalAxisMinimum;
    }

    @Override
    public AxisBoundingType getVerticalAxisMaximumBoundingType() {
        if (Double.isNaN(verticalAxisMaximum)) return AxisBoundingType.NO_BOUNDING;
        else return verticalAxisMaximumBoundingType;
    }

    @Override
    public double getVerticalAxisMaximum() {
        return verticalAxisMaximum;
    }

}
