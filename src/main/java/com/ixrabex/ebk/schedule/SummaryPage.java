/*
 * Shows a read-only summary of a Schedule as a wizard page: destination, times, days, emails,
 * command options, and lists of files, filters and excluded files. initComponents builds the
 * layout once, and pageOnScreen fills every field from the current schedule, or resets them when
 * there is none. The file count and uncompressed size are worked out on a SwingWorker that walks
 * each source file with Shell.performDirStat. Two DirStatCallback objects take turns, so a new
 * count can start while the previous one is being terminated.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexListCellRenderer;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexBorders;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * The summary wizard page.
 */
public class SummaryPage extends SchedulePage
{
  public static final String HELPTIP = "This is the summary for your schedule.";
  
  /**
   * Static, so one border object is shared by every SummaryPage.
   */
  private static final Border simpleLoweredBorder = IxrabexBorders.createBevelBorder(2);
  
  private JLabel fileCountLabel;
  
  private JTextArea timeTextArea, emailTextArea, destTextArea,
                    dayTextArea, monthTextArea, optionsTextArea;
  
  private JList fileList, filterList, fileExcludeList;
  
  private JScrollPane summaryScroll;
  
  /**
   * Always two callbacks; dsCallbackIndex marks the one owned by the most recent background count.
   */
  private DirStatCallback[] dsCallbacks;
  private int dsCallbackIndex;
  
  public SummaryPage(Schedule schedule)
  {
    super(schedule, new BorderLayout(0,0));
  }
  
  /**
   * Stops both directory walks when the page leaves its container; initComponents must have filled
   * dsCallbacks first.
   */
  public void removeNotify()
  {
    dsCallbacks[0].terminate();
    dsCallbacks[1].terminate();
    super.removeNotify();
  }
  
  public void setSchedule(Schedule schedule)
  {
    // Replaces the schedule and calls pageShown so the displayed values can be rebuilt for it.
    this.schedule = schedule;
    pageShown();
  }
  
