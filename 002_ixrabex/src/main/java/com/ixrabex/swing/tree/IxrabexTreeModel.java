/*
 * Tree model that fills node children on demand the first time the tree asks a node for its child
 * count. getChildCount builds a loader for the node, marks it loading, and either hands the work
 * to a SwingWorker and answers 0 for now, or loads inline and answers the new count. Both paths
 * insert the children, notify listeners with nodesWereInserted or nodeChanged, and clear the
 * loading flag. The loadInThread flag picks the path and is on by default.
 */
package com.ixrabex.swing.tree;

import com.ixrabex.swing.SwingWorker;
import com.ixrabex.util.ObjectFilter;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class IxrabexTreeModel extends DefaultTreeModel
{
	private ObjectFilter filter;
	protected boolean loadInThread;

	public IxrabexTreeModel() { this( null ); }
	public IxrabexTreeModel( IxrabexTreeNode root )
	{ this( root, null ); }

	public IxrabexTreeModel( IxrabexTreeNode root, ObjectFilter filter )
	{ this( root, filter, true ); }

	public IxrabexTreeModel(
		IxrabexTreeNode root, ObjectFilter filter, boolean loadInThread )
	{
		super( root );
		setFilter( filter );
		setLoadInThread( loadInThread );
	}

	public boolean isLeaf( Object o ) { return ((TreeNode)o).isLeaf(); }
	public void setFilter( ObjectFilter filter ) { this.filter = filter; }
	public ObjectFilter getFilter() { return filter; }

	/**
	 * Always builds a FileTreeNodeLoader with the current filter, so nodes reaching here must be
	 * FileTreeNode instances.
	 */
	protected TreeNodeLoader createTreeNodeLoader( LoadableTreeNode node )
	{ return new FileTreeNodeLoader( (FileTreeNode) node, getFilter() ); }

	public void setLoadInThread( boolean b ) { loadInThread = b; }

	public int getChildCount( Object o, boolean sync )
	{
		// Forces an inline load for this one call when sync is true, then restores the previous
		// mode.
		boolean wasLoadInThread = loadInThread;
		if( sync ) loadInThread = false;
		int i = getChildCount(o);
		if( sync ) loadInThread = wasLoadInThread;

		return i;
	}

	public int getChildCount( Object o )
	{
		if( o == null || ((TreeNode)o).isLeaf() ) return 0;
		if( ((TreeNode)o).getChildCount() > 0 )
			return ((TreeNode)o).getChildCount();
		
		LoadableTreeNode node = (LoadableTreeNode) o;
		final TreeNodeLoader loader = createTreeNodeLoader(node);
		if( loader == null )
			return node.getChildCount();
		// A load already under way answers 0; its children arrive later through the worker's
		// notification.
		if( loader.isLoading() )
			return 0;

		// Loading starts only for a node never loaded that still has no children; a node loaded
		// before with none falls to the else branch and reports 0.
		if( !loader.haveBeenLoaded() && ((TreeNode)o).getChildCount() <= 0 ) 
		{
			loader.setLoading(true);
			if( loadInThread )
			{
				new SwingWorker() {
					private final IxrabexTreeModel treeModel;
					{
						treeModel = IxrabexTreeModel.this;
					}

					public Object construct()
					{ return loader.getChildren(); }

					public void finished()
					{
						int[] indices = loader.insertChildren( get() );
						// An empty result fires nodeChanged instead, so listeners still hear that
						// the load ended.
						if( indices != null && indices.length > 0 )
							treeModel.nodesWereInserted(loader.getParent(),indices);
						else treeModel.nodeChanged(loader.getParent());

						loader.setLoading(false);
					}
				}.start();

				return 0;
			}

			//load on the calling thread and notify listeners right away
			int[] indices = loader.insertChildren( loader.getChildren() );
			if( indices != null && indices.length > 0 )
				nodesWereInserted( loader.getParent(), indices );
			else nodeChanged(loader.getParent());

			loader.setLoading(false);
		}
		else return node.getChildCount();

		return loader.getParent().getChildCount();
	}
}
