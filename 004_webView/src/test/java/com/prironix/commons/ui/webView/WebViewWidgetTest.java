/*
 * Tests WebViewWidget itself inside a live SWT shell: loading HTML, running JavaScript and reading
 * the DOM, the zoom keys and how they end when a handler is disposed, the timeout on a repeated
 * failed request, and back, forward and reload through the history. Each test makes its widget in
 * the shell created for that test instance and disposed after it. Waiting is done by pumping the
 * SWT loop with WebViewSupport until the load worker reports SUCCEEDED.
 */
package com.prironix.commons.ui.webView;

import static com.prironix.commons.ui.webView.WebViewSupport.pump;
import static com.prironix.commons.ui.webView.WebViewSupport.waitLoaded;
import static com.prironix.commons.ui.webView.WebViewSupport.webView;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebViewWidgetTest {

	private final Shell shell = WebViewSupport.shell();

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	/**
	 * Arguments are shift false, control true, alt false, meta true; with both Ctrl and Meta down,
	 * the event counts as the shortcut modifier on any platform.
	 */
	private static KeyEvent shortcut(KeyCode code) {
		return new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, true, false, true);
	}

	@Test
	void loadsContentRunsScriptsAndReadsTheDom() {
		WebViewWidget widget = new WebViewWidget(shell, SWT.NONE);
		List<Worker.State> states = new ArrayList<>();
		// Records every new state of the load worker, so the test can check that SUCCEEDED was
		// reached.
		widget.addStateChangeListener((o, before, now) -> states.add(now));
		shell.open();
		widget.loadContent("<html><head><title>T</title><script>function add(a, b) { return a + b; }</script></head>"
				+ "<body><p id='p'>hello</p></body></html>");
		waitLoaded(widget);
		assertTrue(states.contains(Worker.State.SUCCEEDED));
		// A JavaScript number may come back as an Integer or a Double, so it is compared through
		// intValue.
		assertEquals(5, ((Number) widget.executeJSMethod("add(2, 3)")).intValue());
		assertEquals("hello", widget.getUnderlyingDOM().getElementById("p").getTextContent());
		assertEquals("T", widget.getWebPageTitle());
		assertTrue(widget.executeJSMethod("window.print.toString()").toString().contains("ssyPrintHandler"), "window.print goes to the print handler");
		assertEquals("object", widget.executeJSMethod("typeof window.ssyHyperlinkHandler"));

		WebView view = webView(widget);
		// Zoom trace: 2.0, then Shortcut+0 resets it to 1.0, plus raises it by 0.1 to 1.1, and
		// minus lowers it back to 1.0.
		widget.setZoomFactor(2.0);
		assertEquals(2.0, view.getZoom(), 1e-9);
		Event.fireEvent(view, shortcut(KeyCode.DIGIT0));
		assertEquals(1.0, view.getZoom(), 1e-9);
		Event.fireEvent(view, shortcut(KeyCode.ADD));
		assertEquals(1.1, view.getZoom(), 1e-9);
		Event.fireEvent(view, shortcut(KeyCode.SUBTRACT));
		assertEquals(1.0, view.getZoom(), 1e-9);
		assertNotNull(view.getOnDragOver(), "drag and drop into the page is blocked");
		assertNotNull(view.getOnDragDropped());
	}

	@Test
	void aFailedLoadIsRequestedAgainWithATimeout() throws Exception {
		// A local server drops the WebView's request and leaves the widget's repeated one unanswered for 20 s.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread serving = new Thread(() -> {
				try {
					while (true) {
						try (Socket socket = server.accept()) {
							BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
							boolean bRepeated = false;
							for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
								// The loop reads the header lines up to the blank line that ends
								// them; the or-assignment keeps the flag set once the marked
								// header has been seen.
								bRepeated |= line.equals("Accept-Language: de-de,en-us;q=0.8,en;q=0.7");
							}
							if (bRepeated) {
								// The first request's socket is closed with no answer when the try
								// block ends; the repeated one is held for 20 s, longer than the
								// widget waits.
								Thread.sleep(20_000);
							}
						}
					}
				} catch (IOException | InterruptedException e) {
					// the server socket is closed: the test is over
				}
			});
			// A daemon thread does not keep the JVM alive; its loop ends when accept fails on the
			// closed server socket.
			serving.setDaemon(true);
			serving.start();
			List<Exception> exceptions = new ArrayList<>();
			WebViewWidget widget = new WebViewWidget(shell, SWT.NONE) {
				@Override
				public void handleRequestException(Exception exception) {
					exceptions.add(exception);
				}
			};
			shell.open();
			long start = System.currentTimeMillis();
			widget.setURL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/page");
			while (exceptions.isEmpty() && System.currentTimeMillis() - start < 40_000) {
				pump(20);
			}
			assertInstanceOf(SocketTimeoutException.class, exceptions.get(0));
			// The timeout arrived in under 15 s, long before the server's 20-second hold ended.
			assertTrue(System.currentTimeMillis() - start < 15_000, "the UI waited no longer than the timeout");
		}
	}

	@Test
	void zoomKeysStopWhenTheHandlerIsDisposed() {
		WebView view = webView(new WebViewWidget(shell, SWT.NONE));
		// A second zoom handler on the same view, next to the widget's own.
		WebViewZoomHandler handler = new WebViewZoomHandler(view);
		view.setZoom(1.0);
		Event.fireEvent(view, shortcut(KeyCode.ADD));
		// Both handlers react to one key: 1.0 + 0.1 + 0.1 = 1.2.
		assertEquals(1.2, view.getZoom(), 1e-9, "the widget's own handler and this one");
		handler.dispose();
		Event.fireEvent(view, shortcut(KeyCode.ADD));
		// After dispose only one step remains: 1.2 + 0.1 = 1.3.
		assertEquals(1.3, view.getZoom(), 1e-9, "only the widget's own handler is left");
	}

	@Test
	void goesBackAndForwardBetweenPages(@TempDir Path dir) throws Exception {
		Path first = Files.writeString(dir.resolve("first.html"), "<html><body>first</body></html>");
		Path second = Files.writeString(dir.resolve("second.html"), "<html><body>second</body></html>");
		WebViewWidget widget = new WebViewWidget(shell, SWT.NONE);
		shell.open();
		widget.setURL(first.toUri().toString());
		waitLoaded(widget);
		assertFalse(widget.canGoPageBack());
		widget.setURL(second.toUri().toString());
		// The pause lets the new load start; otherwise waitLoaded would return at once on the
		// first page's SUCCEEDED state.
		pump(100);
		waitLoaded(widget);
		assertTrue(widget.canGoPageBack());
		widget.goPageBack();
		pump(300);
		waitLoaded(widget);
		assertTrue(widget.getURL().endsWith("first.html"), widget.getURL());
		assertTrue(widget.canGoPageForward());
		widget.goPageForward();
		pump(300);
		waitLoaded(widget);
		assertTrue(widget.getURL().endsWith("second.html"), widget.getURL());
		widget.reload();
		pump(100);
		waitLoaded(widget);
		assertEquals("second", widget.getUnderlyingDOM().getElementsByTagName("body").item(0).getTextContent());
	}
}
