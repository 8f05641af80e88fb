/*
 * Wizard page where the user types the activation password. A custom document passes each insert
 * through Str.hexOnly and caps the text at eight characters. Forward navigation is enabled only
 * when exactly eight are present. The wizard is registered as a listener on that document so it is
 * told of each edit. getPassword turns the field text into an EBKActivationPassword.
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

/**
 * Provides for the user to enter the 8-character activation password
 * provided in the Activation Email.
 */
class ActivationPasswordPage extends WizardPage {
  private String companyName = Brand.NAME;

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

  /**
   * Sends focus requests for the page to the password field.
   */
  public void requestFocus() {
    passField.requestFocus();
  }

  boolean canTurnForward() {
    // Checks the length of the document, not the visible text, so seven characters return false
    // and eight return true.
    return passField.getDocument().getLength() == 8;
  }

  boolean canTurnBackward() {
    return true;
  }

  EBKActivationPassword getPassword() {
    String passTxt = passField.getText();
    return EBKActivationPassword.getInstance( passTxt );
  }

  private void initComponents() {
    JLabel label;
    JPanel passpanel;
    GridBagConstraints gc;

    label = new JLabel( "<html>To activate your account, please enter the Activation Password<br>you received within the <u>" + companyName + " " + "Backup Activation Email</u>.</html>" );

    passpanel = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    passpanel.setBorder( null );
    passpanel.add( new JLabel( "Activation Password:" ) );
    passpanel.add( Box.createHorizontalStrut( 5 ) );

    // The field's own document is replaced on the next line, so the wizard listener is added
    // inside ActivationPasswordDocument's constructor rather than on the original document.
    passField = ComponentFactory.createTextField( null, 150, true );
    passField.setDocument( new ActivationPasswordDocument() );
    passpanel.add( passField );

    gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = new Insets( 0, 0, 15, 0 );
    add( label, gc );

    gc.gridy++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    add( passpanel, gc );
  }

  private JTextField passField;

  /**
   * Document that accepts only hex characters, up to 8 of them.
   */
  private class ActivationPasswordDocument extends PlainDocument {
    private ActivationPasswordDocument() {
      // wizard is the inherited field, and the page constructor sets it before initComponents
      // creates this document.
      addDocumentListener( wizard );
    }

    /**
     * Only inserts pass through here; deletions are not filtered. For example, with 6 characters
     * present and a paste that filters down to 4, start becomes 8 - 6 = 2, so only the first 2
     * filtered characters are inserted at the offset.
     */
    public void insertString( int offset, String arg1, AttributeSet attr ) throws BadLocationException {
      int start, myLen = getLength();

      // Once the field is full, every insert is dropped whole, so the user must delete characters
      // before typing more.
      if ( myLen == 8 ) {
        return;
      }

      arg1 = Str.hexOnly( arg1 );
      start = arg1.length();

      // If nothing is left after filtering, nothing is inserted and the document fires no event.
      if ( start == 0 ) {
        return;
      }

      if ( ( myLen + start ) > 8 ) {
        start = 8 - myLen;
      }

      super.insertString( offset, new String( arg1.substring( 0, start ) ), attr );
    }
  }
}
