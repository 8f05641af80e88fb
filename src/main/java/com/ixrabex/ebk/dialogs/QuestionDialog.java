/*
 * Presents a question with one button per supplied name and reports the index of the button
 * pressed. ask() packs the dialog, centres it on its owner and shows it, then returns result. The
 * shared button listener stores the index and disposes the dialog; if no button was pressed,
 * result keeps its initial -1.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.swing.SwingUtility;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class QuestionDialog extends EBKDialog {
	private String[] buttonNames;
	private int result = -1;
	
	public QuestionDialog(Dialog owner, Object message, String title,
			String[] buttonNames) {
		super(owner, true);
		
		this.buttonNames = buttonNames;
		super.finishConstructor(message, title, JOptionPane.QUESTION_MESSAGE);
	}
	
	public QuestionDialog(Frame owner, Object message, String title,
			String[] buttonNames) {
		super(owner, true);
		
		this.buttonNames = buttonNames;
		super.finishConstructor(message, title, JOptionPane.QUESTION_MESSAGE);
	}
	
	public int ask() {
		pack();
		SwingUtility.centerComponent(getOwner(), this);
		    	
    	setVisible(true);
    	
    	return result;
	}
	
	protected JButton[] getButtons() {
		JButton[] buttons = new JButton[buttonNames.length];
		
		ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Matches the pressed button by its text, so with duplicate names the first index
            	// wins; for {"Yes", "No"}, pressing No sets result to 1.
            	for (int i = 0; i < buttonNames.length; i++) {
            		if (((JButton)e.getSource()).getText().equals(buttonNames[i])) {
            			result = i;
            			break;
            		}
            	}
                dispose();
            }
        };
        
        for (int i = 0; i < buttons.length; i++) {
        	buttons[i] = new JButton(buttonNames[i]);
        	buttons[i].addActionListener(listener);	
        }
        
        // The first name becomes the Enter-key default, so buttonNames must hold at least one
        // entry.
        getRootPane().setDefaultButton(buttons[0]);
        
        return buttons;
	}
}
