/*
 * Encrypts text with DES in CBC mode with PKCS5 padding and returns the ciphertext as an uppercase
 * hex string, and decrypts such strings back to text. Encryption takes the UTF-8 bytes of the
 * input, runs them through the cipher and hex-encodes the result with bytesToString. Decryption
 * hex-decodes with StringToBytes, runs the cipher and reads the output as UTF-8. Each direction
 * has an overload that takes a key string in place of desKey, so text must be decrypted with the
 * key it was encrypted with.
 */
package com.qualatec.common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

//Des的加密实现
//DES是迭代分组加密算法。分组长度为64位，密钥长度为 56位
public class Des {
	// 定义 加密算法,可用 DES,DESede,Blowfish
	private static final String baseAlgorithm = "DES";
	// 算法/模式/填充
	private static final String algorithm = "DES/CBC/PKCS5Padding";
	private static final String desKey = "YOUR_KEY";
	private static final String encoding = "utf-8";

	/**
	 * Every call in both directions uses this same IV, and a hex string only decrypts correctly
	 * with the IV it was encrypted under.
	 */
	private static final byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * Decodes pairs of hex digits in either case into bytes, and an odd trailing character is
	 * dropped. For example, "A3" gives a high nibble of 10, shifted to 160, and a low nibble of 3,
	 * so 163, stored as byte -93.
	 */
	private static byte[] StringToBytes(String str) {
		byte[] bts = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			int a = str.charAt(i * 2);
			int b = str.charAt(i * 2 + 1);
			short s1 = 0;
			short s3;
			// 将当前字节的前半字节的字符串转换成byte类型
			if ((a >= 48) && (a <= 57)) {
				s1 = (short) (a - 48);
			} else if ((a >= 65) && (a <= 70)) {
				s1 = (short) (a - 65 + 10);
			} else if ((a >= 97) && (a <= 102)) {
				s1 = (short) (a - 97 + 10);
			}
			// 左移半个字节
			s1 = (short) (s1 << 4);
			// 将当前字节的后半字节的字符串转换成byte类型并与前半字节混合，无效字符时整个字节为0
			if ((b >= 48) && (b <= 57)) {
				s3 = (short) (s1 | (short) (b - 48));
			} else if ((b >= 65) && (b <= 70)) {
				s3 = (short) (s1 | (short) (b - 65 + 10));
			} else if ((b >= 97) && (b <= 102)) {
				s3 = (short) (s1 | (short) (b - 97 + 10));
			} else {
				s3 = 0;
			}
			// 转成byte类型
			bts[i] = shortToByte(s3);
		}
		return bts;
	}

	/**
	 * Hex-encodes each byte as two uppercase digits, high nibble first, so a byte whose short
	 * value is 163 splits into 10 and 3 and gives "A3". An empty array gives an empty string.
	 */
	private static String bytesToString(byte[] arrBTmp) {
		String strTmp = new String("");
		short highHalfNum;
		short lowHalfNum;
		char highHalfChar;
		char lowHalfChar;
		for (int i = 0; i < arrBTmp.length; i++) {
			short sb = MJDes.byteToShort(arrBTmp[i]);
			lowHalfNum = (short) (sb & 0x0f);
			sb &= 0xf0;
			highHalfNum = (short) (sb >> 4);
			// 高半字节数字转换为十六进制字符
			if ((0 <= highHalfNum) && (highHalfNum <= 9)) {
				highHalfChar = (char) (highHalfNum + 0x30);
			} else {
				highHalfChar = (char) (highHalfNum + 0x41 - 10);
			}
			// 低半字节数字转换为十六进制字符
			if ((0 <= lowHalfNum) && (lowHalfNum <= 9)) {
				lowHalfChar = (char) (lowHalfNum + 0x30);
			} else {
				lowHalfChar = (char) (lowHalfNum + 0x41 - 10);
			}
			// 将高低字节拼接
			strTmp = strTmp + highHalfChar;
			strTmp = strTmp + lowHalfChar;
		}
		return strTmp;
	}

	/**
	 * 将有符号的short转化为无符号的byte的范围（0~255），函数返回值超过127时byte自动转化为负数
	 * 
	 * @param n
	 * @return
	 */
	private static byte shortToByte(short n) {
		byte b;
		// Values above 127 take the else branch: for 163, (byte)163 is -93, minus 128 wraps to 35,
		// and OR 0x80 gives -93 again, the same as a plain byte cast.
		if ((n & 0xff) <= 127) {
			b = (byte) (n & 0xff);
		} else {
			b = (byte) ((byte) (n & 0xff) - 128);
			b = (byte) (b | (byte) 0x80);
		}
		return b;
	}

	/**
	 * 使用DES/CBC算法对加密的数据进行解密
	 * 
	 * @param data
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decrypt(String data) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] sourceBytes = StringToBytes(data);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The key is the bytes of the key string in the platform default charset, not the UTF-8
		// used for the data.
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher c1 = Cipher.getInstance(algorithm);
		c1.init(Cipher.DECRYPT_MODE, key, ivSpec);
		// Throws IllegalBlockSizeException when the decoded input is not a multiple of 8 bytes,
		// and typically BadPaddingException when the key, IV or data don't match.
		byte[] cs = c1.doFinal(sourceBytes);
		return new String(cs, encoding);
	}
	/**
	 * Same as decrypt(data), but uses the given key string in place of the built-in one.
	 */
	public static String decrypt(String desKey,String data) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] sourceBytes = StringToBytes(data);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher c1 = Cipher.getInstance(algorithm);
		c1.init(Cipher.DECRYPT_MODE, key, ivSpec);
		byte[] cs = c1.doFinal(sourceBytes);
		return new String(cs, encoding);
	}

	public static String encryption(String data) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] sourceBytes = data.getBytes(encoding);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher c1 = Cipher.getInstance(algorithm);
		c1.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		// PKCS5 padding always adds 1 to 8 bytes, so 5 input bytes give 8 cipher bytes and 16 hex
		// digits, while 8 input bytes give 16 cipher bytes and 32 hex digits.
		byte[] cs = c1.doFinal(sourceBytes);
		return bytesToString(cs);
	}
	/**
	 * Same as encryption(data), but with the given key string, and the parameter hides the desKey
	 * field.
	 */
	public static String encryption(String desKey,String data) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] sourceBytes = data.getBytes(encoding);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), baseAlgorithm);
		Cipher c1 = Cipher.getInstance(algorithm);
		c1.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		byte[] cs = c1.doFinal(sourceBytes);
		return bytesToString(cs);
	}

}
