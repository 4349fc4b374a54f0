/*
 * Each operation looks up a standard JCA engine (Mac, KeyGenerator, KeyPairGenerator, Signature,
 * MessageDigest or Cipher) from the provider named TORBEVIK_JCE_SOFT_PROVDER, initialises it from
 * the params object, feeds the data in one call and returns the result. A fresh engine is created
 * per call, so no state is shared between calls. That provider must already be registered with the
 * JCA, or every call fails with a PKICryptoException. Checked JCA exceptions are wrapped in
 * PKICryptoException with the original as cause. encrypt and decrypt both go through crypt, and
 * signSelfCertificate hands this token to the certificate generator.
 */
package com.torbevik.pki.crypto;

import com.torbevik.pki.crypto.param.CBCParam;
import com.torbevik.pki.crypto.param.PBEParam;
import com.torbevik.pki.crypto.params.CipherParams;
import com.torbevik.pki.crypto.params.DigestParams;
import com.torbevik.pki.crypto.params.KeyPairParams;
import com.torbevik.pki.crypto.params.KeyParams;
import com.torbevik.pki.crypto.params.MACParams;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.crypto.params.VerifySignParams;
import com.torbevik.pki.x509.cert.X509SM2CertGenerator;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 *
 * @category 实现CryptoToken
 *
 */
public final class DCToken implements CryptoToken {

