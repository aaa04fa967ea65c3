/*
 * Exercises five small widgets, each test on its own shell: Rating in each of its modes, a
 * Breadcrumb fed by an info provider for slash-separated path strings, the CSV configuration
 * widget with a settings round trip, a DetailsViewer with a static provider, and InLineSuggest
 * with a word list and a fallback handler. User input is simulated by firing SWT events on inner
 * controls, most of them found through their TEST_COMP_NAME data, and pump gives delayed work time
 * to finish.
 */
package com.prironix.commons.ui.widgets;

import static com.prironix.commons.ui.UiTestSupport.find;
import static com.prironix.commons.ui.UiTestSupport.pump;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.csv.CSVConfiguration;
import com.prironix.commons.sys.utils.csv.CSVConfiguration.QuoteMode;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.widgets.breadcrumb.Breadcrumb;
import com.prironix.commons.ui.widgets.breadcrumb.IBreadcrumbInfoProvider;
import com.prironix.commons.ui.widgets.csv.CsvConfigurationWidget;
import com.prironix.commons.ui.widgets.detailsViewer.DetailsViewer;
import com.prironix.commons.ui.widgets.detailsViewer.StaticDetailsProvider;
import com.prironix.commons.ui.widgets.inlinesuggest.ISuggestHandler;
import com.prironix.commons.ui.widgets.inlinesuggest.InLineSuggest;
import com.prironix.commons.ui.widgets.rating.Rating;

class SmallWidgetsTest {

	private final Shell shell = new Shell(UiTestSupport.display());

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	@Test
	void ratingReadsBackTheChosenRatingInEveryMode() {
		shell.setLayout(new RowLayout());
		// Both single-value modes start at 0, take a new value, and keep their rating when given
		// an out-of-range value such as 9.
		for (int mode : new int[] { Rating.RATING_GOOD, Rating.RATING_GOOD_SMILEY }) {
			Rating rating = new Rating(shell, mode);
			assertArrayEquals(new int[] { 0 }, rating.getRatingResult());
			rating.setInput(new int[] { 3 });
			assertArrayEquals(new int[] { 3 }, rating.getRatingResult(), "mode " + mode);
			rating.setInput(new int[] { 2 });
			assertArrayEquals(new int[] { 2 }, rating.getRatingResult(), "a lower value replaces the rating");
			rating.setInput(new int[] { 9 });
			assertArrayEquals(new int[] { 2 }, rating.getRatingResult(), "a value out of range leaves it");
		}
		Rating both = new Rating(shell, Rating.RATING_BOTH);
		List<String> changes = new ArrayList<>();
		both.addSelectionChangedListener(e -> changes.add("changed"));
		// RATING_BOTH takes two values at once, and setting them is expected to notify the
		// listener exactly once.
		both.setInput(new int[] { 2, 4 });
		assertArrayEquals(new int[] { 2, 4 }, both.getRatingResult());
		assertEquals(1, changes.size());
		both.setInput(new int[] { 1, 3 });
		assertArrayEquals(new int[] { 1, 3 }, both.getRatingResult());

		// The single-direction mode accepts negative values as well as positive ones, for example
		// 4 and then -2.
		Rating signed = new Rating(shell, Rating.RATING_BOTH_SINGLE_DIRECTION);
		signed.setInput(new int[] { 4 });
		assertArrayEquals(new int[] { 4 }, signed.getRatingResult());
		signed.setInput(new int[] { -2 });
		assertArrayEquals(new int[] { -2 }, signed.getRatingResult());
		signed.dispose();
		// After dispose, no rating is reported.
		assertEquals(null, signed.getRatingResult());

		Rating editable = new Rating(shell, Rating.RATING_GOOD);
		List<String> clicks = new ArrayList<>();
		editable.addSelectionChangedListener(e -> clicks.add("clicked"));
		editable.setEditable(true);
		// The editable flag is set first. Child index 2 is the third symbol, so a mouse-up on it
		// rates 3 and notifies the listener.
		editable.getRootComposite().getChildren()[2].notifyListeners(SWT.MouseUp, new Event());
		assertArrayEquals(new int[] { 3 }, editable.getRatingResult(), "a click on the third symbol rates 3");
		assertEquals(List.of("clicked"), clicks);
	}

