package com.ixrabex.ebk;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.IxrabexCipherInputStream;
import com.ixrabex.crypto.IxrabexCipherOutputStream;
import com.ixrabex.crypto.Rand;
import com.ixrabex.efs.EFS;
import com.ixrabex.util.Utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * The account's 32-byte encryption key, kept with the account's id and name
 * in etc/FILENAME, encrypted with the application key.
 * The display form (key export, setup wizard) is the key and its CRC-32 in
 * upper case hex, 4 digits a group, 6 groups a line.
 */
public final class EBKEncryptionKey {
	public static final String FILENAME = "ebk.key";

	private static final int KEY_LENGTH = 32;

	/** A display key of the right shape, used to size the key fields: D, the widest hex digit in proportional fonts. */
	public static final String DUMMY_DISPLAY_KEY = format(new String(new char[2 * (KEY_LENGTH + 4)]).replace('\0', 'D'));

	private final byte[] key;
	private int accountID;
	private String accountName;

	private EBKEncryptionKey(byte[] key) {
		this.key = key;
	}

	/**
	 * Creates a new random key.
	 */
	public static EBKEncryptionKey getInstance() {
		return new EBKEncryptionKey(Rand.get(KEY_LENGTH));
	}

	/**
	 * Reads a key from its display form; white space and case don't matter.
	 * @return the key, or null if the text is not a valid key
	 */
	public static EBKEncryptionKey getInstance(String text) {
		String hex = text.replaceAll("\\s", "");
		if(!hex.matches("[0-9a-fA-F]{" + 2 * (KEY_LENGTH + 4) + "}")) {
			return null;
		}
		EBKEncryptionKey key = new EBKEncryptionKey(Utility.hexToBytes(hex.substring(0, 2 * KEY_LENGTH)));
		// Rebuilds the display form from the first 64 digits and compares it, so a mistyped digit
		// or checksum gives null.
		return key.toDisplay().replaceAll("\\s", "").equalsIgnoreCase(hex) ? key : null;
	}

	/**
	 * Reads a key from a file holding its display form (as exported).
	 * @return the key, or null if the file can't be read or holds no valid key
	 */
	public static EBKEncryptionKey getInstance(File file) {
		try {
			// The cast cannot overflow since at most 4096 bytes are read. A longer file fails the
			// 72-digit match.
			byte[] data = new byte[(int)Math.min(file.length(), 4096)];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			return getInstance(new String(data, "US-ASCII"));
		} catch(IOException e) {
			return null;
		}
	}

	/**
	 * Loads the key saved in the given file.
	 * @return the key, or null if there is none or it can't be read
	 */
	public static EBKEncryptionKey load(File file) {
		Properties p = new Properties();
		try {
			InputStream in = new IxrabexCipherInputStream(new FileInputStream(file), EBK.createCipher(IxrabexCipher.DECRYPT_MODE));
			try {
				p.load(in);
			} finally {
				in.close();
			}
			EBKEncryptionKey key = getInstance(p.getProperty("key", ""));
			if(key != null) {
				// A missing id means 0. A non-numeric id throws and the whole load gives null.
				key.accountID = Integer.parseInt(p.getProperty("accountid", "0"));
				key.accountName = p.getProperty("accountname");
			}
			return key;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Saves the key with the account's id and name to etc/FILENAME.
	 */
	public void save() {
		Properties p = new Properties();
		// Stored in display form, so load() checks the CRC again through getInstance(String).
		p.setProperty("key", toDisplay());
		p.setProperty("accountid", String.valueOf(accountID));
		if(accountName != null) {
			p.setProperty("accountname", accountName);
		}
		try {
			File file = new File(EBK.appdir, FILENAME);
			file.getParentFile().mkdirs();
			OutputStream out = new IxrabexCipherOutputStream(new FileOutputStream(file), EBK.createCipher(IxrabexCipher.ENCRYPT_MODE));
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch(IOException e) {
			throw new IllegalStateException("Could not save the encryption key", e);
		}
	}

	public byte[] getKey() {
		// A copy, so callers cannot change this key.
		return (byte[])key.clone();
	}

	/**
	 * The encryption token the server knows the key by: its SHA-1.
	 */
	public byte[] toToken() {
		return EFS.toToken(key);
	}

	public String toDisplay() {
		CRC32 crc = new CRC32();
		crc.update(key);
		// ORing in 2^32 pads to 8 digits: 0x1A2B becomes "100001a2b", then "00001a2b".
		String sum = Long.toHexString(crc.getValue() | 0x100000000L).substring(1);
		return format(Utility.bytesToHex(key, true) + sum.toUpperCase());
	}

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	private static String format(String hex) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < hex.length(); i += 4) {
			if(i > 0) {
				// Every 24 digits (6 groups of 4) starts a new line. The text length must be a
				// multiple of 4.
				sb.append(i % 24 == 0 ? '\n' : ' ');
			}
			sb.append(hex.substring(i, i + 4));
		}
		return sb.toString();
	}
}
