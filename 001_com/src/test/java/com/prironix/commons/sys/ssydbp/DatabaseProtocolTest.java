/*
 * Builds the parts a caller supplies to use the ssydbp protocol classes and then reads through
 * them. DbpURL parses a URL, ResourceConnection serves content from the DATABASE map, DbConnection
 * picks a context connection for each URL, and an anonymous URLStreamHandler ties them to
 * java.net.URL. Opening a stream goes from URL to handler to DbConnection, which uses
 * ResourceConnection when the context part is docs. The tests also fix how the version, context
 * and request parts are split, the headers and read timeout of a connection, and how
 * InputStreamProxy reopens or empties its stream.
 */
package com.prironix.commons.sys.ssydbp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The ssydbp protocol with the caller's part: the smallest URL, connections and stream handler over a map of resources. */
class DatabaseProtocolTest {

	/**
	 * Keys are the context part, a slash, then the request part, the same string
	 * getInputStreamCore builds.
	 */
	static final Map<String, String> DATABASE = Map.of("docs/a/b.xml", "<b/>", "docs/c", "C");

	static final class DbpURL extends AbstractDatabaseProtocolURL {
		DbpURL(URL url) {
			super(url);
		}

		@Override
		public String getHost() {
			return "db";
		}
	}

	static final class ResourceConnection extends AbstractContextURLConnection {
		ResourceConnection(AbstractDatabaseProtocolURL url) {
			super(url);
		}

		@Override
		public void connect() {
			// Only the URLConnection flag is set, since the content comes from memory.
			connected = true;
		}

		@Override
		protected InputStream getInputStreamCore() throws IOException {
			String content = DATABASE.get(m_dbpURL.getContextPart() + "/" + m_dbpURL.getRequestPart());
			// A key missing from the map gives an empty stream, not an error.
			return content == null ? createEmptyContent() : new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final class DbConnection extends AbstractDatabaseURLConnection {
		private final boolean reopen;

		DbConnection(URL url, boolean reopen) {
			super(url);
			this.reopen = reopen;
			// Called last, once reopen holds its value.
			initConnection();
		}

		@Override
		protected boolean shouldAllowReopenStream() {
			return reopen;
		}

		@Override
		protected URLConnection getContextURLConnection(URL url) {
			DbpURL dbpUrl = new DbpURL(url);
			// Any other context gets null, and the tests expect reading then to fail with an
			// Unknown host message naming that context.
			return dbpUrl.getContextPart().equals("docs") ? new ResourceConnection(dbpUrl) : null;
		}
	}

	static URL url(String spec, boolean reopen) throws Exception {
		// Giving the URL its own handler means the ssydbp scheme needs no registration with the
		// JVM; each connection it opens gets the reopen flag passed here.
		return new URL(null, spec, new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				return new DbConnection(u, reopen);
			}
		});
	}

	@Test
	void readsAResourceThroughAnSsydbpUrl() throws Exception {
		try (InputStream in = url("ssydbp://db/v2/docs/a/b.xml", true).openStream()) {
			assertEquals("<b/>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		try (InputStream in = url("ssydbp://docs/c", true).openStream()) {
			assertEquals("C", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	void urlFormsV1AndV2() throws Exception {
		// Host and version in capitals still give the v2 split, with V2 kept as written; the
		// trailing slash is dropped from both the request part and the base URI.
		DbpURL v2 = new DbpURL(url("ssydbp://DB/V2/docs/a/b/", true));
		assertEquals(List.of("V2", "docs", "a/b"), List.of(v2.getVersionPart(), v2.getContextPart(), v2.getRequestPart()));
		assertEquals("ssydbp://DB/V2/docs/a/b", v2.getAsBaseURI());
		DbpURL v2Empty = new DbpURL(url("ssydbp://db/v2/docs", true));
		assertEquals("", v2Empty.getRequestPart());
		// With no version segment the host is the context, so docs/x/y reads as version 1 with
		// context docs and request x/y.
		DbpURL v1 = new DbpURL(url("ssydbp://docs/x/y", true));
		assertEquals(List.of(AbstractDatabaseProtocolURL.DBP_VERSION1, "docs", "x/y"), List.of(v1.getVersionPart(), v1.getContextPart(), v1.getRequestPart()));
		// With a host other than db, the value getHost returns, the v2 segment stays inside the
		// request part and the URL is read as version 1.
		DbpURL notV2 = new DbpURL(url("ssydbp://other/v2/docs", true));
		assertEquals(List.of("v1", "other", "v2/docs"), List.of(notV2.getVersionPart(), notV2.getContextPart(), notV2.getRequestPart()));
		assertEquals("ssydbp://docs/x/y", v1.getFullURL());
	}

	@Test
	void connectionRulesAndHeaders() throws Exception {
		URLConnection unknown = url("ssydbp://nowhere/x", true).openConnection();
		assertEquals("Unknown host: nowhere", assertThrows(IOException.class, unknown::getInputStream).getMessage());
		assertThrows(IOException.class, unknown::connect);
		// A path with an @2x scaling suffix is refused when the stream is read.
		assertEquals("Unsupported scalling notation",
				assertThrows(IOException.class, () -> url("ssydbp://docs/icon@2x.png", true).openConnection().getInputStream()).getMessage());

		URLConnection connection = url("ssydbp://docs/c", true).openConnection();
		connection.connect();
		// The connection reports both no-cache and no-store under Cache-Control.
		assertEquals(List.of("no-cache", "no-store"), connection.getHeaderFields().get("Cache-Control"));
		connection.setReadTimeout(1234);
		assertEquals(1234, connection.getReadTimeout());
		InputStream first = connection.getInputStream();
		// Repeated calls hand back the same proxy object.
		assertSame(first, connection.getInputStream(), "one proxy per connection");
		first.close();
		// When reopening is allowed, closing the proxy and asking again gives readable content
		// from the start.
		assertEquals("C", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "reopened after close");

		URLConnection noReopen = url("ssydbp://docs/c", false).openConnection();
		assertEquals("C", new String(noReopen.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "the first call opens the stream");
		// With reopening not allowed, the second call gives an empty stream rather than an error.
		assertEquals(0, noReopen.getInputStream().readAllBytes().length, "an empty stream where reopening is not allowed");
	}

	@Test
	void streamProxyNeedsAnOpenStream() throws Exception {
		InputStreamProxy proxy = new InputStreamProxy(url("ssydbp://docs/c", true).openConnection());
		// A new proxy starts closed, and reading before reopen throws.
		assertTrue(proxy.isClosed());
		assertThrows(IOException.class, proxy::read);
		proxy.reopen();
		assertFalse(proxy.isClosed());
		assertEquals('C', proxy.read());
		proxy.close();
		assertThrows(IOException.class, () -> proxy.read(new byte[1], 0, 1));
		// setEmpty makes reads report end of stream, -1, instead of throwing.
		proxy.setEmpty();
		assertEquals(-1, proxy.read());
		// A proxy built without a connection cannot reopen and throws IOException.
		assertThrows(IOException.class, () -> new InputStreamProxy(null).reopen());
	}
}
