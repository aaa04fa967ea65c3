/*
 * Opens caller-style title-area dialogs and checks what they store in a settings section named
 * after their class: a text field's value, the shell's width as a proportion of the monitor, and
 * the maximized flag. A second dialog of the same class must get that value and size back, while a
 * dialog of another class sees none of it. Other tests cover the preference that turns
 * proportional sizing off, the stacking dialog moving away from a small parent, and redraws when
 * the custom date-time drop-down closes. After each test the proportional-size preference is set
 * back to true, so no test leaves it off for the next.
 */
package com.prironix.commons.ui.dialogs;

import static com.prironix.commons.ui.UiTestSupport.later;
import static com.prironix.commons.ui.UiTestSupport.pump;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.Activator;
import com.prironix.commons.ui.CustomCDateTime;
import com.prironix.commons.ui.HelpSectionData;
import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.SsyDialogUtils;
import com.prironix.commons.ui.SsyStackingTitleAreaDialog;
import com.prironix.commons.ui.SsyTitleAreaDialog;
import com.prironix.commons.ui.SsyViewSettings;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.preferences.CommonsPreferenceStore;

/** A caller's title-area dialogs: sections, help pane, and size and state kept per dialog class. */
class SsyTitleAreaDialogTest {

	/** A caller's dialog: a note with some fields and a help pane. */
	static class NoteDialog extends SsyStackingTitleAreaDialog {
		Text text;
		Combo combo;
		Spinner spinner;
		CustomCDateTime date;
		HelpSectionData help;
		String restored;

		NoteDialog(Shell parent) {
			super(parent);
			initializeResourceManager(Activator.PLUGIN_ID);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			setTitle("Notes");
			setMessage("Write a note");
			Composite main = createCompositeMain(area, true);
			createSectionTitle(main, "Note");
			createLabel(main, SWT.NONE, "Text:", "the note text");
			text = createText(main, SWT.BORDER, "the note");
			combo = createCombo(main, SWT.READ_ONLY, new String[] { "low", "high" }, "high", "priority");
			// The test expects the last argument to become the spinner's minimum.
			spinner = createSpinner(main, SWT.BORDER, "count", 2);
			createButton(main, SWT.CHECK, "Done", "done", false);
			date = createCustomDateTime(main, SWT.BORDER);
			// The help text keeps its <a> markup and is found later as the text of a Link.
			help = addHelpSection("Help", "Write <a>anything</a>.", null);
			recalculateHelpComposite();
			return area;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Note dialog");
		}

		@Override
		protected void restoreDialogState(ISsyViewSettings settings) {
			// The empty default applies when this dialog class has stored nothing yet.
			restored = settings.getString("note", "");
			text.setText(restored);
		}

		@Override
		protected void persistDialogState(ISsyViewSettings settings) {
			// Stored under the note key, which the test reads back directly through a new
			// SsyViewSettings.
			settings.putString("note", text.getText());
		}

		/**
		 * Exposes the protected position correction, so the test can call it with bounds it
		 * chooses.
		 */
		Point corrected(Rectangle parentBounds, Point location) {
			return getCorrectedPosition(parentBounds, location);
		}
	}

	/** A plain (not stacking) dialog of another class: its settings are its own. */
	static class OtherDialog extends SsyTitleAreaDialog {
		OtherDialog(Shell parent) {
			super(parent);
		}

		Point initialSize() {
			return getInitialSize();
		}

		@Override
		protected void restoreDialogState(ISsyViewSettings settings) {
		}

		@Override
		protected void persistDialogState(ISsyViewSettings settings) {
		}
	}

	private final Shell parent = new Shell(UiTestSupport.display());

	@AfterEach
	void disposeParent() {
		parent.dispose();
		CommonsPreferenceStore.getInstance().setSaveProportionalSize(true);
	}

