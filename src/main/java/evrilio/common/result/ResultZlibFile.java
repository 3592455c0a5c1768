package evrilio.common.result;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * A file stored as a raw deflate stream, without zlib header nor checksum (type 2).
 */
public class ResultZlibFile extends ResultFile {
	
	/**
	 * @param resultContainer the container holding this file
	 * @param fileName the name of the stored file
	 * @param contentSize the size of the compressed content, in bytes
	 * @param originalFileSize the size of the file before compression, in bytes
	 * @param modificationDate the modification date of the file
	 * @param reserved the reserved int of the header
	 */
	public ResultZlibFile(ResultContainer resultContainer, String fileName, long contentSize,
			long originalFileSize, Date modificationDate, int reserved) {
		super(resultContainer, fileName, contentSize, originalFileSize, modificationDate, reserved);
	}
	
	
	/**
	 * @param contentSize the size of the compressed content, in bytes
	 * @return the record of the given file, compressed into the given size
	 */
	public static ResultFile createResultZlibFile(ResultContainer resultContainer, File file, long contentSize) {
		// The compressed size is measured after deflating; the original size and date come from
		// the file at this moment.
		return new ResultZlibFile(resultContainer, file.getName(), contentSize, file.length(),
				new Date(file.lastModified()), 0);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStorageMethod() {
		return "ZLIB";
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getInputStream() {
		// nowrap as on writing; the inflater is released with the stream
		final Inflater inflater = new Inflater(true);
		// An inflater passed in is not ended by InflaterInputStream.close, hence the override
		// below; without it the native memory of the inflater stays held.
		return new InflaterInputStream(getStoredContentInputStream(), inflater, ResultContainer.BUFFER_SIZE) {
			@Override
			public void close() throws IOException {
				// The stream is closed first so no read can reach the inflater after end() has
				// released it.
				super.close();
				inflater.end();
			}
		};
	}
	
}
