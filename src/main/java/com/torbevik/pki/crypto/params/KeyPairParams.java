package com.torbevik.pki.crypto.params;

import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * 密钥对参数
 */
public final class KeyPairParams implements IParams {
	
	/**
	 * 密钥对产生算法，支持：<br>
	 * sm2
	 */
	public static final String  SM2_KEY = "SM2";
	
	/**
	 * Holds SM2 only. Lookup is exact and case-sensitive.
	 */
	private static Hashtable instances = new Hashtable();

	static {
		instances.put(SM2_KEY, new KeyPairParams(SM2_KEY));
	}
	
	/**
	 * 获得新实例
	 * @param algorithm 算法
	 * @param keySize 密钥长度
	 * @return 密钥对参数
	 * @throws NoSuchAlgorithmException 
	 */
	public static KeyPairParams getInstance(String algorithm, int keySize) throws NoSuchAlgorithmException {
		if(instances.containsKey(algorithm)){
			KeyPairParams params = new KeyPairParams(algorithm);
			// The size is set on a new instance, so no other caller's size replaces it. It is
			// stored unchecked, even if zero or negative.
			params.setKeySize(keySize);
			return params;
		}
		throw new NoSuchAlgorithmException("No such algorethm ["+algorithm+"] in generate key params. ");
	}
	
	private String algorithm;
	/**
	 * 密钥长度
	 */
	private int keySize;
	
	private KeyPairParams(String algorithm){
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
