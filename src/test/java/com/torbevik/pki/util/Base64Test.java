/*
 * Tests the Base64 helper's line wrapping and its check for base64 text.
 */
package com.torbevik.pki.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Base64Test {

	@Test
	void formattedEncodingWrapsAt64WithNoNewlineAtTheEnd() {
		String encoded = new String(Base64.encode(new byte[96], true));
		// 96 bytes give 128 characters, split into two lines of 64 with one newline between them
		// and none at the end.
		assertEquals(64 + 1 + 64, encoded.length());
		assertEquals('\n', encoded.charAt(64));
		assertEquals(new String(Base64.encode(new byte[96])), new String(Base64.convert(encoded.getBytes())));
	}

	@Test
	void recognisesBase64TextWithLineBreaks() {
		assertTrue(Base64.isBase64Encode("QUJD\r\nREVG".getBytes()));
		// Three characters are not a whole four-character group, and # is outside the alphabet, so
		// both inputs are refused.
		assertFalse(Base64.isBase64Encode("QUI".getBytes()));
		assertFalse(Base64.isBase64Encode("QU#D".getBytes()));
	}
}
