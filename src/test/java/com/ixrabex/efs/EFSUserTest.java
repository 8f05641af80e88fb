/*
 * Runs the account's user operations against an EFSTestServer started for each test, with an admin
 * session opened in setUp and closed in tearDown. create fills an EFSUserCache for a new user,
 * passes it to admin.createUser and calls admin.load(2) before the tests read the admin's user
 * lists; refused checks that a login fails with ERR_AUTH_FAILURE. The dialog test sets the admin
 * session and a tree into EBK's static fields by reflection before the dialog is built, and clears
 * them afterwards. The other tests work on sessions and files directly, and the last test checks
 * only the cache's own validation.
 */
package com.ixrabex.efs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.dialogs.UserManagementDialog;
import com.ixrabex.ebk.tree.EBKTree;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The account's user jobs as Edit My Profile and User Management call them: profile changes,
 * creating and deleting users (also through the User Management dialog), access lists; and the
 * EFSUserCache rules the profile pane relies on.
 */
public class EFSUserTest
{
	private EFSTestServer efs;
	private EFSTestServer.Session session;
	private EFSAdminUser admin;

	@Before
	public void setUp() throws Throwable
	{
		efs = new EFSTestServer();
		session = efs.open(EFSTestServer.ADMIN, EFSTestServer.PASSWORD);
		// The admin session's user is an EFSAdminUser, which is needed for createUser, deleteUser
		// and getSharedUser.
		admin = (EFSAdminUser) session.getUser();
	}

	@After
	public void tearDown() throws Exception
	{
		session.close();
		// The session is closed before the server it belongs to stops.
		efs.stop();
	}

	/** Creates a user as the Add User dialog does; returns its id or minus the error */
	private int create(String name, String password)
	{
		// The cache is built with id 0, status 1 and no privileges, in the order
		// profileChangeIsSeenAtNextLogin uses; each setter returns false for a refused value, so
		// the assert fails on the first bad field.
		EFSUserCache cache = new EFSUserCache(0, 1, 0);
		assertTrue(cache.setName(name) && cache.setPassword(password) && cache.setEmail(name + "@acme.com"));
		// createUser returns the new id, or a negative error code such as minus ERR_EXISTS for a
		// taken name.
		int id = admin.createUser(cache);
		admin.load(2);
		return id;
	}

	private void refused(String name, String password)
	{
		try
		{
			// A login that succeeds is closed and then fails the test; only an EFSException
			// carrying the auth failure code passes, and any other exception propagates.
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
			// The cache starts from the logged-in user's own id, status and privileges, and then
			// carries the new name, password and details.
			EFSUserCache cache = new EFSUserCache(user.getID(), user.getStatusID(), user.getPrivileges());
			assertTrue(cache.setName("bobby") && cache.setPassword("bobpass2") && cache.setFirstname("Bob")
				&& cache.setLastname("Builder") && cache.setEmail("bob@acme.com") && cache.setPhone(5551234567L)
				&& cache.setFax(5557654321L) && cache.setHisnum(40));
			assertTrue(user.save(cache));
			// After save, the same session already reports the new name, and its auth holds the
			// new password.
			assertEquals("bobby", user.getName());
			assertEquals("bobpass2", bob.auth.getPassword());
		}
		finally
		{
			bob.close();
		}
		// The old name and password are now refused; the details are read from the user of a fresh
		// login, after that session is closed.
		refused("bobuser", "bobpass1");
		bob = efs.open("bobby", "bobpass2");
		EFSAccountUser user = bob.getUser();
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
		// "BobUser" differs from "bobuser" only in case and is still refused with minus
		// ERR_EXISTS, so the uniqueness check ignores case.
		assertEquals(-EFSProtocol.ERR_EXISTS, create("BobUser", "bobpass2"));
	}

	@Test
	public void deletedUserIsRefused() throws Exception
	{
		int id = create("carluser", "carlpass1");
		EFSTestServer.Session carl = efs.open("carluser", "carlpass1");
		// The user's root folder is named by its id, and making Today/docs there gives the user
		// files on the server before the deletion.
		assertTrue(carl.file("/" + id + "/Today/docs").mkdir());
		carl.close();
		assertTrue(admin.deleteUser(id));
		// After deletion the admin lists no shared users, the root lists only the admin's own id
		// folder, and the user's folder under the server's data files directory is gone.
		assertEquals(0, admin.getSharedUsers().length);
		assertArrayEquals(new String[] { String.valueOf(admin.getID()) }, session.file("/").list());
		assertFalse(new File(efs.data, "files/" + id).exists());
		refused("carluser", "carlpass1");
	}

