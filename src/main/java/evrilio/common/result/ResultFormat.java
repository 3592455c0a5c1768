package evrilio.common.result;

/**
 * The identity of the software writing result containers, recorded in the header of every
 * container it creates or changes (3 bytes of extension, 10 bytes of version; longer values are
 * cut). Each program sets it once at start.
 */
public final class ResultFormat {
	
	/**
	 * Empty rather than null until set, so the getters return null only if a setter was given
	 * null.
	 */
	private static String softwareExtension = "";
	private static String softwareVersion = "";
	
	
	private ResultFormat() {}
	
	
	/**
	 * @return the extension of the files of the writing software (empty until set)
	 */
	public static synchronized String getSoftwareExtension() {
		return softwareExtension;
	}
	
	
	/**
	 * @param softwareExtension the extension of the files of the writing software
	 */
	public static synchronized void setSoftwareExtension(String softwareExtension) {
		ResultFormat.softwareExtension = softwareExtension;
	}
	
	
	/**
	 * @return the version of the writing software (empty until set)
	 */
	public static synchronized String getSoftwareVersion() {
		return softwareVersion;
	}
	
	
	/**
	 * @param softwareVersion the version of the writing software
	 */
	public static synchronized void setSoftwareVersion(String softwareVersion) {
		ResultFormat.softwareVersion = softwareVersion;
	}
	
}
