/*
 * Tests the jobs built on WebViewWidget inside a live SWT shell: the fragment viewer and the
 * dashboard viewer loading and reloading their page, the context-menu actions copy, paste and
 * print, the print dialog ending without a printer or after a failed job, and link clicks. Each
 * test puts its widget into the shell made for that test instance, which is disposed after the
 * test. The WebViewSupport helpers pump the SWT loop, which also runs the FX work, until a page
 * has loaded or a time has passed. Results are read back through the DOM, executed JavaScript, the
 * system clipboard and the shells that are open.
 */
package com.prironix.commons.ui.webView;

import static com.prironix.commons.ui.webView.WebViewSupport.pump;
import static com.prironix.commons.ui.webView.WebViewSupport.waitLoaded;
import static com.prironix.commons.ui.webView.WebViewSupport.webView;
import static com.prironix.commons.ui.webView.WebViewSupport.widgetIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.event.EventType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.events.EventTarget;

import com.prironix.commons.ui.webView.internal.WebViewPrintDialog;
import com.prironix.commons.ui.webView.internal.WebViewPrintHandler;
import com.prironix.commons.ui.webView.menuactions.WebViewCopy;
import com.prironix.commons.ui.webView.menuactions.WebViewPaste;
import com.prironix.commons.ui.webView.menuactions.WebViewPrint;
import com.prironix.commons.ui.webView.menuactions.WebViewPrintWithSettings;

class WebViewJobsTest {

	/**
	 * JUnit makes a new test instance for each test method by default, so every test gets its own
	 * shell.
	 */
	private final Shell shell = WebViewSupport.shell();

	@AfterEach
	void disposeShell() {
		// Disposing the shell also disposes the widgets in it; shell() turned implicit exit off,
		// so the FX toolkit stays up for the next test.
		shell.dispose();
	}

	/** A caller's provider of HTML fragments. */
	static final class Fragments implements IHTMLFragmentProvider {
		/**
		 * The element carries the id 'f', so the test can look it up again after each update.
		 */
		String content = "<b id='f'>first</b>";
		/**
		 * When this is set, getFragmentContent throws, to show how the viewer handles a provider
		 * that keeps failing.
		 */
		boolean bFailing;
		/**
		 * Counts every call, failing ones included, so the test can tell how often the viewer
		 * asked after a failure.
		 */
		int iCalls;

		@Override
		public String getFragmentContent() {
			iCalls++;
			if (bFailing) {
				throw new IllegalStateException("no fragment now");
			}
			return content;
		}
	}

	/** The caller's editor support, called from the page's JavaScript. */
	public static final class Editors implements IEditorSupport {
		/**
		 * Records, in order, each path that the page's script passes to openInNewEditor.
		 */
		public final List<String> opened = new ArrayList<>();

		@Override
		public void openInNewEditor(String filePath) {
			opened.add(filePath);
		}

		@Override
		public boolean isDirty() {
			// A fixed true value, so a TRUE result from the script shows that this method was
			// reached from JavaScript.
			return true;
		}
	}

	/** A widget in the open shell with the page loaded. */
	private WebViewWidget loaded(String strHtml) {
		WebViewWidget widget = new WebViewWidget(shell, SWT.NONE);
		shell.open();
		widget.loadContent(strHtml);
		// waitLoaded throws an AssertionError if the load has not reached SUCCEEDED within 20
		// seconds.
		waitLoaded(widget);
		return widget;
	}

