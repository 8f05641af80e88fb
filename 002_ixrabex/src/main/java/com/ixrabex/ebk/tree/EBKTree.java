/*
 * Checkbox tree used as both the local file tree and the remote EFS browse tree, acting as drag
 * source and drop target between the two to start backup and restore transfers. A drag gesture
 * stores this tree's ID in the shared static DRAG_ID and exports the node's path as a string.
 * While the pointer is over the other tree, dragOver selects the hovered row and arms a one-shot
 * timer that toggles that row's expansion. A drop takes its destination from that selection and
 * opens an EBKTransferFrame, and dragDropEnd resets DRAG_ID to zero. Files dragged in from outside
 * the application are accepted only by the remote tree.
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

public class EBKTree extends CheckBoxTree
	implements Autoscroll, DropTargetListener, DragSourceListener, DragGestureListener {

	/** The ID of the current drag tree. */
	private static int DRAG_ID = 0;

	/** The size of the invisible margin around the containing scroll pane. */
	private static final int AUTOSCROLL_MARGIN = 12;

	////////////////////////////////////////////////////////////////////////////
	// Member Variable definitions.
	////////////////////////////////////////////////////////////////////////////

	/** The ID of this tree. */
	private int treeID;

	/** Is this the local tree? */
	private boolean isLocal;

	/** The drop target used for incomming drags. */
	private DropTarget dropTarget;

	/** The drag source used for outgoing drags. */
	private DragSource dragSource;

	/** Used to expand and collapse sub trees during a drag on the tree. */
	private Timer expandCollapseTimer;

	/** Holds the last hover path for the timer to use. */
	private TreePath lastHoverPath;

	/** Holds the last computed drag point. */
	private Point lastDragPoint = new Point(0, 0);

	////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////

	/** Construct an object. */
	public EBKTree(TreeModel model, boolean isLocal) {
		super(model);
		setLargeModel(true);
		setScrollsOnExpand(true);
		this.isLocal = isLocal;
		// IDs are 1 for local and 2 for remote; DRAG_ID is compared with these, and 0 there means
		// no drag began in either tree.
		treeID = this.isLocal ? 1 : 2;

		// Trees only support single selection.
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Trees display their node names as tooltips.
		setToolTipText("");

		// Setup drag and drop capabilities.
		dragSource = new DragSource();
		// The tree listens to its own drop target, and its gesture recognizer offers copy as the
		// only drag action.
		dropTarget = new DropTarget(this, this);
		dragSource.createDefaultDragGestureRecognizer(this,
			DnDConstants.ACTION_COPY,
			this);
		createTimer();

		// If this is a browse tree, show broken files in red.
		if (! isLocal) {
			// The casts in this renderer expect every value in the remote tree to be an
			// EFSFileTreeNode.
			setCellRenderer(new CheckBoxTreeCellRenderer() {
				Color red = new Color(204, 0, 0);
				public Component getTreeCellRendererComponent(JTree tree,
															  Object value,
															  boolean isSelected,
															  boolean isExpanded,
															  boolean isLeaf,
															  int row,
															  boolean focused) {
					super.getTreeCellRendererComponent(tree, value, isSelected,
							isExpanded, isLeaf, row, focused);
					if (((EFSFileTreeNode)value).isBroken()) {
						label.setForeground(red);
					}
					return this;
				}
			});
		}
	}

	/**
	 * Collects the checked nodes. On the backup tree the "Today" layer
	 * directory is never returned itself, only its checked descendants.
	 */
	public Collection getCheckedNodes(CheckBoxTreeNode node) {
		if (isLocal) {
			return super.getCheckedNodes(node);
		}
		ArrayList nodes = new ArrayList();
		EFSFile file = ((EFSFileTreeNode)node).getEFSFile();
		// A checked node is returned whole, without visiting its children, unless it is the Today
		// layer directory, which is always searched through.
		if (! (file.isLayerDir() && file.isToday()) && node.isSelected())
			nodes.add(node);
		else if (hasBeenExpanded(new TreePath(node.getPath()))) {
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				CheckBoxTreeNode next = (CheckBoxTreeNode)children.nextElement();
				if (next.getAllowsChildren()) {
					Collection c = getCheckedNodes(next);
					if (c.size() > 0)
						nodes.addAll(c);
				}
				else {
					if (next.isSelected())
						nodes.add(next);
				}
			}
		}
		return nodes;
	}

	/**
	 * Create a timer that will control expanding or collapsing
	 * subtrees.
	 */
	private void createTimer() {
		// Fires once, 1000 ms after its last restart; dragOver restarts it whenever the hover path
		// changes, so a row must stay hovered for a full second before it toggles.
		expandCollapseTimer = new Timer(1000, createTimerAction());
		expandCollapseTimer.setRepeats(false);
	}

	/**
	 * Creates an action for the timer. This action is mainly used
	 * to expand or collapse subtrees.
	 */
	private ActionListener createTimerAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateDescendants();
			}
		};
	}

	/** Toggles the expansion of the last hovered path. */
	public void updateDescendants() {
		// With the root shown, row 0 is the root and is never toggled, so a drag cannot collapse
		// the whole tree.
		if (isRootVisible() && getRowForPath(lastHoverPath) == 0) {
			return;
		}

		if (isExpanded(lastHoverPath))
			collapsePath(lastHoverPath);
		else
			expandPath(lastHoverPath);
	}

	public void dragEnter(DropTargetDragEvent e) {
		e.acceptDrag(DnDConstants.ACTION_COPY);
	}

	public void dragExit(DropTargetEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
		EBKTree tree =
			(EBKTree)e.getDropTargetContext().getComponent();

		// && binds before ||: the drag is rejected when it came from outside both trees (DRAG_ID
		// 0) and this is the local tree, or when it started in this same tree. Dragging from local
		// (1) over remote (2) passes.
		if (DRAG_ID == 0 && tree.isLocal || treeID == DRAG_ID) {
			e.rejectDrag();
			return;
		}

		Point point = e.getLocation();
		// Repeated events at the same point return early, so the timer is not restarted while the
		// pointer rests.
		if (point.equals(lastDragPoint)) {
			return;
		}
		lastDragPoint = point;

		TreePath path = getClosestPathForLocation(point.x, point.y);

		if (path != lastHoverPath) {
			// The hovered row becomes the selection, which drop later reads as the transfer
			// destination.
			setSelectionPath(path);
			lastHoverPath = path;
			expandCollapseTimer.restart();
		}
	}

	public void dragGestureRecognized(DragGestureEvent e) {
		Point point = e.getDragOrigin();
		TreePath path = getPathForLocation(point.x, point.y);

		if (path == null) {
			return;
		}

		CheckBoxTreeNode node = (CheckBoxTreeNode)path.getLastPathComponent();
		// Disabled nodes cannot be dragged; on the remote tree, broken files and files whose
		// broken check throws are skipped as well.
		if (node == null || ! node.isEnabled()) {
			return;
		}

		if (! isLocal) {
			try {
				if (((EFSFileTreeNode)node).getEFSFile().isBroken())
					return;
		    }
		    catch (Exception ex) {
		    	return;
		    }
		}
		// Set before startDrag so the other tree's dragOver and drop can tell which tree the drag
		// came from.
		DRAG_ID = treeID;
		String name;
		if (isLocal) {
			name = ((FileTreeNode)node).getFile().getPath();
		}
		else {
			name = ((EFSFileTreeNode)node).getEFSFile().getPath();
		}
		// The path is sent as plain text, so the receiving drop reads it through stringFlavor.
		dragSource.startDrag(e, null, new StringSelection(name), this);
	}

	public void drop(DropTargetDropEvent e) {
		// Stops any pending expand or collapse so the tree does not change after the drop.
		expandCollapseTimer.stop();
		Transferable tf = e.getTransferable();
		DataFlavor flavor = getDataFlavor(tf);

		DropTarget target = (DropTarget)e.getSource();
		EBKTree tree =
			(EBKTree)target.getComponent();

		// Rejected are drops with no supported flavor, in-application drags dropped back on the
		// tree they came from, and drags from outside the application dropped on the local tree.
		if (flavor == null || (tree.treeID == DRAG_ID && e.isLocalTransfer()) ||
			(! e.isLocalTransfer() && tree.isLocal)) {
			e.rejectDrop();
			return;
		}

		try {
			e.acceptDrop(DnDConstants.ACTION_COPY);
			Object value = tf.getTransferData(flavor);
			EBKTransferFrame frame;
			// A local transfer carries the path string from the other tree: a drop on the remote
			// tree is a backup, and a drop on the local tree is a restore.
			if (e.isLocalTransfer()) {
				String path = value.toString();
				if (! tree.isLocal) {
					File[] files = { new File(path) };
					EFSFileTreeNode node =
						(EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();
					if (node == null)
						return;
					EFSFile dst;
					// A selected leaf is replaced by its parent directory, so dropping onto a file
					// targets the folder that holds it.
					if (node.isLeaf()) {
						dst = ((EFSFileTreeNode)node.getParent()).getEFSFile();
					}
					else {
						dst = node.getEFSFile();
					}
					// Backups are only allowed into a directory that reports itself as the Today
					// folder; anything else shows an error and stops.
					if (! dst.isToday()) {
						EBKDialog.showError(EBK.frame,
							"You can only Backup to the \"Today\" folder.",
							"Invalid Destination Directory");
						return;
					}
					frame = new EBKTransferFrame(files, dst);
				}
				else {
					EFSFile[] files = { new EFSFile(path) };

					// Get the file destination
					FileTreeNode node =
						(FileTreeNode)EBK.getTree(true).getLastSelectedPathComponent();
					if (node == null) {
						return;
					}
					File dst;
					if (node.isLeaf()) {
						dst = ((FileTreeNode)node.getParent()).getFile();
					}
					else
						dst = node.getFile();
					// On Windows the My Computer node is not a usable restore target, so an error
					// is shown instead.
					if (Shell.isWin32() &&
						node.getUserObject().equals(Shell.getMyComputer()))
					{
    					EBKDialog.showError(EBK.frame,
    						new StringBuffer().
    							append("You cannot Restore to \"").
    							append(node).
    							append("\".").
    							toString(),
    						"Invalid Destination Directory");
						return;
					}
					frame = new EBKTransferFrame(files, dst);
				}
			}
			else {
				// A drag from outside the application arrives as javaFileListFlavor; each list
				// element is cast to File and copied into the array in order.
				int i = 0;
				List l = (List)value;
				Iterator it = l.iterator();
				File[] files = new File[l.size()];
				while (it.hasNext()) {
					files[i ++] = (File)it.next();
				}

				// Get the file destination
				EFSFileTreeNode node =
					(EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();
				if (node == null) {
					return;
				}
				EFSFile dst;
				if (node.isLeaf()) {
					dst = ((EFSFileTreeNode)node.getParent()).getEFSFile();
				}
				else
					dst = node.getEFSFile();
				if (! dst.isToday()) {
					EBKDialog.showError(EBK.frame,
						"You can only Backup to the \"Today\" folder.",
						"Invalid Destination Directory");
					return;
				}
				frame = new EBKTransferFrame(files, dst);
			}
			// The transfer frame is centered over its owner before it is shown.
			SwingUtility.centerComponent(frame.getOwner(), frame);
			frame.setVisible(true);
		}
		catch (Exception ex) {
			e.rejectDrop();
		}
	}

	public void dragDropEnd(DragSourceDropEvent e) {
		// Runs after every drag from this tree, whatever the outcome, so the next external drag
		// again sees 0.
		DRAG_ID = 0;
	}

	private static DataFlavor getDataFlavor(Transferable tf) {
		DataFlavor flavor;
		// The file list is preferred over text, so external file drags reach the list branch of
		// drop.
		if (tf.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			flavor = DataFlavor.javaFileListFlavor;
		else if (tf.isDataFlavorSupported(DataFlavor.stringFlavor))
			flavor = DataFlavor.stringFlavor;
		else
			flavor = null;
		return flavor;
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	public void dragEnter(DragSourceDragEvent e) {
	}

	public void dragExit(DragSourceEvent e) {
	}

	public void dragOver(DragSourceDragEvent e) {
	}

	public void dropActionChanged(DragSourceDragEvent e) {
	}

	/** Scrolls the tree when an object is dragged near it's edges. */
	public void autoscroll(Point p) {
		int row = getRowForLocation(p.x, p.y);
		// A point between or below rows gives -1, and nothing scrolls.
		if (row < 0) {
			return;
		}

		Rectangle bounds = getBounds();
		// bounds.y is the tree's offset inside its parent, so the sum is the pointer's height
		// within the visible area; within 12 pixels of the top it reveals the row above, and any
		// other point reveals the row below, clamped at the last row.
		if ((p.y + bounds.y) <= AUTOSCROLL_MARGIN) {
			scrollRowToVisible((row <= 0) ? 0 : row - 1);
		}
		else {
			scrollRowToVisible((row < getRowCount() - 1) ? row + 1 : row);
		}
	}

	/** Returns the autoscroll insets. */
	public Insets getAutoscrollInsets() {
		Rectangle b1 = getBounds();
		Rectangle b2 = getParent().getBounds();

		// Each inset is the distance from the tree's edge to the parent's visible edge plus the
		// margin. Example: tree at y = -100 in a parent at y = 0 gives a top inset of 0 + 100 + 12
		// = 112, a 12-pixel band inside the visible top.
		return new Insets(b2.y - b1.y + AUTOSCROLL_MARGIN,
						  b2.x - b1.x + AUTOSCROLL_MARGIN,
						  b1.height - b2.height - b2.y + b1.y + AUTOSCROLL_MARGIN,
						  b1.width - b2.width - b2.x + b1.x + AUTOSCROLL_MARGIN);
	}
}
