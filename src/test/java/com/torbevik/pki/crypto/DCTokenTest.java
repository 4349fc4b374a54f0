/*
 * Tests DCToken end to end on the shared Fixtures token: key generation, digests, MACs, signing
 * and the cipher branches. Several tests create a params object, then ask for a second one with
 * another key or size, and then check that the first still works with its own settings. Failures
 * inside the token are expected as PKICryptoException, including when the provider is taken out of
 * java.security.Security.
 */
package com.torbevik.pki.crypto;

import static com.torbevik.pki.Fixtures.TOKEN;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbevik.pki.Fixtures;
import com.torbevik.pki.crypto.param.CBCParam;
import com.torbevik.pki.crypto.param.PBEParam;
import com.torbevik.pki.crypto.params.CipherParams;
import com.torbevik.pki.crypto.params.DigestParams;
import com.torbevik.pki.crypto.params.KeyParams;
import com.torbevik.pki.crypto.params.MACParams;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.crypto.params.VerifySignParams;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DCTokenTest {

	private static final byte[] DATA = "message to protect".getBytes();

	/**
	 * The signature is always made over DATA, and data is used only for verification. Passing
	 * anything but DATA therefore models data that changed after signing.
	 */
	private static boolean signVerifies(KeyPair signer, PublicKey verifier, byte[] data) throws Exception {
		byte[] signature = TOKEN.sign(SignParams.getInstance(SignParams.SIGN_SM3_SM2, signer.getPrivate()), DATA);
		return TOKEN.verifySign(VerifySignParams.getInstance(VerifySignParams.SIGN_SM3_SM2, verifier), data, signature);
	}

	private static byte[] roundTrip(CipherParams params) throws Exception {
		return TOKEN.decrypt(params, TOKEN.encrypt(params, DATA));
	}

	@Test
	void sm2KeyPairSignsWhatItsPublicKeyVerifies() throws Exception {
		KeyPair pair = Fixtures.sm2KeyPair();
		SignParams signer = SignParams.getInstance(SignParams.SIGN_SM3_SM2, pair.getPrivate());
		VerifySignParams verifier = VerifySignParams.getInstance(VerifySignParams.SIGN_SM3_SM2, pair.getPublic());
		// other callers' keys, asked for in between, leave these params alone
		SignParams.getInstance(SignParams.SIGN_SM3_SM2, Fixtures.sm2KeyPair().getPrivate());
		VerifySignParams.getInstance(VerifySignParams.SIGN_SM3_SM2, Fixtures.sm2KeyPair().getPublic());
		assertTrue(TOKEN.verifySign(verifier, DATA, TOKEN.sign(signer, DATA)));
	}

	@Test
	void generatesSymmetricKeysOfTheAskedAlgorithmAndSize() throws Exception {
		SecretKey des = TOKEN.generatorKey(KeyParams.getInstance(KeyParams.DES_KEY, 64));
		KeyParams aes128 = KeyParams.getInstance(KeyParams.AES_KEY, 128);
		// This is asked for between creating aes128 and using it. The 16-byte assertion below
		// holds only if aes128 still asks for 128 bits, not 256.
		KeyParams.getInstance(KeyParams.AES_KEY, 256);
		SecretKey aes = TOKEN.generatorKey(aes128);
		// The name is given in lower case, yet the key reports the spelling Blowfish, and 128 bits
		// give 16 encoded bytes.
		SecretKey blowfish = TOKEN.generatorKey(KeyParams.getInstance("blowfish", 128));
		assertEquals("DES", des.getAlgorithm());
		assertEquals(8, des.getEncoded().length);
		assertEquals("AES", aes.getAlgorithm());
		assertEquals(16, aes.getEncoded().length);
		assertEquals("Blowfish", blowfish.getAlgorithm());
		assertEquals(16, blowfish.getEncoded().length);
	}

	@Test
	void digestsMatchTheStandardValues() throws Exception {
		byte[] sm3 = TOKEN.digest("abc".getBytes(), DigestParams.getInstance(DigestParams.DIGEST_SM3));
		// %064x pads with leading zeros, so a digest whose first byte is below 0x10 still prints
		// as 64 hex digits. BigInteger(1, ...) keeps the value positive.
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				String.format("%064x", new BigInteger(1, sm3)));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA),
				TOKEN.digest(DATA, DigestParams.getInstance(DigestParams.DIGEST_SHA256)));
	}

	@Test
	void macVerifiesForTheSameDataOnly() throws Exception {
		MACParams params = MACParams.getInstance(MACParams.HMAC_SHA256, new SecretKeySpec("mac key".getBytes(), "HMAC"));
		byte[] mac = TOKEN.mac(DATA, params);
		// These params for another key are made after mac was computed. verifyMac with params must
		// still use the first key.
		MACParams.getInstance(MACParams.HMAC_SHA256, new SecretKeySpec("other key".getBytes(), "HMAC"));
		assertTrue(TOKEN.verifyMac(DATA, mac, params));
		assertFalse(TOKEN.verifyMac("other data".getBytes(), mac, params));
	}

	@Test
	void signatureFailsForChangedDataOrAnotherKey() throws Exception {
		KeyPair pair = Fixtures.sm2KeyPair();
		assertFalse(signVerifies(pair, pair.getPublic(), "changed".getBytes()));
		assertFalse(signVerifies(pair, Fixtures.sm2KeyPair().getPublic(), DATA));
	}

	@Test
	void encryptsAndDecryptsOnEveryBranch() throws Exception {
		SecretKey aes = TOKEN.generatorKey(KeyParams.getInstance(KeyParams.AES_KEY, 128));
		CipherParams params = CipherParams.getInstance(CipherParams.CIPHER_AES, aes);
		byte[] encrypted = TOKEN.encrypt(params, DATA);
		// This second AES params object gets a new key. Decrypting with params must still use the
		// key that encrypted.
		CipherParams.getInstance(CipherParams.CIPHER_AES, TOKEN.generatorKey(KeyParams.getInstance(KeyParams.AES_KEY, 128)));
		assertArrayEquals(DATA, TOKEN.decrypt(params, encrypted));

		CipherParams cbc = CipherParams.getInstance(CipherParams.CIPHER_DESEDE_CBC,
				TOKEN.generatorKey(KeyParams.getInstance(KeyParams.DESEDE_KEY, 192)));
		cbc.setParam(new CBCParam());
		assertArrayEquals(DATA, roundTrip(cbc));

		// The password key comes from the provider's SecretKeyFactory by name, so it needs the
		// provider that Fixtures registers in its static block.
		SecretKey password = SecretKeyFactory.getInstance("PBEWithSHA1AndDES", CryptoToken.TORBEVIK_JCE_SOFT_PROVDER)
				.generateSecret(new PBEKeySpec("password".toCharArray()));
		CipherParams pbe = CipherParams.getInstance(CipherParams.CIPHER_RC2, password);
		// setAlgorithm replaces the algorithm of these params with a PBE transformation that fits
		// the password key.
		pbe.setAlgorithm("PBEWithSHA1AndDES/CBC/PKCS5Padding");
		pbe.setParam(new PBEParam());
		assertArrayEquals(DATA, roundTrip(pbe));

		KeyPair pair = Fixtures.sm2KeyPair();
		byte[] sealed = TOKEN.encrypt(CipherParams.getInstance(CipherParams.CIPHER_SM2_PKCS, pair.getPublic()), DATA);
		assertArrayEquals(DATA, TOKEN.decrypt(CipherParams.getInstance(CipherParams.CIPHER_SM2_PKCS, pair.getPrivate()), sealed));
	}

	@Test
	void cryptRefusesMissingParametersAndUnfitKeys() throws Exception {
		SecretKey des = TOKEN.generatorKey(KeyParams.getInstance(KeyParams.DES_KEY, 64));
		CipherParams cbc = CipherParams.getInstance(CipherParams.CIPHER_DESEDE_CBC, des);
		// These CBC params have no CBCParam set and hold a single 64-bit DES key, so either lack
		// may be what makes encrypt throw.
		assertThrows(PKICryptoException.class, () -> TOKEN.encrypt(cbc, DATA));
		assertThrows(PKICryptoException.class,
				() -> TOKEN.encrypt(CipherParams.getInstance(CipherParams.CIPHER_AES, des), DATA));
		assertThrows(PKICryptoException.class,
				() -> TOKEN.encrypt(CipherParams.getInstance(CipherParams.CIPHER_SM1_ECB_PKCS, des), DATA));
	}

	@Test
	void withoutTheProviderMacAndKeyPairThrow() throws Throwable {
		// The MAC params are built while the provider is still registered. Only the mac call
		// itself runs without it.
		MACParams params = MACParams.getInstance(MACParams.HMAC_SHA256, new SecretKeySpec("mac key".getBytes(), "HMAC"));
		Fixtures.withoutProvider(() -> {
			assertThrows(PKICryptoException.class, () -> TOKEN.mac(DATA, params));
			// Key pair generation with the provider removed must also fail as PKICryptoException.
			// withoutProvider adds the provider back even when an assertion fails.
			assertThrows(PKICryptoException.class, Fixtures::sm2KeyPair);
		});
	}
}
