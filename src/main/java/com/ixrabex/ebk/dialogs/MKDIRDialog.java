/*
 * Prompts for a new directory name under a given EFS parent. OK checks that the name is present
 * and free of characters forbidden in filenames, then builds the child EFSFile and hands it to an
 * MKDIRWorker, which creates it and closes the dialog. Cancel simply disposes. The two
 * constructors differ only in owner type and share init.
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

public class MKDIRDialog extends EBKDialog {
    private JTree tree;
    private EFSFile parentFile;
    private JTextField textField;

    public MKDIRDialog(JDialog owner, JTree tree, EFSFile parentFile) {
        super(owner, null, null, 1, true, null);
        init(tree, parentFile);
    }

    public MKDIRDialog(Frame owner, JTree tree, EFSFile parentFile) {
        super(owner, null, null, 1, true, null);
        init(tree, parentFile);
    }

    private void init(JTree tree, EFSFile parentFile) {
        this.parentFile = parentFile;
        this.tree   = tree;
        setTitle("New Directory");
        setNorthTitle("Create a Directory");

        // The components must exist before pack so that the dialog is sized to fit them.
        initComponents();

        pack();
        // Centred on its owner instead of the screen.
        SwingUtility.centerComponent(getOwner(), this);
    }

    // Overrides
    protected JButton[] getButtons() {
        JButton[] buttons = new JButton[] { new JButton("OK"), new JButton("Cancel") };

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The buttons are told apart by their label, so renaming "OK" would turn it into
                // Cancel.
                if (((JButton )e.getSource()).getText().equals("OK")) {
                    // When the name is rejected, an error is shown and the dialog stays open for
                    // another try.
                    if (isFilename()) mkdir();
                } else {
                    dispose();
                }
            }
        };
        buttons[0].addActionListener(listener);
        buttons[1].addActionListener(listener);

        getRootPane().setDefaultButton(buttons[0]);
        return buttons;
    }

    private void mkdir() {
        EFSFile child = new EFSFile(parentFile, textField.getText());
        // The dialog itself is passed as the window so the worker can block input on it and
        // dispose it when done.
        new MKDIRWorker(this, tree, child).start();
    }

    private void initComponents() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("Enter a new directory name:"), c);

        c.gridy++;
        textField = ComponentFactory.createTextField(null, 225, true);
        panel.add(textField, c);

        panel.setBorder(BorderFactory.createEmptyBorder(25, 50, 25, 50));
        setMessage(panel);
    }

    /**
     * Returns false after showing an error when the name is empty or fails Str.isFilename; true
     * means mkdir may proceed.
     */
    private boolean isFilename() {
        String text = textField.getText();
        if (Str.isEmpty(text)) {
            showError(this, "You must supply a Filename.", "Invalid Filename");
            return false;
        } else if (!Str.isFilename(text)) {
            showError(this, "A Filename cannot contain any of the following characters:\n                                \\ / : * ? \" < > |",
                      "Invalid Filename");
            return false;
        }
        return true;
    }
}
