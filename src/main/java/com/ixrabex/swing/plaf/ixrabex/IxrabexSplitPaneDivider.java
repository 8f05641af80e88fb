/*
 * Paints a split pane divider as a light blue gradient across its short side, with a five-dot grip
 * in the centre.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Ixrabex split pane divider: a blue gradient with a grip in the middle.
 */
public class IxrabexSplitPaneDivider extends BasicSplitPaneDivider implements IxrabexColor {

	public IxrabexSplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		int w = getWidth();
		int h = getHeight();
		// A HORIZONTAL_SPLIT pane puts its parts side by side, so its divider is an upright bar
		// and the gradient runs across its width.
		boolean vertical = splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;

		g2.setPaint(vertical ? new GradientPaint(0, 0, whiteBlue, w, 0, lightBlue)
				: new GradientPaint(0, 0, whiteBlue, 0, h, lightBlue));
		g2.fillRect(0, 0, w, h);
		// i takes -6, -3, 0, 3, 6, giving five dots 3 pixels apart; each dot is a white 2x2 square
		// at +1,+1 with a dark 2x2 square over it, which leaves a raised look.
		for (int i = -6; i <= 6; i += 3) {
			int x = vertical ? w / 2 - 1 : w / 2 + i;
			int y = vertical ? h / 2 + i : h / 2 - 1;
			g.setColor(white);
			g.fillRect(x + 1, y + 1, 2, 2);
			g.setColor(blueTrim.darker());
			g.fillRect(x, y, 2, 2);
		}
		// super.paint comes last so whatever the base divider draws goes over the gradient.
		super.paint(g);
	}
}
