/*
 * Maps numbers to colors along a gradient made of ordered stops, each a ValuedColor pairing a
 * color with a value. Every constructor funnels into the ValuedColor varargs one, which requires
 * at least two stops with strictly increasing values; the forms taking only colors first spread
 * them evenly, over 0..1 or over the given bounds. getColorForValue returns a stop's own color on
 * an exact match, or blends the two stops around the value linearly per channel.
 */
package evrilio.common;

import java.awt.Color;
import java.util.Arrays;

/**
 * Class that provides a channel to manipulate gradients
 **/
public final class GradientManager {
    // Attributes
    private final ValuedColor[] valuedColors;

    // Constructors
    public GradientManager(Color beginColor, Color endColor) { this(new Color[]{beginColor, endColor}); }

    public GradientManager(Color beginColor, Color endColor, double beginValue, double endValue) {
        this(new Color[]{beginColor, endColor}, new double[] {beginValue, endValue}); }

    /**
     * With no values given, colors sit evenly from 0.0 to 1.0; three colors land on 0.0, 0.5 and
     * 1.0.
     */
    public GradientManager(Color[] colors) { this(colors, buildArrayOfDoubles(colors.length)); }

    /**
     * A beginValue not below endValue yields values that do not rise, which
     * convertIntoValuedColors rejects.
     */
    public GradientManager(Color[] colors, double beginValue, double endValue) {
        this(colors, buildArrayOfDoubles(colors.length, beginValue, endValue)); }
    public GradientManager(Color[] colors, double[] values) { this(convertIntoValuedColors(colors, values)); }

    /**
     * Requires at least two stops, each with a value strictly greater than the one before, so the
     * interpolation below always divides by a positive span.
     */
    public GradientManager(ValuedColor... colors) {
        if(colors.length < 2) { throw new IllegalArgumentException("No colors enough, need at least 2"); }

        for(int count = 0; count < colors.length - 1; count++) {
            if(colors[count].getValue() >= colors[count + 1].getValue()) {
                throw new IllegalArgumentException("Illegal range of values : " + Arrays.toString(extractArrayOfDoubles(colors))); }
        }

        for(int count = 0; count < colors.length; count++) {
            if(colors[count] == null) { throw new IllegalArgumentException("No null color accepted");} }

        // The array is kept as passed, and getValuedColors returns this same array.
        valuedColors = colors;
    }

    // Methods
    public Color getColorForValue(double value, boolean canGoOutOfBounds) {
        // When the flag is true, the value is first passed through Tools.restrict with the first
        // and last stop values before the strict lookup below.
        if(canGoOutOfBounds) { value = Tools.restrict(value, valuedColors[0].getValue(), valuedColors[valuedColors.length - 1].getValue());}
        return getColorForValue(value);
    }

