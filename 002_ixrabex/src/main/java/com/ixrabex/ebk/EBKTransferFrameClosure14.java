/*
 * Button handler for the resume dialog that only disposes it, leaving canceled unset and the
 * transfer frame open.
 */
package com.ixrabex.ebk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EBKTransferFrameClosure14 implements ActionListener {
	
	private final EBKTransferFrame.ResumeDialog dialog;
	
	EBKTransferFrameClosure14(EBKTransferFrame.ResumeDialog dialog) {
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent evt) {
		dialog.me.dispose();
	}
	
}
