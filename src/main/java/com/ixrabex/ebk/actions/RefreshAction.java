/*
 * Reloads the local or remote tree, as chosen at construction, on a new background thread so the
 * event thread is not held while the reload runs.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RefreshAction extends AbstractAction
{
	private boolean isLocal;

	public RefreshAction(boolean local)
	{
		super("Refresh", EBKIcons.get("refresh.png"));
		isLocal = local;
	}

	public void actionPerformed(ActionEvent e)
	{
		new Thread()
			{
				public void run()
				{
					EBK.reloadTree(isLocal);
				}
			}.start();
	}
}
