/*
 * Draws a flat arrow button. paint clears its whole area, strokes an anti-aliased darker rounded
 * outline and a white inner rectangle, and picks a fill gradient based on whether the model is
 * pressed. It then fills the interior and draws a two-pixel-thick chevron for the button's
 * direction. paintButtonPressed only sets the paint, so the shared fillRect in paint is what
 * applies it.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Ixrabex - arrow button
 *
 */
public class IxrabexArrowButton extends BasicArrowButton implements IxrabexColor {

	/**
	 * Every arrow button gets this one shared BasicButtonUI, so updateUI never asks UIManager for
	 * a button UI.
	 */
	private static final ButtonUI buttonUI = new BasicButtonUI();

	public IxrabexArrowButton(int direction) {
		super(direction);
		setRolloverEnabled(true);
	}
	
	public void updateUI() {
		setUI(buttonUI);
		setBorder(null);
	}

	public void paint(Graphics g) {
		// Width and height are one less than the size so they address the last pixel column and
		// row; a 16x16 button gives 15, and clearRect adds the 1 back to cover all 16.
		int width = getSize().width - 1;
		int height = getSize().height - 1;

		boolean armed = getModel().isPressed();

		Graphics2D g2d = (Graphics2D) g; 
		g2d.clearRect(0, 0, width + 1, height + 1);
		g2d.setColor(blueTrim.darker());
		IxrabexGraphicsUtils.setAntiAlias(g, true);
		g2d.drawRoundRect(0, 0, width, height, 4, 4);
		IxrabexGraphicsUtils.setAntiAlias(g, false);
		g2d.setColor(white);
		g2d.drawRect(1, 1, width - 2, height - 2);

		if (armed) {
			paintButtonPressed(g2d, width, height);
		} else {
			g2d.setPaint(new GradientPaint(width / 2, 0, whiteBlue, width / 2, height,
				lightBlue));
		}

		g2d.fillRect(2, 2, width - 3, height - 3);
		paintArrows(g2d, width, height);
	}

	protected void paintButtonPressed(Graphics2D g, int width, int height) {
		g.setPaint(new GradientPaint(width / 2, 0, lightBlue, width / 2, height - 2,
			white));
	}

	/**
	 * Each chevron is two strokes offset by one pixel, giving a two-pixel-thick arrow; a direction
	 * other than the four compass constants draws nothing.
	 */
	protected void paintArrows(Graphics2D g, int width, int height) {
		g.setColor(darkBlue);
		if (direction == SOUTH) {
			g.drawLine(4, height / 2, width / 2, height - 4);
			g.drawLine(width - 4, height / 2, width / 2, height - 4);
			g.drawLine(5, height / 2, width / 2, height - 5);
			g.drawLine(width - 5, height / 2, width / 2, height - 5);
		} else if (direction == NORTH) {
			// The north arrow is shifted down 2 pixels, and the translate is undone at the end so
			// later drawing on this Graphics is not offset.
			g.translate(0, 2);
			g.drawLine(4, height / 2, width / 2, 3);
			g.drawLine(width / 2, 3, width - 4, height / 2);
			g.drawLine(5, height / 2, width / 2, 4);
			g.drawLine(width / 2, 4, width - 5, height / 2);
			g.translate(0, -2);
		} else if (direction == EAST) {
			g.drawLine(width / 2, 4, width - 4, height / 2);
			g.drawLine(width - 4, height / 2, width / 2, height - 4);
			g.drawLine(width / 2, 5, width - 5, height / 2);
			g.drawLine(width - 5, height / 2, width / 2, height - 5);
		} else if (direction == WEST) {
			// The west tip sits one pixel right of centre, so a width of 15 gives w = 8.
			int w = width / 2 + 1;
			g.drawLine(4, height / 2, w, 4);
			g.drawLine(4, height / 2, w, height - 4);
			g.drawLine(5, height / 2, w, 5);
			g.drawLine(5, height / 2, w, height - 5);
		}
	}
}
