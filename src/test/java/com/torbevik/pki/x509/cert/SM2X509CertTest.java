/*
 * Tests SM2X509Cert on certificates from the Fixtures token: self-signed and CA-issued ones,
 * loading from several sources, refusal of unreadable input and expiry. Each test makes fresh SM2
 * key pairs, so no keys are shared between tests.
 */
package com.torbevik.pki.x509.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbevik.b146.c16.asn1.ASN1EncodableVector;
import com.torbevik.b146.c16.asn1.ASN1Sequence;
import com.torbevik.b146.c16.asn1.DEREncodable;
import com.torbevik.b146.c16.asn1.DERSequence;
import com.torbevik.b146.c16.asn1.DERTaggedObject;
import com.torbevik.b146.c16.asn1.DERUTF8String;
import com.torbevik.b146.c16.asn1.x509.SubjectKeyIdentifier;
import com.torbevik.b146.c16.asn1.x509.X509CertificateStructure;
import com.torbevik.b146.c16.asn1.x509.X509Extensions;
import com.torbevik.b146.c16.asn1.x509.X509ExtensionsGenerator;
import com.torbevik.pki.Fixtures;
import com.torbevik.pki.crypto.params.SignParams;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SM2X509CertTest {

	private static final String CA = "CN=Test CA,O=Example,C=CN";
	private static final String USER = "CN=Alice,OU=Users,O=Example,C=CN";

	@Test
	void selfSignedCertificateKeepsTheNameOrderAndVerifies() throws Exception {
		KeyPair pair = Fixtures.sm2KeyPair();
		X509Certificate x509 = Fixtures.TOKEN.signSelfCertificate(USER, 30, SignParams.SIGN_SM3_SM2, pair);
		// The subject read back through the JDK equals the DN string passed in, so the name keeps
		// the order it was given in.
		assertEquals(USER, x509.getSubjectX500Principal().getName());
		assertEquals(x509.getSubjectX500Principal(), x509.getIssuerX500Principal());
		// an hour's leeway for a daylight-saving change within the period
		long days = TimeUnit.MILLISECONDS.toDays(x509.getNotAfter().getTime() - x509.getNotBefore().getTime()
				+ TimeUnit.HOURS.toMillis(1));
		// toDays truncates, so a 30-day span an hour short, such as 29 days 23 hours, would give
		// 29 without the added hour.
		assertEquals(30, days);
		SM2X509Cert cert = new SM2X509Cert(x509.getEncoded());
		assertTrue(cert.isSelfSigned());
		assertTrue(cert.verify(pair.getPublic()));
	}

	@Test
	void caIssuedCertificateCarriesKeyIdsAndVerifiesWithTheCaKeyOnly() throws Exception {
		KeyPair caPair = Fixtures.sm2KeyPair();
		KeyPair userPair = Fixtures.sm2KeyPair();
		SM2X509Cert cert = Fixtures.issue(CA, caPair, USER, userPair.getPublic());
		// Both key ids are compared with a SubjectKeyIdentifier computed from the key info. The
		// authority id of cert must therefore equal the CA key's subject key id.
		assertArrayEquals(new SubjectKeyIdentifier(Fixtures.keyInfo(userPair.getPublic())).getKeyIdentifier(),
				cert.getSubjectKeyId());
		assertArrayEquals(new SubjectKeyIdentifier(Fixtures.keyInfo(caPair.getPublic())).getKeyIdentifier(),
				cert.getAuthorityKeyId());
		assertFalse(cert.isSelfSigned());
		assertTrue(cert.verify(caPair.getPublic()));
		// The user's own key must fail, since cert is signed with the CA's private key.
		assertFalse(cert.verify(userPair.getPublic()));
		// The refusal comes from setSignatureAlgorithm itself, before any other setter or generate
		// is called.
		assertThrows(IllegalArgumentException.class,
				() -> new X509SM2CertGenerator(Fixtures.TOKEN).setSignatureAlgorithm(SignParams.SIGN_SHA256_ECDSA));
	}

	@Test
	void loadsTheSameCertificateFromBytesFileAndStream(@TempDir Path dir) throws Exception {
		KeyPair pair = Fixtures.sm2KeyPair();
		SM2X509Cert cert = Fixtures.selfSigned(USER, 30, pair);
		Path pem = dir.resolve("cert.pem");
		Files.write(pem, cert.getCertEncodedPem().getBytes());
		byte[] der = cert.getX509Certificate().getEncoded();
		// DER bytes, a PEM file path and a DER stream must all yield the same serial, subject and
		// public key.
		for (SM2X509Cert loaded : new SM2X509Cert[] { new SM2X509Cert(der), new SM2X509Cert(pem.toString()),
				new SM2X509Cert(new ByteArrayInputStream(der)) }) {
			assertEquals(cert.getSerialNumber(), loaded.getSerialNumber());
			assertEquals(cert.getSubjectDN(), loaded.getSubjectDN());
			assertArrayEquals(pair.getPublic().getEncoded(), loaded.getPublicKey().getEncoded());
		}
	}

	@Test
	void refusesACertificateItCannotRead() throws Throwable {
		SM2X509Cert cert = Fixtures.selfSigned(USER, 30, Fixtures.sm2KeyPair());
		byte[] der = cert.getX509Certificate().getEncoded();
		// Reading the certificate needs the provider. Without it, the constructor must throw
		// X509CertException.
		Fixtures.withoutProvider(() -> assertThrows(X509CertException.class, () -> new SM2X509Cert(der)));

		// the same certificate with a basic constraints extension that holds no sequence
		X509CertificateStructure good = cert.getCertStructure();
		ASN1EncodableVector tbs = new ASN1EncodableVector();
		// All TBS fields of the good certificate are copied in order, and an extensions field is
		// appended after them.
		for (Enumeration<?> fields = ((ASN1Sequence) good.getTBSCertificate().getDERObject()).getObjects(); fields
				.hasMoreElements();) {
			tbs.add((DEREncodable) fields.nextElement());
		}
		X509ExtensionsGenerator extensions = new X509ExtensionsGenerator();
		extensions.addExtension(X509Extensions.BasicConstraints, true, new DERUTF8String("not a sequence"));
		// Extensions sit under explicit tag [3] at the end of the TBS, which is where X.509 places
		// them.
		tbs.add(new DERTaggedObject(3, extensions.generate()));
		ASN1EncodableVector bad = new ASN1EncodableVector();
		bad.add(new DERSequence(tbs));
		// The outer algorithm and signature are reused as they are, so only the TBS differs from
		// the good certificate.
		bad.add(good.getSignatureAlgorithm());
		bad.add(good.getSignature());
		assertThrows(IllegalArgumentException.class,
				() -> new SM2X509Cert(new X509CertificateStructure(new DERSequence(bad))));
	}

	@Test
	void expiryFollowsTheEndOfValidity() throws Exception {
		SM2X509Cert current = Fixtures.selfSigned(USER, 30, Fixtures.sm2KeyPair());
		// A validity of -1 days gives an end of validity that has already passed, so isExpire is
		// true.
		SM2X509Cert expired = Fixtures.selfSigned(USER, -1, Fixtures.sm2KeyPair());
		assertFalse(current.isExpire());
		assertTrue(expired.isExpire());
		Date afterEnd = new Date(current.getX509Certificate().getNotAfter().getTime() + 1000);
		// checkValidity is given a date one second past notAfter, so it must throw
		// CertificateExpiredException even though the certificate is current now.
		assertThrows(CertificateExpiredException.class, () -> current.checkValidity(afterEnd));
	}
}
