package com.prironix.commons.sys.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for file names, directory creation, recursive copy, move and delete, lock checks,
 * digests and timestamp filtering; all state lives in the file system.
 */
public class FileUtils {
	/** Timestamp comparer */
	public enum FileTimestampComparer {
		/** Files with timestamps before the given one. */
		BEFORE, 
		/** Files with timestamps after the given one. */
		AFTER
	};
	
	/** Timestamp field */
	public enum FileTimestampAttributeField {
		/** Creation date of file */
		CREATED, 
		/** Last modified date of file */
		LAST_MODIFIED, 
		/** Last access date of file */
		LAST_ACCESS
	};
	
	/**
	 * Matches a valid Windows filename (unspecified file system)
	 */
	private static final Pattern WINDOWS_FILE_NAME_PATTERN = Pattern.compile("" +
			"# Match a valid Windows filename (unspecified file system).          \n" +
		    "^                                # Anchor to start of string.        \n" +
		    "(?!                              # Assert filename is not: CON, PRN, \n" +
		    "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
		    "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
		    "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
		    "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
		    "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
		    "  $                              # and end of string                 \n" +
		    ")                                # End negative lookahead assertion. \n" +
		    "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
		    "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
		    "$                                # Anchor to end of string.            ", 
		    Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);
	
	
	/**
	 * Normalization pattern for filenames
	 */
	private static final String NORMALIZE_FILE_NAME_REGEX = "[^A-Za-z0-9\u00C4\u00D6\u00DC\u00E4\u00F6\u00FC\u00DF\\.\\-]";
	/**
	 * Every character outside ASCII letters, digits, German umlauts, sharp s, dot and hyphen
	 * becomes this, e.g. "my file(1).txt" gives "my_file_1_.txt".
	 */
	private static final String NORMALIZE_FILE_NAME_REPLACEMENT = "_";

	/**
	 * Runs of two or more underscores collapse to one, so "a  b" becomes "a__b" and then "a_b";
	 * underscores already in the input collapse too.
	 */
	private static final String NORMALIZE_MULTIPLE_UNDERSCORES = "[_]{2,}";

	/**
	 * All file extension
	 */
	private static final String ALL_FILE_EXTENSION = "*.*";
	
	/**
	 * Matches a valid Windows foldername (unspecified file system)
	 */
	private static final Pattern WINDOWS_FOLDER_NAME_PATTERN = Pattern.compile("^[^/./\\\\:*?\"<>|]+$"); 
		
	/**
	 * MD5 is one of the algorithms every Java platform must provide, so the
	 * NoSuchAlgorithmException branch below should not occur.
	 */
	private static final String ALGORITHM_MD5 = "MD5";
	private static final int BUFFER_SIZE = 2048;
	
	/**
	 * Lists all files within the given folder recursively
	 * @param folder given folder
	 * @return list of files within this folder
	 */
	public static List<File> listFilesRecursive(File folder) {
		// Entries are added depth first: each directory comes before its own contents.
		List<File> files = new ArrayList<File>();
		
		// A plain file or a missing path gives an empty list, not an error.
		if (folder.isDirectory()) {
			File[] listedFiles = folder.listFiles();
			// listFiles returns null on an I/O error or missing access; that subtree is skipped
			// quietly.
			if (listedFiles == null) {
				return files;
			}
			
			for (File file: listedFiles) {
				files.add(file);
				if (file.isDirectory()) {
					files.addAll(listFilesRecursive(file));
				}
			}
		}
		
		return files;
	}
	
	/**
	 * Check if a filename is in valid Windows form or not.
	 * 
	 * @param strFilename
	 *            The filename to verify
	 * @return boolean true if valid, otherwise false
	 */
	public static boolean isFilenameValid(String strFilename) {
		Matcher matcher = WINDOWS_FILE_NAME_PATTERN.matcher(strFilename);
		return matcher.matches();
	}
	
	/**
	 * Check if a foldername is in valid Windows form or not.
	 * 
	 * @param strFoldername The foldername to verify
	 * @return boolean true if valid, otherwise false
	 */
	public static boolean isFoldernameValid(String strFoldername) {
		Matcher matcher = WINDOWS_FOLDER_NAME_PATTERN.matcher(strFoldername);
		return matcher.matches();
	}

