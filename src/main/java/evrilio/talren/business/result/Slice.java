/*
 * Read-only view of one slice: width, weight and gravity-center level, plus base point, angle,
 * soil layer, pore and external water pressures, Rds, total and shear stress.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.talren.business.SoilLayer;

public interface Slice {
    public double getWidth();
    public ImmutablePoint getBasePoint();
    public double getBaseAngle();
    public double getWeight();
    public double getGravityCenterLevel();
    public SoilLayer getBaseSoilLayer();
    public double getBasePorePressure();
    public double getBaseExternalWaterPressure();
    public double getRds();
    public double getBaseTotalStress();
    public double getBaseShearStress();
}
