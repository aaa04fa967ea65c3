package com.prironix.commons.ui.widgets.detailsViewer;

import com.prironix.commons.ui.jubula.componentKeys.widgets.IJubulaKeysWidgets;
import com.prironix.commons.ui.jubula.keybuilder.JubulaKeyBuilder;
import com.prironix.commons.ui.util.BundleResourceManager;
import com.prironix.commons.ui.widgets.SSYAbstractWidget;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class DetailsViewer extends SSYAbstractWidget
{
	// viewer for the icon, which is set via setImage-method
	private Label m_lblIcon;

	// viewer for the headline, which is set via setHeadline-method
	private Label m_lblHeadline;

	// composite holding the state images (see IDetailsLabelProvider for more
	// information about state images)
	private Composite m_cmpStateImages;

	// viewer for the message, which is set via setMessage-method
	private Label m_lblMessage;

	// is responsible for retrieving the data(icon, headline and message) to be
	// shown
	private IDetailsLabelProvider m_labelProvider;

	// if true the message viewer is collapsed when the message is null or
	// empty
	private final boolean m_bCollapseWhenEmptyMessage;

	// flag indicating whether the root GridLayout keeps its default margin
	// width (otherwise the margin width is 0)
	private final boolean m_bMarginWidth;

	// list of Labels holding the state images, which are retrieved from the
	// IDetailsLabelProvider
	private final List<Label> m_stateImageLabels;

	// convenient access to SWT resource (i.e. colors and fonts)
	protected final BundleResourceManager m_BundleResourceManager = new BundleResourceManager(
		"com.prironix.commons.ui");

	private final String m_strJubulaComponentBaseKey;

	// composite for additional content below the message
	protected Composite m_cmpContent;

	/**
	 * constructor
	 * 
	 * @param cmpParent
	 * @param iStyle
	 * @param strJubulaComponentBaseKey
	 */
	public DetailsViewer(
			final Composite cmpParent,
			int iStyle,
			String strJubulaComponentBaseKey) {
		this(
				cmpParent,
				iStyle,
				true,
				false,
				strJubulaComponentBaseKey);
	}

	/**
	 * constructor
	 * 
	 * @param cmpParent
	 * @param iStyle
	 * @param bCollapseWhenEmptyMessage
	 * @param strJubulaComponentBaseKey
	 */
	public DetailsViewer(
			final Composite cmpParent,
			int iStyle,
			boolean bCollapseWhenEmptyMessage,
			String strJubulaComponentBaseKey) {
		this(
				cmpParent,
				iStyle,
				bCollapseWhenEmptyMessage,
				false,
				strJubulaComponentBaseKey);
	}

	/**
	 * constructor
	 * 
	 * @param cmpParent
	 * @param iStyle
	 * @param bCollapseWhenEmptyMessage
	 * @param bMarginWidth
	 * @param strJubulaComponentBaseKey
	 */
	public DetailsViewer(
			final Composite cmpParent,
			int iStyle,
			boolean bCollapseWhenEmptyMessage,
			boolean bMarginWidth,
			String strJubulaComponentBaseKey) {
		super(
				cmpParent,
				iStyle);

		m_strJubulaComponentBaseKey = strJubulaComponentBaseKey;
		m_bCollapseWhenEmptyMessage = bCollapseWhenEmptyMessage;
		m_bMarginWidth = bMarginWidth;
		m_stateImageLabels = new ArrayList<Label>();

		createContents(cmpParent.getBackground());
	}

	/**
	 * sets the input to the DetailsViewer, i.e. the parameter element is used to
	 * request the icon, headline and message by using the method of the given
	 * IDetailsLabelProvider
	 * 
	 * @param element
	 */
	public void setInput(
			final Object element) {
		// Labels from the previous input are disposed first, so state images never pile up across
		// calls, even when no label provider is set.
		releaseStateLabels();

		// The labels are created in the constructor, so this only fails once they have been
		// nulled; it is checked before the provider so a missing provider never hides this state.
		if ((m_lblIcon == null)
			|| (m_lblHeadline == null)
			|| (m_lblMessage == null))
			throw new IllegalStateException(
				"Need an underlying widget to be able to set input");

		// Without a provider the viewer keeps its old icon, headline and message; only the state
		// labels are cleared above.
		if (m_labelProvider == null)
			return;

		final List<Image> stateImages = m_labelProvider.getStateImages(element);

		setImage(m_labelProvider.getIcon(element));
		setHeadlineText(m_labelProvider.getHeadline(element));

		// Null and an empty list both hide the state image area, so the headline cell takes the
		// full width of the description row.
		if ((stateImages != null) && (!stateImages.isEmpty())) {
			((GridData) m_cmpStateImages.getLayoutData()).exclude = false;

			for (final Image stateImage : stateImages) {
				final Label stateLbl = new Label(m_cmpStateImages,
					SWT.NONE);

				// The image background is set to the composite's so transparent pixels match the
				// viewer's color.
				stateImage.setBackground(m_cmpStateImages.getBackground());
				stateLbl.setImage(stateImage);
				m_stateImageLabels.add(stateLbl);
			}
		}
		else
			((GridData) m_cmpStateImages.getLayoutData()).exclude = true;

		// The message is set after the state images so its exclude flag and the state area's are
		// both final before the single deep layout below.
		setMessageText(m_labelProvider.getMessage(element));
		// Both flags are true so every nested composite relayouts; a changed exclude flag on a
		// label inside cmpBody is not picked up by a shallow layout of the root.
		getRootComposite().layout(
			true,
			true);
	}

	/**
	 * sets the image to the icon viewer
	 * 
	 * @param img
	 */
	private void setImage(final Image img) {
		m_lblIcon.setImage(img);
	}

	/**
	 * sets the text to the headline viewer
	 * 
	 * @param strText
	 */
	private void setHeadlineText(final String strText) {
		if (strText == null)
			m_lblHeadline.setText("");
		else
			m_lblHeadline.setText(strText);
	}

	/**
	 * sets the text to the message viewer
	 * 
	 * @param strText
	 */
	private void setMessageText(final String strText) {
		// Null and empty are treated alike; the tooltip is cleared too, so an old message never
		// stays as hover text.
		if ((strText == null)
			|| (strText.isEmpty())) {
			m_lblMessage.setText("");
			m_lblMessage.setToolTipText("");
			// Without the collapse flag the empty label keeps its grid cell, so the layout height
			// stays stable between inputs.
			if (m_bCollapseWhenEmptyMessage)
				((GridData) m_lblMessage.getLayoutData()).exclude = true;
		}
		else {
			m_lblMessage.setText(strText);
			m_lblMessage.setToolTipText(strText);
			if (m_bCollapseWhenEmptyMessage)
				((GridData) m_lblMessage.getLayoutData()).exclude = false;
		}
	}

	/**
	 * sets the label provider for the DetailsViewer
	 * 
	 * @param labelProvider
	 */
	public void setLabelProvider(
			final IDetailsLabelProvider labelProvider) {
		// The previous provider is replaced without being disposed; only the provider held at
		// dispose time gets dispose().
		m_labelProvider = labelProvider;
	}

	/**
	 * sets the layout data of the root composite
	 * 
	 * @param layoutData
	 */
	public void setLayoutData(
			final Object layoutData) {
		getRootComposite().setLayoutData(layoutData);
	}

	/**
	 * create the contents of the DetailsViewer
	 * 
	 * @param bgColor
	 */
	private void createContents(
			final Color bgColor) {
		// Two columns: the icon in column one, the description in column two. The icon spans two
		// rows so content added through getContentComposite sits below the description, next to
		// the icon.
		final GridLayout lytRoot = new GridLayout(
			2,
			false);

		if (!m_bMarginWidth)
			lytRoot.marginWidth = 0;
		// The background is copied from the parent at construction; later parent changes are not
		// followed unless setBackgroundColor is called.
		getRootComposite().setBackground(bgColor);
		getRootComposite().setLayout(lytRoot);

		m_lblIcon = new Label(getRootComposite(), SWT.NONE);
		m_lblIcon.setBackground(getRootComposite().getBackground());
		m_lblIcon.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 2));

		createDescriptionComposite(getRootComposite());
	}

	/**
	 * creates the description area with headline, message and state images
	 * 
	 * @param parent
	 */
	private void createDescriptionComposite(
			final Composite parent) {
		final Composite cmpDescription = new Composite(parent,
				SWT.NONE);
		cmpDescription.setBackground(parent.getBackground());
		final GridLayout lytDescription = new GridLayout(
				2,
				false);
		lytDescription.marginHeight = 0;
		lytDescription.marginWidth = 0;
		cmpDescription.setLayout(lytDescription);
		final GridData lytdtDescription = new GridData(SWT.FILL, SWT.FILL,
				true, false);
		cmpDescription.setLayoutData(lytdtDescription);

		final Composite cmpBody = new Composite(cmpDescription, SWT.NONE);
		final GridLayout lytBody = new GridLayout();
		lytBody.marginHeight = 0;
		lytBody.marginWidth = 0;
		cmpBody.setLayout(lytBody);
		cmpBody.setBackground(cmpDescription.getBackground());
		final GridData lytdtBody = new GridData(SWT.FILL, SWT.FILL,
				true, false);
		cmpBody.setLayoutData(lytdtBody);

		// SWT.WRAP together with FILL and grab-horizontal lets long headlines wrap at the
		// available width instead of widening the viewer.
		this.m_lblHeadline = new Label(cmpBody, SWT.WRAP);
		// The key is stored under TEST_COMP_NAME so UI tests can find the headline label by a
		// stable name.
		this.m_lblHeadline.setData(
			IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY,
			JubulaKeyBuilder.getComponentKey(
				m_strJubulaComponentBaseKey,
				new String[] {
						IJubulaKeysWidgets.DETAILSVIEWER_LABEL_HEADLINE_SUFFIX}));
		this.m_lblHeadline.setBackground(cmpBody.getBackground());
		final GridData lytdtHeadline = new GridData(SWT.FILL, SWT.FILL,
				true, false);
		this.m_lblHeadline.setLayoutData(lytdtHeadline);

		// The bold font comes from the bundle resource manager, which is disposed in
		// disposeAdditionalResources, so the font lives as long as this viewer.
		this.m_lblHeadline.setFont(this.m_BundleResourceManager
				.createFont(SWT.BOLD));

		this.m_lblMessage = new Label(cmpBody, SWT.WRAP);
		this.m_lblMessage.setData(
			IJubulaKeysWidgets.JUBULA_COMP_NAME_KEY,
			JubulaKeyBuilder.getComponentKey(
				m_strJubulaComponentBaseKey,
				new String[] {
						IJubulaKeysWidgets.DETAILSVIEWER_LABEL_MESSAGE_SUFFIX}));
		this.m_lblMessage.setBackground(cmpBody.getBackground());
		final GridData lytdtMessage = new GridData(SWT.FILL, SWT.FILL,
				true, false);
		this.m_lblMessage.setLayoutData(lytdtMessage);

		this.m_cmpStateImages = new Composite(cmpDescription,
				SWT.NONE);
		this.m_cmpStateImages.setBackground(cmpDescription.getBackground());
		final RowLayout lytStateImages = new RowLayout();
		this.m_cmpStateImages.setLayout(lytStateImages);
		final GridData lytdtStateImages = new GridData(SWT.END, SWT.FILL,
				false, false);
		// Starts excluded, so no empty gap shows until setInput supplies state images.
		lytdtStateImages.exclude = true;
		this.m_cmpStateImages.setLayoutData(lytdtStateImages);
	}

	/**
	 * sets the background color for all child components.
	 * 
	 * @param color
	 */
	public void setBackgroundColor(Color color) {
		getRootComposite().setBackground(color);
		applyBackground(getRootComposite());
	}

	/**
	 * Each child takes its direct parent's background, recursing downward, so one call on the root
	 * recolors the whole tree, including the state labels and the content composite.
	 */
	private void applyBackground(Composite parent) {
		for (Control child : parent.getChildren()) {
			child.setBackground(parent.getBackground());
			if (child instanceof Composite) {
				applyBackground((Composite) child);
			}
		}
	}

	/**
	 * This composite is available to add some content below the message. The
	 * parents layout is a GridLayout with 2 columns.
	 * 
	 * @return
	 */
	public Composite getContentComposite() {
		// Created lazily and only once; it fills the root's next free cell, column two below the
		// description, because the icon spans two rows.
		if (this.m_cmpContent == null) {
			this.m_cmpContent = new Composite(getRootComposite(),
					getContentStyle());
			final GridData gdContent = new GridData(SWT.FILL, SWT.FILL, true,
					true);
			this.m_cmpContent.setLayoutData(gdContent);
		}
		return this.m_cmpContent;
	}

	/**
	 * returns the style flag of the content composite. Default is <code>SWT.NONE</code>
	 * . Concrete extensions can override this to customize the current
	 * implementation.
	 * 
	 * @return
	 */
	protected int getContentStyle() {
		return SWT.NONE;
	}

	/**
	 * additionally disposes the labels holding the state images, the label
	 * provider and the bundle resources
	 */
	@Override
	protected void disposeAdditionalResources() {
		// Provider dispose is expected to free the icon and state images; the labels are disposed
		// first so none still shows a released image.
		releaseStateLabels();
		if (this.m_labelProvider != null)
			this.m_labelProvider.dispose();
		this.m_labelProvider = null;

		this.m_BundleResourceManager.dispose();

	}

	/**
	 * disposes label controlling the state images
	 */
	private void releaseStateLabels() {
		// Clearing after dispose keeps the list empty, so a later call disposes nothing twice.
		for (final Label stateImageLabel : this.m_stateImageLabels)
			stateImageLabel.dispose();

		this.m_stateImageLabels.clear();
	}
}
