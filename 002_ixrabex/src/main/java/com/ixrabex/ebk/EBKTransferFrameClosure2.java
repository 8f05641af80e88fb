/*
 * On a window-closing request, runs the frame's finishing step only if it has not finished yet, so
 * closing again afterwards does nothing here.
 */
package com.ixrabex.ebk;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EBKTransferFrameClosure2 extends WindowAdapter {
	
	private final EBKTransferFrame frame;
	
	EBKTransferFrameClosure2(EBKTransferFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void windowClosing(WindowEvent evt) {
		if(!frame.finished) {
			frame.runFinish();
		}
	}
    
}
