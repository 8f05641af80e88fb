/*
 * Shows a user's profile in an EBKDialog and saves edits to it. init builds a UserProfilePane, and
 * setUser loads either the given user or, for null, the session's user into the pane and the
 * title. Save Changes has the pane verify its entries into an EFSUserCache. If that succeeds,
 * SaveWorker saves the cache in the background. When the cache contains 1, it then refreshes the
 * user's tree node, the title and the user display.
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

public class EditMyProfileDialog extends EBKDialog {

    /** Current user */
    private EFSAccountUser currentUser;
    /** Pane that shows the user profile */
    private UserProfilePane userProfilePane;
    /** Save button */
    private JButton saveButton;

    /**
     * Passes a null user, so setUser falls back to the session's user, and EBK.frame becomes the
     * owner.
     */
    public EditMyProfileDialog() {
        this(null);
    }

    public EditMyProfileDialog(final EFSAccountUser user) {
        this(EBK.frame, user);
    }

    public EditMyProfileDialog(final Dialog owner, final EFSAccountUser user) {
        // Both owner constructors pass the same base settings and icon and differ only in owner
        // type. init has to run after super because it adds content to the base dialog.
        super(owner, null, null, 1, true, EBKIcons.get("user_profile_32.png"));
        init(user);
    }

    public EditMyProfileDialog(final Frame owner, final EFSAccountUser user) {
        super(owner, null, null, 1, true, EBKIcons.get("user_profile_32.png"));
        init(user);
    }

    // Override
    public void setVisible(final boolean visible) {
        if (visible) {
            SwingUtility.centerComponent(getOwner(), this);
        }
        super.setVisible(visible);
    }

    /**
     * Sets the user to show here.
     * @param user the user
     */
    public void setUser(final EFSAccountUser user) {
        // A null argument means the logged-in session user, which the no-arg and single-argument
        // constructors rely on.
        currentUser = user == null ? EBK.getSession().getUser() : user;
        userProfilePane.setUser(currentUser);
        setNorthTitle(currentUser.getName());
    }

    /** Returns the dialog buttons */
    protected JButton[] getButtons() {
        // saveButton is assigned inside the array initializer so the listener below can reach it
        // through the field. Close is index 1.
        final JButton buttons[] = {saveButton = new JButton("Save Changes"), new JButton("Close")};
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // verify returns null when an entry is invalid and leaves the reason in
                // getLastError. Otherwise the returned cache of changes is handed to a background
                // save.
                final EFSUserCache userCache = userProfilePane.verify();
                if (userCache == null) {
                    EBKDialog.showError(EditMyProfileDialog.this, userProfilePane.getLastError(), "Entry Errors");
                }
                else {
                    new SaveWorker(userCache).start();
                }
            }
        });
        // Close only disposes the window, matching DISPOSE_ON_CLOSE, so unsaved pane edits are
        // dropped without a prompt.
        buttons[1].addActionListener(SwingUtility.getDisposeWindowListener());
        return buttons;
    }

    /** Initializes this component */
    private void init(final EFSAccountUser user) {
        setTitle("Edit My Profile");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The pane must exist before setUser runs, because setUser pushes the user into it. pack
        // comes last so the size fits the loaded content.
        userProfilePane = new UserProfilePane();
        setMessagePane(userProfilePane);
        setUser(user);
        pack();
    }

    ////////////////////////////////////////////////////////////////////////////////

    /**
     * SwingWorker to save user changes
     */
    private class SaveWorker extends SwingWorker {

        private EFSUserCache cache;
        /**
         * Found in construct and kept so that finished can tell the tree model which node changed.
         */
        private IxrabexTreeNode node;

        private SaveWorker(final EFSUserCache cache) {
            this.cache = cache;
        }

        public Object construct() {
            // Save stays disabled and the dialog blocked until finished, which undoes both
            // whatever the outcome.
            saveButton.setEnabled(false);
            block(true);
            boolean rc;
            // The node refresh happens only when the save reports success and the cache contains
            // 1. Then a new EFSFile for the path "/" plus the user's ID replaces the found node's
            // user object.
            if (rc = currentUser.save(cache)) {
                if (cache.contains(1)) {
                    EFSFile file = new EFSFile(EBK.efsURL("/" + currentUser.getID()));
                    node = TreeUtility.findNode(file);
                    if (node != null) node.setUserObject(file);
                }
            }
            // Returns only the two Boolean constants, so finished can compare them by identity.
            return rc ? Boolean.TRUE : Boolean.FALSE;
        }

        public void finished() {
            // On failure only the error is shown; the dialog stays open with the edits intact for
            // another try.
            if ((Boolean)get() == Boolean.FALSE) {
                EBKDialog.showError(EditMyProfileDialog.this, "Your profile could not be saved at \nthis time.  Please try again later.", "Save Error");
            }
            else {
                // Repeats the check made in construct. The new name goes to the title and the
                // app's user display, and nodeChanged makes the tree redraw the node updated
                // earlier.
                if (cache.contains(1)) {
                    setNorthTitle(cache.getName());
                    EBK.updateUserDisplay();
                    if (node != null) {
                        ((EBKTreeModel)EBK.getTree(false).getModel()).nodeChanged(node);
                    }
                }
            }
            saveButton.setEnabled(true);
            block(false);
        }
    }
}
