/*
 * Base class for a client session. Each instance takes a unique increasing id, builds its own
 * EFSTransport, loads server addresses from the hosts file its subclass names, and registers
 * itself in a static registry kept sorted by id. open sends the EFS_SESSION_AUTH request, and its
 * reply fills in the account fields and the user. Later requests go through sendRequest, either on
 * the instance or by session id through the registry. close drops the transport and unregisters
 * the session, so it must be the last call made on it.
 */
package com.ixrabex.efs;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.OpenSSLCipher;
import com.ixrabex.crypto.RSAPublicKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * EFSSession extends EFSID, and the registry sorts and searches sessions by id using an EFSID
 * probe.
 */
public abstract class EFSSession extends EFSID
{
	private EFSTransport transport;
	private boolean isSessionNotifyEnabled, isErrorNotifyEnabled, isConnectNotifyEnabled;
	private EFSAccountUser user;
	/**
	 * The flag is held as a Boolean so the accessors can synchronize on it; setUserLocked replaces
	 * it with the shared Boolean.TRUE or Boolean.FALSE.
	 */
	private Boolean isUserLocked = Boolean.FALSE;
	private boolean isMachineAllowed;
	protected RSAPublicKey pubkey;
	/**
	 * These are set by EFSSessionAuthResponse after a user-mode login that is not a reconnect, and
	 * stay 0 or null until then.
	 */
	int accountID, accountStatusID;
	String accountName, accountEmail;
	InetSocketAddress[] hosts, accountHosts;
	
	private static int ID_COUNTER = 0;
	/**
	 * The registry is kept sorted by id so that get and exists can use binary search.
	 */
	private static final Vector sessions = new Vector(3);
	private static final InetSocketAddress DUMBADDR = new InetSocketAddress("0.0.0.0", 0);

	/**
	 * These are session-level codes named by toErrorName. Inside this class ERR_ACCESS means 102,
	 * which differs from EFSProtocol.ERR_ACCESS (4).
	 */
	public static final int ERR_CLIENT_DOWN = 100;
	public static final int ERR_SERVER_DOWN = 101;
	public static final int ERR_ACCESS = 102;

	/**
	 * Creates a new EFSSession object
	 */
	public EFSSession()
	{
		// The id comes from a synchronized counter that starts at 1. add runs last, so the session
		// is registered only after its transport and hosts are set up.
		super(nextID());
		transport = new EFSTransport(this);
		// An IOException here is only printed, which leaves hosts null.
		loadHosts();
		add(this);
	}

	/**
	 * Gets the EFSAuthInfo object associated with this session
	 * 
	 * @return the EFSAuthInfo object
	 */
	public abstract EFSAuthInfo getAuthInfo();

	public abstract File getHostsFile();

