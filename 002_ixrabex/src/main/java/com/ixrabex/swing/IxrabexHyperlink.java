/*
 * A label that works as a link: hovering enabled text draws an underline and shows a hand cursor,
 * and a left click sends an ActionEvent to every registered ActionListener. MouseHandler sets the
 * hover flag that paintComponent reads, and fireActionEvent builds the event from the click's time
 * and modifiers.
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

/**
 * JLabel-like hyperlink
 */
public class IxrabexHyperlink extends JLabel
{
	/**
	 * Written by MouseHandler on enter and exit, read by paintComponent.
	 */
	private boolean paintHoverEffect;
	/**
	 * Action listeners are kept in this list, separate from the listeners JLabel itself manages.
	 */
	private EventListenerList listeners;

	private String actionCommand;

	public IxrabexHyperlink(String text)
	{
		this(text, null);
	}

	public IxrabexHyperlink(String text, Icon icon)
	{
		super(text);
		listeners = new EventListenerList();
		setIcon(icon);
		setBorder(null);
		setForeground(IxrabexColor.hyperlink);
		SwingUtility.setFontSize(this, 10);
		addMouseListener(new MouseHandler(this));
	}

	//===========================================================
	// PRIVATE BEHAVIOR
	//===========================================================

	/*
	 * Hover/mouse tracking
	 */
	private static class MouseHandler extends MouseAdapter
	{
		private final IxrabexHyperlink hyperlink;

		private MouseHandler(IxrabexHyperlink hyperlink)
		{
			this.hyperlink = hyperlink;
		}

		public void mouseClicked(MouseEvent e)
		{
			// Only left clicks fire; other buttons are ignored.
			if (SwingUtilities.isLeftMouseButton(e))
			{
				hyperlink.fireActionEvent(e);
			}
		}

		public void mouseEntered(MouseEvent e)
		{
			hyperlink.paintHoverEffect = true;
			hyperlink.repaint();
			hyperlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent e)
		{
			hyperlink.paintHoverEffect = false;
			hyperlink.repaint();
			hyperlink.setCursor(Cursor.getDefaultCursor());
		}

	}
	
	/*
	 * Paint underline
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// The underline is drawn only while hovered, enabled and holding text, in the foreground
		// color, 2 px above the bottom edge.
		if (isEnabled() && paintHoverEffect && getText() != null)
		{
			int startX = 0;
			int endX = getWidth() - 1;
			int lineHeight = getHeight() - 2;
			g.setColor(getForeground());
			Icon icon = getIcon();
			if (icon != null)
			{
				// Starts the line after the icon: a 16 px icon with a gap of 4 gives startX 20.
				startX = icon.getIconWidth() + getIconTextGap();
			}
			g.drawLine(startX, lineHeight, endX, lineHeight);
		}
	}

	/*
	 * ActionListener events
	 */
	protected void fireActionEvent(MouseEvent e)
	{
		ActionListener[] la = getActionListeners();
		// With no listeners, no event is created.
		if (la.length > 0)
		{
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), e.getWhen(), e.getModifiers());

			// Listeners are notified from the last added to the first.
			for (int i = la.length - 1; i >= 0; --i)
			{
				la[i].actionPerformed(ae);
			}
		}
	}

	//===========================================================
	// PUBLIC BEHAVIOR
	//===========================================================

	public void setActionCommand(String actionCommand)
	{
		this.actionCommand = actionCommand;
	}

	public String getActionCommand()
	{
		return actionCommand;
	}

	public void addActionListener(ActionListener listener)
	{
		listeners.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(ActionListener.class, listener);
	}

	public ActionListener[] getActionListeners()
	{
		return (ActionListener[])listeners.getListeners(ActionListener.class);
	}



}
