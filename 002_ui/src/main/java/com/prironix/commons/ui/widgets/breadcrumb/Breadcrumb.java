package com.prironix.commons.ui.widgets.breadcrumb;

import com.prironix.commons.ui.images.AccessibleArrowImage;
import com.prironix.commons.ui.jubula.componentKeys.widgets.IJubulaKeysWidgets;
import com.prironix.commons.ui.jubula.keybuilder.JubulaKeyBuilder;
import com.prironix.commons.ui.util.BundleResourceManager;
import com.prironix.commons.ui.widgets.SSYAbstractWidget;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * <h1>{@link Breadcrumb}</h1> Displays to navigate through it's hierarchy of elements. The user can select single allowed elements.
 * <br>
 * <br>
 * 
 */
public class Breadcrumb extends SSYAbstractWidget {

	private static final String TEXT_DELIMITER_REPLACEMENT = " ";
	private static final String FIT_TEXT_REPLACEMENT = "..."; //$NON-NLS-1$
	private static final String BLANK_TEXT = "";

	private final String m_strJubulaComponentBaseKey;
	private final BundleResourceManager m_BndlRsrcMngr;

	private final Composite m_cmpParent;

	private Object m_LayoutData;

	private Image m_ImageRightArrow;

	private final Cursor m_CursorClickable;

	private final boolean m_bHoverEnable;
	private boolean m_bBackgroundActive;

	private Object m_objInput;
	private IBreadcrumbInfoProvider m_InfoProvider;
	private IBreadcrumbSelectionHandler m_SelectionHandler;

	private final Image m_defaultImage;

	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param strJubulaComponentBaseKey
	 *            The Jubula base key for the given {@link Breadcrumb} {@link Object}.
	 */
	public Breadcrumb(Composite cmpParent, String strJubulaComponentBaseKey) {
		this(cmpParent, SWT.NONE, strJubulaComponentBaseKey);
	}

	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param iStyle
	 *            The used style bits
	 * @param strJubulaComponentBaseKey
	 *            The Jubula base key for the given {@link Breadcrumb} {@link Object}.
	 */
	public Breadcrumb(Composite cmpParent, int iStyle, String strJubulaComponentBaseKey) {
		this(cmpParent, iStyle, false, strJubulaComponentBaseKey);
	}

	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param iStyle
	 *            The used style bits
	 * @param bHoverEnable
	 *            If the background of the breadcrumb should change while the mouse hovers over it.
	 * @param strJubulaComponentBaseKey
	 *            The Jubula base key for the given {@link Breadcrumb} {@link Object}.
	 */
	public Breadcrumb(Composite cmpParent, int iStyle, boolean bHoverEnable, String strJubulaComponentBaseKey) {
		// The root composite exists once super returns, but this class's fields are only assigned
		// afterwards. createPartControl therefore runs last, after every field is set.
		super(cmpParent, iStyle);

		m_strJubulaComponentBaseKey = strJubulaComponentBaseKey;

		m_BndlRsrcMngr = new BundleResourceManager("com.prironix.commons.ui");

		// The cursor and the bundle resource manager belong to this widget and are released in
		// disposeAdditionalResources.
		m_CursorClickable = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
		m_bHoverEnable = bHoverEnable;
		m_bBackgroundActive = false;

		m_cmpParent = cmpParent;

		// Shown for any element whose provider returns no image.
		m_defaultImage = m_BndlRsrcMngr.getBundleImage("icons/unknown_element.png");

		createPartControl();
	}

