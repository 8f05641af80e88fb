/*
 * Builds a Swing form for first name, last name, phone and fax, laid out as label and field rows
 * by UserUtility.addField. Phone and fax use PhoneNumberPane components and are read back as long
 * numbers. The name getters return the raw field text.
 */
package com.ixrabex.ebk.users;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.PhoneNumberPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserInformationPane extends JPanel
{
	private PhoneNumberPane phonePane;
	private PhoneNumberPane faxPane;
	private JTextField firstnameText;
	private JTextField lastnameText;

	
	public UserInformationPane()
	{
		
		init();

	}
	
	/**
	 * Returns whatever number the phone PhoneNumberPane reports; this class does no checking of
	 * it.
	 */
	public long getPhoneNumber() {
		return phonePane.getPhoneNumber();
	}
	
	public long getFaxNumber() {
		return faxPane.getPhoneNumber();
	}
	
	public String getFirstname() {
		return firstnameText.getText();
	}
	
	public String getLastname() {
		return lastnameText.getText();
	}
	
	private void init()
	{
		firstnameText = ComponentFactory.createTextField(null,UserUtility.TEXTFIELDWIDTH,true);
		lastnameText = ComponentFactory.createTextField(null,UserUtility.TEXTFIELDWIDTH,true);
		phonePane = new PhoneNumberPane();
		faxPane = new PhoneNumberPane();
		
		setLayout(new GridBagLayout());
		
		// One constraints object is shared across the four addField calls, which move it down one
		// row after each label and field pair.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;

		UserUtility.addField(this,c,firstnameText,"Firstname:");
	
		UserUtility.addField(this,c,lastnameText,"Lastname:");
		
		UserUtility.addField(this,c,phonePane,"Phone:");
		
		UserUtility.addField(this,c,faxPane,"Fax:");

		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
	}
}
