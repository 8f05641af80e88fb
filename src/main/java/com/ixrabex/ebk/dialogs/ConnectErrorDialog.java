/*
 * Turns a numeric connection error code into a message, shows it with Retry and Cancel buttons,
 * and returns whether Retry was chosen. shouldRetry clears the flag and shows the window.
 * actionPerformed sets the flag from the clicked button and disposes the window. The returned
 * value is the flag as it stands when setVisible returns.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.efs.EFS;
import com.ixrabex.swing.SwingUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ConnectErrorDialog extends EBKDialog implements ActionListener
{
	private static final String clientDownMsg = "You are no longer connected to the internet.\n" +
		"Please check your connection and try again.";
	private static String serverDownMsg = "Could not establish a connection to the "+Brand.NAME+"\n" +
		"Data Center.  Please try again in a few minutes.";

	private boolean shouldRetry;
	private JButton retryButton;
	
	public ConnectErrorDialog()
	{
		super(null, "Connection Error");
	}
	
	public boolean shouldRetry(int errorCode)
	{
		//translate code to text
		switch(errorCode)
		{
			// Codes 100 and 101 get fixed texts. Any other code shows the error name from EFS,
			// then a blank line, then its description.
			case 100:
			{
				setMessage(clientDownMsg);
				break;
			}	
			case 101:
			{
				setMessage(serverDownMsg);
				break;
			}
			default:
			{
				String msg = EFS.toErrorName(errorCode) + '\n' + '\n';
				setMessage(msg + EFS.toErrorDescription(errorCode));
			}	 
		}
		//then show the error message
		pack();
		SwingUtility.centerComponent(this);
		// retryButton is assigned in getButtons. Making it the default means Enter chooses Retry.
		getRootPane().setDefaultButton(retryButton);
		// Reset before showing, so a Retry from an earlier call does not carry over.
		shouldRetry = false;
		setVisible(true);
		return shouldRetry;
	}	

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source != null)
		{
			// Any button other than Retry, which here means Cancel, sets the flag to false.
			shouldRetry = source == retryButton;
			dispose();
		}
	}

	protected JButton[] getButtons()
	{
		JButton[] b = {
			retryButton = new JButton("Retry"), 
			new JButton("Cancel")
			};
		b[0].addActionListener(this);
		b[1].addActionListener(this);
		return b;
	}

}
