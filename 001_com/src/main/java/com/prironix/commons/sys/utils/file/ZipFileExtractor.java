/*
 * Extracts every entry of a ZIP file on disk into a target folder, creating that folder and any
 * parent directories as needed. Directory entries become directories and file entries are streamed
 * into files at the same relative path. Before either is created, the resolved path is normalised
 * and checked against the target folder, and an entry resolving outside it stops extraction with
 * an IOException. Entries written before that stay on disk.
 */
package com.prironix.commons.sys.utils.file;

import com.prironix.commons.sys.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipFileExtractor
{

  private ZipFileExtractor()
  {
  }

  public static void unZip(final File zipFile, final Path extractFolderPath) throws IOException
  {
    // The try-with-resources block closes the zip file even when an entry fails.
    try (ZipFile file = new ZipFile(zipFile))
    {
      FileSystem fileSystem = FileSystems.getDefault();
      Enumeration<? extends ZipEntry> entries = file.entries();
      Files.createDirectories(extractFolderPath);
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();
        if (entry.isDirectory())
        {
          // Paths are built by joining strings with the platform separator, so target "out" and
          // entry "a/b/" give "out", the separator, then "a/b/".
          Path directoryPath = fileSystem.getPath(extractFolderPath + File.separator + entry.getName());
          checkInsideTarget(extractFolderPath, directoryPath, entry);
          Files.createDirectories(directoryPath);
        }
        else
        {
          handleZipFileEntry(extractFolderPath, file, fileSystem, entry);
        }
      }
    }
  }

  private static void handleZipFileEntry(final Path extractFolderPath, final ZipFile file, FileSystem fileSystem, ZipEntry entry)
    throws IOException
  {
    try (InputStream is = file.getInputStream(entry);
         BufferedInputStream bis = new BufferedInputStream(is))
    {
      String strUncompressedFileName = extractFolderPath + File.separator + entry.getName();
      Path uncompressedFilePath = fileSystem.getPath(strUncompressedFileName);
      checkInsideTarget(extractFolderPath, uncompressedFilePath, entry);
      // File entries may come without matching directory entries, so parent folders are created
      // here; entry "x/y/z.txt" creates out/x/y first.
      Path uncompressedFilePathParent = uncompressedFilePath.getParent();
      if (uncompressedFilePathParent != null)
      {
        Files.createDirectories(uncompressedFilePathParent);
      }
      // An existing file at that path is overwritten, because FileOutputStream truncates it.
      createFile(bis, strUncompressedFileName);
    }
  }

  // Rejects entries whose name would place them outside the extraction folder (e.g. "../")
  private static void checkInsideTarget(final Path extractFolderPath, Path entryPath, ZipEntry entry) throws IOException
  {
    // Both paths are made absolute and normalised, so "out/../evil.txt" resolves beside out and
    // fails the check. Path.startsWith compares whole name elements, so "out2" does not count as
    // inside "out".
    Path normalizedTarget = extractFolderPath.toAbsolutePath().normalize();
    if (!entryPath.toAbsolutePath().normalize().startsWith(normalizedTarget))
    {
      throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
    }
  }

  private static void createFile(BufferedInputStream bis, String strUncompressedFileName) throws IOException
  {
    try (FileOutputStream fileOutputStream = new FileOutputStream(strUncompressedFileName))
    {
      StreamUtils.writeInputStreamToOutputStream(bis, fileOutputStream);
    }
  }
}
