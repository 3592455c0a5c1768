package evrilio.talren.gui.painter.result;

import evrilio.talren.business.result.Leg;
import evrilio.talren.business.result.StabilityResultManager;

/**
 * Presents one leg of a calculated earth pressure diagram as a distributed load from its top point
 * (Q1) to its bottom point (Q2), so it can be drawn like other loads. The soil pressure is the
 * smoothed or the raw one, as the situation shows its diagram. It has no group, signature or
 * segment, and it cannot be selected.
 */
public class EarthPressureDistributedLoad extends AbstractLegDistributedLoad {

	private final StabilityResultManager stabilityResultManager;

	private final Leg leg;

	private final EarthPressureDistributedLoadPressureSource pressureSource;

	public EarthPressureDistributedLoad(StabilityResultManager stabilityResultManager, Leg leg,
			EarthPressureDistributedLoadPressureSource pressureSource) {
		this.stabilityResultManager = stabilityResultManager;
		this.leg = leg;
		this.pressureSource = pressureSource;
	}

	/**
	 * Read on each call, so switching the situation's diagram between smoothed and raw shows
	 * without rebuilding the load.
	 */
	private boolean isSmoothed() {
		return stabilityResultManager.getSituation().isDiagramSmoothed();
	}

	@Override
	public double getPoint1X() {
		return leg.getTopPoint().getX();
	}

	@Override
	public double getPoint1Y() {
		return leg.getTopPoint().getY();
	}

	@Override
	public double getQ1() {
		// The water pressure does not depend on smoothing; only the soil pressure is taken
		// smoothed or raw.
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getTopWaterPressure();
		}
		return isSmoothed() ? leg.getTopSmoothedSoilPressure() : leg.getTopRawSoilPressure();
	}

	@Override
	public double getPoint2X() {
		return leg.getBottomPoint().getX();
	}

	@Override
	public double getPoint2Y() {
		return leg.getBottomPoint().getY();
	}

	@Override
	public double getQ2() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getBottomWaterPressure();
		}
		return isSmoothed() ? leg.getBottomSmoothedSoilPressure() : leg.getBottomRawSoilPressure();
	}

	/**
	 * The inclination of the leg, in degrees: the pressure acts toward the leg from this direction.
	 */
	@Override
	public double getAngle() {
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER) {
			return leg.getWaterInclination();
		}
		// The inclination follows the same choice as the pressures, so a leg's direction and
		// values always come from the same diagram.
		return isSmoothed() ? leg.getSmoothedSoilInclination() : leg.getRawSoilInclination();
	}

	/**
	 * The soil pressure is named after the soil layer of the leg; the water pressure has no name.
	 */
	@Override
	public String getName() {
		// No soil layer also gives an empty name, not a failure.
		if (pressureSource == EarthPressureDistributedLoadPressureSource.WATER || leg.getSoilLayer() == null) {
			return "";
		}
		return leg.getSoilLayer().getName();
	}
}
