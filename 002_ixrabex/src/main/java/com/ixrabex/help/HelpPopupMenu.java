/*
 * Builds the right-click menu for the help HTML pane. Previous, next, print and refresh come from
 * actions on help.eventHandler, while copy and select-all are handled here. The constructor
 * registers the menu as a mouse listener on the pane. Each right-button release over an enabled
 * component refreshes the copy item's state and opens the menu at the pointer.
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

	private JMenuItem				selectAllItem;
	private JMenuItem				copyItem;
	private Help					help;

	HelpPopupMenu(Help help){
		this.help = help;
		add(new JMenuItem(help.eventHandler.getPreviousItemAction() ));
		add(new JMenuItem(help.eventHandler.getNextItemAction() ));
		addSeparator();
		add(copyItem =  new JMenuItem("Copy Selection", IxrabexImageResource.get("copy.png") ));
		addSeparator();
		add(selectAllItem = new JMenuItem("Select All", IxrabexIcon.BLANK16X16 ));		
		addSeparator();
		add(new JMenuItem(help.eventHandler.getPrintAction()));
		add(new JMenuItem(help.eventHandler.getRefreshAction()));
		// This registration is what makes the menu appear, because without it mouseReleased is
		// never called.
		help.htmlPane.addMouseListener(this);
		copyItem.addActionListener(this);
		selectAllItem.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if(source == copyItem){
			help.htmlPane.copy();
		}
		else if(source == selectAllItem){
			help.htmlPane.selectAll();
		}
	}

	public void mouseReleased(MouseEvent event) {
		Component comp = event.getComponent();
		
		if(comp != null && comp.isEnabled())	
			if ( ( event.getModifiers() & InputEvent.BUTTON3_MASK ) > 0 ){			
				// This is re-evaluated on every opening, so copy is disabled whenever
				// getSelectedText returns null.
				copyItem.setEnabled( help.htmlPane.getSelectedText() != null);
				show(comp, event.getX(), event.getY() );	
			}
	}
	
	public void mouseClicked(MouseEvent event) {}

	public void mousePressed(MouseEvent event) {}
	
	public void mouseEntered(MouseEvent event) {}
	
	public void mouseExited(MouseEvent event) {}
}
