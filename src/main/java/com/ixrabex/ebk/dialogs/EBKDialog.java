/*
 * Builds and shows a message dialog whose content pane has three regions: a striped header with a
 * title and an icon at the top, the message in the center, and a button row at the bottom. The
 * static show methods pick the owner from the given container, build the dialog, pack it, center
 * it and show it. Construction stores the message fields in init and then calls the protected
 * create methods, so a subclass changes a region by overriding one of them. The set*Pane methods
 * swap a region later. The message type selects both the window title and the default icon.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.swing.IxrabexStripedPanel;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;

/**
 * The dialog registers itself as its own window listener; every handler at the end is empty, so a
 * subclass can override just the events it needs.
 */
public class EBKDialog extends JDialog implements IxrabexColor, WindowListener {
	public static final String OKAY = "OK";
	public static final String NO = "No";
	public static final String YES = "Yes";
	public static final String CLOSE = "Close";
	public static final String CANCEL = "Cancel";
	public static final String HELP = "Help";
	public static final String APPLY = "Apply";
	public static final String NEXT = "Next >";
	public static final String FINISH = "Finish";
	public static final String BACK = "< Back";

	/**
	 * These values are the cases getObject maps to names and icons; any other value yields a null
	 * name and a null icon.
	 */
	public static final int WARNING_MESSAGE = 2;
	public static final int QUESTION_MESSAGE = 3;
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	
	/**
	 * Lower bounds applied in getPreferredSize, so a short message still gets a dialog of at least
	 * 285 by 110 pixels.
	 */
	private static final int MIN_WIDTH = 285;
	private static final int MIN_HEIGHT = 110;
	
	/**
	 * These fields hold the current occupants of the NORTH, CENTER and SOUTH slots of the content
	 * pane; setPane uses the old value to remove it before the field is replaced.
	 */
	protected Container northPane;
	protected Container messagePane;
	protected Container buttonPane;
	
	private Object message;
	/**
	 * Text for the header label; the window title comes from the message type instead.
	 */
	private String title;
	private int messageType;
	private Icon messageIcon;
	private JLabel iconLabel;
	private JLabel titleLabel;
	
//=========================================================================
//	Constructors
//=========================================================================
	public EBKDialog (Object message, String title) {
		// With no type given the dialog is a modal error dialog owned by EBK.frame.
		this(message, title, ERROR_MESSAGE);
	} 
	public EBKDialog (Object message, String title, int messageType) {
		this(message, title, messageType, true);
	}
	
	public EBKDialog (Object message, String title, int messageType, boolean modal) {
		this(EBK.frame, message, title, messageType, modal,toMessageIcon(messageType));
	}
	public EBKDialog (Dialog parent, Object message, String title,
										int messageType, boolean modal) {
		this(parent, message, title, messageType, modal, toMessageIcon(messageType));
	}
	public EBKDialog (Frame parent, Object message, String title,
										int messageType, boolean modal) {
		this(parent, message, title, messageType, modal, toMessageIcon(messageType));
	}
	
	protected EBKDialog (Dialog parent, boolean modal) {
		super(parent, "",modal);
	}
	
	protected EBKDialog (Frame frame, boolean modal) {
		super(frame, "", modal);
	}
	
	/**
	 * Runs the same steps as the public constructors for a subclass that used a protected
	 * constructor; the icon is the default for the type.
	 */
	protected void finishConstructor(Object message, String title, int messageType) {
		setTitle(getMessageType(messageType));
		init(message, title, messageType, toMessageIcon(messageType));
		addWindowListener(this);
	}
	
	/**
	 * The title argument goes to the header label, while the window title comes from the type. For
	 * example, WARNING_MESSAGE (2) with title "Copy" gives a window titled "Warning" and a header
	 * reading "Copy".
	 */
	public EBKDialog (Dialog parent, Object message, String title,
									int messageType, boolean modal, Icon messageIcon) {
		super(parent, "", modal);	
		setTitle(getMessageType(messageType));
		init(message, title, messageType, messageIcon);
		addWindowListener(this);
	}
	
	public EBKDialog (Frame frame, Object message, String title,
									int messageType, boolean modal, Icon messageIcon) {
		super(frame, "", modal);	
		setTitle(getMessageType(messageType));
		init(message, title, messageType, messageIcon);
		addWindowListener(this);
	}
	
//=========================================================================
//	Method showDialog
//=========================================================================