	/**
	 * Returns a normalized file name (without path) by replacing not allowed
	 * characters by underscores. 
	 * <br/> Consecutive multiple underscores will be replaced by one underscore character.
	 * 
	 * @param strFileName File name to be normalized (without any path).
	 * @return Normalized file name. Might equal '_' if the file name consists only of not allowed characters.
	 */
	public static String getNormalizedFileName(String strFileName) {
		// Replace single characters first, then collapse the runs this produces; in the other
		// order the runs would stay.
		String strNormalizedFileName = strFileName.replaceAll(NORMALIZE_FILE_NAME_REGEX, NORMALIZE_FILE_NAME_REPLACEMENT);
		strNormalizedFileName = strNormalizedFileName.replaceAll(NORMALIZE_MULTIPLE_UNDERSCORES, NORMALIZE_FILE_NAME_REPLACEMENT);
		return strNormalizedFileName;
	}
	
	/**
	 * 
	 * @param strURL given URL as string-expression
	 * @return resulting URI from given URL
	 * @throws Exception if the given expression is no valid URL or URI
	 */
	public static URI getURI(String strURL) throws Exception {
		// Parsing as URI and then URL rejects strings that are not absolute URLs with a known
		// protocol.
		URL url = new URI(strURL).toURL();
		// Only protocol and path are kept; host, port, query and fragment are dropped. This
		// constructor quotes illegal characters, so a path with spaces becomes %20.
		return new URI(url.getProtocol(), url.getPath(), null);
	}
	
	/**
	 * 
	 * @param strDirPath directory to verify and/or to be created if not exists.
	 * @return given <code>File</code> for file system
	 * @deprecated Use instead {@link #createPathIfNotExists2(File)}.
	 */
	@Deprecated
	public static File createPathIfNotExists(String strDirPath) {
		return createPathIfNotExists(new File(strDirPath));
	}
	
	/**
	 * 
	 * @param f directory to verify and/or to be created if not exists.
	 * @return given <code>File</code> for file system
	 * @deprecated Use instead {@link #createPathIfNotExists2(File)}.
	 */
	@Deprecated
	public static File createPathIfNotExists(File f) {
		// An existing directory is returned unchanged; a failed creation is also returned without
		// any signal, so callers must check isDirectory themselves.
		if (!f.isDirectory()) {
			try {
				Files.createDirectories(f.toPath());
			} catch (IOException e) {
				// errors are ignored
			}
		}
		return f;
	}
	
	/** 
	 * Replacement for {@link #createPathIfNotExists(File)}.
	 * @param strDirPath directory to verify and/or to be created if not exists.
	 * @return given <code>File</code> for file system
	 * 
	 * @throws IOException in case of an error while parent directory creation
	 */
	public static File createPathIfNotExists2(String strDirPath) throws IOException {
		return createPathIfNotExists2(new File(strDirPath));
	}
	
	/** 
	 * Replacement for {@link #createPathIfNotExists(File)}.
	 * @param f directory to verify and/or to be created if not exists.
	 * @return given <code>File</code> for file system
	 * @throws IOException in case of an error while parent directory creation
	 */
	public static File createPathIfNotExists2(File f) throws IOException {
		// Unlike the deprecated variant, a failure is thrown, including when a plain file already
		// sits at this path.
		if (!f.isDirectory()) {
			Files.createDirectories(f.toPath());
		}
		return f;
	}
	
	/**
	 * Creates the parent directory of the given path
	 * @param path the path for which the parent directory shall be created
	 * @return the parent directory path, or <code>null</code> if the given path has no parent
	 * @throws IOException if an I/O error occurs
	 */
	public static Path createParentDirectory(Path path) throws IOException {
		Path parentDirectoryPath = path.getParent();
		if (parentDirectoryPath != null) {
			Files.createDirectories(parentDirectoryPath);
		}
		return parentDirectoryPath;
	}
	
	/**
	 * Extracts regarding given file name (of this file) only the
	 * filename without its last extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.mt.b.c.d will be hello.mt.b.c
	 * </pre>
	 * 
	 * @param strFilename file name of any file
	 * @return extracted filename without its last extension
	 */
	public static String getFilenameWithoutExtensions(String strFilename) {
		
		// Only the last dot counts, so ".bashrc" gives an empty string and "a.tar.gz" gives
		// "a.tar".
		int iDotIndex = strFilename.lastIndexOf(".");
		
		String strRes;
		if (iDotIndex == -1) {
			strRes = strFilename;
		} else {
			strRes = strFilename.substring(0, iDotIndex);
		}
		
		return strRes;
	}
	
