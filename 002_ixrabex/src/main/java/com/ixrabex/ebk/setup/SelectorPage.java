/*
 * Opening wizard page. Three radio buttons choose between the storage calculator, entering an
 * encryption key and activating with an activation password, and a text field holds the server
 * host and port. Picking any button sets the wizard's calculate and activate flags and enables
 * forward movement; the page never allows going back. At construction the host field is filled
 * from the hosts file, and setHosts writes the edited host and port back through EFSSession.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.swing.ComponentFactory;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class SelectorPage extends WizardPage implements ActionListener {

	/**
	 * Stays false until the first radio button is picked and is never reset after that.
	 */
	private boolean 			canMoveForward;
	private String			name = Brand.NAME;
	JTextField               serverHostText;
	/**
	 * Shared by initComponents and setHosts; if the new text has no valid port, the last value
	 * read is kept.
	 */
	int                      siloPort = 0;
	SelectorPage( SetupWizard wizard ) {
		super( wizard, new GridBagLayout() );
		initComponents();
	}

	int getID() {
		return 0;
	}

	public String getTitle() {
		return "Welcome to " + name + " Backup!";
	}

	boolean canTurnForward() {
		return canMoveForward;
	}

	boolean canTurnBackward() {
		return false;
	}
	
	public void setHosts() {
	String tempHosts = serverHostText.getText();
	
	// If the field is empty, nothing is written.
	if (tempHosts != null && tempHosts.length() > 0) {
		String postfix = "";
		// text is "host:port"; the port part is optional
		final int idx = tempHosts.indexOf(':');
		// idx > 0 means a leading colon is treated as part of the host; "host:9000" gives host
		// "host" and port 9000; "host:" and "host:abc" both keep the previous siloPort.
		if (idx > 0) {
			if (idx+1 < tempHosts.length()) {
				postfix = tempHosts.substring(idx+1);
				try {
					siloPort = Integer.parseInt(postfix);
				}
				catch (Exception ignore) {}
			}
			tempHosts = tempHosts.substring(0, idx);
		}
		try {
			EFSSession.setHosts(new File(EBKSession.HOSTS_PATHNAME), tempHosts, siloPort);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}	
}

	public void actionPerformed( ActionEvent e ) {
		String cmd = e.getActionCommand();
		// r2 has no action command, so its command is its label text; that gives calculate = false
		// and activate = false, the encryption-key path.
		canMoveForward = true;
		if ( cmd.equals( "calculate" ) ) {
			wizard.calculate = true;
			wizard.activate = false;
		} else {
			wizard.calculate = false;
			wizard.activate = cmd.equals( "activate" );
		}
		// Lets the wizard enable the Next button now that canTurnForward returns true.
		wizard.updateNavigationButtons();
	}

	private void initComponents() {
		StringBuffer sb = new StringBuffer();
		sb.append( "<html>" );
		sb.append( "To begin utilizing " ).append( name ).append( "'s unique backup technology, please take a moment<br>" );
		sb.append( "to walk through the " ).append( name ).append( " Application Setup Process." );
		sb.append( "</html>" );
		JLabel txt = new JLabel( new String( sb ) );
		sb.setLength( 0 );
		
		sb.append( "<html>" );
		sb.append( "I would like to use the <b>" ).append( name ).append( " Storage Calculator</b>." );
		sb.append( "</html>" );
		JRadioButton r1 = new JRadioButton( new String( sb ) );
		sb.setLength( 0 );
		
		sb.append( "<html>" );
		sb.append( "I would like to enter my <b>" ).append( name ).append( " Encryption Key</b>." );
		JRadioButton r2 = new JRadioButton( new String( sb ) );
		sb.setLength( 0 );
		
		JRadioButton r3 = new JRadioButton( "<html>I would like to activate my account with my <b>Activation Password</b>" );
		r3.setActionCommand( "activate" );
		
		r1.setActionCommand( "calculate" );
		r1.addActionListener( this );
		r2.addActionListener( this );
		r3.addActionListener( this );
		ButtonGroup bg = new ButtonGroup();
		bg.add( r1 );
		bg.add( r2 );
		bg.add( r3 );
		
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.NORTHWEST;
		g.fill = GridBagConstraints.HORIZONTAL;
		
		g.gridy = g.gridx = 0;
		g.insets = new Insets( 0, 0, 0, 0 );
		add( txt, g );
		g.gridy++;
		g.insets = new Insets( 15, 0, 0, 0 );
		add( r1, g );
		g.gridy++;
		g.insets = new Insets( 0, 0, 0, 0 );
		add( r2, g );
		g.gridy++;
		add( r3, g );

		String tempHosts = "";
		Object hosts = null;
		try {
			// The hosts file is read as "host:port". Without a colon, reading s[1] throws; the
			// catch keeps the host that was already set and leaves siloPort at 0. A port that is
			// not a number also leaves siloPort at 0.
			String displayHost = EFSSession.getDisplayHost(new File( EBKSession.HOSTS_PATHNAME));
			if (displayHost != null) {
				String[] s = displayHost.split(":");
				tempHosts = s[0];
				siloPort = s[1] == null ? 0 : Integer.parseInt(s[1]);
				if(tempHosts == null) tempHosts = "";
			}	
		}
		catch (Exception e1) {
			e1.printStackTrace();
		}
		// The field always shows "host:port", for example ":0" when nothing could be read.
		serverHostText = ComponentFactory.createTextField(tempHosts + ":" + siloPort, 200, true);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel("Server Host and Port:"));
		p.add(serverHostText);
		g.gridy++;
		g.insets = new Insets(0, 15, 0, 0);
		add(p, g);

	}

}
