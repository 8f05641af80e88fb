/*
 * Builds a schedule wizard page that shows the file system as a checkbox tree and writes each
 * check, exclusion, sync mark or filter straight into the schedule. FileEventNode overrides route
 * node changes back through the page's setFile* methods, and exclusion, sync and filter state is
 * read back from the schedule rather than kept on the node. For a new schedule the tree is rooted
 * at Shell.getRoot() at once. For an existing one the tree is detached, a progress bar is shown
 * and FilePageClosure is started. findTreeNodes then re-checks the stored source files in a fresh
 * model and hands it to finishSearch on the event thread, which reattaches it. The finishedSearch
 * flag keeps page-valid events quiet during that restore, and killThread lets the search stop
 * early.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.LabelTextPanel;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.plaf.ixrabex.IxrabexCheckBoxTreeUI;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.swing.tree.FileTreeNodeLoader;
import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;
import com.ixrabex.util.ObjectFilter;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * The page counts as valid as soon as the schedule holds a source file; exclusions, sync marks and
 * filters on their own do not make it valid.
 */
public class FilePage extends SchedulePage
{
	private static final String TITLE = "Files to Backup";
	private static final String DESCRIPTION = "Check the files and/or folders to include in this schedule.";
	private static final String HELPTIP =
		"Check the checkboxes next to the files and/or folders you would like this schedule to backup."
		+ "  If you check a directory, all files and folders contained within that directory will be included in the backup.";

	/**
	 * Polled by search for each source file and by find after each child; setting it true makes
	 * them return early, leaving the remaining source files unmatched.
	 */
	public boolean killThread;
	/**
	 * False while stored files are being re-selected, so the setFile* methods still update the
	 * schedule but fire no page-valid event for each restored node; finishSearch sets it true at
	 * the end.
	 */
	private boolean finishedSearch;
	/**
	 * A new bar is created on every showProgressBar(true), and findTreeNodes and updateProgressBar
	 * use it, so the bar must have been shown before a restore starts; hiding the pane does not
	 * clear this reference.
	 */
	private JProgressBar pbar;
	private JPanel progressPane;
	/**
	 * Counts processed source files for the bar; it is bumped for each found file and each time a
	 * missing file is skipped, and reset to zero in findTreeNodes and finishSearch.
	 */
	private int progressValue;
	public CheckBoxTree fileTree;

    public FilePage( final Schedule _schedule )
    {
    	super( _schedule, new BorderLayout( 0, 0 ) );
    }
    
	/**
	 * The tree starts with an empty-root model and must exist, with its UI, popups and progress
	 * pane, before setScheduleValues runs, because that method replaces the model and shows or
	 * hides the bar.
	 */
	protected void initComponents()
	{
		fileTree = new CheckBoxTree( new FileEventModel( this, null ) );
		fileTree.setUI( new FileTreeUI( this ) );
		createPopups( fileTree );
		EBK.setTreeCellRendererIcons( fileTree, true );

		progressPane = new JPanel( new GridBagLayout() );
		progressPane.setBorder( null );
		
		add( progressPane, BorderLayout.NORTH );
		add( ComponentFactory.createScrollPane( fileTree ), BorderLayout.CENTER);
		
    	setScheduleValues();
	}
	
	// Change schedule files if and only if one has added or removed a file
	private void setFileSelected( File file, boolean isSelected )
	{
        if ( isSelected )
			schedule.addSourceFile( file );
		else
			schedule.removeSourceFile( file );

		// The event makes the wizard re-check isPageValid; it is held back during a restore so
		// re-checking many stored files raises no burst of events.
		if (finishedSearch)
			firePageEvent( createPageValidEvent( null ) );
	}
	
	/**
	 * FileEventNode.setExcluded calls only this method and not its superclass, so exclusion lives
	 * solely in the schedule and isExcluded reads it back from there.
	 */
	private void setFileExcluded( File file, boolean exclude )
	{
        if ( exclude )
			schedule.addExcludeSourceFile( file );
		else
			schedule.removeExcludeSourceFile( file );

		if (finishedSearch)
			firePageEvent( createPageValidEvent( null ) );
	}
	
