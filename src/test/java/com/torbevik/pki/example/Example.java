package com.torbevik.pki.example;

import com.torbevik.pki.crypto.DCToken;
import com.torbevik.pki.crypto.params.KeyPairParams;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.pkcs.SM2PKCS10;
import com.torbevik.pki.pkcs.SM2PKCS7;
import com.torbevik.pki.x509.cert.SM2X509Cert;
import com.torbevik.stubs.jce.TorbeVikJceProvider;

import java.security.KeyPair;
import java.security.Security;

/**
 * What a caller does: an SM2 key pair, a self-signed certificate, a PKCS#10 request and a PKCS#7
 * chain for the subject DN given as the first argument.
 */
public final class Example {

	public static void main(String[] args) throws Exception {
		String subject = args.length > 0 ? args[0] : "CN=Example,O=TorbeVik,C=CN";
		Security.addProvider(new TorbeVikJceProvider());

		DCToken token = new DCToken();
		KeyPair pair = token.generatorKeyPair(KeyPairParams.getInstance(KeyPairParams.SM2_KEY, 256));
		SM2X509Cert cert = new SM2X509Cert(
				token.signSelfCertificate(subject, 365, SignParams.SIGN_SM3_SM2, pair).getEncoded());
		SM2PKCS10 request = new SM2PKCS10(token, SignParams.SIGN_SM3_SM2, subject, null, pair);
		SM2PKCS7 chain = new SM2PKCS7(new SM2X509Cert[] { cert });

		System.out.print(cert.getCertEncodedPem());
		System.out.println(cert.verify(pair.getPublic()));
		System.out.print(request.getPKCS10Base64(true));
		System.out.print(chain.getPKCS10Base64(true));
	}
}
