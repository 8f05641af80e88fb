package com.ixrabex.swing.plaf.ixrabex;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

/**
 * <p>
 * Ixrabex masked text field.
 * </p>
 * 
 */
public class IxrabexPasswordFieldUI extends IxrabexTextFieldUI
{
	/***************************************************************************
	 * STATIC METHODS
	 **************************************************************************/
	
	public static ComponentUI createUI(JComponent c)
	{
		return new IxrabexPasswordFieldUI();
	}

	/**
	 * Fetches the name used as a key to lookup properties through the
	 * UIManager.
	 */
	protected String getPropertyPrefix()
	{
		// Makes UIManager lookups use "PasswordField." keys instead of "TextField." keys.
		return "PasswordField";
	}

	/**
	 * Creates a view (PasswordView) for an element.
	 */
	public View create(Element elem)
	{
		// PasswordView draws echo characters in place of the document text.
		return new PasswordView(elem);
	}
}
