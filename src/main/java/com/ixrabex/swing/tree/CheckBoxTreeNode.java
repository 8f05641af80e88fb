/*
 * Tree node carrying check box state: selected and enabled flags plus counts of selected and
 * partially selected children, from which isPartial is derived. The counts change only through the
 * update methods, so callers must keep them in step with the children. The exclusion, sync and
 * filtered queries answer false here, and their setters store nothing but the filter text and
 * flags.
 */
package com.ixrabex.swing.tree;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;

public class CheckBoxTreeNode extends IxrabexTreeNode
{
	public boolean isSelected;
	protected boolean isEnabled;
	protected int selectedChildCount;
	protected int partialChildCount;
	public String filters;
	public int filterFlags;

	public CheckBoxTreeNode() { this( null ); }
	public CheckBoxTreeNode( Object userObject ) { this( userObject, true ); }
	public CheckBoxTreeNode( Object userObject, boolean enabled )
	{
		super( userObject );
		this.isEnabled = enabled;
		selectedChildCount = 0;
		partialChildCount = 0;
	}

	public void insert( MutableTreeNode node, int index )
	{ super.insert( node, index ); }
	public void remove( int index )
	{ super.remove( index ); }

	public void updatePartialChildCount( boolean add )
	{
		if( add )
			partialChildCount++;
		else
			partialChildCount--;
	}

	public void updateSelectedChildCount( boolean add )
	{
		if( add )
			selectedChildCount++;
		else selectedChildCount--;
	}

	public int getPartialChildCount() { return partialChildCount; }
	public int getSelectedChildCount() { return selectedChildCount; }

	/**
	 * A partial child makes this node partial; otherwise it is partial when some but not all
	 * children are selected, such as 1 of 3, but not 0 or 3 of 3.
	 */
	public boolean isPartial()
	{
		if( partialChildCount > 0 ) return true;
		if( !getAllowsChildren() || children == null ) return false;

		return selectedChildCount > 0 && 
			   selectedChildCount < children.size();
	}

	public int getDisabledChildCount()
	{
		int count = 0;
		// Every child must be a CheckBoxTreeNode or the cast fails; with no children the
		// enumeration is empty and the result is 0.
		for( Enumeration e = children(); e.hasMoreElements(); )
			if( !((CheckBoxTreeNode) e.nextElement()).isEnabled() )
				count++;

		return count;
	}

	public boolean isSelected() { return isSelected; }
	public void setSelected( boolean b ) { isSelected = b; }
	public void setSelected( boolean b, boolean propagate )
	{ isSelected = b; }

	public boolean isEnabled() { return isEnabled; }
	public void setEnabled( boolean b ) { isEnabled = b; }

	public boolean isExcluded() { return false; }
	public boolean isExcludedDescendent() { return false; }
	public void setExcluded( boolean b ) { return; }

	public boolean isSync() { return false; }
	public void setSync( boolean b ) { return; }

	public boolean isFiltered() { return false; }
	/**
	 * Filter text is kept only while filtering is on, but flags are stored either way.
	 */
	public void setFiltered( boolean b, String filters, int flags )
	{ 
		if( !b )
		{
			this.filters = null;
		}

		else
		{
			this.filters = filters;
		}
		filterFlags = flags;
	}
}
