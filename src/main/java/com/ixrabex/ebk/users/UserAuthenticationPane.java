/*
 * Builds a Swing form with username, password, password confirmation and email fields, laid out as
 * label and field rows. The constructor calls init, which creates the fields and hands each one to
 * UserUtility.addField with one shared GridBagConstraints so that each field lands on its own row.
 * The getters read the current field contents on demand. isPasswordMatch checks the entered
 * password against the EFS password rules before it compares it with the confirmation.
 */
package com.ixrabex.ebk.users;

import com.ixrabex.efs.EFS;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.util.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class UserAuthenticationPane extends JPanel
{
	private JTextField usernameText;
	private JPasswordField passwordText;
	private JPasswordField confirmPasswordText;
	private JTextField emailText;
	
	public UserAuthenticationPane()
	{
		
		init();

	}
	
	public String getUsername() {
		return usernameText.getText();
	}
	
	public String getPassword() {
		return SwingUtility.getPassword(passwordText);
	}
	
	public String getConfirmPassword() {
		return SwingUtility.getPassword(confirmPasswordText);
	}
	
	/**
	 * Returns false when EFS.isValidPassword rejects the password, which includes an empty one.
	 * Otherwise the confirmation must be non-empty and equal to the password. For example, "abc"
	 * against "abc" is true only if the native rule accepts "abc".
	 */
	public boolean isPasswordMatch() {
		String password = getPassword();
		if (!EFS.isValidPassword(password))
			return false;
		String confirmPassword = getConfirmPassword();
		return !Str.isEmpty(confirmPassword) && password.equals(confirmPassword);
	}
	
	public String getEmail() {
		return emailText.getText();
	}
	
	private void init()
	{
		usernameText = ComponentFactory.createTextField(null,UserUtility.TEXTFIELDWIDTH,true);
		passwordText = ComponentFactory.createPasswordField(null, UserUtility.TEXTFIELDWIDTH);
		confirmPasswordText = ComponentFactory.createPasswordField(null, UserUtility.TEXTFIELDWIDTH);
		emailText = ComponentFactory.createTextField(null,UserUtility.TEXTFIELDWIDTH,true);
		
		
		setLayout(new GridBagLayout());
		
		// Starting at row 0, column 0 places the first label at the top left; each addField call
		// then moves c down one row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		UserUtility.addField(this,c,usernameText,"Username:");
	
		UserUtility.addField(this,c,passwordText,"Password:");
		UserUtility.addField(this,c,confirmPasswordText,"Confirm Password:");
		
		UserUtility.addField(this,c,emailText,"Email:");

		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
	}
}
