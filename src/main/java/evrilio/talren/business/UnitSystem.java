package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Each constant fixes a force unit; lengths stay in metres whatever the system, so only
 * force-bearing quantities change name and scale. getCode returns ordinal(), so reordering or
 * inserting constants changes the codes.
 */
public enum UnitSystem implements XMLExportableEnum<UnitSystem>, CodedEnum
{
	KN
	{

		@Override
		public double convertValue(final double value)
		{
			return value;
		}

		@Override
		public double revertValue(final double value)
		{
			return value;
		}

		@Override
		public String getForceUnitString()
		{
			return "kN";
		}

		@Override
		public String getForcePerLengthUnitString()
		{
			return "kN/m";
		}

		@Override
		public String getForcePerLinearLengthUnitString()
		{
			return "kN/ml";
		}

		@Override
		public String getPressureUnitString()
		{
			return "kPa";
		}

		@Override
		public String getPressurePerLengthUnitString()
		{
			return "kPa/m";
		}

		@Override
		public String getVolumicWeightUnitString()
		{
			return "kN/m" + UnitSystem.CUBED;
		}

		@Override
		public String getMomentUnitString()
		{
			return "kN.m";
		}

		@Override
		public String getMomentPerLengthUnitString()
		{
			return "kN.m/m";
		}

		@Override
		public String getStiffnessUnitString()
		{
			return "kN.m" + UnitSystem.SQUARED;
		}

		@Override
		public String getForcePerSquareLengthUnitString()
		{
			return "kN/m" + UnitSystem.SQUARED;
		}

	},
	MN
	{

		// Values arrive in kN; 2500 kN becomes 2.5 MN.
		@Override
		public double convertValue(final double value)
		{
			return value / 1000.0;
		}

		@Override
		public double revertValue(final double value)
		{
			return value * 1000.0;
		}

		@Override
		public String getForceUnitString()
		{
			return "MN";
		}

		@Override
		public String getForcePerLengthUnitString()
		{
			return "MN/m";
		}

		@Override
		public String getForcePerLinearLengthUnitString()
		{
			return "MN/ml";
		}

		@Override
		public String getPressureUnitString()
		{
			return "MPa";
		}

		@Override
		public String getPressurePerLengthUnitString()
		{
			return "MPa/m";
		}

		@Override
		public String getVolumicWeightUnitString()
		{
			return "MN/m" + UnitSystem.CUBED;
		}

		@Override
		public String getMomentUnitString()
		{
			return "MN.m";
		}

		@Override
		public String getMomentPerLengthUnitString()
		{
			return "MN.m/m";
		}

		@Override
		public String getStiffnessUnitString()
		{
			return "MN.m" + UnitSystem.SQUARED;
		}

		@Override
		public String getForcePerSquareLengthUnitString()
		{
			return "MN/m" + UnitSystem.SQUARED;
		}

	},
	T
	{

		// Uses a factor of 10 between kN and t, so 50 kN becomes 5 t and revertValue turns 5 t
		// back into 50 kN.
		@Override
		public double convertValue(final double value)
		{
			return value / 10.0;
		}

		@Override
		public double revertValue(final double value)
		{
			return value * 10.0;
		}

		@Override
		public String getForceUnitString()
		{
			return "t";
		}

		@Override
		public String getForcePerLengthUnitString()
		{
			return "t/m";
		}

		@Override
		public String getForcePerLinearLengthUnitString()
		{
			return "t/ml";
		}

		// There is no pascal-based name here, so pressure is shown as force per square metre.
		@Override
		public String getPressureUnitString()
		{
			return "t/m" + UnitSystem.SQUARED;
		}

		@Override
		public String getPressurePerLengthUnitString()
		{
			return "t/m" + UnitSystem.SQUARED + "/m";
		}

		@Override
		public String getVolumicWeightUnitString()
		{
			return "t/m" + UnitSystem.CUBED;
		}

		@Override
		public String getMomentUnitString()
		{
			return "t.m";
		}

		@Override
		public String getMomentPerLengthUnitString()
		{
			return "t.m/m";
		}

		@Override
		public String getStiffnessUnitString()
		{
			return "t.m" + UnitSystem.SQUARED;
		}

		@Override
		public String getForcePerSquareLengthUnitString()
		{
			return "t/m" + UnitSystem.SQUARED;
		}

	};
	
	/** String representation of the superscript squared character */
	public static final String SQUARED = "\u00B2";
	/** String representation of the superscript cubed character */
	public static final String CUBED = "\u00B3";

	/**
	 * Maps a stored selection index to a system; 0 is KN, 1 is MN, 2 is T, and any other index,
	 * negative ones included, falls back to KN.
	 */
	public static UnitSystem getUnitSystemFromPRJ(final int selectedIndex)
	{
		switch (selectedIndex)
		{
		case 0:
			return KN;
		case 1:
			return MN;
		case 2:
			return T;
		default:
			return KN;
		}
	}

	/**
	 * Convert a value in kN to this unit system.
	 * 
	 * @param value
	 *            the value in kN
	 * @return a double
	 */
	public abstract double convertValue(final double value);

	/**
	 * Convert a value in this unit system into kN.
	 * 
	 * @param value
	 *            the value in this unit system
	 * @return a double
	 */
	public abstract double revertValue(final double value);

	/**
	 * @return "m"
	 */
	public String getLengthUnitString()
	{
		return "m";
	}

	/**
	 * @return "°"
	 */
	public String getAngleUnitString()
	{
		return "\u00B0";
	}

	/**
	 * @return this force unit abbreviation
	 */
	public abstract String getForceUnitString();

	/**
	 * @return this force per length unit abbreviation
	 */
	public abstract String getForcePerLengthUnitString();

	/**
	 * @return this force per linear length unit abbreviation
	 */
	public abstract String getForcePerLinearLengthUnitString();

	/**
	 * @return this pressure unit abbreviation
	 */
	public abstract String getPressureUnitString();

	/**
	 * @return this pressure per length unit abbreviation
	 */
	public abstract String getPressurePerLengthUnitString();

	/**
	 * @return this force per squared length unit abbreviation
	 */
	public abstract String getForcePerSquareLengthUnitString();

	/**
	 * @return this volumic weight unit abbreviation
	 */
	public abstract String getVolumicWeightUnitString();

	/**
	 * @return this moment unit abbreviation
	 */
	public abstract String getMomentUnitString();

	/**
	 * @return this moment per meter unit abbreviation
	 */
	public abstract String getMomentPerLengthUnitString();

	/**
	 * @return the stiffness unit abbreviation
	 */
	public abstract String getStiffnessUnitString();

	/**
	 * @return "m²"
	 */
	public String getSurfaceUnitString()
	{
		return "m" + UnitSystem.SQUARED;
	}

	/**
	 * @return "m².ml"
	 */
	public String getSurfaceByLinearLengthUnitString()
	{
		return "m" + UnitSystem.SQUARED + ".ml";
	}

	/**
	 * @return "m²/m"
	 */
	public String getSurfacePerMeterUnitString()
	{
		return "m" + UnitSystem.SQUARED + "/m";
	}
	
	/**
	 * @see CodedEnum#getCode()
	 */
	@Override
	public int getCode()
	{
		// The code is the declaration position, so it matches the getUnitSystemFromPRJ indexes
		// only while the constants keep the order KN, MN, T.
		return ordinal();
	}

}
