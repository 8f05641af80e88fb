/*
 * Shows the closing setup-wizard page after an account is activated. A red bold heading sits above
 * a scrolling text area that greets the user by first and last name from the ActivationInfo and
 * explains how the generated encryption key is used. The page allows only forward movement and
 * reports itself as the last page.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.Brand;
import com.ixrabex.efs.ActivationInfo;
import com.ixrabex.swing.ComponentFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ActivationCompletePage extends WizardPage {

	private String			companyName = Brand.NAME;
	ActivationInfo			actInfo;

	public ActivationCompletePage( SetupWizard wizard, ActivationInfo actInfo ) {
		super( wizard, new GridBagLayout() );
		this.actInfo = actInfo;
		initComponents();
	}

	/**
	 * Page identifier: the pages here return 0 through 4, and this page returns the highest.
	 */
	int getID() {
		return 4;
	}
	
	String getTitle() {
		// Reads the account name from actInfo on each call, so actInfo must be set before the
		// wizard asks for the title.
		return "Activation Complete for " + actInfo.getAccountName();
	}
	
	boolean canTurnForward() {
		return true;
	}
	
	boolean canTurnBackward() {
		return false;
	}	
	
	boolean isLastPage() {
		return true;
	}

	private void initComponents() {
		JLabel tl = new JLabel( "PLEASE READ THE FOLLOWING!" );
		tl.setForeground( Color.red );
		tl.setFont( new Font( tl.getFont().getFamily(), Font.BOLD, 14 ) );
		
		// The message is the name greeting, two tab-indented paragraphs, then a signature line,
		// with companyName put in wherever the brand appears.
		String content  = actInfo.getFirstname() + " " + actInfo.getLastname() + ",\n\n";
		content += "\t" + "Your account has been successfully activated.  You can now login with the usercompanyName and password entered on the previous screen.  Your " +  companyName + " Encryption Key has been generated and can be retrieved through the " + companyName + " Backup application.\n\n";
		content += "\t" + "Please note, this Encryption Key must be distributed to any computer within your company which will access this account and perform backups.  The Encryption Key is used as one of three pieces of authentication with the " + companyName + " Backup System.  It is also used to encrypt your files while residing at our data centers.";
		content += "\n\n" + "The " + companyName + " Team";
		JTextArea ta = ComponentFactory.createDisplayTextArea( content );
		// A tab size of 2 keeps the tab at the start of each paragraph a narrow indent in the
		// 325-pixel-wide pane.
		ta.setTabSize( 2 );
		JScrollPane sp = ComponentFactory.createScrollPane( ta );
		sp.setPreferredSize( new Dimension( 325, 150 ) );

		GridBagConstraints g = new GridBagConstraints();
		g.gridy = g.gridx = 0;
		g.anchor = GridBagConstraints.CENTER;
		add( tl, g );
		g.gridy++;
		add( sp, g );
		// Putting the caret back at offset 0 after the area is filled keeps the scroll pane
		// showing the start of the message.
		ta.setCaretPosition( 0 );
	}

}
