/*
 * Shows a modal prompt for one email address and hands back either the validated text or null on
 * cancel. Both constructors run init, which builds the label and text field, sizes and centres the
 * dialog, and sets `canceled` when the window is closed. `getEmail` resets the shared `canceled`
 * flag and the field, then shows the dialog and reads both after `setVisible` returns. It
 * therefore expects that call to return only once the dialog has been disposed. `actionPerformed`
 * keeps the dialog open while the input fails validation and marks Cancel presses as canceled
 * before disposing.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.util.Str;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * A dialog used to prompt the user for an email address and validate the input to ensure it's a properly formatted email address.
 */
class EmailDialog extends EBKDialog implements ActionListener
{

	/* ---------------------------------- Static Members ----------------------------------- */

	// ********************************** Private Constants **********************************
	private static final String ERR = "The email address provided is invalid.\n"
			+ "Please check your entry and try again.";

	/* ---------------------------------- Instance Members ----------------------------------- */

	// ********************************** Private Variables **********************************

	private boolean canceled;
	/**
	 * Created in `initComponents`; `getEmail` clears it on each call and returns its text as the
	 * result.
	 */
	private JTextField emailTextField;

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Package Constructors **********************************

	EmailDialog( Dialog owner )
	{
		super( owner, null, null, JOptionPane.INFORMATION_MESSAGE, true, null );
		// Both owner types share `init`, so layout, centring and close handling match whichever
		// constructor is used.
		init();
	}

	// ********************************** Package Constructors **********************************

	EmailDialog( Frame owner )
	{
		super( owner, null, null, JOptionPane.INFORMATION_MESSAGE, true, null );
		init();
	}

	/* ---------------------------------- Private Methods ----------------------------------- */

	private void init()
	{
		initComponents();
		pack();
		// Centring comes after `pack` so the dialog's final size is known when its position is
		// computed.
		SwingUtility.centerComponent( getOwner(), this );
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		// Closing with the window's close control never reaches `actionPerformed`, so this flag is
		// what makes `getEmail` return null in that case.
		addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing( WindowEvent e )
			{
				canceled = true;
			}
		} );
	}

	/* ---------------------------------- Package Methods ----------------------------------- */

	String getEmail()
	{
		// Resetting both values lets one dialog be shown repeatedly without reporting an earlier
		// cancel or earlier text.
		canceled = false;
		emailTextField.setText( null );
		setVisible( true );
		// A non-null result has passed the `Str.isEmpty` and `Str.isEmail` checks in
		// `actionPerformed`, because OK only disposes after they succeed.
		return canceled ? null : emailTextField.getText();
	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Buttons are told apart by their label, so changing the "OK" text in `getButtons` would
		// make that button act as Cancel.
		if( ( ( JButton )e.getSource() ).getText().equals( "OK" ) )
		{
			String email = emailTextField.getText();
			if( Str.isEmpty( email ) || !Str.isEmail( email ) )
			{
				// Returning without `dispose` leaves the dialog open, so the user can correct the
				// entry after the error message.
				EBKDialog.showError( getOwner(), ERR, "Invalid Email Address" );
				return;
			}
		}
		else
		{
			canceled = true;
		}
		// Both OK with valid input and Cancel end here, which closes the dialog and lets
		// `getEmail` continue.
		dispose();
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	@Override
	protected JButton[] getButtons()
	{
		JButton[] comps = {
			new JButton( "OK" ),
			new JButton( "Cancel" )
		};
		comps[0].addActionListener( this );
		comps[1].addActionListener( this );
		// Making OK the default button lets Enter in the text field submit, going through the same
		// validation.
		getRootPane().setDefaultButton( comps[0] );
		return comps;
	}

	/* ---------------------------------- Private Methods ----------------------------------- */

	private void initComponents()
	{
		setTitle( "Add Email" );
		setNorthTitle( "Add a New Notification Email" );

		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		panel.add( new JLabel( "Enter an email address:" ), c );

		c.gridy++;
		emailTextField = new JTextField();
		// The fixed preferred size gives the field a 225 by 20 pixel area, since it is created
		// with no text or column count.
		emailTextField.setPreferredSize( new Dimension( 225, 20 ) );
		panel.add( emailTextField, c );

		panel.setBorder( BorderFactory.createEmptyBorder( 25, 50, 25, 50 ) );

		// The panel becomes the message area of the base dialog, beneath the title set just above.
		setMessage( panel );
	}
}
