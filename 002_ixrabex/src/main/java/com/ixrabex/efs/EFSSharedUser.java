package com.ixrabex.efs;

/**
 * Read-only user view: it cannot be modified or saved, and reports shares as loaded so no loading
 * is attempted.
 */
public class EFSSharedUser extends AbstractEFSUser
{
	protected EFSSharedUser(EFSSession session)
	{
		this(session, 0);
		// The session-only constructor uses id 0 and an empty shares array; the other constructor
		// leaves sharedUsers as the superclass sets it.
		sharedUsers = new EFSUser[0];
	}

	public EFSSharedUser(EFSSession s, int id)
	{
		super(s, id);
	}

	public boolean isModifiable()
	{
		return false;
	}

	public boolean isAdmin()
	{
		return false;
	}

	public boolean haveSharesBeenLoaded(int s)
	{
		return true;
	}

	/**
	 * Always returns 0.
	 */
	public int getSharedUserCount()
	{
		return 0;
	}
	
	/**
	 * update and load report success without doing anything.
	 */
	public boolean update(int s)
	{
		return true;
	}

	public boolean load(int s)
	{
		return true;
	}

	/**
	 * Does nothing and returns null.
	 */
	protected EFSUser createSharedUser(EFSSession session, int userID)
	{
		return null;
	}

	public boolean save(EFSUserCache uc)
	{
		return false;
	}

	public EFSUser getSharedUser(int id)
	{
		return null;
	}
	
	/**
	 * Returns the shared users array; empty when created through the session-only constructor.
	 */
	public EFSUser[] getSharedUsers()
	{
		return sharedUsers;
	}
}
