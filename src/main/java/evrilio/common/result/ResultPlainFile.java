package evrilio.common.result;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * A file stored as it is (type 3), used for files too big to be compressed in memory.
 */
public class ResultPlainFile extends ResultFile {
	
	/**
	 * @param resultContainer the container holding this file
	 * @param fileName the name of the stored file
	 * @param fileSize the size of the file, stored as it is, in bytes
	 * @param modificationDate the modification date of the file
	 * @param reserved the reserved int of the header
	 */
	public ResultPlainFile(ResultContainer resultContainer, String fileName, long fileSize,
			Date modificationDate, int reserved) {
		// Stored as it is, so the content size and the original size are the same value.
		super(resultContainer, fileName, fileSize, fileSize, modificationDate, reserved);
	}
	
	
	/**
	 * @return the record of the given file, to be stored as it is
	 */
	public static ResultFile createResultPlainFile(ResultContainer resultContainer, File file) {
		// Size and date are read from the file at this moment, and the reserved int of a new
		// record is always 0.
		return new ResultPlainFile(resultContainer, file.getName(), file.length(),
				new Date(file.lastModified()), 0);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStorageMethod() {
		return "PLAIN";
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getInputStream() {
		// Nothing to decode: the stored bytes are the file itself.
		return getStoredContentInputStream();
	}
	
}