	/**
	 * Extracts regarding given expression (of this file) only the
	 * filename without its last extension and without path-part
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * /C:/temp/hello.mt.txt.abc will be hello.mt.txt
	 * </pre>
	 * 
	 * @param strFilename file name of any file
	 * @return extracted filename without its last extension and path
	 */
	public static String getFilenameWithoutExtensionsAndPath(String strFilename) {
		// lastIndexOf gives -1 when there is no separator, and +1 turns that into 0, so the whole
		// string is kept. Only the platform separator is looked for, so on Windows "/" is not
		// split.
		int iSlashIndex = strFilename.lastIndexOf(File.separator) + 1;
		return FileUtils.getFilenameWithoutExtensions(strFilename.substring(iSlashIndex));
	}
	
	/**
	 * Extracts regarding given expression (of this file) only the
	 * filename without path
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * /C:/temp/hello.mt.txt.abc will be hello.mt.txt.abc
	 * </pre>
	 * 
	 * @param strFilename file name of any file
	 * @return extracted filename without path
	 */
	public static String getFilenameWithoutPath(String strFilename) {
		int iSlashIndex = strFilename.lastIndexOf(File.separator) + 1;
		return strFilename.substring(iSlashIndex);
	}
	
	/**
	 * Extracts regarding given file name (of this file) only the
	 * filename without its last extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.mt.b.c.d will be hello.mt.b.c
	 * </pre>
	 * 
	 * @param file any file object
	 * @return extracted filename without its last extension
	 */
	public static String getFilenameWithoutExtensions(File file) {
		return FileUtils.getFilenameWithoutExtensions(file.getName());
	}
	
	/**
	 * Checks if given filename has a specific file extension or not.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * 
	 * @param strFileName any filename
	 * @param strFileExtension any file extension can be checked. Please
	 * use wildcard if all files should be valid (*.*).
	 * @return true if file extension can be found or not
	 */
	public static boolean isFileExtensionValid(String strFileName, String strFileExtension) {
		boolean bValid = false;
		
		// The wildcard must match "*.*" exactly; "*" or "*.txt" are compared as plain extensions.
		if (strFileExtension.equals(FileUtils.ALL_FILE_EXTENSION)) {
			return true;
		}
		
		String strFileExtToCheck = FileUtils.getFileExtension(strFileName);
		if ((strFileExtToCheck != null) && (!strFileExtToCheck.isEmpty())) {
			// The expected extension must include the leading dot and is compared ignoring case:
			// ".PNG" matches "a.png", but "png" never matches.
			bValid = strFileExtToCheck.equalsIgnoreCase(strFileExtension);
		}
		
		return bValid;
	}
	
