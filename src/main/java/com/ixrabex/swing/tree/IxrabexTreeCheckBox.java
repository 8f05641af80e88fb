/*
 * Paints a tree check box that shows one icon per state, with the icons read from UIManager keys
 * at construction. The state field is also the index into the icons array, so every state constant
 * must stay within 0..7, and getIcon, paint and getPreferredSize all follow it. The setters move
 * between states and set the inherited enabled flag, which setSelected and setFiltered read back
 * to choose the next state.
 */
package com.ixrabex.swing.tree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class IxrabexTreeCheckBox extends JComponent {
  static final int DEFAULT		      = 0;  
  static final int SELECTED  	    = 1;
  static final int PARTIAL        = 2;
  static final int DISABLED	      = 3;
  static final int DISABLED_SELECTED  = 4;
  static final int SELECTED_EXCLUDED  = 5;
  static final int SYNC		      = 6;
  static final int FILTER		      = 7;

  private static final Dimension ZERO_DIM = new Dimension(0, 0);
  private int         state; // current check state, also the index into icons
  private Icon[]      icons;
  /**
   * getPreferredSize reuses this object, so every caller gets the same Dimension instance.
   */
  private Dimension   size;

  public IxrabexTreeCheckBox() {
  	size   = new Dimension();
    icons  = new Icon[8];
  	state  = DEFAULT;

    setIcon(UIManager.getIcon("TreeCheckBox.icon"));
    setPartialIcon(UIManager.getIcon("TreeCheckBox.partialIcon"));
    setSelectedIcon(UIManager.getIcon("TreeCheckBox.selectedIcon"));
    setDisabledIcon(UIManager.getIcon("TreeCheckBox.disabledIcon"));
    setDisabledSelectedIcon(UIManager.getIcon("TreeCheckBox.disabledSelectedIcon"));
    setSelectedExcludedIcon(UIManager.getIcon("TreeCheckBox.selectedExcludedIcon"));
    setSyncIcon(UIManager.getIcon("TreeCheckBox.syncIcon"));
    setFilteredIcon(UIManager.getIcon("TreeCheckBox.filteredIcon"));
    setBorder(UIManager.getBorder("TreeCheckBox.border"));
  }

  /**
   * Draws the current state's icon at the origin; when that state has no icon, nothing is drawn.
   */
  public void paint(Graphics g) {
  	Icon icon = getIcon();
  	
  	if(icon != null)
  		icon.paintIcon(this, g, 0, 0);
  }
  
  /**
   * Width and height are the icon's size plus the border insets. With no icon, the shared zero
   * Dimension is returned.
   */
  public Dimension getPreferredSize() {
    Icon icon = getIcon();
    
    if(icon == null)
      return ZERO_DIM;
    else {
      Insets insets = getInsets();

      size.setSize(insets.left + icon.getIconWidth() + insets.right,
               	   insets.top + icon.getIconHeight() + insets.bottom);    
      return size;
    }  
  }

  /**
   * The excluded and filtered states count as selected. DISABLED_SELECTED does not;
   * isDisabledSelected covers that case.
   */
  public boolean isSelected() {
    return	(state == SELECTED || 
             state == SELECTED_EXCLUDED ||
             state == FILTER);
  }

  public boolean isFiltered()
  {
  	return (state == FILTER);
  }

  public boolean isPartial()
  {
  	return (state == PARTIAL);
  }

  public boolean isDisabledSelected()
  {
  	return (state == DISABLED_SELECTED);
  }

  /**
   * Clearing partial always goes to DEFAULT, whatever the earlier state was, and the component is
   * enabled either way.
   */
  public void setPartial(boolean aFlag)
  {
    state = (aFlag) ? PARTIAL : DEFAULT;
    super.setEnabled(true);
  }

  /**
   * The new state depends on the enabled flag at call time, and the flag is then set to match it.
   * For example, a disabled box given true becomes DISABLED_SELECTED and stays disabled.
   */
  public void setSelected(boolean aFlag) {
  	if(aFlag)
  		state = isEnabled() ? SELECTED : DISABLED_SELECTED;
  	else
  		state = isEnabled() ? DEFAULT : DISABLED;
  	
  	super.setEnabled(state == SELECTED || state == DEFAULT);
  }
  
  /**
   * Only whether the box was selected is kept. Enabling maps SELECTED_EXCLUDED or FILTER to
   * SELECTED, and PARTIAL or SYNC to DEFAULT.
   */
  public void setEnabled(boolean aFlag) {
  	if(aFlag)
  		state = (isSelected() || isDisabledSelected()) ? SELECTED : DEFAULT;
  	else
  		state = (isSelected() || isDisabledSelected()) ? DISABLED_SELECTED : DISABLED;
  	
  	super.setEnabled(aFlag);
  }

  /**
   * Both values leave the box selected, either as SELECTED_EXCLUDED or as SELECTED, and enabled.
   */
  public void setExcluded(boolean aFlag)
  {
  	if(aFlag)
  		state = SELECTED_EXCLUDED;
  	else
  		state = SELECTED;
  	
  	super.setEnabled(true);
  }
  
  public void setSync(boolean aFlag) {
  	state = SYNC;
  	super.setEnabled(true);
  }
  
  /**
   * Clearing the filter reads the enabled flag before it is set, so a disabled box becomes
   * DISABLED and is then enabled.
   */
  public void setFiltered(boolean aFlag)
  {
  	if(aFlag) {
  		state = FILTER;
  	} else {
  		state = isEnabled() ?  DEFAULT : DISABLED;
  	}
  	
  	super.setEnabled(true);
  }
  
  public void setIcon(Icon aIcon) {
  	icons[DEFAULT] = aIcon;
  }

  public void setPartialIcon(Icon aIcon) {
  	icons[PARTIAL] = aIcon;
  }

  public void setSelectedIcon(Icon aIcon) {
  	icons[SELECTED] = aIcon;
  }

  public void setDisabledSelectedIcon(Icon aIcon) {
  	icons[DISABLED_SELECTED] = aIcon;
  }

  public void setDisabledIcon(Icon aIcon) {
  	icons[DISABLED] = aIcon;
  }

  public void setSelectedExcludedIcon(Icon aIcon) {
  	icons[SELECTED_EXCLUDED] = aIcon;
  }

  public void setSyncIcon(Icon aIcon) {
  	icons[SYNC] = aIcon;
  }

  public void setFilteredIcon(Icon aIcon) {
  	icons[FILTER] = aIcon;
  }
  
  public Icon getIcon() {
  	return icons[state];
  }

  public Icon getDefaultIcon() {
  	return icons[DEFAULT];
  }

  public Icon getPartialIcon() {
  	return icons[PARTIAL];
  }
  
  public Icon getDisabledIcon() {
  	return icons[DISABLED];
  }
  
  public Icon getSelectedIcon() {
  	return icons[SELECTED];
  }
  
  public Icon getDisabledSelectedIcon() {
  	return icons[DISABLED_SELECTED];
  }

  public Icon getSelectedExcludedIcon() {
  	return icons[SELECTED_EXCLUDED];
  }
  
  public Icon getSyncIcon() {
  	return icons[SYNC];
  }
 public Icon getFilteredIcon() {
  	return icons[FILTER];
  }

  /**
   * Because the component is not opaque, Swing paints what lies behind it, and the icon's
   * transparent parts show through.
   */
  public boolean isOpaque() {
  	return false;
  }


  /**
   * Property change notifications, revalidation and repaint requests
   * are ignored by this component.
   */

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {};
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
