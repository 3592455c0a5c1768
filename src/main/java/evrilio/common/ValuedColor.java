/*
 * Extends java.awt.Color with one immutable double value carried alongside the color, set by every
 * constructor and read back through getValue. Each constructor hands its color arguments unchanged
 * to the matching Color constructor, except the one that copies another Color.
 */
package evrilio.common;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * Name: ValuedColor<br>
 * Description: Color with associated value
 */
public class ValuedColor extends Color
{
    /**
     * Associated value
     */
    private final double associatedValue;

    public ValuedColor(ColorSpace colorSpace, float[] components, float alpha, double associatedValue)
    {
        super(colorSpace, components, alpha);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(float r, float g, float b, double associatedValue)
    {
        super(r, g, b);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(float r, float g, float b, float a, double associatedValue)
    {
        super(r, g, b, a);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(int rgb, double associatedValue)
    {
        // Color(int) ignores the top byte, so the resulting color is always opaque.
        super(rgb);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(int rgba, boolean hasalpha, double associatedValue)
    {
        super(rgba, hasalpha);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(int r, int g, int b, double associatedValue)
    {
        super(r, g, b);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(int r, int g, int b, int a, double associatedValue)
    {
        super(r, g, b, a);
        this.associatedValue = associatedValue;
    }

    public ValuedColor(Color color, double associatedValue)
    {
        // Copies only the 0-255 RGBA components, so the source's color space and float precision
        // are not carried over; a null color throws NullPointerException.
        super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
        this.associatedValue = associatedValue;
    }
    
    public double getValue() { return associatedValue; }

    /**
     * Prints integer components, e.g. opaque red with value 2.5 gives R,G,B,A=255,0,0,255
     * value=2.5.
     */
    @Override
    public String toString() { return "R,G,B,A=" + getRed() + "," + getGreen() + "," + getBlue() + "," + getAlpha() + " value=" + associatedValue; }
}
