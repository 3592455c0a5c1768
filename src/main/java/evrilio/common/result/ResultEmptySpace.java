package evrilio.common.result;

/**
 * Free space left in a container by a deleted or replaced file: a type byte (0), the size of
 * the free content on 8 bytes, then the free bytes themselves.
 */
public class ResultEmptySpace extends ResultRecord {
	
	/**
	 * The size of the header of an empty space: type byte and content size.
	 */
	static final long HEADER_SIZE = 1 + 8;
	
	/**
	 * The size of the free content, in bytes.
	 */
	private final long contentSize;
	
	
	/**
	 * @param resultContainer the container holding this empty space
	 * @param contentSize the size of the free content (after the 9-byte header), in bytes
	 */
	public ResultEmptySpace(ResultContainer resultContainer, long contentSize) {
		super(resultContainer);
		this.contentSize = contentSize;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getHeaderSize() {
		// 9 bytes, 1 type byte and 8 for the content size; the whole space takes 9 + contentSize
		// bytes, e.g. 109 for 100 free bytes.
		return HEADER_SIZE;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getContentSize() {
		return contentSize;
	}
	
}