	// Default Info
	public static void showInfo(Object message, String title) {
		showInfo(EBK.frame, message, title);
	}
	public static void showInfo(Container c, Object message, String title) {
		showDialog(c, message, title, INFORMATION_MESSAGE);
	}
	
	// Default Question
	public static int showQuestion(Object message, String title,
																String [] answers) {
		return showQuestion(EBK.frame, message, title, answers);
	}
	public static int showQuestion(Container c, Object message, String title,
																String [] answers) {
		return showQuestion(c, message, title, (Icon)null, answers);
	}
	/**
	 * The owner is the container itself if it is a Dialog or Frame, and there is no owner
	 * otherwise. A non-null icon replaces the type icon after construction, and setMessageIcon
	 * pushes it into the header that is already built. The result is whatever QuestionDialog.ask
	 * returns.
	 */
	public static int showQuestion(Container c, Object message, String title,
																	Icon icon, String[] answers) {
		QuestionDialog qd;
		if (c instanceof Dialog) {
			qd = new QuestionDialog((Dialog) c, message, title, answers);
		} else if (c instanceof Frame) {
			qd = new QuestionDialog((Frame)c, message, title, answers);
		} else {
			qd = new QuestionDialog((Frame)null, message, title, answers);
		}
		if (icon != null)
			qd.setMessageIcon(icon);
		return qd.ask();
	}
	
	// Default Warning
	public static void showWarning(Object message, String title) {
		showWarning(EBK.frame, message, title);
	}
	public static void showWarning(Container c, Object message, String title) {
		showDialog(c, message, title, WARNING_MESSAGE);
	}
	
	// Default Error
	public static void showError(Object message, String title) {
		showError(EBK.frame, message, title);
	}
	public static void showError(Container c, Object message, String title) {
		showDialog(c, message, title, ERROR_MESSAGE);
	}
	
	// main shower method
	public static void showDialog(Container c, Object message, String title,
															int messageType) {
		showDialog(c, message, title, messageType, true);
	}
	
	public static void showDialog(Container c, Object message, String title,
														int type, boolean modal) {
		showDialog(c, message, title, type, modal, toMessageIcon(type));
	}
	
	/**
	 * Any container that is neither a Dialog nor a Frame, including null, gives an ownerless
	 * dialog. pack runs before centering so the size used for centering is final. For a modal
	 * dialog, setVisible blocks until the dialog is closed.
	 */
	public static void showDialog(Container container, Object message, String title,
											int type, boolean modal, Icon icon) {
		EBKDialog ebk;
		if (container instanceof Dialog) {
			ebk = new EBKDialog((Dialog) container, message, title, type, modal, icon);
		} else if (container instanceof Frame) {
			ebk = new EBKDialog((Frame)container, message, title, type, modal, icon);
		} else {
			ebk = new EBKDialog((Frame)null, message, title, type, modal, icon);		
		}
		ebk.pack();
		SwingUtility.centerComponent(container, ebk);
		ebk.setVisible(true);
	}
	
	/**
	 * Fields are stored before installComponents because the create methods read them;
	 * createNorthPane uses title and messageIcon. Overrides of those methods run inside the
	 * superclass constructor, before a subclass's own field initializers.
	 */
	private void init(Object message, String title, int messageType, Icon messageIcon) {
		this.messageType = messageType;
		this.message = message;
		this.title = title;
		this.messageIcon = messageIcon;
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		installComponents();
	}
	/**
	 * Each dimension is clamped separately: a packed size of 200 by 150 becomes 285 by 150.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		d.width = Math.max(MIN_WIDTH, d.width);
		d.height = Math.max(MIN_HEIGHT, d.height);
		return d;
	}
//=========================================================================
//	Mutators
//=========================================================================		
	public Object getMessage() { return message; }
	public Container getNorthPane() { return northPane; }
	public Container getButtonPane() { return buttonPane; }
	public Container getMessagePane() { return messagePane; }
	
	/**
	 * Rebuilds the center region from the new message; setPane swaps it in and validates only if
	 * the dialog is visible.
	 */
	public void setMessage(Object message) {
		this.message = message;
		setMessagePane(createMessagePane());
	}
	
	/**
	 * Records the type and repaints when it changes; the window title and header icon are left as
	 * they are.
	 */
	public void setMessageType(int messageType) {
		if (this.messageType != messageType) {
			this.messageType = messageType;
			
			repaint();
		}
	}
	
	public int getMessageType() { return messageType; }

	public void setNorthPane(Container northPane) {
		setPane(this.northPane, northPane, BorderLayout.NORTH);
		this.northPane = northPane;
	}
	