    public Color getColorForValue(double value) {
        // Values outside the stop range are rejected unless Tools.areApproximatelyEqual matches
        // them to an end stop; they are then snapped onto that stop's exact value so the equality
        // search below finds it.
        if(value < valuedColors[0].getValue() || value > valuedColors[valuedColors.length - 1].getValue()) {
            if(!Tools.areApproximatelyEqual(value, valuedColors[0].getValue()) && !Tools.areApproximatelyEqual(value, valuedColors[valuedColors.length - 1].getValue())) {
                throw new IllegalArgumentException("Specified value out of range : " + value + " [" + valuedColors[0].getValue() + ";" + valuedColors[valuedColors.length - 1].getValue() + "]");
            } else {
                if(Tools.areApproximatelyEqual(value, valuedColors[0].getValue())) { value = valuedColors[0].getValue(); }
                if(Tools.areApproximatelyEqual(value, valuedColors[valuedColors.length - 1].getValue())) { value = valuedColors[valuedColors.length - 1].getValue(); } }
        }

        // An exact stop hit returns the ValuedColor itself, which is a Color, without blending.
        for(ValuedColor valuedColor : valuedColors) {
            if(valuedColor.getValue() == value) { return valuedColor; } }

        int red, green, blue, alpha;
        // Takes the first stop above the value; since values rise strictly, the stop before it is
        // at or below the value, giving a factor between 0 and 1.
        for(int count = 1; count < valuedColors.length; count++) {
            if(valuedColors[count].getValue() > value) {
                // Example: stops 0.0 black and 1.0 white with value 0.25 give factor 0.25, and red
                // is (int)(0.75 * 0 + 0.25 * 255) = (int)63.75 = 63, as the cast truncates.
                double factor = (value - valuedColors[count - 1].getValue()) / (valuedColors[count].getValue() - valuedColors[count - 1].getValue());
                red = (int) ((1 - factor) * valuedColors[count - 1].getRed() + factor * (valuedColors[count].getRed()));
                green = (int) ((1 - factor) * valuedColors[count - 1].getGreen() + factor * (valuedColors[count].getGreen()));
                blue = (int) ((1 - factor) * valuedColors[count - 1].getBlue() + factor * (valuedColors[count].getBlue()));
                alpha = (int) ((1 - factor) * valuedColors[count - 1].getAlpha() + factor * (valuedColors[count].getAlpha()));
                // Keeps each channel in 0..255, the range the Color constructor accepts.
                if(red > 255) { red = 255; }
                if(red < 0) { red = 0; }
                if(green > 255) { green = 255; }
                if(green < 0) { green = 0; }
                if(blue > 255) { blue = 255; }
                if(blue < 0) { blue = 0; }
                if(alpha > 255) { alpha = 255; }
                if(alpha < 0) { alpha = 0; }

                return new Color(red, green, blue, alpha);
            }
        }

        // Reached only when no stop value equals or exceeds the value, for example NaN, for which
        // every comparison above is false.
        return null;
    }

    /**
     * Bounds are inclusive and stops keep their order; only existing stops are returned, with no
     * colors interpolated at the bounds.
     */
    public ValuedColor[] getValuedColorsBetweenValues(double minValue, double maxValue) {
        List2<ValuedColor> returnList = new SmartList<>();
        for(ValuedColor valuedColor : valuedColors) {
            if(valuedColor.getValue() >= minValue && valuedColor.getValue() <= maxValue) { returnList.add(valuedColor); } }
        return returnList.toArray(new ValuedColor[returnList.size()]);
    }

    public ValuedColor[] getValuedColors() { return valuedColors; }

    private static double[] extractArrayOfDoubles(ValuedColor[] valuedColors) {
        double[] colors = new double[valuedColors.length];
        for(int count = 0; count < colors.length; count++) {
            colors[count] = valuedColors[count].getValue();}
        return colors;
    }

    private static double[] buildArrayOfDoubles(int howMany) { return buildArrayOfDoubles(howMany, 0.0, 1.0); }

    private static double[] buildArrayOfDoubles(int howMany, double min, double max) {
        // Checked before dividing by howMany - 1, which would be zero for a single color.
        if(howMany < 2) { throw new IllegalArgumentException("No colors enough, need at least 2"); }

        double[] returnValue = new double[howMany];

        for(int count = 0; count < returnValue.length; count++) {
            // Stop i of n sits i / (n - 1) of the way from min to max; five colors over 10..20
            // give 10, 12.5, 15, 17.5 and 20.
            returnValue[count] = (1.0 * count) / (1.0 * (returnValue.length - 1)) * (max - min) + min; }

        return returnValue;
    }

    /**
     * Validates the arrays before pairing colors and values by index; the constructor this feeds
     * checks ordering and nulls again on the built stops.
     */
    private static ValuedColor[] convertIntoValuedColors(Color[] colors, double[] values) {
        if(colors.length != values.length) {
            throw new IllegalArgumentException("Not the same number of colors and values (" + colors.length + "/" + values.length + ")"); }

        if(values.length < 2) { throw new IllegalArgumentException("No colors or values enough, need at least 2"); }

        for(int count = 0; count < values.length - 1; count++) {
            if(values[count] >= values[count + 1]) {
                throw new IllegalArgumentException("Illegal range of values : " + Arrays.toString(values)); }
        }

        for(int count = 0; count < colors.length; count++) {
            if(colors[count] == null) { throw new IllegalArgumentException("No null color accepted");} }

        ValuedColor[] returnValue = new ValuedColor[colors.length];

        for(int count = 0; count < returnValue.length; count++) {
            returnValue[count] = new ValuedColor(colors[count], values[count]); }

        return returnValue;
    }
}
