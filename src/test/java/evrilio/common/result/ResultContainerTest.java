package evrilio.common.result;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The records of a result container, of every storage kind, read back as they were written; a
 * container locked by another opener is unavailable.
 */
class ResultContainerTest {
	
	@TempDir
	Path directory;
	
	private static final byte[] ZIP_CONTENT = "zip content, zip content, zip content".getBytes(StandardCharsets.UTF_8);
	private static final byte[] ZLIB_CONTENT = "zlib content, zlib content, zlib content".getBytes(StandardCharsets.UTF_8);
	private static final byte[] PLAIN_CONTENT = "plain content".getBytes(StandardCharsets.UTF_8);
	
	/** Writes a container of format 1.3: a ZIP, an empty space, a ZLIB and a plain record. */
	private File writeContainer() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(zip)) {
			zipOutputStream.putNextEntry(new ZipEntry("a.zip.txt"));
			zipOutputStream.write(ZIP_CONTENT);
		}
		ByteArrayOutputStream zlib = new ByteArrayOutputStream();
		// With nowrap set to true, the Deflater writes raw deflate data with no zlib header or
		// trailer.
		try (DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(zlib, new Deflater(Deflater.BEST_SPEED, true))) {
			deflaterOutputStream.write(ZLIB_CONTENT);
		}
		File file = directory.resolve("results.t6r").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("1.3" + "t6p" + "6.0       ");
			// The count includes the empty space, so it is 4 and not 3.
			out.writeInt(4);
			// Type 1 holds a ZIP whose single entry has the record's name.
			writeFile(out, 1, "a.zip.txt", zip.toByteArray(), ZIP_CONTENT.length);
			// Type 0 is an empty space: its length as a long, then that many bytes.
			out.writeByte(0);
			out.writeLong(100);
			out.write(new byte[100]);
			writeFile(out, 2, "b.zlib.txt", zlib.toByteArray(), ZLIB_CONTENT.length);
			writeFile(out, 3, "c.plain.txt", PLAIN_CONTENT, PLAIN_CONTENT.length);
		}
		return file;
	}
	
	private static void writeFile(DataOutputStream out, int type, String name, byte[] stored, long originalSize) throws IOException {
		out.writeByte(type);
		out.writeByte(name.length());
		out.writeChars(name);
		// The stored length comes first, then the original size. The two differ once the content
		// is compressed.
		out.writeLong(stored.length);
		out.writeLong(originalSize);
		out.writeLong(1_000_000L);
		out.writeInt(0);
		out.write(stored);
	}
	
	private static byte[] read(ResultContainer resultContainer, String fileName) throws IOException {
		try (InputStream inputStream = resultContainer.getFileInputStream(fileName)) {
			return inputStream.readAllBytes();
		}
	}
	
	@Test
	void readsBackEveryKindOfRecordAndAddedFiles() throws IOException {
		File file = writeContainer();
		File added = directory.resolve("d.added.txt").toFile();
		byte[] addedContent = "added content, added content".getBytes(StandardCharsets.UTF_8);
		Files.write(added.toPath(), addedContent);
		
		ResultContainer resultContainer = new ResultContainer(file);
		assertEquals(4, resultContainer.getRecordCount());
		assertFalse(resultContainer.isCorrupted());
		assertArrayEquals(ZIP_CONTENT, read(resultContainer, "a.zip.txt"));
		assertArrayEquals(ZLIB_CONTENT, read(resultContainer, "b.zlib.txt"));
		assertArrayEquals(PLAIN_CONTENT, read(resultContainer, "c.plain.txt"));
		assertEquals(PLAIN_CONTENT.length, resultContainer.getOriginalFileSize("c.plain.txt"));
		// The 1,000,000 ms written comes back as the Date time.
		assertEquals(1_000_000L, resultContainer.getFileModificationDate("b.zlib.txt").getTime());
		// The added file fills the empty space; the replaced ZLIB file frees its own.
		resultContainer.putFile(added);
		// Putting the same name a second time must still leave the container uncorrupted.
		resultContainer.putFile(added);
		resultContainer.deleteFile("b.zlib.txt");
		assertFalse(resultContainer.isCorrupted());
		// Closing releases the container, which a second opener is refused while it is open.
		resultContainer.close();
		
		// Reopening reads only the file, so every change above must have reached it.
		resultContainer = new ResultContainer(file);
		assertFalse(resultContainer.isCorrupted());
		assertArrayEquals(ZIP_CONTENT, read(resultContainer, "a.zip.txt"));
		assertArrayEquals(PLAIN_CONTENT, read(resultContainer, "c.plain.txt"));
		assertArrayEquals(addedContent, read(resultContainer, "d.added.txt"));
		assertFalse(resultContainer.fileExists("b.zlib.txt"));
		// Compacting must keep the records readable without reopening.
		resultContainer.compact();
		assertArrayEquals(PLAIN_CONTENT, read(resultContainer, "c.plain.txt"));
		assertArrayEquals(addedContent, read(resultContainer, "d.added.txt"));
		resultContainer.close();
	}
	
	@Test
	void containerOpenedElsewhereIsUnavailable() throws IOException {
		File file = writeContainer();
		ResultContainer resultContainer = new ResultContainer(file);
		try {
			assertThrows(UnavailableResultContainerException.class, () -> new ResultContainer(file));
		} finally {
			// Closing in finally releases the file even when the assertion fails.
			resultContainer.close();
		}
	}
}
