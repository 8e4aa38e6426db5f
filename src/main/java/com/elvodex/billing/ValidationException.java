package com.elvodex.billing;

/**
 * Thrown by AESObfuscator.unobfuscate when a checksum does not decrypt to valid data under this
 * install's key.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
