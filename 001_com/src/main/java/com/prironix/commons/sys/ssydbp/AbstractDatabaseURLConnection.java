package com.prironix.commons.sys.ssydbp;

import com.prironix.commons.sys.utils.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Gets and sets the stream.
 *
 */
public abstract class AbstractDatabaseURLConnection extends URLConnection
{
    /**
     * Null until initConnection() runs, or when getContextURLConnection() returns null for an
     * unknown host.
     */
    protected URLConnection m_ContextURLConnection;
    protected InputStreamProxy m_InStreamProxy;
    private boolean m_bStreamTaken;


    /**
     * The constructor does not call initConnection(); a subclass must call it, or every call below
     * uses the inherited fallback.
     */
    public AbstractDatabaseURLConnection(URL url)
    {
      super(url);    
    }
    
    /**
     * True lets a closed proxy be reopened from the context connection on each getInputStream();
     * false opens it on the first call only, and every later call returns an empty stream.
     */
    abstract protected boolean shouldAllowReopenStream();
    /**
     * May return null; connect() and getInputStream() then fail with "Unknown host".
     */
    abstract protected URLConnection getContextURLConnection(URL url);
    
    
    /**
     * Uses this.url, the field set by the constructor, not getURL(), which would already forward
     * to the context connection.
     */
    protected final void initConnection(){
      // The proxy is bound to this context connection; calling initConnection() again replaces
      // both, dropping any open stream of the old proxy without closing it.
      m_ContextURLConnection = getContextURLConnection(this.url);
      m_InStreamProxy = new InputStreamProxy(m_ContextURLConnection);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws IOException
    {
      // Without a context connection there is nothing to connect to, so the host is reported as
      // unknown instead of silently succeeding.
      if (m_ContextURLConnection == null)
        throw new IOException("Unknown host: " + getURL().getHost());

      // Connecting is delegated entirely; the inherited connected flag of this object is never set
      // here.
      m_ContextURLConnection.connect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getInputStream() throws IOException
    {
      // Checked before the HiDPI test so an unknown host is reported first.
      if (m_ContextURLConnection == null)
        throw new IOException("Unknown host: " + getURL().getHost());

      // special standard handling how image scaling is resolved
      if (URLUtils.isJFaceHiDPIUrlFormat(getURL().toExternalForm()))
          throw new IOException("Unsupported scalling notation");

      // Always returns the same proxy object, so closing the returned stream closes the proxy that
      // later calls reuse.
      if (shouldAllowReopenStream()) {
        // An already open proxy is returned as is, so two callers in a row share one stream
        // position.
        if (m_InStreamProxy.isClosed())
          m_InStreamProxy.reopen();
      } else if (m_bStreamTaken) {
        // somehow we tried to reopen an existing stream, but we are not allowed to do so
        m_InStreamProxy.setEmpty();
      } else {
        m_InStreamProxy.reopen();
      }
      m_bStreamTaken = true;
      return m_InStreamProxy;
    }
    
    /**
     * Sets a specified timeout value, in milliseconds, to be used when opening a communications link to the resource referenced by this
     * URLConnection. If the timeout expires before the connection can be established, a java.net.SocketTimeoutException is raised. A timeout of
     * zero is interpreted as an infinite timeout. The connection will then block until established or an error occurs.
     *
     * @param timeout an int that specifies the connect timeout value in milliseconds
     */
    public void setConnectTimeout(int timeout)
    {
      // Every forwarding method below follows this rule: before a context connection exists, the
      // value is kept by this object and is not passed on later by initConnection().
      if (m_ContextURLConnection == null)
        super.setConnectTimeout(timeout);
      else 
        m_ContextURLConnection.setConnectTimeout(timeout);
    } 
    
    /**
     * Returns setting for connect timeout.
     * <p>
     * 0 return implies that the option is disabled (i.e., timeout of infinity).
     *
     * @return an int that indicates the connect timeout value in milliseconds
     */
    public int getConnectTimeout()
    {
      if (m_ContextURLConnection == null)
        return super.getConnectTimeout();
      else 
        return m_ContextURLConnection.getConnectTimeout();
    }

    /**
     * Sets the read timeout to a specified timeout, in milliseconds. A non-zero value specifies the timeout when reading from Input stream when a
     * connection is established to a resource. If the timeout expires before there is data available for read, a java.net.SocketTimeoutException
     * is raised. A timeout of zero is interpreted as an infinite timeout.
     *
     * @param timeout an int that specifies the timeout value to be used in milliseconds
     */
    public void setReadTimeout(int timeout)
    {
      if (m_ContextURLConnection == null)
        super.setReadTimeout(timeout);
      else 
        m_ContextURLConnection.setReadTimeout(timeout);
    }

    /**
     * Returns setting for read timeout. 0 return implies that the option is disabled (i.e., timeout of infinity).
     *
     * @return an int that indicates the read timeout value in milliseconds
     */
    public int getReadTimeout()
    {
      if (m_ContextURLConnection == null)
        return super.getReadTimeout();
      else 
        return m_ContextURLConnection.getReadTimeout();
    }   

    /**
     * Returns the value of the URLConnection's URL field.
     *
     * @return the value of the URLConnection's URL field.
     * 
     * @see java.net.URLConnection#url
     */
    public URL getURL()
    {
      // Once a context connection exists, the URL reported is its URL, which may differ from the
      // one this object was built with.
      if (m_ContextURLConnection == null)
        return super.getURL();
      else 
        return m_ContextURLConnection.getURL();
    }

    /**
     * Returns the value of the content-length header field.
     *
     * <B>Note</B>: gives a hint as to size of the document that will be
     * obtained from the URL. In the case of the content-type
     * returned by the handler/stream being text/html it is unlikely that
     * an accurate guess for contentLength will be returned.
     *
     * @return the content length of the resource that this connection's URL
     *         references, <code>-1</code> if the content length is not known.
     */
    public int getContentLength()
    {
      if (m_ContextURLConnection == null)
        return super.getContentLength();
      else 
        return m_ContextURLConnection.getContentLength();
    }

    /**
     * Returns the value of the content-length header field as a long.
     *
     * @return the content length of the resource that this connection's URL
     *            references, or {@code -1} if the content length is
     *            not known.
     */
    public long getContentLengthLong()
    {
      if (m_ContextURLConnection == null)
        return super.getContentLengthLong();
      else 
        return m_ContextURLConnection.getContentLengthLong();
    }

    /**
     * Returns the value of the content-type header field.
     *
     * @return the content type of the resource that the URL references,
     *         or <code>null</code> if not known.
     */
    public String getContentType()
    {
      if (m_ContextURLConnection == null)
        return super.getContentType();
      else 
        return m_ContextURLConnection.getContentType();
    }

    /**
     * Returns the value of the content-encoding header field.
     *
     * @return the content encoding of the resource that the URL references,
     *         or <code>null</code> if not known.
     */
    public String getContentEncoding()
    {
      if (m_ContextURLConnection == null)
        return super.getContentEncoding();
      else 
        return m_ContextURLConnection.getContentEncoding();
    }
    
    /**
     * Returns the value of the expires header field.
     *
     * @return the expiration date of the resource that this URL references, or 0 if not known.
     *         The value is the number of milliseconds since January 1, 1970 GMT.
     */
    public long getExpiration()
    {
      if (m_ContextURLConnection == null)
        return super.getExpiration();
      else 
        return m_ContextURLConnection.getExpiration();
    }
    
    /**
     * Returns the value of the date header field.
     *
     * @return the sending date of the resource that the URL references,
     *         or {@code 0} if not known. The value returned is the
     *         number of milliseconds since January 1, 1970 GMT.
     */
    public long getDate()
    {
      if (m_ContextURLConnection == null)
        return super.getDate();
      else 
        return m_ContextURLConnection.getDate();
    }

    /**
     * Returns the value of the last-modified header field.
     * The result is the number of milliseconds since January 1, 1970 GMT.
     *
     * @return the date the resource referenced by this
     *         {@code URLConnection} was last modified, or 0 if not known.
     */
    public long getLastModified()
    {
      if (m_ContextURLConnection == null)
        return super.getLastModified();
      else 
        return m_ContextURLConnection.getLastModified();
    }

    /**
     * Returns the value of the named header field.
     * <p>
     * If called on a connection that sets the same header multiple times with possibly different values, only the last value is returned.
     *
     * @param strName the name of a header field.
     *
     * @return the value of the named header field, or {@code null}
     *             if there is no such field in the header.
     */
    public String getHeaderField(String strName)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderField(strName);
      else 
        return m_ContextURLConnection.getHeaderField(strName);
    }
    
    /**
     * Returns an unmodifiable Map of the header fields. The Map keys are Strings that represent the response-header field names. Each Map value is
     * an unmodifiable List of Strings that represents the corresponding field values.
     *
     * @return a Map of header fields
     * 
     */
    public Map<String, List<String>> getHeaderFields()
    {
      // With a context connection, this returns its map unchanged; for an
      // AbstractContextURLConnection that map carries the forced no-cache Cache-Control.
      if (m_ContextURLConnection == null)
        return super.getHeaderFields();
      else 
        return m_ContextURLConnection.getHeaderFields();
    }

    /**
     * Returns the value of the named field parsed as a number.
     * <p>
     * This form of {@code getHeaderField} exists because some connection types (e.g., {@code http-ng}) have pre-parsed headers. Classes for that
     * connection type can override this method and short-circuit the parsing.
     *
     * @param strName the name of the header field.
     * @param iDefaultValue the default value.
     *
     * @return the value of the named field, parsed as an integer. The default value is returned if the field is missing or malformed.
     * 
     */
    public int getHeaderFieldInt(String strName, int iDefaultValue)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderFieldInt(strName, iDefaultValue);
      else 
        return m_ContextURLConnection.getHeaderFieldInt(strName, iDefaultValue);
    }

