/*
 * Checks how the params classes look up algorithm names. Cipher names also match in any case,
 * while digest, MAC and signature names must match exactly. Unknown names throw
 * NoSuchAlgorithmException.
 */
package com.torbevik.pki.crypto.params;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.NoSuchAlgorithmException;

import org.junit.jupiter.api.Test;

class ParamsLookupTest {

	@Test
	void cipherNamesFallBackToAnyCase() throws Exception {
		// assertSame shows that both spellings return one and the same object, not two equal ones.
		assertSame(CipherParams.getInstance(CipherParams.CIPHER_AES), CipherParams.getInstance("aes"));
		assertThrows(NoSuchAlgorithmException.class, () -> CipherParams.getInstance("NOSUCHCIPHER"));
		assertThrows(NoSuchAlgorithmException.class, () -> KeyParams.getInstance("NOSUCHKEY", 128));
	}

	@Test
	void digestMacAndSignNamesMatchExactly() {
		assertThrows(NoSuchAlgorithmException.class, () -> DigestParams.getInstance("sha256"));
		assertThrows(NoSuchAlgorithmException.class, () -> MACParams.getInstance("HmacSHA256"));
		assertThrows(NoSuchAlgorithmException.class, () -> SignParams.getInstance("SHA1WithECDSA"));
	}
}
