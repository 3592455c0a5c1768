package evrilio.common.result;

import java.io.IOException;

import evrilio.common.xml.SmartElement;

/**
 * Thrown when a result container cannot be opened or replaced because another process (or
 * another container of this process) holds its lock.
 */
@SuppressWarnings("serial")
public class UnavailableResultContainerException extends IOException {
	
	/**
	 * @param lockInfo the lock information read from the lock file of the container
	 * (attributes <code>userName</code> and <code>systemName</code> of the holder), or
	 * <code>null</code> if unknown
	 */
	public UnavailableResultContainerException(SmartElement lockInfo) {
		// Without lock information the message is generic. An attribute read as null shows in the
		// text as the word null.
		super(lockInfo == null ? "Result container is locked"
				: "Result container is locked by " + lockInfo.getAttributeValue("userName")
				+ " on " + lockInfo.getAttributeValue("systemName"));
	}
	
}
