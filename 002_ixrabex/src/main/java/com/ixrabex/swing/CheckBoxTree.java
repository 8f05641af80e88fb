/*
 * A JTree of CheckBoxTreeNode items in which each node keeps its own selected and partial flags
 * plus counters of selected and partial children. A check request goes to the installed
 * IxrabexCheckBoxTreeUI. updateParentsFor carries a node's change upward, adjusting each
 * ancestor's counters and recomputing its selected flag. setChildrenSelected pushes a state down
 * through a subtree. getCheckedNodes collects the highest selected nodes. Hover tooltips report
 * counts for collapsed partially checked nodes.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexCheckBoxTreeUI;
import com.ixrabex.swing.tree.CheckBoxTreeNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CheckBoxTree extends JTree {

	public CheckBoxTree() {
		// With no arguments the tree shows the sample model built by getDefaultTreeModel.
		this(getDefaultTreeModel());		
		init();
	}
	
	public CheckBoxTree(Hashtable value) {
		super(value);
		init();
	}

	public CheckBoxTree(Object[] value) {
		super(value);
		init();
	}

	public CheckBoxTree(TreeModel newModel) {
		super(newModel);
		init();
	}

	public CheckBoxTree(TreeNode root) {
		super(root);
		init();
	}

	public CheckBoxTree(Vector value) {
		super(value);
		init();
	}

	public CheckBoxTree(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		init();
	}
	
	private void init(){
		// ToolTipManager is shared, so this delay applies to every component in the application,
		// not only this tree.
		ToolTipManager.sharedInstance().setInitialDelay(300);
		// A non-null tooltip text registers the tree with ToolTipManager, so
		// getToolTipText(MouseEvent) is consulted on hover.
		setToolTipText("");
	}
	
	public String getUIClassID() {
		// UIManager uses this key to find the look-and-feel delegate; checkNode depends on that
		// delegate being an IxrabexCheckBoxTreeUI.
		return "CheckBoxTreeUI";
	}
	
	public void checkNode(CheckBoxTreeNode node, boolean isSelected){
		((IxrabexCheckBoxTreeUI)ui).checkNode(node, isSelected);
	}

	public CheckBoxTreeNode[] getCheckedNodes(){
		// The model root must be a CheckBoxTreeNode; the cleared model from clear has a null root
		// and yields an empty array.
		CheckBoxTreeNode root = (CheckBoxTreeNode)treeModel.getRoot();
		if(root==null) return new CheckBoxTreeNode[0];
		Collection checkedNodes = getCheckedNodes(root);
		return (CheckBoxTreeNode[])checkedNodes.toArray(new CheckBoxTreeNode[checkedNodes.size()]);
	}
	
	/**
	 * Returns the topmost checked nodes: a selected node is added alone, without its descendants,
	 * and an unselected node is searched only if its path has been expanded. For example, if
	 * "colors" is selected, the result holds "colors" and none of its five children.
	 */
	public Collection getCheckedNodes(CheckBoxTreeNode node){
		ArrayList checkedNodes = new ArrayList();
		if(node.isSelected()){
			checkedNodes.add(node);
		} else if(hasBeenExpanded(new TreePath(node.getPath()))){
			CheckBoxTreeNode childNode;
			Enumeration childEnum = node.children();
			while(childEnum.hasMoreElements()){
				childNode = (CheckBoxTreeNode)childEnum.nextElement();
				// Children that can have children recurse; leaves are added directly when
				// selected.
				if(childNode.getAllowsChildren()){
					Collection childrenCheckedNodes = getCheckedNodes(childNode);
					if(childrenCheckedNodes.size()>0) checkedNodes.addAll(childrenCheckedNodes);
				} else if(childNode.isSelected()){
					checkedNodes.add(childNode);
				}
			}
		}
		return (Collection)checkedNodes;
	}
	
	public void clear(){
		// Replaces the model with one whose root is null, emptying the tree.
		setModel(new DefaultTreeModel(null,false));	
	}
	
	/**
	 * Set by getToolTipText and used by getToolTipLocation only once; a null value lets Swing use
	 * its default placement.
	 */
	private Point toolTipPoint;
	public Point getToolTipLocation(MouseEvent event) {
		Point toolLocation = null;
		if (toolTipPoint != null) {
			toolLocation = toolTipPoint;
			toolTipPoint = null;
		}
		return toolLocation;
	}
	
	public String getToolTipText(MouseEvent event) {
		int x = event.getX();
        int y = event.getY();

        int row = getRowForLocation(x, y);
        if (row == -1) return null;

        String tip = null;
		TreePath path = getPathForLocation(x, y);
		// Only collapsed nodes get a tooltip, since their checked children are hidden.
		if (isCollapsed(path)) {
            CheckBoxTreeNode node = (CheckBoxTreeNode)path.getPathComponent(path.getPathCount() - 1);
            if(node.isPartial()){
                // Partial children count as selected here: 2 selected and 1 partial child give "3
                // selected", shown 16 px right of and below the cursor.
                int selectedCount = node.getSelectedChildCount() + node.getPartialChildCount();
                if(selectedCount>0){
                    toolTipPoint = new Point(x + 16, y + 16);
                    StringBuffer sb = new StringBuffer();
                    sb.append("<html>").append("<font size=2>")
                    .append(selectedCount).append(" selected")
                    .append("</font>").append("</html>");
                    tip = sb.toString();
                }
            }
		}
		return tip;
	}
	
	public void updateParentsFor(CheckBoxTreeNode node, boolean fromPartial) {	
		updateParentsFor(this, node, fromPartial);
	}
	
	/**
	 * Takes each ancestor's old selected and partial state before changing it, because the counter
	 * updates one level up depend on how the level below changed.
	 */
	public static void updateParentsFor(CheckBoxTree tree, CheckBoxTreeNode node, boolean fromPartial) {	
		CheckBoxTreeNode parentNode = (CheckBoxTreeNode) node.getParent();
		if(parentNode!=null && parentNode.isEnabled()){
			boolean childNodeIsSelected = node.isSelected();
			boolean parentNodeIsSelected = parentNode.isSelected();
			boolean parentNodeIsPartial = parentNode.isPartial();
	
			if(fromPartial){
				parentNode.updatePartialChildCount(false);
			}
			
			if(!fromPartial){
				parentNode.updateSelectedChildCount(childNodeIsSelected);
			} 
			
			// A parent is selected only when its counter shows that all of its children are.
			parentNode.setSelected(allChildrenSelected(parentNode));
			
			if(!parentNode.isSelected()){
				// filtered changes bubble up the tree just like
				// selected and partial selections
				CheckBoxTreeNode filteredNode = parentNode;
				// Clears the filtered flag on the unselected parent and on every ancestor up to
				// the root.
				do{
					if(filteredNode.isFiltered()){
						filteredNode.setFiltered(false, null, 0);
					}
				}while((filteredNode = (CheckBoxTreeNode) filteredNode.getParent())!=null);
			}

			paintNode(tree, parentNode);
			
			// no point going any further
			if(parentNode.isPartial() && parentNodeIsPartial){
				return;
			}
		
			CheckBoxTreeNode lastNode = parentNode;
			
			while( (parentNode = (CheckBoxTreeNode) parentNode.getParent())!=null ){

				// A disabled ancestor stops propagation, and so do all levels above it.
				if(!parentNode.isEnabled()){
					return;
				}

				// These hold the current ancestor's state before it is updated; the parentNodeIs*
				// values hold the old state of the level just below.
				boolean lastNodeIsPartial = parentNode.isPartial();
				boolean lastNodeIsSelected = parentNode.isSelected();
				
				// The partial counter stays the same only when the child was partial and still is;
				// a child that was partial calls updatePartialChildCount(false), and one that
				// became partial calls it with true.
				if(lastNodeIsPartial && parentNodeIsPartial && !(lastNodeIsPartial && !lastNode.isPartial())){
					// partial count stays unchanged
				} else if(parentNodeIsPartial){
					parentNode.updatePartialChildCount(false);
				} else if(lastNode.isPartial()){
					parentNode.updatePartialChildCount(true);
				}				
				
				if(parentNodeIsSelected){
					parentNode.updateSelectedChildCount(false);
				} else if(lastNode.isSelected()){
					parentNode.updateSelectedChildCount(true);
				}
	
 				parentNode.setSelected(allChildrenSelected(parentNode));	
				
				paintNode(tree, parentNode);
				
				lastNode = parentNode;
				parentNodeIsSelected = lastNodeIsSelected;
				parentNodeIsPartial = lastNodeIsPartial;
			}	
		}	
	}
	
	/**
	 * A node with no children is never reported as all-selected; for 4 children, the result is
	 * true only when the selected counter equals 4.
	 */
	public static boolean allChildrenSelected(CheckBoxTreeNode node){
        boolean selected = false;
		int childCount = node.getChildCount();
		if (childCount > 0) {
			selected = childCount==node.getSelectedChildCount();
		}
		return selected;
	}
	
	/**
	 * Each counter change happens before recursing into the child, so the comparison sees the
	 * child's old state. Disabled children are still recursed into but are neither counted nor
	 * changed.
	 */
	public static void setChildrenSelected(CheckBoxTreeNode node, boolean selected){
		if(node.isEnabled()) node.setSelected(selected);
		if(node.getAllowsChildren()){
			CheckBoxTreeNode childNode;
			Enumeration childEnum = node.children();
			while(childEnum.hasMoreElements()){
				childNode = (CheckBoxTreeNode)childEnum.nextElement();
				if(childNode.isEnabled()){
					if (childNode.isPartial()){
						node.updatePartialChildCount(false);
					} else if(childNode.isSelected() != selected){
						node.updateSelectedChildCount(selected);
					}	
				}
				setChildrenSelected(childNode, selected);
			}
		}
	}
	
	public void paintNode(CheckBoxTreeNode node) {	
		paintNode(this, node);
	}
	
	public void paintNode(TreePath path) {	
		paintNode(this, path);
	}
	
	public void paintNode(Rectangle toPaint) {	
		paintNode(this, toPaint);
	}
	
	public static void paintNode(CheckBoxTree tree, CheckBoxTreeNode node) {	
		paintNode(tree, new TreePath(node.getPath())); 
	}
	
	public static void paintNode(CheckBoxTree tree, TreePath path) {	
		if(tree!=null && path!=null){
			// getPathBounds returns null when the path is not visible, and then nothing is
			// repainted.
			Rectangle pathBounds = tree.getPathBounds(path);
			paintNode(tree, pathBounds);
		}
	}
	
	public static void paintNode(JTree tree, Rectangle toPaint) {	
		if(tree!=null && toPaint!=null){
			tree.repaint(toPaint);
		}
	}
	
	
	/**
	 * Builds a fixed three-group sample tree; some nodes pass false as a second constructor
	 * argument.
	 */
	protected static TreeModel getDefaultTreeModel(){
		CheckBoxTreeNode root = new CheckBoxTreeNode("CheckBoxTree");
		CheckBoxTreeNode dogs = new CheckBoxTreeNode("colors");
		root.add(dogs);
		dogs.add(new CheckBoxTreeNode("blue"));
		dogs.add(new CheckBoxTreeNode("violet"));
		dogs.add(new CheckBoxTreeNode("red"));
		dogs.add(new CheckBoxTreeNode("yellow"));
		CheckBoxTreeNode dogNode = new CheckBoxTreeNode("food");
		dogs.add(dogNode);
		dogNode.add(new CheckBoxTreeNode("hot dogs"));
		dogNode.add(new CheckBoxTreeNode("pizza",false));
		dogNode.add(new CheckBoxTreeNode("ravioli"));
		dogNode.add(new CheckBoxTreeNode("bananas"));
		CheckBoxTreeNode catNode = new CheckBoxTreeNode("sports", false);
		root.add(catNode);
		catNode.add(new CheckBoxTreeNode("basketball"));
		catNode.add(new CheckBoxTreeNode("soccer"));
		catNode.add(new CheckBoxTreeNode("football"));
		catNode.add(new CheckBoxTreeNode("hockey"));
		CheckBoxTreeNode birdNode = new CheckBoxTreeNode("food");
		root.add(birdNode);
		birdNode.add(new CheckBoxTreeNode("hot dogs"));
		birdNode.add(new CheckBoxTreeNode("pizza"));
		birdNode.add(new CheckBoxTreeNode("ravioli"));
		birdNode.add(new CheckBoxTreeNode("bananas"));
		
		return new DefaultTreeModel(root);
	}
	
	private static final String uiClassID = "CheckBoxTreeUI";

}
