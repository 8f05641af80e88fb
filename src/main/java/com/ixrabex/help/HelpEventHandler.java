/*
 * Connects the help window's user input to Help and History. Tree selection loads leaf topics and
 * records history. Scroll adjustments save positions into the current history item. Hyperlinks are
 * underlined on hover and followed on a left-click activation. The Back, Forward, Print and
 * Refresh actions are created once and shared by the toolbar and popup menu, so enabling one
 * updates both.
 */
package com.ixrabex.help;

import com.ixrabex.swing.DocumentRenderer;
import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;
import com.ixrabex.util.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class HelpEventHandler extends MouseAdapter implements TreeSelectionListener, AdjustmentListener, HyperlinkListener {

	private static final int POPUP_WAIT = 75;

	/**
	 * Last selected tree node; selecting it again does not reload the page.
	 */
	private TreeNode lastNode;

	private Help help;

	private Action printAction;

	private Action nextItemAction;

	private Action refreshAction;

	/**
	 * Set by Back or Forward just before they change the selection, so the next valueChanged does
	 * not add a history entry; valueChanged clears it.
	 */
	private boolean isHistoryItemAction;

	private Action previousItemAction;

	/**
	 * Updated on each press in the HTML pane; link activation navigates only after a left press.
	 */
	private boolean isLeftMouseButton;

	HelpEventHandler(Help help) {
		this.help = help;
	}

	/**
	 * Skips events while a drag is in progress, when history is empty, or while the item is
	 * loading, so a restore is not overwritten by scroll events from the load. Orientation 1 is
	 * Adjustable.VERTICAL.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (event.getValueIsAdjusting())
			return;
		HistoryItem item = help.history.getItem();
		if (item == null || item.isLoading)
			return;
		int value = event.getValue();
		if (event.getAdjustable().getOrientation() == 1)
			item.verticalScrollBarValue = value;
		else
			item.horizontalScrollBarValue = value;
	}

	public void valueChanged(TreeSelectionEvent event) {
		TreePath path;
		if ((path = event.getNewLeadSelectionPath()) == null)
			return;
		DefaultMutableTreeNode newNode;
		if ((newNode = (DefaultMutableTreeNode) path.getLastPathComponent()) == null)
			return;
		Object userObject = newNode.getUserObject();
		// Reselecting the same leaf only raises the window.
		if (lastNode != null && lastNode.equals(newNode) && newNode.isLeaf()) {
			help.show((HelpTopic) userObject, isHistoryItemAction, false);
			return;
		}
		if (newNode.isLeaf())
			help.show((HelpTopic) userObject, isHistoryItemAction);
		// A history-driven selection consumes the flag instead of adding an item. Otherwise, each
		// new leaf selection truncates forward history and appends an item.
		if (isHistoryItemAction)
			isHistoryItemAction = false;
		else if (newNode.isLeaf())
			help.history.addItem(new HistoryItem((HelpTopic) userObject));
		lastNode = newNode;
		// Back and Forward are re-enabled from the history cursor after every handled selection.
		previousItemAction.setEnabled(help.history.hasPrevious());
		nextItemAction.setEnabled(help.history.hasNext());
	}

	public void mousePressed(MouseEvent event) {
		isLeftMouseButton = SwingUtilities.isLeftMouseButton(event);
	}

	public void hyperlinkUpdate(HyperlinkEvent event) {
		javax.swing.event.HyperlinkEvent.EventType eventType = event.getEventType();
		if (eventType == javax.swing.event.HyperlinkEvent.EventType.ENTERED || eventType == javax.swing.event.HyperlinkEvent.EventType.EXITED) {
			Element sourceElement;
			if ((sourceElement = event.getSourceElement()) == null)
				return;
			int startOffset = sourceElement.getStartOffset();
			int endOffset = sourceElement.getEndOffset();
			SimpleAttributeSet attrSet = new SimpleAttributeSet();
			// Underlines the whole link element on enter and removes the underline on exit,
			// without replacing other attributes.
			StyleConstants.setUnderline(attrSet, eventType == javax.swing.event.HyperlinkEvent.EventType.ENTERED);
			help.getDocument().setCharacterAttributes(startOffset, endOffset - startOffset, attrSet, false);
		} else if (isLeftMouseButton) {
			String url = (event.getURL()).toExternalForm();
			String lcUrl = url.toLowerCase();
			// These schemes open in the external browser. Any other link is treated as a topic.
			if (lcUrl.startsWith("http:") || lcUrl.startsWith("https:") || lcUrl.startsWith("mailto:") || lcUrl.startsWith("ftp:")) {
				Browser.openURL(url);
			} else {
				int pos;
				// The part after the last slash is taken as the topic ID, for example
				// "file:/docs/setup.html" gives "setup.html". If that ID is unknown, setTopic
				// returns false and nothing changes.
				if ((pos = url.lastIndexOf('/')) != -1) {
					help.setTopic(new String(url.substring(pos + 1)));
				}
			}

		}
	}

	private abstract class HistoryItemAction extends AbstractAction {

		/**
		 * Starts disabled; valueChanged enables it once history allows moving.
		 */
		HistoryItemAction(String name, Icon icon) {
			super(name, icon);
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent event) {
			HistoryItem item;
			// getItem already moves the history cursor, so the item returned is the one to show.
			if ((item = getItem()) == null)
				return;
			// Marking the item as loading stops scroll events from overwriting its saved position
			// before topicLoaded restores it.
			item.isLoading = true;
			isHistoryItemAction = true;
			// A click from the popup menu selects the topic through a one-shot 75 ms timer; a
			// toolbar click selects it at once.
			if (event.getSource() instanceof JMenuItem) {
				final String topicID = item.topic.getID();
                Timer timer;
				(timer = new Timer(75, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						help.setTopic(topicID);
					}
				})).setRepeats(false);
				timer.start();
			} else {
				help.setTopic(item.topic.getID());
			}
		}

		abstract HistoryItem getItem();

	}

	private final class PreviousItemAction extends HistoryItemAction {

		HistoryItem getItem() {
			return (help.history).getPreviousItem();
		}

		PreviousItemAction() {
			super("Back", IxrabexImageResource.get(Help.backIconName));
		}
	}

	private final class NextItemAction extends HistoryItemAction {

		HistoryItem getItem() {
			return (help.history).getNextItem();
		}

		NextItemAction() {
			super("Forward", IxrabexImageResource.get(Help.forwardIconName));
		}
	}

	/**
	 * Creates each action lazily, once, so the toolbar and popup menu share the same instance and
	 * enabled state.
	 */
	Action getPreviousItemAction() {
		if (previousItemAction == null)
			previousItemAction = new PreviousItemAction();
		return previousItemAction;
	}

	Action getNextItemAction() {
		if (nextItemAction == null)
			nextItemAction = new NextItemAction();
		return nextItemAction;
	}

	Action getPrintAction() {
		if (printAction == null)
			printAction = new PrintAction();
		return printAction;
	}

	Action getRefreshAction() {
		if (refreshAction == null)
			refreshAction = new RefreshAction();
		return refreshAction;
	}

	private class PrintAction extends AbstractAction {

		/**
		 * Prints the current document through a one-shot 75 ms timer.
		 */
		public void actionPerformed(ActionEvent event) {
			Timer timer;
			(timer = new Timer(75, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					(new DocumentRenderer()).print(help.getDocument());
				}
			})).setRepeats(false);
			timer.start();
		}

		private PrintAction() {
			super("Print", IxrabexImageResource.get("print.png"));
		}

	}

	private class RefreshAction extends AbstractAction {

		/**
		 * After 75 ms, reloads the current item as a history event, so its saved scroll position
		 * is restored instead of resetting to the top.
		 */
		public void actionPerformed(ActionEvent event) {
			Timer refreshTimer;
			(refreshTimer = new Timer(75, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					HistoryItem item;
					(item = help.history.getItem()).isLoading = true;
					help.show(item.topic, true);
				}
			})).setRepeats(false);
			refreshTimer.start();
		}

		private RefreshAction() {
			super("Refresh", IxrabexImageResource.get("refresh.png"));
		}

	}

}
