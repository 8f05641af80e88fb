/*
 * Shows the stored schedules in a sorted list on the left, and details of the selected schedule on
 * the right: a summary page, a name label and action buttons. setListData reloads the list from
 * ScheduleManager and picks a selection. The list's selection listener then calls
 * showSelectedSchedule, which fills the summary and label and turns the buttons on or off. Every
 * button and link handler works on the currently selected schedule through ScheduleManager or a
 * dialog. After a change, the handler calls setListData and reselects the affected schedule. Both
 * panes must exist before the first setListData call, because it uses the list, the buttons, the
 * summary page and the label.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EditScheduleDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.ebk.schedule.ScheduleManager;
import com.ixrabex.ebk.schedule.SummaryPage;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.IxrabexStripedPanel;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.Wizard;
import com.ixrabex.swing.border.IxrabexEtchedBorder;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This component gives the user complete control over EBK schedules.
 */
public class ScheduleManagerTab extends JPanel {

    private JList scheduleList;
    /**
     * Backing store of scheduleList. setListData rebuilds it completely, and showSelectedSchedule
     * enables or disables the buttons based on whether it is empty.
     */
    private DefaultListModel model = new DefaultListModel();
    private SummaryPage summaryPage;
    private JLabel scheduleNameLabel;
    /**
     * These are assigned in createCenterPane and read by showSelectedSchedule, so createCenterPane
     * has to run before any list reload.
     */
    private JButton editButton, deleteButton, calculateButton, backupButton;


    public ScheduleManagerTab() {
        super(new BorderLayout());
        this.add(createWestPane(), BorderLayout.WEST);
        this.add(createCenterPane(), BorderLayout.CENTER);
        this.setSize(550, 350);
        // This runs only after both panes are built. Index 0 selects the first schedule in sorted
        // order, or shows the empty state when there are none.
        setListData(0);
    }


    /**
     * Loads the existing schedules into the JList.
     * 
     * @param selectedIndex the index to select
     * @return the number of schedules that were loaded
     */
    public int setListData(int selectedIndex) {
        Schedule[] schedules = ScheduleManager.getSchedules();
        // Arrays.sort reorders the returned array in place using the natural ordering of Schedule,
        // so the list always appears in that order.
        Arrays.sort(schedules);
        model.removeAllElements();
        for (int i=0; i<schedules.length; i++) model.add(i, schedules[i]);
        // An index at or past the end falls back to 0; with 3 schedules, for example, index 5
        // selects the first one. A negative index is passed through, and the callers that pass -1
        // set the selection themselves afterwards. In the non-empty case, the selection listener
        // performs the display update.
        if (model.size() > 0)
            scheduleList.setSelectedIndex(selectedIndex < model.size() ? selectedIndex : 0);
        else
            showSelectedSchedule();
        return model.size();
    }


    /**
     * Shows the currently selected schedule in the center panel.
     */
    private void showSelectedSchedule() {
        // In the empty case no selection event would fire, so the view is reset directly: all
        // buttons are disabled and the summary is cleared.
        if (model.size() == 0) {
            calculateButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            backupButton.setEnabled(false);
            summaryPage.setSchedule(null);
            scheduleNameLabel.setText("You have no schedules configured");
            return;
        } else {
            // The list can be non-empty with nothing selected, for example between setListData(-1)
            // and a caller's reselect. In that case the summary and label keep their previous
            // contents, but the buttons are still enabled.
            Schedule schedule = (Schedule)scheduleList.getSelectedValue();
            if (schedule != null) {
                summaryPage.setSchedule(schedule);
                String temp = schedule.getDisplayName();
                // A blank display name is replaced by a warning rather than leaving the heading
                // empty.
                if (Str.isEmpty(temp))
                    temp = "Warning: this schedule has no name!";
                scheduleNameLabel.setText(temp);
            }
            calculateButton.setEnabled(true);
            editButton.setEnabled(true);
            deleteButton.setEnabled(true);
            backupButton.setEnabled(true);
        }
    }


