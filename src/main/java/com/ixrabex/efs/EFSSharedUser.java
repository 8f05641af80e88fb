/*
 * A user object with no shares of its own: it reports not admin, not modifiable and already
 * loaded, and a load or update succeeds without doing anything. Saving returns false, shared-user
 * lookups return null or a count of 0, and the session-only constructor gives user id 0 and an
 * empty shared-user array.
 */
package com.ixrabex.efs;

public class EFSSharedUser extends AbstractEFSUser
{
	protected EFSSharedUser(EFSSession session)
	{
		this(session, 0);

		sharedUsers = new EFSUser[0];
	}

	public EFSSharedUser(EFSSession session, int userID)
	{
		super(session, userID);
	}

	public boolean isAdmin()
	{
		return false;
	}

	public boolean isModifiable()
	{
		return false;
	}

	public boolean haveSharesBeenLoaded(int flags)
	{
		return true;
	}

	public int getSharedUserCount()
	{
		return 0;
	}

	public boolean update(int flags)
	{
		return true;
	}

	public boolean load(int flags)
	{
		return true;
	}

	protected EFSUser createSharedUser(EFSSession session, int userID)
	{
		return null;
	}

	public boolean save(EFSUserCache cache)
	{
		return false;
	}

	public EFSUser getSharedUser(int userID)
	{
		return null;
	}

	public EFSUser[] getSharedUsers()
	{
		return sharedUsers;
	}
}
