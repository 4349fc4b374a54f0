package com.torbevik.pki.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 密钥参数
 */
public final class KeyParams implements IParams {
	
	/**
	 * 密钥产生算法，支持：<br>
	 * master </br>
	 * des </br>
	 * aes </br>
	 * desEDE </br>
	 * RC2 </br>
	 * RC4 </br>
	 * SKIPJACK </br>
	 * Blowfish </br>
	 * RC5 </br>
	 * RC5-64 </br>
	 * RC6 </br>
	 * GOST28147
	 */
	public static final String  MASTER_KEY = "MASTER";
	public static final String    DES_KEY = "DES";
	public static final String    AES_KEY = "AES";
	public static final String DESEDE_KEY = "DESede";
	public static final String    RC2_KEY = "RC2";
	public static final String    RC4_KEY = "RC4";
	public static final String SKIPJACK_KEY = "SKIPJACK";
	public static final String BLOWFISH_KEY = "Blowfish";
	public static final String RC5_KEY = "RC5";
	public static final String RC564_KEY = "RC5-64";
	public static final String RC6_KEY = "RC6";
	public static final String GOST28147_KEY = "GOST28147";
	
	/**
	 * One entry per known name; getInstance gives a new instance for it. "RC5" and "RC5-64" are
	 * separate entries.
	 */
	private static Hashtable instances = new Hashtable();
	static {
		instances.put(MASTER_KEY, new KeyParams(MASTER_KEY));
		instances.put(DES_KEY, new KeyParams(DES_KEY));
		instances.put(AES_KEY, new KeyParams(AES_KEY));
		instances.put(DESEDE_KEY, new KeyParams(DESEDE_KEY));
		instances.put(SKIPJACK_KEY, new KeyParams(SKIPJACK_KEY));
		instances.put(BLOWFISH_KEY, new KeyParams(BLOWFISH_KEY));
		instances.put(RC2_KEY, new KeyParams(RC2_KEY));
		instances.put(RC4_KEY, new KeyParams(RC4_KEY));
		instances.put(RC5_KEY, new KeyParams(RC5_KEY));
		instances.put(RC564_KEY, new KeyParams(RC564_KEY));
		instances.put(RC6_KEY, new KeyParams(RC6_KEY));
		instances.put(GOST28147_KEY, new KeyParams(GOST28147_KEY));
	}
	
	/**
	 * 获得新实例
	 * @param algorithm 算法
	 * @param keySize 密钥长度
	 * @return 密钥参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static KeyParams getInstance(String algorithm, int keySize) throws NoSuchAlgorithmException {
		// A null name throws NullPointerException from Hashtable before any lookup.
		if(instances.containsKey(algorithm)){
			KeyParams params = new KeyParams(algorithm);
			// Each call gives a new instance, so the size stays the one this caller asked for.
			// There is no range check; zero and negative values pass through.
			params.setKeySize(keySize);
			return params;
		}
		// Falls back to a case-insensitive match, so "blowfish" finds "Blowfish". No two names
		// differ only by case, which keeps the match independent of iteration order.
		Set<String> keys = instances.keySet();
		for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			if(key.equalsIgnoreCase(algorithm)) {
				KeyParams params = new KeyParams(key);
				params.setKeySize(keySize);
				return params;
			}
		}
		throw new NoSuchAlgorithmException("No such algorethm ["+algorithm+"] in generate key params. ");
	}
	
	String algorithm;
	/**
	 * 密钥长度
	 */
	int keySize;
	
	private KeyParams(String algorithm){
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}
	
	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
	
}
