/*
 * Shows one or more X.509 certificates in a resizable dialog with a "General" tab and a "Details"
 * tab. The caller passes the certificates with setCertificates, and optionally a message and an
 * info text, before the dialog opens; createDialogArea then builds both tabs and fills them
 * through populateControls. The General tab always shows the certificate at index 0, the first one
 * in the array. The Details tab links the array into a hierarchy tree, where each later
 * certificate becomes the parent of the one before it, and then selects the first certificate.
 * Each selection change in that tree rebuilds the field tree below it, and selecting a field node
 * shows that node's raw value in the bottom text pane.
 */
package com.prironix.commons.ui.certificateViewer;

import com.prironix.commons.sys.utils.CertTool;
import com.prironix.commons.sys.utils.TimeUtils;
import com.prironix.commons.ui.IDlgAndWzrdConstants;
import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.SsyTitleAreaDialog;
import com.prironix.commons.ui.widgetfactory.SWTWidgetFactory;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.LoggerFactory;

public class CertificateInfoDialog extends SsyTitleAreaDialog {
	/**
	 * Separate keys under which the column options of the hierarchy tree and the field tree are
	 * stored and restored, so the two trees keep their own settings.
	 */
	private static final String KEY_TREE_HIERARCHY = "hierarchy"; //$NON-NLS-1$
	private static final String KEY_TREE_CERTIFICATE = "certificate"; //$NON-NLS-1$

	/**
	 * Used as the value of field-tree nodes that only group other nodes, and as the title fallback
	 * when the subject has no parsed attributes.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Fixed indices that pass to the CTabItem constructor, so General is always the first tab and
	 * Details the second.
	 */
	private static final int TABPOSITION_GENERAL = 0;
	private static final int TABPOSITION_DETAILS = 1;

	/**
	 * Separator for the multi-line raw form of the issuer and subject names shown in the raw-value
	 * pane.
	 */
	final static String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * The certificates to show. Index 0 is the certificate shown on the General tab and selected
	 * first in the hierarchy. Each following entry is placed above the previous one in the tree.
	 * The array starts empty, so at least one certificate must be set before the dialog area is
	 * built.
	 */
	private X509Certificate[] m_Certificates;

	private CTabFolder m_tabFolder;
	private CTabItem m_generalTab;
	private CTabItem m_detailsTab;

	private Text m_txtIssuedToCN;
	private Text m_txtIssuedToO;
	private Text m_txtIssuedToOU;
	private Text m_txtSerialNumber;

	private Text m_txtIssuedByCN;
	private Text m_txtIssuedByO;
	private Text m_txtIssuedByOU;

	private Text m_txtIssuesOn;
	private Text m_txtExpiresOn;

	private Text m_txtFingerprintSHA1;
	private Text m_txtFingerprintMD5;

	private Text m_txtRawFieldValues;

	private TreeViewer m_hierarchyTreeViewer;
	private TreeViewer m_certificateTreeViewer;

	private final CertTool m_certTool;

	/**
	 * When this is null, createDialogArea uses the default title-area message from the message
	 * bundle.
	 */
	private String m_strMessage;

	/**
	 * createGeneralTab reads this flag once, so it only has an effect when setInfoSection is
	 * called before the dialog area is created.
	 */
	private boolean m_bInfoSection = false;

	private String m_strInfoSection;

	/**
	 * Das CertificateInfo-Dialog konstruieren
	 * 
	 * @param parentShell Die Parent-Shell des Dialogs
	 */
	public CertificateInfoDialog(Shell parentShell) {
		// SWT.RESIZE is added to the inherited shell style so the user can enlarge the dialog
		// beyond the fixed minimum set in initializeBounds.
		super(parentShell);
		super.setShellStyle(super.getShellStyle() | SWT.RESIZE);
		// Sets up m_BundleResourceManager, which later supplies every icon and the monospaced font
		// used by this dialog.
		initializeResourceManager("com.prironix.commons.ui"); //$NON-NLS-1$

		// Starts with an empty array so the field is never null. Opening the dialog without
		// calling setCertificates would still fail, because index 0 is read.
		m_Certificates = new X509Certificate[0];
		m_certTool = new CertTool();
	}

	/**
	 * Der Methode können mehrere Zertifikate in der Reihenfolge einer Zertifikatkette hintereinander
	 * oder aber nur ein einziges Zertifikat übergeben werden. Der Viewer kann damit die Zertifikate
	 * hierarchisch von Root bis ausgestelltem Zertifikat darstellen bzw. mit einem einzelnen
	 * Zertifikat Detailinformationen zu diesem anzeigen.
	 * 
	 * @param certificates Zertifikate
	 */
	public void setCertificates(X509Certificate[] certificates) {
		// clone copies only the array, so later changes to the caller's array do not change what
		// the dialog shows. The certificate objects themselves are shared.
		m_Certificates = certificates.clone();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);

