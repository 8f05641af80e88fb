package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds configuration components for selecting
 * what days the schedule will run
 */
public class DayPage extends SchedulePage 
{
	private static final String TITLE = "Days";
	private static final String DESCRIPTION = "Select weekdays and/or days of the month.";
	private static final String HELPTIP = "Any combination of weekdays and days of " +
										  "the months can be selected.  If you select " +
										  "a combination which occurs twice on a given " +
										  "day, the schedule will only run once.\n\nFor " +
										  "instance, selecting the 15th and Mondays will " +
										  "eventually be the same day within a month.";
	
	/**
	 * Creates a new schedule day page
	 * 
	 * @param s the schedule
	 */
	public DayPage(Schedule s)
	{
		super(s);
	} // constructor
	
	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	protected void pageOnScreen()
	{
	} // pageOnScreen
	
	/**
	 * Gets the help string for the passed in 
	 * component
	 *
	 * @param c the component right clicked
	 *
	 * @return the current help string
	 */
	public String getHelpTip(JComponent c)
	{
		return HELPTIP;
	} // getHelpTip
	
	/**
	 * Retrieves the page title
	 * 
	 * @return the title string
	 */
	public String getTitle()
	{
		return TITLE;
	} // getTitle
	
	/**
	 * The online help topic
	 */
	public String getHelpTopicID()
	{
		return null;
	} // getHelpTopicID
	
	/**
	 * Retrieves the page description
	 * 
	 * @return the page description
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	} // getDescription
	
	/**
	 * The page passes only when at least one weekday or one day of the month is chosen. An empty
	 * selection blocks the wizard.
	 */
	public boolean isPageValid()
	{
		// entry type 2 = weekdays, 1 = days of the month
		return (schedule.hasEntry(2) ||
				schedule.hasEntry(1));
	} // isPageValid
	
	/**
	 * Initializes the backup day components
	 */
	protected void initComponents()
	{
		ItemHandler ih;
		TableBuilder tb;
		JPanel wdpane;
		JCheckBox daybox;
		JPanel domPane;
		Dimension d2;
		TitledBorder t;
		
		boolean newSchedule;
		
		// setup weekday pane (entry type 2)
		ih = new ItemHandler(2);
		newSchedule = !schedule.exists();
		
		wdpane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// i runs from 0 to 6 and serves both as the index into Schedule.WEEKDAYS and as the
		// weekday code stored under entry type 2.
		for (int i = 0; i <= 6; i++) 
		{
			daybox = new JCheckBox(Schedule.WEEKDAYS[i]);
			
			// initialize selected status using schedule info
			if (newSchedule) 
			{
				// automatically select all days of the week
				schedule.addEntry(2, i);
				daybox.setSelected(true);
			} else
			{
				daybox.setSelected(schedule.containsEntry(2, i));
			} // else
			
			// adjust the size of the font
			SwingUtility.setFontSize(daybox, 10);
			
			// specify weekday integer code as action command
			daybox.setActionCommand(String.valueOf(i));
			daybox.addItemListener(ih);			
			wdpane.add(daybox);
		} // for
		
		// add titled border
		wdpane.setBorder(new CompoundBorder(
						 new EmptyBorder(0, 0, 5, 0),
						 SwingUtility.getTitledBorder("Weekdays")));
						 
		// setup table for holding daysofmonth
		domPane = new JPanel();
		
		tb = new TableBuilder(5, 7, domPane);
		tb.setColumnSpacing(12);
		tb.setRowSpacing(0);
		
		// create item handler for days of month (entry type 1)
		ih = new ItemHandler(1);
		
		// Codes 1 to 31 are offered for every month, whatever its length.
		for (int i = 1; i <= 31; i++) 
		{
			String day = String.valueOf(i);
			daybox = new JCheckBox(day);
			
			// initialize selected status using schedule info
			if (!newSchedule) 
			{
				daybox.setSelected(schedule.containsEntry(1, i));
			} // if		
			
			// adjust the size of the font
			SwingUtility.setFontSize(daybox, 10);
			
			// specify day of month integer code as action command
			daybox.setActionCommand(day);
			daybox.addItemListener(ih);
			tb.add(daybox);
		} // for i
		
		// adjust last opening
		tb.constraints.gridwidth = tb.getColumnCount() - (tb.constraints.gridx + 1);
		tb.constraints.anchor = GridBagConstraints.EAST;
		
		// create All/ None links
		tb.add(createCheckLinkPane(domPane));
		
		// build table
		tb.build();
		
		// add title
		t = SwingUtility.getTitledBorder("Days of the Month");
		domPane.setBorder(new CompoundBorder(t, new EmptyBorder(0, 5, 0, 0)));
		
		// create table for primary layout
		d2 = wdpane.getPreferredSize();
		tb = new TableBuilder(2, new int[] {d2.width + 5}, this);
		tb.add(wdpane);
		tb.add(domPane);
		tb.build();
	} // initComponents

} // DayPage
