package com.ixrabex.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane that, while blocking, swallows the window's mouse and key input
 * and shows the wait cursor (used while a background job runs).
 */
public class GlassPane extends JComponent {
	private Component lastFocusOwner;

	public GlassPane() {
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Lets Tab and Shift+Tab reach the key listener instead of moving focus out of the glass
		// pane.
		setFocusTraversalKeysEnabled(false);
		// Any mouse listener makes the glass pane take the mouse events, so the components beneath
		// never get them.
		MouseAdapter sink = new MouseAdapter() {};
		addMouseListener(sink);
		addMouseMotionListener(sink);
		addMouseWheelListener(sink);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				e.consume();
			}

			public void keyReleased(KeyEvent e) {
				e.consume();
			}

			public void keyTyped(KeyEvent e) {
				e.consume();
			}
		});
	}

	/** Starts or stops blocking; may be called from any thread. */
	public void block(final boolean block) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					block(block);
				}
			});
			return;
		}
		// Repeated calls do nothing, so the saved focus owner is never overwritten with the glass
		// pane itself.
		if (block == isVisible()) return;
		if (block) {
			lastFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			setVisible(true);
			// The glass pane needs focus for its key listener to swallow the keys.
			requestFocusInWindow();
		} else {
			setVisible(false);
			if (lastFocusOwner != null) lastFocusOwner.requestFocusInWindow();
			lastFocusOwner = null;
		}
	}
}
