/*
 * Renders a tree cell as a check box followed by a label, placed by hand with no layout manager.
 * The inherited renderer first works out text, icon, font and colour; these are copied to the
 * child label and cleared on the renderer itself. Its own paint then draws only the children and a
 * selection shape moved past the check box. The check box state comes from the CheckBoxTreeNode
 * flags, or from the tree selection for other nodes.
 */
package com.ixrabex.swing.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

public class CheckBoxTreeCellRenderer extends IxrabexTreeCellRenderer
{
	protected JLabel label;
	protected IxrabexTreeCheckBox checkbox;

	public CheckBoxTreeCellRenderer()
	{
		setLayout(null);

		label = createLabel();
		checkbox = createCheckBox();

		add(checkbox);
		add(label);
	}	

	public Component getTreeCellRendererComponent( JTree tree, Object value, 
												   boolean isSelected, boolean expanded, 
												   boolean isLeaf, int row, 
												   boolean hasFocus )
	{
		super.getTreeCellRendererComponent( tree, value,
											isSelected, expanded,
											isLeaf, row, hasFocus );

		//TODO translate into defaults 
		label.setText( getText() );
		label.setIcon( getIcon() );

		label.setFont( getFont() );
		label.setForeground( getForeground() );

		// Clearing them keeps the renderer from drawing the text and icon a second time under its
		// children.
		setText(null);
		setIcon(null);

		if( value instanceof CheckBoxTreeNode )
		{
			CheckBoxTreeNode node = (CheckBoxTreeNode) value;

			//if node is only partially selected show the partial state
			if( node.isPartial() )
				checkbox.setPartial( true );
			else
			{
				// Enabled must be set before selected, because the check box reads its enabled
				// flag to pick the state; a disabled, selected node thus shows DISABLED_SELECTED.
				checkbox.setEnabled( node.isEnabled() );
				checkbox.setSelected( node.isSelected() );

				if( node.isEnabled() && node.isSelected() && node.isSync() )
					checkbox.setSync( true );
				else
				if( node.isEnabled() && node.isSelected() && node.isFiltered() )
					checkbox.setFiltered( true );
			}

			//if node is currently an excluded descendent, then it should be 
			//completely disabled -- because there is no way to uncheck it
			//through the GUI

			if( node.isExcludedDescendent() )
			{
				// Selected false then enabled false always ends in the DISABLED state, whatever
				// came before.
				checkbox.setSelected(false);
				checkbox.setEnabled(false);
			}
			else if( node.isExcluded() )
				checkbox.setExcluded(true);
		}

		else
		{
			checkbox.setEnabled( isEnabled() );
			checkbox.setSelected( isSelected );
		}

		doLayout();
		return this;
	}

	public void doLayout()
	{
		Dimension d = getPreferredSize();

		Dimension labelSize = label.getPreferredSize();
		Dimension checkboxSize = checkbox.getPreferredSize();

		// Both children are centred vertically: with a height of 20 and a 16-pixel check box, the
		// box sits at y = 2.
		checkbox.setBounds( 
			0, d.height/2 - checkboxSize.height/2, 
			checkboxSize.width, checkboxSize.height );

		label.setBounds(
			checkboxSize.width, d.height/2 - labelSize.height/2,
			labelSize.width, labelSize.height );
	}

	private Dimension size = new Dimension();
	public Dimension getPreferredSize()
	{
		Dimension labelSize = label.getPreferredSize();
		Dimension checkboxSize = checkbox.getPreferredSize();

		// For example, a 16-pixel check box and an 80-pixel label give 98.
		int width = checkboxSize.width + labelSize.width + 2; //2 for gap
	
		size.setSize( width, Math.max(checkboxSize.height, labelSize.height) );
		return size;
	}

	public Icon getCheckBoxIcon() { return checkbox.getIcon(); }

	public IxrabexTreeCheckBox getCheckBox() { return checkbox; }
	public JLabel getLabel() { return label; }

	protected JLabel createLabel() { return new IxrabexTreeLabel(); }
	protected IxrabexTreeCheckBox createCheckBox() { return new IxrabexTreeCheckBox(); }

	protected Shape getSelectionShape()
	{
		int textStartX = getTextStartX(label);
		// Starts the selection at the label's text: a 16-pixel box with a 16-pixel label icon and
		// a gap of 4 gives 16 + 18 - 1 = 33.
		int x = checkbox.getWidth() + textStartX - 1;

		selectionShape.setRoundRect(
			x,0,
			label.getWidth()-1-textStartX, getHeight()-1,
			SELECTION_ARC, SELECTION_ARC );
		return selectionShape;
	}
}
