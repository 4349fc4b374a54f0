package com.torbevik.pki.pkcs;

import com.torbevik.b146.c16.asn1.ASN1EncodableVector;
import com.torbevik.b146.c16.asn1.ASN1InputStream;
import com.torbevik.b146.c16.asn1.ASN1Sequence;
import com.torbevik.b146.c16.asn1.BERSet;
import com.torbevik.b146.c16.asn1.cms.SignedData;
import com.torbevik.b146.c16.asn1.pkcs.ContentInfo;
import com.torbevik.b146.c16.asn1.pkcs.PKCSObjectIdentifiers;
import com.torbevik.b146.c16.asn1.x509.X509CertificateStructure;
import com.torbevik.b146.c16.util.io.Streams;
import com.torbevik.pki.util.Base64;
import com.torbevik.pki.x509.cert.SM2X509Cert;
import com.torbevik.pki.x509.cert.X509CertException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * @description PKCS #7: Cryptographic Message Syntax.
 */
public final class SM2PKCS7 {
    /** The PKCS7 encode line length, the constants value is 76. */
    private static final int LINE_LENGTH = 76;
    /** PKCS7 begin marked. */
    private static final String BEGIN_MARKER = "-----BEGIN PKCS7-----";
    /** PKCS7 end marked. */
    private static final String END_MARKER = "-----END PKCS7-----";
    /** PKCS7 ContentInfo that this class is useing SignedData structure. */
    ContentInfo contentInfo;
    /** SM2X509Cert Certificates that from the inner SignedData structure to be considered. */
    SM2X509Cert[] certs;

    /**
     * get SM2X509Cert certificates that from the inner SignedData structure.
     * 
     * @return {@link SM2X509Cert}
     */
    public SM2X509Cert[] getCerts() {
	return this.certs;
    }

    /**
     * PKCS7 construct method.
     * 
     * @param contentInfo the ContentInfo.
     */
    public SM2PKCS7(ContentInfo contentInfo) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS7        -------------- ");
	System.out.println("");

