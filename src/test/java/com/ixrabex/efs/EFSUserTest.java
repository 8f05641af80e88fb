/*
 * Each test gets a fresh test server and an admin session, and keeps that session's user as an
 * EFSAdminUser for the management calls. The tests create users as the admin, log them in on their
 * own sessions, and check profile saves, name uniqueness, deletion with its data, and access
 * lists, including a reused id after a delete. The last test exercises EFSUserCache's setters
 * offline.
 */
package com.ixrabex.efs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The account's user jobs as Edit My Profile and User Management call them: profile changes,
 * creating and deleting users, access lists; and the EFSUserCache rules the profile pane relies on.
 */
public class EFSUserTest
{
	private EFSTestServer efs;
	private EFSTestServer.Session session;
	/**
	 * This cast holds only because setUp logs in as the account's admin.
	 */
	private EFSAdminUser admin;

	@Before
	public void setUp() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		admin = (EFSAdminUser) session.getUser();
	}

	@After
	public void tearDown() throws Exception
	{
		session.close();
		efs.stop();
	}

	/** Creates a user as the Add User dialog does; returns its id or minus the error */
	private int create(String name, String password)
	{
		// A fresh cache for a new user, filled with name, password and an e-mail made from the
		// name; every setter must accept its value.
		EFSUserCache cache = new EFSUserCache(0, 1, 0);
		assertTrue(cache.setName(name) && cache.setPassword(password) && cache.setEmail(name + "@acme.com"));
		int id = admin.createUser(cache);
		// The admin is reloaded after each create, before the tests look up users through it.
		admin.load(2);
		return id;
	}

	private void refused(String name, String password)
	{
		try
		{
			// Any successful login fails the test; a refusal must carry ERR_AUTH_FAILURE.
			efs.open(name, password).close();
			fail();
		}
		catch (EFSException e)
		{
			assertEquals(EFSProtocol.ERR_AUTH_FAILURE, e.getErrorID());
		}
	}

	@Test
	public void profileChangeIsSeenAtNextLogin() throws Exception
	{
		create("bobuser", "bobpass1");
		EFSTestServer.Session bob = efs.open("bobuser", "bobpass1");
		try
		{
			EFSAccountUser user = bob.getUser();
			// The cache starts from the user's own id, status and privileges, so the save applies
			// to that user.
			EFSUserCache cache = new EFSUserCache(user.getID(), user.getStatusID(), user.getPrivileges());
			assertTrue(cache.setName("bobby") && cache.setPassword("bobpass2") && cache.setFirstname("Bob")
				&& cache.setLastname("Builder") && cache.setEmail("bob@acme.com") && cache.setPhone(5551234567L)
				&& cache.setFax(5557654321L) && cache.setHisnum(40));
			assertTrue(user.save(cache));
			assertEquals("bobby", user.getName());
			// Saving a new password also updates the password held by the session's Auth.
			assertEquals("bobpass2", bob.auth.getPassword());
		}
		finally
		{
			bob.close();
		}
		// After the rename, the old name and password are refused.
		refused("bobuser", "bobpass1");
		bob = efs.open("bobby", "bobpass2");
		EFSAccountUser user = bob.getUser();
		// The values are read after the close, from the user object built at login.
		bob.close();
		assertEquals("Bob Builder bob@acme.com", user.getFirstname() + " " + user.getLastname() + " " + user.getEmail());
		assertEquals(5551234567L, user.getPhone());
		assertEquals(5557654321L, user.getFax());
		assertEquals(40, user.getHisnum());
	}

	@Test
	public void createdUserIsListedAndNameIsUnique()
	{
		int id = create("bobuser", "bobpass1");
		assertTrue(id > 0);
		assertEquals("bobuser", admin.getSharedUser(id).getName());
		// "BobUser" differs from "bobuser" only in case and is still refused as existing, so name
		// uniqueness ignores case.
		assertEquals(-EFSProtocol.ERR_EXISTS, create("BobUser", "bobpass2"));
	}

	@Test
	public void deletedUserIsRefused() throws Exception
	{
		int id = create("carluser", "carlpass1");
		EFSTestServer.Session carl = efs.open("carluser", "carlpass1");
		// Carl makes a folder, so the delete has data on disk to remove.
		assertTrue(carl.file("/" + id + "/Today/docs").mkdir());
		carl.close();
		assertTrue(admin.deleteUser(id));
		assertEquals(0, admin.getSharedUsers().length);
		assertArrayEquals(new String[] { String.valueOf(admin.getID()) }, session.file("/").list());
		// The user's folder under the server's data is gone as well.
		assertFalse(new File(efs.data, "files/" + id).exists());
		refused("carluser", "carlpass1");
	}

	@Test
	public void accessListChangesFindUsers() throws Exception
	{
		int bobID = create("bobuser", "bobpass1"), carlID = create("carluser", "carlpass1");
		EFSTestServer.Session bob = efs.open("bobuser", "bobpass1");
		try
		{
			assertEquals(0, bob.getUser().getSharedUsers().length);

			EFSAccountUser user = (EFSAccountUser) admin.getSharedUser(bobID);
			// An admin cache sets Bob's access list to Carl alone.
			EFSAdminUserCache cache = new EFSAdminUserCache(bobID, user.getStatusID(), user.getPrivileges());
			cache.setSharedUsers(new int[] { carlID });
			assertTrue(user.save(cache));
			// Bob's user is reloaded to see the list that the admin changed.
			assertTrue(bob.getUser().load(2));
			EFSUser[] shared = bob.getUser().getSharedUsers();
			assertEquals(1, shared.length);
			assertEquals("carluser", shared[0].getName());

			// a deleted user leaves the list: a new user taking its id is not shared
			assertTrue(admin.deleteUser(carlID));
			// The check that the new user gets Carl's old id is what makes the next check
			// meaningful.
			assertEquals(carlID, create("daveuser", "davepass1"));
			assertTrue(bob.getUser().load(2));
			assertEquals(0, bob.getUser().getSharedUsers().length);
		}
		finally
		{
			bob.close();
		}
	}

	@Test
	public void cacheRefusesInvalidValues()
	{
		EFSUserCache cache = new EFSUserCache(1, 1, 0);
		assertFalse(cache.setName("bob"));
		assertFalse(cache.setName("bob user"));
		assertFalse(cache.setName("abcdefghijklmnopqrstu"));
		assertFalse(cache.setPassword("12345"));
		assertFalse(cache.setPassword("123456789012345678901"));
		assertFalse(cache.setEmail("bob@"));
		assertFalse(cache.setHisnum(0));
		assertFalse(cache.setHisnum(65536));
		assertFalse(cache.setPhone(-2));
		assertFalse(cache.setFax(10000000000L));
		// Every setter above refused its value, and the cache is still empty, so refused values
		// are not stored.
		assertTrue(cache.isEmpty());
		assertNull(cache.getName());

		// The accepted bounds are a 20-character name, a 6-character password and a history of
		// 65535.
		assertTrue(cache.setName("abcdefghijklmnopqrst") && cache.setPassword("123456") && cache.setHisnum(65535));
		assertTrue(cache.contains(EFSUserCache.USERNAME) && cache.contains(EFSUserCache.PASSWORD));
		// contains reports only the fields that were set; e-mail was never set.
		assertFalse(cache.contains(EFSUserCache.EMAIL));
	}
}
