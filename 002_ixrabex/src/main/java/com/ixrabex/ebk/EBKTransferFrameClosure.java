/*
 * When the transfer window is shown, hides the main frame and starts the transfer frame's run on a
 * new thread; each show event starts another thread.
 */
package com.ixrabex.ebk;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EBKTransferFrameClosure extends ComponentAdapter {
	
	private final EBKTransferFrame frame;
	
	EBKTransferFrameClosure(EBKTransferFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void componentShown(final ComponentEvent evt) {
		EBK.frame.setVisible(false);
		new Thread(frame).start();
	}
	
}