	/**
	 * The key in macParams must suit the named MAC algorithm, otherwise the InvalidKeyException is
	 * wrapped as "The key is invalid."
	 */
	public byte[] mac(byte[] data, MACParams macParams) throws PKICryptoException {
		Mac mac;
		try {
			mac = Mac.getInstance(macParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			mac.init(macParams.getKey());
			mac.update(data);
			// doFinal returns the whole tag for the single update above; the Mac instance is then
			// dropped.
			return mac.doFinal();
		}catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new PKICryptoException("The algorithm ["+macParams.getAlgorithm()+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new PKICryptoException("The JCE Provider [" + TORBEVIK_JCE_SOFT_PROVDER + "] is not found.", e);
		}catch (InvalidKeyException e1) {
			e1.printStackTrace();
			throw new PKICryptoException("The key is invalid.",e1);
		}
	}
	
	/**
	 * Recomputes the tag exactly as mac does and compares it with the given one; a tag of a
	 * different length gives false rather than an exception.
	 */
	public boolean verifyMac(byte[] data, byte[] mac,MACParams macParams) throws PKICryptoException {
		Mac maccalc;
		try {
			maccalc = Mac.getInstance(macParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			maccalc.init(macParams.getKey());
			maccalc.update(data);
			byte[] macvalue = maccalc.doFinal();
			// Compares the byte contents of the two arrays in constant time, so the time taken does
			// not tell how many leading bytes match.
			return MessageDigest.isEqual(macvalue, mac);
		}catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new PKICryptoException("The algorithm ["+macParams.getAlgorithm()+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new PKICryptoException("The JCE Provider [" + TORBEVIK_JCE_SOFT_PROVDER + "] is not found.", e);
		}catch (InvalidKeyException e1) {
			e1.printStackTrace();
			throw new PKICryptoException("The key is invalid.",e1);
		}
	}

	@Override
	public SecretKey generatorKey(KeyParams params) throws PKICryptoException {
		KeyGenerator keyGenerator = null;
		try {
			keyGenerator = KeyGenerator.getInstance(params.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			// init(int) throws the unchecked InvalidParameterException for a size the algorithm
			// rejects, and that exception is not caught here.
			keyGenerator.init(params.getKeySize());
			return keyGenerator.generateKey();
		}catch(NoSuchAlgorithmException e) {
			throw new PKICryptoException("The algorithm ["+params.getAlgorithm()+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new PKICryptoException("The key is invalid.",e);
		}
	}

	@Override
	public KeyPair generatorKeyPair(KeyPairParams params) throws PKICryptoException{
		KeyPairGenerator keyGen;
		try {
			keyGen = KeyPairGenerator.getInstance(params.getAlgorithm(),TORBEVIK_JCE_SOFT_PROVDER);
			keyGen.initialize(params.getKeySize());
			return keyGen.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new PKICryptoException("The algorithm ["+params.getAlgorithm()+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new PKICryptoException("The JCE Provider [" + TORBEVIK_JCE_SOFT_PROVDER + "] is not found.", e);
		}
	}

	/**
	 * With names such as SHA256withRSA the engine hashes the data itself, so the caller passes the
	 * raw message, not a digest.
	 */
	public byte[] sign(SignParams signParams,byte[] data) throws PKICryptoException {
		try {
			Signature signer = Signature.getInstance(signParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			signer.initSign(signParams.getPrivateKey());
			signer.update(data);
			return signer.sign();
		} catch (SignatureException e) {
			throw new PKICryptoException("signature failed.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PKICryptoException("The algorithm ["+signParams.getAlgorithm()+"] is not found.",e);
		} catch (InvalidKeyException e) {
			throw new PKICryptoException("The key ["+signParams.getPrivateKey()+"] is invalid.",e);
		}catch (NoSuchProviderException e) {
			throw new PKICryptoException("The JCE Provider [" + TORBEVIK_JCE_SOFT_PROVDER + "] is not found.", e);
		}
	}
	
	/**
	 * A well-formed signature that does not match returns false; a signature the engine cannot
	 * parse raises SignatureException, which is wrapped.
	 */
	public boolean verifySign(VerifySignParams verifySignParams,byte[] data,byte[] signData)throws PKICryptoException {
		try {
			Signature signature = Signature.getInstance(verifySignParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			signature.initVerify(verifySignParams.getPublicKey());
			signature.update(data);
			return signature.verify(signData);
		} catch (SignatureException e) {
			throw new PKICryptoException("signature failed.", e);
		} catch (NoSuchAlgorithmException e) {
			throw new PKICryptoException("The algorithm ["+verifySignParams.getAlgorithm()+"] is not found.",e);
		} catch (InvalidKeyException e) {
			throw new PKICryptoException("The key is invalid.",e);
		}catch (NoSuchProviderException e) {
			throw new PKICryptoException("The key is invalid.",e);
		}
	}

	@Override
	public byte[] encrypt(CipherParams cipherParams, byte[] data) throws PKICryptoException {
		// Both directions share crypt, so mode selection and parameter handling stay identical for
		// encrypt and decrypt.
		return crypt(cipherParams,true,data);
	}

	@Override
	public byte[] decrypt(CipherParams cipherParams, byte[] data) throws PKICryptoException {
		return crypt(cipherParams,false,data);
	}

	@Override
	public byte[] digest(byte[] data, DigestParams digestParams) throws PKICryptoException {
		try {
			MessageDigest digest = MessageDigest.getInstance(digestParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);
			digest.update(data);
			return digest.digest();
		}catch(NoSuchAlgorithmException e) {
			throw new PKICryptoException("The algorithm ["+digestParams.getAlgorithm()+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			throw new PKICryptoException(e);
		}
	}
	
	/**
	 * Chooses how to initialise the cipher by testing the transformation name for substrings in a
	 * fixed order (PBE, then CBC, then IES); the first match wins. For example, a name containing
	 * both PBE and CBC takes the PBE branch and uses salt and iterations, not an IV.
	 */
	private byte[] crypt(CipherParams cipherParams, boolean encrypt, byte[] data)throws PKICryptoException {
		Cipher cipher;
		// The key's own algorithm name, used only in the NoSuchAlgorithmException message.
		String algorithm = cipherParams.getKey().getAlgorithm();
		try {
			cipher = Cipher.getInstance(cipherParams.getAlgorithm(), TORBEVIK_JCE_SOFT_PROVDER);

			int mode;
			if(encrypt) {
				mode = Cipher.ENCRYPT_MODE;
			}else {
				mode = Cipher.DECRYPT_MODE;
			}
			String algorithmName = cipherParams.getAlgorithm();
			// cipherParams.getParam() must hold a PBEParam here, and decryption must use the same
			// salt and iteration count as encryption.
			if(algorithmName.indexOf("PBE") != -1) {
				PBEParam pbeparam = (PBEParam) cipherParams.getParam();
				if(pbeparam == null) {
					throw new PKICryptoException("PBE参数为空");
				}
				// With a default PBEParam this is an 8-byte random salt and 1000 iterations.
				PBEParameterSpec spec = new PBEParameterSpec(pbeparam.getSalt(), pbeparam.getIterations());
				cipher.init(mode, cipherParams.getKey(), spec);
			}else if(algorithmName.indexOf("CBC") != -1) {
				// For CBC, decryption only recovers the plaintext if it is given the same IV bytes
				// that were used to encrypt.
				CBCParam cbcparam = (CBCParam) cipherParams.getParam();
				if(cbcparam == null) {
					throw new PKICryptoException("CBC参数为空");
				}
				IvParameterSpec spec = new IvParameterSpec(cbcparam.getIv());
				cipher.init(mode, cipherParams.getKey(), spec);
			}else if(algorithmName.indexOf("IES") != -1){
				// The spec is passed through from cipherParams as is, with no null check in this
				// method.
				cipher.init(mode, cipherParams.getKey(), cipherParams.getAlgorithmParameterSpec());
			}else {
				// Transformations that match none of the three substrings are initialised with the
				// key alone.
				cipher.init(mode, cipherParams.getKey());
			}
			// The whole input is processed in one doFinal; wrong padding or input length surfaces
			// as BadPaddingException or IllegalBlockSizeException, each wrapped.
			return cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new PKICryptoException("The algorithm ["+algorithm+"] is not found.",e);
		}catch (NoSuchProviderException e) {
			throw new PKICryptoException(e);
		} catch (NoSuchPaddingException e) {
			throw new PKICryptoException(e);
		} catch (InvalidKeyException e) {
			throw new PKICryptoException(e);
		} catch (IllegalBlockSizeException e) {
			throw new PKICryptoException(e);
		} catch (BadPaddingException e) {
			throw new PKICryptoException(e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new PKICryptoException(e);
		} 
	}

	/**
	 * 自签名生成证书，只支持X509V3国密版
	 * 
	 * @param subject
	 *            用户DN
	 * @param validityDays
	 *            有效天数
	 * @param signatureAlgorithm
	 *            签名算法
	 * @param keyPair
	 *            使用该密钥对生成
	 *
	 * @return 生成的自签名证书
	 * 
	 * @throws Exception
	 *             公钥为空或证书生成失败
	 */
	public X509Certificate signSelfCertificate(String subject, int validityDays, String signatureAlgorithm, KeyPair keyPair) throws Exception {
		// Validity starts now and ends validityDays days later, e.g. 365 gives the same time one year
		// on. Calendar.add rolls over month and year boundaries.
		Calendar calendar = Calendar.getInstance();
		Date beginDate = calendar.getTime();
		calendar.add(Calendar.DAY_OF_YEAR, validityDays);
		Date endDate = calendar.getTime();
		// The generator is given this token.
		X509SM2CertGenerator certgen = new X509SM2CertGenerator(this);
		// The serial number is the start time in milliseconds since the epoch, so later
		// certificates get larger serials.
		certgen.setSerialNumber(BigInteger.valueOf(beginDate.getTime()));
		certgen.setSignatureAlgorithm(signatureAlgorithm);
		certgen.setSubjectDN(subject);
		PublicKey pubkey = keyPair.getPublic();
		// A missing public key stops generation with a plain Exception before any signing takes
		// place.
		if (null != pubkey) {
			certgen.setPublicKey(pubkey);
		} else {
			throw new Exception("Public key is null");
		}
		certgen.setNotBefore(beginDate);
		certgen.setNotAfter(endDate);
		// The issuer DN is the subject DN, and generate signs with the same pair's private key,
		// which makes the certificate self-signed.
		certgen.setIssuerDN(subject);
		return certgen.generate(keyPair.getPrivate());
	}

}
