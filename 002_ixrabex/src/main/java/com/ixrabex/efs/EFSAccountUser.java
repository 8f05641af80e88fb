/*
 * An account user whose changes go out through the session as EFSMgnt requests: saving a user
 * cache, and adding or removing machine tokens for this user's id. It is constructed with id 0
 * and, unlike EFSAdminUser, makes every shared user an EFSSharedUser whatever its privileges.
 */
package com.ixrabex.efs;

public class EFSAccountUser extends AbstractEFSUser
{
	protected int statusID;
	protected int hisnum = 30;
	protected String firstname;
	protected String lastname;
	protected long phone;
	protected long fax;
	protected int privs;

	public EFSAccountUser(EFSSession session)
	{
		super(session, 0);
	}

	public boolean isModifiable()
	{
		return true;
	}

	public boolean isAdmin()
	{
		return false;
	}

	public boolean save(EFSUserCache cache)
	{
		// Having nothing to save counts as success, and no request is sent.
		if ( cache == null || cache.isEmpty() )
			return true;

		try
		{
			EFSMgnt request = new EFSMgnt();
			request.setUserCache(cache);

			EFSMgntResponse response = new EFSMgntResponse(request);
			this.session.sendRequest(request, response);
			// The cached changes are applied to the session's user only after the request
			// succeeds; an EFSException skips this step and returns false.
			request.apply(this.session.getUser());
			return true;
		}
		catch(EFSException e)
		{
		}

		return false;
	}

	protected EFSUser createSharedUser(EFSSession session, int privs)
	{
	   return new EFSSharedUser(session);
	}

	public boolean addMachineToken(byte[] token)
	{
		try
		{
			EFSMgnt request = new EFSMgnt();
			request.addMachineToken(token, this.id);
			this.session.sendRequest(request, new EFSMgntResponse(request));
			return true;
		}
		catch(EFSException e)
		{

		}

		return false;
	}

	public void removeMachineTokens()
	{
		// The method returns nothing, so the caller cannot tell whether the request failed.
		try
		{
			EFSMgnt request = new EFSMgnt();
			request.removeMachineTokens(this.id);
			this.session.sendRequest(request, new EFSMgntResponse(request));
		}
		catch(EFSException e)
		{

		}
	}

	public int getStatusID() { return this.statusID; }
	public int getHisnum() { return this.hisnum; }
	public String getFirstname() { return this.firstname; }
	public String getLastname() { return this.lastname; }
	public long getPhone() { return this.phone; }
	public long getFax() { return this.fax; }
	public int getPrivileges() { return this.privs; }
}
