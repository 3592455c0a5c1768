/*
 * Immutable pair of an angle and a cohesion, set once through the constructor and read back
 * through its getters.
 */
package evrilio.talren.file;

public class VirtualAnisotropyValue {
	private final double angle;
	private final double cohesion;

	public VirtualAnisotropyValue(final double angle, final double cohesion) {
		this.angle = angle;
		this.cohesion = cohesion;
	}

	public double getAngle() {
		return angle;
	}

	public double getCohesion() {
		return cohesion;
	}

}
