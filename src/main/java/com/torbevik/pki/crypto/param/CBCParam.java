/*
 * Holds the IV for CBC ciphers: the constructor fills 8 bytes from SecureRandom, and setIv
 * replaces them for decryption.
 */
package com.torbevik.pki.crypto.param;

import java.security.SecureRandom;

/**
 *
 * @category CBC加密模式的参数数据，当使用CBC模式时，需要向加密方法提供该参数数据
 */
public final class CBCParam {
	
	private byte[] iv = null;

	public CBCParam(){
		this.iv = new byte[8];
		SecureRandom random = new SecureRandom();
		random.nextBytes(iv);
	}
	
	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

}
