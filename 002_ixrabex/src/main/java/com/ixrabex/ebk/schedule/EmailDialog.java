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
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog box for entering in an email address
 */
class EmailDialog extends EBKDialog implements ActionListener
{
	private static final String ERR = "The email address provided is invalid.\nPlease check your entry and try again.";
	
	/**
	 * The email text field
	 */
	private JTextField emailTextField;
	
	/**
	 * Whether or not the user canceled the dialog
	 */
	boolean canceled;
	
	/**
	 * Create a new email dialog using the given dialog
	 * owner
	 * 
	 * @param owner the dialog owner
	 */
	EmailDialog(Dialog owner)
	{
		// create modal dialog
		super(owner, null, null, 1, true, null);
		init();
	} // constructor
	
	/**
	 * Creates a new email dialog using the frame owner
	 * 
	 * @param owner the frame owner of the email dialog box
	 */
	EmailDialog(Frame owner)
	{
		// create modal dialog
		super(owner, null, null, 1, true, null);		
		
		init();
	} // constructor
		
	/**
	 * Initializes the emaildialog
	 */
	private void init()
	{
		// initialize main components
		initComponents();
		
		// pack runs after the components are built so the dialog is sized to them before
		// centering.
		pack();
		
		// center the email dialog
		SwingUtility.centerComponent(this.getOwner(), this);
		
		// dispose the dialog when it is closed
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		// listen for cancel
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing through the window frame counts as cancel, the same as the Cancel
				// button.
				canceled = true;
			} // windowClosing
		});
		
	} // init
	
	/**
	 * Retrieves the entered email or null if
	 * the dialog was canceled
	 * 
	 * @return the new email or null if
	 * 		   the dialog was canceled
	 */
	String getEmail()
	{
		// reset canceled
		canceled = false;
		
		// clear the email
		emailTextField.setText(null);
		
		// show the dialog
		setVisible(true);
		
		// return the email
		return (canceled) ? null : emailTextField.getText();
	} // getEmail
	
	/**
	 * OK is recognised by its button text, which must match the label set in getButtons. An
	 * invalid address shows an error and returns without disposing, so the dialog stays open and
	 * canceled stays false.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// evaluate action - ok or cancel button
		if (((JButton) e.getSource()).getText().equals("OK"))
		{
			String email = emailTextField.getText();
			
			// make sure it is a valid email entry
			if (Str.isEmpty(email) || !Str.isEmail(email))
			{
				// display error message
				showError(getOwner(), ERR, "Invalid Email Address");
				
				// return - we are done handling this event
				return;
			} // if
		} else
		{
			canceled = true;
		} // else
		
		// we are done - dispose the dialog
		dispose();
	} // actionPerformed
	
	/**
	 * Initializes the ok/cancel buttons
	 */
	protected JButton[] getButtons()
	{
		JButton[] buttons;
		
		// setup buttons
		buttons = new JButton[2];
		buttons[0] = new JButton("OK");
		buttons[1] = new JButton("Cancel");
		
		// add ourselves as action listeners for each button
		buttons[0].addActionListener(this);
		buttons[1].addActionListener(this);
		
		// OK is the default button
		getRootPane().setDefaultButton(buttons[0]);
	
		// Setting OK as the default button means Enter also goes through the email validation in
		// actionPerformed.
		return buttons;
	} // getButtons
	
	/**
	 * Initializes the email components
	 */
	private void initComponents()
	{
		JPanel besidePane;
		GridBagConstraints gc;
		JLabel label;
		
		// set the name for the dialog and the pane title
		setTitle("Add Email");
		setNorthTitle("Add a New Notification Email");
		
		// setup the customize pane
		besidePane = new JPanel(new GridBagLayout());
		
		gc = new GridBagConstraints();
		gc.gridy = 0;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.WEST;
		
		// the prompt label
		label = new JLabel("Enter an email address:");
		
		besidePane.add(label, gc);
		// Moving down one row places the field below the label in the same column.
		gc.gridy++;
				
		// email entry field
		emailTextField = new JTextField();
		// The fixed preferred size gives the empty field a usable width of 225 by 20.
		emailTextField.setPreferredSize(new Dimension(225, 20));
		
		besidePane.add(emailTextField, gc);
		
		besidePane.setBorder(BorderFactory.createEmptyBorder(25, 50, 25, 50));
		
		// set the visible pane to the besidePane -- constructed earlier
		setMessage(besidePane);
	} // initComponents
} // EmailDialog
