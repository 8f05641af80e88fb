/*
 * Collects the activation password in a text field whose document keeps only hex digits and stops
 * at 8 characters. The document reports every edit to the wizard. canTurnForward allows moving on
 * only when exactly 8 characters are present. getPassword then turns the field text into an
 * EBKActivationPassword.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBKActivationPassword;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.util.Str;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class ActivationPasswordPage extends WizardPage {

	private String			companyName = Brand.NAME;
	private JTextField		passField;
	
	ActivationPasswordPage( SetupWizard wizard ) {
		super( wizard, new GridBagLayout() );
		initComponents();
	}

	int getID() {
		return 1;
	}

	String getTitle() {
		return "Activation Password";
	}

	public void requestFocus() {
		passField.requestFocus();
	}

	boolean canTurnForward() {
		// The document never holds more than 8 characters, so this test is true only once the
		// field is completely filled.
		return passField.getDocument().getLength() == 8;
	}

	boolean canTurnBackward() {
		return true;
	}

	EBKActivationPassword getPassword() {
		return EBKActivationPassword.getInstance( passField.getText() );
	}

	private void initComponents() {
		JLabel l1 = new JLabel( "<html>To activate your account, please enter the Activation Password<br>you received within the <u>" + companyName + " Backup Activation Email</u>.</html>" );
		JPanel l2p = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
		l2p.setBorder( null );
		l2p.add( new JLabel( "Activation Password:" ) );
		l2p.add( Box.createHorizontalStrut( 5 ) );
		passField = ComponentFactory.createTextField( null, 150, true );
		// Setting the filtering document on the field makes every insertion, whether typed or
		// pasted, pass through insertString below.
		passField.setDocument( new ActivationPasswordDocument( this ) );
		l2p.add( passField );
		
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = g.gridx = 0;
		g.anchor = GridBagConstraints.WEST;
		g.insets = new Insets( 0, 0, 15, 0 );
		add( l1, g );
		g.gridy++;
		g.insets = new Insets( 0, 0, 0, 0 );
		add( l2p, g );
	}

	private static class ActivationPasswordDocument extends PlainDocument {

		private final ActivationPasswordPage page;

		private ActivationPasswordDocument( ActivationPasswordPage page ) {
			super();
			this.page = page;
			// The wizard listens to this document, so it hears about each accepted insert and each
			// removal.
			addDocumentListener( page.wizard );
		}

		// Accepts only hex digits, up to 8 characters in total
		public void insertString( int offset, String str, AttributeSet a ) throws BadLocationException {
			// capacity holds the current length, not the room left; a full field drops the insert
			// at once.
			int capacity = getLength();
			if ( capacity == 8 ) {
				return;
			}
			// Characters that are not hex digits are removed first; when none are left, the insert
			// does nothing.
			String fixed = Str.hexOnly( str );
			int len = fixed.length();
			if ( len == 0 ) {
				return;
			}
			if ( ( capacity + len ) > 8 ) {
				// With 5 characters present, pasting "abcdef" gives len 6; because 5 + 6 > 8, len
				// becomes 3 and only "abc" is inserted.
				len = 8 - capacity;
			}
			super.insertString( offset, new String( fixed.substring( 0, len ) ), a );
		}

	}

}
