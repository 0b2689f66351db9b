/*
 * Verifies a SHA1withRSA signature over the UTF-8 bytes of content, using a Base64 X.509 public
 * key. Every problem, from bad Base64 to a mismatched key, ends as false rather than an exception.
 */
package com.qualatec.securitypay.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名验证
 */
public class Rsa {

	/**
	 * @param content
	 *            被签名的内容
	 * @param sign
	 *            Base64编码的SHA1withRSA签名
	 * @param publicKey
	 *            Base64编码的X.509公钥
	 * @return 签名正确时为true，任何失败为false
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(
					Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(pubKey);
			// Taking the bytes as UTF-8 means the check matches only a signature made over the
			// same UTF-8 text.
			signature.update(content.getBytes("utf-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
