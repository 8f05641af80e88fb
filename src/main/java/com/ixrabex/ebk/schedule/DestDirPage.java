/*
 * A schedule wizard page where the user picks the backup destination from a directory tree of the
 * user's files. The tree opens on the schedule's saved destination, or on the path from
 * EBK.getTodayPath for a new schedule. Each selection shows the file's display path in the header
 * label and stores its EFS path in the schedule. A page event is fired for every selection except
 * the first. The header also holds a button bound to the make-directory action for the same tree.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.tree.DirectoryTree;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class DestDirPage extends SchedulePage implements TreeSelectionListener {

	private static final String TITLE = "Destination Directory";
	private static final String DESCRIPTION =
		"Choose where to backup your files for this schedule.";
	
	private static final String HELPTIP = 
		"This allows you to specifiy which directory within your silo this schedule" +
		" will backup files to.  You can create a new directory by clicking the \"New Directory\"" +
		" button located at the top-right corner of the file display.\n\n" +
		"NOTE: You can only backup to a \"Today\" folder.";
	
	private JLabel destLabel;
	/**
	 * Starts true and flips on the first selection, so that selection alone fires no page event.
	 */
	private boolean firstSelection = true;
	
	public DestDirPage(Schedule s)
	{
		super(s, new BorderLayout(0,0));
	}

	/**
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) 
	{
		// get current selection
		TreePath path = e.getNewLeadSelectionPath();
		// A null lead path, such as after the selection is cleared, leaves the label and the
		// schedule's destination as they were.
		if ( path != null ) 
		{
			// The cast relies on DirectoryTree supplying EFSFileTreeNode nodes.
			EFSFileTreeNode node = (EFSFileTreeNode)path.getLastPathComponent();
			if ( node != null ) 
			{
				destLabel.setText(node.getEFSFile().getDisplayPath());
				schedule.setDestinationPath(node.getEFSFile().getEFSPath());
				
				// fire event, except for the initial selection
				if ( firstSelection ) 
					firstSelection = false;
				else
					firePageEvent(createPageValidEvent(e));
			}
		}
		
	}
	
	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	protected void pageOnScreen() {	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTip(JComponent)
	 */
	public String getHelpTip(JComponent comp) 
	{
		return HELPTIP;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getTitle()
	 */
	public String getTitle() 
	{
		return TITLE;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTopicID()
	 */
	public String getHelpTopicID() 
	{
		return null;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getDescription()
	 */
	public String getDescription() 
	{
		return DESCRIPTION;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#isPageValid()
	 */
	public boolean isPageValid() 
	{
		// Any selected directory is accepted here; the page never blocks the wizard.
		return true;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#initComponents()
	 */
	protected void initComponents() 
	{
		// build path
		String fpath;
		// An existing schedule reopens on its saved destination, while a new one starts at the
		// Today path.
		if ( schedule.exists() )
			fpath = schedule.getDestinationPath();
		else
			fpath = EBK.getTodayPath();
		
		// create tree
		JTree tree = new DirectoryTree(fpath, false);
		tree.addTreeSelectionListener(this);
		
		// create destination label
		destLabel = new JLabel("",JLabel.LEFT);
		destLabel.setBorder(null);
		destLabel.setVerticalAlignment(JLabel.BOTTOM);
		
		// create right panel and buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		// The make-directory action is given this tree, so the button acts on it.
		buttonPanel.add(new ToolBarButton(ActionManager.getMKDIRAction(tree)));
		
		// create header panel
		JPanel headerPanel = new JPanel(new BorderLayout(0,0));
		headerPanel.add(SwingUtility.setFontSize(destLabel, 10), BorderLayout.WEST);
		headerPanel.add(buttonPanel, BorderLayout.EAST);
		add(headerPanel, BorderLayout.NORTH);	
		add(ComponentFactory.createScrollPane(tree), BorderLayout.CENTER);
	}

}
