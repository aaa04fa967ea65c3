/*
 * Drives a ComfortTreeWidget through a small fruit model: a two-level tree of Fruit nodes in a
 * Basket input, one filter option that keeps red fruit, and a tool-action manager that records
 * which node each action ran on. Each test builds its widget on its own shell, and the after-each
 * hook disposes that shell. The widget helper adds two columns, registers a listener that logs
 * "input", "data" and "visible" events, and opens the shell. Controls are found by their
 * TEST_COMP_NAME data, and UiTestSupport.pump lets queued display work finish before each check.
 */
package com.prironix.commons.ui.widgets;

import static com.prironix.commons.ui.UiTestSupport.find;
import static com.prironix.commons.ui.UiTestSupport.later;
import static com.prironix.commons.ui.UiTestSupport.pump;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.SsyViewSettings;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.ctw.ComfortTreeWidget;
import com.prironix.commons.ui.ctw.ICTWFilterDefinition;
import com.prironix.commons.ui.ctw.ICTWFilterOption;
import com.prironix.commons.ui.ctw.ICTWFilterProvider;
import com.prironix.commons.ui.ctw.ICTWInput;
import com.prironix.commons.ui.ctw.ICTWListener;
import com.prironix.commons.ui.ctw.ICTWNode;
import com.prironix.commons.ui.ctw.ICTWUIListener;
import com.prironix.commons.ui.ctw.IEditableCTWNode;
import com.prironix.commons.ui.ctw.IToolActionManager;
import com.prironix.commons.ui.ctw.dialogs.PopUpFilterDialog;
import com.prironix.commons.ui.ctw.dialogs.SelectVisibleCTWColumnsDialog;
import com.prironix.commons.ui.ctw.impl.CTWColumnDefinition;
import com.prironix.commons.ui.ctw.impl.CTWStringValueColumnDefinition;

/** A caller's tree of fruit in a ComfortTreeWidget. */
class ComfortTreeWidgetTest {

	/**
	 * Node of the test model. Constructing a child appends it to its parent's children list, so
	 * the tree's shape and sibling order follow the order of the constructor calls.
	 */
	static final class Fruit implements IEditableCTWNode {
		final Fruit parent;
		final List<Fruit> children = new ArrayList<>();
		String name;
		String colour;

		Fruit(Fruit parent, String name, String colour) {
			this.parent = parent;
			this.name = name;
			this.colour = colour;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public String getStringValue(String column) {
			// Any column other than "name" reads the colour.
			return column.equals("name") ? name : colour;
		}

		@Override
		public void setStringValue(String column, String value) {
			// Ignores the column and always writes the colour; the test edits only column 1, the
			// colour column.
			colour = value;
		}

		@Override
		public Image getImage(String column) {
			return null;
		}

		@Override
		public String getTooltip(String column) {
			return null;
		}

		@Override
		public ICTWNode getParent() {
			return parent;
		}

		@Override
		public List<? extends ICTWNode> getChildren() {
			return children;
		}

		@Override
		public boolean matchesFilterDefinition(ICTWFilterDefinition definition) {
			// A node matches when its name contains the text filter and, if the "red" option is
			// active, its colour is "red". An empty text matches every name because contains("")
			// is true. Example: the text "blue" matches only blueberry; with red active and an
			// empty text, cherry passes while blueberry, berries ("mixed") and apple ("green")
			// fail.
			boolean text = name.contains(definition.getTextFilterDescriptor());
			boolean onlyRed = definition.getActiveFilterOptions().stream().anyMatch(o -> o.getID().equals("red"));
			return text && (!onlyRed || "red".equals(colour));
		}
	}

