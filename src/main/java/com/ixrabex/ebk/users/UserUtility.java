/*
 * Shared layout helpers for the user panes: a common text field width and a routine that adds one
 * labelled row to a GridBagLayout container.
 */
package com.ixrabex.ebk.users;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class UserUtility
{
	final static int TEXTFIELDWIDTH = 150;
	
	/**
	 * Puts the label in column 0 with a 10-pixel right gap and the component in column 1. Both are
	 * anchored west with a 5-pixel bottom gap. It then increments c.gridy, so repeated calls with
	 * the same c stack rows downward. GridBagLayout keeps its own copy of the constraints on each
	 * add, so changing c afterwards does not move rows already added.
	 */
	static void addField(Container container, GridBagConstraints c, JComponent component, String label)
	{
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,0,5,10);
		container.add(new JLabel(label),c);
		c.insets = new Insets(0,0,5,0);
		c.gridx++;
		container.add(component,c);

		
		c.gridy++;
	}
}
