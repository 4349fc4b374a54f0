/*
 * Holds shared object identifier constants: a base SM2 arc string, the identifier built from it,
 * three sub-arcs made by appending .1 to .3, and one separately rooted signature identifier.
 */
package com.torbevik.pki.sm2;

import com.torbevik.b146.c16.asn1.DERObjectIdentifier;

public final class SM2ObjectIdentifiers {
	
	public static final String SM2									= "1.2.156.10197.1.301";
	public static final DERObjectIdentifier dc_sm2					= new DERObjectIdentifier(SM2);			//1.2.156.10197.1.301
	public static final DERObjectIdentifier dc_sm2_1      			= new DERObjectIdentifier(SM2 + ".1");  //1.2.156.10197.1.301.1
    public static final DERObjectIdentifier dc_sm2_2      			= new DERObjectIdentifier(SM2 + ".2");  //1.2.156.10197.1.301.2
    public static final DERObjectIdentifier dc_sm2_3      			= new DERObjectIdentifier(SM2 + ".3");  //1.2.156.10197.1.301.3
    /**
     * Not built from the SM2 base string, so the SM2 identifier check in the certificate class
     * does not match it.
     */
    public static final DERObjectIdentifier dc_sm3withsm2      		= new DERObjectIdentifier("1.2.156.10197.1.501");//1.2.156.10197.1.501
    
}
