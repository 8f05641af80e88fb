/*
 * A regular account user with profile fields such as name, phone, fax, hisnum and privileges. It
 * sends management requests for saving settings and for adding or removing machine tokens. Shared
 * users it loads become EFSSharedUser objects whatever their privilege bits.
 */
package com.ixrabex.efs;

public class EFSAccountUser extends AbstractEFSUser
{
	protected int statusID;
	/**
	 * Defaults to 30 until server data is copied into this object.
	 */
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

	/**
	 * A null or empty cache counts as success without sending anything. After the server accepts
	 * the request, the changes are applied to the session's user object, which may not be this
	 * instance. An EFSException yields false.
	 */
	public boolean save(EFSUserCache userCache)
	{
		if (userCache == null || userCache.isEmpty())
			return true;
		
		try
		{
			EFSMgnt mgntReq = new EFSMgnt();
			mgntReq.setUserCache(userCache);
			EFSMgntResponse mgntRes = new EFSMgntResponse(mgntReq);
			session.sendRequest(mgntReq, mgntRes);
			mgntReq.apply(session.getUser());
			return true;
		} catch (EFSException e)
		{
		}
		return false;
	}
	
	protected EFSUser createSharedUser(EFSSession session, int privs)
	{
		return new EFSSharedUser(session);
	}

	/**
	 * Returns true only when the management request completes without an EFSException.
	 */
	public boolean addMachineToken(byte[] token)
	{
		try
		{
			EFSMgnt mgnt = new EFSMgnt();
			mgnt.addMachineToken(token, id);
			session.sendRequest(mgnt, new EFSMgntResponse(mgnt));
			return true;
		} catch (EFSException e) {}
		return false;
	}

	/**
	 * Failures are swallowed, so the caller cannot tell whether the tokens were removed.
	 */
	public void removeMachineTokens()
	{
		try
		{
			EFSMgnt mgnt = new EFSMgnt();
			mgnt.removeMachineTokens(id);
			session.sendRequest(mgnt, new EFSMgntResponse(mgnt));
		} catch (EFSException e) {}
	}

	public int getStatusID()
	{
		return statusID;
	}

	public int getHisnum() { return hisnum; }

	public String getFirstname()
	{
		return firstname;
	}
	
	public String getLastname()
	{
		return lastname;
	}
	
	public long getPhone()
	{
		return phone;
	}
	
	public long getFax()
	{
		return fax;
	}
	
	public int getPrivileges()
	{
		return privs;
	}
}
