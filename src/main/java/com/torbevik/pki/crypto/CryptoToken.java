package com.torbevik.pki.crypto;

import com.torbevik.pki.crypto.params.CipherParams;
import com.torbevik.pki.crypto.params.DigestParams;
import com.torbevik.pki.crypto.params.KeyPairParams;
import com.torbevik.pki.crypto.params.KeyParams;
import com.torbevik.pki.crypto.params.MACParams;
import com.torbevik.pki.crypto.params.SignParams;
import com.torbevik.pki.crypto.params.VerifySignParams;

import java.security.KeyPair;

import javax.crypto.SecretKey;

/**
 *
 * @category 加密接口定义
 */
public interface CryptoToken {

	/**
	 * 加密服务提供商名称
	 */
	String DC_SOFT_CRYPT = "TorbeVikSoftToken";

	/**
	 * JCA provider name passed to every getInstance call in DCToken. If no provider is registered
	 * under this name, each lookup throws NoSuchProviderException, so the provider must be added
	 * to java.security.Security before any token operation.
	 */
	String TORBEVIK_JCE_SOFT_PROVDER = "TorbeVik-JCE";

	/**
	 * 计算MAC
	 * 
	 * @param data
	 *            需要做MAC运算的明文数据
	 * @param macParams
	 *            密钥数据和算法
	 * @return 返回MAC数据
	 * @throws PKICryptoException
	 *             加密异常
	 */
	public byte[] mac(byte[] data, MACParams macParams) throws PKICryptoException;
	
	/**
	 * 验证MAC
	 * @param data 需要做MAC运算的明文数据
	 * @param mac 之前运算得到的MAC数据
	 * @param macParams 密钥数据和算法
	 * @return 验证是否一致
	 * @throws PKICryptoException 加密异常
	 */
	public boolean verifyMac(byte[] data, byte[] mac, MACParams macParams) throws PKICryptoException;

	/**
	 * 生成对称密钥
	 * 
	 * @param params
	 *            密钥相关参数，如算法，密钥长度等
	 * @return 返回密钥对象
	 * @throws PKICryptoException
	 *             加密异常
	 */
	public SecretKey generatorKey(KeyParams params) throws PKICryptoException;

	/**
	 * 生成非对称密钥对
	 * 
	 * @param params
	 *            密钥相关参数，如算法，密钥长度等
	 * @return 返回生成的密钥对
	 * @throws PKICryptoException
	 *             加密异常
	 */
	public KeyPair generatorKeyPair(KeyPairParams params) throws PKICryptoException;

	/**
	 * @param signParams
	 *            相关参数，如签名算法，私钥等等
	 * @param data 需要签名的数据
	 * @return 返回签名结果数据
	 * @throws PKICryptoException 加密异常
	 */
	public byte[] sign(SignParams signParams, byte[] data) throws PKICryptoException;

	/**
	 * @param verifySignParams 需要做的相关参数，如签名算法，公钥等
	 * @param data 需要验证签名的原始数据
	 * @param signData 签名结果数据
	 * @return 返回验证结果
	 * @throws PKICryptoException 加密异常
	 */
	public boolean verifySign(VerifySignParams verifySignParams, byte[] data, byte[] signData)
			throws PKICryptoException;

	/**
	 * @param cipherParams 加密算法参数，如加密算法，密钥链等等
	 * @param data 待加密原文
	 * @return 返回加密后的密文
	 * @throws PKICryptoException 加密异常
	 */
	public byte[] encrypt(CipherParams cipherParams, byte[] data) throws PKICryptoException;

	/**
	 * @param cipherParams 加密算法参数，如加密算法，密钥链等等
	 * @param data 待解密密文
	 * @return 返回解密出的原文
	 * @throws PKICryptoException 加密异常
	 */
	public byte[] decrypt(CipherParams cipherParams, byte[] data) throws PKICryptoException;

	/**
	 * 生成摘要数据
	 * 
	 * @param data
	 *            待摘要的原文
	 * @param digestParams
	 *            摘要算法等参数
	 * @return 返回摘要数据
	 * @throws PKICryptoException
	 *             加密异常
	 */
	public byte[] digest(byte[] data, DigestParams digestParams) throws PKICryptoException;

}
