/*
 * Gets the encryption key in one of three ways: typing or pasting into a text area, dropping text
 * or files onto it, or choosing a file in a dialog. Dropped text is parsed right away. Files,
 * whether dropped or chosen, go to KeyLoader. KeyLoader blocks the wizard in construct, reads each
 * file until one gives a key, and in finished unblocks the wizard. It then either writes the key's
 * display form into the text area or calls the wizard's badkey. Edits to the text area are
 * reported to the wizard, and forward movement is allowed only while the text parses to a key. The
 * page reports itself as a last page and allows going back.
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

class EncryptionKeyPage extends WizardPage implements ActionListener {

	private JTextArea		keyField;

	EncryptionKeyPage( SetupWizard wizard ) {
		super( wizard, new GridBagLayout() );
		initComponents();
	}

	public void actionPerformed( ActionEvent e ) {
		// The dialog opens in the Shell root directory; getFile returns null when the user
		// cancels, and then nothing is loaded.
		FileDialog fdlg = new FileDialog( wizard, "Select Encryption Key", FileDialog.LOAD );
		fdlg.setDirectory( Shell.getRoot().getAbsolutePath() );
		fdlg.show();
		String key = fdlg.getFile();
		if ( key != null ) {
			// The single chosen file is wrapped in a collection so that dialog picks and file
			// drops go through the same KeyLoader path.
			Collection files = new ArrayList( 1 );
			files.add( new File( fdlg.getDirectory(), key ) );
			new KeyLoader( this, files ).start();
		}
	}	
	
	public void requestFocus() {
		keyField.requestFocus();
	}

	boolean isLastPage() {
		return true;
	}

	int getID() {
		return 2;
	}

	String getTitle() {
		return "Encryption Key";
	}

	boolean canTurnForward() {
		// Parses the whole text again on every check; a null from getInstance counts as no usable
		// key.
		return getKey() != null;
	}

	boolean canTurnBackward() {
		return true;
	}

	EBKEncryptionKey getKey() {
		return EBKEncryptionKey.getInstance( keyField.getText() );
	}

	private void initComponents() {
		StringBuffer value = new java.lang.StringBuffer();
		value.append( "<html>" ).append( "Please enter your Encryption Key below.  You can either drag-n-drop a<br>key file, copy and paste or use the \"Load From File\" button.</html>" );
		JLabel lbl = new JLabel( new String( value ) );
		keyField = new JTextArea();
		JScrollPane sp = createKeyScroll( keyField );
		
		keyField.setDragEnabled( true );
		// The drop listener is attached to the text area itself, so the handler below replaces the
		// area's usual handling of drops.
		new DropTarget( keyField, new KeyDropHandler() );
		keyField.getDocument().addDocumentListener( wizard );
		
		JButton loadBtn = new ToolBarButton( EBKIcons.get( "folder_arrow.png" ) );
		loadBtn.setText( "Load From File" );
		loadBtn.addActionListener( this );
		SwingUtility.setFontSize( loadBtn, 10 );
		JPanel lpanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
		lpanel.setBorder( null );
		lpanel.add( loadBtn );

		GridBagConstraints g = new GridBagConstraints();
		g.gridy = g.gridx = 0;
		g.anchor = GridBagConstraints.CENTER;
		g.insets = new Insets( 0, 0, 15, 0 );
		add( lbl, g );
		g.gridy++;
		g.insets = new Insets( 0, 0, 0, 0 );
		JPanel p = new JPanel( new BorderLayout( 0, 0 ) );
		p.add( lpanel, BorderLayout.SOUTH );
		p.add( sp, BorderLayout.CENTER );
		add( p, g );
	}

	private class KeyDropHandler implements DropTargetListener {

        public void drop( final DropTargetDropEvent e ) {
        	Transferable t = e.getTransferable();
        	// When both flavors are offered, text is preferred over a file list; a drop with
        	// neither flavor is rejected.
        	DataFlavor flav = getDataFlavor( t );
        	if ( flav == null ) {
        		e.rejectDrop();
        		return;
        	}
            try {
				// The drop is accepted as a copy before the local-transfer check, so a drop from
				// inside the application is accepted but its data is never read.
				e.acceptDrop( DnDConstants.ACTION_COPY );
				
				// drops from within the application are ignored
				if ( e.isLocalTransfer() ) { 
					return;
				}				
				Object data = t.getTransferData( flav );
				EBKEncryptionKey key;
				if ( data instanceof String ) {
					// Text is parsed at once; a valid key replaces the area's content with its
					// display form, which in turn sends document events to the wizard.
					key = (EBKEncryptionKey) EBKEncryptionKey.getInstance( (String) data );
					if ( key != null )
						keyField.setText( key.toDisplay() );
					else
						wizard.badkey();
				} else if ( data instanceof List ) {
					// the first valid key among the dropped files is used
					new KeyLoader( EncryptionKeyPage.this, (List) data ).start();
				}
            } catch ( Exception ignore ) {
        }
        }

		public void dragEnter( final DropTargetDragEvent e ) {
			// Every drag is accepted as a copy on entry; flavors are checked only when the drop
			// happens.
			e.acceptDrag( DnDConstants.ACTION_COPY );
		}    
		
        public void dragExit( final DropTargetEvent e ) {
        }

        public void dragOver( final DropTargetDragEvent e ) {
        }

        public void dropActionChanged( final DropTargetDragEvent e ) {
        }

        /** Returns the string flavor if supported, else the file list flavor, else null. */
        private DataFlavor getDataFlavor( Transferable t ) {
       		// Checked in this order, so text is chosen over a file list when both are available.
       		if ( t.isDataFlavorSupported( DataFlavor.stringFlavor ) ) {
       			return DataFlavor.stringFlavor;
       		} else if ( t.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) {
       			return DataFlavor.javaFileListFlavor;
       		} else {
       			return null;
       		}
        }

	}

	/**
	 * Finds the first file in the collection that yields a key; construct and finished share the
	 * result through get.
	 */
	private static class KeyLoader extends SwingWorker {

		private final EncryptionKeyPage page;
		private Collection				files;

		private KeyLoader( EncryptionKeyPage page, Collection files ) {
			super();
			this.page = page;
			this.files = files;
		}

		public Object construct() {
			// The wizard is blocked here and unblocked in finished, so the two calls always come
			// as a pair.
			page.wizard.block( true );
			// Files after the first valid key are not read; an empty collection, or one where
			// every file fails, returns null and leads to badkey.
			for ( Iterator i = files.iterator(); i.hasNext(); ) {
				// Each element is cast to File, so the collection must hold File objects, as the
				// file-list drop flavor and the dialog path both supply.
				EBKEncryptionKey key = EBKEncryptionKey.getInstance( (File) i.next() );
				if ( key != null ) {
					return key;
				}
			}
			return null;
		}

		public void finished() {
			page.wizard.block( false );
			// get returns the value from construct: the key that was found, or null.
			EBKEncryptionKey key = (EBKEncryptionKey) get();
			if ( key == null ) {
				page.wizard.badkey();
			} else {
				page.keyField.setText( key.toDisplay() );
			}
		}

	}

}
