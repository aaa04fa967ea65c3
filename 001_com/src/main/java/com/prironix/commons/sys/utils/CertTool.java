/*
 * Builds and inspects X.509 certificates with Bouncy Castle. createPrincipal assembles a
 * distinguished name, and generateCert uses such names with a key pair to issue a certificate
 * signed by the issuer's private key. buildCertPath chains a certificate back to trust anchors
 * through a certificate store. getSsyPrincipalAttributes reads a few name attributes back out of a
 * principal into an SsyPrincipalAttributes holder, and getPublicKeyBitLength reports the RSA key
 * size. Serial numbers come from a static counter shared by every instance, and key identifiers
 * for CA certificates are hashed by the nested SHA-1 calculator.
 */
package com.prironix.commons.sys.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509ExtensionUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CertTool {

    /**
     * Path type name passed to CertPathBuilder.getInstance in buildCertPath.
     */
    public static final String PKI_TYPE = "PKIX";
    /**
     * Bouncy Castle provider name; the provider must be registered with the JCA, otherwise
     * CertPathBuilder.getInstance throws NoSuchProviderException.
     */
    public static final String PROVIDER = "BC"; // NOI18N
    // <editor-fold defaultstate="collapsed" desc="private static final members">
    private static final String CERT_SIGNATURE_ALGO = "SHA256withRSA";
    /**
     * Last serial handed out. It is static, so serials are unique across all CertTool instances in
     * the JVM, and it is updated atomically for concurrent callers. Example: two calls in epoch
     * second 1000 give 1000 and 1001, and a third call still in that second gives 1002, since last
     * plus one exceeds the clock.
     */
    private static final AtomicLong LAST_SERIAL = new AtomicLong();
    // </editor-fold>

    private BigInteger generateX509SerialNumber() {
        // The serial is the current time in whole seconds since the epoch, so it grows over time;
        // a second call within the same second takes the next number, so serials stay unique.
        return BigInteger.valueOf(LAST_SERIAL.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() / 1000)));
    }

    /**
     * Each non-null argument adds one RDN, in the fixed order cn, ou, o, l, st, c, emailAddress,
     * unstructuredName. A null argument is skipped, while an empty string is still added, and with
     * all arguments null the result is an empty name. RFC4519Style governs how the built name is
     * rendered as a string.
     */
    public X500Name createPrincipal(String sCommonName, String sOrganisationUnit, String sOrganisation, String sLocality, String sState, String sCountryCode, String sEmailAddress, String sDesc) {


        X500NameBuilder xnbuild = new X500NameBuilder(RFC4519Style.INSTANCE);

        if (sCommonName != null) {
            xnbuild.addRDN(RFC4519Style.cn, sCommonName); // NOI18N
        }
        if (sOrganisationUnit != null) {
            xnbuild.addRDN(RFC4519Style.ou, sOrganisationUnit); // NOI18N
        }
        if (sOrganisation != null) {
            xnbuild.addRDN(RFC4519Style.o, sOrganisation); // NOI18N
        }
        if (sLocality != null) {
            xnbuild.addRDN(RFC4519Style.l, sLocality); // NOI18N
        }
        if (sState != null) {
            xnbuild.addRDN(RFC4519Style.st, sState); // NOI18N
        }
        if (sCountryCode != null) {
            xnbuild.addRDN(RFC4519Style.c, sCountryCode); // NOI18N
        }
        // The e-mail address goes in as a PKCS#9 emailAddress RDN.
        if (sEmailAddress != null) {
            xnbuild.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, sEmailAddress);
        }
        // The free-text description is stored as the PKCS#9 unstructuredName attribute, which
        // getSsyPrincipalAttributes reads back.
        if (sDesc != null) {
            xnbuild.addRDN(PKCSObjectIdentifiers.pkcs_9_at_unstructuredName, sDesc); // NOI18N
        }
        return xnbuild.build();
    }

    /**
     * generate an X509 certificate
     *
     * @param issuer
     * @param issuerPrivateKey
     * @param issuerPublicKey
     * @param subject
     * @param subjectPublicKey
     * @param iValidDays
     * @param isCA true in case this should be created as certificate authority false otherwise
     * @return the generated certificate
     * @throws CryptoException
     * @throws InvalidKeyException
     * @throws SecurityException
     * @throws SignatureException
     * @throws IOException
     * @throws OperatorCreationException
     * @throws CertificateException
     */
    public X509Certificate generateCert(X500Name issuer, PrivateKey issuerPrivateKey, PublicKey issuerPublicKey,
            X500Name subject, PublicKey subjectPublicKey, int iValidDays, boolean isCA)
            throws CryptoException, InvalidKeyException, SecurityException, SignatureException, IOException,
            OperatorCreationException, CertificateException {
        // Validity runs from now for iValidDays days. The cast to long keeps the millisecond count
        // from overflowing int: 365 days is 31,536,000,000 ms, well above the int limit of
        // 2,147,483,647.
        X509v3CertificateBuilder certGen = new X509v3CertificateBuilder(issuer, // a org.bouncycastle.asn1.x500.X500Name
                generateX509SerialNumber(), new Date(System.currentTimeMillis()), // the creation date of the new certificate
                new Date(System.currentTimeMillis() + ((long) iValidDays * 24 * 60 * 60 * 1000)), // the end date of the new certificate
                subject, // another org.bouncycastle.asn1.x500.X500Name
                SubjectPublicKeyInfo.getInstance(subjectPublicKey.getEncoded()));
        // No path length is given, so a CA certificate built here places no limit on the chain
        // length below it.
        BasicConstraints bc = new BasicConstraints(isCA); // true for a certification authority
        // Marked critical, so a verifier that cannot process basic constraints must reject the
        // certificate.
        certGen.addExtension(Extension.basicConstraints, true, bc);

        int keyusage = 0;
        // A CA may only sign certificates and CRLs. An end-entity certificate gets digital
        // signature, key encipherment and key agreement instead, and never certificate signing.
        if (isCA) { // only allow some key usages
            keyusage = X509KeyUsage.keyCertSign | X509KeyUsage.cRLSign;
        } else {
            keyusage = X509KeyUsage.digitalSignature | X509KeyUsage.keyEncipherment | X509KeyUsage.keyAgreement;
        }

        X509KeyUsage ku = new X509KeyUsage(keyusage);
        // Key usage is marked critical as well.
        certGen.addExtension(Extension.keyUsage, true, ku);

        // Subject and authority key identifiers are added only to CA certificates; end-entity
        // certificates carry neither.
        if (isCA) { // sign the new certificate, from a certification authority
            ByteArrayInputStream issuerPublicKeyByteArrayInputStream = new ByteArrayInputStream(issuerPublicKey.getEncoded());
            ASN1InputStream asn1InputStreamIssuerPublicKey = new ASN1InputStream(issuerPublicKeyByteArrayInputStream);
            // Parses the issuer's DER-encoded public key into SubjectPublicKeyInfo, the form the
            // authority key id is computed from.
            SubjectPublicKeyInfo apki = new SubjectPublicKeyInfo(
                    (ASN1Sequence) asn1InputStreamIssuerPublicKey.readObject());
            asn1InputStreamIssuerPublicKey.close();
            // The digest calculator decides how both key ids are derived from their keys. This is
            // SHA-1 over the bytes the builder writes into it.
            X509ExtensionUtils x509extUtils = new X509ExtensionUtils(new SHA1DigestCalculator());
            AuthorityKeyIdentifier aki = x509extUtils.createAuthorityKeyIdentifier(apki); // add the authority key id, from the public key of the authority
            SubjectKeyIdentifier ski = x509extUtils.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(subjectPublicKey.getEncoded())); // add subject key id, from the public key of subject
            certGen.addExtension(Extension.subjectKeyIdentifier, false, ski);
            certGen.addExtension(Extension.authorityKeyIdentifier, false, aki);
        }

        // The signature is always SHA256withRSA with the issuer's private key, so the issuer key
        // must be an RSA key; the subject key type is not restricted here.
        ContentSigner sigGen = new JcaContentSignerBuilder(CERT_SIGNATURE_ALGO).build(issuerPrivateKey);
        // build signs the assembled fields, and the converter turns the Bouncy Castle holder into
        // a standard JCA X509Certificate.
        return new JcaX509CertificateConverter().getCertificate(certGen.build(sigGen));
    }

    /**
     * Finds a chain from cert to one of the trust anchors, taking intermediate certificates from
     * certStore, and throws CertPathBuilderException when no chain exists. Under PKIX the returned
     * path holds the target and intermediates but not the trust anchor itself.
     */
    public CertPath buildCertPath(Set<TrustAnchor> trusts, CertStore certStore, X509Certificate cert) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException,
            CertPathBuilderException {
        X509CertSelector targetConstraints = new X509CertSelector();
        // The target is matched by the exact certificate, not by subject or key.
        targetConstraints.setCertificate(cert);
        PKIXBuilderParameters param = new PKIXBuilderParameters(trusts, targetConstraints);
        // Validity of every certificate in the chain is checked against the current time.
        param.setDate(new Date());
        // Revocation is not checked, so no CRLs or OCSP responses need to be in the store.
        param.setRevocationEnabled(false);
        param.addCertStore(certStore);
        CertPathBuilder cpb = CertPathBuilder.getInstance(CertTool.PKI_TYPE, CertTool.PROVIDER);
        PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) cpb.build(param);
        return result.getCertPath();
    }

    /**
     * Holds the CN, O, OU, C and unstructuredName values read from a principal. As an inner,
     * non-static class, each instance needs an enclosing CertTool; getSsyPrincipalAttributes
     * creates them.
     */
    public class SsyPrincipalAttributes {

        private final String m_strCommonName;
        private final String m_strOrganisation;
        private final String m_strOrganizationalUnit;
        private final String m_strCountry;
        private final String m_strUnstructuredName;

        public SsyPrincipalAttributes(String strCommonName, String strOrganisation, String strOrganizationalUnit,
                String strCountry, String strUnstructuredName) {
            m_strCommonName = strCommonName;
            m_strOrganisation = strOrganisation;
            m_strOrganizationalUnit = strOrganizationalUnit;
            m_strCountry = strCountry;
            m_strUnstructuredName = strUnstructuredName;
        }

        public String getCommonName() {
            return m_strCommonName;
        }

        public String getOrganisation() {
            return m_strOrganisation;
        }

        public String getOrganizationalUnit() {
            return m_strOrganizationalUnit;
        }

        public String getCountry() {
            return m_strCountry;
        }

        public String getUnstructuredName() {
            return m_strUnstructuredName;
        }

        /**
         * Joins the non-empty values in the order CN, OU, O, C. Each is optionally prefixed with
         * its short name and followed by the separator, except C, which gets none, and the
         * unstructured name is left out. Example: CN "a", O "b", empty OU and C, separator ", ",
         * with names gives "CN = a, O = b, ".
         */
        public String getSeperatedRepresenstation(String strSeperator, boolean bWithNames) {
            String strRep = "";
            if (m_strCommonName.length() > 0) {
                if (bWithNames) {
                    strRep += "CN = ";
                }
                strRep += m_strCommonName;
                strRep += strSeperator;
            }
            if (m_strOrganizationalUnit.length() > 0) {
                if (bWithNames) {
                    strRep += "OU = ";
                }
                strRep += m_strOrganizationalUnit;
                strRep += strSeperator;
            }
            if (m_strOrganisation.length() > 0) {
                if (bWithNames) {
                    strRep += "O = ";
                }
                strRep += m_strOrganisation;
                strRep += strSeperator;
            }
            if (m_strCountry.length() > 0) {
                if (bWithNames) {
                    strRep += "C = ";
                }
                strRep += m_strCountry;
            }
            return strRep;
        }
    }

    /**
     * Returns null when the principal's name is empty. Otherwise the name is written as an RFC
     * 1779 string and reparsed with the default BCStyle. For CN, OU, O and C the first matching
     * RDN's value is taken, or an empty string when the attribute is missing.
     */
    public SsyPrincipalAttributes getSsyPrincipalAttributes(X500Principal principal) {
        SsyPrincipalAttributes attributes = null;
        if (principal.getName().isEmpty() == false) {
            X500Name name = new X500Name(principal.getName("RFC1779"));
            RDN[] rdnCN = name.getRDNs(BCStyle.CN);
            RDN[] rdnOU = name.getRDNs(BCStyle.OU);
            RDN[] rdnO = name.getRDNs(BCStyle.O);
            RDN[] rdnC = name.getRDNs(BCStyle.C);
            RDN[] rdnUnstructuredName = name.getRDNs(BCStyle.UnstructuredName);
            String strCN = "";
            if (rdnCN.length > 0) {
                strCN = getValue(rdnCN[0]);
            }
            String strOU = "";
            if (rdnOU.length > 0) {
                strOU = getValue(rdnOU[0]);
            }
            String strO = "";
            if (rdnO.length > 0) {
                strO = getValue(rdnO[0]);
            }
            String strC = "";
            if (rdnC.length > 0) {
                strC = getValue(rdnC[0]);
            }
            String strUnstructuredName;
            // The unstructured name is used only when exactly one such RDN exists; none or several
            // give an empty string.
            if (rdnUnstructuredName.length == 1) {
                strUnstructuredName = getValue(rdnUnstructuredName[0]);
            } else {
                strUnstructuredName = "";
            }
            attributes = new SsyPrincipalAttributes(strCN, strO, strOU, strC, strUnstructuredName);
        }
        return attributes;
    }

    /**
     * Takes the first type-and-value pair of the RDN, so the other pairs of a multi-valued RDN are
     * ignored. The value is returned through its toString.
     */
    private String getValue(RDN rdn) {
        return (AttributeTypeAndValue.getInstance(rdn.getFirst()).getValue()).toString();
    }

    /**
     * Returns the modulus size in bits for an RSA key, for example 2048, and -1 for any other key
     * type.
     */
    public int getPublicKeyBitLength(X509Certificate cert) {
        PublicKey key = cert.getPublicKey();
        if (key instanceof RSAKey rsaKey) {
            return rsaKey.getModulus().bitLength();
        }
        return -1;
    }

    /**
     * fits the crypto calculation with an external library
     */
    private static class SHA1DigestCalculator implements DigestCalculator {

        /**
         * Collects whatever the extension utilities write through getOutputStream until getDigest
         * is called.
         */
        private final ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // Names SHA-1 as the algorithm, matching the digest computed in getDigest.
            return new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
        }

        @Override
        public OutputStream getOutputStream() {
            return bOut;
        }

        @Override
        public byte[] getDigest() {
            byte[] bytes = bOut.toByteArray();
            // Empties the buffer after each digest, because one calculator instance serves both
            // the authority and the subject key id. Without the reset the second digest would
            // cover both keys' bytes.
            bOut.reset();
            Digest sha1 = new SHA1Digest();
            sha1.update(bytes, 0, bytes.length);
            // SHA-1 output is 20 bytes.
            byte[] digest = new byte[sha1.getDigestSize()];
            sha1.doFinal(digest, 0);
            return digest;
        }
    }
}