	@Test
	void fragmentViewerShowsTheProvidersFragment() {
		Fragments fragments = new Fragments();
		// The viewer builds its own WebViewWidget, which widgetIn finds below; the last argument
		// comes back as the widget's TEST_COMP_NAME.
		HTMLFragmentViewer viewer = new HTMLFragmentViewer(shell, SWT.NONE, fragments, "Fragment");
		shell.open();
		WebViewWidget widget = widgetIn(shell);
		assertEquals("Fragment", widget.getData("TEST_COMP_NAME"));
		waitLoaded(widget);
		assertEquals("first", widget.getUnderlyingDOM().getElementById("f").getTextContent());
		fragments.content = "<i id='f'>second</i>";
		// The new fragment is read from the DOM without any pumping, so updateContent must show it
		// before it returns.
		viewer.updateContent();
		assertEquals("second", widget.getUnderlyingDOM().getElementById("f").getTextContent());
		// A null fragment leaves a page that has no element with the id 'f'.
		fragments.content = null;
		viewer.updateContent();
		assertNull(widget.getUnderlyingDOM().getElementById("f"));
		fragments.bFailing = true;
		int iCallsBefore = fragments.iCalls;
		viewer.updateContent();
		// Two seconds of event handling leave time for any reloads that the failure sets off.
		pump(2000);
		// Exactly two more calls: one for the update itself and one for the single reload;
		// reloading on every failure would raise the count further within the two seconds.
		assertEquals(iCallsBefore + 2, fragments.iCalls, "a lasting failure reloads the page once, not forever");
	}

	@Test
	void dashboardPageCallsTheEditorSupportAndReloadsWhenShownAfterAChange(@TempDir Path dir) throws Exception {
		// open1 returns the value of isDirty, so one call tests both Java methods as they are
		// reached through window.editorSupport.
		Path page = Files.writeString(dir.resolve("dashboard.html"),
				"<html><body><p id='p'>v1</p><script>function open1() { window.editorSupport.openInNewEditor('/docs/a.xml'); return window.editorSupport.isDirty(); }</script></body></html>");
		Editors editors = new Editors();
		DocumentDashboardViewer dashboard = new DocumentDashboardViewer(shell, SWT.NONE, editors);
		shell.open();
		dashboard.setURL(page.toUri().toString());
		WebViewWidget widget = widgetIn(shell);
		waitLoaded(widget);
		assertEquals(Boolean.TRUE, widget.executeJSMethod("open1()"));
		assertEquals(List.of("/docs/a.xml"), editors.opened);

		// Rewriting the file changes what a reload would show, without telling the dashboard.
		Files.writeString(page, "<html><body><p id='p'>v2</p></body></html>");
		// After contentShown alone the page still shows v1 once 300 ms have passed.
		dashboard.contentShown();
		pump(300);
		assertEquals("v1", widget.getUnderlyingDOM().getElementById("p").getTextContent(), "no reload without a change");
		// Marking the content as changed makes the next contentShown reload the page, which then
		// shows v2.
		dashboard.contentChanged();
		dashboard.contentShown();
		// The pause lets the reload start; before that, the load worker still reports the earlier
		// SUCCEEDED, and waitLoaded would return at once.
		pump(300);
		waitLoaded(widget);
		assertEquals("v2", widget.getUnderlyingDOM().getElementById("p").getTextContent());
		assertFalse(dashboard.isDisposed());
	}

	@Test
	void contextMenuOffersTheActionsWithTheirOwnIds() {
		WebViewWidget widget = loaded("<html><body><p>text</p></body></html>");
		WebView view = webView(widget);
		// A handler with its own actions only; the test below adds paste to it.
		WebViewContextMenuHandler handler = new WebViewContextMenuHandler();
		ContextMenu menu = new ContextMenu();
		handler.fillContextMenu(view, menu);
		// The menu items appear in the order of the handler's actions: Copy, Print, then Print....
		assertEquals(List.of("Copy", "Print", "Print..."), menu.getItems().stream().map(MenuItem::getText).toList());
		// Items are looked up by the ID constant of their action.
		MenuItem print = handler.getMenuItem(WebViewPrint.ID);
		MenuItem printWithSettings = handler.getMenuItem(WebViewPrintWithSettings.ID);
		assertEquals("Print", print.getText());
		assertEquals("Print...", printWithSettings.getText());
		// SHORTCUT_DOWN stands for Ctrl on most platforms and for Cmd on macOS.
		assertEquals(new javafx.scene.input.KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN), printWithSettings.getAccelerator());
		assertNotNull(handler.getMenuItem(WebViewCopy.ID).getGraphic(), "the icon");
		widget.setContextMenuHandler(handler);
		// This assumes that the machine running the test has no printer.
		assertTrue(print.isDisable(), "no printer here: the print actions are disabled");
		assertTrue(handler.getMenuItem(WebViewCopy.ID).isDisable(), "nothing selected");

