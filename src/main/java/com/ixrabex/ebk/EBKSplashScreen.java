/*
 * Builds an undecorated startup window with the splash image, a progress bar with a message on its
 * left and a transfer rate on its right, and an Exit button that ends the process. Callers report
 * progress through setProgressMessage and setTransferRate, and update the bar from getProgressBar
 * directly. The window is dragged by its image and is set always on top each time it is shown.
 */
package com.ixrabex.ebk;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.WinUtil;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ColorUIResource;

final class EBKSplashScreen extends JDialog {
	private JProgressBar progressBar;
	private JLabel transferRateLabel;
	private JLabel progressLabel;

	/**
	 * With no owner and no title bar, dragging the image is the only way to move the window.
	 */
	EBKSplashScreen() {
		super((Frame)null,"ixraBexBackupSplashScreen");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		initComponents();
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(visible) {
			WinUtil.setAlwaysOnTop(this,true);
		}
	}

	void setProgressMessage(String message) {
		progressLabel.setText(message);
	}

	JProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * Either value at -1 clears the label; any other pair, including the 0,0 a download starts
	 * with, is formatted by Str.toTransferRate.
	 */
	void setTransferRate(long startBytes,long elapsed) {
		if(startBytes == -1 || elapsed == -1) {
			transferRateLabel.setText(null);
		} else {
			transferRateLabel.setText(Str.toTransferRate(startBytes,elapsed));
		}
	}

	private void initComponents() {
		final ImageIcon image = EBKIcons.get(EBKIcons.appSplash);
		final int IMAGE_WIDTH = image.getIconWidth();
		// The extra 50 pixels leave room below the image for the progress panel at the south edge.
		final int IMAGE_HEIGHT = image.getIconHeight() + 50;

		JPanel imagePanel = new JPanel(new BorderLayout()) {
			public void paintComponent(Graphics g) {
				super.paintComponent(g);
				final int w = image.getIconWidth();
				final int h = image.getIconHeight();
				g.drawImage(image.getImage(),0,0,w,h,null);
				g.setColor(Color.gray);
				g.drawLine(0,h,w,h);
			}
		};

		EBKSplashScreenMover mover = new EBKSplashScreenMover();
		imagePanel.addMouseListener(mover);
		imagePanel.addMouseMotionListener(mover);

		imagePanel.setBackground(Color.white);

		// These are global UIManager defaults, so they reach every later progress bar and must be
		// set before this one is built for its UI to read them.
		UIManager.put("ProgressBar.selectionBackground",new ColorUIResource(0,0,0));
		UIManager.put("ProgressBar.selectionForeground",new ColorUIResource(255,255,255));
		progressBar = new JProgressBar();
		progressBar.setForeground(new Color(0x00,0x12,0x5b)); // navy
		// Only the height counts; the south slot of the BorderLayout stretches the bar to full
		// width.
		progressBar.setPreferredSize(new Dimension(1,18));
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(true);

		// Create some labels for the progress bar

		progressLabel = new JLabel();
		progressLabel.setOpaque(false);
		progressLabel.setHorizontalAlignment(SwingConstants.LEFT);

		transferRateLabel = new JLabel();
		transferRateLabel.setOpaque(false);
		transferRateLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		JPanel progressPanel = new JPanel(new BorderLayout());
		progressPanel.setOpaque(false);
		progressPanel.setBorder(
			BorderFactory.createEmptyBorder(0,5,5,5)
		);
		progressPanel.add(progressLabel,BorderLayout.WEST);
		progressPanel.add(transferRateLabel,BorderLayout.EAST);
		progressPanel.add(progressBar,BorderLayout.SOUTH);

		JButton exitButton = new JButton("Exit");
		exitButton.setFocusable(false);
		exitButton.setFocusPainted(false);
		exitButton.setBackground(Color.lightGray);
		exitButton.setToolTipText("Exit");
		Font f = exitButton.getFont();
		exitButton.setFont(new Font(f.getFamily(),Font.BOLD,10));
		exitButton.setBorder(new ExitButtonBorder());
		Dimension d = exitButton.getPreferredSize();
		exitButton.setBounds(5,5,d.width,d.height);
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		// Add everything to our frame.

		JPanel framePanel = (JPanel)getContentPane();
		// Added without a constraint, the button takes the center slot, which the image panel then
		// takes over; the layout no longer places the button, so it keeps the bounds set above
		// and, as the earlier child, paints over the image.
		framePanel.add(exitButton);
		framePanel.add(imagePanel,BorderLayout.CENTER);
		framePanel.add(progressPanel,BorderLayout.SOUTH);
		framePanel.setBackground(Color.white);
		framePanel.setBorder(BorderFactory.createLineBorder(Color.gray,1));
		setSize(IMAGE_WIDTH,IMAGE_HEIGHT);
		SwingUtility.centerComponent(this);
	}

	/**
	 * On press it records the cursor's panel position and the window's screen position, and each
	 * drag adds the cursor's shift. The window follows the cursor, so the cursor returns to its
	 * pressed panel position and each event holds only the new shift: pressed at panel x 10 with
	 * the window at 100, a drag to x 15 moves it to 105.
	 */
	private final class EBKSplashScreenMover extends MouseAdapter implements MouseMotionListener {
		int x;
		int y;
		int lastX;
		int lastY;

		public void mousePressed(MouseEvent e) {
			lastX = e.getX();
			lastY = e.getY();
			Point loc = getLocation();
			x = loc.x;
			y = loc.y;
		}

		public void mouseDragged(MouseEvent e) {
			x += e.getX() - lastX;
			y += e.getY() - lastY;
			setLocation(x,y);
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
		}
	}

	private static final class ExitButtonBorder extends AbstractBorder {
		private final static Insets insets = new Insets(2,5,2,5);

		public void paintBorder(Component c,Graphics g,int x,int y,int w,int h) {
			Color c1,c2;
			ButtonModel model = ((JButton)c).getModel();
			// Pressed and armed swaps the light and dark edges so the button looks pushed in.
			if(model.isPressed() && model.isArmed()) {
				c1 = Color.darkGray;
				c2 = Color.white;
			} else {
				c1 = Color.white;
				c2 = Color.darkGray;
			}

			g.setColor(c1);
			g.drawLine(0,0,w-1,0);
			g.drawLine(0,0,0,h-1);

			g.setColor(c2);
			g.drawLine(0,h-1,w-1,h-1);
			g.drawLine(w-1,0,w-1,h-1);
		}

		public Insets getBorderInsets(Component c) {
			return insets;
		}

		/**
		 * Fills the caller's Insets instead of returning the shared static one, which a caller
		 * could otherwise change.
		 */
		public Insets getBorderInsets(Component c,Insets in) {
			in.left = insets.left;
			in.top = insets.top;
			in.right = insets.right;
			in.bottom = insets.bottom;
			return in;
		}
	}
}
