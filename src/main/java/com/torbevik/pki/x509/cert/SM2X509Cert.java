/*
 * Wraps one X.509 certificate and keeps two views of it in step: the library certificate object
 * and its ASN.1 structure. Every constructor ends with both fields set, either through load or
 * directly from a given structure. Load parses a stream through the configured JCE provider,
 * re-encodes the result and reads it back as an ASN.1 sequence. Most accessors read the
 * certificate object, while getPublicKey reads the structure. verify checks the SM3/SM2 signature
 * with a supplied key, and getCertEncodedPem renders a PEM block.
 */
package com.torbevik.pki.x509.cert;

import com.torbevik.b146.c16.asn1.ASN1InputStream;
import com.torbevik.b146.c16.asn1.ASN1OctetString;
import com.torbevik.b146.c16.asn1.ASN1Sequence;
import com.torbevik.b146.c16.asn1.DERBitString;
import com.torbevik.b146.c16.asn1.DEREncodable;
import com.torbevik.b146.c16.asn1.DERObjectIdentifier;
import com.torbevik.b146.c16.asn1.DEROctetString;
import com.torbevik.b146.c16.asn1.x509.AuthorityKeyIdentifier;
import com.torbevik.b146.c16.asn1.x509.SubjectKeyIdentifier;
import com.torbevik.b146.c16.asn1.x509.SubjectPublicKeyInfo;
import com.torbevik.b146.c16.asn1.x509.X509CertificateStructure;
import com.torbevik.b146.c16.asn1.x509.X509Extensions;
import com.torbevik.b146.c16.asn1.x9.X9ObjectIdentifiers;
import com.torbevik.b146.c16.jce.pro.X509CertificateObject;
import com.torbevik.pki.crypto.CryptoToken;
import com.torbevik.pki.crypto.DCToken;
import com.torbevik.pki.crypto.PKICryptoException;
import com.torbevik.pki.crypto.params.VerifySignParams;
import com.torbevik.pki.sm2.SM2ObjectIdentifiers;
import com.torbevik.pki.util.Base64;
import com.torbevik.pki.util.DnComponents;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

public class SM2X509Cert {
	private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String PEM_END = "-----END CERTIFICATE-----";

	
	private static final int LINE_LENGTH = 64;
	private static final String X509_TYPE = "X.509";
	
	/**
	 * Both fields are package-private and set together by each constructor. certStructure feeds
	 * getPublicKey and getCertStructure, and cert feeds every other member.
	 */
	X509CertificateObject cert;
	X509CertificateStructure certStructure;
	
	public SM2X509Cert(InputStream inStream) throws X509CertException{
		load(inStream);
	}
	
	public SM2X509Cert(byte[] derEncodedCertBytes) throws X509CertException{
		load(new ByteArrayInputStream(derEncodedCertBytes));
	}
	
	public SM2X509Cert(String certFilePath) throws X509CertException{
		try {
			load(new FileInputStream(certFilePath));
		} catch (FileNotFoundException e) {
			// A missing file is wrapped as X509CertException before load ever runs.
			e.printStackTrace();
			throw new X509CertException(e);
		}
	}
	
