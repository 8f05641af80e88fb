/*
 * Base class for server-side user accounts: it holds the id, name, email and the session used to
 * talk to the server. The list of shared users is loaded lazily by paged find requests and cached
 * in sharedUsers. getSharedUsers, getSharedUser and getSharedUserCount trigger that load the first
 * time they are called. Subclasses decide which user class each shared entry becomes through
 * createSharedUser. Locking and unlocking go through the session's lock state and a lock request.
 */
package com.ixrabex.efs;

abstract public class AbstractEFSUser
	extends EFSID
	implements EFSUser
{
	protected String username;
	protected String email;
	protected EFSSession session;
	/**
	 * Null means the shared users have not been loaded, or the last load failed before succeeding
	 * once. An empty array means they were loaded and there are none.
	 */
	protected EFSUser[] sharedUsers;

	
	protected AbstractEFSUser(EFSSession session, int id)
	{
		super(id);
		this.session = session;
	}

	public boolean haveSharesBeenLoaded()
	{
		return sharedUsers != null;
	}
	
	/**
	 * A request for this user's own id returns this without touching the server. Other ids trigger
	 * a lazy load and then a linear search. The result is null when the id is absent or the load
	 * failed.
	 */
	public EFSUser getSharedUser(int userID)
	{
		if (id == userID)
			return this;

		if (!haveSharesBeenLoaded())
			loadSharedUsers();

		return findSharedUser(userID);
	}
	
	/**
	 * When loading fails the array stays null, so the count is reported as 0 rather than throwing.
	 */
	public int getSharedUserCount()
	{
		EFSUser[] users = getSharedUsers();
		return users == null ? 0 : users.length;
	}
	
	public EFSUser[] getSharedUsers()
	{
		if (haveSharesBeenLoaded())
			return sharedUsers;
		loadSharedUsers();
		return sharedUsers;
	}

	// whoID 1 loads this user, 2 loads the shared users
	public boolean load(int whoID)
	{
		boolean ret = false;
		
		if (whoID == 1)
			ret = loadSelf();
		else if (whoID == 2)
			ret = loadSharedUsers();
		else
			throw new IllegalArgumentException("unknown whoID: " + whoID);
			
		return ret;
	}
	
	public String toString()
	{
		return username;
	}

	abstract protected EFSUser createSharedUser(EFSSession session, int privs);
	
	/**
	 * Sends a find request for this id only, without shared users, and copies the first returned
	 * record into this object. It returns true even when the server returns no records, and false
	 * only when an EFSException occurs.
	 */
	protected boolean loadSelf()
	{
		boolean ret = true;
		EFSFindUsers req = new EFSFindUsers(id, false);
		EFSFindUsersResponse res = new EFSFindUsersResponse();
		try
		{
			session.sendRequest(req, res);
			if (res.returnCount > 0)
				res.stats[0].copyTo(this);
		} catch (EFSException e)
		{
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	protected boolean loadSharedUsers()
	{
		boolean ret = true;
		int i;
		// This local array shadows the field, so a failure partway through leaves the cached field
		// untouched.
		EFSUser[] sharedUsers = null;
		EFSFindUsers req = new EFSFindUsers(id, true);
		EFSFindUsersResponse res = new EFSFindUsersResponse();
		try
		{
			i = 0;
			do	{
				// Each request carries the continuation key from the previous response, so each
				// round fetches the next page. On the first round that key comes from a fresh
				// response object.
				req.fkey = res.fkey;
				session.sendRequest(req, res);
				// A first reply with no records settles on an empty array and stops, so later
				// calls see the shares as loaded.
				if (sharedUsers == null && res.returnCount == 0)
				{
					sharedUsers = new EFSUser[0];
					break;
				}
				if (sharedUsers == null)
					sharedUsers = new EFSUser[res.returnCount + res.remainingCount];
				for (int fi=0;fi < res.returnCount;fi++)
				{
					sharedUsers[i] = createSharedUser(session, res.stats[fi].privs);
					res.stats[fi].copyTo(sharedUsers[i]);
					i++;
				}
			} while (res.remainingCount > 0);
			// The cache is published only after every page has arrived.
			this.sharedUsers = sharedUsers;
		} catch (EFSException e)
		{
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	public int getID()
	{
		return id;
	}
	
	public String getName()
	{
		return username;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public boolean lock()
	{
		return setLocked(true);
	}
	
	public boolean unlock()
	{
		return setLocked(false);
	}
	
	/**
	 * Reports the session's lock state, not a value stored per user object.
	 */
	public boolean isLocked()
	{
		return session.isUserLocked();
	}

	protected boolean setLocked(boolean lock)
	{
		boolean ret = true;
		
		// Asking for the state the session already reports succeeds at once without a request.
		if (isLocked() == lock)
			return true;
		
		try
		{
			// Locking sends this user's id; unlocking sends a request built with no ids. Any
			// exception becomes a false return.
			EFSUserLock req = lock ? new EFSUserLock(new int[] { id }) : new EFSUserLock();
			session.sendRequest(req, new EFSDataEmptyResponse());
		} catch (Exception e)
		{
			ret = false;
		}
		
		return ret ;
	}
	
	private EFSUser findSharedUser(int userID)
	{
		if (sharedUsers == null)
			return null;
		for (int i=0;i < sharedUsers.length;i++)
			if (sharedUsers[i].getID() == userID)
					return sharedUsers[i];
		
		return null;
	}
}
