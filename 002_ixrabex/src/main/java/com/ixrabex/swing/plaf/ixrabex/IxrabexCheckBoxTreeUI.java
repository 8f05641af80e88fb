/*
 * Lets tree nodes be checked by clicking their check box area. The mouse handler tests whether a
 * left press falls in the check box part of an enabled CheckBoxTreeNode's row and then calls
 * checkNode, while selectPathForEvent keeps such clicks from changing the tree selection.
 * checkNode toggles the node, repaints it, has the tree update its ancestors, and passes the new
 * state to the children. A model listener keeps each parent's selected and partial child counts in
 * step as nodes are inserted or removed.
 */
package com.ixrabex.swing.plaf.ixrabex;

import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.tree.CheckBoxTreeCellRenderer;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Ixrabex check box tree UI
 *
 * 
 */
public class IxrabexCheckBoxTreeUI extends IxrabexTreeUI {

	/**
	 * Each tree gets its own UI instance because BasicTreeUI keeps the tree and its renderer in
	 * instance fields.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new IxrabexCheckBoxTreeUI();
	}

	// A listener on mouse click to select/unselect nodes
	public static class CheckBoxTreeMouseHandler extends BasicTreeUI.MouseHandler {

		private final IxrabexCheckBoxTreeUI ui;

		public CheckBoxTreeMouseHandler(IxrabexCheckBoxTreeUI ui) {
			// ui.super() binds the inherited inner MouseHandler to this particular UI, so the base
			// handling works on that UI's tree.
			ui.super();
			this.ui = ui;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Normal tree handling runs first, and a consumed event stops here. After that the
			// press is ignored unless it is a left click on a row whose last node is an enabled
			// CheckBoxTreeNode, at a point inside its check box area.
			super.mousePressed(e);
			if (e.isConsumed()) {
				return;
			}
			if (!SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			int x = e.getX();
			int y = e.getY();
			int row = ui.tree.getRowForLocation(x, y);
			TreePath path = ui.tree.getPathForRow(row);
			if (path == null) {
				return;
			}
			Object node = path.getLastPathComponent();
			if (!(node instanceof CheckBoxTreeNode)) {
				return;
			}
			CheckBoxTreeNode checkBoxTreeNode = (CheckBoxTreeNode) node;
			if (!checkBoxTreeNode.isEnabled()) {
				return;
			}
			if (!ui.isCheckBoxPoint(path, x, y)) {
				return;
			}
			// Whether the row is expanded decides the children path in checkNode: expanded rows
			// also repaint the children's region, while collapsed rows still pass the state to any
			// children without that repaint.
			ui.checkNode((CheckBoxTreeNode) node, ui.tree.isExpanded(row));
		}
	}

	public void checkNode(CheckBoxTreeNode node, boolean checkChildren) {
		CheckBoxTree tree = (CheckBoxTree) this.tree;
		boolean allowsChildren = node.getAllowsChildren();
		boolean older = node.isPartial();
		// A partial node always becomes unchecked; otherwise the state flips, so unchecked goes to
		// checked and checked goes to unchecked.
		boolean checked = !node.isSelected();
		if (older) {
			checked = false;
		}

		node.setSelected(checked);

		TreePath path = new TreePath(node.getPath());
		Rectangle r = this.tree.getPathBounds(path);
		tree.paintNode(r);

		// Ancestors are updated after the node's own state is set, and they receive the partial
		// flag the node had before the click.
		tree.updateParentsFor(node, older);

		if (allowsChildren && checkChildren) {
			CheckBoxTreeNode nextNode = (CheckBoxTreeNode) node.getNextSibling();

			// The repaint height is the next sibling's top y, or the tree height minus the node's
			// top when there is no next sibling. With r.y = 40 and the next sibling at y = 120,
			// the repaint starts at 40 with height 120.
			int endHeight = 0;
			if (nextNode == null) {
				endHeight = this.tree.getHeight() - r.y;
			} else {
				path = new TreePath(nextNode.getPath());
				Rectangle r2 = this.tree.getPathBounds(path);
				endHeight = r2.y;
			}

			CheckBoxTree.setChildrenSelected(node, checked);
			int startHeight = r.y;
			this.tree.repaint(r.x, startHeight, this.tree.getWidth(), endHeight);
		} else if (allowsChildren && node.getChildCount() > 0) {
			CheckBoxTree.setChildrenSelected(node, checked);
		}
	}

	/**
	 * Creates the TreeModelListener used to detect new or deleted nodes and
	 * discover all selected checkBox nodes
	 *
	 * @return - the TreeModelListener
	 */
	protected TreeModelListener createTreeModelListener() {
		return new CheckBoxTreeModelListener(this);
	}

