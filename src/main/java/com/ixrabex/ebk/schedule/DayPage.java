package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Schedule panel for selecting Days to perform a backup.  
 */
public class DayPage extends SchedulePage {

	private static final String TITLE = "Days";
	
	private static final String DESCRIPTION =
		"Select weekdays and/or days of the month.";
		
	private static final String HELPTIP =
		"Any combination of weekdays and days of the months can be " +
		"selected.  If you select a combination which occurs twice " +
		"on a given day, the schedule will only run once." +
		"\n\n" +
		"For instance, selecting the 15th and Mondays will " +
		"eventually be the same day within a month.";

	/**
	 * Creates a new panel.
	 * @param s schedule instance
	 */
	public DayPage(Schedule s) 
	{
		// setup panel info
		super(s);
	}
		
	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	protected void pageOnScreen() 
	{ }

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTip(JComponent)
	 */
	public String getHelpTip(JComponent comp) 
	{
		return HELPTIP;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getTitle()
	 */
	public String getTitle() 
	{
		return TITLE;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTopicID()
	 */
	public String getHelpTopicID() 
	{
		return null;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getDescription()
	 */
	public String getDescription() 
	{
		return DESCRIPTION;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#isPageValid()
	 */
	public boolean isPageValid() 
	{
		// we need at least one weekday or one day of the month
		return schedule.hasEntry(2) || schedule.hasEntry(1);
	}

	/**
	 * initialize all panel components
	 */
	protected void initComponents() 
	{
		// create a weekday handler
		ItemHandler ih = new ItemHandler(2);
		
		// is this schedule new?
		boolean isNew = !schedule.exists();
		
		// build weekdays panel
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,5,0));
		// Weekdays are stored zero-based, 0 to 6, as indexes into Schedule.WEEKDAYS. A new
		// schedule starts with all seven selected, so the page is valid before any click.
		for ( int day = 0; day <= 6; day++ ) 
		{
			// create check box
			JCheckBox dayCheck = new JCheckBox(Schedule.WEEKDAYS[day]);
			
			// set entry if we are new
			if ( isNew ) 
			{
				// select day and add new entry
				schedule.addEntry(2, day);
				// Selected before the listener is added, so the handler does not see this initial
				// state.
				dayCheck.setSelected(true);
			} 
			else 
			{
				// select check box
				dayCheck.setSelected(schedule.containsEntry(2, day));
			}
			
			// set font size and info
			SwingUtility.setFontSize(dayCheck, 10);
			// The handler gets the stored day value from this action command.
			dayCheck.setActionCommand(String.valueOf(day));
			dayCheck.addItemListener(ih);
			topPanel.add(dayCheck);
		}
		
		// create weekdays header border
		TitledBorder wborder = SwingUtility.getTitledBorder("Weekdays");
		// The empty 5-pixel bottom border sits outside the title, leaving a gap above the month
		// panel.
		CompoundBorder cborder = new CompoundBorder(
			new EmptyBorder(0, 0, 5, 0),
			wborder
		);
		topPanel.setBorder(cborder);

		// build days panel
		JPanel monthPanel = new JPanel();
		TableBuilder builder = new TableBuilder(5,7,monthPanel);
		builder.setColumnSpacing(12);
		builder.setRowSpacing(0);
		
		// create a day of the month handler
		ih = new ItemHandler(1);
		
		// loop through all days of the month
		for ( int day = 1; day <= 31; day++ ) 
		{
			// create check box
			String checkLabel = String.valueOf(day);
			JCheckBox dayCheck = new JCheckBox(checkLabel);
			
			// select from schedule if we are not new
			if ( !isNew ) 
			{
				// select check box
				dayCheck.setSelected(schedule.containsEntry(1, day));
			}
		
			// set font size and info
			SwingUtility.setFontSize(dayCheck, 10);
			dayCheck.setActionCommand(checkLabel);
			dayCheck.addItemListener(ih);
			builder.add(dayCheck);	
		}
				
		// add check/clear all links
		builder.constraints.gridwidth = builder.getColumnCount() - (builder.constraints.gridx+1);
		// Right-aligns the links in that span.
		builder.constraints.anchor = GridBagConstraints.EAST;
		builder.add(createCheckLinkPane(monthPanel));
		
		// build day panel and set border
		builder.build();
		TitledBorder tborder = SwingUtility.getTitledBorder("Days of the Month");
		monthPanel.setBorder(
			new CompoundBorder(
				tborder,
				new EmptyBorder(0,5,0,0)
			)
		);
		
		// compute top panel preferred width
		int pwidth = topPanel.getPreferredSize().width;

		// create main table builder
		builder = new TableBuilder(2,new int[]{pwidth+5},this);
		// add weekdays panel
		builder.add(topPanel);
		// add days of the month panel
		builder.add(monthPanel);

		// build table
		builder.build();
	}


}
