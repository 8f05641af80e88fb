/*
 * Paints radio buttons for the look and feel, keeping Metal's radio behaviour but drawing the
 * icon, text, mnemonic underline and focus box itself. createUI hands every button the same static
 * instance, so the three layout rectangles are shared scratch state that each paint call refills.
 * paint is synchronized so two buttons cannot overwrite those rectangles mid-layout.
 * installDefaults gives each button a padding border, turns on rollover and creates the
 * rectangles, so it must run before paint. paint lays out with SwingUtilities.layoutCompoundLabel,
 * then draws the background, the state-chosen icon and the text, in that order.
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

public class IxrabexRadioButtonUI extends MetalRadioButtonUI {
	/**
	 * Single delegate shared by every radio button; apart from the scratch rectangles it keeps no
	 * per-button state.
	 */
	private static final IxrabexRadioButtonUI buttonUI = new IxrabexRadioButtonUI();
	private Rectangle viewRect;
	private Rectangle iconRect;
	private Rectangle textRect;

	public IxrabexRadioButtonUI() {
		super();
	}

	/**
	 * Ignores its argument and returns the shared instance.
	 */
	public static ComponentUI createUI(JComponent b) {
		return buttonUI;
	}

	public void installDefaults(AbstractButton button) {
		super.installDefaults(button);

		// Padding of 4 on top, bottom and right and none on the left; the top inset also sets the
		// icon's y in paint.
		button.setBorder(new BorderUIResource(new EmptyBorder(4, 0, 4, 4)));
		button.setRolloverEnabled(true);
		viewRect = new Rectangle();
		iconRect = new Rectangle();
		textRect = new Rectangle();
	}

	public synchronized void paint(Graphics graphics, JComponent component) {
		AbstractButton button = (AbstractButton) component;
		ButtonModel model = button.getModel();

		String text = null;
		Icon icon = null;

		Dimension size = component.getSize();

		graphics.setFont(component.getFont());
		FontMetrics fontMetrics = graphics.getFontMetrics();

		viewRect.setBounds(0, 0, size.width, size.height);
		iconRect.setBounds(0, 0, 0, 0);
		textRect.setBounds(0, 0, 0, 0);

		Insets insets = component.getInsets();

		// Shrinks the view to the area inside the insets; with the border above on a 100 by 24
		// button, x stays 0, y becomes 4, width is 100 - (4 + 0) = 96 and height is 24 - (4 + 4) =
		// 16.
		viewRect.x += insets.left;
		viewRect.y += insets.top;
		viewRect.width -= (insets.right + viewRect.x);
		viewRect.height -= (insets.bottom + viewRect.y);
		icon = button.getIcon();

		// Lays out against Metal's default icon when no custom icon is set, so the text sits
		// beside the icon that is actually painted; the returned text may be clipped with an
		// ellipsis to fit.
		text = SwingUtilities.layoutCompoundLabel(component, fontMetrics, button.getText(), icon == null ? getDefaultIcon() : icon,
				button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(), button.getHorizontalTextPosition(), viewRect,
				iconRect, textRect, button.getIconTextGap());

		if (component.isOpaque()) {
			graphics.setColor(button.getBackground());
			graphics.fillRect(0, 0, size.width, size.height);
		}

		// A custom icon is swapped for its state variant: disabled, pressed and armed (falling
		// back to the selected icon), selected with or without rollover, or plain rollover; any
		// missing variant falls back to the base icon below.
		if (icon != null) {
			if (!model.isEnabled()) {
				if (model.isSelected()) {
					icon = button.getDisabledSelectedIcon();
				} else {
					icon = button.getDisabledIcon();
				}
			} else if (model.isPressed() && model.isArmed()) {
				icon = button.getPressedIcon();
				if (icon == null)
				{
					icon = button.getSelectedIcon();
				}
			} else if (model.isSelected()) {
				if (button.isRolloverEnabled() && model.isRollover()) {
					icon = button.getRolloverSelectedIcon();
					if (icon == null) {
						icon = button.getSelectedIcon();
					}
				} else {
					icon = button.getSelectedIcon();
				}
			} else if (button.isRolloverEnabled() && model.isRollover()) {
				icon = button.getRolloverIcon();
			}

			if (icon == null) {
				icon = button.getIcon();
			}

			// The icon's y is half the top inset rather than iconRect.y; with the default border
			// that is y = 2.
			icon.paintIcon(component, graphics, iconRect.x, insets.top / 2);

		} else {
			getDefaultIcon().paintIcon(component, graphics, iconRect.x, insets.top / 2);
		}

		if (text != null) {
			// HTML labels are rendered by the View that Swing stores on the component; plain text
			// is drawn at the baseline, textRect.y plus the font ascent, with the mnemonic
			// character underlined if one is set.
			View v = (View) component.getClientProperty(BasicHTML.propertyKey);
			if (v != null) {
				v.paint(graphics, textRect);
			} else {
				int mnemIndex = button.getDisplayedMnemonicIndex();

				if (model.isEnabled()) {
					graphics.setColor(button.getForeground());
					BasicGraphicsUtils.drawStringUnderlineCharAt(graphics, text, mnemIndex, textRect.x, textRect.y + fontMetrics.getAscent());
				} else {
					graphics.setColor(getDisabledTextColor());
					BasicGraphicsUtils.drawStringUnderlineCharAt(graphics, text, mnemIndex, textRect.x, textRect.y + fontMetrics.getAscent());
				}
			}
			// The focus box surrounds only the text area and is skipped for disabled buttons or
			// when there is no text.
			if (button.hasFocus() && button.isEnabled()) {
				graphics.setColor(Color.black);
				BasicGraphicsUtils.drawDashedRect(graphics, textRect.x, textRect.y, textRect.width, textRect.height);
			}
		}
	}

}