	private void createPartControl() {
		final RowLayout layoutRoot;

		// Zero margins and spacing keep the row width equal to the sum of the child widths that
		// calcTotalWidth adds up. Because wrap is false, the labels stay on one row and any
		// overflow is handled by fitting instead.
		layoutRoot = new RowLayout();
		layoutRoot.marginBottom = 0;
		layoutRoot.marginHeight = 0;
		layoutRoot.marginLeft = 0;
		layoutRoot.marginRight = 0;
		layoutRoot.marginTop = 0;
		layoutRoot.marginWidth = 0;
		layoutRoot.spacing = 0;
		layoutRoot.wrap = false;

		getRootComposite().setLayout(layoutRoot);

		if (m_LayoutData != null) {
			getRootComposite().setLayoutData(m_LayoutData);
		}

		m_ImageRightArrow = (new AccessibleArrowImage(getRootComposite(), true)).createImage();

		// A placeholder label gives the empty widget a child that carries the hover listener.
		if (getRootComposite().getChildren().length == 0) {
			new CLabel(getRootComposite(), SWT.NONE).addMouseTrackListener(new CustomMouseTrackListener());
		}

		setupOccurrences(getRootComposite());

		setupBehaviors(getRootComposite());
	}

	/**
	 * Sets the LayoutData attribute value to the given {@link Object}.
	 * 
	 * @param objLayoutData
	 *            The value of the LayoutData attribute
	 */
	public void setLayoutData(Object objLayoutData) {
		// The value is stored even when the widget is disposed, but it is applied only to a live
		// root.
		m_LayoutData = objLayoutData;

		if (!checkWidget()) {
			return;
		}

		if (getRootComposite() != null) {
			getRootComposite().setLayoutData(m_LayoutData);
		}
	}

	/**
	 * Sets the Element attribute value to the given {@link Object}.<br>
	 * NOTE: Will display all parent elements of the given element depending on the info provider.
	 * 
	 * @param objElement
	 *            The value of the Element attribute
	 */
	public void setInput(Object objElement) {
		m_objInput = objElement;

		if (!checkWidget()) {
			return;
		}

		// Rebuilds the labels for the new input.
		update(false);
	}

	/**
	 * Returns the Input attribute of the {@link Breadcrumb}.
	 * 
	 * @return The value of the Input attribute
	 */
	public Object getInput() {
		return m_objInput;
	}

	/**
	 * Sets the InfoProvider attribute value to the given {@link IBreadcrumbInfoProvider}.
	 * 
	 * @param infoProvider
	 *            The value of the InfoProvider attribute
	 */
	public void setInfoProvider(IBreadcrumbInfoProvider infoProvider) {
		m_InfoProvider = infoProvider;

		if (!checkWidget()) {
			return;
		}

		update(false);
	}

	/**
	 * Sets the SelectionHandler attribute value to the given {@link IBreadcrumbSelectionHandler}.<br>
	 * NOTE: If the SelectionHandler isn't set the Breadcrumb label's will not be selectable.
	 * 
	 * @param handler
	 *            The value of the SelectionHandler attribute
	 */
	public void setSelectionHandler(IBreadcrumbSelectionHandler handler) {
		// Rebuilds the labels so that the hand cursor and click listener match whether a handler
		// is set; a disposed widget only stores the handler, as the other setters do.
		m_SelectionHandler = handler;

		if (!checkWidget()) {
			return;
		}

		update(true);
	}

	/**
	 * Checks whether the root composite exists and is not disposed.
	 * 
	 * @return True if the widget can be used
	 */
	protected final boolean checkWidget() {
		if ((getRootComposite() != null) && (!getRootComposite().isDisposed())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets all default occurrence properties.
	 * 
	 * @param cmp
	 *            The used composite
	 */
	private void setupOccurrences(Composite cmp) {
		if (m_bHoverEnable) {
			cmp.setBackground(m_cmpParent.getBackground());
		} else {
			cmp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}

		setChildrenBackground(cmp);

		setupCustomOccureces(cmp);
	}

	/**
	 * Sets all custom occurrence properties.
	 * 
	 * @param cmp
	 *            The used composite
	 */
	protected void setupCustomOccureces(Composite cmp) {
		//
	}

	/**
	 * Sets all listeners and required behaviours.
	 * 
	 * @param cmp
	 *            The used composite
	 */
	private void setupBehaviors(Composite cmp) {
		cmp.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent event) {
				handleResize(event);
			}
		});
		cmp.addMouseTrackListener(new CustomMouseTrackListener());

