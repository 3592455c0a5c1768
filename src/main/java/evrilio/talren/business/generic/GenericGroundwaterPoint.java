package evrilio.talren.business.generic;

/**
 * Punkt do modelowania po³o¿enia lustra w*d³a gruntowego.
 */
public interface GenericGroundwaterPoint extends GenericMixedGroundwaterPoint {
    /**
     * Direction given at this groundwater point.
     */
    public double getAngle();
}
