/*
 * A panel exposing a numeric hisnum value parsed from a text field.
 */
package com.ixrabex.ebk.users;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserSettingsPane extends JPanel
{
	private JTextField hisnumText;
	
	/**
	 * Null text yields 0. Any other text goes through Integer.parseInt, so an empty or non-numeric
	 * string throws NumberFormatException.
	 */
	public int getHisnum() {
		int hisnum = 0;
		String text = hisnumText.getText();
		if (text != null)
			hisnum = Integer.parseInt(text);
		return hisnum;
	}
	
	private void init()
	{
	}
}
