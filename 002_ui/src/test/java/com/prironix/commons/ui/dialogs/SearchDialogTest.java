/*
 * Runs the find/replace dialog against a small in-memory document of three lines. It presses the
 * dialog's buttons from a timer and reads the wrapped info label after each action. Lines keeps a
 * cursor, current, that find advances and replace uses, so the order of presses matters: Find must
 * leave the cursor on a matching line before Replace can change it. A second dialog opened
 * afterwards checks that the last find text is kept between dialog instances.
 */
package com.prironix.commons.ui.dialogs;

import static com.prironix.commons.ui.UiTestSupport.find;
import static com.prironix.commons.ui.UiTestSupport.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.search.FindResult;
import com.prironix.commons.sys.search.ReplaceAllResult;
import com.prironix.commons.sys.search.ReplaceResult;
import com.prironix.commons.sys.search.SearchConfiguration;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.widgets.searching.IActiveSearchHandlerProvider;
import com.prironix.commons.ui.widgets.searching.IFilterCallback;
import com.prironix.commons.ui.widgets.searching.ISearchHandler;
import com.prironix.commons.ui.widgets.searching.SearchDialog;

class SearchDialogTest {

	/** A caller's document: a list of lines, searched from the current line on. */
	static final class Lines implements ISearchHandler {
		final List<String> lines = new ArrayList<>(List.of("apple pie", "pear", "green apple"));
		/**
		 * -1 means nothing found yet. find starts at current + 1, so repeated finds move forward
		 * and never wrap.
		 */
		int current = -1;
		boolean filtered;

		@Override
		public FindResult find(SearchConfiguration config) {
			// With apple, the first find from -1 stops at index 0 (apple pie), and a second find
			// would stop at 2 (green apple).
			for (int i = current + 1; i < lines.size(); i++) {
				if (config.getFindPattern().matcher(lines.get(i)).find()) {
					current = i;
					return FindResult.MATCH;
				}
			}
			return FindResult.NOMATCH;
		}

		@Override
		public int count(SearchConfiguration config) {
			return (int) lines.stream().filter(l -> config.getFindPattern().matcher(l).find()).count();
		}

		@Override
		public boolean isFiltered() {
			return filtered;
		}

		@Override
		public void filter(SearchConfiguration config, IFilterCallback callback) {
			filtered = true;
			callback.filterModified(this);
		}

		@Override
		public void cancelFiltering() {
			filtered = false;
		}

		@Override
		public ReplaceResult replace(SearchConfiguration config) {
			// Replaces only in the line find last stopped on, and only if that line still matches;
			// otherwise it reports nothing replaced.
			if (current < 0 || !config.getFindPattern().matcher(lines.get(current)).find()) {
				return new ReplaceResult(0, false);
			}
			lines.set(current, config.getFindPattern().matcher(lines.get(current)).replaceAll(config.getReplace()));
			return new ReplaceResult(1, true);
		}

		@Override
		public ReplaceAllResult replaceAll(SearchConfiguration config) {
			int replaced = 0;
			int nodes = 0;
			for (int i = 0; i < lines.size(); i++) {
				var matcher = config.getFindPattern().matcher(lines.get(i));
				// results() runs this matcher through all matches, so a new matcher does the
				// replacement.
				int here = (int) matcher.results().count();
				if (here > 0) {
					lines.set(i, config.getFindPattern().matcher(lines.get(i)).replaceAll(config.getReplace()));
					replaced += here;
					nodes++;
				}
			}
			return new ReplaceAllResult(replaced, nodes);
		}

		@Override
		public boolean isEditable() {
			return true;
		}
	}

	/** The caller's provider hands its document to the dialog when the dialog registers. */
	static final class Provider extends IActiveSearchHandlerProvider.SingleDialogSearchHandlerProviderImpl {
		final Lines lines = new Lines();

		@Override
		public void register(SearchDialog searchDialog) {
			super.register(searchDialog);
			// Handing the document over right after registering is what gives the dialog something
			// to search.
			provideActiveSearchHandler(lines);
		}
	}

