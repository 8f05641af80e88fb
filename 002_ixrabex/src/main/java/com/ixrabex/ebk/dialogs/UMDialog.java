/*
 * Builds a table model of the users shared under the signed-in administrator, with one column for
 * user name and one for full name. createUserPane casts the session user to EFSAdminUser, gets its
 * shared users and wraps them in EFSUserTableModel, which maps column indices through the
 * constants below.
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

public class UMDialog extends JDialog {
  private EFSUserTableModel model;
  private JTabbedPane tabbedPane;

  /**
   * These are column indices; COLUMNCOUNT must stay one more than the highest index.
   */
  private static final int USERNAME = 0;
  private static final int FULLNAME = 1;
  private static final int COLUMNCOUNT = 2;

  private JPanel createUserPane() {
    JLabel topLabel = new JLabel("<html>You will find the users within your company listed below.<br>You can edit or remove these users.  You can also add new users.");
    // The session user must be an EFSAdminUser, otherwise this cast throws.
    EFSAdminUser admin = (EFSAdminUser)EBK.getSession().getUser();
    EFSUser[] efsUsers = admin.getSharedUsers();
    model = new EFSUserTableModel(this, efsUsers);
    JTable usersTable = new JTable(model);
    JPanel userPane = new JPanel();

    return userPane;
  }

  private static class EFSUserTableModel extends AbstractTableModel {
    private EFSUser[] users;
    private final UMDialog owner;

    public EFSUserTableModel(UMDialog owner, EFSUser[] users) {
      this.owner = owner;
      this.users = users;
    }

    public int getRowCount() {
      // A null user array yields an empty table.
      return users == null ? 0 : users.length;
    }

    public int getColumnCount() {
      return UMDialog.COLUMNCOUNT;
    }

    public Object getValueAt(int r, int c) {
      switch (c) {
        case UMDialog.USERNAME :
          return users[r].getName();
        case UMDialog.FULLNAME : {
          // Each row must be an EFSAccountUser. The full name is returned as a StringBuffer
          // holding the first name, a space and the last name; the default renderer displays it
          // through toString.
          EFSAccountUser u = (EFSAccountUser)users[r];
          return new StringBuffer(u.getFirstname()).append(' ').append(u.getLastname());
        }
        default :
          return null;
      }
    }
  }
}
