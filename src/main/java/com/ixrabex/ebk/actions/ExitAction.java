/*
 * Ends the whole JVM with status 0 when triggered; nothing is saved or closed here first.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction
{
	public ExitAction()
	{
		super("Exit", EBKIcons.get("app_exit.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		System.exit(0);
	}
}
