package com.torbevik.pki.x509.cert;

import com.torbevik.b146.c16.asn1.ASN1EncodableVector;
import com.torbevik.b146.c16.asn1.ASN1InputStream;
import com.torbevik.b146.c16.asn1.DERBitString;
import com.torbevik.b146.c16.asn1.DEREncodable;
import com.torbevik.b146.c16.asn1.DERInteger;
import com.torbevik.b146.c16.asn1.DERObjectIdentifier;
import com.torbevik.b146.c16.asn1.DERSequence;
import com.torbevik.b146.c16.asn1.x500.RDN;
import com.torbevik.b146.c16.asn1.x500.X500Name;
import com.torbevik.b146.c16.asn1.x509.AlgorithmIdentifier;
import com.torbevik.b146.c16.asn1.x509.SubjectPublicKeyInfo;
import com.torbevik.b146.c16.asn1.x509.TBSCertificateStructure;
import com.torbevik.b146.c16.asn1.x509.Time;
import com.torbevik.b146.c16.asn1.x509.V3TBSCertificateGenerator;
import com.torbevik.b146.c16.asn1.x509.X509CertificateStructure;
import com.torbevik.b146.c16.asn1.x509.X509ExtensionsGenerator;
import com.torbevik.b146.c16.jce.X509Principal;
import com.torbevik.b146.c16.jce.pro.X509CertificateObject;
import com.torbevik.b146.c16.x509.extension.X509ExtensionUtil;
import com.torbevik.pki.crypto.CryptoToken;
import com.torbevik.pki.crypto.PKICryptoException;
import com.torbevik.pki.crypto.params.SignParams;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

/**
 * Builds a v3 TBSCertificate field by field. It signs the TBS DER through the CryptoToken and
 * wraps the result as a certificate. One instance can be reused after reset.
 */
public final class X509SM2CertGenerator {
	
	private V3TBSCertificateGenerator tbsGenerator;
	private DERObjectIdentifier sigOid;
	private AlgorithmIdentifier sigAlgId;
	private String sigAlgName;
	private X509ExtensionsGenerator extensionsGenerator;
	private CryptoToken cryptoToken;
	
	public X509SM2CertGenerator(CryptoToken cryptoToken) {
		
		this.tbsGenerator = new V3TBSCertificateGenerator();
		this.extensionsGenerator = new X509ExtensionsGenerator();
		this.cryptoToken = cryptoToken;
	}
	
	/**
	 * sigOid, sigAlgId and sigAlgName keep their values. The new TBS generator has no signature
	 * algorithm until setSignatureAlgorithm is called again.
	 */
	public void reset(){
		this.tbsGenerator = new V3TBSCertificateGenerator();
		this.extensionsGenerator.reset();
	}

    public void setSerialNumber(
        String serialNumber)
    {
    	// The string is read as hexadecimal, so "ff" gives 255. Non-hex input throws
    	// NumberFormatException.
        tbsGenerator.setSerialNumber(new DERInteger(new BigInteger(serialNumber, 16)));
    }
    
    public void setSerialNumber(
            BigInteger serialNumber)
        {
            tbsGenerator.setSerialNumber(new DERInteger(serialNumber));
        }
    
    public void setIssuerDN(
        String issuerDN)
    {
        this.setIssuerDN(new X500Name(issuerDN));
    }
    
    public void setIssuerDN(
        X500Principal issuer)
    {
        try
        {
            // The principal's encoding is used as given, without the RDN reversal applied to
            // X500Name input.
            this.tbsGenerator.setIssuer(new X509Principal(issuer.getEncoded()));
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("can't process principal: " + e);
        }
    }
    
    public void setIssuerDN(
        X500Name issuer)
    {
        // Stores the RDNs reversed, so the name read back through JCA shows them in the order
        // given here.
        tbsGenerator.setIssuer(reverseRdns(issuer));
    }
    
    public void setNotBefore(
        Date date)
    {
        this.tbsGenerator.setStartDate(new Time(date));
    }

    public void setNotAfter(
        Date date)
    {
        this.tbsGenerator.setEndDate(new Time(date));
    }
    
    public void setSubjectDN(
        X500Name subject)
    {
        this.tbsGenerator.setSubject(reverseRdns(subject));
    }

    /**
     * Set the subject distinguished name.
     * <p>
     * The DN will be presented in a reversed order through JCA, so
     * to have it as it appears in the original string, it needs to
     * appear in reverse to the BC name ordering.
     * </p>
     */
    public void setSubjectDN(
        String subject)
    {
        this.setSubjectDN(new X500Name(subject));
    }

