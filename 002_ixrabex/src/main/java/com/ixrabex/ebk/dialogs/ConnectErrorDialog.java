/*
 * Asks the user whether to retry after a failed connection. shouldRetry picks a message from the
 * error code, shows the dialog and returns the flag that actionPerformed sets when either button
 * is pressed; retryButton is kept from getButtons so the handler can tell which button fired.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.efs.EFS;
import com.ixrabex.swing.SwingUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ConnectErrorDialog extends EBKDialog implements ActionListener {
	private static final String clientDownMsg = "You are no longer connected to the internet.\nPlease check your connection and try again.";
	private static String serverDownMsg = "Could not establish a connection to the " + Brand.NAME + "\n"
	+ "Data Center.  Please try again in a few minutes.";
	
	private boolean shouldRetry;
	private JButton retryButton;
	
	public ConnectErrorDialog() {
		super(null, "Connection Error");
	}
	
	/**
	 * Returns true if the user should try to re-connect.
	 */
	public boolean shouldRetry(int errorCode) {
		// Code 100 shows the client-side message and 101 the data-center message; any other code
		// is described by its EFS error name and description.
		switch (errorCode) {
		case 100:
			setMessage(clientDownMsg);
			break;
		case 101:
			setMessage(serverDownMsg);
			break;
		default :
			setMessage(EFS.toErrorName(errorCode) + "\n\n" + EFS.toErrorDescription(errorCode));
		};
		
		pack();
		SwingUtility.centerComponent(this);
		getRootPane().setDefaultButton(retryButton);
		// Reset before showing, so a close without pressing Retry reports false.
		shouldRetry = false;
		setVisible(true);
		return shouldRetry;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o != null) {
			shouldRetry = o == retryButton;
			dispose();
		}
	}
	
	protected JButton[] getButtons() {
		JButton[] buttons = { 
			retryButton = new JButton("Retry"),
			new JButton("Cancel")
		};
		buttons[0].addActionListener(this);
		buttons[1].addActionListener(this);
		return buttons;
	}
}
