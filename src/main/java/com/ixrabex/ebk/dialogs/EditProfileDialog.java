/*
 * An EBKDialog built with null arguments that holds one unused text field.
 */
package com.ixrabex.ebk.dialogs;

import javax.swing.JTextField;

public class EditProfileDialog extends EBKDialog {

    private JTextField hisnumText;

    public EditProfileDialog() {
        super(null, null);
    }
}
