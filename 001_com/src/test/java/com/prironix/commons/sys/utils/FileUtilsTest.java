/*
 * Exercises the FileUtils static helpers and FileHashContainer against real files in a temporary
 * folder. The areas covered are copying, moving, listing and deleting trees; name and extension
 * rules; folder creation; write and lock probes; timestamp filtering; and MD5 change detection.
 * Each test builds its input through the write helper, so it starts from an empty directory that
 * JUnit removes afterwards. The assertions pin exact strings, results and exception types, so a
 * change in how FileUtils names, resolves or reports things shows up here.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prironix.commons.sys.utils.FileUtils.FileTimestampAttributeField;
import com.prironix.commons.sys.utils.FileUtils.FileTimestampComparer;

class FileUtilsTest {

	/**
	 * JUnit injects a fresh temporary directory for each test method, and every path below is
	 * resolved against it, so tests never see each other's files.
	 */
	@TempDir
	Path dir;

	/**
	 * Creates the parent folders first, because Files.writeString fails when the folder is
	 * missing. It returns the written path so callers can pass it on directly.
	 */
	private Path write(String relative, String content) throws IOException {
		Path file = dir.resolve(relative);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	@Test
	void copiesMovesListsAndDeletesATree() throws Exception {
		write("src/a.txt", "A");
		write("src/sub/b.txt", "B");
		File copy = dir.resolve("copy").toFile();
		// Copying a folder to a path that does not exist yet puts its contents there, nested
		// folders included, which is why sub/b.txt appears directly under copy.
		FileUtils.copy(dir.resolve("src").toFile(), copy, false);
		assertEquals("B", Files.readString(copy.toPath().resolve("sub/b.txt")));
		List<File> listed = FileUtils.listFilesRecursive(copy);
		assertEquals(3, listed.size()); // a.txt, sub, sub/b.txt
		assertTrue(listed.indexOf(new File(copy, "sub")) < listed.indexOf(new File(copy, "sub/b.txt")), "a folder before its contents");

		// After the move, the old folder is gone and its files are reachable under the new name.
		FileUtils.move(copy, dir.resolve("moved").toFile(), false);
		assertFalse(copy.exists());
		assertEquals("A", Files.readString(dir.resolve("moved/a.txt")));
		FileUtils.delete(dir.resolve("moved").toFile());
		assertFalse(Files.exists(dir.resolve("moved")));
		// delete has both a File and a Path overload, and each removes a non-empty tree.
		FileUtils.delete(dir.resolve("src"));
		assertFalse(Files.exists(dir.resolve("src")));
		// A folder that does not exist lists as an empty list rather than throwing.
		assertTrue(FileUtils.listFilesRecursive(dir.resolve("missing").toFile()).isEmpty());
	}

	@Test
	void aFileGoesIntoAFolderThatIsCreated() throws Exception {
		Path file = write("a.txt", "A");
		File target = dir.resolve("new/folder").toFile();
		// When the source is a single file, the target is treated as a folder. It is created with
		// its missing parents, and the file keeps its own name inside it.
		FileUtils.copy(file.toFile(), target, false);
		assertEquals("A", Files.readString(target.toPath().resolve("a.txt")));
		Path other = write("b.txt", "B");
		// move follows the same rule, so elsewhere becomes a folder that holds b.txt.
		FileUtils.move(other.toFile(), dir.resolve("elsewhere").toFile(), false);
		assertEquals("B", Files.readString(dir.resolve("elsewhere/b.txt")));
		assertFalse(Files.exists(other));
	}

	@Test
	void existingFilesAreKeptUnlessOverwriting() throws Exception {
		Path file = write("a.txt", "new");
		write("target/a.txt", "old");
		File target = dir.resolve("target").toFile();
		// Without overwrite, a same-named file already in the target folder makes copy fail; only
		// the start of the message is checked.
		IOException e = assertThrows(IOException.class, () -> FileUtils.copy(file.toFile(), target, false));
		assertTrue(e.getMessage().startsWith("Destination file already exits"), e.getMessage());
		// With overwrite set, the same call replaces the old content.
		FileUtils.copy(file.toFile(), target, true);
		assertEquals("new", Files.readString(dir.resolve("target/a.txt")));
		// A missing source fails even when overwriting is allowed.
		assertThrows(IOException.class, () -> FileUtils.copy(dir.resolve("none").toFile(), target, true));
		write("plain", "x");
		// Copying a folder onto an existing plain file is refused with an IOException.
		assertThrows(IOException.class, () -> FileUtils.copy(dir.resolve("target").toFile(), dir.resolve("plain").toFile(), true));
	}

	@Test
	void fileAndFolderNames() {
		// Blanks and digits pass. Reserved device names such as CON and LPT1 fail even in lower
		// case or with an extension, as do characters like ? and a trailing dot.
		assertTrue(FileUtils.isFilenameValid("report 2024.txt"));
		assertFalse(FileUtils.isFilenameValid("CON"));
		assertFalse(FileUtils.isFilenameValid("lpt1.txt"));
		assertFalse(FileUtils.isFilenameValid("a?b"));
		assertFalse(FileUtils.isFilenameValid("trailing."));
		assertTrue(FileUtils.isFoldernameValid("folder"));
		// Folder names may contain neither a slash nor a backslash.
		assertFalse(FileUtils.isFoldernameValid("a/b"));
		assertFalse(FileUtils.isFoldernameValid("a\\b"));
		// Each run of blanks or special characters becomes a single underscore: the two blanks
		// give one, and &% gives one. Letters such as ö and ß are kept.
		assertEquals("a_b_c.txt", FileUtils.getNormalizedFileName("a  b&%c.txt"));
		assertEquals("Größe.txt", FileUtils.getNormalizedFileName("Größe.txt"));
	}

	@Test
	void extensionsAndPaths() {
		// Only the last extension is stripped. A name that is all extension, like .bashrc, leaves
		// an empty string.
		assertEquals("a.tar", FileUtils.getFilenameWithoutExtensions("a.tar.gz"));
		assertEquals("", FileUtils.getFilenameWithoutExtensions(".bashrc"));
		// The path variants cut at File.separator, so the inputs are built with it to hold on any
		// platform.
		assertEquals("b", FileUtils.getFilenameWithoutExtensionsAndPath("x" + File.separator + "b.txt"));
		assertEquals("b.txt", FileUtils.getFilenameWithoutPath("x" + File.separator + "b.txt"));
		assertEquals("file", FileUtils.getFilenameWithoutExtensions(new File("d/file.xml")));
		// getFileExtension keeps the period and returns an empty string when there is none. The
		// WithoutPeriod form also gives an empty string for a trailing period.
		assertEquals(".gz", FileUtils.getFileExtension("a.tar.gz"));
		assertEquals("", FileUtils.getFileExtension("noext"));
		assertEquals("gz", FileUtils.getFileExtensionWithoutPeriod(new File("a.tar.gz")));
		assertEquals("", FileUtils.getFileExtensionWithoutPeriod("name."));
		// Extension checks ignore case but need the period in the allowed value. *.* accepts any
		// name, and an empty allowed array accepts none.
		assertTrue(FileUtils.isFileExtensionValid("a.PNG", ".png"));
		assertFalse(FileUtils.isFileExtensionValid("a.png", "png"));
		assertTrue(FileUtils.isFileExtensionValid("whatever", "*.*"));
		assertTrue(FileUtils.isFileExtensionValid("a.xml", new String[] { ".txt", ".xml" }));
		assertFalse(FileUtils.isFileExtensionValid(new File("a.xml"), new String[0]));
	}

	@Test
	void createsFoldersAndProbesFiles() throws Exception {
		// Both creation helpers make missing parents and return the folder. createParentDirectory
		// returns the parent it made for a file path.
		File created = FileUtils.createPathIfNotExists2(dir.resolve("x/y").toString());
		assertTrue(created.isDirectory());
		assertTrue(FileUtils.createPathIfNotExists(dir.resolve("p/q").toFile()).isDirectory());
		assertEquals(dir.resolve("r/s"), FileUtils.createParentDirectory(dir.resolve("r/s/file")));
		assertTrue(Files.isDirectory(dir.resolve("r/s")));
		Path plain = write("plain.txt", "");
		// If the path already exists as a plain file, createPathIfNotExists2 throws instead of
		// returning it.
		assertThrows(IOException.class, () -> FileUtils.createPathIfNotExists2(plain.toFile()));

		assertTrue(FileUtils.isFileEmpty(plain.toFile()));
		assertTrue(FileUtils.canWriteOnFile(plain.toFile()));
		File probe = dir.resolve("probe.txt").toFile();
		// The probe also works for a file that does not exist yet, and it leaves nothing behind.
		assertTrue(FileUtils.canWriteOnFile(probe, false));
		assertFalse(probe.exists(), "the probe file is removed again");
		// Lock probes succeed on an existing unlocked file and return false, rather than throw,
		// for a missing one.
		assertTrue(FileUtils.canExclusiveLockFile(plain.toFile()));
		assertFalse(FileUtils.canExclusiveLockFile(dir.resolve("none").toFile()));
		assertTrue(FileUtils.canExclusiveLockFileWithLock(plain.toFile()));
		// The creation date must lie within a minute of now, which tolerates coarse file-system
		// timestamps and slow runs.
		assertTrue(Math.abs(FileUtils.getCreationDate(plain.toFile()).getTime() - System.currentTimeMillis()) < 60_000);
		// Only the scheme and path are kept; host, port, query and fragment are dropped. The
		// expected value is therefore http with /a/b.txt as its scheme-specific part.
		assertEquals(new URI("http", "/a/b.txt", null), FileUtils.getURI("http://host:8080/a/b.txt?q=1#f"));
	}

	@Test
	void filesBeforeOrAfterATime() throws Exception {
		Path old = write("t/old.txt", "o");
		Path recent = write("t/recent.txt", "r");
		// Only old gets an earlier modification time, while recent keeps the current one. The cut
		// lies between them, so it splits the folder into one file before and one after.
		Files.setLastModifiedTime(old, FileTime.from(Instant.parse("2020-01-01T00:00:00Z")));
		Date cut = Date.from(Instant.parse("2022-01-01T00:00:00Z"));
		assertEquals(List.of(old), FileUtils.getFilesComparedToTimestamp(dir.resolve("t"), cut, FileTimestampAttributeField.LAST_MODIFIED, FileTimestampComparer.BEFORE));
		assertEquals(List.of(recent), FileUtils.getFilesComparedToTimestamp(dir.resolve("t"), cut, FileTimestampAttributeField.LAST_MODIFIED, FileTimestampComparer.AFTER));
	}

	@Test
	void md5DetectsContentChanges() throws Exception {
		Path file = write("h.txt", "abc");
		// calculateMD5Digest must equal the platform's MD5 of the same bytes, and it gives null
		// for a folder instead of throwing.
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("abc".getBytes()), FileUtils.calculateMD5Digest(file.toFile()));
		assertNull(FileUtils.calculateMD5Digest(dir.toFile()));
		// The container keeps the digest taken at construction, so changing one character later
		// makes it report a change.
		FileHashContainer container = new FileHashContainer(file.toFile());
		assertFalse(container.hasFileContentChanged());
		Files.writeString(file, "abd");
		assertTrue(container.hasFileContentChanged());
		assertThrows(IllegalArgumentException.class, () -> new FileHashContainer(dir.toFile()));
		// A supplied stored digest that differs from the file's makes the container report a
		// change at once.
		assertTrue(new FileHashContainer(file.toFile(), new byte[16]).hasFileContentChanged());
	}
}
