package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * Soil description on one side of a wall, built by {@link WallSoilInfoBuilder}. Only a
 * {@link WallSoilInfoState#COMPLETED} state carries a soil top envelope.
 */
public interface WallSoilInfo {

	/**
	 * @return the soil top points, running from the wall outward, or null when the state is not
	 * {@link WallSoilInfoState#COMPLETED}
	 */
	Sequence<Point2D> getSoilTopEnvelope();

	/**
	 * @return whether the soil next to the wall is a single soil layer
	 */
	boolean isHomogeneousSoil();

	/**
	 * WallType checks for COMPLETED before reading the envelope, because any other state gives a
	 * null envelope.
	 */
	WallSoilInfoState getState();
}
