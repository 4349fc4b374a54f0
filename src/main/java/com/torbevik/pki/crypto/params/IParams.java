package com.torbevik.pki.crypto.params;

/**
 * 加密参数接口
 */
public interface IParams {
	
	/**
	 * 设置算法
	 * @param algorithm 算法
	 */
	public abstract void setAlgorithm(String algorithm);
	
	/**
	 * 获取算法
	 * @return 算法
	 */
	public abstract String getAlgorithm();
	
}
