/*
 * Builds and drives a help window: a toolbar above a split pane, with a topic tree on the left and
 * an HTML view on the right. Tree selection changes, whether made by the user or through setTopic,
 * go to the event handler. show makes the frame visible or brings it to the front, then starts a
 * TopicLoader. The loader blocks input through the glass pane and reads the topic file. It wraps
 * the file in cached header and footer HTML, with a breadcrumb built from the current tree
 * selection, and restores the saved scroll position when navigating history.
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

/**
 * The Help class is the main class in this package.
 *
 */
public class Help {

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

	private String headerHTML;

	private String footerHTML;

	private JFrame frame;

	private JTree tree;

	private JSplitPane splitPane;

	private boolean addedMouseListeners;

	/**
	 * Order matters: history must exist before the event handler is built, and header and footer
	 * are cached before any topic can load. Components must exist before the split pane and frame
	 * are adjusted. The popup menu is not stored; its constructor receives this object.
	 */
	public Help(HelpContents contents) {
		headerHTML = "";
		footerHTML = "";
		addedMouseListeners = false;
		this.contents = contents;
		history = new History();
		eventHandler = new HelpEventHandler(this);
		initCache();
		initComponents();
		new HelpPopupMenu(this);
		splitPane.setDividerLocation(0xb9);
		frame.setLocation(0, 0);
		// TopicLoader casts the frame's glass pane to GlassPane to block input, so this
		// replacement must happen before any topic is shown.
		frame.setGlassPane(new GlassPane());
	}

	public void setDefaultTopic() {
		setTopic(contents.getDefaultTopicID());
	}

