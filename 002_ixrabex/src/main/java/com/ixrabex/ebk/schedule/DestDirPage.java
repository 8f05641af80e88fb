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

/**
 * Holds configuration components for selecting
 * the what directory the schedule should save
 * the files too - must have a "today" directory parent
 */
public class DestDirPage extends SchedulePage 
	implements TreeSelectionListener
{
	private static final String TITLE = "Destination Directory";
	private static final String DESCRIPTION = "Choose where to backup your files for this schedule.";
	private static final String HELPTIP = "This allows you to specifiy which directory within " +
										  "your silo this schedule will backup files to.  You " +
										  "can create a new directory by clicking the \"New " +
										  "Directory\" button located at the top-right corner of " +
										  "the file display.\n\nNOTE: You can only backup to a \"Today\" folder.";
	
	private JLabel destLabel;
	/**
	 * The first selection event updates the label and schedule but raises no page event. Later
	 * selections raise one.
	 */
	private boolean firstSelection = true;
	
	/**
	 * Creates a new directory page
	 * 
	 * @param s the schedule
	 */
	public DestDirPage(Schedule s)
	{
		super(s, new BorderLayout(0, 0));
	} // constructor
	
	/**
	 * Fired when the JTree selection changes
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		// This is null when the selection is cleared; the label and schedule then keep their
		// previous destination.
		TreePath tp = e.getNewLeadSelectionPath();
		EFSFileTreeNode node;
		
		if (tp != null)
		{
			node = (EFSFileTreeNode) tp.getLastPathComponent();
			
			if (node != null)
			{
				// set selection in label and schedule object
				destLabel.setText(node.getEFSFile().getDisplayPath());
				// The label shows the display path while the schedule stores the EFS path.
				schedule.setDestinationPath(node.getEFSFile().getEFSPath());
				
				if (firstSelection) firstSelection = false;
				else this.firePageEvent(createPageValidEvent(e));
			} // if
		} // if
	} // valueChanged
	
	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	protected void pageOnScreen()
	{
	} // pageOnScreen
	
	/**
	 * Gets the help tip
	 * 
	 * @return the page help string
	 */
	public String getHelpTip(JComponent c)
	{
		return HELPTIP;
	} // getHelpTip
	
	/**
	 * Retrieves the page title
	 * 
	 * @return the title string
	 */
	public String getTitle()
	{
		return TITLE;
	} // getTitle
	
	/**
	 * The online help topic
	 */
	public String getHelpTopicID()
	{
		return null;
	} // getHelpTopicID
	
	/**
	 * Retrieves the page description
	 * 
	 * @return the page description
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	} // getDescription
	
	/**
	 * The destination comes only from tree selections, so nothing is checked here.
	 */
	public boolean isPageValid()
	{
		return true;
	} // isPageValid
	
	/**
	 * Initializes the destination components
	 */
	protected void initComponents()
	{
		JTree dirtree;
		JPanel destPanel;
		JPanel row;
		
		String path;
		
		// see if we are updating or creating a new schedule
		if (schedule.exists()) 
		{
			path = schedule.getDestinationPath();
		} else
		{
			path = EBK.getTodayPath();
		} // else
		
		dirtree = new DirectoryTree(path, false);
		
		// listen for selection changes
		dirtree.addTreeSelectionListener(this);
		
		// create destination text label
		destLabel = new JLabel("", JLabel.LEFT);
		destLabel.setBorder(null);
		destLabel.setVerticalAlignment(JLabel.BOTTOM);
		
		// create mkdir button
		destPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		// The new-directory action is bound to this tree.
		destPanel.add(new ToolBarButton(ActionManager.getMKDIRAction(dirtree)));
		
		// layout label and button
		row = new JPanel(new BorderLayout(0, 0));
		row.add(SwingUtility.setFontSize(destLabel, 10), BorderLayout.WEST);
		row.add(destPanel, BorderLayout.EAST);
		
		// add two panels to wizard page
		add(row, BorderLayout.NORTH);
		
		add(ComponentFactory.createScrollPane(dirtree), BorderLayout.CENTER);
	} // initComponents
	
} // DestDirPage
