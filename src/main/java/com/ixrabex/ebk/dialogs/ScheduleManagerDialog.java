/*
 * Shows a modal dialog that lists the saved schedules on the left and, on the right, the selected
 * schedule's name, a row of action buttons and a summary page, with a Close button below.
 * setListData rebuilds the list model from ScheduleManager in sorted order after the dialog opens
 * and after each create, edit or delete. Selection changes in the list call showSelectedSchedule,
 * which updates the header label and summary page and enables or disables the four buttons. The
 * constructor must build all three panes before it calls setListData, because that method and
 * showSelectedSchedule use the list, label, buttons and summary page the builders create.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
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
import javax.swing.JDialog;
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
 * Manages <code>Schedule</code>s
 */
public class ScheduleManagerDialog extends JDialog {
  private JList scheduleList;
  /**
   * Holds Schedule objects in sorted order; each refresh empties and refills it.
   */
  private DefaultListModel model;
  /**
   * Given null when there are no schedules, so it has nothing to summarise.
   */
  private SummaryPage summaryPage;

  private JLabel scheduleNameLabel;
  /**
   * Enabled and disabled together by showSelectedSchedule.
   */
  private JButton editButton, deleteButton, calculateButton, backupButton;

  public ScheduleManagerDialog() {
    // Modal, so setVisible(true) on this dialog blocks the caller until the dialog is closed.
    super(EBK.frame, "Schedule Manager", true);
    setResizable(false);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    model = new DefaultListModel();

    JPanel contentPane = (JPanel) getContentPane();
    // createWestPane creates scheduleList over the model created just above.
    contentPane.add(createWestPane(), BorderLayout.WEST);
    contentPane.add(createCenterPane(), BorderLayout.CENTER);
    contentPane.add(createSouthPane(), BorderLayout.SOUTH);

    setSize(550, 350);
    // Called after setSize so centering uses the final 550x350 size.
    SwingUtility.centerComponent(getOwner(), this);

    // show the first schedule in the list
    setListData(0);
  }

  /**
   * Reloads every schedule from ScheduleManager, sorts them by their natural ordering, refills the
   * model and selects a row; returns the number of schedules. An index of -1 passes the size check
   * unchanged, so callers that pass it choose the selection themselves afterwards.
   */
  private int setListData(int index) {
    Schedule schedules[] = ScheduleManager.getSchedules();
    Arrays.sort(schedules);

    model.removeAllElements();
    for (int i = 0; i < schedules.length; i++) {
      model.add(i, schedules[i]);
    }

    // show the index or first element in the list
    if (model.size() > 0) {
      // An index past the end falls back to the first row, e.g. index 5 with 3 schedules selects
      // row 0; the selection change then reaches showSelectedSchedule through the list listener.
      scheduleList.setSelectedIndex(index < model.size() ? index : 0);
    } else {
      // With an empty model no selection event fires, so the empty state is shown directly.
      showSelectedSchedule();
    }

    return model.size();
  }

  private void showSelectedSchedule() {
    if (model.size() == 0) {
      calculateButton.setEnabled(false);
      editButton.setEnabled(false);
      deleteButton.setEnabled(false);
      backupButton.setEnabled(false);
      summaryPage.setSchedule(null);
      scheduleNameLabel.setText("You have no schedules configured");
      return;
    }

    // The selection can be null while the model is non-empty; the buttons are still enabled in
    // that case, which is why each button handler checks for null again.
    Schedule schedule = (Schedule) scheduleList.getSelectedValue();
    if (schedule != null) {
      summaryPage.setSchedule(schedule);

      String name = schedule.getDisplayName();
      // A schedule whose display name is empty shows a warning in the header instead.
      if (Str.isEmpty(name)) {
        name = "Warning: this schedule has no name!";
      }

      scheduleNameLabel.setText(name);
    }

    calculateButton.setEnabled(true);
    editButton.setEnabled(true);
    deleteButton.setEnabled(true);
    backupButton.setEnabled(true);
  }

