/*
 * Covers assorted helpers of the ui bundle, each test on its own shell: a drop-down tool item
 * adapter and a radio-cycling drop-down action in a toolbar manager, a virtual table viewer and a
 * dialog cell editor, the asynchronous busy indicator, a tray notification, loading of the dialog
 * constants on a background thread, and clipboard, colour, font, image, key and focus helpers.
 * Where work runs on another thread, the tests pump the display while they wait.
 */
package com.prironix.commons.ui.widgets;

import static com.prironix.commons.ui.UiTestSupport.pump;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.RGBData;
import com.prironix.commons.ui.AbstractSelectAllKeyPressedListener;
import com.prironix.commons.ui.FocusableControl;
import com.prironix.commons.ui.IDlgAndWzrdConstants;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.cellediting.AbstractTextDialogCellEditor;
import com.prironix.commons.ui.cellediting.ApplyAction;
import com.prironix.commons.ui.notification.TrayTooltipNotification;
import com.prironix.commons.ui.tools.CustomBusyIndicator;
import com.prironix.commons.ui.tools.IAsyncShowWhileCallback;
import com.prironix.commons.ui.util.BundleResourceManager;
import com.prironix.commons.ui.util.ClipboardUtils;
import com.prironix.commons.ui.util.IdentifiableActionContributionItem;
import com.prironix.commons.ui.util.RGBConverter;
import com.prironix.commons.ui.widgetfactory.SWTWidgetFactory;
import com.prironix.commons.ui.widgets.toolbaradapter.ToolbarDropDownMenuAdapter;
import com.prironix.commons.ui.widgets.virtualTable.SSYVirtualTableViewer;

class ToolsAndUtilitiesTest {

