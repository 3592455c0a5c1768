package evrilio.common.result;

/**
 * A record of a {@link ResultContainer}: a header followed by its content, stored from a given
 * byte offset of the container file.
 */
public abstract class ResultRecord {
	
	/**
	 * The container holding this record.
	 */
	protected final ResultContainer resultContainer;
	
	/**
	 * The byte offset of the first byte of this record in the container file.
	 */
	private long location;
	
	
	/**
	 * @param resultContainer the container holding this record
	 */
	protected ResultRecord(ResultContainer resultContainer) {
		this.resultContainer = resultContainer;
		// -1 marks a record not yet placed in the container file, since a real offset is never
		// negative.
		this.location = -1L;
	}
	
	
	/**
	 * @return the byte offset of the first byte of this record in the container file
	 */
	public long getLocation() {
		return location;
	}
	
	
	/**
	 * @param location the byte offset of the first byte of this record in the container file
	 */
	public void setLocation(long location) {
		this.location = location;
	}
	
	
	/**
	 * @return the size of the header of this record, in bytes
	 */
	public abstract long getHeaderSize();
	
	
	/**
	 * @return the size of the content of this record, in bytes
	 */
	public abstract long getContentSize();
	
	
	/**
	 * @return the whole size of this record in the container (header and content), in bytes
	 */
	public long getTotalSize() {
		// For example, a 64-byte header and 1000 bytes of content take 1064 bytes of the
		// container.
		return getHeaderSize() + getContentSize();
	}
	
}
