package com.prironix.commons.ui.widgets.inlinesuggest;

import com.prironix.commons.sys.utils.event.DelayedEventController;
import com.prironix.commons.sys.utils.event.IDelayedEventHandler;
import com.prironix.commons.ui.jubula.componentKeys.widgets.IJubulaKeysWidgets;
import com.prironix.commons.ui.jubula.keybuilder.JubulaKeyBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The InlineSuggest wraps a single-line styled text field with automatic
 * completion. If more than one automatic completion alternative is
 * possible, then the first alternative in alphabetical order is chosen. The
 * added text (the completion) is displayed by default in dark gray color.
 * 
 */
public class InLineSuggest {
	/**
	 * A single-line StyledText; its text holds the typed input plus the gray completion after the
	 * caret.
	 */
	StyledText m_underlyingWidget;
	
	// set of possible suggests
	SortedSet<String> m_suggests;

	// style range for the text, which is really typed
	StyleRange m_typedTextStyleRange;
	
	// style range for the text, which is added by the suggest algorithm
	StyleRange m_suggestedTextStyleRange;

	// The text, which is typed by the user.
	volatile String m_strUserTextInput;

	// currently selected auto completion
	String m_strSuggest;

	// inner widget uses this member to dis-/enable the
	// VerifyAndModifyListener to avoid recursion
	boolean m_bDoEvent = true;
	
	// external handler that handles/provides suggests supplementary to the given
	// suggestlist
	ISuggestHandler m_suggestHandler;
	
	// controller delaying the computation of the suggest after the user
	// modified the text
	DelayedEventController m_modifyDelayedEventController;
	
	// last modifyEvent of the underlying widget
	ModifyEvent m_curModifyEvent;

