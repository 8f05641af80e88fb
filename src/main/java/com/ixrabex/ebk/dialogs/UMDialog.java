/*
 * Lists the users shared with the session's administrator in a two-column table of login name and
 * full name. createUserPane fetches them by casting the session user to EFSAdminUser and wraps the
 * array in EFSUserTableModel.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.efs.EFSAccountUser;
import com.ixrabex.efs.EFSAdminUser;
import com.ixrabex.efs.EFSUser;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class UMDialog extends JDialog
{
    private EFSUserTableModel model;
    private JTabbedPane tabbedPane;

    /**
     * Column indexes used by getValueAt; COLUMNCOUNT must equal the number of cases it handles.
     */
    private static final int USERNAME = 0;
    private static final int FULLNAME = 1;
    private static final int COLUMNCOUNT = 2;

    private JPanel createUserPane()
    {
        JLabel aboutLabel = new JLabel(
            "<html>You will find the users within your company listed below."+
            "<br>You can edit or remove these users.  You can also add new users."
        );

        // Throws ClassCastException unless the session user is an EFSAdminUser.
        EFSUser[] users = ((EFSAdminUser)EBK.getSession().getUser()).getSharedUsers();

        model = new EFSUserTableModel(users);
        JTable table = new JTable(model);

        JPanel panel = new JPanel();
        return panel;

    }

    private class EFSUserTableModel extends AbstractTableModel
    {
        private EFSUser[] users;
        public EFSUserTableModel(EFSUser[] users)
        {
            this.users = users;
        }

        public int getRowCount()
        {
            // A null user array gives an empty table.
            return (users == null)? 0: users.length;
        }

        public int getColumnCount()
        {
            return COLUMNCOUNT;
        }

        /**
         * The full-name column casts each user to EFSAccountUser and joins first and last name
         * with a space, returning the StringBuffer itself; any other column gives null.
         */
        public Object getValueAt(int row, int col)
        {
            switch(col)
            {
                case USERNAME:
                    return users[row].getName();
                case FULLNAME:
                    EFSAccountUser user = (EFSAccountUser)users[row];
                    StringBuffer buf = new StringBuffer(user.getFirstname())
                        .append(' ')
                        .append(user.getLastname());
                    return buf;
            }
            return null;
        }



    }
}
