package com.prironix.commons.sys.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p><b>Description:</b><br>
 * A zip-entry-based implementation of an {@link IResettableInputStream}.
 * </p>
 */
public class ResettableZipEntryInputStream extends InputStream implements IResettableInputStream
{
    /** the decorated stream */
    private InputStream underlyingInputStream;
    /** the decorated zip file of the stream */
    private final ZipFile m_zipFile;
    /** the zip entry string */
    private final String m_strEntry;
    
    /**
     * Constructor
     * @param zf the zip file
     * @param strEntry the zip stream entry
     */
    public ResettableZipEntryInputStream(ZipFile zf, String strEntry) throws IOException
    {
        // The fields are assigned before the null check, which is allowed because the constructor
        // throws and the object is never used.
        this.m_zipFile = zf;
        this.m_strEntry = strEntry;

        if (zf == null)
        {
            throw new IllegalArgumentException("-null- is not a valid ZipFile");
        }

        ZipEntry entry = zf.getEntry(strEntry);
        if (entry == null)
        {
            // A missing entry fails construction with an IOException, unlike resetInputStream,
            // which returns null.
            throw new IOException("ZipEntry not found");
        }

        this.underlyingInputStream = zf.getInputStream(entry);
    }

    @Override
    public InputStream resetInputStream()
    {
        try
        {
            ZipEntry entry = this.m_zipFile.getEntry(this.m_strEntry);
            if (entry == null)
            {
                // This is thrown only so the catch below sets the stream to null and
                // resetInputStream returns null for a missing entry.
                throw new IOException("ZipEntry not found");
            }
            // The previous entry stream is closed before it is replaced.
            if (this.underlyingInputStream != null)
            {
                this.underlyingInputStream.close();
            }
            this.underlyingInputStream = this.m_zipFile.getInputStream(entry);
        }
        catch(IOException e)
        {
            // After a failed reset the stream is null, and every delegated method throws
            // NullPointerException.
            this.underlyingInputStream = null;
        }

        return this.underlyingInputStream;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException
    {
        return this.underlyingInputStream.read();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    @Override
    public synchronized void mark(int iReadLimit)
    {
        this.underlyingInputStream.mark(iReadLimit);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        // ZipFile entry streams usually lack mark support, so callers should check this before
        // mark and reset and use resetInputStream otherwise.
        return this.underlyingInputStream.markSupported();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int iOff, int iLen) throws IOException
    {
        return this.underlyingInputStream.read(b, iOff, iLen);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException
    {
        return this.underlyingInputStream.available();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException
    {
        return this.underlyingInputStream.skip(n);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    @Override
    public void close() throws IOException
    {
        // Closes only the entry stream; the ZipFile stays open and belongs to the caller.
        this.underlyingInputStream.close();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException
    {
        return this.underlyingInputStream.read(b);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return this.underlyingInputStream.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Equality and hash are those of this object, so they stay the same after each
        // resetInputStream.
        return this == obj;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return System.identityHashCode(this);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException
    {
        this.underlyingInputStream.reset();
    }

}
