/*
 * Wizard page that shows the account holder's name, email and address from ActivationInfo and
 * collects an administrator username and a twice-typed password. All three fields report edits to
 * the wizard through document listeners. canTurnForward checks the username and password against
 * the EFS rules and also sets or clears a green "match" label beside the retype field. addField
 * lays out each field as a label, field and hint row on a GridBagConstraints shared across calls,
 * and the one row with no hint supplies that match label.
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

/**
 * Provides both the welcome message to the customer (including their
 * personal information) along with a means to enter their newly-
 * chosen admin username and password.
 */
public class AdminUserPassPage extends WizardPage {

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
   * Checks run in order: username, password, then retype. The username and password checks return
   * early, which leaves matchLabel showing whatever it held before; only the final comparison sets
   * it to "match" or clears it.
   */
  boolean canTurnForward() {
    String pass, pass2;

    if ( !EFS.isValidUsername( userField.getText() ) ) {
      return false;
    }

    pass = getPass( passField );

    if ( !EFS.isValidPassword( pass ) ) {
      return (false);
    }

    pass2 = getPass( pass2Field );

    // Both values come from getPass, so neither is null here.
    if ( pass2.equals( pass ) ) {
      matchLabel.setText( "match" );
      return true;
    }

    matchLabel.setText( "" );
    return false;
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

  /**
   * Turns a null from SwingUtility.getPassword into "", so callers and the EFS checks get an empty
   * string rather than null.
   */
  private static String getPass( JPasswordField field ) {
    String ret = SwingUtility.getPassword( field );
    return (ret == null ? "" : ret);
  }

  private void initComponents() {
    JLabel label;
    Dimension dim;

    // Four rows, one for each line of the account holder's details built below.
    JPanel panel = new JPanel( new GridLayout( 4, 1, 0, 0 ) );
    panel.setBorder( null );
    panel.add( createLabel( actInfo.getFirstname() + " " + actInfo.getLastname() ) );
    panel.add( createLabel( actInfo.getEmail() ) );
    panel.add( createLabel( actInfo.getAddress() ) );
    panel.add( createLabel( actInfo.getCity() + ", " + actInfo.getStateAbbr() + " " + actInfo.getZip() ) );

    userField = ComponentFactory.createTextField( null, 120, false );
    passField = ComponentFactory.createPasswordField( null, 120 );
    pass2Field = ComponentFactory.createPasswordField( null, 120 );

    dim = new Dimension( 120, 20 );
    userField.setPreferredSize( dim );
    passField.setPreferredSize( dim );
    pass2Field.setPreferredSize( dim );

    userField.getDocument().addDocumentListener( wizard );
    passField.getDocument().addDocumentListener( wizard );
    pass2Field.getDocument().addDocumentListener( wizard );

    GridBagConstraints gc = new GridBagConstraints();
    // Spans the label, field and hint columns so the details panel and heading sit above all
    // three.
    gc.gridwidth = 3;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.insets = new Insets( 0, 0, 20, 0 );
    add( panel, gc );

    gc.gridy++;
    gc.insets = new Insets( 0, 0, 5, 0 );

    label = new JLabel( "Please choose the Administrator username and password." );
    SwingUtility.setFontBold( label );
    add( label, gc );

    // Each row from here on puts its label, field and hint in separate columns.
    gc.gridwidth = 1;
    addField( "username:", userField, gc, "(4-20 letters/digits)" );
    addField( "password:", passField, gc, "(6-20 of anything)" );
    addField( "retype password:", pass2Field, gc, null );
  }

  /**
   * Moves the shared constraints down one row and across columns 0, 1 and 2. For example, after
   * the heading at gridy 1, the username row lands at 2, the password row at 3 and the retype row
   * at 4.
   */
  private void addField( String text, JComponent comp, GridBagConstraints gc, String hint ) {
    JLabel label;

    gc.gridx = 0;
    gc.gridy++;
    gc.anchor = GridBagConstraints.EAST;
    gc.insets = new Insets( 0, 0, 0, 0 );
    add( new JLabel( text ), gc );

    gc.gridx++;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = new Insets( 3, 5, 0, 0 );

    add( comp, gc );

    gc.gridx++;
    // Only the retype row passes a null hint, so matchLabel ends up as that row's empty green
    // label, which canTurnForward then fills in.
    if ( hint == null ) {
      label = new JLabel( "" );
      label.setForeground( new Color( 0, 128, 0 ) );
      matchLabel = label;
    } else {
      label = new JLabel( hint );
      SwingUtility.setFontSize( label, 10 );
    }

    add( label, gc );
  }

  /**
   * Helper method used to create a label with the alignment set to
   * CENTER.
   *
   * @param text Text to insert into the new label.
   * @return Instance of a JLabel with the proper text and alignment set.
   */
  private JLabel createLabel( String text ) {
    JLabel label = new JLabel( text, JLabel.CENTER );
    label.setBorder( null );
    return label;
  }

  private JTextField userField;
  private JPasswordField passField;
  private JPasswordField pass2Field;
  /**
   * Set in the constructor before initComponents reads it for the details panel and getTitle uses
   * it for the title.
   */
  ActivationInfo actInfo;
  private JLabel matchLabel;
}
