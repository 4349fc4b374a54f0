package com.torbevik.pki.pkcs;

import com.torbevik.b146.c16.asn1.ASN1Set;
import com.torbevik.b146.c16.asn1.x500.X500Name;
import com.torbevik.b146.c16.asn1.x509.SubjectPublicKeyInfo;
import com.torbevik.b146.c16.util.io.Streams;
import com.torbevik.pki.crypto.CryptoToken;
import com.torbevik.pki.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * PKCS 10 Certificate Signing Request(CSR).
 */
public final class SM2PKCS10 {
    /** The PKCS 10 base64 encode line length constants value is 76. */
    private static final int LINE_LENGTH = 76;
    /** new PKCS10 Request begin marked. */
    private static final String BEGIN_NEW_REQUEST = "-----BEGIN NEW CERTIFICATE REQUEST-----";
    /** new PKCS10 Request end marked. */
    private static final String END_NEW_REQUEST = "-----END NEW CERTIFICATE REQUEST-----";
    /** PKCS10 Request begin marked. */
    private static final String BEGIN_REQUEST = "-----BEGIN CERTIFICATE REQUEST-----";
    /** PKCS10 Request end marked. */
    private static final String END_REQUEST = "-----END CERTIFICATE REQUEST-----";

    /**
     * Every constructor either sets this or throws, so the getters below read it without a null
     * check.
     */
    private SM2PKCS10CertificationRequest certificationRequest;
    
    /**
     * Only the generating constructor sets this. For a parsed request it stays null and
     * getPublicKey derives the key from the request.
     */
    private PublicKey publicKey;
    private X500Name subject;

