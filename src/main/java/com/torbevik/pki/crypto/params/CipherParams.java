package com.torbevik.pki.crypto.params;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 加密参数
 */
public final class CipherParams implements IParams {

	/**
	 * 加密算法，支持：<br>
	 * DES </br>
	 * DESede </br>
	 * AES </br>
	 * RC4 
	 */
	public static final String CIPHER_DES = "DES";
	public static final String CIPHER_DESEDE = "DESede";
	public static final String CIPHER_AES = "AES";
	public static final String CIPHER_RC4 = "RC4";
	public static final String CIPHER_RSA_PKCS = "RSA/ECB/PKCS1Padding";
	public static final String CIPHER_SM2_PKCS = "SM2/ECB/PKCS1Padding";
	public static final String CIPHER_SM1_ECB_PKCS = "SM1/ECB/PKCS1Padding";
	public static final String CIPHER_RSA = "RSA";
	public static final String CIPHER_ECIES = "ECIES";
	public static final String CIPHER_SM2 = "SM2";
	public static final String CIPHER_DESEDE_ECB = "DESede/ECB/PKCS7Padding";
	public static final String CIPHER_DESEDE_CBC = "DESede/CBC/PKCS7Padding";
	
	public static final String CIPHER_RC2 = "RC2";

	
	/**
	 * One instance per name is built when the class loads. The one-argument getInstance hands it to
	 * every caller, so any state set on it is shared; the keyed getInstance gives a new instance.
	 */
	private static Hashtable instances = new Hashtable();

	static {
		instances.put(CIPHER_ECIES, new CipherParams(CIPHER_ECIES));
		instances.put(CIPHER_DES, new CipherParams(CIPHER_DES));
		instances.put(CIPHER_DESEDE, new CipherParams(CIPHER_DESEDE));
		instances.put(CIPHER_DESEDE_ECB, new CipherParams(CIPHER_DESEDE_ECB));
		instances.put(CIPHER_DESEDE_CBC, new CipherParams(CIPHER_DESEDE_CBC));
		instances.put(CIPHER_AES, new CipherParams(CIPHER_AES));
		instances.put(CIPHER_RC4, new CipherParams(CIPHER_RC4));
		instances.put(CIPHER_RSA_PKCS, new CipherParams(CIPHER_RSA_PKCS));
		instances.put(CIPHER_SM2_PKCS, new CipherParams(CIPHER_SM2_PKCS));
		instances.put(CIPHER_RSA, new CipherParams(CIPHER_RSA));
		instances.put(CIPHER_SM2, new CipherParams(CIPHER_SM2));
		instances.put(CIPHER_SM1_ECB_PKCS, new CipherParams(CIPHER_SM1_ECB_PKCS));
		
		instances.put(CIPHER_RC2, new CipherParams(CIPHER_RC2));
		
	}

	/**
	 * 获得唯一实例
	 * @param algorithm 算法
	 * @return 加密参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static CipherParams getInstance(String algorithm) throws NoSuchAlgorithmException {
		// Hashtable rejects null keys, so a null algorithm throws NullPointerException, not
		// NoSuchAlgorithmException.
		if(instances.containsKey(algorithm))
			return (CipherParams) (instances.get(algorithm));
		// Falls back to a case-insensitive match, so "aes" finds "AES". No two names differ only
		// by case; such a pair would make the match depend on iteration order.
		Set<String> keys = instances.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if(key.equalsIgnoreCase(algorithm)) {
				return (CipherParams) (instances.get(key));
			}
		}
		throw new NoSuchAlgorithmException("No such algorethm [" + algorithm + "] in signature params. ");
	}
	
	/**
	 * 获得新实例
	 * @param algorithm 算法
	 * @param key 密钥
	 * @return 加密参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static CipherParams getInstance(String algorithm, Key key) throws NoSuchAlgorithmException {
		// The lookup runs first, so an unknown name with a null key reports
		// NoSuchAlgorithmException.
		CipherParams instance = new CipherParams(getInstance(algorithm).getAlgorithm());
		if(null == key)
			throw new NullPointerException(" The signature key is " + key);
		// The key, spec and param set on this new instance are this caller's alone.
		instance.setKey(key);
		return instance;
	}

	String algorithm;
	Key key;
	private Object param;
	AlgorithmParameterSpec algorithmParameterSpec = null;

	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * On the shared instance the map key stays unchanged, so lookups by the old name return an
	 * instance reporting the new one.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}
	
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public void setAlgorithmParameterSpec(AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}
	
	private CipherParams(String algorithm) {
		this.algorithm = algorithm;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}
	
}
