package com.prironix.commons.ui.cellediting;

import com.prironix.commons.ui.jubula.IJubulaKeys;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A text cell editor with a "..." button beside it; subclasses open their dialog in
 * handleOpenDialog and are told which key finished editing.
 */
public abstract class AbstractTextDialogCellEditor extends TextCellEditor implements Listener {
    protected Button m_btnOpenDialog;

    /**
     * While true, focus moving to another widget does not close the editor, e.g. while the dialog
     * opened from the button has focus.
     */
    protected boolean m_bDialogOpened;

    /** The column of the dialog button and the buttons that a subclass adds below it. */
    private Composite m_cmpButtons;

    /**
     * Creates a new text dialog editor for the given parent with the given style.
     * Initially, the cell editor has no cell validator.
     * 
     * @param parent
     *            the parent (e.g. your table) of this cell editor
     * @param style
     *            the style bits
     */
    public AbstractTextDialogCellEditor(final Composite parent, final int style) {
        super(parent, style);
        // text already exists here because the inherited constructor has built the control through
        // createControl.
        text.setEditable(true);
    }

    /**
     * Returns the text control associated with this cell editor.
     * 
     * @return the text control
     */
    public final Text getTextControl() {
        return text;
    }

    @Override
    public final void activate() {
        // Runs before the focus filter is installed and before the inherited activation. The
        // filter is display-wide, so it sees focus entering every widget, and handleEvent decides
        // whether that ends editing.
        handleCustomActivate();
  
        // watch focus changes to detect when the focus leaves the editor
        text.getDisplay().addFilter(SWT.FocusIn, this);
        super.activate();
    }


    @Override
    public final void deactivate() {
        handleCustomDeactivate();
        
        // Removes the display-wide filter so it does not outlive the editing session; otherwise
        // focus changes elsewhere would keep reaching handleEvent.
        text.getDisplay().removeFilter(SWT.FocusIn, this);
        super.deactivate();
    }


    @Override
    protected final Control createControl(Composite cmpParent) {
        // Text on the left takes the spare width, the button column on the right keeps its natural
        // width; zero margins keep both flush with the cell.
        final Composite cmpMain = new Composite(cmpParent, SWT.NONE);
        cmpMain.setBackground(cmpParent.getBackground());
        cmpMain.setFont(cmpParent.getFont());
        
        final GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.numColumns = 2;
        cmpMain.setLayout(gridLayout);
        
        final Composite cmpText = new Composite(cmpMain, SWT.NONE);
        cmpText.setLayout(new FillLayout());
        cmpText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        final Composite cmpButton = new Composite(cmpMain, SWT.NONE);
        GridLayout btnGridLayout = new GridLayout();
        btnGridLayout.marginWidth = 0;
        btnGridLayout.marginHeight = 0;
        btnGridLayout.numColumns = 1;
        cmpButton.setLayout(btnGridLayout);
        cmpButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        m_cmpButtons = cmpButton;
        
        m_btnOpenDialog = new Button(cmpButton, SWT.NONE);
        m_btnOpenDialog.setText("...");
        m_btnOpenDialog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_btnOpenDialog.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY,
                "AbstractTextDialogEditor_Button_OpenDialog");
        
        // Extra buttons go below the dialog button in the single-column button composite.
        this.createAdditionalButtons(cmpButton);
        
        // Creates the inherited text control inside cmpText; text is only set from here on, so
        // listeners on it must be added after this call.
        super.createControl(cmpText);
        
