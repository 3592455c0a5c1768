package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable anisotropy value of a soil layer, associating a cohesion with an angle.
 */
public interface ReadOnlyAnisotropyValue extends Serialed, Controllable {
	
	/**
	 * Return the soil layer of the current anisotropy value.
	 * 
	 * @return the inherent soil layer.
	 */
	ReadOnlySoilLayer getSoilLayer();
	
	/**
	 * Return the angle of the current anisotropy value.
	 * 
	 * @return the angle of the current anisotropy value.
	 */
	double getAngle();
	
	/**
	 * Return the cohesion of the current anisotropy value.
	 * 
	 * @return the cohesion of the current anisotropy value.
	 */
	double getCohesion();
	
}