	public void setMessagePane(Container messagePane) {
		setPane(this.messagePane, messagePane, BorderLayout.CENTER);
		this.messagePane = messagePane;
	}
	
	public void setButtonPane(Container buttonPane) {
		setPane(this.buttonPane, buttonPane, BorderLayout.SOUTH);
		this.buttonPane = buttonPane;
	}
	
	/**
	 * The old pane is removed only while it is still a child of the content pane, and a null new
	 * pane just empties the slot. Validation happens only when the dialog is visible, because pack
	 * lays everything out before the first show.
	 */
	private void setPane(Container oldPane, Container newPane, Object con) {
		Container pane = getContentPane();
	
		if (oldPane != null)
			if ( oldPane.getParent() == pane)
				pane.remove(oldPane);
				
		if (newPane != null)
			pane.add(newPane, con);
		
		if (isVisible()) {
			validate();
		}
	}
	
	/**
	 * Relies on the glass pane being the GlassPane installed by installComponents; any other glass
	 * pane set later makes the cast throw ClassCastException.
	 */
	public void block(boolean block) {
		((GlassPane)getGlassPane()).block(block);
	}
	
	/**
	 * The layout is set before the panes are added because setPane passes BorderLayout
	 * constraints.
	 */
	protected void installComponents() {
		Container cp = getContentPane();
		cp.setLayout(createContentPaneLayout());
		setGlassPane(new GlassPane());
		setNorthPane(createNorthPane());
		setMessagePane(createMessagePane());
		setButtonPane(createButtonPane());	
	}

	/**
	 * The default row is a single OK button that disposes the window. It is also the root pane's
	 * default button, so Enter triggers it. A subclass can return its own array, and null or an
	 * empty array gives an empty button pane.
	 */
	protected JButton[] getButtons() {
		JButton [] buttons = new JButton[1];
		
		// Create buttons
		//----------------------------------------------
		buttons[0] = new JButton(OKAY);
		
		buttons[0].addActionListener(SwingUtility.getDisposeWindowListener());

		getRootPane().setDefaultButton(buttons[0]);

		return buttons;
	}
	
	protected Container createNorthPane()
	{
		// A preferred width of 1 leaves the dialog width to the other regions and fixes the header
		// at 40 pixels high; the border reserves 3 pixels at the bottom for its lines.
		JPanel pane = new IxrabexStripedPanel(new BorderLayout());
		
		pane.setBorder(new TitleIconPaneBorder());

		pane.setPreferredSize(new Dimension(1, 40));
		
		
		titleLabel = new JLabel(title,SwingConstants.LEFT);
		titleLabel.setOpaque(false);
		titleLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
		SwingUtility.setFontBold(titleLabel);
		pane.add(titleLabel, BorderLayout.WEST);
		
		iconLabel = new JLabel(messageIcon, SwingConstants.RIGHT);
		iconLabel.setOpaque(false);
		iconLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
		pane.add(iconLabel, BorderLayout.EAST);

		return pane;
	}

	/**
	 * titleLabel exists only once createNorthPane has run, so this works only after construction.
	 */
	protected void setNorthTitle(String str) {
		titleLabel.setText(str);
	}
	
	/**
	 * The field is set even when the header does not exist yet, so createNorthPane picks the icon
	 * up when it builds iconLabel.
	 */
	public void setMessageIcon(Icon icon) {
		messageIcon = icon;
		if (iconLabel != null)
			iconLabel.setIcon(messageIcon);
	}
	
	/**
	 * Chooses the center by message kind. Null gives an empty Container, and a Container is used
	 * directly. Another Component is centered in a FlowLayout panel, and anything else becomes
	 * text with one label per line. For "Saved\nDone", the labels go in rows gridy 0 and 1 of a
	 * GridBagLayout, anchored west.
	 */
	protected Container createMessagePane()
	{
		Container result;
		Object message = getMessage();
		if (message == null)
			result = new Container();
		else if (message instanceof Container)
			result = (Container)message;
		else {
			JPanel auxPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			
			result = auxPanel; 
			if (message instanceof Component)
				auxPanel.add((Component)message);
			else {
				((JComponent)auxPanel).setBorder(new EmptyBorder(5,5,5,5));
				GridBagConstraints co = new GridBagConstraints();
				
				co.gridx = co.gridy = 0;
				co.anchor = GridBagConstraints.WEST;
				((JPanel)auxPanel).setLayout(new GridBagLayout());
				// Tabs are expanded using getTabAmount before the text is split on newlines.
				String [] str = Str.replaceTabs(message.toString(), getTabAmount()).split("\n");
				while (co.gridy < str.length)
					auxPanel.add(new JLabel(str[co.gridy++]), co);
			}
		}
		
		// Only JComponents get the 40-pixel minimum height; when the message is itself a
		// JComponent, its own preferred size is overwritten here.
		if (result instanceof JComponent) {
			Dimension pref = result.getPreferredSize();
			pref.height = Math.max(40, pref.height);
			((JComponent)result).setPreferredSize(pref);
		}
			
		return result;
	}
		
