/*
 * Stand-in for the maker's "TorbeVik-JCE" JCA provider, which can't be had. It serves the current
 * Bouncy Castle provider's algorithms under the name "TorbeVik-JCE", plus the few names the library
 * asks for that Bouncy Castle lacks. It is not the maker's provider.
 */
package com.torbevik.stubs.jce;

import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class TorbeVikJceProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public TorbeVikJceProvider() {
		super("TorbeVik-JCE", 1.0, "Stand-in for the TorbeVik-JCE provider, backed by Bouncy Castle");
		putAll(new BouncyCastleProvider());
		put("KeyPairGenerator.SM2", SM2KeyPairGenerator.class.getName());
		put("KeyFactory.SM2", "org.bouncycastle.jcajce.provider.asymmetric.ec.KeyFactorySpi$EC");
		put("Alg.Alias.Cipher.SM2/ECB/PKCS1Padding", "SM2");
		put("KeyGenerator.MASTER", MasterKeyGenerator.class.getName());
	}

	/**
	 * EC key pairs on the SM2 curve sm2p256v1, whatever key size is asked for (Bouncy Castle's own
	 * "SM2" generator gives P-256 keys for a size of 256).
	 */
	public static final class SM2KeyPairGenerator
			extends org.bouncycastle.jcajce.provider.asymmetric.ec.KeyPairGeneratorSpi.EC {
		@Override
		public void initialize(int keySize, SecureRandom random) {
			try {
				initialize(new ECGenParameterSpec("sm2p256v1"), random);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Random secret keys of the requested size in bits.
	 */
	public static final class MasterKeyGenerator extends KeyGeneratorSpi {
		private SecureRandom random = new SecureRandom();
		private int keySize = 128;

		@Override
		protected void engineInit(SecureRandom random) {
			this.random = random;
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidAlgorithmParameterException {
			throw new InvalidAlgorithmParameterException("MASTER takes a key size only");
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			this.keySize = keySize;
			this.random = random;
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] key = new byte[keySize / 8];
			random.nextBytes(key);
			return new SecretKeySpec(key, "MASTER");
		}
	}
}
