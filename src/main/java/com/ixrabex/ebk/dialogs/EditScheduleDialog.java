/*
 * Edits a copy of a Schedule in a modal dialog. A left list holds the schedule pages that
 * ScheduleManager builds over newSchedule, the centre shows the selected page, and a stats box is
 * filled by a background directory scan. Page events of type 2 and the enable check box re-check
 * every listed page to decide whether Save is enabled. Save runs CommitChangesWorker, which saves
 * the copy, swaps it into ScheduleManager in place of the original and gives the pages a fresh
 * copy. dispose cleans up once, after which getSchedule gives the last committed schedule or null.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.schedule.ErrorPage;
import com.ixrabex.ebk.schedule.FilePage;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.ebk.schedule.ScheduleManager;
import com.ixrabex.ebk.schedule.SchedulePage;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.IxrabexStripedPanel;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.Page;
import com.ixrabex.swing.PageEvent;
import com.ixrabex.swing.PageListener;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.border.IxrabexEtchedBorder;
import com.ixrabex.swing.border.RoundedLineBorder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for editing schedules
 * @see SchedulePage
 * @see Schedule
 */
public class EditScheduleDialog extends JDialog implements PageListener {

    /** The schedule edited by this dialog */
    private Schedule schedule;
    /** The schedule edited by the user */
    private Schedule newSchedule;
    /** The current page */
    private Page currentPage;
    /** Constant for minimum dialog width */
    private static final int MIN_DIALOG_WIDTH = 515;
    /** Constant for minimum dialog height */
    private static final int MIN_DIALOG_HEIGHT = 380;
    /** Constant for dialog title */
    private static final String TITLE = "Edit Schedule - ";
    /** Container for a page */
    private JPanel pagePane;
    /** List of pages */
    private JList pageList;
    /** Saves the changes */
    private JButton saveButton;
    /** The file page */
    private FilePage filePage;
    /** The error page */
    private SchedulePage errorPage;
    /** Current page index */
    private int pageIndex = 0;
    /** Schedule description */
    private JTextArea descTextArea;
    /** Label that shows number of files scheduled */
    private JLabel fileLabel;
    /** Label that shows number of folders scheduled */
    private JLabel folderLabel;
    /** Label that shows the number of bytes scheduled */
    private JLabel sizeLabel;
    /** Label that shows the number of errors */
    private JLabel errorLabel;
    /** Was done cleanup called? */
    private boolean doneCleanup;
    /** Was any changes saved? */
    private boolean haveCommittedChanges;
    /** Current callback index */
    private int dsCallbackIndex = 0;
    /** List of callbacks */
    private DirStatCallback dsCallbacks[] = new DirStatCallback[] {
            new DirStatCallback(),
            new DirStatCallback(),
    };

    /**
     * Creates a new EditSchedule Dialog
     * @param parent the parent dialog
     * @param schedule the schedule
     */
    public EditScheduleDialog(final JDialog parent, final Schedule schedule) {
        super(parent, null, true);
        initComponents(schedule);
    }

    /**
     * Creates a new EditSchedule Dialog
     * @param parent the parent frame
     * @param schedule the schedule
     */
    public EditScheduleDialog(final Frame parent, final Schedule schedule) {
        super(parent, null, true);
        initComponents(schedule);
    }

    /** Called when the schedule page is updated */
    public void pageUpdated(final PageEvent event) {
        // Only type-2 events re-check validity. One invalid listed page disables Save; Save is
        // enabled only when every listed page is valid. The error page is not in the list and is
        // never checked.
        if (event.getType() == 2) {
            final PageIterator iterator = new PageIterator();
            while (iterator.hasNext()) {
                if (!iterator.nextPage().isPageValid()) {
                    saveButton.setEnabled(false);
                    return;
                }
            }
            saveButton.setEnabled(true);
        }
    }

    /** Shows the page selected in the page list */
    private void switchPage() {
        // Clearing the selection, as the error link does, reaches here with -1 and returns,
        // leaving the shown page as it is.
        if ((pageIndex = pageList.getSelectedIndex()) < 0) return;
        final Page newPage = (Page)pageList.getModel().getElementAt(pageIndex);
        final boolean pageRegistered = currentPage != null;
        if (pageRegistered) {
            pagePane.remove(currentPage);
        }
        pagePane.add(currentPage = newPage, BorderLayout.CENTER);
        descTextArea.setText(currentPage.getDescription());
        currentPage.pageShown();
        // Revalidate and repaint run only when a page is replaced. The first page is added during
        // initComponents, before the dialog is sized and shown.
        if (pageRegistered) {
            pagePane.revalidate();
            pagePane.repaint();
        }
    }

    /** Returns the modified schedule or null if no changes were made */
    public Schedule getSchedule() {
        // After dispose this is null unless a save committed, because dispose clears schedule when
        // haveCommittedChanges is false.
        return schedule == null ? null : schedule;
    }

