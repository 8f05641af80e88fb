/*
 * Paints trees with Metal's behaviour but uses a custom cell renderer, horizontal background lines
 * and no connecting legs. Nodes that are still loading show a loading icon in place of the expand
 * control. The loading icon is read from UIManager in installDefaults, so getLoadingIcon returns
 * null before installation or when the key is unset.
 */
package com.ixrabex.swing.plaf.ixrabex;

import com.ixrabex.swing.tree.IxrabexTreeCellRenderer;
import com.ixrabex.swing.tree.LoadableTreeNode;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class IxrabexTreeUI extends MetalTreeUI implements IxrabexColor {
	protected Icon loadingIcon;

	public IxrabexTreeUI() {
		super();
	}

	public static ComponentUI createUI(JComponent x) {
		return new IxrabexTreeUI();
	}

	protected TreeCellRenderer createDefaultCellRenderer() {
		return new IxrabexTreeCellRenderer();
	}

	protected void installDefaults() {
		super.installDefaults();
		loadingIcon = UIManager.getIcon("Tree.loadingIcon");
	}

	public Icon getLoadingIcon() {
		return loadingIcon;
	}

	public void paint(Graphics g, JComponent c) {
		// Lines go down first so rows and expand controls are painted over them.
		IxrabexGraphicsUtils.paintHorizontalLines(g, c);
		super.paint(g, c);
	}

	protected static boolean isNodeLoading(TreeNode node) {
		return node instanceof LoadableTreeNode && ((LoadableTreeNode) node).isLoading();
	}

	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		Object value = path.getLastPathComponent();

		// Nodes that disallow children get no control once they are leaves or have been expanded;
		// the last component of every path must be a TreeNode, or the casts fail.
		if ((isLeaf || hasBeenExpanded) && !((TreeNode) value).getAllowsChildren()) {
			return;
		}

		// The control sits one indent left of the row, or to its right in right-to-left trees, and
		// is centred vertically on the row.
		int leftX = bounds.x - getRightChildIndent() + 1;
		if (tree.getComponentOrientation().isLeftToRight() == false) {
			leftX = bounds.x + bounds.width + getRightChildIndent();
		}
		int verticalCenter = bounds.y + (bounds.height / 2);

		// A LoadableTreeNode that reports loading shows the loading icon instead, and a null icon
		// draws nothing.
		if (isNodeLoading((TreeNode) value)) {
			Icon icon = getLoadingIcon();
			if (icon != null) {
				drawCentered(tree, g, icon, leftX, verticalCenter);
			}
		} else {
			if (isExpanded) {
				Icon icon = getExpandedIcon();

				if (icon != null) {
					drawCentered(tree, g, icon, leftX, verticalCenter);
				}
			} else {
				Icon icon = getCollapsedIcon();

				if (icon != null) {
					drawCentered(tree, g, icon, leftX, verticalCenter);
				}
			}
		}
	}

	/**
	 * Left empty, so no vertical or horizontal connecting lines are drawn.
	 */
	protected void paintVerticalPartOfLeg0(Graphics g, Rectangle clipBounds, Insets insets, TreePath path) {
	}

	protected void paintHorizontalPartOfLeg0(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
	}
}
