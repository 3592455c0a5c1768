package evrilio.common.result;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipInputStream;

/**
 * A file stored as a ZIP archive holding this file alone (type 1).
 */
public class ResultZipFile extends ResultFile {
	
	/**
	 * @param resultContainer the container holding this file
	 * @param fileName the name of the stored file
	 * @param contentSize the size of the ZIP archive, in bytes
	 * @param originalFileSize the size of the file before compression, in bytes, or -1 if
	 * unknown (containers of format 1.0)
	 * @param modificationDate the modification date of the file
	 * @param reserved the reserved int of the header
	 */
	public ResultZipFile(ResultContainer resultContainer, String fileName, long contentSize,
			long originalFileSize, Date modificationDate, int reserved) {
		super(resultContainer, fileName, contentSize, originalFileSize, modificationDate, reserved);
	}
	
	
	/**
	 * @param contentSize the size of the ZIP archive, in bytes
	 * @return the record of the given file, archived into the given size
	 */
	public static ResultFile createResultZipFile(ResultContainer resultContainer, File file, long contentSize) {
		// The archive size is measured after zipping; the original size comes from the file, so a
		// new record never holds -1 like those of format 1.0.
		return new ResultZipFile(resultContainer, file.getName(), contentSize, file.length(),
				new Date(file.lastModified()), 0);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getStorageMethod() {
		return "ZIP";
	}
	
	
	/**
	 * @return a stream reading the (only) entry of the archive
	 * @throws IOException if the archive holds no entry or cannot be read
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(getStoredContentInputStream());
		// Moves to the first entry so that reads return its unzipped bytes. On an empty archive
		// the stream is closed before throwing, so the stored content stream is not left open.
		if (zipInputStream.getNextEntry() == null) {
			zipInputStream.close();
			throw new IOException("No entry in the archive of \"" + getFileName() + "\"");
		}
		// Any entries after the first are never read. The caller owns this stream and must close
		// it.
		return zipInputStream;
	}
	
}
