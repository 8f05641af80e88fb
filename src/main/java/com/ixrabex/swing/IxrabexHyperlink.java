/*
 * Turns a label into a clickable link: a left click fires an ActionEvent carrying the action
 * command to listeners held in the link's own EventListenerList. While the pointer is over it, the
 * label is underlined and shows a hand cursor.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class IxrabexHyperlink extends JLabel {
	private boolean paintHoverEffect;

	private String actionCommand;
	
	private EventListenerList listeners;

    public IxrabexHyperlink(String text) {
        this(text, null);
    }

	public IxrabexHyperlink(String text, Icon icon) {
		super(text);

		this.listeners = new EventListenerList();
		
		this.setIcon(icon);
		this.setBorder(null);
		this.setForeground(IxrabexColor.hyperlink);
		
		SwingUtility.setFontSize(this, 10);

		this.addMouseListener(new MouseHandler());
	}

	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);

		if (this.isEnabled() && this.paintHoverEffect && this.getText() != null) {
			// The underline runs from after the icon to the right edge, two pixels above the
			// bottom; e.g. a 16-pixel icon with a 4-pixel gap starts it at x = 20.
			int x1 = 0;
			int x2 = this.getWidth() - 1;
			int y = this.getHeight() - 2;
	
			graphics.setColor(this.getForeground());

			Icon icon = this.getIcon();
			
			if (icon != null) {
				x1 = icon.getIconWidth() + this.getIconTextGap();
			}
			
			graphics.drawLine(x1, y, x2, y);
		}
	}

	protected void fireActionEvent(MouseEvent event) {
		ActionListener[] listenerarray = (ActionListener[])this.getActionListeners();
		
		if (listenerarray.length > 0) {
			// The event is built only when there is a listener, and it reuses the click's
			// timestamp and modifiers.
			ActionEvent actionevent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.getActionCommand(), event.getWhen(), event.getModifiers());
			
	        // Listeners are called from the last element of the array to the first.
	        for(int i = listenerarray.length - 1; i >= 0; i--) {
	        	listenerarray[i].actionPerformed(actionevent);
	        }
		}
	}
	
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
	
	public String getActionCommand() {
		return this.actionCommand;
	}
	
    public void addActionListener(ActionListener actionlistener) {
    	this.listeners.add(ActionListener.class, actionlistener);
    }
    
    public void removeActionListener(ActionListener actionlistener) {
    	this.listeners.remove(ActionListener.class, actionlistener);
    }
    
    public ActionListener[] getActionListeners() {
        return (ActionListener[])this.listeners.getListeners(ActionListener.class);
    }	

	private class MouseHandler extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			// Other buttons are ignored, so only a left click fires the action.
			if (SwingUtilities.isLeftMouseButton(event)) {
				IxrabexHyperlink.this.fireActionEvent(event);
			}
		}	
		
		public void mouseEntered(MouseEvent event) {
			IxrabexHyperlink.this.paintHoverEffect = true;

			IxrabexHyperlink.this.repaint();
			IxrabexHyperlink.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent event) {
			IxrabexHyperlink.this.paintHoverEffect = false;

			IxrabexHyperlink.this.repaint();
			IxrabexHyperlink.this.setCursor(Cursor.getDefaultCursor());
		}
	};		
}
