/*
 * Creates SWT text fields through one shared factory instance. Each field fills the horizontal
 * space of its parent, may get an initial text and a tooltip, and moves its caret to the end when
 * it gains focus. The shorter overloads pass null for the values they omit, and the full overload
 * then leaves those properties unset.
 */
package com.prironix.commons.ui.widgetfactory;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SWTWidgetFactory {

    private static SWTWidgetFactory s_Instance;

    protected SWTWidgetFactory() {
    }

    /**
     * Creates the instance on first call; every later call returns that same object.
     */
    public static SWTWidgetFactory getInstance() {
        if (s_Instance == null) {
            s_Instance = new SWTWidgetFactory();
        }

        return s_Instance;
    }

    public Text createText(Composite cmpParent, int iShellStyle) {
        return createText(cmpParent, iShellStyle, null, null);
    }

    public Text createText(Composite cmpParent, int iShellStyle, String strText) {
        return createText(cmpParent, iShellStyle, strText, null);
    }

    public Text createText(Composite cmpParent, int iShellStyle, String strText, String strTooltipText) {
        final Text txt;

        txt = new Text(cmpParent, iShellStyle);

        if (strText != null) {
            txt.setText(strText);
        }

        if (strTooltipText != null) {
            txt.setToolTipText(strTooltipText);
        }

        // Setting GridData means the parent is expected to use a GridLayout.
        txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Place the caret at the end of the text when the field gains focus
        txt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                final String strText;

                strText = txt.getText();
                // For "abc", setSelection(3) puts the caret after the last character with nothing
                // selected.
                if ((!strText.isEmpty())) {
                    txt.setSelection(strText.length());
                }
            }
        });

        return txt;
    }
}
