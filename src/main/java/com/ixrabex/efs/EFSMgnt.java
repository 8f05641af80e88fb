/*
 * Batches account and user management operations into one type 20 request. Each queueing method
 * appends a Request subclass to requests. writeData sends a count and then each request's own
 * encoding. EFSMgntResponse later reads the replies in the same order, and each request parses its
 * own reply. ReqUser targets one user ID and ReqAcc one account ID; in each, the which field picks
 * the extra payload. apply copies queued user edits into the local user objects and then clears
 * the batch.
 */
package com.ixrabex.efs;

import java.util.ArrayList;
import java.util.Iterator;

public class EFSMgnt extends EFSRequest
{
	/**
	 * Base of every batched operation. It encodes only its type, and by default its reply is only
	 * an error code. Subclasses call super.writeData first, so the type always comes before their
	 * own fields.
	 */
	static class Request
	{
		int requestType;

		public Request(int requestType)
		{
			this.requestType = requestType;
		}
		
		/* virtual */ void writeData(EFSByteBuffer buf)
		{
			buf.writeInt1(requestType);
		}
		
		/* virtual */ Reply readReply(EFSByteBuffer buf)
		{
			return new Reply(buf);
		}
	}

	/**
	 * Every reply starts with an error code; subclasses read further fields only when it is 0.
	 */
	static class Reply
	{
		int errCode;

		public Reply(EFSByteBuffer buf)
		{
			errCode = buf.readInt1();
		}
	}

	/**
	 * Operation on one user. The constructor overload chosen by payload type sets which, and
	 * writeData appends the matching field after the type and user ID.
	 */
	static class ReqUser extends Request
	{
		int userID;
		int which;
		int valInt1;
		int valInt2;
		long valInt8;
		String valStr1;
		byte[] valBytes;
		IPLock valIPLock;
		int[] valIntArray;

		public ReqUser(int rt, int userID)
		{
			super(rt);
			this.userID = userID;
			// which 0 adds no payload after the user ID, as used by deleteUser,
			// removeMachineTokens and getUserIPLock.
			which = 0;
		}
		public ReqUser(int rt, int valInt, int userID)
		{
			super(rt);
			this.userID = userID;
			// the history slot count is sent as a two-byte value
			if (rt == 9) {
				valInt2 = valInt;
				which = 7;
			}
			else 
			{
				valInt1 = valInt;
				which = 1;
			}
		}
		public ReqUser(int rt, long valInt, int userID)
		{
			super(rt);
			this.userID = userID;
			valInt8 = valInt;
			which = 2;
		}
		public ReqUser(int rt, String valStr, int userID)
		{
			super(rt);
			this.userID = userID;
			this.valStr1 = valStr;
			which = 3;
		}
		public ReqUser(int rt, byte[] valBytes, int userID)
		{
			super(rt);
			this.userID = userID;
			this.valBytes = valBytes;
			which = 4;
		}
		public ReqUser(int rt, IPLock valIPLock, int userID)
		{
			super(rt);
			this.userID = userID;
			this.valIPLock = valIPLock;
			which = 5;
		}
		public ReqUser(int rt, int[] valIntArray, int userID)
		{
			super(rt);
			this.userID = userID;
			this.valIntArray = valIntArray;
			which = 6;
		}
		
		/**
		 * Layout: type, user ID via writeInt4, then the payload picked by which.
		 */
		void writeData(EFSByteBuffer buf)
		{
			super.writeData(buf);
			buf.writeInt4(userID);
			switch (which)
			{
			case 1:
				buf.writeInt1(valInt1);
				break;
			case 2:
				buf.writeLong(valInt8);
				break;
			case 3:
				buf.writeString1(valStr1);
				break;
			case 4:
				buf.write(valBytes);
				break;
			case 5:
				// Only the lock's id is sent, not its title or entries.
				buf.writeInt4(valIPLock.id);
				break;
			case 6:
				// Arrays go as a count and then each ID, so {5, 9} is sent as 2, 5, 9.
				buf.writeInt2(valIntArray.length);
				for (int i = 0; i < valIntArray.length; i++)
					buf.writeInt4(valIntArray[i]);
				break;
			case 7:
				buf.writeInt2(valInt2);
				break;
			}
		}

