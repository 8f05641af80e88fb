/*
 * Cancel handler for the resume dialog: sets canceled before disposing, so code reading the flag
 * afterwards sees it, then calls close(true) on the frame.
 */
package com.ixrabex.ebk;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EBKTransferFrameClosure15 implements ActionListener {
	
	private final EBKTransferFrame.ResumeDialog dialog;
	
	EBKTransferFrameClosure15(EBKTransferFrame.ResumeDialog dialog) {
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent evt) {
		dialog.canceled = true;
		dialog.me.dispose();
		dialog.frame.close(true);
	}
	
}
