/*
 * Checked exception that DCToken throws for every wrapped JCA failure, keeping the original
 * exception as cause; its constructors forward unchanged to Exception.
 */
package com.torbevik.pki.crypto;

/**
 * @category PKI加密运算异常
 */
public final class PKICryptoException extends Exception {
	private static final long serialVersionUID = -4496462929848649538L;

	public PKICryptoException() {
		super();
	}

	public PKICryptoException(String message) {
		super(message);
	}

	public PKICryptoException(String message, Throwable throwable) {
		super(message, throwable);
	}

	public PKICryptoException(Throwable throwable) {
		super(throwable);
	}

}
