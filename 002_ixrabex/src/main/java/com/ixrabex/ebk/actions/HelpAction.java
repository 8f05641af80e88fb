/*
 * Help action with the standard label and icon. Its actionPerformed has an empty body, so
 * triggering it does nothing.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBKIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class HelpAction extends AbstractAction
{
    private String helpPage;

    public HelpAction()
    {
        super("Help",EBKIcons.get("help.png"));
    }

    public HelpAction(String helpPage)
    {
        super("Help",EBKIcons.get("help.png"));
    }

    public void actionPerformed(ActionEvent e)
    {
    }
}
