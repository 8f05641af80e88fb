/*
 * Supplies a borderless, transparent label for tree cells that is three pixels wider than JLabel
 * would measure and discards backgrounds coming from look-and-feel defaults.
 */
package com.ixrabex.swing.tree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.plaf.ColorUIResource;

/**
 * A label for tree cells that suppresses most property change events,
 * revalidation and repaints.
 */
public class IxrabexTreeLabel extends JLabel
{
	public IxrabexTreeLabel()
	{
		super();
		setBorder(null);
		setOpaque(false);
	}

	public void setBackground( Color c )
	{
		// A ColorUIResource marks a look-and-feel default, so such a background is replaced by
		// null while a colour set in code is kept.
		if( c instanceof ColorUIResource )
			c = null;

		super.setBackground(c);
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		d.width += 3;
		return d;
	}

	protected void firePropertyChange( String name, Object oldv, Object newv )
	{
		// Only the text property reaches listeners; every other object-valued change is dropped.
		if( name.equals("text") )
			super.firePropertyChange(name,oldv,newv);
	}

	public void revalidate() {}
	public void repaint(long tm,int x,int y,int w,int h) {}
	public void repaint(Rectangle r) {}
	public void firePropertyChange(String p,byte oldv,byte newv) {}
	public void firePropertyChange(String p,char oldv,char newv) {}
	public void firePropertyChange(String p,short oldv,short newv) {}
	public void firePropertyChange(String p,int oldv,int newv) {}
	public void firePropertyChange(String p,long oldv,long newv) {}
	public void firePropertyChange(String p,float oldv,float newv) {}
	public void firePropertyChange(String p,double oldv,double newv) {}
	public void firePropertyChange(String p,boolean oldv,boolean newv) {}
}
