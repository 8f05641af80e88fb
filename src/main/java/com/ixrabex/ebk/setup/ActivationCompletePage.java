/*
 * Final wizard page shown after activation. It builds a fixed notice addressed to the account
 * holder from the ActivationInfo it is given, and shows it in a scrolling text area under a red
 * bold heading. The page reports itself as a last page, allows forward navigation, blocks going
 * back, and takes its title from the account name.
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

/**
 * Provides information about this new account and any other
 * important information relative to this account.
 */
public class ActivationCompletePage extends WizardPage {
  /**
   * Read from Brand.NAME when the page is built and inserted into several sentences of the notice.
   */
  private String companyName = Brand.NAME;

  ActivationInfo actInfo;

  public ActivationCompletePage( SetupWizard wizard, ActivationInfo actInfo ) {
    super( wizard, new GridBagLayout() );
    // Must be set before initComponents, because the notice text is built from these fields.
    this.actInfo = actInfo;
    initComponents();
  }

  int getID() {
    // Page identifier; the other pages in this package use 0 through 3.
    return 4;
  }

  String getTitle() {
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
    JLabel label = new JLabel( "PLEASE READ THE FOLLOWING!" );
    String msg;
    JTextArea text;
    JScrollPane scroll;
    GridBagConstraints gc;

    label.setForeground( Color.red );
    label.setFont( new Font( label.getFont().getFamily(), Font.BOLD, 14 ) );

    // Each paragraph after the greeting starts with a tab; setTabSize(2) below keeps that indent
    // narrow in the 325-pixel-wide area.
    msg = "";
    msg += actInfo.getFirstname() + " " + actInfo.getLastname() + ",\n\n\t";
    msg += "Your account has been successfully activated.  You can now login with the username and password entered on the previous screen.  Your " + companyName + " ";
    msg += "Encryption Key has been generated and can be retrieved through the " + companyName + " ";
    msg += "Backup application.\n\n\tPlease note, this Encryption Key must be distributed to ";
    msg += "any computer within your company which will access this account and perform ";
    msg += "backups.  The Encryption Key is used as one of three pieces of authentication ";
    msg += "with the " + companyName + " Backup System.  It is also used to encrypt your files while residing ";
    msg += "at our data centers.\n\n";
    msg += "The " + companyName + " Team";

    text = ComponentFactory.createDisplayTextArea( msg );
    text.setTabSize( 2 );
    scroll = ComponentFactory.createScrollPane( text );
    scroll.setPreferredSize( new Dimension( 325, 150 ) );

    gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.anchor = GridBagConstraints.CENTER;
    add( label, gc );

    gc.gridy++;
    add( scroll, gc );

    // Puts the caret back at the start so the scroll pane opens at the greeting rather than
    // wherever the caret was left.
    text.setCaretPosition( 0 );
  }
}
