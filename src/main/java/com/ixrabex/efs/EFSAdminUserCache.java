/*
 * Extends the user cache with a list of shared user ids, which is tracked through the SHARED_USERS
 * bit alongside the inherited bits.
 */
package com.ixrabex.efs;

public class EFSAdminUserCache extends	EFSUserCache
{
	public static final int SHARED_USERS = 100;
	
	int[] sharedUsers;
	
	EFSAdminUserCache()
	{
		clear();
	}

	/**
	 * Delegates to the superclass constructor; sharedUsers stays null, so the shared-user bit
	 * starts unset.
	 */
	public EFSAdminUserCache(int id, int hisnum, int privs)
	{
		super(id, hisnum, privs);
	}

	/**
	 * Empty only when both the inherited fields and the shared-user list are unset.
	 */
	public boolean isEmpty()
	{
		return super.isEmpty() && sharedUsers == null;
	}
	
	public boolean contains(int bit)
	{
		if (super.contains(bit))
			return true;
		switch (bit)
		{
		case SHARED_USERS:
			return sharedUsers != null;
		}
		
		return false;
	}
	
	public void setSharedUsers(int[] sharedUsers)
	{
		this.sharedUsers = sharedUsers;
	}
	
	public boolean isAdminCache()
	{
		return true;
	}
	
	/**
	 * SHARED_USERS is handled here; every other bit is passed to the superclass.
	 */
	public void	clear(int bit)
	{
		switch (bit)
		{
			case SHARED_USERS:
				sharedUsers = null;
				break;
			default:
				super.clear(bit);
		}
	}
	
	public void clear()
	{
		super.clear();
		sharedUsers = null;
	}
	
	public int[] getSharedUsers()
	{
		return sharedUsers; 
	}
}
