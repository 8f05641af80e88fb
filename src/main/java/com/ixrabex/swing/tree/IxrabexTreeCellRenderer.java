/*
 * Base tree cell renderer: a transparent, borderless JLabel showing each node's text, a colour for
 * selected or unselected rows, and an icon from the node or from leaf, open and closed defaults.
 * Each getTreeCellRendererComponent call records the tree, node, row, selection and focus in
 * fields that getFont and paint read afterwards, so their answers belong to the last cell
 * rendered. When enabled and either selected or focused, paint adds a rounded selection shape that
 * begins where the text starts, leaving the icon outside it.
 */
package com.ixrabex.swing.tree;

import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class IxrabexTreeCellRenderer extends JLabel 
								   implements TreeCellRenderer, IxrabexColor
{
	/**
	 * Corner arc width and height of the rounded selection shape, in pixels.
	 */
	protected static int SELECTION_ARC = 7;

	//hack
	protected int currentRow;
	protected boolean isPainting;
	protected JTree currentTree;
	protected TreeNode currentNode;

	protected boolean selected;
	protected boolean hasFocus;

	protected Icon closedIcon;
	protected Icon leafIcon;
	protected Icon openIcon;

	//TODO this needs to be changed to accomodate all states
	protected Color textSelectionColor; //a cache
	protected Color textNonSelectionColor;

	//a cache
	protected RoundRectangle2D.Double selectionShape;		

	public IxrabexTreeCellRenderer()
	{
		leafIcon = UIManager.getIcon("Tree.leafIcon");
		closedIcon = UIManager.getIcon("Tree.closedIcon");
		openIcon = UIManager.getIcon("Tree.openIcon");

		// Text colours are read once here, so later look-and-feel changes do not reach them.
		textSelectionColor = UIManager.getColor("Tree.selectionForeground");
		textNonSelectionColor = UIManager.getColor("Tree.textForeground");

		setOpaque(false);
		setBorder(null);
		selectionShape = new RoundRectangle2D.Double();
	}

	public Component getTreeCellRendererComponent( JTree tree, Object value, 
										   		   boolean sel, boolean expanded,
										   		   boolean leaf, int row,
										   		   boolean hasFocus )
	{
		currentRow = row;
		currentTree = tree;
		// The value must be a TreeNode, or this cast fails.
		currentNode = (TreeNode) value;

		setText(value.toString());
		setForeground( sel ? textSelectionColor : textNonSelectionColor );

		if( currentNode instanceof IxrabexTreeNode )
		{	
			IxrabexTreeNode etn = (IxrabexTreeNode) currentNode;
			// A node icon wins; without one, leaves get the leaf icon and other nodes the open or
			// closed icon depending on expansion.
			Icon icon = etn.getIcon( expanded );
			if( icon == null )
				setIcon( leaf ? getLeafIcon() : expanded ? getOpenIcon() : getClosedIcon() );
			else setIcon(icon);
		}

		else
			setIcon( leaf ? getLeafIcon() : expanded ? getOpenIcon() : getClosedIcon() );

		this.hasFocus = hasFocus;
		this.selected = sel;

		return this;
	}

	public Font getFont()
	{
		// Before any cell has been rendered, the plain label font is used.
		if( currentNode == null || currentTree == null )
			return super.getFont();

		Font font = currentTree.getFont();
		if( currentNode instanceof IxrabexTreeNode )
		{
			Font f = ((IxrabexTreeNode) currentNode).getFont();
			if( f != null ) font = f;
		}

		return font;
	}

	public Icon getLeafIcon() { return leafIcon; }
	public Icon getOpenIcon() { return openIcon; }
	public Icon getClosedIcon() { return closedIcon; }
	
	public void setLeafIcon( Icon i ) { leafIcon = i; }
	public void setOpenIcon( Icon i ) { openIcon = i; }
	public void setClosedIcon( Icon i ) { closedIcon = i; }

	public void paint( Graphics g )
	{
		super.paint(g);
		if( isEnabled() && (selected || hasFocus) )
			paintSelection(g);
	}

	protected void paintSelection( Graphics g )
	{
		Rectangle r = getSelectionShape().getBounds();
		IxrabexGraphicsUtils.paintSelectionOval(
			g, this, r.x, r.y, r.width, r.height
		);
	}

	protected int getTextStartX()
	{ return getTextStartX(this); }

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		d.width += 3;
		return d;
	}

	//icon width plus the icon-text gap less two
	protected int getTextStartX( JLabel label )
	{
		Icon i = label.getIcon();
		if( i == null || label.getText() == null )
			return 0; 

		// With a 16-pixel icon and the default gap of 4, text starts at 18; a gap under 2 adds
		// nothing.
		int gap = Math.max( 0, label.getIconTextGap()-2 );
		return i.getIconWidth() + gap;
	}

	protected Shape getSelectionShape()
	{
		int x = getTextStartX();
		// The shape runs from the text start to the right edge over the full height, one pixel in
		// from the far edges so its outline stays inside the bounds.
		selectionShape.setRoundRect(
			x, 0, getWidth()-1-x, getHeight()-1, SELECTION_ARC, SELECTION_ARC		
		);

		return selectionShape;
	}

	protected void firePropertyChange( String name, Object oldv, Object newv )
	{
		// Only text changes reach listeners; every other object-valued change is dropped, as are
		// the primitive ones and the repaint and revalidate requests below.
		if( name.equals("text") )
			super.firePropertyChange(name,oldv,newv);
	}

	public void revalidate() {}
	public void repaint(long tm,int x,int y,int w,int h) {}
	public void repaint(Rectangle r) {}
	public void firePropertyChange(String p,byte oldv,byte newv) {}
	public void firePropertyChange(String p,char oldv,char newv) {}
	public void firePropertyChange(String p,short oldv,short newv) {}
	public void firePropertyChange(String p,int oldv,int newv) {}
	public void firePropertyChange(String p,long oldv,long newv) {}
	public void firePropertyChange(String p,float oldv,float newv) {}
	public void firePropertyChange(String p,double oldv,double newv) {}
	public void firePropertyChange(String p,boolean oldv,boolean newv) {}
}
