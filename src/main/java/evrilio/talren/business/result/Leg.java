/*
 * Describes one leg of a result by its top and bottom points, with raw and smoothed soil pressures
 * as horizontal and vertical components and a water pressure that is horizontal only, and derives
 * resultant magnitudes and inclinations from those components. Implementers supply the component
 * getters, the points, the soil layer, the failure spirals and the result manager. Every default
 * method follows one pattern: magnitude from the Euclidean norm, angle in degrees from atan2 of
 * the negated components, then isNegative, driven by the earth pressure type of the manager's
 * situation, decides whether to report a negative magnitude and an angle turned by 180 degrees.
 */
package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

public interface Leg
{	
	/**
	 * Must return a manager with a situation, since isNegative reads the earth pressure type
	 * through it on every derived pressure or inclination call.
	 */
	public StabilityResultManager getStabilityResultManager();

	public ImmutablePoint getTopPoint();
	public double getTopRawSoilHorizontalPressure();
	public double getTopRawSoilVerticalPressure();
	/**
	 * Norm of the two top raw components, signed by the direction test. Example h = 3, v = 4: norm
	 * 5, atan2(-4, -3) is about -126.87 degrees with cosine -0.6, so under active earth pressure
	 * the result is -5, otherwise 5.
	 */
	public default double getTopRawSoilPressure()
	{
		double pressure = Math.sqrt(Math.pow(getTopRawSoilHorizontalPressure(), 2.)
				+ Math.pow(getTopRawSoilVerticalPressure(), 2.));
		// This angle must match the one in the paired inclination getter, so that a negative
		// magnitude always comes with the angle turned by 180 degrees and both describe the same
		// vector.
		double inclination = Math.atan2(- getTopRawSoilVerticalPressure(),
				- getTopRawSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	/**
	 * With h = 3, v = 4 under active earth pressure this adds 180 to about -126.87 and passes
	 * about 53.13 degrees to ProjectUtils.restrainAngle; under any other type it returns about
	 * -126.87 degrees unchanged.
	 */
	public default double getTopRawSoilInclination()
	{
		double inclination = Math.atan2(- getTopRawSoilVerticalPressure(),
				- getTopRawSoilHorizontalPressure()) * 180. / Math.PI;
		// Only the turned angle goes through restrainAngle; an unturned angle keeps the atan2
		// range of -180 to 180 degrees.
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	/**
	 * Smoothed getters follow the raw soil ones step for step; only the source components differ.
	 */
	public double getTopSmoothedSoilHorizontalPressure();
	public double getTopSmoothedSoilVerticalPressure();
	public default double getTopSmoothedSoilPressure()
	{
		double pressure = Math.sqrt(Math.pow(getTopSmoothedSoilHorizontalPressure(), 2.)
				+ Math.pow(getTopSmoothedSoilVerticalPressure(), 2.));
		double inclination = Math.atan2(- getTopSmoothedSoilVerticalPressure(),
				- getTopSmoothedSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	public default double getTopSmoothedSoilInclination()
	{
		double inclination = Math.atan2(- getTopSmoothedSoilVerticalPressure(),
				- getTopSmoothedSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	public double getTopWaterHorizontalPressure();
	/**
	 * With the vertical part fixed at zero the norm is the absolute value and atan2 yields only 0
	 * or 180 degrees. A positive h gives 180 degrees, cosine -1, so a negative magnitude under
	 * active earth pressure; a negative h gives 0 degrees and a negative magnitude under any other
	 * type. For h = 0.0 the negation yields -0.0 and atan2 returns 180 degrees.
	 */
	public default double getTopWaterPressure()
	{
		double pressure = Math.abs(getTopWaterHorizontalPressure());
		double inclination = Math.atan2(0.,
				- getTopWaterHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	public default double getTopWaterInclination()
	{
		double inclination = Math.atan2(0.,
				- getTopWaterHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	/**
	 * Water adds to the soil only horizontally; the vertical total is the soil value alone.
	 */
	public default double getTopRawTotalHorizontalPressure()
	{
		return getTopRawSoilHorizontalPressure() + getTopWaterHorizontalPressure();
	}
	public default double getTopRawTotalVerticalPressure()
	{
		return getTopRawSoilVerticalPressure();
	}
	/**
	 * Same sign and angle rule as for soil alone, so when water swings the horizontal total past
	 * zero the total can carry the opposite sign from its soil part.
	 */
	public default double getTopRawTotalPressure()
	{
		double pressure = Math.sqrt(Math.pow(getTopRawTotalHorizontalPressure(), 2.)
				+ Math.pow(getTopRawTotalVerticalPressure(), 2.));
		double inclination = Math.atan2(- getTopRawTotalVerticalPressure(),
				- getTopRawTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	}
	public default double getTopRawTotalInclination()
	{
		double inclination = Math.atan2(- getTopRawTotalVerticalPressure(),
				- getTopRawTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}
	public default double getTopSmoothedTotalHorizontalPressure()
	{
		return getTopSmoothedSoilHorizontalPressure() + getTopWaterHorizontalPressure();
	}
	public default double getTopSmoothedTotalVerticalPressure()
	{
		return getTopSmoothedSoilVerticalPressure();
	}
	public default double getTopSmoothedTotalPressure()
	{
		double pressure = Math.sqrt(Math.pow(getTopSmoothedTotalHorizontalPressure(), 2.)
				+ Math.pow(getTopSmoothedTotalVerticalPressure(), 2.));
		double inclination = Math.atan2(- getTopSmoothedTotalVerticalPressure(),
				- getTopSmoothedTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	}
	public default double getTopSmoothedTotalInclination()
	{
		double inclination = Math.atan2(- getTopSmoothedTotalVerticalPressure(),
				- getTopSmoothedTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}
	
	/**
	 * Bottom getters mirror the top ones exactly, reading the bottom components instead.
	 */
	public ImmutablePoint getBottomPoint();
	public double getBottomRawSoilHorizontalPressure();
	public double getBottomRawSoilVerticalPressure();
	public default double getBottomRawSoilPressure()
	{
		double pressure = Math.sqrt(Math.pow(getBottomRawSoilHorizontalPressure(), 2.)
				+ Math.pow(getBottomRawSoilVerticalPressure(), 2.));
		double inclination = Math.atan2(- getBottomRawSoilVerticalPressure(),
				- getBottomRawSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	public default double getBottomRawSoilInclination()
	{
		double inclination = Math.atan2(- getBottomRawSoilVerticalPressure(),
				- getBottomRawSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	public double getBottomSmoothedSoilHorizontalPressure();
	public double getBottomSmoothedSoilVerticalPressure();
	public default double getBottomSmoothedSoilPressure()
	{
		double pressure = Math.sqrt(Math.pow(getBottomSmoothedSoilHorizontalPressure(), 2.)
				+ Math.pow(getBottomSmoothedSoilVerticalPressure(), 2.));
		double inclination = Math.atan2(- getBottomSmoothedSoilVerticalPressure(),
				- getBottomSmoothedSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	public default double getBottomSmoothedSoilInclination()
	{
		double inclination = Math.atan2(- getBottomSmoothedSoilVerticalPressure(),
				- getBottomSmoothedSoilHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	public double getBottomWaterHorizontalPressure();
	public default double getBottomWaterPressure()
	{
		double pressure = Math.abs(getBottomWaterHorizontalPressure());
		double inclination = Math.atan2(0.,
				- getBottomWaterHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	};
	public default double getBottomWaterInclination()
	{
		double inclination = Math.atan2(0.,
				- getBottomWaterHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	public default double getBottomRawTotalHorizontalPressure()
	{
		return getBottomRawSoilHorizontalPressure() + getBottomWaterHorizontalPressure();
	}
	public default double getBottomRawTotalVerticalPressure()
	{
		return getBottomRawSoilVerticalPressure();
	}
	public default double getBottomRawTotalPressure()
	{
		double pressure = Math.sqrt(Math.pow(getBottomRawTotalHorizontalPressure(), 2.)
				+ Math.pow(getBottomRawTotalVerticalPressure(), 2.));
		double inclination = Math.atan2(- getBottomRawTotalVerticalPressure(),
				- getBottomRawTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	}
	public default double getBottomRawTotalInclination()
	{
		double inclination = Math.atan2(- getBottomRawTotalVerticalPressure(),
				- getBottomRawTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}
	public default double getBottomSmoothedTotalHorizontalPressure()
	{
		return getBottomSmoothedSoilHorizontalPressure() + getBottomWaterHorizontalPressure();
	}
	public default double getBottomSmoothedTotalVerticalPressure()
	{
		return getBottomSmoothedSoilVerticalPressure();
	}
	public default double getBottomSmoothedTotalPressure()
	{
		double pressure = Math.sqrt(Math.pow(getBottomSmoothedTotalHorizontalPressure(), 2.)
				+ Math.pow(getBottomSmoothedTotalVerticalPressure(), 2.));
		double inclination = Math.atan2(- getBottomSmoothedTotalVerticalPressure(),
				- getBottomSmoothedTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) pressure = - pressure;
		return pressure;
	}
	public default double getBottomSmoothedTotalInclination()
	{
		double inclination = Math.atan2(- getBottomSmoothedTotalVerticalPressure(),
				- getBottomSmoothedTotalHorizontalPressure()) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}
	
	/**
	 * Averages the top and bottom components first and takes one angle, rather than averaging the
	 * two end angles. Top (3, 4) and bottom (1, 0) give the mean (2, 2), so atan2(-2, -2) = -135
	 * degrees; under active earth pressure its negative cosine turns it to 45 before
	 * restrainAngle.
	 */
	public default double getRawSoilInclination()
	{
		double cHorizontal = (getTopRawSoilHorizontalPressure() + getBottomRawSoilHorizontalPressure()) / 2.;
		double cVertical = (getTopRawSoilVerticalPressure() + getBottomRawSoilVerticalPressure()) / 2.;
		double inclination = Math.atan2(- cVertical, - cHorizontal) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	public default double getSmoothedSoilInclination()
	{
		double cHorizontal = (getTopSmoothedSoilHorizontalPressure() + getBottomSmoothedSoilHorizontalPressure()) / 2.;
		double cVertical = (getTopSmoothedSoilVerticalPressure() + getBottomSmoothedSoilVerticalPressure()) / 2.;
		double inclination = Math.atan2(- cVertical, - cHorizontal) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	/**
	 * Averages only the horizontal water values, so as at each end the angle is 0 or 180 degrees
	 * before the direction test.
	 */
	public default double getWaterInclination()
	{
		double cHorizontal = (getTopWaterHorizontalPressure() + getBottomWaterHorizontalPressure()) / 2.;
		double inclination = Math.atan2(0., - cHorizontal) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	};
	/**
	 * The horizontal totals already include water at each end, so the averaged direction accounts
	 * for it.
	 */
	public default double getRawTotalInclination()
	{
		double cHorizontal = (getTopRawTotalHorizontalPressure() + getBottomRawTotalHorizontalPressure()) / 2.;
		double cVertical = (getTopRawTotalVerticalPressure() + getBottomRawTotalVerticalPressure()) / 2.;
		double inclination = Math.atan2(- cVertical, - cHorizontal) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}
	public default double getSmoothedTotalInclination()
	{
		double cHorizontal = (getTopSmoothedTotalHorizontalPressure() + getBottomSmoothedTotalHorizontalPressure()) / 2.;
		double cVertical = (getTopSmoothedTotalVerticalPressure() + getBottomSmoothedTotalVerticalPressure()) / 2.;
		double inclination = Math.atan2(- cVertical, - cHorizontal) * 180. / Math.PI;
		if(isNegative(inclination)) inclination = ProjectUtils.restrainAngle(inclination + 180.);
		return inclination;
	}

	/**
	 * The angle comes from atan2(-v, -h), so its cosine has in effect the sign of -h: under active
	 * earth pressure a positive stored horizontal component counts as negative, under any other
	 * type a negative one does. The caller then flips both the magnitude sign and the angle.
	 */
	default boolean isNegative(double inclination)
	{
		// The type is read on each call, so results follow any later change of earth pressure
		// type; a null manager or situation throws NullPointerException here.
		if(getStabilityResultManager().getSituation().getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE)
		{
			return Math.cos(inclination * Math.PI / 180.) < 0.;
		}
		else
		{
			return Math.cos(inclination * Math.PI / 180.) > 0.;	
		}
			
	}
	
	public SoilLayer getSoilLayer();
	public Sequence<FailureSpiral> getFailureSpirals();
	public int getCriticalFailureSpiralIndex();
	
}
