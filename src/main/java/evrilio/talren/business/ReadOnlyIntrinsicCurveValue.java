package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable (&sigma;, &#x3C4;) point of the intrinsic curve of a soil layer.
 */
public interface ReadOnlyIntrinsicCurveValue extends Serialed, Controllable {
	
	/**
	 * Return the soil layer of the intrinsic curve.
	 * 
	 * @return the inherent soil layer.
	 */
	ReadOnlySoilLayer getSoilLayer();
	
	/**
	 * Return the &sigma; value of the current point of the intrinsic curve.
	 * 
	 * @return the &sigma; value of the current point.
	 */
	double getSigma();
	
	/**
	 * Return the <code>&#x3C4;</code> value of the current point of the intrinsic curve.
	 * 
	 * @return the <code>&#x3C4;</code> value of the current point.
	 */
	double getTau();
	
}
