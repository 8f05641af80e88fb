/*
 * ActionListener that reloads the current history item's topic: it marks the item loading, then
 * calls show as a history event so its saved scroll positions are restored after loading.
 */
package com.ixrabex.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpEventHandlerClosure3 implements ActionListener
{
	private final HelpEventHandler.RefreshAction refreshAction;

	HelpEventHandlerClosure3(HelpEventHandler.RefreshAction refreshAction)
	{
		this.refreshAction = refreshAction;
	}

	public void actionPerformed(ActionEvent event)
	{
		HistoryItem item = refreshAction.handler.help.history.getItem();
		item.isLoading = true;
		refreshAction.handler.help.show(item.topic, true);
	}
}