	/**
	 * Input with two roots: berries, whose children are cherry and blueberry, and apple. It only
	 * collects its listeners, so the test can check which widget subscribes and when it
	 * unsubscribes.
	 */
	static final class Basket implements ICTWInput {
		final Fruit berries = new Fruit(null, "berries", "mixed");
		final Fruit cherry = new Fruit(berries, "cherry", "red");
		final Fruit blueberry = new Fruit(berries, "blueberry", "blue");
		final Fruit apple = new Fruit(null, "apple", "green");
		final List<ICTWListener> listeners = new ArrayList<>();

		@Override
		public List<? extends ICTWNode> getRootNodes() {
			// Roots are returned as berries then apple; this is the order the tree shows before
			// any sort.
			return List.of(berries, apple);
		}

		@Override
		public void addListener(ICTWListener listener) {
			listeners.add(listener);
		}

		@Override
		public void removeListener(ICTWListener listener) {
			listeners.remove(listener);
		}
	}

	/**
	 * The single filter option. It is matched in Fruit.matchesFilterDefinition by its ID "red",
	 * not by its label.
	 */
	static final class RedOnly implements ICTWFilterOption {
		@Override
		public String getLabel() {
			return "Red only";
		}

		@Override
		public String getID() {
			return "red";
		}

		@Override
		public ICTWFilterOption getParent() {
			return null;
		}

		@Override
		public List<ICTWFilterOption> getChildren() {
			return List.of();
		}

		@Override
		public boolean hasChildren() {
			return false;
		}
	}

	static final RedOnly RED = new RedOnly();

	/**
	 * Offers only RED, checks nothing by default, and shows the text filter field.
	 */
	static final ICTWFilterProvider FILTERS = new ICTWFilterProvider() {
		@Override
		public List<ICTWFilterOption> getRootFilterOptions() {
			return List.of(RED);
		}

		@Override
		public Set<ICTWFilterOption> getDefaultCheckedFilterOptions() {
			return Set.of();
		}

		@Override
		public boolean getDefaultIsTextFilterVisible() {
			return true;
		}
	};

	/**
	 * Two actions: "eat" is a push button and "ripe" is a check box. Both are enabled only while a
	 * node is selected, "ripe" shows as checked whenever a node is selected, and each run appends
	 * the node it ran on to ran.
	 */
	static final class Actions implements IToolActionManager {
		final List<ICTWNode> ran = new ArrayList<>();

		@Override
		public List<String> getToolActionNames() {
			return List.of("eat", "ripe");
		}

		@Override
		public int getStyle(String name) {
			return "ripe".equals(name) ? IAction.AS_CHECK_BOX : IAction.AS_PUSH_BUTTON;
		}

		@Override
		public String getLabel(String name) {
			return "Eat";
		}

		@Override
		public Image getImage(String name) {
			return null;
		}

		@Override
		public String getTooltip(String name) {
			return "Eat it";
		}

		@Override
		public boolean isSelected(String name, ICTWNode node) {
			return "ripe".equals(name) && node != null;
		}

		@Override
		public boolean isEnabled(String name, ICTWNode node) {
			return node != null;
		}

		@Override
		public void run(String name, ICTWNode node) {
			ran.add(node);
		}
	}

	/**
	 * JUnit creates a new test instance for each test method, so every test gets a fresh shell.
	 */
	private final Shell shell = new Shell(UiTestSupport.display());

	@AfterEach
	void disposeShell() {
		shell.dispose();
	}

	/** A caller's subclass that starts editing a cell from code. */
	static final class EditableTree extends ComfortTreeWidget {
		EditableTree(Shell shell, Actions actions) {
			super(shell, SWT.NONE, actions, true, FILTERS, "Fruit");
		}

		void edit(Object node, int iColumn) {
			// Opens the cell editor of the given element and column through the widget's protected
			// viewer.
			m_Viewer.editElement(node, iColumn);
		}

		@Override
		protected int getTreeStyle() {
			return super.getTreeStyle() | SWT.MULTI; // so that select-all can select several rows
		}
	}