	/**
	 * Grows hosts to two slots, copying any existing entries, and returns without writing when the
	 * stored pair already matches, so the file is rewritten only on a change. For example, with
	 * {A, null} stored, the call (A, null) returns at once, while (A, B) stores B and writes both
	 * hosts.
	 */
	void setHosts(InetSocketAddress host1, InetSocketAddress host2)
	{
		if (hosts == null || hosts.length < 2)
		{
			InetSocketAddress[] grown = new InetSocketAddress[2];
			if (hosts != null)
				System.arraycopy(hosts, 0, grown, 0, hosts.length);
			hosts = grown;
		}
		// host1 must not be null, because equals is called on it.
		if (host1.equals(hosts[0]))
		{
			if (host2 == null && hosts[1] == null)
				return;
			if (host2 != null && hosts[1] != null && hosts[1].equals(host2))
				return;
		}
		hosts[0] = host1;
		hosts[1] = host2;
		
		setHosts(getHostsFile(), hosts[0], hosts[1]);		
	}
	/**
	 * Overwrites hostFile with a single host:port line. Write errors are printed rather than
	 * thrown.
	 */
	public static void setHosts(File hostFile, String hostname, int port)
	{
		try
		{
			PrintWriter out = new PrintWriter(new FileOutputStream(hostFile));

			out.write(hostname);
			out.write(':');
			out.println(port);

			out.flush();
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one ip:port line per host, writing host2 only when it is non-null, in the form
	 * loadHosts reads back. An unresolved address has a null getAddress, so that case ends in a
	 * printed exception.
	 */
	public static void setHosts(File hostFile, InetSocketAddress host1, InetSocketAddress host2)
	{
		try
		{
			PrintWriter out = new PrintWriter(new FileOutputStream(hostFile));

			out.write(host1.getAddress().getHostAddress());
			out.write(':');
			out.println(host1.getPort());

			if (host2 != null)
			{
				out.write(host2.getAddress().getHostAddress());
				out.write(':');
				out.println(host2.getPort());
			}

			out.flush();
			out.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first line that is neither empty nor starts with '#', as raw host:port text. It
	 * returns null when there is no such line and throws IOException if the file cannot be opened.
	 */
	public static final String getDisplayHost(File hostFile) throws IOException
	{
		String line, host = null;
		ArrayList list = new ArrayList(8);

		FileInputStream in = new FileInputStream(hostFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		while ((line = reader.readLine()) != null)
		{
			if (line.length() <= 0 || line.charAt(0) == '#')
				continue;

			host = line;

			break;
		}

		reader.close();

		return host;
	}

	public static final InetSocketAddress[] loadHosts(File hostFile) throws IOException
	{
		String line;
		ArrayList list = new ArrayList(8);

		FileInputStream in = new FileInputStream(hostFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		while ((line = reader.readLine()) != null)
		{
			if (line.length() <= 0 || line.charAt(0) == '#')
				continue;

			list.add(line);
		}

		reader.close();

		int count = 0;
		Iterator it = list.iterator();
		InetSocketAddress[] hostlist = new InetSocketAddress[list.size()];
		while (it.hasNext())
		{
			String host[] = ((String)it.next()).split(":");

			hostlist[count++] = new InetSocketAddress(host[0], Integer.parseInt(host[1]));
		}

		return hostlist;
	}

	public void loadHosts()
	{
		try
		{
			hosts = loadHosts(getHostsFile());
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	public int getAccountID()
	{
		return accountID;
	}

	public int getAccountStatusID()
	{
		return accountStatusID;
	}

	public String getAccountName()
	{
		return accountName;
	}

	public String getAccountEmail()
	{
		return accountEmail;
	}

	public boolean isMachineAllowed()
	{
		return isMachineAllowed;
	}

	public void setMachineAllowed(boolean isMachineAllowed)
	{
		this.isMachineAllowed = isMachineAllowed;
	}

	public EFSAccountUser getUser()
	{
		return user;
	}

	
	/**
	 * Builds a new user only when there is none or the cached id differs, choosing EFSAdminUser
	 * when the PRIV_ADMIN_USER bit is set. Otherwise the existing object is reused, so code
	 * holding it sees the copied values.
	 */
	void refreshUser(EFSUserCache userCache)
	{
		if (user == null || userCache.getID() != user.getID())
		{
			if ((userCache.getPrivs() & EFSProtocol.PRIV_ADMIN_USER) != 0)
			{
				user = new EFSAdminUser(this);
			}
			else
				user = new EFSAccountUser(this);
			
		}
		userCache.copyTo(user);
	}

	public boolean isUserLocked()
	{
		synchronized(isUserLocked)
		{
			return isUserLocked.booleanValue();
		}
	}

	public void setUserLocked(boolean isLocked)
	{
		synchronized(isUserLocked)
		{
			isUserLocked = isLocked ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/**
	 * The reply object is built with the request's auth mode, so it decodes the body layout that
	 * mode produces.
	 */
	public void open() throws EFSException
	{
		EFSSessionAuth request = transport.createAuthRequest();
		EFSSessionAuthResponse response = new EFSSessionAuthResponse(this, request.authInfo.getMode());

		transport.sendRequest(request, response);
	}

	/**
	 * Disconnects only while connected, then nulls the transport, so isConnected, disconnect and
	 * sendRequest cannot be used afterwards.
	 */
	public void close()
	{
		if (transport.isConnected())
			disconnect();

		transport = null;
		remove(this.id);
	}

	public void disconnect()
	{
		transport.close();
	}

	public void setSessionNotifyEnabled(boolean enabled)
	{
		this.isSessionNotifyEnabled = enabled;
	}

	public void setErrorNotifyEnabled(boolean enabled)
	{
		this.isErrorNotifyEnabled = enabled;
	}

	public void setConnectNotifyEnabled(boolean enabled)
	{
		this.isConnectNotifyEnabled = enabled;
	}

	public boolean isSessionNotifyEnabled()
	{
		return isSessionNotifyEnabled;
	}

	public boolean isErrorNotifyEnabled()
	{
		return isErrorNotifyEnabled;
	}

	public boolean isConnectNotifyEnabled()
	{
		return isConnectNotifyEnabled;
	}

	public boolean isConnected()
	{
		return transport.isConnected();
	}

	protected void sendRequest(EFSRequest request) throws EFSException
	{
		transport.sendRequest(request);
	}

	protected void sendRequest(EFSRequest request, EFSResponse response) throws EFSException
	{
		transport.sendRequest(request, response);
	}

	// Public listener functions
	public void sessionOpened()
	{

	}

	public void sessionClosed()
	{

	}

	public void connectBegan()
	{

	}

	public void connectComplete()
	{

	}

	public boolean errorOccurred(int error)
	{
		return false;
	}

	/**
	 * Creates the IxrabexCipher object used for encryption
	 * 
	 * @return the IxrabexCipher created
	 */
	public IxrabexCipher createCipher()
	{
		// Each call builds a new cipher for EFS_CIPHER_AES256.
		return new OpenSSLCipher(EFSProtocol.EFS_CIPHER_AES256);
	}

	/**
	 * The id must belong to a registered session, because get returns null for an unknown id.
	 */
	public static void sendRequest(int sessionID, EFSRequest request) throws EFSException
	{
		get(sessionID).transport.sendRequest(request);
	}

	public static void sendRequest(int sessionID, EFSRequest request, EFSResponse response) throws EFSException
	{
		get(sessionID).transport.sendRequest(request, response);
	}

	public static EFSSession get(int sessionID)
	{
		// With a single session the id is compared directly; with more, the id-sorted Vector is
		// binary-searched.
		int count = getCount();
		if (count <= 0)
			return null;
		else if (count == 1)
		{
			EFSSession session = (EFSSession)sessions.get(0);

			return session.id == sessionID ? session : null;
		}

		int index = binarySearch(sessionID);

		return index >= 0 ? (EFSSession)sessions.get(index) : null;
	}

	public static int getCount()
	{
		return sessions.size();
	}

	public static boolean exists(int sessionID)
	{
		return binarySearch(sessionID) >= 0;
	}

	public static String toErrorName(int error)
	{
		switch(error)
		{
			case ERR_CLIENT_DOWN:
				return "ERR_CLIENT_DOWN";
			case ERR_SERVER_DOWN:
				return "ERR_SERVER_DOWN";
			case ERR_ACCESS:
				return "ERR_ACCESS";
		}

		return "UNKNOWN";
	}

	private static final void add(EFSSession session)
	{
		// A session whose id is already present is ignored, and after an insert the Vector is
		// re-sorted so binarySearch stays valid.
		if (!exists(session.getID()))
		{
			sessions.add(session);

			if (getCount() > 1)
				Collections.sort(sessions);
		}
	}

	private static final void remove(int sessionID)
	{
		int index = binarySearch(sessionID);

		if (index >= 0)
		{
			sessions.remove(index);

			if (getCount() > 1)
				Collections.sort(sessions);
		}
	}

	private static final int binarySearch(int sessionID)
	{
		return Collections.binarySearch(sessions, new EFSID(sessionID));
	}

	/**
	 * The method is synchronized on the class, so two sessions created at the same time never
	 * share an id, and the counter is never reset.
	 */
	private static final synchronized int nextID()
	{
		return ++ID_COUNTER;
	}
}
