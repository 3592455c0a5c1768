package evrilio.talren.business;

/**
 * Version to be used for import and export including version.
 */
public class Version implements Comparable<Version>
{
	/** Major version */
	private final int majorVersion;

	/** Minor version */
	private final int minorVersion;

	/** Major update */
	private final int majorUpdate;

	/** Minor update */
	private final int minorUpdate;

	/** The current version of TALREN */
	public static final Version CURRENT_VERSION = parse("6.2.23");
	
	/**
	 * Simple constructor
	 * 
	 * @param majorVersion
	 *            major version
	 * @param minorVersion
	 *            minor version
	 * @param majorUpdate
	 *            major update
	 * @param minorUpdate
	 *            minor update
	 */
	public Version(final int majorVersion, final int minorVersion, //
			final int majorUpdate, final int minorUpdate)
	{
		super();
		
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.majorUpdate = majorUpdate;
		this.minorUpdate = minorUpdate;
	}
	
	/**
	 * @return the major version
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}
	
	/**
	 * @return the minor version
	 */
	public int getMinorVersion()
	{
		return minorVersion;
	}
	
	/**
	 * @return the major update
	 */
	public int getMajorUpdate()
	{
		return majorUpdate;
	}
	
	/**
	 * @return the minor update
	 */
	public int getMinorUpdate()
	{
		return minorUpdate;
	}

	/**
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(final Version o)
	{
		int compare = Integer.compare(majorVersion, o.majorVersion);
		if (compare != 0)
		{
			return compare;
		}
		compare = Integer.compare(minorVersion, o.minorVersion);
		if (compare != 0)
		{
			return compare;
		}
		compare = Integer.compare(majorUpdate, o.majorUpdate);
		if (compare != 0)
		{
			return compare;
		}
		return Integer.compare(minorUpdate, o.minorUpdate);
	}
	
	/**
	 * @param version
	 *            a version
	 * @return true if this version is strictly superior to the given version
	 */
	public boolean isSuperior(final Version version)
	{
		return compareTo(version) > 0;
	}
	
	@Override
	public String toString()
	{
		return majorVersion + "." + minorVersion + "." + majorUpdate + "." + minorUpdate;
	}
	
	/**
	 * Parses a string formatted like version (for instance : 3.5.25.0) to create
	 * a new version. Versions may also be parsed from different other formats. To
	 * this end, the method removes trailing characters of the third and fourth
	 * parts until they can be parsed as integers.
	 * 
	 * @param candidate
	 *            a string formatted like version
	 * @return a version from the candidate
	 * @throws NumberFormatException
	 *             should the candidate be unparsable
	 */
	public static Version parse(final String candidate) throws NumberFormatException
	{
		// split never returns null; an empty string yields one empty part, which parseInt rejects
		// with NumberFormatException.
		final String[] split = candidate.split("\\.");
		if (split == null)
		{
			throw new NumberFormatException("Unsplittable version string");
		}
		int majorVersion = 0;
		int minorVersion = 0;
		int majorUpdate = 0;
		int minorUpdate = 0;
		if (split.length >= 1)
		{
			// The first two parts must be plain integers, otherwise NumberFormatException
			// propagates; missing parts stay 0, so "6.2" gives 6.2.0.0.
			majorVersion = Integer.parseInt(split[0]);
		}
		if (split.length >= 2)
		{
			minorVersion = Integer.parseInt(split[1]);
		}
		if (split.length >= 3)
		{
			String candidate3 = split[2];
			// Drops trailing characters until the rest parses, so "23b" gives 23; if nothing
			// parses, such as "b2", the part becomes 0 instead of failing. Parts beyond the fourth
			// are ignored.
			while(candidate3.isEmpty() == false && isParsableAsInteger(candidate3.trim()) == false)
			{
				candidate3 = candidate3.substring(0, candidate3.length() - 1);
			}
			if(isParsableAsInteger(candidate3.trim()))
			{
				majorUpdate = Integer.parseInt(candidate3.trim());
			}
			else
			{
				majorUpdate = 0;
			}
		}
		if (split.length >= 4)
		{
			String candidate4 = split[3];
			while(candidate4.isEmpty() == false && isParsableAsInteger(candidate4.trim()) == false)
			{
				candidate4 = candidate4.substring(0, candidate4.length() - 1);
			}
			if(isParsableAsInteger(candidate4.trim()))
			{
				minorUpdate = Integer.parseInt(candidate4.trim());
			}
			else
			{
				minorUpdate = 0;
			}
		}
		return new Version(majorVersion, minorVersion, majorUpdate, minorUpdate);
	}
	
	/**
	 * @param string a string
	 * @return true if we can safely parse the string as an integer
	 */
	private static boolean isParsableAsInteger(final String string)
	{
		try
		{
			// Any failure, including a value outside the int range, counts as not parsable.
			Integer.parseInt(string);
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}
}