	private final Shell shell = new Shell(UiTestSupport.display());

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	@Test
	void toolBarsAndMenus() {
		shell.setLayout(new FillLayout());
		ToolBar bar = new ToolBar(shell, SWT.NONE);
		ToolItem drop = new ToolItem(bar, SWT.DROP_DOWN);
		List<Object> changes = new ArrayList<>();
		// The item's text is the prefix "Mode: " followed by the selected name. The listener logs
		// each change as old->new.
		ToolbarDropDownMenuAdapter adapter = new ToolbarDropDownMenuAdapter(drop, "Mode: ", "", (oldData, newData) -> changes.add(oldData + "->" + newData));
		adapter.add("fast", 1, null);
		adapter.add("slow", 2, null);
		adapter.select("slow");
		assertEquals("Mode: slow", drop.getText());
		assertEquals(2, adapter.getSelectedData());
		assertTrue(changes.isEmpty(), "selecting from code tells no one");
		// Index 0 is "fast", the first item added.
		adapter.select(0);
		assertEquals("fast", adapter.getSelectedItemName());
		// Only two items exist, so index 5 is out of bounds.
		assertThrows(IndexOutOfBoundsException.class, () -> adapter.select(5));
		adapter.select("slow");
		adapter.remove("slow");
		assertNull(adapter.getSelectedItemName(), "the removed item is no longer the selection");
		Event press = new Event();
		press.widget = drop;
		// Simulates a press on the drop-down button itself by wrapping an event whose widget is
		// the tool item.
		adapter.widgetSelected(new SelectionEvent(press));
		assertEquals("fast", adapter.getSelectedItemName(), "pressing the button selects the remaining item");

		SSYToolBarManager manager = new SSYToolBarManager(bar);
		List<String> ran = new ArrayList<>();
		MenuManager modes = new MenuManager();
		Action one = new Action("One", IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				ran.add("one");
			}
		};
		Action two = new Action("Two", IAction.AS_RADIO_BUTTON) {
			@Override
			public void run() {
				ran.add("two");
			}
		};
		// "One" starts checked, and a separator sits between the two radio actions.
		one.setChecked(true);
		modes.add(one);
		modes.add(new Separator());
		modes.add(two);
		DropDownRadioMenuAction cycle = new DropDownRadioMenuAction(modes);
		manager.add(new IdentifiableActionContributionItem(cycle, "Tools_Cycle"));
		manager.update(true);
		// Each run is expected to move to the next radio action, skip the separator, run it and
		// take its text. A second run wraps back to "One".
		cycle.run();
		assertEquals(List.of("two"), ran);
		assertEquals("Two", cycle.getText());
		assertTrue(two.isChecked() && !one.isChecked());
		cycle.run();
		assertEquals("One", cycle.getText());
		assertEquals(IAction.AS_DROP_DOWN_MENU, cycle.getStyle());
		// The cycle action was added last, so its tool item is the bar's last item.
		ToolItem cycleItem = bar.getItem(bar.getItemCount() - 1);
		assertEquals("Tools_Cycle", cycleItem.getData("TEST_COMP_NAME"));
		bar.dispose();
		assertEquals(0, manager.getItems().length, "disposing the bar empties the manager");
	}

	@Test
	void virtualTableCanBeEmptiedAndTheCellEditorFinishes() {
		shell.setLayout(new FillLayout());
		SSYVirtualTableViewer viewer = new SSYVirtualTableViewer(new Table(shell, SWT.VIRTUAL));
		List<String> rows = List.of("a", "b", "c");
		viewer.setContentProvider(new ILazyContentProvider() {
			@Override
			public void updateElement(int index) {
				// The lazy provider fills in a row only when the table asks for that index.
				viewer.replace(rows.get(index), index);
			}

			@Override
			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		viewer.setInput(rows);
		viewer.setItemCount(3);
		assertEquals(3, viewer.getTable().getItemCount());
		// A count of zero must empty the table, and the table must be able to grow again
		// afterwards.
		viewer.setItemCount(0);
		assertEquals(0, viewer.getTable().getItemCount());
		viewer.setItemCount(2);
		assertEquals(2, viewer.getTable().getItemCount());

		List<ApplyAction> finished = new ArrayList<>();
		AtomicInteger dialogs = new AtomicInteger();
		// Anonymous subclass that exposes the protected open-dialog button, records how editing
		// finished, counts dialog opens and adds a "+" button beside the dialog button.
		var editor = new AbstractTextDialogCellEditor(shell, SWT.NONE) {
			org.eclipse.swt.widgets.Button openButton() {
				return m_btnOpenDialog;
			}

			@Override
			protected void handleEditingExplicitlyFinished(ApplyAction action) {
				finished.add(action);
			}

			@Override
			protected void handleOpenDialog() {
				dialogs.incrementAndGet();
			}

			@Override
			protected void createAdditionalButtons(Composite cmpButtonParent) {
				new org.eclipse.swt.widgets.Button(cmpButtonParent, SWT.PUSH).setText("+");
			}
		};
		editor.setValue("value");
		assertEquals("value", editor.getTextControl().getText());
		// Selection on the open-dialog button must call handleOpenDialog once.
		editor.openButton().notifyListeners(SWT.Selection, new Event());
		assertEquals(1, dialogs.get());
		editor.activate();
		editor.getControl().setVisible(true); // as the viewer shows the editor in its cell
		Event focusIn = new Event();
		// The event names the "+" button as its widget, that is, focus moving to a control inside
		// the editor.
		focusIn.widget = UiTestSupport.find(shell, org.eclipse.swt.widgets.Button.class, b -> "+".equals(b.getText()));
		editor.handleEvent(focusIn);
		assertTrue(editor.isActivated(), "focus on a button added beside the dialog button keeps the editor open");
		assertEquals(List.of(), finished);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// MOD2 is Shift, so Shift+Enter finishes editing with SHIFT_CR.
		enter.stateMask = SWT.MOD2;
		editor.getTextControl().notifyListeners(SWT.KeyDown, enter);
		assertEquals(List.of(ApplyAction.SHIFT_CR), finished);
	}

	@Test
	void busyIndicatorRunsTheJobAndCallsBack() throws Exception {
		shell.open();
		List<String> calls = new ArrayList<>();
		CountDownLatch ran = new CountDownLatch(1);
		// The job only counts down the latch, and the callback records each notice it receives.
		CustomBusyIndicator.getInstance().asyncShowWhile(ran::countDown, new IAsyncShowWhileCallback() {
			@Override
			public void jobFinished() {
				calls.add("finished");
			}

			@Override
			public void jobFailed(Exception e) {
				calls.add("failed");
			}

			@Override
			public void busyFeedbackStopped() {
				calls.add("stopped");
			}
		});
		// The wait cursor must be on the shell as soon as asyncShowWhile returns, before the job
		// is known to have run.
		assertSame(UiTestSupport.display().getSystemCursor(SWT.CURSOR_WAIT), shell.getCursor());
		// Pumps for up to 5000 ms so that callbacks posted to the UI thread can run; the loop
		// stops early once "stopped" arrives.
		long end = System.currentTimeMillis() + 5000;
		while (!calls.contains("stopped") && System.currentTimeMillis() < end) {
			pump(50);
		}
		assertEquals(0, ran.getCount());
		assertTrue(calls.contains("finished") && calls.contains("stopped"), calls.toString());
		assertNotSame(UiTestSupport.display().getSystemCursor(SWT.CURSOR_WAIT), shell.getCursor());
		// The overload without a callback rejects a null job.
		assertThrows(IllegalArgumentException.class, () -> CustomBusyIndicator.getInstance().asyncShowWhile(null));
	}

	@Test
	void trayNotificationShowsItsBalloon() {
		// A blank 16 by 16 image serves as the tray icon and is disposed in the finally block.
		Image icon = new Image(UiTestSupport.display(), 16, 16);
		try {
			TrayTooltipNotification notification = new TrayTooltipNotification(icon);
			List<String> selected = new ArrayList<>();
			notification.show("Done", "The export has finished.", () -> selected.add("selected"));
			// The notification's item is taken to be the tray's last item.
			org.eclipse.swt.widgets.TrayItem item = UiTestSupport.display().getSystemTray().getItem(UiTestSupport.display().getSystemTray().getItemCount() - 1);
			assertTrue(item.getVisible());
			assertEquals("The export has finished.", item.getToolTip().getMessage());
			assertEquals("Done", item.getToolTip().getText());
			// Selection on the balloon tooltip must run the callback given to show.
			item.getToolTip().notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("selected"), selected);
			item.dispose();
		} finally {
			icon.dispose();
		}
	}

	@Test
	void dialogConstantsLoadFirstOnABackgroundThread() throws Exception {
		// a loader of its own defines the interface afresh, whatever other tests loaded before
		String strName = IDlgAndWzrdConstants.class.getName();
		// Defines from the same .class bytes every class whose name starts with the interface's
		// name, nested classes included, so their static initialisation runs again in this loader;
		// every other name goes to the parent loader.
		ClassLoader fresh = new ClassLoader(IDlgAndWzrdConstants.class.getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Checking loaded classes first returns the existing class on a repeated request,
				// since defining the same name twice in one loader throws a LinkageError.
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null || !name.startsWith(strName)) {
					return loaded != null ? loaded : super.loadClass(name, resolve);
				}
				try (var in = IDlgAndWzrdConstants.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		AtomicReference<Object> loaded = new AtomicReference<>();
		// forName with initialize set to true runs the static initialiser on this thread, and the
		// field is then read. Any Throwable is stored, so a failure shows up in the final
		// assertEquals instead of ending the thread unseen.
		Thread job = new Thread(() -> {
			try {
				loaded.set(Class.forName(strName, true, fresh).getField("INFO_COMPOSITE_BACKGROUND").get(null));
			} catch (Throwable t) {
				loaded.set(t);
			}
		});
		job.start();
		// Pumps rather than joining, so the UI thread keeps handling display work while the
		// background thread runs.
		while (job.isAlive()) {
			pump(20);
		}
		// The loaded constant must be the display's system info background colour.
		assertEquals(UiTestSupport.display().getSystemColor(SWT.COLOR_INFO_BACKGROUND), loaded.get());
	}

	@Test
	void clipboardColoursFontsImagesAndSmallHelpers() {
		ClipboardUtils.transferStringToClipboard("copied", UiTestSupport.display());
		Clipboard clipboard = new Clipboard(UiTestSupport.display());
		assertEquals("copied", clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();

		// Converts RGBData to RGB and back; the blue value 3 must survive the round trip.
		RGB rgb = RGBConverter.getRGB(new RGBData(1, 2, 3));
		assertEquals(new RGB(1, 2, 3), rgb);
		assertEquals(3, RGBConverter.getRGBData(rgb).getBlue());

		BundleResourceManager resources = new BundleResourceManager("com.prironix.commons.ui");
		Image padded = null;
		try {
			Color color = resources.getColor(10, 20, 30);
			// Asking by ints or by RGB for the same values must return the same Color instance.
			assertSame(color, resources.getColor(new RGB(10, 20, 30)), "shared by the manager");
			assertNotNull(resources.getColor(SWT.COLOR_RED));
			Font bold = resources.createFont(SWT.BOLD);
			assertTrue((bold.getFontData()[0].getStyle() & SWT.BOLD) != 0);
			Image base = resources.getBundleImage("icons/rating_good.png");
			Image decorated = resources.getDecoratedImg(base, "icons/searching/error.png");
			assertEquals(16, decorated.getBounds().width);
			// An 8 by 8 target yields an image 8 pixels wide.
			assertEquals(8, resources.getScaledImage(base, 8, 8).getBounds().width);
			padded = resources.getScaledImage(base, 16, 8); // centred on a canvas of the target size
			assertEquals(16, padded.getBounds().width);
			assertNotNull(resources.getMissingImage());
		} finally {
			resources.dispose();
		}
		// padded is read after the manager's dispose, which must have freed it as well.
		assertTrue(padded.isDisposed(), "the manager frees the padded image too");

		shell.setLayout(new FillLayout());
		Text text = SWTWidgetFactory.getInstance().createText(shell, SWT.BORDER, "abc", "tip");
		assertEquals("tip", text.getToolTipText());
		List<String> selectAll = new ArrayList<>();
		text.addKeyListener(new AbstractSelectAllKeyPressedListener() {
			@Override
			protected void executeSelectAll(KeyEvent evt) {
				selectAll.add("all");
			}
		});
		// MOD1 with keyCode 'a' is select-all; the plain 'a' that follows must not trigger it, so
		// the list holds one entry.
		Event ctrlA = new Event();
		ctrlA.keyCode = 'a';
		ctrlA.stateMask = SWT.MOD1;
		text.notifyListeners(SWT.KeyDown, ctrlA);
		Event plainA = new Event();
		plainA.keyCode = 'a';
		text.notifyListeners(SWT.KeyDown, plainA);
		assertEquals(List.of("all"), selectAll);

		FocusableControl focusable = new FocusableControl(text);
		// The text cannot take focus while the shell is not yet open.
		assertFalse(focusable.canFocus(), "not visible before the shell opens");
		shell.open();
		assertTrue(focusable.canFocus());
		text.setEnabled(false);
		// A disabled control must refuse focus, and a FocusableControl wrapping null reports that
		// it cannot focus.
		assertFalse(focusable.forceFocus());
		assertFalse(new FocusableControl(null).canFocus());
	}
}
