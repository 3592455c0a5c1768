package evrilio.common.mesh;

import java.awt.Shape;

import evrilio.common.ComparableAffineTransform;
import evrilio.common.SecureArea;
import evrilio.common.ValuedColor;

/**
 * Name: IsovalueZone<br>
 * Description: Isovalue zone is a sub-class of SecureArea that has an additional valued color for
 * isovalue contours
 */
public class IsovalueZone extends SecureArea
{
    /**
     * Basic shape of this area (checked in real scale)
     */
    private final Shape shape;
    
    /**
     * Color and value associated to this zone
     */
    private final ValuedColor valuedColor;
    
    /**
     * Area in a returned scale (just for double-checking)
     */
    private SecureArea returnedArea;
    
    /**
     * Constructs a new isovalue zone from the specified shape and valued color
     * @param pShape zone's shape
     * @param pValuedColor zone's valuedColor
     */
    public IsovalueZone(Shape pShape, ValuedColor pValuedColor)
    {
        super(pShape);
        // The original shape is kept apart from the area, which later additions can grow.
        shape = pShape;
        valuedColor = pValuedColor;
        // Computed on first request in getReturnedArea and then reused.
        returnedArea = null;
    }
    
    /**
     * Returns the color and value associated to this zone
     * @return zone's valued color
     */
    public ValuedColor getValuedColor() { return valuedColor; }
    
    /**
     * Returns the area in a returned scale
     * @return area in a returned scale
     */
    public SecureArea getReturnedArea()
    {
        // The cached returned area is not cleared when this zone is enlarged by add, so it
        // reflects the area at its first request.
        if(returnedArea != null) return returnedArea;
        
        returnedArea = new SecureArea(createTransformedArea(ComparableAffineTransform.RETURNING_TRANSFORM));
        
        return returnedArea;
    }
}
