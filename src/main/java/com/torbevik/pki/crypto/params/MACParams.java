package com.torbevik.pki.crypto.params;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.SecretKey;

/**
 * Mac加密参数
 */
public final class MACParams implements IParams {

	/**
	 * MAC算法，支持：<br>
	 * HMACMD2 </br>
	 * HMACMD4 </br>
	 * HMACMD5 </br>
	 * HMACSHA1 </br>
	 * HMACSHA224 </br>
	 * HMACSHA256 </br>
	 * HMACSHA384 </br>
	 * HMACSHA512
	 */
	public static final String HMAC_MD2 = "HMACMD2";
	public static final String HMAC_MD4 = "HMACMD4";
	public static final String HMAC_MD5 = "HMACMD5";
	public static final String HMAC_SHA1 = "HMACSHA1";
	public static final String HMAC_SHA224 = "HMACSHA224";
	public static final String HMAC_SHA256 = "HMACSHA256";
	public static final String HMAC_SHA384 = "HMACSHA384";
	public static final String HMAC_SHA512 = "HMACSHA512";
	
	/**
	 * One instance per name is built when the class loads and shared by all callers of the
	 * one-argument getInstance; the keyed getInstance gives a new instance.
	 */
	private static Hashtable instances = new Hashtable();
	
	static {
		instances.put(HMAC_MD2, new MACParams(HMAC_MD2));
		instances.put(HMAC_MD4, new MACParams(HMAC_MD4));
		instances.put(HMAC_MD5, new MACParams(HMAC_MD5));
		instances.put(HMAC_SHA1, new MACParams(HMAC_SHA1));
		instances.put(HMAC_SHA224, new MACParams(HMAC_SHA224));
		instances.put(HMAC_SHA256, new MACParams(HMAC_SHA256));
		instances.put(HMAC_SHA384, new MACParams(HMAC_SHA384));
		instances.put(HMAC_SHA512, new MACParams(HMAC_SHA512));
	}
	
	/**
	 * 获得唯一实例
	 * @param algorithm 算法
	 * @return MAC参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static MACParams getInstance(String algorithm) throws NoSuchAlgorithmException {
		// Lookup is exact and case-sensitive, so names must be spelled as these constants, e.g.
		// "HMACSHA256", not "HmacSHA256". A null name throws NullPointerException from Hashtable.
		if(instances.containsKey(algorithm))
			return (MACParams) (instances.get(algorithm));
		throw new NoSuchAlgorithmException("No such algorethm ["+algorithm+"] in mac params. ");
	}

	/**
	 * 获得新实例
	 * @param algorithm 算法
	 * @param key 密钥
	 * @return MAC参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static MACParams getInstance(String algorithm, Key key) throws NoSuchAlgorithmException {
		// The lookup runs before the null check, so an unknown name with a null key reports
		// NoSuchAlgorithmException.
		MACParams instance = new MACParams(getInstance(algorithm).getAlgorithm());
		if(null == key)
			throw new NullPointerException(" The secret key is " + key);
		// The key is set on this new instance, so no other caller's key replaces it.
		instance.setKey(key);
		return instance;
	}

	String algorithm;
	Key key = null;
	
	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	private MACParams(String algorithm)
	{
		this.algorithm = algorithm;
	}
	
	private MACParams(String algorithm, SecretKey key)
	{
		this(algorithm);
		this.key=key;
	}
}