	/**
	 * Buttons sit right-aligned under a separator, with 5 pixels of margin on each side.
	 */
	protected Container createButtonPane()
	{
		JButton[] buttons = getButtons();
		Container result;
		
		if (buttons == null || buttons.length == 0)
			result = new Container();
		else {
			JPanel auxPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			
			for(int i = 0;i < buttons.length; i++)
				auxPanel.add(buttons[i]);
			
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(new EmptyBorder(0, 5, 0, 5));
			panel.add(new JSeparator(), BorderLayout.NORTH);
			panel.add(auxPanel, BorderLayout.EAST);
			result = panel;
		}
		
		return result;
	}
	
	protected LayoutManager createContentPaneLayout()
	{
		return new BorderLayout(5, 5);
	}
	
	// Returns the number of spaces needed to replace a tab 
	protected int getTabAmount() { return 3; }
	
	
	private static final Insets titleIconInsets = new Insets(0, 0, 3, 0);
	/**
	 * Draws a two-tone line along the bottom of the header, Separator.foreground at h-2 and
	 * Separator.background at h-1, inside the 3-pixel bottom inset.
	 */
	public static class TitleIconPaneBorder extends AbstractBorder {
		public void paintBorder (Component c, Graphics g, int x, int y, int w, int h) {
			g.setColor(UIManager.getColor("Separator.foreground"));
			g.drawLine(x, h-2, w, h-2);		
			g.setColor(UIManager.getColor("Separator.background"));
			g.drawLine(x, h-1, w, h-1);		
		}
		
		public Insets getBorderInsets(Component c) {
			return titleIconInsets;
		}
		
		/**
		 * Copies the shared insets into the caller's object rather than returning the static
		 * instance.
		 */
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.top = titleIconInsets.top;
			insets.left = titleIconInsets.left;
			insets.bottom = titleIconInsets.bottom;
			insets.right = titleIconInsets.right;
			return insets;
		}
	}
	
	//=============================================================
	//	Returns a string representing message type passed in
	protected String getMessageType(int type) {
		return EBKDialog.toMessageType(type);
	}
	
	//=============================================================
	//	Returns an Icon depending on the messageType
	protected Icon getMessageIcon(int type) {
		return EBKDialog.toMessageIcon(type);
	}
	
	//=============================================================
	//	Returns an Icon object based on the messageType passed in
	private static Icon toMessageIcon(int type) {
		return (Icon)getObject(type, 1);
	}
	
	//=============================================================
	//	Returns a String based on the messageType passed in
	private static String toMessageType(int type) {
		return (String)getObject(type, 0);
	}

	//=============================================================
	//	Returns either the name (objectType 0) or the icon
	//	(objectType 1) for the messageType passed in
	protected static Object getObject(int type, int objectType) {
		switch(type) {
			case ERROR_MESSAGE:
				if (objectType == 0) return "Error";
				else if (objectType == 1) return UIManager.getIcon("OptionPane.errorIcon");
				else return null;
			case INFORMATION_MESSAGE:
				if (objectType == 0) return "Information";
				else if (objectType == 1) return UIManager.getIcon("OptionPane.informationIcon");
				else return null;
			case WARNING_MESSAGE:
				if (objectType == 0) return "Warning";
				else if (objectType == 1) return UIManager.getIcon("OptionPane.warningIcon");
				else return null;
			case QUESTION_MESSAGE:
				if (objectType == 0) return "Question";
				else if (objectType == 1) return UIManager.getIcon("OptionPane.questionIcon");
				else return null;
			default: return null;
		}
	}


	public void windowOpened	(WindowEvent e){}
	public void windowClosing	(WindowEvent e) {}
	public void windowClosed	(WindowEvent e){}
	public void windowIconified	(WindowEvent e){}
	public void windowDeiconified (WindowEvent e){}
	public void windowActivated	(WindowEvent e){}
	public void windowDeactivated	(WindowEvent e){}
}
