/*
 * Tests CertTool's certificate helpers with real RSA keys: building X.500 names, issuing
 * certificates signed by a CA key, building a path from a trust anchor to a leaf, reading name
 * attributes back and measuring key length. One key pair for the root and one for the leaf are
 * generated once for the class, so every test signs with the same keys. The Bouncy Castle provider
 * must be registered under CertTool.PROVIDER before CertTool is used, and the setup adds it only
 * if it is missing. The assertions fix basic constraints, key usage, signature algorithm, serial
 * uniqueness and key identifier extensions.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertToolTest {

	/**
	 * Static because the BeforeAll method that fills them must be static under JUnit's default
	 * per-method lifecycle.
	 */
	private static KeyPair rootKeys;
	private static KeyPair leafKeys;
	private final CertTool tool = new CertTool();

	@BeforeAll
	static void bouncyCastleAndKeys() throws Exception {
		if (Security.getProvider(CertTool.PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider()); // the caller's part, as the Javadoc says
		}
		// The 2048-bit size here is the length that getPublicKeyBitLength is expected to report
		// for the leaf.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		rootKeys = generator.generateKeyPair();
		leafKeys = generator.generateKeyPair();
	}

	@Test
	void buildsAChainFromASelfSignedCaToALeaf() throws Exception {
		X500Name rootName = tool.createPrincipal("Root CA", "PKI", "Example Org", "Berlin", "BE", "DE", null, null);
		X500Name leafName = tool.createPrincipal("leaf.example", "Web", "Example Org", null, null, "DE", "admin@example.org", "server");
		// The same name as issuer and subject, the issuer's own public key and the CA flag true
		// give a self-signed root.
		X509Certificate root = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), rootName, rootKeys.getPublic(), 30, true);
		X509Certificate leaf = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), leafName, leafKeys.getPublic(), 30, false);
		// verify throws if the leaf was not signed with the root's private key.
		leaf.verify(rootKeys.getPublic());
		// getBasicConstraints gives -1 for a non-CA certificate and zero or more for a CA.
		assertTrue(root.getBasicConstraints() >= 0);
		assertEquals(-1, leaf.getBasicConstraints());
		// Key usage index 5 is keyCertSign and index 0 is digitalSignature.
		assertTrue(root.getKeyUsage()[5], "keyCertSign");
		assertTrue(leaf.getKeyUsage()[0] && !leaf.getKeyUsage()[5], "digitalSignature, no keyCertSign");

		CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(root, leaf)));
		CertPath path = tool.buildCertPath(Set.of(new TrustAnchor(root, null)), store, leaf);
		// The PKIX path does not include the trust anchor, so the path holds only the leaf.
		assertEquals(List.of(leaf), path.getCertificates());

		CertTool.SsyPrincipalAttributes attributes = tool.getSsyPrincipalAttributes(leaf.getSubjectX500Principal());
		assertEquals("leaf.example", attributes.getCommonName());
		assertEquals("Web", attributes.getOrganizationalUnit());
		assertEquals("Example Org", attributes.getOrganisation());
		assertEquals("DE", attributes.getCountry());
		assertEquals("server", attributes.getUnstructuredName());
		// The expected text lists CN, OU, O and C as label = value joined by the separator; the
		// email and the unstructured name do not appear.
		assertEquals("CN = leaf.example, OU = Web, O = Example Org, C = DE", attributes.getSeperatedRepresenstation(", ", true));
		assertEquals(2048, tool.getPublicKeyBitLength(leaf));
	}

	@Test
	void caCertificatesAreSha256SignedWithUniqueSerialsAndMatchingKeyIds() throws Exception {
		X500Name rootName = tool.createPrincipal("Root CA", null, null, null, null, null, null, null);
		X509Certificate first = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), rootName, rootKeys.getPublic(), 1, true);
		X509Certificate second = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), rootName, rootKeys.getPublic(), 1, true);
		assertEquals("SHA256withRSA", first.getSigAlgName());
		// Two certificates issued back to back with identical inputs must still get different
		// serial numbers.
		assertNotEquals(first.getSerialNumber(), second.getSerialNumber());
		byte[] ski = SubjectKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(first.getExtensionValue("2.5.29.14"))).getKeyIdentifier();
		byte[] aki = AuthorityKeyIdentifier.getInstance(JcaX509ExtensionUtils.parseExtensionValue(first.getExtensionValue("2.5.29.35"))).getKeyIdentifier();
		assertArrayEquals(aki, ski, "a self-signed CA's key ids name the same key");
	}

	@Test
	void principalKeepsTheEmailAddress() {
		X500Name name = tool.createPrincipal("me", null, null, null, null, null, "me@example.org", null);
		assertEquals(1, name.getRDNs(PKCSObjectIdentifiers.pkcs_9_at_emailAddress).length);
		assertEquals("me@example.org", name.getRDNs(PKCSObjectIdentifiers.pkcs_9_at_emailAddress)[0].getFirst().getValue().toString());
		// With no email given, the name carries no emailAddress attribute at all.
		assertEquals(0, tool.createPrincipal("me", null, null, null, null, null, null, null).getRDNs(PKCSObjectIdentifiers.pkcs_9_at_emailAddress).length);
	}

	@Test
	void aLeafWithoutItsTrustAnchorHasNoPath() throws Exception {
		X500Name rootName = tool.createPrincipal("Root CA", null, null, null, null, null, null, null);
		X500Name otherName = tool.createPrincipal("Other CA", null, null, null, null, null, null, null);
		X509Certificate leaf = tool.generateCert(rootName, rootKeys.getPrivate(), rootKeys.getPublic(), tool.createPrincipal("leaf", null, null, null, null, null, null, null), leafKeys.getPublic(), 1, false);
		// The other CA is self-signed with the leaf's key pair, so it shares no key with the root
		// that signed the leaf, and the store holds only the leaf; no path can be built.
		X509Certificate other = tool.generateCert(otherName, leafKeys.getPrivate(), leafKeys.getPublic(), otherName, leafKeys.getPublic(), 1, true);
		CertStore store = CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(leaf)));
		assertThrows(CertPathBuilderException.class, () -> tool.buildCertPath(Set.of(new TrustAnchor(other, null)), store, leaf));
	}
}
