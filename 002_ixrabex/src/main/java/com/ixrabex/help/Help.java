/*
 * Runs the help window: a frame with a topic tree on the left, an HTML pane on the right and a row
 * of back, forward, print and refresh buttons. The constructor reads the header and footer HTML
 * once, then builds the components. setTopic finds a leaf by its ID and selects it, and the tree's
 * selection events go to HelpEventHandler. show() sizes or raises the frame and starts a
 * TopicLoader. The loader blocks input through the glass pane, loads header, topic file and footer
 * into a fresh document, and then restores the scroll position or moves to the top.
 */
package com.ixrabex.help;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;
import com.ixrabex.swing.tree.HoverTreeCellRenderer;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class Help
{
	public static final String helpIconName = "help.png";
	public static final String help32IconName = "help_32.png";
	public static final String helpLogoName = "help_logo.png";
	public static final String printIconName = "print.png";
	public static final String backIconName = "back.gif";
	public static final String forwardIconName = "forward.gif";
	public static final String refreshIconName = "refresh.png";
	public static final String helpTopicIconName = "help_topic.gif";
	public static final String helpBookOpenIconName = "help_book_open.gif";
	public static final String helpBookClosedIconName = "help_book_closed.gif";

	protected HelpContents contents;
	protected History history;
	protected JEditorPane htmlPane;
	protected HelpEventHandler eventHandler;

	private JFrame frame;
	private JTree tree;
	private JSplitPane splitPane;
	/**
	 * Set by topicLoaded so the event handler is attached to htmlPane as a mouse and hyperlink
	 * listener only once, after the first document has loaded.
	 */
	private boolean addedMouseListeners = false;
	/**
	 * Left empty when contents supplies no header or footer file, so readHTML then adds nothing
	 * around the topic.
	 */
	private String headerHTML = "";
	private String footerHTML = "";

	/**
	 * initComponents must run before the divider and glass pane are set, because it creates frame
	 * and splitPane; the glass pane must be a GlassPane since TopicLoader casts it.
	 */
	public Help(HelpContents contents)
	{
		this.contents = contents;
		this.history = new History();
		this.eventHandler = new HelpEventHandler(this);

		// create all components and menus
		initCache();
		initComponents();
		new HelpPopupMenu(this);
		this.splitPane.setDividerLocation(185);
		this.frame.setLocation(0, 0);
		this.frame.setGlassPane(new GlassPane());
	}

	public void setDefaultTopic()
	{
		setTopic(contents.getDefaultTopicID());
	}

	/**
	 * Returns false for an empty ID or when no leaf carries that ID; otherwise selecting the path
	 * notifies the tree's selection listener.
	 */
	public boolean setTopic(String id)
	{
		if (Str.isEmpty(id))
			return false;
		DefaultMutableTreeNode node = findNode(
			(DefaultMutableTreeNode)tree.getModel().getRoot(), id);
		if (node == null)
			return false;
		setSelectionPath(new TreePath(node.getPath()));
		return true;
	}

	void setSelectionPath(TreePath path)
	{
		// The path is expanded before it is selected so the node is visible when it becomes the
		// selection.
		tree.expandPath(path);
		tree.getSelectionModel().setSelectionPath(path);
	}

	void show(HelpTopic topic, boolean isHistoryItemEvent)
	{
		show(topic, isHistoryItemEvent, true);
	}

	/**
	 * With load false or a null topic, this only shows or raises the frame. The first showing caps
	 * the size at 835x600, so an 800x600 screen gives 800x600.
	 */
	void show(HelpTopic topic, boolean isHistoryItemEvent, boolean load)
	{
		if (!frame.isVisible())
		{
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setSize(Math.min(screen.width, 835), Math.min(screen.height, 600));
			frame.setVisible(true);
		}
		else if (!frame.isActive())
			frame.toFront();

		// if we should load the topic then hand it to the topic loader
		if (topic != null && load)
		{
			// the loader sets the document on the event thread when it finishes
			new TopicLoader(this, topic, isHistoryItemEvent).start();
		}
	}

	HTMLDocument getDocument()
	{
		return (HTMLDocument)htmlPane.getDocument();
	}

	/**
	 * Each topic gets a new document whose base comes from contents, so relative links and images
	 * resolve against it. IgnoreCharsetDirective keeps a charset meta tag in a page from
	 * interrupting the HTML parse.
	 */
	private HTMLDocument createDocument()
	{
		HTMLDocument document = (HTMLDocument)htmlPane.getEditorKit().createDefaultDocument();
		document.setBase(contents.getBase());
		document.putProperty("IgnoreCharsetDirective", new Boolean(true));
		return document;
	}

	/**
	 * construct does no background work; all loading happens in finished. Input stays blocked from
	 * start until the topic is in the pane, and it is unblocked before topicLoaded restores the
	 * scroll position.
	 */
	private static class TopicLoader extends SwingWorker
	{
		HelpTopic topic;
		boolean isHistoryItemEvent;
		private final Help help;

		private TopicLoader(Help help, HelpTopic topic, boolean isHistoryItemEvent)
		{
            this.help=help;
			this.topic = topic;
			this.isHistoryItemEvent = isHistoryItemEvent;
		}

		public void start()
		{
			((GlassPane)help.frame.getGlassPane()).block(true);
			super.start();
		}

		public Object construct()
		{
			return null;
		}

		public void finished()
		{
			help.loadTopic(topic);
			((GlassPane)help.frame.getGlassPane()).block(false);
			help.topicLoaded(isHistoryItemEvent);
		}
	}

	private void loadTopic(HelpTopic topic)
	{
		htmlPane.setDocument(createDocument());
		htmlPane.setText(readHTML(topic));
	}

	/**
	 * The cast expects htmlPane to sit in a viewport inside a JScrollPane, as set up in
	 * initComponents. For history navigation the saved scroll values are reapplied, and isLoading
	 * is cleared only after both are set; otherwise a caret at 0 shows the top of the page.
	 */
	private void topicLoaded(boolean isHistoryItemEvent)
	{
		if (isHistoryItemEvent)
		{
			HistoryItem item = history.getItem();
			JScrollPane pane = (JScrollPane)htmlPane.getParent().getParent();
			pane.getVerticalScrollBar().setValue(item.verticalScrollBarValue);
			pane.getHorizontalScrollBar().setValue(item.horizontalScrollBarValue);
			item.isLoading = false;
		}
		else
			htmlPane.setCaretPosition(0);

		// now that we have an initial document we add the event listeners
		if (!addedMouseListeners)
		{
			addedMouseListeners = true;
			htmlPane.addMouseListener(eventHandler);
			htmlPane.addHyperlinkListener(eventHandler);
		}
	}

	/**
	 * Depth-first search in child order that compares IDs only on leaves, whose user objects must
	 * be HelpTopic, and recurses into branches; the first match wins and null means no leaf
	 * matched.
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, String id)
	{
		DefaultMutableTreeNode child, found;
		Enumeration enumeration = node.children();

		while (enumeration.hasMoreElements())
		{
			child = (DefaultMutableTreeNode)enumeration.nextElement();
			if (child.isLeaf())
			{
				if (((HelpTopic)child.getUserObject()).getID().equals(id))
					return child;
			}
			else if ((found = findNode(child, id)) != null)
				return found;
		}
		return null;
	}

	/**
	 * Builds the page from the current tree selection, so a path with at least two components must
	 * be selected. For Root > Backup > Schedules > Daily, #SECTION# becomes "Backup" and
	 * #SUBSECTIONS# becomes "» Schedules » Daily", with Daily shown in bold black.
	 */
	private String readHTML(HelpTopic topic)
	{
		// get the file for the topic
		File file = topic.getFile();
		// Presized to header plus file length in bytes plus footer, which roughly matches the
		// final size.
		StringBuffer html = new StringBuffer(
			headerHTML.length() + (int)file.length() + footerHTML.length());

		// get the sub sections we need
		StringBuffer subsections = new StringBuffer("<font style=\"font-size: 8px; color: #666666;\">");
		TreePath path = tree.getSelectionPath();
		Object obj;
		int count = path.getPathCount();

		// Starts at 2 to skip the root and the section, which goes into #SECTION# instead.
		for (int i = 2; i < count; i++)
		{
			obj = path.getPathComponent(i);
			subsections.append("&#187;&nbsp;");

			if (i == count-1)
				subsections.append("<font color=#000000><b>").append(obj).append("</b></font>");
			else
				subsections.append(obj).append("&nbsp;");
		}
		subsections.append("</font>");

		// inject the values into the header HTML and pre-pend that
		html.append(headerHTML
			.replaceFirst("#SECTION#", path.getPathComponent(1).toString())
			.replaceFirst("#SUBSECTIONS#", subsections.toString()));

		// read and append the actual help document
		html.append(readHTML(file));

		// append the footer
		html.append(footerHTML);
		return html.toString();
	}

	/**
	 * Reads the whole file into a buffer sized by its length and decodes it with the platform
	 * default charset. Any exception, such as a missing file, returns contents.getLoadError() in
	 * place of the page.
	 */
	private String readHTML(File file)
	{
		try
		{
			byte[] buf = new byte[(int)file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(buf);
			try { in.close(); } catch (Exception e) { }
			return new String(buf);
		}
		catch (Exception e)
		{ return contents.getLoadError(); }
	}

	/**
	 * Runs once in the constructor; a null file keeps the empty default.
	 */
	private void initCache()
	{
		File file = contents.createHeader();
		if (file != null)
			headerHTML = readHTML(file);

		file = contents.createFooter();
		if (file != null)
			footerHTML = readHTML(file);
	}

	private void initComponents()
	{
		frame = new JFrame("ixraBex Backup Help");
		frame.setIconImage(IxrabexImageResource.get(helpLogoName).getImage());
		// EXIT_ON_CLOSE ends the whole JVM when this window is closed.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// initialize the tree
		tree = new JTree(new DefaultTreeModel(contents.createRootNode()));
		HoverTreeCellRenderer cellRenderer = new HoverTreeCellRenderer(tree);
		Icon icon = IxrabexImageResource.get(helpTopicIconName);
		cellRenderer.setLeafIcon(icon);
		icon = IxrabexImageResource.get(helpBookOpenIconName);
		cellRenderer.setOpenIcon(icon);
		icon = IxrabexImageResource.get(helpBookClosedIconName);
		cellRenderer.setClosedIcon(icon);
		tree.setCellRenderer(cellRenderer);
		tree.setScrollsOnExpand(true);
		tree.addTreeSelectionListener(eventHandler);

		// initialize the EditorPane
		htmlPane = new JEditorPane();
		htmlPane.setBorder(null);
		htmlPane.setEditable(false);
		htmlPane.setContentType("text/html");
		htmlPane.setSelectionColor(IxrabexColor.darkBlue);
		htmlPane.setEditorKit(new HTMLEditorKit());
		JScrollPane treeScrollPane = ComponentFactory.createScrollPane(tree);
		treeScrollPane.setBorder(BorderFactory.createEtchedBorder());

		// create the tab pane
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Contents", treeScrollPane);

		// initialize the ScrollPane
        final JScrollPane htmlScrollPane = ComponentFactory.createScrollPane(htmlPane);
		// Scroll changes go to the event handler so it can follow the current scroll position.
		htmlScrollPane.getVerticalScrollBar().addAdjustmentListener(eventHandler);
		htmlScrollPane.getHorizontalScrollBar().addAdjustmentListener(eventHandler);
		htmlScrollPane.setBorder(null);

		// pack everything into split pane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(tabbedPane);
		splitPane.setRightComponent(htmlScrollPane);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);

		JButton backButton = new HelpToolBarButton(this, eventHandler.getPreviousItemAction());
		JButton forwardButton = new HelpToolBarButton(this, eventHandler.getNextItemAction());
		JButton printButton = new HelpToolBarButton(this, eventHandler.getPrintAction());
		JButton refreshButton = new HelpToolBarButton(this, eventHandler.getRefreshAction());

		// The forward button's preferred size is copied to the others so all four buttons share
		// one size.
		Dimension size = forwardButton.getPreferredSize();
		backButton.setPreferredSize(size);
		printButton.setPreferredSize(size);
		refreshButton.setPreferredSize(size);

		// create the toolbar
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(backButton);
		buttonPanel.add(forwardButton);
		buttonPanel.add(printButton);
		buttonPanel.add(refreshButton);

		JPanel contentPane = (JPanel)frame.getContentPane();
		contentPane.setLayout(new BorderLayout(0, 1));
		contentPane.add(buttonPanel, BorderLayout.NORTH);
		contentPane.add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Toolbar button that shows the action's name under its icon, in 10-point text with no gap.
	 */
	private static class HelpToolBarButton extends ToolBarButton
	{
		private final Help help;

		private HelpToolBarButton(Help help, Action action)
		{
			super(action);
			this.help = help;
            setText((String)action.getValue(Action.NAME));
            SwingUtility.setFontSize(this, 10);
            setIconTextGap(0);
			setHorizontalTextPosition(JButton.CENTER);
            setVerticalTextPosition(JButton.BOTTOM);
		}
	}
}