		/* virtual */ Reply readReply(EFSByteBuffer buf)
		{
			// Only a type 20 reply carries a lock ID after the error code.
			return new ReplyUser(buf, requestType);
		}
	}

	/**
	 * Operation on one account. It has the same layout as ReqUser but uses an account ID, and
	 * which picks billing data, new-user details or IPLock fields.
	 */
	static class ReqAcc extends Request
	{
		int accID;
		AccountBillingInfo valBilling;
		EFSUserCache valUserCache;
		IPLock valIPLock;
		int which;

		public ReqAcc(int rt, int accID)
		{
			super(rt);
			this.accID = accID;
			this.which = 0;
		}
		public ReqAcc(int rt, AccountBillingInfo abi, int accID)
		{
			super(rt);
			this.accID = accID;
			this.which = 1;
			this.valBilling = abi;
		}
		public ReqAcc(int rt, EFSUserCache uc, int accID)
		{
			super(rt);
			this.accID = accID;
			this.which = 2;
			this.valUserCache = uc;
		}
		public ReqAcc(int rt, IPLock lock, int accID)
		{
			super(rt);
			this.accID = accID;
			valIPLock = lock;
			// The request type alone decides how much of the lock is sent: 14 sends the title, 15
			// and 18 the id, 17 the id and title, and 19 the id plus every entry. Any other type
			// leaves which at 0 and sends nothing after the account ID.
			switch (rt)
			{
			case 14: which = 3; break;
			case 15:
			case 18: which = 4; break;
			case 17: which = 5; break;
			case 19: which = 6; break;
			}
		}

		/* virtual */  void writeData(EFSByteBuffer buf)
		{
			super.writeData(buf);
			buf.writeInt4(accID);
			switch (which)
			{
			case 1:
				valBilling.writeData(buf);
				break;
			case 2:
				// New-user fields go in this fixed order: name, password, first name, last name,
				// email, then phone and fax as longs.
				buf.writeString1(valUserCache.getName());
				buf.writeString1(valUserCache.getPassword());
				buf.writeString1(valUserCache.getFirstname());
				buf.writeString1(valUserCache.getLastname());
				buf.writeString1(valUserCache.getEmail());
				buf.writeLong(valUserCache.getPhone());
				buf.writeLong(valUserCache.getFax());
				break;
			case 3:
				buf.writeString1(valIPLock.title);
				break;
			case 4:
				buf.writeInt4(valIPLock.id);
				break;
			case 5:
				buf.writeInt4(valIPLock.id);
				buf.writeString1(valIPLock.title);
				break;
			case 6:
				buf.writeInt4(valIPLock.id);
				// Entries go as a count followed by a comment and ipSpec pair for each entry.
				buf.writeInt2(valIPLock.entries.length);
				for (int i = 0; i < valIPLock.entries.length; i++)
				{
					buf.writeString1(valIPLock.entries[i].comment);
					buf.writeString1(valIPLock.entries[i].ipSpec);
				}
				break;
			}
		}

		/* virtual */ Reply readReply(EFSByteBuffer buf)
		{
			return new ReplyAcc(buf, requestType);
		}
	}

	static class ReplyUser extends Reply
	{
		int lockID;

		public ReplyUser(EFSByteBuffer buf, int requestType)
		{
			super(buf);
			// A non-zero errCode stops reading, so lockID stays 0.
			if (errCode == 0)
			{
				switch (requestType)
				{
				case 20:
					lockID = buf.readInt4();
					break;
				}
			}
		}
	}

	static class ReplyAcc extends Reply
	{
		AccountBillingInfo accBilling;
		int userID;
		int lockID;
		IPLock[] locks;
		IPLock.IPLockEntry[] entries;

