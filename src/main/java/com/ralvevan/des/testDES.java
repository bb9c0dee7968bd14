/*
 * Runs one DES round trip: encrypts text with key, then decrypts that result.
 */
package com.ralvevan.des;

public class testDES {
	
	public static void main(String[] args) throws Exception {
		String key = "12345678";
		String text = "1";

		String decryptDES = DES.encryptDES(text, key);
		DES.decryptDES(decryptDES, key);
	}

}
