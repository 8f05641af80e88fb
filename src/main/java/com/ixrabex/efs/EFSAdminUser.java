/*
 * An account user with admin rights that can delete and create users. Shared users it loads become
 * admin or account users depending on their privilege bits.
 */
package com.ixrabex.efs;

public class EFSAdminUser
	extends EFSAccountUser
{
	public EFSAdminUser(EFSSession session)
	{
		super(session);
	}

	public boolean isAdmin()
	{
		return true;
	}

	/**
	 * Succeeds only when the response error ID is 0. It then drops the cached shared users, so the
	 * next getSharedUsers call reloads them from the server.
	 */
	public boolean deleteUser(int userID)
	{
		try
		{
			EFSMgnt mgnt = new EFSMgnt();
			mgnt.deleteUser(userID);
			EFSMgntResponse response = new EFSMgntResponse(mgnt);
			session.sendRequest(mgnt, response);
			if (response.header.errID == 0)
				sharedUsers = null;
			return response.header.errID == 0;
		} catch (EFSException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the new user's id on success. If sending fails, it returns the response's error ID
	 * negated, so an error ID of 5 comes back as -5.
	 */
	public int createUser(EFSUserCache userCache)
	{
		EFSMgnt mgnt = new EFSMgnt();
		mgnt.createUser(userCache, session.getAccountID());
		EFSMgntResponse response = new EFSMgntResponse(mgnt);
		try
		{
			session.sendRequest(mgnt, response);
			return response.getNewUserID();
		} catch (EFSException e)
		{
			e.printStackTrace();
			return -response.getErrorID();
		}
	}

	/**
	 * For example, privs 3 yields an EFSAdminUser and privs 2 yields a plain EFSAccountUser.
	 */
	protected EFSUser createSharedUser(EFSSession session, int privs)
	{
		// lowest privilege bit marks an admin
		return (privs & 1) != 0 ? new EFSAdminUser(session) : new EFSAccountUser(session);
	}
}