    /** Cleanup */
    public void dispose() {
        // dispose can be reached more than once, so the doneCleanup guard keeps the cleanup below
        // from running twice.
        super.dispose();
        if (doneCleanup) return;
        doneCleanup = true;
        if (!haveCommittedChanges) {
            schedule = null;
        }
        // Listed pages are detached and lose their schedule before the model is emptied. The error
        // page sits outside the list and is handled separately.
        PageIterator iterator = new PageIterator();
        while (iterator.hasNext()) {
            SchedulePage page = iterator.nextPage();
            page.removePageListener(this);
            page.setSchedule(null);
        }
        ((DefaultListModel)pageList.getModel()).removeAllElements();
        if (errorPage != null) {
            errorPage.removePageListener(this);
            errorPage.setSchedule(null);
        }
        newSchedule.dispose();
        // Terminating both callbacks stops whichever scan is still in progress.
        for (int i = 0; i < dsCallbacks.length; i++) {
            dsCallbacks[i].terminate();
        }
    }

    private void setTitle() {
        setTitle(TITLE + newSchedule.getDisplayName());
    }

    /**
     * Enables/Disables the glasspane
     */
    private void block(final boolean doBlock) {
        ((GlassPane)getGlassPane()).block(doBlock);
    }

    /**
     * Initializes components
     * @param schedule the schedule
     */
    private void initComponents(final Schedule schedule) {
        this.schedule = schedule;
        // The copy must exist before setTitle and createPageList, since both read newSchedule. All
        // edits go to the copy, so the original changes only on commit.
        newSchedule = this.schedule.copy();
        setGlassPane(new GlassPane());
        setTitle();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent event) {
                // Clamps each dimension to its minimum separately. For example, a resize to
                // 400x500 becomes setSize(515, 500).
                final EditScheduleDialog dialog = (EditScheduleDialog)event.getSource();
                int width = dialog.getWidth();
                if (width < MIN_DIALOG_WIDTH) width = MIN_DIALOG_WIDTH;
                int height = dialog.getHeight();
                if (height < MIN_DIALOG_HEIGHT) height = MIN_DIALOG_HEIGHT;
                dialog.setSize(width, height);
            }
        });
        final JPanel pageListPane = new IxrabexStripedPanel(new BorderLayout(0, 0));
        pageListPane.add(pageList = createPageList(), BorderLayout.CENTER);
        pageListPane.add(createStatPane(), BorderLayout.SOUTH);
        pageListPane.setBorder(new IxrabexEtchedBorder(false, false, false, true));
        descTextArea = ComponentFactory.createDisplayTextArea();
        descTextArea.setBorder(new EmptyBorder(0, 0, 15, 0));
        pagePane = new JPanel(new BorderLayout(0, 0));
        pagePane.add(descTextArea, BorderLayout.NORTH);
        pagePane.setBorder(new EmptyBorder(5, 5, 5, 5));
        final JPanel contentPane = (JPanel)getContentPane();
        contentPane.add(pageListPane, BorderLayout.WEST);
        contentPane.add(pagePane, BorderLayout.CENTER);
        JPanel pane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        pane.add(saveButton = new JButton("Save Changes"));
        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                boolean dispose;
                // A disabled Save means nothing is left to save (or the pages are invalid), so
                // Close disposes without asking. Otherwise the user must confirm discarding.
                if (!saveButton.isEnabled()) {
                    dispose = true;
                }
                else {
                    dispose = EBKDialog.showQuestion(
                        pagePane.getParent(),
                        "Do you want to cancel changes you made to the schedule?",
                        "Cancel Changes",
                        EBKIcons.get("schedule_edit.png"),
                        new String[]{"Yes", "No"}
                    ) == JOptionPane.YES_OPTION;
                }
                if (dispose) {
                    SwingUtility.getDisposeWindowListener().actionPerformed(event);
                }
            }
        });
        pane.add(closeButton);
        final JCheckBox enableCheckBox = new JCheckBox("Enable Schedule");
        enableCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                final boolean enable = event.getStateChange() == ItemEvent.SELECTED;
                newSchedule.setEnabled(enable);
                // During construction setSelected runs before any page is shown, so currentPage is
                // null and no validity check runs. Later toggles re-check the pages as a type-2
                // event.
                if (currentPage != null) {
                    final Boolean value = enable ? Boolean.TRUE : Boolean.FALSE;
                    pageUpdated(new PageEvent(
                        event.getSource(), event, 2, value
                    ));
                }
            }
        });
        enableCheckBox.setSelected(newSchedule.isEnabled());
        final JPanel checkBoxPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        checkBoxPane.add(enableCheckBox);
        final JPanel southPane = new JPanel(new BorderLayout(0, 0));
        southPane.add(new JSeparator(), BorderLayout.NORTH);
        southPane.add(pane, BorderLayout.EAST);
        southPane.add(checkBoxPane, BorderLayout.WEST);
        contentPane.add(southPane, BorderLayout.SOUTH);
        // Showing the first page comes before disabling Save, so the dialog opens with Save off
        // whatever events the first page raises.
        pageList.setSelectedIndex(0);
        saveButton.setEnabled(false);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // The glass pane blocks input until CommitChangesWorker.finished unblocks it, on
                // success or on failure.
                block(true);
                (new CommitChangesWorker()).start();
            }
        });
        setSize(MIN_DIALOG_WIDTH, MIN_DIALOG_HEIGHT);
        SwingUtility.centerComponent(getOwner(), this);
        // The first scan starts only after the stat labels exist, since loadStats writes to them.
        loadStats();
    }

    /** Creates the stat panel that holds stat info */
    private JPanel createStatPane() {
        final TableBuilder tb = new TableBuilder(4, new int[]{55, 0});
        tb.setColumnSpacing(0);
        tb.setRowSpacing(2);
        tb.add(new JLabel("Files:"));
        tb.add(fileLabel = new JLabel());
        tb.add(new JLabel("Folders:"));
        tb.add(folderLabel = new JLabel());
        tb.add(new JLabel("Size:"));
        tb.add(sizeLabel = new JLabel());
        tb.add(new JLabel("Errors:"));
        tb.add(errorLabel = new IxrabexHyperlink(null));
        SwingUtility.setFontSize(errorLabel, 11);
        ((IxrabexHyperlink)errorLabel).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // if viewing error page then ignore
                if (currentPage == errorPage) return;
                pageList.clearSelection();
                if (errorPage == null) {
                    errorPage = new ErrorPage(newSchedule);
                    errorPage.addPageListener(EditScheduleDialog.this);
                }
                pagePane.remove(currentPage);
                pagePane.add(currentPage = errorPage, BorderLayout.CENTER);
                descTextArea.setText(currentPage.getDescription());
                currentPage.pageShown();
                pagePane.revalidate();
                pagePane.repaint();
            }
        });
        final JPanel statsBox = (JPanel)tb.build();
        statsBox.setBackground(new Color(248, 248, 248));
        statsBox.setBorder(new RoundedLineBorder(new Color(218, 218, 218)));
        final JLabel titleLabel = new JLabel("Stats", JLabel.LEFT);
        titleLabel.setBorder(null);
        titleLabel.setForeground(IxrabexColor.darkBlue);
        SwingUtility.setFontBold(titleLabel);
        final JPanel statsPane = new JPanel(new BorderLayout(0, 0));
        statsPane.setOpaque(false);
        statsPane.add(titleLabel, BorderLayout.NORTH);
        statsPane.add(statsBox, BorderLayout.CENTER);
        return statsPane;
    }

    /** Loads current stats */
    private void loadStats() {
        sizeLabel.setText("Loading ...");
        fileLabel.setText("Loading ...");
        folderLabel.setText("Loading ...");
        // The error link is enabled only when the schedule has missing files. It is refreshed on
        // every load, including after a commit.
        if (newSchedule.hasMissingFiles()) {
            errorLabel.setText("Show Errors");
            errorLabel.setEnabled(true);
        }
        else {
            errorLabel.setText("No Errors");
            errorLabel.setEnabled(false);
        }
        // Stops the previous scan, then flips to the other callback; with index 0, callback 0 is
        // terminated and callback 1 runs the new scan. On the next call callback 1 is terminated
        // and 0 is reused.
        dsCallbacks[dsCallbackIndex].terminate();
        dsCallbackIndex = (dsCallbackIndex == 0) ? 1 : 0;
        new DirStatWorker(dsCallbacks[dsCallbackIndex]).start();
    }

    /**
     * Creates the page list for the left panel
     */
    private JList createPageList() {
        DefaultListModel listModel = new DefaultListModel();
        Page pages[] = ScheduleManager.createSchedulePages(newSchedule, false);
        // Requires ScheduleManager to put a FilePage at index 1. CommitChangesWorker reads its
        // file tree.
        filePage = (FilePage)pages[1];
        for (int i = 0; i < pages.length; i++) {
            pages[i].addPageListener(this);
            listModel.add(i, pages[i]);
        }
        JList list = new JList(listModel);
        list.setOpaque(false);
        // The fixed 140-pixel width sets the left column. The height of 1 is left for the
        // BorderLayout centre to stretch.
        list.setPreferredSize(new Dimension(140, 1));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Waits for the final selection event so a drag across entries switches pages only
                // once.
                if (!event.getValueIsAdjusting()) {
                    switchPage();
                }
            }
        });
        return list;
    }

    /**
     * Iterator class used to iterate the pages on the page list
     */
    private class PageIterator implements Iterator {

        private int cursor = 0;

        /**
         * Walks the list model by index, so it covers only listed pages and never the error page.
         * remove does nothing.
         */
        public boolean hasNext() {
            return cursor < pageList.getModel().getSize();
        }

        public SchedulePage nextPage() {
            return (SchedulePage)next();
        }

        public Object next() {
            final Object obj = pageList.getModel().getElementAt(cursor);
            ++cursor;
            return obj;
        }

        public void remove() {
        }
    }

    /**
     * SwingWorker used to gather schedule stats
     */
    private class DirStatWorker extends SwingWorker {

        private DirStatCallback dsCallback;

        private DirStatWorker(final DirStatCallback dsCallback) {
            this.dsCallback = dsCallback;
            // Clearing here, before the worker starts, resets totals left over from the callback's
            // previous use.
            this.dsCallback.clear();
        }

        public Object construct() {
            final File sourceFiles[] = newSchedule.getSourceFiles();
            final File excludeFiles[] = newSchedule.getExcludeFiles();
            for (int i = 0; i < sourceFiles.length; i++) {
                // Adds every source file's tree into the same callback, minus the exclude files.
                // Any failed scan ends the whole run with null.
                if (!Shell.performDirStat(sourceFiles[i], dsCallback, excludeFiles)) {
                    return null;
                }
            }
            return dsCallback.getDirStat();
        }

        public void finished() {
            final DirStat ds = (DirStat)get();
            if (ds != null) {
                fileLabel.setText(Str.toCommaFormat(ds.files));
                folderLabel.setText(Str.toCommaFormat(ds.dirs));
                sizeLabel.setText(Str.toBytes(ds.filesize, true));
            }
            else if (!dsCallback.isTerminated()) {
                fileLabel.setText("0");
                folderLabel.setText("0");
                sizeLabel.setText("0 bytes");
            }
        }
    }

    /**
     * SwingWorker to save changes to the schedule
     */
    private class CommitChangesWorker extends SwingWorker {

        public Object construct() {
            try {
                // When the copy has no source files and no filtered files, the nodes checked in
                // the file page's tree are added as source files before saving.
                if (newSchedule.getSourceFileCount() == 0 && newSchedule.getFilteredFileCount() == 0) {
                    final Collection nodes = filePage.fileTree.getCheckedNodes(
                        (CheckBoxTreeNode)filePage.fileTree.getModel().getRoot()
                    );
                    if (nodes != null && nodes.size() > 0) {
                        for (final Iterator it = nodes.iterator(); it.hasNext();) {
                            newSchedule.addSourceFile(((FileTreeNode)it.next()).getFile());
                        }
                    }
                }
                newSchedule.save();
            }
            catch (Exception ex) {
                // Any exception ends the commit before ScheduleManager or the original schedule is
                // touched, and finished reports the null result as an error.
                ex.printStackTrace();
                return null;
            }

            ScheduleManager.removeSchedule(schedule);
            ScheduleManager.addSchedule(newSchedule);
            // Missing files are removed only when auto-remove has just been switched on, i.e. off
            // in the old schedule and on in the new one.
            if (!schedule.isAutoRemove() && newSchedule.isAutoRemove()) {
                newSchedule.removeMissingFiles();
            }
            schedule.dispose();
            // The saved copy becomes the committed schedule, and a new copy takes over editing so
            // later changes again stay off the committed one until the next save.
            schedule = newSchedule;
            newSchedule = schedule.copy();

            // update pages
            PageIterator iterator = new PageIterator();
            while (iterator.hasNext()) {
                iterator.nextPage().setSchedule(newSchedule);
            }
            // The error page gets the new copy only while it still has missing files to show.
            if (errorPage != null && newSchedule.hasMissingFiles()) {
                errorPage.setSchedule(newSchedule);
            }

            // Marks that a commit happened, so dispose keeps schedule for getSchedule.
            haveCommittedChanges = true;
            return Boolean.TRUE;
        }

        public void finished() {
            block(false);
            if (get() == null) {
                EBKDialog.showError(
                    EditScheduleDialog.this,
                    "An error occurred saving this Schedule",
                    "Error Saving Schedule"
                );
            }
            else {
                // After a successful save the pages match the committed schedule, so Save is
                // turned off until the next valid edit. Title, stats and the error link are
                // reloaded from the new copy.
                saveButton.setEnabled(false);
                setTitle();
                loadStats();
                // When the error page is showing and no missing files remain, selecting the first
                // list entry moves the view back to the normal pages.
                if (errorPage != null && currentPage == errorPage && !newSchedule.hasMissingFiles()) {
                    pageList.setSelectedIndex(0);
                }
            }
        }
    }
}
