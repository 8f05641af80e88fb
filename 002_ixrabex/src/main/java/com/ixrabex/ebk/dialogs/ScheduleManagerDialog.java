/*
 * A modal dialog that lists the schedules returned by ScheduleManager on the left. It shows the
 * selected one's name and summary on the right, and it offers calculate, backup, edit and delete
 * actions plus a link that creates a new schedule. After every change, setListData reloads the
 * sorted schedules into the shared list model and picks a row. The list's selection listener then
 * calls showSelectedSchedule, which fills the name label and summary page and sets the four
 * buttons' enabled state. The pane builders must run before the first setListData call, because
 * both methods use the list, label, summary page and buttons those builders assign.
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

public class ScheduleManagerDialog extends JDialog {
   /**
    * Single-selection list backed by model; its selection is what every action button and the
    * summary read.
    */
   JList scheduleList;
   /**
    * Rebuilt from scratch on each setListData call, so it mirrors the schedule store only as of
    * the last reload.
    */
   private DefaultListModel model;
   private SummaryPage summaryPage;
   private JLabel scheduleNameLabel;
   /**
    * Also triggered programmatically when a list row is double-clicked.
    */
   JButton editButton;
   private JButton deleteButton;
   private JButton calculateButton;
   private JButton backupButton;

   public ScheduleManagerDialog() {
      // Modal and owned by the main frame, so showing it blocks the caller until the dialog is
      // disposed.
      super(EBK.frame, "Schedule Manager", true);
      this.setResizable(false);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.model = new DefaultListModel();

      // add components to dialog
      JPanel pane = (JPanel)this.getContentPane();
      // Each builder assigns fields (list, label, summary page, buttons) that setListData below
      // needs to be non-null.
      pane.add(createWestPane(), BorderLayout.WEST);
      pane.add(createCenterPane(), BorderLayout.CENTER);
      pane.add(createSouthPane(), BorderLayout.SOUTH);
      this.setSize(550, 350);
      // Centring runs after setSize so it uses the dialog's final dimensions.
      SwingUtility.centerComponent(getOwner(), this);

      // configure schedule list to load schedules
      setListData(0);
   }

   /**********************************************
    * Sets the display data.
    * @param selectedIndex the index to select if there is data
    * @return the number of items in the list
    **********************************************/
   private int setListData(int selectedIndex) {
      Schedule[] schedules = ScheduleManager.getSchedules();
      // Sorts in place by Schedule's natural ordering, which therefore fixes the list order.
      Arrays.sort(schedules);
      model.removeAllElements();

      for(int i = 0; i < schedules.length; i++) {
         model.add(i, schedules[i]);
      }

      // select the requested Schedule, or the first one if the index is past the end
      if(model.size() > 0) {
         // For example, with 3 schedules an index of 5 falls back to row 0 and an index of 1
         // selects row 1. A negative index such as -1 passes the check unchanged; callers use it
         // when they pick the row themselves afterwards.
         scheduleList.setSelectedIndex(selectedIndex < model.size() ? selectedIndex : 0);
      } else {
         // With an empty model no row can be selected, so no selection event refreshes the view;
         // the empty state is shown directly.
         showSelectedSchedule();
      }

      return model.size();
   }

   /**********************************************
    * Displays the selected Schedule's properties.
    **********************************************/
   private void showSelectedSchedule() {
      // if no Schedules are defined, disable button access
      if(model.size() == 0) {
         calculateButton.setEnabled(false);
         editButton.setEnabled(false);
         deleteButton.setEnabled(false);
         backupButton.setEnabled(false);
         summaryPage.setSchedule(null);
         scheduleNameLabel.setText("You have no schedules configured");
      }

      // read selected Schedule properties
      else {
         // Null when no row is selected; the label and summary then keep their previous content.
         Schedule schedule = (Schedule)scheduleList.getSelectedValue();
         if(schedule != null) {
            summaryPage.setSchedule(schedule);
            String scheduleName = schedule.getDisplayName();
            // A blank display name is replaced by a warning so the title label does not appear
            // empty.
            if(Str.isEmpty(scheduleName)) scheduleName = "Warning: this schedule has no name!";
            scheduleNameLabel.setText(scheduleName);
         }

         // Buttons are enabled whenever the list has items, whatever the selection; each action
         // handler rechecks for a null selection itself.
         calculateButton.setEnabled(true);
         editButton.setEnabled(true);
         deleteButton.setEnabled(true);
         backupButton.setEnabled(true);
      }
   }

   private JPanel createCenterPane() {
      // schedule name
      scheduleNameLabel = new JLabel();
      SwingUtility.setFontBold(scheduleNameLabel);
      scheduleNameLabel.setBorder(new Wizard.TitleBorder());

      // calculate button
      calculateButton = new ToolBarButton(EBKIcons.get("calculator.png")) {
         // Computed on every hover, so the tooltip names whichever schedule is selected at that
         // moment.
         @Override
         public String getToolTipText() {
            Schedule schedule = (Schedule)scheduleList.getSelectedValue();
            if(schedule != null) {
               return new StringBuffer("<html>&nbsp;Calculate <b>")
                     .append(schedule)
                     .append("'s</b> Storage Size&nbsp;</html>")
                     .toString();
            } else {
               // Returning null suppresses the tooltip when nothing is selected.
               return null;
            }
         }
      };
      calculateButton.setIconTextGap(2);
      calculateButton.setText("Calculate");
      // Setting non-null text registers the button with Swing's tooltip manager; without it the
      // overridden getToolTipText would never be asked.
      calculateButton.setToolTipText("Calculate Schedule Storage Size");
      calculateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Schedule schedule = (Schedule)scheduleList.getSelectedValue();
            if(schedule != null) {
               // The calculator receives the schedule's source files and its exclude list, so the
               // size reflects only files the schedule would back up.
               StorageCalculatorDialog dialog = new StorageCalculatorDialog(ScheduleManagerDialog.this, schedule.getSourceFiles());
               dialog.setExcludeList(schedule.getExcludeFiles());
               dialog.setTitle(new StringBuffer().append("'").append(schedule.getName()).append("' Schedule Storage Size").toString());
               dialog.setVisible(true);
            }
         }
      });

      // modify button
      editButton = new ToolBarButton(EBKIcons.get("schedule_edit.png"));
      editButton.setIconTextGap(2);
      editButton.setText("Edit");
      editButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Schedule onEntry = (Schedule)scheduleList.getSelectedValue();
            if(onEntry == null) return;

            // bring up edit dialog
            EditScheduleDialog dialog = new EditScheduleDialog(ScheduleManagerDialog.this, onEntry);
            dialog.setVisible(true);
            // Read right after setVisible returns; a null result returns without reloading the
            // list.
            Schedule onExit = dialog.getSchedule();
            if(onExit == null) return;

            // auto-select schedule that was edited in the list
            setListData(-1);
            int listSize = model.size();
            for(int i = 0; i < listSize; i++) {
               Schedule schedule = (Schedule)model.getElementAt(i);
               if(schedule.getName().equals(onExit.getName())) {
                  scheduleList.setSelectedIndex(i);
                  break;
               }
            }
         }
      });

      // delete button
      deleteButton = new ToolBarButton(EBKIcons.get("schedule_delete.png"));
      deleteButton.setIconTextGap(2);
      deleteButton.setText("Delete");
      deleteButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Schedule schedule = (Schedule)scheduleList.getSelectedValue();
            if(schedule != null) {
               if(ScheduleManager.deleteSchedule(ScheduleManagerDialog.this, schedule)) {
                  // select previous schedule in list
                  setListData(Math.max(0, scheduleList.getSelectedIndex() - 1));
               }
            }
         }
      });

      backupButton = new ToolBarButton(EBKIcons.get("backup_now.gif"));
      backupButton.setIconTextGap(2);
      backupButton.setText("Backup");
      backupButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Schedule schedule = (Schedule)scheduleList.getSelectedValue();
            if(schedule != null) {
               // The backup result leads to no list reload or selection change.
               if(ScheduleManager.backupSchedule(ScheduleManagerDialog.this, schedule)) {
               }
            }
         }
      });

      // configure button panel
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      buttonPanel.setBorder(new EmptyBorder(0, 0, 1, 0));
      // setFontSize returns the component, allowing inline adds; the buttons appear right-aligned
      // in the order calculate, backup, edit, delete, separated by 2px struts.
      buttonPanel.add(SwingUtility.setFontSize(calculateButton, 10));
      buttonPanel.add(Box.createHorizontalStrut(2));
      buttonPanel.add(SwingUtility.setFontSize(backupButton, 10));
      buttonPanel.add(Box.createHorizontalStrut(2));
      buttonPanel.add(SwingUtility.setFontSize(editButton, 10));
      buttonPanel.add(Box.createHorizontalStrut(2));
      buttonPanel.add(SwingUtility.setFontSize(deleteButton, 10));

      // schedule summary panel
      JPanel scheduleSummaryPanel = new JPanel(new BorderLayout(0, 0));
      scheduleSummaryPanel.add(buttonPanel, BorderLayout.NORTH);
      // Starts with no schedule; showSelectedSchedule supplies one on each selection change.
      summaryPage = new SummaryPage(null);
      scheduleSummaryPanel.add(summaryPage, BorderLayout.CENTER);
      scheduleSummaryPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

      // schedule summary panel container
      JPanel scheduleSummaryPanelContainer = new JPanel(new BorderLayout(0, 0));
      scheduleSummaryPanelContainer.add(scheduleNameLabel, BorderLayout.NORTH);
      scheduleSummaryPanelContainer.add(scheduleSummaryPanel, BorderLayout.CENTER);
      scheduleSummaryPanelContainer.setBorder(new EmptyBorder(5, 5, 0, 5));

      return scheduleSummaryPanelContainer;
   }

   /**********************************************
    * Creates the west-pane.
    **********************************************/
   private JPanel createWestPane() {
      // create schedule list
      scheduleList = new JList(model);
      scheduleList.setOpaque(false);
      scheduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      scheduleList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {
            // Intermediate events during a mouse drag are skipped, so the summary is rebuilt once
            // per settled selection.
            if(!e.getValueIsAdjusting()) showSelectedSchedule();
         }
      });
      scheduleList.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
               // A left double-click acts as Edit, and goes through the same handler and its
               // null-selection check.
               editButton.doClick();
            }
         }
      });

      // set list item icons
      ImageIcon icon = EBKIcons.get("schedule.png");
      ListCellRenderer renderer = scheduleList.getCellRenderer();
      if(renderer instanceof JLabel) {
         ((JLabel)renderer).setIcon(icon);
      } else if(renderer instanceof AbstractButton) {
         ((AbstractButton)renderer).setIcon(icon);
      }

      // add schedule list to scroll pane
      JScrollPane listScrollPane = ComponentFactory.createScrollPane(scheduleList);
      listScrollPane.setOpaque(false);
      listScrollPane.setBorder(new EmptyBorder(3, 0, 0, 0));
      listScrollPane.getViewport().setOpaque(false);
      // The width of 140 fixes the list column; the height of 1 is irrelevant because BorderLayout
      // stretches the west pane vertically.
      listScrollPane.setPreferredSize(new Dimension(140, 1));

      // schedule list lbl
      JLabel label = new JLabel("My Schedules");
      SwingUtility.setFontBold(label);
      label.setBorder(new Wizard.TitleBorder());

      // schedule list panel
      JPanel listPane = new IxrabexStripedPanel(new BorderLayout(0, 0));
      listPane.setBorder(new IxrabexEtchedBorder(false, false, true, true));
      listPane.add(label, BorderLayout.NORTH);
      listPane.add(listScrollPane, BorderLayout.CENTER);

      // create new schedule hyperlink
      JPanel hyperPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
      IxrabexHyperlink hyper = new IxrabexHyperlink("Create a New Schedule");
      hyper.setIcon(EBKIcons.get("schedule_wizard.png"));
      hyper.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Schedule schedule = ScheduleManager.createSchedule(ScheduleManagerDialog.this);
            // Only when the returned schedule exists is the list reloaded and the new schedule
            // selected. setSelectedValue matches it by equals and scrolls it into view.
            if(schedule.exists()) {
               setListData(-1);
               scheduleList.setSelectedValue(schedule, true);
            }
         }
      });
      hyperPane.add(SwingUtility.setFontSize(hyper, 11));
      hyperPane.setBorder(new EmptyBorder(5, 0, 0, 0));

      // west pane container holding the schedule list and the hyperlink
      JPanel panel = new JPanel(new BorderLayout(0, 0));
      panel.add(listPane, BorderLayout.CENTER);
      panel.add(hyperPane, BorderLayout.SOUTH);
      return panel;
   }

   /**********************************************
    * Create the south pane.
    **********************************************/
   private JPanel createSouthPane() {
      // close button
      JButton closeButton = new JButton("Close");
      // Close disposes the dialog, matching the DISPOSE_ON_CLOSE behaviour of the title-bar close.
      closeButton.addActionListener(SwingUtility.getDisposeWindowListener());

      // panel for buttons
      JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
      buttonPane.add(closeButton);
      // The trailing strut keeps the Close button 5px from the right edge.
      buttonPane.add(Box.createHorizontalStrut(5));

      // south pane container
      JPanel pane = new JPanel(new BorderLayout(0, 0));
      pane.setBorder(new EmptyBorder(5, 0, 0, 0));
      // The separator divides the content above from the Close row.
      pane.add(new JSeparator(), BorderLayout.NORTH);
      pane.add(buttonPane, BorderLayout.CENTER);
      return pane;
   }
}
