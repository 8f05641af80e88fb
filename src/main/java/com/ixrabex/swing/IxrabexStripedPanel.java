/*
 * White opaque panel: the superclass fills the background first, then IxrabexGraphicsUtils draws
 * horizontal lines, so the lines sit on top of the white fill.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class IxrabexStripedPanel extends JPanel {

	public IxrabexStripedPanel() {
		this(new FlowLayout());
	}

	public IxrabexStripedPanel(LayoutManager layout) {
		super(layout);
		setOpaque(true);
		setBackground(IxrabexColor.white);
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		IxrabexGraphicsUtils.paintHorizontalLines(g, this);
	}

}
