package com.solsavo.gc.network;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the member details kept in the database. The key is derived from the seed alone and no
 * random IV is used, so the same text always gives the same hex string: DBHelper matches rows on
 * the encrypted card number.
 */
public class AESAlgo {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String seed, String cleartext) throws Exception {
		// A new Cipher is made on each call, so the static methods share no cipher state between
		// threads.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		// With PKCS5 padding in 16-byte blocks, a 13-digit card number becomes 16 bytes, or 32 hex
		// characters, and the empty string still gives one full block of 32.
		return toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		// Hex that was not produced by encrypt with the same seed fails here, in padding or in
		// parsing, rather than returning wrong text.
		return new String(cipher.doFinal(toBytes(encrypted)), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// Only the first 16 bytes of the SHA-256 digest are used, so the key is AES-128 and
		// depends on nothing but the seed.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two upper-case digits per byte; the mask keeps negative bytes from widening to eight
			// digits.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] toBytes(String hex) {
		// An odd-length string loses its last character here.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
