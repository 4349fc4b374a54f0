/*
 * Tests SM2PKCS10 requests made with the shared Fixtures token. A built request must keep its
 * attributes, print as wrapped PEM and save as DER. It must also read back the same from PEM, DER
 * bytes, a file and a stream.
 */
package com.torbevik.pki.pkcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbevik.b146.c16.asn1.DERPrintableString;
import com.torbevik.b146.c16.asn1.DERSet;
import com.torbevik.b146.c16.asn1.pkcs.Attribute;
import com.torbevik.b146.c16.asn1.pkcs.PKCSObjectIdentifiers;
import com.torbevik.pki.Fixtures;
import com.torbevik.pki.crypto.params.SignParams;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SM2PKCS10Test {

	private static final String DN = "CN=Alice,O=Example,C=CN";

	@Test
	void makesASignedRequestWithTheGivenAttributes(@TempDir Path dir) throws Exception {
		DERSet attributes = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword,
				new DERSet(new DERPrintableString("secret"))));
		SM2PKCS10 request = new SM2PKCS10(Fixtures.TOKEN, SignParams.SIGN_SM3_SM2, DN, attributes, Fixtures.sm2KeyPair());
		// The attribute set passed in is what the request info carries, compared as ASN.1 objects.
		assertEquals(attributes, request.getPKCS10().getCertificationRequestInfo().getAttributes());

		String[] lines = request.getPKCS10Base64(true).split("\n");
		assertEquals("-----BEGIN NEW CERTIFICATE REQUEST-----", lines[0]);
		assertEquals("-----END NEW CERTIFICATE REQUEST-----", lines[lines.length - 1]);
		for (int i = 1; i < lines.length - 2; i++) {
			assertEquals(76, lines[i].length());
		}
		assertTrue(lines[lines.length - 2].length() <= 76);

		Path der = dir.resolve("request.der");
		request.saveP10Der(der.toString());
		assertArrayEquals(request.getEncoded(), Files.readAllBytes(der));
	}

	@Test
	void parsesTheRequestFromPemDerFileAndStream(@TempDir Path dir) throws Exception {
		KeyPair pair = Fixtures.sm2KeyPair();
		SM2PKCS10 request = new SM2PKCS10(Fixtures.TOKEN, SignParams.SIGN_SM3_SM2, DN, null, pair);
		String pem = request.getPKCS10Base64(true);
		Path file = dir.resolve("request.der");
		request.saveP10Der(file.toFile());
		SM2PKCS10[] parsed = { new SM2PKCS10(Fixtures.TOKEN, pem.getBytes()),
				new SM2PKCS10(Fixtures.TOKEN, pem.replace(" NEW ", " ").getBytes()),
				new SM2PKCS10(Fixtures.TOKEN, request.getEncoded()), new SM2PKCS10(Fixtures.TOKEN, file.toFile()),
				new SM2PKCS10(Fixtures.TOKEN, Fixtures.inTwoParts(request.getEncoded())) };
		for (SM2PKCS10 p10 : parsed) {
			assertEquals(request.getSubject(), p10.getSubject());
			assertArrayEquals(pair.getPublic().getEncoded(), p10.getPublicKey().getEncoded());
		}
		// Five bytes that are no DER request must give PKCSException, not a raw parser exception.
		assertThrows(PKCSException.class, () -> new SM2PKCS10(Fixtures.TOKEN, new byte[] { 1, 2, 3, 4, 5 }));
	}
}
