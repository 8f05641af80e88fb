/*
 * Holds the replies to an EFSMgnt batch. They are read in request order, and each request parses
 * its own reply. Each getter finds the first request of a given type and returns a field from that
 * reply. It returns null or 0 when no such request exists, when the index is out of range, when no
 * replies were read, or when the reply has a different class.
 */
package com.ixrabex.efs;

public class EFSMgntResponse extends EFSResponse
{
	EFSMgnt reqPkt;
	EFSMgnt.Reply[] replies;

	public EFSMgntResponse(EFSMgnt mgnt)
	{
		reqPkt = mgnt;
	}

	private int findByRequestType(int rt)
	{
		// no replies are read when the response has no body
		if (replies == null)
			return -1;
		// Scans only as far as replies were read, so a request beyond the server's count is
		// reported as missing with -1. Only the first match counts: with two type 12 requests, the
		// first one's index is returned.
		for (int i = 0; i < replies.length; i++)
			if (((EFSMgnt.Request)(reqPkt.requests.get(i))).requestType == rt)
				return i;
		return -1;
	}

	public AccountBillingInfo getAccountBilling()
	{
		return getAccountBilling(findByRequestType(12));
	}

	public int getNewUserID()
	{
		return getNewUserID(findByRequestType(10));
	}
	public int getNewIPLockId()
	{
		return getNewIPLockId(findByRequestType(14));
	}

	public IPLock[] findIPLocks()
	{
		return findIPLocks(findByRequestType(16));
	}
	public IPLock.IPLockEntry[]  getIPLockEntries()
	{
		return getIPLockEntries(findByRequestType(18));
	}
	public int getUserIPLockId()
	{
		return getUserIPLockId(findByRequestType(20));
	}
	public byte[] getNewAccountActivationKey()
	{
		return null;
	}
	public AccountBillingInfo getAccountBilling(int idx)
	{
		try {
			return ((EFSMgnt.ReplyAcc)replies[idx]).accBilling;
		}
		catch (Exception e) {
			return null;
		}
	}
	public int getNewUserID(int idx)
	{
		try {
			return ((EFSMgnt.ReplyAcc)replies[idx]).userID;
		}
		catch (Exception e) {
			return 0;
		}
	}
	public int getNewIPLockId(int idx)
	{
		try {
			return ((EFSMgnt.ReplyAcc)replies[idx]).lockID;
		}
		catch (Exception e) {
			return 0;
		}

	}
	public IPLock[] findIPLocks(int idx)
	{
		try {
			return ((EFSMgnt.ReplyAcc)replies[idx]).locks;
		}
		catch (Exception e) {
			return null;
		}
	}
	public IPLock.IPLockEntry[]  getIPLockEntries(int idx)
	{
		try {
			return ((EFSMgnt.ReplyAcc)replies[idx]).entries;
		}
		catch (Exception e) {
			return null;
		}
	}
	public int getUserIPLockId(int idx)
	{
		try {
			return ((EFSMgnt.ReplyUser)replies[idx]).lockID;
		}
		catch (Exception e) {
			return 0;
		}
	}

	/* virtual */ void readData(EFSByteBuffer buf)
	{
		// An empty body leaves replies null, and findByRequestType then reports every type as
		// missing.
		if (header.len == 0) {
			return;
		}
		int n = buf.readInt1();
		// there is at most one reply per request sent
		n = Math.min(n, reqPkt.requests.size());
		replies = new EFSMgnt.Reply[n];
		for (int i = 0; i < n; i++) {
			EFSMgnt.Request r = (EFSMgnt.Request) reqPkt.requests.get(i);
			// Each reply is parsed by the request at the same position, so the body must hold
			// replies in the order the requests were written.
			replies[i] = r.readReply(buf);
		}
	}
}