	@Test
	void secondOpenRestoresWhatTheFirstStored() {
		NoteDialog first = new NoteDialog(parent);
		later(() -> {
			Shell shell = first.getShell();
			assertTrue(shell.isVisible());
			assertEquals("high", first.combo.getText());
			assertEquals(2, first.spinner.getMinimum());
			assertNotNull(UiTestSupport.find(shell, Link.class, l -> l.getText().equals("Write <a>anything</a>.")));
			first.help.setMessage("More <a>help</a>");
			first.text.setText("remember me");
			shell.setSize(640, 520);
			// The 640 by 520 size is what the test expects to be stored and reused; the pump lets
			// the resize take effect before close.
			pump(200);
			first.close();
		});
		first.open();

		// Reads the section the dialog used, named by its class's canonical name.
		ISsyViewSettings stored = new SsyViewSettings(NoteDialog.class.getCanonicalName(), Activator.getDefault());
		assertEquals("remember me", stored.getString("note", null));
		Rectangle monitor = parent.getMonitor().getBounds();
		// Width is stored as a fraction of the monitor width: on a 1920-pixel monitor, 640 / 1920
		// gives about 0.3333.
		assertEquals(640.0 / monitor.width, stored.getDouble(SsyDialogUtils.DIALOGSETTINGS_KEY_DIALOGPROPORTIONX, 0), 1e-6);
		assertFalse(stored.getBoolean(SsyDialogUtils.DIALOGSETTINGS_KEY_DIALOGMAXIMIZED, true));
		// OtherDialog's section has no note, because settings are kept per dialog class.
		assertEquals(null, new SsyViewSettings(OtherDialog.class.getCanonicalName(), Activator.getDefault()).getString("note", null));

		NoteDialog second = new NoteDialog(parent);
		Point[] size = new Point[1];
		later(() -> {
			size[0] = second.getShell().getSize();
			second.close();
		});
		second.open();
		assertEquals("remember me", second.restored);
		// Back at 640 by 520 within one pixel, because the stored proportions are applied again to
		// the same monitor.
		assertEquals(640, size[0].x, 1);
		assertEquals(520, size[0].y, 1);
	}

	@Test
	void withoutTheProportionalSwitchTheDialogTakesItsInitialSize() {
		ISsyViewSettings stored = new SsyViewSettings(OtherDialog.class.getCanonicalName(), Activator.getDefault());
		stored.putDouble(SsyDialogUtils.DIALOGSETTINGS_KEY_DIALOGPROPORTIONX, 0.2);
		stored.putDouble(SsyDialogUtils.DIALOGSETTINGS_KEY_DIALOGPROPORTIONY, 0.2);
		// Proportions are stored for OtherDialog and then switched off, so the dialog must ignore
		// them and open at getInitialSize.
		CommonsPreferenceStore.getInstance().setSaveProportionalSize(false);
		OtherDialog dialog = new OtherDialog(parent);
		Point[] size = new Point[2];
		later(() -> {
			size[0] = dialog.getShell().getSize();
			size[1] = dialog.initialSize();
			dialog.close();
		});
		dialog.open();
		assertEquals(size[1], size[0]);
	}

	@Test
	void stackingDialogMovesAsideWhenItWouldCoverItsParent() {
		NoteDialog dialog = new NoteDialog(parent);
		Point[] moved = new Point[2];
		later(() -> {
			moved[0] = dialog.corrected(new Rectangle(50, 50, 20, 20), new Point(10, 10));
			// This parent is larger than any dialog, so the location must come back unchanged.
			moved[1] = dialog.corrected(new Rectangle(0, 0, 5000, 5000), new Point(10, 10));
			dialog.close();
		});
		dialog.open();
		assertEquals(new Point(110, 110), moved[0]);
		assertEquals(new Point(10, 10), moved[1], "a parent larger than the dialog is not covered");
	}

	@Test
	void customDateTimeRedrawsTheShellOnARealClose() {
		Shell shell = new Shell(parent);
		shell.setSize(300, 200);
		CustomCDateTime date = new CustomCDateTime(shell, SWT.BORDER);
		date.setBounds(10, 10, 150, 30);
		shell.open();
		pump(200);
		// Opens the drop-down first, so the next setOpen(false) is a real close.
		date.setOpen(true);
		AtomicInteger paints = new AtomicInteger();
		// The counter is attached only after opening, so it counts just the paints caused by
		// closing.
		shell.addListener(SWT.Paint, e -> paints.incrementAndGet());
		date.setOpen(false);
		pump(300);
		assertTrue(paints.get() > 0, "closing redraws the shell");
		paints.set(0);
		// A second close while already closed must cause no redraw.
		date.setOpen(false);
		pump(300);
		assertEquals(0, paints.get(), "a closed drop-down is not closed again");
	}
}