		shell.setImage(m_BundleResourceManager.getBundleImage("icons/certificateViewer/CertificateViewer_Shell_Icon_16e.png")); //$NON-NLS-1$
		shell.setText(CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_ShellTitle")); //$NON-NLS-1$
	}

	/**
	 * Replaces the inherited button bar with a single button. It carries CANCEL_ID with the
	 * "Close" label, so closing the dialog this way ends with the cancel return code.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	/**
	 * Returns the common name from the subject's parsed attributes, or an empty string when
	 * CertTool returns no attributes for the subject. The result is used as the dialog title.
	 */
	private String getCertificateName(X509Certificate cert) {
		String strName = EMPTY_STRING;

		if (m_certTool.getSsyPrincipalAttributes(cert
				.getSubjectX500Principal()) != null) {
			strName = m_certTool.getSsyPrincipalAttributes(cert
					.getSubjectX500Principal()).getCommonName();
		}

		return strName;
	}

	/**
	 * The order of calls matters here. The tab folder must exist before either tab, and both tabs
	 * must create their text fields and tree viewers before populateControls writes into them and
	 * sets the hierarchy input.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitleImage(m_BundleResourceManager.getBundleImage("icons/certificateViewer/CertificateViewerBanner_75e.png")); //$NON-NLS-1$

		// Always uses the first certificate, which is the same one the General tab describes.
		setTitle(getCertificateName(m_Certificates[0]));

		// A message given through setMessageText takes the place of the default text.
		if (m_strMessage != null) {
			setMessage(m_strMessage);
		} else {
			setMessage(CertificateViewerMessages.getInstance().getStaticText("I2349_CertificateViewer_TitleAreaMessage")); //$NON-NLS-1$
		}

		Composite cMain = new Composite(parent, SWT.NONE);
		GridData gdMain = new GridData(SWT.FILL, SWT.FILL, true, true);
		cMain.setLayoutData(gdMain);
		GridLayout glMain = new GridLayout();
		glMain.marginHeight = 0;
		glMain.marginWidth = 0;
		cMain.setLayout(glMain);
		createTabFolder(cMain);
		createGeneralTab();
		createDetailsTab();
		populateControls();

		return cMain;
	}

	/**
	 * @param strMessage the message to display
	 */
	public void setMessageText(String strMessage) {
		m_strMessage = strMessage;
	}

	/**
	 * Fills the General tab from m_Certificates[0], then sets the hierarchy tree's input, which in
	 * turn fills the Details tab.
	 */
	private void populateControls() {
		X509Certificate certificate = m_Certificates[0];

		// Issued to...
		X500Principal issuedToPrincipal = certificate.getSubjectX500Principal();
		// Subject fields are written only when CertTool returns attributes. Each empty attribute
		// is shown as "-" so no text box is left blank.
		CertTool.SsyPrincipalAttributes issuedToAttributes = m_certTool.getSsyPrincipalAttributes(issuedToPrincipal);

		if (issuedToAttributes != null) {
			if (issuedToAttributes.getCommonName().isEmpty() == true) {
				m_txtIssuedToCN.setText("-"); //$NON-NLS-1$
			} else {
				m_txtIssuedToCN.setText(issuedToAttributes.getCommonName());
			}

			if (issuedToAttributes.getOrganisation().isEmpty() == true) {
				m_txtIssuedToO.setText("-"); //$NON-NLS-1$
			} else {
				m_txtIssuedToO.setText(issuedToAttributes.getOrganisation());
			}

			if (issuedToAttributes.getOrganizationalUnit().isEmpty() == true) {
				m_txtIssuedToOU.setText("-"); //$NON-NLS-1$
			} else {
				m_txtIssuedToOU.setText(issuedToAttributes.getOrganizationalUnit());
			}
		}

		// Serial number
		m_txtSerialNumber.setText(getHexRepresentation(certificate.getSerialNumber().toString(16), " ")); //$NON-NLS-1$

		// Issued by
		X500Principal issuedFromPrincipal = certificate.getIssuerX500Principal();
		CertTool.SsyPrincipalAttributes issuedFromAttributes = m_certTool.getSsyPrincipalAttributes(issuedFromPrincipal);
		// The issuer's common name is written as returned. Only the organisation and the
		// organisational unit get the "-" placeholder.
		m_txtIssuedByCN.setText(issuedFromAttributes.getCommonName());

		if (issuedFromAttributes.getOrganisation().isEmpty() == true) {
			m_txtIssuedByO.setText("-"); //$NON-NLS-1$
		} else {
			m_txtIssuedByO.setText(issuedFromAttributes.getOrganisation());
		}

		if (issuedFromAttributes.getOrganizationalUnit().isEmpty() == true) {
			m_txtIssuedByOU.setText("-"); //$NON-NLS-1$
		} else {
			m_txtIssuedByOU.setText(issuedFromAttributes.getOrganizationalUnit());
		}

		// Validity
		m_txtIssuesOn.setText(TimeUtils.formatToLocalized(certificate.getNotBefore()));
		// Both dates pass through TimeUtils.formatToLocalized, so they appear in the same
		// localized format as elsewhere in the application.
		m_txtExpiresOn.setText(TimeUtils.formatToLocalized(certificate.getNotAfter()));

		// Fingerprints
		byte[] encoded = null;

		// The fingerprints are digests of the DER encoding returned by getEncoded. A
		// CertificateEncodingException is logged here and not rethrown.
		try {
			encoded = certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			LoggerFactory.getLogger(CertificateInfoDialog.class).error("Cannot encode certificate.", e); //$NON-NLS-1$
		}

		// The MD5 digest is 16 bytes, which gives 16 upper-case hex pairs joined by colons, for
		// example "0A:FF:...".
		byte[] md5 = DigestUtils.md5(encoded);
		String md5HexString = getHexRepresentation(md5, ":"); //$NON-NLS-1$

		// DigestUtils.sha computes SHA-1. Its 20 bytes become 20 hex pairs with 19 colons between
		// them.
		byte[] sha = DigestUtils.sha(encoded);
		String shaHexString = getHexRepresentation(sha, ":"); //$NON-NLS-1$

		m_txtFingerprintSHA1.setText(shaHexString);
		m_txtFingerprintMD5.setText(md5HexString);

		// Treeviewer
		setHierarchyViewerInput();
	}