	private static String info(Shell shell) {
		// The info text is taken from the first wrapping label with non-empty text.
		Label label = find(shell, Label.class, l -> (l.getStyle() & SWT.WRAP) != 0 && !l.getText().isEmpty());
		return label.getText();
	}

	/** Whether the control shows on the screen: its area of a screen capture is not one plain colour. */
	private static boolean drawn(Control control) {
		// Maps the bounds from the parent's coordinates to the display's, because copyArea on a
		// display GC reads screen pixels.
		Rectangle area = control.getDisplay().map(control.getParent(), null, control.getBounds());
		Image image = new Image(control.getDisplay(), area.width, area.height);
		GC gc = new GC(control.getDisplay());
		gc.copyArea(image, area.x, area.y);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				// Each pixel is compared with the top-left one, and any difference counts as
				// drawn. A control painted in a single colour would therefore count as not drawn.
				if (data.getPixel(x, y) != data.getPixel(0, 0)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void press(String strLabel) {
		UiTestSupport.press("Find/Replace", strLabel);
	}

	@Test
	void findsCountsReplacesFiltersAndKeepsItsSettings() {
		Shell parent = new Shell(UiTestSupport.display());
		Provider provider = new Provider();
		SearchDialog dialog = new SearchDialog(parent, provider, true);
		List<String> infos = new ArrayList<>();
		List<Boolean> shown = new ArrayList<>();
		later(() -> {
			Shell shell = UiTestSupport.shellTitled("Find/Replace");
			// The first combo in traversal order is taken as the find field.
			Combo findCombo = find(shell, Combo.class, c -> true);
			shown.add(drawn(findCombo));
			findCombo.setText("apple");
			press("Find");
			infos.add(info(shell));
			press("Count");
			infos.add(info(shell));
			// A static call: it reaches the open dialog without any reference to it.
			SearchDialog.showResults(5);
			infos.add(info(shell));
			TabFolder tabs = find(shell, TabFolder.class, t -> true);
			tabs.setSelection(1);
			Event selection = new Event();
			selection.item = tabs.getItem(1);
			// Selecting a tab by code raises no event, so the Selection event is sent by hand.
			tabs.notifyListeners(SWT.Selection, selection);
			List<Combo> combos = new ArrayList<>();
			// Collects every combo, because the predicate always ends false; the second one is
			// then used as the replace field.
			find(shell, Combo.class, c -> combos.add(c) && false);
			UiTestSupport.pump(100);
			// On the replace tab both the find field and the replace field must show.
			shown.add(drawn(findCombo) && drawn(combos.get(1)));
			combos.get(1).setText("plum");
			press("Replace");
			infos.add(info(shell));
			press("Replace all");
			infos.add(info(shell));
			press("Filter");
			infos.add(info(shell));
			dialog.closeDialog();
		});
		dialog.open();
		assertEquals(List.of(true, true), shown, "the find field shows on the find tab, both fields on the replace tab");
		assertEquals("Match found.", infos.get(0));
		assertEquals("2 matches.", infos.get(1));
		assertEquals("5 matches.", infos.get(2), "showResults writes to the open dialog");
		// Only the start is checked, since the message may go on after it.
		assertTrue(infos.get(3).startsWith("1 occurrence replaced."), infos.get(3));
		assertEquals("1 occurrence replaced.", infos.get(4).substring(0, "1 occurrence replaced.".length()));
		assertEquals("The content is filtered.", infos.get(5));
		// Replace changed apple pie, Replace all then changed green apple, and pear never matched.
		assertEquals(List.of("plum pie", "pear", "green plum"), provider.lines.lines);
		assertTrue(provider.lines.filtered);

		Provider again = new Provider();
		SearchDialog second = new SearchDialog(parent, again, false);
		String[] restored = new String[1];
		later(() -> {
			// The new dialog's find field must show the apple typed into the first dialog.
			restored[0] = find(UiTestSupport.shellTitled("Find/Replace"), Combo.class, c -> true).getText();
			second.closeDialog();
		});
		second.open();
		parent.dispose();
		assertEquals("apple", restored[0], "the settings section keeps the last search");
	}
}
