/*
 * Tests SM2PKCS7 chains over a three-level chain made once in makeChain: a root, a sub CA the root
 * issued and a leaf the sub CA issued. The certificates go in in any order and come back leaf
 * first. The chain must also round-trip through PEM, DER, a file and a stream, and bad input must
 * give PKCSException.
 */
package com.torbevik.pki.pkcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torbevik.b146.c16.asn1.DEROctetString;
import com.torbevik.b146.c16.asn1.pkcs.ContentInfo;
import com.torbevik.b146.c16.asn1.pkcs.PKCSObjectIdentifiers;
import com.torbevik.pki.Fixtures;
import com.torbevik.pki.x509.cert.SM2X509Cert;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.CertPathValidatorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SM2PKCS7Test {

	private static final String ROOT = "CN=Root CA,O=Example,C=CN";
	private static final String SUB = "CN=Sub CA,O=Example,C=CN";
	private static final String LEAF = "CN=Alice,O=Example,C=CN";
	private static final List<String> CHAIN = Arrays.asList(LEAF, SUB, ROOT);

	private static KeyPair rootPair;
	private static SM2X509Cert root;
	private static SM2X509Cert sub;
	private static SM2X509Cert leaf;

	@BeforeAll
	static void makeChain() throws Exception {
		rootPair = Fixtures.sm2KeyPair();
		KeyPair subPair = Fixtures.sm2KeyPair();
		root = Fixtures.selfSigned(ROOT, 30, rootPair);
		sub = Fixtures.issue(ROOT, rootPair, SUB, subPair.getPublic());
		leaf = Fixtures.issue(SUB, subPair, LEAF, Fixtures.sm2KeyPair().getPublic());
	}

	private static List<String> subjects(SM2PKCS7 p7) {
		List<String> names = new ArrayList<String>();
		for (SM2X509Cert cert : p7.getCerts()) {
			// The names are compared as strings with the constants, so getName must give back each
			// DN as it was written.
			names.add(cert.getX509Certificate().getSubjectX500Principal().getName());
		}
		return names;
	}

	@Test
	void ordersTheChainLeafFirst() throws Exception {
		// Given root, leaf, sub, the certificates come back as leaf, sub, root, each followed by
		// its issuer.
		assertEquals(CHAIN, subjects(new SM2PKCS7(new SM2X509Cert[] { root, leaf, sub })));
		SM2X509Cert otherLeaf = Fixtures.issue(ROOT, rootPair, "CN=Bob,O=Example,C=CN",
				Fixtures.sm2KeyPair().getPublic());
		// otherLeaf and sub are both issued by root, so the three certificates form no single
		// chain and construction throws.
		assertThrows(CertPathValidatorException.class, () -> new SM2PKCS7(new SM2X509Cert[] { root, sub, otherLeaf }));
	}

	@Test
	void parsesTheChainFromPemDerFileAndStream(@TempDir Path dir) throws Exception {
		SM2PKCS7 p7 = new SM2PKCS7(new SM2X509Cert[] { leaf, root, sub });
		String file = dir.resolve("chain.p7b").toString();
		p7.saveToFile(file);
		assertEquals(CHAIN, subjects(new SM2PKCS7(p7.getPKCS10Base64(true).getBytes())));
		assertEquals(CHAIN, subjects(new SM2PKCS7(p7.getEncoded())));
		assertEquals(CHAIN, subjects(new SM2PKCS7(file)));
		assertEquals(CHAIN, subjects(new SM2PKCS7(Fixtures.inTwoParts(p7.getEncoded()))));
		// The DER cut to its first 100 bytes must fail as PKCSException rather than give a partial
		// chain.
		assertThrows(PKCSException.class, () -> new SM2PKCS7(Arrays.copyOf(p7.getEncoded(), 100)));
		ContentInfo data = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(new byte[] { 1 }));
		// A well-formed ContentInfo of the data type, which is not a certificate chain, is also
		// refused with PKCSException.
		assertThrows(PKCSException.class, () -> new SM2PKCS7(data));
	}
}
