/*
 * Mouse listener for the checkbox file tree. On a right click over a row, it selects that node,
 * enables popup menu items according to the node's state, and shows the popup at the click point.
 * Clicks outside any row, and left clicks, do nothing. A node that is an excluded descendent, the
 * root (no parent) or disabled gets the selection but no popup.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

// enables/disables the popup menu items based on the 
// selected tree node
class FilePageClosure5 extends MouseAdapter
{
	private final CheckBoxTree tree;
	private final JMenuItem itemUnselect;
	private final JMenuItem itemFullySelect;
	private final JMenuItem itemExclude;
	private final JMenuItem itemSynchronize;
	private final JMenuItem itemFiltered;
	
	private final JPopupMenu filePopup;
	private final FilePage page;
		
	FilePageClosure5(final FilePage page,
					   final CheckBoxTree tree,
					   final JMenuItem itemUnselect,
					   final JMenuItem itemFullySelect,
					   final JMenuItem itemExclude,
					   final JMenuItem itemSynchronize,
					   final JMenuItem itemFiltered,
					   final JPopupMenu filePopup )
	{
		this.page = page;
		this.tree = tree;
		this.itemUnselect = itemUnselect;
		this.itemFullySelect = itemFullySelect;
		this.itemExclude = itemExclude;
		this.itemSynchronize = itemSynchronize;
		this.itemFiltered = itemFiltered;
		this.filePopup = filePopup;
	}
	
	public void mouseClicked( MouseEvent event )
	{
		int x = event.getX();
		int y = event.getY();
		
		// getPathForLocation gives null when the point is not on a row, and the check below then
		// ignores the click.
		TreePath path = tree.getPathForLocation( x, y );
		
		if( path == null )
			return;
			
		if( SwingUtilities.isRightMouseButton( event ) )
		{
			// Selecting the path first makes the tree's selection match the node the menu is
			// opened for.
			tree.setSelectionPath( path );
			
			CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
			// parent is null only for the root, and the root returns below before parent is read.
			CheckBoxTreeNode parent = (CheckBoxTreeNode) node.getParent();
				
			if( node.isExcludedDescendent() || ( node.getParent() == null ) || !node.isEnabled() )
				return;
					
			// The states are tested in this order, so the first that matches sets the items. For
			// example, a node that is both partial and selected gets the partial settings.
			if( node.isPartial() )
			{
				itemUnselect.setEnabled( true );
				itemFullySelect.setEnabled( true );
				itemExclude.setEnabled( false );
				itemSynchronize.setEnabled( false );
			}
			else if( node.isSync() )
			{					
				itemUnselect.setEnabled( true );
				itemFullySelect.setEnabled( true );
				// Exclude is offered only when the parent node is itself selected.
				itemExclude.setEnabled( parent.isSelected() );
				itemSynchronize.setEnabled( false );
			}
			else if( node.isExcluded() )
			{
				itemUnselect.setEnabled( !node.isSelected() );
				itemFullySelect.setEnabled( node.isSelected() );
				itemExclude.setEnabled( false );
				itemSynchronize.setEnabled( false );
			}
			else if( node.isFiltered() )
			{
				// itemFiltered is set only in this branch.
				itemFiltered.setEnabled( true );
				itemUnselect.setEnabled( true );
				itemFullySelect.setEnabled( true );
				itemExclude.setEnabled( parent.isSelected() );
				// Synchronize is offered only when the node's file is a directory; the cast treats
				// the node as a FileTreeNode.
				itemSynchronize.setEnabled( ((FileTreeNode)node).getFile().isDirectory() );
			}
			else if( node.isSelected() )
			{
				itemUnselect.setEnabled( true );
				itemFullySelect.setEnabled( false );
				itemExclude.setEnabled( parent.isSelected() );
				itemSynchronize.setEnabled( ((FileTreeNode)node).getFile().isDirectory() );
			}
			else
			{
				itemUnselect.setEnabled( false );
				itemFullySelect.setEnabled( true );
				itemExclude.setEnabled( false );
				itemSynchronize.setEnabled( ((FileTreeNode)node).getFile().isDirectory() );
			}
			
			filePopup.show( event.getComponent(), x, y );
		}
	}	
}
