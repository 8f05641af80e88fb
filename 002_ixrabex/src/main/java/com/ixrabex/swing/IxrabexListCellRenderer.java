/*
 * A single label reused to stamp each list cell. getListCellRendererComponent stores the cell's
 * index, list and selection state and copies the list's font, colors and enabled state; paint then
 * draws a selection oval over selected cells. The label always runs IxrabexListLabelUI, which
 * shifts content right. Repaint, revalidate and most property-change calls are emptied, since a
 * stamp is never part of a live hierarchy.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLabelUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LabelUI;

public class IxrabexListCellRenderer extends JLabel implements ListCellRenderer {
	
	/**
	 * Pixels that text and icon are shifted right in layoutCL.
	 */
	public static final int LEFT_MARGIN = 2;
	
	protected int currentIndex;
	protected JList currentList;
	protected boolean isSelected;
		
	public IxrabexListCellRenderer() {
		super();
		setOpaque(false);
	}
    
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		this.isSelected = isSelected;
		currentList = list;
		currentIndex = index;
		
		setComponentOrientation(list.getComponentOrientation());
		
		// A null value shows as an empty string.
		setText((value==null) ? "" : value.toString());
		
		setEnabled(currentList.isEnabled());
		setFont(currentList.getFont());
		setForeground(currentList.getForeground());
		
		return this;
	}
	
	public Dimension getPreferredSize(){
		Dimension size = super.getPreferredSize();	
		// Adds 3 px to each row's height.
		size.height += 3;
		return size;
	}	

	public void paint(Graphics g){
		super.paint(g);
		// The oval is painted after the label so it sits over the text.
		if(isSelected) IxrabexGraphicsUtils.paintSelectionOval(g, this);
	}

	public void setUI(LabelUI ui) {
		// Any UI passed in is replaced, so the renderer keeps its margins after a look-and-feel
		// change.
		super.setUI(new IxrabexListLabelUI(this));
	}
	
	protected static class IxrabexListLabelUI extends IxrabexLabelUI {
		private final IxrabexListCellRenderer renderer;
		
		protected IxrabexListLabelUI(IxrabexListCellRenderer renderer) {
			super();
			this.renderer = renderer;
		}
		
		protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR){	
			String s = SwingUtilities.layoutCompoundLabel(label, fontMetrics, text, icon, 
				label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(), label.getHorizontalTextPosition(), 
				viewR, iconR, textR, label.getIconTextGap());
			// Text moves 2 px right, the icon too when present, and the text rectangle grows by 5
			// px to avoid clipping.
			textR.x += LEFT_MARGIN;
			if(icon!=null){
				iconR.x += LEFT_MARGIN;
			}
			textR.width += 5;
			
			return s;
		}
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// only text changes are propagated
		if (propertyName.equals("text")){
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	public void revalidate() {}
	public void repaint(long tm, int x, int y, int width, int height) {}
	public void repaint(Rectangle r) {}
	
	public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}
	public void firePropertyChange(String propertyName, char oldValue, char newValue) {}
	public void firePropertyChange(String propertyName, short oldValue, short newValue) {}
	public void firePropertyChange(String propertyName, int oldValue, int newValue) {}
	public void firePropertyChange(String propertyName, long oldValue, long newValue) {}
	public void firePropertyChange(String propertyName, float oldValue, float newValue) {}
	public void firePropertyChange(String propertyName, double oldValue, double newValue) {}
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

}
