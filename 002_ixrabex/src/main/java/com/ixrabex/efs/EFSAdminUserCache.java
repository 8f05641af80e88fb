/*
 * A user cache that adds a pending list of shared-user ids, kept under key SHARED_USERS (100)
 * beside the keys the base cache handles. A null list means there is no pending change to it.
 */
package com.ixrabex.efs;

public class EFSAdminUserCache extends EFSUserCache
{
	public static final int SHARED_USERS = 100;

	int [] sharedUsers;

	/**
	 * The package-private constructor starts with every entry cleared.
	 */
	EFSAdminUserCache()
	{
		clear();
	}

	public EFSAdminUserCache(int maxEvent, int minBW, int maxBW)
	{
		super(maxEvent, minBW, maxBW);
	}

	public boolean isEmpty()
	{
		return super.isEmpty() && this.sharedUsers == null;
	}

	public boolean contains(int what)
	{
		if ( super.contains(what) )
			return true;

		switch(what)
		{
			case SHARED_USERS:
				return this.sharedUsers != null;
				
			default:
				return false;
		}
	}

	public void setSharedUsers(int [] users)
	{
		this.sharedUsers = users;
	}

	public boolean isAdminCache() { return true; }

	/**
	 * Key 100 clears the shared list; any other key goes to the base cache.
	 */
	public void clear(int what)
	{
		if ( what == SHARED_USERS )
			this.sharedUsers = null;
		else super.clear(what);
	}

	public void clear()
	{
		super.clear();
		this.sharedUsers = null;
	}

	public int [] getSharedUsers()
	{
		return this.sharedUsers;
	}
}