	public SM2X509Cert(X509CertificateStructure certStructure){
		// Writes a banner to standard output on every construction from a structure, as load does
		// for the other constructors.
		System.out.println("");
		System.out.println(" ------ "          + "http://www.vendor.example" + " ---- " + "Sample Authority" + " ------ ");
		System.out.println(" ----------    "  + "SM2 X509.Certificate"    + "    ---------- ");
		System.out.println("");

		try {
			this.certStructure = certStructure;
			this.cert = new X509CertificateObject(certStructure);
		} catch (CertificateParsingException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Can't parse the certificate structure.", e);
		}
	}
	
	
	private void load(InputStream inStream) throws X509CertException{
		System.out.println("");
		System.out.println(" ------ "          + "http://www.vendor.example" + " ---- " + "Sample Authority" + " ------ ");
		System.out.println(" ----------    "  + "SM2 X509.Certificate"    + "    ---------- ");
		System.out.println("");

		try {
			CertificateFactory certFactory = CertificateFactory.getInstance(X509_TYPE, CryptoToken.TORBEVIK_JCE_SOFT_PROVDER);
			X509Certificate cert1 = (X509Certificate) certFactory.generateCertificate(inStream);
			
			// The parsed certificate is re-encoded and read back, so certStructure and cert are
			// both built from the same DER bytes.
			ByteArrayInputStream bais = new ByteArrayInputStream(cert1.getEncoded());
			ASN1InputStream ais = new ASN1InputStream(bais);
			ASN1Sequence seq = (ASN1Sequence)ais.readObject();
			certStructure = new X509CertificateStructure(seq);
			
			cert = new X509CertificateObject(certStructure);
			
			ais.close();
			bais.close();
			// Closes the caller's stream once parsing succeeds, so it must not be reused
			// afterwards.
			inStream.close();
		} catch (CertificateException e) {
			e.printStackTrace();
			throw new X509CertException(e);
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new X509CertException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new X509CertException(e);
		}
	}
	
	
	public boolean verify(PublicKey publicKey) throws X509CertException{
		
		boolean res = false;
		
		VerifySignParams verifySignParams = null;
		
		try {
			verifySignParams = VerifySignParams.getInstance(VerifySignParams.SIGN_SM3_SM2, publicKey);
			DCToken dcToken = new DCToken();
			// Checks the raw TBS bytes against the signature value with SM3-with-SM2, whatever
			// algorithm the certificate names. False means a mismatch; setup or crypto failures
			// are thrown as X509CertException.
			res = dcToken.verifySign(verifySignParams, cert.getTBSCertificate(), cert.getSignature());
		} catch (NoSuchAlgorithmException e) {
			throw new X509CertException(e);
		} catch (CertificateEncodingException e) {
			throw new X509CertException(e);
		} catch (PKICryptoException e) {
			e.printStackTrace();
			throw new X509CertException(e);
		}
		
		return res;
	}
	
	public String getCertEncodedPem() throws X509CertException{

		try {
			String cerB64 = new String(Base64.encode(cert.getEncoded()));
			
			String cerB64Pem = PEM_BEGIN + "\n";

			// Unlike Base64.encode with formatting, every line here ends with a newline, including
			// the last. For example, 130 Base64 characters give lines of 64, 64 and 2 between
			// header and footer.
			for (int i = 0; i < cerB64.length(); i += LINE_LENGTH) {
				int currLine = LINE_LENGTH;

				if ((i + LINE_LENGTH) > cerB64.length()) {
					currLine = cerB64.length() - i;
				}

				cerB64Pem += cerB64.substring(i, i + currLine) + "\n";
			}

			cerB64Pem += PEM_END + "\n";
			return cerB64Pem;
			
		} catch (CertificateException e) {
			throw new X509CertException("Could not PEM encode certificate.", e);
		}
	}
	
