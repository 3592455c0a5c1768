package evrilio.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tools for the ZIP archives and the streams around them.<br>
 */
public final class ZipUtils {
	/**
	 * The size of the copy buffers.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * This is a class for static methods only.
	 */
	private ZipUtils() {
	}

	/**
	 * Adds a file to a ZIP archive, as an entry named after the file and dated with its
	 * modification date. A directory is added with all its content, under entries prefixed by
	 * its name.<br>
	 *
	 * @param zipOutputStream
	 *            the archive being written
	 * @param file
	 *            the file or the directory to add
	 * @throws IOException
	 *             if the file cannot be read (a missing file included) or the archive written
	 */
	public static void addFileToZip(final ZipOutputStream zipOutputStream, final File file) throws IOException {
		// Entries start at the archive root. A directory "data" holding "a.txt" gives "data/" then
		// "data/a.txt".
		addFileToZip(zipOutputStream, file, "");
	}

	/**
	 * Adds a file or a directory to a ZIP archive under the given path.<br>
	 *
	 * @param zipOutputStream
	 *            the archive being written
	 * @param file
	 *            the file or the directory to add
	 * @param parentPath
	 *            the path of the entry's parent in the archive, empty or ending with '/'
	 * @throws IOException
	 *             if the file cannot be read or the archive written
	 */
	private static void addFileToZip(final ZipOutputStream zipOutputStream, final File file, final String parentPath)
			throws IOException {
		if (file.isDirectory()) {
			// The trailing '/' is what marks a ZIP entry as a directory.
			final String path = parentPath + file.getName() + "/";
			final ZipEntry zipEntry = new ZipEntry(path);
			zipEntry.setTime(file.lastModified());
			zipOutputStream.putNextEntry(zipEntry);
			// The directory entry has no data; writing it keeps empty directories in the archive.
			zipOutputStream.closeEntry();
			final File[] children = file.listFiles();
			// listFiles gives null when the directory cannot be read. Throwing keeps its content
			// from being left out silently.
			if (children == null) {
				throw new IOException("Unable to list the directory " + file);
			}
			// listFiles gives no particular order, so the entry order can differ between systems.
			for (final File child : children) {
				addFileToZip(zipOutputStream, child, path);
			}
		} else {
			// The file is opened before the entry is written, so a missing file leaves the
			// archive without a half entry.
			try (InputStream inputStream = new FileInputStream(file)) {
				final ZipEntry zipEntry = new ZipEntry(parentPath + file.getName());
				zipEntry.setTime(file.lastModified());
				zipOutputStream.putNextEntry(zipEntry);
				final byte[] buffer = new byte[BUFFER_SIZE];
				int count;
				while ((count = inputStream.read(buffer)) != -1) {
					zipOutputStream.write(buffer, 0, count);
				}
				zipOutputStream.closeEntry();
			}
		}
	}

	/**
	 * An {@link InputStream} that reads the characters of a {@link Reader} as UTF-8 bytes, for
	 * example to give a text held in a string to an API that reads bytes.<br>
	 */
	public static class ReaderInputStream extends InputStream {
		/**
		 * The reader giving the characters.
		 */
		private final Reader reader;
		/**
		 * The UTF-8 encoder; malformed characters (lone surrogates) are replaced.
		 */
		private final CharsetEncoder encoder;
		/**
		 * The characters read and not encoded yet.
		 */
		private final CharBuffer charBuffer;
		/**
		 * The bytes encoded and not read yet.
		 */
		private final ByteBuffer byteBuffer;
		/**
		 * Whether the reader has reached its end.
		 */
		private boolean endOfReader;
		/**
		 * Whether the encoder has been flushed after the end of the reader.
		 */
		private boolean flushed;

		/**
		 * Constructs the stream on the given reader.<br>
		 *
		 * @param reader
		 *            the reader whose characters are read as UTF-8 bytes
		 */
		public ReaderInputStream(final Reader reader) {
			this.reader = reader;
			encoder = StandardCharsets.UTF_8.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			charBuffer = CharBuffer.allocate(BUFFER_SIZE);
			// The flip leaves the buffer empty for reading, so the first read triggers a fill.
			charBuffer.flip();
			// UTF-8 needs at most 3 bytes per char, so a whole char buffer always fits and the
			// encoder never overflows.
			byteBuffer = ByteBuffer.allocate(BUFFER_SIZE * 4);
			byteBuffer.flip();
			endOfReader = false;
			flushed = false;
		}

		@Override
		public int read() throws IOException {
			final byte[] b = new byte[1];
			final int count = read(b, 0, 1);
			// The mask returns a 0xFF byte as 255, which can't be mistaken for the -1 of the end.
			return count == -1 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(final byte[] b, final int off, final int len) throws IOException {
			if (off < 0 || len < 0 || len > b.length - off) {
				throw new IndexOutOfBoundsException();
			}
			// A zero length returns 0 even at the end, as InputStream requires.
			if (len == 0) {
				return 0;
			}
			int count = 0;
			// The loop fills the whole length unless the end comes first, so a short count means
			// the end was reached.
			while (count < len) {
				if (byteBuffer.hasRemaining()) {
					final int n = Math.min(len - count, byteBuffer.remaining());
					byteBuffer.get(b, off + count, n);
					count += n;
				} else if (!fillByteBuffer()) {
					break;
				}
			}
			return count == 0 ? -1 : count;
		}

		@Override
		public int available() {
			// Only the bytes already encoded are counted, not the characters still in the reader.
			return byteBuffer.remaining();
		}

		@Override
		public void close() throws IOException {
			reader.close();
		}

		/**
		 * Encodes more characters into the byte buffer, reading the reader when needed.<br>
		 *
		 * @return {@code false} if no byte is left at all
		 * @throws IOException
		 *             if the reader fails
		 */
		private boolean fillByteBuffer() throws IOException {
			while (true) {
				if (flushed) {
					return false;
				}
				// After an encode, at most one char is left, and only a high surrogate awaiting
				// its low half.
				if (!endOfReader && charBuffer.remaining() < 2) {
					// Keeps a pending high surrogate and reads the next characters after it.
					charBuffer.compact();
					final int read = reader.read(charBuffer);
					charBuffer.flip();
					// The buffer always has room here, so the reader gives at least one char or
					// -1.
					if (read == -1) {
						endOfReader = true;
					}
				}
				// clear is safe: this method only runs once every encoded byte has been read.
				byteBuffer.clear();
				// With endOfReader true, a trailing lone high surrogate counts as malformed and is
				// replaced instead of being kept.
				final CoderResult result = encoder.encode(charBuffer, byteBuffer, endOfReader);
				if (result.isError()) {
					result.throwException();
				}
				// The encoder is flushed once, only after every char is consumed; flushed then
				// ends every later fill.
				if (endOfReader && !charBuffer.hasRemaining()) {
					encoder.flush(byteBuffer);
					flushed = true;
				}
				byteBuffer.flip();
				// An encode can give no byte, for example when only a high surrogate is pending,
				// so the loop reads more.
				if (byteBuffer.hasRemaining()) {
					return true;
				}
			}
		}
	}
}
