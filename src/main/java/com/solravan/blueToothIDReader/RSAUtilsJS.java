/*
 * Signs a string with one of two embedded RSA private keys: the chosen key is decoded from Base64
 * into a PKCS#8 key spec, built by the RSA KeyFactory, and handed with the data to
 * SignUtil.encrypt, whose result is returned unchanged.
 */
package com.solravan.blueToothIDReader;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

// SDK的签名私钥，0对应key前缀0301，1对应0302
public class RSAUtilsJS {
	/**
	 * Only indexes 0 and 1 exist, so MD5WithRSA throws ArrayIndexOutOfBoundsException for any
	 * other index.
	 */
	private static final String[] PRIVATE_KEYS = {
			"MIIBVgIBADANBgkqhkiG9w0ZVLAHQZQOPVQbagC4KsVZKaXCsbps1hcRugTWHjmWk+Yf7MwJb5vqcBzxf5hCjZNatDEE3FpQOD+Qjv5ekr8BsciQHaVsQq416zBRR+3H6xeYWhYBMSJDFhOAl9XU3O508SYa2Os4k4ZtX4DShsSk0GNa8xvTq6LTJgUIMSMLFLsLJMh9R6glTh2akKsZGI7sRqUwAro6ikVNmNSjIA9rLXaO4xrj7LrtdBTB/cbJHOYD0rnDUc64vStNbO0vQqDLxRw1+/W8Lxa0abnmVKnCRf5iCF1DmNZUdVOycG8fTWkNIVM1Ej/C6oA0pUxTosBEfofHWWjijnOj/64fqExhq915syYuHYnm7AUf7b3E5WNfI3RNELZ7fEXfehVhxlSFC0BjEJdYRhVIm3S73MgfuSI9jHgug8HXCSRtA797hTI7j+wGYQr6oq==",
			"MIIBVgIBADANBgkqhkiG9w0MRSARNMYXCTOgzxM0OsJSPpGKsLJlLLGBldJBrnvrjSaUfwBk+gatNFHAl3TP5eoXM0HpQdlayVzgibqy9hLuVJjVo52MR4G1sLwv8iXBGwKhJzQULCTDEaLFanxjnMUd+x9s1ZqfOk9Dhn/M2IJ+e7+knzq+uHe+yyKFVRY3K3/i9cinJBWW0qJSJmyEWXMPf9WcrpA1eCORmWUfJBaqxi1yC3xcmcnTQMoocq/7pS0uB4iWJ7ZnBjO0VvIwHiSY23s30JC8bLorD+6x58R7UGxaxTTxAB2idaSudsdnYpYSRZCM8SLK07fs1OexSAa9GgSHHGPVpnCjpmPc+w1gjH1AObSTlqRXYoa5glLToRTOapfMQTby2WVYEjYjOujQXRs61kPXYMD060hFeNzQO+kGF+XR8X2We67fZILQBhMe3Sa7hxY+BG==" };

	// 用第index把私钥对data做MD5WithRSA签名
	public static String MD5WithRSA(String data, int index) throws Exception {
		// The key is decoded again on every call, and decoding or key-spec errors pass straight to
		// the caller through throws Exception.
		return SignUtil.encrypt((RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEYS[index], Base64.DEFAULT))), data);
	}
}
