package com.torbevik.pki.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.Hashtable;

/**
 * 验签参数
 */
public final class VerifySignParams implements IParams {

	/**
	 * 非对称密钥算法，支持：<br>
	 * (1)MD2WithRSAEncryption </br>
	 * (2)MD4WithRSAEncryption </br>
	 * (3)MD5WithRSAEncryption </br>
	 * (4)SM3WithSM2 </br>
	 * (5)SHA1WithRSAEncryption </br>
	 * (6)SHA224WithRSAEncryption </br>
	 * (7)SHA256WithRSAEncryption </br>
	 * (8)SHA384WithRSAEncryption </br>
	 * (9)SHA512WithRSAEncryption </br>
	 * (10)RIPEMD160WithRSAEncryption </br>
	 * (11)RIPEMD128WithRSAEncryption </br>
	 * (12)RIPEMD256WithRSAEncryption </br>
	 * (13)SHA1WithDSA </br>
	 * (14)SHA224WithDSA </br>
	 * (15)SHA256WithDSA </br>
	 * (16)SHA384WithDSA </br>
	 * (17)SHA512WithDSA </br>
	 * (18)SHA1WITHECDSA </br>
	 * (19)SHA224WithECDSA </br>
	 * (20)SHA256WithECDSA </br>
	 * (21)SHA384WithECDSA </br>
	 * (22)SHA512WithECDSA </br>
	 */
	public static final String SIGN_MD2_RSA = "MD2WithRSAEncryption";
	public static final String SIGN_MD4_RSA = "MD4WithRSAEncryption";
	public static final String SIGN_MD5_RSA = "MD5WithRSAEncryption";
	public static final String SIGN_SHA1_RSA = "SHA1WithRSAEncryption";
	public static final String SIGN_SHA224_RSA = "SHA224WithRSAEncryption";
	public static final String SIGN_SHA256_RSA = "SHA256WithRSAEncryption";
	public static final String SIGN_SHA384_RSA = "SHA384WithRSAEncryption";
	public static final String SIGN_SHA512_RSA = "SHA512WithRSAEncryption";
	public static final String SIGN_SM3_SM2 = "SM3WithSM2";

	public static final String SIGN_RIPEMD160_RSA = "RIPEMD160WithRSAEncryption";
	public static final String SIGN_RIPEMD128_RSA = "RIPEMD128WithRSAEncryption";
	public static final String SIGN_RIPEMD256_RSA = "RIPEMD256WithRSAEncryption";
	public static final String SIGN_SHA1_DSA = "SHA1WithDSA";
	public static final String SIGN_SHA224_DSA = "SHA224WithDSA";
	public static final String SIGN_SHA256_DSA = "SHA256WithDSA";
	public static final String SIGN_SHA384_DSA = "SHA384WithDSA";
	public static final String SIGN_SHA512_DSA = "SHA512WithDSA";
	/**
	 * The map key uses this exact spelling with upper-case "WITH". Lookup is case-sensitive, so
	 * "SHA1WithECDSA" throws NoSuchAlgorithmException.
	 */
	public static final String SIGN_SHA1_ECDSA = "SHA1WITHECDSA";
	public static final String SIGN_SHA224_ECDSA = "SHA224WithECDSA";
	public static final String SIGN_SHA256_ECDSA = "SHA256WithECDSA";
	public static final String SIGN_SHA384_ECDSA = "SHA384WithECDSA";
	public static final String SIGN_SHA512_ECDSA = "SHA512WithECDSA";

	/**
	 * One instance per name is built when the class loads and handed to every caller of the
	 * one-argument getInstance, so state set on it is shared; the keyed getInstance gives a new
	 * instance.
	 */
	private static Hashtable instances = new Hashtable();

