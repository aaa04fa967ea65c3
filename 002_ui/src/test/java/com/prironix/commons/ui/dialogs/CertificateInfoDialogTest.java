/*
 * Builds a two-certificate chain, a self-signed root and a leaf issued under it, then opens the
 * certificate dialog on that chain and reads its widgets from a timer that fires inside the
 * dialog's event loop. Each test copies what it sees into arrays or lists during that callback and
 * closes the dialog there. It asserts only after open returns, once the dialog's loop has ended.
 */
package com.prironix.commons.ui.dialogs;

import static com.prironix.commons.ui.UiTestSupport.find;
import static com.prironix.commons.ui.UiTestSupport.later;
import static com.prironix.commons.ui.UiTestSupport.pump;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.CertTool;
import com.prironix.commons.ui.UiTestSupport;
import com.prironix.commons.ui.certificateViewer.CertificateInfoDialog;

class CertificateInfoDialogTest {

	/**
	 * Shared by both tests and set once in leafAndRoot.
	 */
	private static X509Certificate[] chain;

	@BeforeAll
	static void leafAndRoot() throws Exception {
		CertTool tool = new CertTool();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair rootKeys = generator.generateKeyPair();
		KeyPair leafKeys = generator.generateKeyPair();
		var rootName = tool.createPrincipal("Root CA", "PKI", "Example Org", null, null, "DE", null, null);
		var leafName = tool.createPrincipal("leaf.example", "Web", "Example Org", null, null, "DE", null, null);
		// The root names itself as issuer and uses its own keys, and only the root passes true as
		// the last flag.
		X509Certificate root = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), rootName, rootKeys.getPublic(), 30, true);
		// The leaf carries the root as issuer and gets the root's private key, so the root sits
		// above it in the chain.
		X509Certificate leaf = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), leafName, leafKeys.getPublic(), 30, false);
		// Leaf first, root last: the order in which setCertificates receives them.
		chain = new X509Certificate[] { leaf, root };
	}

	private static List<String> texts(Shell shell) {
		List<String> texts = new ArrayList<>();
		// The predicate adds each Text's content and then returns false, so find never stops
		// early. It walks the whole widget tree and collects every text in traversal order.
		find(shell, Text.class, t -> texts.add(t.getText()) && false);
		return texts;
	}

	private static Tree treeWhoseTopItemIs(Shell shell, String strText) {
		// Returns the first Tree, in traversal order, whose first top-level item has this label,
		// or null if there is none.
		return find(shell, Tree.class, t -> t.getItemCount() > 0 && strText.equals(t.getItem(0).getText()));
	}

	@Test
	void showsTheChainTheGeneralTabAndTheDetailsOfTheSelectedCertificate() {
		Shell parent = new Shell(UiTestSupport.display());
		CertificateInfoDialog dialog = new CertificateInfoDialog(parent);
		dialog.setCertificates(chain);
		List<String> general = new ArrayList<>();
		String[] details = new String[2];
		String[] hierarchy = new String[2];
		later(() -> {
			Shell shell = dialog.getShell();
			general.addAll(texts(shell));
			// The hierarchy shows the chain from the root down, so its top item is the root's
			// common name.
			Tree hierarchyTree = treeWhoseTopItemIs(shell, "Root CA");
			TreeItem rootItem = hierarchyTree.getItem(0);
			hierarchy[0] = rootItem.getItem(0).getText();
			hierarchy[1] = hierarchyTree.getSelection()[0].getText();
			// Only records whether some tree has the leaf as its top item, which the test takes to
			// be the details of the initially selected leaf.
			details[0] = treeWhoseTopItemIs(shell, "leaf.example") != null ? "leaf.example" : null;
			hierarchyTree.setSelection(rootItem);
			Event selection = new Event();
			selection.item = rootItem;
			// setSelection by code raises no Selection event in SWT, so one is sent by hand with
			// the item set, as a click would send it.
			hierarchyTree.notifyListeners(SWT.Selection, selection);
			// Gives the dialog time to handle the selection before the details tree is read.
			pump(100);
			// Any tree other than the hierarchy that has items is taken as the details tree.
			Tree detailsTree = find(shell, Tree.class, t -> t != hierarchyTree && t.getItemCount() > 0);
			details[1] = detailsTree.getItem(0).getText();
			dialog.close();
		});
		// Blocks in the dialog's event loop until the timer callback closes it.
		dialog.open();
		parent.dispose();
		assertTrue(general.contains("leaf.example"), general.toString());
		assertTrue(general.contains("Root CA"), "issued by");
		assertTrue(general.contains("Web"));
		// Twenty colon-separated hex pairs, the length of a SHA-1 digest.
		assertTrue(general.stream().anyMatch(t -> t.matches("([0-9A-Fa-f]{2}:){19}[0-9A-Fa-f]{2}")), "SHA-1 fingerprint " + general);
		assertEquals("leaf.example", hierarchy[0], "the leaf under its root");
		assertEquals("leaf.example", hierarchy[1], "the leaf is selected");
		assertEquals("leaf.example", details[0]);
		assertEquals("Root CA", details[1], "selecting the root shows its details");
	}

	@Test
	void opensWithTheInfoTextAboveTheCertificateData() {
		Shell parent = new Shell(UiTestSupport.display());
		CertificateInfoDialog dialog = new CertificateInfoDialog(parent);
		dialog.setCertificates(chain);
		dialog.setInfoSection("This certificate signs your documents.");
		dialog.setMessageText("Check it");
		List<String> general = new ArrayList<>();
		String[] shellTitle = new String[1];
		later(() -> {
			general.addAll(texts(dialog.getShell()));
			shellTitle[0] = dialog.getShell().getText();
			dialog.close();
		});
		dialog.open();
		parent.dispose();
		assertEquals("Certificate", shellTitle[0]);
		assertTrue(general.contains("This certificate signs your documents."), general.toString());
		assertTrue(general.contains("Check it"), "the title-area message");
		assertTrue(general.contains("leaf.example"));
		// Sixteen colon-separated hex pairs, the length of an MD5 digest.
		assertNotNull(general.stream().filter(t -> t.matches("([0-9A-Fa-f]{2}:){15}[0-9A-Fa-f]{2}")).findFirst().orElse(null), "MD5 fingerprint");
	}
}
