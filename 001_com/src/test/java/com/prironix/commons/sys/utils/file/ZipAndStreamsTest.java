package com.prironix.commons.sys.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prironix.commons.sys.utils.ResettableFileInputStream;
import com.prironix.commons.sys.utils.ResettableZipEntryInputStream;
import com.prironix.commons.sys.utils.StreamUtils;

class ZipAndStreamsTest {

	@TempDir
	Path dir;

	/**
	 * Wraps a string as UTF-8 bytes so each entry has known content.
	 */
	private static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void buildsAnArchiveAndExtractsIt() throws Exception {
		Path zip = dir.resolve("a.zip");
		try (OutputStream out = Files.newOutputStream(zip)) {
			// The builder writes into the caller's stream, and the try block closes that file
			// stream after finishArchive.
			ArchiveBuilder builder = new ArchiveBuilder(out, StandardCharsets.UTF_8);
			builder.addEntry(text("root"), "/", "root.txt");
			// Destination folders are normalised: blanks are trimmed, backslashes become slashes
			// and leading slashes are dropped, so / puts root.txt at the top.
			builder.addEntry(text("nested"), " docs\\sub ", "n.txt");
			// The non-ASCII entry name is written with the UTF-8 charset given to the builder.
			builder.addEntry(text("ü"), "/docs/", "ü.txt");
			builder.finishArchive();
		}
		try (ZipFile file = new ZipFile(zip.toFile())) {
			assertTrue(file.getEntry("docs/sub/n.txt") != null, "backslashes and blanks of the destination are cleaned");
			assertTrue(file.getEntry("docs/ü.txt") != null, "leading slash removed");
		}
		Path target = dir.resolve("out");
		// unZip creates the target folder and its subfolders as needed.
		ZipFileExtractor.unZip(zip.toFile(), target);
		assertEquals("root", Files.readString(target.resolve("root.txt")));
		assertEquals("nested", Files.readString(target.resolve("docs/sub/n.txt")));
		assertEquals("ü", Files.readString(target.resolve("docs/ü.txt")));

		Path empty = dir.resolve("empty.zip");
		try (OutputStream out = Files.newOutputStream(empty)) {
			// The one-argument constructor still yields a valid archive with no entries.
			new ArchiveBuilder(out).finishArchive();
		}
		try (ZipFile file = new ZipFile(empty.toFile())) {
			assertEquals(0, file.size());
		}
	}

	@Test
	void entriesOutsideTheTargetAreRefused() throws Exception {
		Path zip = dir.resolve("slip.zip");
		// The JDK stream writes the entry name with its ../ unchanged.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
			out.closeEntry();
		}
		// Extraction fails with the entry name in the message and writes nothing outside the
		// target folder.
		IOException e = assertThrows(IOException.class, () -> ZipFileExtractor.unZip(zip.toFile(), dir.resolve("out")));
		assertEquals("Zip entry is outside of the target directory: ../evil.txt", e.getMessage());
		assertFalse(Files.exists(dir.resolve("evil.txt")));
	}

	@Test
	void resettableStreamsHandOutTheirContentAgain() throws Exception {
		Path file = Files.writeString(dir.resolve("f.txt"), "content");
		try (ResettableFileInputStream in = new ResettableFileInputStream(file.toFile())) {
			// One byte is read first, so the full content read later shows that the reset starts
			// over.
			assertEquals('c', in.read());
			int hash = in.hashCode();
			// Each reset closes the stream handed out before and returns a new one from the
			// beginning.
			InputStream first = in.resetInputStream();
			try (InputStream again = in.resetInputStream()) {
				assertThrows(IOException.class, first::read, "the former stream is closed");
				// Equality and hash code stay the same across resets, so the stream can be kept in
				// collections.
				assertTrue(List.of(in).contains(in));
				assertEquals(hash, in.hashCode());
				assertEquals("content", new String(again.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		Path zip = dir.resolve("z.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("e.txt"));
			out.write("entry".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		// The ZipFile is declared first so that it is closed after the entry stream that reads
		// from it.
		try (ZipFile zf = new ZipFile(zip.toFile()); ResettableZipEntryInputStream in = new ResettableZipEntryInputStream(zf, "e.txt")) {
			assertEquals("entry", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			int hash = in.hashCode();
			try (InputStream again = in.resetInputStream()) {
				assertTrue(List.of(in).contains(in));
				assertEquals(hash, in.hashCode());
				assertEquals("entry", new String(again.readAllBytes(), StandardCharsets.UTF_8));
			}
			try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
				zin.getNextEntry();
				// The ZipInputStream is already positioned at the entry, so reading the result
				// yields that entry's bytes.
				assertEquals("entry", new String(StreamUtils.convertZipInputStreamToInputStream(zin).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// The data is three full buffers plus seven bytes and ends in 42. A final partial chunk
		// that was not copied would change both the size and the last byte.
		byte[] big = new byte[StreamUtils.BUFFER_MAXSIZE * 3 + 7];
		big[big.length - 1] = 42;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtils.writeInputStreamToOutputStream(new ByteArrayInputStream(big), out);
		assertEquals(big.length, out.size());
		assertEquals(42, out.toByteArray()[big.length - 1]);
	}
}
