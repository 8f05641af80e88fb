/*
 * Holds the look and feel's palette as constants, which IxrabexGraphicsUtils uses unqualified by
 * implementing this interface. Every constant is a ColorUIResource, which marks it as a
 * look-and-feel default that Swing replaces when the look and feel changes, unlike a colour a
 * program sets itself.
 */
package com.ixrabex.swing.plaf.ixrabex;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * The colours of the Ixrabex look and feel: light blues with grey-blue trim
 * and orange for rollover and selection.
 */
public interface IxrabexColor {
	Color black = new ColorUIResource(0, 0, 0);
	Color white = new ColorUIResource(255, 255, 255);
	Color softWhite = new ColorUIResource(248, 249, 252);
	Color lightGray = new ColorUIResource(224, 224, 224);
	Color darkGray = new ColorUIResource(128, 128, 128);

	Color whiteBlue = new ColorUIResource(240, 244, 252);
	Color paleBlue = new ColorUIResource(228, 235, 250);
	Color lightBlue = new ColorUIResource(214, 222, 243);
	Color grayBlue = new ColorUIResource(164, 176, 200);
	Color blueTrim = new ColorUIResource(127, 157, 200);
	Color softBlue = new ColorUIResource(122, 150, 223);
	Color mediumBlue = new ColorUIResource(80, 115, 200);
	Color darkGrayBlue = new ColorUIResource(106, 122, 150);
	Color darkBlue = new ColorUIResource(10, 36, 106);
	Color hyperlink = new ColorUIResource(0, 51, 204);

	Color lightOrange = new ColorUIResource(255, 222, 146);
	Color darkOrange = new ColorUIResource(248, 170, 48);
	Color darkRed = new ColorUIResource(204, 0, 0);

	/**
	 * Alpha 0, fully see-through, for areas that should paint nothing.
	 */
	Color transparent = new ColorUIResource(new Color(255, 255, 255, 0));
	/**
	 * Alpha 90 of 255, about 35% opaque, over softBlue's RGB.
	 */
	Color transparentBlue = new ColorUIResource(new Color(122, 150, 223, 90));
	/**
	 * Alpha 110 of 255, about 43% opaque; paintSelectionOval fills selected items with it.
	 */
	Color transparentOrange = new ColorUIResource(new Color(255, 180, 60, 110));
}
