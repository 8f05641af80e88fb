/*
 * Wraps a checkbox file tree in a panel with a toolbar on top and a status bar plus action button
 * below, set up for local files (backup) or EFS files (restore) by the isLocal flag. A selection
 * listener fills the status bar with the selected node's name, icon, size and modification time,
 * reading either a File or an EFSFile. A mouse listener shows a right-click popup whose delete and
 * rename items are enabled only for enabled remote nodes whose file reports isToday. A
 * double-click on a leaf runs the file properties action. RenameAction always acts on the
 * selection of the remote tree returned by EBK.getTree(false).
 */
package com.ixrabex.ebk.tree;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.actions.DeleteEFSFileAction;
import com.ixrabex.ebk.dialogs.RenameFileDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.StatusBarBorder;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Display a Tree wrapped in a JScrollPane and add a StatusBar.  Identify the Tree
 * as an EFS or local file system.
 */

public class TreePane extends JPanel implements IxrabexColor {
	/**
	 * Decides what node user objects are cast to: File when true, EFSFile when false, so a tree
	 * holding the other type fails with ClassCastException in the listeners.
	 */
	private boolean isLocal;
	private CheckBoxTree tree;
	
	/**
	 * Both fields are assigned before the builders run because every builder reads tree and
	 * isLocal.
	 */
	public TreePane(CheckBoxTree tree, boolean isLocal) {
		super(new BorderLayout(5, 5));
		
		this.tree = tree;
		this.isLocal = isLocal;
		
		add(createCenterPane(), BorderLayout.CENTER);
		add(createSouthPane(), BorderLayout.SOUTH);
		
		createPopups();
	}

