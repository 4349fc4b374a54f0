package com.torbevik.pki;

import com.torbevik.b146.c16.asn1.ASN1InputStream;
import com.torbevik.b146.c16.asn1.x509.AuthorityKeyIdentifier;
import com.torbevik.b146.c16.asn1.x509.BasicConstraints;
import com.torbevik.b146.c16.asn1.x509.SubjectKeyIdentifier;
import com.torbevik.b146.c16.asn1.x509.SubjectPublicKeyInfo;
import com.torbevik.b146.c16.asn1.x509.X509Extensions;
import com.torbevik.pki.crypto.CryptoToken;
import com.torbevik.pki.crypto.DCToken;
import com.torbevik.pki.crypto.params.KeyPairParams;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.x509.cert.SM2X509Cert;
import com.torbevik.pki.x509.cert.X509SM2CertGenerator;
import com.torbevik.stubs.jce.TorbeVikJceProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;

import org.junit.jupiter.api.function.Executable;

/**
 * Registers the provider as a caller does, and makes the keys and certificates the tests use.
 */
public final class Fixtures {

	public static final DCToken TOKEN = new DCToken();

	static {
		Security.addProvider(new TorbeVikJceProvider());
	}

	public static KeyPair sm2KeyPair() throws Exception {
		return TOKEN.generatorKeyPair(KeyPairParams.getInstance(KeyPairParams.SM2_KEY, 256));
	}

	public static SM2X509Cert selfSigned(String subject, int days, KeyPair pair) throws Exception {
		return new SM2X509Cert(TOKEN.signSelfCertificate(subject, days, SignParams.SIGN_SM3_SM2, pair).getEncoded());
	}

	public static SubjectPublicKeyInfo keyInfo(PublicKey key) throws Exception {
		return SubjectPublicKeyInfo.getInstance(new ASN1InputStream(key.getEncoded()).readObject());
	}

	/**
	 * A certificate for subject and key, signed by the issuer's private key, with key identifiers
	 * and basic constraints.
	 */
	public static SM2X509Cert issue(String issuer, KeyPair issuerPair, String subject, PublicKey key)
			throws Exception {
		X509SM2CertGenerator generator = new X509SM2CertGenerator(TOKEN);
		generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		generator.setSignatureAlgorithm(SignParams.SIGN_SM3_SM2);
		generator.setIssuerDN(issuer);
		generator.setSubjectDN(subject);
		generator.setPublicKey(key);
		generator.setNotBefore(new Date());
		generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		generator.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(keyInfo(key)));
		generator.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
				new AuthorityKeyIdentifier(keyInfo(issuerPair.getPublic())));
		generator.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
		return new SM2X509Cert(generator.generate(issuerPair.getPrivate()).getEncoded());
	}

	/**
	 * The data as a stream that comes in two parts, as from a network, so available() counts the
	 * first part only.
	 */
	public static InputStream inTwoParts(byte[] data) {
		int half = data.length / 2;
		return new SequenceInputStream(new ByteArrayInputStream(data, 0, half),
				new ByteArrayInputStream(data, half, data.length - half));
	}

	/**
	 * Runs the checks with the provider taken out of java.security.Security, and adds it back after.
	 */
	public static void withoutProvider(Executable checks) throws Throwable {
		Security.removeProvider(CryptoToken.TORBEVIK_JCE_SOFT_PROVDER);
		try {
			checks.execute();
		} finally {
			Security.addProvider(new TorbeVikJceProvider());
		}
	}

	private Fixtures() {
	}
}
