/*
 * Each test gets a fresh EFSTestServer and an admin session opened on it, and both are closed
 * after the test. The tests check the logged-in user, the folder tree the session sees, a change
 * made by another session, logging in again as a second user on the same session object, a refused
 * password, and paths that do not exist.
 */
package com.ixrabex.efs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's session against the replacement EFS server: login, the trees, refresh, change of
 * user, and the errors the jobs rest on.
 */
public class EFSSessionTest
{
	private EFSTestServer efs;
	private EFSTestServer.Session session;

	@Before
	public void setUp() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
	}

	@After
	public void tearDown() throws Exception
	{
		// The session is closed before the server stops, because stop() also deletes the server's
		// data folder.
		session.close();
		efs.stop();
	}

	@Test
	public void activatedAdminLogsIn()
	{
		assertTrue(session.getUser().isAdmin());
		assertEquals(EFSTestServer.ADMIN, session.getUser().getName());
		assertEquals(EFSTestServer.ACCOUNT, session.getAccountName());
	}

	@Test
	public void treesListUsersAndToday() throws Exception
	{
		String uid = String.valueOf(session.getUser().getID());
		// The admin is the account's only user, so the root lists just its own id.
		assertArrayEquals(new String[] { uid }, session.file("/").list());
		EFSFile[] layers = session.file("/" + uid).listFiles();
		assertEquals(1, layers.length);
		assertTrue(layers[0].isToday() && layers[0].isLayerDir() && layers[0].isDirectory());
		// An empty Today folder is expected to list as null, not as an empty array.
		assertNull(layers[0].listFiles());
	}

	@Test
	public void refreshSeesChange() throws Exception
	{
		// The doubled slash is expected to name the same folder as a single one.
		EFSFile today = session.file("/" + session.getUser().getID() + "//Today");
		EFSFile dir = new EFSFile(today, "new");
		assertNull(today.list());
		assertFalse(dir.exists());

		EFSTestServer.Session other = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		try
		{
			// The folder is made through a second session, so the first session sees a change it
			// did not make itself.
			assertTrue(other.file(dir.getEFSPath()).mkdir());
		}
		finally
		{
			other.close();
		}
		assertArrayEquals(new String[] { "new" }, today.list());
		// dir answered exists() before the change, so it is refreshed before isDirectory is
		// checked. mkdir then fails because the folder is already there.
		dir.refresh();
		assertTrue(dir.isDirectory());
		assertFalse(dir.mkdir());
	}

	@Test
	public void secondUserLogsIn() throws Exception
	{
		EFSUserCache cache = new EFSUserCache(0, 1, 0);
		assertTrue(cache.setName("second") && cache.setPassword("secret2"));
		int uid = ((EFSAdminUser) session.getUser()).createUser(cache);
		assertTrue(uid > 0);
		// The root now lists two ids: the admin's and the new user's.
		assertEquals(2, session.file("/").list().length);

		// The credentials are changed on the session's own Auth, then the session is disconnected
		// and reopened, so the same object logs in as the new user.
		session.auth.setUsername("second");
		session.auth.setPassword("secret2");
		session.disconnect();
		session.open();
		assertEquals(uid, session.getUser().getID());
		assertFalse(session.getUser().isAdmin());
		// A user that is not an admin sees only its own id under the root.
		assertArrayEquals(new String[] { String.valueOf(uid) }, session.file("/").list());
		assertTrue(session.file("/" + uid + "/Today").isDirectory());
	}

	@Test
	public void badPasswordIsRefused()
	{
		try
		{
			efs.open(EFSTestServer.ADMIN, "wrong1").close();
			fail();
		}
		catch (EFSException e)
		{
			// A wrong password must fail with the auth subclass and the ERR_AUTH_FAILURE code, not
			// with some other EFSException.
			assertTrue(e instanceof EFSAuthException);
			assertEquals(EFSProtocol.ERR_AUTH_FAILURE, e.getErrorID());
		}
	}

	@Test
	public void missingPathDoesNotExist() throws Exception
	{
		assertFalse(session.file("/" + session.getUser().getID() + "/Today/missing").exists());
		// 999 is not a user this session may see, so even its Today folder does not exist.
		assertFalse(session.file("/999/Today").exists());
	}
}
