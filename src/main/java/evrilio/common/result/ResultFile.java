package evrilio.common.result;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;

/**
 * A file stored in a {@link ResultContainer}. Its header holds, in order: the type byte (1 ZIP,
 * 2 ZLIB, 3 plain), the length of the name on one byte, the name (2 bytes per character), the
 * stored content size, the original file size and the modification date (8 bytes each) and a
 * reserved int; the stored content follows.
 */
public abstract class ResultFile extends ResultRecord {
	
	/**
	 * The name of the stored file.
	 */
	private final String fileName;
	
	/**
	 * The size of the stored (maybe compressed) content, in bytes.
	 */
	private final long contentSize;
	
	/**
	 * The size of the file before storage, in bytes, or -1 if unknown.
	 */
	private final long originalFileSize;
	
	/**
	 * The modification date of the file.
	 */
	private final Date modificationDate;
	
	
	/**
	 * @param resultContainer the container holding this file
	 * @param fileName the name of the stored file
	 * @param contentSize the size of the stored content, in bytes
	 * @param originalFileSize the size of the file before storage, in bytes, or -1 if unknown
	 * @param modificationDate the modification date of the file
	 * @param reserved the reserved int of the header (always 0 so far, not kept)
	 */
	protected ResultFile(ResultContainer resultContainer, String fileName, long contentSize,
			long originalFileSize, Date modificationDate, int reserved) {
		// The reserved int is only read past; it is not stored.
		super(resultContainer);
		this.fileName = fileName;
		this.contentSize = contentSize;
		this.originalFileSize = originalFileSize;
		this.modificationDate = modificationDate;
	}
	
	
	/**
	 * @return the name of the stored file
	 */
	public String getFileName() {
		return fileName;
	}
	
	
	/**
	 * @return the size of the stored (maybe compressed) content, in bytes
	 */
	@Override
	public long getContentSize() {
		return contentSize;
	}
	
	
	/**
	 * @return the size of the file before storage, in bytes, or -1 if unknown
	 */
	public long getOriginalFileSize() {
		return originalFileSize;
	}
	
	
	/**
	 * @return the modification date of the file
	 */
	public Date getModificationDate() {
		return modificationDate;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getHeaderSize() {
		return getHeaderSize(fileName);
	}
	
	
	/**
	 * @return the stored size divided by the original size (1 for an empty file), or
	 * {@link Double#NaN} if the original size is unknown
	 */
	public double getCompressionRatio() {
		// -1 marks an unknown original size.
		if (originalFileSize == -1L)
			return Double.NaN;
		if (originalFileSize == 0L)
			return 1.;
		// Example: 250 stored bytes for a 1000-byte file give 0.25.
		return contentSize / (double) originalFileSize;
	}
	
	
	/**
	 * @return the name of the storage method ("ZIP", "ZLIB" or "PLAIN")
	 */
	public abstract String getStorageMethod();
	
	
	/**
	 * @return a stream reading the original content of the file
	 * @throws IOException if the content cannot be read
	 */
	public abstract InputStream getInputStream() throws IOException;
	
	
	/**
	 * @return a stream reading the stored content of this record, as it is in the container
	 */
	protected InputStream getStoredContentInputStream() {
		return new StoredContentInputStream();
	}
	
	
	/**
	 * @param file a file to store
	 * @param contentSize the size its stored content will have, in bytes
	 * @return the whole size (header and content) the record of this file will take
	 */
	public static long getFutureTotalSize(File file, long contentSize) {
		// Only the last part of the path is stored as the name, so only its length counts.
		return getHeaderSize(file.getName()) + contentSize;
	}
	
	
	/**
	 * @return the size of the header of a file record of the given name
	 */
	private static long getHeaderSize(String fileName) {
		// 2L keeps the sum in long. Example: the name "a.txt" (5 characters) gives 1 + 1 + 10 + 8
		// + 8 + 8 + 4 = 40 bytes.
		return 1 + 1 + 2L * fileName.length() + 8 + 8 + 8 + 4;
	}
	
	
	/**
	 * Reads the stored content from the container file. Each read seeks to its own position
	 * under the store lock of the container, so several streams and writings can go on together.
	 */
	private class StoredContentInputStream extends InputStream {
		
		/**
		 * The number of bytes already read.
		 */
		private long position = 0L;
		
		@Override
		public int read() throws IOException {
			byte[] array = new byte[1];
			int read = read(array, 0, 1);
			// The mask gives 0 to 255, so a byte 0xFF is not taken for the end of the stream.
			return read == -1 ? -1 : array[0] & 0xFF;
		}
		
		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			// A zero length returns 0 even at the end, as the InputStream contract asks.
			if (length == 0)
				return 0;
			long remaining = contentSize - position;
			if (remaining <= 0)
				return -1;
			// The minimum fits in an int because length is an int.
			int toRead = (int) Math.min(length, remaining);
			int read;
			// The seek and the read are under one lock: another stream on the same
			// RandomAccessFile could move its pointer between the two.
			synchronized (resultContainer.getStoreLockObject()) {
				RandomAccessFile storeFile = resultContainer.getStoreFile();
				// The content starts right after the header of this record; position is the number
				// of bytes already read from it.
				storeFile.seek(getLocation() + getHeaderSize() + position);
				read = storeFile.read(buffer, offset, toRead);
			}
			// contentSize says bytes remain, so reaching the end of the file means the container
			// is shorter than the record.
			if (read == -1)
				throw new IOException("Unexpected end of container for \"" + fileName + "\"");
			position += read;
			return read;
		}
		
		@Override
		public long skip(long n) {
			// A negative n skips nothing, and no skip goes past the content; no file access is
			// needed, so the lock is not taken.
			long skipped = Math.max(0L, Math.min(n, contentSize - position));
			position += skipped;
			return skipped;
		}
		
		@Override
		public int available() {
			// Contents over Integer.MAX_VALUE bytes are reported as Integer.MAX_VALUE.
			return (int) Math.min(Integer.MAX_VALUE, contentSize - position);
		}
		
	}
	
}
