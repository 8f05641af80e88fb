/*
 * Read-only summary page of the schedule wizard. It shows the destination, times, days, emails,
 * command options and the file, filter and exclude lists, and it counts the selected files in the
 * background. Components are built once in initComponents, and pageOnScreen refills them from the
 * schedule on every showing. Because setSchedule is overridden to call pageShown, assigning a
 * schedule refreshes the page at once. The count runs in a SwingWorker using one of two
 * alternating DirStatCallbacks, so starting a new count terminates the previous callback, and
 * removeNotify terminates both.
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

public class SummaryPage extends SchedulePage
{
	/**
	 * Shows "Loading ...." until the background count finishes, then the file count and
	 * uncompressed size.
	 */
	JLabel fileCountLabel;
	private JList fileList;
	private JList filterList;
	private JList fileExcludeList;
	private JTextArea timeTextArea;
	private JTextArea destTextArea;
	private JTextArea dayTextArea;
	private JTextArea monthTextArea;
	private JTextArea emailTextArea;
	private JTextArea optionsTextArea;
	private JScrollPane summaryScroll;
	private static final Border simpleLoweredBorder = IxrabexBorders.createBevelBorder(2);
	public static final String HELPTIP = "This is the summary for your schedule.";
	/**
	 * Index of the callback used by the latest count; it starts at 0 and flips on each showing.
	 */
	private int dsCallbackIndex;
	/**
	 * Two callbacks exist so that a new count gets a freshly cleared one while the old one is
	 * terminated.
	 */
	private DirStatCallback[] dsCallbacks;
	//=========================================================================
	public SummaryPage(Schedule schedule)
	{
		// SchedulePage's constructor calls the overridden setSchedule, so components are built and
		// filled before this constructor returns. Instance fields here must therefore get no
		// initializers, because those would run afterwards and overwrite them.
		super(schedule, new BorderLayout(0, 0));
	}

	//=========================================================================
	protected void pageOnScreen()
	{
		// A null schedule blanks every display and list and starts no count.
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

        StringBuffer buffer = new StringBuffer();
        String dest = schedule.getDestinationPath();

		// The destination is shown as the EFS display path of its URL, or N/A when unset.
		if (dest != null)
        	destTextArea.setText(new EFSFile(EBK.efsURL(dest)).getDisplayPath());
        else destTextArea.setText("N/A");

        // One buffer is cleared and reused for each text, because toCommaList appends to what the
        // buffer already holds.
        clearBuffer(buffer);
        // Entries of type 0 feed the Time row.
        String[] strings = schedule.getEntryStrings(0);
        toCommaList(buffer, strings);
        timeTextArea.setText(buffer.toString());

        clearBuffer(buffer);
        StringBuffer dateTime = new StringBuffer();
        //------
        toCommaList(dateTime, schedule.getEntryStrings(2));

		// Days joins type 2 entries, then type 1 entries. The extra comma is added only when both
		// parts are non-empty: {A, B} and {C} give "A, B, C", while {} and {C} give just "C".
		strings = schedule.getEntryStrings(1);
        if (strings.length > 0 && dateTime.length() > 0) dateTime.append(", ");
        toCommaList(dateTime, strings);

		dayTextArea.setText(dateTime.toString());
		//----

        clearBuffer(dateTime);
        // getEmails must return an array, since its length is read directly; an empty array shows
        // N/A.
        ScheduleEmail em[] = schedule.getEmails();

        if (em.length == 0) emailTextArea.setText("N/A");
        else emailTextArea.setText(toCommaList(dateTime, em).toString());

        clearBuffer(dateTime);
		// Builds the multi-line Options text; a null or empty pre or post command shows N/A in its
		// place.
		dateTime.append("Mirror complete paths: \t");
        dateTime.append(schedule.isMirror() ? "Yes\n\n" : "No\n\n");
        dateTime.append("Pre-Backup Command:\n");
        if (schedule.getPreCommand() == null ||
        	schedule.getPreCommand().length() == 0)
        	dateTime.append("N/A\n\n");
        else
        {
        	dateTime.append(schedule.getPreCommand());
        	dateTime.append("\n\n");
        }

		dateTime.append("Abort backup if Pre-Backup command fails: ");
		dateTime.append(schedule.isPreCmdFatal() ? "Yes\n\n" : "No\n\n");

        dateTime.append("Post-Backup Command:\n");
        if (schedule.getPostCommand() == null ||
        	schedule.getPostCommand().length() == 0)
        	dateTime.append("N/A\n");
        else
        {
        	dateTime.append(schedule.getPostCommand());
        	dateTime.append("\n");
        }

        optionsTextArea.setText(dateTime.toString());

		// The label reads Loading until the background count below replaces it.
		fileCountLabel.setText("Loading ....");
		fileList.setListData(schedule.getAllFiles());

		int ndx = 0;
		// Each filter becomes one line, such as "Exclude: C:\data\[*.tmp] (Inherit)" for directory
		// C:\data with filters that print as *.tmp. A non-inherited filter ends in a single space
		// instead.
		Collection filterFiles = schedule.getFilteredFiles2();
		Iterator it = filterFiles.iterator();
		// Sized to the collection before iterating, so each filter fills one slot in order.
		String[] str = new String[filterFiles.size()];
		while(it.hasNext())
		{
			ScheduleFilter ninjaFilter = (ScheduleFilter)it.next();
			String inheritStr = ninjaFilter.isInherit() ? " (Inherit)" : " ";
			String type = ninjaFilter.isExclude() ? "Exclude: " : "Include: ";
			// A backslash is added only when the directory path does not already end in one.
			String slash = ninjaFilter.getDir().getPath().endsWith("\\") ? "" : "\\";

			str[ndx++] = type+(ninjaFilter.getDir()+slash+"[")+
				ninjaFilter.filters+"]" + inheritStr;
		}

		filterList.setListData(str);
		fileExcludeList.setListData(schedule.getExcludeFiles());

		// Scroll the summary back to the top
		SwingUtilities.invokeLater(new Runnable()
		{
			// Queued rather than run now, so it happens after the texts and lists just set.
			public void run() { summaryScroll.getVerticalScrollBar().setValue(0); }
		});

		// Intensive DirStat calculation involved, run it from seperate thread
 		dsCallbacks[dsCallbackIndex].terminate();

		// With index 0, callback 0 has just been terminated; the index becomes 1, and callback 1
		// is cleared and handed to the new worker. The next showing reverses this, and any worker
		// still running keeps the terminated one.
		dsCallbackIndex = dsCallbackIndex == 0 ? 1 : 0;
		dsCallbacks[dsCallbackIndex].clear();
		// A final copy for the anonymous worker, which keeps using this callback even after
		// dsCallbackIndex flips again.
		final DirStatCallback callback = dsCallbacks[dsCallbackIndex];
		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
				// Runs off the event thread and reads the source and exclude files from the
				// schedule there.
				File[] files = schedule.getSourceFiles();
				File[] excludedFiles = schedule.getExcludeFiles();

				for (int i = 0; i < files.length; i++)
				{
					// A false result for any source stops the whole count and returns null.
					if (!Shell.performDirStat(files[i],
						callback, excludedFiles)) return null;
				}
				return callback.getDirStat();
			}
			public void finished()
			{
				// A null result leaves the label reading Loading.
				if ((get()) == null) return;

				DirStat ds = (DirStat)get();
				if (ds != null)
				{
					fileCountLabel.setText(
						Str.toCommaFormat(ds.files) + " files (Uncompressed: " +
						Str.toBytes(ds.filesize, true) + ")");
				}
			}
		};
		worker.start();
	} // pageOnScreen

	//=========================================================================
	public void removeNotify()
	{
		// Stops both counts when the page leaves its container, so neither keeps running for a
		// page that is no longer shown.
		dsCallbacks[0].terminate();
		dsCallbacks[1].terminate();
		super.removeNotify();
	}

	//=========================================================================
	public void setSchedule(Schedule s) { this.schedule = s; pageShown(); }

	//=========================================================================
	public String   getTitle() { return "Summary"; }
	public String   getHelpTopicID() { return null; }
	public String   getDescription() { return null; }
	public String   getHelpTip(JComponent component) { return HELPTIP; }
	/**
	 * Always valid, because the page only displays data.
	 */
	public boolean  isPageValid() { return true; }

	//=========================================================================
	public String getSubTitle()
	{
		// The subtitle follows the current schedule's name, or is null when there is no schedule.
		return schedule == null ? null : schedule.getName();
	}

	//=========================================================================
	protected void initComponents()
	{
		//----
		// Initialize internal components
		dsCallbacks = new DirStatCallback[2];
		// Created before any count starts; pageOnScreen alternates between these two.
		dsCallbacks[0] = new DirStatCallback();
		dsCallbacks[1] = new DirStatCallback();


		//--------------
		TableBuilder builder = new TableBuilder(
			14, new int[]{55, 0});
		builder.setRowSpacing(15);

		builder.constraints.anchor = GridBagConstraints.NORTHWEST;
		// Each addRow puts a bold label in one column and a horizontally stretched text area in
		// the next. The NORTHWEST anchor keeps cells at the top-left of tall rows.
		addRow(builder, "Send To:", destTextArea = ComponentFactory.createDisplayTextArea());
		addRow(builder, "Time:", timeTextArea = ComponentFactory.createDisplayTextArea());
		addRow(builder, "Days:", dayTextArea = ComponentFactory.createDisplayTextArea());
		addRow(builder, "Emails:", emailTextArea = ComponentFactory.createDisplayTextArea());
		addRow(builder, "Options:", optionsTextArea = ComponentFactory.createDisplayTextArea());

		//--------
		builder.constraints.fill = GridBagConstraints.NONE;
		builder.setRowSpacing(0);
		builder.add(createRowLabel("Files:"));
		builder.add(fileCountLabel = new  JLabel());

		// From here on, the scroll panes span both columns and take extra space in both
		// directions.
		builder.constraints.gridwidth = 2;
		builder.constraints.fill = GridBagConstraints.BOTH;
		builder.constraints.weightx = builder.constraints.weighty = 1.0;

		//-------
		builder.setRowSpacing(15);
		JScrollPane scrollPane = ComponentFactory.createScrollPane(
			fileList = new JList());
		scrollPane.setFocusable(false);
		// Keeps the scroll pane's own preferred width but fixes its preferred height at 175
		// pixels; the other two lists do the same.
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 175));

		builder.add(scrollPane);
		builder.add(null);

		// List filters
		builder.constraints.weightx = builder.constraints.weighty = 0;
		builder.setRowSpacing(0);
		builder.add(createRowLabel("Filtered files:"));
		builder.add(null);
		builder.constraints.weightx = builder.constraints.weighty = 1.0;
		scrollPane = ComponentFactory.createScrollPane(
			filterList = new JList());
		scrollPane.setFocusable(false);
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 175));
		builder.add(scrollPane);
		builder.add(null);

		// Excluded files
		builder.constraints.weightx = builder.constraints.weighty = 0;
		builder.setRowSpacing(0);
		builder.add(createRowLabel("Excluded files:"));
		builder.add(null);
		builder.constraints.weightx = builder.constraints.weighty = 1.0;

		//-------
		builder.setRowSpacing(15);
		scrollPane =  ComponentFactory.createScrollPane(
			fileExcludeList = new JList());
		scrollPane.setFocusable(false);
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 175));
		builder.add(scrollPane);

		//--------
		builder.add(null);


		//----
		JPanel table = (JPanel)builder.build();
		table.setBackground(IxrabexColor.paleBlue); // inside of the pane
		table.setBorder(new EmptyBorder(5, 5, 5, 5));

		// The whole table scrolls as one unit, and pageOnScreen resets this scroll to the top.
		summaryScroll = ComponentFactory.createScrollPane(table);
		summaryScroll.setBorder(simpleLoweredBorder);
		add(summaryScroll, BorderLayout.CENTER);

		//----
		fileList.setFocusable(false);
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Items must be Files, because the renderer casts them. A missing file is drawn red only
		// when auto-remove is off; otherwise a synchronized file gets a "(synchronized)" suffix.
		// Red takes precedence, so a red row never shows the suffix.
		fileList.setCellRenderer(new IxrabexListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object obj,
				int i, boolean isSelected, boolean cellHasFocus)
			{
				// Passes false for selected and focus, so rows never show a selection highlight.
				super.getListCellRendererComponent(list, obj, i, false, false);

				// Set the color of files marked for removal to red
				if (!schedule.isAutoRemove() && schedule.containsMissingFile((File)obj))
					setForeground(Color.red);

				// Synchronized files
				else if (schedule.containsSyncFile((File)obj))
					setText(obj.toString()+" (synchronized)");

				return this;
			}
		});
		fileExcludeList.setFocusable(false);
		fileExcludeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Same highlight-free rendering as the file list, without the missing or synchronized
		// marks.
		fileExcludeList.setCellRenderer(new IxrabexListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object obj,
				int i, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, obj, i, false, false);
				return this;
			}
		});
		filterList.setFocusable(false);
		filterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterList.setCellRenderer(new IxrabexListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object obj,
				int i, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, obj, i, false, false);
				return this;
			}
		});
	} // initComponents

	//=========================================================================
	private void clearBuffer(StringBuffer s) { s.delete(0, s.length()); }

	//=========================================================================
	private static final Component createRowLabel(String text)
	{
		JLabel rowLabel = new JLabel(text);
		rowLabel.setForeground(IxrabexColor.darkBlue);
		return SwingUtility.setFontBold(rowLabel);
	}

	//=========================================================================
	private static final void addRow(TableBuilder builder,
		String label, Component component)
	{
		// Sets fill to NONE for the label and HORIZONTAL for the value, which leaves fill
		// HORIZONTAL for whatever the caller adds next.
		builder.constraints.fill = GridBagConstraints.NONE;
		builder.add(createRowLabel(label));
		builder.constraints.fill = GridBagConstraints.HORIZONTAL;
		builder.add(component);
	}

	//=========================================================================
	private static final StringBuffer toCommaList(StringBuffer s, Object[] list)
	{
		// Appends to what s already holds and returns s itself. For example, {"a","b","c"} adds
		// "a, b, c", and an empty array adds nothing. Elements are printed with toString, so a
		// null element prints as "null".
		for (int i = 0; i < list.length; i++)
		{
			s.append(list[i]);
			if (i + 1 < list.length) s.append(", ");
		}
		return s;
	}
	//=========================================================================
} // class SummaryPage
