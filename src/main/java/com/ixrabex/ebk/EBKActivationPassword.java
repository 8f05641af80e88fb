package com.ixrabex.ebk;

import com.ixrabex.util.Utility;

/**
 * The activation password of the activation email: 8 hex characters,
 * sent to the server as their 4 bytes.
 */
public final class EBKActivationPassword {
	private final byte[] password;

	private EBKActivationPassword(byte[] password) {
		this.password = password;
	}

	/**
	 * @return the password, or null unless the text is 8 hex characters
	 */
	public static EBKActivationPassword getInstance(String text) {
		// Any other length or a non-hex character gives null. 8 hex characters make 4 bytes.
		return text.matches("[0-9a-fA-F]{8}") ? new EBKActivationPassword(Utility.hexToBytes(text)) : null;
	}

	/**
	 * Returns the array itself, not a copy.
	 */
	public byte[] getPassword() {
		return password;
	}
}