	private void setFileSync( File file, boolean sync )
	{
		if ( sync )
			schedule.addSyncFile( file );
		else
			schedule.removeSyncFile( file );
			
		if (finishedSearch)
			firePageEvent( createPageValidEvent( null ) );
	}
	
	/**
	 * When filtered is false, the filters and flags arguments are ignored and the file's filter
	 * entry is removed from the schedule.
	 */
	private void setFileFiltered( File file, boolean filtered, String filters, int flags )
	{
		if ( filtered )
			schedule.addFilteredFile( file, filters, flags );
		else
			schedule.removeFilteredFile( file );
			
		if (finishedSearch)
			firePageEvent( createPageValidEvent( null ) );
	}
	
	protected void pageOnScreen()
	{
		// Nothing
	}	
	
	public String getHelpTip( JComponent c )
	{
		return HELPTIP;
	}
	
	public String getTitle()
	{
		return TITLE;
	}
	
	public String getHelpTopicID()
	{
		return "swiz_files.html";
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}
	
	public boolean isPageValid()
	{
		return schedule.hasSourceFiles();
	}
	
	public FileEventModel getModel()
    {
	    return (FileEventModel)fileTree.getModel();
    }
    
	private void setScheduleValues()
	{
		// A new schedule has nothing to restore, so the search is marked finished at once and the
		// tree is rooted at the shell root with threaded loading.
		if ( !schedule.exists() )
		{
			finishedSearch = true;
			FileEventModel model = getModel();
			model.setLoadInThread( true );
			model.setRoot( new FileEventNode( this, Shell.getRoot() ) );
			showProgressBar( false );
		}
		else
		{
			// For an existing schedule the model is removed so nothing can be checked while stored
			// files are re-selected, and the kill flag is cleared so a previous cancel does not
			// stop the new search.
			killThread = false;
			finishedSearch = false;
			fileTree.setModel( null );
			showProgressBar( true );
			new FilePageClosure( this ).start();
		}
	}
	
	/**
	 * Compares File objects by path: case-insensitively on Win32 and case-sensitively elsewhere.
	 * For example, "a.txt" sorts before "B.txt" on Win32, but after it elsewhere, because
	 * upper-case letters have lower code points.
	 */
	static class FileSorter implements Comparator
	{
		public int compare( Object a, Object b )
		{
			String aPath = ((File)a).getPath();
			String bPath = ((File)b).getPath();
			
			return Shell.isWin32() ? aPath.compareToIgnoreCase( bPath ) : aPath.compareTo( bPath );
		}
	}
	
