/*
 * Wizard page that collects an encryption key. The user can type or paste it into a text area,
 * drop text or files onto that area, or pick a file with a dialog. Dropped text is parsed at once.
 * Files go to a KeyLoader worker, which blocks the wizard, tries each file in turn, then unblocks
 * the wizard and either fills the text area with the key's display form or calls wizard.badkey().
 * The text area's document reports edits to the wizard, and canTurnForward parses the current text
 * on each call, so navigation follows whatever the field holds.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.ToolBarButton;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Accepts a user's EBK Encryption Key
 */
class EncryptionKeyPage extends WizardPage implements ActionListener {
  EncryptionKeyPage( SetupWizard wizard ) {
    super( wizard, new GridBagLayout() );
    initComponents();
  }

  public void actionPerformed( ActionEvent e ) {
    // The dialog is owned by the wizard window. AWT FileDialog is modal, so show() returns only
    // after the user picks a file or cancels, and getFile() returns null on cancel.
    FileDialog fd = new FileDialog( wizard, "Select Encryption Key", FileDialog.LOAD );
    fd.setDirectory( Shell.getRoot().getAbsolutePath() );
    fd.show();

    String selected = fd.getFile();

    if ( selected != null ) {
      // Wraps the single chosen file in a collection so the dialog and file drops share the same
      // KeyLoader path.
      Collection col = new ArrayList( 1 );
      col.add( new File( fd.getDirectory(), selected ) );
      new KeyLoader( col ).start();
    }
  }

  public void requestFocus() {
    keyField.requestFocus();
  }

  /**
   * Marks this page as a last page, as ActivationCompletePage also does.
   */
  boolean isLastPage() {
    return true;
  }

  /**
   * Returns the identifier for this page.
   */
  int getID() {
    return 2;
  }

  /**
   * Returns the title for the Encryption Key page.
   */
  String getTitle() {
    return "Encryption Key";
  }

  /**
   * Forward navigation is allowed once a valid key has been entered
   * into the key field.
   */
  boolean canTurnForward() {
    // Nothing is cached: the field text is parsed again on every call, and a null result blocks
    // forward navigation.
    return getKey() != null;
  }

  /**
   * Backward navigation is always allowed.
   */
  boolean canTurnBackward() {
    return true;
  }

  /**
   * Returns a EBKEncryptionKey from the text within the key field,
   * or null if an invalid key is present.
   */
  EBKEncryptionKey getKey() {
    return EBKEncryptionKey.getInstance( keyField.getText() );
  }

  private JTextArea keyField;

  private void initComponents() {
    JLabel label;
    JTextArea text;
    JScrollPane scroll;
    GridBagConstraints gc;

    label = new JLabel( "<html>Please enter your Encryption Key below.  You can either drag-n-drop a<br>key file, copy and paste or use the \"Load From File\" button.</html>" );

    // keyField and text name the same component.
    keyField = text = new JTextArea();
    scroll = createKeyScroll( text );
    text.setDragEnabled( true );
    // Creating a DropTarget on the text area installs it as that area's drop target, so drops
    // reach KeyDropHandler instead of plain text insertion.
    new DropTarget( text, new KeyDropHandler() );
    text.getDocument().addDocumentListener( wizard );

    JButton loadButton = new ToolBarButton( EBKIcons.get( "folder_arrow.png" ) );
    loadButton.setText( "Load From File" );
    loadButton.addActionListener( this );
    SwingUtility.setFontSize( loadButton, 10 );

    JPanel loadPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
    loadPanel.setBorder( null );
    loadPanel.add( loadButton );

    gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.anchor = GridBagConstraints.CENTER;
    gc.insets = new Insets( 0, 0, 15, 0 );
    add( label, gc );

    gc.gridy++;
    gc.insets = new Insets( 0, 0, 0, 0 );

    JPanel masterPanel = new JPanel( new BorderLayout( 0, 0 ) );
    masterPanel.add( loadPanel, BorderLayout.SOUTH );
    masterPanel.add( scroll, BorderLayout.CENTER );
    add( masterPanel, gc );
  }

  /**
   * Accepts a dropped key, either as text or as a list of key files.
   */
  private class KeyDropHandler implements DropTargetListener {
    /**
     * Accepts as a copy on entry; the other drag callbacks do nothing, so this acceptance stands
     * for the rest of the drag.
     */
    public void dragEnter( DropTargetDragEvent e ) {
      e.acceptDrag( DnDConstants.ACTION_COPY );
    }

    public void drop( DropTargetDropEvent e ) {
      Transferable tr = e.getTransferable();
      // When a transfer offers both text and a file list, text is used.
      DataFlavor flavor = getDataFlavor( tr );

      if ( flavor == null ) {
        e.rejectDrop();
        return;
      }

      try {
        // The drop must be accepted before getTransferData can be read.
        e.acceptDrop( DnDConstants.ACTION_COPY );

        // Local transfers, such as dragging text within this program, are accepted but change
        // nothing.
        if ( e.isLocalTransfer() ) {
          return;
        }

        Object obj = tr.getTransferData( flavor );

        if ( obj instanceof String ) {
          // Valid text is put back in its toDisplay form; invalid text calls badkey and leaves the
          // field unchanged.
          EBKEncryptionKey key = EBKEncryptionKey.getInstance( (String) obj );

          if ( key != null ) {
            keyField.setText( key.toDisplay() );
          } else {
            wizard.badkey();
          }
        } else if ( obj instanceof List ) {
          // The file list goes to the background loader, which casts each element to File.
          new KeyLoader( (List) obj ).start();
        }
      } catch ( Exception err ) {
        ;
      }
    }

    public void dragExit( DropTargetEvent e ) {
      ;
    }

    public void dragOver( DropTargetDragEvent e ) {
      ;
    }

    public void dropActionChanged( DropTargetDragEvent e ) {
      ;
    }

    /**
     * Returns null when neither text nor a file list is offered, which makes drop reject the
     * transfer.
     */
    private DataFlavor getDataFlavor( Transferable tr ) {
      if ( tr.isDataFlavorSupported( DataFlavor.stringFlavor ) ) {
        return DataFlavor.stringFlavor;
      } else if ( tr.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) {
        return DataFlavor.javaFileListFlavor;
      }

      return null;
    }
  }

  /**
   * Loads the first valid key from the given files in the background.
   */
  private class KeyLoader extends SwingWorker {
    private KeyLoader( Collection files ) {
      this.files = files;
    }

    /**
     * Stops at the first file that parses as a key, so later files are never read. For example,
     * with an invalid first file and valid second and third files, the second file's key is
     * returned. An empty collection returns null.
     */
    public Object construct() {
      EBKEncryptionKey key;

      // Paired with block(false) in finished, which runs for both success and failure.
      wizard.block( true );

      for ( Iterator i = files.iterator(); i.hasNext(); ) {
        if ( ( key = EBKEncryptionKey.getInstance( (File) i.next() ) ) != null ) {
          return key;
        }
      }

      return null;
    }

    public void finished() {
      EBKEncryptionKey key;

      wizard.block( false );

      // get() returns the value produced by construct.
      key = (EBKEncryptionKey) get();

      // Null means no file held a valid key, and the text area is left unchanged.
      if ( key == null ) {
        wizard.badkey();
      } else {
        keyField.setText( key.toDisplay() );
      }
    }

    private Collection files;
  }
}
