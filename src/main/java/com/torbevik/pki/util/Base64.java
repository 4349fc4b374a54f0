/*
 * Thin wrapper over the bundled Base64 encoder and decoder. It adds optional 64-byte line
 * wrapping, a byte-membership test against a fixed table, and a helper that strips line breaks.
 */
package com.torbevik.pki.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class Base64 {
	/**
	 * 编码字节
	 */
	private static final byte[] ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 
											73, 74, 75, 76, 77, 78, 79, 80, 
											81, 82, 83, 84, 85, 86, 87, 88, 
											89, 90, 97, 98, 99, 100, 101, 102, 
											103, 104, 105, 106, 107, 108, 109, 110, 
											111, 112, 113, 114, 115, 116, 117, 118, 
											119, 120, 121, 122, 48, 49, 50, 51, 
											52, 53, 54, 55, 56, 57, 43, 47, 
											61, 13, 10};
	
	/**
	 * 编码
	 * 
	 * @param msg 待编码信息
	 */
	public static byte[] encode(byte[] msg){
		return encode(msg, false);
	}
	
	/**
	 * When formated is false, the encoder output is returned unchanged.
	 */
	public static byte[] encode(byte[] msg, boolean formated){
		byte[] baseTmp = com.torbevik.b146.c16.util.encoders.Base64.encode(msg);
		if(!formated){
			return baseTmp;
		}else{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			
			for(int i = 0; i< baseTmp.length; i+=64){
				// Every full 64-byte chunk except the final one gets a newline. With 130 encoded
				// bytes the output is 64, newline, 64, newline, 2. With exactly 128 bytes it is
				// 64, newline, 64, with no trailing newline.
				if(i+64 < baseTmp.length){
					bOut.write(baseTmp, i, 64);
					bOut.write((byte)'\n');
				}else{
					bOut.write(baseTmp, i, baseTmp.length - i);
				}
			}
			
			return bOut.toByteArray();
		}
		
	}
	
	public static byte[] decode(byte[] encodedMsg){
		return com.torbevik.b146.c16.util.encoders.Base64.decode(encodedMsg);
	}

	/**
	 * 判断是否为Base64编码
	 */
	public static boolean isBase64Encode(byte[] msg){
		// Inputs shorter than 4 bytes, including empty ones, are rejected. Beyond that, every byte
		// must occur in ALPHABET, found by a linear scan, and neither the length nor the placement
		// of padding is checked.
		if (msg.length < 4) {
			return false;
		}

		for (int i = 0; i < msg.length; i++) {
			boolean flag = false;

			for (int k = 0; k < ALPHABET.length; k++) {
				if (msg[i] == ALPHABET[k]) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 去除换行符
	 */
	public static byte[] convert(byte[] msg){
		// Copies the bytes one at a time, so the result is shorter by exactly the number of bytes
		// dropped.
		ByteArrayInputStream bais = new ByteArrayInputStream(msg);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		while ((b = bais.read()) != -1) {
			// 10 换行; 13 回车
			if (b != 10 && b != 13) {
				baos.write(b);
			}
		}
		return baos.toByteArray();
	}
}
