/*
 * Checks the typed getters of the view settings and their fallbacks, the key builder, and how
 * table and tree column weights are saved and read back. The first test writes through one
 * instance and reads through a second over the same plugin section. The last test uses a detached
 * DialogSettings root, so it leaves the plugin's stored settings alone.
 */
package com.prironix.commons.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.Activator;
import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.SsyViewSettings;
import com.prironix.commons.ui.UiTestSupport;

class SsyViewSettingsTest {

	@Test
	void typedValuesWithFallbacksInThePluginSettings() {
		ISsyViewSettings settings = new SsyViewSettings("SsyViewSettingsTest", Activator.getDefault());
		settings.putString("s", "text");
		// Text that is neither a number nor a boolean, so every typed getter below falls back.
		settings.put("bad", "not a number");
		settings.putStringList("sl", List.of("x", "y")); // an array that holds no numbers
		settings.putStringList("withNull", Arrays.asList("a", null));

		// A second instance over the same section name sees what the first one wrote.
		ISsyViewSettings again = new SsyViewSettings("SsyViewSettingsTest", Activator.getDefault());
		assertEquals("text", again.getString("s", "fallback"));
		// The value lands in the plugin's dialog settings, in a section named after the given
		// name.
		assertEquals(Activator.getDefault().getDialogSettings().getSection("SsyViewSettingsTest").get("s"), "text");

		assertEquals("fallback", again.getString("missing", "fallback"));
		assertFalse(again.getBoolean("bad", false));
		assertEquals(5, again.getInt("bad", 5));
		assertEquals(6L, again.getLong("bad", 6L));
		assertEquals(1.5, again.getDouble("bad", 1.5));
		// The list x, y holds no numbers, so the int-array getter returns a one-element array of
		// the fallback 9.
		assertArrayEquals(new int[] { 9 }, again.getIntArray("sl", 9));
		assertEquals(new Point(1, 1), again.getPoint("missing", new Point(1, 1)));
		assertNull(again.getStringList("missing", null));
		// A null entry in a stored list comes back as null.
		assertEquals(Arrays.asList("a", null), again.getStringList("withNull", null));
	}

	@Test
	void keys() {
		// Parts are joined with dots after the base key; with no parts, the base key alone comes
		// back.
		assertEquals("Tree.weight.cols.x", ISsyViewSettings.createKey(ISsyViewSettings.TREE_COLUMN_WEIGHT_KEY, "cols", "x"));
		assertEquals("Tree.weight", ISsyViewSettings.createKey(ISsyViewSettings.TREE_COLUMN_WEIGHT_KEY));
	}

	@Test
	void tableAndTreeColumnWeightsArePersistedAndRestored() {
		Shell shell = new Shell(UiTestSupport.display());
		try {
			shell.setSize(500, 300);
			// FillLayout splits the shell between the table and tree holders, so both get real
			// widths to share out by weight.
			shell.setLayout(new org.eclipse.swt.layout.FillLayout());
			Composite tableHolder = new Composite(shell, SWT.NONE);
			TableColumnLayout tableLayout = new TableColumnLayout();
			tableHolder.setLayout(tableLayout);
			Table table = new Table(tableHolder, SWT.NONE);
			TableColumn a = new TableColumn(table, SWT.NONE);
			TableColumn b = new TableColumn(table, SWT.NONE);
			tableLayout.setColumnData(a, new ColumnWeightData(1));
			tableLayout.setColumnData(b, new ColumnWeightData(3));
			Composite treeHolder = new Composite(shell, SWT.NONE);
			TreeColumnLayout treeLayout = new TreeColumnLayout();
			treeHolder.setLayout(treeLayout);
			Tree tree = new Tree(treeHolder, SWT.NONE);
			TreeColumn c = new TreeColumn(tree, SWT.NONE);
			TreeColumn d = new TreeColumn(tree, SWT.NONE);
			treeLayout.setColumnData(c, new ColumnWeightData(3));
			treeLayout.setColumnData(d, new ColumnWeightData(1));
			// Lays the shell out now, so the columns have their weighted widths before they are
			// persisted.
			shell.layout(true, true);

			ISsyViewSettings settings = new SsyViewSettings(new DialogSettings("root"));
			settings.persistTableOptions(table, "t");
			settings.persistTreeOptions(tree, "t");
			// Table weights sit under the base key with the name appended directly, while tree
			// weights sit under a key built by createKey.
			int[] tableWeights = settings.getIntArray(ISsyViewSettings.TABLE_COLUMN_WEIGHT_KEY + "t");
			int[] treeWeights = settings.getIntArray(ISsyViewSettings.createKey(ISsyViewSettings.TREE_COLUMN_WEIGHT_KEY, "t"));
			// Only the order is checked: the stored weights need not equal the 1:3 and 3:1 the
			// columns were given.
			assertTrue(tableWeights[1] > tableWeights[0], java.util.Arrays.toString(tableWeights));
			assertTrue(treeWeights[0] > treeWeights[1], java.util.Arrays.toString(treeWeights));

			tableLayout.setColumnData(a, new ColumnWeightData(1));
			tableLayout.setColumnData(b, new ColumnWeightData(1));
			// The table is reset to equal weights first, so only the restore can bring back the
			// wider second column.
			settings.restoreTableOptions(table, "t");
			settings.restoreTreeOptions(tree, "t");
			shell.layout(true, true);
			// With the table about 250 pixels wide, 1:3 gives roughly 62 and 188, well past the
			// factor of two asserted.
			assertTrue(b.getWidth() > 2 * a.getWidth(), a.getWidth() + " / " + b.getWidth());
		} finally {
			shell.dispose();
		}
	}
}
