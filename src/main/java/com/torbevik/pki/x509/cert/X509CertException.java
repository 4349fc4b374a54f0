/*
 * Checked exception with which the certificate wrapper reports parse, provider, encoding and
 * signature-check failures, keeping the cause.
 */
package com.torbevik.pki.x509.cert;

public class X509CertException extends Exception {

	private static final long serialVersionUID = -7406532722257457295L;
	
	public X509CertException(){
		super();
	}
	
	public X509CertException(String message){
		super(message);
	}
	
	public X509CertException(String message, Throwable e){
		super(message, e);
	}
	
	public X509CertException(Throwable e){
		super(e);
	}
}