	/**
	 * Rebuilds the Details field tree for the certificate selected in the hierarchy tree. It is
	 * called from the hierarchy selection listener.
	 */
	private void populateCertificateTree() {
		Tree certificateTree = m_certificateTreeViewer.getTree();
		// The old nodes are removed first, so an empty or multiple selection leaves the field tree
		// empty instead of showing a stale certificate.
		certificateTree.removeAll();

		// Sonstige Felder
		IStructuredSelection selection = (IStructuredSelection) m_hierarchyTreeViewer.getSelection();

		// Only a single selection is displayed. Zero or several selected nodes leave the tree
		// cleared.
		if (selection.size() != 1) {
			return;
		}

		HierarchyViewerItem certificateItem = (HierarchyViewerItem) selection.getFirstElement();
		X509Certificate certificate = certificateItem.getCertificate();

		// alle Felder anzeigen
		CertificateDetailItem rootItem = null;
		// The top node is named after the subject's common name. It falls back to "-" when the
		// subject's distinguished name is an empty string.
		if (certificate.getSubjectX500Principal().getName().isEmpty() == false) {
			String strRootName = m_certTool.getSsyPrincipalAttributes(certificate.getSubjectX500Principal()).getCommonName();
			rootItem = new CertificateDetailItem(null, strRootName, EMPTY_STRING,
					null, "icons/misc/CertificateViewer_Certificate_16e.png"); //$NON-NLS-1$
		} else {
			rootItem = new CertificateDetailItem(null, "-", EMPTY_STRING, //$NON-NLS-1$
					null, "icons/misc/CertificateViewer_Certificate_16e.png"); //$NON-NLS-1$
		}
		// The "Certificate" node groups the to-be-signed fields. The signature node added further
		// down is its sibling under the top node.
		CertificateDetailItem certItem = new CertificateDetailItem(rootItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Certificate"), EMPTY_STRING, //$NON-NLS-1$
				null, "icons/misc/CertificateViewer_Certificate_16e.png"); //$NON-NLS-1$

		new CertificateDetailItem(certItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Version"), //$NON-NLS-1$
				String.valueOf(certificate.getVersion()), null, "icons/misc/CertificateViewer_Version_16e.png"); //$NON-NLS-1$
		// The serial number is shown as upper-case hex in groups of two. For example, serial
		// 0x1A2B3 becomes "1a2b3" from toString(16), then "1A 2B 3".
		new CertificateDetailItem(certItem, CertificateViewerMessages.getInstance()
				.getStaticText("S_CertificateViewer_SerialNumber"), //$NON-NLS-1$
				getHexRepresentation(certificate.getSerialNumber().toString(16), " "), null, //$NON-NLS-1$
				"icons/misc/CertificateViewer_SerialNumber_16e.png"); //$NON-NLS-1$
		// For the issuer, the tree value column shows the attributes joined by ", ". The raw-value
		// pane gets them one per line through LINE_SEPARATOR.
		new CertificateDetailItem(certItem, CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Issuer"), //$NON-NLS-1$
				m_certTool.getSsyPrincipalAttributes(certificate.getIssuerX500Principal())
						.getSeperatedRepresenstation(", ", false), //$NON-NLS-1$
				m_certTool.getSsyPrincipalAttributes(certificate.getIssuerX500Principal())
						.getSeperatedRepresenstation(LINE_SEPARATOR, true),
				"icons/misc/CertificateViewer_Issuer_16e.png"); //$NON-NLS-1$

		CertificateDetailItem validityItem = new CertificateDetailItem(certItem, CertificateViewerMessages.getInstance()
				.getStaticText("S_CertificateViewer_Validity"), EMPTY_STRING, null, //$NON-NLS-1$
				"icons/misc/CertificateViewer_Validity_16e.png"); //$NON-NLS-1$
		new CertificateDetailItem(validityItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_NotBefore"), //$NON-NLS-1$
				TimeUtils.formatToLocalized(certificate.getNotBefore()),
				certificate.getNotBefore().toString(), "icons/misc/CertificateViewer_Validity_16e.png"); //$NON-NLS-1$
		new CertificateDetailItem(validityItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_NotAfter"), //$NON-NLS-1$
				TimeUtils.formatToLocalized(certificate.getNotAfter()),
				certificate.getNotAfter().toString(), "icons/misc/CertificateViewer_Validity_16e.png"); //$NON-NLS-1$

		// The subject node is added only when CertTool returns attributes for the subject, so a
		// certificate without them shows no subject row.
		if (m_certTool.getSsyPrincipalAttributes(certificate.getSubjectX500Principal()) != null) {
			new CertificateDetailItem(certItem,
					CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Subject"), //$NON-NLS-1$
					m_certTool.getSsyPrincipalAttributes(certificate.getSubjectX500Principal()).getSeperatedRepresenstation(", ", false), //$NON-NLS-1$
					m_certTool.getSsyPrincipalAttributes(certificate.getSubjectX500Principal()).getSeperatedRepresenstation(LINE_SEPARATOR, true),
					"icons/misc/CertificateViewer_Subject_16e.png"); //$NON-NLS-1$
		}

		// The tree value reads like "algorithm, bit length", formatted from the message bundle.
		// The raw value is the encoded public key as space-separated hex pairs.
		new CertificateDetailItem(certItem, CertificateViewerMessages.getInstance()
				.getStaticText("S_CertificateViewer_SubjectPublicKey"), getFormattedKeyLengthString(certificate), //$NON-NLS-1$
				getHexRepresentation(certificate.getPublicKey().getEncoded(), " "), //$NON-NLS-1$
				"icons/misc/CertificateViewer_PublicKey_16e.png"); //$NON-NLS-1$

		CertificateDetailItem extItem = new CertificateDetailItem(certItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Extensions"), EMPTY_STRING, //$NON-NLS-1$
				null, "icons/misc/CertificateViewer_Extension_16e.png"); //$NON-NLS-1$

		// Critical extensions are listed first and non-critical ones after, all under the same
		// "Extensions" node.
		populateExtensions(extItem, certificate, true);
		populateExtensions(extItem, certificate, false);

		new CertificateDetailItem(rootItem,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Signature"), //$NON-NLS-1$
				certificate.getSigAlgName(), getHexRepresentation(certificate.getSignature(), " "), //$NON-NLS-1$
				"icons/misc/CertificateViewer_PublicKey_16e.png"); //$NON-NLS-1$

		// The viewer input is a one-element array, so the subject-named node is the only top-level
		// item.
		m_certificateTreeViewer.setInput(new CertificateDetailItem[] { rootItem });
		// Expands the tree three levels deep so the fields under "Certificate" are visible without
		// clicking.
		m_certificateTreeViewer.expandToLevel(3);
	}

