/*
 * Asks for a new directory name under parentFile, validates it, and hands creation to an
 * MKDIRWorker started with this dialog and the given tree. The OK path does not close the dialog;
 * the worker disposes it after a successful create, while Cancel disposes it directly.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.efs.EFSFile;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.util.Str;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;

public class MKDIRDialog extends EBKDialog
{
    private JTextField textField;
    private JTree tree;
    private EFSFile parentFile;

    public MKDIRDialog(JDialog ownerDialog, JTree tree, EFSFile parentFile)
    {
		// Both constructors pass the same settings to EBKDialog and finish in init, so layout and
		// centring happen after the parent and tree are stored.
		super(ownerDialog, null, null, 1, true, null);
		init(tree, parentFile);
    }

    public MKDIRDialog(Frame ownerFrame, JTree tree, EFSFile parentFile)
    {
		super(ownerFrame, null, null, 1, true, null);
		init(tree, parentFile);
    }

    private void init(JTree tree, EFSFile parentFile)
    {
        this.parentFile = parentFile;
        this.tree = tree;

        this.setTitle("New Directory");
        this.setNorthTitle("Create a Directory");
        initComponents();
        pack();
        SwingUtility.centerComponent(this.getOwner(), this);
    }

    protected JButton[] getButtons()
    {
        JButton[] buttons = new JButton[2];
        buttons[0] = new JButton("OK");
        buttons[1] = new JButton("Cancel");

        ActionListener al = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Buttons are told apart by their text, so renaming "OK" changes which branch
                // runs.
                if(((JButton)event.getSource()).getText().equals("OK"))
                {
		            // An invalid name shows an error and keeps the dialog open for another try.
		            if(isFilename()) mkdir();
                }
                else
                    dispose();
            }
        };
        buttons[0].addActionListener(al);
        buttons[1].addActionListener(al);

        this.getRootPane().setDefaultButton(buttons[0]);
        return buttons;
    }

    private void mkdir()
    {
        // The name is used as typed, relative to parentFile.
        EFSFile newDirectory = new EFSFile(parentFile, textField.getText());
        (new MKDIRWorker(this, tree, newDirectory)).start();
    }

    private void initComponents()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = gbc.WEST;

        panel.add(new JLabel("Enter a new directory name:"), gbc);
        gbc.gridy++;
        textField = ComponentFactory.createTextField(null, 225, true);
        panel.add(textField, gbc);

        // The empty border pads the label and field away from the dialog edges.
        panel.setBorder(BorderFactory.createEmptyBorder(25, 50, 25, 50));
        this.setMessage(panel);
    }

    private boolean isFilename()
    {
        String filename = textField.getText();
        // Empty input is checked first, so Str.isFilename only sees non-empty names.
        if(Str.isEmpty(filename))
        {
            this.showError(this, "You must supply a Filename.", "Invalid Filename");
            return false;
        }
        else if(!Str.isFilename(filename))
        {
            this.showError(this, "A Filename cannot contain any of the following characters:\n                                \\ / : * ? \" < > |",
                "Invalid Filename");
            return false;
        }
        return true;
    }
}
