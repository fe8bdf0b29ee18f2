/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding. The 128-bit key is derived
 * from a seed string, and the ciphertext is written as lowercase hex. It also computes MD5 of
 * UTF-8 text as hex. encrypt and decrypt share key() and the two hex helpers, so text is only
 * recovered with the same seed it was encrypted with.
 */
package com.landelia.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（金鑰由種子字串導出，密文為十六進位文字）與MD5
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(seed));
		// Padding always adds 1 to 16 bytes. So 5 UTF-8 bytes become one 16-byte block, written as
		// 32 hex characters. Exactly 16 bytes become two blocks, written as 64 hex characters.
		return toHex(cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(seed));
		// The hex is turned back into bytes first, then decrypted and read as UTF-8.
		return new String(cipher.doFinal(fromHex(encrypted)), StandardCharsets.UTF_8);
	}

	public static String toMd5(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// MD5 gives 16 bytes, so the result is always 32 hex characters.
			return toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// MD5 lookup failure is a checked exception; it is rethrown unchecked so callers need
			// no throws clause.
			throw new IllegalStateException(e);
		}
	}

	// 128位AES金鑰：種子的SHA-256前16字節
	private static SecretKeySpec key(String seed) throws Exception {
		// The digest depends only on the seed's UTF-8 bytes, so the same seed always yields the
		// same key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte into 0 to 255: byte -1 gives 255, written
			// "ff". %02x pads small values, so 10 is written "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] fromHex(String hex) {
		// Length is halved with rounding down, so an odd-length string loses its last character.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// parseInt with radix 16 accepts upper- and lowercase digits. A pair that is not hex
			// throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