	/**
	 * Adds one node per extension OID of the requested kind. Each node gets three children: the
	 * OID, the critical flag, and the decoded value.
	 */
	private void populateExtensions(CertificateDetailItem extensionsItem,
			X509Certificate certificate, boolean critical) {
		// X509Certificate returns null rather than an empty set when the certificate has no
		// extensions, which is why null is checked right after.
		Set<String> oids = critical ? certificate.getCriticalExtensionOIDs() : certificate.getNonCriticalExtensionOIDs();

		if (oids == null) {
			return;
		}

		for (String oid : oids) {
			byte[] extensionValueBin = certificate.getExtensionValue(oid);
			String extensionValue = null;

			// BouncyCastle unwraps the extension's OCTET STRING and parses its content as ASN.1.
			// Its toString gives a readable dump of that structure.
			try {
				extensionValue = JcaX509ExtensionUtils.parseExtensionValue(extensionValueBin).toString();
			} catch (IOException e) {
				// If the bytes cannot be parsed as ASN.1, the value falls back to lower-case hex
				// of the raw extension bytes, with no separators.
				extensionValue = new String(Hex.encodeHex(extensionValueBin));
			}

			// The OID node itself carries a null value, so its value column only depends on how
			// CertificateDetailItem handles null.
			CertificateDetailItem item = new CertificateDetailItem(extensionsItem, oid, null, null,
					"icons/misc/CertificateViewer_Extension_16e.png"); //$NON-NLS-1$

			new CertificateDetailItem(item, CertificateViewerMessages.getInstance()
					.getStaticText("S_CertificateViewer_ExtensionOID"), oid, null,
					"icons/misc/CertificateViewer_Extension_16e.png"); //$NON-NLS-1$
			new CertificateDetailItem(item, CertificateViewerMessages.getInstance()
					.getStaticText("S_CertificateViewer_Critical"), Boolean.toString(critical), null,
					"icons/misc/CertificateViewer_Extension_16e.png"); //$NON-NLS-1$
			new CertificateDetailItem(item,
					CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_ExtensionValue"), extensionValue, null, //$NON-NLS-1$
					"icons/misc/CertificateViewer_Extension_16e.png"); //$NON-NLS-1$
		}
	}