	/**
	 * Returns false for an empty ID or when no leaf carries that ID. Otherwise it expands and
	 * selects the path, which notifies the selection listener added in initComponents.
	 */
	public boolean setTopic(String topicID) {
		if (Str.isEmpty(topicID))
			return false;
		DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) tree.getModel().getRoot(), topicID);
		if (node == null)
			return false;
		setSelectionPath(new TreePath(node.getPath()));
		return true;
	}

	void setSelectionPath(TreePath path) {
		tree.expandPath(path);
		tree.getSelectionModel().setSelectionPath(path);
	}

	void show(HelpTopic topic, boolean isHistoryItemEvent) {
		show(topic, isHistoryItemEvent, true);
	}

	/**
	 * With shouldLoad false, the window is only raised, not reloaded. On first showing, the size
	 * is 835 by 600 clamped to the screen; a 800 by 600 screen gives 800 by 600.
	 */
	void show(HelpTopic topic, boolean isHistoryItemEvent, boolean shouldLoad) {
		if (!frame.isVisible()) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setSize(Math.min(screenSize.width, 835), Math.min(screenSize.height, 600));
			frame.setVisible(true);
		} else if (!frame.isActive())
			frame.toFront();
		if (topic != null && shouldLoad)
			(new TopicLoader(topic, isHistoryItemEvent)).start();
	}

	HTMLDocument getDocument() {
		return (HTMLDocument) htmlPane.getDocument();
	}

	/**
	 * Each load gets a fresh document whose base comes from the contents, so relative links and
	 * images resolve against it. IgnoreCharsetDirective stops the HTML kit from reacting to a
	 * charset declared in a meta tag.
	 */
	private HTMLDocument createDocument() {
		HTMLDocument document = (HTMLDocument) htmlPane.getEditorKit().createDefaultDocument();
		document.setBase(contents.getBase());
		document.putProperty("IgnoreCharsetDirective", new Boolean(true));
		return document;
	}

	private void loadTopic(HelpTopic topic) {
		htmlPane.setDocument(createDocument());
		htmlPane.setText(readHTML(topic));
	}

	/**
	 * The editor sits in a viewport inside the scroll pane, so its parent's parent is the scroll
	 * pane. History loads restore the current item's saved scroll values and clear its isLoading
	 * flag; other loads move the caret to the top.
	 */
	private void topicLoaded(boolean isHistoryItemEvent) {
		if (isHistoryItemEvent) {
			HistoryItem item = history.getItem();
			JScrollPane parent = (JScrollPane) htmlPane.getParent().getParent();
			parent.getVerticalScrollBar().setValue(item.verticalScrollBarValue);
			parent.getHorizontalScrollBar().setValue(item.horizontalScrollBarValue);
			item.isLoading = false;
		} else {
			htmlPane.setCaretPosition(0);
		}
		// The flag ensures the mouse and hyperlink listeners are attached once, on the first
		// completed load, and never duplicated.
		if (!addedMouseListeners) {
			addedMouseListeners = true;
			htmlPane.addMouseListener(eventHandler);
			htmlPane.addHyperlinkListener(eventHandler);
		}
	}

	/**
	 * Depth-first search in child order, returning the first match or null. Only leaves are
	 * compared, so a branch's own user object is never checked. Each leaf's user object must be a
	 * HelpTopic or the cast fails.
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, String topicID) {
		for (Enumeration children = node.children(); children.hasMoreElements();) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children.nextElement();
			if (childNode.isLeaf()) {
				if (((HelpTopic) childNode.getUserObject()).getID().equals(topicID))
					return childNode;
			} else {
				DefaultMutableTreeNode foundNode;
				if ((foundNode = findNode(childNode, topicID)) != null)
					return foundNode;
			}
		}

		return null;
	}

	/**
	 * Needs a tree selection of at least two elements. #SECTION# becomes the element at depth 1,
	 * and #SUBSECTIONS# becomes a breadcrumb of the deeper elements. For root > Backup > Jobs >
	 * Schedule, the breadcrumb is » Jobs » followed by Schedule in bold black. The file body and
	 * the footer are appended after the header.
	 */
	private String readHTML(HelpTopic topic) {
		File file = topic.getFile();
		// The capacity is presized to the total of header, file and footer lengths, so appending
		// rarely needs to grow the buffer.
		StringBuffer buffer = new StringBuffer(headerHTML.length() + (int) file.length() + footerHTML.length());
		StringBuffer subsectionsBuffer = new StringBuffer("<font style=\"font-size: 8px; color: #666666;\">");
		TreePath selectionPath = tree.getSelectionPath();
		int pathCount = selectionPath.getPathCount();
		for (int i = 2; i < pathCount; i++) {
			Object pathComponent = selectionPath.getPathComponent(i);
			subsectionsBuffer.append("&#187;&nbsp;");
			if (i == pathCount - 1)
				subsectionsBuffer.append("<font color=#000000><b>").append(pathComponent).append("</b></font>");
            else
			    subsectionsBuffer.append(pathComponent).append("&nbsp;");
     	}

		subsectionsBuffer.append("</font>");
		buffer.append(headerHTML.replaceFirst("#SECTION#", selectionPath.getPathComponent(1).toString()).replaceFirst("#SUBSECTIONS#",
				subsectionsBuffer.toString()));
		return buffer.append(readHTML(file)).append(footerHTML).toString();
	}

	/**
	 * Reads the whole file into an array sized from its length and decodes it with the platform
	 * default charset. Any failure, such as a missing file, yields the contents' load-error text
	 * instead.
	 */
	private String readHTML(File file) {
		String text;
		try {
			byte bytes[] = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(bytes);
			try {
				in.close();
			} catch (Exception ignored) {
			}
			text = new String(bytes);
		} catch (Exception e) {
			text = contents.getLoadError();
		}
		return text;
	}

	/**
	 * Read once per Help instance. When the contents supply no file, the empty strings set in the
	 * constructor remain.
	 */
	private void initCache() {
		File headerFile = contents.createHeader();
		if (headerFile != null)
			headerHTML = readHTML(headerFile);
		File footerFile = contents.createFooter();
		if (footerFile != null)
			footerHTML = readHTML(footerFile);
	}

	/**
     * TopicLoader worker thread
     */
	private class TopicLoader extends SwingWorker {

		HelpTopic topic;

		boolean isHistoryItemEvent;

		private TopicLoader(HelpTopic topic, boolean isHistoryItemEvent) {
			this.topic = topic;
			this.isHistoryItemEvent = isHistoryItemEvent;
		}

		/**
		 * Blocking happens before the worker starts, so input stays held until finished unblocks
		 * it.
		 */
		public void start() {
			((GlassPane) frame.getGlassPane()).block(true);
			super.start();
		}

		/**
		 * No background work is done here; loading happens entirely in finished.
		 */
		public Object construct() {
			return null;
		}

		/**
		 * Order: replace the document, unblock input, then restore the scroll position or move the
		 * caret on the loaded content.
		 */
		public void finished() {
			loadTopic(topic);
			((GlassPane) frame.getGlassPane()).block(false);
			topicLoaded(isHistoryItemEvent);
		}

	}

	private void initComponents() {
		frame = new JFrame("ixraBex Backup Help");
		frame.setIconImage(IxrabexImageResource.get(helpLogoName).getImage());
		// 2 is DISPOSE_ON_CLOSE, so closing the window disposes the frame rather than exiting the
		// program.
		frame.setDefaultCloseOperation(2);
		tree = new JTree(new DefaultTreeModel(contents.createRootNode()));
		HoverTreeCellRenderer renderer = new HoverTreeCellRenderer(tree);
		renderer.setLeafIcon(IxrabexImageResource.get(helpTopicIconName));
		renderer.setOpenIcon(IxrabexImageResource.get(helpBookOpenIconName));
		renderer.setClosedIcon(IxrabexImageResource.get(helpBookClosedIconName));
		tree.setCellRenderer(renderer);
		tree.setScrollsOnExpand(true);
		tree.addTreeSelectionListener(eventHandler);
		htmlPane = new JEditorPane();
		htmlPane.setBorder(null);
		htmlPane.setEditable(false);
		htmlPane.setContentType("text/html");
		htmlPane.setSelectionColor(IxrabexColor.darkBlue);
		htmlPane.setEditorKit(new HTMLEditorKit());
		JScrollPane treeScrollPane = ComponentFactory.createScrollPane(tree);
		treeScrollPane.setBorder(BorderFactory.createEtchedBorder());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Contents", treeScrollPane);
		JScrollPane htmlScrollPane = ComponentFactory.createScrollPane(htmlPane);
		// Both scroll bars report adjustments to the event handler, so scroll changes of the page
		// are seen there.
		htmlScrollPane.getVerticalScrollBar().addAdjustmentListener(eventHandler);
		htmlScrollPane.getHorizontalScrollBar().addAdjustmentListener(eventHandler);
		htmlScrollPane.setBorder(null);
		// A horizontal split places the tree tab and the page side by side.
		splitPane = new JSplitPane(1);
		splitPane.setLeftComponent(tabbedPane);
		splitPane.setRightComponent(htmlScrollPane);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		JButton previousButton = new HelpToolBarButton(eventHandler.getPreviousItemAction());
		JButton nextButton = new HelpToolBarButton(eventHandler.getNextItemAction());
		JButton printButton = new HelpToolBarButton(eventHandler.getPrintAction());
		JButton refreshButton = new HelpToolBarButton(eventHandler.getRefreshAction());
		// Previous, print and refresh take the next button's preferred size so all four buttons
		// match.
		Dimension prefSize = nextButton.getPreferredSize();
		previousButton.setPreferredSize(prefSize);
		printButton.setPreferredSize(prefSize);
		refreshButton.setPreferredSize(prefSize);
		JPanel toolBar = new JPanel(new FlowLayout(0, 0, 0));
		toolBar.add(previousButton);
		toolBar.add(nextButton);
		toolBar.add(printButton);
		toolBar.add(refreshButton);
		JPanel contentPane = (JPanel) frame.getContentPane();
		contentPane.setLayout(new BorderLayout(0, 1));
		contentPane.add(toolBar, "North");
		contentPane.add(splitPane, "Center");
	}

	private class HelpToolBarButton extends ToolBarButton {

		/**
		 * Shows the action's name as text centred below its icon, with a font size of 10 and no
		 * gap between icon and text.
		 */
		private HelpToolBarButton(Action action) {
			super(action);
			setText((String) action.getValue("Name"));
			SwingUtility.setFontSize(this, 10);
			setIconTextGap(0);
			setHorizontalTextPosition(0);
			setVerticalTextPosition(3);
		}

	}

}