    /**
     * Returns the value of the named field parsed as a number.
     * <p>
     * This form of {@code getHeaderField} exists because some connection types (e.g., {@code http-ng}) have pre-parsed headers. Classes for that
     * connection type can override this method and short-circuit the parsing.
     *
     * @param strName the name of the header field.
     * @param lDefaultValue the default value.
     *
     * @return the value of the named field, parsed as a long. The default value is returned if the field is missing or malformed.
     * 
     */
    public long getHeaderFieldLong(String strName, long lDefaultValue)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderFieldLong(strName, lDefaultValue);
      else 
        return m_ContextURLConnection.getHeaderFieldLong(strName, lDefaultValue);      
    }

    /**
     * Returns the value of the named field parsed as date. The result is the number of milliseconds since January 1, 1970 GMT represented by the
     * named field.
     * <p>
     * This form of {@code getHeaderField} exists because some connection types (e.g., {@code http-ng}) have pre-parsed headers. Classes for that
     * connection type can override this method and short-circuit the parsing.
     *
     * @param strName the name of the header field
     * @param lDefaultValue a default value
     *
     * @return the value of the field, parsed as a date. The default value is returned if the field is missing or
     *             malformed.
     * 
     */
    public long getHeaderFieldDate(String strName, long lDefaultValue)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderFieldDate(strName, lDefaultValue);
      else 
        return m_ContextURLConnection.getHeaderFieldDate(strName, lDefaultValue);   
    }

    /**
     * Returns the name of the nth header field.
     * <p>
     * Some implementations may treat the {@code 0}th header field as special, i.e. as the status line returned by the HTTP server. In this case,
     * {@link #getHeaderField(int) getHeaderField(0)} returns the status line, but {@code getHeaderFieldKey(0)} returns null.
     *
     * @param n an index, where n>=0
     *
     * @return the name of the header field, or {@code null} if there are fewer than (n+1) fields.
     */
    public String getHeaderFieldKey(int n)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderFieldKey(n);
      else 
        return m_ContextURLConnection.getHeaderFieldKey(n);   
    }

    /**
     * Returns the value for the nth header field. It returns {@code null} if there are fewer than {@code (n+1)} fields.
     * <p>
     * This method can be used in conjunction with the {@link #getHeaderFieldKey(int) getHeaderFieldKey} method to iterate through all the headers
     * in the message.
     *
     * @param n an index, where n>=0
     *
     * @return the value of the nth header field or null if there are fewer than (n+1) fields
     * 
     */
    public String getHeaderField(int n)
    {
      if (m_ContextURLConnection == null)
        return super.getHeaderField(n);
      else 
        return m_ContextURLConnection.getHeaderField(n); 
    }

    /**
     * {@inheritDoc}
     */
    public Object getContent() throws IOException
    {
      if (m_ContextURLConnection == null)
        return super.getContent();
      else 
        return m_ContextURLConnection.getContent(); 
    }

    /**
     * {@inheritDoc}
     */
    public Object getContent(Class<?>[] classes) throws IOException
    {
      if (m_ContextURLConnection == null)
        return super.getContent(classes);
      else 
        return m_ContextURLConnection.getContent(classes); 
    }

    /**
     * Returns a permission object representing the permission necessary to make the connection represented by this object.
     * <p>
     * The default permission returned is java.security.AllPermission. This method can be overridden by subclasses of URLConnection to return
     * a more specific permission. For example, the returned permission for an {@link java.net.HttpURLConnection} will represent the specific
     * hosts and ports to which the URLConnection may connect.
     *
     * @throws IOException if an I/O error occurs while computing the permission. 
     *
     * @return a permission object representing the permission necessary to make the connection represented by this object.
     */
    public Permission getPermission() throws IOException
    {
      if (m_ContextURLConnection == null)
        return super.getPermission();
      else 
        return m_ContextURLConnection.getPermission(); 
    }
    
    /**
     * Returns an output stream that writes to this connection.
     *
     * @return an output stream that writes to this connection.
     */
    public OutputStream getOutputStream() throws IOException
    {
      // Writes go straight to the context connection; this object keeps no output state of its
      // own.
      if (m_ContextURLConnection == null)
        return super.getOutputStream();
      else 
        return m_ContextURLConnection.getOutputStream(); 
    }

    /**
     * Returns a {@code String} representation of this {@code URLConnection}.
     *
     * @return  a string representation of this {@code URLConnection}.
     */
    public String toString()
    {
      // Returns the context connection's text, so logs show that connection instead of this
      // wrapper.
      if (m_ContextURLConnection == null)
        return super.toString();
      else 
        return m_ContextURLConnection.toString(); 
    }    
    
    /**
     * Sets the value of the {@code doInput} field for this {@code URLConnection} to the specified value.
     * <p>
     * A URL connection can be used for input and/or output. Set the DoInput flag to true if you intend to use the URL connection
     * for input, false if not. The default is true.
     *
     * @param doinput   the new value.
     * 
     * @throws IllegalStateException if already connected
     */
    public void setDoInput(boolean doinput)
    {
      if (m_ContextURLConnection == null)
        super.setDoInput(doinput);
      else 
        m_ContextURLConnection.setDoInput(doinput);
    }

    /**
     * Returns the value of the {@code doInput} field for this {@code URLConnection}.
     *
     * @return  the value of the {@code doInput} field for this {@code URLConnection}.
     */
    public boolean getDoInput()
    {
      if (m_ContextURLConnection == null)
        return super.getDoInput();
      else 
        return m_ContextURLConnection.getDoInput(); 
    }
    
    /**
     * Sets the value of the {@code doOutput} field for this {@code URLConnection} to the specified value.
     * <p>
     * A URL connection can be used for input and/or output. Set the DoOutput flag to true if you intend to use the URL connection for
     * output, false if not. The default is false.
     *
     * @param dooutput the new value.
     * 
     * @throws IllegalStateException if already connected
     */
    public void setDoOutput(boolean dooutput)
    {
      if (m_ContextURLConnection == null)
        super.setDoOutput(dooutput);
      else 
        m_ContextURLConnection.setDoOutput(dooutput);
    }

    /**
     * Returns the value of the {@code doOutput} field for this {@code URLConnection}
     *
     * @return  the value of the {@code doOutput} field for this {@code URLConnection}
     */
    public boolean getDoOutput()
    {
      if (m_ContextURLConnection == null)
        return super.getDoOutput();
      else 
        return m_ContextURLConnection.getDoOutput();
    }

    /**
     * Set the value of the allowUserInteraction field of this URLConnection.
     *
     * @param allowuserinteraction the new value.
     *
     * @throws IllegalStateException if already connected
     *
     * @see #getAllowUserInteraction
     */
    public void setAllowUserInteraction(boolean allowuserinteraction)
    {
      if (m_ContextURLConnection == null)
        super.setAllowUserInteraction(allowuserinteraction);
      else 
        m_ContextURLConnection.setAllowUserInteraction(allowuserinteraction);
    }

    /**
     * Returns the value of this URLConnection's allowUserInteraction field.
     *
     * @return  the value of its allowUserInteraction field.
     * 
     * @see #setAllowUserInteraction
     */
    public boolean getAllowUserInteraction()
    {
      if (m_ContextURLConnection == null)
        return super.getAllowUserInteraction();
      else 
        return m_ContextURLConnection.getAllowUserInteraction();
    }

    /**
     * Sets the value of the {@code useCaches} field of this {@code URLConnection} to the specified value.
     * <p>
     * Some protocols do caching of documents.  Occasionally, it is important to be able to "tunnel through" and ignore the caches (e.g. the
     * "reload" button in a browser).  If the UseCaches flag on a connection is true, the connection is allowed to use whatever caches it can.
     *  If false, caches are to be ignored.  The default value comes from DefaultUseCaches, which defaults to true.
     *
     * @param usecaches a {@code boolean} indicating whether or not to allow caching
     *
     * @throws IllegalStateException if already connected
     */
    public void setUseCaches(boolean usecaches)
    {
      if (m_ContextURLConnection == null)
        super.setUseCaches(usecaches);
      else 
        m_ContextURLConnection.setUseCaches(usecaches);
    }

    /**
     * Returns the value of this {@code URLConnection}'s {@code useCaches} field.
     *
     * @return  the value of this {@code URLConnection}'s {@code useCaches} field.
     * 
     * @see #setUseCaches
     */
    public boolean getUseCaches()
    {
      if (m_ContextURLConnection == null)
        return super.getUseCaches();
      else 
        return m_ContextURLConnection.getUseCaches();
    }

    /**
     * Sets the value of the {@code ifModifiedSince} field of this {@code URLConnection} to the specified value.
     *
     * @param ifmodifiedsince the new value.
     * 
     * @throws IllegalStateException if already connected
     *
     * @see #getIfModifiedSince
     */
    public void setIfModifiedSince(long ifmodifiedsince)
    {
      if (m_ContextURLConnection == null)
        super.setIfModifiedSince(ifmodifiedsince);
      else 
        m_ContextURLConnection.setIfModifiedSince(ifmodifiedsince);
    }

    /**
     * Returns the value of this {@code URLConnection}'s {@code ifModifiedSince} field.
     *
     * @return  the value of this {@code URLConnection}'s {@code ifModifiedSince} field.
     * 
     * @see #setIfModifiedSince
     */
    public long getIfModifiedSince()
    {
      if (m_ContextURLConnection == null)
        return super.getIfModifiedSince();
      else 
        return m_ContextURLConnection.getIfModifiedSince();
    }

    /**
     * Returns the default value of the {@code URLConnection}'s {@code useCaches} flag.
     *
     * @return  the default value of the {@code URLConnection}'s {@code useCaches} flag.
     * 
     * @see #setDefaultUseCaches
     */
    public boolean getDefaultUseCaches()
    {
      if (m_ContextURLConnection == null)
        return super.getDefaultUseCaches();
      else 
        return m_ContextURLConnection.getDefaultUseCaches();
    }

    /**
     * Sets the default value of the {@code useCaches} field to the specified value.
     *
     * @param defaultusecaches the new value.
     * 
     * @see #getDefaultUseCaches
     */
    public void setDefaultUseCaches(boolean defaultusecaches)
    {
      if (m_ContextURLConnection == null)
        super.setDefaultUseCaches(defaultusecaches);
      else 
        m_ContextURLConnection.setDefaultUseCaches(defaultusecaches);
    }

    /**
     * Sets the general request property. If a property with the key already exists, overwrite its value with the new value.
     *
     * @param field the keyword by which the request is known (e.g., "{@code Accept}").
     * @param newValue the value associated with it.
     * 
     * @throws IllegalStateException if already connected
     * 
     * @see #getRequestProperty(java.lang.String)
     */
    public void setRequestProperty(String field, String newValue)
    {
      if (m_ContextURLConnection == null)
        super.setRequestProperty(field, newValue);
      else 
        m_ContextURLConnection.setRequestProperty(field, newValue);
    }

    /**
     * Adds a general request property specified by a key-value pair.  This method will not overwrite existing values associated with the same key.
     *
     * @param field the keyword by which the request is known (e.g., "{@code Accept}").
     * @param newValue the value associated with it.
     * 
     * @throws IllegalStateException if already connected
     *
     * @see #getRequestProperties()
     */
    public void addRequestProperty(String field, String newValue)
    {
      if (m_ContextURLConnection == null)
        super.addRequestProperty(field, newValue);
      else 
        m_ContextURLConnection.addRequestProperty(field, newValue);
    }
    
    /**
     * Returns the value of the named general request property for this connection.
     *
     * @param field the keyword by which the request is known (e.g., "Accept").
     *
     * @return the value of the named general request property for this connection.
     *         If the key is not recognized, {@code null} will be returned.
     *         If the same key has multiple values, the last value will be returned.
     *
     * @throws IllegalStateException if already connected
     * 
     * @see #setRequestProperty(java.lang.String, java.lang.String)
     */
    public String getRequestProperty(String field)
    {
      if (m_ContextURLConnection == null)
        return super.getRequestProperty(field);
      else 
        return m_ContextURLConnection.getRequestProperty(field);
    }

    /**
     * Returns an unmodifiable Map of the general request properties for this connection. The Map keys are Strings that represent the request-header
     * field names. Each Map value is a unmodifiable List of Strings that represents the corresponding field values.
     *
     * @return a Map of the general request properties for this connection.
     *
     * @throws IllegalStateException if already connected
     */
    public Map<String, List<String>> getRequestProperties()
    {
      if (m_ContextURLConnection == null)
        return super.getRequestProperties();
      else 
        return m_ContextURLConnection.getRequestProperties();
    }

}
