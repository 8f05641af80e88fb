/*
 * Draws a tree-cell check box as one of eight icons, chosen by an integer state that is kept in
 * step with the inherited enabled flag. The state constants double as indexes into icons, so paint
 * and getPreferredSize both draw or measure whichever icon the current state picks. Several
 * setters read isEnabled before writing it back, so the order in which a caller invokes them
 * changes the resulting state.
 */
package com.ixrabex.swing.tree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class IxrabexTreeCheckBox extends JComponent
{
	/**
	 * Each state value is also the index of its icon in icons, so the values must stay distinct
	 * and within 0 to 7.
	 */
	static final int DEFAULT 		 	= 0;
	static final int SELECTED		 	= 1;
	static final int PARTIAL 		 	= 2;
	static final int DISABLED		 	= 3;
	static final int DISABLED_SELECTED	= 4;
	static final int SELECTED_EXCLUDED	= 5;
	static final int SYNC			 	= 6;
	static final int FILTER			 	= 7;

	/**
	 * Shared by every instance and returned whenever the current state has no icon.
	 */
	private static final Dimension ZERO_DIM = new Dimension(0,0);

	private int state;
	/**
	 * Reused by getPreferredSize, so each call hands back the same object with new values.
	 */
	private Dimension size = new Dimension();

	private Icon[] icons = new Icon[8];

	public IxrabexTreeCheckBox()
	{
		state = DEFAULT;

		// Icons come from look-and-feel defaults; a key with no entry leaves that slot null, and
		// that state then paints nothing and measures zero.
		setIcon( UIManager.getIcon("TreeCheckBox.icon") );
		setPartialIcon( UIManager.getIcon("TreeCheckBox.partialIcon") );
		setSelectedIcon( UIManager.getIcon("TreeCheckBox.selectedIcon") );
		setDisabledIcon( UIManager.getIcon("TreeCheckBox.disabledIcon") );
		setDisabledSelectedIcon( 
			UIManager.getIcon("TreeCheckBox.disabledSelectedIcon") );
		setSelectedExcludedIcon( 
			UIManager.getIcon("TreeCheckBox.selectedExcludedIcon") );
		setSyncIcon( UIManager.getIcon("TreeCheckBox.syncIcon") );
		setFilteredIcon( UIManager.getIcon("TreeCheckBox.filteredIcon") );

		setBorder( UIManager.getBorder("TreeCheckBox.border") );
	}

	public void paint(Graphics g)
	{
		// Painted at the origin, so the border insets counted in getPreferredSize do not offset
		// the icon.
		Icon icon = getIcon();
		if( icon != null )
			icon.paintIcon(this,g,0,0);
	}

	public Dimension getPreferredSize()
	{
		Icon icon = getIcon();
		if( icon == null ) return ZERO_DIM;

		Insets in = getInsets();

		// For example, a 16x16 icon with insets of 1 on every side gives 18x18.
		size.setSize(
			in.left + icon.getIconWidth() + in.right,
			in.top + icon.getIconHeight() + in.bottom
		);

		return size;
	}

	public boolean isSelected()
	{ 
		// Sync and disabled-selected states do not count as selected here.
		return state == SELECTED || 
			   state == SELECTED_EXCLUDED ||
			   state == FILTER;
	}

	public boolean isFiltered() { return state == FILTER; }

	public boolean isPartial()
	{ return state == PARTIAL; }

	public boolean isDisabledSelected()
	{ return state == DISABLED_SELECTED; }

	public void setPartial( boolean b )
	{ 
		state = b ? PARTIAL : DEFAULT;
		super.setEnabled(true);
	}

	public void setSelected( boolean b )
	{
		// The new state depends on the enabled flag set earlier, so set enabled before selected;
		// the inherited flag then stays false for the two disabled states.
		if( b ) state = isEnabled() ? SELECTED : DISABLED_SELECTED;
		else state = isEnabled() ? DEFAULT : DISABLED;
		super.setEnabled( state == SELECTED || state == DEFAULT );
	}

	public void setEnabled( boolean b )
	{ 
		// Keeps the selection across the change, so SELECTED becomes DISABLED_SELECTED and back; a
		// sync, partial or default state carries no selection and falls to DEFAULT or DISABLED.
		boolean sel = isSelected() || isDisabledSelected();
		if( b ) state = sel ? SELECTED : DEFAULT;
		else state = sel ? DISABLED_SELECTED : DISABLED;
		super.setEnabled(b);
	}

	public void setExcluded( boolean b )
	{
		// Clearing exclusion sets SELECTED, not whatever state was held before.
		if( b ) state = SELECTED_EXCLUDED;
		else { state = SELECTED; }
		super.setEnabled(true);
	}

	public void setSync( boolean b )
	{
		state = SYNC;
		super.setEnabled(true);
	}

	public void setFiltered( boolean b )
	{
		// Turning the filter off picks DEFAULT or DISABLED from the inherited flag, which is then
		// set true in either case.
		if( b )
			state = FILTER;
		else state = isEnabled() ? DEFAULT : DISABLED;

		super.setEnabled(true);
	}

	protected void firePropertyChange( String p, Object oldv, Object newv ){}

	public void setIcon( Icon i ) { icons[DEFAULT] = i; }
	public void setPartialIcon( Icon i ) { icons[PARTIAL] = i; }
	public void setSelectedIcon( Icon i ) { icons[SELECTED] = i; }
	public void setDisabledSelectedIcon( Icon i ) { icons[DISABLED_SELECTED] = i; }
	public void setDisabledIcon( Icon i ) { icons[DISABLED] = i; }
	public void setSelectedExcludedIcon( Icon i ) { icons[SELECTED_EXCLUDED] = i; }
	public void setSyncIcon( Icon i ) { icons[SYNC] = i; }
	public void setFilteredIcon( Icon i ) { icons[FILTER] = i; }

	public Icon getIcon() { return icons[state]; }
	public Icon getDefaultIcon() { return icons[DEFAULT]; }
	public Icon getPartialIcon() { return icons[PARTIAL]; }
	public Icon getDisabledIcon() { return icons[DISABLED]; }
	public Icon getSelectedIcon() { return icons[SELECTED]; }
	public Icon getDisabledSelectedIcon() { return icons[DISABLED_SELECTED]; }
	public Icon getSelectedExcludedIcon() { return icons[SELECTED_EXCLUDED]; }
	public Icon getSyncIcon() { return icons[SYNC]; }
	public Icon getFilteredIcon() { return icons[FILTER]; }

	/**
	 * Non-opaque, and every object-valued or primitive property change, revalidate and repaint
	 * request is dropped.
	 */
	public boolean isOpaque() { return false; }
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
