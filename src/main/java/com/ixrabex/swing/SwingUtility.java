/*
 * Static helpers for the Swing components and dialogs: font changes, screen placement of windows,
 * password reading, scroll speed, an edit context menu for text fields, and recursive enabling.
 * The only shared state is one stateless dispose listener reused by every caller. The font helpers
 * return their argument so calls can be chained.
 */
package com.ixrabex.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Static helpers shared by the Swing components and dialogs.
 */
public final class SwingUtility {
	/**
	 * Finds the window from the event's source component, so one instance serves any button in any
	 * window; a source outside a window does nothing.
	 */
	private static final ActionListener DISPOSE_WINDOW = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
			if (window != null) {
				window.dispose();
			}
		}
	};

	public static Component setFontSize(Component c, int size) {
		// The float cast matters: deriveFont(float) sets the size, while deriveFont(int) would set
		// the style.
		c.setFont(c.getFont().deriveFont((float) size));
		return c;
	}

	public static Component setFontBold(Component c) {
		// Keeps family and size but replaces the style, so an italic font becomes plain bold.
		c.setFont(c.getFont().deriveFont(Font.BOLD));
		return c;
	}

	/** Centres the component on the screen. */
	public static void centerComponent(Component c) {
		centerComponent(null, c);
	}

	/** Centres the component over parent (on the screen when parent is not showing), kept on the screen. */
	public static void centerComponent(Component parent, Component c) {
		// Maximum window bounds leave out areas such as the task bar.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Rectangle r = parent != null && parent.isShowing()
			? new Rectangle(parent.getLocationOnScreen(), parent.getSize()) : screen;
		// Uses the component's current size, so it must be sized (for example packed) first.
		Dimension d = c.getSize();
		// Centres over r, then pulls the right edge back onto the screen. Example: on a 1280-wide
		// screen, parent x 1000 width 400, component width 600 gives 900, then min(900, 680) =
		// 680. The max below then keeps the left edge on screen, and it wins when the component is
		// wider than the screen.
		int x = Math.min(r.x + (r.width - d.width) / 2, screen.x + screen.width - d.width);
		int y = Math.min(r.y + (r.height - d.height) / 2, screen.y + screen.height - d.height);
		c.setLocation(Math.max(x, screen.x), Math.max(y, screen.y));
	}

	/** Returns a listener that disposes the window of the event's source component. */
	public static ActionListener getDisposeWindowListener() {
		return DISPOSE_WINDOW;
	}

	public static TitledBorder getTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	public static String getPassword(JPasswordField field) {
		char[] chars = field.getPassword();
		String password = new String(chars);
		// Wipes the array the field handed out; the returned String still holds the password.
		Arrays.fill(chars, '\0');
		return password;
	}

	public static void setScrollPaneValues(JScrollPane pane) {
		// 16 pixels per arrow click or wheel notch.
		pane.getVerticalScrollBar().setUnitIncrement(16);
		pane.getHorizontalScrollBar().setUnitIncrement(16);
	}

	/** Adds the cut/copy/paste popup menu of {@link ComponentFactory#createEditPopupMenu()} to the text component. */
	public static void addRightClickMenu(final JTextComponent text) {
		// Each text component gets its own menu, with a handler bound to that component.
		final JPopupMenu menu = ComponentFactory.createEditPopupMenu();
		final MenuElement[] items = menu.getSubElements();
		ActionListener handler = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Dispatches by action command; any command other than Cut, Copy, Paste or Delete
				// is treated as Select All.
				String cmd = e.getActionCommand();
				if (cmd.equals("Cut")) text.cut();
				else if (cmd.equals("Copy")) text.copy();
				else if (cmd.equals("Paste")) text.paste();
				else if (cmd.equals("Delete")) text.replaceSelection("");
				else text.selectAll();
			}
		};
		// Assumes every top-level menu element is a JMenuItem.
		for (int i = 0; i < items.length; i++) {
			((JMenuItem) items[i]).addActionListener(handler);
		}
		text.addMouseListener(new MouseAdapter() {
			// The popup trigger comes on press on some platforms and on release on others, so both
			// are checked.
			public void mousePressed(MouseEvent e) {
				showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				showMenu(e);
			}

			private void showMenu(MouseEvent e) {
				if (!e.isPopupTrigger() || !text.isEnabled()) return;
				boolean selected = text.getSelectionStart() != text.getSelectionEnd();
				for (int i = 0; i < items.length; i++) {
					JMenuItem item = (JMenuItem) items[i];
					String cmd = item.getActionCommand();
					// Select All needs some text, Copy needs a selection, Paste needs only an
					// editable field, and Cut or Delete need both an editable field and a
					// selection.
					item.setEnabled(cmd.equals("Select All") ? text.getDocument().getLength() > 0
						: cmd.equals("Copy") ? selected
						: text.isEditable() && (selected || cmd.equals("Paste")));
				}
				// Focuses the field so its selection stays visible and the chosen action applies
				// to it.
				text.requestFocusInWindow();
				menu.show(text, e.getX(), e.getY());
			}
		});
	}

	/** Enables or disables every descendant of the container. */
	public static void setChildrenEnabled(Container container, boolean enabled) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Only descendants change; the container's own enabled state is left as it was.
			children[i].setEnabled(enabled);
			if (children[i] instanceof Container) {
				setChildrenEnabled((Container) children[i], enabled);
			}
		}
	}

	private SwingUtility() {}
}