	/**
	 * Checks if given filename has a (any) specific file extension or not.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * 
	 * @param file any filename
	 * @param fileExtensions any file extensions can be checked. Please
	 * use wildcard if all files should be valid (*.*).
	 * @return true if any file extension can be found or not
	 */
	public static boolean isFileExtensionValid(File file, String[] fileExtensions) {
		// The first match wins; an empty array gives false.
		for (String strExtension : fileExtensions) {
			if (FileUtils.isFileExtensionValid(file, strExtension)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks if given filename has a (any) specific file extension or not.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * 
	 * @param strFileName any filename
	 * @param fileExtensions any file extensions can be checked. Please
	 * use wildcard if all files should be valid (*.*).
	 * @return true if any file extension can be found or not
	 */
	public static boolean isFileExtensionValid(String strFileName, String[] fileExtensions) {
		return FileUtils.isFileExtensionValid(new File(strFileName), fileExtensions);
	}
	
	/**
	 * Checks if given file object has a specific file extension or not.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * 
	 * @param file any file object
	 * @param strFileExtension any file extension can be checked. Please
	 * use wildcard if all files should be valid (*.*).
	 * @return true if file extension can be found or not
	 */
	public static boolean isFileExtensionValid(File file, String strFileExtension) {
		return FileUtils.isFileExtensionValid(file.getName(), strFileExtension);
	}
	
	/**
	 * Returns the file extension with preceeding period (e.g .html) for file names.
	 * <br/> The last period in the file name indicates the file extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * @param strFullFileName file name (w/ or w/o path)
	 * 
	 * @return file extension including the preceeding period. An empty String if the file doesn't contain a period.
	 */
	public static String getFileExtension(String strFullFileName) {
		// A dot inside a directory name also counts when a path is given, e.g. "dir.v2/file" gives
		// ".v2/file".
		int iDotIndex = strFullFileName.lastIndexOf(".");
		if (iDotIndex < 0) {
			return "";
		}
		
		return strFullFileName.substring(iDotIndex);
	}
	
	/**
	 * Returns the file extension with preceeding period (e.g .html) for the given file name.
	 * <br/> The last period in the file name indicates the file extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will be .png
	 * hello.mt.b.c.html will be .html
	 * </pre>
	 * @param file file
	 * 
	 * @return file extension including the preceeding period. An empty String if the file doesn't contain a period.
	 */
	public static String getFileExtension(File file) {
		return FileUtils.getFileExtension(file.getName());
	}
	
	/**
	 * Returns the file extension without preceeding period (e.g html) for the given file.
	 * <br/> The last period in the file name indicates the file extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will result in png
	 * hello.mt.b.c.html will result in html
	 * </pre>
	 * @param strFullFileName file name (w/ or w/o path)
	 * 
	 * @return file extension without the preceeding period. An empty String if the file doesn't contain a a dot at all or the dot is at the end of the file name.
	 */
	public static String getFileExtensionWithoutPeriod(String strFullFileName) {
		int iDotIndex = strFullFileName.lastIndexOf(".");
		// A trailing dot such as "name." gives an empty string instead of the empty text after the
		// dot.
		if ((iDotIndex < 0) || (iDotIndex == strFullFileName.length() - 1)) {
			return "";
		}
		return strFullFileName.substring(iDotIndex + 1);
	}
	
	/**
	 * Returns the file extension without preceeding period (e.g html) for the given file.
	 * <br/> The last period in the file name indicates the file extension.
	 * 
	 * <br>
	 * Examples:
	 * <pre>
	 * hello.png will result in png
	 * hello.mt.b.c.html will result in html
	 * </pre>
	 * @param file file
	 * 
	 * @return file extension without the preceeding period. An empty String if the file doesn't contain a a dot at all or the dot is at the end of the file name.
	 */
	public static String getFileExtensionWithoutPeriod(File file) {
		return FileUtils.getFileExtensionWithoutPeriod(file.getName());
	}
	
	/**
	 * Checks if given file is able to control for changes.
	 * In case if no file was found, the file will be created.
	 * 
	 * @param file any file
	 * @return true if file can be controlled otherwise false
	 */
	public static boolean canWriteOnFile(File file) {
		return canWriteOnFile(file, true);
	}
	
	/**
	 * Checks if given file is able to control for changes.
	 * 
	 * @param file any file
	 * @param bCreateIfNotExisting indicates to create file if not existing
	 * 
	 * @return true if file can be controlled otherwise false
	 */
	public static boolean canWriteOnFile(File file, boolean bCreateIfNotExisting) {
		boolean bRes = false;
		
		// Remember whether the file existed, so a file created only for the check can be removed
		// again.
		boolean bExisting = file.exists();
		bRes = bExisting;
		if (!bRes) {
			try {
				// createNewFile returns false if the file appeared in the meantime; that case then
				// counts as not writable.
				bRes = file.createNewFile();
			} catch (IOException e) {
				bRes = false;
			}
		}
		
		if (bRes) {
			bRes = Files.isWritable(file.toPath());
		}
		
		// This delete also runs when creation failed; the resulting NoSuchFileException is
		// ignored.
		if (!bExisting && !bCreateIfNotExisting) {
			// remove the file that was created only for the check
			try {
				Files.delete(file.toPath());
			} catch (IOException e) {
				// errors are ignored
			}
		}
		
		return bRes;
	}
	
	/**
	 * Shared path for copy and move. Moving deletes each source entry right after it is copied, so
	 * a failure part way through leaves the tree split between source and destination.
	 */
	private static void copyFilesCore(File src, File dest, boolean bDeleteSource, boolean bOverwrite) throws IOException {
		if (!src.exists()) {
			throw new IOException("Can not find source: " + src.getAbsolutePath() + ".");
		} else if (!src.canRead()) {
			throw new IOException("Access denied to source: " + src.getAbsolutePath() + ".");
		}
		
		if (src.isDirectory()) {
			// The destination is treated as the target directory itself; the source directory's
			// own name is not added to it.
			copyDirectoryToDestinationCore(src, dest, bDeleteSource, bOverwrite);
		} else {
			copyFileToDestinationCore(src, dest, bOverwrite);
		}
		
		if (bDeleteSource) {
			// For directories the recursive copy has already removed the children, so delete only
			// has the empty directory left to remove.
			FileUtils.delete(src);
		}
	}	

	private static void copyDirectoryToDestinationCore(File src, File dest, boolean bDeleteSource, boolean bOverwrite) throws IOException {
		if (!dest.exists()) {
			Files.createDirectories(dest.toPath());
		} else if (!dest.isDirectory()) {
			throw new IOException("Destination must be a directory: " + dest.getAbsolutePath() + ".");
		}

		// list returns null on an I/O error; the directory then copies as empty, and a move then
		// fails when deleting the non-empty source.
		String list[] = src.list();
		if (list == null) {
			return;
		}
		// Iterate list of files / folders and do a recursive call to
		// catch subfolders and subfiles
		for (int i = 0; i < list.length; i++) {
			File destEntry = new File(dest, list[i]);
			File srcEntry = new File(src, list[i]);
			copyFilesCore(srcEntry, destEntry, bDeleteSource, bOverwrite);
		}
	}

	private static void copyFileToDestinationCore(File src, File dest, boolean bOverwrite) throws IOException {
		// A file copied into an existing directory keeps its own name there; otherwise dest is the
		// target file name itself.
		if (dest.isDirectory()) {
			dest = new File(dest, src.getName());
		}
		if (dest.exists()) {
			if (bOverwrite) {
				// The old file is deleted before copying, so a failed copy leaves neither version
				// in place.
				Files.delete(dest.toPath());
			} else {
				throw new IOException("Destination file already exits: " + dest.getAbsolutePath() + ".");	
			}
		} else {
			// Check if parent directory needs to be created
			File parentFile = dest.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				Files.createDirectories(parentFile.toPath());
			}
		}

		// A 4 MiB buffer, the same size as both stream buffers.
		byte[] buffer = new byte[4096 * 1024];

		// Streams
		try (BufferedInputStream fin = new BufferedInputStream(new FileInputStream(src), 4096 * 1024)) {
			try (BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(dest), 4096 * 1024)) {
				int bytesRead;

				while ((bytesRead = fin.read(buffer)) >= 0) {
					fout.write(buffer, 0, bytesRead);
				}
			}
		} catch (IOException e) {
			IOException wrapper = new IOException("Unable to copy file: " + src.getAbsolutePath() + " to " + dest.getAbsolutePath() + ".");
			wrapper.initCause(e);
			// The wrapper takes the cause's stack trace, so it points at the failing read or write
			// and not at this line.
			wrapper.setStackTrace(e.getStackTrace());
			throw wrapper;
		}
	}
	
	/**
	 * Deletes a single file or folder. If a folder will be deleted, the folder and all
	 * its subfolders and files will be deleted recursively.
	 * @param fileOrFolder file or folder object that will be deleted (recursively if folder)
	 * @throws IOException in case of an I/O error
	 */
	public static void delete(File fileOrFolder) throws IOException {
		// Children are deleted first because Files.delete refuses non-empty directories.
		// isDirectory follows symbolic links, so a link to a directory has its target's contents
		// deleted.
		if (fileOrFolder.isDirectory()) {
			File[] containedFiles = fileOrFolder.listFiles();
			if (containedFiles != null) {
				for (File containedFile: containedFiles) {
					FileUtils.delete(containedFile);
				}
			}
		}
		Files.delete(fileOrFolder.toPath());
	}
	
	/**
	 * Deletes a single file or folder. If a folder will be deleted, the folder and all
	 * its subfolders and files will be deleted recursively.
	 * @param fileOrFolderPath path to the file or folder object that will be deleted (recursively if folder)
	 * @throws IOException in case of an I/O error
	 */
	public static void delete(Path fileOrFolderPath) throws IOException {
		if (Files.isDirectory(fileOrFolderPath)) {
			// postVisitDirectory runs after all entries, so each directory is empty when it is
			// deleted. walkFileTree does not follow links, so only the link itself is deleted.
			Files.walkFileTree(fileOrFolderPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} else {
			Files.delete(fileOrFolderPath);
		}
	}
	
	/**
	 * Moves a file to a destiny folder. If needed, a path to this folder will be created if not available.
	 * @param srcFileOrFolder source file or folder which shall be moved
	 * @param destDirectory a destination directory where the file will be moved
	 * @param bOverwrite indicates overwriting of files in destination directory
	 * @throws IOException in case of IO-related errors
	 */
	public static void move(File srcFileOrFolder, File destDirectory, boolean bOverwrite) throws IOException {
		copyIntoDirectory(srcFileOrFolder, destDirectory, true, bOverwrite);
	}
	
	/**
	 * Copies a file to a destiny folder. If needed, a path to this folder will be created if not available.
	 * @param srcFileOrFolder source file or folder which shall be copied
	 * @param destDirectory a destination directory where the file will be copied
	 * @param bOverwrite indicates overwriting of files in destination directory
	 * @throws IOException in case of IO-related errors
	 */
	public static void copy(File srcFileOrFolder, File destDirectory, boolean bOverwrite) throws IOException {
		copyIntoDirectory(srcFileOrFolder, destDirectory, false, bOverwrite);
	}

	/**
	 * The destination of copy and move is a directory, created when missing, for a single file too.
	 */
	private static void copyIntoDirectory(File src, File destDirectory, boolean bDeleteSource, boolean bOverwrite) throws IOException {
		if (src.isFile() && !destDirectory.exists()) {
			Files.createDirectories(destDirectory.toPath());
		}
		copyFilesCore(src, destDirectory, bDeleteSource, bOverwrite);
	}
	
	/**
	 * If file exclusively locked, file can be renamed, moved, etc. In fact that is not lock the file.
	 * This method checks (and only checks) in a hackish way if the file is now locked for deletion,
	 * modification or not. It also allows for concurrent reading.
	 * <em>WARNING:</em> Only use this method, if you know what you are doing, as it sets the
	 * last modified time of the file.
	 * @param f any file for check
	 * @return true if file is exclusive lockable otherwise false
	 */
	public static boolean canExclusiveLockFile(File f) {
		boolean bRes = false;
		
		// take last modified
		long lm = f.lastModified();
		
		// setLastModified throws IllegalArgumentException for negative values, and lastModified
		// returns 0 for a missing file.
		if (lm < 0) {
			// if negative, set new
			lm = 0;
		}
		
		// update time for test (returns false e.g. for non-existing files)
		bRes = f.setLastModified(lm);
		
		return bRes;
	}
	
	/**
	 * Checks if the given file has a length of zero.
	 * @param f any file
	 * @return <code>true</code> for an empty file
	 * @see #canExclusiveLockFile(File)
	 */
	public static boolean isFileEmpty(File f) {
		if (f.length() == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * This is a more expensive implementation for exclusive locking a file through some bits of lock code.
	 * 
	 * @param f any file
	 * @return true if file is exclusive by locking possible otherwise false
	 */
	public static boolean canExclusiveLockFileWithLock(File f) {
		boolean bRes = false;
		
		RandomAccessFile raf = null;
		try {
			// Mode "rw" creates the file if it is missing, so this check can leave an empty file
			// behind.
			raf = new RandomAccessFile(f, "rw");
			FileChannel fc = raf.getChannel();
			FileLock fl = null;
			try {
				// Locks the whole range 0 to Long.MAX_VALUE exclusively. tryLock returns null when
				// another process holds a lock and throws OverlappingFileLockException, which is
				// not caught here, when this JVM already holds one.
				fl = fc.tryLock(0, Long.MAX_VALUE, false);
				if ((fl != null) && (fl.isValid())) {
					bRes = true;
				}
			} catch (IOException e) {
				bRes = false;
			} finally {
				if (fl != null) {
					// The lock is released at once; this only tests whether it could be taken, so
					// the answer can be stale by the time the caller acts on it.
					fl.release();
				}
			}
		} catch (IOException e) {
			bRes = false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					// nothing to do.
				}
			}
		}
		
		return bRes;
	}
	
	/**
	 * Calculates a MD5 digest for given file.
	 * @param f file to be calculated this digest.
	 * @return MD5 digest of this file, or <code>null</code> for a directory or a non-existing file
	 * @throws IOException  in case of an I/O error
	 */
	public static byte[] calculateMD5Digest(File f) throws IOException {
		if (f.isDirectory() || (!f.exists())) {
			return null;
		}
		
		byte[] md5Digest = null;		
		try {
			MessageDigest md = MessageDigest.getInstance(FileUtils.ALGORITHM_MD5);
			try (InputStream is = Files.newInputStream(f.toPath());
				 DigestInputStream dis = new DigestInputStream(new BufferedInputStream(is), md)) {
				
				byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
				int iBytesRead = dis.read(buffer, 0, FileUtils.BUFFER_SIZE);
				// The loop throws the data away; DigestInputStream feeds every byte read into md.
				while (-1 != iBytesRead) {				
				    // reading updates the digest
				    iBytesRead = dis.read(buffer, 0, FileUtils.BUFFER_SIZE);
				}
				md5Digest = md.digest();
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 digest is not supported", e);
		}		
		return md5Digest;
	}

	
	
	/**
	 * Try to get creation date of file.<br/>
	 * If you can not get it the result will be the <b>actual date</b>.
	 * 
	 * @param f file
	 * @return Date of creation
	 */
	public static Date getCreationDate(File f) {
		Date dCreation;
		try {
			// If creation time is not supported, file systems often report another timestamp, such
			// as last modified.
			BasicFileAttributes attr = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
			dCreation = new Date(attr.creationTime().toMillis());
		} catch (IOException e) {
			// On an I/O error, for example a missing file, the current time is returned, so
			// callers cannot tell failure from a new file.
			dCreation = new Date();
		}
		return dCreation;
	}
	
	/**
	 * Retrieves files below a given path (recursively) whose specified timestamp lies before
	 * or after a given timestamp.
	 * @param path the path below which files shall be retrieved recursively
	 * @param timestamp the timestamp that serves as basis for filtering files
	 * @param timestampAttribute the timestamp attribute that is used to filter files
	 * @param comparer the comparer that is used to filter files by their timestamps
	 * @return list of all files below a given path (recursively) matching the comparison
	 * @throws IOException in case of an I/O error
	 */
	public static List<Path> getFilesComparedToTimestamp(Path path, Date timestamp, FileTimestampAttributeField timestampAttribute, FileTimestampComparer comparer) throws IOException {
		List<Path> paths = new ArrayList<>();
		
		FileVisitor<Path> fileVisitor = new FileVisitor<Path>() {
			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				return FileVisitResult.CONTINUE;
			}
			
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				return FileVisitResult.CONTINUE;
			}
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
				Instant attribInstant = null;
				switch (timestampAttribute) {
				case CREATED:
					attribInstant = attributes.creationTime().toInstant();
					break;
				case LAST_MODIFIED:
					attribInstant = attributes.lastModifiedTime().toInstant();
					break;
				case LAST_ACCESS:
					attribInstant = attributes.lastAccessTime().toInstant();
					break;
				default:
				}
				// An unhandled enum constant would leave attribInstant null, and Date.from would
				// then throw a NullPointerException.
				Date date = Date.from(attribInstant);
				// Both comparisons are strict, so a file whose timestamp equals the given one is
				// never returned.
				if (comparer == FileTimestampComparer.AFTER && date.after(timestamp)) {
					paths.add(file);
				} else if (comparer == FileTimestampComparer.BEFORE && date.before(timestamp)) {
					paths.add(file);
				}
				return FileVisitResult.CONTINUE;
			}
			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
				// Unreadable entries are skipped instead of stopping the walk; only regular files
				// are collected, never directories.
				return FileVisitResult.CONTINUE;
			}
		};
		
		// If path is a plain file, only that file is checked.
		Files.walkFileTree(path, fileVisitor);
		
		return paths;
	}
}