	private EditableTree widget(Actions actions, List<String> events) {
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		EditableTree ctw = new EditableTree(shell, actions);
		// The name column is added as a definition object; the colour column uses the short form
		// with a flag as its last argument.
		ctw.addColumn(new CTWStringValueColumnDefinition("name", "Name", new ColumnWeightData(2)));
		ctw.addColumn("colour", "Colour", new ColumnWeightData(1), true);
		ctw.addListener(new ICTWUIListener() {
			@Override
			public void inputChanged(ICTWInput newInput) {
				events.add("input");
			}

			@Override
			public void dataChanged() {
				events.add("data");
			}

			@Override
			public void visibleContentChanged() {
				events.add("visible");
			}
		});
		shell.open();
		return ctw;
	}

	/** Types the text into the filter field and presses Enter, which applies it. */
	private static void enter(Text filter, String strText) {
		filter.setText(strText);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		filter.notifyListeners(SWT.KeyDown, enter);
		pump(100);
	}

	private Tree tree() {
		return find(shell, Tree.class, t -> "Fruit_ComfortTreeWidget_Tree".equals(t.getData("TEST_COMP_NAME")));
	}

	/**
	 * Reads column 0 of the top-level items only, in the order they are displayed; child rows are
	 * not included.
	 */
	private static List<String> rootTexts(Tree tree) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : tree.getItems()) {
			texts.add(item.getText(0));
		}
		return texts;
	}

	@Test
	void showsSortsFiltersAndRunsActionsOnACallersTree() {
		Actions actions = new Actions();
		List<String> events = new ArrayList<>();
		EditableTree ctw = widget(actions, events);
		Basket basket = new Basket();
		// Setting the input must reach the registered listener as an "input" event.
		ctw.setInput(basket);
		pump(100);
		assertTrue(events.contains("input"));
		Tree tree = tree();
		assertNotNull(tree, "the tree carries its Jubula key");
		assertEquals("Name", tree.getColumn(0).getText());
		assertEquals(List.of("berries", "apple"), rootTexts(tree));

		// UP sorts ascending, so apple comes before berries. DOWN restores berries before apple,
		// which is the same order as the input.
		ctw.setSortColumn("name", SWT.UP);
		assertEquals(List.of("apple", "berries"), rootTexts(tree));
		assertEquals("name", ctw.getSortColumnName());
		ctw.setSortColumn("name", SWT.DOWN);
		assertEquals(List.of("berries", "apple"), rootTexts(tree));

		// Selecting cherry, a child node, enables both actions; the pump lets the toolbar refresh
		// before its items are read.
		ctw.select(basket.cherry);
		assertSame(basket.cherry, ctw.getSelection());
		pump(100);
		// The action toolbar is the one whose first item carries the action name "eat" as its
		// data.
		ToolItem eat = find(shell, org.eclipse.swt.widgets.ToolBar.class, b -> b.getItemCount() > 0 && "eat".equals(b.getItem(0).getData())).getItem(0);
		assertEquals("Fruit_ComfortTreeWidget_ToolItem_UpperToolBar_eat", eat.getData("TEST_COMP_NAME"));
		assertNotNull(find(shell, org.eclipse.swt.widgets.ToolBar.class,
				b -> b.getItemCount() > 0 && "Fruit_ComfortTreeWidget_ToolItem_PopUpFilter".equals(b.getItem(0).getData("TEST_COMP_NAME"))));
		// Firing Selection on the item runs the action with the selected node, so ran holds
		// cherry.
		eat.notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(basket.cherry), actions.ran);
		// Masking with PUSH | CHECK keeps only the kind of button from the style bits.
		assertEquals(SWT.PUSH, eat.getStyle() & (SWT.PUSH | SWT.CHECK));
		ToolItem ripe = eat.getParent().getItem(1);
		assertEquals(SWT.CHECK, ripe.getStyle() & (SWT.CHECK | SWT.SEPARATOR));
		// isSelected returns true for "ripe" with any selected node, and cherry is still selected.
		assertTrue(ripe.getSelection(), "a check-box action shows isSelected");

		Text filter = find(shell, Text.class, t -> "Fruit_ComfortTreeWidget_ToolItem_TextFilter".equals(t.getData("TEST_COMP_NAME")));
		// Only blueberry contains "blue"; berries stays as its parent and apple is dropped.
		enter(filter, "blue");
		assertTrue(ctw.isCustomFiltered());
		assertEquals(List.of("berries"), rootTexts(tree), "a parent stays to show its matching child");
		// The message is set before a filter that matches no name ("zzz"), so the empty result
		// shows this text.
		ctw.setEmptyInputMessage("Nothing here");
		enter(filter, "zzz");
		assertEquals(0, ctw.getVisibleRootItemCount());
		Text empty = find(shell, Text.class, t -> "Fruit_ComfortTreeWidget_EmptyResult".equals(t.getData("TEST_COMP_NAME")));
		assertEquals("Nothing here", empty.getText());
		assertTrue(empty.getParent().getSize().y > tree.getSize().y, "the message takes the space of the empty tree");
		// An empty filter text matches every node again.
		enter(filter, "");

		// The option is chosen by its ID. Only cherry is red, so berries stays as its parent and
		// apple is hidden.
		ctw.setAdvancedFilter(Set.of("red"));
		assertEquals(List.of("berries"), rootTexts(tree));
		// The branch is expanded so that its child items exist and can be counted.
		tree.getItem(0).setExpanded(true);
		ctw.setExpanded(true);
		pump(100);
		assertEquals(1, tree.getItem(0).getItemCount(), "only the red cherry");
		ctw.setAdvancedFilter(Set.of());
		assertEquals(2, ctw.getVisibleRootItemCount());
		ctw.setExpanded(true);
		// MOD1 + 'a' is select-all. The expected 4 rows are berries, cherry, blueberry and apple,
		// which needs the SWT.MULTI style from getTreeStyle and the expanded branch.
		Event selectAll = new Event();
		selectAll.stateMask = SWT.MOD1;
		selectAll.character = 'a';
		tree.notifyListeners(SWT.KeyDown, selectAll);
		assertEquals(4, tree.getSelectionCount(), "Ctrl+A selects the leaves of the expanded branch too");

		ctw.edit(basket.apple, 1); // as a caller's subclass starts editing; a click does the same
		pump(100);
		// The cell editor is the Text control placed inside the tree.
		Text editor = find(tree, Text.class, t -> true);
		assertTrue(editor.isVisible(), "the editable cell opens its editor");
		editor.setText("yellow");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		enter.character = SWT.CR;
		// DefaultSelection with CR commits the edit, and setStringValue writes "yellow" into
		// apple's colour.
		editor.notifyListeners(SWT.DefaultSelection, enter);
		pump(100);
		assertEquals("yellow", basket.apple.colour);
		ctw.valueChange(basket.apple); // the caller's model reports its change
		// Item 1 is apple because the DOWN sort keeps berries first; column 1 is the colour.
		assertEquals("yellow", tree.getItem(1).getText(1));
		assertEquals(List.of(ctw), basket.listeners);
		// Disposing the shell disposes the widget, and the widget is expected to remove itself
		// from the input's listeners.
		shell.dispose();
		assertEquals(List.of(), basket.listeners, "the disposed widget no longer listens to the input");
	}

	@Test
	void columnsAreOrderedHiddenAndKeptInTheViewSettings() {
		ComfortTreeWidget ctw = widget(new Actions(), new ArrayList<>());
		ctw.setInput(new Basket());
		shell.layout(true, true);
		// The requested weights are 1 : 3, and the layout runs again so that the new widths are
		// applied before they are read back.
		ctw.setColumnWeights(1, 3);
		shell.layout(true, true);
		pump(200);
		int[] weights = ctw.getColumnWeights();
		// Checks the ratio only loosely. For example, 150 and 450 pass, and so would 190 and 390,
		// but 200 and 350 would not.
		assertTrue(weights[1] > 2 * weights[0], java.util.Arrays.toString(weights));
		ctw.setColumnOrder(List.of("colour", "name"));
		assertEquals("Colour", tree().getColumn(0).getText());
		// Hides the colour column, leaving one column in the tree.
		ctw.setVisibleColumns(List.of("name"));
		assertEquals(1, tree().getColumnCount());
		ctw.setSortColumn("name", SWT.UP);

		SsyViewSettings settings = new SsyViewSettings(new DialogSettings("ctw"));
		// Saves the widget's columns and sort into in-memory dialog settings under the key
		// "fruit".
		ctw.persistViewSettings(settings, "fruit");
		shell.dispose();

		Shell other = new Shell(UiTestSupport.display());
		try {
			other.setLayout(new FillLayout());
			// A plain widget with no actions, no filters and a null name, so its tree is found by
			// type rather than by a component name.
			ComfortTreeWidget restored = new ComfortTreeWidget(other, SWT.NONE, null, false, null, null);
			restored.addColumn(new CTWStringValueColumnDefinition("name", "Name", new ColumnWeightData(2)));
			restored.addColumn(new CTWColumnDefinition("colour", "Colour", new ColumnWeightData(1)));
			// Settings are restored before the input is set. The checks that follow expect the
			// hidden column, the sort column and the UP direction to carry over.
			restored.restoreViewSettings(settings, "fruit");
			restored.setInput(new Basket());
			Tree tree = find(other, Tree.class, t -> true);
			assertEquals(1, tree.getColumnCount());
			assertEquals("Name", tree.getColumn(0).getText());
			assertEquals("name", restored.getSortColumnName());
			assertEquals(SWT.UP, restored.getSortColumnDirection());
			// Apple before berries shows that the restored ascending sort applies to the new
			// input.
			assertEquals(List.of("apple", "berries"), rootTexts(tree));
		} finally {
			other.dispose();
		}
	}

	@Test
	void columnDialogAndFilterPopUpReturnTheUsersChoice() {
		shell.open();
		List<CTWColumnDefinition> columns = List.of(new CTWColumnDefinition("name", "Name", new ColumnWeightData(1)),
				new CTWColumnDefinition("colour", "Colour", new ColumnWeightData(1)));
		SelectVisibleCTWColumnsDialog columnDialog = new SelectVisibleCTWColumnsDialog(shell, columns, List.of("colour", "name"), List.of("name"));
		// Open blocks until the dialog closes, so the OK press is queued beforehand to run once
		// the dialog titled "Configure Columns" is showing.
		later(() -> UiTestSupport.press("Configure Columns", IDialogConstants.OK_LABEL));
		// 0 is the return code for OK.
		assertEquals(0, columnDialog.open());
		assertEquals(List.of("colour", "name"), columnDialog.getOrderedColumnNames());
		assertEquals(List.of("name"), columnDialog.getSelectedColumnNames());

		// The pop-up is anchored at the given rectangle and starts with RED checked.
		PopUpFilterDialog popUp = new PopUpFilterDialog(shell, new Rectangle(10, 10, 20, 20), FILTERS, Set.of(RED));
		later(() -> {
			Shell popUpShell = null;
			// The pop-up is taken to be a live shell whose parent is the test shell; if several
			// match, the last one wins.
			for (Shell s : UiTestSupport.display().getShells()) {
				if (s.getParent() == shell && !s.isDisposed()) {
					popUpShell = s;
				}
			}
			find(popUpShell, org.eclipse.swt.widgets.Button.class, b -> "Apply".equals(b.getText())).notifyListeners(SWT.Selection, new Event());
		});
		assertEquals(PopUpFilterDialog.APPLY_BUTTON_ID, popUp.open());
		assertEquals(Set.of(RED), popUp.getCheckedFilterElements());
	}
}