	private JPanel createSouthPane() {
		// One border instance is shared by all three status labels.
		Border StatusBarBorder = new CompoundBorder(new StatusBarBorder(), BorderFactory.createEmptyBorder(1, 1, 0, 0));
		
		JPanel SBpanel = new JPanel(new GridBagLayout());
		SBpanel.setBorder(null);
		
		final JLabel filename = new JLabel();
		filename.setBorder(StatusBarBorder);
		// A preferred width of 1 together with fill HORIZONTAL and weightx 1.0 makes this label
		// take whatever width the fixed size and time labels leave, rather than growing with its
		// text.
		filename.setPreferredSize(new Dimension(1,22));
		
		final JLabel fileSizeLabel = new JLabel();
		fileSizeLabel.setBorder(StatusBarBorder);
		fileSizeLabel.setPreferredSize(new Dimension(65,22));
		
		final JLabel timeLabel = new JLabel();
		timeLabel.setBorder(StatusBarBorder);
		timeLabel.setPreferredSize(new Dimension(100,22));
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			// The Date and DateFormat are reused across selection events instead of being created
			// for each one.
			Date date = new java.util.Date();
			DateFormat f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			long time;
			
			public void valueChanged(TreeSelectionEvent evt) {
				IxrabexTreeNode node = (IxrabexTreeNode)tree.getLastSelectedPathComponent();
				
				/* if NULL is returned, nothing is selected. */
				if (node != null) {
					// Both values are reset on every event so a previous selection's size or time
					// is never shown for the new node.
					double size = 0;
					time = 0;
					
					if (isLocal) {
						File file = (File)node.getUserObject();
						
						filename.setText(Shell.getDisplayName(file));
						filename.setIcon(node.getIcon());
						
						time = file.lastModified();

						// Directories keep size 0, which blanks the size label.
						if (file.isFile())
							size = file.length();
						
					} else {
						EFSFile file = (EFSFile)node.getUserObject();
						filename.setText(file.getDisplayName());
						filename.setIcon(node.getIcon());
						
						// Failures from the EFSFile are swallowed: if lastModified throws, time
						// stays 0 and the time label is cleared; if length throws, the time still
						// shows and the size is blank.
						try {
							time = file.lastModified();
							
							if (file.isFile())
								size = file.length();
							
						} catch (Exception ex) {
						}
					}
					
					// A time of 0, which File.lastModified returns when the file is missing,
					// clears the label instead of showing the epoch.
					if (time > 0) {
						date.setTime(time);
						timeLabel.setText(f.format(date));
					}
					
					else
						timeLabel.setText(null);
					
					// Zero maps to null, so empty files show a blank size, the same as
					// directories.
					fileSizeLabel.setText(size == 0 ? null : Str.toBytes(size));
				}
			}
		});
		
		// The filename sits in column 0 and stretches; the size and time labels sit in columns 1
		// and 2 with weight 0, keeping their preferred widths.
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		SBpanel.add(filename, gbc);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.gridx++;
		SBpanel.add(fileSizeLabel, gbc);
		gbc.gridx++;
		SBpanel.add(timeLabel, gbc);
		
		String text = "Check the Files to be " + (isLocal ? "Backed Up" : "Restored");
		// The layout is mirrored: the local pane aligns right with its button at EAST, the remote
		// pane aligns left with its button at WEST.
		JLabel lab = new JLabel(text, isLocal ? JLabel.RIGHT:JLabel.LEFT);
		lab.setOpaque(false);
		
		
		Action action = isLocal ? ActionManager.getBackupAction() : ActionManager.getRestoreAction();
		
		JButton btn = new JButton(action);
		// Clearing the icon leaves only the action's text on the button.
		btn.setIcon(null);
		
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(lab, BorderLayout.CENTER);
		
		FlowLayout fl = new FlowLayout(isLocal ? FlowLayout.RIGHT : FlowLayout.LEFT, 0, 0);
		
		JPanel p = new JPanel(fl);
		p.setBorder(null);
		
		p.add(btn);
		panel.add(p, isLocal ? BorderLayout.EAST : BorderLayout.WEST);
		
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(SBpanel, BorderLayout.NORTH);
		panel2.add(panel, BorderLayout.CENTER);
		
		return panel2;
	}
	
	private JPanel createCenterPane() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createToolBar(), BorderLayout.NORTH);
		panel.add(ComponentFactory.createScrollPane(tree), BorderLayout.CENTER);
		return panel;
	}

	private void createPopups() {
		final JPopupMenu filePopup = new JPopupMenu();
		// Item order matters: the mouse handler enables components 0 (delete) and 1 (rename) by
		// index, so inserting an item above them shifts those indices. The initial enabled state
		// is replaced on every right click.
		filePopup.add(new DeleteEFSFileAction(true)).setEnabled(!isLocal);
		filePopup.add(new RenameAction());
		
		filePopup.addSeparator();
		filePopup.add(ActionManager.getFilePropertiesAction(isLocal));

		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				int x = evt.getX();
				int y = evt.getY();

				// Clicks that miss a row are ignored.
				TreePath treePath = tree.getPathForLocation(x, y);
				
				if (treePath == null) {
					return;
				}

				if (SwingUtilities.isRightMouseButton(evt)) {
					boolean isToday = false;
					
					// The clicked row is selected first because the popup actions work on the
					// current selection.
					tree.setSelectionPath(treePath);
					
					CheckBoxTreeNode node = (CheckBoxTreeNode)treePath.getLastPathComponent();
					
					if (!isLocal) {
						// Popup items are only enabled for remote files written today.
						
						EFSFile f = (EFSFile)node.getUserObject();
						// Only remote files are checked; for local nodes isToday stays false, so
						// both items are disabled.
						isToday = f.isToday();
					}
					
					filePopup.getComponent(0).setEnabled(node.isEnabled() && !isLocal && isToday);
					filePopup.getComponent(1).setEnabled(node.isEnabled() && !isLocal && isToday);
					filePopup.show(evt.getComponent(), x, y);

				}
				else if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2 ) {
					if ((treePath == null)) {
						return;
					}
					
					TreeNode node = (TreeNode)treePath.getLastPathComponent();
					
					// Only leaves open properties, so double-clicking a folder does nothing here.
					if (!node.isLeaf()) {
						return;
					}
					
					tree.setSelectionPath(treePath);
					
					ActionEvent actionEvent = new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "", 0);
					
					// The properties action is chosen by node type (FileTreeNode means local), not
					// by isLocal.
					Action action = ActionManager.getFilePropertiesAction(node instanceof FileTreeNode);
					
					action.actionPerformed(actionEvent);
				}
			}
		});
	}
	
	private JPanel createToolBar() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		
		if (!isLocal) {
			JButton btn = new ToolBarButton(ActionManager.getMKDIRAction(EBK.getTree(false)));
			// The action's tooltip becomes the visible label and the tooltip is cleared, with a
			// 10-point font; the other action buttons repeat this pattern.
			btn.setText(btn.getToolTipText());
			btn.setToolTipText(null);
			SwingUtility.setFontSize(btn, 10);
			p.add(btn);
			
			btn = new ToolBarButton(new DeleteEFSFileAction(false));
			btn.setText(btn.getToolTipText());
			btn.setToolTipText(null);
			SwingUtility.setFontSize(btn, 10);
			p.add(btn);
			
			btn = new ToolBarButton(ActionManager.getRestoreAction());
			btn.setText(btn.getToolTipText());
			btn.setToolTipText(null);
			SwingUtility.setFontSize(btn, 10);
			p.add(btn);

		} else {
			// The checked nodes are read when the button is clicked, so the dialog always sizes
			// the current selection.
			JButton btn = new ToolBarButton("Calculate");
			
			btn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					new StorageCalculatorDialog(EBK.frame, tree.getCheckedNodes()).setVisible(true);
				}
			});
			
			btn.setIcon(EBKIcons.get("calculator.png"));
			btn.setToolTipText("Calculate Storage Size");
			SwingUtility.setFontSize(btn, 10);
			p.add(btn);
			
			btn = new ToolBarButton(ActionManager.getBackupAction());
			btn.setText(btn.getToolTipText());
			btn.setToolTipText(null);
			SwingUtility.setFontSize(btn, 10);
			p.add(btn);
		}
		
		// Refresh is added last in both modes, taking the refresh action for the matching tree.
		JButton btn = new ToolBarButton(ActionManager.getRefreshAction(isLocal));
		btn.setText(btn.getToolTipText());
		btn.setToolTipText(null);
		SwingUtility.setFontSize(btn, 10);
		p.add(btn);

		// A bold 10-point dark blue title sits at WEST, with the buttons filling the remaining
		// space.
		JLabel lab = new JLabel(isLocal ? "Local Files" : EFSFile.DISPLAY_ROOT, JLabel.LEFT);
		lab.setBorder(new EmptyBorder(0,2,0,0));
		
		lab.setVerticalAlignment(JLabel.BOTTOM);
		lab.setForeground(darkBlue);
		lab.setFont(new Font(lab.getFont().getFamily(), Font.BOLD, 10));
		
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		
		panel.add(lab, BorderLayout.WEST);
		panel.add(p, BorderLayout.CENTER);
		panel.setBorder(null);
		
		return panel;
	}

	/**
	 * RenameAction renames the selected EFS file.
	 */

	private static class RenameAction extends AbstractAction {
		private RenameAction() {
			super("Rename", EBKIcons.get("rename.gif"));
		}

		public void actionPerformed(ActionEvent evt) {
			// The node is taken from the remote tree, not from this pane's tree, and cast to
			// EFSFileTreeNode; with nothing selected the action does nothing.
			EFSFileTreeNode node = (EFSFileTreeNode)EBK.getTree(false).getLastSelectedPathComponent();
			
			if (node != null) {
				EFSFile oldFile = node.getEFSFile();
				RenameFileDialog dialog = new RenameFileDialog(EBK.frame, oldFile);
				// The dialog carries out the rename itself.
				dialog.rename();
			}
		}
	}//end RenameAction

}
