package com.torbevik.pki.util;

import com.torbevik.b146.c16.asn1.x500.X500Name;

/**
 * DN string helpers.
 */
public final class DnComponents {

	/**
	 * Parses the DN with Bouncy Castle's name parser and returns its string form, so that one
	 * name always gives one string.
	 */
	public static String stringToBCDNString(String dn) {
		return new X500Name(dn).toString();
	}

	private DnComponents() {
	}
}
