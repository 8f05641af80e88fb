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
 * A specialized version of the <code>IxrabexTreeCellRenderer.java</code> cell
 * renderer that underline hovered (mouseover) nodes.
 *
 */
public class HoverTreeCellRenderer extends IxrabexTreeCellRenderer
                      implements MouseMotionListener, MouseListener {

    ///////////////////////
    // Instance variables
    ///////////////////////

    /**
     * The last row being processed. Used to provide the underline feature
     * during the mouse rollover process.
     */
    private int lastRow = -1;

    ///////////////
    // Constructor
    ///////////////

    /**
     * Creates the cell renderer and prepares it to be linked with the specified
     * tree component.
     * @param theTree The tree to link with.
     */
    public HoverTreeCellRenderer (JTree theTree) {
        // The renderer registers itself on the tree and is never removed, so one instance belongs
        // to one tree.
        theTree.addMouseListener(this);
        theTree.addMouseMotionListener(this);
    }

    //////////////////////////////////////////////////////
    // Overriden <code>IxrabexTreeCellRenderer.java</code> methods
    //////////////////////////////////////////////////////

    /**
     * Renders the specified tree row with an underline feature if hovered
     * using the mouse pointer.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draw the line that emulates the underlined text if mouse overs the
        // current node representation.
        if (!selected && lastRow == currentRow) {
            int imgWidth = 0;
            // The line sits at a height equal to the font's line height. It starts after the icon
            // and gap, at x = 20 for a 16-pixel icon with a gap of 4, and stops 4 pixels short of
            // the right edge.
            int imgHeight = g.getFontMetrics().getHeight();
            Icon img = getIcon();
            if (img != null) { imgWidth = img.getIconWidth() + getIconTextGap(); }
            g.setColor(getForeground());
            g.drawLine(imgWidth, imgHeight, getWidth() - 4, imgHeight);
        }
    }


    ////////////////////////////////////////////////////////////////
    // Method called when the mouse event affecting the tree occur
    ////////////////////////////////////////////////////////////////

    /*
     * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {;}

    /*
     * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {
        // The result is -1 when the pointer is not over any row.
        int newRow = currentTree.getRowForLocation(e.getX(), e.getY());
        if (newRow == lastRow) {
            return;
        } else if (newRow == -1) {
            if (lastRow != -1) {
                // The bounds are read before lastRow is cleared, so the old row can be repainted
                // without its underline.
                Rectangle lastBounds = currentTree.getRowBounds(lastRow);
                lastRow = -1;
                currentTree.repaint(lastBounds);
            }
       } else {
            // Both the new and old rows are repainted, so only one row shows an underline at a
            // time.
            int oldRow  = lastRow;
            lastRow = newRow;
            currentTree.repaint(currentTree.getRowBounds(lastRow));
            if (oldRow != -1) {
                currentTree.repaint(currentTree.getRowBounds(oldRow));
            }
        }
        // A hand cursor is shown over a row and the default cursor elsewhere, updated only when
        // the hovered row changes.
        int cursor = lastRow != -1 ? Cursor.HAND_CURSOR     :
                                     Cursor.DEFAULT_CURSOR;
        currentTree.setCursor(Cursor.getPredefinedCursor(cursor));
    }

    /*
     * @see java.awt.event.MouseListener#mouseClicked(MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {;}

    /*
     * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {;}

    /*
     * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
        // No move events arrive once the pointer leaves the tree, so the underline and cursor are
        // reset here.
        if (lastRow != -1) {
            Rectangle lastBounds = currentTree.getRowBounds(lastRow);
            lastRow = -1;
            currentTree.repaint(lastBounds);
        }
        currentTree.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /*
     * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
     */
    public void mousePressed(MouseEvent e) {;}

    /*
     * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {;}

}
