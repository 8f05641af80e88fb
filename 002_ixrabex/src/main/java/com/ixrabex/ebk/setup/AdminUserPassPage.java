/*
 * Lets the newly activated user choose the administrator username and password. The fields sit
 * below a centred block showing name, email and address from the ActivationInfo. Edits in all
 * three fields are reported to the wizard. canTurnForward applies the EFS username and password
 * rules, requires the retyped password to match, and updates a green match indicator as it does
 * so. addField creates that indicator for the field added without a hint, so initComponents has to
 * run before canTurnForward. Going back is not allowed.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.efs.ActivationInfo;
import com.ixrabex.efs.EFS;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AdminUserPassPage extends WizardPage {

	private JTextField			userField;
	private JPasswordField 		passField;
	private JPasswordField 		pass2Field;
	ActivationInfo				actInfo;
	private JLabel				matchLabel;
	
	AdminUserPassPage( SetupWizard wizard, ActivationInfo actInfo ) {
		super( wizard, new GridBagLayout() );
		this.actInfo = actInfo;
		initComponents();
	}

	int getID() {
		return 3;
	}

	String getTitle() {
		return "Welcome " + actInfo.getAccountName();
	}

	public void requestFocus() {
		userField.requestFocus();
	}

	/**
	 * The checks run in order: username, then password, then the retyped copy; the first failure
	 * ends the check.
	 */
	boolean canTurnForward() {
		if ( ! EFS.isValidUsername( userField.getText() ) )
			return false;
		String pass = getPass( passField );
		if ( ! EFS.isValidPassword( pass ) )
			return false;
		String pass2 = getPass( pass2Field );
		// The indicator is cleared on a mismatch and set on a match; the earlier returns for a bad
		// username or password leave it unchanged.
		if ( ! pass2.equals( pass ) ) {
			matchLabel.setText( "" );
			return false;
		}
		matchLabel.setText( "match" );
		return true;
	}

	boolean canTurnBackward() {
		return false;
	}

	String getUsername() {
		return userField.getText();
	}

	String getPassword() {
		return getPass( passField );
	}

	private static String getPass( JPasswordField field ) {
		String pass = SwingUtility.getPassword( field );
		// A null result is turned into "" so that equals and isValidPassword always get a non-null
		// string.
		return pass == null ? "" : pass;
	}

	private void initComponents() {
		// Four rows: full name, email, street address, and the line "city, state zip".
		JPanel userInfo = new JPanel( new GridLayout( 4, 1, 0, 0 ) );
		userInfo.setBorder( null );
		userInfo.add( createLabel( actInfo.getFirstname() + " " + actInfo.getLastname() ) );
		userInfo.add( createLabel( actInfo.getEmail() ) );
		userInfo.add( createLabel( actInfo.getAddress() ) );
		userInfo.add( createLabel( actInfo.getCity() + ", " + actInfo.getStateAbbr() + " " + actInfo.getZip() ) );
				
		userField = ComponentFactory.createTextField( null, 120, false );
		passField = ComponentFactory.createPasswordField( null, 120 );
		pass2Field = ComponentFactory.createPasswordField( null, 120 );
		// Giving all three fields the same 120x20 preferred size lines them up in the middle
		// column.
		Dimension d = new Dimension( 120, 20 );
		userField.setPreferredSize( d );
		passField.setPreferredSize( d );
		pass2Field.setPreferredSize( d );
		userField.getDocument().addDocumentListener( wizard );
		passField.getDocument().addDocumentListener( wizard );
		pass2Field.getDocument().addDocumentListener( wizard );
		
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = g.gridx = 0;
		// The user block and the instruction span three columns: the label, field and hint columns
		// used by addField.
		g.gridwidth = 3;
		g.insets = new Insets( 0, 0, 20, 0 );
		add( userInfo, g );
		g.gridy++;
		g.insets = new Insets( 0, 0, 5, 0 );
		JLabel instr = new JLabel( "Please choose the Administrator username and password." );
		SwingUtility.setFontBold( instr );
		add( instr, g );
		// Field rows go back to single-cell width for each of their three columns.
		g.gridwidth = 1;
		addField( "username:", userField, g, "(4-20 letters/digits)" );
		addField( "password:", passField, g, "(6-20 of anything)" );
		addField( "retype password:", pass2Field, g, null );
	}

	/**
	 * Moves g down one row and fills columns 0 to 2 with a right-aligned caption, the field and a
	 * hint label; g is changed in place for the next call.
	 */
	private void addField( String txt, JComponent field, GridBagConstraints g, String msg ) {
		g.gridx = 0;
		g.gridy++;
		g.anchor = GridBagConstraints.EAST;
		g.insets = new Insets( 0, 0, 0, 0 );
		add( new JLabel( txt ), g );
		g.gridx++;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets( 3, 5, 0, 0 );
		add( field, g );
		g.gridx++;
		JLabel msgl;
		if ( msg == null ) {
			// a field without a hint gets the password match indicator
			msgl = new JLabel( "" );
			msgl.setForeground( new Color( 0, 128, 0 ) );
			matchLabel = msgl;
		} else {
			msgl = new JLabel( msg );
			// Hints are drawn at font size 10 so they stay smaller than the captions.
			SwingUtility.setFontSize( msgl, 10 );
		}
		add( msgl, g );
	}

	private JLabel createLabel( String txt ) {
		JLabel l = new JLabel( txt, SwingConstants.CENTER );
		l.setBorder( null );
		return l;
	}
}