	static {
		instances.put(SIGN_MD2_RSA, new VerifySignParams(SIGN_MD2_RSA));
		instances.put(SIGN_MD4_RSA, new VerifySignParams(SIGN_MD4_RSA));
		instances.put(SIGN_MD5_RSA, new VerifySignParams(SIGN_MD5_RSA));
		instances.put(SIGN_SHA1_RSA, new VerifySignParams(SIGN_SHA1_RSA));
		instances.put(SIGN_SHA224_RSA, new VerifySignParams(SIGN_SHA224_RSA));
		instances.put(SIGN_SHA256_RSA, new VerifySignParams(SIGN_SHA256_RSA));
		instances.put(SIGN_SHA384_RSA, new VerifySignParams(SIGN_SHA384_RSA));
		instances.put(SIGN_SHA512_RSA, new VerifySignParams(SIGN_SHA512_RSA));
		instances.put(SIGN_SM3_SM2, new VerifySignParams(SIGN_SM3_SM2));

		instances.put(SIGN_RIPEMD160_RSA, new VerifySignParams(
				SIGN_RIPEMD160_RSA));
		instances.put(SIGN_RIPEMD128_RSA, new VerifySignParams(
				SIGN_RIPEMD128_RSA));
		instances.put(SIGN_RIPEMD256_RSA, new VerifySignParams(
				SIGN_RIPEMD256_RSA));
		instances.put(SIGN_SHA1_DSA, new VerifySignParams(SIGN_SHA1_DSA));
		instances.put(SIGN_SHA224_DSA, new VerifySignParams(SIGN_SHA224_DSA));
		instances.put(SIGN_SHA256_DSA, new VerifySignParams(SIGN_SHA256_DSA));
		instances.put(SIGN_SHA384_DSA, new VerifySignParams(SIGN_SHA384_DSA));
		instances.put(SIGN_SHA512_DSA, new VerifySignParams(SIGN_SHA512_DSA));
		instances.put(SIGN_SHA1_ECDSA, new VerifySignParams(SIGN_SHA1_ECDSA));
		instances
				.put(SIGN_SHA224_ECDSA, new VerifySignParams(SIGN_SHA224_ECDSA));
		instances
				.put(SIGN_SHA256_ECDSA, new VerifySignParams(SIGN_SHA256_ECDSA));
		instances
				.put(SIGN_SHA384_ECDSA, new VerifySignParams(SIGN_SHA384_ECDSA));
		instances
				.put(SIGN_SHA512_ECDSA, new VerifySignParams(SIGN_SHA512_ECDSA));
	}

	/**
	 * 获得唯一实例
	 * @param algorithm 算法
	 * @return 验签参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static VerifySignParams getInstance(String algorithm) throws NoSuchAlgorithmException {
		// Only an exact match works; unlike CipherParams there is no case-insensitive fallback. A
		// null name throws NullPointerException from Hashtable.
		if (instances.containsKey(algorithm))
			return (VerifySignParams) instances.get(algorithm);
		throw new NoSuchAlgorithmException("No such algorethm ["+algorithm+"] in signature params. ");
	}
	
	/**
	 * 获得新实例
	 * @param algorithm 算法
	 * @param key 公钥
	 * @return 验签参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static VerifySignParams getInstance(String algorithm, PublicKey key) throws NoSuchAlgorithmException {
		// The lookup runs before the null check, so an unknown name with a null key reports
		// NoSuchAlgorithmException.
		VerifySignParams instance = new VerifySignParams(getInstance(algorithm).getAlgorithm());
		if(null == key)
			throw new NullPointerException(" The verify signature key is " + key);
		// The public key is set on this new instance, so no other caller's key replaces it.
		instance.setPublicKey( key);
		return instance;
	}

	String algorithm;
	PublicKey key;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		// On the shared instance the map key stays, so the old name still finds it.
		this.algorithm = algorithm;
	}
	
	/**
	 * Unlike SignParams.getPrivateKey, this returns null when no key was set instead of throwing,
	 * so the caller has to handle the null.
	 */
	public PublicKey getPublicKey() {
		return key;
	}

	public void setPublicKey(PublicKey key) {
		// Accepts null, which then comes back from getPublicKey.
		this.key = key;
	}

	private VerifySignParams(String algorithm) {
		this.algorithm = algorithm;
	}

}