		public ReplyAcc(EFSByteBuffer buf, int requestType)
		{
			super(buf);
			if (errCode == 0)
			{
				// The request type picks the field: 12 billing, 10 new user ID, 14 new lock ID, 16
				// a list of locks with id and title, and 18 lock entries. Other types, or a
				// non-zero errCode, read nothing more. Type 12 serves both getAccountBilling and
				// setAccountBilling, so either reply reads billing data.
				switch (requestType)
				{
				case 12:
					accBilling = new AccountBillingInfo();
					accBilling.readData(buf);
					break;
				case 10:
					userID = buf.readInt4();
					break;
				case 14:
					lockID = buf.readInt4();
					break;
				case 16:
					locks = new IPLock[buf.readInt2()];
					for (int i = 0; i < locks.length; i++)
					{
						locks[i] = new IPLock();
						locks[i].id = buf.readInt4();
						locks[i].title = buf.readString1();
					}
					break;
				case 18:
					entries = new IPLock.IPLockEntry[buf.readInt2()];
					for (int i = 0; i < entries.length; i++)
					{
						entries[i] = new IPLock.IPLockEntry();
						entries[i].comment = buf.readString1();
						entries[i].ipSpec = buf.readString1();
					}
					break;
				}
			}
		}
	}

	/**
	 * Pending operations in send order. EFSMgntResponse pairs reply i with requests.get(i), so the
	 * list must not change between writeData and reading the reply.
	 */
	ArrayList requests;

	EFSMgnt()
	{
		super(20);
		requests = new ArrayList(1);
	}

	/* virtual*/  void writeData(EFSByteBuffer buf)
	{
		buf.writeInt1(requests.size());

		Iterator as = requests.iterator();
		while (as.hasNext())
		{
			Request r = (Request)as.next();
			r.writeData(buf);
		}
	}

	boolean isEmpty()
	{		
		return requests.isEmpty();
	}

	/**
	 * Only user requests whose target is modifiable change local state. EFSSharedUser, for
	 * example, returns false from isModifiable and is skipped.
	 */
	void apply(EFSAccountUser user)
	{		
		if (isEmpty())
			return;

		Iterator as = requests.iterator();
		while (as.hasNext())
		{
			ReqUser r;

			// ReqAcc entries fail the cast and are skipped. The iterator has already advanced, so
			// continue moves to the next request.
			try {
				r = (ReqUser)as.next();
			} catch (ClassCastException e) {
				continue;
			}

			EFSUser sharedUser = (EFSUser)user.getSharedUser(r.userID);
			if (!sharedUser.isModifiable())
				continue;

			EFSAccountUser au = (EFSAccountUser)sharedUser;

			// Only types 0 to 6 and 9 touch local fields; the other types leave local state
			// unchanged.
			switch (r.requestType) {
				case 0:
					// When the edited user is the session's own user, the session's auth info is
					// updated too, so a later EFSSessionAuth sends the new value.
					if (au.session.getUser().equals(au))
						au.session.getAuthInfo().setUsername(r.valStr1);
					au.username = r.valStr1;
					break;
	
				// A password change sets no field on the user object, only the session's auth
				// info.
				case 1:
					if (au.session.getUser().equals(au))
						au.session.getAuthInfo().setPassword(r.valStr1);
					break;

				case 2: au.firstname = r.valStr1; break;
				case 3: au.lastname = r.valStr1; break;
				case 4: au.email = r.valStr1; break;
				case 5: au.phone = r.valInt8; break;
				case 6: au.fax = r.valInt8; break;
				case 9: au.hisnum = r.valInt2; break;
			} 
			if (sharedUser.isAdmin()) {
			}
		}
		// Clearing prevents the same edits from being sent or applied twice.
		requests.clear();
	}

	/**
	 * Queues one request for each field the cache marks as present, all for the cache's user ID. A
	 * null cache or an ID below 1 queues nothing. For example, a cache containing keys 1 and 9
	 * queues a username change and then a password change.
	 */
	void setUserCache(EFSUserCache uc)
	{
		if (uc == null)
			return;

		int userID = uc.getID();
		if (userID < 1)
			return;

		if (uc.contains(1))
			setUsername(uc.getName(), userID);
		if (uc.contains(9))
			setPassword(uc.getPassword(), userID);
		if (uc.contains(4))
			setEmail(uc.getEmail(), userID);
		if (uc.contains(8))
			setHistorySlots(uc.getHisnum(), userID);
		if (uc.contains(2))
			setFirstname(uc.getFirstname(), userID);
		if (uc.contains(3))
			setLastname(uc.getLastname(), userID);
		if (uc.contains(6))
			setPhone(uc.getPhone(), userID);
		if (uc.contains(7))
			setFax(uc.getFax(), userID);

		// Shared-user lists are sent only from admin caches that contain key 100.
		if (uc.isAdminCache()) {
			if (uc.contains(100))
				setSharedUsers(uc.getID(), ((EFSAdminUserCache)uc).sharedUsers);
		}
	}

