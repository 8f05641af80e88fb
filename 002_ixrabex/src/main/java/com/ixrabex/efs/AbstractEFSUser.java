/*
 * Holds a user's identity and the list of users sharing its account, both filled from the server
 * through the session kept here. The shared list is fetched lazily. A null list means it is not
 * loaded yet, while any array, even an empty one, means it is loaded, so the accessors call
 * loadSharedUsers on first use. Subclasses choose the class of each shared user through
 * createSharedUser. Lock state is read from the session, and lock changes are sent through it.
 */
package com.ixrabex.efs;

public abstract class AbstractEFSUser extends EFSID implements EFSUser
{
	protected String username;
	protected String email;
	
	protected EFSSession session;
	protected EFSUser [] sharedUsers;

	protected AbstractEFSUser(EFSSession session, int id)
	{
		super(id);
		this.session = session;
	}

	public boolean haveSharesBeenLoaded()
	{
		return sharedUsers != null;
	}
	
	public EFSUser getSharedUser(int id)
	{
		// Asking for one's own id returns this without loading the shared list.
		if ( this.id == id )
			return this;

		// A failed load leaves sharedUsers null, so this call returns null and the next call tries
		// again.
		if ( haveSharesBeenLoaded() == false )
			loadSharedUsers();

		return findSharedUser(id);
	}

	public int getSharedUserCount()
	{
		EFSUser [] users = getSharedUsers();
		// A failed load is reported as 0 users.
		return users == null ? 0 : users.length;
	}
	
	public EFSUser [] getSharedUsers()
	{
		if ( haveSharesBeenLoaded() )
			return sharedUsers;

		loadSharedUsers();
		return sharedUsers;
	}

	public boolean load(int what)
	{
		// 1 loads this user, 2 loads the shared users
		if ( what == 1 )
			return loadSelf();
		
		if ( what == 2 )
			return loadSharedUsers();

		throw new IllegalArgumentException("unknown whoID: " + what);		
	}
	
	public String toString() { return this.username; }
	protected abstract EFSUser createSharedUser(EFSSession session, int privs);
	
	/**
	 * Returns true whenever the request goes through, even if no entry was copied; only an
	 * EFSException gives false.
	 */
	protected boolean loadSelf()
	{
		EFSFindUsers request = new EFSFindUsers(this.id, false);
		EFSFindUsersResponse response = new EFSFindUsersResponse();

		try
		{
			this.session.sendRequest(request, response);

			// the response may hold no entry for this user
			if ( response.returnCount > 0 )
				response.stats[0].copyTo(this);

			return true;
		}
		catch(EFSException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	protected boolean loadSharedUsers()
	{		
		EFSFindUsers request = new EFSFindUsers(this.id, true);
		EFSFindUsersResponse response = new EFSFindUsersResponse();
		
		try
		{
			int count = 0;
			EFSUser [] users = null;
			
			// Pages through the results, with each request carrying the key from the previous
			// response. The first page sizes the array as returned plus remaining: 10 returned and
			// 5 remaining gives 15 slots, and count fills slots 10 to 14 from the next page.
			do
			{
				request.fkey = response.fkey;
				this.session.sendRequest(request, response);
				
				// A first page that returns nothing stores an empty array, which still marks the
				// list as loaded.
				if ( users == null && response.returnCount == 0 )
				{
					users = new EFSUser[0];
					break;
				}

				if ( users == null )
					users = new EFSUser [response.returnCount + response.remainingCount];

				for (int i = 0; i < response.returnCount; i++, count++)
				{
					users[count] = createSharedUser(this.session, response.stats[i].privs);
					response.stats[i].copyTo(users[count]);
				}
				
			}while(response.remainingCount > 0);
			
			// The field is assigned only after every page has arrived, so an exception partway
			// through leaves the previous value in place.
			this.sharedUsers = users;
			return true;
		}
		catch(EFSException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public int getID() { return this.id; }
	public String getName() { return this.username; }
	public String getEmail() { return this.email; }
	
	public boolean lock()   { return setLocked(true); }
	public boolean unlock() { return setLocked(false); }
	
	public boolean isLocked()
	{
		return this.session.isUserLocked();
	}
	
	protected boolean setLocked(boolean lock)
	{
		// If the user is already in the requested state, no request is sent.
		if ( isLocked() == lock )
			return true;
			
		try
		{
			EFSRequest request = null;
			
			// Unlocking sends a lock request with no ids; locking names this user's id.
			if ( lock == false )
				request = new EFSUserLock();
			else request = new EFSUserLock(new int[] { this.id });
			
			this.session.sendRequest(request, new EFSDataEmptyResponse());
			return true;
		}
		catch(Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * A linear search that returns the first shared user with the id, or null when none matches or
	 * nothing is loaded.
	 */
	private EFSUser findSharedUser(int id)
	{
		if ( this.sharedUsers == null )
			return null;

		for (int i = 0; i < this.sharedUsers.length; i++)
		{
			if ( this.sharedUsers[i].getID() == id )
				return this.sharedUsers[i];
		}
		
		return null;
	}

}
