/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, using a fixed built-in
 * key and IV, and carries the ciphertext as uppercase hex text. encrypt turns UTF-8 plaintext into
 * cipher bytes and renders them with bytesToString. decrypt parses hex with StringToBytes and runs
 * the cipher in reverse. The short/byte helpers convert between signed bytes and 0–255 values for
 * the hex routines. Only the constants are shared, and each call builds its own Cipher, so calls
 * need no order.
 */
package com.qualatec.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class MJDes {
	
	
	private static final String algorithm = "DES/CBC/PKCS5Padding";
	private static final String baseAlgorithm = "DES";

	private static final String desKey = "CHANGEME";
	//initializing vector
	private static final byte[] iv={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
	// encoding format
	private static final String encoding = "utf-8";


	// Parses a hex string into bytes; a pair with an invalid second digit yields 0
	private static byte[] StringToBytes(String hexString){
	    // Odd-length input drops its last character, since only length/2 pairs are read.
	    byte[] bytes = new byte[hexString.length()/2];
	    int i = 0;
	    int ibuf=0;
	    while (i < (hexString.length()/2)){ 	        
	    	ibuf = hexString.charAt(i*2);
	        short fir;
	        if(ibuf >= '0' && ibuf <= '9'){
	        	ibuf -= '0';
	        	fir = (short)ibuf;
	        }else if(ibuf >= 'A' && ibuf <= 'F'){
	        	ibuf -= 'A';
	        	fir = (short)(ibuf+10);
	        }else if(ibuf >= 'a' && ibuf <= 'f'){
	        	ibuf -= 'a';
	        	fir = (short)(ibuf+10);
	        }else
	        	fir = 0;
	        
	        // For example, "3A" gives a first digit of 3, shifted to 48, and a second digit A of
	        // 10, so the byte is 48|10 = 58.
	        fir = (short)(fir<<4);
	        ibuf = hexString.charAt(i*2+1);
	        short sec;
	        if(ibuf >= '0' && ibuf <= '9'){
	        	ibuf -= '0';
	        	sec = (short)ibuf;
	        }else if(ibuf >= 'A' && ibuf <= 'F'){
	        	ibuf -= 'A';
	        	sec = (short)(ibuf+10);
	        }else if(ibuf >= 'a' && ibuf <= 'f'){
	        	ibuf -= 'a';
	        	sec = (short)(ibuf+10);
	        }else{
	        	fir = 0;
	        	sec = 0;
	        }
	        bytes[i] = shortToByte((short)(fir|sec));
	        i++;
	    }
	    return bytes;
	}
	
	public static short byteToShort(byte b){
		// Maps a signed byte to 0..255: -56 (0xC8) keeps its low seven bits, 72, and adds 128,
		// giving 200.
		return (short)((b&0x80) != 0 ? (short)(b&0x7f)+128 : b);
	}
	
	private static String bytesToString(byte []bytes){
		String ret = new String("");
		for(int i=0;i<bytes.length;i++){
			short curByte = byteToShort(bytes[i]);
			short s1 = 0;
			short s2 = 0;
			s2 = (short)((curByte)&0x0f);
			// Splits the 0..255 value into high and low nibbles, each written as 0-9 or uppercase
			// A-F; 255 gives 15 and 15, written "FF".
			s1 = (short)((short)((curByte)&0xf0)>>4);
			char c1;
			char c2;
			if(s1>=0 && s1<=9){
				c1 = (char)(s1+'0');
			}else{
				c1 = (char)(s1+'A'-10);
			}
			
			if(s2>=0 && s2<=9){
				c2 = (char)(s2+'0');
			}else{
				c2 = (char)(s2+'A'-10);
			}
			
			ret = ret + c1;
			ret = ret + c2;
		}
		return ret;
	}
    
	/**
     * Return the plaintext of the hex-encoded ciphertext passed in
     *
     * @codes:	is the hex-encoded ciphertext passed in 
     */
	public static String decrypt(String codes)throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
        
			// The hex must encode a whole number of 8-byte blocks with valid padding, or doFinal
			// throws IllegalBlockSizeException or BadPaddingException.
			byte[] msg = StringToBytes(codes);

		IvParameterSpec dps = new IvParameterSpec(iv);
		SecretKeySpec desKeySpec = new SecretKeySpec(desKey.getBytes(),baseAlgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.DECRYPT_MODE, desKeySpec, dps);
		byte[] cmdMsgBytes = cipher.doFinal(msg);
		String cmdMsg = new String(cmdMsgBytes,encoding);		
		return cmdMsg;
	}

    /**
     * Return the hex-encoded ciphertext of the plaintext passed in
     *
     * @cmdMsg:	is plain text 
     */
	public static String encrypt(String cmdMsg)throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		byte[] msg = cmdMsg.getBytes(encoding);
		IvParameterSpec dps = new IvParameterSpec(iv);
		SecretKeySpec desKeySpec = new SecretKeySpec(desKey.getBytes(),baseAlgorithm);
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, desKeySpec, dps);
		// Padding always adds 1 to 8 bytes, so a 5-byte message becomes one 8-byte block and 16
		// hex characters.
		byte[] temp = cipher.doFinal(msg);
		return bytesToString(temp);
	}
	
    public final static byte[] input2byte(InputStream inStream) throws IOException {   
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();   
        byte[] buff = new byte[100];   
        int rc = 0;   
        // Loops until read reports end of stream with -1; the 100-byte buffer only bounds each
        // chunk.
        while ((rc = inStream.read(buff, 0, 100)) > 0) {   
            swapStream.write(buff, 0, rc);   
        }   
        byte[] in2b = swapStream.toByteArray();   
        return in2b;   
    }
    
    public static void main(String[] args) {
    	// Sample run that encrypts a fixed string and prints its hex ciphertext.
    	String str = "{\"imei\":\"438fb3a35ac82d5f2d32193dbeda34727f25aa4f\",codetype=\"activecode\":\"123534512313\"}";
    	
    	try {
			str = encrypt(str);
			System.out.println(str);
			System.out.println();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
    
    private static byte shortToByte(short s){
		byte ret = 0;
		
		// Keeps the low eight bits; values above 127 lose 128 and then get the sign bit back, so
		// 200 becomes 72|0x80 = -56.
		short tmps = (short)(s&0xff);
		if(tmps <= 127){
			ret = (byte)(tmps);
		}else{
			tmps = (short)(tmps-128);
			ret = (byte)((byte)(tmps)|(byte)(0x80));
		}
		return ret;
	} 

}
