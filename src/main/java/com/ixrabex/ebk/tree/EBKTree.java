/*
 * A checkbox tree showing either local files or the EFS store, acting as both drag source and drop
 * target. Dragging a node carries its path as a string. Dropping onto the other tree opens an
 * EBKTransferFrame: local to remote is a backup into a "Today" folder, remote to local is a
 * restore. File lists dropped from outside the application are backed up into the remote tree. The
 * static DRAG_ID records which tree started the current in-app drag and is cleared in dragDropEnd.
 * This lets dragOver and drop refuse drops back onto the source tree. While hovering, a one-shot
 * timer toggles expansion of the hovered row.
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKTransferFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.tree.CheckBoxTreeCellRenderer;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class EBKTree extends CheckBoxTree implements Autoscroll
        , DropTargetListener, DragSourceListener, DragGestureListener {
    /**
     * Shared by every EBKTree: 0 while no in-app drag is running, otherwise the treeID of the tree
     * that started it.
     */
    private static int DRAG_ID = 0;

    /**
     * Distance in pixels from the visible edge inside which a drag triggers autoscrolling.
     */
    private static final int AUTOSCROLL_MARGIN = 12;
    /**
     * 1 for the local tree and 2 for the remote one, compared against DRAG_ID.
     */
    private int treeID;
    private boolean isLocal;
    private DropTarget dropTarget;
    private DragSource dragSource;
    private Timer expandCollapseTimer;
    /**
     * Row the drag last hovered over; updateDescendants toggles it and drop reads the matching
     * selection.
     */
    private TreePath lastHoverPath;
    /**
     * Previous drag location, so repeated dragOver events at the same point do nothing.
     */
    private Point lastDragPoint = new Point(0, 0);

    public EBKTree(TreeModel model, boolean local) {
        super(model);
        setLargeModel(true);
        setScrollsOnExpand(true);
        this.isLocal = local;
        treeID = isLocal ? 1 : 2;

        // drop takes the single selected node as the destination, and dragOver moves that
        // selection to the hovered row.
        getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        // A non-null tooltip text registers the tree with Swing's tooltip manager.
        setToolTipText("");

        dragSource = new DragSource();
        dropTarget = new DropTarget(this, this);
        // A drag gesture on this tree calls dragGestureRecognized, offering only copy.
        dragSource.createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY, this);

        this.createTimer();

        // Remote trees paint broken EFS entries in red on top of the normal checkbox rendering.
        if (!isLocal) {
            setCellRenderer(new CheckBoxTreeCellRenderer() {
                Color red = new Color(204, 0, 0);

                public Component getTreeCellRendererComponent
                        (JTree tree, Object value, boolean sel, boolean expanded
                                , boolean leaf, int row, boolean hasFocus) {
                    super.getTreeCellRendererComponent(tree, value, sel,
                            expanded, leaf, row, hasFocus);

                    // Assumes every node in a remote tree is an EFSFileTreeNode.
                    if (((EFSFileTreeNode) value).isBroken())
                        label.setForeground(red);

                    return this;
                }
            });
        }
    }

    /**
     * Local trees use the inherited behaviour. For a remote node that is not a Today layer
     * directory and is selected, the node itself stands for its whole subtree. Otherwise its
     * children are checked, but only if the node has been expanded, so a never-opened branch adds
     * nothing. Example: an expanded Today layer directory with two selected files returns those
     * two file nodes, not the directory itself.
     */
    public Collection getCheckedNodes(CheckBoxTreeNode node) {
        if (isLocal) return super.getCheckedNodes(node);
        ArrayList nodes = new ArrayList();
        EFSFile file = ((EFSFileTreeNode) node).getEFSFile();

        boolean hasSnapshots = (file.isLayerDir() && file.isToday());

        if (!hasSnapshots && node.isSelected()) {
            nodes.add(node);
        } else if (hasBeenExpanded(new TreePath(node.getPath()))) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                CheckBoxTreeNode cbnode = (CheckBoxTreeNode) e.nextElement();
                if (cbnode.getAllowsChildren()) {
                    Collection l = getCheckedNodes(cbnode);
                    if (l.size() > 0) nodes.addAll(l);
                } else if (cbnode.isSelected()) {
                    nodes.add(cbnode);
                }
            }
        }

        return nodes;
    }


    /**
     * Timer that expands or collapses the node hovered over during a drag
     */
    private void createTimer() {
        // Fires 1000 ms after its last restart; dragOver restarts it on each new hover row, so a
        // row toggles only after the pointer stays on it for a second.
        expandCollapseTimer = new Timer(1000, createTimerAction());
        expandCollapseTimer.setRepeats(false);
    }


    private ActionListener createTimerAction() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDescendants();
            }
        };
    }

    public void updateDescendants() {
        // When the root is shown at row 0, it is never toggled; any other hovered row is collapsed
        // if expanded and expanded if collapsed.
        if (!(isRootVisible() && getRowForPath(lastHoverPath) == 0))
            if (isExpanded(lastHoverPath))
                collapsePath(lastHoverPath);
            else
                expandPath(lastHoverPath);
    }

    public void dragEnter(DropTargetDragEvent e) {
        // Every drag is accepted on entry; dragOver does the real filtering on each move.
        e.acceptDrag(DnDConstants.ACTION_COPY);
    }

    public void dragExit(DropTargetEvent event) {
    }

    public void dragOver(DropTargetDragEvent event) {
        EBKTree curTree = (EBKTree)
                event.getDropTargetContext().getComponent();
        // Refuses the drag when no in-app drag is running and this is the local tree, so outside
        // drags only land on the remote tree. Also refuses when this tree started the current
        // drag.
        if ((DRAG_ID == 0 && curTree.isLocal) || treeID == DRAG_ID) {
            event.rejectDrag();
            return;
        }

        Point pt = event.getLocation();
        if (pt.equals(lastDragPoint))
            return;
        lastDragPoint = pt;
        // Selecting the closest row makes it the drop destination that drop later reads back.
        TreePath path = getClosestPathForLocation(pt.x, pt.y);
        if (path != lastHoverPath) {
            setSelectionPath(path);
            lastHoverPath = path;
            expandCollapseTimer.restart();
        }
    }

    // DragGestureListener
    public void dragGestureRecognized(DragGestureEvent event) {
        // Only a gesture that starts on a row, on an enabled node and, for remote trees, on an
        // entry that is not broken starts a drag.
        Point pt = event.getDragOrigin();
        TreePath path = getPathForLocation(pt.x, pt.y);
        if (path == null)
            return;

        CheckBoxTreeNode node = (CheckBoxTreeNode)
                path.getLastPathComponent();
        if (node == null || !node.isEnabled())
            return;

        if (!isLocal)
            try {
                if (((EFSFileTreeNode) node).getEFSFile().isBroken())
                    return;
            } catch (Exception ex) {
                return;
            }

        // Set before startDrag so dragOver and drop on the other tree can tell where the drag came
        // from.
        DRAG_ID = treeID;
        String dragString;
        if (isLocal)
            dragString = ((FileTreeNode) node).getFile().getPath();
        else
            dragString = ((EFSFileTreeNode) node).getEFSFile().getPath();
        // This tree is the DragSourceListener, so dragDropEnd clears DRAG_ID when the drag
        // finishes.
        dragSource.startDrag(event, null,
                new StringSelection(dragString), EBKTree.this);

    }

    // DropTargetListener
    public void drop(DropTargetDropEvent event) {
        // Stops a pending expand or collapse from firing after the drop.
        expandCollapseTimer.stop();
        Transferable tr = event.getTransferable();
        DataFlavor flavor = getDataFlavor(tr);
        EBKTree curTree = (EBKTree)
                ((DropTarget) event.getSource()).getComponent();
        // Rejects the drop in three cases: the data offers neither supported flavor; an in-app
        // drag is dropped onto the tree it came from; or an outside drag is dropped on the local
        // tree.
        if ((flavor == null)
                || (curTree.treeID == DRAG_ID && event.isLocalTransfer())
                || (!event.isLocalTransfer() && curTree.isLocal)) {
            event.rejectDrop();
            return;
        }

        try {
            event.acceptDrop(DnDConstants.ACTION_COPY);
            Object obj = tr.getTransferData(flavor);
            EBKTransferFrame f = null;
            if (event.isLocalTransfer()) {
                //local transfer
                String data = obj.toString();
                // In-app drag into the remote tree: the string is a local path to back up.
                if (!curTree.isLocal) {
                    // backup
                    File[] files = new File[]{new File(data)};
                    // The destination is the remote tree's current selection, which dragOver set
                    // to the hovered row; with no selection the drop does nothing.
                    EFSFileTreeNode toNode = (EFSFileTreeNode)
                            EBK.getTree(false).getLastSelectedPathComponent();
                    if (toNode == null) return;
                    EFSFile dir;
                    // Dropping on a file targets its parent folder.
                    if (toNode.isLeaf())
                        dir = ((EFSFileTreeNode) toNode.getParent()).getEFSFile();
                    else
                        dir = ((EFSFileTreeNode) toNode).getEFSFile();

                    // Only a folder reporting isToday accepts a backup; any other folder shows an
                    // error and stops.
                    if (dir.isToday())
                        f = new EBKTransferFrame(files, dir);
                    else {
                        EBKDialog.showError(EBK.frame, "You can only Backup " +
                                "to the \"Today\" folder.",
                                "Invalid Destination Directory");
                        return;
                    }
                } else {
                    // restore
                    EFSFile[] files = new EFSFile[]{new EFSFile(data)};
                    // In-app drag into the local tree: the string is an EFS path to restore into
                    // the selected local folder, or into the parent folder of a selected file.
                    FileTreeNode toNode = (FileTreeNode)
                            EBK.getTree(true).getLastSelectedPathComponent();
                    if (toNode == null) return;
                    File dir;
                    if (toNode.isLeaf())
                        dir = ((FileTreeNode) toNode.getParent()).getFile();
                    else
                        dir = ((FileTreeNode) toNode).getFile();
                    // On Windows, the "My Computer" node cannot be a restore target.
                    if (Shell.isWin32() && toNode.getUserObject().equals(Shell.getMyComputer())) {
                        EBKDialog.showError(EBK.frame, "You cannot Restore to \"" + toNode + "\".",
                                "Invalid Destination Directory");
                        return;
                    }
                    f = new EBKTransferFrame(files, dir);
                }
            } else {
                // file list dropped from outside the application
                List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator it = fileList.iterator();
                int i = 0;
                File[] files = new File[fileList.size()];
                while (it.hasNext())
                    files[i++] = (File) it.next();
                EFSFileTreeNode toNode = (EFSFileTreeNode)
                        EBK.getTree(false).getLastSelectedPathComponent();
                if (toNode == null) return;
                EFSFile dir;
                if (toNode.isLeaf())
                    dir = ((EFSFileTreeNode) toNode.getParent()).getEFSFile();
                else
                    dir = toNode.getEFSFile();
                if (dir.isToday())
                    f = new EBKTransferFrame(files, dir);
                else {
                    EBKDialog.showError(EBK.frame, "You can only Backup " +
                            "to the \"Today\" folder.",
                            "Invalid Destination Directory");
                    return;
                }
            }
            // f is set on every path that reaches here, since each other branch returns early.
            SwingUtility.centerComponent(f.getOwner(), f);
            f.setVisible(true);

        } catch (Exception e) {
            event.rejectDrop();
        }
    }

    // DropTargetListener
    public void dropActionChanged(DropTargetDragEvent event) {
    }

    // DragSourceListener
    public void dragDropEnd(DragSourceDropEvent event) {
        // Clears the in-app drag marker however the drag ended, so later outside drags are judged
        // as outside.
        DRAG_ID = 0;
    }

    /**
     * Prefers a string over a file list and returns null when neither is offered. For example,
     * data offering both flavors is read as a string.
     */
    private static DataFlavor getDataFlavor(Transferable tr) {
        if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return DataFlavor.stringFlavor;
        } else if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return DataFlavor.javaFileListFlavor;
        }
        return null;
    }

    // DragSourceListener
    public void dragEnter(DragSourceDragEvent event) {

    }

    // DragSourceListener
    public void dragExit(DragSourceEvent event) {

    }

    // DragSourceListener
    public void dragOver(DragSourceDragEvent event) {
    }


    // DragSourceListener
    public void dropActionChanged(DragSourceDragEvent event) {
    }


    public void autoscroll(java.awt.Point cursorLocn) {
        // Does nothing when the cursor is not over a row.
        int row = getRowForLocation(cursorLocn.x, cursorLocn.y);
        if (row < 0) return;
        Rectangle bounds = this.getBounds();
        // bounds.y is negative once the tree is scrolled, so cursorLocn.y + bounds.y is the
        // distance from the top of the visible area. Example: with bounds.y = -200 and y = 205,
        // the sum is 5, which is at most 12, so the previous row is revealed. Otherwise the next
        // row is revealed, clamped at the first and last rows.
        row = (cursorLocn.y + bounds.y <= AUTOSCROLL_MARGIN) ? ((row <= 0) ? 0 : row - 1)
                : ((row < getRowCount() - 1) ? row + 1 : row);
        scrollRowToVisible(row);
    }


    public Insets getAutoscrollInsets() {
        Rectangle outer = getBounds();
        // The parent is the viewport, so inner is the visible region in the tree's own
        // coordinates.
        Rectangle inner = getParent().getBounds();
        // Each inset is the hidden part on that side plus the margin. Example: outer.y = -200 and
        // inner.y = 0 give a top inset of 212, putting the autoscroll band 12 pixels below the
        // visible top.
        return new Insets(inner.y - outer.y + AUTOSCROLL_MARGIN,
                inner.x - outer.x + AUTOSCROLL_MARGIN,
                outer.height - inner.height - inner.y + outer.y + AUTOSCROLL_MARGIN,
                outer.width - inner.width - inner.x + outer.x + AUTOSCROLL_MARGIN);
    }
}
