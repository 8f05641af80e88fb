/*
 * Extends JTree with check-box nodes whose selected and partial flags, and each node's counts of
 * selected and partial children, are kept in step by static helpers. setChildrenSelected pushes a
 * state down through a subtree, updateParentsFor carries a change up through the ancestors, and
 * paintNode repaints each touched row. getCheckedNodes reads the states back, and tooltips show
 * how many children are checked under a collapsed partial node.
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
	private static final String uiClassID = "CheckBoxTreeUI";
	
	/**
	 * One-shot tooltip position: getToolTipText sets it when it produces a count tooltip, and
	 * getToolTipLocation returns and clears it; null lets Swing place the tooltip itself.
	 */
	private Point toolTipPoint;

	public CheckBoxTree() {
		this(getDefaultTreeModel());

		this.init();	
	}

	public CheckBoxTree(Hashtable value) {
		super(value);

		this.init();	
	}
	
	public CheckBoxTree(Object[] value) {
	    super(value);
	    
	    this.init();
	}
	
	public CheckBoxTree(TreeModel newModel) {
	    super(newModel);
	    
	    this.init();
	}
	
	public CheckBoxTree(TreeNode root) {
	    super(root);
	    
	    this.init();	
	}
	
	public CheckBoxTree(Vector value) {
	    super(value);

	    this.init();	
	}	
	
    public CheckBoxTree(TreeNode root, boolean asksAllowsChildren) {
        super(root, asksAllowsChildren);  
        
        this.init();
    }
    
	private void init() {
		// The delay is set on the shared ToolTipManager, so it applies to every component in the
		// application, not only this tree.
		ToolTipManager.sharedInstance().setInitialDelay(300);
		// A non-null tooltip text registers the tree with ToolTipManager; without it
		// getToolTipText(MouseEvent) would never be consulted.
		this.setToolTipText("");
	}
	
	public String getUIClassID(){
		return CheckBoxTree.uiClassID;
	}
	
	/**
	 * The installed look and feel must map "CheckBoxTreeUI" to IxrabexCheckBoxTreeUI, or this cast
	 * throws ClassCastException.
	 */
	public void checkNode(CheckBoxTreeNode node, boolean check){
		((IxrabexCheckBoxTreeUI)this.ui).checkNode(node, check);
	}
    
    public CheckBoxTreeNode[] getCheckedNodes() {
    	// The root must be a CheckBoxTreeNode; a rootless model, such as the one clear sets,
    	// yields an empty array.
    	CheckBoxTreeNode root = (CheckBoxTreeNode)this.treeModel.getRoot();
    	
    	if (root == null) {
    		return new CheckBoxTreeNode[0];
    	}
    	
    	Collection collection = this.getCheckedNodes(root);
    	
        return (CheckBoxTreeNode[])(CheckBoxTreeNode[])collection.toArray(new CheckBoxTreeNode[collection.size()]);
    }

    /**
     * Collects the topmost selected nodes: a selected node is added alone, without its
     * descendants, and an unselected node is searched only if its path was ever expanded, so
     * unopened subtrees are skipped. For example, an expanded unselected root with a selected
     * child A whose children are also selected gives just [A].
     */
    public Collection getCheckedNodes(CheckBoxTreeNode parent) {
        ArrayList arraylist = new ArrayList();

    	if (parent.isSelected()) {
    		arraylist.add(parent);
        }
    	else if (this.hasBeenExpanded(new TreePath(parent.getPath()))) {
            for (Enumeration enumeration = parent.children(); enumeration.hasMoreElements();) {
    			CheckBoxTreeNode node = (CheckBoxTreeNode)enumeration.nextElement();
            	
            	if (node.getAllowsChildren()) {
    		        Collection collection = this.getCheckedNodes(node);
            	   
    		        if (collection.size() > 0) {
    		            arraylist.addAll(collection);
    		        }
    			}
            	else if (node.isSelected()) {
        		    arraylist.add(node);
    			}
    		}
        }

        return arraylist;
    }

	public void clear() {
		// Leaves the tree with no root, so nothing is shown and getCheckedNodes returns an empty
		// array.
		this.setModel(new DefaultTreeModel(null, false));
	}	
	
	/**
	 * Hands out the point stored by the last count tooltip once, so a later tooltip falls back to
	 * the default position.
	 */
	public Point getToolTipLocation(MouseEvent mouseEvent) {
		Point point = null;

		if (this.toolTipPoint != null) {
			point = this.toolTipPoint;
			
			this.toolTipPoint = null;
		}
		
		return point;
	}
	
	public String getToolTipText(MouseEvent mouseEvent) {
		int x = mouseEvent.getX();
		int y = mouseEvent.getY();

		if (this.getRowForLocation(x, y) == -1) {
			return null;
		}

		String tooltip = null; 
		
		TreePath path = this.getPathForLocation(x, y);
		
		// Only a collapsed partial node gets a tooltip, since its children are hidden; for example
		// 2 selected and 1 partial child give "3 selected", shown 16 pixels right of and below the
		// pointer.
		if (this.isCollapsed(path)) {
			CheckBoxTreeNode node = (CheckBoxTreeNode)path.getPathComponent(path.getPathCount() - 1);
			
			if (node.isPartial()) {
				int count = node.getSelectedChildCount() + node.getPartialChildCount();

				if (count > 0) {
					this.toolTipPoint = new Point(x + 16, y + 16);
					tooltip = "<html><font size=2>" + count + " selected</font></html>";
				}
			}
		}
		
		return tooltip;
	}
	
	public void updateParentsFor(CheckBoxTreeNode node, boolean partial) {
        CheckBoxTree.updateParentsFor(this, node, partial);		
	}
	
    /**
     * When partial is true, the node's change was to its partial state, so the parent loses one
     * partial child. Otherwise the parent's selected count is adjusted by the node's new selected
     * flag. Each ancestor's selected flag is then recomputed from its counts and repainted, and a
     * disabled ancestor ends the walk at that level.
     */
    public static void updateParentsFor(final CheckBoxTree tree, CheckBoxTreeNode node, boolean partial) {
        // Retrieve the parent of the current node        
        CheckBoxTreeNode parent = (CheckBoxTreeNode)node.getParent();

        // Only proceed when there is a parent
        if (parent != null){
	    	if (!parent.isEnabled()) {
				return;
	    	}

	    	boolean selected2 = node.isSelected();
            boolean selected3 = false;
            boolean partial3 = false;
                    
			// Captured before the parent's counts change, so the first loop pass can take back the
			// parent's old contribution to its own parent.
			selected3 = parent.isSelected();
			partial3 = parent.isPartial();

            // If the current node was a partial change 
            // decrement the parent's partial count
            if (partial) {
            	parent.updatePartialChildCount(false);
            }

            // If the current node was not a partial change 
            // then change the parent's count based on the 
            // current node's selected state
            if (!partial) {
                parent.updateSelectedChildCount(selected2);
            }

            // The parent is selected only when all of its children are
            parent.setSelected(CheckBoxTree.allChildrenSelected(parent));

            // A parent that is not selected, and all of its ancestors,
            // can no longer be filtered
            if (!parent.isSelected()) {
                CheckBoxTreeNode child = parent;

                do {
                	if (child.isFiltered()) {
                		child.setFiltered(false, null, 0);
                	}
                }
                while ((child = (CheckBoxTreeNode)child.getParent()) != null);		                
            }
            
            // Update the current state
            CheckBoxTree.paintNode(tree, parent);

            // BREAKHERE labels this whole if statement, so the break inside the loop ends the
            // upward walk at once. A parent that was partial before and still is has the same
            // partial standing at the next level, so nothing higher is updated.
            BREAKHERE:
            if ((parent.isPartial()) && (partial3)) {
                return;
            }
            else {
            	CheckBoxTreeNode child = parent;

                // Work up the hierarchy
                while (((parent = (CheckBoxTreeNode)parent.getParent()) != null)) {
            		if (!parent.isEnabled()) {
        				break BREAKHERE;
            		}

        			// The ancestor's state before this pass, carried into the next iteration as
        			// selected3 and partial3.
        			boolean partial1 = parent.isPartial();
        			boolean selected1 = parent.isSelected();

                    // Leave the partial count alone when this node and the
                    // previous level were partial and the child still is
                    if (!partial1 || !partial3 || partial1 && !child.isPartial()) {
                        if (partial3) {
                            parent.updatePartialChildCount(false);
                        }
                        else if (child.isPartial()) {
                            parent.updatePartialChildCount(true);
                        }
                    }
                    
                    // Update the selected count
                    if (selected3) {
                        parent.updateSelectedChildCount(false);
                    }
                    else if (child.isSelected()) {
                        parent.updateSelectedChildCount(true);
                    }

                    // If all of the children are selected and the parent node's state
                    // is not selected then update the parent node's selected state.
                    // Otherwise if all children are not selected and the parent 
                    // node's state is not unselected then update the parent node's 
                    // state
                    if (CheckBoxTree.allChildrenSelected(parent)) {
                        parent.setSelected(true);
                    }
                    else {
                        parent.setSelected(false);
                    }

                    // Update the current state
                    CheckBoxTree.paintNode(tree, parent);

                    // Do this to prepare for next iteration
                    child = parent;
                    selected3 = selected1;				                
                    partial3 = partial1;                
                }
            }
        }            	
    }
    
    /**
     * A node with no children yields false; otherwise the counts must match, e.g. 4 children with
     * 4 selected give true and with 3 give false.
     */
    public static boolean allChildrenSelected(CheckBoxTreeNode parent) {
        // Variable
        boolean allSelected = true;
        
        // If this node has children
        if (parent.getChildCount() > 0) {
            // Compare the selected node count with the child count
            allSelected = (parent.getChildCount() == parent.getSelectedChildCount());
        }
        else {
            allSelected = false;
        }
        
        // Return result
        return allSelected;
    }

    /**
     * Each child's counts are adjusted before recursing into it, while its old partial or selected
     * state still decides the change. Disabled nodes keep their own state and are left out of
     * their parent's counts, but their descendants are still visited.
     */
    public static void setChildrenSelected(CheckBoxTreeNode parent, boolean selected) {
    	// Set the parent first
        if (parent.isEnabled()) {
            parent.setSelected(selected);
        }
        
        // Set all the children
        if (parent.getAllowsChildren()) {
			for (Enumeration enumeration = parent.children(); enumeration.hasMoreElements();) {
    			CheckBoxTreeNode child = (CheckBoxTreeNode)enumeration.nextElement();
                
                if (child.isEnabled()) {
                    // Update the parent
                    if (child.isPartial()) {
                        parent.updatePartialChildCount(false);

                        if (selected) {
                            parent.updateSelectedChildCount(true);
                        }
                    }
                    else if (child.isSelected() != selected) {
                        parent.updateSelectedChildCount(selected);
                    }
                }
                
                CheckBoxTree.setChildrenSelected(child, selected);
			}
        }
    }

    public void paintNode(CheckBoxTreeNode node) {
    	CheckBoxTree.paintNode(this, node);
    }

    public void paintNode(TreePath path) {
    	CheckBoxTree.paintNode(this, path);	
    }

    public void paintNode(Rectangle bounds) {
        CheckBoxTree.paintNode(this, bounds);
    }
    
    public static void paintNode(final CheckBoxTree tree, final CheckBoxTreeNode node) {
    	CheckBoxTree.paintNode(tree, new TreePath(node.getPath()));
    }

    /**
     * Every paintNode form ends here; getPathBounds returns null for a path hidden under a
     * collapsed ancestor, and then nothing is repainted.
     */
    public static void paintNode(final CheckBoxTree tree, final TreePath path) {
    	if(tree != null && path != null) {
    		CheckBoxTree.paintNode(tree, tree.getPathBounds(path));
	    }
    }
    
    public static void paintNode(final JTree tree, final Rectangle bounds) {
		if (tree != null && bounds != null) {
	    	tree.repaint(bounds);
		}
    }

    /**
     * Builds the sample tree for the no-argument constructor: a root with colors, sports and food
     * branches, where colors also holds its own food subtree.
     */
    protected static TreeModel getDefaultTreeModel() {
        CheckBoxTreeNode node = new CheckBoxTreeNode("CheckBoxTree");

        CheckBoxTreeNode node1 = new CheckBoxTreeNode("colors");

        node.add(node1);

        node1.add(new CheckBoxTreeNode("blue"));
        node1.add(new CheckBoxTreeNode("violet"));
        node1.add(new CheckBoxTreeNode("red"));
        node1.add(new CheckBoxTreeNode("yellow"));

        CheckBoxTreeNode node2 = new CheckBoxTreeNode("food");
        node1.add(node2);

        node2.add(new CheckBoxTreeNode("hot dogs"));

        node2.add(new CheckBoxTreeNode("pizza", false));

        node2.add(new CheckBoxTreeNode("ravioli"));
        node2.add(new CheckBoxTreeNode("bananas"));

        node1 = new CheckBoxTreeNode("sports", false);
        node.add(node1);

        node1.add(new CheckBoxTreeNode("basketball"));
        node1.add(new CheckBoxTreeNode("soccer"));
        node1.add(new CheckBoxTreeNode("football"));
        node1.add(new CheckBoxTreeNode("hockey"));

        node1 = new CheckBoxTreeNode("food");
        node.add(node1);

        node1.add(new CheckBoxTreeNode("hot dogs"));
        node1.add(new CheckBoxTreeNode("pizza"));
        node1.add(new CheckBoxTreeNode("ravioli"));
        node1.add(new CheckBoxTreeNode("bananas"));

        return new DefaultTreeModel(node);
    }	
}
