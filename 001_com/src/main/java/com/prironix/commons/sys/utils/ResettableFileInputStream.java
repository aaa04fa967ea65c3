package com.prironix.commons.sys.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p><b>Description:</b><br>
 * A file-based implementation of an {@link IResettableInputStream}.
 * </p>
 */
public class ResettableFileInputStream extends InputStream implements IResettableInputStream
{
    /** the decorated stream */
    private InputStream underlyingInputStream;
    /** the decorated file of the stream */
    private final File file;
    
    /**
     * Constructor
     * @param file the file to be readed
     */
    public ResettableFileInputStream(File file) throws FileNotFoundException
    {
        if (file == null)
        {
            // The null check must precede the stream opening so a null file gives this message
            // instead of a NullPointerException.
            throw new IllegalArgumentException("-null- is not a valid File");
        }
        this.file = file;
        this.underlyingInputStream = new BufferedInputStream(new FileInputStream(file));
    }
    
    @Override
    public InputStream resetInputStream()
    {
        try
        {
            // Closes the old stream, then opens a new stream from the file start.
            if (this.underlyingInputStream != null)
            {
                this.underlyingInputStream.close();
            }
            this.underlyingInputStream = new BufferedInputStream(new FileInputStream(this.file));
        }
        catch(IOException e)
        {
            // When the file has vanished the stream becomes null, so every later delegated call
            // throws NullPointerException until a successful reset.
            this.underlyingInputStream = null;
        }

        return this.underlyingInputStream;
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
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException
    {
        return this.underlyingInputStream.read();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    @Override
    public synchronized void reset() throws IOException
    {
        // Delegates to the buffered stream's mark and reset, which only work inside the mark
        // limit; resetInputStream is the way back to the file start.
        this.underlyingInputStream.reset();
    }

}