	@Test
	void breadcrumbShowsTheAncestorsAndReportsClicks() {
		shell.setSize(500, 60);
		shell.setLayout(new org.eclipse.swt.layout.FillLayout());
		Breadcrumb crumb = new Breadcrumb(shell, SWT.NONE, "Crumb");
		crumb.setInfoProvider(new IBreadcrumbInfoProvider() {
			@Override
			public Object getParent(Object element) {
				int slash = ((String) element).lastIndexOf('/');
				return slash < 0 ? null : ((String) element).substring(0, slash);
			}

			@Override
			public String getLabel(Object element) {
				String path = (String) element;
				// The label is the last segment. For "root", lastIndexOf returns -1, and -1 + 1 =
				// 0 keeps the whole string.
				return path.substring(path.lastIndexOf('/') + 1);
			}

			@Override
			public String getTooltip(Object element) {
				return (String) element;
			}

			@Override
			public Image getImage(Object element) {
				return null;
			}
		});
		List<Object> selected = new ArrayList<>();
		crumb.setSelectionHandler(selected::add);
		shell.open();
		crumb.setInput("root/dir/file");
		shell.layout(true, true);
		pump(100);
		List<String> labels = new ArrayList<>();
		List<CLabel> elements = new ArrayList<>();
		// The predicate returns false for every label, so find serves only as a walk over the
		// CLabels: it collects element labels and checks each separator's arrow image.
		find(shell, CLabel.class, l -> {
			if ("Crumb_Label_Element".equals(l.getData("TEST_COMP_NAME"))) {
				labels.add(l.getText());
				elements.add(l);
			} else if ("Crumb_Label_Separator".equals(l.getData("TEST_COMP_NAME"))) {
				assertNotNull(l.getImage(), "the arrow between elements");
				assertEquals(10, l.getImage().getBounds().width);
			}
			return false;
		});
		assertEquals(List.of("root", "dir", "file"), labels);
		Event up = new Event();
		// Button 1 is the left mouse button.
		up.button = 1;
		elements.get(1).notifyListeners(SWT.MouseUp, up);
		// A click on the middle label "dir" reports its full element "root/dir", while the
		// widget's input stays "root/dir/file".
		assertEquals(List.of("root/dir"), selected);
		assertEquals("root/dir/file", crumb.getInput());
		shell.dispose();
		crumb.setSelectionHandler(null); // a view's teardown after the widget is gone
	}

	@Test
	void csvWidgetShowsReturnsAndKeepsAConfiguration() {
		shell.setLayout(new RowLayout());
		CsvConfigurationWidget csv = new CsvConfigurationWidget(shell, true, "Csv");
		List<String> changes = new ArrayList<>();
		csv.addSettingsChangedListener(() -> changes.add("changed"));
		// UTF-8, ";" as delimiter, minimal quoting, '"' as quote, "\n" as line separator, '\\' as
		// escape, and a header row; each value is read back below.
		CSVConfiguration configuration = new CSVConfiguration(StandardCharsets.UTF_8, ";", QuoteMode.MINIMAL, '"', "\n", '\\', true);
		csv.setCSVConfiguration(configuration);
		assertFalse(changes.isEmpty(), "the listeners hear of the change");
		CSVConfiguration back = csv.getConfiguration();
		assertEquals(StandardCharsets.UTF_8, back.getEncoding());
		assertEquals(";", back.getDelimiter());
		assertEquals(QuoteMode.MINIMAL, back.getQuoteMode());
		assertEquals('"', back.getQuoteCharacter());
		assertEquals("\n", back.getLineSeparator());
		assertEquals('\\', back.getEscapeCharacter());
		assertTrue(back.isExportHeader());

		DialogSettings settings = new DialogSettings("csv");
		// Keys are written with the prefix "import.", and the second widget must read them with
		// the same prefix.
		csv.persistSettings(settings, "import.");
		CsvConfigurationWidget other = new CsvConfigurationWidget(shell, false, null);
		other.restoreSettings(settings, "import.");
		assertEquals(";", other.getDelimiter());
		assertEquals(QuoteMode.MINIMAL, other.getQuoteMode());
		// The header flag restored here comes from the export-header value true set above.
		assertTrue(other.getHasHeader());

		assertFalse(csv.isDisposed());
		csv.dispose();
		assertTrue(csv.isDisposed());
	}

	@Test
	void detailsViewerShowsHeadlineAndMessage() {
		shell.setLayout(new RowLayout());
		DetailsViewer viewer = new DetailsViewer(shell, SWT.NONE, "Details");
		viewer.setLabelProvider(new StaticDetailsProvider("Headline", "The message"));
		// An arbitrary Object serves as the input; the texts checked below are the ones given to
		// the provider.
		viewer.setInput(new Object());
		Label headline = find(shell, Label.class, l -> "Details_DetailsViewer_Label_Headline".equals(l.getData("TEST_COMP_NAME")));
		Label message = find(shell, Label.class, l -> "Details_DetailsViewer_Label_Message".equals(l.getData("TEST_COMP_NAME")));
		assertEquals("Headline", headline.getText());
		assertEquals("The message", message.getText());
	}

	@Test
	void inLineSuggestCompletesTheTypedText() {
		shell.setLayout(new RowLayout());
		InLineSuggest suggest = new InLineSuggest(shell, List.of("apricot", "apple"), "Input");
		List<String> suggested = new ArrayList<>();
		suggest.setSuggestHandler(new ISuggestHandler() {
			@Override
			public String getSuggest(String strUserInput) {
				// Offers "banana" for input starting with "b" and an empty suggestion otherwise.
				return strUserInput.startsWith("b") ? "banana" : "";
			}

			@Override
			public void handleSuggestChanged(String strSuggest) {
				suggested.add(strSuggest);
			}
		});
		StyledText text = find(shell, StyledText.class, t -> "Input_InLineSuggest_StyledText_Input".equals(t.getData("TEST_COMP_NAME")));
		text.setText("ap");
		// The pause gives the widget time to compute its suggestion before the text is read.
		pump(800);
		// Both list entries start with "ap". The test expects "apple", which comes first
		// alphabetically but second in the list.
		assertEquals("apple", suggest.getText(), "the first suggest in order");
		assertEquals(List.of("apple"), suggested);
		// "b" matches no list entry, so the suggestion comes from the handler.
		text.setText("b");
		pump(800);
		assertEquals("banana", suggest.getText());
		text.setText("zz");
		pump(800);
		// "zz" matches neither the list nor the handler, which returns "", so the text stays as
		// typed.
		assertEquals("zz", suggest.getText());
	}
}