		// A separate WebViewCopy instance acts directly on the view, outside the menu.
		WebViewCopy copy = new WebViewCopy();
		// Selects the whole content of the first p element through a DOM range, after clearing any
		// earlier selection.
		widget.executeJSMethod("var r = document.createRange(); r.selectNodeContents(document.getElementsByTagName('p')[0]);"
				+ " window.getSelection().removeAllRanges(); window.getSelection().addRange(r);");
		assertTrue(copy.isEnabled(view));
		copy.run(view);
		assertEquals("text", Clipboard.getSystemClipboard().getString());
	}

	@Test
	void pasteFromTheMenuAndWithCtrlVInsertsTheTextOnce() {
		WebViewWidget widget = loaded("<html><body><input id='in' value='Qty: '></body></html>");
		WebView view = webView(widget);
		// The instance initializer adds WebViewPaste to m_Actions, so the menu built below also
		// has a Paste item.
		WebViewContextMenuHandler handler = new WebViewContextMenuHandler() {
			{
				m_Actions.add(new WebViewPaste()); // a caller's menu with paste
			}
		};
		widget.setContextMenuHandler(handler);
		ClipboardContent content = new ClipboardContent();
		content.putString("12");
		Clipboard.getSystemClipboard().setContent(content);
		// Paste stays disabled while no element in the page has the focus.
		assertFalse(new WebViewPaste().isEnabled(view), "nothing focused");
		// Caret at 5, just after the five characters of 'Qty: ', so the paste lands at the end.
		widget.executeJSMethod("var i = document.getElementById('in'); i.focus(); i.setSelectionRange(5, 5);");
		handler.fillContextMenu(view, new ContextMenu());
		assertEquals("Paste", handler.getMenuItem(WebViewPaste.ID).getText());
		// fire runs the item's action just as a click on the item would.
		handler.getMenuItem(WebViewPaste.ID).fire();
		assertEquals("Qty: 12", widget.executeJSMethod("document.getElementById('in').value"));
		// Arguments are shift false, control true, alt false, meta false; press and release
		// together. The value then grows by exactly one '12', to 'Qty: 1212', so the text is
		// inserted once and not twice.
		for (EventType<KeyEvent> type : List.of(KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED)) {
			view.fireEvent(new KeyEvent(type, "", "", KeyCode.V, false, true, false, false)); // Ctrl+V
		}
		pump(100);
		assertEquals("Qty: 1212", widget.executeJSMethod("document.getElementById('in').value"));
	}

	@Test
	void printingWithoutAPrinterTellsTheUser() {
		WebViewWidget widget = new WebViewWidget(shell, SWT.NONE);
		webView(widget).setFocusTraversable(false); // nothing in the scene takes the focus
		shell.open();
		widget.loadContent("<html><body>print me</body></html>");
		waitLoaded(widget);
		assertNull(widget.getScene().getFocusOwner());
		List<String> titles = new ArrayList<>();
		Display display = Display.getDefault();
		// The timer fires while print() is still running the event loop for its message; after 1.5
		// s it records every shell titled Print and presses its first button.
		display.timerExec(1500, () -> {
			for (Shell s : display.getShells()) {
				if ("Print".equals(s.getText())) {
					titles.add(s.getText());
					// findButton searches depth-first and takes the first button it finds as the
					// OK button.
					Button ok = findButton(s);
					ok.notifyListeners(SWT.Selection, new Event());
				}
			}
			// If no Print shell turned up, every other shell is disposed so that print() returns
			// and the assertion reports the failure instead of hanging.
			for (Shell s : titles.isEmpty() ? display.getShells() : new Shell[0]) {
				if (s != shell) {
					s.dispose(); // a print dialog that did not end by itself
				}
			}
		});
		new WebViewPrintHandler(widget).print();
		// Exactly one Print message was shown.
		assertEquals(List.of("Print"), titles, "the no-printer message");
	}

	@Test
	void aFailingPrintJobStillEndsThePrintDialog() {
		shell.open();
		Display display = Display.getDefault();
		// Disposes every shell except the test's own, which ends a dialog that is stuck.
		Runnable unstick = () -> {
			for (Shell s : display.getShells()) {
				if (s != shell) {
					s.dispose();
				}
			}
		};
		// A safety timer: after 10 s it ends the dialog so that the test cannot hang.
		display.timerExec(10_000, unstick);
		long start = System.currentTimeMillis();
		new WebViewPrintDialog(shell, new javafx.scene.layout.Pane(), job -> {}, true).open(); // a node in no scene: the job fails
		// SWT's timerExec with a negative time cancels the pending unstick runnable.
		display.timerExec(-1, unstick);
		// open() returned within 10 s, so the dialog ended without the safety timer.
		assertTrue(System.currentTimeMillis() - start < 10_000, "the dialog closed by itself");
	}

	/**
	 * Depth-first search over the children in order; returns the first Button found, or null if
	 * there is none.
	 */
	private static Button findButton(org.eclipse.swt.widgets.Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button button) {
				return button;
			}
			if (child instanceof org.eclipse.swt.widgets.Composite composite) {
				Button found = findButton(composite);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void linksInsideStayInside() {
		WebViewWidget widget = new WebViewWidget(shell, SWT.NONE);
		List<String> clicked = new ArrayList<>();
		// The listener records the string form of the event's current target, which the assertion
		// below expects to be the link's href.
		widget.setLinkClickedEvent(evt -> clicked.add(evt.getCurrentTarget().toString()));
		shell.open();
		widget.loadContent("<html><body><a id='in' href='ssydbp://docs/a.xml'><span id='s'>inside</span></a></body></html>");
		waitLoaded(widget);
		// The click hits the span inside the link, so the listener fires for the enclosing a
		// element.
		widget.executeJSMethod("document.getElementById('s').click()");
		assertEquals(List.of("ssydbp://docs/a.xml"), clicked, "the registrator put the listener on every link");

		// The caller's application serves its ssydbp links through an OSGi URL handler, as an RCP application does.
		java.util.Hashtable<String, Object> properties = new java.util.Hashtable<>();
		// Registers a URL stream handler for the ssydbp scheme with OSGi; openConnection throws
		// because the test needs only the scheme to be registered.
		properties.put(org.osgi.service.url.URLConstants.URL_HANDLER_PROTOCOL, new String[] { "ssydbp" });
		org.osgi.framework.FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(org.osgi.service.url.URLStreamHandlerService.class,
				new org.osgi.service.url.AbstractURLStreamHandlerService() {
					@Override
					public java.net.URLConnection openConnection(java.net.URL url) throws java.io.IOException {
						throw new java.io.IOException("not needed here");
					}
				}, properties);
		ExternOpenLinkClickedEvent extern = new ExternOpenLinkClickedEvent();
		boolean[] prevented = new boolean[1];
		EventTarget inside = (EventTarget) widget.getUnderlyingDOM().getElementById("in");
		// Current target is the link and target is the inner span, as for a click on the span that
		// has bubbled up to the link.
		org.w3c.dom.events.Event clickOnSpan = fakeEvent(inside, (EventTarget) widget.getUnderlyingDOM().getElementById("s"), prevented);
		extern.handleEvent(clickOnSpan);
		// prevented stays false only if handleEvent never called preventDefault.
		assertFalse(prevented[0], "an ssydbp link stays inside, also when an element inside it was clicked");
	}

	/**
	 * A dynamic proxy for a DOM Event: it answers getCurrentTarget and getTarget, sets the flag on
	 * preventDefault, and returns null for every other method.
	 */
	private static org.w3c.dom.events.Event fakeEvent(EventTarget current, EventTarget target, boolean[] prevented) {
		return (org.w3c.dom.events.Event) java.lang.reflect.Proxy.newProxyInstance(WebViewJobsTest.class.getClassLoader(),
				new Class<?>[] { org.w3c.dom.events.Event.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getCurrentTarget" -> current;
				case "getTarget" -> target;
				case "preventDefault" -> {
					prevented[0] = true;
					yield null;
				}
				default -> null;
				});
	}
}