		setupCustomBehaviors(cmp);
	}

	/**
	 * Sets all custom behaviour of listeners.
	 * 
	 * @param cmp
	 *            The used {@link Composite}
	 */
	protected void setupCustomBehaviors(Composite cmp) {
		//
	}

	/**
	 * Disposes all required resources not covered by the dispose event of the root {@link Composite}.
	 */
	protected void disposeCustom() {
		//
	}

	/**
	 * Handles the resizing of the root composite.
	 * 
	 * @param event
	 *            The resize event
	 */
	protected void handleResize(ControlEvent event) {
		resizeBreadcrumbElements();
	}

	/*
	 * ============================================= OTHER METHODS =================================================
	 */

	/**
	 * Rebuilds the breadcrumb elements from the current input. An empty placeholder label is created if no element is shown.
	 * 
	 * @param bForce
	 *            The force flag passed on to the update implementation
	 */
	protected final void update(boolean bForce) {
		// Redraw stays off during the rebuild to avoid flicker, and the finally block switches it
		// back on even if the rebuild throws.
		try {
			getRootComposite().setRedraw(false);

			updateCore(bForce);

			// A placeholder is added when no element was created, for example when there is no
			// provider or the input is null.
			if (getRootComposite().getChildren().length == 0) {
				new CLabel(getRootComposite(), SWT.NONE).addMouseTrackListener(new CustomMouseTrackListener());
			}
		} finally {
			getRootComposite().setRedraw(true);
		}
	}

	/**
	 * Implementation of the update method: disposes all existing labels and creates one element per input ancestor, separated by arrows.
	 * 
	 * @param bForce
	 *            Currently not evaluated
	 */
	private void updateCore(boolean bForce) {
		final List<Object> elements;
		Object objCurElement;
		boolean bFirst;

		// Every child is disposed, including the placeholder and the separators.
		for (Control curCtrl : getRootComposite().getChildren()) {
			curCtrl.dispose();
		}

		if (m_InfoProvider == null) {
			return;
		}

		elements = new Vector<Object>();

		objCurElement = m_objInput;
		// Walks up to the root element. The provider must return null at some point, or this loop
		// never ends.
		while (objCurElement != null) {
			elements.add(objCurElement);

			objCurElement = m_InfoProvider.getParent(objCurElement);
		}

		// Reversed so that the root comes first and the input comes last.
		Collections.reverse(elements);

		bFirst = true;
		for (Object curElement : elements) {
			if (!bFirst) {
				createSeparator(getRootComposite());
			}

			createElement(getRootComposite(), curElement);

			bFirst = false;
		}

		// Layout runs first so that getSize reports real widths before fitting starts.
		getRootComposite().layout();
		resizeBreadcrumbElements();
	}

	/**
	 * Creates a single separator before a breadcrumb element.
	 * 
	 * @param cmp
	 *            The used composite
	 */
	protected final void createSeparator(Composite cmp) {
		final CLabel lblSeparator;

		lblSeparator = new CLabel(getRootComposite(), SWT.NONE);
		lblSeparator.setBackground(getRootComposite().getBackground());
		lblSeparator.setImage(m_ImageRightArrow);
		lblSeparator.addMouseTrackListener(new CustomMouseTrackListener());

		// The TEST_COMP_NAME data key names the component for Jubula UI tests.
		lblSeparator.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY,
				JubulaKeyBuilder.getComponentKey(m_strJubulaComponentBaseKey, IJubulaKeysWidgets.BREADCRUMB_LABEL_SEPARATOR_SUFFIX));
	}

	/**
	 * Creates a single breadcrumb element with its corresponding action on click.
	 * 
	 * @param cmp
	 *            The used {@link Composite}
	 * @param objData
	 *            The data {@link Object} of this element
	 */
	protected final void createElement(Composite cmp, Object objData) {
		final CLabel lblCurElement;
		Image img;

		lblCurElement = new CLabel(getRootComposite(), SWT.NONE);
		lblCurElement.setBackground(getRootComposite().getBackground());
		// Non-null data is what marks a label as an element rather than a separator, and the
		// resize passes rely on it. A null objData would be treated as a separator.
		lblCurElement.setData(objData);
		lblCurElement.setText(getFormattedLabel(objData));
		lblCurElement.setToolTipText(m_InfoProvider.getTooltip(objData));
		lblCurElement.addMouseTrackListener(new CustomMouseTrackListener());

		lblCurElement.setData(IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY,
				JubulaKeyBuilder.getComponentKey(m_strJubulaComponentBaseKey, IJubulaKeysWidgets.BREADCRUMB_LABEL_ELEMENT_SUFFIX));

		img = m_InfoProvider.getImage(objData);
		if (img == null) {
			img = m_defaultImage;
		}
		lblCurElement.setImage(img);

		if (m_SelectionHandler != null) {
			lblCurElement.setCursor(m_CursorClickable);

			lblCurElement.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseUp(MouseEvent event) {
					if (m_SelectionHandler != null) {
						// The element is read from the clicked label when the click happens.
						m_SelectionHandler.breadcrumbElementSelected(event.widget.getData());
					}
				}
			});
		}
	}

	/**
	 * Returns the formatted String for the label of the breadcrumb element.
	 * 
	 * @param objData
	 *            The data {@link Object} of this element
	 */
	private String getFormattedLabel(Object objData) {
		// Multi-line labels are collapsed to one line: on a "\n" platform, "a\nb" becomes "a b". A
		// null label throws here.
		return m_InfoProvider.getLabel(objData).replaceAll(Text.DELIMITER, TEXT_DELIMITER_REPLACEMENT);
	}

	/**
	 * Resizes the breadcrumb elements by fitting or blanking out individual elements. A blank element is an element whose text is blank.
	 * A fitted element is an abbreviated element whose middle part is replaced with "...". More than one elements may be blank or
	 * fitted. Short elements that fit into the space remaining are fully displayed.
	 */
	protected final void resizeBreadcrumbElements() {
		try {
			getRootComposite().setRedraw(false);

			resizeBreadcrumbElementsCore();
		} finally {
			getRootComposite().setRedraw(true);
			getRootComposite().layout();
		}
	}

	/**
	 * Resizes the breadcrumb elements by blanking out or fitting individual elements. First, if the total width of the elements exceeds
	 * the available space, the elements are fitted or blanked one at a time (first non-end, ..., last non-end, last end) until the
	 * elements fit within the available space. Next, if the total width of the elements is less than the available space, then (in
	 * reverse order of the blanking) the blank elements are restored and (in reverse order of the fitting) the fitted elements are
	 * restored until the active element is fully restored or until adding the next element exceeds the available space.
	 */
	private void resizeBreadcrumbElementsCore() {
		// Shrinks by fitting and then blanking while the content is too wide, and grows back in
		// reverse order while there is room. The available width is the root's client area.
		final Control[] controls;
		final int iControlsCount;
		final int iLastControlIndex;
		int iRequiredWidth, iAvailableWidth;
		Control curControl;
		CLabel curElementControl;

		controls = getRootComposite().getChildren();
		iControlsCount = controls.length;
		/*
		 * We assume that the last control is the active element.
		 */
		iLastControlIndex = iControlsCount - 1;

		iAvailableWidth = getRootComposite().getClientArea().width;
		iRequiredWidth = calcTotalWidth(controls);

		// Equal widths leave everything unchanged.
		if (iRequiredWidth > iAvailableWidth) {
			/*
			 * First, if the total width of the elements exceeds the available space, the elements are fitted or blanked one at a time
			 * (first non-end, ..., last non-end, last end) until the elements fit within the available space.
			 */

			for (int iIndex = 0; iIndex < iControlsCount; iIndex++) {
				curControl = controls[iIndex];
				if (!(curControl instanceof CLabel)) {
					continue;
				}

				if (curControl.getData() == null) {
					// Separator CLabel
					continue;
				}

				// The last, active element is never fitted, but the width is still rechecked at
				// its index.
				if (iIndex != iLastControlIndex) {
					fitBreadcrumbElement((CLabel) curControl);
				}

				iRequiredWidth = calcTotalWidth(controls);

				if (iRequiredWidth <= iAvailableWidth) {
					break;
				}
			}

			if (iRequiredWidth > iAvailableWidth) {
				// Blanking may include the active element once fitting alone is not enough.
				for (int iIndex = 0; iIndex < iControlsCount; iIndex++) {
					curControl = controls[iIndex];
					if (!(curControl instanceof CLabel)) {
						continue;
					}

					if (curControl.getData() == null) {
						// Separator CLabel
						continue;
					}

					blankOutBreadcrumbElement((CLabel) curControl);

					iRequiredWidth = calcTotalWidth(controls);

					if (iRequiredWidth <= iAvailableWidth) {
						break;
					}
				}
			}
		} else if (iRequiredWidth < iAvailableWidth) {
			/*
			 * Next, if the total width of the elements is less than the available space, then (in reverse order of the blanking) the blank
			 * elements are restored and (in reverse order of the fitting) the fitted elements are restored until the active element is fully
			 * restored or until adding the next element exceeds the available space.
			 */

			for (int iIndex = iLastControlIndex; iIndex >= 0; iIndex--) {
				curControl = controls[iIndex];
				if (!(curControl instanceof CLabel)) {
					continue;
				}

				if (curControl.getData() == null) {
					// Separator CLabel
					continue;
				}

				curElementControl = (CLabel) curControl;
				if (isBlankOut(curElementControl)) {
					if (iIndex == iLastControlIndex) {
						expandBreadcrumbElement(curElementControl);
					} else {
						fitBreadcrumbElement(curElementControl);
					}
				}

				iRequiredWidth = calcTotalWidth(controls);

				if (iRequiredWidth > iAvailableWidth) {
					blankOutBreadcrumbElement(curElementControl);

					break;
				}
			}

			// Only when room is left are fitted elements expanded to full text, again from the
			// end.
			if (iRequiredWidth < iAvailableWidth) {
				for (int iIndex = iLastControlIndex; iIndex >= 0; iIndex--) {
					curControl = controls[iIndex];
					if (!(curControl instanceof CLabel)) {
						continue;
					}

					if (curControl.getData() == null) {
						// Separator CLabel
						continue;
					}

					curElementControl = (CLabel) curControl;

					if (isFitted(curElementControl)) {
						expandBreadcrumbElement(curElementControl);
					}

					iRequiredWidth = calcTotalWidth(controls);

					if (iRequiredWidth > iAvailableWidth) {
						fitBreadcrumbElement(curElementControl);

						break;
					}
				}
			}
		}
	}

	/**
	 * Fits the given {@link CLabel}.<br>
	 * NOTE: The {@link CLabel} has to be an element.
	 * 
	 * @param cLabel
	 *            The {@link CLabel} that should be fitted
	 */
	private void fitBreadcrumbElement(CLabel cLabel) {
		cLabel.setText(getFittedText(cLabel.getData()));
		cLabel.getParent().layout();
	}

	/**
	 * Returns the fitted text of the given Element.<br>
	 * This is done by cutting out the middle of the string and replacing it by one used to replace breadcrumb elements' text.
	 * 
	 * @param objData
	 *            The data {@link Object} of the element
	 * 
	 * @return The fitted text
	 */
	private String getFittedText(Object objData) {
		final String strLbl;
		final String strFittedLbl;
		int iLblLength;

		strLbl = getFormattedLabel(objData);
		iLblLength = strLbl.length();

		// Labels up to 20 characters stay whole. A 26-character label becomes its first 5
		// characters, "...", and its last 5, giving 13 characters.
		if (iLblLength > 20) {
			strFittedLbl = strLbl.substring(0, 5) + FIT_TEXT_REPLACEMENT + strLbl.substring(iLblLength - 5);
		} else {
			strFittedLbl = strLbl;
		}

		return strFittedLbl;
	}

	/**
	 * Blanks out the given {@link CLabel}.
	 * 
	 * @param cLabel
	 *            The {@link CLabel} that should be blanked out
	 */
	private void blankOutBreadcrumbElement(CLabel cLabel) {
		cLabel.setText(BLANK_TEXT);
		cLabel.getParent().layout();
	}

	/**
	 * Is the displayed {@link CLabel} text missing or shorter than the real Element text.
	 * 
	 * @return True = Yes<br>
	 *         False = No
	 */
	private boolean isFitted(CLabel cLabel) {
		// A null text also counts as fitted.
		if ((cLabel.getText() != null) && (cLabel.getText().length() >= getFormattedLabel(cLabel.getData()).length())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Is displayed {@link CLabel} text empty.
	 * 
	 * @return True = Yes<br>
	 *         False = No
	 */
	private boolean isBlankOut(CLabel cLabel) {
		if ((cLabel.getText() == null) || (cLabel.getText().isEmpty())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Expands the given {@link CLabel}.
	 * 
	 * @param cLabel
	 *            The {@link CLabel} that should be expanded
	 */
	private void expandBreadcrumbElement(CLabel cLabel) {
		// With no provider, the label keeps its current text.
		if (m_InfoProvider != null) {
			cLabel.setText(getFormattedLabel(cLabel.getData()));
			cLabel.getParent().layout();
		}
	}

	/**
	 * Separators are included in the total, so this sum is the width the row actually needs.
	 */
	private int calcTotalWidth(Control[] controls) {
		int iWidth;

		iWidth = 0;
		for (Control control : controls) {
			iWidth += control.getSize().x;
		}

		return iWidth;
	}

	private void setChildrenBackground(Composite parent) {
		for (Control control : parent.getChildren()) {
			control.setBackground(parent.getBackground());
			if (control instanceof Composite) {
				Composite child = (Composite) control;
				setChildrenBackground(child);
			}
		}
	}

	/*
	 * ============================================= HELPER CLASSES =================================================
	 */

	private class CustomMouseTrackListener implements MouseTrackListener {

		@Override
		public void mouseEnter(MouseEvent e) {
			// The flag keeps repeated enter and hover events from recolouring the widget again.
			// Hover uses the same logic as enter.
			if (m_bHoverEnable && !m_bBackgroundActive) {
				m_bBackgroundActive = true;
				getRootComposite().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				setChildrenBackground(getRootComposite());
			}
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (m_bHoverEnable && m_bBackgroundActive) {
				m_bBackgroundActive = false;
				getRootComposite().setBackground(m_cmpParent.getBackground());
				setChildrenBackground(getRootComposite());
			}
		}

		@Override
		public void mouseHover(MouseEvent e) {
			if (m_bHoverEnable && !m_bBackgroundActive) {
				m_bBackgroundActive = true;
				getRootComposite().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				setChildrenBackground(getRootComposite());
			}
		}
	}

	@Override
	protected void disposeAdditionalResources() {
		// Cleared so that late events find no provider or handler.
		m_InfoProvider = null;
		m_SelectionHandler = null;

		m_CursorClickable.dispose();

		m_BndlRsrcMngr.dispose();

		// The arrow image is created by this widget and must be disposed here. The default image
		// comes from the resource manager, which is disposed on the line above.
		m_ImageRightArrow.dispose();

		disposeCustom();
	}
}
