/*
 * Makes and checks MD5-with-RSA signatures. encrypt signs the GBK bytes of a string with a private
 * key and returns Base64 text. verify decodes such Base64 text and checks it against raw bytes
 * with the public key.
 */
package com.solravan.blueToothIDReader;

import android.util.Base64;

import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * 1.私钥签名 2.公钥验证
 * 
 */
public class SignUtil {
	/***
	 * MD5加RSA证书签
	 */	
	public static String encrypt(RSAPrivateKey prvKey, String data) throws Exception {
		// For an encrypt signature to pass verify, verify must be given these same GBK bytes.
		byte[] byteDatas = data.getBytes("GBK");
		Signature sign = Signature.getInstance("MD5WithRSA");
		sign.initSign(prvKey);
		sign.update(byteDatas);
		return Base64.encodeToString(sign.sign(), Base64.DEFAULT);

	}

	/****
	 * 证书验签
	 */
	public static boolean verify(RSAPublicKey pubKey, String signature, byte[] data)
			throws Exception {
		Signature sign = Signature.getInstance("MD5WithRSA");
		sign.initVerify(pubKey);
		sign.update(data);
		return sign.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