	/** User Management's Delete User as the admin clicks it: the list is redone on the event thread */
	@Test
	public void deleteUserInTheDialogRedoesTheListOnTheEventThread() throws Exception
	{
		create("bobuser", "bobpass1");
		create("carluser", "carlpass1");
		// EBK keeps the session and the EFS tree in static fields; they are set before the dialog
		// is built and reset in finally so that other tests see them null.
		Field sessionField = EBK.class.getDeclaredField("session"), treeField = EBK.class.getDeclaredField("efsTree");
		sessionField.setAccessible(true);
		treeField.setAccessible(true);
		sessionField.set(null, session);
		treeField.set(null, new EBKTree(new EBKTreeModel(null, ObjectFilterFactory.createFileFilter()), false));
		EBK.efsRoot = session.file("/");
		final UserManagementDialog[] dialog = new UserManagementDialog[1];
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					dialog[0] = new UserManagementDialog();
				}
			});
			Field listField = UserManagementDialog.class.getDeclaredField("mainUserList"), deleteField = UserManagementDialog.class.getDeclaredField("deleteButton");
			listField.setAccessible(true);
			deleteField.setAccessible(true);
			final JList list = (JList) listField.get(dialog[0]);
			final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
			list.getModel().addListDataListener(new ListDataListener()
			{
				public void intervalAdded(ListDataEvent e) { changed(); }
				public void intervalRemoved(ListDataEvent e) { changed(); }
				public void contentsChanged(ListDataEvent e) { changed(); }
				private void changed()
				{
					if (!SwingUtilities.isEventDispatchThread())
						threads.add(Thread.currentThread().getName());
				}
			});
			// bobuser is selected first, so Delete User acts on it and leaves carluser.
			assertEquals("bobuser", list.getSelectedValue().toString());
			final JButton delete = (JButton) deleteField.get(dialog[0]);
			// The click goes through invokeLater rather than invokeAndWait because it shows a
			// modal question, which blocks the event thread's call until the test thread answers
			// it below.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					delete.doClick();
				}
			});
			// Each round presses Yes in every showing dialog until the list holds one entry, for
			// up to 100 rounds of 100 ms.
			for (int i = 0; i < 100 && list.getModel().getSize() != 1; i++, Thread.sleep(100))
				for (Window window : Window.getWindows())
					if (window.isShowing() && window instanceof JDialog) // the question: Delete bobuser?
						click((JDialog) window, "Yes");
			assertEquals(1, list.getModel().getSize());
			assertEquals("carluser", list.getModel().getElementAt(0).toString());
			assertEquals("the list is redone on the event thread", Collections.emptyList(), threads);
		}
		finally
		{
			// The dialog and EBK's statics are cleared even when an assertion above fails.
			if (dialog[0] != null)
				dialog[0].dispose();
			sessionField.set(null, null);
			treeField.set(null, null);
			EBK.efsRoot = null;
		}
	}

	private static void click(Container container, String text)
	{
		for (Component child : container.getComponents())
		{
			// Every JButton with the text anywhere in the tree is pressed, and a matching button
			// is not searched into.
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				((JButton) child).doClick();
			else if (child instanceof Container)
				click((Container) child, text);
		}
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
			// The admin saves an access list holding carl's id into bob's account, and bob's own
			// session reloads with load(2) before reading it.
			EFSAdminUserCache cache = new EFSAdminUserCache(bobID, user.getStatusID(), user.getPrivileges());
			cache.setSharedUsers(new int[] { carlID });
			assertTrue(user.save(cache));
			assertTrue(bob.getUser().load(2));
			EFSUser[] shared = bob.getUser().getSharedUsers();
			assertEquals(1, shared.length);
			assertEquals("carluser", shared[0].getName());

			// a deleted user leaves the list: a new user taking its id is not shared
			assertTrue(admin.deleteUser(carlID));
			// The next created user gets carl's old id, yet bob's reloaded list stays empty, so
			// the access entry went with the deleted user.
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
		// Every refused setter leaves the cache empty with a null name: a 3-letter name, a name
		// with a space, a 21-letter name, 5- and 21-digit passwords, an email ending in "@",
		// history counts 0 and 65536, phone -2 and an 11-digit fax.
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
		assertTrue(cache.isEmpty());
		assertNull(cache.getName());

		// The edge values are accepted: a 20-letter name, a 6-character password and a history
		// count of 65535; contains then reports only the fields that were set, so EMAIL is absent.
		assertTrue(cache.setName("abcdefghijklmnopqrst") && cache.setPassword("123456") && cache.setHisnum(65535));
		assertTrue(cache.contains(EFSUserCache.USERNAME) && cache.contains(EFSUserCache.PASSWORD));
		assertFalse(cache.contains(EFSUserCache.EMAIL));
	}
}