  protected void pageOnScreen()
  {
    // With no schedule, text areas show "N/A" and the lists and count label are emptied.
    if (schedule == null)
    {
      destTextArea.setText("N/A");
      timeTextArea.setText("N/A");
      dayTextArea.setText("N/A");
      emailTextArea.setText("N/A");
      optionsTextArea.setText("N/A");
      
      fileCountLabel.setText(null);  
      fileList.setListData(new Object[0]);
      fileExcludeList.setListData(new Object[0]);
      filterList.setListData(new Object[0]);
      return;
    }
    
    StringBuffer tmp = new StringBuffer();
    
    String destPath = this.schedule.getDestinationPath();
    
    if (destPath != null)
    {
      // get Destination of Schedule
      EFSFile f1 = new EFSFile(EBK.efsURL(destPath));
      destTextArea.setText(f1.getDisplayPath());
    }
    else
      destTextArea.setText("N/A");
    
    // append schedule entries
    clearBuffer(tmp);
    // Entry kind 0 fills the Time area; kinds 2 and then 1 together fill the Days area.
    timeTextArea.setText(toCommaList(tmp, schedule.getEntryStrings(0)).toString());
    clearBuffer(tmp);
    
    StringBuffer buf = toCommaList(tmp, schedule.getEntryStrings(2));
    String[] daysStr = schedule.getEntryStrings(1);
    // The separator is added only when both parts are non-empty. For example, kind 2 giving ["A"]
    // and kind 1 giving ["B","C"] shows "A, B, C", with no leading or doubled comma.
    if (daysStr.length > 0 && buf.length() > 0) buf.append(", ");
    dayTextArea.setText(toCommaList(buf, daysStr).toString());
    
    clearBuffer(buf);
    ScheduleEmail[] emails = schedule.getEmails();
    // Each email is shown through its toString, since StringBuffer.append(Object) is used.
    emailTextArea.setText(emails.length == 0 ? "N/A" : toCommaList(buf, emails).toString());
    
    String msg = new String();
    
    clearBuffer(buf);
    
    buf.append("Mirror complete paths: \t");
    buf.append(this.schedule.isMirror() ? "Yes\n\n" : "No\n\n");
    
    buf.append("Pre-Backup Command:\n");
    // A null or empty command is shown as "N/A"; the same rule applies to the post command below.
    if (this.schedule.getPreCommand() == null || this.schedule.getPreCommand().length() == 0)
    {
      buf.append("N/A\n\n");
    }
    else
    {
      buf.append(this.schedule.getPreCommand());
      buf.append("\n\n");
    }
    
    buf.append("Abort backup if Pre-Backup command fails: ");
    buf.append(this.schedule.isPreCmdFatal() ? "Yes\n\n" : "No\n\n");
    
    buf.append("Post-Backup Command:\n");
    if (this.schedule.getPostCommand() == null || this.schedule.getPostCommand().length() == 0)
    {
      buf.append("N/A\n");
    }
    else
    {
      buf.append(this.schedule.getPostCommand());
      buf.append("\n");
    }
    
    optionsTextArea.setText(buf.toString());
    
    // This placeholder stays if the background walk stops early, because finished then leaves the
    // label alone.
    fileCountLabel.setText("Loading ....");
    
    fileList.setListData(schedule.getAllFiles());
    Collection filterSet = this.schedule.getFilteredFiles2();
    Iterator filterItr = filterSet.iterator();
    int index = 0;
    
    String[] aryList = new String[filterSet.size()];
    
    // For each schedule filter
    while (filterItr.hasNext())
    {
      ScheduleFilter filter = (ScheduleFilter)filterItr.next();
      
      String selInherit = filter.isInherit() ? " (Inherit)" : " ";
      String selExclude = filter.isExclude() ? "Exclude: " : "Include: ";
      
      // A backslash is added only when the directory path lacks one. For example, an inherited
      // exclude filter on C:\data with filters *.tmp shows "Exclude: C:\data\[*.tmp] (Inherit)".
      // Non-inherited entries end in a single space.
      String slash = filter.getDir().getPath().endsWith("\\") ? "" : "\\";
      
      aryList[index++] = selExclude + filter.getDir() + slash + "[" +
          filter.filters + "]" + selInherit;
    }
    
    filterList.setListData(aryList);
    fileExcludeList.setListData(schedule.getExcludeFiles());
    
    // Make sure the scrollbar appears at the top
    SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          summaryScroll.getVerticalScrollBar().setValue(0);
        }
    });
    
    // Calculate in background
    dsCallbacks[dsCallbackIndex].terminate();
    // The old walk is terminated before the index flips. Starting from 0: callback 0 is
    // terminated, the index becomes 1, and callback 1 is cleared and reused. The terminated
    // callback is not touched again until the next call clears it.
    dsCallbackIndex = dsCallbackIndex == 0 ? 1 : 0;       // toggle 
    dsCallbacks[dsCallbackIndex].clear();
    
    // A final local, so the worker keeps the callback chosen now even after a later call flips
    // dsCallbackIndex.
    final DirStatCallback dsCallback = dsCallbacks[dsCallbackIndex];
    
    new SwingWorker()
    {
      public Object construct()
      {
        // Runs on the worker thread. The schedule is read again here rather than captured, so it
        // reflects whatever the field holds when the worker runs.
        final File[] files = SummaryPage.this.schedule.getSourceFiles();
        final File[] excludes = SummaryPage.this.schedule.getExcludeFiles();      
        
        // Check for DirStat
        for (int i = 0; i < files.length; i++)
        {
          // If any walk returns false, the count is abandoned and null is returned.
          if (!Shell.performDirStat(files[i], dsCallback, excludes))
            return null;           
        }
        
        return dsCallback.getDirStat();
      }
      
      public void finished()
      {
        // A null result means the walk was abandoned, so the "Loading" text is kept.
        if (this.get() == null) return;
        
        DirStat ds = (DirStat)this.get();
        if (ds == null) return;  
        
        // Example output: "1,234 files (Uncompressed: ...)", with the size formatted by
        // Str.toBytes.
        fileCountLabel.setText(Str.toCommaFormat(ds.files) +
            " files (Uncompressed: " +
            Str.toBytes(ds.filesize, true) + ")");
      }      
    }.start();
  }
  
  public String getTitle()
  {
    return "Summary";
  }
  
  public String getSubTitle()
  {
    // The subtitle is the schedule name, or null when no schedule is set.
    return schedule == null ? null : schedule.getName();
  }
  
  public String getHelpTopicID()
  {
    return null;
  }
  
  public String getHelpTip(JComponent comp)
  {
    return HELPTIP;
  }
  
  public String getDescription()
  {
    return null;
  }
  
  public boolean isPageValid()
  {
    // The summary has no input, so the page is always valid.
    return true; 
  }
  
  protected void initComponents()  
  {
    // Both callbacks exist before any pageOnScreen or removeNotify call uses them.
    dsCallbacks = new DirStatCallback[2];
    dsCallbacks[0] = new DirStatCallback();
    dsCallbacks[1] = new DirStatCallback();
    
    TableBuilder builder = new TableBuilder(14, new int[] {55, 0});
    builder.setRowSpacing(15);
    
    // Target path
    builder.constraints.anchor = GridBagConstraints.NORTHWEST;
    // Each row is a bold label plus a display text area that fills horizontally; see addRow.
    addRow(builder, "Send To:", destTextArea = ComponentFactory.createDisplayTextArea());
    
    // Time of backup
    addRow(builder, "Time:", timeTextArea = ComponentFactory.createDisplayTextArea());
    
    // Days ("Sun, Sat, Tue, Wed") 
    addRow(builder, "Days:", dayTextArea = ComponentFactory.createDisplayTextArea());
    
    // Emails
    addRow(builder, "Emails:", emailTextArea = ComponentFactory.createDisplayTextArea());
    
    // Options
    addRow(builder, "Options:", optionsTextArea = ComponentFactory.createDisplayTextArea());
        
    // Files
    builder.constraints.fill = GridBagConstraints.NONE;
    // Zero spacing keeps the "Files:" row tight against the list below it. The list then spans two
    // columns and takes the extra width and height.
    builder.setRowSpacing(0);
    builder.add(createRowLabel("Files:"));
    builder.add(fileCountLabel = new JLabel());
    builder.constraints.gridwidth = 2; 
    builder.constraints.fill = GridBagConstraints.BOTH;
    builder.constraints.weightx = 1.0;
    builder.constraints.weighty = 1.0;
    
    builder.setRowSpacing(15);
    
    // File list display
    JScrollPane fileScroll = ComponentFactory.createScrollPane(fileList = new JList());
    fileScroll.setFocusable(false);
    // Keeps the natural width but fixes the height at 175 pixels, so each list gets a bounded
    // visible area.
    fileScroll.setPreferredSize(new Dimension(
      fileScroll.getPreferredSize().width, 175));
    builder.add(fileScroll);
    builder.add(null);
    
    // Filter files
    builder.constraints.weightx = 0.0;
    builder.constraints.weighty = 0.0;    
    builder.setRowSpacing(0);
    builder.add(createRowLabel("Filtered files:"));
    builder.add(null);
    
    builder.constraints.weightx = 1.0;
    builder.constraints.weighty = 1.0;  
    
    // Filter list display
    fileScroll = ComponentFactory.createScrollPane(filterList = new JList());
    fileScroll.setFocusable(false);
    fileScroll.setPreferredSize(new Dimension(
      fileScroll.getPreferredSize().width, 175));
    builder.add(fileScroll);
    builder.add(null);    

    // Exclude files
    builder.constraints.weightx = 0.0;
    builder.constraints.weighty = 0.0;    
    builder.setRowSpacing(0);
    builder.add(createRowLabel("Excluded files:"));
    builder.add(null);
    
    builder.constraints.weightx = 1.0;
    builder.constraints.weighty = 1.0;  
    
    builder.setRowSpacing(15);
    
    // Exclude file list display
    fileScroll = ComponentFactory.createScrollPane(fileExcludeList = new JList());
    fileScroll.setFocusable(false);
    fileScroll.setPreferredSize(new Dimension(
      fileScroll.getPreferredSize().width, 175));
    builder.add(fileScroll);
    builder.add(null);    
    

    // The built table gets a border and goes into summaryScroll, which pageOnScreen scrolls back
    // to the top.
    JPanel subPanel = (JPanel)builder.build();
    subPanel.setBackground(IxrabexColor.paleBlue);
    subPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        
    summaryScroll = ComponentFactory.createScrollPane(subPanel);
    summaryScroll.setBorder(simpleLoweredBorder);
    
    add(summaryScroll, BorderLayout.CENTER);
    
    fileList.setFocusable(false);
    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fileList.setCellRenderer(new IxrabexListCellRenderer() {
      public Component getListCellRendererComponent(
                               JList list, Object value, int index,
                               boolean isSelected, boolean cellHasFocus) 
      {
        // Passing false for isSelected and cellHasFocus means rows never look selected or focused.
        super.getListCellRendererComponent(list, value, index, false, false);
        
        // in Manual mode?
        if (!schedule.isAutoRemove() && schedule.containsMissingFile((File)value))
        {
          this.setForeground(Color.red);
        }
        else if (schedule.containsSyncFile((File)value))
        {
          this.setText(value.toString() + " (synchronized)"); 
        }
        
        return this;
      }
    });
    
    fileExcludeList.setFocusable(false);
    fileExcludeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fileExcludeList.setCellRenderer(new IxrabexListCellRenderer() {
      public Component getListCellRendererComponent(
                               JList list, Object value, int index,
                               boolean isSelected, boolean cellHasFocus) 
      {
        // Same fixed unselected look as the file list, with no extra marking.
        super.getListCellRendererComponent(list, value, index, false, false);
        return this;
      }
    });    
    
    filterList.setFocusable(false);
    filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    filterList.setCellRenderer(new IxrabexListCellRenderer() {
      public Component getListCellRendererComponent(
                               JList list, Object value, int index,
                               boolean isSelected, boolean cellHasFocus) 
      {
        super.getListCellRendererComponent(list, value, index, false, false);
        return this;
      }
    });
  }
  
  /**
   * Empties the buffer in place so one buffer can be reused for several fields.
   */
  private void clearBuffer(StringBuffer buf)
  {
    buf.delete(0, buf.length());
  }
  
  private static final Component createRowLabel(String label)
  {
    JLabel l = new JLabel(label);
    l.setForeground(IxrabexColor.darkBlue);
    // Row labels are bold and dark blue.
    return SwingUtility.setFontBold(l);
  }
  
  private static final void addRow(TableBuilder builder, String title, Component comp)
  {
    // Leaves fill set to HORIZONTAL after the call; the Files section sets its own fill
    // afterwards.
    builder.constraints.fill = GridBagConstraints.NONE;
    builder.add(createRowLabel(title));
    builder.constraints.fill = GridBagConstraints.HORIZONTAL;
    builder.add(comp);    
  }
  
  /**
   * Appends to the given buffer without clearing it and returns that same buffer. For example,
   * ["a","b","c"] appends "a, b, c", and an empty array leaves the buffer unchanged.
   */
  private static final StringBuffer toCommaList(StringBuffer buf, Object[] ary)
  {
    for(int i=0; i < ary.length;i++)
    {
      buf.append(ary[i]);        
      if ((i + 1) < ary.length) buf.append(", ");
    }
    
    return buf;
  }
}
