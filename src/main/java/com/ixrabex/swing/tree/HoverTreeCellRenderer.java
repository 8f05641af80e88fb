package com.ixrabex.swing.tree;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * <code>HoverTreeCellRenderer</code> is a <code>TreeCellRenderer</code> which
 * provides a hover effect when the mouse is within the row space.
 */
public class HoverTreeCellRenderer extends IxrabexTreeCellRenderer implements MouseMotionListener, MouseListener {
  private int lastRow;
  
  /**
   * Creates an instance of <code>HoverTreeCellRenderer</code> for the specified
   * tree component.
   *
   * @param tree the <code>JTree</code> to render the cell for
   */
  public HoverTreeCellRenderer(JTree tree) {
    // -1 means no hovered row, the same value getRowForLocation returns outside any row.
    lastRow = -1;
    tree.addMouseListener(this);
    tree.addMouseMotionListener(this);
  }
  
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    // The underline is drawn only on the hovered row and never on a selected one.
    if (!selected && lastRow == currentRow) {
      int textStartX = 0;
      // y is the font height, so the line sits under the first text line. It starts after the icon
      // and gap and stops 4 px short of the right edge.
      final int y = g.getFontMetrics().getHeight();
      final Icon icon = getIcon();

      if (icon != null) {
		  textStartX = icon.getIconWidth() + getIconTextGap();
      }
      
      g.setColor(getForeground());
      g.drawLine(textStartX, y, getWidth()-4, y);
    }
  }

  /**
   * Tracks the row under the mouse, repaints the rows whose hover state
   * changed and shows a hand cursor over a row.
   */
  public void mouseMoved(MouseEvent e) {
    final int row   = currentTree.getRowForLocation(e.getX(),e.getY());
    
    // Staying on the same row skips the repaints and the cursor update.
    if (row == lastRow) {
      return;
    }
    
    if (row == -1) {
      if (lastRow != -1) {
        // Bounds are read before lastRow is cleared so the old row is repainted without its
        // underline.
        final Rectangle lastRowBounds = currentTree.getRowBounds(lastRow);
        lastRow = -1;
        currentTree.repaint(lastRowBounds);
      }
    }
    else {
      // Both the new and the previous row are repainted so the underline moves rather than
      // duplicates.
      final int oldLastRow = lastRow;
      lastRow = row;
      currentTree.repaint(currentTree.getRowBounds(lastRow));
      
      if (oldLastRow != -1) {
        currentTree.repaint(currentTree.getRowBounds(oldLastRow));
      }
    }
    
    currentTree.setCursor(Cursor.getPredefinedCursor((lastRow != -1) ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
  }
  
  /**
    * Clears the hovered row and restores the default cursor.
    */
  public void mouseExited(MouseEvent e) {
    if (lastRow != -1) {
      // Same order as in mouseMoved: read the bounds, clear the row, then repaint.
      final Rectangle lastRowBounds = currentTree.getRowBounds(lastRow);
      lastRow = -1;
      currentTree.repaint(lastRowBounds);
    }			
    
    currentTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
  
  public void mouseDragged(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
}
