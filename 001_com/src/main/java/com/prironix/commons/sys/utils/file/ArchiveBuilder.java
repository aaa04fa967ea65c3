/*
 * Writes a ZIP archive to a caller-supplied stream, adding one entry for each addEntry call and
 * copying that entry's content in full from an input stream. The zip stream over the output is
 * created on demand, with an optional charset for entry names. finishArchive closes it, which also
 * closes the underlying output stream. Destination folders are normalised to forward slashes and a
 * trailing slash before they are joined with the entry name.
 */
package com.prironix.commons.sys.utils.file;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveBuilder
{

	/**
	 * This is null until first use and again after finishArchive.
	 */
	private ZipOutputStream m_Archive;

	private final OutputStream m_osArchiveStream;

	/**
	 * It stays null with the one-argument constructor, so ZipOutputStream falls back to its
	 * default of UTF-8.
	 */
	private Charset m_charset;

	public ArchiveBuilder(OutputStream osArchiveStream, Charset zipCharset)
	{
		this.m_osArchiveStream = osArchiveStream;
		this.m_charset = zipCharset;

	}

	public ArchiveBuilder(OutputStream osArchiveStream)
	{
		this.m_osArchiveStream = osArchiveStream;
	}

	/**
	 * The zip stream is created lazily on the first addEntry, or by finishArchive for an empty
	 * archive. After finishArchive, a later addEntry opens a new zip stream on the same output.
	 */
	private void initialize()
	{
		if( m_charset == null )
			m_Archive = new ZipOutputStream(m_osArchiveStream);
		else
			m_Archive = new ZipOutputStream(m_osArchiveStream, m_charset);
	}

	public void finishArchive() throws IOException
	{
		// Complete the ZIP file
		checkArchive();
		// Closing writes the ZIP central directory; without it the archive cannot be read.
		m_Archive.flush();
		m_Archive.close();

		m_Archive = null;
	}

	public void addEntry(InputStream isEntryContent, String strEntryDestinationPath, String strEntryName) throws IOException
	{
		checkArchive();

		// The destination must not be null because it is trimmed; for example " docs\\img "
		// becomes "docs/img/".
		strEntryDestinationPath = cleanDestinationPath(strEntryDestinationPath);

		createNewEntry(strEntryName, strEntryDestinationPath);

		// The content stream is closed after copying, because closing the BufferedInputStream
		// closes the stream it wraps.
		writeEntryDetails(isEntryContent);

		closeEntry();
	}

	private void writeEntryDetails(InputStream isFileContent) throws IOException
	{
		BufferedInputStream in = new BufferedInputStream(isFileContent);
		writeEntryCore(in);
	}

	private void writeEntryCore(BufferedInputStream in) throws IOException
	{
		int count;
		byte[] buffer = new byte[1024];
		// The content is copied in 1 KB chunks until read returns -1.
		while ((count = in.read(buffer)) != -1)
		{
			m_Archive.write(buffer, 0, count);
		}
		in.close();
	}

	private void createNewEntry(String strFileName, String strFragmentDestination) throws IOException
	{
		// Add ZIP entry to output stream.
		String strArchiveEntryName = strFileName;
		// Because cleanDestinationPath always appends "/", a blank destination arrives as "/" and
		// the bare name is used. For example "docs/" plus "a.txt" gives "docs/a.txt", and "/docs/"
		// plus "a.txt" also gives "docs/a.txt" once the leading slash is removed.
		if ((strFragmentDestination != null) && !strFragmentDestination.isEmpty() && !strFragmentDestination.equals(" ")
			&& !(strFragmentDestination.equals("/")))
		{
			strArchiveEntryName = strFragmentDestination + strArchiveEntryName;

			strArchiveEntryName = cleanLeadingPathSeparator(strArchiveEntryName);
		}

		ZipEntry entry = new ZipEntry(strArchiveEntryName);
		m_Archive.putNextEntry(entry);
	}

	private String cleanLeadingPathSeparator(String strJarEntryName)
	{
		String strRes = strJarEntryName;
		if (strRes.startsWith("/"))
		{
			strRes = strRes.substring(1, strRes.length());
		}

		return strRes;
	}

	private String cleanDestinationPath(String strFragmentDestination)
	{
		strFragmentDestination = strFragmentDestination.trim();
		strFragmentDestination = strFragmentDestination.replace("\\", "/");

		if (!strFragmentDestination.endsWith("/"))
		{
			strFragmentDestination += "/";
		}
		return strFragmentDestination;
	}

	private void checkArchive()
	{
		if (m_Archive == null)
			initialize();
	}

	private void closeEntry() throws IOException
	{
		// Complete the entry
		m_Archive.closeEntry();
	}
}
