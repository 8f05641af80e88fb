/*
 * Renders radio buttons with a theme border and a custom paint routine. The routine lays out icon
 * and text, picks the icon that matches the button model's state, then draws the text and a focus
 * mark. A single shared delegate serves every radio button. Its layout rectangles are therefore
 * reused by each paint call, and paint is synchronized so that concurrent paints do not overwrite
 * each other's layout.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.metal.MetalRadioButtonUI;
import javax.swing.text.View;

/** Ixrabex themed replacement of BasicRadioButtonUI. */
public class IxrabexRadioButtonUI extends MetalRadioButtonUI
{
	/**
	 * Returned by createUI for every radio button, so the rectangle fields below are shared across
	 * all of them.
	 */
	private static final IxrabexRadioButtonUI buttonUI = new IxrabexRadioButtonUI();

	/**
	 * Scratch rectangles that are reset and refilled on each paint: the view area inside the
	 * insets, and the icon and text areas computed by layoutCompoundLabel.
	 */
	private Rectangle viewRect;
	private Rectangle iconRect;
	private Rectangle textRect;

	/*************************************************************************** STATIC METHODS **************************************************************************/

	public static ComponentUI createUI(JComponent component)
	{
		return buttonUI;
	}

	/*************************************************************************** METHODS **************************************************************************/

	public void installDefaults(AbstractButton b)
	{
		super.installDefaults(b);
		// Insets are top 4, left 0, bottom 4, right 4. Wrapping the border in BorderUIResource
		// marks it as installed by the look and feel, so it is replaced when the UI changes.
		b.setBorder(new BorderUIResource(new EmptyBorder(4, 0, 4, 4)));
		// Rollover must be enabled for the model to report isRollover, which the rollover icon
		// choice in paint relies on.
		b.setRolloverEnabled(true);
		viewRect = new Rectangle();
		iconRect = new Rectangle();
		textRect = new Rectangle();
	}

	/**
	 * Paints the radio button icon, its text and the focus rectangle.
	 */
	public synchronized void paint(Graphics g, JComponent c)
	{
		AbstractButton b = (AbstractButton) c;
		ButtonModel model = b.getModel();

		Dimension size = c.getSize();

		g.setFont(c.getFont());
		FontMetrics fm = g.getFontMetrics();

		viewRect.setBounds(0, 0, size.width, size.height);
		iconRect.setBounds(0, 0, 0, 0);
		textRect.setBounds(0, 0, 0, 0);

		// Shrinks the view to the area inside the insets. The width loses the right inset plus the
		// new x, which equals the left inset. Example: a 100-pixel button with left 0 and right 4
		// gives a width of 96.
		Insets i = c.getInsets();
		viewRect.x += i.left;
		viewRect.y += i.top;
		viewRect.width -= (i.right + viewRect.x);
		viewRect.height -= (i.bottom + viewRect.y);

		Icon altIcon = b.getIcon();

		// Computes the icon and text positions within viewRect and returns the text to draw, which
		// may be shortened to fit. When no custom icon is set, the default icon is used for the
		// layout.
		String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), altIcon != null ? altIcon : getDefaultIcon(), b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect, textRect,
				b.getIconTextGap());

		// fill background
		if (c.isOpaque())
		{
			g.setColor(b.getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

		// Paint the radio button
		if (altIcon != null)
		{
			// State priority is disabled first, then pressed and armed, then selected (with its
			// rollover variant), then plain rollover. A state icon that is not set falls back
			// below.
			if (!model.isEnabled())
			{
				if (model.isSelected())
				{
					altIcon = b.getDisabledSelectedIcon();
				}
				else
					altIcon = b.getDisabledIcon();
			}
			else if (model.isPressed() && model.isArmed())
			{
				altIcon = b.getPressedIcon();
				if (altIcon == null)
					// Use selected icon
					altIcon = b.getSelectedIcon();
			}
			else if (model.isSelected())
			{
				if (b.isRolloverEnabled() && model.isRollover())
				{
					altIcon = b.getRolloverSelectedIcon();
					if (altIcon == null)
						altIcon = b.getSelectedIcon();
				}
				else
				{
					altIcon = b.getSelectedIcon();
				}
			}
			else if (b.isRolloverEnabled() && model.isRollover())
			{
				altIcon = b.getRolloverIcon();
			}

			// Any state icon left unset ends up null here, so the plain icon is used instead.
			if (altIcon == null)
			{
				altIcon = b.getIcon();
			}

			// The icon's y is half the top inset, which is 2 pixels with the default 4-pixel top
			// border, not iconRect.y.
			altIcon.paintIcon(c, g, iconRect.x, i.top / 2);
		}
		else
		// No icon set by developer, use default
		{
			// The default icon is painted in this single call for every model state; the state
			// branches above apply only to custom icons.
			getDefaultIcon().paintIcon(c, g, iconRect.x, i.top / 2);
		}

		// Draw the Text
		if (text != null)
		{
			// An HTML view stored under the BasicHTML client property takes over text rendering
			// within textRect.
			View v = (View) c.getClientProperty(BasicHTML.propertyKey);
			if (v != null)
				v.paint(g, textRect);
			else
			{
				// Index of the character underlined as the mnemonic; -1 draws no underline.
				int mnemIndex = b.getDisplayedMnemonicIndex();
				if (model.isEnabled())
				{
					// *** paint the text normally
					g.setColor(b.getForeground());
					// The y value adds the ascent because drawing takes the baseline, while
					// textRect.y is the top of the text.
					BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, textRect.x, textRect.y + fm.getAscent());
				}
				else
				{
					// *** paint the text disabled
					g.setColor(getDisabledTextColor());
					BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemIndex, textRect.x, textRect.y + fm.getAscent());
				}
			}
			// The focus mark is a dashed rectangle around the text only. It is drawn only when the
			// button has text, has focus and is enabled.
			if (b.hasFocus())
			{
				if (b.isEnabled())
				{
					g.setColor(Color.black);
					BasicGraphicsUtils.drawDashedRect(g, textRect.x, textRect.y, textRect.width, textRect.height);
				}
			}
		}
	}
}
