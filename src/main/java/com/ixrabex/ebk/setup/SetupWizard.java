/*
 * Drives first-run setup as a frame that swaps one WizardPage at a time into its content pane. It
 * also serves as the EFSAuthInfo for its own SetupSession, answering credential queries from
 * whichever pages hold them. From the selector page the user goes either to the storage
 * calculator, to the activation-password path (password check, admin user and password, activation
 * complete), or to the encryption-key path. Each server step runs through a SwingWorker while the
 * glass pane blocks input, and a successful step builds or shows the next page. Every exit passes
 * through dispose, which confirms a cancel or hands control to the calculator or the main
 * application.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.StorageCalculatorFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.ActivationInfo;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class SetupWizard extends JFrame implements ActionListener, DocumentListener, EFSAuthInfo
{
	/**
	 * The page is kept at content-pane index 0, ahead of the title and button panes, so navigate
	 * can swap it by position.
	 */
	private static final int PAGE_COMPONENT_INDEX = 0;
	/**
	 * Set by Cancel and by the window close button so that dispose asks for confirmation instead
	 * of launching the next stage.
	 */
	private boolean canceled;
	private JButton nextButton;
	private JButton backButton;
	private JButton cancelButton;
	private JLabel titleLabel;
	private SetupSession session;
	private WizardPage pages[];
	private WizardPage activePage;
	
	/**
	 * Read by next and dispose to choose the selector page's branch; calculate is checked before
	 * activate.
	 */
	boolean activate;
	boolean calculate;
	
	public SetupWizard()
	{
		super( EBK.title + " " + EBK.getVersion() );
		setResizable( false );

		initComponents();
		setSize( 450, 300 );
		SwingUtility.centerComponent( this );
	}
	
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		if ( visible )
		{
			cancelButton.requestFocus();
		}
	}
	
	public void dispose()
	{
		// A canceled close asks first: answering Quit (option 0) exits the process, and any other
		// answer clears the flag and leaves the wizard open.
		if ( canceled )
		{
			if ( EBKDialog.showQuestion( this,
					"Are you sure you want to quit now?", "Quit Now?", new String[] { "Quit", "Cancel" } ) == 0 )
			{
				super.dispose();
				System.exit( 0 );
			}
			canceled = false;
		}
		else
		{
			super.dispose();
			// A normal close either opens the storage calculator or closes the session and starts
			// the main application under the account name recorded by the last successful auth.
			if ( calculate )
			{
				new StorageCalculatorFrame().setVisible( true );
			}
			else
			{
				session.close();
				EBK.run( session.getAccountName() );
			}
		}
	}
	
	public void actionPerformed( ActionEvent ae )
	{
		String cmd = ae.getActionCommand();
		if ( Str.isEmpty( cmd ) ) return;

		// The Next button keeps the action command "Next >" even while it is labeled Finish, so
		// Finish also lands in next.
		if ( cmd.equals( "Next >" ) )
		{
			next();
		}
		else if ( cmd.equals( "< Back" ) )
		{
			back();
		}
		else if ( cmd.equals( "Cancel" ) )
		{
			cancel();
		}
	}

	/**
	 * Blocks the wizard from input while performing an operation.
	 * 
	 * @param b
	 *            set to true to block, false to unblock
	 */
	void block( boolean b )
	{
		( (GlassPane)getGlassPane() ).block( b );
	}
	
	/**
	 * Updates the navigation buttons (Next/Back) according to the active page.
	 */
	void updateNavigationButtons()
	{
		// Called after every page change and on document edits, so the buttons follow the active
		// page's current state.
		nextButton.setEnabled( activePage.canTurnForward() );
		backButton.setEnabled( activePage.canTurnBackward() );
		nextButton.setText( activePage.isLastPage() ? "Finish" : "Next >" );
	}
	
	private void navigate()
	{
		Container contentPane = getContentPane();
		// Removing before adding at the same index keeps the page first and leaves the title and
		// button panes in place; validate and repaint then lay out the new page.
		contentPane.remove( PAGE_COMPONENT_INDEX );
		contentPane.add( activePage, BorderLayout.CENTER, PAGE_COMPONENT_INDEX );

		titleLabel.setText( activePage.getTitle() );
		updateNavigationButtons();
		
		validate();
		repaint();
		activePage.requestFocus();
	}
	
	private void next()
	{
		// Steps that need the server do not navigate here; their workers switch pages only on
		// success, otherwise the wizard stays on the current page.
		switch ( activePage.getID() )
		{
		case WizardPage.SELECTOR:
			if ( calculate )
			{
				// With calculate set, dispose takes its non-canceled path and opens the storage
				// calculator.
				dispose();
			}
			else
			{
				( (SelectorPage)activePage ).setHosts();
				activePage = activate ? pages[WizardPage.ACTIVATION_PASSWORD] : pages[WizardPage.ENCRYPTION_KEY];
				navigate();
			}
			break;
		case WizardPage.ACTIVATION_PASSWORD:
			checkActivationPassword();
			break;
		case WizardPage.ENCRYPTION_KEY:
			checkEncryptionKey();
			break;
		case WizardPage.ADMIN_USERPASS:
			activateAccount();
			break;
		case WizardPage.ACTIVATION_COMPLETE:
			dispose();
			break;
			}
	}

	private void back()
	{
		// Only the two pages directly after the selector can go back; other pages ignore Back.
		switch ( activePage.getID() )
		{
		case WizardPage.ACTIVATION_PASSWORD:
		case WizardPage.ENCRYPTION_KEY:
			activePage = pages[WizardPage.SELECTOR];
			navigate();
			break;
		}
	}
	
	private void cancel()
	{
		canceled = true;
		dispose();
	}

	private void activateAccount()
	{
		new SwingWorker() {

			public Object construct()
			{
				block( true );
				// createEncryptionKey returns null on failure, which leaves the admin page shown.
				return session.createEncryptionKey();
			}

			public void finished()
			{
				block( false );
				EBKEncryptionKey key = (EBKEncryptionKey)get();
				if ( key != null )
				{
					key.setAccountName( session.getAccountName() );
					key.save();
					EBK.setEncryptionKey( key );
					// The complete page is built from the admin page's activation info before
					// activePage is replaced.
					activePage = new ActivationCompletePage( activePage.wizard, ( (AdminUserPassPage)activePage ).actInfo );
					pages[WizardPage.ACTIVATION_COMPLETE] = activePage;
					navigate();
				}
			}
		}.start();
	}
	
	private void checkActivationPassword()
	{
		new SwingWorker() {

			public Object construct()
			{
				block( true );
				return session.getActivationInfo();
			}

			public void finished()
			{
				block( false );
				ActivationInfo info = (ActivationInfo)get();
				if ( info != null )
				{
					// A new admin page is built on each successful check, so it carries the latest
					// activation info; getUsername and getPassword read from this slot.
					activePage = new AdminUserPassPage( SetupWizard.this, info );
					pages[WizardPage.ADMIN_USERPASS] = activePage;
					navigate();
				}
			}
		}.start();
	}
	
	private void checkEncryptionKey()
	{
		new SwingWorker() {

			public Object construct()
			{
				block( true );
				return new Boolean( session.isValidEncryptionKey() );
			}

			public void finished()
			{
				block( false );
				if ( ( (Boolean)get() ).booleanValue() )
				{
					// The key comes from the encryption key page, which is still active here;
					// dispose then starts the main application.
					EBK.setEncryptionKey( ( (EncryptionKeyPage)activePage ).getKey() );
					dispose();
				}
			}
		}.start();
	}
	
	void badkey()
	{
		EBKDialog.showError( this, "The ixraBex Encryption Key you provided is invalid.", "Invalid Encryption Key" );
	}
	
	//-------------------------------------
	// DocumentListener Interface Methods
	//-------------------------------------
	//
	public void insertUpdate( DocumentEvent e )
	{
		updateNavigationButtons();
	}

	public void removeUpdate( DocumentEvent e )
	{
		updateNavigationButtons();
	}

	public void changedUpdate( DocumentEvent e )
	{
	}

	//-------------------------------------
	// EFSAuthInfo Interface Methods
	//-------------------------------------
	//
	/**
	 * This method has no meaning for this authInfo object, and will do
	 * nothing if called.
	 */
	public void setUsername( String username )
	{
	}

	public String getUsername()
	{
		// pages[ADMIN_USERPASS] stays null until an activation password check succeeds, so this
		// must not be called before then.
		return ( (AdminUserPassPage)pages[WizardPage.ADMIN_USERPASS] ).getUsername();
	}

	/**
	 * This method has no meaning for this authInfo object, and will do
	 * nothing if called.
	 */
	public void setPassword( String password )
	{
	}

	public String getPassword()
	{
		return ( (AdminUserPassPage)pages[WizardPage.ADMIN_USERPASS] ).getPassword();
	}

	public byte [] getEncryptionToken()
	{
		return ( (EncryptionKeyPage)pages[WizardPage.ENCRYPTION_KEY] ).getKey().toToken();
	}

	/**
	 * This method has no meaning for this authInfo object, and will return
	 * null if called.
	 */
	public byte[] getMachineToken()
	{
		return null;
	}
	
	public byte [] getActivationPassword()
	{
		return ( (ActivationPasswordPage)pages[WizardPage.ACTIVATION_PASSWORD] ).getPassword().getPassword();
	}

	public int getMode()
	{
		// The mode follows the active page: 3 only while the encryption key page is shown, and 2
		// otherwise, including during the password check and the activate request.
		return activePage.getID() == WizardPage.ENCRYPTION_KEY ? 3 : 2;
	}
	
	//-------------------------------------
	// Private Methods
	//-------------------------------------
	//
	/**
	 * Initializes all the components of the frame.
	 */
	private void initComponents()
	{
		setGlassPane( new GlassPane() );
		setIconImage( EBKIcons.get( "app_logo.png" ).getImage() );
		// Closing is handled by the window listener below, so the close button goes through the
		// same confirmation as Cancel.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		
		addWindowListener( new WindowAdapter() { public void windowClosing( WindowEvent e )
			{
				canceled = true;
				dispose();
			} } );
		
		// The wizard passes itself as auth info, so the session reads credentials and mode from
		// the pages at request time.
		session = new SetupSession( this );

		// Sized to the five page IDs, which serve as indexes; the last two slots are filled only
		// once their steps succeed.
		pages = new WizardPage[5];
		activePage = new SelectorPage( this );
		pages[WizardPage.SELECTOR] = activePage;
		
		pages[WizardPage.ACTIVATION_PASSWORD] = new ActivationPasswordPage( this );
		
		pages[WizardPage.ENCRYPTION_KEY] = new EncryptionKeyPage( this );
		
		pages[WizardPage.ADMIN_USERPASS] = null;
		pages[WizardPage.ACTIVATION_COMPLETE] = null;

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add( activePage, BorderLayout.CENTER, PAGE_COMPONENT_INDEX );
		contentPane.add( createTitlePane(), BorderLayout.NORTH );
		contentPane.add( createButtonPane(), BorderLayout.SOUTH );
		
		titleLabel.setText( activePage.getTitle() );
		updateNavigationButtons();
		
		getRootPane().setDefaultButton( nextButton );
	}
	
	private JPanel createTitlePane()
	{
		JPanel content = new JPanel( new GridLayout( 1, 2, 0, 0 ) )
		{
			protected void paintComponent( Graphics g )
			{
				super.paintComponent( g );
				// Draws a gray line over a white one along the bottom two pixel rows as the title
				// pane's lower edge.
				int y = getHeight() - 1;
				int x = getWidth() - 1;
				g.setColor( Color.gray );
				g.drawLine( 0, y - 1, x, y - 1 );
				g.setColor( Color.white );
				g.drawLine( 0, y, x, y );
			}
		};
		content.setOpaque( true );
		// Only the height of 42 matters here, because the NORTH slot of BorderLayout stretches the
		// width.
		content.setPreferredSize( new Dimension( 1, 42 ) );
		content.setBackground( IxrabexColor.white );
		
		titleLabel = new JLabel();
		SwingUtility.setFontBold( titleLabel );
		content.add( titleLabel );
		content.add( new JLabel( EBKIcons.get( "app_logo_32.png" ), JLabel.RIGHT ) );
		return content;
	}
	
	/**
	 * Creates the button pane component.
	 */
	private JPanel createButtonPane()
	{
		backButton = new JButton( "< Back" );
		nextButton = new JButton();
		cancelButton = new JButton( "Cancel" );
		// Commands are set explicitly so actionPerformed still matches Next after its text becomes
		// Finish.
		backButton.setActionCommand( "< Back" );
		nextButton.setActionCommand( "Next >" );
		cancelButton.setActionCommand( "Cancel" );
		backButton.addActionListener( this );
		nextButton.addActionListener( this );
		cancelButton.addActionListener( this );

		JPanel content = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		content.add( backButton );
		content.add( nextButton );
		content.add( cancelButton );

		JPanel content2 = new JPanel( new BorderLayout() );
		content2.add( new JSeparator(), BorderLayout.NORTH );
		content2.add( content, BorderLayout.EAST );
		return content2;
	}
}
