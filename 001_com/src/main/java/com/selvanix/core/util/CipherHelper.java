/*
 * Turns text into a Base64 string and back with AES in CBC mode. encrypt puts a fresh 16-byte IV
 * in front of the ciphertext, and decrypt splits that prefix off again. Both derive the same key
 * from AppConfig.APP_SECRET on every call, so stored text can only be read back while that secret
 * stays the same.
 */
package com.selvanix.core.util;

import android.util.Base64;

import com.selvanix.api.AppConfig;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts the stored tokens: AES with a key made from the app secret, a random IV before the text, Base64. */
public class CipherHelper {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public String encrypt(String plain) throws Exception {
		byte[] iv = new byte[16];
		// A new random IV on each call, so the same text gives a different result every time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public String decrypt(String encrypted) throws Exception {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
		// Bytes 0 to 15 are the IV and the rest is ciphertext, so input that decodes to fewer than
		// 16 bytes throws.
		return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
	}

	private static SecretKeySpec key() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(AppConfig.APP_SECRET.getBytes("UTF-8"));
		// Only the first 16 of the 32 digest bytes are used, which gives a 128-bit AES key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
