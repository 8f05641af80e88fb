/*
 * Button handler for the prepare dialog that disposes the dialog first, then calls close(true) on
 * the transfer frame it belongs to.
 */
package com.ixrabex.ebk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EBKTransferFrameClosure13 implements ActionListener {
	
	private final EBKTransferFrame.PrepareDialog dialog;
	
	EBKTransferFrameClosure13(EBKTransferFrame.PrepareDialog dialog) {
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent evt) {
		dialog.dispose();
		dialog.frame.close(true);
	}
	
}
