package com.ixrabex.ebk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixrabex.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The account key: its display form (export, setup wizard) and its
 * encrypted file under etc/.
 */
public class EBKEncryptionKeyTest
{
	/** The key 01 08 0F ... DA (bytes i*7+1) and its CRC-32 82E3D465. */
	private static final String KEY_HEX = "01080F161D242B323940474E555C636A71787F868D949BA2A9B0B7BEC5CCD3DA";
	/**
	 * 32 key bytes and 4 CRC bytes make 18 groups of 4 hex digits, 6 groups to a line.
	 */
	private static final String DISPLAY = "0108 0F16 1D24 2B32 3940 474E\n555C 636A 7178 7F86 8D94 9BA2\nA9B0 B7BE C5CC D3DA 82E3 D465";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void displayFormReadsBack() throws Exception
	{
		EBKEncryptionKey key = EBKEncryptionKey.getInstance(DISPLAY);
		assertArrayEquals(Utility.hexToBytes(KEY_HEX), key.getKey());
		assertEquals(DISPLAY, key.toDisplay());
		// pasted lower case with other line ends and spaces
		String pasted = " " + DISPLAY.toLowerCase().replace("\n", "\r\n").replace(" ", "  ") + "\r\n";
		assertEquals(DISPLAY, EBKEncryptionKey.getInstance(pasted).toDisplay());
		// the file that File > Export Encryption Key writes
		File exported = tmp.newFile();
		Files.write(exported.toPath(), DISPLAY.getBytes());
		assertEquals(DISPLAY, EBKEncryptionKey.getInstance(exported).toDisplay());
	}

	@Test
	public void damagedTextIsRefused() throws Exception
	{
		// A single changed key digit must fail the CRC check, so damage is caught before the key
		// is used.
		String[] bad = {
			DISPLAY.replace("0F16", "0F17"), // a key digit
			DISPLAY.replace("D465", "D466"), // the checksum
			DISPLAY.replace("0F16 ", ""), // a group short
			DISPLAY + " 0000", // a group too many
			DISPLAY.replace("0F16", "0G16"),
			EBKEncryptionKey.DUMMY_DISPLAY_KEY,
			""};
		for (int i = 0; i < bad.length; i++)
			assertNull(bad[i], EBKEncryptionKey.getInstance(bad[i]));
		assertNull(EBKEncryptionKey.getInstance(new File(tmp.getRoot(), "none.txt")));
	}

	@Test
	public void savedKeyLoadsBackEncrypted() throws Exception
	{
		File file = new File(EBK.appdir, EBKEncryptionKey.FILENAME); // EBK loads the native library
		// The test writes the run folder's real key file; its old bytes are put back in finally.
		byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		try {
			EBKEncryptionKey key = EBKEncryptionKey.getInstance();
			assertEquals(32, key.getKey().length);
			key.setAccountID(42);
			key.setAccountName("M\u00FCller & Co");
			key.save();

			// ISO-8859-1 maps every byte to one char, so the binary file can be searched without
			// decode errors.
			String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			// The first three groups of the key text must not appear in the stored file.
			assertFalse(stored.contains(key.toDisplay().substring(0, 14)));
			assertFalse(stored.contains("accountid"));

			EBKEncryptionKey loaded = EBKEncryptionKey.load(file);
			assertArrayEquals(key.getKey(), loaded.getKey());
			assertEquals(42, loaded.getAccountID());
			assertEquals("M\u00FCller & Co", loaded.getAccountName());

			// a key file that is not encrypted, or none at all
			File plain = tmp.newFile();
			// A key file in plain text must be refused by load, not read.
			Files.write(plain.toPath(), ("key=" + DISPLAY.replace("\n", " ") + "\naccountid=1\n").getBytes());
			assertNull(EBKEncryptionKey.load(plain));
			assertNull(EBKEncryptionKey.load(new File(tmp.getRoot(), "none.key")));
		} finally {
			if (before != null)
				Files.write(file.toPath(), before);
			else
				file.delete();
		}
	}
}