    /**
     * Set the public key that this certificate identifies.
     * 
     * @param publicKey
     * @throws IllegalArgumentException if the public key is not an ASN.1 encoding
     * or can not be parsed.
     */
    public void setPublicKey(PublicKey publicKey)
        throws IllegalArgumentException 
    {
        try 
        {
            // The key's encoding must parse as a SubjectPublicKeyInfo. Any failure becomes an
            // IllegalArgumentException.
            this.tbsGenerator.setSubjectPublicKeyInfo(
                SubjectPublicKeyInfo.getInstance(new ASN1InputStream(publicKey.getEncoded()).readObject()));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("unable to process key - " + e.toString());
        }
    }
    
    public void setSubjectPublicKeyInfo(
        SubjectPublicKeyInfo subjectPublicKeyInfo)
        throws IllegalArgumentException 
    {
        try 
        {
            this.tbsGenerator.setSubjectPublicKeyInfo(subjectPublicKeyInfo);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("unable to process key - " + e.toString());
        }
    }

    /**
     * Set the signature algorithm that will be used to sign this certificate.
     * 
     * @param signatureAlgorithm string representation of the algorithm name
     * @throws IllegalArgumentException if the algorithm cannot be identified.
     */
    public void setSignatureAlgorithm(
        String signatureAlgorithm)
    {
        // The name is used for signing in generate, while the OID and ID go into the TBS and the
        // outer certificate. All three must describe the same algorithm.
        this.sigAlgName = signatureAlgorithm;
        try 
        {
            this.sigOid = X509SM2Util.getAlgorithmOID(signatureAlgorithm);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Unknown signature type requested: " + signatureAlgorithm);
        }

        // This same sigAlgId is written to the TBS here and to the outer certificate in
        // createCertificate, so the two always agree.
        this.sigAlgId = X509SM2Util.getSigAlgID(sigOid, signatureAlgorithm);
        this.tbsGenerator.setSignature(sigAlgId);
    }

    public void setSubjectUniqueID(
        boolean[] uniqueID)
    {
        this.tbsGenerator.setSubjectUniqueID(this.toBitString(uniqueID));
    }
    
    public void setSubjectUniqueID(
        byte[] uniqueID)
    {
        this.tbsGenerator.setSubjectUniqueID(new DERBitString(uniqueID));
    }
    
    public void setIssuerUniqueID(
        boolean[] uniqueID)
    {
        this.tbsGenerator.setIssuerUniqueID(this.toBitString(uniqueID));
    }
    
    public void setIssuerUniqueID(
        byte[] uniqueID)
    {
        this.tbsGenerator.setIssuerUniqueID(new DERBitString(uniqueID));
    }

    private DERBitString toBitString(boolean[] uniqueID)
    {
        // Rounds up to whole bytes; for example, 10 bits need 2 bytes.
        byte[] bytes = new byte[(uniqueID.length + 7) / 8];

        for (int i = 0; i != uniqueID.length; i++)
        {
            // Most significant bit first: bit i lands in byte i/8 at position 7 - i%8. For
            // example, bit 9 sets 0x40 in byte 1.
            bytes[i / 8] |= uniqueID[i] ? (1 << ((7 - (i % 8)))) : 0;
        }

        // Counts the bits used in the last byte. For example, 10 bits leave 2 used and 6 pad bits.
        int pad = uniqueID.length % 8;

        if (pad == 0)
        {
            return new DERBitString(bytes);
        }
        else
        {
            return new DERBitString(bytes, 8 - pad);
        }
    }
    
    public void addExtension(
        String          oid,
        boolean         critical,
        DEREncodable    value)
    {
        this.addExtension(new DERObjectIdentifier(oid), critical, value);
    }

    public void addExtension(
        DERObjectIdentifier oid,
        boolean             critical,
        DEREncodable        value)
    {
        this.extensionsGenerator.addExtension(oid, critical, value);
    }

    /**
     * Add an extension using the encoding contained inside of
     * the passed in byte array
     *
     * @param oid the OID describing the extension to be added
     * @param critical boolean indicating if this extension is critical or not
     * @param value an array contain the encoding to use as the extension's value.
     */
    public void addExtension(
        String  oid,
        boolean critical,
        byte[]  value)
    {
        this.addExtension(new DERObjectIdentifier(oid), critical, value);
    }

