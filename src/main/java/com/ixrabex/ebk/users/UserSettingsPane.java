/*
 * A Swing panel with one labelled text field for an archive count, which getHisnum reads back as
 * an int.
 */
package com.ixrabex.ebk.users;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.LimitedNumberDocument;
import com.ixrabex.util.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserSettingsPane extends JPanel
{
	private JTextField hisnumText;
	
	public UserSettingsPane()
	{
		init();
	}
	
	public int getHisnum() {
		int hisnum = 0;
		String text = hisnumText.getText();
		// Empty text yields 0 rather than a parse; text that is not a whole number makes
		// Integer.parseInt throw NumberFormatException.
		if (!Str.isEmpty(text))
			hisnum = Integer.parseInt(text);
		return hisnum;
	}
	
	private void init()
	{
		hisnumText = ComponentFactory.createTextField(null,60,true);
		hisnumText.setDocument(new LimitedNumberDocument(5));
		
		setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		// Placement starts at row 0, column 0, and UserUtility.addField receives these
		// constraints.
		c.gridy = 0;
		c.gridx = 0;

		UserUtility.addField(this,c,hisnumText,"Archives:");
	}
}