    /**
     * PKCS10 request construct method.<br>
     * 
     * @param token {@link CryptoToken}
     * @param p10File PKCS10 request file.
     * @throws PKCSException Can't read the PKCS10 file.
     */
    public SM2PKCS10(CryptoToken token, File p10File) throws PKCSException {
	InputStream in = null;
	try {
	    in = new FileInputStream(p10File);
	    // The file is read to its end before parsing.
	    byte[] p10Data = Streams.readAll(in);
	    parse(token, p10Data);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    throw new PKCSException("The p10 file [" + p10File + "] is not found.", e);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PKCSException("Can't read p10 file [" + p10File + "].", e);
	} finally {
	    // Runs whether parse succeeds or throws. A close failure is only printed, so it never
	    // replaces the exception already in flight.
	    if (null != in) {
		try {
		    in.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * PKCS10 request construct method.<br>
     * 
     * @param token {@link CryptoToken}
     * @param inputStream stream of the PKCS10 request encoding, closed afterwards.
     * @throws PKCSException Can't read the PKCS10 stream.
     */
    public SM2PKCS10(CryptoToken token, InputStream inputStream) throws PKCSException {
	try {
	    byte[] p10Data = Streams.readAll(inputStream);
	    parse(token, p10Data);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new PKCSException("Can't read p10 InputStream [" + inputStream + "].", e);
	} finally {
	    // The caller's stream is closed here in every case, so it cannot be reused after
	    // construction.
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
     * PKCS10 request construct method.<br>
     * 
     * @param token {@link CryptoToken}
     * @param bytes PKCS10 request encode byte array.
     */
    public SM2PKCS10(CryptoToken token, byte[] bytes) throws PKCSException {
	parse(token, bytes);
    }

    /**
     * PKCS10 parse method.<br>
     * Only parse PKCS10 request structure.
     *
     * @param token {@link CryptoToken}
     * @param bytes PKCS10 request encode byte array.
     * @throws PKCSException 
     * @see CryptoToken
     */
    private void parse(CryptoToken token, byte[] bytes) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS10       -------------- ");
	System.out.println("");

	// temp structure for head
	String temp = new String(bytes);
	// remove PKCS10 request begin marked.
	if (temp.indexOf(BEGIN_REQUEST) != -1) {
	    // Both the plain and the NEW header styles are accepted, and each marker is stripped
	    // wherever it occurs. replaceAll takes a regular expression, but the markers hold only
	    // dashes, letters and spaces, so they match literally.
	    temp = temp.replaceAll(BEGIN_REQUEST, "");
	    bytes = temp.getBytes();
	}
	// remove PKCS10 request end marked.
	if (temp.indexOf(END_REQUEST) != -1) {
	    temp = temp.replaceAll(END_REQUEST, "");
	    bytes = temp.getBytes();
	}
	// remove PKCS10 New format Request begin marked.
	if (temp.indexOf(BEGIN_NEW_REQUEST) != -1) {
	    temp = temp.replaceAll(BEGIN_NEW_REQUEST, "");
	    bytes = temp.getBytes();
	}
	// remove PKCS10 New format Request end marked.
	if (temp.indexOf(END_NEW_REQUEST) != -1) {
	    temp = temp.replaceAll(END_NEW_REQUEST, "");
	    bytes = temp.getBytes();
	}
	// decode the base64 form.
	if (Base64.isBase64Encode(bytes)) {
	    Base64.convert(bytes);
	    // Decoding reads temp, the marker-stripped text. Input without markers gives the same
	    // text, since temp was built from those bytes.
	    bytes = Base64.decode(temp.getBytes());
	}
	
	// Any decode or structure error becomes a PKCSException with the original as cause. The
	// subject is copied out here so getSubject needs no reparse.
	try {
	    certificationRequest = new SM2PKCS10CertificationRequest(bytes);
	    subject = X500Name.getInstance(certificationRequest.getCertificationRequestInfo().getSubject());
	} catch (Exception e1) {
	    e1.printStackTrace();
	    throw new PKCSException(e1);
	}
    }

    /**
     * Builds and signs a new request for subjectDN with the pair's private key. A null token is
     * rejected with an unchecked IllegalArgumentException before any work. subjectDN is parsed
     * before signing, so a malformed name fails first.
     */
    public SM2PKCS10(CryptoToken token, String signatureAlgorithm, String subjectDN, ASN1Set derAttr,
	    KeyPair pair) throws PKCSException {
	System.out.println("");
	System.out.println(" ------ http://www.pki-vendor.example ---- SampleSign ------ ");
	System.out.println(" --------------       PKCS10       -------------- ");
	System.out.println("");

	if (null == token) {
	    throw new IllegalArgumentException("The Crypto Token is null.");
	}

	this.subject = new X500Name(subjectDN);

	try {
	    certificationRequest = new SM2PKCS10CertificationRequest(token, signatureAlgorithm,
		    subject, pair.getPublic(), derAttr, pair.getPrivate());
	    this.publicKey = pair.getPublic();
	    
	    // The fresh request is checked against the pair's public key, so a mismatched pair or bad
	    // signature never yields an object.
	    if (!certificationRequest.verify(token, this.publicKey)) {
		throw new PKCSException("Could not verify PKCS10 cert signing request");
	    }
	} catch (InvalidKeyException e) {
	    e.printStackTrace();
	    throw new PKCSException("Could not gen PKCS10 cert signing request", e);
	} catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	    throw new PKCSException("Could not gen PKCS10 cert signing request", e);
	} catch (NoSuchProviderException e) {
	    e.printStackTrace();
	    throw new PKCSException("Could not gen PKCS10 cert signing request", e);
	} catch (SignatureException e) {
	    e.printStackTrace();
	    throw new PKCSException("Could not gen PKCS10 cert signing request", e);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new PKCSException("Could not gen PKCS10 cert signing request", e);
	}
    }

    /**
     * get PKCS10 Request private field certificationRequest.
     * 
     * @return {@link SM2PKCS10CertificationRequest} Return PKCS10 Request private field.
     */
    public SM2PKCS10CertificationRequest getPKCS10() {
	return this.certificationRequest;
    }

    /**
     * get PKCS10 Request private field certificationRequest's Derencode.
     * 
     * @return byte[] Return PKCS10 Request private field {@link SM2PKCS10CertificationRequest} Derencode.
     * @see SM2PKCS10CertificationRequest#getDEREncoded()
     */
    public byte[] getEncoded() {
	return this.certificationRequest.getDEREncoded();
    }

    /**
     * get PKCS10 Request private field certificationRequest's Derencode base64 encode and
     * marked.<br>
     * 
     * Default marked is BEGIN_NEW_REQUEST and END_NEW_REQUEST.
     * 
     * @return String Return PKCS10 Request private field {@link SM2PKCS10CertificationRequest} Derencode
     *         base64 encode string.
     * @see SM2PKCS10CertificationRequest#getDEREncoded()
     */
    public String getPKCS10Base64(boolean withHeader) {
	String temp = new String(Base64.encode(getEncoded()));

	if (!withHeader) {
	    return temp;
	}
	String buf = BEGIN_NEW_REQUEST + "\n";
	// Splits the Base64 text into 76-character lines, each ending in a newline. For example, 200
	// characters give lines of 76, 76 and 48.
	for (int i = 0; i < temp.length(); i += LINE_LENGTH) {
	    if ((i + LINE_LENGTH) > temp.length()) {
		buf += temp.substring(i, temp.length()) + "\n";
	    } else {
		buf += temp.substring(i, i + LINE_LENGTH) + "\n";
	    }
	}
	buf += END_NEW_REQUEST + "\n";
	return buf;
    }

    public void saveP10Der(String path) throws IOException {
        File p10 = new File(path);
        // Creates the file if missing. An existing file is truncated and overwritten by the write.
        if (!p10.exists()) {
            p10.createNewFile();
        }
        saveP10Der(p10);
    }

    public void saveP10Der(File file) throws IOException {
	OutputStream stream = new FileOutputStream(file);
	try {
	    stream.write(this.getEncoded());
	} finally {
	    stream.close();
	}
    }

    public PublicKey getPublicKey() {
	// The key is derived on every call and not cached. A derivation failure is only printed, and
	// the still-null field is returned.
	if (null == publicKey && null != certificationRequest) {
	    try {
		return certificationRequest.getPublicKey();
	    } catch (InvalidKeyException e) {
		e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	    } catch (NoSuchProviderException e) {
		e.printStackTrace();
	    }
	}

	return publicKey;
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
	return certificationRequest.getCertificationRequestInfo().getSubjectPublicKeyInfo();
    }

    public X500Name getSubject() {
	return this.subject;
    }
}
