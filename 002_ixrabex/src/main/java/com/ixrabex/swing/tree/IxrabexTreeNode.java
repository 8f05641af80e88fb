/*
 * Tree node that records whether its children are being loaded and whether a load has finished,
 * and compares equal to another node with an equal user object.
 */
package com.ixrabex.swing.tree;

import java.awt.Font;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/*@todo:
 * change the haveBeenLoaded stuff can use isLoading instead
 */
public class IxrabexTreeNode extends DefaultMutableTreeNode implements LoadableTreeNode
{
	private boolean haveBeenLoaded;
	private Boolean isLoading;	//must be object for synchronization

	public IxrabexTreeNode() { this( null ); }
	public IxrabexTreeNode( Object o )
	{ 
		super(o);
		isLoading = Boolean.FALSE;
		haveBeenLoaded = false;
	}	

	public boolean isLoading()
	{ synchronized( isLoading ) { return isLoading.booleanValue(); } }

	public void sort( Comparator comp )
	{
		if( children != null )
			Collections.sort( children, comp );
	}

	/**
	 * Clears children and both flags so the next load starts over.
	 */
	public void reset() 
	{ 
		removeAllChildren(); 
		haveBeenLoaded = false;
		isLoading = Boolean.FALSE;
	}

	/**
	 * Ending a load (false) is the only way haveBeenLoaded becomes true.
	 */
	public void setLoading( boolean b )
	{
		synchronized( isLoading )
		{
			isLoading = b ? Boolean.TRUE : Boolean.FALSE;

			//beware of breaking this!
			if( !b ) haveBeenLoaded = true;
		}
	}
		
	public boolean haveBeenLoaded()
	{ return haveBeenLoaded; }

	/**
	 * Null here means no node-specific icon or font; IxrabexTreeCellRenderer then falls back to
	 * its own icons and the tree's font.
	 */
	public Icon getIcon() { return null; }
	public Icon getIcon( boolean expanded ) { return null; }
	public Font getFont() { return null; }

	public boolean equals( Object o )
	{
		if( o == null || !(o instanceof IxrabexTreeNode) ) 
			return false;
		if( this == o )
			return true;

		IxrabexTreeNode node = (IxrabexTreeNode) o;
		// Two null user objects count as equal.
		return getUserObject() == null ? node.getUserObject() == null : getUserObject().equals( node.getUserObject() );
	}
}
