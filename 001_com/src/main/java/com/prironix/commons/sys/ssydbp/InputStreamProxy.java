/*
 * An InputStream wrapper whose underlying stream can be swapped while callers keep holding the
 * same object. It starts closed with no stream; reopen fetches a stream from the connection, close
 * releases it, and setEmpty puts a zero-length stream in its place, with m_bClosed tracking
 * whether a stream is in place.
 */
package com.prironix.commons.sys.ssydbp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class InputStreamProxy extends InputStream
{
    private final URLConnection m_connection;
    private boolean m_bClosed;
    private InputStream m_Stream;

    
    public InputStreamProxy(URLConnection connection) {
    	m_connection = connection;
	    m_bClosed = true;
		m_Stream = null;
    }
    
    /**
     * @throws  IOException  if an I/O error occurs.
     */
    @Override
    public int read() throws IOException
    {
      // Reading before reopen or setEmpty, or after close, fails here.
      if (m_Stream == null)
        throw new IOException("Stream is null, cannot read!");
      
      return m_Stream.read();
    }
    
	@Override
    public int read(byte[] bytes, int iOff, int iLen) throws IOException
    {
      if (m_Stream == null)
        throw new IOException("Stream is null, cannot read!");

      return m_Stream.read(bytes, iOff, iLen);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() throws IOException
    {
      if (m_Stream != null)
        m_Stream.close();
      m_Stream = null;
      m_bClosed = true;
    }
    
    /**
     * Opens a new stream from the connection.
     */
    public void reopen() throws IOException {
      if (m_connection == null)
        throw new IOException("Connection is null, cannot reopen!");      
      
      // Each call asks the connection for its input stream again.
      m_Stream = m_connection.getInputStream();      
      m_bClosed = false;
    }
    
    public boolean isClosed() {
      return m_bClosed;
    }    
    
    public void setEmpty() throws IOException {
      
      // While closed the stream may be null, so it is only closed while open.
      if (!m_bClosed) {
        m_Stream.close();
      }
      m_Stream = new ByteArrayInputStream(new byte[] {});      
      // Marked open, so isClosed reports false while reads return end of stream at once.
      m_bClosed = false;
    }

}