	public static class CheckBoxTreeModelListener extends BasicTreeUI.TreeModelHandler {

		private final IxrabexCheckBoxTreeUI ui;

		public CheckBoxTreeModelListener(IxrabexCheckBoxTreeUI ui) {
			ui.super();
			this.ui = ui;
		}

		/*
		 * Invoked after nodes have been inserted into the tree. Adjust the state of
		 * the parents depending on the newly inserted nodes...
		 */
		public void treeNodesInserted(TreeModelEvent e) {
			super.treeNodesInserted(e);
			Object[] children = e.getChildren();
			TreePath parentPath = e.getTreePath();
			// The parent of the inserted nodes must be a CheckBoxTreeNode, or this cast throws
			// ClassCastException.
			CheckBoxTreeNode parentCheckBoxNode = (CheckBoxTreeNode) parentPath.getLastPathComponent();

			boolean parentChecked = parentCheckBoxNode.isSelected();
			// Only a selected parent changes anything: each inserted child becomes selected, and
			// an enabled child is also added to the parent's selected-child count.
			if (parentChecked) {
				for (int i = 0; i < children.length; i++) {
					CheckBoxTreeNode childCheckBoxNode = (CheckBoxTreeNode) children[i];
					// New nodes are selected only if their parent is selected
					if (childCheckBoxNode.isEnabled()) {
						parentCheckBoxNode.updateSelectedChildCount(parentChecked);
					}
					// Check whether the parent or an ascendant is filtered
					CheckBoxTreeNode nodeCursor = parentCheckBoxNode;
					boolean parentsFiltered;
					do {
						parentsFiltered = nodeCursor.isFiltered();
						// if a parent or ascendant is filtered, then set the child as
						// filtered
						if (parentsFiltered) {
							break;
						}
						nodeCursor = (CheckBoxTreeNode) nodeCursor.getParent();
					} while (nodeCursor != null);
					childCheckBoxNode.setSelected(true, (parentsFiltered));
				}
			}

		}

		/*
		 * Invoked after nodes have been removed from the tree.
		 */
		public void treeNodesRemoved(TreeModelEvent e) {
			super.treeNodesRemoved(e);
			Object[] children = e.getChildren();
			TreePath parentPath = e.getTreePath();
			CheckBoxTreeNode parentCheckBoxNode = (CheckBoxTreeNode) parentPath.getLastPathComponent();
			// Each removed child takes its share out of the parent's counts (selected is checked
			// before partial) and is then unselected.
			for (int i = 0; i < children.length; i++) {
				CheckBoxTreeNode childCheckBoxNode = (CheckBoxTreeNode) children[i];
				if (childCheckBoxNode.isSelected()) {
					parentCheckBoxNode.updateSelectedChildCount(false);
				} else if (childCheckBoxNode.isPartial()) {
					parentCheckBoxNode.updatePartialChildCount(false);
				}
				childCheckBoxNode.setSelected(false);
			}
		}

		public void treeStructureChanged(TreeModelEvent e) {
			super.treeStructureChanged(e);
		}

	}

	public boolean isCheckBoxPoint(TreePath pathForRow, int x, int y) {
		Dimension checkPrefSize = getCheckBoxSize();
		Rectangle pathBounds = getPathBounds(tree, pathForRow);
		// The hit area starts at the row's left edge and spans the check box's preferred width
		// minus 4 pixels, over its full height. With bounds x = 20 and a 16-pixel check box, x
		// from 20 to 31 hits.
		return x >= pathBounds.x && x < checkPrefSize.width + pathBounds.x - 4 && y >= pathBounds.y && y < checkPrefSize.height + pathBounds.y;
	}

	@Override
	protected void selectPathForEvent(TreePath path, MouseEvent event) {
		// Presses on the check box leave the tree selection unchanged; presses elsewhere select as
		// usual.
		if (isCheckBoxPoint(path, event.getX(), event.getY()) == false) {
			super.selectPathForEvent(path, event);
		}
	}

	@Override
	protected MouseListener createMouseListener() {
		return new CheckBoxTreeMouseHandler(this);
	}

	/**
	 * Creates the default cell renderer.
	 *
	 * @return CellRenderer used for the tree
	 */
	protected TreeCellRenderer createDefaultCellRenderer() {
		return new CheckBoxTreeCellRenderer();
	}

	protected Dimension getCheckBoxSize() {
		// Uses the preferred size of the renderer's check box, and 16x16 for any other renderer.
		return currentCellRenderer instanceof CheckBoxTreeCellRenderer ? ((CheckBoxTreeCellRenderer) currentCellRenderer).getCheckBox().getPreferredSize() : new Dimension(16, 16);
	}

}
