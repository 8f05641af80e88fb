/*
 * Builds a modal, undecorated About dialog from top to bottom: the splash image over a grey rule,
 * a one-column block of text lines, and a right-aligned OK button, all on a white content pane
 * with a grey line border. Three things dispose it: the OK button, Enter (OK is the root pane's
 * default button) and a mouse click on the content pane. The constructor also packs the dialog and
 * centres it on the screen, so showing it is the caller's only remaining step.
 */
package com.ixrabex.ebk;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help &gt; About: the splash image, the brand, the version and the contact
 * lines, closed by its OK button or a click.
 */
public final class EBKAboutWindow extends JDialog {
	public EBKAboutWindow() {
		this(null);
	}

	public EBKAboutWindow(Frame owner) {
		// Modal, so setVisible(true) blocks the caller until one of the dispose paths runs; the
		// title is set even though no title bar is drawn.
		super(owner, "About " + Brand.NAME, true);
		// Must come before pack() at the end of initComponents, since setUndecorated throws once
		// the dialog is displayable.
		setUndecorated(true);
		initComponents();
	}

	private void initComponents() {
		JLabel imageLabel = new JLabel(EBKIcons.get(EBKIcons.appSplash));
		imageLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray));

		// Zero rows means any number of rows in one column, each line getting the same height.
		JPanel textPanel = new JPanel(new GridLayout(0, 1));
		textPanel.setOpaque(false);
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		JLabel titleLabel = new JLabel(Brand.TITLE + " " + Brand.EDITION);
		SwingUtility.setFontBold(titleLabel);
		textPanel.add(titleLabel);
		// The year is read from the clock each time the dialog is built, not fixed at build time.
		String[] lines = {"Version " + EBK.getVersion(), Brand.ADDRESS, Brand.CITYSTATEZIP, Brand.PHONE, Brand.EMAIL, Brand.WEBSITE,
				"\u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " " + Brand.COPYNAME};
		for(int i = 0; i < lines.length; i++) {
			// Lines that Str.isEmpty reports as empty (for example a brand with no phone) are
			// skipped, so the grid gets no blank rows.
			if(!Str.isEmpty(lines[i])) {
				textPanel.add(new JLabel(lines[i]));
			}
		}

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setOpaque(false);
		buttonPanel.add(okButton);

		// Relies on JDialog's default content pane being a JPanel with a BorderLayout.
		JPanel framePanel = (JPanel)getContentPane();
		framePanel.add(imageLabel, BorderLayout.NORTH);
		framePanel.add(textPanel, BorderLayout.CENTER);
		framePanel.add(buttonPanel, BorderLayout.SOUTH);
		framePanel.setBackground(Color.white);
		framePanel.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		// The labels have no mouse listeners of their own, so clicks on the image or the text
		// reach this listener as well.
		framePanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(okButton);
		// Packing first matters: centerComponent places the dialog by its current size, which is
		// zero until pack.
		pack();
		SwingUtility.centerComponent(this);
	}
}
