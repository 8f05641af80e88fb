/*
 * Lays out a label, a 5-pixel gap and a text field in one left-aligned row, with no flow gaps and
 * no border, and exposes the label, the field and its current text.
 */
package com.ixrabex.swing;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabelTextPanel extends JPanel {

    private JLabel     label;
    private JTextField text;

    public LabelTextPanel(String title, JTextField text) {
        // Wraps the title in a new JLabel and delegates to the other constructor.
        this(new JLabel(title), text);
    }

    public LabelTextPanel(JLabel label, JTextField text) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setBorder(null);

        this.label = label;
        this.text  = text;
        init();
    }

    private void init() {
        add(label);
        add(Box.createHorizontalStrut(5));
        add(text);
    }

    public JLabel getLabel() { return label; }

    public String getText() { return text.getText(); }

    public JTextField getTextField() { return text; }

}