	/**
	 * 从证书提取authorityKeyIdentifier
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings({ "deprecation", "resource" })
	public byte[] getAuthorityKeyId() throws IOException{
		// Returns null when the extension is absent, before any parsing happens.
		byte[] value = cert.getExtensionValue(X509Extensions.AuthorityKeyIdentifier.getId());
	    if (value == null) {
	      return null;
	    }
	    //java.security.cert.X509Extension#getExtensionValue ,返回的是个oct string
	    //因此首先需要解码oct string
	    DEROctetString oct = (DEROctetString)new ASN1InputStream(new ByteArrayInputStream(value)).readObject();
	    // The unwrapped octets must hold a SEQUENCE; any other type fails the cast with
	    // ClassCastException rather than IOException.
	    ASN1Sequence derSeq = (ASN1Sequence)new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
	    AuthorityKeyIdentifier authorityKeyIdentifier = new AuthorityKeyIdentifier(derSeq);
	    return authorityKeyIdentifier.getKeyIdentifier();
	}
	
	public byte[] getSubjectKeyId() throws IOException{
		byte[] value = cert.getExtensionValue(X509Extensions.SubjectKeyIdentifier.getId());
		if (value == null) {
			return null;
		}
		
		//java.security.cert.X509Extension#getExtensionValue ,返回的是个oct string
	    //因此首先需要解码oct string
	    ASN1OctetString oct = ASN1OctetString.getInstance(new ASN1InputStream(new ByteArrayInputStream(value)).readObject());
		//再解码一次
	    DEREncodable derEncodable = new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject();
	    // getInstance takes the decoded object directly, unlike the cast-based parsing in
	    // getAuthorityKeyId.
	    SubjectKeyIdentifier subjectKeyId = SubjectKeyIdentifier.getInstance(derEncodable);
		return subjectKeyId.getKeyIdentifier();
	}
	
	/**
	 * checkValidity
	 * 
	 * @param date
	 * @throws CertificateExpiredException
	 * @throws CertificateNotYetValidException
	 */
	public void checkValidity(Date date) throws CertificateExpiredException,
			CertificateNotYetValidException {
		// Uses the standard X509Certificate contract: it throws if date is after notAfter or
		// before notBefore.
		this.cert.checkValidity(date);
	}
	
	
	/**
	 * isSelfSigned
	 */
	public boolean isSelfSigned(){
		// Compares only the subject and issuer names, case-insensitively, and checks no signature.
		// Pair it with verify(getPublicKey()) when the signature matters.
		return this.cert.getSubjectDN().getName().equalsIgnoreCase(this.cert.getIssuerDN().getName());
	}
	
	/**
	 * isExpire
	 */
	public boolean isExpire(){
		Date notAfter = this.getX509Certificate().getNotAfter();
		
		//获取当前时间
		Calendar rightNow = Calendar.getInstance();    
		// Checks only the end of validity against the current clock. A certificate that is not yet
		// valid still reports false, and the exact notAfter instant counts as not expired.
		if(rightNow.getTime().after(notAfter)){
			return true;
		}
		return false;
	}
	
	/**
	 * getPublicKey
	 */
	public PublicKey getPublicKey(){
		PublicKey publicKey = null;
		SubjectPublicKeyInfo subjectPublicKeyInfo = certStructure.getSubjectPublicKeyInfo();
		
		// Takes the DER encoding of the SubjectPublicKeyInfo from a bit string built over it and
		// feeds it to an SM2 KeyFactory as an X.509 key spec.
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(new DERBitString(subjectPublicKeyInfo).getBytes());
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("SM2", CryptoToken.TORBEVIK_JCE_SOFT_PROVDER);
			publicKey = keyFactory.generatePublic(x509KeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return publicKey;
    }
	
	/**
	 * getVersion
	 */
	public int getVersion(){
		return this.cert.getVersion();
	}
	
	/**
	 * getSerialNumber
	 */
	public BigInteger getSerialNumber(){
		return this.cert.getSerialNumber();
	}
	
	/**
	 * getSerialNumberStr
	 */
	public String getSerialNumberStr16(){
		// Gives lower-case hexadecimal without leading zeros; for example, serial 255 gives ff and
		// 4096 gives 1000.
		return this.getSerialNumber().toString(16);
	}

	public String getIssuerDN(){
		return DnComponents.stringToBCDNString(this.cert.getIssuerDN().getName());
	}
	
	public String getSubjectDN(){
		return DnComponents.stringToBCDNString(this.cert.getSubjectDN().getName());
	}
	
	public X509Certificate getX509Certificate(){
		return this.cert;
	}
	
	public X509CertificateStructure getCertStructure(){
		return this.certStructure;
	}
	
	/**
	 * Matches the base SM2 identifier, its three sub-arcs and the generic EC public-key
	 * identifier, but not dc_sm3withsm2. A null oid throws NullPointerException.
	 */
	static boolean isSm2Oid(DERObjectIdentifier oid){
		return oid.equals(SM2ObjectIdentifiers.dc_sm2)
				|| oid.equals(SM2ObjectIdentifiers.dc_sm2_1) 
				|| oid.equals(SM2ObjectIdentifiers.dc_sm2_2) 
				|| oid.equals(SM2ObjectIdentifiers.dc_sm2_3)
				|| oid.equals(X9ObjectIdentifiers.id_ecPublicKey);
	}
	
}
