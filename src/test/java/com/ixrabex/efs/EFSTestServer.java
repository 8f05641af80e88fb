package com.ixrabex.efs;

import com.ixrabex.Native;
import com.ixrabex.ebk.EBKEncryptionKey;

import efsserver.EFSServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Test helper: the replacement EFS server (stubs/efs-server) on a free loopback port in a
 * temporary data folder, with an account that the admin user has activated through the client,
 * and sessions of the client to it.
 */
public class EFSTestServer
{
	public static final String ACCOUNT = "Test Account";
	public static final String ADMIN = "admin";
	public static final String PASSWORD = "secret1";
	public static final byte[] ACTIVATION = { 0x12, 0x34, (byte) 0xab, (byte) 0xcd };

	/** static: EFSSession's constructor reads it before a subclass is set up */
	private static File hostsFile;

	public final EFSServer server;
	public final File data;
	/** The account's encryption key */
	public final EBKEncryptionKey encryptionKey;
	public final byte[] key;

	public EFSTestServer() throws Throwable
	{
		Native.init();
		data = Files.createTempDirectory("efs").toFile();
		// Port 0 lets the system choose a free port, which getPort then reports.
		server = new EFSServer(data, 0);
		server.start();
		// Set after the server starts, since the port is known only then. Every Session reads it
		// through getHostsFile.
		hostsFile = new File(data, "hosts");
		EFSSession.setHosts(hostsFile, "127.0.0.1", server.getPort());
		server.createAccount(ACCOUNT, "1234abcd", "Ann", "Admin", "ann@example.com", "1 Main St", "Springfield", "IL", "62701");

		encryptionKey = EBKEncryptionKey.getInstance();
		key = encryptionKey.getKey();
		// The activation session carries no username or password.
		Session s = new Session(new Auth(EFSProtocol.AUTH_MODE_ACTIVATION_PASSWORD, null, null));
		try
		{
			EFSSessionAuthResponse info = new EFSSessionAuthResponse(s, EFSProtocol.AUTH_MODE_ACTIVATION_PASSWORD);
			s.sendRequest(new EFSSessionAuth(s.getAuthInfo()), info);
			// Receives the key encrypted under the server's public key. SetupWizardTest decrypts
			// this escrow with the server's private key.
			byte[] escrow = new byte[256];
			info.getActivationInfo().getCarlosPubkey().encrypt(escrow, key, key.length);
			EFSActivate activate = new EFSActivate(ACTIVATION, ADMIN, PASSWORD, null);
			// Only the token derived from the key is sent in the clear, with the escrow beside it.
			activate.setEncryptionValues(EFS.toToken(key), escrow);
			s.sendRequest(activate, new EFSDataEmptyResponse());
		}
		finally
		{
			s.close();
		}
	}

	/** @return an open session of the user */
	public Session open(String username, String password) throws EFSException
	{
		Session s = new Session(new Auth(EFSProtocol.AUTH_MODE_USER, username, password));
		try
		{
			// If open fails, the session is closed before the error is rethrown, so no connection
			// is left open.
			s.open();
		}
		catch (EFSException e)
		{
			s.close();
			throw e;
		}
		return s;
	}

	public void stop() throws IOException
	{
		server.stop();
		// Reverse order deletes children before their folders, since a folder that is not empty is
		// not deleted.
		Files.walk(data.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	/** A session of the client to the test server. */
	public class Session extends EFSSession
	{
		public final Auth auth;

		Session(Auth auth)
		{
			this.auth = auth;
			setSessionNotifyEnabled(true);
		}

		public EFSAuthInfo getAuthInfo()
		{
			return auth;
		}

		public File getHostsFile()
		{
			return hostsFile;
		}

		/** @return the EFS file of a path of this session */
		public EFSFile file(String path)
		{
			return new EFSFile("efs://" + getID() + path);
		}
	}

	/** Credentials of a session: the account's key, a fixed machine token. */
	public class Auth implements EFSAuthInfo
	{
		private final int mode;
		private String username, password;

		Auth(int mode, String username, String password)
		{
			this.mode = mode;
			this.username = username;
			this.password = password;
		}

		public void setUsername(String username)
		{
			this.username = username;
		}

		public void setPassword(String password)
		{
			this.password = password;
		}

		public String getUsername()
		{
			return username;
		}

		public String getPassword()
		{
			return password;
		}

		public byte[] getEncryptionToken()
		{
			// Derived from the account's key on each call, so every session presents the same
			// token.
			return EFS.toToken(key);
		}

		public byte[] getMachineToken()
		{
			return new byte[EFSProtocol.MACHINE_TOKEN_LENGTH];
		}

		public byte[] getActivationPassword()
		{
			return ACTIVATION;
		}

		public int getMode()
		{
			return mode;
		}
	}
}
