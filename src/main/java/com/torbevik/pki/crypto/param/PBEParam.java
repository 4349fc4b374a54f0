/*
 * Holds the salt and iteration count for password-based ciphers: the constructor draws an 8-byte
 * random salt and sets 1000 iterations, and decryption must restore the encrypting values through
 * the setters.
 */
package com.torbevik.pki.crypto.param;

import java.security.SecureRandom;

/**
 *
 * @category 通过口令加密数据AlgorithmID
 */
public final class PBEParam {
	
	private byte[] salt;
	private int iterations;
	
	public PBEParam() {
		this.salt = new byte[8];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		this.iterations = 1000;
	}

	public int getIterations() {
		return iterations;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

}
