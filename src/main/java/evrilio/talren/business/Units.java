package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Useful class listing common units.
 */
public class Units
{

	/**
	 * Displays an en dash but contributes an empty string where the bare unit text is needed, so
	 * "no unit" shows visibly without adding text to composed labels.
	 */
	public static final Unit NO_UNIT = new Unit()
	{

		@Override
		public String getRawUnit()
		{
			return "\u2013";
		}

		@Override
		public String getNetUnit()
		{
			return "";
		}

	};

	/** Unit: centimeter */
	public static final Unit CENTIMETER = new GeneralUnit("cm");

	/** Unit: days */
	public static final Unit DAYS = new GeneralUnit(Resource.getLabel("jours"));

	/** Unit: degree */
	public static final Unit DEGREE = new GeneralUnit("\u00B0");

	/** Unit: g */
	public static final Unit GRAVITY = new GeneralUnit("g");
	
	/** Unit: kN */
	public static final Unit KILONEWTON = new GeneralUnit("kN");
	
	/** Unit: kN.m */
	public static final Unit KILONEWTON_METER = new GeneralUnit("kN.m");
	
	/** Unit: kN.m/ml */
	public static final Unit KILONEWTON_METER_PER_LINEAR_METER = new GeneralUnit("kN.m/ml");

	/** Unit: kN.m/m */
	public static final Unit KILONEWTON_METER_PER_METER = new GeneralUnit("kN.m/m");

	/** Unit: kN.m/rad */
	public static final Unit KILONEWTON_METER_PER_RADIAN = new GeneralUnit("kN.m/rad");

	/** Unit: kN/m³ */
	public static final Unit KILONEWTON_PER_CUBED_METER = new GeneralUnit(//
			"kN/m" + UnitSystem.CUBED);

	/** Unit: kN/ml */
	public static final Unit KILONEWTON_PER_LINEAR_METER = new GeneralUnit("kN/ml");

	/** Unit: kN/m */
	public static final Unit KILONEWTON_PER_METER = new GeneralUnit("kN/m");

	/** Unit: kN/m² */
	public static final Unit KILONEWTON_PER_SQUARED_METER = new GeneralUnit(//
			"kN/m" + UnitSystem.SQUARED);

	/** Unit: kN.m² */
	public static final Unit KILONEWTON_SQUARED_METER = new GeneralUnit(//
			"kN.m" + UnitSystem.SQUARED);
	
	/** Unit: kPa */
	public static final Unit KILOPASCAL = new GeneralUnit("kPa");

	/** Unit: kPa/m */
	public static final Unit KILOPASCAL_PER_METER = new GeneralUnit("kPa/m");
	
	/** Unit: MN */
	public static final Unit MEGANEWTON = new GeneralUnit("MN");
	
	/** Unit: MN.m */
	public static final Unit MEGANEWTON_METER = new GeneralUnit("MN.m");

	/** Unit: MN.m/m */
	public static final Unit MEGANEWTON_METER_PER_METER = new GeneralUnit("MN.m/m");
	
	/** Unit: MN/m³ */
	public static final Unit MEGANEWTON_PER_CUBED_METER = new GeneralUnit(//
			"MN/m" + UnitSystem.CUBED);

	/** Unit: MN/ml */
	public static final Unit MEGANEWTON_PER_LINEAR_METER = new GeneralUnit("MN/ml");

	/** Unit: MN/m */
	public static final Unit MEGANEWTON_PER_METER = new GeneralUnit("MN/m");

	/** Unit: MN/m² */
	public static final Unit MEGANEWTON_PER_SQUARED_METER = new GeneralUnit(//
			"MN/m" + UnitSystem.SQUARED);
	
	/** Unit: MN.m² */
	public static final Unit MEGANEWTON_SQUARED_METER = new GeneralUnit(//
			"MN.m" + UnitSystem.SQUARED);

	/** Unit: MPa */
	public static final Unit MEGAPASCAL = new GeneralUnit("MPa");

	/** Unit: MPa/m */
	public static final Unit MEGAPASCAL_PER_METER = new GeneralUnit("MPa/m");

	/** Unit: meter */
	public static final Unit METER = new GeneralUnit("m");

	/** Unit: m/s */
	public static final Unit METER_PER_SECOND = new GeneralUnit("m/s");

	/** Unit: m/s² */
	public static final Unit METER_PER_SQUARED_SECOND = new GeneralUnit(//
			"m/s" + UnitSystem.SQUARED);

	/** Unit: millimeter */
	public static final Unit MILLIMETER = new GeneralUnit("mm");
	
	/** Unit: millisecond */
	public static final Unit MILLISECOND = new GeneralUnit("ms");
	
	/** Unit: minute */
	public static final Unit MINUTE = new GeneralUnit("min");
	
	/** Unit: % */
	public static final Unit PERCENT = new GeneralUnit("%");
	
	/** Unit: second */
	public static final Unit SECOND = new GeneralUnit("s");
	
	/** Unit: m² */
	public static final Unit SQUARED_METER = new GeneralUnit(//
			"m" + UnitSystem.SQUARED);

	/** Unit: t */
	public static final Unit TONNE = new GeneralUnit("t");

	/** Unit: t.m */
	public static final Unit TONNE_METER = new GeneralUnit("t.m");
	
	/** Unit: t/m² */
	public static final Unit TONNE_PER_SQUARED_METER = new GeneralUnit(//
			"t/m" + UnitSystem.SQUARED);

	/**
	 * Private so the class is never instantiated; every unit is a shared static constant.
	 */
	private Units()
	{
		// Only static constants
	}

}
