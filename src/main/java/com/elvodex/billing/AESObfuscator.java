package com.elvodex.billing;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts purchase checksums with an AES key made from the application id and the device id.
 * The key is kept once made: later instances built with empty ids use it.
 */
public class AESObfuscator {

	private static final String UTF8 = "UTF-8";
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	// put before the data, so a wrong key or tampered text is told from valid data
	private static final String HEADER = AESObfuscator.class.getName() + "|";

	/**
	 * Set by every constructor call that hashes ids, so the last such key wins; isReady reports
	 * whether any key has been made yet.
	 */
	private static SecretKeySpec sKey = null;

	private SecretKeySpec mKey;

	public AESObfuscator(String applicationId, String deviceId) {
		// Both ids must be empty to reuse the key; with only one empty id the text is still
		// hashed, e.g. ("app", "") hashes "app|".
		if (sKey != null && applicationId.length() == 0 && deviceId.length() == 0) {
			mKey = sKey;
			return;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((applicationId + "|" + deviceId).getBytes(UTF8));
			// Arrays.copyOf keeps bytes 0..15 of the 32-byte digest, the key length AES-128 needs.
			mKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
			sKey = mKey;
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public static boolean isReady() {
		return sKey != null;
	}

	public String obfuscate(String original) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal((HEADER + original).getBytes(UTF8));

			// The layout is IV then ciphertext: e.g. 40 bytes of header and text pad to 48 cipher
			// bytes, giving 64 bytes in all and 88 Base64 characters.
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String unobfuscate(String obfuscated) throws ValidationException {
		try {
			byte[] data = Base64.decode(obfuscated, Base64.NO_WRAP);
			if (data.length <= IV_LENGTH) {
				throw new ValidationException("Checksum too short: " + obfuscated);
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
			String result = new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);

			// A wrong key or altered bytes can still decrypt without error into other text; the
			// missing prefix rejects that case.
			if (!result.startsWith(HEADER)) {
				throw new ValidationException("Header not found in: " + obfuscated);
			}
			return result.substring(HEADER.length());
		} catch (IllegalArgumentException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		} catch (GeneralSecurityException e) {
			throw new ValidationException(e.getMessage() + ": " + obfuscated);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}
}
