/*
 * STAND-IN for Nebula's org.eclipse.nebula.widgets.cdatetime.CDateTime, which Maven Central does not
 * serve. A small working date field: a read-only text showing the chosen date, whose drop-down (opened
 * and closed through setOpen) holds an SWT DateTime calendar. Only the members the project calls.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.time.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

	private final Text m_Text;
	private LocalDate m_Date = LocalDate.now();
	private Shell m_DropDown;

	public CDateTime(Composite parent, int style) {
		// The style is ignored here, unlike Nebula's CDateTime, which reads its CDT style bits.
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		m_Text = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		m_Text.setText(m_Date.toString());
		m_Text.addListener(SWT.MouseDown, e -> setOpen(!isOpen()));
	}

	public boolean isOpen() {
		return m_DropDown != null && !m_DropDown.isDisposed() && m_DropDown.isVisible();
	}

	/** Opens the drop-down calendar below the field, or closes it. */
	public void setOpen(boolean bOpen) {
		if (!bOpen) {
			if (m_DropDown != null && !m_DropDown.isDisposed()) {
				m_DropDown.dispose();
			}
			m_DropDown = null;
			return;
		}
		if (isOpen()) {
			return;
		}
		m_DropDown = new Shell(getShell(), SWT.ON_TOP | SWT.NO_TRIM);
		m_DropDown.setLayout(new FillLayout());
		DateTime calendar = new DateTime(m_DropDown, SWT.CALENDAR);
		calendar.setDate(m_Date.getYear(), m_Date.getMonthValue() - 1, m_Date.getDayOfMonth());
		calendar.addListener(SWT.Selection, e -> {
			m_Date = LocalDate.of(calendar.getYear(), calendar.getMonth() + 1, calendar.getDay());
			m_Text.setText(m_Date.toString());
		});
		calendar.addListener(SWT.DefaultSelection, e -> setOpen(false));
		m_DropDown.pack();
		Point below = toDisplay(0, getSize().y);
		m_DropDown.setLocation(below);
		m_DropDown.open();
	}
}