	/**
	 * Links the certificates into a parent chain. Each new item takes the previous item as its
	 * child, so the last array entry becomes the single root and the first entry becomes the
	 * deepest leaf.
	 */
	private void setHierarchyViewerInput() {
		HierarchyViewerItem parentItem = null;
		HierarchyViewerItem certificateItem = null;

		// Trace for [leaf, intermediate, root]. The intermediate adopts the leaf, then the root
		// adopts the intermediate, which gives root > intermediate > leaf.
		for (X509Certificate cert : m_Certificates) {
			HierarchyViewerItem item = new HierarchyViewerItem(cert);

			if (parentItem != null) {
				item.addChild(parentItem);
				parentItem.setParent(item);
			}

			// Remembers the first certificate so it can be selected once the tree is built.
			if (certificateItem == null) {
				certificateItem = item;
			}

			parentItem = item;
		}

		// parentItem holds the last certificate after the loop, which is the top of the chain.
		m_hierarchyTreeViewer.setInput(new HierarchyViewerItem[] { parentItem });
		m_hierarchyTreeViewer.expandAll();
		// Selecting the first certificate through the viewer fires the selection listener. That
		// listener calls populateCertificateTree, so the field tree is filled for index 0 when the
		// dialog opens.
		m_hierarchyTreeViewer.setSelection(new StructuredSelection(certificateItem), true);
	}

