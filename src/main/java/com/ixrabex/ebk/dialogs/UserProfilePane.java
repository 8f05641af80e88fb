/*
 * Builds a form for viewing and editing one account user's profile, and checks the edited values
 * into an EFSUserCache. setUser loads a user into the fields, and it must be called with a
 * non-null user before verify or verifyNew, because both read currentUser. verify writes only the
 * fields that differ from the loaded user into a cache. verifyNew writes every field. Both return
 * null on any invalid field and leave a message for getLastError. Minimal mode shows only the
 * username, email and password cells, but every field is still created.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.efs.EFSAccountUser;
import com.ixrabex.efs.EFSAdminUserCache;
import com.ixrabex.efs.EFSUserCache;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.LimitedNumberDocument;
import com.ixrabex.swing.PhoneNumberPane;
import com.ixrabex.util.Str;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class UserProfilePane extends JPanel {
	
	// Error String
	private String lastError;
	
	// Cache
	private EFSAccountUser currentUser;
	
	// Components
	private PhoneNumberPane phonePane;
	private PhoneNumberPane faxPane;
	private JTextField unameText;
	private JPasswordField passText;
	private JPasswordField passText2;
	private JTextField fnameText;
	private JTextField lnameText;
	private JTextField emailText;
	private JTextField hisnumText;
	@SuppressWarnings("unused")
	private JCheckBox checkBox;
	
	/**
	 * Builds the full form, with all nine labelled cells.
	 */
	UserProfilePane()
	{
		this(false);
	}
	
	UserProfilePane(boolean minimal)
	{
		// With a non-zero row count GridLayout works out the columns itself: minimal mode adds 4
		// cells to 3 rows, giving (4+2)/3 = 2 columns, and full mode adds 9 cells to 5 rows,
		// giving (9+4)/5 = 2 columns.
		super((minimal) ? new GridLayout(3,1,10,7) : new GridLayout(5,2,10,7));
		
		initComponents(minimal);
		
		setBorder(new EmptyBorder(5, 5, 5, 5));
	}
	
	/**
	 * The field stays on screen but cannot be edited, so verify reads back the loaded value, finds
	 * no change and skips setHisnum.
	 */
	public void disableHisnum()
	{
		this.hisnumText.setEnabled(false);
	}
	
	public void setUser(EFSAccountUser user)
	{
		this.currentUser = user;
		// Clearing with null empties every text field and sets both phone panes to 0, so nothing
		// from the previous user stays on screen.
		if ( currentUser == null )
		{
			unameText.setText(null);
			emailText.setText(null);
			passText.setText("");
			passText2.setText("");
			hisnumText.setText(null);
			fnameText.setText(null);
			lnameText.setText(null);
			phonePane.setPhoneNumber(0L);
			faxPane.setPhoneNumber(0L);
		} else {
			unameText.setText(currentUser.getName());    
			emailText.setText(currentUser.getEmail());
			// Only the signed-in user's own password is known, from the session's auth info, so
			// only that account gets pre-filled password fields.
			if ( currentUser.equals(EBK.getSession().getUser()) ) {
				passText.setText(EBK.getSession().getAuthInfo().getPassword());
				passText2.setText(EBK.getSession().getAuthInfo().getPassword());
			} else { // another user's: a password typed for the one before must not stay
				passText.setText("");
				passText2.setText("");
			}
			hisnumText.setText(String.valueOf(currentUser.getHisnum()));
			fnameText.setText(currentUser.getFirstname());
			lnameText.setText(currentUser.getLastname());
			// Caret position 0 scrolls each field to the start of its text, so long values show
			// their beginning rather than their end.
			lnameText.setCaretPosition(0);
			phonePane.setPhoneNumber(currentUser.getPhone());
			faxPane.setPhoneNumber(currentUser.getFax());
			emailText.setCaretPosition(0);
			passText.setCaretPosition(0);
			passText2.setCaretPosition(0);
			fnameText.setCaretPosition(0);
			lnameText.setCaretPosition(0);
			unameText.setCaretPosition(0);
		}
	}
	
	/**
	 * A session whose user is an admin gets an EFSAdminUserCache, and verify's password rule
	 * checks for this through isAdminCache.
	 */
	private EFSUserCache createCache()
	{
		EFSUserCache cache;
		if ( EBK.getSession().getUser().isAdmin() )
			cache = new EFSAdminUserCache(currentUser.getID(), currentUser.getStatusID(), currentUser.getPrivileges());
		else
			cache = new EFSUserCache(currentUser.getID(), currentUser.getStatusID(), currentUser.getPrivileges());
		return cache;
	}
		
	public EFSUserCache verify()
	{
		return verify(createCache());
	}
	
	/**
	 * The caller may pass its own cache; each field is checked against the loaded user, and only
	 * changed values go through the cache setters, which return false for an invalid value.
	 */
	public EFSUserCache verify(EFSUserCache cache)
	{
		this.lastError = null;
		ArrayList<String> errors = new ArrayList<String>();
		
		// Compare Username
		String curr = currentUser.getName();
		String newv = unameText.getText();
		// isNew returns false when either side is null, so a null stored name never counts as a
		// change.
		if ( isNew(curr,newv) && ( !cache.setName(newv) ) )
			errors.add("\t- Invalid Username (4-20 characters)\n");
		
		// Compare Password
		String currPwd = EBK.getSession().getAuthInfo().getPassword();
		String newPwd = new String(passText.getPassword());
		String verifyPwd = new String(passText2.getPassword());
		// Passwords are checked when users edit their own account, or when an admin cache has a
		// non-empty new password; otherwise the password fields are ignored entirely.
		if ( currentUser.equals(EBK.getSession().getUser()) || ( cache.isAdminCache() && !Str.isEmpty(newPwd) ) ) {
			if ( !newPwd.equals(verifyPwd) )
				errors.add("\t- Passwords do not match\n");
			// The new password is compared with the session's password, not the edited user's, so
			// an unchanged own password is not sent again.
			if ( isNew(currPwd,newPwd) && ( !cache.setPassword(newPwd) ) )
				errors.add("\t- Invalid Password (6-20 characters)\n");
		}
		
		// Compare Firstname
		curr = currentUser.getFirstname();
		newv = fnameText.getText();
		if ( isNew(curr,newv) && ( !cache.setFirstname(fnameText.getText()) ) )
			errors.add("\t- Invalid first name\n");
		
		// Compare Lastname
		curr = currentUser.getLastname();
		newv = lnameText.getText();
		if ( isNew(curr,newv) && ( !cache.setLastname(lnameText.getText()) ) )
			errors.add("\t- Invalid last name\n");
		
		// Compare Phone
		long num = phonePane.getPhoneNumber();
		// Phone numbers are longs, so != compares the values directly.
		if ( (currentUser.getPhone() != num) && ( !cache.setPhone(num) ) )
			errors.add("\t- Invalid Phone Number\n");
		
		// Compare Fax
		num = faxPane.getPhoneNumber();
		if ( (currentUser.getFax() != num) && ( !cache.setFax(num) ) )
			errors.add("\t- Invalid Fax Number\n");
		
		// Compare History Archive Limit
		LimitedNumberDocument doc = (LimitedNumberDocument)hisnumText.getDocument();
		// The cast relies on initComponents having given hisnumText a LimitedNumberDocument; any
		// other document would throw ClassCastException here.
		int hisl = doc.getValue();
		if ( (currentUser.getHisnum() != hisl) && ( !cache.setHisnum(hisl) ) )
			errors.add("\t- History Archives must be between 1 and 65,535\n");
		
		// Compare Email
		curr = currentUser.getEmail();
		newv = emailText.getText();
		if ( isNew(curr,newv) && !cache.setEmail(newv) )
			errors.add("\t- Invalid email address\n");
		
		// Return Cache or Error, null if we are good
		if ( errors.size() > 0 ) {
			// The message is a fixed heading followed by one tab-indented line per failed field,
			// in the order the checks ran.
			int size = errors.size();
			StringBuffer buffer = new StringBuffer();
			buffer.append("Please correct the below errors before continuing:\n \n");
			for ( int i = 0; i < size; i++ )
				buffer.append(errors.get(i));
			this.lastError = buffer.toString();
		}
		
		// lastError is non-null exactly when at least one error was collected, so the result is
		// either the filled cache or null.
		return (lastError == null) ? cache : null;
	}
	
	/**
	 * Unlike verify, every field is validated whether or not it changed, which suits a user that
	 * has not been saved yet.
	 */
	public EFSUserCache verifyNew()
	{
		this.lastError = null;
		// This is always a plain EFSUserCache, even when an admin is signed in.
		EFSUserCache cache = new EFSUserCache(currentUser.getID(),currentUser.getStatusID(),currentUser.getPrivileges());
		ArrayList<String> errors = new ArrayList<String>();
		
		// Compare Username
		if ( ( !cache.setName(unameText.getText()) ) )
			errors.add("\t- Invalid Username (4-20 characters)\n");
		
		// Compare Password
		if ( ! Arrays.equals(passText.getPassword(), passText2.getPassword()) )
			errors.add("\t- Passwords do not match\n");
		if ( !cache.setPassword(new String(passText.getPassword())) )
			errors.add("\t- Invalid Password (6-20 characters)\n");
		
		// Compare Firstname
		if ( !cache.setFirstname(fnameText.getText()) )
			errors.add("\t- Invalid first name\n");
		
		// Compare Lastname
		if ( !cache.setLastname(lnameText.getText()) )
			errors.add("\t- Invalid last name\n");
		
		// Compare Phone
		if ( !cache.setPhone(phonePane.getPhoneNumber()) )
			errors.add("\t- Invalid Phone Number\n");
		
		// Compare Fax
		if ( !cache.setFax(faxPane.getPhoneNumber()) )
			errors.add("\t- Invalid Fax Number\n");
		
		// Compare History Archive Limit
		LimitedNumberDocument doc = (LimitedNumberDocument)hisnumText.getDocument();
		if ( ( !cache.setHisnum(doc.getValue()) ) )
			errors.add("\t- History Archives must be between 1 and 65,535\n");
		
		// Compare Email
		if ( !cache.setEmail(emailText.getText()) )
			errors.add("\t- Invalid email address\n");
		
		// Return Cache or Error, null if we are good
		if ( errors.size() > 0 ) {
			int size = errors.size();
			StringBuffer buffer = new StringBuffer();
			buffer.append("Please correct the below errors before continuing:\n \n");
			for ( int i = 0; i < size; i++ )
				buffer.append(errors.get(i));
			this.lastError = buffer.toString();
		}
		
		return (lastError == null) ? cache : null;		
	}
	
	/**
	 *  Returns a descriptive error of any verify operations.
	 */
	public String getLastError()
	{
		return this.lastError;
	}
	
	/**
	 * Both values must be non-null and unequal; for example "bob" and "bob2" is a change, while
	 * null and "bob" is not.
	 */
	private static boolean isNew(String curr, String newv)
	{
		if ( (curr == null) || (newv == null) )
			return false;
		return !curr.equals(newv);		
	}
	
	/**
	 * All controls are created even in minimal mode, so setUser and verify can use every field
	 * without null checks; minimal mode only skips adding the last five cells.
	 */
	private void initComponents(boolean minimal)
	{
		unameText = ComponentFactory.createTextField(null, 135, true);
		add(createCell("Username:",unameText));

		emailText = ComponentFactory.createTextField(null, 135, true);
		add(createCell("Email:",emailText));

		passText = ComponentFactory.createPasswordField(null, 135);
		add(createCell("Password:",passText));

		passText2 = ComponentFactory.createPasswordField(null, 135);
		add(createCell("Confirm:",passText2));
		
		fnameText = ComponentFactory.createTextField(null, 135, true);
		if ( !minimal ) {
			add(createCell("Firstname:",fnameText));
		}
		
		lnameText = ComponentFactory.createTextField(null, 135, true);
		if ( !minimal ) {
			add(createCell("Lastname:",lnameText));
		}
		
		phonePane = new PhoneNumberPane();		
		if ( !minimal ) {
			add(createCell("Phone:",phonePane));
		}
		
		faxPane = new PhoneNumberPane();		
		if ( !minimal ) {
			add(createCell("Fax:",faxPane));
		}
		
		hisnumText = ComponentFactory.createTextField(null,60,true);
		hisnumText.setDocument(new LimitedNumberDocument(5));
		if ( !minimal )
			add(createCell("Archives:",hisnumText));
	}
	
	/**
	 * Places the label and the control by absolute bounds in a panel with no layout manager, with
	 * the control starting at x = 60.
	 */
	private Container createCell(String text, JComponent comp)
	{
		JLabel lwr = new JLabel(text);
		lwr.setHorizontalAlignment(JLabel.LEFT);
		
		Dimension size = comp.getPreferredSize();
		int w = 60;
		comp.setBounds(w, 0, size.width, size.height);

		Dimension lsz = lwr.getPreferredSize();
		// Centres the label vertically on the control: a 24-pixel control and a 16-pixel label
		// give y = 12 - 8 = 4.
		int y = (comp.getHeight()/2)-(lsz.height/2);
		lwr.setBounds(0, y, lsz.width, lsz.height);
		
		JPanel panel = new JPanel(null);
		panel.add(lwr);
		panel.add(comp);
		// The preferred size covers the label column plus the control's width, so the grid can
		// size this cell even though it has no layout manager.
		panel.setPreferredSize(new Dimension(w+comp.getWidth(),comp.getHeight()));
		return panel;
	}

}
