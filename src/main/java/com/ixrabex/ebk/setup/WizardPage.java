/*
 * Base panel for the setup wizard's pages: each page reports its ID, its title and whether it
 * allows moving forward or back, and SetupWizard reads these to place the page and set its
 * buttons. The ID constants double as indexes into the wizard's page array.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
abstract class WizardPage extends JPanel
{
	public static final int SELECTOR = 0;
	public static final int ACTIVATION_PASSWORD = 1;
	public static final int ENCRYPTION_KEY = 2;
	public static final int ADMIN_USERPASS = 3;
	public static final int ACTIVATION_COMPLETE = 4;

	SetupWizard wizard;
	
	WizardPage( SetupWizard wizard )
	{
		this( wizard, null );
	}
	
	WizardPage( SetupWizard wizard, LayoutManager manager )
	{
		super( manager );
		this.wizard = wizard;
	}
	
	abstract int getID();
	
	abstract String getTitle();
	
	abstract boolean canTurnForward();
	
	abstract boolean canTurnBackward();
	
	/**
	 * Returning true makes the wizard label its Next button Finish.
	 */
	boolean isLastPage()
	{
		return false;
	}
	
	JScrollPane createKeyScroll( JTextArea textArea )
	{
		// The dummy key text is set only to measure the area's preferred size in this font, then
		// cleared; the scroll pane gets that size plus 10 pixels each way.
		textArea.setText( EBKEncryptionKey.DUMMY_DISPLAY_KEY );
		textArea.setFont( new Font( "Lucida Console", Font.PLAIN, 10 ) );
		Dimension dim = textArea.getPreferredSize();
		textArea.setText( null );
		
		SwingUtility.addRightClickMenu( textArea );
		JScrollPane scrollPane = ComponentFactory.createScrollPane( textArea );
		scrollPane.setPreferredSize( new Dimension( dim.width + 10, dim.height + 10 ) );
		return scrollPane;
	}
}
