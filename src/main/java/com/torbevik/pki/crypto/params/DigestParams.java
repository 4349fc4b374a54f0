/*
 * Maps each supported digest name to one DigestParams built at class load. getInstance hands that
 * same instance to every caller of the name, so a change made through setAlgorithm is seen by all
 * later callers.
 */
package com.torbevik.pki.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * 摘要算法
 */
public final class DigestParams implements IParams {

	/**
	 * 摘要算法，支持：<br>
	 * md2 </br>
	 * md4 </br>
	 * md5 </br>
	 * sm3 </br>
	 * sha1 </br>
	 * sha224 </br>
	 * sha256 </br>
	 * sha384 </br>
	 * sha512
	 */
	public static final String DIGEST_MD2 = "MD2";
	public static final String DIGEST_MD4 = "MD4";
	public static final String DIGEST_MD5 = "MD5";
	public static final String DIGEST_SM3 = "SM3";
	public static final String DIGEST_SHA1 = "SHA1";
	public static final String DIGEST_SHA224 = "SHA224";
	public static final String DIGEST_SHA256 = "SHA256";
	public static final String DIGEST_SHA384 = "SHA384";
	public static final String DIGEST_SHA512 = "SHA512";

	/**
	 * Keys are the exact constant strings, with no case-insensitive fallback, so "sha256" is
	 * rejected while "SHA256" is found.
	 */
	private static Hashtable instances = new Hashtable();

	static {
		instances.put(DIGEST_MD2, new DigestParams(DIGEST_MD2));
		instances.put(DIGEST_MD4, new DigestParams(DIGEST_MD4));
		instances.put(DIGEST_MD5, new DigestParams(DIGEST_MD5));
		instances.put(DIGEST_SM3, new DigestParams(DIGEST_SM3));
		instances.put(DIGEST_SHA1, new DigestParams(DIGEST_SHA1));
		instances.put(DIGEST_SHA224, new DigestParams(DIGEST_SHA224));
		instances.put(DIGEST_SHA256, new DigestParams(DIGEST_SHA256));
		instances.put(DIGEST_SHA384, new DigestParams(DIGEST_SHA384));
		instances.put(DIGEST_SHA512, new DigestParams(DIGEST_SHA512));
	}

	/**
	 * 获得唯一实例
	 * 
	 * @param algorithm 算法
	 * @return 摘要算法参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static DigestParams getInstance(String algorithm) throws NoSuchAlgorithmException {
		// A null name makes Hashtable throw NullPointerException rather than
		// NoSuchAlgorithmException.
		if(instances.containsKey(algorithm))
			return (DigestParams) (instances.get(algorithm));
		throw new NoSuchAlgorithmException("No such algorethm ["+algorithm+"] in digest params. ");
	}

	String algorithm;

	@Override
	public void setAlgorithm(String algorithm) {
		// The map key is not updated, so the old name still returns this instance, which then
		// reports the new name.
		this.algorithm = algorithm; 
	}

	@Override
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Private, so instances come only from the static block.
	 */
	private DigestParams(String algorithm){
		this.algorithm = algorithm;
	}
	
}