	// Postition for the insertion of a new key
	int m_iInsertionPos;
	
	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 * @param strJubulaComponentBaseKey
	 */
	public InLineSuggest(Composite cmpParent, String strJubulaComponentBaseKey) {
		m_underlyingWidget = new StyledText(cmpParent, SWT.SINGLE);
		m_underlyingWidget.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
				strJubulaComponentBaseKey, new String[] { IJubulaKeysWidgets.INLINESUGGEST_STYLEDTEXT_INPUT }));
		m_suggests = new TreeSet<String>();
		m_typedTextStyleRange = new StyleRange();
		m_suggestedTextStyleRange = new StyleRange();
		m_suggestedTextStyleRange.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		m_strUserTextInput = "";
		m_strSuggest = "";
		m_modifyDelayedEventController = new DelayedEventController(new ModifyDelayedEventHandler());
		// Delay-time is equivalent to the max. acceptable waiting-time, in which suggestion can be provided
		m_modifyDelayedEventController.setDelay(200L);
		initListeners();
	}

	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 * @param suggests
	 * @param strJubulaComponentBaseKey
	 */
	public InLineSuggest(Composite cmpParent, List<String> suggests, String strJubulaComponentBaseKey) {
		m_underlyingWidget = new StyledText(cmpParent, SWT.SINGLE);
		m_underlyingWidget.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY, JubulaKeyBuilder.getComponentKey(
				strJubulaComponentBaseKey, new String[] { IJubulaKeysWidgets.INLINESUGGEST_STYLEDTEXT_INPUT }));
		// A TreeSet keeps the suggests in natural, case-sensitive order, so the iteration in
		// ModifyDelayedEventHandler returns the alphabetically first match. Duplicates collapse.
		m_suggests = new TreeSet<String>(suggests);
		m_typedTextStyleRange = new StyleRange();
		m_suggestedTextStyleRange = new StyleRange();
		m_suggestedTextStyleRange.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		m_strUserTextInput = "";
		m_strSuggest = "";
		
		m_modifyDelayedEventController = new DelayedEventController(new ModifyDelayedEventHandler());
		// Delay-time is equivalent to the max. acceptable waiting-time, in which suggestion can be provided
		m_modifyDelayedEventController.setDelay(200L);
		initListeners();
	}

	public void setSuggests(List<String> suggests) {
		m_suggests = new TreeSet<String>();
		m_suggests.addAll(suggests);
	}

	public void setTypedTextStyle(TextStyle style) {
		m_typedTextStyleRange = new StyleRange(style);
	}

	public void setSuggestedTextStyle(TextStyle style) {
		m_suggestedTextStyleRange = new StyleRange(style);
	}

	/**
	 * This method sets an external suggest-handler to be able to react on some
	 * user input by automatically providing suggestions or by handling on
	 * suggest-changes.
	 * 
	 * @param handler
	 */
	public void setSuggestHandler(ISuggestHandler handler) {
		this.m_suggestHandler = handler;
	}

	/**
	 * Initialize all listeners
	 */
	private void initListeners() {
		if (m_underlyingWidget != null) {
			m_underlyingWidget.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					disposeAdditionalResources();
				}
			});
			m_underlyingWidget.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					if (m_bDoEvent) {
						// Records the caret position right after the inserted text; it is restored
						// after the text is rebuilt in modifyText and in SetSuggestRunnable.
						m_iInsertionPos = e.start + e.text.length();
						// Replacing the whole text resets the typed input. Otherwise the edit is
						// applied to the typed part only, so gray completion text is dropped.
						// Example: typed "ab" showing "abcd", typing "x" at 2 gives start 2, end 2
						// and typed input "abx".
						if (e.start == 0 && e.end == m_underlyingWidget.getText().length()) {
							m_strUserTextInput = e.text;
						} else if (m_strUserTextInput.length() >= e.start && m_strUserTextInput.length() >= e.end) {
							m_strUserTextInput = m_strUserTextInput.substring(0, e.start)
									+ e.text
									+ m_strUserTextInput.substring(e.end);
						} else if (m_strUserTextInput.length() >= e.start && m_strUserTextInput.length() < e.end) {
							m_strUserTextInput = m_strUserTextInput.substring(0, e.start) + e.text;
						}
					}
				}
			});
			m_underlyingWidget.addModifyListener(new ModifyListener() {
				public void modifyText(final ModifyEvent e) {
					if (m_bDoEvent) {
						try {
							m_bDoEvent = false;	// Listener is disabled to avoid a nested modify at intermediate state
							// The widget is reset to just the typed input, removing any completion
							// left over, before a new suggest is computed.
							m_underlyingWidget.setText(m_strUserTextInput);
							m_underlyingWidget.setCaretOffset(m_iInsertionPos);
						} finally {
							m_bDoEvent = true;			// Listener is enabled again to allow client modify handling by ModifyDelayedEventHandler
						}
						
						m_curModifyEvent = e;

						// Always true here after finally; the event is only reached when this
						// listener was not entered from a suppressed change.
						if(m_bDoEvent)
							m_modifyDelayedEventController.event();
					}
				}
			});
			m_underlyingWidget.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Tabbing, caret keys, focus changes and mouse clicks accept the shown
					// completion: it becomes part of the typed input.
					if ((e.detail == SWT.TRAVERSE_TAB_NEXT) || (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
						applySuggest();
					}
				}
			});
			m_underlyingWidget.addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent event) {
				}

				public void keyPressed(KeyEvent e) {
					if ((e.keyCode == SWT.ARROW_LEFT)
							|| (e.keyCode == SWT.ARROW_RIGHT)
							|| (e.keyCode == SWT.ARROW_UP)
							|| (e.keyCode == SWT.ARROW_DOWN)
							|| (e.keyCode == SWT.END)
							|| (e.keyCode == SWT.HOME)) {
						applySuggest();
					}
				}
			});
			m_underlyingWidget.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					applySuggest();
				}

				public void focusGained(FocusEvent e) {
					applySuggest();
				}
			});
			m_underlyingWidget.addMouseListener(new MouseListener() {
				public void mouseUp(MouseEvent e) {
					applySuggest();
				}

				public void mouseDown(MouseEvent e) {
					// do nothing	
				}

				public void mouseDoubleClick(MouseEvent e) {
					// do nothing
				}
			});
		}
	}

	/**
	 * Sets the style ranges of underlying text widget. The style range for text
	 * provided by the user is filled with default settings. The style range for
	 * the suggested part is dark gray, by default.
	 * 
	 * @param iCursorPosition
	 */
	private void updateStyledText(int iCursorPosition) {
		m_typedTextStyleRange.start = 0;
		m_typedTextStyleRange.length = iCursorPosition;
		m_suggestedTextStyleRange.start = iCursorPosition;
		// Example: text "abcd" with cursor 2 gives typed range 0 to 2 and suggested range 2 to 4.
		m_suggestedTextStyleRange.length = m_underlyingWidget.getText().length() - iCursorPosition;
		m_underlyingWidget.setStyleRanges(new StyleRange[] { m_typedTextStyleRange, m_suggestedTextStyleRange });
	}

	/**
	 * Applies a suggest used to auto completion. The text field is filled with
	 * the user's input plus the added part of the suggest.
	 */
	private void applySuggest() {
		// The full shown text becomes the user's input and is restyled as typed, so the gray part
		// turns into normal text.
		m_strUserTextInput = m_underlyingWidget.getText();
		m_typedTextStyleRange.start = 0;
		m_typedTextStyleRange.length = m_underlyingWidget.getText().length();
		m_underlyingWidget.setStyleRanges(new StyleRange[] { m_typedTextStyleRange });
	}

	public void setBackground(Color color) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.setBackground(color);
	}

	public void setLayoutData(Object layoutData) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.setLayoutData(layoutData);
	}

	public void setEnabled(boolean bEnabled) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.setEnabled(bEnabled);
		if (bEnabled) {
			m_underlyingWidget.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		} else {
			m_underlyingWidget.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
	}

	public void setText(String strText) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.setText(strText);
	}

	public String getText() {
		if (!checkWidget()) {
			return null;
		}
		return m_underlyingWidget.getText();
	}

	public boolean setFocus() {
		if (!checkWidget()) {
			return false;
		}
		return m_underlyingWidget.setFocus();
	}

	public void addKeyListener(KeyListener listener) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		if (!checkWidget()) {
			return;
		}
		m_underlyingWidget.removeKeyListener(listener);
	}

	/**
	 * notifies any registered external listener that the suggest was changed.
	 * The provided suggest may be <code>null</code>.
	 */
	private void notifyListeners() {
		if (m_suggestHandler != null) {
			m_suggestHandler.handleSuggestChanged(m_strSuggest);
		}
	}

	/**
	 * computes the suggest for the current user input after the modify delay
	 * has elapsed.
	 */
	private class ModifyDelayedEventHandler implements IDelayedEventHandler {
		@Override
		public void handleEvent() {
			// A snapshot, because the UI thread may change m_strUserTextInput while this runs on
			// the controller's thread.
			String strUserInput = m_strUserTextInput;
			String strSuggest = "";
			boolean bFound = false;
			
			Iterator<String> suggests = m_suggests.iterator();
			
			// accept-text, if there are no input-chars
			if (strUserInput.isEmpty()) {
				strSuggest = "";
				bFound = true;
			}
			
			// try to get auto-complete-entry directly from the given suggest-list
			while (!bFound && suggests.hasNext()) {
				String strCurSuggest = suggests.next();

				// Matching ignores case, but the entry is shown in its stored case, so the typed
				// prefix may be replaced by differently cased text.
				if (strCurSuggest.toLowerCase().startsWith(
						strUserInput.toLowerCase())) {
					strSuggest = strCurSuggest;
					bFound = true;
				}
			}
			
			// try to get the auto-complete-entry by an external suggest-handler
			// set complete suggest from handler, if it's available and 
			// if it's less than (at alphabetical view of point) the entry, 
			// which was found in the suggestlist
			if (m_suggestHandler != null) {
				String strHandlerSuggest = m_suggestHandler.getSuggest(strUserInput);
				// The handler must return an empty string, not null, for no suggest; null throws
				// here.
				if (!strHandlerSuggest.isEmpty()) {
					// The handler's suggest wins only if it sorts before the list match, so the
					// alphabetically first candidate is shown.
					if (!bFound || strHandlerSuggest.compareTo(strSuggest) < 0) {
						strSuggest = strHandlerSuggest;
						bFound = true;
					}
				}
			}
			// no auto-complete-entry found
			// set complete input as suggestion
			if (!bFound) {
				// With no match the suggest is the input itself, so no gray part is shown.
				strSuggest = strUserInput;
			}

			// check again, if user input was changed.
			// set suggest only, if the input for that suggestion was not changed.
			if (strUserInput.equals(m_strUserTextInput)) {
				m_strSuggest = strSuggest;
				setSuggest(strSuggest, strUserInput);
			}
		}
	}

	/**
	 * This runnable is responsible to set the suggest and updating the styled
	 * text. After it is run, the suggest listeners will be notified.
	 * 
	 */
	private class SetSuggestRunnable implements Runnable {
		private String m_strSuggest;
		private String m_strUserInputOfSuggest;

		public SetSuggestRunnable(String strSuggest, String strUserInputOfSuggest) {
			m_strSuggest = strSuggest;
			m_strUserInputOfSuggest = strUserInputOfSuggest;
		}

		public void run() {
			// Checked again on the UI thread, which changes the input, so a suggest for older
			// input never overwrites newly typed characters.
			if (!checkWidget() || !m_strUserInputOfSuggest.equals(m_strUserTextInput)) {
				return;
			}
			// Redraw is off while text, caret and styles change, so the intermediate unstyled text
			// does not flicker.
			m_underlyingWidget.setRedraw(false);
			int iCursorPosition = m_iInsertionPos;
			// Suppresses the verify and modify listeners, so setting the suggested text is not
			// taken as user input.
			m_bDoEvent = false;
			try {
				m_underlyingWidget.setText(m_strSuggest);
				m_underlyingWidget.setCaretOffset(iCursorPosition);
				// The style boundary is the length of the input the suggest was made for, not the
				// caret, so only the completion is gray.
				updateStyledText(m_strUserInputOfSuggest.length());
			}
			finally {
				m_bDoEvent = true;
			}
			m_underlyingWidget.setRedraw(true);
			notifyListeners();
		}
	}

	/**
	 * sets the current suggest synchronously on the UI thread.
	 * 
	 * @param strSuggest
	 * @param strUserInputOfSuggest
	 */
	private void setSuggest(final String strSuggest, final String strUserInputOfSuggest) {

		// syncExec blocks the worker thread until the UI update and listener notification have
		// run.
		Display.getDefault().syncExec(new SetSuggestRunnable(strSuggest, strUserInputOfSuggest));
	}

	protected final boolean checkWidget() {
		if ((m_underlyingWidget != null) && (!m_underlyingWidget.isDisposed())) {
			return true;
		} else {
			return false;
		}
	}

	private void disposeAdditionalResources() {
		//ressources of the widget are already disposed here.
		// So we can dispose the little bit more ressources
		m_modifyDelayedEventController.dispose();
	}
}
