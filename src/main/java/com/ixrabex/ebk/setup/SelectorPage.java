/*
 * First wizard page. Three radio buttons choose the storage calculator, key entry or account
 * activation, and a text field holds the server host and port. Selecting any button enables
 * forward navigation, sets the wizard's calculate and activate flags (both false for key entry),
 * and asks the wizard to refresh its buttons. The host field is filled in from the hosts file at
 * EBKSession.HOSTS_PATHNAME, and setHosts parses the field and writes it back to that same file.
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

/**
 * First page within wizard. Prompts users for input regarding
 * their next actions.
 */
class SelectorPage extends WizardPage implements ActionListener {

  private String name = Brand.NAME;

  JTextField serverHostText;

  /**
   * Shared by initComponents, which sets it from the stored address, and setHosts, which keeps the
   * earlier value when the field has no usable port.
   */
  int siloPort = 0;

  SelectorPage( SetupWizard wizard ) {
    super( wizard, new GridBagLayout() );
    initComponents();
  }

  int getID() {
    return 0;
  }

  public String getTitle() {
    return ( "Welcome to " + name + " Backup!" );
  }

  boolean canTurnForward() {
    // False until a radio button is first selected, because no button starts out selected.
    return canMoveForward;
  }

  boolean canTurnBackward() {
    return false;
  }

  /**
   * Stores the host and optional port entered as "host:port".
   */
  public void setHosts() {
    // Examples: "srv:9000" gives host "srv" and port 9000. "srv" or "srv:" gives host "srv" and
    // keeps the current siloPort. ":9000" has its colon at index 0, so it is not split and the
    // whole text becomes the host. An empty field writes nothing.
    String hostName = serverHostText.getText();
    if ( hostName != null && hostName.length() > 0 ) {
      int index = hostName.indexOf( ':' );
      if ( index > 0 ) {
        if ( ( index + 1 ) < hostName.length() ) {
          try {
            // A non-numeric port leaves siloPort as it was.
            siloPort = Integer.parseInt( hostName.substring( index + 1 ) );
          } catch ( Exception e ) { ; }
        }
        hostName = hostName.substring( 0, index );
      }
      try {
        EFSSession.setHosts( new File( EBKSession.HOSTS_PATHNAME ), hostName, siloPort );
      } catch ( Exception err ) { err.printStackTrace(); }
    }
  }

  public void actionPerformed( ActionEvent e ) {
    String cmd = e.getActionCommand();

    // Any selection permits moving forward, and no code here sets it back to false.
    canMoveForward = true;

    if ( cmd.equals( "calculate" ) ) {
      wizard.calculate = true;
      wizard.activate = false;
    } else {
      wizard.calculate = false;
      wizard.activate = cmd.equals( "activate" );
    }

    wizard.updateNavigationButtons();
  }

  private void initComponents() {
    JLabel label;
    JRadioButton calc, ekey, activate;
    ButtonGroup group;
    GridBagConstraints gc;

    label = new JLabel( "<html>To begin utilizing " + name + "'s unique backup technology, please take a moment<br>" + "to walk through the " + name + " Application Setup Process.</html>" );

    calc = new JRadioButton( "<html>I would like to use the <b>" + name + " Storage Calculator</b>.</html>" );
    ekey = new JRadioButton( "<html>I would like to enter my <b>" + name + " Encryption Key</b>." );
    activate = new JRadioButton( "<html>I would like to activate my account with my <b>Activation Password</b>" );

    activate.setActionCommand( "activate" );
    calc.setActionCommand( "calculate" );

    calc.addActionListener( this );
    ekey.addActionListener( this );
    activate.addActionListener( this );

    // The group keeps the three choices mutually exclusive.
    group = new ButtonGroup();
    group.add( calc );
    group.add( ekey );
    group.add( activate );

    gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.insets = new Insets( 0, 0, 0, 0 );
    add( label, gc );

    gc.gridy++;
    gc.insets = new Insets( 15, 0, 0, 0 );
    add( calc, gc );

    gc.gridy++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    add( ekey, gc );

    gc.gridy++;
    add( activate, gc );

    String host = "";
    String port = null;
    String fullAddress = null;
    String[] temp = null;
    try {
      fullAddress = EFSSession.getDisplayHost( new File( EBKSession.HOSTS_PATHNAME ) );
      if ( fullAddress != null ) {
        // Expects "host:port". Without a colon, temp[1] throws; the exception is printed, host
        // keeps the text already read, and siloPort stays 0.
        temp = fullAddress.split(":");
        host = temp[0];
        port = temp[1];
        siloPort = ( port != null ? Integer.parseInt( port ) : 0 );
        if ( host == null ) {
          host = "";
        }
      }

    } catch ( Exception e ) {
      e.printStackTrace();
    }
    // Shows host and port joined by a colon, so with no stored address the field reads ":0".
    serverHostText = ComponentFactory.createTextField( host + ":" + siloPort, 200, true );

    JPanel hostPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
	  hostPanel.add( new JLabel( "Server Host and Port:" ) );
	  hostPanel.add( serverHostText );
	  // Places the host row under the radio buttons, indented 15 pixels from the left.
	  gc.gridy++;
	  gc.insets = new Insets( 0, 15, 0, 0 );

    add( hostPanel, gc );
  }

  private boolean canMoveForward;
}
