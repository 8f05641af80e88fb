/*
 * Opens the help viewer on a given page, or on its default topic.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKHelpContents;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.help.Help;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction
{
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private String helpPage;

	public HelpAction()
	{
		super("Help", EBKIcons.get("help.png"));
	}

	public HelpAction(String page)
	{
		super("Help", EBKIcons.get("help.png"));
		helpPage = page;
	}

	public void actionPerformed(ActionEvent ae)
	{
		Help help = new Help(new EBKHelpContents());
		// When setTopic returns false, the default topic is shown instead.
		if(!help.setTopic(helpPage)) help.setDefaultTopic();
	}
}
