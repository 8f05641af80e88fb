/*
 * Runs an administrator's user-management dialog: a sorted list of the admin's shared account
 * users on the left, a profile form for the selected user, and a pair of lists for choosing which
 * other users that user may access. Selecting a user starts a ValueChangedWorker that loads the
 * user and then fills the profile form and both share lists. The share lists change only locally
 * until Save. Save, create and delete each run their remote call in a SwingWorker's construct and
 * refresh the lists in finished. All of them share the three DefaultListModel-backed lists and the
 * profile pane built in createUsersPane.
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

public class UserManagementDialog extends EBKDialog 
			implements ActionListener, ListSelectionListener {
	
	/**
	 * Button labels that also serve as command keys: actionPerformed dispatches on the clicked
	 * button's text, so changing a label here changes both.
	 */
	private static final String ADDUSER = "Add User";
	private static final String SAVE = "Save";
	private static final String DELUSER = "Delete User";
	
	/**
	 * Orders users by their toString text, ignoring case, so "bob" and "Alice" sort as Alice, bob.
	 */
	private static final Comparator userAlphaSorter = new Comparator() {
		public int compare(Object a, Object b) {
			return a.toString().compareToIgnoreCase(b.toString());
		}
	};
	
	private JButton deleteButton, saveButton;
	private JLabel accessUserLabel, availUserLabel;
	private JButton addAccessUserButton, removeAccessUserButton;
	private JList availUserList, accessUserList, mainUserList;
	private JTabbedPane tabbedPane;
	private UserProfilePane userProfilePane;
	
    /**
     * Constructor (Simple)
     */
	public UserManagementDialog() {
	
		super(EBK.frame, null, 
				"User Management", 
				1, 
				true, EBKIcons.get("user_management_32.png"));
		setTitle("User Management");
		this.initComponents();
		// createUsersPane reassigns every list, button and profile-pane field each time it runs,
		// so after this call the fields refer to the components inside the pane shown as the
		// message.
		this.setMessage(createUsersPane());
		this.update();
		this.pack();
		// Keeps the packed height but fixes the width at 550 pixels.
		this.setSize(550, getHeight());
	}
	
	/**
	 * Fills the user list at once if the admin's shares are already loaded; otherwise blocks the
	 * dialog and fetches them on a worker, unblocking in finished.
	 */
	public void update() {
		EFSAdminUser admin = (EFSAdminUser) EBK.getSession().getUser();
		if (admin.haveSharesBeenLoaded()) {
			this.update(admin.getSharedUsers());
		} else {
			// go grab stuff
			this.block(true);
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					return admin.getSharedUsers();
				}
				public void finished() {
					update((EFSUser[]) get());
					block(false);
				}
			};
			worker.start();
		}
	}
	
	/**
	 * Selecting index 0 fires valueChanged, which loads that user; an empty list has nothing to
	 * select, so the profile form is cleared instead.
	 */
	private void update(EFSUser[] users) {
		this.updateList(mainUserList, users);
		this.mainUserList.requestFocus();
		if (mainUserList.getModel().getSize() > 0) 
			mainUserList.setSelectedIndex(0);
		else
			userProfilePane.setUser(null);
	}
	
	private void setInputEnabled(boolean b) {
		saveButton.setEnabled(b);
		deleteButton.setEnabled(b);
		// Each list sits in a viewport inside a scroll pane, so two getParent calls reach the
		// scroll pane.
		availUserList.getParent().getParent().setEnabled(b);
		accessUserList.getParent().getParent().setEnabled(b);
		addAccessUserButton.setEnabled(b);
		removeAccessUserButton.setEnabled(b);
		accessUserLabel.setEnabled(b);
		availUserLabel.setEnabled(b);
		SwingUtility.setChildrenEnabled(userProfilePane, b);
	}
	
    /**
     * Button handling
     */
	public synchronized void actionPerformed(ActionEvent e) {
	
		// Every registered listener source is a JButton, so the command is its text: ">>", "<<",
		// or one of the constants above.
		String cmd = ((JButton) e.getSource()).getText();
		// Moves the selected available users to the accessible list; moved entries are appended
		// unsorted and nothing is sent to the server until Save.
		if (cmd.equals(">>")) {
			Object[] selected = availUserList.getSelectedValues();
			for (int i = 0; i < selected.length; i++) {
				((DefaultListModel) accessUserList.getModel()).addElement(selected[i]);
				((DefaultListModel) availUserList.getModel()).removeElement(selected[i]);
			}
		} else if (cmd.equals("<<")) {
			Object[] selected = accessUserList.getSelectedValues();
			for (int i = 0; i < selected.length; i++) {
				((DefaultListModel) availUserList.getModel()).addElement(selected[i]);
				((DefaultListModel) accessUserList.getModel()).removeElement(selected[i]);
			}
		} else if (cmd.equals(SAVE)) {
			this.saveChangesAction();
		} else if (cmd.equals(ADDUSER)) {
			this.addUserAction();
		} else if (cmd.equals(DELUSER)) {
			this.deleteUserAction();
		}
	}

	public void setVisible(boolean flag) {
	
		if (flag)
			SwingUtility.centerComponent(getOwner(), this);
		super.setVisible(flag);
	}

	/**
	 * Returns no dialog buttons; Add, Delete and Save live in the users pane instead.
	 */
	protected JButton[] getButtons() {
		return null;
	}

    public void valueChanged(ListSelectionEvent e) {
    
    	// Ignores intermediate drag events and cleared selections, such as the one fired when
    	// updateList empties the main list; each settled selection starts its own load worker.
    	if (e.getValueIsAdjusting()) return;
    	EFSAccountUser user = (EFSAccountUser) mainUserList.getSelectedValue();
    	if (user == null) return;
    	ValueChangedWorker worker = new ValueChangedWorker(user);
    	worker.start();
    }
        	
    private void updateList(JList list, EFSUser[] users) {
    
    	DefaultListModel model = (DefaultListModel) list.getModel();
		model.removeAllElements();
		// Sorts the caller's array in place before copying it into the model.
		Arrays.sort(users, userAlphaSorter);
		for (int i = 0; i < users.length; i++)
			model.addElement(users[i]);
		// Only the main list controls input enabling, so an account with no users gets a disabled
		// form and buttons.
		if (list == mainUserList)
			this.setInputEnabled(users.length > 0);
    }
    	
    private void addUserAction() {
    
    	// Child dialog whose Create button validates the form and, when valid, hands the entered
    	// data to a CreateUserWorker; Close just disposes it.
    	final EBKDialog dialog = new EBKDialog(this, null, 
    						"Create a new user",
    						1,
    						true, EBKIcons.get("user_32.png")) {
    		protected JButton[] getButtons() {
    			 JButton[] buttons = new JButton[] {
    			 		new JButton("Create User"),
					    new JButton("Close")
				};
				final EBKDialog me = this;
				buttons[0].addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									UserProfilePane pane = (UserProfilePane) me.getMessage();
									// verifyNew returns null when the entries are invalid, and the
									// reason is then read from getLastError.
									EFSUserCache info = pane.verifyNew();
									if (info != null) {
										CreateUserWorker worker = new CreateUserWorker(me, info);
										worker.start();
									} else {
										EBKDialog.showError(me, pane.getLastError(), 
																"Entry Errors");
									}
								}
							});
				buttons[1].addActionListener(SwingUtility.getDisposeWindowListener());
				this.getRootPane().setDefaultButton(buttons[0]);
				return buttons;
    		}
    	};
    	
    	// A blank user bound to the current session seeds the form, which is built in new-user
    	// mode with the hisnum field disabled.
    	EFSAccountUser user = new EFSAccountUser(EBK.getSession());
    	UserProfilePane pane = new UserProfilePane(true);
    	pane.setUser(user);
    	pane.disableHisnum();
    	dialog.setMessage(pane);
    	dialog.pack();
    	SwingUtility.centerComponent(this, dialog);
    	dialog.setVisible(true);
    }
    	
    private void deleteUserAction() {
    
    	EFSAccountUser user = (EFSAccountUser) mainUserList.getSelectedValue();
    	if (user == null) return;
    	// showQuestion returns the index of the chosen option, so only "Yes" (index 0) continues;
    	// "No" or closing the prompt returns.
    	if (EBKDialog.showQuestion( this,
    				"Deleting a user will delete all of the files they have\n" +
    				"backed up.  Are you sure you want to delete this user?",
    				"Delete " + user, new String[] { "Yes", "No" }) != 0) {
    			return;
    	}
    	DeleteUserWorker worker = new DeleteUserWorker(user);
    	worker.start();
    }
    	
    private void saveChangesAction() {
    
    	EFSAccountUser user = (EFSAccountUser) mainUserList.getSelectedValue();
    	if (user == null) return;
    	// The cache starts from the user's current ID, status and privileges; verify then adds the
    	// form entries and returns null on bad input.
    	EFSAdminUserCache cache = new EFSAdminUserCache(user.getID(), user.getStatusID(), 
    														user.getPrivileges());
    	if (userProfilePane.verify(cache) == null) {
    		EBKDialog.showError(this, userProfilePane.getLastError(), "Entry Errors");
    		return;
    	}
    	// The accessible list's contents, in displayed order, become the full set of shared user
    	// IDs sent with the save.
    	DefaultListModel model = (DefaultListModel) accessUserList.getModel();
    	int[] ids = new int[model.getSize()];
    	for (int i = 0; i < ids.length; i++)
    		ids[i] = ((EFSUser) model.getElementAt(i)).getID();
    	cache.setSharedUsers(ids);
		SaveWorker saveWorker = new SaveWorker(user, cache);
		saveWorker.start();
    }
    	
    /**
     * Available users are every main-list user except the selected one and those it already
     * shares. For example, with A, B, C, D listed and B sharing C, the accessible list is C and
     * the available list is A, D.
     */
    private void valueChanged(EFSAccountUser user) {
    
    	userProfilePane.setUser(user);
		EFSUser[] users = user.getSharedUsers();
		updateList(accessUserList, users);
		DefaultListModel model = (DefaultListModel) mainUserList.getModel();
		int length = model.getSize();
		ArrayList list = new ArrayList(length);
		for (int i = 0; i < length; i++) {
			EFSUser tmp = (EFSUser) model.getElementAt(i);
			if (tmp.equals(user)) continue;
			boolean addIt = true;
			for (int j = 0; j < users.length; j++) {
				if (tmp.equals(users[j])) {
					addIt = false;
					break;
				}
			}
			if (addIt) list.add(tmp);
		}
		updateList(availUserList, (EFSUser[]) list.toArray(new EFSUser[0]));
    }
    	
    /**
     * Creates a user from the child dialog's form data. Its result is the new ID, or a value below
     * 1 whose negation is an error number.
     */
    private class CreateUserWorker extends SwingWorker {
    	
    	private EBKDialog dialog;
    	private EFSUserCache cache;
    	
    	CreateUserWorker(EBKDialog dialog, EFSUserCache cache) {
    		this.dialog = dialog;
    		this.cache = cache;
    	}
    	
    	public Object construct() {
    		dialog.block(true);
    		int id = -1;
    		EFSAdminUser admin = (EFSAdminUser) EBK.getSession().getUser();
    		// The admin's share data is reloaded whenever the result is not -1, including other
    		// negative results.
    		if ((id = admin.createUser(cache)) != -1)
    			admin.load(2);
    		return new Integer(id);
    	}
    	
    	public void finished() {
    		int id = ((Integer) get()).intValue();
    		// For example, a result of -6 gives error number 6, whose description is replaced with
    		// an already-exists message; on error the child dialog stays open and is unblocked.
    		if (id < 1) {
    			int errorNumber = -id;
    			String msg = EFS.toErrorDescription(errorNumber);
    			if (errorNumber == 6)
    				msg = "The specified user already exists.";
    			EBKDialog.showError(dialog, "Error creating user!\n" + EFS.toErrorName(errorNumber) + "\n" + msg, "Error");
    			dialog.block(false);
    		} else {
    			EFSAdminUser admin = (EFSAdminUser) EBK.getSession().getUser();
		    	EFSUser createdUser = admin.getSharedUser(id);
		   		updateList(mainUserList, admin.getSharedUsers());
		   		if (createdUser != null) {
			   		DefaultListModel model = (DefaultListModel) mainUserList.getModel();
			    	mainUserList.requestFocus();
			    	// indexOf returns -1 when the new user is not found after the refresh, so
			    	// Math.max falls back to the first entry.
			    	mainUserList.setSelectedIndex(Math.max(0, model.indexOf(createdUser)));
		    	}
		    	dialog.dispose();
		    	EBK.reloadTree(false);
    		}
    	}
    }
    
    /**
     * Saves the selected user's form and share changes. On success it refreshes the tree node for
     * that user's root folder and reloads the admin's user list.
     */
    private class SaveWorker extends SwingWorker {
    
    	private EFSUserCache cache;
    	private EFSAccountUser user;
    	private IxrabexTreeNode node;
    
    	SaveWorker(EFSAccountUser user, EFSUserCache cache) {
    		this.user = user;
    		this.cache = cache;
    	}
    	
    	public Object construct() {
    		saveButton.setEnabled(false);
    		block(true);
    		boolean flag = false;
    		if (flag = user.save(cache)) {
    			// update the tree node root if exists
    			EFSFile file = (EFSFile) new EFSFile(EBK.efsURL("/" + user.getID()));
    			node = TreeUtility.findNode(file);
    			if (node != null)
    				node.setUserObject(file);
    			EBK.getSession().getUser().load(2);
    		}
    		// Returns the canonical Boolean constants, so finished can compare them by identity.
    		return flag ? Boolean.TRUE : Boolean.FALSE;
    	}
    	
    	public void finished() {
    		Boolean flag = (Boolean) get();
    		if (flag == Boolean.FALSE) {
    			EBKDialog.showError(UserManagementDialog.this, 
							"Your information could not be saved at \n" +
							"this time.  Please try again later.", "Save Error"); 					
    		} else {
    			if (node != null) {
    				DefaultTreeModel tree = (DefaultTreeModel) 
    										EBK.getTree(false).getModel();
    				// Tells the tree model the node's object changed so the tree repaints it.
    				tree.nodeChanged(node);
    			}
    			// -- update everything --
    			updateList(mainUserList, EBK.getSession().getUser().getSharedUsers());
    			DefaultListModel model = (DefaultListModel) mainUserList.getModel();
    			mainUserList.requestFocus();
    			// Reselects the saved user by equality so its data reloads; if it is gone, the
    			// first entry is selected.
    			mainUserList.setSelectedIndex(Math.max(0, model.indexOf(user)));
    		}
    		// The save button and the dialog unblock on both success and failure.
    		saveButton.setEnabled(true);
    		block(false);
    	}
    }
    
    private class ValueChangedWorker extends SwingWorker {
    
    	private EFSAccountUser user;
    
    	ValueChangedWorker(EFSAccountUser user) {
    		this.user = user;
    	}
    	
    	/**
    	 * Load level 2 runs only when shares are not yet loaded, and the result then reflects that
    	 * second load alone.
    	 */
    	public Object construct() {
    		block(true);
    		boolean loaded = user.load(1);
    		if (!user.haveSharesBeenLoaded())
    			loaded = user.load(2);
    		return loaded ? Boolean.TRUE : Boolean.FALSE;
    	}
    	
    	public void finished() {
    		Boolean flag = (Boolean) get();
    		if (flag == Boolean.TRUE) 
    			valueChanged(user);
    		else {
    			EBKDialog.showError(UserManagementDialog.this, 
							"Your information could not be loaded at this time.\n" +
							"Please try again later.", "Communication Error");
				// On failure the form is cleared so it does not keep the previous user's data.
				userProfilePane.setUser(null);
			}
    		block(false);
    	}
    }
    
    /**
     * Deletes a user after confirmation. On success it disconnects the session, reloads the
     * admin's users and the tree, and then rebuilds the list through update.
     */
    private class DeleteUserWorker extends SwingWorker {
    
    	private EFSAccountUser user;
    	
    	DeleteUserWorker(EFSAccountUser user) {
    		this.user = user;
    	}
    	
    	public Object construct() {
			EFSAdminUser admin = (EFSAdminUser) EBK.getSession().getUser();
			boolean delete = false;
			if (delete = admin.deleteUser(user.getID())) {
				EBK.getSession().disconnect();
				admin.load(2);
				EBK.reloadTree(false);
			}
			return delete ? Boolean.TRUE : Boolean.FALSE;
    	}
    	
    	public void finished() {
    		Boolean flag = (Boolean) get();
    		if (flag == Boolean.TRUE) {
    			EFSAdminUser admin = (EFSAdminUser) EBK.getSession().getUser();
    			// update selects the first remaining user, or clears the form when none are left.
    			update(admin.getSharedUsers());
    		} else {
    			EBKDialog.showError(UserManagementDialog.this, "Could not delete " + 
    					user + " at this time!", "Deletion Error");
    		}
    	}
    }
    
    /**
     * Create the main tabbed pane for the dialog
     */
    private void initComponents() {
	
    	// Wraps a users pane in a single tab with a 5-pixel empty border.
    	tabbedPane = new JTabbedPane();
		tabbedPane.addTab("User Mgnt", createUsersPane());
		tabbedPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * Builds the account information pane
     */
	private static JPanel createAccountInfoPane() {
		return new JPanel();
	}
	
	/**
	 * creates the users pane component
	 */
	private JPanel createUsersPane() {
	
		// Single selection matches valueChanged, which reads only one selected user.
		mainUserList = new JList(new DefaultListModel());
		mainUserList.addListSelectionListener(this);
		mainUserList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		userProfilePane = new UserProfilePane(false);
		
		JPanel middleButtonPanel, userForm, availPanel, accessPanel;
		// Three equal columns: available users, the two move buttons, and accessible users.
		JPanel sharePanel = new JPanel(new GridLayout(1, 3));
		sharePanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		/**
		 * Create the scroll pane for the available users
		 */
		availPanel = new JPanel(new BorderLayout(0, 0));
		availPanel.add(availUserLabel = new JLabel("Available Users"), BorderLayout.NORTH);
		availUserList = new JList(new DefaultListModel());
		availPanel.add(ComponentFactory.createScrollPane(availUserList));
		
		/**
		 * Create the two buttons for selecting/removing users for share
		 */
		middleButtonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(); 
		c.gridy = 0;
		c.gridx = 0;
		
		addAccessUserButton = new JButton(">>");
		addAccessUserButton.addActionListener(this);
		middleButtonPanel.add(addAccessUserButton, c);
		c.gridy++;
		// Only the second button gets a 5-pixel top inset, which spaces the pair apart.
		c.insets = new Insets(5, 0, 0, 0);
		removeAccessUserButton = new JButton("<<");
		removeAccessUserButton.addActionListener(this);
		middleButtonPanel.add(removeAccessUserButton, c);
		
		/**
		 * Create the scroll pane for the accessible users
		 */
		accessPanel = new JPanel(new BorderLayout(0, 0));
		accessPanel.add(accessUserLabel = new JLabel("Accessible Users"), BorderLayout.NORTH);
		accessUserList = new JList(new DefaultListModel());
		accessPanel.add(ComponentFactory.createScrollPane(accessUserList));
		
		/**
		 * Put the three pane components together in the main panel.
		 */
		sharePanel.add(availPanel);
		sharePanel.add(middleButtonPanel);
		sharePanel.add(accessPanel);
		
		final JPanel userButtonActionPanel = new JPanel(new BorderLayout());
		userButtonActionPanel.add(new JSeparator(), BorderLayout.NORTH);
		userForm = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		userButtonActionPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		userForm.setBorder(new EmptyBorder(5, 0, 0, 0));
		
		saveButton = new JButton(SAVE);
		saveButton.addActionListener(this);
		deleteButton = new JButton(DELUSER);
		deleteButton.addActionListener(this);
		JButton button = new JButton(ADDUSER);
		button.addActionListener(this);
		userForm.add(button);
		userForm.add(deleteButton);
		userForm.add(Box.createHorizontalStrut(5));
		userForm.add(saveButton);
		userButtonActionPanel.add(userForm, BorderLayout.EAST);
		
		// Null layout: children are placed by absolute bounds. The profile pane sits at its
		// preferred size at the top left, and the share panel sits 5 pixels below it, centred
		// horizontally.
		JPanel flush = new JPanel(null);
		Dimension prefSize = userProfilePane.getPreferredSize();
		int width = 		prefSize.width;
		int height = 		prefSize.height;
		userProfilePane.setBounds(0, 0, width, height);
		// For example, a 400×300 profile pane gives a 350×100 share panel at x = 200 − 175 = 25, y
		// = 305.
		sharePanel.setPreferredSize(new Dimension(width - 50, 100));
		prefSize = sharePanel.getPreferredSize();
		sharePanel.setBounds(width / 2 - prefSize.width / 2, 
			height + 5, prefSize.width, prefSize.height);
		flush.add(userProfilePane);
		flush.add(sharePanel);
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		JScrollPane scrollPane = ComponentFactory.createScrollPane(mainUserList);
		// Only the 100-pixel width matters; the west region of BorderLayout stretches the height
		// to match the centre.
		scrollPane.setPreferredSize(new Dimension(100, 1));
		pane.add(scrollPane, BorderLayout.WEST);
		JLabel passwordHelp = new JLabel("Leave password blank, unless you are entering a new one.", JLabel.RIGHT);
		passwordHelp.setFont(new Font(passwordHelp.getFont().getFamily(), Font.PLAIN, 10));
		passwordHelp.setForeground(new Color(204, 0, 0));
		pane.add(passwordHelp, BorderLayout.NORTH);
		pane.add(flush, BorderLayout.CENTER);
		pane.add(userButtonActionPanel, BorderLayout.SOUTH);
		
		// The flush panel has no layout manager to report a size from its children's bounds, so
		// the overall size is summed by hand from the borders, list width and profile width.
		int prefWidth = 5 + mainUserList.getPreferredSize().width + 5 + width;
		
		// With a 300-pixel profile, a 13-pixel help label and a 26-pixel button row: 10 + 13 + 305
		// + 100 + 5 + 26 + 5 = 464.
		int prefHeight = 10 + passwordHelp.getPreferredSize().height 
						+ sharePanel.getY() + sharePanel.getHeight() + 5 +
							userForm.getPreferredSize().height + 5;
		pane.setPreferredSize(new Dimension(prefWidth, prefHeight));
		// Replaces the earlier border, dropping the bottom 5-pixel margin.
		pane.setBorder(new EmptyBorder(5, 5, 0, 5));
		return (pane);
	}
};
