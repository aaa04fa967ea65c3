/*
 * Drives message dialogs and a model-based wizard by pressing their buttons from timers scheduled
 * before each blocking open call. The wizard's two pages share one StringBuilder as their model,
 * so text typed on the first page must reach the second page and the model. The second half checks
 * that a size set while the first wizard ran is used when a fresh dialog of the same classes
 * opens.
 */
package com.prironix.commons.ui.dialogs;

import static com.prironix.commons.ui.UiTestSupport.later;
import static com.prironix.commons.ui.UiTestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prironix.commons.ui.SSYWizardDialog;
import com.prironix.commons.ui.SsyMessageDialog;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.wizards.AbstractModelbasedWizard;
import com.prironix.commons.ui.wizards.IModelbasedPage;

class MessageAndWizardDialogTest {

	private final Shell parent = new Shell(UiTestSupport.display());

	@AfterEach
	void disposeParent() {
		parent.dispose();
	}

	/**
	 * Must be called before the open it answers: the timer fires once that dialog's loop runs, and
	 * it finds the shell by its title.
	 */
	private static void answer(String strTitle, String strLabel) {
		later(() -> press(strTitle, strLabel));
	}

	@Test
	void messageDialogsReturnThePressedButton() {
		answer("Q", IDialogConstants.YES_LABEL);
		assertTrue(SsyMessageDialog.openQuestion(parent, "Q", "Go on?"));
		answer("Q", IDialogConstants.NO_LABEL);
		assertFalse(SsyMessageDialog.openQuestion(parent, "Q", "Go on?"));
		answer("C", IDialogConstants.OK_LABEL);
		assertTrue(SsyMessageDialog.openConfirm(parent, "C", "Sure?"));
		answer("C", IDialogConstants.CANCEL_LABEL);
		assertFalse(SsyMessageDialog.openConfirm(parent, "C", "Sure?"));
		answer("QC", IDialogConstants.CANCEL_LABEL);
		assertFalse(SsyMessageDialog.openQuestionWithCancel(parent, "QC", "Save?", true));
		answer("QC", IDialogConstants.YES_LABEL);
		assertTrue(SsyMessageDialog.openQuestionWithCancel(parent, "QC", "Save?", false));
		answer("Custom", "Later");
		// open returns the index of the pressed label among the given labels: Now is 0, Soon 1 and
		// Later 2.
		assertEquals(2, SsyMessageDialog.open(MessageDialog.QUESTION, parent, "Custom", "When?", SWT.NONE, "Now", "Soon", "Later"));
	}

	/** A caller's page that shows and edits the model. */
	static final class ModelPage extends WizardPage implements IModelbasedPage {
		/**
		 * The same StringBuilder is passed to both pages and kept by the wizard, so what one page
		 * writes is what the next page reads.
		 */
		private final StringBuilder model;
		Text text;

		ModelPage(String name, StringBuilder model) {
			super(name);
			this.model = model;
			setTitle(name);
		}

		@Override
		public void createControl(Composite parent) {
			text = new Text(parent, SWT.BORDER);
			setControl(text);
		}

		@Override
		public void updateViewFromModel() {
			text.setText(model.toString());
		}

		@Override
		public void updateModelFromView() {
			// Clears first, so the model holds exactly the field's text rather than the text
			// appended to the old value.
			model.setLength(0);
			model.append(text.getText());
		}
	}

	static final class ModelWizard extends AbstractModelbasedWizard {
		/**
		 * Starts as start; the first page's field replaces it when the wizard moves on.
		 */
		final StringBuilder model = new StringBuilder("start");
		final ModelPage first = new ModelPage("First", model);
		final ModelPage second = new ModelPage("Second", model);

		ModelWizard() {
			setWindowTitle("Model wizard");
		}

		@Override
		protected void customAddPages() {
			addPage(first);
			addPage(second);
		}

		@Override
		public boolean performFinish() {
			return true;
		}
	}

	@Test
	void wizardPagesReadAndWriteTheModelAndTheDialogKeepsItsSize() {
		ModelWizard wizard = new ModelWizard();
		SSYWizardDialog dialog = new SSYWizardDialog(parent, wizard);
		String[] seen = new String[1];
		later(() -> {
			wizard.first.text.setText("typed on page one");
			press("Model wizard", IDialogConstants.NEXT_LABEL);
			// The second page's field must already show the model the first page wrote when Next
			// was pressed.
			seen[0] = wizard.second.text.getText();
			dialog.getShell().setSize(700, 600);
			// Lets the resize events be handled before Finish closes the shell.
			UiTestSupport.pump(200);
			press("Model wizard", IDialogConstants.FINISH_LABEL);
		});
		assertEquals(Window.OK, dialog.open());
		assertEquals("typed on page one", seen[0]);
		assertEquals("typed on page one", wizard.model.toString());

		// A new wizard and dialog of the same classes, whose opening size must be the 700 by 600
		// set above.
		SSYWizardDialog again = new SSYWizardDialog(parent, new ModelWizard());
		Point[] size = new Point[1];
		later(() -> {
			size[0] = again.getShell().getSize();
			press("Model wizard", IDialogConstants.CANCEL_LABEL);
		});
		assertEquals(Window.CANCEL, again.open());
		// One pixel of tolerance for rounding.
		assertEquals(700, size[0].x, 1);
		assertEquals(600, size[0].y, 1);
	}
}
