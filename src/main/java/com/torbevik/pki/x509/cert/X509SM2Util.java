package com.torbevik.pki.x509.cert;

import com.torbevik.b146.c16.asn1.DERObjectIdentifier;
import com.torbevik.b146.c16.asn1.x509.AlgorithmIdentifier;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.sm2.SM2ObjectIdentifiers;

/**
 * Maps signature algorithm names to the identifiers written into SM2 certificates and requests.
 * Only SM3WithSM2 is known, since only the X509 v3 SM2 form is generated.
 */
public final class X509SM2Util {

	/**
	 * Gives the OID of the named signature algorithm; any name other than SM3WithSM2 throws.
	 */
	public static DERObjectIdentifier getAlgorithmOID(String algorithmName) {
		if (SignParams.SIGN_SM3_SM2.equals(algorithmName)) {
			return SM2ObjectIdentifiers.dc_sm3withsm2;
		}
		throw new IllegalArgumentException("Unknown signature algorithm [" + algorithmName + "].");
	}

	/**
	 * The SM3WithSM2 identifier carries no parameters.
	 */
	public static AlgorithmIdentifier getSigAlgID(DERObjectIdentifier sigOid, String algorithmName) {
		return new AlgorithmIdentifier(sigOid);
	}

	private X509SM2Util() {
	}
}
