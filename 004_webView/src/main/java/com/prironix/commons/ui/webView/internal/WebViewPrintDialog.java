package com.prironix.commons.ui.webView.internal;

import com.prironix.commons.ui.SsyMessageDialog;
import com.prironix.commons.ui.webView.IWebViewPrintHandler;

import java.awt.Window;

import javafx.print.PrinterJob;
import javafx.scene.Node;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * An invisible, modal SWT dialog that runs a JavaFX print job and keeps the SWT event loop going
 * until the job is finished.
 */
public class WebViewPrintDialog extends Dialog {
	
	private final Node							m_node;
	private Window								m_currentPrintWindow;
	private final boolean						m_bShowPrinterChooseDialog;
	private final IWebViewPrintHandler			m_printHandler;
	

	
	
	public WebViewPrintDialog(Shell parentShell, Node node, IWebViewPrintHandler printHandler, boolean bShowPrinterChooseDialog) {
		super(parentShell);
		
		// Application modal, so the rest of the application is blocked while printing.
		setShellStyle(SWT.APPLICATION_MODAL);
		setBlockOnOpen(true);
		m_node = node;
		m_printHandler = printHandler;
		m_bShowPrinterChooseDialog = bShowPrinterChooseDialog;
	}

	/**
	 * The dialog shell itself is not meant to be seen, so it gets a size of 0.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(0, 0);
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		// Placed at the origin to match the zero size of the hidden shell.
		return new Point(0, 0);
	}

	@Override
	public int open() {
		// Create the shell if it does not exist yet or was disposed.
		Shell shell = getShell();
		if (shell == null || shell.isDisposed()) {
			shell = null;
			create();
		}
		
		// The shell is read again below because create() may have replaced it.
		constrainShellSize();
		
		shell = getShell();
		Display display = shell.getDisplay();
		
		// Keeps the print window visible while this shell gets activated again.
		CustomShellListener customShellListener = new CustomShellListener();
		shell.addShellListener(customShellListener);
		
		shell.open();

		// The print job starts only after the shell is open and the event loop is running, so the
		// print dialog gets events.
		display.asyncExec(new CustomRunnable());
		
		// Event Loop
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
    			/**
    			 * Ignore exception. EventLoop gets exited normally if shell is disposed.
    			 */
			}
		}

		// Always returns 0, whatever the outcome of printing.
		return 0;
	}
	
	

	private class CustomShellListener implements ShellListener {

		@Override
		public void shellActivated(ShellEvent e) {
			// Only act when a print window was found on the last deactivation.
			if (m_currentPrintWindow != null) {
				try {
					// Short pause before the print window is raised again.
					Thread.sleep(100);
				} catch (InterruptedException exc) {
				}
				// A print window that is no longer valid is not shown again
				if (m_currentPrintWindow.isValid()) {
					m_currentPrintWindow.setVisible(true);
				}
			}
		}

		@Override
		public void shellClosed(ShellEvent e) {
		}

		/**
		 * Remembers the last valid AWT window found, taken to be the print window, so it can be
		 * raised on reactivation.
		 */
		@Override
		public void shellDeactivated(ShellEvent e) {
			m_currentPrintWindow = null;
			for (Window awtWindow : Window.getWindows()) {
				if (awtWindow.isValid()) {
					m_currentPrintWindow = awtWindow;
				}
			}
		}

		@Override
		public void shellDeiconified(ShellEvent e) {
		}

		@Override
		public void shellIconified(ShellEvent e) {
		}
		
	}


	private class CustomRunnable implements Runnable {
		
		@Override
		public void run() {
			try {
				// The print dialog is owned by the window of the given node's scene.
				javafx.stage.Window w = m_node.getScene().getWindow();
				PrinterJob printJob = PrinterJob.createPrinterJob();

				// createPrinterJob returns null when no printer is available, and an error dialog is
				// shown instead.
				if (printJob != null) {
					boolean bPrintPage = true;
					if (m_bShowPrinterChooseDialog) {
						// When the user cancels the dialog, the job is cancelled rather than printed.
						bPrintPage = printJob.showPrintDialog(w);
					}
					if (bPrintPage) {
						m_printHandler.print(printJob);
						printJob.endJob();
					} else {
						printJob.cancelJob();
					}
				} else {
					SsyMessageDialog.openError(Display.getCurrent().getActiveShell(), WebViewMessages.getInstance().getStaticText("S_NoPrinterInstalledDialog_Title"), WebViewMessages.getInstance().getStaticText("S_NoPrinterInstalledDialog_Message"));
				}
			} finally {
				// Closing disposes the shell, which ends the event loop in open(), also when
				// printing failed.
				close();
			}
		}
	}
}
