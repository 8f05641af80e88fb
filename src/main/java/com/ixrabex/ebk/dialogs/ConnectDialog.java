/*
 * Shows a small status window with a centered label while a connection to the data center is being
 * made. connectBegan sets the label text, sizes and centers the window, and shows it.
 * connectComplete only hides it, and the single Cancel button disposes it through connectCanceled.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.swing.SwingUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

public class ConnectDialog extends EBKDialog  implements ActionListener
{
	/**
	 * Built once, when the class loads, from the brand name.
	 */
	private static String CONNECT_BEGAN = "Connecting to the "+Brand.NAME+" Data Center.";
	private static final String CONNECT_COMPLETE = "Connected!";
	private JLabel statusLabel;
	
	
	public ConnectDialog()
	{
		super(null, "Connection Status", 1, false);
		setMessageIcon(null);
		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		setMessage(statusLabel);
	}
	
	public void connectBegan()
	{
		statusLabel.setText(CONNECT_BEGAN);
		pack();
		SwingUtility.centerComponent(this);
		setVisible(true);
	}
	
	public void connectComplete()
	{
		// Hides without disposing, so a later connectBegan can show the same window again.
		setVisible(false);
	}
	
	public void connectCanceled()
	{
		dispose();
	}

	public void actionPerformed(ActionEvent e)
	{
		connectCanceled();
	}

	protected JButton[] getButtons()
	{
		JButton[] b = {new JButton("Cancel")};
		b[0].addActionListener(this);
		// Cancel is the default button, so pressing Enter cancels the connection status window.
		getRootPane().setDefaultButton(b[0]);
		return b;
	}


}
