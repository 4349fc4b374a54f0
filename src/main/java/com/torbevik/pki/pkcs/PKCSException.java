/*
 * Checked exception that the PKCS #10 and PKCS #7 classes throw when reading, parsing, building or
 * verifying fails, often wrapping the underlying cause.
 */
package com.torbevik.pki.pkcs;

/**
 * Exception thrown by the PKCS classes.
 */
public final class PKCSException extends Exception {
	private static final long serialVersionUID = -7844055314415741449L;

	public PKCSException() {
		super();
	}

	public PKCSException(String message) {
		super(message);
	}

	public PKCSException(String message, Throwable cause) {
		super(message, cause);
	}

	public PKCSException(Throwable cause) {
		super(cause);
	}
}
