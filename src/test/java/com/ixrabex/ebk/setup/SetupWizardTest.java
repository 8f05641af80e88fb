/*
 * Drives SetupWizard from its first page against an EFSTestServer. choose sets the server and an
 * option and presses Next; type fills the current page's text fields and presses Next; await polls
 * for up to 20 seconds until a page, window or label text appears. Page reads and field edits run
 * on the event thread through invokeAndWait, because navigation replaces the content pane's
 * component there. Each test saves the hosts and key files beforehand and restores them
 * afterwards, and tearDown clears EBK's encryption key so the next test starts without one.
 */
package com.ixrabex.ebk.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.ebk.StorageCalculatorFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.efs.EFSTestServer;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The setup wizard's paths from its first page against the EFS server replacement: activation,
 * a key from another machine, the storage calculator. Error dialogs are closed by the test.
 */
public class SetupWizardTest
{
	/**
	 * Real files outside the temporary folder: setUp copies their bytes and restore writes them
	 * back, or deletes a file that did not exist before.
	 */
	private static final File HOSTS = new File(EBKSession.HOSTS_PATHNAME), KEY = new File(EBK.appdir, EBKEncryptionKey.FILENAME);

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] hosts, key;
	private EFSTestServer ts;
	private SetupWizard wizard;

	@BeforeClass
	public static void startUp() throws Exception
	{
		Shell.init(); // as EBK.rocks does before the wizard
		UIManager.setLookAndFeel(new IxrabexLookAndFeel());
	}

	@Before
	public void setUp() throws Throwable
	{
		hosts = HOSTS.exists() ? Files.readAllBytes(HOSTS.toPath()) : null;
		key = KEY.exists() ? Files.readAllBytes(KEY.toPath()) : null;
		// The hosts file's folder must exist for the wizard to write that file.
		HOSTS.getParentFile().mkdirs();
		ts = new EFSTestServer();
		// A new wizard per test; it opens on SelectorPage, which choose relies on.
		wizard = new SetupWizard();
	}

	@After
	public void tearDown() throws Exception
	{
		ts.stop();
		EBK.setEncryptionKey(null);
		restore(HOSTS, hosts);
		restore(KEY, key);
	}

	@Test
	public void activationEscrowsAndSavesANewKey() throws Throwable
	{
		// The account's activation password differs from the one typed next only in its last
		// character, so that first attempt fails.
		ts.server.createAccount("Acme Corp", "1a2b3c4d", "Ann", "Smith", "ann@example.com", "1 Main St", "Springfield", "IL", "62701");
		choose("activate");
		type("1a2b3c4e");
		// dismiss closes the error dialog; the wizard stays on the activation page.
		assertEquals("Invalid Activation Password.", dismiss());
		assertTrue(page() instanceof ActivationPasswordPage);

		type("1a2b3c4d");
		AdminUserPassPage admin = await(AdminUserPassPage.class);
		assertEquals("Welcome Acme Corp", admin.getTitle());
		assertTrue(texts(admin).contains("Springfield, IL 62701"));
		// Fills the three text fields in the order find meets them.
		type("annadmin", "secret12", "secret12");
		await(ActivationCompletePage.class);

		// The key file written by activation holds the same bytes as the key now held by EBK.
		EBKEncryptionKey saved = EBKEncryptionKey.load(KEY);
		assertArrayEquals(EBK.getEncryptionKey().getKey(), saved.getKey());
		assertEquals("Acme Corp", saved.getAccountName());
		// the server holds the key escrowed under its private key
		Properties account = new Properties();
		// The account file keeps the escrowed key as hex under "escrow"; decrypting it with the
		// server's PKCS#8 private key (Base64, read with the MIME decoder so line breaks are
		// allowed) must yield the saved key.
		account.load(new StringReader(new String(Files.readAllBytes(new File(ts.data, "accounts/2.properties").toPath()))));
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
			new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Files.readAllBytes(new File(ts.data, "server.key").toPath())))));
		assertArrayEquals(saved.getKey(), rsa.doFinal(Utility.hexToBytes(account.getProperty("escrow"))));
	}

	@Test
	public void keyOfAnotherMachineNamesTheAccount() throws Throwable
	{
		choose("key");
		// A key from EBKEncryptionKey.getInstance() rather than the server's is refused with an
		// error dialog.
		type(EBKEncryptionKey.getInstance().toDisplay());
		assertEquals("Invalid Encryption Key.", dismiss());
		assertTrue(page() instanceof EncryptionKeyPage);

		// the display form that File > Export Encryption Key writes, pasted
		CRC32 crc = new CRC32();
		// The CRC32 of the server's key bytes, as eight uppercase hex digits after the key's hex,
		// forms the string that getInstance(String) parses.
		crc.update(ts.key);
		((JTextComponent) find(page(), JTextComponent.class).get(0)).setText(
			EBKEncryptionKey.getInstance(Utility.bytesToHex(ts.key, true) + String.format("%08X", crc.getValue())).toDisplay());
		// SetupSession checks the pasted key against the server directly, without pressing Next.
		SetupSession session = new SetupSession(wizard);
		assertTrue(session.isValidEncryptionKey());
		assertEquals(EFSTestServer.ACCOUNT, session.getAccountName());
	}

	@Test
	public void storageCalculatorSizesCheckedFiles() throws Throwable
	{
		File dir = tmp.newFolder();
		Files.write(new File(dir, "a").toPath(), new byte[100000]);
		Files.write(new File(dir, "b").toPath(), new byte[50000]);
		choose("calculate");
		// The calculator opens as its own window, so it is looked up among the showing windows.
		StorageCalculatorFrame frame = await(() -> showing(StorageCalculatorFrame.class));
		CheckBoxTree tree = find(frame, CheckBoxTree.class).get(0);
		FileTreeNode root = new FileTreeNode(dir);
		// The model's root is replaced and checked on the event thread so the tree is not changed
		// while it paints.
		SwingUtilities.invokeAndWait(() -> {
			((IxrabexTreeModel) tree.getModel()).setRoot(root);
			tree.checkNode(root, true);
		});
		for (AbstractButton b : find(frame, AbstractButton.class))
			if ("Calculate".equals(b.getText()))
				SwingUtilities.invokeLater(b::doClick);
		StorageCalculatorDialog d = await(() -> showing(StorageCalculatorDialog.class));
		// Waits until some label reads "Done", then keeps all label texts.
		List<String> t = await(() -> texts(d).contains("Done") ? texts(d) : null);
		d.dispose();
		frame.dispose();
		// Each value is the label after its caption: 2 files, and 100000 + 50000 = 150000 bytes
		// formatted by Str.toBytes.
		assertEquals("2", t.get(t.indexOf("Files Requested:") + 1));
		assertEquals(Str.toBytes(150000), t.get(t.indexOf("Uncompressed Size:") + 1));
	}

	/** On the first page: the server, then the choice, then Next. */
	private void choose(String choice) throws Exception
	{
		SelectorPage p = (SelectorPage) page();
		p.serverHostText.setText("127.0.0.1:" + ts.server.getPort());
		// The option is chosen by an action event whose command is the choice string.
		p.actionPerformed(new ActionEvent(p, 0, choice));
		SwingUtilities.invokeAndWait(() -> wizard.actionPerformed(new ActionEvent(wizard, 0, "Next >")));
	}

	/** Fills the page's text fields in order, then Next. */
	private void type(String... text) throws Exception
	{
		List<JTextComponent> fields = find(page(), JTextComponent.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < text.length; i++)
				fields.get(i).setText(text[i]);
			// Next is sent in the same event-thread task, so the fields are set before the wizard
			// reads them.
			wizard.actionPerformed(new ActionEvent(wizard, 0, "Next >"));
		});
	}

	/** The page shown, read on the event thread: navigating replaces it there. */
	private WizardPage page() throws Exception
	{
		WizardPage[] page = new WizardPage[1];
		// The content pane's first component is the page currently shown.
		SwingUtilities.invokeAndWait(() -> page[0] = (WizardPage) wizard.getContentPane().getComponent(0));
		return page[0];
	}

	private <T> T await(Class<T> page) throws Exception
	{
		// Yields null until the shown page is of the wanted class, so await keeps polling.
		return await(() -> page.isInstance(page()) ? page.cast(page()) : null);
	}

	/** Closes the message dialog that shows and returns its message. */
	private static Object dismiss() throws Exception
	{
		EBKDialog d = await(() -> showing(EBKDialog.class));
		d.dispose();
		// The message is read after dispose, so the dialog is already closed when the caller
		// asserts on it.
		return d.getMessage();
	}

	private static <T> T await(Callable<T> c) throws Exception
	{
		T t;
		// Polls every 50 ms; after 20 seconds it returns the last result, which is null, so the
		// caller's next step fails.
		for (long end = System.currentTimeMillis() + 20000; (t = c.call()) == null && System.currentTimeMillis() < end; )
			Thread.sleep(50);
		return t;
	}

	private static <T> T showing(Class<T> type)
	{
		// Returns the first showing window of the type; hidden windows of that type are ignored.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	private static <T> List<T> find(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			// A match is added and its children are still searched, so nested matches follow in
			// component order.
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	private static List<String> texts(Container c)
	{
		List<String> texts = new ArrayList<String>();
		for (JLabel l : find(c, JLabel.class))
			texts.add(l.getText());
		return texts;
	}

	private static void restore(File f, byte[] data) throws Exception
	{
		if (data == null)
			f.delete();
		else
			Files.write(f.toPath(), data);
	}
}