    /** Builds the main panel. */
    private JPanel createCenterPane() {
        scheduleNameLabel = new JLabel();
        SwingUtility.setFontBold(scheduleNameLabel);
        scheduleNameLabel.setBorder(new Wizard.TitleBorder());

        // The tooltip is worked out fresh on each request, naming the selected schedule by its
        // toString. Returning null shows no tooltip when nothing is selected.
        calculateButton = new ToolBarButton(EBKIcons.get("calculator.png")) {
            public String getToolTipText() {
                Schedule schedule = (Schedule)scheduleList.getSelectedValue();
                if (schedule != null)
                    return "<html>&nbsp;Calculate <b>"+schedule+"'s</b> Storage Size&nbsp;</html>";
                else
                    return null;
            }
        };
        calculateButton.setIconTextGap(2);
        calculateButton.setText("Calculate");
        // Setting any tooltip text registers the button with Swing's tooltip manager. The text
        // actually shown comes from the getToolTipText override above.
        calculateButton.setToolTipText("Calculate Schedule Storage Size");
        calculateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Schedule schedule = (Schedule)scheduleList.getSelectedValue();
                if (schedule != null) {
                    // The calculator is given the schedule's source files and its exclude list, so
                    // it measures the same set of files the schedule would back up.
                    StorageCalculatorDialog dialog = new StorageCalculatorDialog(EBK.frame, schedule.getSourceFiles());
                    dialog.setExcludeList(schedule.getExcludeFiles());
                    dialog.setTitle("'"+schedule.getName()+"' Schedule Storage Size");
                    dialog.setVisible(true);
                }
            }
        });

        editButton = new ToolBarButton(EBKIcons.get("schedule_edit.png"));
        editButton.setIconTextGap(2);
        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Schedule schedule = (Schedule)scheduleList.getSelectedValue();
                if (schedule == null)
                    return;
                // getSchedule is read once setVisible returns. A null result ends the handler and
                // leaves the list untouched.
                EditScheduleDialog dialog = new EditScheduleDialog(EBK.frame, schedule);
                dialog.setVisible(true);
                schedule = dialog.getSchedule();
                if (schedule == null)
                    return;
                // The list is reloaded and the edited schedule is found again by name, since
                // editing may change its place in the sorted order. If no name matches, nothing is
                // selected.
                setListData(-1);
                for (int i=0, j=model.size(); i<j; i++) {
                    if (((Schedule)model.getElementAt(i)).getName().equals(schedule.getName())) {
                        scheduleList.setSelectedIndex(i);
                        break;
                    }
                }
            }
        });

        deleteButton = new ToolBarButton(EBKIcons.get("schedule_delete.png"));
        deleteButton.setIconTextGap(2);
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Schedule schedule = (Schedule)scheduleList.getSelectedValue();
                if (schedule == null)
                    return;
                // The old index is read before setListData clears the model. After a confirmed
                // delete, the entry above is selected: deleting index 3 selects 2, and deleting
                // index 0 is clamped by Math.max to 0.
                if (ScheduleManager.deleteSchedule(EBK.frame, schedule))
                    setListData(Math.max(0, scheduleList.getSelectedIndex()-1));
            }
        });

        backupButton = new ToolBarButton(EBKIcons.get("backup_now.gif"));
        backupButton.setIconTextGap(2);
        backupButton.setText("Backup");
        backupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Schedule schedule = (Schedule)scheduleList.getSelectedValue();
                if (schedule == null)
                    return;
                // The boolean result of the backup is not acted on, so the list and summary are
                // not refreshed afterwards.
                if (ScheduleManager.backupSchedule(EBK.frame, schedule)) {
                    // do nothing
                }
            }
        });

        // Alignment 2 is FlowLayout.RIGHT, so the four buttons line up at the right edge with
        // 2-pixel struts between them.
        JPanel buttonPanel = new JPanel(new FlowLayout(2, 0, 0));
        buttonPanel.setBorder(new EmptyBorder(0, 0, 1, 0));
        buttonPanel.add(SwingUtility.setFontSize(calculateButton, 10));
        buttonPanel.add(Box.createHorizontalStrut(2));
        buttonPanel.add(SwingUtility.setFontSize(backupButton, 10));
        buttonPanel.add(Box.createHorizontalStrut(2));
        buttonPanel.add(SwingUtility.setFontSize(editButton, 10));
        buttonPanel.add(Box.createHorizontalStrut(2));
        buttonPanel.add(SwingUtility.setFontSize(deleteButton, 10));

        JPanel summaryTab = new JPanel(new BorderLayout(0, 0));
        summaryTab.add(buttonPanel, BorderLayout.NORTH);
        // The page starts with no schedule. showSelectedSchedule fills it once a selection exists.
        summaryPage = new SummaryPage(null);
        summaryTab.add(summaryPage, BorderLayout.CENTER);
        summaryTab.setBorder(new EmptyBorder(5, 0, 0, 0));

        JPanel centerPane = new JPanel(new BorderLayout(0, 0));
        centerPane.add(scheduleNameLabel, BorderLayout.NORTH);
        centerPane.add(summaryTab, BorderLayout.CENTER);
        centerPane.setBorder(new EmptyBorder(5, 5, 0, 5));

        return centerPane;
    }


    /** Builds the left panel. */
    private JPanel createWestPane() {
        scheduleList = new JList(model);
        scheduleList.setOpaque(false);
        scheduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scheduleList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Events fired while a selection is still adjusting are skipped, so the summary is
                // rebuilt once per settled selection.
                if (!event.getValueIsAdjusting())
                    showSelectedSchedule();
            }
        });
        scheduleList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                // A left double-click runs the Edit button's handler through doClick, so both
                // paths share the same edit-and-reselect logic.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2)
                    editButton.doClick();
            }
        });
        ImageIcon icon = EBKIcons.get("schedule.png");
        // One renderer component draws every row, so setting its icon once gives each schedule the
        // same icon. Renderers that are neither a JLabel nor a button are left without an icon.
        ListCellRenderer renderer = scheduleList.getCellRenderer();
        if (renderer instanceof JLabel)
            ((JLabel)renderer).setIcon(icon);
        else if (renderer instanceof AbstractButton)
            ((AbstractButton)renderer).setIcon(icon);
        JScrollPane scroller = ComponentFactory.createScrollPane(scheduleList);
        scroller.setOpaque(false);
        scroller.setBorder(new EmptyBorder(3, 0, 0, 0));
        scroller.getViewport().setOpaque(false);
        // The width of 140 fixes the west column's width. The height of 1 is nominal, because
        // BorderLayout stretches the pane vertically.
        scroller.setPreferredSize(new Dimension(140, 1));

        JLabel label = new JLabel("My Schedules");
        SwingUtility.setFontBold(label);
        label.setBorder(new Wizard.TitleBorder());

        JPanel panel = new IxrabexStripedPanel(new BorderLayout(0, 0));
        panel.setBorder(new IxrabexEtchedBorder(false, false, true, true));
        panel.add(label, BorderLayout.NORTH);
        panel.add(scroller, BorderLayout.CENTER);

        JPanel create = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        IxrabexHyperlink link = new IxrabexHyperlink("Create a New Schedule");
        link.setIcon(EBKIcons.get("schedule_wizard.png"));
        link.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Schedule schedule = ScheduleManager.createSchedule(EBK.frame);
                // The list is refreshed only when the wizard actually produced a stored schedule.
                // The new entry is then selected by equality and scrolled into view.
                if (schedule.exists()) {
                    setListData(-1);
                    scheduleList.setSelectedValue(schedule, true);
                }
            }
        });
        create.add(SwingUtility.setFontSize(link, 11));
        create.setBorder(new EmptyBorder(5, 0, 0, 0));

        JPanel westPane = new JPanel(new BorderLayout(0, 0));
        westPane.add(panel, BorderLayout.CENTER);
        westPane.add(create, BorderLayout.SOUTH);

        return westPane;
    }


    /**
     * Builds the bottom panel.
     */
    private JPanel createSouthPane() {
        JButton close = new JButton("Close");
        // The listener from SwingUtility closes whichever window this button ends up inside.
        close.addActionListener(SwingUtility.getDisposeWindowListener());

        JPanel buttonPanel = new JPanel(new FlowLayout(2, 0, 5));    // Right
        buttonPanel.add(close);
        buttonPanel.add(Box.createHorizontalStrut(5));

        JPanel southPane = new JPanel(new BorderLayout(0, 0));
        southPane.setBorder(new EmptyBorder(5, 0, 0, 0));
        southPane.add(new JSeparator(), BorderLayout.NORTH);
        southPane.add(buttonPanel, BorderLayout.CENTER);

        return southPane;
    }


}
