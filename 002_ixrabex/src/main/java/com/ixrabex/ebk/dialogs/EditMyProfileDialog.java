/*
 * A modal dialog that shows one user's profile in a UserProfilePane and saves edits in the
 * background. init builds the pane and loads the given user, falling back to the session user when
 * none is passed. Save Changes asks the pane to verify its entries: a null result shows the pane's
 * last error, and anything else starts a SaveWorker. The worker disables Save and blocks the
 * dialog while it saves. On success, when the saved cache contains 1, it refreshes the matching
 * tree node, the dialog title and the application's user display, then re-enables the dialog.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSAccountUser;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSUserCache;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.IxrabexTreeNode;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.WindowConstants;

public class EditMyProfileDialog extends EBKDialog
{
	private JButton saveButton;
	private UserProfilePane userProfilePane;
	private EFSAccountUser currentUser;
	
	public EditMyProfileDialog()
	{
		this(null);
	}
	
	public EditMyProfileDialog(EFSAccountUser user)
	{
		this(EBK.frame, user);
	}
	
	public EditMyProfileDialog(Dialog owner, EFSAccountUser user)
	{
		super(owner, null, null, 1, true, EBKIcons.get("user_profile_32.png"));
		init(user);
	}

	public EditMyProfileDialog(Frame owner, EFSAccountUser user)
	{
		super(owner, null, null, 1, true, EBKIcons.get("user_profile_32.png"));
		init(user);
	}
	
	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			SwingUtility.centerComponent(getOwner(), this);
		}
		super.setVisible(b);
	}
	
	public void setUser(EFSAccountUser user)
	{
		// A null argument means the logged-in session user, so currentUser is never null after
		// this line and getName below is safe.
		this.currentUser = (user != null)? user : EBK.getSession().getUser();
		userProfilePane.setUser(currentUser);
		
		setNorthTitle(currentUser.getName());
	}	
	
	@Override
	protected JButton[] getButtons()
	{
	    // saveButton is assigned inside the array initializer, so the field exists only after
	    // getButtons has run; SaveWorker reads it through the dialog.
	    JButton[] buttons = new JButton[] {
	    		saveButton = new JButton("Save Changes"),
		    	new JButton("Close")
		};
	    saveButton.addActionListener(new ActionListener() // Save Changes
	    {
			public void actionPerformed(ActionEvent e)
			{
				EFSUserCache newUser = userProfilePane.verify();
				if (newUser == null)
				{
					showError(EditMyProfileDialog.this, userProfilePane.getLastError(), "Entry Errors");
				}
				else
				{
					new SaveWorker(EditMyProfileDialog.this, newUser).start();
				}
			}
		});
	    buttons[1].addActionListener(SwingUtility.getDisposeWindowListener());
	    
	    return buttons;
	}
	
	private void init(EFSAccountUser user)
	{
		setTitle("Edit My Profile");

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        userProfilePane = new UserProfilePane();
        
        setMessagePane(userProfilePane);
		// Must follow the pane's creation, since setUser pushes the user into userProfilePane.
		setUser(user); // this sets the title label
        
        pack();
	}
	
	private static class SaveWorker extends SwingWorker
	{
		private EFSUserCache cache;
		private IxrabexTreeNode node;
		private final EditMyProfileDialog dialog;
		
		private SaveWorker(EditMyProfileDialog dialog, EFSUserCache cache)
		{
			this.dialog = dialog;
			this.cache = cache;
		}
		
		/**
		 * Disables Save and blocks input before saving, so a second click cannot start an
		 * overlapping save; finished undoes both.
		 */
		public Object construct()
		{
			dialog.saveButton.setEnabled(false);
			dialog.block(true);
			
			boolean success = dialog.currentUser.save(cache);
			
			if (success && cache.contains(1))
			{
				// Rebuilds the file for path "/" plus the user's ID and looks up the tree node
				// showing it, so the node can carry the freshly loaded file.
				EFSFile node = new EFSFile(EBK.efsURL("/" + dialog.currentUser.getID()));
				this.node = TreeUtility.findNode(node);
				if (this.node != null)
				{
					// update the node's object with the new file
					
					this.node.setUserObject(node);
				}
			}
			return (success)? Boolean.TRUE : Boolean.FALSE;
		}
		
		public void finished()
		{
			// construct only ever returns the Boolean constants, so the identity comparison with
			// Boolean.FALSE is reliable.
			if (((Boolean) get()) == Boolean.FALSE)
			{
				showError(dialog, "Your profile could not be saved at \n" +
						"this time.  Please try again later.", "Save Error");
			}
			else
			{
				if (cache.contains(1))
				{
					dialog.setNorthTitle(cache.getName());
					EBK.updateUserDisplay();
					
					if (node != null)
					{
						((EBKTreeModel) EBK.getTree(false).getModel()).nodeChanged(node);
					}
				}
			}
			// Re-enabled on both success and failure so the user can retry.
			dialog.saveButton.setEnabled(true);
			dialog.block(false);
		}
	}
}
