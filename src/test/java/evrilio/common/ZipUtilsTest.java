package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules of the ZIP helpers: a file is stored under its name with its content, a directory
 * with its content, a missing file fails without leaving an entry, and a text is read back as
 * its UTF-8 bytes.
 */
class ZipUtilsTest {

	@TempDir
	Path folder;

	@Test
	void fileIsStoredUnderItsNameWithItsContent() throws IOException {
		// The accented text makes the content bytes differ from one byte per character. The entry
		// name must drop the temporary folder around the file.
		Path file = Files.write(folder.resolve("result.rrp"), "données".getBytes(StandardCharsets.UTF_8));

		List<String> names = new ArrayList<>();
		List<byte[]> contents = new ArrayList<>();
		unzip(zip(file.toFile()), names, contents);

		assertEquals(List.of("result.rrp"), names);
		assertArrayEquals(Files.readAllBytes(file), contents.get(0));
	}

	@Test
	void directoryIsStoredWithItsContent() throws IOException {
		Path directory = Files.createDirectory(folder.resolve("dir"));
		Files.write(directory.resolve("a.txt"), new byte[] { 1, 2, 3 });

		List<String> names = new ArrayList<>();
		unzip(zip(directory.toFile()), names, new ArrayList<>());

		// A directory gets its own entry ending in "/", placed before its children. Names start at
		// the directory, not at the folder holding it.
		assertEquals(List.of("dir/", "dir/a.txt"), names);
	}

	@Test
	void missingFileFailsWithoutLeavingAnEntry() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(bytes)) {
			// The failure happens inside a stream that is then closed normally. Reading back shows
			// no entry, so no entry may be started before the file opens.
			assertThrows(FileNotFoundException.class,
					() -> ZipUtils.addFileToZip(zipOutputStream, folder.resolve("missing").toFile()));
		}
		try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertNull(zipInputStream.getNextEntry());
		}
	}

	@Test
	void readerIsReadAsUtf8Bytes() throws IOException {
		// Long enough to need several buffers, with accents and a character outside the BMP.
		StringBuilder text = new StringBuilder();
		// Each round adds 4 chars: é, the two halves of the surrogate pair, and a. In UTF-8 that
		// is 2 + 4 + 1 = 7 bytes, so 20,000 chars give 35,000 bytes.
		for (int i = 0; i < 5000; i++) {
			text.append("é\uD83D\uDE00a");
		}
		try (InputStream inputStream = new ZipUtils.ReaderInputStream(new StringReader(text.toString()))) {
			assertArrayEquals(text.toString().getBytes(StandardCharsets.UTF_8), inputStream.readAllBytes());
			// Once the end is reached, further reads keep giving -1.
			assertEquals(-1, inputStream.read());
		}
		// An empty reader ends at the first read.
		try (InputStream inputStream = new ZipUtils.ReaderInputStream(new StringReader(""))) {
			assertEquals(-1, inputStream.read());
		}
	}

	private static byte[] zip(File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zipOutputStream = new ZipOutputStream(bytes)) {
			ZipUtils.addFileToZip(zipOutputStream, file);
		}
		return bytes.toByteArray();
	}

	private static void unzip(byte[] zip, List<String> names, List<byte[]> contents) throws IOException {
		try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				names.add(entry.getName());
				// On a ZipInputStream, readAllBytes stops at the end of the current entry.
				contents.add(zipInputStream.readAllBytes());
			}
		}
	}
}
