/*
 * Static helpers that build Swing components with shared settings: fixed preferred widths,
 * optional right-click menus on text fields, preconfigured scroll panes, read-only wrapping text
 * areas, dialogs with a suitable owner and a standard edit popup menu. The class cannot be
 * instantiated.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexIcon;
import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public final class ComponentFactory {
	public static JLabel createLabel(String text, int preferredWidth) {
		return (JLabel)adjustComponent(new JLabel(text), preferredWidth, false);
	}

	public static JTextField createTextField(String text, int preferredWidth, boolean rightClickMenu) {
		return (JTextField)adjustComponent(new JTextField(text), preferredWidth, rightClickMenu);
	}

	public static JPasswordField createPasswordField(String text, int preferredWidth) {
		return (JPasswordField)adjustComponent(new JPasswordField(text), preferredWidth, false);
	}

	private static JComponent adjustComponent(JComponent component, int preferredWidth, boolean rightClickMenu) {
		// Only the width is replaced; the component keeps its own preferred height, and a negative
		// width such as -5 becomes 0.
		component.setPreferredSize(new Dimension(Math.max(0, preferredWidth), component.getPreferredSize().height));

		// Labels and password fields always pass false, so only createTextField can add the menu.
		if (rightClickMenu && component instanceof JTextComponent) {
			SwingUtility.addRightClickMenu((JTextComponent)component);
		}

		return component;		
	}
	
	public static JScrollPane createScrollPane() {
		return ComponentFactory.createScrollPane(null);
	}	

	public static JScrollPane createScrollPane(Component component) {
		JScrollPane scroller = new JScrollPane(component);

		SwingUtility.setScrollPaneValues(scroller);

		return scroller;
	}

	public static JTextArea createDisplayTextArea() {	
		// The cast picks the String overload, which is otherwise ambiguous with the JTextArea
		// overload for a null argument.
		return ComponentFactory.createDisplayTextArea((String)null);
	}

	public static JTextArea createDisplayTextArea(String text) {	
		return ComponentFactory.createDisplayTextArea(new JTextArea(text));
	}		
	
	public static JTextArea createDisplayTextArea(JTextArea textarea) {
		if (textarea == null) {
			textarea = new JTextArea();
		}

		// Makes the area act like a multi-line label: transparent, word-wrapped, read-only and not
		// focusable.
		textarea.setOpaque(false);
		textarea.setTabSize(2);
		textarea.setWrapStyleWord(true);
		textarea.setLineWrap(true);
		textarea.setEditable(false);
		textarea.setFocusable(false);
		textarea.setIgnoreRepaint(true);
		textarea.setMargin(new Insets(0, 0, 0, 0));
		// Selected text keeps the normal foreground, and the selection colour matches the panel
		// background, so a selection is not visible.
		textarea.setSelectedTextColor(textarea.getForeground());
		textarea.setSelectionColor(UIManager.getColor("Panel.background"));

		return textarea;
	}

	public static JDialog createDialog(Window window, String title, boolean modal) {
		JDialog dialog;

		if (window instanceof Dialog) {
			dialog = new JDialog((Dialog)window, title, modal);
		}
		else if (window instanceof Frame) {
			dialog = new JDialog((Frame)window, title, modal);
		}
		else {
			// JDialog's constructors take a Dialog or Frame owner, so any other window, or null,
			// gives an ownerless dialog; the cast picks the Frame constructor.
			dialog = new JDialog((Frame)null, title, modal);
		}

		return dialog;
	}

	public static JPopupMenu createEditPopupMenu() {
		JPopupMenu popupmenu = new JPopupMenu();

		// The items get icons and accelerators here but no action listeners; Delete has no
		// accelerator.
		JMenuItem cut = new JMenuItem("Cut", IxrabexImageResource.get("cut.png"));
		JMenuItem copy = new JMenuItem("Copy", IxrabexImageResource.get("copy.png"));
		JMenuItem paste = new JMenuItem("Paste", IxrabexImageResource.get("paste.png"));  		
		JMenuItem delete = new JMenuItem("Delete", IxrabexImageResource.get("delete.png"));
		JMenuItem all = new JMenuItem("Select All", IxrabexIcon.BLANK16X16); 

		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		all.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));

		popupmenu.add(cut);
		popupmenu.add(copy);
		popupmenu.add(paste);
		popupmenu.add(delete);
		popupmenu.addSeparator();
		popupmenu.add(all);                       

		return popupmenu;
	}

	private ComponentFactory() {}
}
