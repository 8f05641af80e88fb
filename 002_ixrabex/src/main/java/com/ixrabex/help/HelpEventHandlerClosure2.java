/*
 * ActionListener that prints the help window's current HTML document with DocumentRenderer,
 * reaching the Help instance through the print action's handler.
 */
package com.ixrabex.help;

import com.ixrabex.swing.DocumentRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpEventHandlerClosure2 implements ActionListener
{
	private final HelpEventHandler.PrintAction printAction;

	HelpEventHandlerClosure2(HelpEventHandler.PrintAction printAction)
	{
		this.printAction = printAction;
	}

	public void actionPerformed(ActionEvent event)
	{
		new DocumentRenderer().print(printAction.handler.help.getDocument());
	}
}
