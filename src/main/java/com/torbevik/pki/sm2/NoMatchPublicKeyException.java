/*
 * Checked exception with the four usual Exception constructors, each passing its message and cause
 * straight to the superclass.
 */
package com.torbevik.pki.sm2;

public class NoMatchPublicKeyException extends Exception {

	private static final long serialVersionUID = 1630175783237922825L;
	
	public NoMatchPublicKeyException(){
		super();
	}
	
	public NoMatchPublicKeyException(String message){
		super(message);
	}
	
	public NoMatchPublicKeyException(String message, Throwable e){
		super(message, e);
	}
	
	public NoMatchPublicKeyException(Throwable e){
		super(e);
	}
	
}
