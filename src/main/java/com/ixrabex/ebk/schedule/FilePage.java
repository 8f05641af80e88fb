/*
 * Shows the file system as a checkbox tree in a schedule wizard page and writes every check,
 * exclusion, sync and filter change straight into the schedule through the overrides in
 * FileEventNode. For a new schedule the tree loads from the shell root at once. For a stored
 * schedule a background thread sorts the saved source and filtered files, walks a fresh model to
 * find and check each one, then posts the model and the paths to expand to the event thread. The
 * finishedSearch flag keeps that restore walk from firing page-valid events, and killThread lets
 * the walk stop early. A right-click popup and the FileTreeUI subclass add exclude, sync and
 * filter states on top of plain checking.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.LabelTextPanel;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.plaf.ixrabex.IxrabexCheckBoxTreeUI;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.swing.tree.FileTreeNodeLoader;
import com.ixrabex.swing.tree.LoadableTreeNode;
import com.ixrabex.swing.tree.TreeNodeLoader;
import com.ixrabex.util.ObjectFilter;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

public class FilePage extends SchedulePage {

  private static final String TITLE = "Files to Backup";

  private static final String DESCRIPTION =
      "Check the files and/or folders to include in this schedule.";

  private static final String HELPTIP =
      "Check the checkboxes next to the files and/or folders you " +
      "would like this schedule to backup.  If you check a directory, all files " +
      "and folders contained within that directory will be included in the backup.";

  /**
   * Polled by search and find between files and children; setting it true ends the restore walk.
   * setScheduleValues resets it to false before starting a thread.
   */
  public boolean killThread;
  /**
   * While false, the setFile methods still update the schedule but fire no page-valid event, so
   * restoring a schedule does not fire one event per checked node.
   */
  private boolean finishedSearch;

  private JProgressBar pbar;
  private JPanel progressPane;
  /**
   * Count of stored files processed by the restore walk. It is incremented on the search thread
   * and handed by value to updateProgressBar.
   */
  private int progressValue;

  public CheckBoxTree fileTree;

  public FilePage(Schedule schedule) {
    super(schedule, new BorderLayout(0, 0));
  }

  protected void initComponents() {
    // The model starts with a null root; setScheduleValues either gives it a root or swaps in a
    // restored model.
    fileTree = new CheckBoxTree(new FileEventModel(null));
    fileTree.setUI(new FileTreeUI());
    // The popup listener reads the clicked path from the tree at click time, so it works with
    // whichever model is installed later.
    createPopups(fileTree);

    EBK.setTreeCellRendererIcons(fileTree, true);

    progressPane = new JPanel(new GridBagLayout());
    progressPane.setBorder(null);

    add(progressPane, BorderLayout.NORTH);
    add(ComponentFactory.createScrollPane(fileTree), BorderLayout.CENTER);
    // Must run after progressPane exists, because showProgressBar rebuilds that panel.
    setScheduleValues();
  }

  /**
   * Reached from FileEventNode.setSelected. Because isPageValid depends on the source files, each
   * change may alter validity, so an event fires once the restore walk has finished.
   */
  private void setFileSelected(File f, boolean selected) {
    if (selected) {
      schedule.addSourceFile(f);
    }
    else {
      schedule.removeSourceFile(f);
    }
    if (finishedSearch) {
      firePageEvent(createPageValidEvent(null));
    }
  }

  /**
   * Reached from FileEventNode.setExcluded; exclusions live only in the schedule, not in the node.
   */
  private void setFileExcluded(File f, boolean excluded)  {
    if (excluded) {
      schedule.addExcludeSourceFile(f);
    }
    else {
      schedule.removeExcludeSourceFile(f);
    }
    if (finishedSearch) {
      firePageEvent(createPageValidEvent(null));
    }
  }

  /**
   * Reached from FileEventNode.setSync; like exclusion, sync state is kept only in the schedule.
   */
  private void setFileSync(File f, boolean sync) {
    if (sync) {
      schedule.addSyncFile(f);
    }
    else {
      schedule.removeSyncFile(f);
    }
    if (finishedSearch) {
      firePageEvent(createPageValidEvent(null));
    }
  }

  /**
   * The filter text and flags are stored with the file, so FilterDialog can show them again later.
   */
  private void setFileFiltered(File f, boolean filtered, String filters, int flags) {
    if (filtered) {
      schedule.addFilteredFile(f, filters, flags);
    }
    else {
      schedule.removeFilteredFile(f);
    }
    if (finishedSearch) {
      firePageEvent(createPageValidEvent(null));
    }
  }

  protected void pageOnScreen() {
  }

  public String getHelpTip(JComponent component) {
    return HELPTIP;
  }

  public String getTitle() {
    return TITLE;
  }

  public String getHelpTopicID() {
    return "swiz_files.html";
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  /** Returns true if there are 1 or more files selected. */
  public boolean isPageValid() {
    return schedule.hasSourceFiles();
  }

  public FileEventModel getModel() {
    return (FileEventModel)fileTree.getModel();
  }

  private void setScheduleValues() {
    // There is nothing saved to restore here, so edits may fire events right away and children
    // load on demand.
    if (! schedule.exists()) { // new schedule
      finishedSearch = true;
      FileEventModel model = getModel();
      model.setLoadInThread(true);
      model.setRoot(new FileEventNode(Shell.getRoot()));
      showProgressBar(false);
    }
    else { // schedule exists - need to populate FileEventTree
      // The tree is emptied and the bar shown until finishSearch installs the restored model.
      killThread = false;
      finishedSearch = false;
      fileTree.setModel(null);
      showProgressBar(true);

      // The search runs in a background thread so the GUI stays responsive.
      new Thread() {
        public void run() {
          try {
            // Saved source files and filtered files are searched together, because both need a
            // checked node in the tree.
            ArrayList<File> files = new ArrayList(Arrays.asList(schedule.getSourceFiles()));
            files.addAll(schedule.getFilteredFiles());
            File[] toSort = (File[])files.toArray(new File[0]);
            // Ordering by path string puts a directory before any path it is a prefix of, for
            // example C:\a before C:\a\b, so an ancestor is checked before its contents.
            // selectNode relies on this when it looks for selected ancestors.
            Arrays.sort(toSort, new FileSorter());
            files.clear();
            files.addAll(Arrays.asList(toSort));
            // The walk runs on this thread and builds a new model around a new root instead of
            // using the tree's model, which was set to null above.
            findTreeNodes(files, new FileEventNode(Shell.getRoot()));
          }
          catch (Exception e) {
            // Any exception ends the thread after printing its trace; finishSearch is then not
            // posted.
            e.printStackTrace();
          }
        }
      }.start();
    }
  }

  /**
   * This class sorts shortest->largest (ie, vista, vista/test, vista/test/second)
   */
  private static class FileSorter implements Comparator {
    public int compare(Object o1, Object o2) {
      String path1 = ((File)o1).getPath();
      String path2 = ((File)o2).getPath();
      if (Shell.isWin32()) {
        return path1.compareToIgnoreCase(path2);
      }
      return path1.compareTo(path2);
    }
  }

  /**
   * Locates the tree nodes of the files stored in the schedule, checks them
   * and collects the paths to expand.  Only the children of nodes on the way
   * to a stored file are loaded, rather than the whole file system.
   */
  private void findTreeNodes(ArrayList files, FileEventNode rootNode) {
    // Collects at most one path for each child of the search root under which a saved file was
    // found.
    ArrayList<TreePath> pathsToExpand = new ArrayList();
    FileEventModel model = new FileEventModel(rootNode);

    // The bar runs from 0 to the number of saved files, and each found file adds one.
    progressValue = 0;
    pbar.setMinimum(0);
    pbar.setMaximum(files.size());

    if (Shell.isWin32()) {
      // In Win32, we have to ignore the "computer" node and start the
      // search at the "My Computer" node.
      rootNode = getMyComputerNode(model, rootNode);
    }

    // If no My Computer node matches, nothing is searched; finishSearch still installs the model,
    // with nothing checked.
    if (rootNode != null) {
      search(model, rootNode, files, pathsToExpand);
    }

    // Setting the tree model and expanding paths are posted to the event thread. This is posted
    // before showProgressBar posts its own repaint, so it runs first.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        finishSearch(model, pathsToExpand);
      }
    });

    // Only the component change happens here; its revalidate and repaint are posted to the event
    // thread.
    showProgressBar(false);
  }

  /**
   * Returns the FileEventNode corresponding to the computer's "My Computer" folder.
   */
  private FileEventNode getMyComputerNode(FileEventModel model, FileEventNode rootNode) {
    // Only the direct children of the root are compared with Shell.getMyComputer(), using File
    // equality; null is returned when none match.
    int childCount = model.getChildCount(rootNode);
    for (int i = 0; i < childCount; i++) {
      FileEventNode fetn = (FileEventNode)model.getChild(rootNode, i);
      if (fetn.getFile().equals(Shell.getMyComputer())) {
        return fetn;
      }
    }
    return null;
  }

  /**
   * Searches the model for all the files in "files" starting at "parent".
   * When a file is found, it automatically checks the corresponding tree
   * checkbox and removes the file from the files array.
   */
  private void search(FileEventModel model, FileEventNode parent,
                      ArrayList files, ArrayList pathsToExpand) {

    // The caller's list is changed in place: found files are removed from it, so later children
    // skip them.
    int filesLeft = files.size();
    ArrayList foundFiles = new ArrayList(filesLeft);

    int childCount = model.getChildCount(parent);
    // Each child of parent is tried against every remaining file. The loop ends early once every
    // file has been found.
    for (int i = 0; i < childCount && filesLeft > 0; i++) {

      // no need to go searching anymore, we found everything already

      FileEventNode child = (FileEventNode)model.getChild(parent, i);

      // Ensures a child's path is queued only once, even if several files are found beneath it.
      boolean expand = false;
      Iterator it = files.iterator();
      while (it.hasNext()) {

        if (killThread) {
          return;
        }

        File file = (File)it.next();

        if (! file.exists()) { // missing files still count toward the progress
          updateProgressBar(++progressValue);
        }
        else {
          // find returns true when the file is the child itself or lies somewhere beneath it, and
          // it has already checked the node.
          if (find(model, child, file)) {

            if (! expand) {
              expand = true;
              pathsToExpand.add(new TreePath(child.getPath()));
            }

            foundFiles.add(file);
            updateProgressBar(++progressValue);
          }
        }
      }
      // Removal waits until the iterator is done, because removing from the list during iteration
      // would throw ConcurrentModificationException.
      files.removeAll(foundFiles);
      filesLeft = files.size();
      foundFiles.clear();
    }
  }

  /**
   * Marks "child", the node of "file", as selected; "parent" is its parent
   * node, or null to look it up.
   */
  private void selectNode(FileEventNode parent, FileEventNode child, File file) {
    // find passes null when the matched node is the search node itself, so the parent is taken
    // from the tree.
    if (parent == null) {
      parent = (FileEventNode)child.getParent();
    }

    /* File was found, so check the last node in our hierarchy (the file node) */

    if (! child.isFiltered()) {
      // FileEventNode.setSelected also writes the file back into the schedule's source files.
      // Because finishedSearch is false during the walk, no event fires.
      child.setSelected(true);
      // ensure this child's parents are updated
      CheckBoxTree.updateParentsFor(null, child, false);
    }
    else {
      // Filtered nodes are marked through the isSelected field instead of setSelected, so
      // restoring them does not add them to the schedule's source files.
      if (! parent.isSelected()) {
        // look for a selected ancestor directory
        FileEventNode toCheck = parent;
        // Walks up from the parent's parent to the root, because parent was already tested above.
        // toCheck ends as null when no ancestor is selected.
        while ((toCheck = (FileEventNode)toCheck.getParent()) != null) {
          if (toCheck.isSelected()) {
            break;
          }
        }

        if (toCheck == null) {
          // With no selected ancestor, only this node is marked. It also takes its filter text and
          // flags from the schedule's ScheduleFilter, when one exists.
          child.isSelected = true;
          ScheduleFilter filter = schedule.getFileFilters(file);
          if (filter != null) {
            child.filters = filter.getFilters();
            child.filterFlags = filter.flags;
          }
          CheckBoxTree.updateParentsFor(null, child, false);
        }
        else {
          ScheduleFilter filter = schedule.getFileFilters(file);
          if (filter != null) {
            child.filters = filter.getFilters();
            child.filterFlags = filter.flags;
          }
          child.isSelected = true;
          // select everything below the selected ancestor
          CheckBoxTree.setChildrenSelected(toCheck, true);
          CheckBoxTree.updateParentsFor(null, child, false);
          CheckBoxTree.updateParentsFor(null, parent, false);
        }
      }
      else {
        ScheduleFilter filter = schedule.getFileFilters(file);
        if (filter != null) {
          child.filters = filter.getFilters();
          child.filterFlags = filter.flags;
        }

        // the parent is selected, so select all its children
        CheckBoxTree.setChildrenSelected(parent, true);
        CheckBoxTree.updateParentsFor(null, parent, true);
      }
    }
  }

  /**
   * Checks the checkbox next to "file" in this FileEventTree node and its ancestors.
   * Recursively handles directories.  Returns true if "file" was found.
   */
  private boolean find(FileEventModel model, FileEventNode parent, File file) {

    // Base case: the search node is itself the file, for example a saved file that is a direct
    // child of the root.
    if (parent.getFile().equals(file)) {
      selectNode(null, parent, file);
      return true;
    }

    // The model count only gates the loop; the loop then walks the node's own children with
    // getChildAt.
    int childCount = model.getChildCount(parent);
    if (childCount > 0) {

      int tlen = parent.getChildCount();
      for (int i = 0; i < tlen; i++) {

        FileEventNode child = (FileEventNode)parent.getChildAt(i);

        // "file" lies below this child, so search deeper
        if (Shell.isDescendent(child.getFile().getPath(), file.getPath())) {
          // A false result here lets the loop go on to the remaining children.
          if (find(model, child, file)) {
            return true;
          }
        }
        // Found it as a direct child of parent
        else if (child.getFile().equals(file)) {
          selectNode(parent, child, file);
          return true;
        }
        // Tested after each child, so a kill stops even a deep recursion soon after it is
        // requested.
        if (killThread) { // killed by user, ensure we stop ASAP
          return false;
        }
      }
    }
    return false;
  }

  /**
   * Runs on the event thread. It installs the restored model, turns on threaded loading for later
   * expansions and expands the collected paths. Only then does it set finishedSearch, so later
   * user edits fire page-valid events.
   */
  private void finishSearch(FileEventModel model, ArrayList pathsToExpand) {
    fileTree.setModel(model);
    model.setLoadInThread(true);
    Iterator it = pathsToExpand.iterator();
    while (it.hasNext()) {
      TreePath path = (TreePath)it.next();
      if (path != null) {
        fileTree.expandPath(path);
      }
    }
    progressValue = 0;
    pathsToExpand.clear();
    finishedSearch = true;
  }

  private void showProgressBar(boolean show) {
    // The pane is rebuilt every time. Showing creates a new bar, so pbar always refers to the
    // latest one.
    progressPane.removeAll();

    if (show) {
      pbar = new JProgressBar();
      pbar.setStringPainted(true);
      // A preferred width of 1, combined with HORIZONTAL fill and weightx 1.0, makes the bar
      // stretch to the width of the pane rather than set its own width.
      pbar.setPreferredSize(new Dimension(1, 16));

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.weightx = 1.0;

      progressPane.add(pbar, gbc);
      // Adds 5 pixels above and below only while the bar is visible; hiding removes the border so
      // the pane takes no space.
      progressPane.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));
    }
    else {
      progressPane.setBorder(null);
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        progressPane.revalidate();
        progressPane.repaint();
      }
    });
  }

  /**
   * The value is passed as a final copy, so the posted call shows the count at posting time, not
   * whatever progressValue holds when it runs.
   */
  private void updateProgressBar(final int value) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        pbar.setValue(value);
      }
    });
  }

  /**
   * Tree model whose loaders create FileEventNode children. As a result, every node loaded lazily
   * routes its state changes to the schedule.
   */
  private final class FileEventModel extends IxrabexTreeModel {
    private FileEventModel(IxrabexTreeNode rootNode) {
      super(rootNode, ObjectFilterFactory.createFileFilter(), false);
    }

    protected TreeNodeLoader createTreeNodeLoader(LoadableTreeNode node) {
      return new FileEventNodeLoader((FileTreeNode)node, getFilter());
    }
  }

  /**
   * Node whose selection and filter setters update the node and then the schedule. The excluded,
   * sync and filtered getters read only from the schedule, so the tree shows what the schedule
   * holds.
   */
  private final class FileEventNode extends FileTreeNode {
    private FileEventNode(File f) {
      super(f);
    }

    public void setSelected(boolean selected) {
      super.setSelected(selected);
      setFileSelected(getFile(), selected);
    }

    /**
     * Note the inversion: with fire false the call goes through the overriding setSelected, which
     * writes to the schedule. With fire true only the node is updated.
     */
    public void setSelected(boolean selected, boolean fire) {
      if (! fire) {
        setSelected(selected);
      }
      else {
        super.setSelected(selected);
      }
    }

    public void setExcluded(boolean excluded) {
      setFileExcluded(getFile(), excluded);
    }

    public boolean isExcluded() {
      return schedule.containsExcludeSourceFile(getFile());
    }

    public boolean isExcludedDescendent() {
      return schedule.isDescendentOfExcludeSourceFile(getFile());
    }

    public void setSync(boolean sync) {
      setFileSync(getFile(), sync);
    }

    public boolean isSync() {
      return schedule.containsSyncFile(getFile());
    }

    public boolean isFiltered() {
      return schedule.containsFilteredFile(getFile());
    }

    /**
     * The node keeps its own filters and flags as well; FilterDialog reads them from the node.
     */
    public void setFiltered(boolean filtered, String filters, int flags) {
      super.setFiltered(filtered, filters, flags);
      setFileFiltered(getFile(), filtered, filters, flags);
    }
  }

  /**
   * Loader whose nodes are all FileEventNode, so children loaded later keep writing to the
   * schedule.
   */
  private final class FileEventNodeLoader extends FileTreeNodeLoader {
    private FileEventNodeLoader(FileTreeNode rootNode, ObjectFilter filter) {
      super(rootNode, filter);
    }

    protected FileTreeNode createNode(File file) {
      return new FileEventNode(file);
    }
  }

  /* DEFINE POPUP ACTIONS AS INNER CLASSES */

  private static class UnselectAction extends AbstractAction {
    CheckBoxTree tree;
    private UnselectAction(CheckBoxTree tree) {
      super("Unselect", UIManager.getIcon("TreeCheckBox.icon"));
      this.tree = tree;
    }
    public void actionPerformed(ActionEvent e) {
      FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
      if (node != null) {
        // The node is checked only when it is selected or partial, so a node that is already clear
        // is not toggled back on.
        if (node.isSelected() || node.isPartial()) {
          tree.checkNode(node, false);
        }
        // Sync, exclusion and filter are also cleared, leaving the node with no special state.
        node.setSync(false);
        node.setExcluded(false);
        node.setFiltered(false, null, 0);
        tree.repaint();
      }
    }
  }

  private static class FullySelectAction extends AbstractAction {
    CheckBoxTree tree;
    private FullySelectAction(CheckBoxTree tree) {
      super("Everything", UIManager.getIcon("TreeCheckBox.selectedIcon"));
      this.tree = tree;
    }
    public void actionPerformed(ActionEvent e) {
      FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
      if (node != null) {
        // if node is not selected, checking it selects it;
        // a partial node is checked once first to leave the partial state
        if (node.isPartial()) {
          tree.checkNode(node, false); // undo the partial case
        }
        if (! node.isSelected()) {
          tree.checkNode(node, false);
        }
        // These are cleared so the node ends up plainly and fully selected, with no special state
        // left.
        node.setSync(false);
        node.setExcluded(false);
        node.setFiltered(false, null, 0);
        tree.repaint();
      }
    }
  }

  private static class ExcludeAction extends AbstractAction {
    CheckBoxTree tree;
    private ExcludeAction(CheckBoxTree tree) {
      super("Exclude", UIManager.getIcon("TreeCheckBox.selectedExcludedIcon"));
      this.tree = tree;
    }
    public void actionPerformed(ActionEvent e) {
      FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
      if (node != null) {
        // A node holds only one special state, so marking it excluded drops any sync or filter.
        node.setExcluded(true);
        node.setSync(false);
        node.setFiltered(false, null, 0);
        tree.repaint();
      }
    }
  }

  private static class SynchronizeAction extends AbstractAction {
    CheckBoxTree tree;
    private SynchronizeAction(CheckBoxTree tree) {
      super("Synchronize", UIManager.getIcon("TreeCheckBox.syncIcon"));
      this.tree = tree;
    }
    public void actionPerformed(ActionEvent e) {
      FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
      if (node != null) {
        // a synchronized node must be selected
        if (! node.isSelected()) {
          tree.checkNode(node, false);
        }
        // The node becomes plainly synced: exclusion and filter are cleared.
        node.setExcluded(false);
        node.setSync(true);
        node.setFiltered(false, null, 0);
        tree.repaint();
      }
    }
  }

  private static class FilteredAction extends AbstractAction {
    CheckBoxTree tree;
    private FilteredAction(CheckBoxTree tree) {
      super("Filters", UIManager.getIcon("TreeCheckBox.filteredIcon"));
      this.tree = tree;
    }
    public void actionPerformed(ActionEvent e) {
      FileTreeNode node = (FileTreeNode)tree.getLastSelectedPathComponent();
      if (node == null) {
        return;
      }

      // open the dialog owned by the window containing the tree

      FilterDialog fd;
      // windowForComponent returns null when the tree is not inside a window, which leads to the
      // null-owner branch below.
      Window w = SwingUtilities.windowForComponent(tree);
      if (w instanceof JDialog) {
        fd = new FilterDialog((JDialog)w, tree, node);
      }
      else if (w instanceof Frame) {
        fd = new FilterDialog((Frame)w, tree, node);
      }
      else {
        fd = new FilterDialog((JDialog)null, tree, node);
      }
      fd.setVisible(true);
    }
  }

  /**
   * A dialog to allow a user to view/edit filters assigned to a FileEventNode.
   */
  private static class FilterDialog extends EBKDialog {
    /**
     * Records whether the node had filters when the pane was built. Clearing the text asks for
     * confirmation only in that case.
     */
    private FileTreeNode node;
    public JTextField filterText;
    public JCheckBox exclude;
    public JCheckBox inherit;
    private CheckBoxTree tree;
    private boolean had_filters;

    public FilterDialog(JDialog owner, CheckBoxTree tree, FileTreeNode node) {
      super(owner, true);
      this.node = node;
      this.tree = tree;
      finishConstructor(null, "Directory Filters", 1);
      setTitle("Schedule");
    }

    public FilterDialog(Frame owner, CheckBoxTree tree, FileTreeNode node) {
      super(owner, true);
      this.node = node;
      this.tree = tree;
      finishConstructor(null, "Directory Filters", 1);
      setTitle("Schedule");
    }

    protected Container createMessagePane() {
      had_filters = (node.filters != null);
      String disp =
        "A filter is a wildcard pattern, such as *.doc meaning all .doc files, " +
        "that can act as an include (the default) or exclude filter.  Multiple " +
        "filters can be specified by separating them with semi-colons ';'.  When " +
        "using an include filter, matching files will be backed up.  When using an " +
        "exclude filter, matching files will not be backed up.\n\n             " +
        "Example: *.doc;*.xls;*.rtf;Monthly*.pdf\n\n" + node.getFile();

      // The pane is built once; later calls return the same panel. had_filters is still refreshed
      // above on every call.
      if (messagePane != null) {
        return messagePane;
      }

      messagePane = new JPanel(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = gbc.gridy = 0;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(0, 0, 10, 0);

      JTextArea display = ComponentFactory.createDisplayTextArea(disp);
      messagePane.add(display, gbc);

      filterText = ComponentFactory.createTextField(node.filters, 325, true);
      LabelTextPanel ltp = new LabelTextPanel(new JLabel("Filters:"), filterText);

      gbc.gridy++;
      gbc.insets = new Insets(0, 0, 0, 0);
      messagePane.add(ltp, gbc);

      exclude = new JCheckBox("Exclude Filters (matching files will NOT be backed up)");
      // Bit 1 means exclude and bit 2 means inherit, so filterFlags 3 checks both boxes. doApply
      // rebuilds the same encoding.
      exclude.setSelected((node.filterFlags & 1) != 0); // exclude flag
      JPanel excludePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      excludePanel.add(exclude);

      gbc.gridy++;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      messagePane.add(excludePanel, gbc);

      inherit = new JCheckBox("Inherit Filters from parents (child filters checked first)");
      inherit.setSelected((node.filterFlags & 2) != 0); // inherit flag
      JPanel inheritPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      inheritPanel.add(inherit);

      gbc.gridy++;
      gbc.anchor = GridBagConstraints.NORTHEAST;
      messagePane.add(inheritPanel, gbc);

      setGlassPane(new GlassPane());
      setSize(410, 335);
      SwingUtility.centerComponent(getOwner(), this);
      return messagePane;
    }

    protected JButton[] getButtons() {

      JButton buttons[] = {
        new JButton("Apply"),
        new JButton("Cancel")
      };

      ActionListener al = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // apply on "Apply", then close in either case
          JButton b = (JButton)ae.getSource();
          // Both buttons share one listener and are told apart by their text, so renaming Apply
          // means changing this string too.
          if (b.getText().equals("Apply")) {
            doApply();
          }
          dispose();
        }
      };

      buttons[0].addActionListener(al);
      buttons[1].addActionListener(al);

      // Pressing Enter applies.
      getRootPane().setDefaultButton(buttons[0]);
      return buttons;
    }

    private void doApply() {

      // Empty text means remove the filters. Nothing happens unless the node had filters when
      // opened and the user answers Yes.
      if (filterText.getText().length() == 0) {

        // No longer filtered

        if (had_filters) {
          int sel = showQuestion("Clear current filters for\n" + "\nDirectory: " + node.getFile() + "\nFilters: " + node.filters, "Clear Filters", new String[]{"Yes", "No"});
          if (JOptionPane.YES_OPTION == sel) {
            // Checking once leaves the partial state; checking a selected node again clears it, so
            // the node ends unchecked.
            if (node.isPartial()) {
              tree.checkNode(node, false);
            }
            if (node.isSelected()) {
              tree.checkNode(node, false);
            }
            node.setSync(false);
            node.setExcluded(false);
            node.setFiltered(false, null, 0);
            tree.repaint();
          }
        }
      }
      else {

        // Now filtered

        if (node.isPartial()) {
          tree.checkNode(node, false);
        }
        if (! node.isSelected()) {
          tree.checkNode(node, false);
        }
        node.setSync(false);
        node.setExcluded(false);

        // For example, Exclude checked and Inherit unchecked give flags 1; both checked give 3.
        int flags = 0;
        if (exclude.isSelected()) {
          flags |= 1;
        }
        if (inherit.isSelected()) {
          flags |= 2;
        }
        node.setFiltered(true, filterText.getText(), flags);

        tree.repaint();
      }
    }
  }

  private final class FileTreeUI extends IxrabexCheckBoxTreeUI {
    public void checkNode(CheckBoxTreeNode node, boolean debug) {
      // Adds exclusion on top of the normal checking scheme: checking a node
      // below a selected parent excludes it, unless the schedule is a mirror.

      // no need to check an already excluded child of a checked directory
      if (node.isExcludedDescendent()) {
        return;
      }

      // undo the exclusion on a node which is already excluded
      if (node.isExcluded()) {
        node.setExcluded(false);
        tree.repaint();
        return;
      }

      if (node.isSync()) {
        node.setSync(false);
      }
      if (node.isFiltered()) {
        node.setFiltered(false, null, 0);
      }

      // Example: with Documents selected, checking Documents\tmp excludes it instead of unchecking
      // it. In a mirror schedule the click falls through to the normal toggle.
      CheckBoxTreeNode parent = (CheckBoxTreeNode)node.getParent();

      if (parent != null && parent.isSelected() && ! schedule.isMirror()) {
        node.setExcluded(true);
        tree.repaint();
        return;
      }

      super.checkNode(node, debug);
    }
  }

  private void createPopups(final CheckBoxTree tree) {

    // One popup is shared by all nodes; the enabled state of its items is recomputed on each
    // right-click before it is shown.
    final JPopupMenu filePopup = new JPopupMenu();

    final JMenuItem unselected = filePopup.add(new UnselectAction(tree));
    unselected.setEnabled(true);
    // The disabled icon is set to the normal icon, so a disabled item still shows its state icon.
    unselected.setDisabledIcon(unselected.getIcon());

    final JMenuItem fullySelected = filePopup.add(new FullySelectAction(tree));
    fullySelected.setEnabled(false);
    fullySelected.setDisabledIcon(fullySelected.getIcon());

    final JMenuItem filteredItem = filePopup.add(new FilteredAction(tree));
    filteredItem.setEnabled(true);
    filteredItem.setDisabledIcon(filteredItem.getIcon());

    final JMenuItem exclude = filePopup.add(new ExcludeAction(tree));
    exclude.setEnabled(true);
    exclude.setDisabledIcon(exclude.getIcon());

    final JMenuItem sync = filePopup.add(new SynchronizeAction(tree));
    sync.setEnabled(false);
    sync.setDisabledIcon(sync.getIcon());

    // show the popup on right-click
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {

        int x = e.getX();
        int y = e.getY();

        TreePath path = tree.getPathForLocation(x, y);
        if (path == null) {
          return;
        }

        if (SwingUtilities.isRightMouseButton(e)) {
          // The actions act on getLastSelectedPathComponent, so the clicked path is selected
          // first.
          tree.setSelectionPath(path);

          CheckBoxTreeNode node = (CheckBoxTreeNode)path.getLastPathComponent();
          CheckBoxTreeNode parent = (CheckBoxTreeNode)node.getParent();

          // No popup is shown for excluded descendants, the root or disabled nodes.
          if (node.isExcludedDescendent()) {
            return;
          }
          if (node.getParent() == null) {
            return;
          }
          if (! node.isEnabled()) {
            return;
          }

          // States are tested in order of priority: partial, sync, excluded, filtered, selected,
          // then unchecked. Exclude is offered only under a selected parent, matching FileTreeUI.
          if (node.isPartial()) {
            unselected.setEnabled(true);
            fullySelected.setEnabled(true);
            exclude.setEnabled(false);
            sync.setEnabled(false);
          }
          else if (node.isSync()) {
            unselected.setEnabled(true);
            fullySelected.setEnabled(true);
            exclude.setEnabled(parent.isSelected());
            sync.setEnabled(false);
          }
          else if (node.isExcluded()) {
            // An excluded node offers Unselect when it is not itself selected, and Everything when
            // it is.
            unselected.setEnabled(! node.isSelected());
            fullySelected.setEnabled(node.isSelected());
            exclude.setEnabled(false);
            sync.setEnabled(false);
          }
          else if (node.isFiltered()) {
            // The Filters item is set enabled at creation and only set enabled here, so it stays
            // enabled in every state.
            filteredItem.setEnabled(true);
            unselected.setEnabled(true);
            fullySelected.setEnabled(true);
            exclude.setEnabled(parent.isSelected());
            // Sync is offered only for directories.
            sync.setEnabled(((FileTreeNode)node).getFile().isDirectory());
          }
          else if (node.isSelected()) {
            unselected.setEnabled(true);
            fullySelected.setEnabled(false);
            exclude.setEnabled(parent.isSelected());
            sync.setEnabled(((FileTreeNode)node).getFile().isDirectory());
          }
          else {
            unselected.setEnabled(false);
            fullySelected.setEnabled(true);
            exclude.setEnabled(false);
            sync.setEnabled(((FileTreeNode)node).getFile().isDirectory());
          }
          filePopup.show(e.getComponent(), x, y);
        }
      }
    });
  }
}