	/**
	 * Each queueing method only appends to requests; nothing is sent until writeData runs.
	 */
	void setUsername(String username, int userID)
	{
		requests.add(new ReqUser(0, username, userID));
	}

	void setPassword(String password, int userID)
	{
		requests.add(new ReqUser(1, password, userID));
	}

	void setFirstname(String firstname, int userID)
	{
		requests.add(new ReqUser(2, firstname, userID));
	}

	void setLastname(String lastname, int userID)
	{
		requests.add(new ReqUser(3, lastname, userID));
	}

	void setEmail(String email, int userID)
	{
		requests.add(new ReqUser(4, email, userID));
	}

	void setPhone(long phone, int userID)
	{
		requests.add(new ReqUser(5, phone, userID));
	}

	void setFax(long fax, int userID)
	{
		requests.add(new ReqUser(6, fax, userID));
	}

	void setHistorySlots(int historySlots, int userID)
	{
		requests.add(new ReqUser(9, historySlots, userID));
	}

	/**
	 * Type 8 sends the token bytes, while removal uses type 7 with no payload.
	 */
	void addMachineToken(byte[] token, int userID)
	{
		requests.add(new ReqUser(8, token, userID));
	}

	void removeMachineTokens(int userID)
	{
		requests.add(new ReqUser(7, userID));
	}

	void getAccountBilling(int accountID)
	{
		requests.add(new ReqAcc(12, accountID));
	}

	/**
	 * Get and set both use type 12; only the chosen ReqAcc constructor decides whether billing
	 * data is sent.
	 */
	void setAccountBilling(AccountBillingInfo abi, int accountID)
	{
		requests.add(new ReqAcc(12, abi, accountID));
	}

	void createUser(EFSUserCache uc, int accountID)
	{
		// The new user's ID comes back in the type 10 reply, which getNewUserID reads.
		requests.add(new ReqAcc(10, uc, accountID));
	}

	void deleteUser(int userID)
	{
		requests.add(new ReqUser(11, userID));
	}

	void createIPLock(IPLock lock, int acctID)
	{
		// The IP lock operations below differ only by type; the ReqAcc IPLock constructor maps
		// each type to the lock fields it sends.
		requests.add(new ReqAcc(14, lock, acctID));
	}

	void deleteIPLock(IPLock lock, int acctID)
	{
		requests.add(new ReqAcc(15, lock, acctID));
	}

	void findIPLocks(int acctID)
	{
		requests.add(new ReqAcc(16, acctID));
	}

	void renameIPLock(IPLock lock, int acctID)
	{
		requests.add(new ReqAcc(17, lock, acctID));
	}

	void getIPLock(IPLock lock, int acctID)
	{
		requests.add(new ReqAcc(18, lock, acctID));
	}

	void setIPLock(IPLock lock, int acctID)
	{
		requests.add(new ReqAcc(19, lock, acctID));
	}

	/**
	 * Sends the user ID and the lock's id.
	 */
	void setUserIPLock(IPLock lock, int userID)
	{
		requests.add(new ReqUser(21, lock, userID));
	}

	void getUserIPLock(int userID)
	{
		// The reply's lock ID is read through getUserIPLockId.
		requests.add(new ReqUser(20, userID));
	}

	/**
	 * Parameter order is user ID first, unlike the other queueing methods.
	 */
	void setSharedUsers(int userID,  int[] sharedUserIDs)
	{
		requests.add(new ReqUser(24, sharedUserIDs, userID));	
	}

	void createAccount(int userID, AccountBillingInfo abi, EFSUserCache uc)
	{
	}
}