	// Rejects anything other than signedData and fills certs from it.
	this.contentInfo = contentInfo;
	checkContentType();
    }

    /**
     * PKCS7 construct method.
     * 
     * @param certs the certificates of the chain.
     */
    public SM2PKCS7(SM2X509Cert[] certs) throws CertPathValidatorException, PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS7        -------------- ");
	System.out.println("");

	// Certificates are added in chain order, leaf first, so the encoded set follows the chain.
	Collection orderedCerts = orderCertificates(certs);
	ASN1EncodableVector asn1Vector = new ASN1EncodableVector();

	SM2X509Cert certTmp;
	Iterator it = orderedCerts.iterator();
	// byte array of der format.
	byte[] encodeTmp;
	X509CertificateStructure x509cs;

	while (it.hasNext()) {
	    certTmp = (SM2X509Cert) it.next();
	    // A certificate that cannot be encoded is only logged and left out of the set.
	    try {
		encodeTmp = certTmp.getX509Certificate().getEncoded();
		x509cs = X509CertificateStructure.getInstance((new ASN1InputStream(encodeTmp))
			.readObject());
		asn1Vector.add(x509cs);
	    } catch (CertificateEncodingException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}

	// This is a certs-only SignedData: no digest algorithms, signers or CRLs, and encapsulated
	// data with no content.
	BERSet digestAlgorithms = new BERSet();
	BERSet certificates = new BERSet(asn1Vector);
	BERSet crls = new BERSet();
	BERSet signerInfos = new BERSet();

	com.torbevik.b146.c16.asn1.cms.ContentInfo encapInfo = new com.torbevik.b146.c16.asn1.cms.ContentInfo(
		PKCSObjectIdentifiers.data, null);

	SignedData sd = new SignedData(digestAlgorithms, encapInfo, certificates, crls,
		signerInfos);

	// Reads the certificates back from the built structure, so getCerts matches what getEncoded
	// writes.
	loadCertificates(sd);

	this.contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, sd);
    }

    /**
     * PKCS7 construct method.
     * 
     * @param p7bPath path of the PKCS7 file.
     */
    public SM2PKCS7(String p7bPath) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS7        -------------- ");
	System.out.println("");

	InputStream inputStream = null;

	try {
	    inputStream = new FileInputStream(p7bPath);
	    // The whole file is read to its end. The finally block closes it whatever parse does.
	    byte[] p7bData = Streams.readAll(inputStream);
	    parse(p7bData);
	} catch (FileNotFoundException e) {
	    throw new PKCSException("Thie p7bfile [" + p7bPath + "] is not found." , e);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PKCSException("Thie p7bfile [" + p7bPath + "] read append io exception." , e);
	} finally {
	    if (null != inputStream) {
		try {
		    inputStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * PKCS7 construct method.
     * 
     * @param inputStream stream of the PKCS7 encoding.
     */
    public SM2PKCS7(InputStream inputStream) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS7        -------------- ");
	System.out.println("");

	try {
	    // Unlike the path constructor, this one never closes the stream; the caller keeps
	    // ownership.
	    byte[] p7bData = Streams.readAll(inputStream);
	    parse(p7bData);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PKCSException("Thie InputStream [" + inputStream + "] read append io exception." , e);
	}
    }

    /**
     * PKCS7 construct method.
     * 
     * @param p7bEncode byte array of PKCS7 structure.
     */
    public SM2PKCS7(byte[] p7bEncode) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS7        -------------- ");
	System.out.println("");

	parse(p7bEncode);
    }

    private void parse(byte[] p7bEncode) throws PKCSException {
	// remove PKCS7 begin marked.
	String temp = new String(p7bEncode);
	if (temp.indexOf(BEGIN_MARKER) != -1) {
	    temp = temp.replaceAll(BEGIN_MARKER, "");
	    p7bEncode = temp.getBytes();
	}
	// remove PKCS7 end marked.
	if (temp.indexOf(END_MARKER) != -1) {
	    temp = temp.replaceAll(END_MARKER, "");
	    p7bEncode = temp.getBytes();
	}
	// decode the base64 form.
	if (Base64.isBase64Encode(p7bEncode)) {
	    // Base64 is decoded from the converted form of the marker-stripped bytes.
	    p7bEncode = Base64.decode(Base64.convert(p7bEncode));
	}

	ByteArrayInputStream bais = new ByteArrayInputStream(p7bEncode);
	ASN1InputStream ais = new ASN1InputStream(bais);
	try {
	    // The top-level object must be a sequence; anything else raises an unchecked
	    // ClassCastException. An IOException becomes a PKCSException.
	    contentInfo = ContentInfo.getInstance((ASN1Sequence) ais.readObject());
	    checkContentType();
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PKCSException("The PKCS7 encode can't be parsed.", e);
	} finally {
	    if (null != bais) {
		try {
		    bais.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (null != ais) {
		try {
		    ais.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    private void loadCertificates(SignedData sd) throws PKCSException {
	// Each entry of the certificates set is wrapped, then the whole list is ordered. A chain that
	// cannot be ordered becomes a PKCSException.
	Enumeration en = sd.getCertificates().getObjects();
	Vector vect = new Vector();

	while (en.hasMoreElements()) {
	    vect.add(new SM2X509Cert(X509CertificateStructure.getInstance(en.nextElement())));
	}
	
	SM2X509Cert[] certArray = new SM2X509Cert[vect.size()];
	vect.toArray(certArray);
	
	Collection orderedCerts;
	
	try{
	    orderedCerts = orderCertificates(certArray);
	    certs = new SM2X509Cert[orderedCerts.size()];
	    orderedCerts.toArray(certs);
	} catch(CertPathValidatorException e) {
	    e.printStackTrace();
	    throw new PKCSException("Order certificate chain append exception." , e);
	}
    }

    private void checkContentType() throws PKCSException {
	// Compares dotted OID strings. Only signedData is accepted, so a successful check always
	// leaves certs filled.
	if (!contentInfo.getContentType().getId().equals(PKCSObjectIdentifiers.signedData.getId())) {
	    throw new PKCSException("The content type [" + contentInfo.getContentType() + "] is invalid.");
	}
	// get the SignedData object from the signed container
	SignedData data = SignedData.getInstance(contentInfo.getContent());
	loadCertificates(data);
    }

    /**
     * get PKCS7 inner field contentInfo.
     * 
     * @return {@link ContentInfo} The PKCS7 ContentInfo that this class is useing SignedData structure.
     */
    public ContentInfo getContentInfo() {
	return this.contentInfo;
    }

    /**
     * set PKCS7 inner field contentInfo.
     * 
     * @param contentInfo The PKCS7 ContentInfo that this class is useing SignedData structure.
     */
    public void setContentInfo(ContentInfo contentInfo) {
	// Replaces the content without checking its type or reloading certs, so getCerts keeps
	// describing the previous content.
	this.contentInfo = contentInfo;
    }

    /**
     * Order the certificates in a certificate chain.
     * 
     * @param certs
     * @return The ordered collection of certificates.
     */
    private synchronized Collection orderCertificates(SM2X509Cert[] certs) throws CertPathValidatorException {
	// build ordered list (follow the issuerDN/subjectDN)
	ArrayList orderedList = new ArrayList();

	SM2X509Cert rootCert = null;
	// Keyed by issuer DN, so a later certificate with the same issuer replaces an earlier one.
	HashMap caCertMap = new HashMap();
	ArrayList subjectDNList = new ArrayList();
	try {
	    for (int i = 0; i < certs.length; i++) {
		// With several self-signed certificates, the last one becomes the root.
		if (certs[i].isSelfSigned()) {
		    rootCert = certs[i];
		} else {
		    caCertMap.put(certs[i].getIssuerDN(), certs[i]);
		    subjectDNList.add(certs[i].getSubjectDN());
		}
	    }
	} catch (Exception e) {
	    // A failure reading a certificate's names is only logged. Ordering continues with the
	    // certificates read before it.
	    e.printStackTrace();
	    System.out.println("order certificate chain error, certs length:" + certs.length);
	    for (SM2X509Cert cert : certs) {
		if (null != cert) {
		    try {
			System.out.println("order certificate chain error, cert context:"
				+ cert.getCertEncodedPem());
		    } catch (X509CertException e1) {
			e1.printStackTrace();
		    }
		} else {
		    System.out.println("order certificate chain error, cert is null:" + cert);
		}
	    }
	}

	// no self-signed certificate: take the one whose issuer is not among the subjects
	if (rootCert == null) {
	    // If several certificates qualify, the last one in the map's iteration order wins.
	    Set highLevelCA = caCertMap.keySet();
	    Iterator it = highLevelCA.iterator();
	    while (it.hasNext()) {
		String issuerDN = (String) it.next();
		if (!subjectDNList.contains(issuerDN)) {
		    rootCert = (SM2X509Cert) caCertMap.get(issuerDN);
		}
	    }
	}

	if (rootCert == null) {
	    throw new CertPathValidatorException("No root CA certificate found in certificate" + "list");
	}

	orderedList.add(0, rootCert);
	int i = 0;
	SM2X509Cert certTemp = rootCert;
	// Each step prepends the certificate issued by the current one. The counter bounds the walk so
	// a naming cycle cannot loop forever; exceeding it throws below.
	while (certs.length != orderedList.size() && (i <= certs.length)) {
	    SM2X509Cert cert = (SM2X509Cert) caCertMap.get(certTemp.getSubjectDN());
	    if (cert == null) {
		String temp = "CA root cert subject:";
		Iterator it = caCertMap.keySet().iterator();
		while (it.hasNext()) {
		    temp += it.next() + ";";
		}
		throw new CertPathValidatorException("Error building certificate path," + "root subject:"
			+ certTemp.getSubjectDN() + ", cacertmap size:" + caCertMap.size() + "," + temp);
	    }
	    orderedList.add(0, cert);
	    certTemp = cert;
	    i++;
	}

	if (i > certs.length) {
	    throw new CertPathValidatorException("Error building certificate path");
	}

	return orderedList;
    }

    /**
     * get PKCS7 private field ContentInfo's Derencode.
     * 
     * @return byte[] Return PKCS7 private field {@link ContentInfo} Derencode, or null on error.
     */
    public byte[] getEncoded() {
	// Errors surface as null rather than an exception, so callers must handle null.
	try {
	    return this.getContentInfo().getDEREncoded();
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * get PKCS7 private field ContentInfo's Derencode base64 encode and marked.<br>
     * 
     * Default marked is BEGIN_MARKER and END_MARKER.
     * 
     * @param withHeader whether to add the markers and line breaks.
     * @return String Return PKCS7 private field {@link ContentInfo}
     *         Derencode base64 encode string.
     */
    public String getPKCS10Base64(boolean withHeader) {
	String temp = new String(Base64.encode(this.getEncoded()));

	if (!withHeader) {
	    return temp;
	}
	// return with marked
	String buf = BEGIN_MARKER + "\n";
	// Same 76-character wrapping as the request output, framed by the PKCS7 markers.
	for (int i = 0; i < temp.length(); i += LINE_LENGTH) {
	    if ((i + LINE_LENGTH) > temp.length()) {
		buf += temp.substring(i, temp.length()) + "\n";
	    } else {
		buf += temp.substring(i, i + LINE_LENGTH) + "\n";
	    }
	}
	buf += END_MARKER + "\n";
	return buf;
    }

    /**
     * write the PKCS7 encoded byte array to a file.
     *
     * @param file out file.
     * @throws IOException 
     */
    public void saveToFile(File file) throws IOException {
	OutputStream stream = new FileOutputStream(file);
	try {
	    stream.write(this.getEncoded());
	} finally {
	    stream.close();
	}
    }

    /**
     * write the PKCS7 encoded byte array to a file.
     *
     * @param fileName out file path.
     * @throws IOException 
     */
    public void saveToFile(String fileName) throws IOException {
        File file = new File(fileName);
        // Creates the file if missing. An existing file is truncated and overwritten.
        if (!file.exists()) {
            file.createNewFile();
        }
        saveToFile(file);
    }
}
