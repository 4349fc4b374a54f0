/*
 * Checked exception whose four constructors pass any message and cause unchanged to Exception.
 */
package com.torbevik.pki.crypto;

/**
 * @category  没有提供这种加密类型
 */
public class NoSuchCryptoTypeException extends Exception {

	public NoSuchCryptoTypeException() {
		super();
	}

	public NoSuchCryptoTypeException(String message) {
		super(message);
	}

	public NoSuchCryptoTypeException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public NoSuchCryptoTypeException(Throwable throwable) {
		super(throwable);
	}

}
