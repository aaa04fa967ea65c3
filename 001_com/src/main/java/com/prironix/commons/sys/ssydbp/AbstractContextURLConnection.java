/*
 * Base URLConnection for database protocol URLs: it keeps the parsed URL, leaves connecting and
 * producing content to subclasses, and routes every getInputStream call through
 * getInputStreamCore. Header fields reported by the superclass are copied and given a
 * Cache-Control entry of no-cache and no-store.
 */
package com.prironix.commons.sys.ssydbp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractContextURLConnection extends URLConnection
{
  //
  // output/input will be specified in the specific sub-classes
  //    
  private static final String HTTPHEADER_CACHE_CONTROL = "Cache-Control";
  private static final String HTTPHEADER_CACHE_CONTROL_NO_CACHE = "no-cache";
  private static final String HTTPHEADER_CACHE_CONTROL_NO_STORE = "no-store";  
  public static final String XML_ENCODING_UTF_8 = StandardCharsets.UTF_8.name();
    
  /**
   * Parsed form of this connection's URL, kept for subclasses; the constructor hands its original
   * URL to the superclass.
   */
  protected AbstractDatabaseProtocolURL m_dbpURL;
    
  protected AbstractContextURLConnection(AbstractDatabaseProtocolURL dbpURL) {
    super(dbpURL.getOriginalURL());    
    m_dbpURL = dbpURL;
  }

  public abstract void connect() throws IOException;
    
  protected abstract InputStream getInputStreamCore() throws IOException;

  /**
   * Final, so subclasses can change what is read only through getInputStreamCore.
   */
  public final InputStream getInputStream() throws IOException
  {
      return getInputStreamCore();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, List<String>> getHeaderFields()
  {
    // ensure to not cache local requests!
    final Map<String, List<String>> headerFields = new HashMap<String, List<String>>(super.getHeaderFields());
    final List<String> cacheControlValues = new ArrayList<>();
    cacheControlValues.add(HTTPHEADER_CACHE_CONTROL_NO_CACHE);
    cacheControlValues.add(HTTPHEADER_CACHE_CONTROL_NO_STORE);
    // Replaces any Cache-Control entry in the copy; the map from the superclass is left as it was.
    headerFields.put(HTTPHEADER_CACHE_CONTROL, cacheControlValues);
    return headerFields;
  }
  
  
  /**
   * Each call returns a new zero-length stream whose first read returns -1.
   */
  public static InputStream createEmptyContent() {
    return new ByteArrayInputStream(new byte[] {});
  }
}
