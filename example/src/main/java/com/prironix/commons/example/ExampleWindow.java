/*
 * Builds one window in which the library's widgets sit side by side in a horizontal sash: a
 * ComfortTreeWidget over a hand-built two-level tree, a WebViewWidget that shows inline HTML, and
 * a button that opens a NoteDialog. The tree reads cell values through ICTWNode by the column ids
 * name and note, and filters rows through matchesFilterDefinition. run() then dispatches SWT
 * events until the shell is disposed.
 */
package com.prironix.commons.example;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.SsyTitleAreaDialog;
import com.prironix.commons.ui.ctw.ComfortTreeWidget;
import com.prironix.commons.ui.ctw.ICTWFilterDefinition;
import com.prironix.commons.ui.ctw.ICTWInput;
import com.prironix.commons.ui.ctw.ICTWListener;
import com.prironix.commons.ui.ctw.ICTWNode;
import com.prironix.commons.ui.ctw.impl.CTWStringValueColumnDefinition;
import com.prironix.commons.ui.webView.WebViewWidget;

/** One window that uses the library as a caller does: a tree, a web view and a dialog. Runs until it is closed. */
public class ExampleWindow implements Runnable {

	/** A node of the example tree: a name and a note. */
	static final class Node implements ICTWNode {
		final Node parent;
		final List<Node> children = new ArrayList<>();
		final String name;
		final String note;

		Node(Node parent, String name, String note) {
			this.parent = parent;
			this.name = name;
			this.note = note;
			// A child adds itself to its parent's list, so building the tree takes only the
			// constructor calls.
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public String getStringValue(String column) {
			// Any column other than name gets the note, which here serves the note column.
			return column.equals("name") ? name : note;
		}

		@Override
		public Image getImage(String column) {
			return null;
		}

		@Override
		public String getTooltip(String column) {
			return note;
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
			// Case-insensitive substring match on the name only; for example, the filter APP
			// matches Apple, since apple contains app.
			return name.toLowerCase().contains(definition.getTextFilterDescriptor().toLowerCase());
		}
	}

	/** A small dialog on the library's title-area dialog; it keeps its note between openings. */
	static final class NoteDialog extends SsyTitleAreaDialog {
		/**
		 * Set in createDialogArea; restoreDialogState and persistDialogState both read it, so they
		 * need the dialog area to exist first.
		 */
		private Text text;

		NoteDialog(Shell parent) {
			super(parent);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			setTitle("A note");
			setMessage("Write something; it is there again when the dialog opens next time.");
			Composite main = createCompositeMain(area, 2);
			createLabel(main, SWT.NONE, "Note:", null);
			text = createText(main, SWT.BORDER, "the note");
			return area;
		}

		@Override
		protected void restoreDialogState(ISsyViewSettings settings) {
			// When nothing has been stored under note yet, the field starts empty.
			text.setText(settings.getString("note", ""));
		}

		@Override
		protected void persistDialogState(ISsyViewSettings settings) {
			// Stored under the same key note that restoreDialogState reads back.
			settings.putString("note", text.getText());
		}
	}

	@Override
	public void run() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("Prironix commons example");
		shell.setLayout(new GridLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Node fruit = new Node(null, "Fruit", "sweet");
		new Node(fruit, "Apple", "green or red");
		new Node(fruit, "Cherry", "red");
		Node vegetables = new Node(null, "Vegetables", "healthy");
		new Node(vegetables, "Carrot", "orange");
		ComfortTreeWidget tree = new ComfortTreeWidget(sash, SWT.NONE, null, false, null, "Example");
		// The column ids name and note are the strings that Node.getStringValue checks.
		tree.addColumn(new CTWStringValueColumnDefinition("name", "Name", new ColumnWeightData(1)));
		tree.addColumn(new CTWStringValueColumnDefinition("note", "Note", new ColumnWeightData(1)));
		// The example never changes its nodes, so the listener methods have nothing to keep.
		tree.setInput(new ICTWInput() {
			@Override
			public List<? extends ICTWNode> getRootNodes() {
				return List.of(fruit, vegetables);
			}

			@Override
			public void addListener(ICTWListener listener) {
			}

			@Override
			public void removeListener(ICTWListener listener) {
			}
		});
		tree.setExpanded(true);

		WebViewWidget web = new WebViewWidget(sash, SWT.NONE);
		web.loadContent("<html><body style='font-family:sans-serif'><h2>Hello from the WebView</h2>"
				+ "<p>This page is shown by <code>WebViewWidget</code>, a JavaFX WebView inside SWT.</p></body></html>");

		Button open = new Button(shell, SWT.PUSH);
		open.setText("Open a dialog...");
		// Each click opens a new dialog; the text typed before comes back through
		// restoreDialogState.
		open.addListener(SWT.Selection, e -> new NoteDialog(shell).open());

		shell.setSize(900, 500);
		shell.open();
		// The loop sleeps whenever no event is waiting and ends once the shell has been disposed,
		// for example by closing it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
}
