/*
 * Swing dialog in which the session's admin user manages the accounts it holds as shared users: a
 * list of those users on the left, a profile pane for the selected one, and two lists for moving
 * users between "Available" and "Accessible". Selecting a user starts ValueChangedWorker, which
 * loads that user and then rebuilds both side lists. Save, Add User and Delete User each pass
 * their work to a SwingWorker subclass. Each worker's finished step rebuilds the main list and
 * selects a user, which triggers the selection flow again. block(true) and block(false) bracket
 * each load. createUsersPane must run before update(), because it creates the lists and profile
 * pane that every other method uses.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFS;
import com.ixrabex.efs.EFSAccountUser;
import com.ixrabex.efs.EFSAdminUser;
import com.ixrabex.efs.EFSAdminUserCache;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSUser;
import com.ixrabex.efs.EFSUserCache;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * The dialog-pane where a user can manage their shared users, delete users,
 * add users.
 */
public class UserManagementDialog extends EBKDialog implements ActionListener, ListSelectionListener
{
	/**
	 * Button captions double as action commands, because actionPerformed dispatches on the clicked
	 * button's text.
	 */
	private static final String ADDUSER = "Add User";
	private static final String SAVE = "Save";
	private static final String DELUSER = "Delete User";
	/**
	 * Orders users case-insensitively by toString(), so "bob" sorts before "Carol".
	 */
	private static final Comparator userAlphaSorter = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	};

	/**
	 * All of these are assigned in createUsersPane; the constructor calls it last, so those are
	 * the instances shown and used.
	 */
	private JButton saveButton, deleteButton;
	private JLabel accessUserLabel, availUserLabel;
	private JButton addAccessUserButton, removeAccessUserButton;
	private JList availUserList, accessUserList, mainUserList;
	private JTabbedPane tabbedPane;
	private UserProfilePane userProfilePane;

	public UserManagementDialog()
	{
		// After pack() fixes the height, setSize keeps that height but forces the width to 550.
		super(EBK.frame, null, "User Management", 1, true, EBKIcons.get("user_management_32.png"));
		setTitle("User Management");
		initComponents();
		setMessage(createUsersPane());
		update();
		pack();
		setSize(550, getHeight());
	}

	/**
	 * Fills the main list from the admin user's shared users, reading them directly when already
	 * loaded and otherwise loading them in a worker while the dialog is blocked.
	 */
	public void update()
	{
		EFSAdminUser user = (EFSAdminUser)EBK.getSession().getUser();
		if(user.haveSharesBeenLoaded())
			update(user.getSharedUsers());
		else
		{
			block(true);
			new SwingWorker()
			{
				public Object construct()
					{ return user.getSharedUsers(); }

				public void finished()
				{
					// The worker's construct result is read back through get() and cast to the
					// user array it returned.
					update((EFSUser[])get());
					block(false);
				}
			}.start();
		}
	}

	/**
	 * Selecting index 0 fires valueChanged, which loads that user's profile; with an empty list
	 * the profile pane is cleared instead.
	 */
	private void update(EFSUser[] users)
	{
		updateList(mainUserList, users);
		mainUserList.requestFocus();
		if(mainUserList.getModel().getSize() > 0)
			mainUserList.setSelectedIndex(0);
		else
			userProfilePane.setUser(null);
	}

	/**
	 * The scroll pane is two parents above each list (list, then viewport, then scroll pane), so
	 * that is what gets toggled.
	 */
	private void setInputEnabled(boolean enabled)
	{
		saveButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
		availUserList.getParent().getParent().setEnabled(enabled);
		accessUserList.getParent().getParent().setEnabled(enabled);
		addAccessUserButton.setEnabled(enabled);
		removeAccessUserButton.setEnabled(enabled);
		accessUserLabel.setEnabled(enabled);
		availUserLabel.setEnabled(enabled);
		SwingUtility.setChildrenEnabled(userProfilePane, enabled);
	}

	/**
	 * The arrow buttons only move entries between the two list models; nothing is stored until
	 * Save sends the accessible list's IDs.
	 */
	public synchronized void actionPerformed(ActionEvent evt)
	{
		String action = ((JButton)evt.getSource()).getText();
		if(action.equals(">>"))
		{
			// Each selected value is added to the other list and removed from this one by its
			// first equal element.
			Object[] sels = availUserList.getSelectedValues();
			for(int index = 0; index < sels.length; index++)
			{
				((DefaultListModel)accessUserList.getModel()).addElement(sels[index]);
				((DefaultListModel)availUserList.getModel()).removeElement(sels[index]);
			}
		}
		else if(action.equals("<<"))
		{
			Object[] sels = accessUserList.getSelectedValues();
			for(int index = 0; index < sels.length; index++)
			{
				((DefaultListModel)availUserList.getModel()).addElement(sels[index]);
				((DefaultListModel)accessUserList.getModel()).removeElement(sels[index]);
			}
		}
		else if(action.equals(SAVE))
			saveChangesAction();
		else if(action.equals(ADDUSER))
			addUserAction();
		else if(action.equals(DELUSER))
			deleteUserAction();
	}

	public void setVisible(boolean visible)
	{
		// Centres on the owner before showing, so each opening appears over the main frame.
		if(visible)
			SwingUtility.centerComponent(getOwner(), this);
		super.setVisible(visible);
	}

	/**
	 * Returns no buttons; the footer built in createUsersPane supplies Add User, Delete User and
	 * Save instead.
	 */
	protected JButton[] getButtons()
		{ return null; }

	public void valueChanged(ListSelectionEvent evt)
	{
		// Skips intermediate drag events and a cleared selection, so only a settled, non-null
		// choice starts a load.
		if(evt.getValueIsAdjusting())
			return;
		EFSAccountUser user = (EFSAccountUser)mainUserList.getSelectedValue();
		if(user == null)
			return;
		new ValueChangedWorker(this, user).start();
	}

	/*
	 * ========================================================================
	 * Utility Methods.
	 * ========================================================================
	 */

	private void updateList(JList list, EFSUser[] users)
	{
		// Arrays.sort reorders the given array in place, so the caller's array ends up sorted as
		// well.
		DefaultListModel model = (DefaultListModel)list.getModel();
		model.removeAllElements();
		Arrays.sort(users, userAlphaSorter);
		for(int inc = 0; inc < users.length; inc++)
			model.addElement(users[inc]);
		// Only the main list controls the inputs; an empty main list disables every editing
		// control.
		if(list == mainUserList)
			setInputEnabled(users.length > 0);
	}

	private void addUserAction()
	{
		// A nested dialog whose Create User button checks the new profile and starts
		// CreateUserWorker; Close just disposes it.
		EBKDialog addUserDialog = new EBKDialog(this, null,
			"Create a new user", 1, true,
			EBKIcons.get("user_32.png"))
		{
			protected JButton[] getButtons()
			{
				JButton[] buttons = new JButton[] {
					new JButton("Create User"),
					new JButton("Close")
				};

				final EBKDialog dialog = this;
				buttons[0].addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						UserProfilePane pane = (UserProfilePane)dialog.
							getMessage();
						// verifyNew returns null when the entries are invalid, and the reason is
						// then read from getLastError.
						EFSUserCache cache = pane.verifyNew();
						if(cache != null)
							new CreateUserWorker(UserManagementDialog.
								this, dialog, cache).start();
						else
							EBKDialog.showError(dialog,
								pane.getLastError(), "Entry Errors");
					}
				});
				buttons[1].addActionListener(SwingUtility.getDisposeWindowListener());
				// Makes Enter trigger Create User.
				dialog.getRootPane().setDefaultButton(buttons[0]);
				return buttons;
			}
		};
		EFSAccountUser accountUser = new EFSAccountUser(EBK.getSession());
		UserProfilePane pane = new UserProfilePane(true);
		// A fresh, unsaved account object backs the new profile form.
		pane.setUser(accountUser);
		pane.disableHisnum();
		addUserDialog.setMessage(pane);
		addUserDialog.pack();
		SwingUtility.centerComponent(this, addUserDialog);
		addUserDialog.setVisible(true);
	}

	private void deleteUserAction()
	{
		EFSAccountUser sel = (EFSAccountUser)mainUserList.getSelectedValue();
		if(sel != null)
		{
			int val = showQuestion(this, "Deleting a user will delete all of the files they have\n"
			+"backed up.  Are you sure you want to delete this user?", "Delete " + sel, new String[] { "Yes", "No" });
			// Index 0 of the options is "Yes"; "No" or closing the question does nothing.
			if(val == 0)
				new DeleteUserWorker(this, sel).start();
		}
	}

	private void saveChangesAction()
	{
		EFSAccountUser selectedUser = (EFSAccountUser)mainUserList.
			getSelectedValue();
		if(selectedUser == null)
			return;
		// Seeds the cache with the selected user's ID, status and privileges; verify then fills it
		// from the profile pane and returns null on invalid entries.
		EFSAdminUserCache newCache = new EFSAdminUserCache(selectedUser.getID(),
			selectedUser.getStatusID(), selectedUser.getPrivileges());
		if(userProfilePane.verify(newCache) == null)
		{
			EBKDialog.showError(this, userProfilePane.getLastError(),
				"Entry Errors");
			return;
		}

		DefaultListModel listModel = (DefaultListModel)accessUserList.getModel();
		// IDs are taken in the accessible list's displayed, sorted order; for example, entries
		// with IDs 7 and 3 give [7, 3].
		int[] sharedUserIds = new int[listModel.getSize()];
		for(int inc = 0; inc < sharedUserIds.length; inc++)
			sharedUserIds[inc] = ((EFSUser)listModel.getElementAt(inc)).getID();
		newCache.setSharedUsers(sharedUserIds);
		new SaveWorker(this, selectedUser, newCache).start();
	}

	/**
	 * Ran whenever the selected user is changed, or something else causing
	 * the user profile to change in real time.
	 */
	private void valueChanged(EFSAccountUser newUser)
	{
		userProfilePane.setUser(newUser);

		// The accessible list gets the user's shared users; the available list gets every other
		// main-list user except the selected one.
		EFSUser[] sharedUsers = newUser.getSharedUsers();
		updateList(accessUserList, sharedUsers);
		DefaultListModel model = (DefaultListModel)mainUserList.getModel();
		int modelSize = model.getSize();
		ArrayList arrList = new ArrayList(modelSize);
		// Example: with main list A, B, C, D and B selected sharing with D, accessible becomes [D]
		// and available becomes [A, C].
		for(int inc = 0; inc < modelSize; inc++)
		{
			EFSUser user = (EFSUser)model.getElementAt(inc);
			// Matching uses equals, so a main-list entry counts as shared if it equals a shared
			// user.
			if(user.equals(newUser))
				continue;
			boolean isSharedUser = false;
			for(int inc2 = 0; inc2 < sharedUsers.length; inc2++)
				if(user.equals(sharedUsers[inc2]))
				{
					isSharedUser = true;
					break;
				}

			if(!isSharedUser)
				arrList.add(user);
		}
		updateList(availUserList, (EFSUser[])arrList.toArray(new EFSUser[0]));
	}

	/*
	 * ========================================================================
	 * UI Creation Methods.
	 * ========================================================================
	 */

	// Builds the tabbed pane.
	private void initComponents()
	{
		// Builds a tab holding its own call to createUsersPane; that call's components are then
		// replaced when the constructor calls createUsersPane again.
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("User Mgnt", createUsersPane());
		tabbedPane.setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private static JPanel createAccountInfoPane()
	{
		return new JPanel();
	}

	private JPanel createUsersPane()
	{
		// Single selection keeps the profile pane tied to exactly one user.
		mainUserList = new JList(new DefaultListModel());
		mainUserList.addListSelectionListener(this);
		mainUserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userProfilePane = new UserProfilePane(false);
		// Three equal columns: available list, arrow buttons, accessible list.
		JPanel lists = new JPanel(new GridLayout(1, 3));
		lists.setBorder(new EmptyBorder(5, 5, 0, 5));
		{
			JPanel panel = new JPanel(new BorderLayout(0, 0));
			panel.add(availUserLabel = new JLabel("Available Users"), BorderLayout.NORTH);
			availUserList = new JList(new DefaultListModel());
			panel.add(ComponentFactory.createScrollPane(availUserList));
			lists.add(panel);
		}

		{
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.gridx = 0;
			addAccessUserButton = new JButton(">>");
			addAccessUserButton.addActionListener(this);
			buttonPanel.add(addAccessUserButton, gbc);
			gbc.gridy++;
			// The 5-pixel top inset spaces "<<" below ">>".
			gbc.insets = new Insets(5, 0, 0, 0);
			removeAccessUserButton = new JButton("<<");
			removeAccessUserButton.addActionListener(this);
			buttonPanel.add(removeAccessUserButton, gbc);
			lists.add(buttonPanel);
		}

		{
			JPanel panel = new JPanel(new BorderLayout(0, 0));
			panel.add(accessUserLabel = new JLabel("Accessible Users"), BorderLayout.NORTH);
			accessUserList = new JList(new DefaultListModel());
			panel.add(ComponentFactory.createScrollPane(accessUserList));
			lists.add(panel);
		}

		JPanel footer = new JPanel(new BorderLayout());
		footer.add(new JSeparator(), BorderLayout.NORTH);
		JPanel buttonContainer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		footer.setBorder(new EmptyBorder(5, 0, 0, 0));
		buttonContainer.setBorder(new EmptyBorder(5, 0, 0, 0));
		saveButton = new JButton(SAVE);
		saveButton.addActionListener(this);
		deleteButton = new JButton(DELUSER);
		deleteButton.addActionListener(this);
		JButton addUserButton = new JButton(ADDUSER);
		addUserButton.addActionListener(this);
		buttonContainer.add(addUserButton);
		buttonContainer.add(deleteButton);
		buttonContainer.add(Box.createHorizontalStrut(5));
		buttonContainer.add(saveButton);
		footer.add(buttonContainer, BorderLayout.EAST);

		// Absolute layout: profile pane on top, the user lists centered below it.
		JPanel centerPanel = new JPanel(null);
		// The profile pane's preferred size sets the width of the centre area and where the lists
		// start vertically.
		Dimension userProfileSize = userProfilePane.getPreferredSize();
		int width = userProfileSize.width;
		int height = userProfileSize.height;
		userProfilePane.setBounds(0, 0, width, height);
		lists.setPreferredSize(new Dimension(width - 50, 100));
		Dimension listsSize = lists.getPreferredSize();
		// Centres the lists under the profile pane; for a 400-wide pane the lists are 350 wide, so
		// x = 200 - 175 = 25, and y sits 5 pixels below the pane.
		lists.setBounds(width / 2 - listsSize.width / 2, height + 5, listsSize.width, listsSize.height);
		centerPanel.add(userProfilePane);
		centerPanel.add(lists);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JScrollPane scroll = ComponentFactory.createScrollPane(mainUserList);
		// A height of 1 lets the WEST region decide the height, while the width stays fixed at
		// 100.
		scroll.setPreferredSize(new Dimension(100, 1));
		panel.add(scroll, BorderLayout.WEST);
		JLabel tip = new JLabel("Leave password blank, unless you are entering a new one.", JLabel.RIGHT);
		tip.setFont(new Font(tip.getFont().getFamily(), Font.PLAIN, 10));
		tip.setForeground(new Color(204, 0, 0));
		panel.add(tip, BorderLayout.NORTH);
		panel.add(centerPanel, BorderLayout.CENTER);
		panel.add(footer, BorderLayout.SOUTH);

		int insets = 5;
		// Width is the left list's preferred width plus the profile width, with 5-pixel insets on
		// each side.
		int panelWidth = insets + mainUserList.getPreferredSize().width + insets
			+ width;

		// Height adds the tip label, the bottom edge of the lists, a 5-pixel gap, the button row
		// and the insets, so the absolutely positioned centre panel is not clipped.
		int panelHeight = 2 * insets + tip.getPreferredSize().height +
			lists.getY() + lists.getHeight() + 5 + buttonContainer.getPreferredSize().height +
			insets;
		panel.setPreferredSize(new Dimension(panelWidth, panelHeight));
		// Replaces the earlier border, removing the bottom padding.
		panel.setBorder(new EmptyBorder(5, 5, 0, 5));

		return panel;
	}

	/*
	 * ========================================================================
	 * Background Processing.
	 * ========================================================================
	 */
	private static class DeleteUserWorker extends SwingWorker
	{
		private EFSAccountUser user;
		private final UserManagementDialog owner;

		DeleteUserWorker(UserManagementDialog owner, EFSAccountUser user)
		{
			this.owner = owner;
			this.user = user;
		}

		public Object construct()
		{
			EFSAdminUser adminUser = (EFSAdminUser)EBK.getSession().getUser();
			// On a successful delete the session is disconnected, the admin user is reloaded with
			// load(2) and the tree is rebuilt before the list is refreshed.
			boolean ret = adminUser.deleteUser(this.user.getID());
			if(ret)
			{
				EBK.getSession().disconnect();
				adminUser.load(2);
				EBK.reloadTree(false);
			}

			return ret ? Boolean.TRUE : Boolean.FALSE;
		}

		public void finished()
		{
			// construct returns only the Boolean constants, so the identity check is enough here.
			boolean result = get() == Boolean.TRUE;
			if(result)
			{
				EFSAdminUser adminUser = (EFSAdminUser)EBK.getSession().
					getUser();
				owner.update(adminUser.getSharedUsers());
			}
			else
				EBKDialog.showError(owner,
					"Could not delete " + user + " at this time!",
					"Deletion Error");
		}
	}

	private static class ValueChangedWorker extends SwingWorker
	{
		private EFSAccountUser accountUser;
		private final UserManagementDialog owner;

		ValueChangedWorker(UserManagementDialog owner,
			EFSAccountUser accountUser)
		{
			this.owner = owner;
			this.accountUser = accountUser;
		}

		public Object construct()
		{
			// Blocks the dialog from the worker; finished always unblocks it, on both success and
			// failure.
			owner.block(true);
			boolean success = accountUser.load(1);
			// Success reflects the last load attempted: load(1), then load(2) when shares are
			// still not loaded.
			if(!accountUser.haveSharesBeenLoaded())
				success = accountUser.load(2);
			return success ? Boolean.TRUE : Boolean.FALSE;
		}

		public void finished()
		{
			boolean success = get() == Boolean.TRUE;
			if(success)
				owner.valueChanged(accountUser);
			else
			{
				EBKDialog.showError(owner, "Your information could not be loaded at this time."
				+"\nPlease try again later.", "Communication Error");
				// On failure the profile pane is cleared, so it never shows stale data.
				owner.userProfilePane.setUser(null);
			}
			owner.block(false);
		}
	}

	private static class SaveWorker extends SwingWorker
	{
		private EFSUserCache cache;
		private EFSAccountUser user;
		private IxrabexTreeNode node;
		private final UserManagementDialog owner;

		SaveWorker(UserManagementDialog owner, EFSAccountUser user,
			EFSUserCache cache)
		{
			this.owner = owner;
			this.user = user;
			this.cache = cache;
		}

		public Object construct()
		{
			// The Save button stays disabled until finished re-enables it, regardless of outcome.
			owner.saveButton.setEnabled(false);
			owner.block(true);
			boolean success = user.save(cache);
			if(success)
			{
				// Rebuilds the tree entry at "/" plus the user's ID with a fresh EFSFile, so the
				// node reflects the saved data; finished then notifies the tree model.
				EFSFile file = new EFSFile(EBK.efsURL("/" + user.getID()));
				node = TreeUtility.findNode(file);
				if(node != null)
					node.setUserObject(file);
				EBK.getSession().getUser().load(2);
			}

			return success ? Boolean.TRUE : Boolean.FALSE;
		}

		public void finished()
		{
			// Any result other than Boolean.FALSE, including null, is taken as success.
			boolean success = get() != Boolean.FALSE;
			if(!success)
				EBKDialog.showError(owner, "Your information could not be saved at "
				+"\nthis time.  Please try again later.", "Save Error");
			else
			{
				if(node != null)
					((DefaultTreeModel)EBK.getTree(false).getModel()).
						nodeChanged(node);
				owner.updateList(owner.mainUserList, EBK.getSession().getUser(). getSharedUsers());
				DefaultListModel listModel = (DefaultListModel)owner.mainUserList.getModel();
				owner.mainUserList.requestFocus();
				// Reselects the saved user; if it is no longer in the list, indexOf gives -1 and
				// Math.max falls back to index 0.
				owner.mainUserList.setSelectedIndex(Math.max(0, listModel.indexOf(user)));
			}
			owner.saveButton.setEnabled(true);
			owner.block(false);
		}
	}

	static class CreateUserWorker extends SwingWorker
	{
		private EBKDialog dialog;
		private EFSUserCache cache;
		private final UserManagementDialog owner;

		CreateUserWorker(UserManagementDialog owner, EBKDialog dialog,
			EFSUserCache cache)
		{
			this.owner = owner;
			this.dialog = dialog;
			this.cache = cache;
		}

		public Object construct()
		{
			dialog.block(true);
			EFSAdminUser user = (EFSAdminUser)EBK.getSession().getUser();
			int returnVal = user.createUser(cache);
			// A result of -1 skips the reload; any other value reloads the admin user with
			// load(2).
			if(returnVal != -1)
				user.load(2);

			return new Integer(returnVal);
		}

		public void finished()
		{
			// The result is a positive new user ID or a non-positive error code; for example, -6
			// becomes 6, whose description is replaced with the "already exists" message.
			int errCode = ((Integer)get()).intValue();
			if(errCode < 1)
			{
				errCode = -errCode;
				String error = EFS.toErrorDescription(errCode);
				if(errCode == 6)
					error = "The specified user already exists.";
				EBKDialog.showError(dialog, "Error creating user!\n"
				+EFS.toErrorName(errCode)+"\n"+error, "Error");
				// On error the create dialog stays open and is unblocked so the entries can be
				// corrected and resubmitted.
				dialog.block(false);
			}
			else
			{
				EFSAdminUser user = (EFSAdminUser)EBK.getSession().getUser();
				// The positive result is the new user's ID, used to find and select it in the
				// rebuilt list.
				EFSUser newUser = user.getSharedUser(errCode);
				owner.updateList(owner.mainUserList, user.getSharedUsers());
				if(newUser != null)
				{
					DefaultListModel model = (DefaultListModel)owner.mainUserList.getModel();
					owner.mainUserList.requestFocus();
					owner.mainUserList.setSelectedIndex(Math.max(0, model.
						indexOf(newUser)));
				}
				// Only the success path closes the create dialog and reloads the tree.
				dialog.dispose();
				EBK.reloadTree(false);
			}
		}
	}
}
