/*
 * Stand-in for the maker's it.smi.installer.info.utils.Crypto, which no registry serves. It is not
 * the maker's algorithm: AES-GCM with this stand-in's own key and a random IV put before the
 * cipher text, in Base64 so that it travels in a form field. Decrypt is the inverse, for the
 * stand-in usage-log service.
 */
package it.smi.installer.info.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecretKeySpec KEY = new SecretKeySpec("stand-in-usage-k".getBytes(StandardCharsets.US_ASCII), "AES");
	
	public static String Crypt(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encodeToString(message);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException("AES is not available", ex);
		}
	}
	
	/**
	 * Throws IllegalArgumentException for text that is not Base64, GeneralSecurityException for
	 * text that was not made by Crypt.
	 */
	public static String Decrypt(String text) throws GeneralSecurityException {
		byte[] message = Base64.getDecoder().decode(text);
		if (message.length < IV_LENGTH) {
			throw new GeneralSecurityException("Too short to be encrypted text");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, message, 0, IV_LENGTH));
		return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