	/**
	 * The search runs over a new model built on rootNode, not on the tree's model. The bar's
	 * maximum is the number of source files. sourceFiles is consumed as matches are removed, and
	 * the model and the collected paths reach finishSearch through invokeLater.
	 */
	final void findTreeNodes( final ArrayList sourceFiles, FileEventNode rootNode )
	{
		final ArrayList paths = new ArrayList();
		final FileEventModel model = new FileEventModel( this, rootNode );
		
		progressValue = 0;
		
		pbar.setMinimum( 0 );
		pbar.setMaximum( sourceFiles.size() );
		
		// On Win32 the search is narrowed to the My Computer child of the root; if no such child
		// exists rootNode becomes null, the search is skipped and the tree is attached with
		// nothing re-checked.
		if ( Shell.isWin32() )
			rootNode = getMyComputerNode( model, rootNode );
			
		if ( rootNode != null )
			search( model, rootNode, sourceFiles, paths );

		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		    	finishSearch( model, paths );
		    }
		});

		showProgressBar( false );
	}
	
	/**
	 * Scans only the direct children of parent for the node whose file equals
	 * Shell.getMyComputer(), returning null when none matches.
	 */
	private FileEventNode getMyComputerNode( FileEventModel model, FileEventNode parent )
	{
		int numChildren = model.getChildCount( parent );
		
		for ( int i = 0; i < numChildren; i++ )
		{
			FileEventNode child = (FileEventNode)model.getChild( parent, i );
 
			if ( child.getFile().equals( Shell.getMyComputer() ) )
				return child;
		}
		
		return null;
	}
	
	/**
	* Scan children of node for files in sourceFiles list and queue in paths list if found
	*/
	private void search( final FileEventModel model, FileEventNode parent, ArrayList sourceFiles, ArrayList paths )
	{
		// sourceFileSize is refreshed after each child, so the outer loop stops as soon as every
		// source file has been matched, even if more children remain.
		int originalSize = sourceFiles.size();
		int sourceFileSize = originalSize;
		ArrayList foundFiles = new ArrayList( originalSize ); 
		int numChildren = model.getChildCount( parent );
		
		// For each child while source files remain...
		for ( int childNum = 0; childNum < numChildren && sourceFileSize > 0; childNum++, sourceFileSize = sourceFiles.size() )
		{
			FileEventNode child = (FileEventNode)model.getChild( parent, childNum );
			// Only one TreePath is recorded per child of parent. For example, two stored files
			// under the same drive node yield a single path, so that branch is expanded once.
			boolean hasPath = false;

			// Look for each source file path in branch comprised by child...
			Iterator it = sourceFiles.iterator();
			
			while ( it.hasNext() )
			{
				// Returning here skips finishSearch's work only for the remaining files;
				// findTreeNodes still posts finishSearch with whatever paths were collected.
				if ( killThread )
					return;
					
				File sourceFile = (File)it.next();

				// A file that no longer exists is counted on the bar but stays in sourceFiles, so
				// it is looked at again under each later child.
				if ( !sourceFile.exists() )
				{
					updateProgressBar( ++progressValue );
					continue;
				}

				// If we find the file, record info and add file to remove list
				if ( find( model, child, sourceFile ) )
				{
					if ( !hasPath )
					{
						hasPath = true;
						
						paths.add( new TreePath( child.getPath() ) );
					}
						
					foundFiles.add( sourceFile );
					updateProgressBar( ++progressValue );
				}
			}
			// Matches are gathered and removed only after the iteration ends, because changing an
			// ArrayList structurally while its iterator is in use makes the next call fail fast.
			sourceFiles.removeAll( foundFiles );
			foundFiles.clear();
		}
	}
	
	/**
	 * Re-checks a restored node. An unfiltered node is simply selected. A filtered node under an
	 * unselected parent takes its stored filters and is marked selected; if some ancestor is
	 * selected, that ancestor's children are selected too. A filtered node under a selected parent
	 * takes its filters and the parent's children are selected.
	 */
	private void selectNode( FileEventNode originalParent, FileEventNode node, File sourceFile )
	{
		// find passes the parent when the match is one of its children and null when the node it
		// was given matches, in which case the parent is taken from the tree.
		FileEventNode parent = originalParent != null ? originalParent : (FileEventNode)node.getParent();
		
		if ( ! node.isFiltered () )
		{
			// Going through setSelected records the file in the schedule again via
			// setFileSelected; no event fires because finishedSearch is false during the restore.
			node.setSelected( true );
			CheckBoxTree.updateParentsFor( null, node, false );
		}
		else if ( ! parent.isSelected() )
		{
			FileEventNode pParent = parent;
			
			while ( ( pParent = (FileEventNode)pParent.getParent() ) != null )
			{
				if ( pParent.isSelected() )
				{
					ScheduleFilter filter = schedule.getFileFilters( sourceFile );
					if ( null != filter )
					{
						node.filters = filter.getFilters();
						node.filterFlags = filter.flags;
					}
					// The field is set directly, not through setSelected, so the schedule's source
					// list is left as stored while the node shows as checked.
					node.isSelected = true;
					CheckBoxTree.setChildrenSelected( pParent, true );
					CheckBoxTree.updateParentsFor( null, node, false );
					CheckBoxTree.updateParentsFor( null, parent, false );
					return;
				}
			}
			node.isSelected = true;
			ScheduleFilter filter = schedule.getFileFilters( sourceFile );
			if ( null != filter )
			{
				node.filters = filter.getFilters();
				node.filterFlags = filter.flags;
			}
			CheckBoxTree.updateParentsFor( null, node, false );
		}
		else
		{
			ScheduleFilter filter = schedule.getFileFilters( sourceFile );
			if ( null != filter )
			{
				node.filters = filter.getFilters();
				node.filterFlags = filter.flags;
			}
			CheckBoxTree.setChildrenSelected( parent, true );
			CheckBoxTree.updateParentsFor( null, parent, true );
		}
		
	}
	
	/**
	 * Searches depth first, following only children whose path Shell.isDescendent relates to the
	 * target. For example, with C:\docs\a.txt under C:\, the walk recurses into C:\docs, finds the
	 * child equal to the file and selects it with C:\docs as its parent.
	 */
	private boolean find( final FileEventModel model, FileEventNode parent, File file )
	{
		if ( parent.getFile().equals( file ) )
		{
			selectNode( null, parent, file );
			return true;
		}
		
		if ( model.getChildCount( parent ) > 0 )
		{
			int numChildren = parent.getChildCount();
		
			for ( int i = 0; i < numChildren; i++ )
			{
				FileEventNode child = (FileEventNode)parent.getChildAt( i );
				
				if ( Shell.isDescendent( child.getFile().getPath(), file.getPath() ) )
				{
					if ( find( model, child, file ) )
						return true;
				}
				else if ( child.getFile().equals( file ) )
				{
					selectNode( parent, child, file );
					return true;
				}

				// Checked after each child, so a cancel stops the walk without visiting the
				// remaining siblings.
				if ( killThread )
					return false;
			}
		}
		return false;
	}
	
	/**
	 * Runs on the event thread. It attaches the restored model, turns on threaded loading for
	 * later expansions, and opens each recorded branch. finishedSearch is set last so that events
	 * resume only after the tree is in place.
	 */
	private void finishSearch( final FileEventModel model, ArrayList paths )
	{
		fileTree.setModel( model );
		model.setLoadInThread( true );
			
		Iterator it = paths.iterator();
		
		while ( it.hasNext() )
		{
			TreePath path = (TreePath)it.next();

			if ( path != null )
				fileTree.expandPath( path );
		}
		
		progressValue = 0;
		paths.clear();
		finishedSearch = true;
	}
	
	/**
	 * The pane is emptied on every call. A shown bar has a preferred width of 1 but stretches
	 * across the pane because it fills horizontally with weightx 1, and the empty 5-pixel border
	 * gives it vertical padding.
	 */
	private void showProgressBar( boolean show )
	{
		progressPane.removeAll();

		if ( show )
		{
			pbar = new JProgressBar();
			pbar.setStringPainted( true );
			pbar.setPreferredSize( new Dimension( 1, 16 ) );

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 0;
			c.gridx = 0;
			c.weightx = 1;
			progressPane.add( pbar, c );

			progressPane.setBorder( BorderFactory.createEmptyBorder( 5, 1, 5, 1 ) );
		}
		else
			progressPane.setBorder( null );

		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
				progressPane.revalidate();
				progressPane.repaint();
			}
		});
	}
	
	/**
	 * value is captured as a final copy, so each posted update sets the count from the moment it
	 * was posted, not the later value of progressValue.
	 */
	private void updateProgressBar( final int value )
	{
		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				pbar.setValue( value );
			}
		});
	}

	/**
	 * Tree node that forwards selection to both the checkbox state and the schedule, while its
	 * exclusion, sync and filter getters read the schedule, so the tree always reflects the
	 * schedule's lists.
	 */
	final static class FileEventNode extends FileTreeNode
	{
		private final FilePage filePage;
		
		FileEventNode ( final FilePage _filePage, final File _file )
		{
			super( _file );
			
			filePage = _filePage;
		}
		
		public void setSelected( boolean isSelected )
		{
			super.setSelected( isSelected );
			filePage.setFileSelected( getFile(), isSelected );
		}
		
		/**
		 * When set is true only the node's own checkbox state changes and the schedule is left
		 * alone; when false the full path through setFileSelected runs.
		 */
		public void setSelected( boolean isSelected, boolean set )
		{
			if ( !set )
				setSelected( isSelected );
			else
				super.setSelected( isSelected );
		}
		
		public void setExcluded( boolean exclude )
		{
			filePage.setFileExcluded( getFile(), exclude );
		}
	
		public boolean isExcluded()
		{
			return filePage.schedule.containsExcludeSourceFile ( getFile() );
		}

		// Is a descendent of an item that is specifically excluded.  If an item is excluded then all of its descendent
		// files should be automatically excluded.  In this case return true so that the user can't explicitly exclude.  The
		// individual descendents will be excluded only implicitly by the exclusion of the parent.
		public boolean isExcludedDescendent()
		{
			return filePage.schedule.isDescendentOfExcludeSourceFile ( getFile () );			
		}

		public void setSync( boolean sync )
		{
			filePage.setFileSync( getFile(), sync );
		}
	
		public boolean isSync()
		{
			return filePage.schedule.containsSyncFile( getFile() );
		}
		
		public boolean isFiltered ()
		{ 
			return filePage.schedule.containsFilteredFile ( getFile () );
		}
		
		/**
		 * Updates the node's own filter fields through super first, then stores the same filters
		 * and flags in the schedule.
		 */
		public void setFiltered ( boolean f, String filters, int flags )
		{
			super.setFiltered( f, filters, flags );
			filePage.setFileFiltered( getFile(), f, filters, flags );
		}
	}

	/**
	 * Tree model whose loader creates FileEventNode children, so every node loaded on demand is
	 * bound to this page and uses the model's file filter.
	 */
	private final static class FileEventModel extends IxrabexTreeModel
	{
		private final FilePage filePage;

		private FileEventModel( final FilePage _filePage, final IxrabexTreeNode _root )
		{
			super( _root, ObjectFilterFactory.createFileFilter(), false );
			filePage = _filePage;
		}

		protected TreeNodeLoader createTreeNodeLoader( LoadableTreeNode node )
		{
			return new FileEventNodeLoader( filePage, (FileTreeNode)node, getFilter() );
		}
	}
	
	private final static class FileEventNodeLoader extends FileTreeNodeLoader
	{
		private final FilePage filePage;

		private FileEventNodeLoader( final FilePage _filePage, final FileTreeNode _parent, final ObjectFilter _filter )
		{
			super( _parent, _filter );
			filePage = _filePage;
		}

		/**
		 * Every node this loader creates is a FileEventNode, which keeps the page link through the
		 * whole lazily loaded tree.
		 */
		protected FileTreeNode createNode( File file )
		{
			return new FileEventNode( filePage, file );
		}
	}

	private final static class FileTreeUI extends IxrabexCheckBoxTreeUI
	{
		private final FilePage filePage;

		private FileTreeUI( final FilePage _filePage )
		{
			filePage = _filePage;
		}
		
		/**
		 * A click under an explicitly excluded folder is ignored, and a click on an excluded node
		 * only removes the exclusion. Otherwise sync and filters are cleared first. Under a
		 * selected parent in a non-mirror schedule the click excludes the node instead of
		 * unchecking it; for example, with D:\ checked, clicking D:\tmp marks it excluded. Only
		 * the remaining cases reach the default toggle.
		 */
		public void checkNode( CheckBoxTreeNode node, boolean isPartial )
		{
			if (node.isExcludedDescendent())
				return;
			
			// A node that is explicitly excluded is de-excluded instead of being selected.
			if (node.isExcluded())
			{
				node.setExcluded(false);
				tree.repaint();
				return;
			}
			
			if (node.isSync())
				node.setSync(false);
			
			if (node.isFiltered())
				node.setFiltered(false, null, 0);
				
			CheckBoxTreeNode parent = (CheckBoxTreeNode) node.getParent();
			if (parent != null && 
				parent.isSelected() && 
				! filePage.schedule.isMirror()
				)
			{
				node.setExcluded(true);
				tree.repaint();
				return;
			}
				
			super.checkNode(node, isPartial);
		}
	}
	
    /**
     * One popup menu serves every node. Each item's disabled icon is set to its normal icon so
     * greyed items still show their state icon. The enabled flags set here are only the starting
     * values, and all items are handed to the mouse listener together with the menu.
     */
    private void createPopups( CheckBoxTree tree )
    {
		// Popup menu shared by all node states
		final JPopupMenu menu  = new JPopupMenu();

		// Unselect item
		JMenuItem unselected = menu.add( new UnselectAction( tree ) );
		
		unselected.setEnabled( true );
		unselected.setDisabledIcon( unselected.getIcon() );
		
		// Select everything item
		JMenuItem selected = menu.add( new FullySelectAction( tree ) );
		
		selected.setEnabled( false );
		selected.setDisabledIcon( selected.getIcon() );

		// Filters item
		JMenuItem filtered = menu.add ( new FilteredAction ( tree ) );

		filtered.setEnabled( true );
		filtered.setDisabledIcon( filtered.getIcon() );
		
		// Exclude item
		JMenuItem excluded = menu.add( new ExcludeAction( tree ) );
		
		excluded.setEnabled( true );
		excluded.setDisabledIcon( excluded.getIcon() );
		
		// Synchronize item
		JMenuItem synchronized_ = menu.add( new SynchronizeAction( tree ) );
		
		synchronized_.setEnabled( false );
		synchronized_.setDisabledIcon( synchronized_.getIcon() );
        
        // install option popup 
        tree.addMouseListener( new FilePageClosure5( this, tree, unselected, selected, excluded, synchronized_, filtered, menu ) );
    }
	
    private static class ExcludeAction extends AbstractAction
    {
    	CheckBoxTree tree;
    	
    	private ExcludeAction( CheckBoxTree tree )
        {
    		super( "Exclude", UIManager.getIcon( "TreeCheckBox.selectedExcludedIcon" ) );
    		this.tree = tree;
        }
        
        /**
         * Acts on the tree's last selected node. It marks the node excluded and clears sync and
         * filters, but leaves its check state as it is.
         */
        public void actionPerformed( ActionEvent e )
        {
        	FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
        	
        	if ( node == null )
        		return;
        		
        	node.setExcluded( true );
        	node.setSync( false );
        	node.setFiltered( false, null, 0 );
        	tree.repaint();
        }
    }
    
    private static class SynchronizeAction extends AbstractAction
    {
    	CheckBoxTree tree;
    	
    	private SynchronizeAction( CheckBoxTree tree )
        {
    		super( "Synchronize", UIManager.getIcon( "TreeCheckBox.syncIcon" ) );
    		this.tree = tree;
        }
        
        /**
         * A node that is not yet checked is checked before it is marked for sync, so sync is never
         * set on an unchecked node through this action; exclusion and filters are then cleared.
         */
        public void actionPerformed( ActionEvent e )
        {
        	FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
        	
        	if ( node == null )
        		return;
        		
        	if ( ! node.isSelected() )
        		tree.checkNode( node, false );
        		
        	node.setExcluded( false );
        	node.setSync( true );
        	node.setFiltered( false, null, 0 );
        	tree.repaint();
        }
    }
    
    private static class UnselectAction extends AbstractAction
    {
    	CheckBoxTree tree;
    	
    	private UnselectAction( CheckBoxTree tree )
        {
    		super( "Unselect", UIManager.getIcon( "TreeCheckBox.icon" ) );
    		this.tree = tree;
        }
        
        /**
         * checkNode toggles, so it is called only when the node is checked or partial, which
         * leaves it unchecked; all marks are then cleared.
         */
        public void actionPerformed( ActionEvent e )
        {
        	FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
        	
        	if ( node == null )
        		return;
        	
        	if ( node.isSelected() || node.isPartial() )
        		tree.checkNode( node, false );

        	node.setSync( false );
        	node.setExcluded( false );
        	node.setFiltered( false, null, 0 );
        	tree.repaint();
        }
    }
    
    private static class FullySelectAction extends AbstractAction
    {
    	CheckBoxTree tree;
    	
    	private FullySelectAction( CheckBoxTree tree )
        {
    		super( "Everything", UIManager.getIcon( "TreeCheckBox.selectedIcon" ) );
    		this.tree = tree;
        }
        
        /**
         * A partial node is toggled first, and toggled again if that did not leave it selected, so
         * the node ends checked in any case before its marks are cleared.
         */
        public void actionPerformed( ActionEvent e )
        {
        	FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
        	
        	if ( node == null )
        		return;
        	
        	if ( node.isPartial() )
        		tree.checkNode( node, false );
        		
        	if ( ! node.isSelected() )
        		tree.checkNode( node, false );

        	node.setSync( false );
        	node.setExcluded( false );
        	node.setFiltered( false, null, 0 );
        	tree.repaint();
        }
    }
    
    private static class FilteredAction extends AbstractAction
    {
    	CheckBoxTree tree;
    	
    	private FilteredAction( CheckBoxTree tree )
        {
    		super( "Filters", UIManager.getIcon( "TreeCheckBox.filteredIcon" ) );
    		this.tree = tree;
        }
        
        public void actionPerformed( ActionEvent e )
        {
        	FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
        	
        	if ( node == null )
        		return;
        		
        	// The dialog's owner is the tree's window when that is a JDialog or Frame; otherwise
        	// the dialog is created without an owner.
        	Window parent = SwingUtilities.windowForComponent( tree );
        	FilterDialog dlg;
        	
        	if ( parent instanceof JDialog )
        	{
        		dlg = new FilterDialog( (JDialog) parent, tree, node );
        	}
        	else if ( parent instanceof Frame )
        	{
        		dlg = new FilterDialog( (Frame) parent, tree, node );
        	}
        	else
        	{
        		dlg = new FilterDialog( (JDialog) null, tree, node );
        	}
        	
        	dlg.setVisible( true );
        }   	
    } 
    
    /**
     * Modal editor for a node's filters. The text is a semicolon-separated pattern list, and the
     * flags hold bit 0x1 for exclude and bit 0x2 for inherit; for example, flags 3 means both
     * boxes are checked.
     */
    private static class FilterDialog extends EBKDialog
    {
    	private FileTreeNode node;
    	public JTextField filterText;
    	public JCheckBox exclude;
    	public JCheckBox inherit;
    	private CheckBoxTree tree;
    	private boolean had_filters;
    	
		public FilterDialog( JDialog parent, CheckBoxTree tree, FileTreeNode node )
		{
			super( parent, true );
			this.node = node;
			this.tree = tree;
			finishConstructor( null, "Directory Filters", 1 );
			setTitle( "Schedule" );			
		}
		
		public FilterDialog( Frame parent, CheckBoxTree tree, FileTreeNode node )
		{
			super( parent, true );
			this.node = node;
			this.tree = tree;
			finishConstructor( null, "Directory Filters", 1 );
			setTitle( "Schedule" );			
		}
				
		protected Container createMessagePane()
		{
			// Recorded when the pane is built, so doApply can tell that an empty field clears
			// existing filters from an empty field that changes nothing.
			had_filters = node.filters != null;
			String s = new StringBuffer()
			.append( "A filter is a wildcard pattern, such as *.doc " )
			.append( "meaning all .doc files, that can act as an include (the default) " )
			.append( "or exclude filter.  Multiple filters can be specified by separating them with semi-colons " )
			.append( "';'.  When using an include filter, matching files will be backed up.  When using an exclude filter, " )
			.append( "matching files will not be backed up.\n\n" )
    		.append( "             Example: *.doc;*.xls;*.rtf;Monthly*.pdf" )
    		.append( "\n\n" )
    		.append( node.getFile() ).toString();
    		
			// The pane is built once and cached; later calls return it unchanged, even though the
			// message text above is rebuilt on every call.
			if ( messagePane != null )
				return messagePane;
				
			messagePane = new JPanel( new GridBagLayout() );

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets( 0, 0, 10, 0 );

			JTextArea ta = ComponentFactory.createDisplayTextArea( s );
			
			messagePane.add( ta, c );
			
			// The field is pre-filled with the node's current filters, so Apply without edits
			// re-stores the same list.
			filterText = ComponentFactory.createTextField( node.filters, 325, true );
			LabelTextPanel ltp = new LabelTextPanel( new JLabel( "Filters:" ), filterText );

			c.gridy++;
			c.insets = new Insets( 0, 0, 0, 0 );
			messagePane.add( ltp, c );

			exclude = new JCheckBox( "Exclude Filters (matching files will NOT be backed up)" );
			// The checkboxes start from the node's stored flag bits: 0x1 for exclude and 0x2 for
			// inherit.
			exclude.setSelected( ( node.filterFlags & 1 ) != 0 );
			JPanel p = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
			p.add( exclude );
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHEAST;
			messagePane.add( p, c );
		
			inherit = new JCheckBox( "Inherit Filters from parents (child filters checked first)" );
			inherit.setSelected( ( node.filterFlags & 2 ) != 0 );
			p = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
			p.add( inherit );
			c.gridy++;
			c.anchor = GridBagConstraints.NORTHEAST;
			messagePane.add( p, c );

			setGlassPane( new GlassPane() );
			setSize( 410, 335 );
	
			SwingUtility.centerComponent( getOwner(), this );		
			return messagePane;
		}
		
		protected JButton[] getButtons()
		{
			JButton[] buttons =
			{
				new JButton( "Apply" ),
				new JButton( "Cancel" )
			};
			
			// Both buttons share one listener that tells them apart by label. Either button closes
			// the dialog, and Apply runs doApply first; because Apply is the default button, Enter
			// applies too.
			ActionListener listener = new ActionListener()
			{
				public void actionPerformed( ActionEvent ae )
				{
					String button = ((JButton)ae.getSource()).getText();
	
					if ( button.equals( "Apply" ) )
					{
						doApply();
					}
						
					dispose();
				}
			};
			
			buttons[0].addActionListener( listener );
			buttons[1].addActionListener( listener );
			
			getRootPane().setDefaultButton( buttons[0] );
			
			return buttons;
		}
		/**
		 * An empty field means "clear". With no prior filters it does nothing; otherwise it asks,
		 * and only choice 0 ("Yes") unchecks the node and removes all marks. Any other text is
		 * taken as the filter list: the node is made fully checked, sync and exclusion are
		 * dropped, and the flags are built from the checkboxes. For example, "*.doc;*.xls" with
		 * Exclude checked is stored with flags 1.
		 */
		private void doApply()
		{
			if ( filterText.getText().length () == 0 )
			{
				if ( had_filters == false )    // Nothing to do, we already have no filters
					return;
					
				int choice = EBKDialog.showQuestion( 
					new StringBuffer().append( "Clear current filters for\n\nDirectory: " )
					.append( node.getFile() )
					.append( "\nFilters: " )
					.append( node.filters ).toString()
					,
					"Clear Filters", new String[] { "Yes", "No"} );

				if (choice == 0)
				{
					// A partial node is toggled and then toggled again if it is still selected, so
					// it ends unchecked before its marks are cleared.
					if ( node.isPartial() )
						tree.checkNode( node, false );
						
					if ( node.isSelected() )
						tree.checkNode( node, false );
						
					node.setSync( false );
					node.setExcluded( false );
					node.setFiltered( false, null, 0 );
					tree.repaint();
				}
				return;
			}
			
			// The same two-step toggle as the Everything action leaves the node checked before the
			// filters are attached.
			if ( node.isPartial() )
				tree.checkNode( node, false );
				
			if ( ! node.isSelected() )
				tree.checkNode( node, false );

			node.setSync( false );
			node.setExcluded( false );
			
			int flags = 0;
			
			if ( exclude.isSelected() )
				flags |= 0x1;
			
			if ( inherit.isSelected() )
				flags |= 0x2;
								
			node.setFiltered( true, filterText.getText(), flags );
			tree.repaint();
		}
    }
}
