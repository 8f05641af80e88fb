package com.ixrabex.swing.plaf.ixrabex;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;
import javax.swing.text.JTextComponent;

/** Ixrabex themed rounded border for text components. */
public class IxrabexRoundedBorder extends AbstractBorder implements IxrabexColor, UIResource
{
	/**
	 * Shared base padding of 4 px on each side. Its left value also sets the stroke width used to
	 * clear the border area.
	 */
	private static final Insets insets = new Insets(4, 4, 4, 4);
	private boolean paintFocus;

	/*************************************************************************** CONSTRUCTORS **************************************************************************/

	/**
	 * Constructs a <CODE>IxrabexRoundedBorder</CODE> instance.
	 */
	public IxrabexRoundedBorder()
	{
		this(null);
	}

	/**
	 * Constructs a <CODE>IxrabexRoundedBorder</CODE> instance.
	 * 
	 * @param component Component the border is used for.
	 */
	public IxrabexRoundedBorder(Component component)
	{
		// Only a component passed here gets the focus ring. The no-argument constructor never
		// paints focus.
		this.paintFocus = component != null;
		if (paintFocus)
		{
			// Repainting on both gain and loss makes the ring appear and disappear with focus.
			component.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent evt)
				{
					Component c = (Component) evt.getComponent();
					c.repaint();
				}

				public void focusLost(FocusEvent evt)
				{
					Component c = (Component) evt.getComponent();
					c.repaint();
				}
			});
		}
	}

	/**
	 * Paints the border for the specified component with the specified position and size.
	 * 
	 *@param component the component the border is painted for
	 *@param g the graphics to paint on
	 *@param x the x position of the border
	 *@param y the y position of the border
	 *@param w the width of the border
	 *@param h the height of the border
	 */
	public void paintBorder(Component component, Graphics g, int x, int y, int w, int h)
	{
		Graphics2D g2 = (Graphics2D) g;
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(insets.left));
		// The border area is first cleared in the parent's background, so the rounded corners show
		// the parent behind them.
		g.setColor(component.getParent().getBackground());
		g.drawRect(x, y, w, h);
		g2.setStroke(stroke);
		if (paintFocus && component.hasFocus())
		{
			IxrabexGraphicsUtils.drawButtonBorder(component, g, null, null, x, y, w, h);
			IxrabexGraphicsUtils.setAntiAlias(g2, true);
			g2.setColor(IxrabexColor.darkOrange);
			g2.setStroke(new BasicStroke(2.0f));
			// A 2 px orange ring inset by 2, then a 1 px dark blue ring inset by 1. The widths
			// shrink by 5 and 3 so both rings stay inside w by h.
			g2.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 7, 7);
			g2.setStroke(stroke);
			g2.setColor(IxrabexColor.darkBlue);
			g2.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 7, 7);
			IxrabexGraphicsUtils.setAntiAlias(g2, false);
		}
		else
		{
			IxrabexGraphicsUtils.drawButtonBorder(component, g, IxrabexColor.whiteBlue, IxrabexColor.blueTrim, x, y, w, h);
		}
	}

	/**
	 * Returns the insets of this border for the given component.
	 * 
	 *@param component the component the border is used for
	 * @return a new <code>Insets</code> object.
	 */
	public Insets getBorderInsets(Component component)
	{
		return getBorderInsets(component, new Insets(0, 0, 0, 0));
	}

	/**
	 * Reinitializes the <code>insets</code> parameter with this Border's current Insets.
	 * 
	 *@param component the component the border is used for
	 *@param insets2 the object to fill
	 * @return the <code>insets</code> object.
	 */
	public Insets getBorderInsets(Component component, Insets insets2)
	{
		Insets i1 = null;
		if (component instanceof JTextComponent)
			i1 = ((JTextComponent) component).getMargin();
		// A text margin is added to the base padding. For example, a margin of 2 on each side
		// gives insets of 6.
		if (i1 != null)
		{
			insets2.top = IxrabexRoundedBorder.insets.top + i1.top;
			insets2.left = IxrabexRoundedBorder.insets.left + i1.left;
			insets2.bottom = IxrabexRoundedBorder.insets.bottom + i1.bottom;
			insets2.right = IxrabexRoundedBorder.insets.right + i1.right;
		}
		else
		{
			insets2.top = IxrabexRoundedBorder.insets.top;
			insets2.left = IxrabexRoundedBorder.insets.left;
			insets2.bottom = IxrabexRoundedBorder.insets.bottom;
			insets2.right = IxrabexRoundedBorder.insets.right;
		}
		return insets2;
	}
}
