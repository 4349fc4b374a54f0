/*
 * Holds a PKCS#10 request, either parsed from DER or built from a subject, key and attributes and
 * then signed. The building constructor fills the inherited reqInfo, sigAlgId and sigBits in that
 * order, because the signature is made over the DER of reqInfo. Signing and checking go through a
 * CryptoToken rather than a JCA Signature. Token failures are rethrown as SignatureException.
 */
package com.torbevik.pki.pkcs;

import com.torbevik.b146.c16.asn1.ASN1InputStream;
import com.torbevik.b146.c16.asn1.ASN1Sequence;
import com.torbevik.b146.c16.asn1.ASN1Set;
import com.torbevik.b146.c16.asn1.DERBitString;
import com.torbevik.b146.c16.asn1.pkcs.CertificationRequest;
import com.torbevik.b146.c16.asn1.pkcs.CertificationRequestInfo;
import com.torbevik.b146.c16.asn1.x500.X500Name;
import com.torbevik.b146.c16.asn1.x509.SubjectPublicKeyInfo;
import com.torbevik.pki.crypto.CryptoToken;
import com.torbevik.pki.crypto.PKICryptoException;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.crypto.params.VerifySignParams;
import com.torbevik.pki.x509.cert.X509SM2Util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * PKCS#10 certification request whose signature is made and checked through a CryptoToken.
 */
public class SM2PKCS10CertificationRequest extends CertificationRequest {

    /**
     * Parses a DER encoded request.
     */
    public SM2PKCS10CertificationRequest(byte[] der) throws IOException {
	// Only the first ASN.1 object in der is read. Anything other than a sequence fails the cast
	// with ClassCastException rather than IOException.
	super((ASN1Sequence) new ASN1InputStream(der).readObject());
    }

    /**
     * Builds the request info from subject, key and attributes, and signs its DER with signingKey.
     */
    public SM2PKCS10CertificationRequest(CryptoToken token, String signatureAlgorithm, X500Name subject,
	    PublicKey key, ASN1Set attributes, PrivateKey signingKey) throws NoSuchAlgorithmException,
	    NoSuchProviderException, InvalidKeyException, SignatureException {
	SubjectPublicKeyInfo keyInfo;
	try {
	    // For a public key, getEncoded gives the X.509 SubjectPublicKeyInfo DER, which is parsed
	    // back into ASN.1 form for the request info.
	    keyInfo = SubjectPublicKeyInfo.getInstance(new ASN1InputStream(key.getEncoded()).readObject());
	} catch (IOException e) {
	    throw new InvalidKeyException("can't encode public key", e);
	}
	this.reqInfo = new CertificationRequestInfo(subject, keyInfo, attributes);
	// X509SM2Util.getAlgorithmOID throws IllegalArgumentException for any name but SM3WithSM2, so
	// no other algorithm reaches the signing step.
	this.sigAlgId = X509SM2Util.getSigAlgID(X509SM2Util.getAlgorithmOID(signatureAlgorithm), signatureAlgorithm);
	try {
	    // The token signs the DER encoding of the request info built just above, and verify
	    // encodes that same request info again to check it.
	    this.sigBits = new DERBitString(token.sign(SignParams.getInstance(signatureAlgorithm, signingKey),
		    this.reqInfo.getDEREncoded()));
	} catch (PKICryptoException e) {
	    throw new SignatureException("Could not sign the request", e);
	}
    }

    /**
     * Checks the signature over the request info as SM3WithSM2.
     */
    public boolean verify(CryptoToken token, PublicKey key) throws NoSuchAlgorithmException,
	    NoSuchProviderException, InvalidKeyException, SignatureException {
	try {
	    // The DER of reqInfo is encoded afresh here, so a parsed request verifies only if its
	    // request info encodes back to the bytes that were signed.
	    return token.verifySign(VerifySignParams.getInstance(VerifySignParams.SIGN_SM3_SM2, key),
		    this.reqInfo.getDEREncoded(), this.sigBits.getBytes());
	} catch (PKICryptoException e) {
	    throw new SignatureException("Could not verify the request", e);
	}
    }

    public PublicKey getPublicKey() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
	X509EncodedKeySpec keySpec = new X509EncodedKeySpec(this.reqInfo.getSubjectPublicKeyInfo().getDEREncoded());
	try {
	    // The SubjectPublicKeyInfo DER is the input X509EncodedKeySpec expects. If the named
	    // provider is not registered, KeyFactory.getInstance throws NoSuchProviderException.
	    return KeyFactory.getInstance("SM2", CryptoToken.TORBEVIK_JCE_SOFT_PROVDER).generatePublic(keySpec);
	} catch (InvalidKeySpecException e) {
	    throw new InvalidKeyException("Could not decode the public key", e);
	}
    }
}