  private JPanel createCenterPane() {
    scheduleNameLabel = new JLabel();
    SwingUtility.setFontBold(scheduleNameLabel);
    scheduleNameLabel.setBorder(new Wizard.TitleBorder());

    // The tooltip is computed each time it is requested, so it names whichever schedule is
    // selected at hover time, and none is shown when nothing is selected.
    calculateButton = new ToolBarButton(EBKIcons.get("calculator.png")) {
      public String getToolTipText() {
        Schedule schedule = (Schedule) scheduleList.getSelectedValue();
        return schedule != null ? "<html>&nbsp;Calculate <b>" + schedule + "'s</b> Storage Size&nbsp;</html>" : null;
      }
    };
    calculateButton.setIconTextGap(2);
    calculateButton.setText("Calculate");
    // Setting any tooltip text registers the button with Swing's tooltip manager, which the
    // getToolTipText override above needs in order to be consulted.
    calculateButton.setToolTipText("Calculate Schedule Storage Size");
    calculateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule schedule = (Schedule) scheduleList.getSelectedValue();
        if (schedule != null) {
          // The calculator gets the schedule's source files and exclude list; its title uses
          // getName, not the display name.
          StorageCalculatorDialog dialog = new StorageCalculatorDialog(ScheduleManagerDialog.this, schedule.getSourceFiles());
          dialog.setExcludeList(schedule.getExcludeFiles());
          dialog.setTitle("'" + schedule.getName() + "' Schedule Storage Size");
          dialog.setVisible(true);
        }
      }
    });

    editButton = new ToolBarButton(EBKIcons.get("schedule_edit.png"));
    editButton.setIconTextGap(2);
    editButton.setText("Edit");
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule selectedSchedule = (Schedule) scheduleList.getSelectedValue();
        if (selectedSchedule == null) {
          return;
        }
        EditScheduleDialog dialog = new EditScheduleDialog(ScheduleManagerDialog.this, selectedSchedule);
        dialog.setVisible(true);
        // A null result ends the handler without reloading the list.
        Schedule schedule = dialog.getSchedule();
        if (schedule == null) {
          return;
        }
        // Passing -1 leaves the selection to the loop below, which finds the edited schedule by
        // name, because the reloaded list holds the objects ScheduleManager returns. If no name
        // matches, no row is selected.
        setListData(-1);
        int size = model.size();
        for (int i = 0; i < size; i++) {
          if (((Schedule) model.getElementAt(i)).getName().equals(schedule.getName())) {
            scheduleList.setSelectedIndex(i); // select the edited schedule
            break;
          }
        }
      }
    });

    deleteButton = new ToolBarButton(EBKIcons.get("schedule_delete.png"));
    deleteButton.setIconTextGap(2);
    deleteButton.setText("Delete");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule schedule = (Schedule) scheduleList.getSelectedValue();
        if (schedule == null) {
          return;
        }
        // The list is reloaded only when deleteSchedule reports success. The selected index is
        // read before the reload, and the selection moves to the row above: deleting row 2 selects
        // row 1, and deleting row 0 selects row 0 again.
        if (ScheduleManager.deleteSchedule(ScheduleManagerDialog.this, schedule)) {
          setListData(Math.max(0, scheduleList.getSelectedIndex() - 1));
        }
      }
    });

    backupButton = new ToolBarButton(EBKIcons.get("backup_now.gif"));
    backupButton.setIconTextGap(2);
    backupButton.setText("Backup");
    backupButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule schedule = (Schedule) scheduleList.getSelectedValue();
        if (schedule == null) {
          return;
        }

        if (ScheduleManager.backupSchedule(ScheduleManagerDialog.this, schedule)) {
        }
      }
    });

    // Zero-gap flow layout; the 2-pixel struts space the buttons in the order Calculate, Backup,
    // Edit, Delete.
    JPanel buttonDeck = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    buttonDeck.setBorder(new EmptyBorder(0, 0, 1, 0));
    buttonDeck.add(SwingUtility.setFontSize(calculateButton, 10));
    buttonDeck.add(Box.createHorizontalStrut(2));
    buttonDeck.add(SwingUtility.setFontSize(backupButton, 10));
    buttonDeck.add(Box.createHorizontalStrut(2));
    buttonDeck.add(SwingUtility.setFontSize(editButton, 10));
    buttonDeck.add(Box.createHorizontalStrut(2));
    buttonDeck.add(SwingUtility.setFontSize(deleteButton, 10));

    JPanel summaryPanel = new JPanel(new BorderLayout(0, 0));
    summaryPanel.add(buttonDeck, BorderLayout.NORTH);
    // Starts empty; setListData in the constructor fills it.
    summaryPage = new SummaryPage(null);
    summaryPanel.add(summaryPage, BorderLayout.CENTER);
    summaryPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.add(scheduleNameLabel, BorderLayout.NORTH);
    panel.add(summaryPanel, BorderLayout.CENTER);
    panel.setBorder(new EmptyBorder(5, 5, 0, 5));

    return panel;
  }

  private JPanel createWestPane() {
    scheduleList = new JList(model);
    scheduleList.setOpaque(false);
    scheduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Adjusting events are skipped so a drag-selection updates the pane once, when it settles.
    scheduleList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          showSelectedSchedule();
        }
      }
    });

    // A double left-click runs the Edit button's handler through doClick, including its null
    // check.
    scheduleList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          if (e.getClickCount() == 2) {
            editButton.doClick();
          }
        }
      }
    });

    ImageIcon icon = EBKIcons.get("schedule.png");
    ListCellRenderer renderer = scheduleList.getCellRenderer();
    if (renderer instanceof JLabel) {
      ((JLabel)renderer).setIcon(icon);
    } else if (renderer instanceof AbstractButton) {
      ((AbstractButton)renderer).setIcon(icon);
    }

    JScrollPane sp = ComponentFactory.createScrollPane(scheduleList);
    sp.setOpaque(false);
    sp.setBorder(new EmptyBorder(3, 0, 0, 0));
    sp.getViewport().setOpaque(false);
    // The width of 140 fixes the list column; BorderLayout stretches the WEST pane's height, so
    // the height of 1 does not limit it.
    sp.setPreferredSize(new Dimension(140, 1));

    JLabel titleLabel = new JLabel("My Schedules");
    SwingUtility.setFontBold(titleLabel);
    titleLabel.setBorder(new Wizard.TitleBorder());

    IxrabexStripedPanel cp1 = new IxrabexStripedPanel(new BorderLayout(0, 0));
    cp1.setBorder(new IxrabexEtchedBorder(false, false, true, true));
    cp1.add(titleLabel, BorderLayout.NORTH);
    cp1.add(sp, BorderLayout.CENTER);

    JPanel linkDeck = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    IxrabexHyperlink button = new IxrabexHyperlink("Create a New Schedule");
    button.setIcon(EBKIcons.get("schedule_wizard.png"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Schedule schedule = ScheduleManager.createSchedule(ScheduleManagerDialog.this);
        // Only a schedule that exists after the create call triggers a reload; setSelectedValue
        // finds it by equals and scrolls it into view.
        if (schedule.exists()) {
          setListData(-1);
          scheduleList.setSelectedValue(schedule, true);
        }
      }
    });
    linkDeck.add(SwingUtility.setFontSize(button, 11));
    linkDeck.setBorder(new EmptyBorder(5, 0, 0, 0));

    JPanel cp = new JPanel(new BorderLayout(0, 0));
    cp.add(cp1, BorderLayout.CENTER);
    cp.add(linkDeck, BorderLayout.SOUTH);

    return cp;
  }

  /**
   * Creates the "Close" button
   */
  private JPanel createSouthPane() {
    JButton closeButton = new JButton("Close");
    // Closes the dialog the same way as the window's close box, which also disposes it.
    closeButton.addActionListener(SwingUtility.getDisposeWindowListener());

    // create button panel
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
    buttonPanel.add(closeButton);
    buttonPanel.add(Box.createHorizontalStrut(5));

    // create content panel
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.setBorder(new EmptyBorder(5, 0, 0, 0));
    panel.add(new JSeparator(), BorderLayout.NORTH);
    panel.add(buttonPanel, BorderLayout.CENTER);

    return panel;
  }
}
