/*
 * Builds a panel around a checkbox tree that shows either local files or remote EFS files, as set
 * by isLocal. Above the scrolled tree sit a title and a tool bar; below it sit a status bar and a
 * backup or restore button. A selection listener fills the status bar with the selected node's
 * name, icon, size and modification time. A mouse listener shows a context menu on right click and
 * runs the file-properties action on a double-clicked leaf. isLocal also decides whether node user
 * objects are read as File or EFSFile.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.actions.DeleteEFSFileAction;
import com.ixrabex.ebk.dialogs.RenameFileDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.StatusBarBorder;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreePane extends JPanel implements IxrabexColor
{
	/**
	 * Fixed at construction. It chooses local behaviour (File nodes, backup) or remote behaviour
	 * (EFSFile nodes, restore) in every builder method.
	 */
	boolean isLocal;
	CheckBoxTree tree;

    public TreePane(CheckBoxTree tree, boolean isLocal)
    {
        super(new BorderLayout(5, 5));
        // Both fields are set before the builders run, because createCenterPane, createSouthPane
        // and createPopups all read them.
        this.tree = tree;
        this.isLocal = isLocal;
     
        add(createCenterPane(), BorderLayout.CENTER);
        add(createSouthPane(), BorderLayout.SOUTH);
        
        createPopups();
    }
    
    /**
     * Returns a two-row panel. The top row is a status bar of three bordered labels; below it are
     * a prompt and the backup or restore button, placed left or right by isLocal.
     */
    private JPanel createSouthPane()
    {
    	int height = 22;
    	CompoundBorder border = new CompoundBorder(new StatusBarBorder(), BorderFactory.createEmptyBorder(1, 1, 0, 0));
    	JPanel statusPanel = new JPanel(new GridBagLayout());
    	statusPanel.setBorder(null);
    	
    	JLabel filename = new JLabel();
    	filename.setBorder(border);
    	// A preferred width of 1 leaves the sizing to the grid bag: with fill HORIZONTAL and
    	// weightx 1, this label takes all the width the fixed 65- and 100-pixel labels leave over.
    	filename.setPreferredSize(new Dimension(1, height));
    	
    	JLabel fileSizeLabel = new JLabel();
    	fileSizeLabel.setBorder(border);
    	fileSizeLabel.setPreferredSize(new Dimension(65, height));
    	
    	JLabel timeLabel = new JLabel();
    	timeLabel.setBorder(border);
    	timeLabel.setPreferredSize(new Dimension(100, height));
    	
    	tree.addTreeSelectionListener(new TreeSelectionListener()
    	{
    		// The Date and the format are kept in the listener and reused for every selection
    		// event.
    		Date date = new Date();
    		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    		public void valueChanged(TreeSelectionEvent event)
			{
    			IxrabexTreeNode node = (IxrabexTreeNode)tree.getLastSelectedPathComponent();
    			
    			// When the selection is cleared the node is null, and the labels keep their last
    			// text.
    			if ( node != null )
    			{
    				double size = 0d;
    				long time = 0;
	    			// Local nodes are expected to hold java.io.File and remote nodes EFSFile, to
	    			// match the casts below.
	    			if ( isLocal )
	    			{
	    				File file = (File)node.getUserObject();
	    				filename.setText(Shell.getDisplayName(file));
	    				filename.setIcon(node.getIcon());
	    				time = file.lastModified();
	    				// Only regular files get a size, so a folder leaves size at 0 and its size
	    				// label is cleared.
	    				if ( file.isFile() == true )
	    					size = file.length();
	    			}
	    			else
	    			{
	    				EFSFile file = (EFSFile)node.getUserObject();
	    				filename.setText(file.getDisplayName());
	    				filename.setIcon(node.getIcon());
	    				// An exception from the remote file leaves time and size at 0, or keeps
	    				// the time if only the later calls failed, so the labels are blanked
	    				// instead of the event failing.
	    				try
	    				{
		    				time = file.lastModified();
		    				if ( file.isFile() == true )
		    					size = file.length();
	    				}
	    				catch(Exception e)
	    				{
	    				}
	    			}
	    			
	    			// A time of 0 clears the time label. File.lastModified returns 0 when it
	    			// cannot read the file, and a remote lookup that threw also leaves 0.
	    			if ( time > 0 )
	    			{
	    				date.setTime(time);
		    			timeLabel.setText(f.format(date));
	    			}
	    			else
	    			{
	    				timeLabel.setText(null);
	    			}
	    			// A size of zero shows nothing, so an empty file looks the same as a folder.
	    			fileSizeLabel.setText(size == 0d ? null : Str.toBytes(size));
    			}
			}
    	});
    	
    	// Grid row 0 holds name, size and time from left to right; only the name column stretches.
    	GridBagConstraints gbc = new GridBagConstraints();
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridy = 0;
    	gbc.gridx = 0;
    	gbc.fill = GridBagConstraints.HORIZONTAL;
    	gbc.weightx = 1d;
    	statusPanel.add(filename, gbc);

    	gbc.fill = GridBagConstraints.NONE;
    	gbc.weightx = 0d;
    	gbc.gridx++;
    	statusPanel.add(fileSizeLabel, gbc);
    	
    	gbc.gridx++;
    	statusPanel.add(timeLabel, gbc);
    	
    	// Prompt text and alignment follow isLocal: local panes read "Backed Up" and align right,
    	// remote panes read "Restored" and align left.
    	String message = new StringBuffer().append("Check the Files to be ").append( isLocal ? "Backed Up" : "Restored").toString();
    	JLabel l = new JLabel(message, isLocal ? SwingConstants.RIGHT : SwingConstants.LEFT);
    	l.setOpaque(false);
    	JButton b1 = new JButton(isLocal ? ActionManager.getBackupAction() : ActionManager.getRestoreAction());
    	// The action's icon is dropped, so the button shows text only.
    	b1.setIcon(null);
    
    	JPanel right = new JPanel(new BorderLayout(5, 5));
    	
    	right.add(l, BorderLayout.CENTER);
    	
    	FlowLayout fl = new FlowLayout( isLocal ? FlowLayout.RIGHT : FlowLayout.LEFT, 0, 0);
    	JPanel p = new JPanel(fl);
    	p.setBorder(null);
    	p.add(b1);
    	// The button goes to the outer edge on the same side as the prompt's alignment.
    	right.add(p, isLocal ? BorderLayout.EAST : BorderLayout.WEST);
    	
    	JPanel sp = new JPanel(new BorderLayout());
    	sp.add(statusPanel, BorderLayout.NORTH);
    	sp.add(right, BorderLayout.CENTER);
    	
    	return sp;
    }
    
    /**
     * The tool bar sits on top and the tree, in a scroll pane, fills the rest.
     */
    private JPanel createCenterPane()
    {
    	JPanel p = new JPanel(new BorderLayout());
    	p.add(createToolBar(), BorderLayout.NORTH);
    	p.add(ComponentFactory.createScrollPane(tree), BorderLayout.CENTER);
    	return p;
    	
    }
    
    /**
     * Builds one popup menu that every right click reuses. Its first entry is the delete action
     * and its last is the file-properties action for this pane's side.
     */
    private void createPopups()
    {
    	final JPopupMenu m = new JPopupMenu();
    	JMenuItem item = m.add(new DeleteEFSFileAction(true));
    	item.setEnabled(!isLocal);
    	
    	m.addSeparator();
    	m.add(ActionManager.getFilePropertiesAction(isLocal));

    	tree.addMouseListener(new MouseAdapter()
    	{
            public void mouseClicked(MouseEvent event)
            {
               int x = event.getX();
               int y = event.getY();
               TreePath path = tree.getPathForLocation(x, y);
			   // Clicks that land on no row are ignored for both buttons.
			   if ( path == null )
				   return;

               if ( SwingUtilities.isRightMouseButton(event) )
               {
					boolean today = false;
                   // Selecting the clicked row first makes actions that work on the current
                   // selection act on this node.
                   tree.setSelectionPath(path);

                   CheckBoxTreeNode node = (CheckBoxTreeNode)path.getLastPathComponent();

                   // Only remote nodes are asked isToday. On the local side today stays false, so
                   // the first two popup components are always disabled there.
                   if ( !isLocal )
				   		today = ((EFSFile)node.getUserObject()).isToday();
                   						  
                   // All three conditions must hold; for example, an enabled remote node whose
                   // file is not from today gets both components disabled.
                   m.getComponent(0).setEnabled(node.isEnabled() && !isLocal && today);
				   m.getComponent(1).setEnabled(node.isEnabled() && !isLocal && today);

                   m.show(event.getComponent(), x, y);
               }
               else if ( SwingUtilities.isLeftMouseButton(event) )
               {
                  // Only a double click goes on from here; other left clicks return.
                  if ( event.getClickCount() != 2 || path == null )
                     return;

                  TreeNode node = (TreeNode)path.getLastPathComponent();
                  // Non-leaf nodes are left alone, so double-clicking a folder does not call the
                  // properties action.
                  if ( node.isLeaf() == false )
                  {
                     return;
                  }

                  tree.setSelectionPath(path);

                  ActionEvent e = new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "", 0);

                  // This picks the properties action by whether the node is a FileTreeNode,
                  // whereas the popup picks it by isLocal.
                  Action a = ActionManager.getFilePropertiesAction(node instanceof FileTreeNode);
                  a.actionPerformed(e);
               }
            }
    	});
    }

    /**
     * Returns a strip with the bold title at the left and right-aligned buttons: delete and
     * restore for remote panes, Calculate and backup for local ones, then refresh for both.
     */
    private JPanel createToolBar()
    {
    	FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 0, 0);
    	JPanel p = new JPanel(layout);
  
        JButton b = null;
        if ( isLocal == false )
        {
        	// the new-folder button is set up but not placed on the tool bar
        	b = new ToolBarButton(ActionManager.getMKDIRAction(EBK.getTree(false)));
        	b.setText(b.getToolTipText());
        	b.setToolTipText(null);
        	SwingUtility.setFontSize(b, 10);
        	b = new ToolBarButton(new DeleteEFSFileAction(false));
        	// Each action button shows its tool-tip text as its label, then the tool tip is
        	// cleared so the text does not appear twice; the font is shrunk to 10 points.
        	b.setText(b.getToolTipText());
        	b.setToolTipText(null);
        	SwingUtility.setFontSize(b, 10);
        	p.add(b);

        	b = new ToolBarButton(ActionManager.getRestoreAction());
        	b.setText(b.getToolTipText());
        	b.setToolTipText(null);
        	SwingUtility.setFontSize(b, 10);
        	p.add(b);
        }
        else
        {
        	b = new ToolBarButton("Calculate");
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// The checked nodes are read when the button is clicked, so the dialog sees
					// the checks as they are at that moment.
					StorageCalculatorDialog dlg = new StorageCalculatorDialog(EBK.frame, tree.getCheckedNodes());
					dlg.setVisible(true);
				}
			});
        	b.setIcon(EBKIcons.get("calculator.png"));
        	// Unlike the action buttons, Calculate keeps its own label and gets a tool tip.
        	b.setToolTipText("Calculate Storage Size");
        	SwingUtility.setFontSize(b, 10);
        	p.add(b);

        	b = new ToolBarButton(ActionManager.getBackupAction());
        	b.setText(b.getToolTipText());
        	b.setToolTipText(null);
        	SwingUtility.setFontSize(b, 10);
        	p.add(b);
        }
        
        b = new ToolBarButton(ActionManager.getRefreshAction(isLocal));
        b.setText(b.getToolTipText());
        b.setToolTipText(null);
        SwingUtility.setFontSize(b, 10);
        p.add(b);
                 
        JLabel title = new JLabel(isLocal ? "Local Files" : EFSFile.DISPLAY_ROOT, SwingConstants.LEFT);
        title.setBorder(new EmptyBorder(0, 2, 0, 0));
        title.setVerticalAlignment(SwingConstants.BOTTOM);
        title.setForeground(IxrabexColor.darkBlue);
        
        Font font = title.getFont();
        // Bold 10-point text in the label's own font family, matching the 10-point buttons.
        title.setFont(new java.awt.Font(font.getFamily(), java.awt.Font.BOLD, 10));
        JPanel pp = new JPanel(new BorderLayout(0, 0));
        
        pp.add(title, BorderLayout.WEST);
        pp.add(p, BorderLayout.CENTER);
        pp.setBorder(null);
        return pp;

    }

    /**
     * Opens RenameFileDialog for the node selected in the remote tree, which it gets from EBK and
     * not from this pane's field.
     */
    private static class RenameAction extends AbstractAction
    {
        private RenameAction()
        {
        	super("Rename", EBKIcons.get("rename.gif"));
        }

        public void actionPerformed(ActionEvent e)
        {
        	// The cast expects the remote tree's selection to be an EFSFileTreeNode; when nothing
        	// is selected, nothing happens.
        	EFSFileTreeNode node = (EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();
       		if ( node != null )
       		{
       			EFSFile file = node.getEFSFile();
       			RenameFileDialog dlg = new RenameFileDialog(EBK.frame, file);
       			dlg.rename();
       		}
        }
    }
}