	private void createTabFolder(Composite cMain) {
		m_tabFolder = new CTabFolder(cMain, SWT.TOP | SWT.BORDER);
		GridLayout mainLayout = new GridLayout();
		m_tabFolder.setLayout(mainLayout);
		m_tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * Lays out label and text pairs in a two-column grid. Section titles span both columns.
	 */
	private void createGeneralTab() {
		m_generalTab = new CTabItem(m_tabFolder, SWT.NONE, TABPOSITION_GENERAL);
		m_generalTab.setText(CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_TabName_General")); //$NON-NLS-1$

		Composite cGeneral = new Composite(m_tabFolder, SWT.NONE);
		GridLayout glGeneral = new GridLayout(2, false);
		cGeneral.setLayout(glGeneral);
		cGeneral.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Text boxes fill their column and take extra width but not extra height. The same factory
		// is reused for every section.
		GridDataFactory gdf = GridDataFactory.createFrom(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Without an info text, the four sections go straight into the General composite.
		if(m_bInfoSection == false) {
			createIssuedToSection(cGeneral, gdf);
			createIssuedBySection(cGeneral, gdf);
			createValiditySection(cGeneral, gdf);
			createFingerprintsSection(cGeneral, gdf);
		}else {
			// The info text stands above the same sections as the normal layout has.
			SashForm sf = new SashForm(cGeneral , SWT.VERTICAL);
			// The sash spans both grid columns and takes all free space, so it replaces the
			// two-column rows of the normal layout.
			GridLayout sashLayout = new GridLayout();
			GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			
			sf.setLayout(sashLayout);
			sf.setLayoutData(sashData);
			sf.setBackground(cGeneral.getBackground());
			
			// The info text is read-only, wraps, and scrolls vertically when it is longer than its
			// pane.
			Text txtInfo = SWTWidgetFactory.getInstance().createText(sf, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			txtInfo.setText(m_strInfoSection);
			
			Composite cSections = new Composite(sf, SWT.NONE);
			GridLayout glSections = new GridLayout(2, false);
			cSections.setLayout(glSections);
			cSections.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			
			createIssuedToSection(cSections, gdf);
			createIssuedBySection(cSections, gdf);
			createValiditySection(cSections, gdf);
			createFingerprintsSection(cSections, gdf);
			// The weights 1 and 4 give the info text one fifth of the tab height and the sections
			// four fifths.
			sf.setWeights(1, 4);
		}

		m_generalTab.setControl(cGeneral);
	}

	private void createIssuedToSection(Composite cGeneral, GridDataFactory gdf) {
		// The title spans both columns so the label and text rows below it start on a fresh row.
		createSectionTitle(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_IssuedTo"), //$NON-NLS-1$
				2, 1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Issued to...
		Label lblIssuedToCN = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_CommonNameLabel"), null); //$NON-NLS-1$
		// Each label takes getContentGridData, while its text box in the second column gets the
		// factory's fill-horizontal layout.
		lblIssuedToCN.setLayoutData(getContentGridData());
		m_txtIssuedToCN = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);
		Label lblIssuedToO = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_OrganizationLabel"), null); //$NON-NLS-1$
		lblIssuedToO.setLayoutData(getContentGridData());
		m_txtIssuedToO = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);
		Label lblIssuedToOU = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_OrganizationalUnitLabel"), null); //$NON-NLS-1$
		lblIssuedToOU.setLayoutData(getContentGridData());
		m_txtIssuedToOU = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// serial number
		Label lblSerialNumber = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_SerialNumberLabel"), null); //$NON-NLS-1$
		lblSerialNumber.setLayoutData(getContentGridData());
		m_txtSerialNumber = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// add layout
		gdf.applyTo(m_txtIssuedToCN);
		// The layout data is applied only after all widgets exist. The grid order of the rows is
		// fixed by the order in which they were created.
		gdf.applyTo(m_txtIssuedToO);
		gdf.applyTo(m_txtIssuedToOU);
		gdf.applyTo(m_txtSerialNumber);

		// change background colour
		lblIssuedToCN.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblIssuedToO.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblIssuedToOU.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblSerialNumber.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedToCN.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedToO.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedToOU.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtSerialNumber.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	private void createIssuedBySection(Composite cGeneral, GridDataFactory gdf) {
		createSectionTitle(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_IssuedBy"), //$NON-NLS-1$
				2, 1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Issued by
		Label lblIssuedByCN = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_CommonNameLabel"), null); //$NON-NLS-1$
		lblIssuedByCN.setLayoutData(getContentGridData());
		m_txtIssuedByCN = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);
		Label lblIssuedByO = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_OrganizationLabel"), null); //$NON-NLS-1$
		lblIssuedByO.setLayoutData(getContentGridData());
		m_txtIssuedByO = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);
		Label lblIssuedByOU = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_OrganizationalUnitLabel"), null); //$NON-NLS-1$
		lblIssuedByOU.setLayoutData(getContentGridData());
		m_txtIssuedByOU = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// add layout
		gdf.applyTo(m_txtIssuedByCN);
		gdf.applyTo(m_txtIssuedByO);
		gdf.applyTo(m_txtIssuedByOU);

		// change background colour
		lblIssuedByCN.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblIssuedByO.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblIssuedByOU.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedByCN.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedByO.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuedByOU.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	/**
	 * Creates the read-only text boxes for the validity dates. populateControls fills them later.
	 */
	private void createValiditySection(Composite cGeneral, GridDataFactory gdf) {
		createSectionTitle(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_Validity"), //$NON-NLS-1$
				2, 1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Validity
		Label lblIssuesOn = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_IssuedOnLabel"), null); //$NON-NLS-1$
		lblIssuesOn.setLayoutData(getContentGridData());
		m_txtIssuesOn = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);
		Label lblExpiresOn = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_ExpiresOnLabel"), null); //$NON-NLS-1$
		lblExpiresOn.setLayoutData(getContentGridData());
		m_txtExpiresOn = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// add layout
		gdf.applyTo(m_txtIssuesOn);
		gdf.applyTo(m_txtExpiresOn);

		// change background colour
		lblIssuesOn.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblExpiresOn.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtIssuesOn.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtExpiresOn.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	/**
	 * Creates the two fingerprint rows. populateControls fills them with colon-separated hex
	 * digests.
	 */
	private void createFingerprintsSection(Composite cGeneral, GridDataFactory gdf) {
		createSectionTitle(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_Fingerprints"), //$NON-NLS-1$
				2, 1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// SHA1 fingerprint
		Label lblFingerprintSHA1 = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_SHA1FingerprintLabel"), null); //$NON-NLS-1$
		lblFingerprintSHA1.setLayoutData(getContentGridData());
		m_txtFingerprintSHA1 = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// MD5 fingerprint
		Label lblFingerprintMD5 = createLabel(cGeneral, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_MD5FingerprintLabel"), null); //$NON-NLS-1$
		lblFingerprintMD5.setLayoutData(getContentGridData());
		m_txtFingerprintMD5 = SWTWidgetFactory.getInstance().createText(cGeneral, SWT.READ_ONLY | SWT.SINGLE);

		// add layout
		gdf.applyTo(m_txtFingerprintSHA1);
		gdf.applyTo(m_txtFingerprintMD5);

		// change background colour
		lblFingerprintSHA1.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		lblFingerprintMD5.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtFingerprintMD5.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		m_txtFingerprintSHA1.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	private void createDetailsTab() {
		m_detailsTab = new CTabItem(m_tabFolder, SWT.NONE, TABPOSITION_DETAILS);
		m_detailsTab.setText(CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_TabName_Details")); //$NON-NLS-1$

		// The vertical sash stacks three panes: the hierarchy tree, the field tree, and the
		// raw-value text, in that order.
		SashForm sfDetails = new SashForm(m_tabFolder, SWT.VERTICAL);
		GridLayout glDetails = new GridLayout();
		sfDetails.setLayout(glDetails);
		sfDetails.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// Certificate hierarchy
		createCertificateHierarchySection(sfDetails);

		// Details tree
		createCertificateFieldsSection(sfDetails);

		// fields values
		createFieldValueSection(sfDetails);

		// The weights 25, 50 and 25 give the field tree half of the height, and a quarter each to
		// the hierarchy and the raw values.
		sfDetails.setWeights(new int[] { 25, 50, 25 });

		m_detailsTab.setControl(sfDetails);
	}

	private void createCertificateHierarchySection(Composite cParent) {
		Composite cCertificateHierarchy = new Composite(cParent, SWT.NONE);
		cCertificateHierarchy.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cCertificateHierarchy.setLayout(new GridLayout());
		cCertificateHierarchy.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		createSectionTitle(cCertificateHierarchy, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_CertificateHierarchy"), 1, //$NON-NLS-1$
				1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND), true);

		// The hierarchy items link to each other as parent and child, and HierarchyContentProvider
		// walks those links.
		m_hierarchyTreeViewer = new TreeViewer(cCertificateHierarchy);
		m_hierarchyTreeViewer.getTree().setLayoutData(createContentGridData());
		m_hierarchyTreeViewer.setContentProvider(new HierarchyContentProvider());
		m_hierarchyTreeViewer.setLabelProvider(new HierarchyLabelProvider());
		// Every selection change in the hierarchy rebuilds the field tree, which includes the
		// programmatic selection made in setHierarchyViewerInput.
		m_hierarchyTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				populateCertificateTree();
			}
		});
	}

	private void createCertificateFieldsSection(Composite cParent) {
		Composite cCertificateFields = new Composite(cParent, SWT.NONE);
		cCertificateFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cCertificateFields.setLayout(new GridLayout());
		cCertificateFields.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		createSectionTitle(cCertificateFields, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_GroupName_CertificateDetails"), //$NON-NLS-1$
				1, 1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// TreeColumnLayout expects the tree to be the only child of its composite, so the tree
		// gets its own wrapper composite here.
		Composite cTree = new Composite(cCertificateFields, SWT.NONE);
		cTree.setLayoutData(createContentGridData());
		TreeColumnLayout certCL = new TreeColumnLayout();
		cTree.setLayout(certCL);
		// FULL_SELECTION highlights the whole row. The visible header shows the field and value
		// column titles.
		Tree certificateTree = new Tree(cTree, SWT.BORDER | SWT.FULL_SELECTION);
		certificateTree.setHeaderVisible(true);

		m_certificateTreeViewer = new TreeViewer(certificateTree);
		m_certificateTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TreeViewerColumn fieldColumn = new TreeViewerColumn(m_certificateTreeViewer, SWT.LEFT);
		fieldColumn.getColumn().setText(CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_DetailsTree_ColumnField")); //$NON-NLS-1$
		TreeViewerColumn valueColumn = new TreeViewerColumn(m_certificateTreeViewer, SWT.LEFT);
		valueColumn.getColumn().setText(CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_DetailsTree_ColumnValue")); //$NON-NLS-1$

		// This is a plain SWT selection listener on the tree widget, not on the viewer. It reads
		// the viewer element from TreeItem.getData.
		m_certificateTreeViewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem item = (TreeItem) e.item;
				// e.item can be null for selection events that do not refer to an item, so it is
				// checked before use.
				if (item != null) {
					Object obj = item.getData();
					// Only CertificateDetailItem nodes update the raw-value pane. Other data
					// leaves the pane unchanged.
					if (obj instanceof CertificateDetailItem) {
						CertificateDetailItem viewerItem = (CertificateDetailItem) obj;
						// The raw-value pane shows only the raw value of the selected node. Nodes
						// built with a null raw value show their formatted value instead.
						m_txtRawFieldValues.setText(viewerItem.getRawValue());
					}
				}
			}
		});
		m_certificateTreeViewer.setLabelProvider(new CertificateTreeLabelProvider());
		m_certificateTreeViewer.setContentProvider(new CertificateTreeContentProvider());

		// layout
		certCL.setColumnData(fieldColumn.getColumn(), new ColumnWeightData(40));
		// The field column gets 40 parts of the width and the value column 60, and both are
		// re-spread when the dialog is resized.
		certCL.setColumnData(valueColumn.getColumn(), new ColumnWeightData(60));
	}

	private void createFieldValueSection(Composite cParent) {
		Composite cFieldValues = new Composite(cParent, SWT.NONE);
		cFieldValues.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cFieldValues.setLayout(new GridLayout());
		cFieldValues.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		createSectionTitle(cFieldValues, SWT.NONE,
				CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_Details_FieldRawValue"), 1, //$NON-NLS-1$
				1, false, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		// The text wraps and scrolls, so long hex dumps of keys and signatures stay readable in a
		// narrow pane.
		m_txtRawFieldValues = SWTWidgetFactory.getInstance().createText(cFieldValues, SWT.READ_ONLY | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
		m_txtRawFieldValues.setLayoutData(createContentGridData());
		// A monospaced font keeps the hex pairs and multi-line names aligned.
		m_txtRawFieldValues.setFont(m_BundleResourceManager.createFont("Courier New", SWT.NONE, 0)); //$NON-NLS-1$
		m_txtRawFieldValues.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	/**
	 * Pairs the characters of an existing string, such as a serial number in base 16. It does not
	 * hex-encode them.
	 */
	private String getHexRepresentation(String strString, String strSeperator) {
		char[] chars = strString.toCharArray();
		return getHexRepresentation(chars, strSeperator);
	}

	/**
	 * Hex.encodeHex yields two lower-case characters per byte, so each byte ends up as one group.
	 * For example, {0x0A, 0xFF} with ":" gives "0A:FF".
	 */
	private String getHexRepresentation(byte[] bytes, String strSeperator) {
		char[] chars = Hex.encodeHex(bytes);
		return getHexRepresentation(chars, strSeperator);
	}

	/**
	 * Upper-cases each character and puts the separator before every even index except 0. This
	 * groups the characters in pairs, for example "abcd" with " " becomes "AB CD".
	 */
	private String getHexRepresentation(char[] chars, String strSeperator) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < chars.length; i++) {
			if (i % 2 == 0 && i > 0) {
				sb.append(strSeperator);
			}
			sb.append(Character.toUpperCase(chars[i]));
		}

		return sb.toString();
	}

	/**
	 * Starts from the inherited content grid data and makes the control fill and take space in
	 * both directions.
	 */
	private GridData createContentGridData() {
		GridData gd = getContentGridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		return gd;
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// The size is given in dialog units and converted to pixels, so it follows the dialog
		// font's metrics.
		int iWidth = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_HORIZONTAL_MIDDLE);
		int iHeight = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_VERTICAL_MIDDLE);

		getShell().setSize(iWidth, iHeight);
		// The minimum equals the initial size, so the dialog can be enlarged but not made smaller
		// than its starting size.
		getShell().setMinimumSize(iWidth, iHeight);
	}

	@Override
	protected void restoreDialogState(ISsyViewSettings ssyDialogSettings) {
		// Runs against the trees built in createDialogArea, with each tree under its own key.
		ssyDialogSettings.restoreTreeOptions(m_hierarchyTreeViewer.getTree(), KEY_TREE_HIERARCHY);
		ssyDialogSettings.restoreTreeOptions(m_certificateTreeViewer.getTree(), KEY_TREE_CERTIFICATE);
	}

	/**
	 * Saves the column options of both trees under the same keys that restoreDialogState reads.
	 */
	@Override
	protected void persistDialogState(ISsyViewSettings ssyDialogSettings) {
		ssyDialogSettings.persistTreeOptions(m_hierarchyTreeViewer.getTree(), KEY_TREE_HIERARCHY);
		ssyDialogSettings.persistTreeOptions(m_certificateTreeViewer.getTree(), KEY_TREE_CERTIFICATE);
	}

	/**
	 * Builds the public-key summary by putting the key algorithm and the bit length from CertTool
	 * into the bundle's format text, for example "RSA" and "2048".
	 */
	private String getFormattedKeyLengthString(X509Certificate cert) {
		// The bit length comes from CertTool. Only the algorithm name is read from the key
		// directly.
		int iBitLength = m_certTool.getPublicKeyBitLength(cert);
		return CertificateViewerMessages.getInstance().getStaticText("S_CertificateViewer_PublicKeyFormat", //$NON-NLS-1$
				new Object[] { cert.getPublicKey().getAlgorithm(), String.valueOf(iBitLength) });
	}

	/**
	 * Shows the text above the certificate data of the general tab; call it before the dialog opens.
	 */
	public void setInfoSection(String strText) {
		// Setting the flag switches createGeneralTab to the sash layout. The text is written into
		// the info box as given.
		m_bInfoSection = true;
		m_strInfoSection = strText;
	}
}
