/*
 * Adds a right-click menu to the help pane. It offers the shared Back, Forward, Print and Refresh
 * actions, plus Copy Selection and Select All, which act directly on htmlPane. The menu is shown
 * on mouse release, so it is built once and reused.
 */
package com.ixrabex.help;

import com.ixrabex.swing.plaf.ixrabex.IxrabexIcon;
import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class HelpPopupMenu extends JPopupMenu implements ActionListener, MouseListener {

	private Help help;

	private JMenuItem copyItem;

	private JMenuItem selectAllItem;

	HelpPopupMenu(Help help) {
		this.help = help;
		add(new JMenuItem(this.help.eventHandler.getPreviousItemAction()));
		add(new JMenuItem(this.help.eventHandler.getNextItemAction()));
		addSeparator();
		add(copyItem = new JMenuItem("Copy Selection", IxrabexImageResource.get("copy.png")));
		addSeparator();
		add(selectAllItem = new JMenuItem("Select All", IxrabexIcon.BLANK16X16));
		addSeparator();
		add(new JMenuItem(this.help.eventHandler.getPrintAction()));
		add(new JMenuItem(this.help.eventHandler.getRefreshAction()));
		(this.help.htmlPane).addMouseListener(this);
		copyItem.addActionListener(this);
		selectAllItem.addActionListener(this);
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
		Component component;
		if ((component = event.getComponent()) == null)
			return;
		// Only the right button (BUTTON3) on an enabled component opens the menu, at the release
		// point.
		if (component.isEnabled() && (event.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
			// Copy is enabled only while text is selected in the pane.
			copyItem.setEnabled((help.htmlPane).getSelectedText() != null);
			show(component, event.getX(), event.getY());
		}
	}

	/**
	 * Only the copy and select-all items use this listener; the other items run their own actions.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == copyItem)
			(help.htmlPane).copy();
		else if (source == selectAllItem)
			(help.htmlPane).selectAll();
	}

}
