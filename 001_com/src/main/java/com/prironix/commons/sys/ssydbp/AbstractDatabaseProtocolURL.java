/*
 * Splits a database protocol URL into version, context and request parts once, in the constructor,
 * and exposes them along with the original URL. The subclass's getHost decides the layout: only a
 * URL whose host matches it and whose path starts with v2 is read as v2, and every other URL is
 * read as v1.
 */
package com.prironix.commons.sys.ssydbp;

import com.prironix.commons.sys.utils.URLUtils;

import java.net.URL;
import java.util.Arrays;

/**
 * URL parser for database protocol.
 */
public abstract class AbstractDatabaseProtocolURL
{
    public static final String DBP_SCHEME = "ssydbp";    
    public static final String DBP_VERSION1 = "v1";
    public static final String DBP_VERSION2 = "v2";

    private final URL m_originalURL;
    private final String m_strVersion;
    private final String m_strContext;
    private final String m_strRequest;


    public AbstractDatabaseProtocolURL(URL url)
    {
        m_originalURL = url;

        final String strHost = url.getHost();
        final String strFile = url.getFile();
        // The leading slash makes part 0 empty, and split drops trailing empty parts, so
        // "/v2/ctx/" gives three parts and an empty request.
        final String[] fileParts = strFile.split("/");
        // Example: file "/v2/ctx/a/b?q=1" splits into "", "v2", "ctx", "a", "b?q=1", giving
        // context "ctx" and request "a/b?q=1", so the query stays in the request.
        if (   getHost().equalsIgnoreCase(strHost)
            && fileParts.length >= 3
            && fileParts[1].equalsIgnoreCase(DBP_VERSION2))
        {
            // Keeps the case as written, so a path starting "/V2" reports "V2".
            m_strVersion = fileParts[1];
            m_strContext = fileParts[2];
            m_strRequest = fileParts.length >= 4 ? join(fileParts, 3) : "";
        }
        else // v1
        {
            // Example: host "ctx" with file "/a/b" gives version v1, context "ctx" and request
            // "a/b".
            m_strVersion = DBP_VERSION1;
            m_strContext = strHost;
            m_strRequest = fileParts.length >= 2 ? join(fileParts, 1) : "";
        }
    }

    public abstract String getHost();

    public URL getOriginalURL()
    {
        return m_originalURL;
    }

    /**
     * Returns the well-formed url
     * @return the full url
     */
    public String getFullURL()
    {
        return m_originalURL.toExternalForm();
    }

    /**
     * Removes at most one trailing slash from the full URL.
     */
    public String getAsBaseURI()
    {
      String str = getFullURL();
      if (str.endsWith("/"))
        str = str.substring(0, str.length() - 1);
      return str;
    }

    /**
     * @return "v1" or "v2" 
     */
    public String getVersionPart()
    {
        return m_strVersion;
    }

    /**
     * @return the context part
     */
    public String getContextPart()
    {
        return m_strContext;
    }

    /**
     * @return request + query
     */
    public String getRequestPart()
    {
        return m_strRequest;
    }

    /**
     * Rejoins the parts from iStartIndex with slashes, then strips trailing slashes through
     * URLUtils.
     */
    private String join(final String[] allParts, final int iStartIndex)
    {
      // handle trailing slash
      final String[] afterContext = Arrays.copyOfRange(allParts, iStartIndex, allParts.length);
      final String afterContextJoined = String.join("/", Arrays.asList(afterContext));

      return URLUtils.removeTrailingSlashes(afterContextJoined);
    }
}