    /**
     * Add an extension using the encoding contained inside of
     * the passed in byte array
     *
     * @param oid the OID describing the extension to be added
     * @param critical boolean indicating if this extension is critical or not
     * @param value an array contain the encoding to use as the extension's value.
     */
    public void addExtension(
        DERObjectIdentifier oid,
        boolean             critical,
        byte[]              value)
    {
        this.extensionsGenerator.addExtension(oid, critical, value);
    }

    /**
     * Add a given extension field for the standard extensions tag (tag 3), copying the extension
     * value from another certificate.
     * 
     * @throws CertificateParsingException if the extension cannot be extracted.
     */
    public void copyAndAddExtension(
        String oid,
        boolean critical,
        X509Certificate cert)
        throws CertificateParsingException
    {
        //
        // Return a ASN.1 wrapped octet string.
        //  
        byte[] extValue = cert.getExtensionValue(oid);
        // A missing extension throws here instead of being skipped.
        if (extValue == null)
        {
            throw new CertificateParsingException("extension " + oid + " not present");
        }
        
        try
        {
            // Removes the OCTET STRING that getExtensionValue adds, so the value is wrapped only
            // once when it is added again.
            DEREncodable value = X509ExtensionUtil.fromExtensionValue(extValue);

            this.addExtension(oid, critical, value);
        }
        catch (IOException e)
        {
            throw new CertificateParsingException(e.toString());
        }
    }
    
    /**
     * Add a given extension field for the standard extensions tag (tag 3), 
     * copying the extension value from another certificate.
     * @throws CertificateParsingException if the extension cannot be extracted.
     */
    public void copyAndAddExtension(
        DERObjectIdentifier  oid,
        boolean             critical,
        X509Certificate     cert)
        throws CertificateParsingException
    {
        this.copyAndAddExtension(oid.getId(), critical, cert);
    }
	
    
    /**
     * Generate a new X509Certificate.
     * 
     * @param key the private key of the issuer used to sign this certificate.
     * @return an X509Certificate
     * @exception NoSuchAlgorithmException if the signature algorithm cannot be identified
     * @exception SignatureException if there is an exception creating the signature
     * @exception InvalidKeyException if the key used for signing is invalid.
     * @exception CertificateEncodingException if there is an error encoding the certificate information
     * @exception IllegalStateException if the  generator is not correctly initialised.
     */
    public synchronized X509Certificate generate(
        PrivateKey key)
        throws CertificateEncodingException, IllegalStateException,
            NoSuchAlgorithmException, SignatureException, InvalidKeyException
    {
        TBSCertificateStructure tbsCert = null;
        byte[] signature = null;
        
        try {
	        tbsCert = this.buildTbsCertificate();
	
	        SignParams signParams = SignParams.getInstance(sigAlgName, key);
	        // Signs the DER of the TBS with sigAlgName. The key must fit the algorithm already
	        // recorded in the TBS.
	        signature = cryptoToken.sign(signParams, tbsCert.getDEREncoded());
		}catch (PKICryptoException e) {
			 throw new CertificateEncodingException("exception encoding TBS cert", e);
		}
        
        try
        {
            return this.createCertificate(tbsCert, signature);
        }
        catch (CertificateParsingException e)
        {
            throw new CertificateEncodingException("exception producing certificate object", e);
        }
    }

    private TBSCertificateStructure buildTbsCertificate()
    {
        // The extensions field is set only when something has been added. The added extensions
        // stay in place across calls until reset.
        if (!this.extensionsGenerator.isEmpty())
        {
            this.tbsGenerator.setExtensions(this.extensionsGenerator.generate());
        }

        return this.tbsGenerator.generateTBSCertificate();
    }
    
    private X509Certificate createCertificate(TBSCertificateStructure tbsCert, byte[] signature) throws CertificateParsingException
    {
        // X.509 fixes this order: TBS, then signature algorithm, then signature bits.
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(tbsCert);
        v.add(this.sigAlgId);
        v.add(new DERBitString(signature));

        return new X509CertificateObject(new X509CertificateStructure(new DERSequence(v)));
    }
    
    
    /**
     * Returns a name with the RDNs of the given name in reverse order.
     */
    private X500Name reverseRdns(X500Name subject)
    {
        List<RDN> tmpList = new Vector<RDN>();
        
        for(RDN item : subject.getRDNs()){
        	tmpList.add(item);
        }
              
        // Reverses the RDN order; for example, C, O, CN becomes CN, O, C.
        Collections.reverse(tmpList);

        return new X500Name(tmpList.toArray(new RDN[tmpList.size()]));
    }
}