        // handle traversal keys pressed while the dialog button has the focus
        m_btnOpenDialog.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent evt) {
                handleKeyTraverse(evt);
            }
        });
        
        m_btnOpenDialog.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                handleOpenDialog();
            }
        });
        
        // open the dialog when <Cr> is released on the dialog button
        m_btnOpenDialog.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Enter on the focused button opens the dialog just as a click does.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    handleOpenDialog();
                }
            }
        });
        
        text.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent evt) {
                handleKeyTraverse(evt);
            }
        });
        
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent evt) {
                handleCustomTextModify(evt);
            }
        });
        return cmpMain;
    }


    /**
     * Ignores the regular focus loss of the text control, so that the editor stays
     * open e.g. while the dialog is opened; closing on focus loss is handled by
     * {@link #handleEvent(Event)}.
     */
    @Override
    protected final void focusLost() {
    }

    /**
     * Allows subclasses to trigger the inherited focus-lost handling.
     */
    protected final void forceFocusLost() {
        super.focusLost();
    }


    /**
     * Invoked at the start of "deactivate" of the general implementation provided by
     * this class.
     */
    protected void handleCustomDeactivate() {
        // nothing to do at this level
    }


    /**
     * Invoked at the start of "activate" of the general implementation provided by
     * this class.
     */
    protected void handleCustomActivate() {
        // nothing to do at this level
    }


    protected void handleOpenDialog() {
        // is just a callback and therefore optional to override
    }


    protected void createAdditionalButtons(final Composite cmpButtonParent) {
        // is just a callback and therefore optional to override
    }


    protected void handleKeyTraverse(final TraverseEvent evt) {
        // Return is swallowed as well as Escape, so Enter is handled by keyReleaseOccured instead
        // of causing traversal.
        if (evt.detail == SWT.TRAVERSE_ESCAPE || evt.detail == SWT.TRAVERSE_RETURN) {
            // this prevents the application from handling ESC
            evt.doit = false;
            evt.detail = SWT.TRAVERSE_NONE;
        } else if (evt.detail == SWT.TRAVERSE_TAB_NEXT) { // leave cell editor on <Tab>
            // Tab from the text only moves focus to the button; Tab from the button applies the
            // value and leaves the editor.
            if (evt.widget != this.text) {
                handleEditingExplicitlyFinished(ApplyAction.TAB);
                
                this.fireApplyEditorValue();
                // deactivate only after the value has been applied
                this.deactivate();
            }
        } else if (evt.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
            // Shift+Tab from the button moves back to the text; from the text it applies the value
            // and leaves the editor.
            if (evt.widget != this.m_btnOpenDialog) {
                this.handleEditingExplicitlyFinished(ApplyAction.SHIFT_TAB);
                
                this.fireApplyEditorValue();
                // deactivate only after the value has been applied
                this.deactivate();
            }
        }
    }


    @Override
    protected void keyReleaseOccured(KeyEvent keyEvent) {
        if (keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR) {
            // For <Cr> the super.handleDefaultSelection() fires the editor finished event
            if ((keyEvent.stateMask & SWT.MOD2) == SWT.MOD2) {
                handleEditingExplicitlyFinished(ApplyAction.SHIFT_CR);
                this.fireApplyEditorValue();
                // With an invalid value the editor stays open after Shift+Enter so the input can
                // be corrected.
                if (this.isValueValid()) {
                    this.deactivate();
                }
            } else {
                handleEditingExplicitlyFinished(ApplyAction.CR);
            }
        }
        // Runs in both cases, so plain Enter is finished by the inherited handling.
        super.keyReleaseOccured(keyEvent);
    }


    protected void handleCustomTextModify(final ModifyEvent evt) {
        // is just a callback and therefore optional to override
    }


    protected void handleEditingExplicitlyFinished() {
        // is just a callback and therefore optional to override
    }


    /**
     * Notifies implementers of this base class, that the current editing, which had
     * been in progress, was explicitly finished.
     * <p>
     * Feel free to do whatever you think is meaningful at this point in time - e.g.
     * dispose resources and validate the content amongst others.
     */
    protected abstract void handleEditingExplicitlyFinished(final ApplyAction action);


    /**
     * General handler for the cancellation of an editing session at any stage.
     * <p>
     * This would be the <Esc> case for our base class, but it might trigger some
     * object-releasing actions.
     */
    protected void handleEditingCancelled() {
        // is just a callback and therefore optional to override
    }


    public void handleEvent(Event event) {
        // Focus entering the text or a button of the editor (the dialog button and those added
        // beside it) keeps the editor open; focus entering any other widget ends editing, unless a
        // dialog is open.
        if (event.widget != this.text && !(event.widget instanceof Control control && control.getParent() == this.m_cmpButtons)) {
            if (!m_bDialogOpened) {
                super.focusLost();
            }
        }
    }
}
